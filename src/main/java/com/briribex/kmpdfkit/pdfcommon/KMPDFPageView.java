/*
 * Shows one document page rendered through KMPDFCore and turns what the user does on it into
 * annotations and form values. Rendering goes through RenderTask, which draws a patch of the
 * current page into a BitmapHolder and can be aborted through the core's Cookie; links, text lines
 * and selectable characters are read from the core for mPageNumber. Taps, drags, long-press
 * selections, ink strokes, free-text boxes and field edits are converted from view pixels to page
 * units with getScale, written through the core, then update() redraws the page and the factory's
 * add-annotation callback is told. The factory's edit mode and annotConfig are shared with the
 * rest of the kit and decide what a tap does, which colours are used and which menus exist. Each
 * context menu is offered to the host's callback first and falls back to a built-in popup menu.
 */
package com.briribex.kmpdfkit.pdfcommon;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.LinearLayout;

import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.freeText.bean.FreeTextStruct;
import com.briribex.kmpdfkit.annotation.freeText.view.KMPDFFreeTextEditView;
import com.briribex.kmpdfkit.annotation.link.LinkInfo;
import com.briribex.kmpdfkit.annotation.link.view.KMPDFLinkAnnotMoveableView;
import com.briribex.kmpdfkit.annotation.signature.KMPDFSignatureAnnotView;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampView;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.contextmenu.OptionMenu;
import com.briribex.kmpdfkit.contextmenu.OptionMenuView;
import com.briribex.kmpdfkit.contextmenu.PopupMenuView;
import com.briribex.kmpdfkit.form.edittext.PDFTextFieldWidget;
import com.briribex.kmpdfkit.globaldata.AnnotConfig;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFContextMenuController;
import com.briribex.kmpdfkit.manager.listener.KMPDFContextMenuCallback;
import com.briribex.kmpdfkit.textselector.bean.ShowChar;
import com.briribex.kmpdfkit.textselector.bean.ShowLine;
import com.briribex.kmpdfkit.textselector.bean.ShowWord;

import java.util.ArrayList;
import java.util.List;

/**
 * The page view of the kit: renders through KMPDFCore and writes what is drawn, marked or typed
 * on the page into the document as annotations.
 */
public class KMPDFPageView extends PageView implements KMPDFView {

    private final FilePicker.FilePickerSupport mFilePickerSupport;
    /**
     * May be null; every method that reads or writes the document checks it, directly or through
     * its caller, before use.
     */
    private final KMPDFCore mCore;

    /**
     * Index (in KMPDFCore.getAnnotations) of the annotation selected by a tap; -1 for none.
     */
    public int mSelectedAnnotationIndex = -1;

    public KMPDFPageView(Context c, FilePicker.FilePickerSupport filePickerSupport, KMPDFCore core,
                         Point parentSize, KMPDFFactory kmpdfFactory) {
        super(c, parentSize, kmpdfFactory);
        mFilePickerSupport = filePickerSupport;
        mCore = core;
    }

    public KMPDFCore getCore() {
        return mCore;
    }

    /**
     * Page units to this view's pixels.
     */
    public float getScale() {
        // Before the page has a size, or with a zero width, the scale falls back to 1 rather than
        // dividing by zero.
        if (mSize == null || mSize.x == 0) {
            return 1;
        }
        // For example mSourceScale 1.5, a width of 1800 pixels and mSize.x 900 give 1.5 * 1800 /
        // 900 = 3 pixels per page unit.
        return mSourceScale * getWidth() / mSize.x;
    }

    /**
     * A point of the reader view in page units.
     */
    private PointF toPage(float x, float y) {
        float scale = getScale();
        // The view's own offset is removed before scaling: x 500 with left 200 at scale 3 gives
        // 100 page units.
        return new PointF((x - getLeft()) / scale, (y - getTop()) / scale);
    }

    // ------------------------------------------------------------------ rendering and page data

    private class RenderTask implements CancellableTaskDefinition<Void, Void> {
        private final BitmapHolder holder;
        private final int page, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight;
        private final KMPDFCore.Cookie cookie;

