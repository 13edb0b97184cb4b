/*
 * setProgress stores a clamped volatile value and requests a redraw with postInvalidate, which is
 * what lets it be called off the UI thread. onDraw reads that value to size the arc. The gradient
 * shader depends on the view's centre, so it is built in onSizeChanged, or in setColors once the
 * view has a width. Before that, setColors only clears the shader and leaves the plain white arc
 * paint.
 */
package com.qk.butterfly.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress from 0 to 100, drawn clockwise from the top over a faint full ring. setColors
 * paints the arc with a gradient along the ring. setProgress may be called from any thread.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int[] colors;
    private volatile int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring and the arc share a 3dp stroke; at density 2 that is 6 pixels.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        arcPaint.setShader(null);
        if (getWidth() > 0) {
            updateShader();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        if (colors == null || colors.length == 0) {
            return;
        }
        // SweepGradient needs at least two colours, so a single colour is doubled into a flat
        // gradient.
        int[] shaderColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        SweepGradient gradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f, shaderColors, null);
        // The gradient starts at the top, where the arc starts.
        Matrix rotate = new Matrix();
        rotate.setRotate(-90, getWidth() / 2f, getHeight() / 2f);
        gradient.setLocalMatrix(rotate);
        arcPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the padded area; a 6px stroke
        // is inset 3px on every side.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(arcRect, trackPaint);
        // Progress 25 sweeps 360 * 25 / 100 = 90 degrees, from -90 (the top) to 0 (the right).
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, arcPaint);
    }
}
