/*
 * The print framework first calls onLayout, which reports the file's name and the page count given
 * to the constructor. It then calls onWrite, which copies the file's bytes unchanged into the
 * destination and reports all pages as written. Neither the requested page ranges nor the print
 * attributes alter the output.
 */
package com.briribex.pdfreader.utils.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands an existing PDF file to the print framework as it is.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintJobAdapter extends PrintDocumentAdapter {

    private final Context context;
    private final String filePath;
    /**
     * This count comes from the caller, not from the file, and a value of zero or below is
     * reported as an unknown count.
     */
    private final int pageCount;

    public PrintJobAdapter(Context context, String filePath, int pageCount) {
        this.context = context;
        this.filePath = filePath;
        this.pageCount = pageCount;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(filePath).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount > 0 ? pageCount : PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The flag marks the content as changed whenever the attributes differ. On a first layout,
        // where the old attributes are null, equals returns false, so it is reported as changed.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(filePath);
            output = new FileOutputStream(destination.getFileDescriptor());
            byte[] buffer = new byte[8192];
            int len;
            // Cancellation is checked before each 8 KB chunk is written, so a job cancelled
            // mid-file reports cancelled rather than finished.
            while ((len = input.read(buffer)) > 0) {
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                output.write(buffer, 0, len);
            }
            output.flush();
            // ALL_PAGES is reported whatever ranges were requested, because the whole file is
            // copied each time.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
