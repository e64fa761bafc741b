package com.briribex.kmpdfkit.pdfcommon;

import android.net.Uri;

/**
 * Asks the host (usually the activity) to let the user pick a file, e.g. an image for a
 * signature field; the host answers through onPick.
 */
public abstract class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }

    private final FilePickerSupport support;

    public FilePicker(FilePickerSupport support) {
        this.support = support;
    }

    /**
     * Returns false when there is no host to ask.
     */
    public boolean pick() {
        if (support == null) {
            return false;
        }
        support.performPickFor(this);
        return true;
    }

    public abstract void onPick(Uri uri);
}
