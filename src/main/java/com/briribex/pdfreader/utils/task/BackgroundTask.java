package com.briribex.pdfreader.utils.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Runs one piece of work off the main thread and hands its result back on the main thread.
 * Subclasses override one of the work methods (runInBackground or doInBackground) and one of the
 * result methods (onResult, onFinished or onPostExecute). No result is delivered after cancel or
 * once the owning activity is finishing.
 */
public abstract class BackgroundTask<T> {

    private final WeakReference<Context> contextRef;
    private final AsyncTask<Void, Void, T> task;

    public BackgroundTask(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.task = new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) {
                return runInBackground();
            }

            @Override
            protected void onPostExecute(T result) {
                if (!isOwnerGone()) {
                    onResult(result);
                }
            }
        };
    }

    protected T runInBackground() {
        return doInBackground();
    }

    protected T doInBackground() {
        return null;
    }

    protected void onResult(T result) {
        onFinished(result);
    }

    protected void onFinished(T result) {
        onPostExecute(result);
    }

    protected void onPostExecute(T result) {
    }

    public BackgroundTask<T> start() {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public BackgroundTask<T> execute() {
        return start();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    private boolean isOwnerGone() {
        Context context = contextRef.get();
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
