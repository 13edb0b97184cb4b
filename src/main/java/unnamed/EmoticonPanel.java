/*
 * Builds a paged emoticon picker: a ViewPager whose pages are 7-column grids, each backed by an
 * EmoticonAdapter given its page index and a page size of 20, plus a row of indicator dots. The
 * constructor only looks up the pager and the dot container, so setupPager must be called
 * afterwards to attach the adapter. Grid taps reach this panel's onItemClick, which forwards the
 * tapped EmoticonItem to the OnEmoticonClickListener. The static code and name arrays share the
 * same positions, and the length of the code array alone decides how many pages exist.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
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
import java.util.regex.Pattern;

public class EmoticonPanel implements AdapterView.OnItemClickListener {
    private Context context = null;
    private Resources resources = null;

    /**
     * Receives selected emoticons; when null, taps are ignored.
     */
    private OnEmoticonClickListener listener = null;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Created by setupPager and null until then.
     */
    private EmoticonPagerAdapter pagerAdapter;

    /**
     * Matches one bracketed token with no brackets inside, e.g. in "a [xy] b" it matches "[xy]";
     * for "[[xy]]" only the inner "[xy]" matches.
     */
    public static final Pattern EMOTICON_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]", Pattern.CASE_INSENSITIVE);


    public static final String[] EMOTICON_NAMES = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "\u4eb2\u4eb2",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
    };


    /**
     * Drawable resource per emoticon position, read by getEmoticonCode; its 53 entries set the
     * page count: 53 / 20 = 2 with remainder 13, so three pages.
     */
    public static final int[] EMOTICON_CODES = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.ic_emoticon_qinqin
    };


    /**
     * Returns the entry at position, or 0 for any index outside the array, e.g. -1 or 53.
     */
    public int getEmoticonCode(int position) {
        if (position >= 0 && position < EMOTICON_CODES.length) {
            return EMOTICON_CODES[position];
        }

        return 0;
    }


    /**
     * Bounds are checked against EMOTICON_CODES, so positions match getEmoticonCode; an
     * out-of-range position yields an empty string.
     */
    public String getEmoticonName(int position) {
        if (position >= 0 && position < EMOTICON_CODES.length) {
            return EMOTICON_NAMES[position];
        }

        return "";
    }

    /**
     * Only stores the collaborators and finds the two views; if a view is absent from contentView
     * the field stays null, which the later code checks before use.
     */
    public EmoticonPanel(Activity activity, View contentView, OnEmoticonClickListener listener) {
        super();
        context = activity;
        resources = context.getResources();
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_emotion);
        dotLayout = (LinearLayout) contentView.findViewById(R.id.v_emotion_dot);

        this.listener = listener;
    }

    /**
     * Creates a fresh adapter that also listens for page changes so the dots follow the current
     * page; passing this makes every grid's taps reach onItemClick.
     */
    public void setupPager() {
        pagerAdapter = new EmoticonPagerAdapter(this);

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pagerAdapter);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the tapped grid's adapter and is cast to EmoticonItem; a null item
        // produces no callback.
        EmoticonItem emoticon = (EmoticonItem) parent.getItemAtPosition(position);
        if (emoticon == null) {
            return;
        }

        if (listener != null) {
            listener.onEmoticonSelected(emoticon);
        }
    }

    /**
     * Callback for a chosen emoticon, invoked once per tap on a non-null grid item.
     */
    public interface OnEmoticonClickListener {
        public void onEmoticonSelected(EmoticonItem emoticon);
    }

    /**
     * Pager adapter over grid pages that also owns the indicator dots and redraws them on each
     * page selection.
     */
    class EmoticonPagerAdapter extends BasePagerAdapter
            implements ViewPager.OnPageChangeListener {

        /**
         * Dot views already added to dotLayout; the list only grows.
         */
        private List<ImageView> dots = new ArrayList<ImageView>();
        private AdapterView.OnItemClickListener listener;
        private LayoutInflater inflater;

        public EmoticonPagerAdapter(AdapterView.OnItemClickListener listener) {
            super();
            this.listener = listener;
            this.inflater = LayoutInflater.from(context);
            // Builds the dots at once so the first page is marked before any swipe.
            updateDots(0);
        }

        @Override
        public int getCount() {
            // Ceiling division of the emoticon count by the page size of 20: 40 entries give 2
            // pages, 41 give 3.
            int count = EMOTICON_CODES.length / 20;
            if (EMOTICON_CODES.length % 20 > 0) {
                count++;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates a new grid; no view is reused, and destroyItem removes it again.
            GridView gridView = (GridView) inflater.inflate(R.layout.item_chat_emoticon, null);
            gridView.setNumColumns(7);
            // The adapter receives the page index and the page size of 20 so it can take its slice
            // of positions.
            EmoticonAdapter adapter = new EmoticonAdapter(context, EmoticonPanel.this, position, 20);
            gridView.setAdapter(adapter);
            // Routes taps to the panel's onItemClick.
            gridView.setOnItemClickListener(listener);

            // The grid itself is returned as the page key, which the identity check in
            // isViewFromObject relies on.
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
            // Dots are 5dp squares with 5dp side margins; creation only tops up to getCount, so
            // repeated calls reuse the existing views.
            int dotSize = ScreenUtil.dpToPx(5);
            while (dots.size() < getCount()) {
                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dotSize, dotSize);
                param.setMargins(dotSize, 0, dotSize, 0);
                dotView.setLayoutParams(param);
                dotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dots.add(dotView);
                if (dotLayout != null) {
                    dotLayout.addView(dotView);
                }
            }

            // Every shown dot is reset to the normal drawable before the selected one is
            // overwritten, so one dot shows the selected drawable when selectedPosition is in
            // range; surplus dots are hidden, not removed.
            for (int i = 0; i < dots.size(); i++) {
                ImageView view = dots.get(i);
                if (i < getCount()) {
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(R.drawable.shape_emoticon_dot_n);
                } else {
                    view.setVisibility(View.GONE);
                }

                if (i == selectedPosition) {
                    view.setImageResource(R.drawable.shape_emoticon_dot_s);
                }
            }
        }
    }

}
