/*
 * Lets the user name the output of a PDF merge and choose its folder, then merges the source files
 * in a background task and passes the outcome to PdfMergeResultActivity. The sources arrive as a
 * JSON list of LocalFileBean under the "json_datas" extra, and with none the activity finishes at
 * once. The OK button asks before replacing an existing file, and the folder picker returns
 * through onActivityResult. mergeTask is shared by startMerge and onStop, which block overlapping
 * merges and cancel the work when the activity finishes.
 */
package com.briribex.pdfreader.screen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.google.gson.reflect.TypeToken;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.utils.file.FileUtils2;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import briribex.kmdatacenter.util.GsonUtil;

public class PdfMergePathActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightTextView;
    private EditText fileNameEdit;
    private TextView outputPathView;
    private Button okButton;

    private String outputPath;
    private AsyncTask<File, Void, Boolean> mergeTask;
    private List<LocalFileBean> sourceFiles = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_pdf_export_path);

        // Gson needs a TypeToken to keep the list's element type. A missing extra leaves
        // sourceFiles null, and the check below then finishes the activity before any view is
        // bound.
        if(getIntent() != null && getIntent().getExtras() != null){
            String sourceJson = getIntent().getExtras().getString("json_datas");
            Type listType = new TypeToken<List<LocalFileBean>>() {}.getType();
            sourceFiles = GsonUtil.<LocalFileBean>jsonToList(sourceJson,listType);
        }
        if (sourceFiles == null || sourceFiles.isEmpty()) {
            finish();
            return;
        }
        backButton = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        backButton.setOnClickListener(this::onBackClick);
        titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.merge_pdf_title);
        rightTextView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        rightTextView.setVisibility(View.GONE);

        fileNameEdit = (EditText) findViewById(R.id.id_pdf_export_filename);
        // The default name is the merge_pdf_path_title format filled with the first source's file
        // name, for example a.pdf. The cursor is then placed after the last character.
        fileNameEdit.setText(String.format(getString(R.string.merge_pdf_path_title),new File(sourceFiles.get(0).getAbsolutePath()).getName()));
        fileNameEdit.setSelection(fileNameEdit.getText().length());
        outputPathView = (TextView) findViewById(R.id.id_pdf_export_outputpath);
        outputPath = StoragePaths.getExportDirectory();
        // Only the displayed text is shortened, by replacing the storage root with "..".
        // outputPath keeps the full path that the target file is built from.
        outputPathView.setText(outputPath.replace(StoragePaths.getExternalStorageRoot(), ".."));
        outputPathView.setOnClickListener(this::onChoosePathClick);
        okButton = (Button) findViewById(R.id.id_pdf_export_ok);
        okButton.setText(R.string.merge_pdf);
        okButton.setOnClickListener(this::onOkClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onChoosePathClick(View v) {
        Bundle data = new Bundle();
        data.putString("PDF_COPY_OR_MOVE_TYPE", "LOCAL_PATH_SELECT");
        // Request code 1001 is the one onActivityResult matches, and DirChooseActivity receives
        // the "LOCAL_PATH_SELECT" type.
        openActivityForResult(DirChooseActivity.class, 1001, data);
    }

    private void onOkClick(View v) {
        try {
            // The typed name gets ".pdf" appended, so entering report yields report.pdf inside
            // outputPath. An existing file goes through the replace dialog first. Any exception
            // here is only printed, and no merge starts.
            File file = new File(this.outputPath, fileNameEdit.getText().toString() + ".pdf");
            if (file.exists()) {
                ConfirmDialogHelper.show(getSupportFragmentManager(), String.format(getString(R.string.pdf_export_replace_old_file_warn), file.getName()), (which) -> {
                    PdfMergePathActivity.this.onReplaceConfirmed(file, which);
                }, true, null);
            } else {
                this.startMerge(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReplaceConfirmed(File file, Integer which) {
        // -1 is the positive (confirm) choice
        if (-1 == which.intValue()) {
            this.startMerge(file);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startMerge(File file) {
        boolean needStart = true;
        // A task that exists and is not cancelled blocks a second merge, so repeated taps start
        // only one. onPostExecute cancels its own task, which reopens this guard after each merge.
        if (mergeTask != null && !mergeTask.isCancelled()) {
            needStart = false;
        }
        if (!needStart) {
            return;
        }
        mergeTask = new AsyncTask<File, Void, Boolean>() {
            protected void onPreExecute() {
                super.onPreExecute();
                // This processing dialog stays up until onPostExecute dismisses it.
                showDialog(R.string.processing, true, false);
            }

            protected Boolean doInBackground(File... files) {
                try {
                    File targetFile = files[0];
                    // The merge writes a temporary file beside the target. If the merge fails,
                    // mergeFiles deletes it; the target is replaced only after a successful merge.
                    File tempFile = new File(targetFile.getParentFile(), targetFile.getName() + ".tmp");
                    FileUtils2.createFile(tempFile);
                    if (!PdfMergePathActivity.this.mergeFiles(tempFile, sourceFiles)) {
                        return false;
                    }
                    if (tempFile.renameTo(targetFile)) {
                        return true;
                    }
                    tempFile.delete();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                PdfMergePathActivity.this.dismissDialog();
                Bundle data = new Bundle();
                // An empty savePath tells the result screen that the merge failed, and that screen
                // shows its failure layout for it.
                data.putString("savePath", result.booleanValue() ? file.getAbsolutePath() : "");
                PdfMergePathActivity.this.openActivity(PdfMergeResultActivity.class, data);
                this.cancel(true);
            }
        }.execute(new File[]{file});
    }

    public boolean mergeFiles(File targetFile, List<LocalFileBean> files) {
        boolean isSuccess = false;
        try {
            // Only the first two entries are merged. With fewer than two, the index throws, the
            // catch prints it, the finally deletes the target and the method returns false.
            String[] filePaths = new String[]{files.get(0).getAbsolutePath(), files.get(1).getAbsolutePath()};
            // Null or empty passwords become empty strings, so each path has a non-null password
            // entry at the same index.
            String[] fillPWs = new String[]{
                    TextUtils.isEmpty(files.get(0).password) ? "" : files.get(0).password,
                    TextUtils.isEmpty(files.get(1).password) ? "" : files.get(1).password
            };
            isSuccess = KMPDFFactory.mergeMultiPDF(targetFile.getAbsolutePath(), filePaths, fillPWs);
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a failed merge leaves its output file behind to be removed
            if (!isSuccess) {
                targetFile.delete();
            }
        }

        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK. A cancelled picker, another request code or null
        // data leaves outputPath unchanged.
        if (resultCode == -1 && requestCode == 1001) {
            if (data != null) {
                this.outputPath = data.getStringExtra("select_path");
                outputPathView.setText(this.outputPath.replace(StoragePaths.getExternalStorageRoot(), ".."));
            }
        }

    }

    protected void onStop() {
        super.onStop();
        // The merge is cancelled only when the activity is finishing. A plain stop, such as
        // switching apps, lets the task keep running.
        if (this.isFinishing() && this.mergeTask != null && !this.mergeTask.isCancelled()) {
            this.mergeTask.cancel(true);
            this.mergeTask = null;
        }

    }

}
