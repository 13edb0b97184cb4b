/*
 * Plays frame animations by posting one delayed task per frame to the view, each swapping in a
 * drawable through ImageUtils: the image of an ImageView or the background of any other view.
 * animateImage and animateView build the same schedule; the three wrappers pick one by the view's
 * runtime type and fill in the arguments they don't take.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

public class FrameAnimUtil {

    /**
     * Frame i is posted at delay + i * interval and loopCount repeats the whole array, so 3 frames
     * with loopCount 2 post six tasks; an empty array or a loopCount of zero or less posts none.
     */
    public static void animateImage(final ImageView view, final int[] resources, final int finalResource,
                                    final int interval, final int delay, final int loopCount, final int resetCurve) {
        try {
            for (int i = 0; i < resources.length * loopCount; i++) {
                // resetCurve 0 plays forward; any other value plays each pass backward, so for 3
                // frames i = 0, 1, 2, 3 picks indices 2, 1, 0, 2.
                final int imageResource = resources[resetCurve == 0 ? i % resources.length : resources.length - (i % resources.length) - 1];
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setImageResourceSafely(view, imageResource);
                    }
                }, i * interval + delay);
            }
            // A negative finalResource means no closing frame. Its time includes delay: with 3
            // frames, interval 100, delay 50 and loopCount 1, frames land at 50, 150 and 250, and
            // the final one at 350.
            if (finalResource >= 0) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setImageResourceSafely(view, finalResource);
                    }
                }, interval * resources.length * loopCount + delay);
            }
        } catch (Exception e) {
            // An exception, for example from a null array or view, is only printed; tasks posted
            // before it still run.
            e.printStackTrace();
        }
    }

    /**
     * Same schedule as animateImage, but each frame becomes the view's background.
     */
    public static void animateView(final View view, final int[] resources, final int finalResource,
                                   final int interval, final int delay, final int loopCount, final int resetCurve) {
        try {
            for (int i = 0; i < resources.length * loopCount; i++) {
                final int imageResource = resources[resetCurve == 0 ? i % resources.length : resources.length - (i % resources.length) - 1];
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setBackgroundResourceSafely(view, imageResource);
                    }
                }, i * interval + delay);
            }
            if (finalResource >= 0) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setBackgroundResourceSafely(view, finalResource);
                    }
                }, interval * resources.length * loopCount + delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes -1, so no closing frame is posted and the view keeps whichever frame ran last.
     */
    public static void animateViewLooped(View view, int[] images, int interval, int delay, int loopCount, int resetCurve) {
        if (view instanceof ImageView) {
            animateImage((ImageView) view, images, -1, interval, delay, loopCount, resetCurve);
        } else {
            animateView(view, images, -1, interval, delay, loopCount, resetCurve);
        }
    }

    public static void animateViewOnce(View view, int[] images, int interval, int delay) {
        if (view instanceof ImageView) {
            animateImage((ImageView) view, images, -1, interval, delay, 1, 0);
        } else {
            animateView(view, images, -1, interval, delay, 1, 0);
        }
    }

    /**
     * Plays once forward, then shows last one interval after the final frame unless last is
     * negative.
     */
    public static void animateViewWithDelay(View view, int[] images, int last, int interval, int delay) {
        if (view instanceof ImageView) {
            animateImage((ImageView) view, images, last, interval, delay, 1, 0);
        } else {
            animateView(view, images, last, interval, delay, 1, 0);
        }
    }
}
