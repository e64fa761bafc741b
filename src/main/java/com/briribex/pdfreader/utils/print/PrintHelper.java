/*
 * Prints a PDF through the platform print service. showPrintWarning first asks the user to
 * confirm, and only a positive answer leads to printFile. printFile rejects old systems and
 * password-edited documents and hands the file to a PrintJobAdapter, and any exception in it ends
 * in a toast.
 */
package com.briribex.pdfreader.utils.print;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.app.FragmentManager;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.file.FileUtils2;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;

import java.io.File;

public class PrintHelper {

    public static PrintHelper getInstance() {
        return PrintHelperHolder.instance;
    }

    public void showPrintWarning(Context context, FragmentManager manager, File targetFile, int targetViewIndex, boolean hasPasswordEdited) {
        try {
            ConfirmDialogHelper.show(manager, context.getString(R.string.print_warn_tip)
                        , context.getString(R.string.print_warn_content)
                        , (it) -> this.onWarningConfirmed(context, targetFile, targetViewIndex, hasPasswordEdited, it)
                        , false
                        , null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWarningConfirmed(Context context, File targetFile, int targetViewIndex, boolean hasPasswordEdited, Integer confirmID) {
        // The dialog reports the clicked button id; any button other than BUTTON_POSITIVE prints
        // nothing.
        if (DialogInterface.BUTTON_POSITIVE == confirmID) {
            printFile(context, targetFile, targetViewIndex, hasPasswordEdited);
        }
    }

    public void printFile(Context context, File pdfFile, int targetViewIndex, boolean hasPasswordEdited) {
        try {
            // The print framework first appeared in API 19, so earlier systems get a toast
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 4.4

                if (hasPasswordEdited) {
                    ToastUtils.show(context, R.string.encrypted_document_not_print);
                } else {
                    // A null or missing file returns with no message.
                    if (pdfFile == null || !pdfFile.exists()) return;

                    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                    // These are default job settings the user can still change in the system print
                    // dialog: 200 by 200 dpi, color, ISO A4 and no margins.
                    PrintAttributes.Builder builder = new PrintAttributes.Builder()
                            .setResolution(new PrintAttributes.Resolution("id", "print", 200, 200))
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS);

                    // The job is named after the file, and the adapter gets the absolute path and
                    // targetViewIndex to produce the printed content.
                    printManager.print(FileUtils2.getFileName(pdfFile),
                            new PrintJobAdapter(context, pdfFile.getAbsolutePath(), targetViewIndex),
                            builder.build());
                }
            } else {
                ToastUtils.show(context, R.string.print_systemversion_not_support);
            }
        } catch (Exception e) {
            // Any exception thrown while setting up the job ends in this generic toast.
            ToastUtils.show(context, R.string.print_not_working);
        }
    }

    private static class PrintHelperHolder {
        private static final PrintHelper instance = new PrintHelper();
    }
}
