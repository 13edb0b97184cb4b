/*
 * Drives a gift picker: a ViewPager of 4-column grids holding 8 gifts each, indicator dots, the
 * current gold balance and a recharge link. The constructor stores the target user, nickname and
 * room, finds the views, then calls setup, which needs all of them. Tapping a gift calls sendGift,
 * which either prompts for a recharge or sends the gift in the background; on success it updates
 * the balance text and any free-gift count, saves a chat message and a record, and asks
 * MessageManager to refresh the chat views.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftPanel {

    private MyActivity activity;

    private TextView rechargeView;
    private TextView goldText;
    private ViewPager giftPager;
    private LinearLayout dotLayout;

    /**
     * Each page shows a subList view of this list, so GiftItem changes made in sendGift appear on
     * the pages.
     */
    private List<GiftItem> gifts;

    private GiftPagerAdapter pagerAdapter;

    private String nickName;
    private long userId;
    private String roomId;

    public GiftPanel(MyActivity activity, View content, List<GiftItem> gifts, long userId, String nickName, String roomId) {
        super();
        this.activity = activity;
        this.gifts = gifts;
        this.roomId = roomId;
        this.userId = userId;
        this.nickName = nickName;
        giftPager = (ViewPager) content.findViewById(R.id.vp_gift);
        goldText = (TextView) content.findViewById(R.id.tv_chat_gold);
        dotLayout = (LinearLayout) content.findViewById(R.id.v_chat_line_round);
        rechargeView = (TextView) content.findViewById(R.id.tv_chat_chong);
        // Must run after the views are found and gifts is set, because setup and the adapter's dot
        // count use them.
        setup();
    }

    /**
     * 礼物子页面
     */
    class GiftPagerAdapter extends BasePagerAdapter implements
            ViewPager.OnPageChangeListener {

        private List<ImageView> dots = new ArrayList<ImageView>();

        private LayoutInflater inflater;

        public GiftPagerAdapter() {
            super();
            inflater = LayoutInflater.from(activity);
            // Builds the dots at once, so gifts must be non-null here.
            updateDots(0);
        }

        @Override
        public int getCount() {
            // Ceiling of gifts.size() / 8, e.g. 17 gifts give 2 full pages plus 1, so 3; an empty
            // list gives 0 pages.
            int count = gifts.size() / 8;
            if (gifts.size() % 8 > 0)
                count++;
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = (GridView) inflater.inflate(R.layout.item_chat_gift, null);
            gridView.setNumColumns(4);
            final GiftGridAdapter adapter = new GiftGridAdapter(activity);
            gridView.setAdapter(adapter);

            List<GiftItem> items;
            // The last page may be short: with 17 gifts, page 2 gets subList(16, 17), one gift,
            // while page 0 gets subList(0, 8).
            if ((position + 1) * 8 > gifts.size()) {
                items = gifts.subList(position * 8, gifts.size());
            } else {
                items = gifts.subList(position * 8, (position + 1) * 8);
            }
            adapter.setGifts(items);
            adapter.notifyDataSetChanged();
            // A final copy lets the click listener reach this page's slice; the tapped position
            // indexes that slice, not the whole list.
            final List<GiftItem> items2 = items;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    GiftItem gift = items2.get(position);
                    // The page's adapter is passed along so that a decremented free count can be
                    // redrawn.
                    sendGift(gift,adapter);
                }
            });

            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        private void updateDots(int selectedPosition) {
            final int dotSize = ScreenUtil.dpToPx(5);
            while (dots.size() < getCount()) {
                ImageView dotView = new ImageView(activity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dotSize, dotSize);
                param.setMargins(dotSize, 0, dotSize, 0);
                dotView.setLayoutParams(param);
                dotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dots.add(dotView);
                dotLayout.addView(dotView);
            }

            // All visible dots get the same base drawable, then the selected index is overwritten;
            // dots beyond the page count are hidden rather than removed.
            for (int i = 0; i < dots.size(); i++) {
                ImageView view = dots.get(i);
                if (i < getCount()) {
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(R.drawable.shape_emoticon_dot_s);
                } else {
                    view.setVisibility(View.GONE);
                }

                if (i == selectedPosition) {
                    view.setImageResource(R.drawable.shape_gift_dot_s);
                }
            }
        }
    }

    /**
     * Shows the balance held in UserSession.loginMode, attaches the pager adapter as both adapter
     * and page listener, and makes the recharge text log an event and open ChargeActivity.
     */
    public void setup() {
        //gold
        goldText.setText(UserSession.loginMode + "");
        pagerAdapter = new GiftPagerAdapter();
        giftPager.setAdapter(pagerAdapter);
        giftPager.addOnPageChangeListener(pagerAdapter);
        giftPager.setCurrentItem(0);

        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEventWithPair("recharge_recharge_page_open_page", "source", "私聊礼物面板_充值");
                activity.openActivity(ChargeActivity.class);
            }
        });
    }

    public void sendGift(final GiftItem gift,final GiftGridAdapter adapter){
        try {
            // A recharge prompt appears only when no free copies remain and the balance is below
            // the price: freeNum 0, balance 3, price 5 prompts; freeNum 1 sends even with balance
            // 0.
            if (gift.freeNum <= 0 && UserSession.loginMode < gift.price) {
                new PromptDialog(activity, true, null, "余额不足，请充值", "",
                        "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.openActivity(ChargeActivity.class);//跳充值页
                    }
                }, true).show();
                return;
            } else {
                // Without a nickname or a room id the send is abandoned before any progress
                // indicator is shown.
                if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(roomId)) {
                    ToastUtils2.show2("");
                    activity.dismissProgressWithMinDelay();
                    return;
                }
                activity.showProgressMessage("");
                // doInBackground performs the network send; onResult receives its Boolean and
                // always ends by dismissing the progress indicator.
                new AsyncLoadTask(activity, false) {
                    @Override
                    protected Object doInBackground() {
                        return GiftRepository.getInstance().sendGift(userId, gift.giftId, 1, "");
                    }

                    @Override
                    protected void onResult(View view, Object result) {
                        // GiftRepository.sendGift returns a primitive boolean, so the boxed result
                        // is never null; on true it has already stored the new balance in
                        // UserSession.loginMode.
                        if ((Boolean) result) {
                            // A free copy is spent only if one was left; redrawing the adapter
                            // refreshes the badge, which hides at 0.
                            if(gift.freeNum > 0){ //免费礼物送出
                                gift.freeNum--;
                                adapter.notifyDataSetChanged();
                            }
                            //更新金币余额
                            goldText.setText(Integer.toString(UserSession.loginMode));

                            //新增聊天记录
                            int addGold = gift.price * 10;
                            // The text is a fixed prefix followed by the gift name in square
                            // brackets, and the same text becomes the record's content below.
                            String content = "赠送[" + gift.name + "]";

                            // The last argument is "+" followed by ten times the price, e.g. price
                            // 5 gives "+50"; the message is saved before any listener hears of it.
                            ChatMessage message = new ChatMessage(userId, 0L, AppRouter.getServerTime(),
                                    3, 1, true, content, gift.iconUrl, "", 0, gift.name + "", "+" + addGold);
                            ChatMsgDao.saveChatMsg(message);

                            //刷新聊天界面
                            if (MessageManager.getInstance().msgListener != null && MessageManager.getInstance().chatUid == userId) {
                                // The listener is called only when this user is the chat open in
                                // MessageManager; its exceptions are caught so the record and tab
                                // refreshes still run.
                                try {
                                    MessageManager.getInstance().msgListener.onMessageDelete(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //刷新礼物消息记录列表
                            RecordInfo info = new RecordInfo(message.userId, message.timestamp, nickName, roomId, content, "");
                            // The record count is read from the local database after the new
                            // message was saved.
                            info.num = LocalDbHelper.getRecordNumByUid(userId);
                            RecordManager.getInstance().updateRecord(info);

                            MessageManager.getInstance().refreshRoomChat();
                            MessageManager.getInstance().refreshTab(1);
                        }
                        activity.dismissProgressWithMinDelay();
                    }
                };
            }
        }catch (Exception e) {
            // Any exception while building the prompt or the task is only logged.
            e.printStackTrace();
        }
    }
}
