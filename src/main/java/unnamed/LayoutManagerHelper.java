/*
 * Static helpers that install a LinearLayoutManager, GridLayoutManager or
 * StaggeredGridLayoutManager on a RecyclerView, chosen by an integer layout type. All three scroll
 * vertically. When canScrolledVertically is false, an anonymous subclass overrides
 * canScrollVertically to return false, so the list no longer scrolls vertically on its own while
 * layout still works.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.qk.butterfly.view.activity.MyActivity;

public class LayoutManagerHelper {

    /**
     * Uses layout type 2, a GridLayoutManager with spanCount columns.
     */
    public static void setGridLayoutManager(MyActivity activity, RecyclerView recyclerView, boolean canScrolledVertically, int spanCount) {
        setLayoutManager(activity, recyclerView, canScrolledVertically, 2, spanCount);
    }

    /**
     * Uses layout type 1; the span count of 0 is ignored in that case.
     */
    public static void setLinearLayoutManager(MyActivity activity, RecyclerView recyclerView, boolean canScrolledVertically) {
        setLayoutManager(activity, recyclerView, canScrolledVertically, 1, 0);
    }

    /**
     * 设置 RecycleView 默认的 LayoutManager
     *
     * @param activity
     * @param recyclerView
     * @param canScrolledVertically 是否可垂直滚动
     * @param layoutType            (LinearLayoutManager  1)(GridLayoutManager 2)(StaggeredGridLayoutManager 3)
     * @param spanCount             GridLayoutManager 或 StaggeredGridLayoutManager 列数
     */
    public static void setLayoutManager(MyActivity activity, RecyclerView recyclerView, boolean canScrolledVertically, int layoutType, int spanCount) {
        // Any layoutType other than 1, 2 or 3 changes nothing and leaves the current layout
        // manager in place.
        switch (layoutType) {
            case 1:
                LinearLayoutManager linearLayoutManager;
                if (canScrolledVertically) {
                    linearLayoutManager = new LinearLayoutManager(activity);
                } else {
                    linearLayoutManager = new LinearLayoutManager(activity) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                }
                // Sets vertical orientation explicitly, which also covers the non-scrolling
                // subclass.
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 2:
                GridLayoutManager gridLayoutManager;
                if (canScrolledVertically) {
                    // spanCount is passed through unchecked, so the caller must supply a positive
                    // column count.
                    gridLayoutManager = new GridLayoutManager(activity, spanCount);
                } else {
                    gridLayoutManager = new GridLayoutManager(activity, spanCount) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                }
                recyclerView.setLayoutManager(gridLayoutManager);
                break;
            case 3:
                StaggeredGridLayoutManager staggeredGridLayoutManager;
                if (canScrolledVertically) {
                    // Unlike the other two cases, this one takes no context; spanCount sets the
                    // number of vertical columns.
                    staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                }
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                break;
        }
    }

}
