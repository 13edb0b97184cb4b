/*
 * Stand-in for the SVGA player's SVGAImageView (com.opensource.svgaplayer): the SVGA player is a
 * renderer and is not served. A plain ImageView (layouts inflate it) that shows its drawable as it
 * is: a play of a set number of loops lasts as long as the movie's frames at its fps (at once with
 * no movie) and onFinished follows on the main looper, letting the app's effect queue move on; a
 * play that loops for ever (loops 0) never finishes, as in the real player, until stopAnimation.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loops;
    private SVGACallback callback;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** how many times a play runs; 0 runs for ever */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        handler.removeCallbacks(finish);
        if (loops > 0) {
            SVGAVideoEntity movie = getDrawable() instanceof SVGADrawable ? ((SVGADrawable) getDrawable()).getVideoItem() : null;
            handler.postDelayed(finish, movie == null || movie.fps <= 0 ? 0 : loops * movie.frames * 1000L / movie.fps);
        }
    }

    /** Stops a play without finishing it; clear also takes the animation off the view. */
    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(finish);
        if (clear) {
            setImageDrawable(null);
        }
    }
}
