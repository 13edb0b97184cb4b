/*
 * Fills in a title bar and drives a single loading panel through loading, hidden, empty and error
 * states. setTitleBar shows the back and top-right controls only when asked and wires their taps
 * to a TitleBarListener. The loading panel must contain iv_loading, tv_loading and
 * v_loading_retry. showLoading stores its rotation ObjectAnimator in iv_loading's tag, and every
 * state method first calls stopLoadingAnimation to cancel it, so states can be switched in any
 * order without leaving a spinner running.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;

public class ViewStateHelper {

    /**
     * A null back_text leaves the back controls untouched, an empty one uses the icon v_back, and
     * non-empty text goes into tv_back. top_right may be a positive drawable id for iv_top_right
     * or non-empty text for tv_top_right; other values or types are ignored. Controls are only
     * ever made visible, never hidden, and a null listener leaves them shown with no click
     * handler.
     */
    public static void setTitleBar(View view_title, TitleBarListener listener, final String back_text, String title_text, Object top_right) {
        // A missing title view is skipped. The toast appears only when AppUpdater.isInternalBuild
        // is set.
        if (view_title == null) {
            if (AppUpdater.isInternalBuild) {
                ToastUtils2.show2("no view_title");
            }
            return;
        }
        final TitleBarListener titleBarListener = listener;

        if (!TextUtils.isEmpty(title_text)) {
            TextView tv_title = (TextView) view_title.findViewById(R.id.tv_title);
            if (tv_title != null) {
                tv_title.setText(title_text);
                tv_title.setVisibility(View.VISIBLE);
            }
        }
        if (back_text != null) {
            View back_view = null;
            if (!TextUtils.isEmpty(back_text)) {
                TextView tv_back = (TextView) view_title.findViewById(R.id.tv_back);
                if (tv_back != null) {
                    tv_back.setText(back_text);
                    back_view = tv_back;
                }
            } else {
                back_view = view_title.findViewById(R.id.v_back);
            }
            if (back_view != null) {
                back_view.setVisibility(View.VISIBLE);
                if (titleBarListener != null) {
                    back_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps on the back control always report false for from_keycode_back.
                            titleBarListener.onBackClick(false);
                        }
                    });
                }
            }
        }
        if (top_right != null) {
            View topRightView = null;
            if (top_right instanceof Integer) {
                int id = (Integer) top_right;
                if (id > 0) {
                    ImageView iv_top_right = (ImageView) view_title.findViewById(R.id.iv_top_right);
                    if (iv_top_right != null) {
                        iv_top_right.setImageResource(id);
                        topRightView = iv_top_right;
                    }
                }
            } else if (top_right instanceof String) {
                String text = (String) top_right;
                if (!TextUtils.isEmpty(text)) {
                    TextView tv_top_right = (TextView) view_title.findViewById(R.id.tv_top_right);
                    if (tv_top_right != null) {
                        tv_top_right.setText(text);
                        topRightView = tv_top_right;
                    }
                }
            }
            if (topRightView != null) {
                topRightView.setVisibility(View.VISIBLE);
                if (titleBarListener != null) {
                    topRightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            titleBarListener.onClickTopRight(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only an ObjectAnimator tag is cancelled. Cancelling leaves the image at whatever angle it
     * reached, so isReset puts it back to 0 for the static empty and error icons. The tag is not
     * cleared, so a later call cancels the same finished animator again, which has no effect.
     */
    private static void stopLoadingAnimation(View view, boolean isReset) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);
        Object tag = imageView.getTag();
        if (tag != null) {
            if (tag instanceof ObjectAnimator) {
                ObjectAnimator animator = (ObjectAnimator) tag;
                animator.cancel();
                if (isReset) {
                    imageView.setRotation(0);
                }
            }
        }
    }

    public static void showLoading(final View view) {

        // Cancels any earlier spinner first, so repeated calls do not stack animators on one
        // image. Rotation is not reset here because the new animator starts from 0 anyway.
        stopLoadingAnimation(view, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);
        imageView.setImageResource(R.drawable.ic_loading);
        imageView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_loading).setVisibility(View.GONE);
        view.findViewById(R.id.v_loading_retry).setVisibility(View.GONE);
        // Removes any previous click action. setOnClickListener also marks the panel clickable, so
        // it absorbs taps meant for content beneath it.
        view.setOnClickListener(null);
        view.setVisibility(View.VISIBLE);

        // Makes one full turn every 1000 ms, repeating forever, and the linear interpolator keeps
        // the speed constant. It runs until a stop call finds it through the tag and cancels it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        imageView.setTag(animator);
    }

    public static void hideLoading(final View view, boolean isDelay) {

        stopLoadingAnimation(view, false);
        // With isDelay, the panel fades from opaque to transparent over 200 ms and is set to GONE
        // in onAnimationEnd; otherwise it goes at once. The fade is not kept after it ends, but by
        // then the view is already gone.
        if (isDelay) {
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(200);
            aa.setInterpolator(new LinearInterpolator());//表示线性渐变
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        view.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(aa);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void showEmptyState(final View loading_view, int state_img_res, String state_text) {
        stopLoadingAnimation(loading_view, true);
        ImageView imageView = (ImageView) loading_view.findViewById(R.id.iv_loading);
        // A resource id of 0 or less falls back to ic_loading_nothing.
        imageView.setImageResource(state_img_res <= 0 ? R.drawable.ic_loading_nothing : state_img_res);
        // The one text 暂未收到礼物 hides the image and leaves only the text.
        if ("暂未收到礼物".equals(state_text)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        TextView tvLoading = (TextView) loading_view.findViewById(R.id.tv_loading);
        // Null or empty text shows 暂无内容 instead.
        tvLoading.setText(TextUtils.isEmpty(state_text) ? "暂无内容" : state_text);
        tvLoading.setVisibility(View.VISIBLE);
        loading_view.findViewById(R.id.v_loading_retry).setVisibility(View.GONE);

        loading_view.setOnClickListener(null);
        loading_view.setVisibility(View.VISIBLE);
    }


    public static void showErrorState(final View loading_view, View.OnClickListener retry_listener) {
        // Connectivity is checked before the panel changes. With a network, the fail image and the
        // first message are shown; without one, the network image and the second message.
        boolean has_network = ClipboardHelper.isNetworkAvailable(loading_view.getContext(), false);
        stopLoadingAnimation(loading_view, true);
        ImageView imageView = (ImageView) loading_view.findViewById(R.id.iv_loading);
        imageView.setImageResource(has_network ? R.drawable.ic_loading_fail : R.drawable.ic_loading_net);
        TextView tvLoading = (TextView) loading_view.findViewById(R.id.tv_loading);
        tvLoading.setText(has_network ? "网络异常，请检查网络后重试" : "请检查您的手机网络是否正常");
        tvLoading.setVisibility(View.VISIBLE);

        View vLoadingRetry = loading_view.findViewById(R.id.v_loading_retry);
        // The retry view gets retry_listener and is shown, while the panel itself loses its click
        // action, so only the retry view triggers a reload.
        vLoadingRetry.setOnClickListener(retry_listener);
        vLoadingRetry.setVisibility(View.VISIBLE);

        loading_view.setOnClickListener(null);
        loading_view.setVisibility(View.VISIBLE);
    }
}
