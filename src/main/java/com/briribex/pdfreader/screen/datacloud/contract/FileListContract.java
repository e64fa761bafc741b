/*
 * Declares the view side of a local file list. It receives file lists, paths, loading, empty and
 * error states, edit and select-all toggles, and the sort and filter popups together with the
 * settings chosen in them. It also opens folders, handles back navigation and folder changes, and
 * exposes its host activity and an RxLifecycle transformer so that streams can be bound to its
 * lifecycle.
 */
package com.briribex.pdfreader.screen.datacloud.contract;

import android.app.Activity;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;
import java.util.List;

public interface FileListContract {

    interface View2 extends MvpView {
        void setRefreshing(boolean isRefreshing);

        void setSelectAll(boolean isSelectAll);

        void setEditMode(boolean isEditMode);

        void showLocalFiles(List<LocalFileBean> localFileBeans);

        void openFolder(File folder);

        void showPath(String path);

        void hideLoading();

        void showLoading();

        void showSortPopup(SortPopupWindowControler sortPopup);

        void showFiltratePopup(FiltratePopupWindowControler filtratePopupWindowControler);

        void applyFiltrate(FiltratePopupWindowControler.FiltrateBy filtrateBy);

        /**
         * Receives both the sort key and the sort direction defined by SortPopupWindowControler.
         */
        void applySort(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType);

        void showEmpty();

        void showErrorMessage(String msg);

        void onBackPressed();

        Activity getHostActivity();

        void onFolderChanged();

        <T> LifecycleTransformer<T> bindLifecycle();
    }
}
