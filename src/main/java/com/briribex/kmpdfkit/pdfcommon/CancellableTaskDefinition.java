package com.briribex.kmpdfkit.pdfcommon;

/**
 * Background work that can be told to stop early (doCancel) and releases what it holds
 * (doCleanup).
 */
public interface CancellableTaskDefinition<Params, Result> {
    Result doInBackground(Params... params);

    void doCancel();

    void doCleanup();
}
