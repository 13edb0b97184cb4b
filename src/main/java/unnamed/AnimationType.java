package unnamed;

/**
 * Entrance effects for ViewAnimatorBuilder, each ending at the view's normal state.
 */
public enum AnimationType {
    ALPHA, // Fade from 0.7 to full alpha.

    SCALE, // Scale between 0.6 and 1.f (both axes).

    SLIDE_FROM_BOTTOM, // Slide up by the view's height.
    SLIDE_FROM_LEFT, // Slide in from the left of the root view.
    SLIDE_FROM_RIGHT // Slide in from the right of the root view.
}
