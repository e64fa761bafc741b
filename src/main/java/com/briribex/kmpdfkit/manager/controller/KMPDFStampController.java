/*
 * Places one stamp at a time on the page the reader shows and writes it into the document as a
 * stamp annotation with a bitmap and a name. Standard and text stamps have their bitmap drawn at
 * once by KMPDFStampTextView. Image stamps decode theirs on a background AsyncTask and are placed
 * only if STAMP_CREATE is still active when the load ends. Each start goes through prepare, which
 * cancels any load, saves any pending stamp and enters STAMP_CREATE. place then sizes and centres
 * the view and keeps stampPage, stampName and stampBitmap for saveStampAnnot to write.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.stamp.StampConfig;
import com.briribex.kmpdfkit.annotation.stamp.StampType;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampTextView;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.AsyncTask;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * 图章控制器: standard, text and image stamps. A stamp is placed on the shown page, moved and
 * sized there, and written into the document when stamping stops.
 */
public class KMPDFStampController extends KMPDFAnnotController {

    /**
     * Whether the image of an image stamp could be loaded.
     */
    public interface OnImageStampCreateListener {
        void onImageStampCreate(boolean success);
    }

    /**
     * Told after a stamp has been written into the document.
     */
    public interface OnCreateStampSuccCallback {
        void onCreateStampSucc(int pageIndex);
    }

    /**
     * Text size used to draw the bitmap of standard and text stamps.
     */
    private static final float STAMP_TEXT_SIZE = KMScreenUtil.dp2px(20f);
    /**
     * A placed stamp is at most 150 dp on each side, and at most 60% of the page width.
     */
    private static final float MAX_STAMP_SIZE = KMScreenUtil.dp2px(150f);
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Told only after saveStampAnnot has written a stamp, with that stamp's page index.
     */
    private OnCreateStampSuccCallback createStampSuccCallback;
    /**
     * Page holding the stamp being placed, and the stamp's name in the document.
     */
    private KMPDFPageView stampPage;
    private String stampName = "";
    /**
     * The bitmap that saveStampAnnot writes; saveStampAnnot takes it and clears it, and
     * deleteStampAnnotView clears it too.
     */
    private Bitmap stampBitmap;
    private AsyncTask<Void, Void, Bitmap> loadTask;

    public KMPDFStampController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    public void setCreateStampSuccCallback(OnCreateStampSuccCallback callback) {
        this.createStampSuccCallback = callback;
    }

    public boolean startDrawStandardStamp(StampConfig.STANDARD_STAMP_RES stampRes) {
        if (stampRes == null || !prepare()) {
            return false;
        }
        kmpdfFactory.annotConfig.stampType = StampType.STANDARD;
        kmpdfFactory.annotConfig.standardStampImageRes = stampRes;
        // The standard stamp's bitmap is drawn from its text config at STAMP_TEXT_SIZE, and
        // getStampName gives its name in the document.
        Bitmap bitmap = KMPDFStampTextView.createStampBitmap(stampRes.toTextStampConfig(), STAMP_TEXT_SIZE);
        return place(bitmap, stampRes.getStampName(), null);
    }

    public boolean startDrawTextStamp(TextStampConfig textStampConfig) {
        if (textStampConfig == null || !prepare()) {
            return false;
        }
        kmpdfFactory.annotConfig.stampType = StampType.TEXT;
        kmpdfFactory.annotConfig.currnetTextStampConfig = textStampConfig;
        Bitmap bitmap = KMPDFStampTextView.createStampBitmap(textStampConfig, STAMP_TEXT_SIZE);
        // A text stamp is named in the document by its content.
        return place(bitmap, textStampConfig.content, null);
    }

