/*
 * Places one signature image at a time on the page the reader shows and writes it into the
 * document as a stamp annotation. startDrawSignature first saves any pending signature and enters
 * SIGN_CREATE, then decodes the image on a background AsyncTask. When the load ends, place puts
 * the image on the page only if SIGN_CREATE is still active, and the listener hears the outcome.
 * The pending view is held both by the page, through setSignView, and by signPage.
 * saveSignatureAnnot writes the signature and deleteSignatureAnnotView discards it; both cancel a
 * load still running and leave edit mode.
 */
package com.briribex.kmpdfkit.manager.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.MoveableView;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.signature.KMPDFSignatureAnnotView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.AsyncTask;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;

/**
 * 签名控制器: a signature image placed on the shown page, moved and sized there, and written into
 * the document when saved.
 */
public class KMPDFSignatureController extends KMPDFAnnotController {

    /**
     * Whether the signature image could be loaded and placed.
     */
    public interface OnSignImageCreateListener {
        void onSignImageCreate(boolean success);
    }

    /**
     * Passed to decodeImage as the side limit, in pixels, for the loaded signature image.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    private KMPDFPageView signPage;
    /**
     * The image load still running, or null; a new start, a save and a delete each cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> loadTask;

    public KMPDFSignatureController(Context context, KMPDFFactory kmpdfFactory) {
        super(context, kmpdfFactory);
    }

    /**
     * Loads the signature image (a file path or a content uri) in the background and places it on
     * the shown page; the listener hears whether that worked. A signature placed before is saved
     * first.
     */
    public boolean startDrawSignature(final String imagePath, final OnSignImageCreateListener listener) {
        // Each early failure reports false to the listener as well as returning false.
        if (imagePath == null || imagePath.length() == 0 || !enableOperate(KMPDFFactory.ControllerType.SIGNATURE)
                || kmpdfFactory == null || kmpdfFactory.annotConfig == null || AnnotViewHelper.displayedPage(kmpdfFactory) == null) {
            if (listener != null) {
                listener.onSignImageCreate(false);
            }
            return false;
        }
        // A signature still pending is written before the new one is loaded.
        saveSignatureAnnot();
        AnnotViewHelper.setEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SIGN_CREATE);
        if (!AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SIGN_CREATE)) {
            if (listener != null) {
                listener.onSignImageCreate(false);
            }
            return false;
        }
        kmpdfFactory.annotConfig.chooseSignPicturePath = imagePath;
        // A load still running for an earlier image is cancelled, so only the newest image can be
        // placed.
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
                // The mode is checked again because a save or a delete during the load leaves
                // SIGN_CREATE; the late image is then dropped and the listener hears false.
                if (bitmap != null && kmpdfFactory != null && kmpdfFactory.annotConfig != null
                        && AnnotViewHelper.isEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SIGN_CREATE)) {
                    kmpdfFactory.annotConfig.chooseSignPictureBitmap = bitmap;
                    placed = place(bitmap, imagePath);
                }
                if (listener != null) {
                    listener.onSignImageCreate(placed);
                }
            }

            @Override
            protected void onCancelled() {
                if (listener != null) {
                    listener.onSignImageCreate(false);
                }
            }
        };
        loadTask.execute();
        // True only means loading began; whether the image was placed comes later through the
        // listener.
        return true;
    }

    private boolean place(Bitmap bitmap, String imagePath) {
        KMPDFPageView page = AnnotViewHelper.displayedPage(kmpdfFactory);
        if (page == null) {
            return false;
        }
        KMPDFSignatureAnnotView view = new KMPDFSignatureAnnotView(context);
        view.setImagePath(imagePath);
        // 40% of the page width is given as both the width and the height limit; a 1000 px wide
        // page gives a limit of 400.
        float max = AnnotViewHelper.pageWidth(page) * 0.4f;
        view.setSignBitmap(bitmap, max, max);
        PointF center = AnnotViewHelper.visibleCenter(page);
        // Centred using the view's size after setSignBitmap, so the image sits on the visible
        // centre.
        view.setInitPosition(center.x - view.getCurrentWidth() / 2f, center.y - view.getCurrentHeight() / 2f);
        page.setSignView(view);
        AnnotViewHelper.attach(page, view, KMPDFMenuItem.AnnotType.SIGNATURE);
        signPage = page;
        return true;
    }

    /**
     * Writes the signature being placed into the document (in page units), removes its view and
     * leaves signing.
     */
    public boolean saveSignatureAnnot() {
        // Cancelled first, so an image still loading cannot be placed after the save.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        KMPDFPageView page = signPage;
        // Cleared before the write, so a repeated save finds nothing pending.
        signPage = null;
        boolean saved = false;
        if (page != null && page.getSignView() != null) {
            KMPDFSignatureAnnotView view = page.getSignView();
            RectF area = view.getCurrentArea();
            if (area == null || area.isEmpty()) {
                // If the view reports no area, a rectangle is rebuilt from the view's size with
                // the TOUCHBOUNDS margin taken off.
                area = AnnotViewHelper.innerRect(view, MoveableView.TOUCHBOUNDS, view.getCurrentWidth(), view.getCurrentHeight());
            }
            KMPDFCore core = page.getCore();
            if (core != null && view.getSignBitmap() != null && !area.isEmpty()) {
                // The signature is written as a stamp annotation named "Signature", from the
                // view's own bitmap.
                saved = core.addStampAnnotation(page.getPage(), AnnotViewHelper.toPage(page, area), view.getSignBitmap(), "Signature");
            }
            AnnotViewHelper.detach(page, view);
            page.setSignView(null);
            if (saved) {
                page.update();
                AnnotViewHelper.notifyAdded(kmpdfFactory, KMPDFAnnotationBean.AnnotationType.SIGNATURE, page.getPage());
            }
        }
        // Edit mode is left even when nothing was pending or the write failed.
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SIGN_CREATE, KMPDFAnnotEditMode.Mode.SIGN_MODIFY);
        return saved;
    }

    /**
     * Removes the signature being placed without writing it.
     */
    public boolean deleteSignatureAnnotView() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        KMPDFPageView page = signPage;
        signPage = null;
        if (page == null || page.getSignView() == null) {
            return false;
        }
        AnnotViewHelper.detach(page, page.getSignView());
        page.setSignView(null);
        AnnotViewHelper.leaveEditMode(kmpdfFactory, KMPDFAnnotEditMode.Mode.SIGN_CREATE, KMPDFAnnotEditMode.Mode.SIGN_MODIFY);
        return true;
    }

    /**
     * Menu shown for the signature being placed.
     */
    public boolean setAnnotMenuItem(KMPDFMenuItem kmpdfMenuItem) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        kmpdfFactory.annotConfig.signatureKMPDFMenuItem = kmpdfMenuItem;
        return true;
    }
}