        RenderTask(BitmapHolder holder, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
            this.holder = holder;
            // The page is taken when the task is made, so a later setPage on a reused view does
            // not change which page this job draws.
            this.page = mPageNumber;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.patchX = patchX;
            this.patchY = patchY;
            this.patchWidth = patchWidth;
            this.patchHeight = patchHeight;
            // One cookie per task; doCancel aborts it and doCleanup destroys it.
            this.cookie = mCore == null ? null : mCore.new Cookie();
        }

        @Override
        public Void doInBackground(Void... params) {
            // A task aborted before the worker reached it does no drawing.
            if (mCore == null || holder == null || cookie.isAborted()) {
                return null;
            }
            Bitmap target = holder.getBitmap();
            // The held bitmap is drawn into again only if it is alive and exactly the patch size;
            // otherwise null is passed and the bitmap drawPage returns is the one kept.
            if (target != null && (target.isRecycled() || target.getWidth() != patchWidth || target.getHeight() != patchHeight)) {
                target = null;
            }
            Bitmap result = mCore.drawPage(target, page, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight,
                    Config.READ_MODE.ordinal(), Config.DEAW_ANNOT, cookie);
            // The output of an aborted render is not stored, so a stale patch never replaces the
            // bitmap on show.
            if (result != null && !cookie.isAborted()) {
                holder.setBitmap(result);
            }
            return null;
        }

        @Override
        public void doCancel() {
            if (cookie != null) {
                cookie.abort();
            }
        }

        /**
         * Reached on the main thread only after the render has returned or never started, so the
         * cookie is not destroyed while the worker still uses it.
         */
        @Override
        public void doCleanup() {
            if (cookie != null) {
                cookie.destroy();
            }
        }
    }

