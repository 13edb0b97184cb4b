/*
 * Base RecyclerView adapter over a list of items grouped under letter headers. The constructor
 * builds an index once, holding the header and item entries in display order plus a map from each
 * section letter to its header's position. Count, view type and binding all read that index, so a
 * changed item list needs a new adapter. Subclasses supply the header and item holders, and the
 * sticky header reuses the header methods.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter for IndexStickyView: the items are grouped under letter headers by IndexBuilder, and a
 * header built by the same code sticks at the top of the list.
 */
public abstract class IndexStickyAdapter<T extends IndexableItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared with each entry's getItemType to tell header rows from item rows.
     */
    private static final int TYPE_HEADER = 2000000;

    private final IndexBuilder.IndexResult<T> index;

    public IndexStickyAdapter(List<T> items) {
        // index is final and built only here; no method rebuilds it.
        index = IndexBuilder.buildIndex(items);
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, String firstLetter);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    /**
     * Header and item rows in display order.
     */
    public List<IndexEntry<T>> getIndexEntries() {
        return index.getEntries();
    }

    public IndexEntry<T> getIndexEntry(int position) {
        return index.getEntries().get(position);
    }

    /**
     * Position of the header of the section, or -1 when no item falls in it.
     */
    public int getPositionForSection(String section) {
        // A section with no items has no map entry, so it comes back as null and is returned as
        // -1.
        Integer position = index.getSectionPositions().get(section);
        return position == null ? -1 : position;
    }

    public RecyclerView.ViewHolder onCreateStickyHeader(RecyclerView parent) {
        return onCreateHeaderViewHolder(parent);
    }

    public void onBindStickyHeader(RecyclerView.ViewHolder holder, int position, String section) {
        onBindHeaderViewHolder(holder, position, section);
        // The visibility is set after the bind, so the sticky header shows even if
        // onBindHeaderViewHolder hid the view.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return index.getEntries().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's own type is the view type; onCreateViewHolder and onBindViewHolder branch
        // on the same value.
        return getIndexEntry(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_HEADER gets an item holder.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent) : onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IndexEntry<T> entry = getIndexEntry(position);
        if (entry.getItemType() == TYPE_HEADER) {
            // Header rows bind the entry's display name as the letter, and item rows bind the
            // entry's item.
            onBindHeaderViewHolder(holder, position, entry.getDisplayName());
        } else {
            onBindItemViewHolder(holder, position, entry.getItem());
        }
    }
}
