/*
 * Shows a gift-giving dialog with two tabs of paged gift grids, a row of recipients, a gold
 * balance and send buttons, and hands each send to a GiftListener. The constructor stores the gift
 * list and listener, then initViews finds the views, wires every click handler and builds the
 * first tab through setGifts. setCopperGifts fills the second tab later, and setUsers must run
 * before the send, select-all and recipient controls are used, since it creates the adapter and
 * the shared recipient list in DialogFactory. Each tab keeps its own selected gift, repeat count
 * and highlight coordinates (fields ending in No belong to the second tab), while one highlight
 * image, giftBgImage, is animated between grid slots for both tabs.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift grids hold eight slots per page in two rows of four; slot j picks the matching view id from
 * each id array below, and its highlight offset is (itemWidth * column, 0 for slots 0-3 or
 * itemHeight for slots 4-7).
 */
public class GiftPanel2 extends BaseDialog {

    /**
     * The gift-tab list as given to the constructor; initViews passes it to setGifts once.
     */
    private List<GiftItem> giftList;

    /**
     * The list and listener are stored before initViews because initViews builds the gift pages
     * from giftList straight away and its handlers call listener; b and i are passed to BaseDialog
     * unchanged.
     */
    public GiftPanel2(MyActivity activity, boolean b, int i, List<GiftItem> giftList, GiftListener listener) {
        super(activity, b, i);
        this.giftList = giftList;
        this.listener = listener;
        initViews();
    }

    /**
     * giftPager shows the gift-tab pages and giftPagerNo the pages built from copperGifts; after a
     * tab click only one of them can be visible, since resetTabs hides both first.
     */
    private ViewPager giftPager;
    private ViewPager giftPagerNo;

    private ImageView giftBgImage;
    /**
     * Gift-tab highlight offsets in pixels from the highlight's laid-out place: fromX/fromY and
     * toX/toY are the last move's start and end, and lastX/lastY the slot it came to rest on,
     * which becomes the start of the next move. Because the animations fill after, the image only
     * looks moved, so these values are the only record of where it is drawn.
     */
    private int fromX;
    private int toX;
    private int fromY;
    private int toY;
    private int lastX;
    private int lastY;
    /**
     * pageIndex is the page the gift pager last reported, selectedPage the page of the last tapped
     * gift; when they match the highlight is shown on the chosen slot, otherwise it is moved off.
     * Both start at 0, matching page 0 shown first.
     */
    private int pageIndex;
    private int selectedPage;

    /**
     * The same offsets for the second tab, kept apart so switching tabs can replay each tab's own
     * highlight.
     */
    private int fromXNo;
    private int toXNo;
    private int fromYNo;
    private int toYNo;
    private int lastXNo;
    private int lastYNo;
    /**
     * initViews sets pageIndexNo to -2 and selectedPageNo to -1, so they cannot match until a gift
     * on that tab is tapped and its page is then reported through onPageSelected; until then
     * opening the second tab slides the highlight off to the side.
     */
    private int pageIndexNo;
    private int selectedPageNo;

    /**
     * Receives sends, the more-box tap and select-all changes; every call site invokes it
     * directly, so a non-null listener is expected.
     */
    private GiftListener listener;

    /**
     * Eight view ids per array, one per slot; index j in every array refers to the same slot j of
     * an inflated item_live_gift_new page, so all arrays must stay eight long and in the same
     * order.
     */
    int[] vIdArray = new int[]{
            R.id.v_1, R.id.v_2, R.id.v_3, R.id.v_4, R.id.v_5, R.id.v_6, R.id.v_7, R.id.v_8
    };

    int[] ivGiftIdArray = new int[]{
            R.id.iv_gift_1, R.id.iv_gift_2, R.id.iv_gift_3, R.id.iv_gift_4,
            R.id.iv_gift_5, R.id.iv_gift_6, R.id.iv_gift_7, R.id.iv_gift_8
    };

    /**
     * Per-slot badge, shown when a gift has a giftNumList at all, even an empty one.
     */
    int[] vHitIdArray = new int[]{
            R.id.v_hit_1, R.id.v_hit_2, R.id.v_hit_3, R.id.v_hit_4, R.id.v_hit_5, R.id.v_hit_6, R.id.v_hit_7, R.id.v_hit_8
    };

    int[] tvNameIdArray = new int[]{
            R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4,
            R.id.tv_name_5, R.id.tv_name_6, R.id.tv_name_7, R.id.tv_name_8
    };

    /**
     * Per-slot label for freeNum, shown only when freeNum is above zero.
     */
    int[] tvFreeIdArray = new int[]{
            R.id.tv_free_1, R.id.tv_free_2, R.id.tv_free_3, R.id.tv_free_4,
            R.id.tv_free_5, R.id.tv_free_6, R.id.tv_free_7, R.id.tv_free_8
    };

