/*
 * Shows the emoji list as pages of 20 in a ViewPager, with a row of dots marking the current page,
 * and passes tapped emoji to a listener. Each page is a 7-column GridView backed by an
 * EmojiGridAdapter that reads its emoji back from this panel, and the panel itself is the grid's
 * click listener. Call setupPager after construction, because only it creates the pager adapter
 * and the dots.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qk.butterfly.R;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPanel2 implements AdapterView.OnItemClickListener {

    /**
     * 44 entries. At 20 per page they fill three pages, and the last page holds only 4.
     */
    public static final String[] EMOJIS = new String[]{
            "\uD83D\uDE04", "\uD83D\uDE37", "\uD83D\uDE02",
            "\uD83D\uDE1D", "\uD83D\uDE32", "\uD83D\uDE33",
            "\uD83D\uDE31", "\uD83D\uDE14", "\uD83D\uDE09",
            "\uD83D\uDE0C", "\uD83D\uDE12", "\uD83D\uDE2D",
            "\uD83D\uDE22", "\uD83D\uDE0F", "\uD83D\uDE0E",
            "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE2C", "\uD83D\uDE10", "\uD83D\uDC7F",
            "\uD83C\uDF1A", "\uD83D\uDC4C", "\uD83D\uDCAA",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4A",
            "\uD83D\uDCA4", "\uD83C\uDF7B", "\uD83D\uDC9D",
            "\uD83D\uDE4F", "\uD83D\uDCB0", "\uD83C\uDF88",
            "\uD83C\uDF6D", "\uD83C\uDF81", "\uD83C\uDF82",
            "\uD83D\uDCA9", "\uD83D\uDC40", "\uD83D\uDC36",
            "\uD83D\uDE48", "\uD83D\uDE49", "\uD83C\uDF4C",
            "\uD83D\uDCA3", "\uD83D\uDC94"
    };

    public interface OnEmojiSelectedListener {

        void onEmojiSelected(String emoji);
    }

    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private OnEmojiSelectedListener listener;
    /**
     * Set from the activity; the inner pager adapter uses it to inflate pages and create the dot
     * views.
     */
    private Context context = null;

    private EmojiPagerAdapter pagerAdapter;

    public EmoticonPanel2(Activity activity, OnEmojiSelectedListener listener, View rootView) {
        this.context = activity;
        viewPager = rootView.findViewById(R.id.viewpager_emotion);
        dotContainer = rootView.findViewById(R.id.v_emotion_dot);
        this.listener = listener;
    }

    public void setupPager() {
        // The panel is passed as the click listener that every page grid receives.
        pagerAdapter = new EmojiPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // The adapter constructor already marked dot 0, so the selection shows even if this call
        // raises no page-change event.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String emoji = (String) parent.getItemAtPosition(position);
        // Blank cells past the end of the list give an empty string and are ignored. The delete
        // cell's marker is non-empty, so it is passed on like an emoji.
        if (!TextUtils.isEmpty(emoji) && listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }

    public String getEmojiAt(int index) {
        if (index >= 0 && index < EMOJIS.length) {
            return EMOJIS[index];
        }
        // Out-of-range indexes, including those of the blank cells on the last page, return an
        // empty string instead of throwing.
        return "";
    }

    // True for characters outside the valid XML character ranges, such as the surrogate halves of emoji.
    public boolean isValidChar(char ch) {
        // For example, 0x41 gives false because it lies in 0x20 to 0xD7FF, while 0xD800 gives
        // true.
        return (ch != 0x0) &&
                (ch != 0x9) &&
                (ch != 0xA) &&
                (ch != 0xD) &&
                ((ch < 0x20) || (ch > 0xD7FF)) &&
                ((ch < 0xE000) || (ch > 0xFFFD)) &&
                ((ch < 0x10000) || (ch > 0x10FFFF));
    }

    class EmojiPagerAdapter extends BasePagerAdapter implements ViewPager.OnPageChangeListener {

        private AdapterView.OnItemClickListener itemClickListener;
        private LayoutInflater inflater;
        /**
         * One dot per page, created once and then reused; dots beyond the page count are hidden.
         */
        private List<ImageView> dots = new ArrayList<>();

        public EmojiPagerAdapter(AdapterView.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            this.inflater = LayoutInflater.from(context);
            // This runs before the pager has this adapter, so the dots exist and dot 0 is marked
            // from the start.
            updateDots(0);
        }

        @Override
        public int getCount() {
            // Rounds EMOJIS.length / 20 up: 44 / 20 = 2 with remainder 4, so there are 3 pages.
            int viewCount = EMOJIS.length / 20;
            if (EMOJIS.length % 20 > 0) viewCount += 1;
            return viewCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The grid is inflated without a parent and added to the container by hand. It is
            // returned as the page key, which isViewFromObject matches by identity.
            GridView gridView = (GridView) inflater.inflate(
                    R.layout.item_chat_emoticon, null);
            gridView.setNumColumns(7);
            EmojiGridAdapter adapter = new EmojiGridAdapter(context,
                    EmoticonPanel2.this, position, 20);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private void updateDots(int selected) {
            // Each dot is 5 dp square with 5 dp of margin on each side.
            int dotSize = ScreenUtil.dpToPx(5);
            while (dots.size() < getCount()) {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                params.setMargins(dotSize, 0, dotSize, 0);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dots.add(iv);
                dotContainer.addView(iv);
            }

            for (int i = 0; i < dots.size(); i++) {
                ImageView iv = dots.get(i);
                if (i < getCount()) {
                    iv.setVisibility(View.VISIBLE);
                    // Every visible dot is first reset to the normal drawable, so only the
                    // selected one ends up with the selected drawable.
                    iv.setImageResource(R.drawable.shape_emoticon_dot_n);
                } else {
                    iv.setVisibility(View.GONE);
                }
                if (i == selected) {
                    iv.setImageResource(R.drawable.shape_emoticon_dot_s);
                }
            }
        }
    }
}
