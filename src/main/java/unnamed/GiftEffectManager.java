/*
 * Plays the animated overlays of a live room: small gift badges that fly between seat slots, a
 * banner for gifts shown to the whole room, large gift and sponsor dialogs, rich-level and
 * expression frame animations, and entrance banners. Small gifts wait in pendingGifts.
 * tryQueueSmallGift filters and queues them, and playSmallGiftQueue starts at most one per call,
 * using coordinates that initSmallGiftPositions or resetSmallGiftPositions builds. The larger
 * effects report their end through EffectCallback.onComplete, and any dialog they open is kept in
 * dialogs so that release can cancel it. Entrance banners run one at a time from enterQueue, and
 * each finished banner calls enqueueEnterEffect again to start the next. Delayed steps go through
 * postDelayed, which stops scheduling once release has nulled the handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.module.live.room.LiveModeView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播互动特效工具。
 */
public class GiftEffectManager {

    /**
     * Log tag passed to Logger by showBigEffect, showEnterEffect and enqueueEnterEffect.
     */
    private final String tag = GiftEffectManager.class.getSimpleName();
    /**
     * Root view that every effect container is looked up in. It is also asked whether messages are
     * still accepted, for seat states, and to open user cards.
     */
    private LiveModeView liveView;
    /**
     * Context used to inflate badges and to build dialogs and effect views. release sets it to
     * null, and after that showPatronDialog returns null without showing anything.
     */
    private MyActivity activity;
    /**
     * Every delayed step is posted here through postDelayed. Once release sets it to null, no new
     * steps are scheduled.
     */
    private Handler handler;

    //待赠送的小礼物的队列,用于一次赠送多个个、多次赠送小礼物时按照先后顺序赠送
    private List<ChatMessage2> pendingGifts;
    /**
     * Container that holds all small gift badges, each placed by left and top margins. It is
     * emptied each time slot positions are rebuilt, which removes any badge still in flight.
     */
    private RelativeLayout smallGiftLayout;
    //各位置小礼物特效的坐标
    private int[] giftX;
    /**
     * Both arrays are reallocated with nine entries by each positions method. Each x/y pair is the
     * top-left margin of a 96x39 dp badge centred in its cell.
     */
    private int[] giftY;

    /**
     * Created on the first non-sponsor big effect and reused after that. It is released in
     * release.
     */
    private LiveGiftDialogs bigEffect;
    /**
     * Dialogs currently shown by showBigEffect. Each one is removed when its own callback or
     * cancel listener fires, and release cancels whatever is still showing.
     */
    private List<Dialog> dialogs;
    /**
     * Inflated from its ViewStub on the first showAllRoomGift call and kept, because a ViewStub
     * can only be inflated once and the stub is gone from the tree afterwards.
     */
    private View allRoomGiftView;
    /**
     * Same lazy inflation as allRoomGiftView, done on the first showRichEffect call and reused
     * after that.
     */
    private View richEffectView;
    /**
     * Looked up once in the constructor. If v_come is missing, enterView stays null and
     * enqueueEnterEffect logs an error and drops every message.
     */
    private View enterView; private SimpleDraweeView enterHead; private ImageView enterLevel; private TextView enterName;
    /**
     * Entrance messages waiting for the banner. It is created on first use and holds at most 24
     * messages, because enqueueEnterEffect drops anything beyond that.
     */
    private List<ChatMessage2> enterQueue;
    /**
     * True from the moment a banner is picked until its exit animation ends. While it is set, new
     * messages are only queued.
     */
    private boolean enterPlaying;
    /**
     * The index is the digit drawn, so count % 10, (count / 10) % 10 and so on select the image
     * for each place directly.
     */
    private final static int[] smallGiftNumRes = new int[]{
            R.drawable.ic_live_fun_small_gift_num_0,
            R.drawable.ic_live_fun_small_gift_num_1,
            R.drawable.ic_live_fun_small_gift_num_2,
            R.drawable.ic_live_fun_small_gift_num_3,
            R.drawable.ic_live_fun_small_gift_num_4,
            R.drawable.ic_live_fun_small_gift_num_5,
            R.drawable.ic_live_fun_small_gift_num_6,
            R.drawable.ic_live_fun_small_gift_num_7,
            R.drawable.ic_live_fun_small_gift_num_8,
            R.drawable.ic_live_fun_small_gift_num_9,
    };
    /**
     * Sixteen frames that showRichEffect plays at 300 ms each. Their count also sets when the
     * avatar flight starts.
     */
    private final static int[] richEffectRes = new int[]{
            R.drawable.ic_live_fun_rich_effect_1,
            R.drawable.ic_live_fun_rich_effect_2,
            R.drawable.ic_live_fun_rich_effect_3,
            R.drawable.ic_live_fun_rich_effect_4,
            R.drawable.ic_live_fun_rich_effect_5,
            R.drawable.ic_live_fun_rich_effect_6,
            R.drawable.ic_live_fun_rich_effect_7,
            R.drawable.ic_live_fun_rich_effect_8,
            R.drawable.ic_live_fun_rich_effect_9,
            R.drawable.ic_live_fun_rich_effect_10,
            R.drawable.ic_live_fun_rich_effect_11,
            R.drawable.ic_live_fun_rich_effect_12,
            R.drawable.ic_live_fun_rich_effect_13,
            R.drawable.ic_live_fun_rich_effect_14,
            R.drawable.ic_live_fun_rich_effect_15,
            R.drawable.ic_live_fun_rich_effect_16,
    };

