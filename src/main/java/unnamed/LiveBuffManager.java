/*
 * Plays a looping SVGA animation overlay in a live-room activity. The constructor inflates a
 * ViewStub, hides it, offsets the text view below the status bar and keeps references to both
 * child views. updateInfo hides any running animation, then downloads and plays the animation
 * named by a ChatMessage2. A sequence counter is raised on every update, so a download that
 * finishes after a newer update has started throws its result away. This way only the latest
 * message can be shown.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.net.URL;

public class LiveBuffManager {
    private static final String TAG = "acs";
    private MyActivity activity;
    private final View buffView;
    private TextView buffText;
    private SVGAImageView buffSvga;
    /**
     * volatile because the parse callback reads it outside the synchronized updateInfo, on
     * whatever thread SVGAParser calls back on.
     */
    private volatile int updateSeq;

    public LiveBuffManager(MyActivity gtActivity) {
        this.activity = gtActivity;
        // Requires the activity's layout to contain the v_live_active_buff ViewStub. inflate() can
        // run only once, so one manager is created per stub.
        buffView = ((ViewStub) gtActivity.findViewById(R.id.v_live_active_buff)).inflate();
        buffView.setVisibility(View.GONE);
        buffText = (TextView) this.buffView.findViewById(R.id.tv_live_active_buff);
        // On Lollipop and later, the status bar height is used, or 30dp if it is not known; older
        // versions use 0. The top margin is that value plus 9dp, and the right margin is 40dp. For
        // example, a 72px status bar with 9dp equal to 27px gives a 99px top margin.
        int basePadding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (ScreenUtil.statusBarHeight > 0 ? ScreenUtil.statusBarHeight : ScreenUtil.dpToPx(30)) : 0;
        ((RelativeLayout.LayoutParams) buffText.getLayoutParams()).setMargins(0, basePadding + ScreenUtil.dpToPx(9), ScreenUtil.dpToPx(40), 0);
        buffSvga = (SVGAImageView) this.buffView.findViewById(R.id.iv_live_active_buff);
        Logger.info(TAG, "LiveBuffManager init");
    }

    public synchronized void updateInfo(ChatMessage2 m) {
        if (m == null) {
            return;
        }
        // Raised even when the message has no loops, so such a message also cancels any download
        // still in progress and leaves the overlay hidden.
        final int seq = ++updateSeq;
        // Any animation already showing is stopped and hidden before the new message is handled.
        if (this.buffView.getVisibility() == View.VISIBLE) {
            buffSvga.stopAnimation(true);
            buffView.setVisibility(View.GONE);
            Logger.info(TAG, "updateInfo clean");
        }

        // Only a positive loop count starts a download. A message with 0 or fewer loops only
        // clears the overlay.
        if (m.loops > 0) {
            Logger.info(TAG, "updateInfo " + m.effectId + " start");
            try {
                // A message with an empty or null svgaUrl leaves the overlay hidden.
                if (!TextUtils.isEmpty(m.svgaUrl)) {
                    Logger.info(TAG, "updateInfo " + m.effectId + " svgaUrl = " + m.svgaUrl);
                    SVGAParser parser = new SVGAParser(this.activity);

                    // new URL can throw for a malformed address; that is caught below and only
                    // logged.
                    parser.parse(new URL(m.svgaUrl), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            Logger.info(TAG, "updateInfo " + m.effectId + " onComplete");
                            // A newer updateInfo call has raised the counter, so this older result
                            // is dropped.
                            if (seq != updateSeq) {
                                return;
                            }
                            try {
                                Logger.info(TAG, "updateInfo " + m.effectId + " onComplete start");
                                // The loop count comes from the message, and the view is made
                                // visible only after the animation has started.
                                buffSvga.setLoops(m.loops);
                                buffSvga.setImageDrawable(new SVGADrawable(videoItem));
                                buffSvga.startAnimation();
                                buffView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(TAG, "updateInfo " + m.effectId + " onComplete error");
                            }
                        }


                        @Override
                        public void onError() {
                            // On a failed download the overlay stays hidden; nothing is retried.
                            Logger.info(TAG, "updateInfo " + m.effectId + " load error");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "updateInfo " + m.effectId + " update error");
            }
        }

    }

}
