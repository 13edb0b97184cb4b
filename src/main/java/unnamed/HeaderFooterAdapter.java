/*
 * Base RecyclerView adapter that puts at most one header slot before the data items and one footer
 * slot after them. Each slot is a vertical LinearLayout that can hold any number of added views.
 * Subclasses return a layout resource id from getItemType and fill holders in convertItem.
 * getItemViewType gives each distinct layout id its own view type, and createItemViewHolder
 * inflates that layout again through the reverse map. Click listeners, item animations and grid
 * span sizes all work from the same header-offset position arithmetic.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    /**
     * Fixed types for the header and footer slots. Assigned item view types start at 264, so they
     * never reach these two values.
     */
    public static final int VIEW_TYPE_HEADER = 0x0010;
    public static final int VIEW_TYPE_FOOTER = 0x0011;
    protected final String tag = getClass().getSimpleName();
    /**
     * Public and held by reference, so outside changes to the list show up only after a notify
     * call.
     */
    public List<T> data;

    /**
     * Set only by the MyActivity constructor; it stays null with the Context constructor.
     */
    protected MyActivity activity;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Incremented before each use, so the first new item type gets 264, the second 265, and so on.
     */
    private int nextViewType = 263;
    /**
     * Maps an assigned view type back to the layout id that createItemViewHolder inflates;
     * itemTypeToViewType is its inverse. Both are filled together in getItemViewType.
     */
    private Map<Integer, Integer> viewTypeToItemType;
    private Map<Integer, Integer> itemTypeToViewType;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private AnimationType animationConfig;
    private int animDuration = 300; // ms
    private Interpolator interpolator;
    /**
     * When true, the configured animation plays on every bind, not only for positions beyond
     * lastAnimatedPosition.
     */
    private boolean animateOnce = false;
    /**
     * Starts at -1 so the item at adapter position 0 animates the first time it is bound.
     */
    private int lastAnimatedPosition = -1;
    private AnimatorCreator animatorCreator;
    private LinearLayout headerLayout;
    /**
     * When headerLayout is null, the cached layout is reused if present, so the same container and
     * its children come back instead of a new one.
     */
    private LinearLayout cachedHeaderLayout = null;
    private LinearLayout footerLayout;
    private LinearLayout cachedFooterLayout = null;
    private SpanSizeLookup spanSizeLookup;

    public HeaderFooterAdapter(Context context, List<T> data) {
        // A null list becomes an empty ArrayList. Otherwise the caller's list is used directly.
        this.data = data == null ? new ArrayList<>() : data;
        this.viewTypeToItemType = new HashMap<>();
        this.itemTypeToViewType = new HashMap<>();

        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public HeaderFooterAdapter(MyActivity myActivity) {
        this(myActivity,null);
        // Set after delegation because this(...) must be the first statement; the data starts as
        // an empty list.
        activity = myActivity;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * A null list is ignored and the current data is kept. Otherwise the given list replaces the
     * current one by reference and the whole adapter refreshes.
     */
    public void setData(List<T> list) {
        if (list == null) {
            return;
        }

        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list, which may be the caller's own list from the constructor or
     * setData.
     */
    public void addData(List<T> list) {
        if (list == null) {
            return;
        }

        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        this.data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops only the first element equal to row. Nothing is notified when the
     * row is absent.
     */
    public void removeItem(T row) {
        if(row == null){
            return;
        }
        if (this.data != null && this.data.contains(row)) {
            this.data.remove(row);
            notifyDataSetChanged();
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
        case VIEW_TYPE_HEADER:
            return new CommonViewHolder(headerLayout, context);

        case VIEW_TYPE_FOOTER:
            return new CommonViewHolder(footerLayout, context);

        default:
            // viewType must be one that getItemViewType assigned. The map lookup returns the
            // layout id inflated without attaching to parent, so RecyclerView can add the view
            // itself.
            CommonViewHolder viewHolder = new CommonViewHolder(inflater.inflate(viewTypeToItemType.get(viewType), parent, false), context);
            // Listeners are attached only when a holder is created, so listeners set later reach
            // only holders created afterwards.
            setItemListeners(viewHolder);
            return viewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 3 items: position 0 is the header, positions 1 to 3 are
        // items 0 to 2, and position 4 (3 + 1) is the footer.
        if (position < getHeaderCount()) {
            return VIEW_TYPE_HEADER;
        } else if (position >= data.size() + getHeaderCount()) {
            return VIEW_TYPE_FOOTER;
        } else {
            // Converts the adapter position into an index into data.
            position -= getHeaderCount();
            int itemType = getItemType(position, data.get(position));

            // The first time a layout id is seen it gets the next counter value, stored in both
            // directions.
            if (!itemTypeToViewType.containsKey(itemType)) {
                nextViewType++;
                itemTypeToViewType.put(itemType, nextViewType);
                viewTypeToItemType.put(itemTypeToViewType.get(itemType), itemType);
            }

            return itemTypeToViewType.get(itemType);
        }
    }

    public void bindItemViewHolder(CommonViewHolder holder, int position) {
        // Computes the view type again from the position, so it also assigns types the same way.
        switch (getItemViewType(position)) {
        case VIEW_TYPE_HEADER:
            break;

        case VIEW_TYPE_FOOTER:
            break;

        default:
            // Subclasses get the data item and its index without the header offset.
            convertItem(holder, getItem(position - getHeaderCount()), position - getHeaderCount());
            animateItem(holder);
            break;
        }
    }

    protected abstract int getItemType(int i, T t);

    /**
     * A custom animatorCreator takes priority and animates every bind, whatever the position.
     */
    protected final void animateItem(CommonViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        if (this.animatorCreator != null) {
            this.animatorCreator.createAnimator(holder.itemView).setDuration(this.animDuration).start();
        } else if (this.animationConfig != null && (this.animateOnce || adapterPosition > this.lastAnimatedPosition)) {
            new ViewAnimatorBuilder().setType(this.animationConfig).setTarget(holder.itemView).setDuration(this.animDuration).setInterpolator(this.interpolator).start();
            this.lastAnimatedPosition = adapterPosition;
        }
    }

    protected final void setItemListeners(final CommonViewHolder viewHolder) {
        if (this.itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = viewHolder.getAdapterPosition() - HeaderFooterAdapter.this.getHeaderCount() - 1;
                    HeaderFooterAdapter.this.itemClickListener.onItemClick(v, HeaderFooterAdapter.this.data.get(position), position);
                }
            });
        }
        if (this.itemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = viewHolder.getAdapterPosition() - HeaderFooterAdapter.this.getHeaderCount() - 1;
                    HeaderFooterAdapter.this.itemLongClickListener.onItemLongClick(v, HeaderFooterAdapter.this.data.get(position), position);
                    return true;
                }
            });
        }
    }

    public T getItem(int position) {
        return this.data.get(position);
    }


    @Override
    public int getItemCount() {
        // Headers and footers add one each at most. For example, 3 items with both slots give 5.
        return this.data.size() + getHeaderCount() + getFooterCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void addHeaderView(View header) {
        addHeaderViewAt(header, -1);
    }

    /**
     * The first header creates the container from the header view's context. An index at or beyond
     * the current child count becomes -1, which LinearLayout.addView treats as appending at the
     * end.
     */
    public void addHeaderViewAt(final View header, int index) {
        if (headerLayout == null) {
            if (cachedHeaderLayout == null) {
                headerLayout = new LinearLayout(header.getContext());
                headerLayout.setOrientation(LinearLayout.VERTICAL);
                headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cachedHeaderLayout = headerLayout;
            } else {
                headerLayout = cachedHeaderLayout;
            }
        }
        if (index >= headerLayout.getChildCount()) {
            index = -1;
        }

        headerLayout.addView(header, index);
        // A full refresh is needed because the first header adds a new slot at position 0 and
        // shifts every item down by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View header) {
        addFooterViewAt(header, -1);
    }

    /**
     * Works like addHeaderViewAt but for the footer container that follows the last item.
     */
    public void addFooterViewAt(View footer, int index) {
        if (footerLayout == null) {
            if (cachedFooterLayout == null) {
                footerLayout = new LinearLayout(footer.getContext());
                footerLayout.setOrientation(LinearLayout.VERTICAL);
                footerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cachedFooterLayout = footerLayout;
            } else {
                footerLayout = cachedFooterLayout;
            }
        }
        if (index >= footerLayout.getChildCount()) {
            index = -1;
        }

        footerLayout.addView(footer, index);
        notifyDataSetChanged();
    }

    /**
     * Returns 1 once any header view has been added, no matter how many views the container holds.
     */
    public int getHeaderCount() {
        return headerLayout == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerLayout == null ? 0 : 1;
    }

    protected abstract void convertItem(CommonViewHolder commonViewHolder, T t, int position);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizing is installed only when the RecyclerView already has a GridLayoutManager at
        // attach time, so the layout manager must be set before the adapter.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int finalPosition = position - 1; // view type is looked up one position back
                    int viewType = HeaderFooterAdapter.this.getItemViewType(finalPosition);
                    if (HeaderFooterAdapter.this.spanSizeLookup == null) {
                        // Header and footer slots fill the full row; items take 1 span unless a
                        // custom SpanSizeLookup is set. The custom lookup receives the position
                        // minus the header count.
                        return (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) ? gridLayoutManager.getSpanCount() : 1;
                    } else {
                        return (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) ? gridLayoutManager.getSpanCount() : HeaderFooterAdapter.this.spanSizeLookup.getSpanSize(gridLayoutManager, position - HeaderFooterAdapter.this.getHeaderCount());
                    }
                }
            });
        }
    }

    /**
     * When set, it supplies the animator for every bound item and overrides the built-in animation
     * config.
     */
    public interface AnimatorCreator {
        Animator createAnimator(View view);
    }

    /**
     * Receives the clicked data item and the index computed in setItemListeners.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T t, int i);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T t, int i);
    }

    /**
     * Receives the grid manager and a header-adjusted position, and returns that item's span size.
     */
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int i);
    }

}