    /**
     * Loads the image (a file path or a content uri) in the background and places it; the
     * listener hears whether that worked.
     */
    public boolean startDrawImageStamp(final String imagePath, final OnImageStampCreateListener listener) {
        if (imagePath == null || imagePath.length() == 0 || !prepare()) {
            if (listener != null) {
                listener.onImageStampCreate(false);
            }
            return false;
        }
        kmpdfFactory.annotConfig.stampType = StampType.IMAGE;
        kmpdfFactory.annotConfig.imageStampPath = imagePath;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        final Context appContext = context;
        loadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return AnnotViewHelper.decodeImage(appContext, imagePath, MAX_IMAGE_SIDE);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                loadTask = null;
                boolean placed = false;
                // The mode is checked again because a stop, or another start, during the load
                // leaves STAMP_CREATE; the late image is then dropped and the listener hears
                // false.
                if (bitmap != null && kmpdfFactory != null && kmpdfFactory.annotConfig != null
                        && AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.STAMP_CREATE)) {
                    kmpdfFactory.annotConfig.imageStampBitmap = bitmap;
                    // Image stamps are named "Image" and keep their path on the view.
                    placed = place(bitmap, "Image", imagePath);
                }
                if (listener != null) {
                    listener.onImageStampCreate(placed);
                }
            }

            @Override
            protected void onCancelled() {
                if (listener != null) {
                    listener.onImageStampCreate(false);
                }
            }
        };
        loadTask.execute();
        // True only means loading began; whether the stamp was placed comes later through the
        // listener.
        return true;
    }

    /**
     * Saves the stamp placed before and enters stamping.
     */
    private boolean prepare() {
        if (!enableOperate(KMPDFFactory.ControllerType.STAMP)) {
            return false;
        }
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null || AnnotViewHelper.displayedPage(kmpdfFactory) == null) {
            return false;
        }
        // Cancelled before the pending stamp is saved, so an earlier image load cannot place a
        // stamp over the new one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        saveStampAnnot();
        AnnotViewHelper.setEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.STAMP_CREATE);
        // Returns whether the mode switch took; the starts place nothing when it did not.
        return AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.STAMP_CREATE);
    }

    private boolean place(Bitmap bitmap, String name, String picturePath) {
        KMPDFPageView page = AnnotViewHelper.displayedPage(kmpdfFactory);
        if (page == null || bitmap == null) {
            return false;
        }
        KMPDFStampView view = new KMPDFStampView(context);
        view.setBitmap_temp(bitmap);
        view.setStandard_stamp_name(name);
        view.setPicturePath(picturePath);
        float max = Math.min(MAX_STAMP_SIZE, AnnotViewHelper.pageWidth(page) * 0.6f);
        // Worked example: with max 300 px, a 600 × 200 bitmap gives scale min(1, 0.5, 1.5) = 0.5,
        // so a 300 × 150 area; the cap at 1 keeps small bitmaps from being enlarged.
        float scale = Math.min(1f, Math.min(max / bitmap.getWidth(), max / bitmap.getHeight()));
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        view.setDefaultDrawArea(w, h);
        PointF center = AnnotViewHelper.visibleCenter(page);
        // KMPDFStampView takes the touch margin off the position itself
        view.setInitPosition(center.x - w / 2f, center.y - h / 2f);
        page.setStampView(view);
        AnnotViewHelper.attach(page, view, KMPDFMenuItem.AnnotType.STAMP);
        stampPage = page;
        // A null name is stored as empty and later passed to addStampAnnotation.
        stampName = name == null ? "" : name;
        stampBitmap = bitmap;
        return true;
    }

    /**
     * Writes the stamp being placed into the document and leaves stamping.
     */
    public boolean stopDrawStamp() {
        // A load still running is cancelled, so no stamp appears after stamping stops.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        boolean saved = saveStampAnnot();
        if (kmpdfFactory != null && kmpdfFactory.annotConfig != null) {
            // Clearing stampType marks that no stamp kind is chosen any more.
            kmpdfFactory.annotConfig.stampType = StampType.NULL;
        }
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.STAMP_CREATE, KMPDFAnnotEditMode.Mode.STAMP_MODIFY);
        return saved;
    }

    /**
     * Removes the stamp being placed without writing it.
     */
    public boolean deleteStampAnnotView() {
        KMPDFPageView page = stampPage;
        // stampName is left as it is; the next place overwrites it.
        stampPage = null;
        if (page == null || page.getStampView() == null) {
            return false;
        }
        AnnotViewHelper.detach(page, page.getStampView());
        page.setStampView(null);
        stampBitmap = null;
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.STAMP_CREATE, KMPDFAnnotEditMode.Mode.STAMP_MODIFY);
        return true;
    }

    /**
     * Menu shown for the stamp being placed.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.stampKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }

    /**
     * Writes the stamp being placed into the document (its image in its frame, in page units)
     * and removes its view.
     */
    public boolean saveStampAnnot() {
        KMPDFPageView page = stampPage;
        stampPage = null;
        if (page == null || page.getStampView() == null) {
            return false;
        }
        KMPDFStampView view = page.getStampView();
        RectF area = view.getCurrentArea();
        if (area == null || area.isEmpty()) {
            area = AnnotViewHelper.innerRect(view, MoveableView.TOUCHBOUNDS, view.getCurrentWidth(), view.getCurrentHeight());
        }
        Bitmap bitmap = stampBitmap;
        // The bitmap is taken out before the write, so a repeated save has none to write.
        stampBitmap = null;
        KMPDFCore core = page.getCore();
        boolean saved = false;
        if (core != null && bitmap != null && !area.isEmpty()) {
            saved = core.addStampAnnotation(page.getPage(), AnnotViewHelper.toPage(page, area), bitmap, stampName);
        }
        AnnotViewHelper.detach(page, view);
        page.setStampView(null);
        if (saved) {
            page.update();
            AnnotViewHelper.notifyAdded(kmpdfFactory, KMPDFAnnotationBean.AnnotationType.STAMP, page.getPage());
            // The host callback runs after the page is redrawn and the annotation is reported.
            if (createStampSuccCallback != null) {
                createStampSuccCallback.onCreateStampSucc(page.getPage());
            }
        }
        return saved;
    }
}
