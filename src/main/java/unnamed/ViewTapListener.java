package unnamed;

import android.view.View;

/**
 * Tap anywhere on the view, in view coordinates.
 */
public interface ViewTapListener {
    void onViewTap(View view, float x, float y);
}
