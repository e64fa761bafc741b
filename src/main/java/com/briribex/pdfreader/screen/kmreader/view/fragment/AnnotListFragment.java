/*
 * Loads every page's annotations on a background task and shows them as a list grouped by page,
 * with one header row per page that has annotations. The loader walks the pages in order, turns
 * each page's attributes into display items with an ARGB color and a reformatted time, and posts
 * each group to the activity so the shared `annotations` list and the adapter grow together.
 * Loading stops early once the queued row count reaches a cap. When the task ends, the list or the
 * empty view is shown. Tapping a row jumps the document to that row's page and closes the
 * activity.
 */
package com.briribex.pdfreader.screen.kmreader.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.AnnotationAttr;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.screen.kmreader.model.AnnotationItem;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.utils.DelayedRunner;
import com.briribex.pdfreader.screen.kmreader.view.adapter.AnnotationListAdapter;
import com.briribex.pdfreader.widget.recyclerview.RecyclerItemTouchListener;
import com.briribex.pdfreader.utils.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class AnnotListFragment extends BaseFragment {
    /**
     * Cap on queued rows, with each page header counted as one row. It is checked only after a
     * page has been queued, so the final total can pass it by up to that page's item count.
     */
    private final int MAX_ANNOT_COUNT = 10000;

    private RecyclerView annotList;
    private RelativeLayout missView;
    private BackgroundTask loader;
    private KMPDFDocumentController documentController;
    private AnnotationListAdapter adapter;
    /**
     * Holds the same rows as the adapter, in the same order and including headers, so a touched
     * adapter position can index it directly. During a load, only addGroup appends to it.
     */
    private final List<AnnotationItem> annotations = new ArrayList<>();
    private int pageCount = 0;
    /**
     * Set by the loader when the cap is reached and read at the start of each page iteration.
     * onResult clears it so a later load is not cut short.
     */
    private boolean stopLoading = false;


    public static AnnotListFragment newInstance() {
        return new AnnotListFragment();
    }


    public AnnotListFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_annotlist, container, false);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        documentController = ControllerRegistry.getInstance().getDocumentController();

        if (documentController != null)
            pageCount = documentController.getDocumentPageCount(false);

        annotList = (RecyclerView) view.findViewById(R.id.id_annot_list);
        missView = (RelativeLayout) view.findViewById(R.id.id_annot_miss);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(annotList.getContext());
        annotList.setLayoutManager(linearLayoutManager);
        annotations.clear();
        adapter = new AnnotationListAdapter(getContext());
        annotList.setAdapter(adapter);

        annotList.addOnItemTouchListener(new RecyclerItemTouchListener(annotList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if(adapter==null){
                    return;
                }

                int position = vh.getAdapterPosition();
                // The position is valid for this list because addGroup appends each header and its
                // items to both this list and the adapter together. Headers carry their page too,
                // so tapping a header also jumps to that page.
                AnnotationItem annotationItem = annotations.get(position);
                documentController.gotoPage(annotationItem.page);
                getActivity().finish();
            }
        });

        loader = new BackgroundTask(getActivity()) {

            @Override
            protected Object runInBackground() {
                int queuedCount = 0;
                for (int page = 0; page < pageCount; page++) {
                    if (stopLoading) {
                        break;
                    }

                    AnnotationAttr[] annotAttrs = documentController.getAnnotationAttr(page);
                    if (annotAttrs != null && annotAttrs.length > 0) {
                        final List<AnnotationItem> annotationItems = toAnnotationItems(annotAttrs, page);
                        if (annotationItems.size() > 0) {
                            final int groupPage = page;
                            // The page is copied to a final local because the lambda needs it.
                            // Changes to the list and adapter are posted to the activity rather
                            // than made here on the background task.
                            DelayedRunner.getInstance().post(AnnotListFragment.this.getActivity(), () -> addGroup(groupPage, annotationItems));
                        }

                        // Example: with queuedCount 9995 and a page of 10 items, 9995 + 10 = 10005
                        // >= 10000 sets the flag. The page is still queued, and loading ends at
                        // the next iteration.
                        if (queuedCount + annotationItems.size() >= MAX_ANNOT_COUNT) {
                            stopLoading = true;
                        }
                        if (annotationItems.size() > 0) {
                            // The extra 1 counts the header row queued with the group.
                            queuedCount += annotationItems.size() + 1;
                        }
                    }
                }
                return null;
            }

            private void addGroup(int page, List<AnnotationItem> annotationItems) {
                // A header row holds the group's item count and the header flag. It has no type,
                // date, color or content.
                AnnotationItem headerItem = new AnnotationItem(0, null,
                        0, 0, null, page, annotationItems.size(), true);
                annotations.add(headerItem);
                annotations.addAll(annotationItems);
                adapter.addItem(headerItem);
                adapter.addItems(annotationItems);
                // Points at the header that was just added. Example: size 5 before, then a header
                // plus 3 items gives 9, and 9 - 3 - 1 = 5, so 4 rows from index 5 are refreshed.
                int startIndex = annotations.size() - annotationItems.size() - 1;
                adapter.notifyItemRangeChanged(startIndex, annotationItems.size() + 1);
            }

            @Override
            protected void onResult(Object result) {
                // The list shows as soon as at least one row, even a lone header, has been added.
                if (annotations != null && annotations.size() >= 1) {
                    setListVisible(true);
                }else{
                    setListVisible(false);
                }

                stopLoading = false;
            }
        };
        loader.start();


    }

    private void setListVisible(boolean isShow) {
        if (isShow) {
            annotList.setVisibility(View.VISIBLE);
            missView.setVisibility(View.GONE);
        } else {
            annotList.setVisibility(View.GONE);
            missView.setVisibility(View.VISIBLE);
        }
    }

    private List<AnnotationItem> toAnnotationItems(AnnotationAttr[] annotAttrs, int page) {
        List<AnnotationItem> annotationItems = new ArrayList<>();

        for (AnnotationAttr annotAttr : annotAttrs) {
            if (annotAttr == null) {
                continue;
            }

            int color = toColor(annotAttr);
            String date = formatModifyTime(annotAttr.modify_time);
            // When the time cannot be parsed into all five parts, the raw modify_time string is
            // shown instead.
            date = date != null ? date : annotAttr.modify_time;
            AnnotationItem annotationItem = new AnnotationItem(annotAttr.type, date, color,
                    annotAttr.alpha, annotAttr.content, page, 0, false);
            annotationItems.add(annotationItem);
        }

        return annotationItems;
    }

    private int toColor(AnnotationAttr annotAttr) {
        // Unpacks an RGB integer. Example: 16711680 / 65536 = 255 for red, (16711680 / 256) % 256
        // = 0 for green, and 16711680 % 256 = 0 for blue. An alpha of 0.5 gives (int) 127.5 = 127.
        int r = annotAttr.color / 256 / 256;
        int g = (annotAttr.color / 256) % 256;
        int b = annotAttr.color % 256;
        int color = Color.argb((int) (annotAttr.alpha * 255), r, g, b);
        return color;
    }

    // Zero-pads month, day, hour and minute; returns null when any part is missing.
    private String formatModifyTime(String modifyTime) {
        String date = null;
        String time = null;
        // Only the first two space-separated tokens are used, so anything after the time is
        // ignored.
        modifyTime = modifyTime.trim();
        if (modifyTime.contains(" ")) {
            date = modifyTime.split(" ")[0];
            time = modifyTime.split(" ")[1];
        }

        String year = null;
        String month = null;
        String day = null;
        if (date != null && date.contains("-")) {
            String[] ymd = date.split("-");
            year = ymd[0];
            // Parsing then padding normalises both "3" and "03" to "03". The year is passed
            // through as written.
            int m = Integer.valueOf(ymd[1]);
            if (m < 10)
                month = "0" + String.valueOf(m);
            else
                month = String.valueOf(m);

            if (ymd.length >= 3) {
                int d = Integer.valueOf(ymd[2]);
                if (d < 10)
                    day = "0" + String.valueOf(d);
                else
                    day = String.valueOf(d);
            }
        }

        String hour = null;
        String minute = null;
        // Only hours and minutes are kept, so any seconds are dropped. Without a colon, hour stays
        // null and the method returns null.
        if (time != null && time.contains(":")) {
            String[] hhmm = time.split(":");
            int h = Integer.valueOf(hhmm[0]);
            if (h < 10)
                hour = "0" + String.valueOf(h);
            else
                hour = String.valueOf(h);

            int mi = Integer.valueOf(hhmm[1]);
            if (mi < 10)
                minute = "0" + String.valueOf(mi);
            else
                minute = String.valueOf(mi);

        }

        if (year == null || day == null || month == null || hour == null || minute == null)
            return null;

        return year + "-" + month + "-" + day + " " + hour + ":" + minute;
    }

}