    /**
     * Must run with a liveView that contains v_small_gift_effect, because initSmallGiftPositions
     * casts and uses that view without a null check.
     */
    public GiftEffectManager(MyActivity activity, LiveModeView liveView, Handler handler) {
        this.activity = activity;
        this.liveView = liveView;
        this.handler = handler;
        dialogs = new ArrayList<>();
        // Runs after liveView is assigned because it reads from it. It also creates pendingGifts,
        // so the small gift queue methods can be used straight after construction.
        initSmallGiftPositions();

        enterView = liveView.findViewById(R.id.v_come);
        if (enterView != null) {
            // The entrance banner starts hidden. enqueueEnterEffect makes it visible only when its
            // slide-in begins.
            enterView.setVisibility(View.GONE);
            enterHead = (SimpleDraweeView) enterView.findViewById(R.id.iv_header);
            enterLevel = (ImageView) enterView.findViewById(R.id.iv_level);
            enterName = (TextView) enterView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Tears down the big effect and any tracked dialogs, swallowing and printing exceptions so
     * that each step is tried. It then drops the handler and activity, so later effect calls
     * schedule nothing.
     */
    public void release() {
        if (bigEffect != null) {
            try {
                bigEffect.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialogs != null) {
            try {
                for (Dialog dialog : dialogs) {
                    if (dialog != null && dialog.isShowing()) {
                        // Only dialogs that are still showing are cancelled. For sponsor dialogs,
                        // cancel fires their OnCancelListener, which reports completion through
                        // the callback.
                        dialog.cancel();
                    }
                }
                dialogs.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With handler null, postDelayed returns without posting. With activity null,
        // showPatronDialog returns null.
        handler = null;
        activity = null;
    }

    /**
     * Called from the dialog callbacks when an effect ends, so that release does not try to cancel
     * a dialog that is already gone.
     */
    private void removeDialog(Dialog dialog) {
        if (dialog != null && this.dialogs != null){
            try {
                this.dialogs.remove(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the delay first and the runnable second, which is the reverse of Handler.postDelayed.
     * It does nothing after release and prints, rather than throws, any posting error.
     */
    protected void postDelayed(final int ms, Runnable runnable) {
        if (handler != null) {
            try {
                handler.postDelayed(runnable, ms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the message is not queued here: it either has an svga animation URL or is
     * one of the listed gift ids. Returns false otherwise, whether or not a queue existed to add
     * it to.
     */
    public boolean tryQueueSmallGift(ChatMessage2 msg) {
        // 有特效或属于这些礼物类型时不进入小礼物队列
        if (!TextUtils.isEmpty(msg.svgaUrl)) {
            return true;
        }
        // These gift ids skip the small gift flight whatever their count.
        switch (msg.giftId) {
            case 45:
            case 54:
            case 57:
            case 77:
            case 178:

            case 31:
            case 32:
            case 33:

            case 187:
            case 188:
                return true;
        }
        // With no queue allocated the message is dropped, and the method still returns false.
        if (pendingGifts != null) {
            pendingGifts.add(msg);
        }
        return false;
    }

    /**
     * Rebuilds the slot table for a layout with two host cells side by side and a fresh, empty
     * queue. The top argument is not read. Calling it discards pending gifts and any badges on
     * screen.
     */
    public void resetSmallGiftPositions(int top) {
        pendingGifts = new ArrayList<>();
        smallGiftLayout = (RelativeLayout) liveView.findViewById(R.id.v_small_gift_effect);
        smallGiftLayout.setVisibility(View.VISIBLE);
        smallGiftLayout.removeAllViews();
        // Here slots 0 and 1 are the two host cells and slots 2 to 8 are seats.
        // ChatMessage2.fromSeatNo and toSeatNo index these arrays directly.
        giftX = new int[9];
        giftY = new int[9];

        // Badge size, matching the LayoutParams that playSmallGiftQueue gives each badge, so that
        // subtracting it centres the badge in a cell.
        int w = ScreenUtil.dpToPx(96);
        int h = ScreenUtil.dpToPx(39);
        int tempw = ScreenUtil.screenWidth;
        int temph = ScreenUtil.dpToPx(95);
        // 主播位置
        int itemW = ScreenUtil.dpToPx(78);
        int itemH = ScreenUtil.dpToPx(78);
        // The two 78 dp host cells sit in a 220 dp strip centred on the screen, 32 dp and 110 dp
        // in. Example: with a 1080 px screen, 220 dp = 660 px, 32 dp = 96 px, 78 dp = 234 px and
        // 96 dp = 288 px, so giftX[0] = 210 + 96 - 27 = 279.
        giftX[0] = (tempw - ScreenUtil.dpToPx(220)) / 2 + ScreenUtil.dpToPx(32) + (itemW - w) / 2;
        giftY[0] = temph + (itemH - h) / 2;
        giftX[1] = (tempw - ScreenUtil.dpToPx(220)) / 2 + ScreenUtil.dpToPx(110) + (itemW - w) / 2;
        giftY[1] = temph + (itemH - h) / 2;

        // 从左到右，从上到下，每行4个
        tempw = ScreenUtil.screenWidth;
        temph = 0;
        itemW = ScreenUtil.dpToPx(80);
        itemH = ScreenUtil.dpToPx(80);
        // offx gives five equal gaps around four 80 dp cells. Example: with a 1080 px screen, cell
        // 240 px and badge 288 px, offx = (1080 - 960) / 5 = 24. Column 0 then gets x = 24 - 24 =
        // 0 and column 1 gets x = 240 + 48 - 24 = 264.
        int offx = (tempw - itemW * 4) / 5;
        // The two seat rows are 90 dp apart, and both are pushed down by Constants.platoonOffset.
        int offy = ScreenUtil.dpToPx(Constants.platoonOffset + 135);
        int offy2 = ScreenUtil.dpToPx(Constants.platoonOffset + 225);
        int tempy = temph + offy + (itemH - h) / 2;
        int tempy2 = temph + offy2 + (itemH - h) / 2;
        // Starting at i = 1 fills slots 2 to 8. Slots 2 to 4 use columns 1 to 3 of the first row,
        // and slots 5 to 8 use columns 0 to 3 of the second row, so the first row's column 0 gets
        // no slot.
        for (int i = 1; i < 8; i++) {
            int col = i % 4;
            giftX[i + 1] = col * itemW + offx * (col + 1) + (itemW - w) / 2;
            giftY[i + 1] = i < 4 ? tempy : tempy2;
        }
    }

    /**
     * Builds the slot table for a layout with one host cell: slot 0 is the host and slots 1 to 8
     * are two rows of four seats. It also resets the queue and clears the badge container.
     */
    public void initSmallGiftPositions() {
        pendingGifts = new ArrayList<>();
        smallGiftLayout = (RelativeLayout) liveView.findViewById(R.id.v_small_gift_effect);
        smallGiftLayout.setVisibility(View.VISIBLE);
        smallGiftLayout.removeAllViews();
        giftX = new int[9];
        giftY = new int[9];

        int w = ScreenUtil.dpToPx(96);
        int h = ScreenUtil.dpToPx(39);
        // Centres the single 88 dp host cell horizontally, 31 dp from the top.
        int tempw = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(88)) / 2;
        int temph = ScreenUtil.dpToPx(31);
        // 主播位置
        int itemW = ScreenUtil.dpToPx(88);
        int itemH = ScreenUtil.dpToPx(88);
        giftX[0] = tempw + (itemW - w) / 2;
        giftY[0] = temph + (itemH - h) / 2;

        // 从左到右，从上到下，每行4个
        tempw = ScreenUtil.screenWidth;
        temph = 0;
        itemW = ScreenUtil.dpToPx(80);
        itemH = ScreenUtil.dpToPx(80);
        int offx = (tempw - itemW * 4) / 5;
        int offy = ScreenUtil.dpToPx(Constants.platoonOffset + 135);
        int offy2 = ScreenUtil.dpToPx(Constants.platoonOffset + 225);
        int tempy = temph + offy + (itemH - h) / 2;
        int tempy2 = temph + offy2 + (itemH - h) / 2;
        // Here i runs from 0 to 7 and writes slots 1 to 8. i = 0 to 3 fill the first row left to
        // right, and i = 4 to 7 fill the second row.
        for (int i = 0; i < 8; i++) {
            int col = i % 4;
            giftX[i + 1] = col * itemW + offx * (col + 1) + (itemW - w) / 2;
            giftY[i + 1] = i < 4 ? tempy : tempy2;
        }
    }

    /**
     * Takes messages from the head of pendingGifts, discarding null and unaccepted ones, and
     * animates the first usable one, then stops. A caller wanting every queued gift shown must
     * call it again. pendingGifts must not be null here.
     */
    public void playSmallGiftQueue() {
        while (pendingGifts.size() > 0) {
            final ChatMessage2 msg = pendingGifts.remove(0);
            if (msg == null) {
                continue;
            }
            // Messages the room no longer accepts are dropped for good, since they have already
            // been removed from the queue.
            if (!liveView.acceptMessage(msg)) {
                continue;
            }

            int itemW = ScreenUtil.dpToPx(96);
            int itemH = ScreenUtil.dpToPx(39);
            // Default start point, used when fromSeatNo is negative: the badge is centred
            // horizontally.
            int orgX = ScreenUtil.screenWidth / 2 - itemW / 2;
            int orgY = ScreenUtil.dpToPx(1);
            // A negative fromSeatNo starts the badge at the top centre, 1dp down. Otherwise it
            // starts on that slot. toSeatNo below has no such fallback and must be 0 to 8.
            if (msg.fromSeatNo >= 0) {
                orgX = giftX[msg.fromSeatNo];
                orgY = giftY[msg.fromSeatNo];
            }
            // The screen centre for the badge's top-left corner. Both phases translate relative to
            // the badge's laid-out origin, which is why each distance below subtracts orgX or
            // orgY.
            int distX1 = ScreenUtil.screenWidth / 2 - itemW / 2;
            int distY1 = ScreenUtil.screenHeight / 2 - itemH / 2;
            final int distX2 = distX1 - orgX;
            final int distY2 = distY1 - orgY;
            // Target offset from the badge's own start slot. Example: starting on slot 2 at x =
            // 264 and ending on slot 0 at x = 279 gives distX3 = 15.
            final int distX3 = giftX[msg.toSeatNo] - orgX;
            final int distY3 = giftY[msg.toSeatNo] - orgY;

            // Each gift gets its own badge view. The last animation step removes it from
            // smallGiftLayout.
            final View view = View.inflate(activity, R.layout.view_live_fun_small_gift_effect, null);
            SimpleDraweeView iv_gift = view.findViewById(R.id.iv_gift);
            ImageUtils.loadImage(iv_gift, msg.giftIcon);
            View v_num = view.findViewById(R.id.v_num);
            // A count of 1 or less shows no number. Otherwise each place is drawn only when the
            // count reaches it. Example: 1234 shows 1, 2, 3, 4 with the ten-thousands digit
            // hidden. Counts of 100000 or more show only their lowest five digits.
            if (msg.count > 1) {
                ImageView iv_num_1 = view.findViewById(R.id.iv_num_1);
                iv_num_1.setImageResource(smallGiftNumRes[msg.count % 10]);
                ImageView iv_num_10 = view.findViewById(R.id.iv_num_10);
                if (msg.count >= 10) {
                    iv_num_10.setImageResource(smallGiftNumRes[(msg.count / 10) % 10]);
                    iv_num_10.setVisibility(View.VISIBLE);
                } else {
                    iv_num_10.setVisibility(View.GONE);
                }
                ImageView iv_num_100 = view.findViewById(R.id.iv_num_100);
                if (msg.count >= 100) {
                    iv_num_100.setImageResource(smallGiftNumRes[(msg.count / 100) % 10]);
                    iv_num_100.setVisibility(View.VISIBLE);
                } else {
                    iv_num_100.setVisibility(View.GONE);
                }
                ImageView iv_num_1000 = view.findViewById(R.id.iv_num_1000);
                if (msg.count >= 1000) {
                    iv_num_1000.setImageResource(smallGiftNumRes[(msg.count / 1000) % 10]);
                    iv_num_1000.setVisibility(View.VISIBLE);
                } else {
                    iv_num_1000.setVisibility(View.GONE);
                }
                ImageView iv_num_10000 = view.findViewById(R.id.iv_num_10000);
                if (msg.count >= 10000) {
                    iv_num_10000.setImageResource(smallGiftNumRes[(msg.count / 10000) % 10]);
                    iv_num_10000.setVisibility(View.VISIBLE);
                } else {
                    iv_num_10000.setVisibility(View.GONE);
                }
                v_num.setVisibility(View.VISIBLE);
            } else {
                v_num.setVisibility(View.GONE);
            }

            // Places the badge at its start slot. All later movement comes from the animations,
            // not from changing these margins.
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(itemW, itemH);
            layout.leftMargin = orgX;
            layout.topMargin = orgY;
            smallGiftLayout.addView(view, layout);
            // Only the first gift of a batch is visible during the flight to the centre. The
            // others are hidden until that phase ends and then appear at the centre.
            if (msg.batchIndex == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            // Phase one grows the badge threefold around its centre while moving it from its slot
            // to the screen centre.
            AnimationSet set1 = new AnimationSet(true);
            ScaleAnimation scale1 = new ScaleAnimation(1.0F, 3.0F, 1.0F, 3.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            TranslateAnimation transl1 = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE, distX2,
                    Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE, distY2);
            set1.addAnimation(scale1);
            set1.addAnimation(transl1);
            // Later gifts in a batch reach the centre sooner. Example: batchIndex 3 gives 1100 -
            // 450 = 650 ms, and batchIndex 8 gives -100, which is clamped to 0.
            int durSet1 = 1100 - 150 * msg.batchIndex;
            if (durSet1 < 0) { durSet1 = 0; }
            set1.setDuration(durSet1);
            set1.setInterpolator(new DecelerateInterpolator());
            set1.setStartOffset(100L);
            // Keeps the badge scaled and at the centre after phase one, so phase two can start
            // from exactly there.
            set1.setFillAfter(true);
            // A separate final copy handed to the inner listener. The listener takes the other
            // distances straight from their final locals.
            final int _distY3 = distY3;
            set1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reveals batch members that phase one kept hidden, now that they sit at the
                    // centre.
                    view.setVisibility(View.VISIBLE);
                    AnimationSet set2 = new AnimationSet(true);
                    // Phase two reverses the scale and moves from the centre offset to the target
                    // slot offset. Because both are measured from the start slot, it lands on
                    // toSeatNo.
                    ScaleAnimation scale2 = new ScaleAnimation(3.0F, 1.0F, 3.0F, 1.0F,
                            Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    TranslateAnimation transl2 = new TranslateAnimation(
                            Animation.ABSOLUTE, distX2,
                            Animation.ABSOLUTE, distX3,
                            Animation.ABSOLUTE, distY2,
                            Animation.ABSOLUTE, _distY3);
                    set2.addAnimation(scale2);
                    set2.addAnimation(transl2);
                    int durSet2 = 700;
                    set2.setDuration(durSet2);
                    set2.setInterpolator(new LinearInterpolator());
                    // Holds the enlarged badge at the centre for a second before the 700 ms flight
                    // to the target.
                    set2.setStartOffset(1000L);
                    set2.setFillAfter(true);
                    set2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) { }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Leaves the badge on the target slot for 300 ms and then removes it.
                            // If release has already run, postDelayed posts nothing and the badge
                            // stays in the container until the positions are rebuilt.
                            postDelayed(300, new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.GONE);
                                    smallGiftLayout.removeView(view);
                                }
                            });
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                    view.startAnimation(set2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(set1);
            // At most one badge is started per call, so gifts play one by one as the caller keeps
            // calling in.
            break;
        }
    }

    /**
     * Drops waiting gifts without touching badges already animating. pendingGifts must not be null
     * here.
     */
    public void clearSmallGiftQueue() {
        if (pendingGifts.size() <= 0) { return; }
        pendingGifts.clear();
    }

    /**
     * Fills the whole-room banner with the message and plays three chained phases: a slide-down, a
     * bounce, and a delayed fade-out. After that it calls callback.onComplete(true). callback must
     * not be null, since it is used without a check.
     */
    public void showAllRoomGift(ChatMessage2 msg, final EffectCallback callback) {
        if (allRoomGiftView == null) {
            ViewStub stub = liveView.findViewById(R.id.v_all_room_gift);
            allRoomGiftView = stub.inflate();
            allRoomGiftView.setVisibility(View.GONE);
        }

        //名字
        TextView nickname = allRoomGiftView.findViewById(R.id.tv_all_room_gift_name_1);
        nickname.setText(msg.nickname);
        //动作
        TextView action = allRoomGiftView.findViewById(R.id.tv_all_room_gift_name_2);
        action.setText(msg.content);
        //礼物图标
        SimpleDraweeView gift = allRoomGiftView.findViewById(R.id.iv_all_room_gift);
        ImageUtils.loadImage(gift, msg.giftIcon);
        //数量
        ImageView iv_num_1 = allRoomGiftView.findViewById(R.id.iv_all_room_gift_num_1);
        // Unlike the small gift badge, the ones digit is set for every count, so a count of 0 or 1
        // still shows a number.
        iv_num_1.setImageResource(smallGiftNumRes[msg.count % 10]);
        ImageView iv_num_10 = allRoomGiftView.findViewById(R.id.iv_all_room_gift_num_10);
        if (msg.count >= 10) {
            iv_num_10.setImageResource(smallGiftNumRes[(msg.count / 10) % 10]);
            iv_num_10.setVisibility(View.VISIBLE);
        } else {
            iv_num_10.setVisibility(View.GONE);
        }
        ImageView iv_num_100 = allRoomGiftView.findViewById(R.id.iv_all_room_gift_num_100);
        if (msg.count >= 100) {
            iv_num_100.setImageResource(smallGiftNumRes[(msg.count / 100) % 10]);
            iv_num_100.setVisibility(View.VISIBLE);
        } else {
            iv_num_100.setVisibility(View.GONE);
        }
        ImageView iv_num_1000 = allRoomGiftView.findViewById(R.id.iv_all_room_gift_num_1000);
        if (msg.count >= 1000) {
            iv_num_1000.setImageResource(smallGiftNumRes[(msg.count / 1000) % 10]);
            iv_num_1000.setVisibility(View.VISIBLE);
        } else {
            iv_num_1000.setVisibility(View.GONE);
        }
        ImageView iv_num_10000 = allRoomGiftView.findViewById(R.id.iv_all_room_gift_num_10000);
        if (msg.count >= 10000) {
            iv_num_10000.setImageResource(smallGiftNumRes[(msg.count / 10000) % 10]);
            iv_num_10000.setVisibility(View.VISIBLE);
        } else {
            iv_num_10000.setVisibility(View.GONE);
        }

        //动画--从上滑入
        TranslateAnimation translate1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // Slides in from one full banner height above its place over 900 ms.
        translate1.setDuration(900);
        translate1.setInterpolator(new AccelerateInterpolator());
        translate1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画--纵向抖一下
                TranslateAnimation translate2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.06f);
                translate2.setDuration(800);
                // A half-cycle makes the offset rise to 6% of the banner height and come back, so
                // the banner bobs up once over 800 ms.
                translate2.setInterpolator(new CycleInterpolator(0.5f));
                translate2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //动画--淡出
                        AlphaAnimation a = new AlphaAnimation(1.0F, 0.0F);
                        a.setDuration(900);
                        a.setInterpolator(new LinearInterpolator());
                        // The banner stays fully visible for 1600 ms before a 900 ms fade.
                        // Counting all three phases, the effect lasts about 4.2 seconds.
                        a.setStartOffset(1600);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hides the banner and drops its finished animation before
                                // reporting, so the next call starts from a clean state.
                                allRoomGiftView.setVisibility(View.GONE);
                                allRoomGiftView.clearAnimation();
                                callback.onComplete(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        allRoomGiftView.startAnimation(a);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                allRoomGiftView.startAnimation(translate2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        allRoomGiftView.startAnimation(translate1);
        // Made visible right after the animation starts, so the first frame already uses the
        // slide-in offset.
        allRoomGiftView.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the dialog for the message, keeps track of it, and forwards its end to callback. A
     * null msg or callback is reported as failure, if there is a callback to tell, and logged.
     */
    public void showBigEffect(ChatMessage2 msg, final EffectCallback callback) {
        if (msg == null || callback == null) {
            if (callback != null) { callback.onComplete(false); }
            Logger.info(tag, "showBigEffect " + (msg == null ? "msg" : "listener") + " null");
            return;
        }
        try {
            Dialog dialog;
            // Message type 1005 uses the sponsor dialog built in this class. Every other type goes
            // to LiveGiftDialogs, which is created with the current activity.
            if (msg.type == 1005) {
                /** @see #showPatronDialog(ChatMessage2,EffectCallback) */
                dialog = showPatronDialog(msg, callback);
            } else {
                /** @see LiveGiftDialogs#showGiftDialog(ChatMessage2,DialogCallback) */
                if (bigEffect == null) {
                    bigEffect = new LiveGiftDialogs(activity);
                }
                dialog = bigEffect.showGiftDialog(msg, new DialogCallback() {
                    @Override
                    public void onResult(Dialog dialog, boolean result) {
                        // Removes the finished dialog from tracking before reporting, so release
                        // will not cancel it again.
                        if (dialog != null) { removeDialog(dialog); }
                        if (callback != null) { callback.onComplete(result); }
                    }
                });
            }
            // A null dialog is not tracked. showPatronDialog returns null after release.
            if (dialog != null) {
                dialogs.add(dialog);
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is reported as a failed effect.
            callback.onComplete(false);
            Logger.error(tag, "showBigEffect e:" + e.getMessage());
        }
    }

    /**
     * 赞助特效，播放序列帧动画。
     */
    private Dialog showPatronDialog(final ChatMessage2 msg, final EffectCallback callback) {
        // Shows a full-screen, transparent, non-dimming dialog that fades in its parts in stages,
        // plays 27 sponsor frames, fades out and cancels itself. Cancelling reports
        // onComplete(true) and stops tracking the dialog.
        if (activity == null) { return null; }
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_live_patron_effect);
        // -1 is MATCH_PARENT for both width and height, so the effect covers the whole window.
        window.setLayout(-1, -1);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // No window enter or exit animation, so the dialog's own view animations control
        // everything that is seen.
        window.setWindowAnimations(0);
        window.setDimAmount(0.0F); //完全不变暗

        // Back and outside touches cannot close it. It ends only through the cancel call after the
        // fade-out, or through release.
        dialog.setCancelable(false);
        final View v_bg = dialog.findViewById(R.id.v_bg);
        v_bg.setVisibility(View.GONE);
        final ImageView iv_effect = (ImageView) dialog.findViewById(R.id.iv_effect);
        iv_effect.setVisibility(View.INVISIBLE);
        final View v_user_bg = dialog.findViewById(R.id.v_user_bg);
        v_user_bg.setVisibility(View.GONE);
        final SimpleDraweeView iv_head = (SimpleDraweeView) dialog.findViewById(R.id.iv_head);
        ImageUtils.loadDefaultAvatar(iv_head, msg.avatar);
        iv_head.setVisibility(View.GONE);
        final TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
        tv_name.setText(msg.nickname); tv_name.setVisibility(View.GONE);
        final TextView tv_patron = (TextView) dialog.findViewById(R.id.tv_patron);
        // Every animated part starts hidden and is revealed by the show listener below, in order.
        tv_patron.setText(UserViewUtils.buildColoredText("感谢 ", msg.nickname, 0xffff8f00, " 的赞助")); tv_patron.setVisibility(View.GONE);

        // This listener is the single exit path: it frees the frame image, stops tracking the
        // dialog and reports success. Both the self-cancel and release go through it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageUtils.clearImage(iv_effect);
                removeDialog(dialog);
                callback.onComplete(true);
            }
        });
        // The chain starts only once the window is showing: background 200 ms, then the user
        // background 500 ms, then avatar, name and thank-you text together, each fading in over
        // 500 ms.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlphaAnimation a_inbg = new AlphaAnimation(0.0F, 1.0F);
                a_inbg.setDuration(200);
                a_inbg.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) { }
                    public void onAnimationRepeat(Animation animation) { }
                    public void onAnimationEnd(Animation animation) {
                        // 用户背景
                        AlphaAnimation a_inbg_u = new AlphaAnimation(0.0F, 1.0F);
                        a_inbg_u.setDuration(500);
                        a_inbg_u.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }
                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 头像
                                AlphaAnimation a_inbg_h = new AlphaAnimation(0.0F, 1.0F);
                                a_inbg_h.setDuration(500);
                                iv_head.setVisibility(View.VISIBLE);
                                iv_head.startAnimation(a_inbg_h);
                                // 昵称
                                AlphaAnimation a_inbg_n = new AlphaAnimation(0.0F, 1.0F);
                                a_inbg_n.setDuration(500);
                                tv_name.setVisibility(View.VISIBLE);
                                tv_name.startAnimation(a_inbg_n);
                                // 感谢 XXX 的赞助。
                                AlphaAnimation a_inbg_p = new AlphaAnimation(0.0F, 1.0F);
                                a_inbg_p.setDuration(500);
                                tv_patron.setVisibility(View.VISIBLE);
                                tv_patron.startAnimation(a_inbg_p);
                                int[] res = new int[]{
                                        R.drawable.ic_live_patron_1,
                                        R.drawable.ic_live_patron_2,
                                        R.drawable.ic_live_patron_3,
                                        R.drawable.ic_live_patron_4,
                                        R.drawable.ic_live_patron_5,
                                        R.drawable.ic_live_patron_6,
                                        R.drawable.ic_live_patron_7,
                                        R.drawable.ic_live_patron_8,
                                        R.drawable.ic_live_patron_9,
                                        R.drawable.ic_live_patron_10,
                                        R.drawable.ic_live_patron_11,
                                        R.drawable.ic_live_patron_12,
                                        R.drawable.ic_live_patron_13,
                                        R.drawable.ic_live_patron_14,
                                        R.drawable.ic_live_patron_15,
                                        R.drawable.ic_live_patron_16,
                                        R.drawable.ic_live_patron_17,
                                        R.drawable.ic_live_patron_18,
                                        R.drawable.ic_live_patron_19,
                                        R.drawable.ic_live_patron_20,
                                        R.drawable.ic_live_patron_21,
                                        R.drawable.ic_live_patron_22,
                                        R.drawable.ic_live_patron_23,
                                        R.drawable.ic_live_patron_24,
                                        R.drawable.ic_live_patron_25,
                                        R.drawable.ic_live_patron_26,
                                        R.drawable.ic_live_patron_27,
                                };
                                // Shows the first frame at once so the view is not empty before
                                // the frame animator's first tick.
                                ImageUtils.setImageResourceSafely(iv_effect, R.drawable.ic_live_patron_1);
                                iv_effect.setVisibility(View.VISIBLE);
                                // 27 frames at 100 ms each, played once.
                                FrameAnimUtil.animateViewOnce(iv_effect, res, 100, 0);
                                // Waits for the frames (27 x 100 = 2700 ms) plus one more second,
                                // so the fade starts 3700 ms after the frames begin.
                                postDelayed(100 * res.length + 1000, new Runnable() {
                                    @Override
                                    public void run() {
                                        //渐变为透明后消失
                                        AlphaAnimation a_out = new AlphaAnimation(1.0F, 0.0F);
                                        a_out.setDuration(500);
                                        a_out.setFillAfter(true);
                                        a_out.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) { }
                                            @Override
                                            public void onAnimationRepeat(Animation animation) { }
                                            @Override
                                            public void onAnimationEnd(Animation animation) { dialog.cancel(); }
                                        });
                                        // Fades only the body. fillAfter keeps it transparent
                                        // until the cancel at the end of this fade closes the
                                        // dialog.
                                        dialog.findViewById(R.id.v_body).startAnimation(a_out);
                                    }
                                });
                            }
                        });
                        v_user_bg.setVisibility(View.VISIBLE);
                        v_user_bg.startAnimation(a_inbg_u);
                    }
                });
                v_bg.setVisibility(View.VISIBLE);
                v_bg.startAnimation(a_inbg);
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * 富豪等级特效，播放序列帧动画后头像飞到座位上。
     * @param msg 互动信息
     * @param view 目标用户在最外层容器中的座位
     */
    public void showRichEffect(final ChatMessage2 msg, final View view, final SimpleDraweeView head, final EffectCallback callback) {
        // Plays the 16-frame rich effect with the avatar fading in, then shrinks the effect onto
        // the seat view. At the end it loads the avatar into head and calls onComplete(true). msg,
        // view, head and callback must not be null.
        if (richEffectView == null) {
            ViewStub stub = liveView.findViewById(R.id.v_rich_effect);
            richEffectView = stub.inflate();
            richEffectView.setVisibility(View.GONE);
        }

        final SimpleDraweeView headView = richEffectView.findViewById(R.id.iv_rich_effect_head);
        ImageUtils.loadDefaultAvatar(headView, msg.avatar);
        headView.setVisibility(View.GONE);

        final ImageView effectView = richEffectView.findViewById(R.id.iv_rich_effect);
        // 16 frames at 300 ms, played once, which is 4800 ms in total.
        FrameAnimUtil.animateViewOnce(effectView, richEffectRes, 300, 0);
        richEffectView.setVisibility(View.VISIBLE);
        // The avatar in the middle of the effect fades in 1200 ms after the frames begin.
        postDelayed(1200, new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimation.setDuration(300);
                headView.setVisibility(View.VISIBLE);
                headView.startAnimation(alphaAnimation);
            }
        });
        // Starts the flight 500 ms after the last frame: 300 x 16 + 500 = 5300 ms.
        postDelayed(300 * richEffectRes.length + 500, new Runnable() {
            @Override
            public void run() {
                //目标坐标,居中
                int x1 = richEffectView.getLeft();
                // getLeft and getTop are relative to each view's parent, so the targets line up
                // only when both views share one coordinate space. Example: seat left 300, seat
                // width 200 and effect width 600 give x2 = 300 - 200 - dpToPx(30).
                int x2 = view.getLeft() - (richEffectView.getWidth() / 2 - view.getWidth() / 2) - ScreenUtil.dpToPx(30);
                int distX = x2 - x1;
                int y1 = richEffectView.getTop();
                int y2 = view.getTop() + ScreenUtil.dpToPx(20) - (richEffectView.getHeight() / 2 - view.getHeight() / 2);
                int distY = y2 - y1;
                //动画
                AnimationSet aset = new AnimationSet(true);
                // 0.272 shrinks the view around its own centre.
                Animation scale = new ScaleAnimation(1.0F, 0.272F, 1.0F, 0.272F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                // Translation is measured from the effect's laid-out position, so distX and distY
                // are the differences between target and current left and top.
                Animation transl = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, distX, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, distY);
                aset.addAnimation(scale); aset.addAnimation(transl);
                aset.setDuration(1000);
                aset.setFillAfter(true);
                aset.setInterpolator(new LinearInterpolator());
                aset.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Puts the avatar on the real seat image just before the effect
                        // disappears, so it looks like it landed there.
                        ImageUtils.loadDefaultAvatar(head, msg.avatar);
                        richEffectView.setVisibility(View.GONE);
                        richEffectView.clearAnimation();
                        ImageUtils.clearImage(effectView);
                        callback.onComplete(true);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                richEffectView.startAnimation(aset);
            }
        });
    }

    /**
     * 显示表情
     */
    public static void showExpression(OrderResult order, ImageView iv_expression) {
        //直接显示静态图
        int staticIcon = LiveEmojiResources.getIconResource(order.recordId, order.result);
        // Once an order has finished animating, later binds show its result image straight away
        // with no animation.
        if (order.checked) {
            ImageUtils.setImageResourceSafely(iv_expression, staticIcon);
            return;
        }

        //流程启动,要显示在 order.icon 上
        order.icon = iv_expression;
        // order.icon is rebound on every call, and playFrames reads it for each frame. A recycled
        // row therefore takes over a running animation, and the selected flag stops a second
        // animation from starting.
        if (order.selected) { return; }
        order.selected = true;
        int[] icons = null;
        int delay = 0;
        int loop = 0;
        // Each record id sets its frames, the frame interval in ms and the number of loops. An
        // unknown id leaves delay at 0, so nothing plays and the order is not marked checked.
        switch (order.recordId) {
            case 1: icons = LiveEmojiResources.liveGame1AlphaIcons; delay = 100; loop = 3; break;
            case 2: icons = LiveEmojiResources.liveGame2Icons; delay = 200; loop = 3; break;
            case 3: icons = LiveEmojiResources.liveGame3AlphaIcons; delay = 100; loop = 3; break;
            case 4: icons = LiveEmojiResources.liveGame4Icons; delay = 300; loop = 4; break;
            case 5: icons = LiveEmojiResources.liveGame5AlphaIcons; delay = 100; loop = 2; break;
            case 6: icons = LiveEmojiResources.liveGame6AlphaIcons; delay = 100; loop = 2; break;
            case 1001: icons = LiveEmojiResources.expression1001Icons; delay = 100; loop = 1; break;
            case 1002: icons = LiveEmojiResources.expression1002Icons; delay = 100; loop = 2; break;
            case 1003: icons = LiveEmojiResources.expression1003Icons; delay = 100; loop = 2; break;
            case 1004: icons = LiveEmojiResources.expression1004Icons; delay = 100; loop = 2; break;
            case 1005: icons = LiveEmojiResources.expression1005Icons; delay = 100; loop = 2; break;
            case 1006: icons = LiveEmojiResources.expression1006Icons; delay = 100; loop = 2; break;
            case 1007: icons = LiveEmojiResources.expression1007Icons; delay = 100; loop = 2; break;
            case 1008: icons = LiveEmojiResources.expression1008Icons; delay = 100; loop = 2; break;
            case 1009: icons = LiveEmojiResources.expression1009Icons; delay = 100; loop = 2; break;
            case 1010: icons = LiveEmojiResources.expression1010Icons; delay = 100; loop = 2; break;
            case 1011: icons = LiveEmojiResources.expression1011Icons; delay = 100; loop = 2; break;
            case 1012: icons = LiveEmojiResources.expression1012Icons; delay = 100; loop = 2; break;
            case 1013: icons = LiveEmojiResources.expression1013Icons; delay = 100; loop = 2; break;
            case 1014: icons = LiveEmojiResources.expression1014Icons; delay = 100; loop = 2; break;
            case 1015: icons = LiveEmojiResources.expression1015Icons; delay = 100; loop = 2; break;
            case 1016: icons = LiveEmojiResources.expression1016Icons; delay = 100; loop = 2; break;
            case 1017: icons = LiveEmojiResources.expression1017Icons; delay = 100; loop = 2; break;
            case 1018: icons = LiveEmojiResources.expression1018Icons; delay = 100; loop = 2; break;
            case 1019: icons = LiveEmojiResources.expression1019Icons; delay = 100; loop = 2; break;
            case 1020: icons = LiveEmojiResources.expression1020Icons; delay = 100; loop = 2; break;
            case 1021: icons = LiveEmojiResources.expression1021Icons; delay = 100; loop = 2; break;
            case 1022: icons = LiveEmojiResources.expression1022Icons; delay = 100; loop = 2; break;
            case 1023: icons = LiveEmojiResources.expression1023Icons; delay = 100; loop = 2; break;
            case 1024: icons = LiveEmojiResources.expression1024Icons; delay = 100; loop = 2; break;
        }
        if (delay > 0) {
            // Starts at frame 0 of loop 0. The final image comes from getIconResource, computed
            // above.
            playFrames(order, icons, 0, staticIcon, delay, loop, 0);
        }
    }

    /**
     * 播放序列帧动画，结束后保留静态图
     * @param order         互动信息
     * @param icons         本轮所有图片
     * @param which         当前帧的位置
     * @param staticIcon    结束位置要展示的图片
     * @param delay         每帧间隔时间
     * @param totalLoop     总轮数
     * @param nowLoop       当前轮数
     */
    public static void playFrames(final OrderResult order, final int[] icons, final int which, final int staticIcon, final int delay, final int totalLoop, final int nowLoop) {
        try {
            // Stops quietly when the order or its bound view is gone. Each frame is posted on the
            // currently bound view.
            if (order == null || order.icon == null) { return; }
            if (which < icons.length) {
                ImageUtils.setImageResourceSafely(order.icon, icons[which]);
                order.icon.postDelayed(new Runnable() {
                    @Override
                    public void run() { playFrames(order, icons, which + 1, staticIcon, delay, totalLoop, nowLoop); }
                }, delay);
            } else {
                // After the last frame, another loop restarts at frame 0 here and posts frame 1
                // next. Example: 5 frames and 2 loops show 0 to 4, then 0 to 4 again, then the
                // final image, across ten intervals.
                if (nowLoop + 1 < totalLoop) {
                    ImageUtils.setImageResourceSafely(order.icon, icons[0]);
                    order.icon.postDelayed(new Runnable() {
                        @Override
                        public void run() { playFrames(order, icons, 1, staticIcon, delay, totalLoop, nowLoop + 1); }
                    }, delay);
                } else {
                    // Marks the order finished so showExpression shows the final image from then
                    // on. A negative staticIcon leaves the last frame in place.
                    order.checked = true;
                    if (staticIcon >= 0) { ImageUtils.setImageResourceSafely(order.icon, staticIcon); }
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); //exception not crash
        }
    }

    /**
     * 显示表情动画序列帧，在座位上显示，最后清除
     * @param order     互动信息
     * @param target    在最外层容器中的座位
     */
    public void showExpressionFrames(OrderResult order, final ImageView target) {
        // Picks the frames and the final image for the record, plays them on the seat's image
        // view, and clears the view a second after the end. An unknown record id plays nothing.
        int[] icons = null;
        int staticIcon = 0;
        int delay = 0;
        int loop = 0;
        switch (order.recordId) {
            // Games 1 to 3 map result 1 to index 0 of their result images, while game 5 below
            // indexes its images by result directly. A result outside those ranges throws here.
            case 1: icons = LiveEmojiResources.liveGame1AlphaIcons; staticIcon = LiveEmojiResources.liveGame1Icons[order.result-1]; delay = 100; loop = 3; break;
            case 2: icons = LiveEmojiResources.liveGame2Icons; staticIcon = LiveEmojiResources.liveGame2Icons[order.result-1]; delay = 200; loop = 3; break;
            case 3: icons = LiveEmojiResources.liveGame3AlphaIcons; staticIcon = LiveEmojiResources.liveGame3Icons[order.result-1]; delay = 100; loop = 3; break;
            // -1 means no final image: the last frame stays until the view is cleared.
            case 4: icons = LiveEmojiResources.liveGame4Icons; staticIcon = -1; delay = 300; loop = 4; break;
            case 5: icons = LiveEmojiResources.liveGame5AlphaIcons; staticIcon = LiveEmojiResources.liveGame5Icons[order.result]; delay = 100; loop = 2; break;
            case 6: icons = LiveEmojiResources.liveGame6AlphaIcons; staticIcon = -1; delay = 100; loop = 2; break;
            case 1001: icons = LiveEmojiResources.expression1001Icons; staticIcon = R.drawable.ic_expression_1001; delay = 100; loop = 1; break;
            case 1002: icons = LiveEmojiResources.expression1002Icons; staticIcon = R.drawable.ic_expression_1002; delay = 100; loop = 2; break;
            case 1003: icons = LiveEmojiResources.expression1003Icons; staticIcon = R.drawable.ic_expression_1003; delay = 100; loop = 2; break;
            case 1004: icons = LiveEmojiResources.expression1004Icons; staticIcon = R.drawable.ic_expression_1004; delay = 100; loop = 2; break;
            case 1005: icons = LiveEmojiResources.expression1005Icons; staticIcon = R.drawable.ic_expression_1005; delay = 100; loop = 2; break;
            case 1006: icons = LiveEmojiResources.expression1006Icons; staticIcon = R.drawable.ic_expression_1006; delay = 100; loop = 2; break;
            case 1007: icons = LiveEmojiResources.expression1007Icons; staticIcon = R.drawable.ic_expression_1007; delay = 100; loop = 2; break;
            case 1008: icons = LiveEmojiResources.expression1008Icons; staticIcon = R.drawable.ic_expression_1008; delay = 100; loop = 2; break;
            case 1009: icons = LiveEmojiResources.expression1009Icons; staticIcon = R.drawable.ic_expression_1009; delay = 100; loop = 2; break;
            case 1010: icons = LiveEmojiResources.expression1010Icons; staticIcon = R.drawable.ic_expression_1010; delay = 100; loop = 2; break;
            case 1011: icons = LiveEmojiResources.expression1011Icons; staticIcon = R.drawable.ic_expression_1011; delay = 100; loop = 2; break;
            case 1012: icons = LiveEmojiResources.expression1012Icons; staticIcon = R.drawable.ic_expression_1012; delay = 100; loop = 2; break;
            case 1013: icons = LiveEmojiResources.expression1013Icons; staticIcon = R.drawable.ic_expression_1013; delay = 100; loop = 2; break;
            case 1014: icons = LiveEmojiResources.expression1014Icons; staticIcon = R.drawable.ic_expression_1014; delay = 100; loop = 2; break;
            case 1015: icons = LiveEmojiResources.expression1015Icons; staticIcon = R.drawable.ic_expression_1015; delay = 100; loop = 2; break;
            case 1016: icons = LiveEmojiResources.expression1016Icons; staticIcon = R.drawable.ic_expression_1016; delay = 100; loop = 2; break;
            case 1017: icons = LiveEmojiResources.expression1017Icons; staticIcon = R.drawable.ic_expression_1017; delay = 100; loop = 2; break;
            case 1018: icons = LiveEmojiResources.expression1018Icons; staticIcon = R.drawable.ic_expression_1018; delay = 100; loop = 2; break;
            case 1019: icons = LiveEmojiResources.expression1019Icons; staticIcon = R.drawable.ic_expression_1019; delay = 100; loop = 2; break;
            case 1020: icons = LiveEmojiResources.expression1020Icons; staticIcon = R.drawable.ic_expression_1020; delay = 100; loop = 2; break;
            case 1021: icons = LiveEmojiResources.expression1021Icons; staticIcon = R.drawable.ic_expression_1021; delay = 100; loop = 2; break;
            case 1022: icons = LiveEmojiResources.expression1022Icons; staticIcon = R.drawable.ic_expression_1022; delay = 100; loop = 2; break;
            case 1023: icons = LiveEmojiResources.expression1023Icons; staticIcon = R.drawable.ic_expression_1023; delay = 100; loop = 2; break;
            case 1024: icons = LiveEmojiResources.expression1024Icons; staticIcon = R.drawable.ic_expression_1024; delay = 100; loop = 2; break;
        }
        if (delay > 0) {
            // order.order is the seat number that playFrameSequence checks before each frame, and
            // 1000 ms is how long the end image stays before the view is cleared.
            playFrameSequence(order.order, target, icons, 0, staticIcon, delay, 1000, loop, 0);
        }
    }

    /**
     * Plays icons on target, posting each next step on the view itself. Seat number 0 skips the
     * seat check. For other values, seats[order - 1] must be in state 2 before each frame of a
     * loop. The loop-restart and ending steps do not check the seat.
     */
    public void playFrameSequence(final int order, final ImageView target, final int[] icons, final int which, final int staticIcon, final int delay, final int afterDelay, final int totalLoop, final int nowLoop) {
        try {
            // Seat numbers are 1-based. For example, order 3 checks seats[2].
            if (which < icons.length) {
                // 座位状态不为 2 时不再显示
                if (order == 0 || liveView.roomInfo.seats[order-1].state == 2) {
                    ImageUtils.setImageResourceSafely(target, icons[which]);
                    target.postDelayed(new Runnable() {
                        @Override
                        public void run() { playFrameSequence(order, target, icons, which + 1, staticIcon, delay, afterDelay, totalLoop, nowLoop); }
                    }, delay);
                } else { ImageUtils.clearImage(target); }
            } else {
                // The same restart rule as playFrames: frame 0 is shown here and the next post
                // continues at frame 1 of the next loop.
                if (nowLoop + 1 < totalLoop) {
                    ImageUtils.setImageResourceSafely(target, icons[0]);
                    target.postDelayed(new Runnable() {
                        @Override
                        public void run() { playFrameSequence(order, target, icons, 1, staticIcon, delay, afterDelay, totalLoop, nowLoop + 1); }
                    }, delay);
                } else {
                    // The end image, if any, stays for afterDelay ms before the view is emptied.
                    if (staticIcon >= 0) { ImageUtils.setImageResourceSafely(target, staticIcon); }
                    target.postDelayed(new Runnable() {
                        @Override
                        public void run() { ImageUtils.clearImage(target); }
                    }, afterDelay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); //exception not crash
        }
    }

    /**
     * Synchronized so that concurrent callers and the self-call at the end of a banner do not both
     * start a banner. A null msg only tries to start the next queued banner.
     */
    public synchronized void enqueueEnterEffect(ChatMessage2 msg) {
        if (enterView == null) { Logger.error(tag, "缺少“来了特效”控件"); return; }
        if (enterQueue == null) { enterQueue = new ArrayList<>(); }
        try {
            // Once the room stops accepting messages, everything waiting is dropped and nothing
            // new starts.
            if (!liveView.acceptingMessages) { enterQueue.clear(); return; } //不再接收消息时清空队列
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 25th waiting message and any after it are dropped, not queued.
        if (msg != null && enterQueue.size() < 24) { enterQueue.add(msg); }
        // A banner is already running. Its end calls back here with null and picks up this
        // message.
        if (enterPlaying) { return; }
        try {
            if (enterQueue.size() > 0) {
                enterPlaying = true;
                // The banner content is set right away, but the view only appears 1500 ms later,
                // when the slide-in starts.
                ChatMessage2 next = enterQueue.remove(0);
                UserViewUtils.setUserRankBackground(enterView, next.wealthLevel);
                ImageUtils.loadDefaultAvatar(enterHead, next.avatar);
                UserViewUtils.setCharmLevelImage(next.wealthLevel, enterLevel);
                String text = next.nickname + "来了";
                SpannableStringBuilder sp = new SpannableStringBuilder(text);
                // Colours only the last two characters, the 来了 suffix, leaving the nickname in its
                // default colour.
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdf06")), text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                enterName.setText(sp);
                //点击弹出资料卡片
                enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { liveView.showUserCard(next.uid); }
                });
                //移入--停留--左滑移走，结束后播放下一个
                postDelayed(1500, new Runnable() {
                    @Override
                    public void run() {
                        // Slides in from one banner width to the right over 200 ms, pauses 200 ms,
                        // and drifts left for a second. It then pauses another 200 ms and exits
                        // fully left over 300 ms.
                        AnimationSet set = new AnimationSet(true);
                        TranslateAnimation translate = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f);
                        set.addAnimation(translate);
                        set.setDuration(200);
                        set.setInterpolator(new DecelerateInterpolator());
                        set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }
                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Drift distance that leaves the banner 20 dp from the left edge.
                                // Example: on a 1080 px screen with a 600 px banner and 20 dp = 60
                                // px, leftOffset = -(1080 - 600 - 60) = -420.
                                final int leftOffset = -(ScreenUtil.screenWidth - enterView.getWidth() - ScreenUtil.dpToPx(20));
                                AnimationSet set2 = new AnimationSet(true);
                                set2.addAnimation(new TranslateAnimation(0.0F, leftOffset, 0.0F, 0.0F));
                                set2.setStartOffset(200);
                                set2.setDuration(1000);
                                set2.setFillAfter(true);
                                set2.setInterpolator(new LinearInterpolator());
                                set2.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(Animation animation) { }
                                    public void onAnimationRepeat(Animation animation) { }
                                    public void onAnimationEnd(Animation animation) {
                                        try {
                                            AnimationSet set3 = new AnimationSet(true);
                                            // Starts from leftOffset, which matches where
                                            // fillAfter left the drift, so the exit continues
                                            // without a jump.
                                            set3.addAnimation(new TranslateAnimation(leftOffset, -ScreenUtil.screenWidth, 0.0F, 0.0F));
                                            set3.setStartOffset(200);
                                            set3.setDuration(300);
                                            set3.setInterpolator(new AccelerateInterpolator());
                                            set3.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) { }
                                                @Override
                                                public void onAnimationRepeat(Animation animation) { }
                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    enterView.setVisibility(View.GONE);
                                                    enterPlaying = false;
                                                    // Clearing the flag before this call lets the null
                                                    // call start the next queued banner, if there is
                                                    // one.
                                                    enqueueEnterEffect(null);
                                                }
                                            });
                                            enterView.startAnimation(set3);
                                        } catch (Exception e) {
                                            e.printStackTrace(); //exception not crash
                                        }
                                    }
                                });
                                enterView.startAnimation(set2);
                            }
                        });
                        enterView.setVisibility(View.VISIBLE);
                        enterView.startAnimation(set);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the flag so a failed banner does not block all later entrances.
            enterPlaying = false;
        }
    }

    /**
     * Hands the message to a lazily created EnterEffectView and reports any exception as failure.
     * A null msg or callback is reported as failure, if there is a callback to tell, and logged.
     */
    public void showEnterEffect(ChatMessage2 msg, final EffectCallback callback) {
        if (msg == null || callback == null) {
            if (callback != null) { callback.onComplete(false); }
            Logger.info(tag, "showEnterEffect " + (msg == null ? "msg" : "listener") + " null");
            return;
        }
        // Built once with the activity that is current at that moment, and reused for later
        // entrances.
        if (enterEffect == null) { enterEffect = new EnterEffectView(activity); }
        try {
            enterEffect.playEnterEffect(activity, msg, callback);
        } catch (Exception e) {
            callback.onComplete(false);
            Logger.error(tag, "showEnterEffect e:" + e.getMessage());
        }
    }
    /**
     * Holds the full entrance effect used by showEnterEffect. This is separate from the enterView
     * banner that enqueueEnterEffect drives.
     */
    private EnterEffectView enterEffect;

}
