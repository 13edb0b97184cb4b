/*
 * Shows a list of views as an endlessly looping banner that advances itself on a timer, draws
 * page-indicator dots and reports taps on the current page. The adapter reports a huge page count
 * and maps each page index onto the list modulo its size, and the pager starts deep inside that
 * range so it can be swiped either way. A touch listener tracks whether a finger is down or has
 * just lifted, and a Handler-driven loop reads those flags to skip ticks around user interaction.
 * The pager's private scroller is replaced through reflection so that drag-released and
 * programmatic page changes animate for different, fixed durations.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends ViewPager{
    public static final String TAG = "ajm";

    /**
     * 声明自己的Scroller 为了解决速度问题
     * 因为需要根据手指滚动速度的变化，区分item滚动时间
     */
    private FixedSpeedScroller scroller;

    /**
     * item的停留时间，即自动轮播的时间间隔
     */
    private final int autoPlayInterval = 3000;

    /**
     * item的手指滑动时滑动动画时间
     */
    private int pageScrollDuration;

    /**
     * item的松开手指时滑动动画时间
     */
    private int settleScrollDuration;

    private Handler handler;
    private List<View> items;
    /**
     * Last positive delay passed to scheduleAutoPlay; it stays zero until then, so attaching to a
     * window starts no auto-play before startAutoPlay or scheduleAutoPlay has been called.
     */
    private int interval;
    private BannerClickListener clickListener;

    /**
     * 是否正在触摸
     */
    public boolean isTouching;

    /**
     * 是否是用户滑动过
     */
    public boolean isUserSwiped;

    /**
     * 自定义BannerViewPager
     * @param context           上下文
     * @param clickListener     点击事件处理接口
     * @param items             ViewPager的item view数据
     * @param dots              ViewPager下方的小圆点
     * @param normalRes         小圆点正常状态下drawable
     * @param selectedRes       小圆点被选中状态下drawable
     */
    public BannerViewPager(Context context, BannerClickListener clickListener, List<View> items, View[] dots,
                           int normalRes, int selectedRes) {
        super(context);
        this.clickListener = clickListener;
        this.items = items;
        BasePagerAdapter adapter = new LoopPagerAdapter(items);
        setAdapter(adapter);
        // Starts far from page zero so the user can swipe backwards; with 3 items it starts at
        // page 3,000,000, and 3,000,000 % 3 = 0 makes the first item show.
        setCurrentItem(items.size() * 1000000);

        /**
         * 初始化ViewPager下方的小圆点
         */
        if (dots != null) {
            // Expects dots to hold at least as many views as there are items; the first item's dot
            // starts selected, and dots past the item count are hidden.
            for (int i = 0; i < items.size(); i++) {
                dots[i].setBackgroundResource(i == 0 ? selectedRes : normalRes);
                dots[i].setVisibility(View.VISIBLE);
            }
            for (int i = items.size(); i < dots.length; i++) {
                dots[i].setVisibility(View.GONE);
            }
        }
        /**
         * 添加当前item的页面切换监听
         * 主要是为了变换ViewPager下方的小圆点选中状态
         * 以及实时修改item滚动时间
         */
        this.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // Page indexes grow without bound, so the dot to select comes from the remainder;
                // with 3 items, page 3,000,004 selects dot 1.
                int realPosition = page % BannerViewPager.this.items.size();

                if (dots != null) {
                    for (int i = 0, l = dots.length; i < l; i++) {
                        dots[i].setBackgroundResource(i == realPosition ? selectedRes : normalRes);
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Dragging switches the scroller to the short page duration, so the settle after a
                // finger is released also uses it; going idle restores the longer settle duration,
                // which is then used by timed and programmatic page changes.
                switch (i)
                {
                    case SCROLL_STATE_IDLE:  //滚动结束
                        if (settleScrollDuration > 0)
                            setScrollDuration(settleScrollDuration);
                        break;
                    case SCROLL_STATE_DRAGGING:  //手指划动
                        if (pageScrollDuration > 0)
                            setScrollDuration(pageScrollDuration);
                        break;
                    case SCROLL_STATE_SETTLING://手指放开
                        break;
                }
            }
        });

        this.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state: the direction is decided once, on the first move event after a
            // down, and reused for the rest of that gesture.
            boolean gestureStarted;
            boolean horizontal;

            float downX, downY;
            final float touchSlop = 10;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        gestureStarted = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Marks the release as user interaction so the next auto-play tick is
                        // skipped instead of advancing right after the user's swipe.
                        if (isTouching) {
                            isTouching = false;
                            isUserSwiped = true;
                            float upX = event.getX();
                            float upY = event.getY();
                            // Counts as a tap only when the finger moved under 10 pixels on both
                            // axes between down and up.
                            if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
                                if (BannerViewPager.this.clickListener != null)
                                    BannerViewPager.this.clickListener.onBannerClick(getRealPosition());
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!gestureStarted) {
                            gestureStarted = true;
                            float curX = event.getX();
                            float curY = event.getY();
                            float dx = Math.abs(curX - downX);
                            float dy = Math.abs(curY - downY);
                            // A move is horizontal only if it is clearly wider than tall; dx 20
                            // and dy 10 gives 14 > 10, so horizontal, while dx 20 and dy 15 gives
                            // 14 < 15, so vertical.
                            if (dx * 0.7 > dy) {
                                horizontal = true;
                            } else {
                                horizontal = false;
                            }
                        }
                        // On horizontal gestures, stops ancestors from intercepting the touch
                        // stream so that a vertically scrolling parent does not take over the
                        // swipe.
                        requestDisallowInterceptTouchEvent(horizontal);
                        break;
                }
                // Returns false so the ViewPager still receives every event and performs its own
                // dragging.
                return false;
            }
        });

        // Default durations: 200 ms for swipes released by the finger, 550 ms for other page
        // changes.
        setScrollDurations(200, 550);
    }

    /**
     * 获得当前的View位置
     */
    public int getRealPosition() {
        // Same modulo mapping as the adapter, so the list must not be empty.
        return getCurrentItem() % items.size();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms auto-play after a detach and reattach, using the delay stored by the last
        // scheduling call.
        scheduleAutoPlay(interval);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    public void startAutoPlay() {
        scheduleAutoPlay(autoPlayInterval);
    }

    public void scheduleAutoPlay(final int delay) {
        if (delay <= 0) {
            return;
        }
        interval = delay;
        if (handler == null) {
            handler = new Handler();
        } else {
            // Drops any pending tick so repeated calls never leave two timer loops running.
            handler.removeCallbacksAndMessages(null);
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Re-posts the next tick before the checks below, so the loop keeps running
                // through ticks that are skipped.
                scheduleAutoPlay(delay);
                if (isTouching) {
                    return;
                }
                // Skips exactly one tick after a touch ends, then clears the flag so the following
                // tick advances again.
                if (isUserSwiped) {
                    isUserSwiped = false;
                    return;
                }
                setCurrentItem(getCurrentItem() + 1);
            }
        }, delay);
    }

    public void stopAutoPlay() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Clears pending ticks, then steps one page forward and back, ending on the same page
            // index.
            setCurrentItem(getCurrentItem() + 1);
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    /**
     * 设置item滚动的时间
     */
    public void setScrollDurations(int pageScrollDuration, int settleScrollDuration)
    {
        this.pageScrollDuration     = pageScrollDuration; //手指滑动的scroller的时间
        this.settleScrollDuration   = settleScrollDuration;//手指放开时scroller的时间
        // The settle duration is applied at once because that is the value used while idle.
        setScrollDuration(settleScrollDuration);
    }

    public void setScrollDuration(int duration) {
        try {
            if (scroller == null) {
                Field mScroller;
                // Replaces the ViewPager's private scroller field once; later calls only change
                // the duration stored on that same scroller.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new FixedSpeedScroller(getContext(), new LinearInterpolator());
                scroller.setDuration(duration);
                mScroller.set(this, scroller);
            } else {
                scroller.setDuration(duration);
            }
        } catch (Exception e) {
            // On any reflection failure the error is printed and the pager keeps its own scroller,
            // so the durations have no effect.
            e.printStackTrace();
        }
    }

    class LoopPagerAdapter extends BasePagerAdapter
    {
        private List<View> views;

        public LoopPagerAdapter(List<View> views) {
            // A list of exactly two views is copied into a new list; other lists are kept as
            // passed in.
            if (views.size() == 2) {
                this.views = new ArrayList<>();
                this.views.addAll(views);
            } else {
                this.views = views;
            }
        }

        public int getCount() {
            // Reports an effectively endless count so the pager never reaches a last page; index k
            // shows view k % size.
            return Integer.MAX_VALUE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // destroyItem removes nothing, so an index that comes back hands addView a view that
            // already has a parent, which Android rejects with an exception; the catch swallows it
            // and the view already in place is returned.
            try {
                position = position % views.size();
                container.addView(views.get(position), 0);
            } catch (Exception e) {
            }
            return views.get(position);
        }

        /**
         * Left empty, so every view stays in the container for the pager's whole lifetime.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            
        }

    }


    /**
     * 自定义滚动惯性
     */
    class FixedSpeedScroller extends Scroller {

        private int duration = 300;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                int duration) {
            // Both overloads ignore the duration the ViewPager asks for and use the stored one, so
            // every scroll runs for a fixed time on the linear interpolator.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

}
