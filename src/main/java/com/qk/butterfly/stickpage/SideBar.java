/*
 * Collects the distinct section letters from the entries, measures one row per letter and draws
 * each letter centred in its row, with the current one in the selected colour. The row height is
 * 1.6 times the text size. The same height maps a touch's y back to a row index, clamped to the
 * first and last rows. The listener sees every touch event before down and move update the
 * highlighted index. The host can also set the index directly with setCurrentIndex.
 */
package com.qk.butterfly.stickpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.IndexEntry;

/**
 * The letter column beside IndexStickyView's list: one row per section letter of the entries,
 * the current section highlighted. Touches report the letter row under the finger.
 */
public class SideBar extends View {

    /**
     * Distinct letters in first-seen order. Touch indices and currentIndex are positions in this
     * list.
     */
    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = 0xFF999999;
    private int selectedTextColor = 0xFFA25FE3;
    /**
     * In pixels; 12sp unless applyAttributes finds a dimension.
     */
    private float textSize;
    /**
     * -1 means no letter is highlighted, and it is reset to -1 whenever the entries change.
     */
    private int currentIndex = -1;
    private OnIndexTouchListener touchListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Reads the IndexStickyView attributes given to the sticky view: index 0 is the letter
     * colour, 1 the colour of the current letter and 2 the letter size. A value that is missing or
     * of another kind keeps the default.
     */
    public void applyAttributes(TypedArray a) {
        if (isColor(a.peekValue(0))) {
            textColor = a.getColor(0, textColor);
        }
        if (isColor(a.peekValue(1))) {
            selectedTextColor = a.getColor(1, selectedTextColor);
        }
        TypedValue size = a.peekValue(2);
        if (size != null && size.type == TypedValue.TYPE_DIMENSION) {
            textSize = a.getDimension(2, textSize);
        }
        invalidate();
    }

    private static boolean isColor(TypedValue value) {
        return value != null && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    public void setOnIndexTouchListener(OnIndexTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Takes the section letters in the order they first appear in the entries. The bar shows only
     * when there are letters.
     */
    public void setIndexEntries(List<? extends IndexEntry> entries) {
        letters.clear();
        if (entries != null) {
            for (IndexEntry entry : entries) {
                String letter = entry.getLetter();
                // Null letters are skipped, and a repeated letter keeps its first position:
                // entries A, B, A, C give A, B, C.
                if (letter != null && !letters.contains(letter)) {
                    letters.add(letter);
                }
            }
        }
        currentIndex = -1;
        // requestLayout is needed because the measured height depends on the number of letters.
        setVisibility(letters.isEmpty() ? GONE : VISIBLE);
        requestLayout();
        invalidate();
    }

    public String getIndexText(int index) {
        // An out-of-range index, including -1, gives null.
        return index >= 0 && index < letters.size() ? letters.get(index) : null;
    }

    public int getIndexOf(String letter) {
        // Returns -1 for a letter the bar does not hold.
        return letters.indexOf(letter);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            invalidate();
        }
    }

    private float rowHeight() {
        return textSize * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly one row per letter plus padding; resolveSize lets an AT_MOST limit make
        // it shorter. If 12sp is 24px, a row is 38.4px, and 26 letters need 998px plus padding.
        int height = (int) (rowHeight() * letters.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        float rowHeight = rowHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == currentIndex ? selectedTextColor : textColor);
            // ascent is negative, so adding (rowHeight - ascent - descent) / 2 to the row top puts
            // the glyphs' vertical middle at the row's middle.
            float baseline = getPaddingTop() + rowHeight * i + (rowHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letters.get(i), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // The inverse of the row layout: with no top padding and 38.4px rows, y = 50 gives row 1.
        // Touches above or below the letters clamp to the first or last row, so the listener
        // always gets a valid index.
        int index = (int) ((event.getY() - getPaddingTop()) / rowHeight());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        if (touchListener != null) {
            touchListener.onSideBarTouch(this, event, index);
        }
        // Up and cancel leave the last highlighted letter in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setCurrentIndex(index);
        }
        // Consumes every event while there are letters, so the whole drag keeps arriving here.
        return true;
    }

    public interface OnIndexTouchListener {
        void onSideBarTouch(View v, MotionEvent event, int sideBarIndex);
    }
}
