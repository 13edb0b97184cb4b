package com.qk.butterfly.utils.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CropOverlay;

/**
 * Shows the bitmap being cropped, fitted to the view, with the crop overlays on top. Dragging
 * inside an overlay moves it and dragging its edge resizes it; nothing moves while the activity
 * is saving.
 */
public class CropImageView extends ImageView {

    public CropImageActivity activity;
    public final List<CropOverlay> highlightViews = new ArrayList<>();

    /** Fits the bitmap into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** Extra scale and shift on top of the fit, such as centring. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;

    private CropOverlay motionOverlay;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * @param resetSupp true drops any extra scale and shift from the previous bitmap
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetSupp) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        fitBase();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Removes the bitmap without recycling it; the activity owns it.
     */
    public void clear() {
        setImageBitmap(null, true);
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centres the image on the chosen axes where it is smaller than the view, and closes gaps at
     * the edges where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    public void addHighlightView(CropOverlay overlay) {
        highlightViews.add(overlay);
        invalidate();
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Scales the bitmap down (never up past 2x) to fit the view, centred.
     */
    private void fitBase() {
        baseMatrix.reset();
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.min(Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight()), 2f);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2,
                (viewHeight - bitmap.getHeight() * scale) / 2);
    }

    /**
     * The first layout, or a size change, refits the bitmap and moves the overlays along.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
            for (CropOverlay overlay : highlightViews) {
                overlay.imageMatrix.set(getImageMatrix());
                overlay.resetCropRect();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity != null && activity.saving) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (CropOverlay overlay : highlightViews) {
                    int edge = overlay.hitTest(event.getX(), event.getY());
                    if (edge != CropOverlay.NONE) {
                        motionOverlay = overlay;
                        motionEdge = edge;
                        lastX = event.getX();
                        lastY = event.getY();
                        overlay.setMode(edge == CropOverlay.MOVE ? CropOverlay.Mode.Move : CropOverlay.Mode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionOverlay != null) {
                    motionOverlay.dragHandle(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (motionOverlay != null) {
                    motionOverlay.setMode(CropOverlay.Mode.None);
                    motionOverlay = null;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropOverlay overlay : highlightViews) {
            overlay.draw(canvas);
        }
    }
}
