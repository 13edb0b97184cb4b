/*
 * Draws a small loading animation by handing one shared fill Paint to a LoadingRenderer, chosen by
 * an integer id read from the view's XML attributes. Construction reads the id and the color,
 * builds the paint, creates the renderer and points it at this view. The first layout pass
 * initialises the renderer's animators. After that, visibility changes and window attach or detach
 * start, end or cancel them. Drawing is handed entirely to the renderer.
 */
package com.qk.butterfly.main.adapter.recyclerview.progressindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qk.butterfly.R;

import unnamed.LoadingRenderer;
import unnamed.RoundRectDotsRenderer;

public class AVLoadingIndicatorView extends View {

    Paint paint;
    LoadingRenderer indicator;//绘制者对象
    int indicatorId;//绘制者ID
    int indicatorColor;//绘制颜色

    /**
     * Makes onLayout initialise the renderer's animators on the first layout pass only, not on
     * every relayout.
     */
    private boolean hasLaidOut;//是否绘制布局标记

    public AVLoadingIndicatorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Attribute index 0 is the renderer id, which defaults to 23, and index 1 is the paint
        // color. The array is recycled right after both reads.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.a);
        indicatorId = typedArray.getInt(0, 23);
        indicatorColor = typedArray.getColor(1, -0x1);
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        createIndicator();
    }

    /**
     * Sets the indicator id.
     *
     * @param index The indicator id.
     */
    public void setIndicatorId(int index) {
        // Rebuilds the renderer for the new id but does not call initAnimators. In this class that
        // call happens only on the first layout.
        indicatorId = index;
        createIndicator();
    }

    /**
     * Set indicator color, the format is 0xAARRGGBB
     *
     * @param color The indicator color.
     */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        paint.setColor(indicatorColor);
        // The renderer draws with this same Paint object, so changing its color and invalidating
        // is enough for the next onDraw to use the new color.
        invalidate();
    }

    private void createIndicator() {

        // Only id 23 creates a renderer. For any other id, the object already in the field is the
        // one that gets retargeted.
        if (indicatorId == 23) {
            indicator = new RoundRectDotsRenderer();
        }
        indicator.setTarget(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides default to 30 dp, so the view stays square unless the parent imposes
        // different sizes.
        setMeasuredDimension(measureDimension(dpToPx(30), widthMeasureSpec), measureDimension(dpToPx(30), heightMeasureSpec));
    }

    private int measureDimension(int defaultSize, int measureSpec) {

        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the default at it, and UNSPECIFIED keeps
        // the default. At density 2 the default is 60 px: AT_MOST 40 gives 40, and AT_MOST 100
        // gives 60.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }

        return result;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!hasLaidOut) {
            hasLaidOut = true;
            startIndicator();
        }
    }

    @Override
    public void setVisibility(int v) {

        // Animators are switched only when visibility actually changes, so repeated calls with the
        // same value do nothing.
        if (getVisibility() != v) {
            super.setVisibility(v);
            if (v == GONE || v == INVISIBLE) {
                indicator.controlAnimators(LoadingRenderer.AnimatorAction.END);
            } else {
                indicator.controlAnimators(LoadingRenderer.AnimatorAction.START);
            }
        }

    }

    @Override

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animators are cancelled on detach, and onAttachedToWindow sends START again when the
        // view is reattached.
        indicator.controlAnimators(LoadingRenderer.AnimatorAction.CANCEL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        indicator.controlAnimators(LoadingRenderer.AnimatorAction.START);
    }

    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    void startIndicator() {
        indicator.initAnimators();
    }

    private int dpToPx(int dp) {
        // The cast truncates: 30 dp at density 1.5 is 45 px, while at density 1.33 it gives 39 px
        // (39.9 truncated).
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
