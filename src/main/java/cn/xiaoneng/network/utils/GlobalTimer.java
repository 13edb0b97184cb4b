/*
 * Lazily created, process-wide scheduler for repeating tasks on a two-thread daemon pool.
 * addRunable wraps each Runnable so a thrown exception is printed instead of ending its schedule,
 * then stores the resulting future under the caller's Runnable. removeRunable, or a repeat
 * addRunable, looks the future up there to cancel it.
 */
package cn.xiaoneng.network.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * IM 的定时器：addRunable 让任务每隔 interval 毫秒执行一次（首次也在 interval 之后），
 * 直到 removeRunable。同一任务再次 add 时按新的间隔重新计时。
 */
public class GlobalTimer {

    private static GlobalTimer timer;

    private final ScheduledExecutorService executor;
    /**
     * Keyed by the caller's Runnable, not the wrapper, so removeRunable must receive that same
     * object.
     */
    private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

    private GlobalTimer() {
        executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "IM-GlobalTimer");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized GlobalTimer getInstance() {
        if (timer == null) {
            timer = new GlobalTimer();
        }
        return timer;
    }

    public synchronized void addRunable(final Runnable runnable, long interval) {
        // scheduleWithFixedDelay rejects a non-positive delay, so such calls and null tasks are
        // dropped silently.
        if (runnable == null || interval <= 0) {
            return;
        }
        ScheduledFuture<?> old = tasks.remove(runnable);
        if (old != null) {
            old.cancel(false);
        }
        // 任务抛出的异常不能让定时停止
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Fixed delay counts from the end of each run: interval 1000 with a 300 ms run gives
        // starts 1300 ms apart.
        tasks.put(runnable, executor.scheduleWithFixedDelay(safe, interval, interval, TimeUnit.MILLISECONDS));
    }

    public synchronized void removeRunable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ScheduledFuture<?> future = tasks.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }
}
