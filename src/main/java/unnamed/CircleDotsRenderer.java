/*
 * Draws a loading spinner of eight dots on a ring and animates each dot's size and opacity in a
 * staggered wave. The animator callbacks write into the scales and alphas arrays and request a
 * redraw, and draw reads those arrays on each frame to size and fade every dot.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class CircleDotsRenderer extends LoadingRenderer {

    /**
     * Index i is the dot at angle i × 45°; every dot starts at full size and opacity until its
     * animation runs.
     */
    float[] scales = {1, 1, 1, 1, 1, 1, 1, 1};
    int[] alphas = {255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // getTargetWidth returns an int, so the division truncates (width 95 gives radius 9); the
        // ring radius width/2 - circleRadius keeps each dot inside the view.
        float circleRadius = getTargetWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // Translating to the dot's center before scaling makes each dot shrink around its own
            // center.
            Point2 point = getDotPosition(getTargetWidth(), getTargetHeight(), getTargetWidth()/2 - circleRadius, (Math.PI / 4) * i);
            canvas.translate(point.x, point.y);
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, circleRadius, paint);
            canvas.restore();
        }
    }

    /**
     * The angle is in radians, 0 points right, and it turns clockwise on screen because y grows
     * downward: width 100, radius 40 and π/2 give (50, 90).
     */
    Point2 getDotPosition(int width, int height, float radius, double angle) {
        return new Point2((float) (width / 2 + radius * Math.cos(angle)),
                (float) (height / 2 + radius * Math.sin(angle)));
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // Each dot starts 120 ms after the previous one for the first seven, so the wave moves
        // around the ring; only the first eight entries are read.
        int[] delays = new int[]{0, 120, 240, 360, 480, 600, 720, 780, 840};
        for (int i = 0; i < 8; i++) {
            final int index = i;

            // Shrinks to 0.4 and back over 1000 ms, and -1 (ValueAnimator.INFINITE) repeats it
            // forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidateTarget();
                }
            });
            // The animators start here, so a later START action skips them because they are
            // already running.
            scaleAnim.start();

            // Fades to alpha 77 and back, in step with the scale animation.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    invalidateTarget();
                }
            });
            alphaAnim.start();

            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }

    final class Point2 {
        public float x;
        public float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
