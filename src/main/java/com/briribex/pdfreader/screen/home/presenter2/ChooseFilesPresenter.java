/*
 * Lists local files for a picker screen, lets the user sort, filter and select them, and hands the
 * selected files to the host view's callback. initData must run first: it creates the loader,
 * starts a search in the app directory, and builds the sort and filter popups whose callbacks
 * update both the view's icons and the adapter. search moves the loader's results onto the main
 * thread, shows loading when it subscribes, and passes the results to setFiles, which creates the
 * adapter on the first result and afterwards only replaces its data. Event-bus messages routed
 * through onMessage trigger confirmation, filter results, re-searches and select-all resets.
 * detachView nulls the loader, so later search and applyFilter calls return early.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.presenter.LocalFileLoader;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter;
import com.briribex.pdfreader.screen.home.view.fragment.HomeDocumentsFragment;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler.FiltrateBy;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortBy;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortType;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ChooseFilesPresenter extends BasePresenter<HomeDocumentsFragment> {

    /**
     * Loader whose load(path) emits file lists and whose getPath gives the current query; set in
     * initData and nulled in detachView, and search and applyFilter do nothing while it is null.
     */
    private LocalFileLoader model;
    /**
     * Created lazily by setFiles on the first result while the view is attached; every method that
     * uses it checks for null, so sorting, filtering and selection before the first load are
     * ignored.
     */
    private LocalFileAdapter adapter;

    private SortPopupWindowControler sortControler;
    private FiltratePopupWindowControler filtrateControler;
    /**
     * Last filter chosen in the popup; NULL and ALL both mean no filter, and applyFilter uses this
     * to choose between re-searching and re-filtering.
     */
    private FiltrateBy filterBy = FiltrateBy.NULL;

    @Override
    public void initData() {
        model = new LocalFileLoader();
        // The first load targets the app directory; search returns early without an attached view,
        // so initData expects the view to be attached.
        search(StoragePaths.getAppDirectory());
        // The controllers report choices back through method references, so onSortChanged and
        // onFiltrateChanged run whenever the user picks in a popup.
        sortControler = new SortPopupWindowControler(getView().getHostActivity(), this::onSortChanged, "17pdf_choose");
        filtrateControler = new FiltratePopupWindowControler(getView().getHostActivity(), this::onFiltrateChanged);
    }

    private void onSortChanged(SortBy sort, SortType type) {
        // Icon and adapter are guarded separately, so a sort chosen before the first load only
        // changes the icon.
        if (isViewAttached()) {
            getView().setSortIcon(sort, type);
        }
        if (adapter != null) {
            adapter.sortFiles(sort, type);
        }
    }

    private void onFiltrateChanged(FiltrateBy filtrateBy) {
        // The choice is stored first so that a later applyFilter, after a refresh or a cancelled
        // search, reapplies it even if no adapter existed when it was picked.
        this.filterBy = filtrateBy;

        if (isViewAttached()) {
            getView().setFilterIcon(filtrateBy);
        }
        if (adapter != null) {
            adapter.filterFiles(filtrateBy);
        }
    }

    public void showSortPopup() {
        if (isViewAttached()) {
            getView().showSortPopup(sortControler);
        }
    }

    public void showFiltratePopup() {
        if (isViewAttached()) {
            getView().showFilterPopup(filtrateControler);
        }
    }

    /**
     * 全选
     */
    public void selectAll(boolean check) {
        // The label shows the opposite action: check=true shows the "select none" string, false
        // shows "select all". The "isCheck" event is posted only when attached, but the adapter is
        // updated either way.
        if (isViewAttached()) {
            getView().setSelectText(check ? getView().getHostActivity().getString(R.string.select_all_not)
                    : getView().getHostActivity().getString(R.string.select_all));
            //广播选中状态
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", check));
        }

        if (adapter != null) {
            adapter.selectAll(check);
        }
    }

    public String getQuery() {
        return model.getPath();
    }

    public void setFiles(List<LocalFileBean> files) {
        // Empty state depends only on the list: null or size 0 shows it.
        if (files != null && files.size() > 0) {
            showEmpty(false);
        } else {
            showEmpty(true);
        }

        if (adapter == null) {
            // If the view is detached on the first result, no adapter is kept and the next call
            // tries again; the span count is set on the layout manager before the files are shown.
            if (isViewAttached()) {
                adapter = new LocalFileAdapter(mContext, this, files, false);
                getView().setupLayoutManager(adapter.getSpanCount());
                getView().showFiles(files);
            }
        } else {
            adapter.setFiles(files);
        }
    }

    public LocalFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * 过滤搜索内容
     */
    public void applyFilter() {
        // With no filter in force (NULL or ALL) the list is reloaded from the current path and the
        // popup's selections are cleared; otherwise the stored filter is re-run on the adapter's
        // data without a reload, so loading is hidden directly.
        if (!isViewAttached() || model == null) return;

        // 未设置过滤条件时重新搜索
        if (filterBy == FiltrateBy.NULL || filterBy == FiltrateBy.ALL) {
            search(getQuery());
            filtrateControler.clearAll();
        } else if (adapter != null) {
            adapter.filterFiles(filterBy);
            getView().hideLoading();
        }
    }

    public void search(String query) {
        if (!isViewAttached() || model == null) return;

        // The stream is bound to the view's lifecycle, results are moved to the main thread, and
        // any that arrive after the view detached are dropped by the filter.
        model.load(query)
                .compose(getView().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(files -> hasView(files))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .subscribe(new GuardedSubscriber<List<LocalFileBean>>() {
                    @Override
                    public void onItem(List<LocalFileBean> files) {
                        super.onItem(files);
                        // The path label changes only when results arrive, so a load that emits
                        // nothing leaves the earlier path shown.
                        getView().setPath(query);
                        setFiles(files);
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // Checked again because the view may have detached while the load ran.
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }


                });
    }

    /**
     * Both helpers declare throws Exception to fit RxJava's Predicate and Consumer signatures; the
     * argument is ignored.
     */
    private boolean hasView(List files) throws Exception {
        return isViewAttached();
    }

    private void showLoading(Disposable disposable) throws Exception {
        getView().showLoading();
    }

    public void onSearch(String path) {
        if (isViewAttached()) {
            search(path);
        }
    }

    /**
     * 为空显示状态
     */
    public void showEmpty(boolean isEmpty) {


        if (isViewAttached()) {

            getView().setEmptyVisible(isEmpty);
        }


    }

    /**
     * Unlike setFiles, this neither creates the adapter nor touches the empty state; it is used
     * for filter results from the event bus.
     */
    public void updateFiles(List<LocalFileBean> files) {
        if (adapter != null) {
            adapter.setFiles(files);
        }
    }

    public void clearChecked() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public void notifySearch() {
        // Posts the adapter itself so a search subscriber can work on the current list; nothing is
        // posted before the first load.
        if (adapter != null) {
            EventBusHelper.getInstance().post(new MessageEvent<>("RX_CHOOSE_PDF_SEARCH", adapter));
        }
    }

    public ArrayList<LocalFileBean> getSelectedFiles() {
        // Never null: an empty list when no adapter exists.
        return adapter == null ? new ArrayList<>() : adapter.getSelectedFiles();
    }

    @Override
    public void detachView() {
        super.detachView();
        model = null;
    }

    public void onMessage(MessageEvent messageEvent) {
        // Tags are compared case-insensitively; the payload is a Boolean for the confirm and tab
        // tags and a file list for filter results.
        String tag = messageEvent.getTag();

        // 17PDF选择文件的子选项
        if ("ChooseFilesActivity_child_17PDF".equalsIgnoreCase(tag)) {
            boolean isFinished = (Boolean) messageEvent.getEvent();
            // Acts only on a true flag with an adapter present; an empty selection shows a toast
            // instead of calling back, and the analytics event is sent before the callback.
            if (isFinished && adapter != null) {
                List<LocalFileBean> files = getSelectedFiles();
                if (files == null || files.size() <= 0) {
                    ToastUtils.show(getView().getContext(), "请选择文件");
                } else {
                    AnalyticsTracker.getInstance().sendEvent(getClass(), "17PDF_CONVERT", "BtnClick_convertpage", "convert_page_gav3v00");

                    if (getView() != null && getView().listCallback != null) {
                        getView().listCallback.onResult(files);
                    }
                }
            }
        }
        // 过滤结果
        else if ("PDF_FILTRATE_RX".equalsIgnoreCase(tag)) {
            List<LocalFileBean> results = (List<LocalFileBean>) messageEvent.getEvent();
            if (results != null) {
                updateFiles(results);
            }
        }
        // UZIP刷新，重新应用过滤
        else if ("UZIP_REFRESH".equalsIgnoreCase(tag)) {
            applyFilter();
        }
        // 刷新文件列表
        else if ("Document_files".equalsIgnoreCase(tag)) {
            if (model != null) {
                search(getQuery());
            }
        }
        // 切换tab选中17PDF
        else if ("CHOOSER_TAB_SELECTED_17".equalsIgnoreCase(tag)) {
            boolean isCheck = (Boolean) messageEvent.getEvent();
            // A true flag resets the selection by calling selectAll(false), which clears the
            // adapter and restores the "select all" label; false does nothing.
            if (isCheck) {
                // 取消全选
                selectAll(!isCheck);
            }
        }
        // 取消搜索
        else if ("CHOOSE_PDF_SEARCH_CANCEL".equalsIgnoreCase(tag)) {
            applyFilter();
        }

    }
}
