/*
 * Runs a CancellableTaskDefinition on the kit's serial AsyncTask, with no progress values. The
 * definition's doInBackground runs on the worker; this class's onPreExecute and onPostExecute
 * hooks wrap it, and the definition's doCleanup follows on the main thread on both the normal and
 * the cancelled path.
 */
package com.briribex.kmpdfkit.pdfcommon;

/**
 * Runs a CancellableTaskDefinition on the kit's AsyncTask. cancel() stops the task and tells the
 * definition to abort its work; cleanup follows once the work has ended.
 */
public class CancellableAsyncTask<Params, Result> {
    private final AsyncTask<Params, Void, Result> asyncTask;
    private final CancellableTaskDefinition<Params, Result> ourTask;

    public CancellableAsyncTask(final CancellableTaskDefinition<Params, Result> task) {
        if (task == null) {
            throw new IllegalArgumentException("no task");
        }
        this.ourTask = task;
        // AsyncTask's finish calls only one of onPostExecute and onCancelled, so doCleanup runs at
        // most once per run.
        asyncTask = new AsyncTask<Params, Void, Result>() {
            @Override
            protected Result doInBackground(Params... params) {
                return task.doInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                CancellableAsyncTask.this.onPreExecute();
            }

            @Override
            protected void onPostExecute(Result result) {
                CancellableAsyncTask.this.onPostExecute(result);
                // Cleanup comes after the hook, so the hook can still use what the definition
                // holds.
                task.doCleanup();
            }

            @Override
            protected void onCancelled(Result result) {
                task.doCleanup();
            }
        };
    }

    public void cancel() {
        // No thread interrupt; the flag sends the outcome to onCancelled, and doCancel asks the
        // definition to stop its own work early.
        asyncTask.cancel(false);
        ourTask.doCancel();
    }

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        asyncTask.execute(params);
    }
}
