/*
 * A single Runnable, posted to the view's own message queue, drives the count. start schedules it
 * one second ahead, and each run takes one second off, redraws, and posts itself again while time
 * is left. start, stop and detaching each remove the pending run first, so at most one tick is
 * ever queued.
 */
package com.qk.butterfly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown text: shows the remaining time as mm:ss (hh:mm:ss from an hour up), one step a
 * second, and calls the finish listener when it reaches zero.
 */
public class Anticlockwise extends TextView {

    private long remainSeconds;
    private boolean running;
    private OnFinishListener onFinishListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The decrement comes before the redraw, so the first change shows a second after
            // start: 90 shows 01:30, then 01:29.
            remainSeconds--;
            showTime();
            if (remainSeconds <= 0) {
                // The flag is cleared before the listener runs, so the listener can call setTime
                // and start again without having the flag overwritten afterwards.
                running = false;
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public Anticlockwise(Context context) {
        super(context);
    }

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the time to count down from, in seconds, and shows it.
     */
    public void setTime(long seconds) {
        // Negative input becomes 0.
        remainSeconds = Math.max(0, seconds);
        showTime();
    }

    public void start() {
        removeCallbacks(tick);
        // With zero seconds left nothing is posted, so calling start at 0 never calls the finish
        // listener.
        running = remainSeconds > 0;
        if (running) {
            postDelayed(tick, 1000);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    private void showTime() {
        long hours = remainSeconds / 3600;
        // For example, 3725 splits into 1, 2 and 5 and shows 01:02:05, while 125 shows 02:05.
        long minutes = remainSeconds % 3600 / 60;
        long seconds = remainSeconds % 60;
        setText(hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // running keeps its value here, so after the view is attached again the count resumes only
        // through start.
        removeCallbacks(tick);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
