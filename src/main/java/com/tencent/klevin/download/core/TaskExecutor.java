/*
 * Hands runnables to one cached thread pool whose threads are daemons, named with a running
 * counter.
 */
package com.tencent.klevin.download.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the slice workers, one thread each.
 */
public class TaskExecutor {

    /**
     * Counter for thread names; it is atomic because the factory can be called from several
     * threads at once.
     */
    private final AtomicInteger count = new AtomicInteger();
    /**
     * A cached pool reuses idle threads and creates new ones without limit, so every worker
     * started gets a thread of its own.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "klevin-download-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting while downloads run.
            thread.setDaemon(true);
            return thread;
        }
    });

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
