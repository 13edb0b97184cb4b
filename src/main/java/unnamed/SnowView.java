/*
 * Animates falling, spinning snowflake bitmaps over the view. A repeating ValueAnimator is used
 * only as a frame tick: each update moves every flake by its speed times the wall-clock time since
 * the last frame, wraps flakes that fall past the bottom back above the top, and asks for a
 * redraw. onDraw rotates each bitmap about its own centre and draws it at its position. A size
 * change clears all flakes and restarts the clock, and flakes are added through addSnowflakes,
 * which sizes them to the current width.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.qk.butterfly.R;

import java.util.ArrayList;

/**
 * 内部包括雪花集合，动画，绘图
 * 绘图过程需要改变旋转角度和平移
 */
public class SnowView extends View {

    /**
     * Count of flakes moved and drawn; both loops run up to this value rather than the list size.
     */
    private int snowCount = 0;

    ArrayList<Snowflake> snowflakes = new ArrayList<>();
    ValueAnimator animator;
    Matrix matrix = new Matrix();
    int[] snowDrawables = new int[]{
            R.drawable.ic_snow1,
            R.drawable.ic_snow2,
            R.drawable.ic_snow3,
            R.drawable.ic_snow4
    };
    long startTime;
    long lastFrameTime;
    private Context context;

    public SnowView(Context context) {
        super(context);
        this.context = context;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The animated values are never read; the 500 ms duration and infinite repeat only keep
        // update callbacks coming.
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Elapsed seconds since the last frame; a flake falling 100 px/s moves 1.6 px over
                // a 16 ms frame.
                float dt = (now - lastFrameTime) / 1000f;
                lastFrameTime = now;
                for (int i = 0; i < snowCount; i++) {
                    Snowflake snowflake = snowflakes.get(i);
                    snowflake.positionY = snowflake.positionY + snowflake.speedY * dt;
                    if (snowflake.positionY > getHeight()) {
                        // Puts the flake just above the top edge by its own height so it slides
                        // back into view instead of popping in.
                        snowflake.positionY = 0 - snowflake.height;
                    }
                    snowflake.rotation += snowflake.rotationSpeed * dt;
                }
                invalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clears all flakes on each size change; the call below adds zero, so new flakes come only
        // from later addSnowflakes calls.
        snowflakes.clear();
        snowCount = 0;
        addSnowflakes(0);

        animator.cancel();
        // Resets the frame clock so the first update after a restart does not apply a large time
        // step.
        lastFrameTime = startTime = System.currentTimeMillis();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < snowCount; i++) {
            Snowflake snowflake = snowflakes.get(i);
            // Moves the bitmap's centre to the origin, rotates, then moves it to the flake's
            // position, so each flake turns about its own centre.
            matrix.setTranslate(-snowflake.width / 2, -snowflake.height / 2);
            matrix.postRotate(snowflake.rotation);
            matrix.postTranslate(snowflake.positionX + snowflake.width / 2,
                    snowflake.positionY + snowflake.height / 2);
            canvas.drawBitmap(snowflake.bitmap, matrix, null);
        }
    }

    public void addSnowflakes(int count) {
        // The limit is checked before adding, so a call while the count is 50 or below still adds
        // the full count and can go past 50.
        if (snowCount <= 50) {
            for (int i = 0; i < count; i++)
                snowflakes.add(Snowflake.create(
                        getWidth(), snowDrawables[i % snowDrawables.length], context));
            snowCount += count;
        }
    }

    public void start() {
        // Resets the frame clock so time spent stopped is not applied as one large step.
        lastFrameTime = startTime = System.currentTimeMillis();
        if (!animator.isRunning())
            animator.start();
    }

    public void stop() {
        if (animator.isRunning())
            animator.cancel();
        // The animator and its listener stay, so start runs the view again.
    }

    public boolean isRunning() {
        if (animator == null)
            return false;
        return animator.isRunning();
    }
}