    int[] tvPriceIdArray = new int[]{
            R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3, R.id.tv_price_4,
            R.id.tv_price_5, R.id.tv_price_6, R.id.tv_price_7, R.id.tv_price_8
    };
    /**
     * Per-slot previous price, shown struck through only when originalPrice is above zero.
     */
    int[] tvPriceOldIdArray = new int[]{
            R.id.tv_price_old_1, R.id.tv_price_old_2, R.id.tv_price_old_3, R.id.tv_price_old_4,
            R.id.tv_price_old_5, R.id.tv_price_old_6, R.id.tv_price_old_7, R.id.tv_price_old_8
    };

    /**
     * Gift-tab totals; setGifts sets pageCountNo equal to pageCount and loops over pageCountNo.
     */
    private int giftCount;
    private int pageCount;
    private int pageCountNo;

    /**
     * Gifts for the second tab, null until setCopperGifts; null or empty shows noFreeBoxView
     * instead of a pager.
     */
    private List<GiftItem> copperGifts;
    /**
     * Page dots for each tab, filled only when that tab has more than one page.
     */
    private LinearLayout pointLayout;
    private LinearLayout pointLayoutNo;
    private ImageView liveGiftIcon;
    private ImageView liveFreeIcon;
    private TextView liveGiftText;
    private TextView noCopperText;
    private View noCopperView;
    private View allGiftView;
    private View allGiftCopperView;
    private View line1View;
    private View line2View;
    private View noFreeBoxView;

    /**
     * Repeat-count controls: the click view opens a list of counts from the selected gift's
     * giftNumList, the back text shows the picked count, and the dialog fields hold the open list
     * so its item callback can cancel it.
     */
    private View lianClickView;
    private View lianClickNoView;
    private TextView lianBackText;
    private TextView lianBackNoText;
    private BaseDialog lianDialog;
    private BaseDialog lianDialogNo;

    /**
     * Recipient row; a new adapter is made on every setUsers call.
     */
    private XRecyclerView userList;
    private GiftUserAdapter userAdapter;

    private TextView giveCommitText;
    private TextView giveCommitNoText;
    private TextView chargeText;
    private TextView myGoldText;

    private TextView moreBoxText;

    /**
     * giveAllView toggles every recipient, and its selected state doubles as the select-all flag
     * reported to the listener; noUserView replaces the row when there are no recipients.
     */
    private View giveAllView;
    private View noUserView;

    /**
     * Button areas for each tab; a tab click shows its own and hides the other's.
     */
    private View giftButtonView;
    private View giftButtonNoView;

    /**
     * Each slot is a quarter of the screen width less 20dp, and 74dp tall: with a 1080px screen
     * and dpToPx(20) = 60, itemWidth = (1080 - 60) / 4 = 255. These sizes are set before setGifts
     * and any highlight move, which multiply by them.
     */
    private void initViews() {
        itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(20)) / 4;
        itemHeight = ScreenUtil.dpToPx(74);

        // Runs first because the tab views it finds get click handlers below.
        initCopperViews();

        giftButtonNoView = findViewById(R.id.v_gift_button_no);
        giftButtonView = findViewById(R.id.v_gift_button);

        giftPager = (ViewPager) findViewById(R.id.vp_gift_copper);
        giftPagerNo = (ViewPager) findViewById(R.id.vp_gift_copper_no);

        pointLayout = (LinearLayout) findViewById(R.id.v_point);
        pointLayoutNo = (LinearLayout) findViewById(R.id.v_point_no);

        noFreeBoxView = findViewById(R.id.v_no_free_box);

        userList = (XRecyclerView) findViewById(R.id.gv_lift_users);

        // The recipient row is a fixed list, so pull-to-refresh and load-more are off.
        userList.setPullRefreshEnabled(false);
        userList.setLoadingMoreEnabled(false);

        giveAllView = findViewById(R.id.v_give_all);
        noUserView = findViewById(R.id.v_no_user);

        giveCommitText = (TextView) findViewById(R.id.tv_give_commit);
        giveCommitNoText = (TextView) findViewById(R.id.tv_give_commit_no);

        lianClickView = findViewById(R.id.v_lian_click);
        lianClickNoView = findViewById(R.id.v_lian_click_no);
        lianBackText = (TextView) findViewById(R.id.tv_lian_back);
        lianBackNoText = (TextView) findViewById(R.id.tv_lian_back_no);

        chargeText = (TextView) findViewById(R.id.v_charge);
        myGoldText = (TextView) findViewById(R.id.tv_my_gold);
        giftBgImage = (ImageView) findViewById(R.id.iv_gift_bg);

        moreBoxText = (TextView) findViewById(R.id.tv_more_box);

        // The highlight is one slot wide, so translating it by itemWidth times a column lines it
        // up over that column.
        giftBgImage.getLayoutParams().width = itemWidth;

        // The start values differ so the second tab does not count as having a highlighted page
        // before anything on it is picked.
        selectedPageNo = -1;
        pageIndexNo = -2;

        giveAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is refused with a toast when Constants.distinctUsers reduces the
                // recipients to one user; a null list skips this check.
                if (DialogFactory.itemArrayList != null && Constants.distinctUsers(DialogFactory.itemArrayList).size() == 1) {
                    ToastUtils2.show2("至少有两人才能使用该功能哦~");
                    return;
                }

