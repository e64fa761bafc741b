/*
 * Runs a task's work on a worker thread and delivers progress and the outcome to the main thread
 * through a Handler. executeOnExecutor moves the task from PENDING to RUNNING, calls onPreExecute
 * on the thread that calls it, stores the params and hands a FutureTask to the executor. The
 * FutureTask's callable runs doInBackground unless the task was cancelled, then posts the result;
 * finish sets FINISHED on the main thread and calls either onCancelled or onPostExecute. A task
 * can be executed only once; a second call throws.
 */
package com.briribex.kmpdfkit.pdfcommon;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The kit's own background task: doInBackground on a worker, onPreExecute, onProgressUpdate and
 * onPostExecute (or onCancelled) on the main thread. execute() runs tasks one after another on a
 * shared worker, so page renders and text loads never overlap on the document.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {PENDING, RUNNING, FINISHED}

    /**
     * A single worker thread, so tasks started with execute run one at a time in the order they
     * were submitted; the threads are daemons and are numbered by the counter each time one is
     * created.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KMPDF AsyncTask #" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper, so everything posted here runs on the main thread whichever thread
     * built the task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set as soon as the callable starts, so done() can tell whether call() will post the result
     * itself.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    /**
     * Lets finish act once even if a result is posted twice.
     */
    private final AtomicBoolean mFinished = new AtomicBoolean();
    /**
     * Volatile because getStatus may be read from any thread while execute or finish changes it.
     */
    private volatile Status mStatus = Status.PENDING;
    /**
     * Written before the future is handed to the executor, which makes it visible to the worker
     * thread that reads it.
     */
    private Params[] mParams;
    private final FutureTask<Result> mFuture;

    public AsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Set before the work, so a cancel arriving during doInBackground leaves the
                // posting to the finally block and done() posts nothing.
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    if (!mCancelled.get()) {
                        result = doInBackground(mParams);
                    }
                } finally {
                    // Posted even when doInBackground throws; the exception itself stays in the
                    // future and comes out of get().
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // Cancelled before it ran: the main thread still hears about it.
                if (!mTaskInvoked.get()) {
                    postResult(null);
                }
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * By default the result is dropped and the argument-free onCancelled is called.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so isCancelled and publishProgress see
        // it at once and finish routes to onCancelled; mFuture.cancel returns false if the work
        // had already completed.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        // Blocks until the work ends; a cancelled task makes FutureTask throw
        // CancellationException here.
        return mFuture.get();
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Only a PENDING task may start, so a running or finished task is never submitted again.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        // Runs synchronously before the params are stored and before the worker can start.
        onPreExecute();
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Updates published after cancel are dropped; those posted earlier come before the result,
        // since both go through the same Handler in order.
        if (!isCancelled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void postResult(final Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        // Whichever post arrives first wins; a later one returns here without calling any hook.
        if (!mFinished.compareAndSet(false, true)) {
            return;
        }
        mStatus = Status.FINISHED;
        // A cancel that arrives after doInBackground returned still leads to onCancelled, with the
        // real result.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }
}
