/*
 * Each setProgress call clamps the fraction, stores it, and sets the text colour to a per-channel
 * blend of the two colours. setColors reapplies the stored progress so the new colours show at
 * once.
 */
package com.qk.butterfly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Pager tab title whose colour follows the swipe: progress 0 shows the normal colour, 1 the
 * selected colour, and values between blend the two.
 */
public class TabTextView extends TextView {

    private int normalColor = 0xFF999999;
    private int selectedColor = 0xFF000000;
    private float progress;

    public TabTextView(Context context) {
        super(context);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        setProgress(progress);
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        setTextColor(blend(normalColor, selectedColor, this.progress));
    }

    public void setProgressAndTextSize(float progress, int textSizeSp) {
        setProgress(progress);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    private static int blend(int from, int to, float fraction) {
        // Alpha, red, green and blue are each interpolated on their own and the result is
        // truncated toward zero. For example, blending 0xFF999999 into 0xFF000000 at 0.5 gives red
        // 153 + (0 - 153) * 0.5 = 76.5, which becomes 76 (0x4C).
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
