package com.briribex.kmpdfkit.manager.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageView;

import java.io.InputStream;

/**
 * What the controllers of placed annotation views (shapes, stamps, signatures, links, notes)
 * share: the shown page, where a new view goes, its menu, and page units.
 */
final class AnnotViewHelper {

    private AnnotViewHelper() {
    }

    static KMPDFPageView displayedPage(KMPDFFactory factory) {
        if (factory == null || factory.getReaderView() == null) {
            return null;
        }
        View view = factory.getReaderView().getDisplayedView();
        return view instanceof KMPDFPageView ? (KMPDFPageView) view : null;
    }

    /**
     * Centre of the part of the page that is on screen, in the page view's pixels.
     */
    static PointF visibleCenter(KMPDFPageView page) {
        float l = Math.max(0, -page.getLeft());
        float t = Math.max(0, -page.getTop());
        float r = page.getWidth();
        float b = page.getHeight();
        if (page.getParent() instanceof View) {
            View parent = (View) page.getParent();
            r = Math.min(r, parent.getWidth() - page.getLeft());
            b = Math.min(b, parent.getHeight() - page.getTop());
        }
        if (r <= l || b <= t) {
            return new PointF(page.getWidth() / 2f, page.getHeight() / 2f);
        }
        return new PointF((l + r) / 2f, (t + b) / 2f);
    }

    /**
     * Width of the page view, or of the screen while it is not laid out yet.
     */
    static float pageWidth(KMPDFPageView page) {
        int w = page.getWidth();
        return w > 0 ? w : page.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adds a placed view on top of the page, hides menus while it is dragged and shows its
     * menu when the finger lifts.
     */
    @SuppressLint("ClickableViewAccessibility")
    static void attach(final KMPDFPageView page, final View view, final KMPDFMenuItem.AnnotType menuType) {
        page.addOrRemoveView(true, view);
        view.bringToFront();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        page.dismissAllContextMenu();
                        break;
                    case MotionEvent.ACTION_UP:
                        page.openAnnotContextMenu(menuType, v);
                        break;
                }
                return false;
            }
        });
        page.requestLayout();
    }

    static void detach(KMPDFPageView page, View view) {
        if (page == null || view == null) {
            return;
        }
        page.dismissAllContextMenu();
        view.setOnTouchListener(null);
        page.removeView(view);
        page.requestLayout();
    }

    /**
     * A rectangle of the page view's pixels in page units.
     */
    static RectF toPage(KMPDFPageView page, RectF rect) {
        float scale = page.getScale();
        return new RectF(rect.left / scale, rect.top / scale, rect.right / scale, rect.bottom / scale);
    }

    static PointF toPage(KMPDFPageView page, PointF p) {
        float scale = page.getScale();
        return new PointF(p.x / scale, p.y / scale);
    }

    /**
     * Rect of a placed view without its touch margin, from its bounds.
     */
    static RectF innerRect(View view, float margin, float width, float height) {
        return new RectF(view.getLeft() + margin, view.getTop() + margin,
                view.getLeft() + width - margin, view.getTop() + height - margin);
    }

    static void setEditMode(KMPDFFactory factory, KMPDFAnnotEditMode.Mode mode) {
        if (factory != null && factory.kmpdfAnnotEditMode != null) {
            factory.kmpdfAnnotEditMode.setPDFAnnotEditMode(mode);
        }
    }

    static boolean isEditMode(KMPDFFactory factory, KMPDFAnnotEditMode.Mode... modes) {
        if (factory == null || factory.kmpdfAnnotEditMode == null) {
            return false;
        }
        KMPDFAnnotEditMode.Mode current = factory.kmpdfAnnotEditMode.getPDFAnnotEditMode();
        for (KMPDFAnnotEditMode.Mode mode : modes) {
            if (current == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the given modes for NULL; other modes stay.
     */
    static void leaveEditMode(KMPDFFactory factory, KMPDFAnnotEditMode.Mode... modes) {
        if (isEditMode(factory, modes)) {
            factory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
        }
    }

    static void notifyAdded(KMPDFFactory factory, KMPDFAnnotationBean.AnnotationType type, int page) {
        if (factory != null && factory.kmpdfAddAnnotCallback != null) {
            factory.kmpdfAddAnnotCallback.onAddAnnot(type, page);
        }
    }

    /**
     * Decodes an image from a file path or a content/file uri, scaled down by powers of two to
     * about maxSide pixels on its longer side. Null when it cannot be read.
     */
    static Bitmap decodeImage(Context context, String path, int maxSide) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            return decode(context, path, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) throws Exception {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
