/*
 * Animates a TextView's scale between two layouts as a support-library transition. Both capture
 * callbacks record only scaleX under one key. createAnimator reads the start and end values,
 * defaulting a missing one to 1.0. It returns a ValueAnimator that writes each frame's value to
 * both scaleX and scaleY of the end view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class TextScaleTransition extends Transition {
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureScale(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureScale(transitionValues);
    }

    private void captureScale(TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            TextView textView = (TextView) transitionValues.view;
            transitionValues.values.put("android:textscale:scale", Float.valueOf(textView.getScaleX()));
        }
    }

    @Override
    public Animator createAnimator(ViewGroup viewGroup, final TransitionValues transitionValues, final TransitionValues transitionValues2) {
        // Returns null, meaning no animation, unless both ends are TextViews.
        if (transitionValues == null || transitionValues2 == null
                || !(transitionValues.view instanceof TextView)
                || !(transitionValues2.view instanceof TextView)) {
            return null;
        }
        final TextView textView = (TextView) transitionValues2.view;
        Map map = transitionValues.values;
        Map map2 = transitionValues2.values;
        float f = 1.0f;
        float floatValue = ((Float) (map.get("android:textscale:scale") != null ? map
                .get("android:textscale:scale") : Float.valueOf(1.0f))).floatValue();
        if (map2.get("android:textscale:scale") != null) {
            f = ((Float) map2.get("android:textscale:scale")).floatValue();
        }
        // Equal scales, including two missing values that both default to 1.0, need no animator.
        if (floatValue == f) {
            return null;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[] { floatValue, f });
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // scaleY follows the scaleX capture, so any different starting scaleY is
                // overwritten on the first frame.
                textView.setScaleX(floatValue);
                textView.setScaleY(floatValue);
            }
        });
        return ofFloat;
    }
}