    @Override
    protected CancellableTaskDefinition<Void, Void> getDrawPageTask(BitmapHolder bm, int sizeX, int sizeY, int patchX,
                                                                  int patchY, int patchWidth, int patchHeight) {
        return new RenderTask(bm, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
    }

    @Override
    protected CancellableTaskDefinition<Void, Void> getUpdatePageTask(BitmapHolder bm, int sizeX, int sizeY, int patchX,
                                                                    int patchY, int patchWidth, int patchHeight) {
        // Updates draw the same way as the first draw, into the holder they are given.
        return new RenderTask(bm, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        return mCore == null ? null : mCore.getPageLinks(mPageNumber);
    }

    @Override
    protected TextWord[][] getText() {
        return mCore == null ? null : mCore.textLines(mPageNumber);
    }

    /**
     * The page's text for long-press selection, in page units; characters are numbered in reading
     * order.
     */
    @Override
    protected List<ShowLine> getSelectText() {
        if (mCore == null) {
            return null;
        }
        // One array per line, one per word, one TextChar per character.
        TextChar[][][] lines = mCore.textChars(mPageNumber);
        if (lines == null) {
            return null;
        }
        List<ShowLine> result = new ArrayList<ShowLine>();
        // Numbers run across the whole page, so each character's index is unique and follows
        // reading order.
        int index = 0;
        for (TextChar[][] line : lines) {
            ShowLine showLine = new ShowLine();
            // Start at the extremes so the first character sets both; characters with tops 100 and
            // 98 and bottoms 112 and 110 give a line from 98 to 112.
            float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (TextChar[] word : line) {
                List<ShowChar> chars = new ArrayList<ShowChar>();
                for (TextChar c : word) {
                    chars.add(new ShowChar(c.c, index++, c.left, c.top, c.right, c.bottom));
                    top = Math.min(top, c.top);
                    bottom = Math.max(bottom, c.bottom);
                }
                // Words with no characters are not added.
                if (!chars.isEmpty()) {
                    showLine.characterArr.add(new ShowWord(chars));
                }
            }
            // A line without characters is skipped, so no line keeps the starting extremes as its
            // bounds.
            if (showLine.characterArr.isEmpty()) {
                continue;
            }
            showLine.LineTop = top;
            showLine.LineBottom = bottom;
            result.add(showLine);
        }
        return result;
    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        // Null until the page's links have been loaded.
        if (mLinks == null) {
            return null;
        }
        // Link rectangles are compared in page units, so the tap is converted first.
        PointF p = toPage(x, y);
        for (LinkInfo link : mLinks) {
            if (link.rect.contains(p.x, p.y)) {
                return link;
            }
        }
        return null;
    }

    // The overlay these draw on exists once the page is set; a page still blank ignores them.

    @Override
    public void deselectText() {
        if (mSearchView != null) {
            super.deselectText();
        }
    }

    @Override
    public void selectText(float x0, float y0, float x1, float y1) {
        if (mSearchView != null) {
            super.selectText(x0, y0, x1, y1);
        }
    }

    @Override
    public void startDraw(float x, float y) {
        if (mSearchView != null) {
            super.startDraw(x, y);
        }
    }

    @Override
    public void continueDraw(float x, float y) {
        if (mSearchView != null) {
            super.continueDraw(x, y);
        }
    }

    @Override
    public void cancelDraw() {
        if (mSearchView != null) {
            super.cancelDraw();
        } else {
            // Without the overlay the collected stroke is still dropped, so a later saveDraw finds
            // nothing to write.
            mDrawing = null;
        }
    }

    // ------------------------------------------------------------------ taps on annotations

    /**
     * A tap (reader view coordinates) on a text markup or ink annotation selects it and opens its
     * menu; a tap elsewhere while one is selected only drops the selection. Returns whether the
     * tap was used.
     */
    public boolean passClickEvent(float x, float y) {
        if (mCore == null) {
            return false;
        }
        // NULL when the factory has no edit mode, so a tap then acts as in plain viewing.
        KMPDFAnnotEditMode.Mode mode = editMode();
        PointF p = toPage(x, y);
        // Form fields come before annotations when viewing or while a field is open; tapping
        // another field switches the editor to it.
        if (mode == KMPDFAnnotEditMode.Mode.NULL || mode == KMPDFAnnotEditMode.Mode.FORMTEXT_MODIFY) {
            int field = mCore.textFieldAt(mPageNumber, p.x, p.y);
            if (field >= 0) {
                editTextField(field);
                return true;
            }
            // While a field is open, a tap outside every field commits its value and is used up.
            if (mode == KMPDFAnnotEditMode.Mode.FORMTEXT_MODIFY && mPDFTextFieldWidget != null) {
                mPDFTextFieldWidget.commit();
                return true;
            }
        }
        // Annotations can be picked only when viewing or while one is already selected.
        if (mode != KMPDFAnnotEditMode.Mode.NULL && mode != KMPDFAnnotEditMode.Mode.MARKUP_MODIFY) {
            return false;
        }
        Annotation[] annotations = mCore.getAnnotations(mPageNumber);
        // Searched from last to first, so where annotations overlap the one latest in the array is
        // picked.
        for (int i = annotations.length - 1; i >= 0; i--) {
            Annotation a = annotations[i];
            if (!a.contains(p.x, p.y)) {
                continue;
            }
            // Other types fall through the default and the search goes on, so a markup or ink
            // annotation beneath them can still be chosen.
            switch (a.type) {
                case HIGHLIGHT:
                case UNDERLINE:
                case STRIKEOUT:
                case SQUIGGLY:
                case INK:
                    // The array index is what deleteSelectedAnnotation passes to the core, so it
                    // is valid only while the page's annotations stay unchanged.
                    mSelectedAnnotationIndex = i;
                    selectMarkupType = a.type;
                    mCurrentMenuMode = a.type;
                    if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditMode != null) {
                        kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.MARKUP_MODIFY);
                    }
                    // Annotation is a RectF here; a copy is passed so the selection box does not
                    // share the annotation's rectangle.
                    setSelectBox(new RectF(a));
                    return true;
                default:
                    break;
            }
        }
        // A tap that misses while something is selected only drops the selection and is reported
        // as used.
        if (mSelectedAnnotationIndex >= 0) {
            deselectAnnotation();
            return true;
        }
        return false;
    }

    public void deselectAnnotation() {
        // The edit mode is left as it is; only the selection, its menu mode, box and bubble menu
        // are reset.
        mSelectedAnnotationIndex = -1;
        mCurrentMenuMode = Annotation.Type.UNKNOWN;
        setSelectBox(null);
        closeBubbleMenu();
    }

    /**
     * Removes the annotation selected by a tap from the document.
     */
    public boolean deleteSelectedAnnotation() {
        if (mCore == null || mSelectedAnnotationIndex < 0) {
            return false;
        }
        // The selection is dropped whether or not the core removed anything; the page is redrawn
        // only after a real deletion.
        boolean deleted = mCore.deleteAnnotation(mPageNumber, mSelectedAnnotationIndex);
        deselectAnnotation();
        if (deleted) {
            update();
        }
        return deleted;
    }

