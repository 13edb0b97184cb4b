/*
 * Draws and edits a crop selection laid over an image view. setup must run first: it keeps the
 * caller's imageRect as the live selection in image coordinates, copies the matrix, stores the
 * bounds, fixes the aspect ratio, maps the selection to cropRect in view pixels and loads the
 * handle drawables. Touch code asks hitTest for a code built from the constants below, then passes
 * drag deltas to dragHandle, which scales them to image units and calls moveBy or resizeBy. Both
 * keep imageRect inside bounds, remap cropRect and invalidate the view; draw paints from cropRect.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qk.butterfly.R;

public class CropOverlay {

    View view;

    private Drawable widthIndicator;
    private Drawable heightIndicator;
    private Drawable cornerIndicator;

    /**
     * When false, draw only strokes cropRect in black, with no dimming or handles; setEnabled does
     * not invalidate, so a redraw must be requested separately.
     */
    public boolean enabled;
    private float aspectRatio;
    boolean hidden;

    private Mode mode = Mode.None;
    private boolean aspectLocked = false;
    /**
     * Circle selections are drawn with diameter cropRect.width() and hit-tested by distance from
     * the centre; setup forces aspectLocked on with it.
     */
    private boolean circleMode = false;

    private final Paint outsidePaint = new Paint();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * View-pixel selection, imageRect mapped through imageMatrix with rounded edges; stale until
     * moveBy, resizeBy, resetCropRect or setup remaps it.
     */
    public Rect cropRect;
    private RectF bounds;
    /**
     * This is the very RectF passed to setup, so moves and resizes also change the caller's
     * rectangle.
     */
    public RectF imageRect;
    /**
     * Private copy taken in setup; later changes to the caller's matrix are not seen until setup
     * runs again.
     */
    public Matrix imageMatrix;

    public enum Mode {

        None,
        Move,
        Grow
    }

    public CropOverlay(View view) {
        super();

        this.view = view;
    }

    private void loadDrawables() {

        Resources r = view.getResources();

        widthIndicator = r.getDrawable(R.drawable.ic_image_crop_width);
        heightIndicator = r.getDrawable(R.drawable.ic_image_crop_height);
        cornerIndicator = r.getDrawable(R.drawable.ic_image_crop_indicator);
    }

    public boolean getEnabled() {

        return enabled;
    }

    public void setEnabled(boolean value) {

        enabled = value;
    }

    public void draw(Canvas canvas) {
        if (hidden) {
            return;
        }

        canvas.save();
        Path path = new Path();

        if (!getEnabled()) {
            borderPaint.setColor(0xFF000000);
            canvas.drawRect(cropRect, borderPaint);
        } else {
            final Rect viewDrawingRect = new Rect();

            view.getDrawingRect(viewDrawingRect);

            if (circleMode) {
                float w = cropRect.width();
                float h = cropRect.height();
                float x = cropRect.left;
                float y = cropRect.top;
                path.addCircle(x + w / 2, y + h / 2, w / 2, Path.Direction.CW);

                borderPaint.setColor(0xFFEF04D6);

            } else {
                path.addRect(new RectF(cropRect), Path.Direction.CW);
                borderPaint.setColor(0xFFFF8A00);
            }

            // The DIFFERENCE clip cuts out the selection shape, so the fill below darkens only
            // what lies outside it.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, getEnabled() ? outsidePaint : dimPaint);
            // Dropping the clip before stroking keeps the border from being cut away along the
            // shape's edge.
            canvas.restore();

            canvas.drawPath(path, borderPaint);

            if (mode == Mode.Grow) {
                if (circleMode) {
                    int width = cornerIndicator.getIntrinsicWidth();
                    int height = cornerIndicator.getIntrinsicHeight();

                    // The circle handle sits at 45 degrees up and right of the centre, margin
                    // being r·cos(π/4): a 400-pixel width gives r = 200 and margin round(141.42) =
                    // 141, so the handle is centred 141 pixels right of and above the centre.
                    int margin = (int)Math.round(Math.cos(Math.PI / 4) * ((double)cropRect.width() / 2));

                    int left = cropRect.left + cropRect.width() / 2 + margin - width / 2;
                    int top = cropRect.top + cropRect.height() / 2 - margin - height / 2;

                    cornerIndicator.setBounds(left, top, left + cornerIndicator.getIntrinsicWidth(), top + cornerIndicator.getIntrinsicHeight());
                    cornerIndicator.draw(canvas);
                } else {
                    final int left = cropRect.left + 1;
                    final int right = cropRect.right + 1;
                    final int top = cropRect.top + 4;
                    final int bottom = cropRect.bottom + 3;

                    final int widthWidth = widthIndicator.getIntrinsicWidth() / 2;
                    final int widthHeight = widthIndicator.getIntrinsicHeight() / 2;
                    final int heightHeight = heightIndicator.getIntrinsicHeight() / 2;
                    final int heightWidth = heightIndicator.getIntrinsicWidth() / 2;

                    int centerX = cropRect.left + (cropRect.right - cropRect.left) / 2;
                    int centerY = cropRect.top + (cropRect.bottom - cropRect.top) / 2;

                    widthIndicator.setBounds(left - widthWidth, centerY - widthHeight, left + widthWidth, centerY + widthHeight);
                    widthIndicator.draw(canvas);

                    widthIndicator.setBounds(right -  widthWidth, centerY - widthHeight, right + widthWidth, centerY + widthHeight);
                    widthIndicator.draw(canvas);

                    heightIndicator.setBounds(centerX - heightWidth, top - heightHeight, centerX + heightWidth, top + heightHeight);
                    heightIndicator.draw(canvas);

                    heightIndicator.setBounds(centerX - heightWidth, bottom - heightHeight, centerX + heightWidth, bottom + heightHeight);
                    heightIndicator.draw(canvas);
                }
            }
        }
    }

    public void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * Takes a touch point in view pixels, with a 200-pixel tolerance around edges, and maps
     * cropRect afresh into a local that hides the field.
     */
    public int hitTest(float x, float y) {

        Rect cropRect = mapImageRect();

        if (circleMode) {
            float dx = x - cropRect.centerX();
            float dy = y - cropRect.centerY();

            int hypotenuse = (int)Math.sqrt(dx * dx + dy * dy);

            int radius = this.cropRect.width() / 2;

            // A touch within 200 pixels of the circle, inside or outside, resizes, the side chosen
            // by the larger of |dx| and |dy|. With radius 200, dx = 10 and dy = -250 give distance
            // 250 and |250 - 200| = 50; |dy| wins and dy < 0, so GROW_TOP_EDGE. With radius 150
            // the centre gives |0 - 150| = 150, so it resizes rather than moves.
            if (Math.abs(hypotenuse - radius) <= 200) {
                int direction = GROW;

                if (Math.abs(dy) > Math.abs(dx)) {
                    if (dy < 0) {
                        direction = GROW_TOP_EDGE;
                    } else {
                        direction = GROW_BOTTOM_EDGE;
                    }
                } else {
                    if (dx < 0) {
                        direction = GROW_LEFT_EDGE;
                    } else {
                        direction = GROW_RIGHT_EDGE;
                    }
                }

                return direction;

            } else if (hypotenuse < radius) {
                return MOVE;
            }
            return NONE;

        } else {
            boolean verticalCheck = (y >= cropRect.top - 200) && (y < cropRect.bottom + 200);
            boolean horizCheck = (x >= cropRect.left - 200) && (x < cropRect.right + 200);

            // Starting at NONE (1) means an edge hit keeps that bit: the left edge alone gives 1 |
            // 2 = 3, and a corner sets two edge bits, so callers must test bits rather than
            // compare with the edge constants.
            int direction = NONE;

            if ((Math.abs(cropRect.left - x) < 200) && verticalCheck) {
                direction |= GROW_LEFT_EDGE;
            }
            if ((Math.abs(cropRect.right - x) < 200) && verticalCheck) {
                direction |= GROW_RIGHT_EDGE;
            }
            if ((Math.abs(cropRect.top - y) < 200) && horizCheck) {
                direction |= GROW_TOP_EDGE;
            }
            if ((Math.abs(cropRect.bottom - y) < 200) && horizCheck) {
                direction |= GROW_BOTTOM_EDGE;
            }

            if ((direction == NONE) && cropRect.contains((int)x, (int)y)) {
                direction = MOVE;
            }

            return direction;
        }
    }

    /**
     * NONE and MOVE lie outside the edge bits 2, 4, 8 and 16, so MOVE (32) never equals any
     * combination of edges.
     */
    public static final int NONE = 1;
    public static final int MOVE = 32;

    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;

    public static final int GROW = GROW_LEFT_EDGE | GROW_RIGHT_EDGE | GROW_TOP_EDGE | GROW_BOTTOM_EDGE;

    /**
     * oldX and oldY are treated as view-pixel deltas and multiplied by imageRect size over
     * cropRect size: with imageRect 1000 wide and cropRect 500 wide, oldX = 10 becomes 20 image
     * units.
     */
    public void dragHandle(int direction, float oldX, float oldY) {

        Rect cropRect = mapImageRect();

        if (direction == NONE) {
            return;
        }

        if (direction == MOVE) {
            moveBy(oldX * (imageRect.width() / cropRect.width()), oldY * (imageRect.height() / cropRect.height()));

        } else {
            // Dragging the left or top edge flips the sign, so moving that edge outward (a
            // negative delta) still grows; an axis with no edge bit gets 0.
            int left = (direction & GROW_LEFT_EDGE) != 0 ? -1 : 1;
            int top = (direction & GROW_TOP_EDGE) != 0 ? -1 : 1;

            float left1 = left * ((direction & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0 ? 0.0f : oldX * (imageRect.width() / cropRect.width()));
            float top1 = top * ((direction & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0 ? 0.0f : oldY * (imageRect.height() / cropRect.height()));

            // resizeBy grows both sides evenly, so a right-edge drag of 20 image units widens the
            // selection by 40.
            resizeBy(left1, top1);
        }
    }

    void moveBy(float dx, float dy) {

        Rect invalidRect = new Rect(cropRect);

        imageRect.offset(dx, dy);

        // The first offset pushes right or down if left or top crossed bounds; the second pulls
        // back if right or bottom did. With bounds 0 to 1000 and a rect moved to 900 to 1100, only
        // the second acts, shifting by -100 to 800 to 1000.
        imageRect.offset(Math.max(0, bounds.left - imageRect.left), Math.max(0, bounds.top - imageRect.top));
        imageRect.offset(Math.min(0, bounds.right - imageRect.right), Math.min(0, bounds.bottom - imageRect.bottom));

        cropRect = mapImageRect();

        invalidRect.union(cropRect);
        invalidRect.inset(-10, -10);

        view.invalidate(invalidRect);
    }

    void resizeBy(float dx, float dy) {

        // With the aspect locked, the non-zero delta drives the other, dx winning if both are set:
        // aspectRatio 2 and dx = 10 give dy = 5.
        if (aspectLocked) {

            if (dx != 0) {
                dy = dx / aspectRatio;

            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        RectF r = new RectF(imageRect);

        // Growth stops at the bounds width: bounds 1000, width 900 and dx = 80 would reach 1060,
        // so dx becomes 50, and a locked dy is recomputed to match.
        if ((dx > 0f) && (r.width() + 2 * dx > bounds.width())) {
            dx = (bounds.width() - r.width()) / 2;

            if (aspectLocked) {
                dy = dx / aspectRatio;
            }
        }

        if ((dy > 0f) && (r.height() + 2 * dy > bounds.height())) {
            dy = (bounds.height() - r.height()) / 2;

            if (aspectLocked) {
                dx = dy * aspectRatio;
            }
        }

        r.inset(-dx, -dy);

        // Minimum size is 25 image units wide and 25 / aspectRatio tall when locked, else 25; a
        // smaller result is widened evenly about its centre, then shifted back inside bounds.
        final float widthCap = 25;

        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2, 0F);
        }

        float hCap = aspectLocked ? (widthCap / aspectRatio) : widthCap;

        if (r.height() < hCap) {
            r.inset(0F, -(hCap - r.height()) / 2);
        }

        if (r.left < bounds.left) {
            r.offset(bounds.left - r.left, 0);

        } else if (r.right > bounds.right) {
            r.offset(-(r.right - bounds.right), 0);
        }

        if (r.top < bounds.top) {
            r.offset(0, bounds.top - r.top);

        } else if (r.bottom > bounds.bottom) {
            r.offset(0, -(r.bottom - bounds.bottom));
        }

        imageRect.set(r);

        cropRect = mapImageRect();

        view.invalidate();
    }

    /**
     * The casts truncate toward zero, so 10.7 becomes 10, unlike the rounding in mapImageRect.
     */
    public Rect getImageRect() {
        return new Rect((int)imageRect.left, (int)imageRect.top,
                (int)imageRect.right, (int)imageRect.bottom);
    }

    /**
     * Maps a copy so imageRect stays untouched; mapRect yields the axis-aligned bounds of the
     * transformed rectangle, each edge rounded to the nearest pixel.
     */
    private Rect mapImageRect() {

        RectF r2 = new RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);

        imageMatrix.mapRect(r2);

        return new Rect(Math.round(r2.left), Math.round(r2.top), Math.round(r2.right), Math.round(r2.bottom));
    }

    /**
     * Needed after the caller edits the shared imageRect directly, since nothing else refreshes
     * cropRect before draw.
     */
    public void resetCropRect() {
        cropRect = mapImageRect();
    }

    /**
     * Call before any other method; aspectRatio is fixed here from imageRect and mode goes back to
     * None.
     */
    public void setup(Matrix imageMatrix, Rect bounds, RectF imageRect, boolean circleMode, boolean aspectLocked) {

        aspectLocked |= circleMode;

        this.imageMatrix = new Matrix(imageMatrix);
        this.imageRect = imageRect;
        this.bounds = new RectF(bounds);

        this.aspectLocked = aspectLocked;
        this.circleMode = circleMode;

        aspectRatio = this.imageRect.width() / this.imageRect.height();
        cropRect = mapImageRect();

        outsidePaint.setARGB(125, 50, 50, 50);
        dimPaint.setARGB(125, 50, 50, 50);

        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        mode = Mode.None;

        loadDrawables();
    }
}
