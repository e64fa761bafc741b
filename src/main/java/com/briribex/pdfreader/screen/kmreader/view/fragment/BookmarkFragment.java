/*
 * Shows the document's bookmarks in a pull-to-refresh list and reacts to go-to, rename and delete
 * requests arriving as bus events. Bookmarks are read from the shared document controller on a
 * background task, and the list or the empty view is shown depending on the result. A rename takes
 * a title from a text dialog and reloads the adapter directly. A delete first asks for
 * confirmation; the confirm callback then deletes the bookmark and starts a fresh loader. The
 * fields selectedIndex and pendingAction carry state from the event to these dialog callbacks.
 */
package com.briribex.pdfreader.screen.kmreader.view.fragment;

import android.annotation.SuppressLint;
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
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.pdfcommon.Bookmark;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.view.adapter.BookmarkListAdapter;
import com.briribex.pdfreader.screen.kmreader.widget.EditTextFragmentDialog;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.task.BackgroundTask;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.dialog.base.ConfirmCallback;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class BookmarkFragment extends BaseFragment implements ConfirmCallback {
    /**
     * Replaced by a new task after each successful delete, so a pull-to-refresh restarts whichever
     * task was assigned last.
     */
    public BackgroundTask loader;
    private KMPDFDocumentController documentController;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView bookmarkList;
    private RelativeLayout emptyView;
    private BookmarkListAdapter adapter;

    private final int ACTION_RENAME = 4096;
    private final int ACTION_DELETE = 4097;
    /**
     * Records which dialog was opened last. onDataResult acts only when it equals ACTION_DELETE.
     */
    private int pendingAction = -1;


    /**
     * Written by every bus event before the tag is checked. It is read again later when the rename
     * or delete dialog is confirmed.
     */
    int selectedIndex = -1;


    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events are received for the
        // whole life of the fragment, even while no view exists.
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        documentController = ControllerRegistry.getInstance().getDocumentController();

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.id_bookmark_list_refresh);
        bookmarkList = (RecyclerView) view.findViewById(R.id.id_bookmark_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.id_bookmark_list_dis);

        bookmarkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookmarkList.addItemDecoration(new SpaceItemDecoration());

        adapter = new BookmarkListAdapter();
        bookmarkList.setAdapter(adapter);

        loader = new BackgroundTask(getActivity()) {

            @Override
            protected Object runInBackground() {
                return fetchBookmarks();
            }

            @Override
            protected void onResult(Object result) {
                // The cast matches loadBookmarks, which returns null when there are no bookmarks.
                // showBookmarks treats null like an empty list.
                showBookmarks((List<Bookmark>) result);
            }

            protected List<Bookmark> fetchBookmarks() {
                return loadBookmarks();
            }

            protected void showBookmarks(List<Bookmark> bookmarks) {
                if (bookmarks == null || bookmarks.size() == 0) {
                    setListVisible(false);
                } else {
                    setListVisible(true);
                    adapter.setBookmarks(bookmarks);
                }
            }
        };
        loader.start();

        // A pull gesture reloads the bookmarks through onRefreshRequested.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> onRefreshRequested(refreshLayout1));
    }

    private void onRefreshRequested(RefreshLayout refreshLayout) {
        try {
            if (adapter != null) {
                // Restarts the current loader object rather than building a new one.
                loader.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the spinner is dismissed after 200 ms even if starting the
            // loader throws.
            this.refreshLayout.finishRefresh(200);
        }
    }

    private void setListVisible(boolean isShow) {
        if (isShow) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private List<Bookmark> loadBookmarks() {
        Bookmark[] bookmarks = documentController.getBookmarks();

        // Returns null for an empty result so callers have a single case to check for "no
        // bookmarks".
        if (bookmarks == null || bookmarks.length == 0) {
            return null;
        } else {
            // Arrays.asList returns a fixed-size list backed by the controller's array.
            List<Bookmark> roots = Arrays.asList(bookmarks);
            return roots;
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEventMainThread(MessageEvent<Integer> event) {
        String tagStr = event.getTag();
        // The event payload means different things by tag: a page number for go-to, and a bookmark
        // index for rename and delete.
        selectedIndex = event.getEvent();
        switch (tagStr) {
            case "BookMark_goto_page":
                if (selectedIndex != -1) {
                    documentController.gotoPage(selectedIndex);
                    // Backing out closes the bookmark screen after the jump, so the reader shows
                    // the page.
                    getActivity().onBackPressed();
                }
                break;
            case "BookMark_rename":
                pendingAction = ACTION_RENAME;
                try {
                    EditTextFragmentDialog.newInstance(4098, getContext().getString(R.string.dialog_enter_rename_bookmark_title), new EditTextFragmentDialog.ICallBack() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive(String title) {
                            // selectedIndex is read when the user confirms, not when the event
                            // arrived. On success the list is reloaded in place without a
                            // background task.
                            if (documentController.modifyBookmark(title, selectedIndex) && adapter != null) {
                                adapter.setBookmarks(loadBookmarks());
                                ToastUtils.show(getContext(), getContext().getString(R.string.rename_bookmark_success));
                            } else {
                                ToastUtils.show(getContext(), getContext().getString(R.string.rename_bookmark_fail));
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getChildFragmentManager(), "PasswordInsertFragmentDialog:insert");
                } catch (Exception e) {
                    // Any failure while building or showing the rename dialog is reported as a
                    // generic error toast.
                    ToastUtils.show(getContext(), getContext().getString(R.string.dialog_error));
                }
                break;
            case "BookMark_delete":
                try {
                    pendingAction = ACTION_DELETE;
                    String message = getContext().getResources().getString(R.string.delete_bookmark_warning);
                    String title = getContext().getResources().getString(R.string.dialog_title_warning);
                    // Passing this makes onDataResult receive the dialog's answer.
                    ConfirmDialogHelper.show(getFragmentManager(), title, message, this, false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onDataResult(Object bundle) {
        // A non-null bundle is taken as the confirmation. A null bundle, or a different pending
        // action, leaves the bookmarks untouched.
        if (pendingAction == ACTION_DELETE && bundle != null) {
            if (selectedIndex != -1 && documentController.deleteBookmarks(selectedIndex)) {
                if (adapter != null) {
                    // Builds a new loader that does the same work as the first and stores it in
                    // the field, so later refreshes reuse it.
                    loader = new BackgroundTask(getActivity()) {

                        @Override
                        protected Object runInBackground() {
                            return fetchBookmarks();
                        }

                        @Override
                        protected void onResult(Object result) {
                            showBookmarks((List<Bookmark>) result);
                        }

                        protected List<Bookmark> fetchBookmarks() {
                            return loadBookmarks();
                        }

                        protected void showBookmarks(List<Bookmark> bookmarks) {
                            if (bookmarks == null || bookmarks.size() == 0) {
                                setListVisible(false);
                            } else {
                                setListVisible(true);
                                adapter.setBookmarks(bookmarks);
                            }
                        }
                    };
                    loader.start();
                }
            }

        }
    }
}
