package com.qk.butterfly.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The countdown ring around the gift-hit button. The ring is split into equal segments; after
 * start they go out one by one, clockwise from the top, until the ring is empty when the
 * duration is over.
 */
public class LiveGiftHitView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int size;
    private int segments = 1;
    private int sweepAngle = 360;
    private long duration = 1000;
    /** Fraction of the duration still left, 1 at start and 0 at the end. */
    private float remain;
    private ValueAnimator animator;

    public LiveGiftHitView(Context context) {
        this(context, null);
    }

    public LiveGiftHitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param ringColor  colour of the thin full ring underneath
     * @param arcColor   colour of the segments still left
     * @param size       diameter in pixels
     * @param ringWidth  width of the thin ring in pixels
     * @param arcWidth   width of the segments in pixels
     * @param segments   number of segments, one going out per duration / segments
     * @param sweepAngle degrees the whole ring covers
     * @param duration   milliseconds from full to empty
     */
    public void setup(int ringColor, int arcColor, int size, int ringWidth, int arcWidth,
                      int segments, int sweepAngle, long duration) {
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(ringWidth);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeWidth(arcWidth);
        this.size = size;
        this.segments = Math.max(1, segments);
        this.sweepAngle = sweepAngle;
        this.duration = duration;
        requestLayout();
        invalidate();
    }

    /**
     * Fills the ring and starts the countdown again.
     */
    public void start() {
        stop();
        remain = 1f;
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remain = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        remain = 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size > 0) {
            setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(ringPaint.getStrokeWidth(), arcPaint.getStrokeWidth()) / 2;
        float diameter = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        arcRect.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(arcRect, -90, sweepAngle, false, ringPaint);
        // Segments still lit: all of them at start, none once the time is up.
        int lit = (int) Math.ceil(remain * segments);
        float segmentAngle = (float) sweepAngle / segments;
        float gap = segments > 1 ? Math.min(4f, segmentAngle / 4) : 0f;
        for (int i = segments - lit; i < segments; i++) {
            canvas.drawArc(arcRect, -90 + i * segmentAngle + gap / 2, segmentAngle - gap, false, arcPaint);
        }
    }
}
