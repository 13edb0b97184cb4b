/*
 * Hands out executors from one shared instance: a fixed five-thread pool, created on first request
 * and reused until closeThread shuts it down, and a new single-thread scheduler on every delay
 * request.
 */
package cn.xiaoneng.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NtThreadPools {
    /**
     * The holder class initializes only when getInstance first reads it, and JVM class
     * initialization creates the instance exactly once.
     */
    static class NtThreadPoolsFactory {
        private static NtThreadPools instance = new NtThreadPools();

        private NtThreadPoolsFactory() {
        }
    }

    static public NtThreadPools getInstance() {
        return NtThreadPoolsFactory.instance;
    }

    public Object readResolve() {
        return getInstance();
    }

    private NtThreadPools() {
    }

    ExecutorService mES = null;

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public synchronized ExecutorService getThread() {
        if (mES == null)
            mES = Executors.newFixedThreadPool(5);
        return mES;
    }

    /**
     * Each call builds a separate scheduler that the caller must shut down.
     */
    public ScheduledExecutorService getThreadDelay() {
        return Executors.newSingleThreadScheduledExecutor();
    }

    public void closeThread(){
        // Nulling the field lets the next getThread build a fresh pool, while tasks already
        // submitted still finish.
        if (mES!=null){
            mES.shutdown();
            mES=null;
        }

    }
}
