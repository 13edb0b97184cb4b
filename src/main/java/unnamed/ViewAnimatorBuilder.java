/*
 * Fluent builder that plays a one-time entrance animation on a view, chosen by AnimationType. The
 * setters store settings and return the builder, and start checks the target, then builds and
 * starts an AnimatorSet from those settings.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ViewAnimatorBuilder {
    private Animator animator;
    /**
     * By default the builder fades in over 300 ms.
     */
    private AnimationType type = AnimationType.ALPHA;
    private int duration = 300;
    private View target;
    private Interpolator interpolator;

    public ViewAnimatorBuilder setType(AnimationType type) {
        this.type = type;
        return this;
    }

    public ViewAnimatorBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimatorBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimatorBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    public void start() {
        // buildAnimator keeps its set in a local variable, so this field stays null and every
        // start builds and starts a new set.
        if(this.animator != null) {
            this.animator.start();
        } else {
            if(this.target == null) {
                // A target is required before anything is built.
                throw new IllegalArgumentException("You must set a target view!");
            }

            this.buildAnimator(this.type);
        }

    }

    private void buildAnimator(AnimationType type) {
        AnimatorSet set = new AnimatorSet();
        switch(type) {
            case ALPHA:
                set.play(ObjectAnimator.ofFloat(this.target, "alpha", new float[]{0.7F, 1.0F}));
                break;
            case SCALE:
                set.playTogether(ObjectAnimator.ofFloat(this.target, "scaleX", new float[]{0.6F, 1.0F}), ObjectAnimator.ofFloat(this.target, "scaleY", new float[]{0.6F, 1.0F}));
                break;
            case SLIDE_FROM_BOTTOM:
                // Measured height is 0 before the view is measured, in which case there is no
                // visible slide.
                set.play(ObjectAnimator.ofFloat(this.target, "translationY", new float[]{this.target.getMeasuredHeight(), 0.0F}));
                break;
            case SLIDE_FROM_LEFT:
                // Starts a full root-view width off to the left, so the view enters from off
                // screen.
                set.play(ObjectAnimator.ofFloat(this.target, "translationX", new float[]{-this.target.getRootView().getWidth(), 0.0F}));
                break;
            case SLIDE_FROM_RIGHT:
                set.play(ObjectAnimator.ofFloat(this.target, "translationX", new float[]{this.target.getRootView().getWidth(), 0.0F}));
        }

        if(this.interpolator != null) {
            set.setInterpolator(this.interpolator);
        }

        // The duration on the set applies to each child animator.
        set.setDuration(this.duration);
        set.start();
    }

}
