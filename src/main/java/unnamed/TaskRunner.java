/*
 * Runs tasks on one shared thread pool and can remember when each timed task was submitted.
 * executeTimed records the submit time under the task's hashCode, then passes the task to
 * executeOnPool. getStartTime reads and removes that time, returning 0 when none is kept.
 */
package unnamed;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

    private static SparseArray<Long> startTimes;
    private static ExecutorService executor;

    public static void executeTimed(Runnable task) {
        synchronized (TaskRunner.class) {
            if (startTimes == null) {
                startTimes = new SparseArray<Long>();
            }
            // Past 100 entries every stored time is dropped, so a late lookup returns 0; tasks
            // with equal hash codes overwrite each other.
            if (startTimes.size() > 100) {
                startTimes.clear();
            }

            startTimes.put(task.hashCode(), System.currentTimeMillis());
        }
        executeOnPool(task);
    }

    /**
     * A static synchronized method locks TaskRunner.class, the same lock executeTimed takes, so
     * access to startTimes does not interleave.
     */
    public static synchronized long getStartTime(Runnable task) {
        if (task == null || startTimes == null) {
            return 0;
        }
        int hashCode = task.hashCode();
        Long ts = startTimes.get(hashCode);
        startTimes.remove(hashCode);
        if (ts != null)
            return ts;
        return 0;
    }

    public static void executeOnPool(Runnable task) {
        if (executor == null) {
            // 128 core and maximum threads with an unbounded queue: once all threads are busy, new
            // tasks wait in the queue.
            executor = new ThreadPoolExecutor(128, 128, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        try {
            executor.execute(task);
        } catch (Exception e) {
            Logger.e("executeFixed", "e:" + e.getMessage());
        }
    }
}
