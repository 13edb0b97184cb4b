/*
 * Runs a single delayed callback on the main thread. A new start or `cancel` removes any callback
 * still pending.
 */
package cn.xiaoneng.utils.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程上的一次性倒计时；再次开始或 cancel 时取消前一次。
 */
public class XNTimer {

    public interface OnTimeEndListener {
        void onTimeEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public synchronized void doLastTimeEnd(long delayMillis, final OnTimeEndListener listener) {
        // Cancelling first keeps at most one callback pending, so restarting the timer pushes the
        // deadline back instead of firing twice.
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                listener.onTimeEnd();
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            // Clearing the field makes a repeated `cancel` do nothing.
            pending = null;
        }
    }
}
