/*
 * Fills a dialog's pager with a grid of boxes, eight per page in four columns, with one indicator
 * dot per page, and passes a tapped box to the listener. The mode picks the layout: mode 1 sets a
 * taller pager, shows the top and button areas, shows the balance and wires a recharge link and an
 * info link, while mode 2 sets a shorter pager and hides those areas. The page last selected is
 * written to the static ClipboardHelper.selectedPage, and mode 2 reads it back so the panel
 * reopens on that page.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.BoxClassInfo;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class BoxGiftPanel{
    private OnBoxClickListener listener;
    private List<BoxClassInfo> boxes;
    private MyActivity activity;
    private ViewPager viewPager;
    private GiftPagerAdapter pagerAdapter;
    private LinearLayout dotContainer;
    private View topView;
    private View buttonView;
    private TextView goldText;
    private TextView chargeText;
    private int mode;

    public BoxGiftPanel(MyActivity activity, BaseDialog dialog, List<BoxClassInfo> boxes,
                        int mode, OnBoxClickListener listener) {
        this.activity = activity;
        this.boxes = boxes;
        this.listener = listener;
        this.mode = mode;
        // All views are looked up in the dialog, so its content layout must already contain these
        // ids.
        viewPager = (ViewPager) dialog.findViewById(R.id.vp_change);

        dotContainer = (LinearLayout) dialog.findViewById(R.id.v_change_round);
        topView = dialog.findViewById(R.id.v_change_top);
        buttonView = dialog.findViewById(R.id.v_change_button);
        goldText = (TextView) dialog.findViewById(R.id.tv_all_gold);
        chargeText = (TextView) dialog.findViewById(R.id.tv_to_chome);
        // Modes other than 1 and 2 change no layout here, but the pager is still filled below.
        switch (mode) {
            case 1:
                viewPager.getLayoutParams().height = ScreenUtil.dpToPx(180);
                buttonView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.VISIBLE);
                goldText.setText("余额: " + UserSession.loginMode);
                chargeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the recharge-page event with the source tag before opening the
                        // recharge screen.
                        EventTracker.trackEventWithPair("recharge_recharge_page_open_page", "source",
                                "宝箱_充值");
                        activity.startActivity(new Intent(activity, ChargeActivity.class));
                    }
                });
                dialog.findViewById(R.id.tv_with_box).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebLauncher.getInstance().openUrlWithTitle(activity,
                                RemoteApi.resourceUrl("app/butterfly_h5/treasure_box.html"), "");
                    }
                });
                break;
            case 2:
                viewPager.getLayoutParams().height = ScreenUtil.dpToPx(160);
                buttonView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                break;
        }
        setupPager();
    }

    public void setupPager() {
        pagerAdapter = new GiftPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The adapter is also the page listener, so selecting a page both saves it and moves the
        // selected dot.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Only mode 2 restores the saved page; any other mode always opens on the first page.
        if (mode == 2) viewPager.setCurrentItem(ClipboardHelper.selectedPage);
        else viewPager.setCurrentItem(0);
    }

    class GiftPagerAdapter extends BasePagerAdapter implements ViewPager.OnPageChangeListener {
        private List<ImageView> dotViews;
        private LayoutInflater inflater;

        public GiftPagerAdapter() {
            dotViews = new ArrayList<>();
            inflater = LayoutInflater.from(activity);
            // Dots are built here, before the adapter is attached, so they appear even before any
            // page is selected.
            if (mode == 2) updateDots(ClipboardHelper.selectedPage);
            else updateDots(0);
        }

        @Override
        public int getCount() {
            // Ceiling division by 8; 17 boxes give 2 full pages plus 1 for the remainder, so 3
            // pages, and an empty list gives none.
            int length = boxes.size() / 8;
            if (boxes.size() % 8 > 0)
                length++;
            return length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GridView view = (GridView) inflater.inflate(R.layout.item_chat_gift, null);
            view.setNumColumns(4);
            final BoxAdapter adapter = new BoxAdapter(activity, mode);
            view.setAdapter(adapter);
            List<BoxClassInfo> gifts;
            // The last page takes whatever is left; with 17 boxes, page 2 gets subList(16, 17), a
            // single box.
            if ((position + 1) * 8 > boxes.size())
                gifts = boxes.subList(position * 8, boxes.size());
            else
                gifts = boxes.subList(position * 8, (position + 1) * 8);
            adapter.setItems(gifts);
            adapter.notifyDataSetChanged();
            // Each grid keeps its own slice, so the position from a click indexes that page's
            // boxes, not the whole list.
            final List<BoxClassInfo> gs = gifts;
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onBoxClick(gs.get(position));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Pages are removed when the pager drops them and rebuilt by instantiateItem when they
            // come back.
            collection.removeView((View) view);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored in a static field shared with any later panel, which reads it in mode 2.
            ClipboardHelper.selectedPage = position;
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        private void updateDots(int currentPage) {
            int margin = ScreenUtil.dpToPx(5);
            // Dots are only ever added, never removed; ones beyond the current page count are
            // hidden below.
            while (dotViews.size() < getCount()) {
                ImageView dot = new ImageView(activity);
                // Each dot is 5 dp square with 5 dp of space on its left and right.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin, margin);
                params.setMargins(margin, 0, margin, 0);
                dot.setLayoutParams(params);
                dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dotViews.add(dot);
                dotContainer.addView(dot);
            }
            for (int i = 0; i < dotViews.size(); i++) {
                ImageView dotView = dotViews.get(i);
                if (i < getCount()) {
                    dotView.setVisibility(View.VISIBLE);
                    // Every visible dot is first reset to the normal drawable, then the current
                    // page's dot is switched to the selected one.
                    dotView.setImageResource(R.drawable.shape_emoticon_dot_s);
                } else {
                    dotView.setVisibility(View.GONE);
                }

                if (i == currentPage)
                    dotView.setImageResource(R.drawable.shape_gift_dot_s);
            }
        }
    }

    public interface OnBoxClickListener {
        void onBoxClick(BoxClassInfo box);
    }
}
