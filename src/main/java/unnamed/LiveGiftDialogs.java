/*
 * Shows full-screen, non-cancelable gift announcement dialogs on the held activity, choosing
 * between an SVGA animation loaded from a URL and several hand-built view-animation sequences
 * keyed by the message's giftId. showGiftDialog is the single entry point, and every branch gets
 * its window from createGiftDialog. Each branch registers an OnCancelListener that reports
 * (dialog, true) to the DialogCallback and starts a chain of animation listeners and runDelayed
 * steps whose final step calls dialog.cancel(). All delayed steps are posted to the activity's
 * handler, so the activity field is the one piece of shared state. release() clears it, after
 * which no new steps are posted and createGiftDialog returns null, while failures on the SVGA path
 * report (dialog, false) and leave the dialog unshown.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.view.StrokeTextView;
import com.qk.butterfly.view.activity.MyActivity;

import java.net.URL;

@SuppressWarnings("SameParameterValue")
public class LiveGiftDialogs {

    /**
     * The owning activity. Its handler runs every delayed animation step, and it is the Context
     * for each Dialog and SVGAParser. It is set by the constructor and cleared only by release(),
     * so every use must tolerate null afterwards.
     */
    private MyActivity activity;

    /**
     * Holds the activity until release(); nothing is built or posted at construction time.
     */
    protected LiveGiftDialogs(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Drops the activity reference. Runnables already posted to its handler are not removed and
     * still run. Later runDelayed calls become no-ops, though, so any chain that still needs a
     * future step stops there and never reaches its dialog.cancel() or its callback.
     */
    protected void release() {
        activity = null;
    }

    /**
     * Posts task to the activity's handler after delayMs milliseconds. Every timed step in this
     * class goes through here, so the null checks make all sequences silently stop once release()
     * has run or the handler is absent. An exception from postDelayed is printed and the step is
     * skipped instead of being thrown into an animation callback.
     */
    private void runDelayed(int delayMs, Runnable task) {
        if (this.activity == null || this.activity.handler == null) return;
        try {
            this.activity.handler.postDelayed(task, delayMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty svgaUrl always takes precedence over giftId, so a message carrying both plays
     * the SVGA file. Otherwise giftId selects a built-in sequence: 188 is routed to
     * showGift187AltDialog and 187 to showGift187Dialog. Unknown ids report (null, true) at once
     * and return null, so callers must accept a null Dialog meaning nothing was shown and the gift
     * is already finished.
     */
    protected Dialog showGiftDialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        if (!TextUtils.isEmpty(chatMessage2.svgaUrl)) {
            return this.showSvgaGiftDialog(chatMessage2, callback);
        }

        switch (chatMessage2.giftId) {
            case 31:
                return this.showGift31Dialog(chatMessage2, callback);
            case 32:
                return this.showGift32Dialog(chatMessage2, callback);
            case 33:
                return this.showGift33Dialog(chatMessage2, callback);
            case 188:
                return this.showGift187AltDialog(chatMessage2, callback);
            case 54:
                return this.showGift54Dialog(chatMessage2, callback);
            case 187:
                return this.showGift187Dialog(chatMessage2, callback);
            case 178:
                return this.showGift178Dialog(chatMessage2, callback);
            case 77:
                return this.showGift77Dialog(chatMessage2, callback);
            case 45:
                // Gift 45 uses the generic frame player with 150 ms per frame, no explicit size
                // (0, 0 keeps the layout's own size) and the match-parent layout. With the 15
                // entries in FRAMES_45, the frame phase lasts 15 × 150 = 2250 ms.
                return this.showFrameAnimDialog(chatMessage2, callback, FRAMES_45, 150, 0, 0, true);
            default:
                // Reported as finished with no dialog, so the caller is not left waiting for a
                // cancel that can never happen.
                callback.onResult(null, true);
                return null;
        }
    }



    /**
     * Builds the SVGA dialog with a null message, so createGiftDialog binds nothing. Instead, the
     * avatars are fetched as bitmaps, drawn into v_user, and v_user is then rendered into the SVGA
     * frames. The Dialog is returned at once but only shown later from the parser's onComplete. If
     * any step fails, the callback gets (dialog, false) and the dialog is never shown.
     */
    private Dialog showSvgaGiftDialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        // 弹窗
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_svga_anim, null);
        SVGAImageView iv_gift = dialog.findViewById(R.id.iv_gift);
        // A single loop means onFinished fires after one play and the callback below cancels the
        // dialog; a higher loop count would lengthen the display by whole repeats.
        iv_gift.setLoops(1);

        // svgaScaleMode 1 fits the whole animation inside the window; any other value crops it to
        // fill the screen.
        if (chatMessage2.svgaScaleMode == 1) {
            iv_gift.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            iv_gift.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (chatMessage2 != null) {
            // 加载头像
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // Both avatar fetches run inside this task. A null result leaves the bitmap
                    // null, so bindGiftUsers falls back to handing the URL to the view. Any
                    // exception before parsing starts reports (dialog, false).
                    try {
                        // 用户头像
                        Bitmap bitmap = ImageUtils.fetchBitmap(chatMessage2.avatar);
                        if (bitmap != null) {
                            bitmap = ImageUtils.toCircleBitmap(bitmap);
                        }

                        // 主播头像
                        Bitmap bitmap2 = ImageUtils.fetchBitmap(chatMessage2.toHead);
                        if (bitmap2 != null) {
                            bitmap2 = ImageUtils.toCircleBitmap(bitmap2);
                        }

                        // Effectively-final copies, so the anonymous ParseCompletion below can
                        // capture bitmaps that were reassigned above.
                        Bitmap finalBitmap = bitmap;
                        Bitmap finalBitmap2 = bitmap2;

                        // The parser is given the activity as read at this moment, which is null
                        // if release() has already run.
                        SVGAParser parser = new SVGAParser(LiveGiftDialogs.this.activity);
                        try {
                            // new URL throws MalformedURLException for a string that is not a
                            // valid URL. That exception lands in the inner catch and reports
                            // failure without showing anything.
                            URL imageUrl = new URL(chatMessage2.svgaUrl);
                            parser.parse(imageUrl, new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                                    try {
                                        // Which gift id triggers MusicPlayer.playMusic with 2
                                        // depends on ApiClient.debugMode: 344 when it is false,
                                        // 348 when it is true. Every other SVGA gift plays without
                                        // that call.
                                        if (!ApiClient.debugMode) {
                                            if (chatMessage2.giftId == 344) {
                                                MusicPlayer.playMusic(MyApplication.appContext, 2, false);
                                            }
                                        } else {
                                            if (chatMessage2.giftId == 348) {
                                                MusicPlayer.playMusic(MyApplication.appContext, 2, false);
                                            }
                                        }

                                        View v_user = dialog.findViewById(R.id.v_user);

                                        // INVISIBLE rather than GONE keeps v_user taking part in
                                        // layout while it is not drawn. Its content reaches the
                                        // screen only through the snapshot placed into the SVGA
                                        // drawable.
                                        v_user.setVisibility(View.INVISIBLE);

                                        // 绑定数据
                                        LiveGiftDialogs.this.bindGiftUsers(v_user, chatMessage2, finalBitmap, finalBitmap2, true);

                                        // The dynamic entity must be built after bindGiftUsers, so
                                        // the snapshot already contains the names, avatars and
                                        // gift label.
                                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, buildDynamicEntity(v_user));
                                        iv_gift.setImageDrawable(drawable);

                                        // Only onFinished does anything: with one loop it marks
                                        // the end of playback.
                                        iv_gift.setCallback(new SVGACallback() {
                                            @Override
                                            public void onPause() {

                                            }

                                            @Override
                                            public void onFinished() {
                                                // cancel() rather than dismiss(), so the
                                                // OnCancelListener runs and reports completion to
                                                // the callback.
                                                dialog.cancel();
                                            }

                                            @Override
                                            public void onRepeat() {

                                            }

                                            @Override
                                            public void onStep(int i, double v) {

                                            }
                                        });

                                        // Playback starts from onShow so it begins once the window
                                        // is visible. Both listeners are attached before
                                        // dialog.show() below so the show event reaches them.
                                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface dialogInterface) {
                                                iv_gift.startAnimation();
                                            }
                                        });

                                        // 取消后通知回调
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                // The normal end of playback reports success
                                                // together with the dialog that was shown.
                                                callback.onResult(dialog, true);
                                            }
                                        });

                                        // Shown only after the drawable, the playback callback and
                                        // both listeners are in place.
                                        dialog.show();
                                    } catch (Exception e) {
                                        // An exception raised while binding or setting up playback
                                        // occurs before dialog.show(), so the dialog stays unshown
                                        // and the callback is told it failed.
                                        callback.onResult(dialog, false);
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A download or parse failure reports (dialog, false) without
                                    // showing the dialog.
                                    callback.onResult(dialog, false);
                                }

                            });
                        } catch (Exception e) {
                            callback.onResult(dialog, false);
                        }
                    } catch (Exception e) {
                        callback.onResult(dialog, false);
                    }
                }
            });
        }

        // Returned before any of the asynchronous work completes, so the caller holds a
        // not-yet-shown dialog and learns the outcome only through the callback.
        return dialog;
    }

    /**
     * Fills the first user slot (iv_head, tv_name from avatar and nickname) and the second
     * (iv_head_2, tv_name_2 from toHead and toName) inside v_user, plus the gift label. Prefetched
     * bitmaps are used when present. With isSvgaGift, the spacers around the label are also
     * resized.
     */
    private void bindGiftUsers(View v_user,
                               ChatMessage2 chatMessage2,
                               Bitmap userBitmap,
                               Bitmap authorBitmap,
                               boolean isSvgaGift) {
        SimpleDraweeView iv_head = v_user.findViewById(R.id.iv_head);
        if (userBitmap != null) {
            iv_head.setImageBitmap(userBitmap);
        } else {
            // With no prefetched bitmap, the avatar URL is passed to ImageUtils.loadDefaultAvatar
            // for this SimpleDraweeView instead.
            ImageUtils.loadDefaultAvatar(iv_head, chatMessage2.avatar);
        }

        TextView tv_name = v_user.findViewById(R.id.tv_name);
        TextView tv_give = v_user.findViewById(R.id.tv_give);

        View v_user_2 = v_user.findViewById(R.id.v_user_2);
        TextView tv_gift = v_user.findViewById(R.id.tv_gift);

        View view1 = v_user.findViewById(R.id.view1);
        View view2 = v_user.findViewById(R.id.view2);

        View v_user_1 = v_user.findViewById(R.id.v_user_1);

        // Fixes the first user block at 90 dp, whatever the length of the nickname.
        v_user_1.getLayoutParams().width = ScreenUtil.dpToPx(90);

        tv_name.setText(chatMessage2.nickname);
        tv_name.setVisibility(View.VISIBLE);
        // The give label is emptied but kept visible, so it still holds its place in the row.
        tv_give.setText("");
        tv_give.setVisibility(View.VISIBLE);

        // iv_head is reused for the second avatar view; the first one has already been filled
        // above.
        iv_head = v_user.findViewById(R.id.iv_head_2);
        if (authorBitmap != null) {
            iv_head.setImageBitmap(authorBitmap);
        } else {
            ImageUtils.loadDefaultAvatar(iv_head, chatMessage2.toHead);
        }

        tv_name = v_user.findViewById(R.id.tv_name_2);
        tv_name.setText(chatMessage2.toName);

        v_user_2.setVisibility(View.VISIBLE);
        // The label reads giftName×count, for example Rose×3 for giftName Rose and count 3.
        tv_gift.setText(chatMessage2.giftName + "×" + chatMessage2.count);

        if (isSvgaGift) {
            // measure(0, 0) passes MeasureSpec value 0, which is UNSPECIFIED with size 0, so the
            // text reports its natural width even though the dialog has not been laid out yet.
            tv_gift.measure(0, 0);
            int measureWidth = tv_gift.getMeasuredWidth();

            // Each spacer gets half of the width left after 210 dp and the label, which centres
            // the label. Example: screenWidth 1080 px, dpToPx(210) = 630 and a 200 px label give
            // (1080 − 630 − 200) / 2 = 125 px per side. Integer division drops an odd pixel. A
            // label wider than the remaining space gives a negative width, and the values −1 and
            // −2 are read as MATCH_PARENT and WRAP_CONTENT.
            view1.getLayoutParams().width = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(210) - measureWidth) / 2;
            // The spacers are transparent in the snapshot, so only their widths have a visible
            // effect.
            view1.setBackgroundColor(Color.TRANSPARENT);
            view2.getLayoutParams().width = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(210) - measureWidth) / 2;
            view2.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Turns the bound v_user into a bitmap via ClipboardHelper.captureView and registers it under
     * the image key name. The SVGA layer using that key then draws the user strip in place of its
     * built-in image. A null capture leaves the entity empty, and the animation plays unchanged.
     */
    private SVGADynamicEntity buildDynamicEntity(View v_user) {
        Bitmap userBitmap = ClipboardHelper.captureView(v_user);
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        if (userBitmap != null) {
            dynamicEntity.setDynamicImage(userBitmap, "name");
        }
        return dynamicEntity;
    }

    /**
     * Creates the full-screen, transparent, undimmed, non-cancelable dialog used by every gift,
     * and returns null once release() has run. When chatMessage2 is non-null it also binds the
     * user strip in the layout. Any layout passed with a message must therefore contain iv_head,
     * tv_name, tv_give, v_user_2, tv_gift, iv_head_2 and tv_name_2, with tv_give and tv_gift being
     * StrokeTextView.
     */
    private Dialog createGiftDialog(int layout, ChatMessage2 chatMessage2) {
        if (this.activity == null) return null;

        Dialog dialog = new Dialog(this.activity, R.style.DialogTheme);
        Window window = dialog.getWindow();
        window.setContentView(layout);
        // −1 is MATCH_PARENT for both width and height, so the window covers the whole screen.
        window.setLayout(-1, -1);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check; it lets the content
        // extend under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // No window enter or exit animation and no dimming behind the dialog; each gift supplies
        // its own fade-in.
        window.setWindowAnimations(0);
        window.setDimAmount(0.0f);
        // Back presses and outside taps cannot cancel the dialog. Within this class, cancel() is
        // called only when an animation sequence ends, and that call is what fires the callback.
        dialog.setCancelable(false);

        if (chatMessage2 != null) {
            // 头像 - 用户
            ImageUtils.loadDefaultAvatar(dialog.findViewById(R.id.iv_head), chatMessage2.avatar);

            TextView tv_name = dialog.findViewById(R.id.tv_name);
            StrokeTextView tv_give = dialog.findViewById(R.id.tv_give);
            // Both labels get the same 1-wide stroke and colour before their text is set.
            tv_give.applyStroke(1, 0xFFFFE515);

            View v_user_2 = dialog.findViewById(R.id.v_user_2);
            StrokeTextView tv_gift = dialog.findViewById(R.id.tv_gift);
            tv_gift.applyStroke(1, 0xFFFFE515);

            tv_name.setText(chatMessage2.nickname);
            tv_name.setVisibility(View.VISIBLE);
            tv_give.setText("");
            tv_give.setVisibility(View.VISIBLE);

            // 头像 - 主播
            ImageUtils.loadDefaultAvatar(dialog.findViewById(R.id.iv_head_2), chatMessage2.toHead);

            tv_name = dialog.findViewById(R.id.tv_name_2);
            tv_name.setText(chatMessage2.toName);

            v_user_2.setVisibility(View.VISIBLE);
            tv_gift.setText(chatMessage2.giftName + "×" + chatMessage2.count);
        }

        return dialog;
    }

    /**
     * Generic frame-sequence dialog. v_bg fades in over 200 ms, then v_user appears and the frames
     * play. After frames.length × frameDuration, v_user fades out over 500 ms and the dialog is
     * cancelled. For gift 45: 200 + 15 × 150 + 500 = 2950 ms from show to cancel.
     */
    private Dialog showFrameAnimDialog(ChatMessage2 chatMessage2,
                                       DialogCallback callback,
                                       int[] frames,
                                       int frameDuration,
                                       int width,
                                       int height,
                                       boolean useMatchParentLayout) {
        // With no activity, nothing is built and the callback is not called.
        if (this.activity == null)
            return null;

        Dialog dialog = this.createGiftDialog(
                useMatchParentLayout ? R.layout.dialog_live_big_gift_fram_anim_match: R.layout.dialog_live_big_gift_fram_anim,
                chatMessage2);
        View v_bg = dialog.findViewById(R.id.v_bg);
        // v_bg and v_user start GONE, so nothing is visible until the show listener fades them in.
        v_bg.setVisibility(View.GONE);

        ImageView iv_gift = dialog.findViewById(R.id.iv_gift);
        // Both dimensions must be positive; a 0 for either keeps iv_gift at the layout's own size.
        if (width > 0 && height > 0)
            ScreenUtil.setLayoutSize(iv_gift.getLayoutParams(), width, height);

        View v_user = dialog.findViewById(R.id.v_user);
        v_user.setVisibility(View.GONE);

        // 取消后通知回调
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passes the gift image to ImageUtils.clearImage before reporting completion.
                ImageUtils.clearImage(iv_gift);
                callback.onResult(dialog, true);
            }
        });

        // Every timed step starts from onShow, so the delays count from the moment the window is
        // shown, not from this call.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 背景动画
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);
                // The rest of the sequence starts only when the background fade ends, so the
                // frames begin 200 ms after show.
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v_user.setVisibility(View.VISIBLE);

                        // 礼物动画
                        FrameAnimUtil.animateViewOnce(iv_gift, frames, frameDuration, 0);

                        // Waits one full pass of the frames, so the user-strip fade starts as the
                        // last frame ends.
                        runDelayed(frames.length * frameDuration, new Runnable() {
                            @Override
                            public void run() {
                                // 用户信息淡出
                                AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                                alphaAnim.setDuration(500);
                                // fillAfter keeps v_user transparent after the fade until cancel()
                                // runs in onAnimationEnd, instead of letting it snap back to full
                                // opacity.
                                alphaAnim.setFillAfter(true);
                                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                v_user.startAnimation(alphaAnim);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Made visible in the same step that starts the fade, so it first appears at alpha
                // 0.
                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(alphaAnim);
            }
        });

        dialog.show();

        return dialog;
    }








    /**
     * Frame drawables for gift 45 in playback order. The array length sets the wait in
     * showFrameAnimDialog.
     */
    private static final int[] FRAMES_45 = new int[] {
            R.drawable.ic_live_big_gift_45_0, R.drawable.ic_live_big_gift_45_1, R.drawable.ic_live_big_gift_45_2, R.drawable.ic_live_big_gift_45_3, R.drawable.ic_live_big_gift_45_4,
            R.drawable.ic_live_big_gift_45_5, R.drawable.ic_live_big_gift_45_6, R.drawable.ic_live_big_gift_45_7, R.drawable.ic_live_big_gift_45_8, R.drawable.ic_live_big_gift_45_9,
            R.drawable.ic_live_big_gift_45_10, R.drawable.ic_live_big_gift_45_11, R.drawable.ic_live_big_gift_45_12, R.drawable.ic_live_big_gift_45_13, R.drawable.ic_live_big_gift_45_14,
    };

    private static final int[] FRAMES_31 = new int[] {
    };

    /**
     * Gift 31 runs in three stages. First, v_gift slides in from the left while growing from 0.75
     * to 1 over 1000 ms. Next, FRAMES_31 plays at 100 ms per step with a matching wait of
     * FRAMES_31.length × 100 ms. Last, v_gift slides right and down while growing to 1.25 over
     * 1000 ms as the anim_live_big_gift_31 drawable plays, and cancel() runs when that slide ends.
     */
    private Dialog showGift31Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_31, chatMessage2);
        View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        ImageView iv_gift = dialog.findViewById(R.id.iv_gift);
        View v_gift = dialog.findViewById(R.id.v_gift);
        v_gift.setVisibility(View.GONE);

        // 取消后通知回调
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageUtils.clearImage(iv_gift);
                callback.onResult(dialog, true);
            }
        });

        // 动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 1.1 背景显示
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);
                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(alphaAnim);

                // 1.2 礼物从左往右
                AnimationSet animSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(0.75f, 1, 0.75f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                // X runs from one parent width to the left (−1, RELATIVE_TO_PARENT) to the view's
                // own place, and Y from one own height above to its place. With
                // DecelerateInterpolator, the entry slows as it arrives.
                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_PARENT, -1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, -1, ScaleAnimation.RELATIVE_TO_SELF, 0);

                animSet.addAnimation(scaleAnim);
                animSet.addAnimation(translateAnim);

                animSet.setDuration(1000);
                animSet.setInterpolator(new DecelerateInterpolator());
                // No fillAfter is needed because the set ends exactly at the resting position.
                animSet.setFillAfter(false);
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The static first picture is set as the slide begins, so the gift is not
                        // blank while it moves.
                        ImageUtils.setImageResourceSafely(iv_gift, R.drawable.ic_live_big_gift_31_0);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FrameAnimUtil.animateViewOnce(iv_gift, FRAMES_31, 100, 0);

                        runDelayed(FRAMES_31.length * 100, new Runnable() {
                            @Override
                            public void run() {
                                // 1.3 礼物从中间往右下角
                                AnimationSet animSet = new AnimationSet(true);
                                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                // Exit path: X moves from the view's place to one parent width
                                // right, and Y moves down by its own height, accelerating.
                                // fillAfter keeps it off-screen until cancel() closes the dialog.
                                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_PARENT, 1, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 1);

                                animSet.addAnimation(scaleAnim);
                                animSet.addAnimation(translateAnim);

                                animSet.setDuration(1000);
                                animSet.setInterpolator(new AccelerateInterpolator());
                                animSet.setFillAfter(true);
                                animSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // 1.4 播放礼物效果动画
                                        ImageUtils.setAndStartAnimation(iv_gift, R.drawable.anim_live_big_gift_31);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                v_gift.startAnimation(animSet);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                v_gift.setVisibility(View.VISIBLE);
                v_gift.startAnimation(animSet);
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Gift 32 runs four parallel tracks from onShow. The gift (v_gift) flies in for 2400 ms, holds
     * 2400 ms and flies out for 1000 ms, ending at 5800 ms. The effect strip (iv_gift_bg) rises
     * for 500 ms, holds 5000 ms and sinks for 500 ms, then cancels. The tree fades in from 400 ms
     * and out from 4800 ms, ending at 5300 ms, and two clouds drift apart and back over about 5800
     * ms. The effect track's cancel at 6000 ms is the latest step, so it closes the dialog.
     */
    private Dialog showGift32Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        // 弹窗
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_32, chatMessage2);
        View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        // 礼物UI
        ImageView iv_gift = dialog.findViewById(R.id.iv_gift);
        ImageView iv_gift_bg = dialog.findViewById(R.id.iv_gift_bg);

        iv_gift_bg.setVisibility(View.GONE);
        // Sizes the effect strip through ScreenUtil.setLayoutSize with 720 and 231 while it is
        // still GONE.
        ScreenUtil.setLayoutSize(iv_gift_bg.getLayoutParams(), 720, 231);

        View v_gift = dialog.findViewById(R.id.v_gift);
        v_gift.setVisibility(View.GONE);

        ImageView iv_tree = dialog.findViewById(R.id.iv_tree);
        iv_tree.setVisibility(View.GONE);

        View v_cloud_1 = dialog.findViewById(R.id.v_cloud_1);
        v_cloud_1.setVisibility(View.GONE);

        View v_cloud_2 = dialog.findViewById(R.id.v_cloud_2);
        v_cloud_2.setVisibility(View.GONE);

        // 取消后通知回调
        DialogInterface.OnCancelListener cancelListener;
        dialog.setOnCancelListener(cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passes all five image-bearing views to ImageUtils.clearViews before reporting
                // completion.
                ImageUtils.clearViews(iv_gift, iv_gift_bg, iv_tree, v_cloud_1, v_cloud_2);
                callback.onResult(dialog, true);
            }
        });

        // 动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 背景 渐显
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);

                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(alphaAnim);

                // 礼物 从左到中间2400ms
                AnimationSet animSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                // Entry: X goes from one parent width left to 0, and Y from a quarter of its own
                // height above to 0, while the scale grows from 0.5 to 1.
                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_PARENT, -1f, ScaleAnimation.RELATIVE_TO_PARENT, 0f, ScaleAnimation.RELATIVE_TO_SELF, -0.25f, ScaleAnimation.RELATIVE_TO_SELF, 0f);

                animSet.addAnimation(scaleAnim);
                animSet.addAnimation(translateAnim);

                animSet.setDuration(2400);
                animSet.setInterpolator(new DecelerateInterpolator());
                animSet.setFillAfter(false);
                // onAnimationStart casts iv_gift's drawable to AnimationDrawable. The layout must
                // give iv_gift an animation-list drawable, or the cast throws ClassCastException
                // as the flight starts.
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((AnimationDrawable) iv_gift.getDrawable()).start();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 1500 + 900 = 2400 ms hold in the middle, as long as the entry flight.
                        runDelayed(1500 + 900, new Runnable() {
                            @Override
                            public void run() {
                                // 礼物 从中间往右下 1000ms
                                AnimationSet animSet = new AnimationSet(true);
                                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                // Exit: X goes from 0 to one parent width right, and Y down a
                                // quarter of its own height, while the scale grows from 1 to 1.25.
                                // fillAfter holds the end state until onAnimationEnd hides v_gift.
                                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_PARENT, 0f, ScaleAnimation.RELATIVE_TO_PARENT, 1, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.25f);

                                animSet.addAnimation(scaleAnim);
                                animSet.addAnimation(translateAnim);

                                animSet.setDuration(1000);
                                animSet.setInterpolator(new AccelerateInterpolator());
                                animSet.setFillAfter(true);
                                animSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        v_gift.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                v_gift.startAnimation(animSet);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                v_gift.setVisibility(View.VISIBLE);
                v_gift.startAnimation(animSet);

                // 特效动画 从下到上 500ms
                AnimationSet animSet2 = new AnimationSet(true);
                AlphaAnimation alphaAnim2 = new AlphaAnimation(0, 1);
                // Rises from one own height below into place while fading in, over 500 ms.
                TranslateAnimation translateAnim2 = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
                animSet2.addAnimation(alphaAnim2);
                animSet2.addAnimation(translateAnim2);

                animSet2.setDuration(500);
                animSet2.setInterpolator(new LinearInterpolator());
                animSet2.setFillAfter(false);
                // As with iv_gift, iv_gift_bg must hold an AnimationDrawable for the cast in
                // onAnimationStart.
                animSet2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((AnimationDrawable) iv_gift_bg.getDrawable()).start();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 4000 + 1000 = 5000 ms hold. With the 500 ms rise and the 500 ms exit,
                        // this track ends 6000 ms after show, later than every other track, so its
                        // end closes the dialog.
                        runDelayed(4000 + 1000, new Runnable() {
                            @Override
                            public void run() {
                                // 特效动画 向下渐隐 500ms
                                AnimationSet animSet = new AnimationSet(true);
                                AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                                // Moves down by its own height while fading out. fillAfter keeps
                                // the strip hidden for the moment before cancel() takes effect.
                                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1);
                                animSet.addAnimation(alphaAnim);
                                animSet.addAnimation(translateAnim);

                                animSet.setDuration(500);
                                animSet.setInterpolator(new AccelerateInterpolator());
                                animSet.setFillAfter(true);
                                animSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                iv_gift_bg.startAnimation(animSet);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                iv_gift_bg.setVisibility(View.VISIBLE);
                iv_gift_bg.startAnimation(animSet2);

                // 树 从无到有 再到无
                runDelayed(400, new Runnable() {
                    @Override
                    public void run() {
                        // The tree starts 400 ms after show. It fades in over 400 ms, holds 4000
                        // ms and fades out over 500 ms, ending at 5300 ms. Its drawable is also
                        // cast to AnimationDrawable and started with the fade-in.
                        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                        alphaAnim.setDuration(400);
                        alphaAnim.setInterpolator(new LinearInterpolator());
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ((AnimationDrawable) iv_tree.getDrawable()).start();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                runDelayed(4000, new Runnable() {
                                    @Override
                                    public void run() {
                                        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                                        alphaAnim.setDuration(500);
                                        alphaAnim.setInterpolator(new LinearInterpolator());
                                        // fillAfter keeps the tree transparent for the rest of the
                                        // dialog, because it is never set GONE.
                                        alphaAnim.setFillAfter(true);

                                        iv_tree.startAnimation(alphaAnim);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        iv_tree.setVisibility(View.VISIBLE);
                        iv_tree.startAnimation(alphaAnim);
                    }
                });

                // 云朵1 从无到有，从左到右 然后从右到无
                AnimationSet animSet3 = new AnimationSet(false);
                // With shareInterpolator false, the fade and the drift keep their own timings: a
                // 1000 ms fade-in and a 2900 ms drift (6000 / 2 − 100). The set has no duration of
                // its own and finishes when its longer child does.
                AlphaAnimation alphaAnim33 = new AlphaAnimation(0, 1);
                alphaAnim33.setFillAfter(false);
                alphaAnim33.setInterpolator(new LinearInterpolator());
                alphaAnim33.setDuration(1000);
                animSet3.addAnimation(alphaAnim33);
                // Types 1 and 0 are RELATIVE_TO_SELF and ABSOLUTE, so X drifts from 0 to half the
                // cloud's own width rightwards while Y stays at 0.
                TranslateAnimation translateAnim32 = new TranslateAnimation(1, 0, 1, 0.5f, 0, 0, 0, 0);
                translateAnim32.setDuration(6000 / 2 - 100);
                translateAnim32.setInterpolator(new LinearInterpolator());
                translateAnim32.setFillAfter(true);
                animSet3.addAnimation(translateAnim32);

                animSet3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Second leg: the cloud drifts back from +0.5 to 0 own widths over 2900
                        // ms. The fade-out waits 1900 ms and then runs for 1000 ms, so both end
                        // together at 2900 ms and the cloud is set GONE about 5800 ms after show.
                        AnimationSet animSet = new AnimationSet(false);
                        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                        alphaAnim.setDuration(1000);
                        alphaAnim.setInterpolator(new LinearInterpolator());
                        alphaAnim.setFillAfter(true);
                        alphaAnim.setStartOffset(1900);
                        animSet.addAnimation(alphaAnim);

                        TranslateAnimation translateAnim = new TranslateAnimation(1, 0.5f, 1, 0, 0, 0, 0, 0);
                        translateAnim.setDuration(2900);
                        translateAnim.setInterpolator(new LinearInterpolator());
                        translateAnim.setFillAfter(true);
                        animSet.addAnimation(translateAnim);

                        animSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                v_cloud_1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        v_cloud_1.startAnimation(animSet);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                v_cloud_1.setVisibility(View.VISIBLE);
                v_cloud_1.startAnimation(animSet3);

                // 云朵2 从无到有，从右到左 然后从左到无
                AnimationSet animSet4 = new AnimationSet(false);
                // Mirror of cloud 1 with the same timings, drifting to half its own width on the
                // left and back.
                AlphaAnimation alphaAnim444 = new AlphaAnimation(0, 1);
                alphaAnim444.setFillAfter(false);
                alphaAnim444.setInterpolator(new LinearInterpolator());
                alphaAnim444.setDuration(1000);
                animSet4.addAnimation(alphaAnim444);
                TranslateAnimation translateAnim42 = new TranslateAnimation(1, 0, 1, -0.5f, 0, 0, 0, 0);
                translateAnim42.setDuration(6000 / 2 - 100);
                translateAnim42.setInterpolator(new LinearInterpolator());
                translateAnim42.setFillAfter(true);
                animSet4.addAnimation(translateAnim42);

                animSet4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationSet animSet = new AnimationSet(false);
                        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                        alphaAnim.setDuration(1000);
                        alphaAnim.setInterpolator(new LinearInterpolator());
                        alphaAnim.setFillAfter(true);
                        alphaAnim.setStartOffset(1900);
                        animSet.addAnimation(alphaAnim);

                        TranslateAnimation translateAnim = new TranslateAnimation(1, -0.5f, 1, 0, 0, 0, 0, 0);
                        translateAnim.setDuration(2900);
                        translateAnim.setInterpolator(new LinearInterpolator());
                        translateAnim.setFillAfter(true);
                        animSet.addAnimation(translateAnim);

                        animSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                v_cloud_2.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        v_cloud_2.startAnimation(animSet);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                v_cloud_2.setVisibility(View.VISIBLE);
                v_cloud_2.startAnimation(animSet4);
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Gift 33: the background fades in over 200 ms while v_gift rises from one parent height below
     * over 1000 ms, and iv_gift starts its drawable animation. After a 5000 ms hold, v_gift leaves
     * upward by one parent height over 1000 ms and the dialog is cancelled, about 7000 ms after
     * show.
     */
    private Dialog showGift33Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_33, chatMessage2);
        View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        ImageView iv_gift = dialog.findViewById(R.id.iv_gift);
        View v_gift = dialog.findViewById(R.id.v_gift);
        v_gift.setVisibility(View.GONE);

        // 取消后通知回调
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageUtils.clearImage(iv_gift);
                callback.onResult(dialog, true);
            }
        });

        // 动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 显示背景
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);
                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(alphaAnim);

                // 礼物从下到上
                TranslateAnimation translateAnim1 = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_PARENT, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
                translateAnim1.setDuration(1000);
                translateAnim1.setInterpolator(new DecelerateInterpolator());
                // No fillAfter is needed because the rise ends at the resting position.
                translateAnim1.setFillAfter(false);
                translateAnim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // 礼物效果动画
                        ImageUtils.setAndStartAnimation(iv_gift, R.drawable.anim_live_big_gift_33);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        runDelayed(5000, new Runnable() {
                            @Override
                            public void run() {
                                // 礼物向上离开
                                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_PARENT, 0, ScaleAnimation.RELATIVE_TO_PARENT, -1);
                                translateAnim.setDuration(1000);
                                translateAnim.setInterpolator(new AccelerateInterpolator());
                                translateAnim.setFillAfter(false);
                                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                v_gift.startAnimation(translateAnim);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                v_gift.setVisibility(View.VISIBLE);
                v_gift.startAnimation(translateAnim1);
            }
        });

        dialog.show();

        return dialog;
    }


    /**
     * Gift 54: v_bg fades in over 200 ms, and v_gift rises from one parent height below over 1500
     * ms. On iv_gift, a fade-in with a 1000 ms start offset and 500 ms duration finishes together
     * with the rise, and its listener starts anim_live_big_gift_54. After a further 3500 ms, the
     * dialog is cancelled, about 5000 ms after show.
     */
    private Dialog showGift54Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_54, chatMessage2);
        View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        ImageView iv_gift = dialog.findViewById(R.id.iv_gift);
        View v_gift_bg = dialog.findViewById(R.id.v_gift_bg);

        View v_gift = dialog.findViewById(R.id.v_gift);
        v_gift.setVisibility(View.GONE);

        // 取消后通知回调
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageUtils.clearViews(iv_gift, v_gift_bg);
                callback.onResult(dialog, true);
            }
        });

        // 动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 1.1 背景显示
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);
                alphaAnim.setInterpolator(new LinearInterpolator());
                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(alphaAnim);

                // 1.2 礼物从下到上
                TranslateAnimation translateAnim = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_PARENT, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);

                translateAnim.setDuration(1500);
                translateAnim.setInterpolator(new LinearInterpolator());
                translateAnim.setFillAfter(false);

                v_gift.setVisibility(View.VISIBLE);
                v_gift.startAnimation(translateAnim);

                // 1.3 礼物效果从无到有
                AlphaAnimation animSet3 = new AlphaAnimation(0, 1);
                animSet3.setDuration(500);
                // A 1000 ms offset plus a 500 ms duration lines the end of this fade up with the
                // end of the 1500 ms rise.
                animSet3.setStartOffset(1000);
                animSet3.setInterpolator(new LinearInterpolator());
                animSet3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // 播放礼物效果动画
                        ImageUtils.setAndStartAnimation(iv_gift, R.drawable.anim_live_big_gift_54);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 3500 ms hold after the fade ends: 1500 + 3500 = 5000 ms after show.
                        runDelayed(3500, new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                iv_gift.startAnimation(animSet3);
            }
        });

        dialog.show();

        return dialog;
    }


    /**
     * Six sky pictures, cycled by index i % 6 in showGift77Dialog.
     */
    private static final int[] FRAMES_77_SKY = new int[] {
            R.drawable.ic_live_big_gift_77_sky_1, R.drawable.ic_live_big_gift_77_sky_2, R.drawable.ic_live_big_gift_77_sky_3, R.drawable.ic_live_big_gift_77_sky_4, R.drawable.ic_live_big_gift_77_sky_5, R.drawable.ic_live_big_gift_77_sky_6
    };

    private static final int[] FRAMES_77_RAIN = new int[] {
    };

    /**
     * Seven star frames handed to FrameAnimUtil in showGift77Dialog.
     */
    private static final int[] FRAMES_77_STAR = new int[] {
            R.drawable.ic_live_big_gift_77_star_1, R.drawable.ic_live_big_gift_77_star_2, R.drawable.ic_live_big_gift_77_star_3, R.drawable.ic_live_big_gift_77_star_4,
            R.drawable.ic_live_big_gift_77_star_5, R.drawable.ic_live_big_gift_77_star_6, R.drawable.ic_live_big_gift_77_star_7,
    };

    private static final int[] FRAMES_77_BOY = new int[] {
    };

    /**
     * Gift 77 is a timed scene. v_bg fades in over 200 ms, then v_user appears and v_body fades in
     * over 1000 ms. From the end of that fade (call it T), the girl, sky, rain, star and boy
     * tracks run at fixed offsets. cancel() is posted for T + 13000 ms, so the dialog closes about
     * 14200 ms after show.
     */
    private Dialog showGift77Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_77, chatMessage2);
        View v_user = dialog.findViewById(R.id.v_user);
        v_user.setVisibility(View.GONE);

        View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        View v_body = dialog.findViewById(R.id.v_body);
        v_body.setVisibility(View.GONE);

        ImageView iv_sky = dialog.findViewById(R.id.iv_sky);

        ImageView iv_rain = dialog.findViewById(R.id.iv_rain);

        ImageView iv_star = dialog.findViewById(R.id.iv_star);

        ImageView iv_boy = dialog.findViewById(R.id.iv_boy);

        ImageView iv_girl = dialog.findViewById(R.id.iv_girl);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passes the scene's image views and the castle, bridge and lake views to
                // ImageUtils.clearViews before reporting completion.
                ImageUtils.clearViews(
                        iv_sky,
                        iv_rain,
                        iv_girl,
                        iv_boy,
                        iv_girl,
                        dialog.findViewById(R.id.v_castle),
                        dialog.findViewById(R.id.v_bridge),
                        dialog.findViewById(R.id.v_lake)
                );
                callback.onResult(dialog, true);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 背景动画
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(200);
                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(alphaAnim);

                // Waits out the 200 ms background fade before revealing the user strip and fading
                // in the scene.
                runDelayed(200, new Runnable() {
                    @Override
                    public void run() {
                        // user
                        v_user.setVisibility(View.VISIBLE);

                        // 显示场景
                        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                        alphaAnim.setDuration(1000);
                        alphaAnim.setInterpolator(new LinearInterpolator());
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 女孩动画
                                ((AnimationDrawable) iv_girl.getDrawable()).start();

                                // Girl track: the layout's AnimationDrawable starts at T, with the
                                // same cast precondition as in gift 32. It switches to girl_2 at T
                                // + 1200, to girl_3 at T + 3100 (1000 + 200 + 200 + 1700), and
                                // back to girl_2 at T + 10300 (adding 200 + 7000).
                                runDelayed(1000 + 200, new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.setAndStartAnimation(iv_girl, R.drawable.anim_live_big_gift_77_girl_2);
                                    }
                                });

                                runDelayed(1000 + 200 + 200 + 1700, new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.setAndStartAnimation(iv_girl, R.drawable.anim_live_big_gift_77_girl_3);
                                    }
                                });

                                runDelayed(1000 + 200 + 200 + 1700 + 200 + 7000, new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.setAndStartAnimation(iv_girl, R.drawable.anim_live_big_gift_77_girl_2);
                                    }
                                });

                                // 天空 每100ms切换一张背景（6张背景），雨在第36到92帧之间切换（有雨的帧时）
                                for (int i = 0; i < 126; i++) {
                                    // 126 ticks at 100 ms, all posted at once, cover T to T +
                                    // 12500. The sky index is i % 6, so i = 40 shows sky frame 4.
                                    // Rain is picked only for 36 ≤ i ≤ 92 (57 ticks) and only when
                                    // FRAMES_77_RAIN has entries, indexed from 0 at tick 36. Tick
                                    // 93, at T + 9300, is the first one past that range.
                                    int nSkyResId = FRAMES_77_SKY[i % FRAMES_77_SKY.length];
                                    // −1 marks no rain change for this tick. Android resource ids
                                    // are positive, so the >= 0 checks below tell the two cases
                                    // apart.
                                    int nRainResId = -1;
                                    if (i >= 36 && i < 93 && FRAMES_77_RAIN.length > 0) {
                                        nRainResId = FRAMES_77_RAIN[(i - 36) % FRAMES_77_RAIN.length];
                                    }

                                    // Copied into effectively-final locals, so each posted
                                    // Runnable captures this tick's ids.
                                    int finalNSkyResId = nSkyResId;
                                    int finalNRainResId = nRainResId;
                                    runDelayed(i * 100, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each tick catches its own exceptions, so one failing
                                            // image change does not throw out of the handler.
                                            try {
                                                if (finalNSkyResId >= 0) {
                                                    ImageUtils.setImageResourceSafely(iv_sky, finalNSkyResId);
                                                }

                                                if (finalNRainResId >= 0) {
                                                    ImageUtils.setImageResourceSafely(iv_rain, finalNRainResId);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                // 星星动画 每100ms切换一张（7张）
                                FrameAnimUtil.animateViewWithDelay(iv_star, FRAMES_77_STAR, 0, 100, 0);
                                FrameAnimUtil.animateViewLooped(iv_star, FRAMES_77_STAR, 100, 11500, 1, 1);

                                // 男生动画
                                FrameAnimUtil.animateViewOnce(iv_boy, FRAMES_77_BOY, 75, 500 + 300);

                                // Boy track after the first FrameAnimUtil call: boy_3 at T + 2600,
                                // boy_4_1 at T + 3300, boy_4_2 at T + 3400, the
                                // anim_live_big_gift_77_boy drawable at T + 3500, boy_3 again at T
                                // + 6500, and FrameAnimUtil.animateView at T + 9000. Each step is
                                // posted from the previous one, so a release() partway through
                                // stops the rest of this track.
                                runDelayed(2600, new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.setImageResourceSafely(iv_boy, R.drawable.ic_live_big_gift_77_boy_3);
                                    }
                                });

                                runDelayed(3300, new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.setImageResourceSafely(iv_boy, R.drawable.ic_live_big_gift_77_boy_4_1);
                                        runDelayed(100, new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageUtils.setImageResourceSafely(iv_boy, R.drawable.ic_live_big_gift_77_boy_4_2);
                                                runDelayed(100, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ImageUtils.setAndStartAnimation(iv_boy, R.drawable.anim_live_big_gift_77_boy);
                                                        runDelayed(3000, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ImageUtils.setImageResourceSafely(iv_boy, R.drawable.ic_live_big_gift_77_boy_3);
                                                                runDelayed(2500, new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        FrameAnimUtil.animateView(iv_boy, FRAMES_77_BOY, 0, 100, 75, 1, 1);
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                                // 13秒后关闭
                                runDelayed(8000 + 5000, new Runnable() {
                                    @Override
                                    public void run() {
                                        // At T + 13000 this is the latest explicit step, after the
                                        // last sky tick at T + 12500 and the last girl change at T
                                        // + 10300.
                                        dialog.cancel();
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // v_body becomes visible only as its fade starts, so it first shows at
                        // alpha 0.
                        v_body.setVisibility(View.VISIBLE);
                        v_body.startAnimation(alphaAnim);
                    }
                });
            }
        });

        dialog.show();

        return dialog;
    }












    // 特效動畫
    private static final int[] FRAMES_178 = new int[] {
    };

    /**
     * Gift 178: the effect frames start at show. At 300 ms (2700 / 9), v_bg and v_hourse fade in
     * over 700 ms, and at 1600 ms (adding 3900 / 3) v_love appears. At 2300 ms, v_bg fades out,
     * v_body fades while growing to 1.5 over 2000 ms, and three hearts fly from computed offsets
     * into place over 2000 ms. At 4500 ms the hearts fade for 300 ms, and the last fade's end
     * cancels the dialog about 4800 ms after show.
     */
    private Dialog showGift178Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_178, chatMessage2);
        View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);

        View v_body = dialog.findViewById(R.id.v_body);

        View v_hourse = dialog.findViewById(R.id.v_hourse);
        v_hourse.setVisibility(View.GONE);

        ImageView iv_effect = dialog.findViewById(R.id.iv_effect);
        // Cleared up front, so nothing shows in the effect view before its frames start.
        ImageUtils.clearImage(iv_effect);

        View v_love = dialog.findViewById(R.id.v_love);
        v_love.setVisibility(View.GONE);

        View v_love_1 = dialog.findViewById(R.id.v_love_1);
        v_love_1.setVisibility(View.GONE);

        View v_love_2 = dialog.findViewById(R.id.v_love_2);
        v_love_2.setVisibility(View.GONE);

        View v_love_3 = dialog.findViewById(R.id.v_love_3);
        v_love_3.setVisibility(View.GONE);

        DialogInterface.OnCancelListener cancelListener;
        dialog.setOnCancelListener(cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passes every animated view of this gift, including v_bg, to
                // ImageUtils.clearViews before reporting completion.
                ImageUtils.clearViews(v_bg, v_hourse, iv_effect, v_love, v_love_1, v_love_2, v_love_3);
                callback.onResult(dialog, true);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 背景像素动画
                FrameAnimUtil.animateViewWithDelay(iv_effect, FRAMES_178, 0, 100, 0);

                runDelayed(2700 / 9, new Runnable() {
                    @Override
                    public void run() {
                        // 背景 渐显
                        AlphaAnimation alphaAnim5 = new AlphaAnimation(0, 1);
                        alphaAnim5.setDuration(700);
                        alphaAnim5.setInterpolator(new LinearInterpolator());

                        v_bg.setVisibility(View.VISIBLE);
                        v_bg.startAnimation(alphaAnim5);

                        // horse 渐显
                        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                        alphaAnim.setDuration(700);
                        alphaAnim.setInterpolator(new LinearInterpolator());

                        v_hourse.setVisibility(View.VISIBLE);
                        v_hourse.startAnimation(alphaAnim);

                        runDelayed(3900 / 3, new Runnable() {
                            @Override
                            public void run() {
                                // 显示emoji
                                v_love.setVisibility(View.VISIBLE);

                                // 2秒渐变消失
                                runDelayed(700, new Runnable() {
                                    @Override
                                    public void run() {
                                        // bg渐变消失
                                        AlphaAnimation alphaAnim2 = new AlphaAnimation(1, 0);
                                        // A two-second fade whose end sets v_bg GONE, so it stays
                                        // hidden without fillAfter.
                                        alphaAnim2.setDuration(2000);
                                        alphaAnim2.setInterpolator(new LinearInterpolator());
                                        alphaAnim2.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                v_bg.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        v_bg.startAnimation(alphaAnim2);

                                        // body渐变消失
                                        AnimationSet animSet = new AnimationSet(true);
                                        // The body fades and grows from 1 to 1.5 about its centre
                                        // at the same time, sharing the linear interpolator, and
                                        // is then set GONE.
                                        animSet.addAnimation(new AlphaAnimation(1, 0));
                                        animSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                                        animSet.setDuration(2000);
                                        animSet.setInterpolator(new LinearInterpolator());
                                        animSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                v_body.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        v_body.startAnimation(animSet);

                                        // 屏幕高度
                                        int nScreenHeight = ScreenUtil.getRealScreenHeight(LiveGiftDialogs.this.activity);
                                        // getLeft and getTop only carry values after layout. They
                                        // are read here, at least 2300 ms after show, when the
                                        // dialog has already been laid out. nTextTop adds v_body's
                                        // top to v_love's top, treating v_love's position as
                                        // relative to v_body.
                                        int nTextLeft = dialog.findViewById(R.id.v_love_text).getLeft();
                                        int nTextTop = v_body.getTop() + v_love.getTop();

                                        // Per-heart sizes: 80 dp for the right X case, the screen
                                        // width less 165 dp for the left X case, and half the
                                        // screen height less half of 114, 153 and 156 dp for the
                                        // top, middle and bottom rows. Example: nScreenHeight 2000
                                        // px and dpToPx(114) = 342 give 1000 − 171 = 829 px.
                                        int nTargetRightWidth = ScreenUtil.dpToPx(80);
                                        int nTargetLeftWidth = ScreenUtil.screenWidth - ScreenUtil.dpToPx(165);
                                        int nTargetTopHeight = nScreenHeight / 2 - ScreenUtil.dpToPx(114) / 2;
                                        int nTargetMiddleHeight = nScreenHeight / 2 - ScreenUtil.dpToPx(153) / 2;
                                        int nTargetBottomHeight = nScreenHeight / 2 - ScreenUtil.dpToPx(156) / 2;

                                        // X starts: the top heart at the text's left + 20 dp, the
                                        // right case at text left + 3 dp − 80 dp, and the left
                                        // case at text left − 12 dp − (screen width − 165 dp).
                                        int nTargetTopX = nTextLeft + ScreenUtil.dpToPx(20) - 0;
                                        int nTargetRightX = nTextLeft + ScreenUtil.dpToPx(3) - nTargetRightWidth;
                                        int nTargetLeftX = nTextLeft + ScreenUtil.dpToPx(-12) - nTargetLeftWidth;

                                        // Y starts subtract each row's size from the text top plus
                                        // a dp nudge. Continuing the example, nTextTop 900 px and
                                        // dpToPx(−15) = −45 give 900 − 45 − 829 = 26 px.
                                        int nTargetTopY = nTextTop + ScreenUtil.dpToPx(-15) - nTargetTopHeight;
                                        int nTargetMiddleY = nTextTop + ScreenUtil.dpToPx(40) - nTargetMiddleHeight;
                                        int nTargetBottomY = nTextTop + ScreenUtil.dpToPx(100) - nTargetBottomHeight;

                                        // 上部爱心动画（2秒）
                                        AnimationSet animSet3 = new AnimationSet(true);
                                        animSet3.addAnimation(new ScaleAnimation(0.5f, 1, 0.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                                        // Translation runs from the computed ABSOLUTE offset to 0,
                                        // so each heart starts displaced and ends at its layout
                                        // position while growing from 0.5 to 1.
                                        animSet3.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, nTargetTopX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, nTargetTopY, Animation.ABSOLUTE, 0));
                                        animSet3.setDuration(2000);
                                        animSet3.setInterpolator(new LinearInterpolator());

                                        v_love_1.setVisibility(View.VISIBLE);
                                        v_love_1.startAnimation(animSet3);

                                        // 中部爱心动画（2秒）
                                        AnimationSet animSet4 = new AnimationSet(true);
                                        animSet4.addAnimation(new ScaleAnimation(0.5f, 1, 0.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                                        // The middle heart starts from the right X offset combined
                                        // with the middle Y offset.
                                        animSet4.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, nTargetRightX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, nTargetMiddleY, Animation.ABSOLUTE, 0));

                                        animSet4.setDuration(2000);
                                        animSet4.setInterpolator(new LinearInterpolator());

                                        v_love_2.setVisibility(View.VISIBLE);
                                        v_love_2.startAnimation(animSet4);

                                        // 下部爱心动画（2秒）
                                        AnimationSet animSet5 = new AnimationSet(true);
                                        animSet5.addAnimation(new ScaleAnimation(0.5f, 1, 0.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                                        // The bottom heart starts from the left X offset combined
                                        // with the bottom Y offset.
                                        animSet5.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, nTargetLeftX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, nTargetBottomY, Animation.ABSOLUTE, 0));
                                        animSet5.setDuration(2000);
                                        animSet5.setInterpolator(new LinearInterpolator());

                                        v_love_3.setVisibility(View.VISIBLE);
                                        v_love_3.startAnimation(animSet5);

                                        // emoji渐变消失
                                        runDelayed(2000 + 200, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs 2200 ms after the hearts start, 200 ms after
                                                // their 2000 ms flight ends. The three fades last
                                                // 300 ms each and finish together, and only
                                                // v_love_3's end calls cancel().
                                                AlphaAnimation anim6 = new AlphaAnimation(1, 0);
                                                anim6.setDuration(300);
                                                v_love_1.startAnimation(anim6);

                                                AlphaAnimation anim7 = new AlphaAnimation(1, 0);
                                                anim7.setDuration(300);
                                                v_love_2.startAnimation(anim7);

                                                AlphaAnimation anim8 = new AlphaAnimation(1, 0);
                                                anim8.setDuration(300);
                                                anim8.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        dialog.cancel();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                v_love_3.startAnimation(anim8);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        dialog.show();

        return dialog;
    }




    private static final int[] FRAMES_187 = new int[] {
    };

    /**
     * Gift 187 plays MusicPlayer.playMusic with 1 and fades v_user in over 1000 ms. It runs a 7000
     * ms alpha envelope on the gift image alongside the frame sequence. At 6000 ms it fades v_user
     * out over 1000 ms, and that fade's end cancels the dialog at 7000 ms, the moment the envelope
     * reaches 0.
     */
    private Dialog showGift187Dialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        if (this.activity == null)
            return null;

        // 1.創建dialog
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_fram_anim_187, chatMessage2);
        ImageView image = dialog.findViewById(R.id.iv_gift);

        View v_user = dialog.findViewById(R.id.v_user);
        v_user.setVisibility(View.GONE);

        // 2.設置取消監聽
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageUtils.clearImage(image);
                callback.onResult(dialog, true);
            }
        });

        // 3.設置顯示動畫
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 播放音樂
                MusicPlayer.playMusic(MyApplication.appContext, 1, false);

                // 1.用戶動畫
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(1000);
                alphaAnim.setFillAfter(true);

                v_user.setVisibility(View.VISIBLE);
                v_user.startAnimation(alphaAnim); // 淡化：0 -> 1.0

                // 2.禮物動畫 - 0.6秒透明度漸正常，5.4秒正常，1秒正常到透明漸變
                int DURATION_TOTAL = 7000;
                int DURATION_ALPHA = 1000;

                // These property animators set the image's real alpha, independently of the view
                // Animation running on v_user.
                AnimatorSet alphaAnimatorSet = new AnimatorSet();

                ObjectAnimator alphaAnimation1 = ObjectAnimator.ofFloat(image, View.ALPHA, 0.0f, 0.90f);
                // 1000 × 3 / 5 = 600 ms rise to 0.9.
                alphaAnimation1.setDuration(DURATION_ALPHA * 3 / 5);

                ObjectAnimator alphaAnimation2 = ObjectAnimator.ofFloat(image, View.ALPHA, 0.90f, 0.90f);
                // Holds 0.9 for 7000 − 1000 − 600 = 5400 ms, then falls to 0 over 1000 ms, 7000 ms
                // in all; playSequentially chains the three.
                alphaAnimation2.setDuration(DURATION_TOTAL - DURATION_ALPHA - DURATION_ALPHA * 3 / 5);

                ObjectAnimator alphaAnimation3 = ObjectAnimator.ofFloat(image, View.ALPHA, 0.90f, 0.0f);
                alphaAnimation3.setDuration(DURATION_ALPHA);

                alphaAnimatorSet.playSequentially(alphaAnimation1, alphaAnimation2, alphaAnimation3);
                alphaAnimatorSet.start();

                FrameAnimUtil.animateViewOnce(image, FRAMES_187, 100, 0);

                // 3.關閉動畫 - 6秒後隱藏用戶並關閉
                runDelayed(DURATION_TOTAL - DURATION_ALPHA, new Runnable() {
                    @Override
                    public void run() {
                        // 隱藏用戶動畫
                        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                        // Posted at DURATION_TOTAL − DURATION_ALPHA = 6000 ms, so this 1000 ms
                        // fade and the image's final 1000 ms fall end together at 7000 ms.
                        alphaAnim.setDuration(1000);
                        alphaAnim.setFillAfter(true);
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dialog.cancel();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        v_user.startAnimation(alphaAnim);
                    }
                });
            }
        });

        dialog.show();

        return dialog;
    }

    private static final int[] FRAMES_187_ALT = new int []{
    };



    /**
     * Same structure as showGift187Dialog on the same layout, without the music call and with a
     * shorter envelope: 500 ms up to 0.95, a 4500 ms hold and 1000 ms down, ending at 6000 ms. The
     * user fade-out is posted for 6000 ms and lasts 1000 ms, so cancel() comes at 7000 ms, one
     * second after the image reaches alpha 0.
     */
    private Dialog showGift187AltDialog(ChatMessage2 chatMessage2, DialogCallback callback) {
        if (this.activity == null)
            return null;

        // 1.創建dialog
        Dialog dialog = this.createGiftDialog(R.layout.dialog_live_big_gift_fram_anim_187, chatMessage2);
        assert dialog != null;
        ImageView image = dialog.findViewById(R.id.iv_gift);

        View v_user = dialog.findViewById(R.id.v_user);
        v_user.setVisibility(View.GONE);

        // 2.設置取消監聽
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageUtils.clearImage(image);
                callback.onResult(dialog, true);
            }
        });

        // 3.設置顯示動畫
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 1.用戶動畫
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(1000);
                alphaAnim.setFillAfter(true);
                v_user.setVisibility(View.VISIBLE);
                v_user.startAnimation(alphaAnim); // 淡化：0 -> 1.0

                // 2.禮物動畫 - 總時間6秒，0.5秒透明度漸正常，4.5秒正常，1秒正常到透明漸變
                int DURATION_TOTAL = 6000;
                int DURATION_ALPHA = 1000;

                AnimatorSet alphaAnimatorSet = new AnimatorSet();

                ObjectAnimator alphaAnimation1 = ObjectAnimator.ofFloat(image, View.ALPHA, 0.0f, 0.95f);
                // 1000 / 2 = 500 ms rise, and the hold is 6000 − 1000 − 500 = 4500 ms.
                alphaAnimation1.setDuration(DURATION_ALPHA / 2);

                ObjectAnimator alphaAnimation2 = ObjectAnimator.ofFloat(image, View.ALPHA, 0.95f, 0.95f);
                alphaAnimation2.setDuration(DURATION_TOTAL - DURATION_ALPHA - DURATION_ALPHA / 2);

                ObjectAnimator alphaAnimation3 = ObjectAnimator.ofFloat(image, View.ALPHA, 0.95f, 0.0f);
                alphaAnimation3.setDuration(DURATION_ALPHA);

                alphaAnimatorSet.playSequentially(alphaAnimation1, alphaAnimation2, alphaAnimation3);
                alphaAnimatorSet.start();

                FrameAnimUtil.animateViewOnce(image, FRAMES_187_ALT, 100, 0);

                // 3.關閉動畫 - 6秒後隱藏用戶並關閉
                runDelayed(DURATION_TOTAL, new Runnable() {
                    @Override
                    public void run() {
                        // 隱藏用戶動畫
                        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                        // This fade begins once the whole 6000 ms envelope has finished, whereas
                        // in gift 187 the two overlap during the last second.
                        alphaAnim.setDuration(1000);
                        alphaAnim.setFillAfter(true);
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dialog.cancel();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        v_user.startAnimation(alphaAnim);
                    }
                });
            }
        });

        dialog.show();

        return dialog;
    }


}
