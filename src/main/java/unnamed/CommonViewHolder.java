/*
 * RecyclerView holder that caches child views by id in a SparseArray, so a repeated lookup skips
 * findViewById. Its setters look up the view, apply a value and return the holder so calls can be
 * chained.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private Context context;

    public CommonViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * The cast is unchecked, so the caller's type must match the real view or a ClassCastException
     * occurs at the assignment. An id that is not found caches null, and since null counts as
     * absent the lookup is tried again on the next call.
     */
    public <TView extends View> TView findView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        return (TView) view;
    }

    /**
     * The view under viewId must be a TextView, or the cast throws.
     */
    public CommonViewHolder setText2(int viewId, CharSequence text) {
        ((TextView) this.findView(viewId)).setText(text);
        return this;
    }

    /**
     * Replaces any click listener already on that view.
     */
    public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        this.findView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Replaces any long-click listener already on that view.
     */
    public CommonViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        this.findView(viewId).setOnLongClickListener(listener);
        return this;
    }

}
