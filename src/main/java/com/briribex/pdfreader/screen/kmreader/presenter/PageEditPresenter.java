package com.briribex.pdfreader.screen.kmreader.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.activity.reader.PdfExportPathActivity;
import com.briribex.pdfreader.screen.activity.reader.PdfExportResultActivity;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.contract.PageEditView;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.view.adapter.PageGridAdapter;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the page editor. In 0x1002 mode it edits the document open in the reader: pages are
 * moved, turned and removed in the document at once, and the reader shows them when the editor is
 * left. In read-only mode (0x1001, a file chosen for splitting) it opens the file itself and only
 * exports. Selected pages are exported to a new file through PdfExportPathActivity's "pdf_export"
 * event, and the outcome is shown by PdfExportResultActivity.
 */
public class PageEditPresenter extends BasePresenter<PageEditView>
        implements PageGridAdapter.ThumbnailLoader, PageGridAdapter.OnPageMovedListener {

    private static final int READ_ONLY_MODE = 0x1001;

    /**
     * 0x1001 read-only (the file in ViewerSettings.exportPath), 0x1002 the reader's document. Set
     * by EditPageActivity before the presenter is made.
     */
    public static int openMode = 0x1002;
    /**
     * Set once the reader's document was changed here.
     */
    public static boolean documentModified = false;

    public int spanCount = 3;
    public int scrollPosition = 0;

    private KMPDFFactory factory;
    /**
     * True when the factory was opened here and must be closed here.
     */
    private boolean ownFactory = false;
    private PageGridAdapter adapter;
    /**
     * The grid's page keys (the page index when the adapter was made) in document order, so a
     * thumbnail is drawn from the page's current place.
     */
    private final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
    private int thumbnailWidth = 200;

    @Override
    public void initData() {
        documentModified = false;
        EventBusHelper.getInstance().register(this);
        if (openMode == READ_ONLY_MODE) {
            factory = openFile(ViewerSettings.exportPath);
        } else {
            factory = ControllerRegistry.getInstance().getFactory();
            KMPDFDocumentController documentController = ControllerRegistry.getInstance().getDocumentController();
            if (documentController != null) {
                scrollPosition = documentController.getCurrentPageNum();
            }
        }
        if (factory == null || factory.core == null) {
            ToastUtils.showToast(mContext, R.string.reader_open_failed);
            ((Activity) mContext).finish();
            return;
        }
        reloadPages();
        int count = factory.core.countPages();
        resetOrder(count);
        adapter = new PageGridAdapter(count, this);
        adapter.setOnPageMovedListener(this);
        getView().bindAdapter(adapter);
    }

    /**
     * Opens a file for export. The kit refuses it while its licence is not verified; a document
     * that needs a password is not opened here.
     */
    private KMPDFFactory openFile(String path) {
        if (path == null) {
            return null;
        }
        KMPDFFactory opened = openFactory(Uri.fromFile(new File(path)));
        if (opened == null) {
            return null;
        }
        if (opened.needPassWord() || !opened.init()) {
            opened.destroy();
            return null;
        }
        ownFactory = true;
        return opened;
    }

    /**
     * The kit's factory for the file; tests override it to begin behind the licence check.
     */
    protected KMPDFFactory openFactory(Uri uri) {
        return KMPDFFactory.open(mContext, uri, "");
    }

    /**
     * Columns and thumbnail size for the current orientation.
     */
    public void reloadPages() {
        if (mContext == null) {
            return;
        }
        boolean landscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        spanCount = landscape ? 5 : 3;
        thumbnailWidth = Math.max(ScreenUtils.getScreenWidth(mContext) / spanCount, 1);
    }

    private void resetOrder(int count) {
        synchronized (order) {
            order.clear();
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
        }
    }

    private KMPDFCore core() {
        return factory == null ? null : factory.core;
    }

    /**
     * Runs on the adapter's loader thread.
     */
    @Override
    public Bitmap loadThumbnail(int pageKey) {
        KMPDFCore core = core();
        synchronized (order) {
            int index = order.indexOf(pageKey);
            if (core == null || index < 0) {
                return null;
            }
            try {
                PointF size = core.getPageSize(index);
                if (size == null || size.x <= 0 || size.y <= 0) {
                    return null;
                }
                int width = thumbnailWidth;
                int height = Math.max((int) (width * size.y / size.x), 1);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                return core.drawPage(bitmap, index, width, height, 0, 0, width, height, 0, true, core.new Cookie());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A page dragged to a new place is moved in the document too.
     */
    @Override
    public void onPageMoved(int fromPosition, int toPosition) {
        KMPDFCore core = core();
        if (core == null) {
            return;
        }
        boolean moved;
        synchronized (order) {
            moved = core.movePage(fromPosition, toPosition);
            if (moved) {
                order.add(toPosition, order.remove(fromPosition));
            }
        }
        if (moved) {
            documentModified = true;
        } else {
            // the grid goes back to the document's order
            ToastUtils.showToast(mContext, R.string.reader_pages_edit_failed);
            resetOrder(core.countPages());
            adapter.reset(core.countPages());
            getView().updateTitle();
        }
    }

    private List<Integer> selectedPages() {
        return adapter == null ? new ArrayList<Integer>() : adapter.getSelectedPositions();
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Turns the selected pages a quarter clockwise; they stay selected.
     */
    public void rotatePages() {
        KMPDFCore core = core();
        List<Integer> selected = selectedPages();
        if (core == null || selected.isEmpty()) {
            return;
        }
        if (!core.rotatePages(toArray(selected), 90)) {
            ToastUtils.showToast(mContext, R.string.reader_pages_edit_failed);
            return;
        }
        documentModified = true;
        resetOrder(core.countPages());
        adapter.reset(core.countPages());
        for (int position : selected) {
            adapter.toggleSelection(position);
        }
        adapter.notifyDataSetChanged();
        getView().updateTitle();
    }

    /**
     * Removes the selected pages; at least one page must stay.
     */
    public void deletePages() {
        KMPDFCore core = core();
        List<Integer> selected = selectedPages();
        if (core == null || selected.isEmpty()) {
            return;
        }
        if (selected.size() >= core.countPages()) {
            ToastUtils.showToast(mContext, R.string.reader_pages_keep_one);
            return;
        }
        if (!core.deletePages(toArray(selected))) {
            ToastUtils.showToast(mContext, R.string.reader_pages_edit_failed);
            return;
        }
        documentModified = true;
        resetOrder(core.countPages());
        adapter.reset(core.countPages());
        getView().updateTitle();
    }

    /**
     * Asks where the selected pages go; the export follows on the "pdf_export" event.
     */
    public void splitPages() {
        if (selectedPages().isEmpty()) {
            ToastUtils.showToast(mContext, R.string.reader_pages_none_selected);
            return;
        }
        Intent intent = new Intent(mContext, PdfExportPathActivity.class);
        intent.putExtra("fileName", getFileName());
        mContext.startActivity(intent);
    }

    public String getFileName() {
        if (factory != null && factory.getFileName() != null && factory.getFileName().length() > 0) {
            return factory.getFileName();
        }
        return ViewerSettings.exportPath == null ? "" : new File(ViewerSettings.exportPath).getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null || !"pdf_export".equals(event.getTag()) || !(event.getEvent() instanceof Map)) {
            return;
        }
        Map params = (Map) event.getEvent();
        exportPages((String) params.get("filename"), (String) params.get("outpath"), params.get("context"));
    }

    /**
     * Writes the selected pages, in grid order, to outPath/fileName.pdf in the background, then
     * shows the result screen (an empty savePath shows the failure).
     */
    private void exportPages(String fileName, String outPath, Object pathScreen) {
        KMPDFCore core = core();
        Context context = mContext;
        if (core == null || context == null || fileName == null || outPath == null) {
            return;
        }
        List<Integer> selected = selectedPages();
        if (selected.isEmpty()) {
            ToastUtils.showToast(context, R.string.reader_pages_none_selected);
            return;
        }
        final int[] pages = toArray(selected);
        final File target = new File(outPath, fileName + ".pdf");
        // the open file itself is not written over while it is being read
        final boolean sameFile = core.getFilePath() != null
                && new File(core.getFilePath()).getAbsoluteFile().equals(target.getAbsoluteFile());
        final String from = context instanceof Activity ? ((Activity) context).getIntent().getStringExtra("from") : null;

        Observable.fromCallable(() -> {
                    // the export folder is made on first use, as the merge does for its file
                    target.getParentFile().mkdirs();
                    return !sameFile && core.extractPages(pages, target.getAbsolutePath());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    if (pathScreen instanceof Activity && !((Activity) pathScreen).isFinishing()) {
                        ((Activity) pathScreen).finish();
                    }
                    Intent intent = new Intent(context, PdfExportResultActivity.class);
                    intent.putExtra("savePath", saved ? target.getAbsolutePath() : "");
                    intent.putExtra("from", from);
                    context.startActivity(intent);
                }, Throwable::printStackTrace);
    }

    /**
     * Called when the editor finishes: stops the thumbnails and closes a file opened here.
     */
    public void release() {
        EventBusHelper.getInstance().unregister(this);
        if (adapter != null) {
            adapter.release();
        }
        if (ownFactory && factory != null) {
            factory.destroy();
        }
        factory = null;
    }
}
