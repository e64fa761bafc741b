/*
 * A lazily created singleton owns one fixed-size thread pool: execute queues work on it and
 * shutdown stops it. Once the pool is shut down, the next getInstance replaces the whole instance,
 * so a TaskExecutor reference obtained earlier keeps the stopped pool.
 */
package com.briribex.pdfreader.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared worker pool for file, scan and database work off the main thread.
 * executor and mThreadPool name the same pool; after shutdown the next getInstance builds a new one.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    public final ExecutorService executor;
    public final ExecutorService mThreadPool;

    private TaskExecutor() {
        // The processor count held between 2 and 4: one core gives 2 threads, and eight cores give
        // 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        // The queue is unbounded, so the pool never grows beyond threads and tasks queue while all
        // threads are busy. Idle threads, core ones included, end after 30 seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new WorkerFactory());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        mThreadPool = pool;
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null || instance.executor.isShutdown()) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void shutdown() {
        executor.shutdown();
    }

    private static class WorkerFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskExecutor-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
