/*
 * Installs a process-wide default uncaught-exception handler once. Crashes on threads other than
 * the main thread are logged and swallowed. Main-thread crashes and QuitCockroachException go to
 * whatever handler was installed before.
 */
package cn.xiaoneng.Cockroach;

import android.os.Looper;
import android.util.Log;

/**
 * 让 SDK 工作线程上的未捕获异常只记日志、不结束应用；主线程上的异常和
 * QuitCockroachException 仍交给原来的处理器。
 */
public class CockroachManger {

    private static CockroachManger instance;
    private boolean installed;

    private CockroachManger() {
    }

    public static synchronized CockroachManger getInstance() {
        if (instance == null) {
            instance = new CockroachManger();
        }
        return instance;
    }

    /**
     * The installed flag, checked under the instance lock, makes repeat calls no-ops, so the
     * handler never wraps itself.
     */
    public synchronized void initCockroach() {
        if (installed) {
            return;
        }
        installed = true;
        // The earlier handler is captured before replacing it, so forwarded exceptions still reach
        // the platform's normal crash path.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // When no earlier handler existed, these exceptions are dropped here without being
                // logged.
                if (t == Looper.getMainLooper().getThread() || e instanceof QuitCockroachException) {
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                    return;
                }
                Log.e("Cockroach", "线程 " + t.getName() + " 异常", e);
            }
        });
    }
}
