package unnamed;

import android.view.View;

/**
 * Tap on the photo itself. x and y are the tap position as fractions of the photo's width and
 * height.
 */
public interface PhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
