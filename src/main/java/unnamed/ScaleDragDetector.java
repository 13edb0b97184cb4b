/*
 * Turns raw touch events into scale, drag and fling callbacks on an OnGestureListener.
 * onTouchEvent feeds every event to a ScaleGestureDetector first, then updatePointers picks the
 * finger to follow and handleAction measures that finger's movement from its last position. A drag
 * begins once movement reaches the system touch slop, and on release a fling is reported when the
 * tracked velocity reaches the system minimum.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector implements
  ScaleGestureDetector.OnScaleGestureListener {

  private final ScaleGestureDetector scaleDetector;

  private final float touchSlop;
  private final float minFlingVelocity;

  private final OnGestureListener listener;

  public ScaleDragDetector(Context context, OnGestureListener listener) {
    scaleDetector = new ScaleGestureDetector(context, this);
    this.listener = listener;

    final ViewConfiguration configuration = ViewConfiguration.get(context);
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    touchSlop = configuration.getScaledTouchSlop();
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float scaleFactor = detector.getScaleFactor();
    // Returning false for a NaN or infinite factor keeps it from the listener and lets the
    // detector keep accumulating until a later step is handled.
    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
      return false;
    listener.onScale(scaleFactor, detector.getFocusX(),
      detector.getFocusY());
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Accepting every scale gesture is what makes onScale calls follow.
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    listener.onScaleEnd();
  }

  public boolean isScaling() {
    return scaleDetector.isInProgress();
  }

  public boolean isDragging() {
    return dragging;
  }

  private VelocityTracker velocityTracker;
  private boolean dragging;
  /**
   * Position of the followed finger at touch down or at the last reported drag step; each move's
   * dx and dy are measured from here.
   */
  float lastX;
  float lastY;
  /**
   * The id names the followed finger; the index is its position in the current event and is
   * recomputed on every event because indexes shift as fingers lift.
   */
  private int activePointerId = MotionEvent.INVALID_POINTER_ID;
  private int activePointerIndex = 0;

  /**
   * Falls back to the first pointer when the stored index does not fit this event, such as -1 when
   * findPointerIndex did not find the id.
   */
  private float getSafeX(MotionEvent event) {
    try {
      return MotionEventCompat.getX(event, activePointerIndex);
    } catch (Exception ex) {
      return event.getX();
    }
  }

  private float getSafeY(MotionEvent event) {
    try {
      return MotionEventCompat.getY(event, activePointerIndex);
    } catch (Exception ex) {
      return event.getY();
    }
  }

  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);

    int action = MotionEventCompat.getActionMasked(event);
    updatePointers(action, event);
    handleAction(action, event);
    // Always reports the event as handled so the rest of the gesture keeps arriving.
    return true;
  }

  private void updatePointers(int action, MotionEvent event) {

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        activePointerId = event.getPointerId(0);
        break;
      }

      case MotionEvent.ACTION_UP: {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new
          // active pointer and adjust accordingly.
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
          // Moving the last position to the remaining finger keeps the next move from jumping by
          // the distance between the two fingers.
          lastX = MotionEventCompat.getX(event, newPointerIndex);
          lastY = MotionEventCompat.getY(event, newPointerIndex);
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        break;
      }
    }

    // With no active pointer, the index of pointer id 0 is looked up instead.
    activePointerIndex = MotionEventCompat.findPointerIndex(event,
      activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
  }

  private void handleAction(int action, MotionEvent event) {
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        velocityTracker = VelocityTracker.obtain();
        if (velocityTracker != null) {
          velocityTracker.addMovement(event);
        }

        lastX = getSafeX(event);
        lastY = getSafeY(event);
        dragging = false;
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        final float x = getSafeX(event);
        final float y = getSafeY(event);

        final float dx = x - lastX, dy = y - lastY;

        // Example: a move of dx 3 and dy 4 is 5 pixels long and starts a drag only if touchSlop is
        // 5 or less.
        if (!dragging) {
          // Use Pythagoras to see if drag length is larger than
          // touch slop
          dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;

        }

        if (dragging) {
          listener.onDrag(dx, dy);
          // The last position advances only while dragging, so before the slop is crossed dx and
          // dy keep growing from the down point.
          lastX = x;
          lastY = y;

          if (velocityTracker != null) {
            velocityTracker.addMovement(event);
          }
        }
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        // Recycle Velocity Tracker
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      }

      case MotionEvent.ACTION_UP: {
        // Gestures that never crossed the slop skip the fling check and only recycle the tracker.
        if (dragging) {
          if (velocityTracker != null) {
            lastX = getSafeX(event);
            lastY = getSafeY(event);

            // Compute velocity in pixels per second
            velocityTracker.addMovement(event);
            velocityTracker.computeCurrentVelocity(1000);

            final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
              .getYVelocity();

            // If the velocity is at least minVelocity,
            // perform a fling
            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
              // The listener gets the release point and both velocities negated, in pixels per
              // second.
              listener.onFling(lastX, lastY, -vX, -vY);
            }
          }
        }

        // Recycle Velocity Tracker
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      }
    }
  }
}