                // The button's own selected state is the toggle: selected turns every recipient
                // off, unselected turns every recipient on, then the adapter is told to redraw.
                // userAdapter is only created by setUsers, which has to have run first.
                if (v.isSelected()) {
                    v.setSelected(false);
                    listener.onSelectAllChanged(false);
                    for (int i = 0; i < DialogFactory.itemArrayList.size(); i++) {
                        DialogFactory.itemArrayList.get(i).selected = false;
                    }
                } else {
                    v.setSelected(true);
                    for (int i = 0; i < DialogFactory.itemArrayList.size(); i++) {
                        DialogFactory.itemArrayList.get(i).selected = true;
                    }
                    listener.onSelectAllChanged(true);
                }
                userAdapter.notifyDataSetChanged();
            }
        });

        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event with a source tag before opening the charge screen.
                EventTracker.trackEventWithPair("recharge_recharge_page_open_page", "source", "房间礼物面板_充值");
                activity.startActivity(new Intent(activity, ChargeActivity.class));
            }
        });

        // Gift tab: resetTabs hides everything, then this tab's pager, buttons and dots and its
        // selected look are shown.
        allGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabs();
                giftPager.setVisibility(View.VISIBLE);
                giftButtonView.setVisibility(View.VISIBLE);
                giftButtonNoView.setVisibility(View.GONE);
                pointLayout.setVisibility(View.VISIBLE);
                line1View.setVisibility(View.INVISIBLE);
                liveGiftIcon.setImageResource(R.drawable.ic_gift_yes);
                liveGiftText.setTextColor(Color.parseColor("#FF70EC"));

                // If the gift pager still shows the page of the last tapped gift, the last move is
                // replayed onto that slot; otherwise the highlight slides from x -200 to -400 over
                // one second, keeping it off the grid. Example: a gift tapped on page 1 while page
                // 0 is in view gives selectedPage 1 and pageIndex 0, so the slide-off branch runs.
                if (selectedPage == pageIndex) {
                    animateTo(giftBgImage, fromX, toX, fromY, toY);
                } else {
                    AnimationSet set = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(-200, -400, fromY, toY);
                    set.addAnimation(translateAnimation);
                    set.setDuration(1000);
                    set.setFillAfter(true);
                    set.setInterpolator(new LinearInterpolator());
                    giftBgImage.startAnimation(set);
                }
            }
        });

        // Second tab: the same switch as the gift tab, but its pager is shown only when
        // copperGifts has entries, so an empty tab shows no grid.
        allGiftCopperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabs();
                giftButtonView.setVisibility(View.GONE);
                giftButtonNoView.setVisibility(View.VISIBLE);
                noCopperView.setVisibility(View.VISIBLE);
                pointLayoutNo.setVisibility(View.VISIBLE);
                line2View.setVisibility(View.INVISIBLE);

                if (copperGifts != null && copperGifts.size() > 0) {
                    giftPagerNo.setVisibility(View.VISIBLE);
                } else {
                    giftPagerNo.setVisibility(View.GONE);
                }

                liveFreeIcon.setImageResource(R.drawable.ic_free_yes);
                noCopperText.setTextColor(Color.parseColor("#FF70EC"));

                // Same rule as the gift tab using the No offsets; with the -1/-2 start values the
                // first opening takes the slide-off branch.
                if (selectedPageNo == pageIndexNo) {
                    animateTo(giftBgImage, fromXNo, toXNo, fromYNo, toYNo);
                } else {
                    AnimationSet set = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(-200, -400, fromYNo, toYNo);
                    set.addAnimation(translateAnimation);
                    set.setDuration(1000);
                    set.setFillAfter(true);
                    set.setInterpolator(new LinearInterpolator());
                    giftBgImage.startAnimation(set);
                }
            }
        });

        // Gift-tab send. Selected recipients' uids are each followed by a comma, the trailing
        // comma is cut off, and a count of 0 (none picked) is sent as 1. Example: uids 11 and 42
        // give "11,42," and then "11,42"; with no count picked the call is onSend(gift, 0,
        // "11,42", 1). The second argument is 0 here and 1 for the other tab.
        giveCommitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buffer is shared by both send buttons, so it is emptied before each build.
                selectedUserIds.setLength(0);
                if (DialogFactory.itemArrayList != null && DialogFactory.itemArrayList.size() > 0) {
                    for (int i = 0; i < DialogFactory.itemArrayList.size(); i++) {
                        if (DialogFactory.itemArrayList.get(i).selected) {
                            selectedUserIds.append(DialogFactory.itemArrayList.get(i).uid).append(",");
                        }
                    }
                }
                // The gift is checked before recipients, so with neither chosen only the gift
                // toast appears.
                if (selectedGift == null) {
                    ToastUtils2.show2("请选择要送出的礼物");
                    return;
                }
                if (TextUtils.isEmpty(selectedUserIds)) {
                    ToastUtils2.show2("请选择您要送礼的用户");
                    return;
                }
                // The isEmpty return above ensures at least one "uid," is present, so cutting the
                // last character leaves a non-empty list.
                String strIds = selectedUserIds.substring(0, selectedUserIds.length() - 1);
                if (selectedCount == 0) {
                    listener.onSend(selectedGift, 0, strIds, 1);
                } else {
                    listener.onSend(selectedGift, 0, strIds, selectedCount);
                }
            }
        });

        // Reachable only once a gift with a non-empty giftNumList is picked, since only then is
        // the view made visible; the chosen count replaces the label and is used by later sends
        // until another gift is tapped, which resets it to 0.
        lianClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lianDialog = DialogFactory.showLianGiftDialog(activity, selectedGift.giftNumList, new LianGiftAdapter.OnLianGiftClickListener() {
                    @Override
                    public void onLianGiftClick(GiftCount item) {
                        selectedCount = item.count;
                        lianBackText.setText("" + item.count);
                        lianDialog.cancel();
                    }
                });
                lianDialog.show();
            }
        });
        // Same count picker for the second tab, writing selectedCountNo; setCopperGiftsPage hides
        // this view and clears selectedGiftNo together.
        lianClickNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lianDialogNo = DialogFactory.showLianGiftDialog(activity, selectedGiftNo.giftNumList, new LianGiftAdapter.OnLianGiftClickListener() {
                    @Override
                    public void onLianGiftClick(GiftCount item) {
                        selectedCountNo = item.count;
                        lianBackNoText.setText("" + item.count);
                        lianDialogNo.cancel();
                    }
                });
                lianDialogNo.show();
            }
        });
        // Second-tab send: same id building and count rule as the gift-tab send, with 1 passed as
        // the second argument. It reads DialogFactory.itemArrayList directly, so setUsers must
        // have created it.
        giveCommitNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUserIds.setLength(0);
                for (int i = 0; i < DialogFactory.itemArrayList.size(); i++) {
                    if (DialogFactory.itemArrayList.get(i).selected) {
                        selectedUserIds.append(DialogFactory.itemArrayList.get(i).uid).append(",");
                    }
                }
                if (selectedGiftNo == null) {
                    ToastUtils2.show2("请选择要送出的礼物");
                    return;
                }
                if (TextUtils.isEmpty(selectedUserIds)) {
                    ToastUtils2.show2("请选择您要送礼的用户");
                    return;
                }
                String strIds = selectedUserIds.substring(0, selectedUserIds.length() - 1);
                if (selectedCountNo == 0) {
                    listener.onSend(selectedGiftNo, 1, strIds, 1);
                } else {
                    listener.onSend(selectedGiftNo, 1, strIds, selectedCountNo);
                }
            }
        });

        // The more-box tap goes straight to the listener.
        moreBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick();
            }
        });

        // Builds the gift tab only after every view and handler above exists, since setGifts uses
        // pointLayout, giftPager, lianClickView and giftBgImage.
        setGifts(giftList);

        refreshGold();
    }

    /**
     * Writes UserSession.loginMode as text into the balance label; the label is set only here, so
     * the method has to be called again for it to change.
     */
    public void refreshGold() {
        myGoldText.setText(UserSession.loginMode + "");
    }

    /**
     * Opens the gift tab on page 0 with the highlight at slot 0 and makes the given gift the one
     * to send, the same tab switch as tapping the gift tab. All gift-tab offsets are zeroed first,
     * so the move goes from (0,0) to (0,0) and the next tapped slot starts from there.
     */
    public void selectGift(GiftItem gift) {
        fromX = 0;
        fromY = 0;
        toX = 0;
        toY = 0;
        lastX = 0;
        lastY = 0;
        selectedPage = 0;
        pageIndex = 0;

        resetTabs();
        giftPager.setVisibility(View.VISIBLE);
        giftButtonView.setVisibility(View.VISIBLE);
        giftButtonNoView.setVisibility(View.GONE);
        pointLayout.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.INVISIBLE);
        liveGiftIcon.setImageResource(R.drawable.ic_gift_yes);
        liveGiftText.setTextColor(Color.parseColor("#FF70EC"));
        giftPager.setCurrentItem(0);

        animateTo(giftBgImage, fromX, toX, fromY, toY);

        selectedGift = gift;
        // With counts available the picker shows its default label and any earlier count is
        // cleared; otherwise the picker is hidden.
        if (gift.giftNumList != null && gift.giftNumList.size() > 0) {
            lianClickView.setVisibility(View.VISIBLE);
            selectedCount = 0;
            lianBackText.setText("连送");
        } else {
            lianClickView.setVisibility(View.GONE);
        }
    }

    /**
     * The page count rounds up: 19 gifts give 19 / 8 = 2 plus 1 for the remainder 3, so 3 pages,
     * the last with slots 0-2 filled and 3-7 hidden. Zero gifts give zero pages and an empty
     * pager; giftList must not be null.
     */
    public void setGifts(final List<GiftItem> giftList) {
        giftCount = giftList.size();
        pageCount = giftCount / 8 + (giftCount % 8 > 0 ? 1 : 0);
        pageCountNo = pageCount;

        // Dots are rebuilt from scratch; the first starts selected and the rest sit 7dp apart, and
        // a single page gets none.
        pointLayout.removeAllViews();
        final List<View> pointList = new ArrayList<>();
        if (pageCountNo > 1) {
            for (int i = 0; i < pageCountNo; i++) {
                View v = new View(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(6));
                if (i == 0) {
                    v.setBackgroundResource(R.drawable.shape_live_gift_point_s);
                } else {
                    params.leftMargin = ScreenUtil.dpToPx(7);
                    v.setBackgroundResource(R.drawable.shape_live_gift_point_n);
                }
                pointLayout.addView(v, params);
                pointList.add(v);
            }
        }

        // flGiftWrapPages maps a running gift index to its slot view; index advances only on
        // filled slots, so giftList.get(index) walks the list in order across pages while start
        // counts slot positions.
        final View[] flGiftWrapPages = new View[giftCount];
        List<View> pageList = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < pageCountNo; i++) {
            final int pageNo = i;
            View view = View.inflate(activity, R.layout.item_live_gift_new, null);
            int start = i * 8;
            for (int j = 0; j < 8; j++) {
                final int slotNo = j;
                if (start < giftCount) {
                    final GiftItem gift = giftList.get(index);
                    flGiftWrapPages[index] = view.findViewById(vIdArray[slotNo]);
                    final SimpleDraweeView itemImage = (SimpleDraweeView) view.findViewById(ivGiftIdArray[slotNo]);
                    ImageUtils.loadImage(itemImage, gift.iconUrl);
                    // A tap records the page and gift, plays a bounce on the icon, resets the
                    // count picker for this gift and moves the highlight from its last slot to
                    // this one.
                    flGiftWrapPages[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPage = pageNo;
                            selectedGift = gift;

                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_gift_page);
                            itemImage.startAnimation(anim);

                            if (gift.giftNumList != null && gift.giftNumList.size() > 0) {
                                lianClickView.setVisibility(View.VISIBLE);
                                selectedCount = 0;
                                lianBackText.setText("连送");
                            } else {
                                lianClickView.setVisibility(View.GONE);
                            }


                            // The move starts where the previous one ended. Example: with
                            // itemWidth 255 and itemHeight 222, tapping slot 1 then slot 6
                            // animates (0,0) to (255,0), then (255,0) to (510,222).
                            fromX = lastX;
                            fromY = lastY;

                            // slots 0-3 form the top row, slots 4-7 the bottom row
                            if (slotNo < 4) {
                                toX = itemWidth * slotNo;
                                toY = 0;
                            } else {
                                toX = itemWidth * (slotNo - 4);
                                toY = itemHeight;
                            }

                            System.out.println(slotNo + "=====" + fromX + "===" + toX + "===" + fromY + "==" + toY);
                            animateTo(giftBgImage, fromX, toX, fromY, toY);

                            // Saved so the next tap, a return to this page or a tab switch can
                            // start from this slot.
                            if (slotNo < 4) {
                                lastX = itemWidth * slotNo;
                                lastY = 0;
                            } else {
                                lastX = itemWidth * (slotNo - 4);
                                lastY = itemHeight;
                            }
                        }
                    });

                    View vHitView = view.findViewById(vHitIdArray[slotNo]);
                    if (gift.giftNumList != null) {
                        vHitView.setVisibility(View.VISIBLE);
                    } else {
                        vHitView.setVisibility(View.GONE);
                    }

                    TextView tvFreeView = (TextView) view.findViewById(tvFreeIdArray[slotNo]);
                    if (gift.freeNum > 0) {
                        tvFreeView.setVisibility(View.VISIBLE);
                        tvFreeView.setText(gift.freeNum + "");
                    } else {
                        tvFreeView.setVisibility(View.GONE);
                    }

                    ((TextView) view.findViewById(tvNameIdArray[slotNo])).setText(gift.name);
                    ((TextView) view.findViewById(tvPriceIdArray[slotNo])).setText(gift.price + "");
                    TextView tvPriceOldView = (TextView) view.findViewById(tvPriceOldIdArray[slotNo]);
                    if (gift.originalPrice > 0) {
                        tvPriceOldView.setText(String.valueOf(gift.originalPrice));
                        tvPriceOldView.setVisibility(View.VISIBLE);
                        tvPriceOldView.setPaintFlags(tvPriceOldView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tvPriceOldView.setVisibility(View.GONE);
                    }

                    index++;
                } else {
                    // Empty slots on the last page are INVISIBLE rather than GONE so the remaining
                    // slots keep their grid positions.
                    view.findViewById(vIdArray[slotNo]).setVisibility(View.INVISIBLE);
                }
                start++;
            }
            pageList.add(view);
        }
        giftPager.setAdapter(new ViewPagerAdapter(pageList));

        giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Away from the page holding the selected gift, the highlight slides from its slot
                // to x 2000, y 0 so it does not mark a slot on that page; back on that page the
                // last move is replayed onto the chosen slot. The matching dot is then marked;
                // with one page the dot list is empty and nothing changes.
                pageIndex = position;

                if (pageIndex != selectedPage) {
                    AnimationSet set = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(lastX, 2000, lastY, 0);
                    set.addAnimation(translateAnimation);
                    set.setDuration(200);
                    set.setFillAfter(true);
                    set.setInterpolator(new LinearInterpolator());
                    giftBgImage.startAnimation(set);
                } else {
                    animateTo(giftBgImage, fromX, toX, fromY, toY);
                }

                if (pointList != null) {
                    int poiCount = pointList.size();
                    for (int i = 0; i < poiCount; i++) {
                        pointList.get(i).setBackgroundResource(i == position ? R.drawable.shape_live_gift_point_s : R.drawable.shape_live_gift_point_n);
                    }
                }
            }
        });
    }

    /**
     * Plays a 200 ms translation by absolute pixel offsets from the view's laid-out position.
     * setFillAfter keeps the view drawn at the end offset; without it the highlight would snap
     * back to slot 0 when the animation ends.
     */
    public void animateTo(View target, int fromX, int toX, int fromY, int toY) {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        set.addAnimation(translateAnimation);
        set.setDuration(200);
        set.setFillAfter(true);
        target.startAnimation(set);
    }

    /**
     * Stores the list and rebuilds the second tab at once; null or empty leaves the tab showing
     * its placeholder.
     */
    public void setCopperGifts(List<GiftItem> giftList) {
        this.copperGifts = giftList;
        setCopperGiftsPage();
    }

    /**
     * Clears the second tab's selected gift and highlight offsets before rebuilding, so a reloaded
     * list never keeps a gift from the old one; selectedPageNo and pageIndexNo are left as they
     * were.
     */
    public void setCopperGiftsPage() {
        selectedGiftNo = null;
        lianClickNoView.setVisibility(View.GONE);
        fromXNo = 0;
        toXNo = 0;
        fromYNo = 0;
        toYNo = 0;
        lastXNo = 0;
        lastYNo = 0;

        if (copperGifts != null && copperGifts.size() > 0) {
            noFreeBoxView.setVisibility(View.GONE);
            // only on the free tab: over the gift tab it would take the taps meant for that tab
            giftPagerNo.setVisibility(noCopperView.getVisibility());
            // Same layout as setGifts: pages of eight slots, a rounded-up page count and dots only
            // above one page; e.g. 9 copper gifts make 2 pages, the second showing only slot 0.
            final View[] flGiftWrapPages = new View[copperGifts.size()];
            List<View> pageList = new ArrayList<>();
            int giftCount = copperGifts.size();
            final List<View> pointList = new ArrayList<>();
            int pageCount = giftCount / 8 + (giftCount % 8 > 0 ? 1 : 0);
            pointLayoutNo.removeAllViews();
            if (pageCount > 1) {
                for (int i = 0; i < pageCount; i++) {
                    View v = new View(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(6));
                    if (i == 0) {
                        v.setBackgroundResource(R.drawable.shape_live_gift_point_s);
                    } else {
                        params.leftMargin = ScreenUtil.dpToPx(7);
                        v.setBackgroundResource(R.drawable.shape_live_gift_point_n);
                    }
                    pointLayoutNo.addView(v, params);
                    pointList.add(v);
                }
            }

            int index = 0;
            for (int i = 0; i < pageCount; i++) {
                final int pageNo = i;
                View view = View.inflate(activity, R.layout.item_live_gift_new, null);
                int start = i * 8;
                for (int j = 0; j < 8; j++) {
                    final int slotNo = j;
                    if (start < copperGifts.size()) {
                        final GiftItem gift = copperGifts.get(index);
                        flGiftWrapPages[index] = view.findViewById(vIdArray[slotNo]);
                        final SimpleDraweeView itemImage = (SimpleDraweeView) view.findViewById(ivGiftIdArray[slotNo]);
                        ImageUtils.loadImage(itemImage, gift.iconUrl);
                        // Same tap behaviour as the gift tab, writing the No fields so each tab's
                        // highlight position survives a switch.
                        flGiftWrapPages[index].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedPageNo = pageNo;
                                selectedGiftNo = gift;

                                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_gift_page);
                                itemImage.startAnimation(anim);

                                if (gift.giftNumList != null && gift.giftNumList.size() > 0) {
                                    lianClickNoView.setVisibility(View.VISIBLE);
                                    selectedCountNo = 0;
                                    lianBackNoText.setText("连送");
                                } else {
                                    lianClickNoView.setVisibility(View.GONE);
                                }


                                fromXNo = lastXNo;
                                fromYNo = lastYNo;

                                if (slotNo < 4) {
                                    toXNo = itemWidth * slotNo;
                                    toYNo = 0;
                                } else {
                                    toXNo = itemWidth * (slotNo - 4);
                                    toYNo = itemHeight;
                                }

                                animateTo(giftBgImage, fromXNo, toXNo, fromYNo, toYNo);

                                if (slotNo < 4) {
                                    lastXNo = itemWidth * slotNo;
                                    lastYNo = 0;
                                } else {
                                    lastXNo = itemWidth * (slotNo - 4);
                                    lastYNo = itemHeight;
                                }
                            }
                        });

                        View vHitView = view.findViewById(vHitIdArray[slotNo]);
                        if (gift.giftNumList != null) {
                            vHitView.setVisibility(View.VISIBLE);
                        } else {
                            vHitView.setVisibility(View.GONE);
                        }

                        TextView tvFreeView = (TextView) view.findViewById(tvFreeIdArray[slotNo]);
                        if (gift.freeNum > 0) {
                            tvFreeView.setVisibility(View.VISIBLE);
                            tvFreeView.setText(gift.freeNum + "");
                        } else {
                            tvFreeView.setVisibility(View.GONE);
                        }

                        SimpleDraweeView ivGiftView = (SimpleDraweeView) view.findViewById(ivGiftIdArray[slotNo]);
                        ImageUtils.loadImage(ivGiftView, gift.iconUrl);

                        ((TextView) view.findViewById(tvNameIdArray[slotNo])).setText(gift.name);
                        ((TextView) view.findViewById(tvPriceIdArray[slotNo])).setText(gift.price + "");
                        TextView tvPriceOldView = (TextView) view.findViewById(tvPriceOldIdArray[slotNo]);
                        if (gift.originalPrice > 0) {
                            tvPriceOldView.setText(String.valueOf(gift.originalPrice));
                            tvPriceOldView.setVisibility(View.VISIBLE);
                            tvPriceOldView.setPaintFlags(tvPriceOldView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            tvPriceOldView.setVisibility(View.GONE);
                        }
                        index++;
                    } else {
                        view.findViewById(vIdArray[j]).setVisibility(View.INVISIBLE);
                    }
                    start++;
                }
                pageList.add(view);
            }
            giftPagerNo.setAdapter(new ViewPagerAdapter(pageList));
            giftPagerNo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Same page rule as the gift pager, using the No fields and offsets.
                    pageIndexNo = position;

                    if (pageIndexNo != selectedPageNo) {
                        AnimationSet set = new AnimationSet(true);
                        TranslateAnimation translateAnimation = new TranslateAnimation(lastXNo, 2000, lastYNo, 0);
                        set.addAnimation(translateAnimation);
                        set.setDuration(200);
                        set.setFillAfter(true);
                        set.setInterpolator(new LinearInterpolator());
                        giftBgImage.startAnimation(set);
                    } else {
                        animateTo(giftBgImage, fromXNo, toXNo, fromYNo, toYNo);
                    }

                    if (pointList != null && pointList.size() > 0) {
                        int poiCount = pointList.size();
                        for (int i = 0; i < poiCount; i++) {
                            pointList.get(i).setBackgroundResource(i == position ? R.drawable.shape_live_gift_point_s : R.drawable.shape_live_gift_point_n);
                        }
                    }
                }
            });
        } else {
            // With no copper gifts the placeholder shows and the pager is hidden, whichever tab is
            // open.
            noFreeBoxView.setVisibility(View.VISIBLE);
            giftPagerNo.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the two tab headers and their icon, text and underline views; called before any
     * handler is attached to them.
     */
    private void initCopperViews() {
        noCopperView = findViewById(R.id.v_no_copper);
        line1View = findViewById(R.id.v_line1);
        line2View = findViewById(R.id.v_line2);
        liveGiftIcon = (ImageView) findViewById(R.id.iv_live_gift);
        liveFreeIcon = (ImageView) findViewById(R.id.iv_live_free);
        liveGiftText = (TextView) findViewById(R.id.tv_live_gift);
        noCopperText = (TextView) findViewById(R.id.tv_gift_no_copper);
        allGiftView = findViewById(R.id.v_all_gift);
        allGiftCopperView = findViewById(R.id.v_all_gift_copper);
    }

    /**
     * Puts both tabs in the unselected look and hides both pagers, both dot rows and the second
     * tab's container; a tab click or selectGift then shows only its own parts. The button areas
     * are not touched here, so callers switch giftButtonView and giftButtonNoView themselves.
     */
    public void resetTabs() {
        giftPager.setVisibility(View.GONE);
        pointLayout.setVisibility(View.GONE);

        noCopperView.setVisibility(View.GONE);
        pointLayoutNo.setVisibility(View.GONE);
        line1View.setVisibility(View.INVISIBLE);
        line2View.setVisibility(View.INVISIBLE);
        giftPagerNo.setVisibility(View.GONE);

        liveGiftIcon.setImageResource(R.drawable.ic_gift_no);
        liveGiftText.setTextColor(Color.parseColor("#FFFFFF"));
        liveFreeIcon.setImageResource(R.drawable.ic_free_no);
        noCopperText.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * onSend gets the gift, 0 for the gift tab or 1 for the second tab, the comma-joined recipient
     * uids and a count that is 1 when none was picked; onSelectAllChanged reports the select-all
     * state after each toggle or checkbox change.
     */
    public interface GiftListener {
        void onSend(GiftItem gift, int state, String idlist, int num);

        void onMoreClick();

        void onSelectAllChanged(boolean all);
    }

    /**
     * Per-tab choice of gift and repeat count, where a count of 0 means none picked and is sent as
     * 1.
     */
    private GiftItem selectedGift = null;
    private GiftItem selectedGiftNo = null;
    private int selectedCount = 0;
    private int selectedCountNo = 0;
    /**
     * Reused buffer for the recipient id list in both send handlers.
     */
    private StringBuffer selectedUserIds = new StringBuffer();

    /**
     * Rebuilds the recipient list from DialogFactory.itemList: the entry whose uid equals
     * selectedUid is preselected, every other one cleared, and select-all turned off. The old list
     * is cleared and then replaced by a new one, so anything still holding the old reference sees
     * it empty.
     */
    public void setUsers(long selectedUid) {
        if (DialogFactory.itemArrayList != null)
            DialogFactory.itemArrayList.clear();
        DialogFactory.itemArrayList = new ArrayList<>();
        giveAllView.setSelected(false);
        // Unchecking one user turns select-all off; if every entry is selected afterwards it turns
        // back on, and the listener then gets the resulting state.
        userAdapter = new GiftUserAdapter(activity, new GiftUserAdapter.OnGiftCheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (!isChecked) {
                    giveAllView.setSelected(false);
                }
                boolean selectedAll = true;
                for (int j = 0; j < DialogFactory.itemArrayList.size(); j++) {
                    if (!DialogFactory.itemArrayList.get(j).selected) {
                        selectedAll = false;
                    }
                }
                if (selectedAll) {
                    giveAllView.setSelected(true);
                }
                listener.onSelectAllChanged(giveAllView.isSelected());

            }
        });

        userList.setAdapter(userAdapter);

        // Flags are set on the itemList objects themselves, and the same objects go into
        // itemArrayList, so the preselection carries over.
        for (int i = 0; i < DialogFactory.itemList.size(); i++) {
            if (selectedUid == DialogFactory.itemList.get(i).uid) {
                DialogFactory.itemList.get(i).selected = true;
            } else {
                DialogFactory.itemList.get(i).selected = false;
            }

            // The signed-in user is never a recipient. Entry 0 is kept regardless of state, and
            // later entries only when state is 2 (an occupied seat).
            if (UserSession.getUid() != DialogFactory.itemList.get(i).uid) {
                if (i == 0) {
                    DialogFactory.itemArrayList.add(DialogFactory.itemList.get(i));
                } else {
                    if (DialogFactory.itemList.get(i).state == 2) {
                        DialogFactory.itemArrayList.add(DialogFactory.itemList.get(i));
                    }
                }
            }
        }
        List<GiftUser> nLiveUserList = new ArrayList<>();
        nLiveUserList.addAll(DialogFactory.itemArrayList);
        nLiveUserList.addAll(DialogFactory.itemArrayList);
        // Internal builds show a toast comparing the raw, distinct and arranged recipient counts.
        if (AppUpdater.isInternalBuild && DialogFactory.itemArrayList != null && DialogFactory.itemArrayList.size() > 0) {
            ToastUtils2.show2("人数:" + DialogFactory.itemArrayList.size() + "=" + Constants.distinctUsers(DialogFactory.itemArrayList).size() + "=" + Constants.arrangeUsers(DialogFactory.itemArrayList).size());
        }
        // The row gets 35dp per distinct user and the grid one span per user; e.g. 3 distinct
        // users give a 105dp row with 3 spans. The adapter receives the arranged list, not the raw
        // one.
        if (DialogFactory.itemArrayList != null && DialogFactory.itemArrayList.size() > 0) {
            int userCount = Constants.distinctUsers(DialogFactory.itemArrayList).size();
            userList.getLayoutParams().width = ScreenUtil.dpToPx(35) * userCount;
            LayoutManagerHelper.setGridLayoutManager(activity, userList, false, userCount);
            userAdapter.setData(Constants.arrangeUsers(DialogFactory.itemArrayList));
            userList.setVisibility(View.VISIBLE);
            giveAllView.setVisibility(View.VISIBLE);
            noUserView.setVisibility(View.GONE);
        } else {
            noUserView.setVisibility(View.VISIBLE);
            userList.setVisibility(View.GONE);
            giveAllView.setVisibility(View.GONE);
        }
        // The gift-tab send button is shown whether or not there are recipients; sending with none
        // picked ends in a toast.
        giveCommitText.setVisibility(View.VISIBLE);
    }

    /**
     * Slot size in pixels, set first in initViews and used for the highlight's width and every
     * slot offset.
     */
    private int itemWidth;
    private int itemHeight;
}
