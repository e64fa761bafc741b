/*
 * Lets the user choose a file name and output folder for a PDF export, then passes both on through
 * the event bus as a "pdf_export" MessageEvent. onCreate pre-fills the name from the "fileName"
 * extra via FileUtils2 and the folder from StoragePaths.getExportDirectory. Tapping the folder
 * opens DirChooseActivity with request code 1001, and onActivityResult replaces outputPath with
 * its "select_path" result. Confirming checks outputPath for an existing "<name>.pdf" and asks
 * before replacing it.
 */
package com.briribex.pdfreader.screen.activity.reader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.activity.DirChooseActivity;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils2;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PdfExportPathActivity extends BaseActivity {

    private String outputPath;
    private String fileName;
    private TextView outputPathView;
    private Button okButton;
    private EditText fileNameEdit;
    private ImageView backButton;
    private TextView titleView;
    private TextView rightTextView;
    /**
     * Raw map of export arguments (filename, outpath, context) posted with the "pdf_export" event;
     * it is created in onCreate and emptied in onDestroy.
     */
    private Map exportParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_pdf_export_path);

        if (getIntent() != null) {
            // Created only when the activity has an intent, which the click handlers and onDestroy
            // rely on.
            exportParams = new HashMap();
            fileName = getIntent().getStringExtra("fileName");
            fileName = FileUtils2.getFileNameWithoutExtension(fileName);
        }

        backButton = findViewById(R.id.id_cus_toolbar_back);
        backButton.setOnClickListener(this::onBackClicked);

        titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.pdf_export_save_title);

        rightTextView = findViewById(R.id.id_cus_toolbar_right_tv);
        rightTextView.setVisibility(View.GONE);

        fileNameEdit = findViewById(R.id.id_pdf_export_filename);
        fileNameEdit.setText(fileName);
        // Places the cursor at the end of the pre-filled name.
        fileNameEdit.setSelection(fileNameEdit.getText().length());

        outputPathView = findViewById(R.id.id_pdf_export_outputpath);
        // Stays at StoragePaths.getExportDirectory until DirChooseActivity returns a choice.
        outputPath = StoragePaths.getExportDirectory();
        // Only the displayed text shortens the external storage root to "..". With root
        // "/storage/emulated/0", the path "/storage/emulated/0/PDF" shows as "../PDF", while
        // outputPath keeps the full path.
        outputPathView.setText(outputPath.replace(StoragePaths.getExternalStorageRoot(), ".."));
        outputPathView.setOnClickListener(this::onChoosePathClicked);

        okButton = findViewById(R.id.id_pdf_export_ok);
        okButton.setOnClickListener(this::onOkClicked);
    }

    private void onBackClicked(View btn) {
        onBackPressed();
    }

    private void onChoosePathClicked(View btn) {
        Bundle b = new Bundle();
        b.putString("PDF_COPY_OR_MOVE_TYPE", "LOCAL_PATH_SELECT");
        // Request code 1001 is the one onActivityResult handles.
        openActivityForResult(DirChooseActivity.class, 1001, b);
    }

    private void onOkClicked(View btn) {
        try {
            // The target is the typed name plus ".pdf" inside outputPath; for example, "report" in
            // "/x/PDF" checks "/x/PDF/report.pdf".
            File savePath = new File(outputPath, fileNameEdit.getText().toString() + ".pdf");
            if (savePath.exists()) {
                // An existing file needs confirmation first; onReplaceConfirmed posts the event.
                ConfirmDialogHelper.show(getSupportFragmentManager(), String.format(getString(R.string.pdf_export_replace_old_file_warn), savePath.getName()),
                        this::onReplaceConfirmed, true, null);
            } else {
                exportParams.put("filename", fileNameEdit.getText().toString());
                exportParams.put("outpath", outputPath);
                exportParams.put("context", this);
                // The subscriber receives this activity as "context", along with the typed name
                // without extension and the chosen folder.
                EventBusHelper.getInstance().post(new MessageEvent("pdf_export", exportParams));
                finish();
            }
        } catch (Exception ex) {
            // Any failure while checking or posting is only logged, and the screen stays open.
            ex.printStackTrace();
        }
    }

    private void onReplaceConfirmed(Integer index) {
        // The callback delivers the pressed button; only BUTTON_POSITIVE continues with the
        // export, and any other choice leaves things as they were.
        if (DialogInterface.BUTTON_POSITIVE == index) {
            exportParams.put("filename", fileNameEdit.getText().toString());
            exportParams.put("outpath", outputPath);
            exportParams.put("context", this);
            EventBusHelper.getInstance().post(new MessageEvent("pdf_export", exportParams));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // A null result intent keeps the previously chosen folder.
                    if (data != null && requestCode == 1001) {
                        outputPath = data.getStringExtra("select_path");
                        outputPathView.setText(outputPath.replace(StoragePaths.getExternalStorageRoot(), ".."));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Emptied and dropped when the screen goes away.
        exportParams.clear();
        exportParams = null;
        super.onDestroy();
    }
}
