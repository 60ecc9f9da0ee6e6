package com.soldaren.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ringtone module's worker threads: network, file and cache work runs here, never on the
 * main thread.
 */
public final class DDThreadPool {
    private static final int POOL_SIZE = 5;
    private static ExecutorService pool;

    private DDThreadPool() {
    }

    private static synchronized ExecutorService pool() {
        if (pool == null || pool.isShutdown()) {
            final AtomicInteger count = new AtomicInteger();
            pool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "DDThreadPool-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return pool;
    }

    public static void runThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        pool().execute(runnable);
    }

    /**
     * Stops the pool (at exit); work still queued is dropped.
     */
    public static synchronized void destroy() {
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }
}
