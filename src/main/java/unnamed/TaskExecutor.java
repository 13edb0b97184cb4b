/*
 * Runs background tasks on one shared pool created on first use.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static ExecutorService executor;

    public static void execute(Runnable task) {
        if (executor == null) {
                // Core and maximum size are both 128 over an unbounded queue, so up to 128 tasks
                // run at once and the rest wait in order.
                executor = new ThreadPoolExecutor(128, 128, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        try {
            executor.execute(task);
        } catch (Exception e) {
            Logger.e("replay", "e:" + e.getMessage());
        }

    }

}
