/*
 * Drives the stamp picker screen. It builds adapters for standard, text and image stamps, turns a
 * tapped stamp into an annotation bean posted on the event bus, adds image stamps from the camera
 * or album, and deletes checked custom stamps. Most other methods rely on the context and adapters
 * that initData sets. Deletion takes two steps: confirmDelete stores the mode and opens a dialog
 * with this presenter as the callback, and onDataResult then removes the checked items. Photo
 * capture also spans two calls, and cameraImagePath carries the camera file from
 * onPhotoSourceSelected to onPhotoPicked.
 */
package com.briribex.pdfreader.screen.kmreader.stamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.bean.KMPDFStampAnnotationBean;
import com.briribex.kmpdfkit.annotation.stamp.StampConfig;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampTextView;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.kmreader.bean.AnnotStampItem;
import com.briribex.pdfreader.screen.kmreader.utils.PhotoHelper;
import com.briribex.pdfreader.screen.kmreader.utils.ReviewHintManager;
import com.briribex.pdfreader.screen.kmreader.view.activity.StampAnnotActivity;
import com.briribex.pdfreader.screen.kmreader.view.adapter.ImageStampAdapter;
import com.briribex.pdfreader.screen.kmreader.view.adapter.StandardStampAdapter;
import com.briribex.pdfreader.screen.kmreader.view.adapter.TextStampAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.PhotoPickListener;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils2;
import com.briribex.pdfreader.utils.file.UriPathResolver;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.dialog.base.ConfirmCallback;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StampAnnotPresenter extends BasePresenter<StampAnnotActivity> implements PhotoPickListener, ConfirmCallback {
    public StandardStampAdapter standardAdapter;
    public TextStampAdapter textAdapter;
    public ImageStampAdapter imageAdapter;
    /**
     * Set just before the camera opens and read back in onPhotoPicked for request 4112, because
     * the request and its result arrive in separate calls.
     */
    public String cameraImagePath;

    private Context context;

    /**
     * Copied from confirmDelete so that deleteChecked, which runs later from the dialog callback,
     * knows whether to remove anything.
     */
    private boolean editMode;

    @Override
    public void initData() {
        context = view.getApplicationContext();

        List<TextStampConfig> textList = new ArrayList<>();
        List<AnnotStampItem> imageList = new ArrayList<>();

        // If loading the stored stamps throws, the error is only logged and the lists keep
        // whatever was already added. For example, a failure in getImageStamps leaves the text
        // stamps loaded and the image list empty.
        try {
            textList.addAll(ReviewHintManager.getInstance().getTextStamps());
            imageList.addAll( ReviewHintManager.getInstance().getImageStamps());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This is in finally so the adapters, the view binding and the listeners are set up
            // even after a load failure. Standard stamps come from the fixed StampConfig.data, not
            // from storage.
            standardAdapter = new StandardStampAdapter(StampConfig.data);
            textAdapter = new TextStampAdapter(textList);
            imageAdapter = new ImageStampAdapter(context, imageList);

            // Bind adapters to the widget
            getView().bindAdapters();
            getView().refreshEmptyState();

            // Must run after the adapters exist, because it registers a click listener on each of
            // them.
            bindListeners();
        }
    }

    private void bindListeners() {
        standardAdapter.setOnStampClickListener((view, position, res) -> onStandardStampSelected(view, position, res));
        textAdapter.setOnStampClickListener((view, position, config,  tagetView) -> onTextStampSelected(view, position, config, tagetView));
        imageAdapter.setOnStampClickListener((view, position, uri, targetView) -> onImageStampSelected(view, position, uri, targetView));
    }

    /**
     * A standard pick is finished at once: the bean is posted with an empty first argument and the
     * screen closes straight away, the same way as a text pick.
     */
    private void onStandardStampSelected(View view, int position, StampConfig.STANDARD_STAMP_RES res) {
        KMPDFStampAnnotationBean.StandardStamp standardStamp = new KMPDFStampAnnotationBean.StandardStamp(res);
        KMPDFStampAnnotationBean stampAnnotationBean = new KMPDFStampAnnotationBean(
                "", KMPDFStampAnnotationBean.StampType.STANDARD, standardStamp);
        EventBusHelper.getInstance().post(new MessageEvent<>("Set_Stamp_Annotation_Attr", stampAnnotationBean));
        getView().finish();
    }

    private void onTextStampSelected(View view, int position, TextStampConfig config, KMPDFStampTextView tagetView) {
        KMPDFStampAnnotationBean.TextStamp textStamp = new KMPDFStampAnnotationBean.TextStamp(config);
        KMPDFStampAnnotationBean stampAnnotationBean = new KMPDFStampAnnotationBean(
                "", KMPDFStampAnnotationBean.StampType.TEXT, textStamp);
        EventBusHelper.getInstance().post(new MessageEvent<>("Set_Stamp_Annotation_Attr", stampAnnotationBean));
        getView().finish();
    }

    /**
     * Unlike the other two kinds, the screen stays open behind a loading dialog, and closing waits
     * until the ImageStamp callback reaches onImageStampReady.
     */
    private void onImageStampSelected(View view, int position, String uri, ImageView tagetView) {
        getView().showDialog(context.getResources().getString(R.string.loading_image_stamp), true, false);

        KMPDFStampAnnotationBean.ImageStamp aStamp = new KMPDFStampAnnotationBean.ImageStamp(uri, (result) -> onImageStampReady(result));
        KMPDFStampAnnotationBean stampAnnotationBean = new KMPDFStampAnnotationBean(
                "", KMPDFStampAnnotationBean.StampType.IMAGE, aStamp);
        EventBusHelper.getInstance().post(new MessageEvent<>("Set_Stamp_Annotation_Attr", stampAnnotationBean));
    }

    /**
     * Dismisses the dialog and closes the screen whatever the result flag says, so a failed load
     * also ends the screen.
     */
    private void onImageStampReady(boolean result) {
        getView().dismissDialog();
        getView().finish();
    }

    /**
     * Each non-null adapter is switched to edit mode, and all of its items, from 0 up to
     * getItemCount, are notified with the "checkbox_show" payload.
     */
    public void showCheckboxes() {
        if (textAdapter != null) {
            textAdapter.setEditMode(true);
            textAdapter.notifyItemRangeChanged(0, textAdapter.getItemCount(), "checkbox_show");
        }

        if(imageAdapter != null) {
            imageAdapter.setEditMode(true);
            imageAdapter.notifyItemRangeChanged(0, imageAdapter.getItemCount(), "checkbox_show");
        }
    }

    /**
     * Only records the mode and shows the dialog; no stamp is removed here. If reading the
     * resources or showing the dialog throws, the error is logged and no dialog appears.
     */
    public void confirmDelete(boolean editMode) {
        this.editMode = editMode;

        try {
            String warnMsg = context.getResources().getString(R.string.pdf_delete_custom_stamp);
            String title = context.getResources().getString(R.string.dialog_title_warning);
            ConfirmDialogHelper.show(getView().getSupportFragmentManager(), title, warnMsg, this, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both adapters; if either is null, nothing is removed and the empty state is not
     * refreshed.
     */
    private void deleteChecked() {
        if (textAdapter == null || imageAdapter == null) return;

        // If it is edit mode then delete the stamps which are checked
        if (editMode) {
            // Text stamps
            for (int i = textAdapter.getItemCount() - 1; i>= 0; i--) {
                TextStampConfig config =  textAdapter.getItem(i);
                if (config != null && config.isChecked == true) {
                    textAdapter.removeItem(i);
                }
            }

            // Image stamps
            for (int i = imageAdapter.getItemCount() - 1; i >= 0; i--) {
                AnnotStampItem imageStamp = imageAdapter.getItem(i);
                if (imageStamp != null && imageStamp.checked == true) {
                    imageAdapter.removeItem(i);
                }
            }
        }

        // Also runs when editMode is false, in which case nothing was removed.
        if (isViewAttached()) {
            getView().refreshEmptyState();
        }
    }

    /**
     * With false this does nothing. With true it stores every item still in each adapter, checked
     * or not, and replaces the saved text and image stamp lists. Any failure is only logged.
     */
    public void saveChecked(boolean shouldOverwriteExisting) {
        if (!shouldOverwriteExisting) {
            return;
        }

        try {
            // Save text stamps
            if (textAdapter != null) {
                ArrayList<TextStampConfig> list = textAdapter.getData();
                ReviewHintManager.getInstance().saveTextStamps(list);
            }

            // Save image stamps
            if (imageAdapter != null) {
                ArrayList<AnnotStampItem> list = imageAdapter.getData();
                ReviewHintManager.getInstance().saveImageStamps(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoSourceSelected(int requestCode) {
        if (!isViewAttached()) return;

        // 4112: take a photo with the camera, 4096: pick an image from the album
        if (requestCode == 4112) {
            // The file name is the current time down to the second plus ".jpeg". The file is
            // created before the camera opens so that its URI from PhotoHelper.getUriForFile
            // points at an existing file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new java.util.Date(System.currentTimeMillis());
            cameraImagePath = PhotoHelper.getPhotoDir() + File.separator  + dateFormat.format(date)+".jpeg";
            FileUtils2.createFile(cameraImagePath);

            PhotoHelper.openCamera(getView(), PhotoHelper.getUriForFile(context, new File(cameraImagePath)), requestCode);
        } else if (requestCode == 4096) {
            PhotoHelper.openAlbum(getView(), requestCode);
        }

        // Runs for any request code, including codes that match neither branch.
        getView().toggleAddMenu(false);
    }

    /**
     * Results other than RESULT_OK, such as a cancelled pick, are dropped.
     */
    public void onPhotoPicked(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // realPath stays empty when the album returned no intent or the request code is neither
        // 4096 nor 4112, and the check below then adds nothing.
        String realPath = "";
        if (requestCode == 4096) {
            if (data != null) {
                realPath = UriPathResolver.getInstance().getRealPath(context, data.getData());
            }
        } else if (requestCode == 4112) {
            realPath = cameraImagePath;
        }

        if (!TextUtils.isEmpty(realPath)) {
            // Add retrieved photo as an image stamp item
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);
            // Each new image stamp starts unchecked and receives the current screen width and
            // height.
            imageAdapter.addItem(new AnnotStampItem(realPath, false, screenWidth, screenHeight));

            // Update empty view
            getView().refreshEmptyState();
        }
    }

    /**
     * Called by the confirm dialog opened in confirmDelete; the result object is ignored.
     */
    @Override
    public void onDataResult(Object result) {
        deleteChecked();
    }
}
