package com.briribex.kmpdfkit.pdfcommon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.manager.KMPDFFactory;

/**
 * One KMPDFPageView per page of the factory's document. Page sizes (and, in crop mode, the
 * inked part of each page) are read from the engine in the background the first time and kept.
 */
public class KMPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final FilePicker.FilePickerSupport mFilePickerSupport;
    private final KMPDFFactory kmpdfFactory;
    private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
    private final SparseArray<RectF> mContentBoxes = new SparseArray<RectF>();

    public KMPDFPageAdapter(Context c, FilePicker.FilePickerSupport filePickerSupport, KMPDFFactory kmpdfFactory) {
        mContext = c;
        mFilePickerSupport = filePickerSupport;
        this.kmpdfFactory = kmpdfFactory;
    }

    private KMPDFCore core() {
        return kmpdfFactory == null ? null : kmpdfFactory.core;
    }

    @Override
    public int getCount() {
        KMPDFCore core = core();
        return core == null ? 0 : core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Forgets the kept page sizes and crop boxes, e.g. after pages changed.
     */
    public void releaseBitmaps() {
        mPageSizes.clear();
        mContentBoxes.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final KMPDFPageView pageView;
        if (convertView instanceof KMPDFPageView) {
            pageView = (KMPDFPageView) convertView;
        } else {
            pageView = new KMPDFPageView(mContext, mFilePickerSupport, core(),
                    new Point(parent.getWidth(), parent.getHeight()), kmpdfFactory);
        }

        final boolean crop = Config.cropMode;
        PointF pageSize = mPageSizes.get(position);
        RectF box = crop ? mContentBoxes.get(position) : null;
        if (pageSize != null && (!crop || box != null)) {
            pageView.setPage(position, pageSize, crop ? box : new RectF(0, 0, pageSize.x, pageSize.y));
        } else {
            // Shown blank while the engine is asked for the page size (in the background, so a
            // render in progress does not hold up the UI).
            pageView.blank(position);
            AsyncTask<Void, Void, Object[]> sizingTask = new AsyncTask<Void, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Void... arg0) {
                    KMPDFCore core = core();
                    if (core == null) {
                        return null;
                    }
                    PointF size = core.getPageSize(position);
                    RectF content = crop ? core.getPageContentBox(position) : null;
                    return new Object[]{size, content};
                }

                @Override
                protected void onPostExecute(Object[] result) {
                    if (result == null) {
                        return;
                    }
                    PointF size = (PointF) result[0];
                    RectF content = (RectF) result[1];
                    mPageSizes.put(position, size);
                    if (content != null) {
                        mContentBoxes.put(position, content);
                    }
                    // the view may have been given another page meanwhile
                    if (pageView.getPage() == position) {
                        pageView.setPage(position, size, content != null ? content : new RectF(0, 0, size.x, size.y));
                    }
                }
            };
            sizingTask.execute((Void) null);
        }
        return pageView;
    }
}
