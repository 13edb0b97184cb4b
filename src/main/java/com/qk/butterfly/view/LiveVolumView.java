package com.qk.butterfly.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The speaking ripple behind a seat's avatar: while animating, a circle grows from the range's
 * smaller diameter to the larger one and fades, over and over. The background (mute or busy
 * icons) is set by the room view.
 */
public class LiveVolumView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minRadius;
    private float maxRadius;
    private float fraction;
    private ValueAnimator animator;

    public LiveVolumView(Context context) {
        this(context, null);
    }

    public LiveVolumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        setRange(40, 80);
    }

    /**
     * The ripple's diameters in dp, from the avatar's edge to the ripple's widest.
     */
    public void setRange(int minDiameterDp, int maxDiameterDp) {
        float density = getResources().getDisplayMetrics().density;
        minRadius = minDiameterDp * density / 2;
        maxRadius = maxDiameterDp * density / 2;
        invalidate();
    }

    /**
     * Starts the ripple; a running ripple goes on undisturbed.
     */
    public void startAnim() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float radius = minRadius + (maxRadius - minRadius) * fraction;
        paint.setAlpha((int) (120 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
