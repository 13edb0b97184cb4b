/*
 * Drag reports deltas, fling its start and velocity, scale a factor about a focus point.
 */
package unnamed;

/**
 * ScaleDragDetector 识别出的缩放、拖动和快速滑动手势。
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
