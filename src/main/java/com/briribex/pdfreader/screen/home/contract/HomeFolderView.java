/*
 * Defines a view that shows LocalFileBean lists with loading and empty states, a path label, a
 * grid span count and a selection text. Sort and filter popups arrive as controllers for the view
 * to display, and the filter icon reflects the chosen FiltrateBy. getHostActivity gives access to
 * the Activity behind the view.
 */
package com.briribex.pdfreader.screen.home.contract;

import android.app.Activity;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;

import java.util.List;

/**
 * The app-folder file list of the file chooser, as ChooseFilesPresenter drives it.
 */
public interface HomeFolderView extends MvpView {

    void showLoading();

    void hideLoading();

    void showFiles(List<LocalFileBean> files);

    void setupLayoutManager(int spanCount);

    Activity getHostActivity();

    void setPath(String path);

    void setEmptyVisible(boolean isEmpty);

    void setFilterIcon(FiltratePopupWindowControler.FiltrateBy filtrateBy);

    void setSelectText(String text);

    void showSortPopup(SortPopupWindowControler popupWindowControler);

    void showFilterPopup(FiltratePopupWindowControler popupWindowControler);
}
