/*
 * Base for spinner renderers: subclasses supply draw and createAnimators, and this class keeps the
 * target view and the list of animators. setTarget must come before any size query or redraw
 * request, since they read the target; initAnimators stores the list that controlAnimators then
 * starts, ends or cancels.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class LoadingRenderer {

    public enum AnimatorAction {START, END, CANCEL}

    private View target;
    private List<Animator> animators;

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimators();

    public void setTarget(View target) {
        this.target = target;
    }

    public int getTargetWidth() {
        return target.getWidth();
    }

    public int getTargetHeight() {
        return target.getHeight();
    }

    public void invalidateTarget() {
        // postInvalidate can be called from any thread, so animator callbacks can request a redraw
        // directly.
        target.postInvalidate();
    }

    public void initAnimators() {
        animators = createAnimators();
    }

    public void controlAnimators(AnimatorAction action) {
        // Before initAnimators runs, every action is ignored.
        if (animators == null) {
            return;
        }
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            // Running state is checked so START only starts stopped animators and END or CANCEL
            // only touch running ones.
            boolean isRunning = animator.isRunning();
            switch (action) {
                case START:
                    if (!isRunning) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isRunning) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isRunning) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }
}
