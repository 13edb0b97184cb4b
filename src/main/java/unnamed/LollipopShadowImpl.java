/*
 * Gives an image button its background and shadow using the platform's own elevation rather than
 * drawn shadows. setBackgroundDrawable builds a tinted shape, optionally layered over a border,
 * inside a ripple, and sets it on the view. onPaddingUpdated may later wrap that ripple in an
 * InsetDrawable. onElevationsChanged applies elevation and translation Z: directly from the
 * current state on API 21, and through a StateListAnimator on later versions. It then refreshes
 * padding, which getPadding sizes from elevation plus pressed translation Z.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LollipopShadowImpl extends ShadowImpl {

    /**
     * The ripple wrapped with the compat padding. It is rebuilt on every onPaddingUpdated while
     * compat padding is on.
     */
    private InsetDrawable insetDrawable;

    public LollipopShadowImpl(VisibilityAwareImageButton button,
                              ShadowConfig shadowConfig) {
        super(button, shadowConfig);
    }

    @Override
    void setBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
                            int rippleColor, int borderWidth) {
        // Wrap the shape drawable and apply the background tint and tint mode
        shapeDrawable = DrawableCompat.wrap(createShapeDrawable());
        DrawableCompat.setTintList(shapeDrawable, backgroundTint);
        // A null mode leaves the wrapped drawable's default tint mode in place.
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
        }

        // Layer a border under the shape when a border width is set
        Drawable rippleContent;
        // LayerDrawable draws its first layer lowest, so the border sits under the shape. Setting
        // borderDrawable to null otherwise drops a border kept from an earlier call.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTint);
            rippleContent = new LayerDrawable(new Drawable[] {
                    borderDrawable, shapeDrawable
            });
        } else {
            borderDrawable = null;
            rippleContent = shapeDrawable;
        }

        // We'll now construct a RippleDrawable so that we get the pressed state highlighting
        // for free.
        rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor),
                rippleContent, null);
        // The ripple is kept both as the content background and as rippleDrawable, which
        // onPaddingUpdated wraps later.
        contentBackground = rippleDrawable;
        // Use the ripple as the view's background
        shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
    }

    @Override
    void onElevationsChanged(float elevation, float pressedTranslationZ) {
        // API 21 sets the values once, from the state at call time, with no animation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 elevation and translation Z are set directly
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isFocused() || view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else {
                    view.setTranslationZ(0);
                }
            } else {
                // A disabled view gets no shadow at all.
                view.setElevation(0);
                view.setTranslationZ(0);
            }
        } else {
            // Animate elevation and translation Z per view state
            StateListAnimator stateListAnimator = new StateListAnimator();

            AnimatorSet set = new AnimatorSet();
            // Elevation jumps at once, while translation Z animates to pressedTranslationZ over
            // 100 ms.
            set.play(ObjectAnimator.ofFloat(
                    view, "elevation",
                    elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view,
                            View.TRANSLATION_Z, pressedTranslationZ).setDuration(100));
            set.setInterpolator(animInterpolator);
            stateListAnimator.addState(pressedEnabledState, set);

            // Focused reuses the pressed animation.
            AnimatorSet set1 = new AnimatorSet();
            set1.play(ObjectAnimator.ofFloat(
                    view, "elevation",
                    elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(view,
                            View.TRANSLATION_Z, pressedTranslationZ).setDuration(100));
            set1.setInterpolator(animInterpolator);
            stateListAnimator.addState(focusedEnabledState, set1);

            AnimatorSet set2 = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(view,
                    "elevation", elevation).setDuration(0));
            // On API 22 to 24, the resting set first animates translation Z to the view's value as
            // captured during this call, then settles to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                animators.add(ObjectAnimator.ofFloat(view,
                        View.TRANSLATION_Z, view.getTranslationZ()).setDuration(100));
            }
            animators.add(ObjectAnimator.ofFloat(view,
                    View.TRANSLATION_Z, 0).setDuration(100));
            set2.playSequentially(animators.toArray(new ObjectAnimator[0]));
            set2.setInterpolator(animInterpolator);
            stateListAnimator.addState(enabledState, set2);

            // The empty state matches anything left, which covers disabled: elevation and
            // translation Z both drop to 0 at once.
            AnimatorSet set4 = new AnimatorSet();
            set4.play(ObjectAnimator.ofFloat(view,
                    "elevation", 0).setDuration(0)).with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0).setDuration(0));
            set4.setInterpolator(animInterpolator);
            stateListAnimator.addState(emptyState, set4);

            view.setStateListAnimator(stateListAnimator);
        }

        // Padding depends on elevation, so it is recomputed after every change while compat
        // padding is on.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    @Override
    public float getElevation() {
        // Read from the view, so getPadding uses the elevation currently applied.
        return view.getElevation();
    }

    @Override
    void onPaddingUpdated(Rect padding) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            // The inset gives the shadow room around the ripple. Without compat padding, the
            // ripple is set directly.
            insetDrawable = new InsetDrawable(rippleDrawable, padding.left, padding.top, padding.right, padding.bottom);
            shadowViewDelegate.setBackgroundDrawable(insetDrawable);
        } else {
            shadowViewDelegate.setBackgroundDrawable(rippleDrawable);
        }
    }

    /**
     * Left empty because elevation follows the StateListAnimator, or the direct calls on API 21.
     */
    @Override
    void onDrawableStateChanged(int[] state) {

    }

    @Override
    void jumpDrawableToCurrentState() {

    }

    @Override
    boolean requirePreDrawListener() {
        return false;
    }

    @Override
    ShadowDelegate newCircularDrawable() {
        return new ShadowDelegateCompat();
    }

    @Override
    GradientDrawable newGradientDrawableForShape() {
        // A stateful shape receives view state changes, which lets the background tint list switch
        // colors.
        return new StatefulGradientDrawable();
    }

    @Override
    void getPadding(Rect padding) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            float maxInsetSize = shadowViewDelegate.getRadius();
            // Radius is the highest shadow, reached when pressed. Example: elevation 6 plus
            // pressedTranslationZ 6 gives 12.
            float radius = getElevation() + pressedTranslationZ;

            // Insets are rounded up, so 10.2 becomes 11, and the padding is the same on opposite
            // sides.
            int hInset = (int) Math.ceil(ShadowMath.calculateHorizontalPadding(radius, maxInsetSize, false));
            int vInset = (int) Math.ceil(ShadowMath.calculateVerticalPadding(radius, maxInsetSize, false));

            padding.set(hInset, vInset, hInset, vInset);
        } else {
            padding.set(0, 0, 0, 0);
        }
    }

    static class StatefulGradientDrawable extends GradientDrawable {

        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
