/*
 * Small replacement for the MultiWaveHeader view (com.scwang.wave): the library is not served. A
 * view filled from the bottom up to its progress (0 to 1) by layered, moving sine waves. setWaves
 * takes one wave per space-separated entry, each "offsetX,offsetY,scaleX,scaleY,velocity": phase
 * and sink below the fill line in dp, wavelength and height as factors of the view's width and of
 * 6 dp, and drift in dp per second (negative drifts left). Entries without five numbers are skipped.
 */
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiWaveHeader extends View {

    private static final String DEFAULT_WAVES = "0,0,1,1,-25";
    private static final int WAVE_COLOR = 0x66FF5C8A;
    private static final float WAVE_HEIGHT_DP = 6f;
    private static final long FRAME_MS = 33;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<float[]> waves = new ArrayList<>();
    private final long startTime = SystemClock.uptimeMillis();
    private float progress = 1f;

    public MultiWaveHeader(Context context) {
        this(context, null);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(WAVE_COLOR);
        setWaves(DEFAULT_WAVES);
    }

    public void setWaves(String config) {
        waves.clear();
        for (String entry : config.trim().split("\\s+")) {
            String[] parts = entry.split(",");
            if (parts.length != 5) continue;
            try {
                float[] wave = new float[5];
                for (int i = 0; i < 5; i++) {
                    wave[i] = Float.parseFloat(parts[i].trim());
                }
                waves.add(wave);
            } catch (NumberFormatException e) {
                // not a wave: skipped
            }
        }
        invalidate();
    }

    /** the filled share of the height, 0 (empty) to 1 (full) */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || progress <= 0f || waves.isEmpty()) return;

        float density = getResources().getDisplayMetrics().density;
        float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
        float level = height * (1f - progress);
        boolean moving = false;
        for (float[] wave : waves) {
            float phase = (wave[0] + wave[4] * seconds) * density;
            float sink = wave[1] * density;
            float length = Math.max(1f, width * wave[2]);
            float amplitude = WAVE_HEIGHT_DP * density * wave[3];
            path.reset();
            path.moveTo(0, height);
            int steps = Math.max(1, width / 4);
            for (int i = 0; i <= steps; i++) {
                float x = width * (float) i / steps;
                double angle = 2 * Math.PI * (x - phase) / length;
                path.lineTo(x, level + sink + amplitude * (float) Math.sin(angle));
            }
            path.lineTo(width, height);
            path.close();
            canvas.drawPath(path, paint);
            moving |= wave[4] != 0f;
        }
        if (moving && isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
