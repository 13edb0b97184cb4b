/*
 * Callback receiving a clicked row's view, position and item.
 */
package unnamed;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