    // ------------------------------------------------------------------ form text fields

    /**
     * Opens the editor over the page's text field (index as KMPDFCore.textFieldAt counts); the
     * value is written into the document when editing ends.
     */
    public void editTextField(int fieldIndex) {
        if (mCore == null) {
            return;
        }
        // No rectangle means no such field on this page, and nothing opens.
        RectF area = mCore.getTextFieldRect(mPageNumber, fieldIndex);
        if (area == null) {
            return;
        }
        // An open field is committed first, so its value is written before the single widget is
        // reused for the new field.
        if (mPDFTextFieldWidget != null && mPDFTextFieldWidget.getParent() != null) {
            mPDFTextFieldWidget.commit();
        }
        if (mPDFTextFieldWidget == null) {
            mPDFTextFieldWidget = new PDFTextFieldWidget(mContext);
        }
        // Set to the field's rectangle in page units and cleared again when the value is
        // committed.
        widgetArea = area;
        if (mPDFTextFieldWidget.getParent() == null) {
            addOrRemoveView(true, mPDFTextFieldWidget);
        }
        mPDFTextFieldWidget.bringToFront();
        if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditMode != null) {
            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.FORMTEXT_MODIFY);
        }
        // Kept so the commit writes to the page that was edited even if this view has been given
        // another page meanwhile.
        final int page = mPageNumber;
        // The text is 0.7 of the field's height in pixels: a field 20 units high at scale 3 gets
        // 42-pixel text.
        mPDFTextFieldWidget.edit(fieldIndex, mCore.getTextFieldValue(page, fieldIndex), area.height() * getScale() * 0.7f,
                new PDFTextFieldWidget.OnValueCommitListener() {
                    @Override
                    public void onValueCommit(PDFTextFieldWidget widget, String value) {
                        boolean written = mCore.setTextFieldValue(page, widget.getFieldIndex(), value);
                        removeView(widget);
                        widgetArea = null;
                        // The mode goes back to NULL only if it is still FORMTEXT_MODIFY, so a
                        // mode chosen during editing is not overwritten.
                        if (kmpdfFactory != null && kmpdfFactory.kmpdfAnnotEditMode != null
                                && kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode() == KMPDFAnnotEditMode.Mode.FORMTEXT_MODIFY) {
                            kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
                        }
                        // Redrawn only when the value was written and the view still shows that
                        // page.
                        if (written && getPage() == page) {
                            update();
                        }
                    }
                });
        requestLayout();
    }

    // ------------------------------------------------------------------ text markup

    /**
     * Marks up the text of the selection made by dragging in Selecting mode.
     */
    public boolean markupSelection(final Annotation.Type type) {
        // Four corners per selected line, in the order the core's markup call receives them.
        final ArrayList<PointF> quadPoints = new ArrayList<PointF>();
        processSelectedText(new TextProcessor() {
            // Starts empty, and RectF.union on an empty rectangle takes the first word's bounds.
            RectF rect;

            public void onStartLine() {
                rect = new RectF();
            }

            public void onWord(TextWord word) {
                rect.union(word);
            }

            public void onEndLine() {
                if (!rect.isEmpty()) {
                    // Corners go left-bottom, right-bottom, right-top, left-top: words spanning x
                    // 10 to 80 and y 100 to 112 give (10,112), (80,112), (80,100), (10,100).
                    quadPoints.add(new PointF(rect.left, rect.bottom));
                    quadPoints.add(new PointF(rect.right, rect.bottom));
                    quadPoints.add(new PointF(rect.right, rect.top));
                    quadPoints.add(new PointF(rect.left, rect.top));
                }
            }
        });
        if (quadPoints.isEmpty()) {
            // no text under the selection (or the page text is still loading)
            return false;
        }
        // The drag selection is cleared before the annotation is written.
        deselectText();
        addMarkup(quadPoints.toArray(new PointF[0]), type);
        return true;
    }

    /**
     * Marks up the text chosen with the long-press selection.
     */
    public void markupSelectedText(Annotation.Type type) {
        // Kept in selectMarkupType, which setSelectTextAnnotations reads in the
        // SELECT_TEXT_AN_EDIT case.
        selectMarkupType = type;
        getSelectPoints(SELECT_TEXT_AN_EDIT);
    }

    /**
     * Copies the text chosen with the long-press selection to the clipboard.
     */
    public void copySelectedText() {
        getSelectPoints(SELECT_TEXT_AN_COPY);
    }

    @Override
    protected void setSelectTextAnnotations(int type) {
        // the collected points and text are cleared by the base class, so they are used first
        if (type == SELECT_TEXT_AN_EDIT && quadPoints_selectText != null && quadPoints_selectText.size() >= 4
                && selectMarkupType != null) {
            // At least four points, one line's corners, and a chosen type are needed before
            // anything is written.
            addMarkup(quadPoints_selectText.toArray(new PointF[0]), selectMarkupType);
        } else if (type == SELECT_TEXT_AN_COPY && select_textString != null) {
            copyToClipboard(select_textString.toString());
        }
        // The base class runs last, after the collected points and text have been used.
        super.setSelectTextAnnotations(type);
    }

    @Override
    protected void addMarkup(PointF[] quadPoints, Annotation.Type type) {
        // Without a core or the annotation settings, nothing is written and nothing is reported.
        if (mCore == null || kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        int color, alpha;
        KMPDFAnnotationBean.AnnotationType beanType;
        // Each markup type takes its own pen colour and alpha from the settings and the type
        // reported to the host; any other type, INK included, writes nothing.
        switch (type) {
            case HIGHLIGHT:
                color = cfg.markerPenColor_hightlight;
                alpha = cfg.markerPenAlpha_hightlight;
                beanType = KMPDFAnnotationBean.AnnotationType.HIGH_LIGHT;
                break;
            case UNDERLINE:
                color = cfg.markerPenColor_underline;
                alpha = cfg.markerPenAlpha_underline;
                beanType = KMPDFAnnotationBean.AnnotationType.UNDER_LINE;
                break;
            case STRIKEOUT:
                color = cfg.markerPenColor_strikeout;
                alpha = cfg.markerPenAlpha_strikeout;
                beanType = KMPDFAnnotationBean.AnnotationType.STRIKE_OUT;
                break;
            case SQUIGGLY:
                color = cfg.markerPenColor_squiggly;
                alpha = cfg.markerPenAlpha_squiggly;
                // Squiggly markup is reported to the host with the NULL bean type.
                beanType = KMPDFAnnotationBean.AnnotationType.NULL;
                break;
            default:
                return;
        }
        // Redraw and notification follow only when the core reports the annotation added.
        if (mCore.addMarkupAnnotation(mPageNumber, quadPoints, type, color, alpha)) {
            update();
            notifyAnnotAdded(beanType);
        }
    }

    // ------------------------------------------------------------------ ink

    @Override
    public boolean saveDraw() {
        PointF[][] path = getDraw();
        // A missing stroke, core or settings means nothing is written.
        if (path == null || mCore == null || kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return false;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        // the pen is drawn the same number of pixels wide at every zoom
        float width = cfg.markerPenSize_ink / getScale();
        // For example a pen size of 12 at scale 3 is written as 4 page units wide.
        boolean saved = mCore.addInkAnnotation(mPageNumber, path, cfg.markerPenColor_ink, cfg.markerPenAlpha_ink, width);
        // The stroke is dropped whether or not the core accepted it.
        cancelDraw();
        if (saved) {
            update();
            notifyAnnotAdded(KMPDFAnnotationBean.AnnotationType.INK);
        }
        return saved;
    }

    // ------------------------------------------------------------------ free text

    /**
     * Starts a new free text at (x, y) in this view's pixels, typed in the current free-text
     * settings.
     */
    public void createFreeText(float x, float y) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        // Earlier boxes lose focus, so only the new one takes the typing.
        for (FreeTextStruct struct : mFreeTextViews) {
            struct.freeTextEditView.setFocus(false);
        }
        KMPDFFreeTextEditView view = new KMPDFFreeTextEditView(mContext);
        view.setFontName(cfg.typeface_freeText);
        view.setTypeface(cfg.typeface);
        view.setTextAlpha(cfg.alpha__freeText);
        view.setTextColor(cfg.color__freeText);
        // A configured size above zero wins; otherwise freeTextSize is used.
        view.setFontSize(cfg.textSize__freeText > 0 ? cfg.textSize__freeText : freeTextSize);
        view.setInitPosition(x, y);
        view.setMode(KMPDFFreeTextEditView.Mode.EDIT);
        addOrRemoveView(true, view);
        view.bringToFront();
        // freeTextView tracks the newest box; the list keeps every box together with the page it
        // was made on.
        freeTextView = view;
        mFreeTextViews.add(new FreeTextStruct(view, mPageNumber));
        requestLayout();
    }

    /**
     * Writes every free text typed on this page into the document and removes the boxes. Empty
     * ones are dropped.
     */
    public boolean saveFreeText() {
        boolean saved = false;
        if (mCore != null) {
            for (FreeTextStruct struct : getFreeText()) {
                // Index -1 means each box is added as a new annotation rather than replacing one.
                if (struct.freeTextEditView != null && writeFreeText(struct.freeTextEditView, -1)) {
                    saved = true;
                }
            }
        }
        // The boxes are removed whether or not anything was written.
        cancelFreeText();
        freeTextView = null;
        if (saved) {
            update();
            // One notification for the page, however many boxes were written.
            notifyAnnotAdded(KMPDFAnnotationBean.AnnotationType.FREETEXT);
        }
        return saved;
    }

    /**
     * Writes the free text being moved or edited (movedFreeText) back into the document, in place
     * of the annotation it was made from.
     */
    public boolean saveModifyFreeText() {
        if (movedFreeText == null) {
            return false;
        }
        KMPDFFreeTextEditView view = movedFreeText;
        view.setFocus(false);
        // Written in place of the annotation at getModifyIndex; no add notification is sent for an
        // edit.
        boolean saved = mCore != null && writeFreeText(view, view.getModifyIndex());
        addOrRemoveView(false, view);
        movedFreeText = null;
        if (saved) {
            update();
        }
        return saved;
    }

    private boolean writeFreeText(KMPDFFreeTextEditView view, int replaceIndex) {
        // The line-feed form of the content is preferred; the plain text is used when it is empty.
        String text = view.getLineFeedContent();
        if (text == null || text.length() == 0) {
            text = view.getText();
        }
        if (replaceIndex >= 0) {
            // The old annotation is deleted before the text is checked, so an edited box emptied
            // of text removes the annotation.
            mCore.deleteAnnotation(mPageNumber, replaceIndex);
        }
        if (text == null || text.trim().length() == 0) {
            // With nothing to write, true is returned only when an existing annotation was
            // deleted.
            return replaceIndex >= 0;
        }
        float scale = getScale();
        // The inset strips the touch border and gap from every side: a box at 130, 60, 430, 160
        // with an inset of 10 at scale 2 becomes 70, 35, 210, 75 in page units.
        float inset = KMPDFFreeTextEditView.TOUCHBOUNDS + KMPDFFreeTextEditView.GAP;
        RectF rect = new RectF((view.getLeft() + inset) / scale, (view.getTop() + inset) / scale,
                (view.getRight() - inset) / scale, (view.getBottom() - inset) / scale);
        // A box no larger than its insets writes nothing.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return false;
        }
        // The font size is divided by the scale too, so it is kept in page units like the
        // rectangle.
        return mCore.addFreeTextAnnotation(mPageNumber, rect, text, view.getFontName(), view.getFontSize() / scale,
                view.getTextColor(), view.getAlphaValue());
    }

    /**
     * Removes the free text being edited: from the document when it came from there, and the box
     * from the page.
     */
    public boolean deleteFreeTextAnnotView() {
        boolean changed = false;
        if (movedFreeText != null) {
            int index = movedFreeText.getModifyIndex();
            // Only a box made from an existing annotation has an index of 0 or more to delete from
            // the document.
            if (index >= 0 && mCore != null) {
                changed = mCore.deleteAnnotation(mPageNumber, index);
            }
            movedFreeText.setFocus(false);
            addOrRemoveView(false, movedFreeText);
            movedFreeText = null;
        }
        if (freeTextView != null) {
            // Walking backwards keeps removal from skipping entries; every entry for this view
            // goes.
            for (int i = mFreeTextViews.size() - 1; i >= 0; i--) {
                if (mFreeTextViews.get(i).freeTextEditView == freeTextView) {
                    mFreeTextViews.remove(i);
                }
            }
            freeTextView.setFocus(false);
            addOrRemoveView(false, freeTextView);
            freeTextView = null;
        }
        // Menus close even when there was no box to remove.
        dismissAllContextMenu();
        if (changed) {
            update();
        }
        // Always true, whether or not anything was removed.
        return true;
    }

    /**
     * Copies the text of the free text being edited, for the clipboard and for pasting as a new
     * free text.
     */
    public boolean copyFreeTextContent() {
        // The box being moved or edited is preferred over the newest new box.
        KMPDFFreeTextEditView view = movedFreeText != null ? movedFreeText : freeTextView;
        if (view == null) {
            return false;
        }
        String text = view.getText();
        if (kmpdfFactory != null && kmpdfFactory.annotConfig != null) {
            // Also kept in the settings so the text can be pasted as a new free text.
            kmpdfFactory.annotConfig.freetext_paste = text;
        }
        copyToClipboard(text);
        return true;
    }

    // ------------------------------------------------------------------ signatures, menus

    @Override
    public boolean cancelSignView() {
        if (pdfSignView != null) {
            addOrRemoveView(false, pdfSignView);
            pdfSignView = null;
        }
        // Always true, whether or not a signature view was on the page.
        return true;
    }

    @Override
    public boolean useOutsideContextMenu(boolean isShow, KMPDFContextMenuCallback.ContextMenuType type, View view) {
        if (kmpdfFactory == null) {
            return false;
        }
        // False with no factory or no host callback, so the caller shows its built-in menu
        // instead.
        KMPDFContextMenuController controller =
                (KMPDFContextMenuController) kmpdfFactory.getController(KMPDFFactory.ControllerType.CONTEXT_MENU);
        KMPDFContextMenuCallback callback = controller == null ? null : controller.getContextMenuCallback();
        if (callback == null) {
            return false;
        }
        return isShow ? callback.showContextMenu(type, view) : callback.dismissContextMenu(type);
    }

    @Override
    protected void openLongClickBlankContextMenu(final View v) {
        // The host gets the long press first; the built-in menu shows only if it declines.
        if (useOutsideContextMenu(true, KMPDFContextMenuCallback.ContextMenuType.LongPress, v)) {
            return;
        }
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null) {
            return;
        }
        final KMPDFMenuItem item = kmpdfFactory.annotConfig.longPressBlankKMPDFMenuItem;
        // A menu needs a resource id above zero.
        if (item == null || item.menu_resId <= 0) {
            return;
        }
        // Built once and reused for later long presses.
        if (longClickBlankContextMenu == null) {
            longClickBlankContextMenu = new PopupMenuView(mContext, item.menu_resId, new MenuBuilder(mContext));
            longClickBlankContextMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int position, OptionMenu menu) {
                    // The item is read again at click time, so settings changed since the menu was
                    // built are used; a position beyond the callbacks does nothing.
                    KMPDFMenuItem current = kmpdfFactory == null || kmpdfFactory.annotConfig == null
                            ? null : kmpdfFactory.annotConfig.longPressBlankKMPDFMenuItem;
                    if (current == null || current.menuCallbacks.size() <= position) {
                        return false;
                    }
                    boolean handled = current.menuCallbacks.get(position).excute(v, KMPDFMenuItem.AnnotType.LONG_PRESS);
                    // The menu closes after any callback that ran, whatever it returned.
                    closeLongClickBlank();
                    return handled;
                }
            });
            longClickBlankContextMenu.setOrientation(LinearLayout.HORIZONTAL);
        }
        longClickBlankContextMenu.show(v);
    }

    // ------------------------------------------------------------------ views placed by the annotation controllers

    public KMPDFStampView getStampView() {
        return kmPDFStampView;
    }

    public void setStampView(KMPDFStampView view) {
        kmPDFStampView = view;
    }

    public KMPDFSignatureAnnotView getSignView() {
        return pdfSignView;
    }

    public void setSignView(KMPDFSignatureAnnotView view) {
        pdfSignView = view;
    }

    public KMPDFLinkAnnotMoveableView getLinkMoveableView() {
        return KMPDFLinkAnnotMoveableView;
    }

    public void setLinkMoveableView(KMPDFLinkAnnotMoveableView view) {
        KMPDFLinkAnnotMoveableView = view;
    }

    /**
     * Where the page was last long pressed on a blank area, in this view's pixels.
     */
    public PointF getLongClickBlankPoint() {
        // A copy, so callers cannot change the stored point.
        return new PointF(longClickBlankPoinF.x, longClickBlankPoinF.y);
    }

    /**
     * Shows the menu of an annotation view being placed (the host's menu when it takes it); the
     * menu's callbacks get the anchor view and the type.
     */
    public void openAnnotContextMenu(final KMPDFMenuItem.AnnotType type, final View anchor) {
        if (kmpdfFactory == null || kmpdfFactory.annotConfig == null || anchor == null) {
            return;
        }
        AnnotConfig cfg = kmpdfFactory.annotConfig;
        final KMPDFMenuItem item;
        KMPDFContextMenuCallback.ContextMenuType menuType;
        PopupMenuView menu;
        // Each annotation type picks its settings item, the menu type the host is told and its
        // cached popup menu; other types show nothing.
        switch (type) {
            case LINE:
            case ARROW:
            case SQUARE:
            case CIRCLE:
                item = cfg.shapeAnnotKMPDFMenuItem;
                menuType = KMPDFContextMenuCallback.ContextMenuType.Shape;
                menu = shapeAnnotContextMenu;
                break;
            case STAMP:
                item = cfg.stampKMPDFMenuItem;
                menuType = KMPDFContextMenuCallback.ContextMenuType.Stamp;
                menu = stampContextMenu;
                break;
            case SIGNATURE:
                item = cfg.signatureKMPDFMenuItem;
                menuType = KMPDFContextMenuCallback.ContextMenuType.Signature;
                menu = signContextMenu;
                break;
            case LINK:
                item = cfg.linkKMPDFMenuItem;
                menuType = KMPDFContextMenuCallback.ContextMenuType.Link;
                menu = linkContextMenu;
                break;
            case NOTE:
                item = cfg.noteKMPDFMenuItem;
                menuType = KMPDFContextMenuCallback.ContextMenuType.Note;
                menu = noteAnnotMenu;
                break;
            default:
                return;
        }
        if (useOutsideContextMenu(true, menuType, anchor)) {
            return;
        }
        if (item == null || item.menu_resId <= 0) {
            return;
        }
        // Made on first use and stored in the field that matches the type; the default branch is
        // the note menu.
        if (menu == null) {
            menu = new PopupMenuView(mContext, item.menu_resId, new MenuBuilder(mContext));
            menu.setOrientation(LinearLayout.HORIZONTAL);
            switch (menuType) {
                case Shape:
                    shapeAnnotContextMenu = menu;
                    break;
                case Stamp:
                    stampContextMenu = menu;
                    break;
                case Signature:
                    signContextMenu = menu;
                    break;
                case Link:
                    linkContextMenu = menu;
                    break;
                default:
                    noteAnnotMenu = menu;
                    break;
            }
        }
        // Set on every call, because the item, anchor and type captured here change from call to
        // call.
        menu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu option) {
                if (item.menuCallbacks.size() <= position) {
                    return false;
                }
                return item.menuCallbacks.get(position).excute(anchor, type);
            }
        });
        menu.show(anchor);
    }

    // ------------------------------------------------------------------ helpers

    private KMPDFAnnotEditMode.Mode editMode() {
        // NULL stands in for viewing when the factory has no edit mode.
        if (kmpdfFactory == null || kmpdfFactory.kmpdfAnnotEditMode == null) {
            return KMPDFAnnotEditMode.Mode.NULL;
        }
        return kmpdfFactory.kmpdfAnnotEditMode.getPDFAnnotEditMode();
    }

    private void notifyAnnotAdded(KMPDFAnnotationBean.AnnotationType type) {
        // Sent only when the host has registered a callback, with this view's current page.
        if (kmpdfFactory != null && kmpdfFactory.kmpdfAddAnnotCallback != null) {
            kmpdfFactory.kmpdfAddAnnotCallback.onAddAnnot(type, mPageNumber);
        }
    }

    private void copyToClipboard(String text) {
        // Null text leaves the clipboard unchanged.
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
