/*
 * Zoom and pan live in a single matrix that the gesture callbacks change and that onDraw
 * concatenates onto the canvas. The drawee hierarchy therefore always lays out the plain fitted
 * image. Each scale or drag is followed by keepInBounds, which resets the matrix at 1x and
 * otherwise shifts the photo so it fills or centres in the view. getDisplayRect rebuilds the
 * fitted rectangle from the size recorded by the controller listener and maps it through the
 * matrix. That rectangle drives tap hit-testing and bounds. Every touch goes to the scale-drag
 * detector and then to the platform gesture detector.
 */
package com.qk.butterfly.image.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import unnamed.OnGestureListener;
import unnamed.PhotoTapListener;
import unnamed.ScaleDragDetector;
import unnamed.ViewTapListener;

/**
 * Fresco image that can be pinched and double-tapped between 1x and 3x and dragged while zoomed.
 * The image is fitted to the view; zoom and pan are a matrix applied when drawing. A tap on the
 * image goes to the photo tap listener, a tap beside it to the view tap listener, and a long
 * press to the view's long-click listener. While the image is not zoomed, drags are left to the
 * parent pager.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    /**
     * The scale is read back from the matrix's x scale. keepInBounds turns anything at or below
     * MIN_SCALE into the identity matrix.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix zoomMatrix = new Matrix();
    /**
     * Reused and returned by getDisplayRect, so the next call overwrites a rectangle it returned
     * earlier.
     */
    private final RectF rect = new RectF();
    /**
     * Zero until the final image is set, and zero makes getDisplayRect return null.
     */
    private int imageWidth;
    private int imageHeight;
    private ScaleDragDetector scaleDragDetector;
    private GestureDetector gestureDetector;
    private PhotoTapListener photoTapListener;
    private ViewTapListener viewTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getDisplayRect repeats FIT_CENTER's arithmetic, so changing the scale type would put
        // taps and bounds off the drawn image.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scaleDragDetector = new ScaleDragDetector(getContext(), new OnGestureListener() {
            @Override
            public void onDrag(float dx, float dy) {
                // At 1x the drag is ignored here, leaving it to the parent.
                if (getScale() > MIN_SCALE) {
                    zoomMatrix.postTranslate(dx, dy);
                    keepInBounds();
                    invalidate();
                }
            }

            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                // Clamps the product, then scales by only the ratio still needed. At 2.5x with a
                // pinch factor of 1.5, the target 3.75 is clamped to 3, so the matrix is scaled by
                // 3 / 2.5 = 1.2 about the focus point.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * scaleFactor));
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, focusX, focusY);
                keepInBounds();
                invalidate();
            }

            @Override
            public void onScaleEnd() {
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF photo = getDisplayRect();
                // While the size is unknown, the rectangle is null and the tap goes to the view
                // listener. A tap on the photo with no photo listener returns false and does not
                // fall through to the view listener.
                if (photo != null && photo.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        // The position is a fraction of the shown photo: 0,0 at its top-left and
                        // 1,1 at its bottom-right, at any zoom.
                        photoTapListener.onPhotoTap(PhotoDraweeView.this,
                                (e.getX() - photo.left) / photo.width(), (e.getY() - photo.top) / photo.height());
                        return true;
                    }
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom returns to 1x; otherwise it zooms to 3x about the tap. From 1.5x the
                // factor is 1 / 1.5, and keepInBounds then resets the matrix, clearing the
                // leftover pan.
                float target = getScale() > MIN_SCALE ? MIN_SCALE : MAX_SCALE;
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, e.getX(), e.getY());
                keepInBounds();
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * Loads the photo and resets the zoom.
     */
    public void setPhotoUri(Uri uri) {
        // Cleared before loading, so the previous photo's size and zoom do not apply to the new
        // one while it loads.
        zoomMatrix.reset();
        imageWidth = 0;
        imageHeight = 0;
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Without image info the size stays zero, and taps and bounds fall back as
                        // if the size were unknown.
                        if (imageInfo != null) {
                            imageWidth = imageInfo.getWidth();
                            imageHeight = imageInfo.getHeight();
                        }
                    }
                })
                .build());
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only the x scale is read. Every postScale here uses equal factors and translation leaves
        // the scale unchanged, so it stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the photo is drawn, zoom included; null until its size is known.
     */
    private RectF getDisplayRect() {
        // The content box inside the padding, which is where FIT_CENTER places the image.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        // Uses the smaller ratio. A 2000×1000 image in a 1000×1000 box gets fit 0.5, is drawn
        // 1000×500 with its top at 250, and is then mapped through the zoom.
        float fit = Math.min((float) width / imageWidth, (float) height / imageHeight);
        float w = imageWidth * fit;
        float h = imageHeight * fit;
        float left = getPaddingLeft() + (width - w) / 2;
        float top = getPaddingTop() + (height - h) / 2;
        rect.set(left, top, left + w, top + h);
        zoomMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the zoomed photo covering the view where it is large enough, and centred where not.
     */
    private void keepInBounds() {
        // This also snaps back a scale that float division has left slightly under 1 and drops any
        // pan.
        if (getScale() <= MIN_SCALE) {
            zoomMatrix.reset();
            return;
        }
        RectF photo = getDisplayRect();
        // Before the image size is known, the whole view stands in for the photo's bounds.
        if (photo == null) {
            photo = new RectF(0, 0, getWidth(), getHeight());
            zoomMatrix.mapRect(photo);
        }
        float dx = 0;
        float dy = 0;
        // Handled per axis. A photo no wider than the view is centred. A wider one is shifted so
        // no gap shows at either edge: in a view 1000 wide, a photo spanning 100 to 2100 gets dx =
        // -100.
        if (photo.width() <= getWidth()) {
            dx = (getWidth() - photo.width()) / 2 - photo.left;
        } else if (photo.left > 0) {
            dx = -photo.left;
        } else if (photo.right < getWidth()) {
            dx = getWidth() - photo.right;
        }
        if (photo.height() <= getHeight()) {
            dy = (getHeight() - photo.height()) / 2 - photo.top;
        } else if (photo.top > 0) {
            dy = -photo.top;
        } else if (photo.bottom < getHeight()) {
            dy = getHeight() - photo.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            // Zoomed in, the drag moves the photo; at 1x the pager may take it to swipe pages.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        scaleDragDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event, so this view receives the rest of the gesture that both
        // detectors need.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The zoom is applied to the canvas, so super draws the fitted image scaled and moved.
        // Restoring the canvas afterwards keeps the zoom off anything drawn later.
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
