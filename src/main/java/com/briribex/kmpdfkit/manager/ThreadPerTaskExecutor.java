package com.briribex.kmpdfkit.manager;

import java.util.concurrent.Executor;

/**
 * Runs each task on its own new thread
 *
 */
class ThreadPerTaskExecutor implements Executor {
    /**
     * Each task gets a fresh unpooled thread, with no limit on concurrency.
     */
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
