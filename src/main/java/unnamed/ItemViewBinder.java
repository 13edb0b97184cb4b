/*
 * Base for binders that create and fill RecyclerView holders for indexable items. viewType starts
 * at -1, and enabled starts as true.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class ItemViewBinder<T extends IndexableItem> {

    private OnItemClickListener listener;

    private int viewType;

    private boolean enabled;

    public OnItemClickListener getListener() {
        return listener;
    }

    public ItemViewBinder() {
        this.viewType = -1;
        this.enabled = true;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, T item);
}
