/*
 * Shows a user's cloud files in a paged list, with select-all, search, paging and confirmation of
 * the selected files. The loader is built in initData with the view and this presenter as its
 * callback, and loaded data comes back through onFilesLoaded, which creates the adapter once and
 * afterwards replaces its data. loadNextPage fetches the following page itself and appends its
 * files to the adapter's existing response. onMessage reacts to event-bus tags for confirmation,
 * tab changes, search cancel and refresh, and detachView drops the loader so refresh, search and
 * paging stop.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.screen.home.contract.CloudFilesContract;
import com.briribex.pdfreader.screen.home.presenter.CloudFileLoader;
import com.briribex.pdfreader.screen.home.view.adapter.CloudFileAdapter;
import com.briribex.pdfreader.screen.home.view.fragment.CloudFileFragment;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.trello.rxlifecycle2.LifecycleTransformer;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CloudFilesPresenter extends BasePresenter<CloudFileFragment> implements CloudFilesContract.CloudFilesCallback {

    /**
     * Null after detachView; search, refresh and canLoadMore check for that.
     */
    private CloudFileLoader model;
    /**
     * Created on the first onFilesLoaded while attached; its response object holds the file list
     * that loadNextPage appends to.
     */
    private CloudFileAdapter adapter;

    @Override
    public void initData() {
        model =  new CloudFileLoader(getView(), this);
    }

    /**
     * 全选
     */
    public void selectAll(boolean check) {
        if (isViewAttached()) {
            getView().setSelectPdfText(check ? mContext.getString(R.string.select_all_not) : mContext.getString(R.string.select_all));
            //广播选中状态
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", check));
        }
        // The adapter is refreshed with true before its selection changes, whether or not the view
        // is attached.
        if (adapter != null) {
            adapter.refresh(true);
            adapter.selectAll(check);
        }
    }

    @Override
    public void onFilesLoaded(CloudFilesResponse response) {

        // The first response builds the adapter, sizes the recycler by its span count, and shows
        // the response; a first response that arrives while detached is dropped and the adapter
        // stays null. Later responses replace the adapter's data.
        if (adapter == null) {
            if (isViewAttached()) {

                adapter = new CloudFileAdapter(mContext, this, response, false);
                getView().setupRecyclerView(adapter.getSpanCount());
                getView().showCloudFiles(response);
            }
        } else {
            adapter.updateData(response);
        }
    }

    public void refresh() {
        if (isViewAttached()) {
            if (model != null) {
                model.refresh();
            }
        }
    }

    public void loadNextPage() {
        // Paging stops at the last page: past it nothing is requested (fetchFiles moves the page
        // on at once, so the check has to come before it).
        if (!canLoadMore(null)) {
            if (isViewAttached()) getView().hideLoading();
            return;
        }
        // Requests the page after model.getPage2(): a value of 2 fetches page 3.
        model.fetchFiles(model.getPath(), model.getPage2() + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindLifecycle())
                .filter(response -> isViewAttached())
                .subscribe(new GuardedSubscriber<BaseResponse<CloudFilesResponse>>() {
                    @Override
                    public void onItem(BaseResponse<CloudFilesResponse> response) {
                        super.onItem(response);
                        // The code is a comma-separated string whose first field is the status;
                        // only "0" there counts as success, so "0" or a code starting with "0,"
                        // appends files and anything else is ignored.
                        String isSuccess = response.getCode().split(",")[0];
                        if ("0".equals(isSuccess)) {
                            List<CloudFileBean> filesTogether = response.getData().getFiles();
                            if (adapter != null && filesTogether != null && filesTogether.size() > 0) {
                                // The page number is taken from the server's current_page only
                                // when the page brought files, so an empty page leaves it
                                // unchanged.
                                model.setPage(response.getData().getPage().getCurrent_page());

                                // New files are added to the list inside the adapter's own
                                // response, and that same object is passed back to updateData, so
                                // the list grows page by page; if that response has no file list
                                // the new page is dropped.
                                CloudFilesResponse allData = adapter.getResponse();
                                List<CloudFileBean> allFiles = allData.getFiles();
                                if (allFiles != null) {
                                    allFiles.addAll(filesTogether);
                                }

                                adapter.updateData(allData);
                            }
                        }
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    /**
     * The response argument is unused; the result depends only on attachment, the loader and
     * hasNextPage.
     */
    private boolean canLoadMore(BaseResponse response) {
        return isViewAttached()
                && model != null
                && model.hasNextPage();
    }

    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    public void search(String path) {
        if (model != null) {
            // A search always starts again from page 1 of the given path.
            model.loadPage(path, 1);
        }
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
            getView().showEmptyState(isEmpty);
        }

    }

    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Null when no view is attached.
        return isViewAttached() ? getView().bindLifecycle() : null;
    }


    public void postSearchEvent() {
        // Posts the adapter so a search subscriber can work on the current list; before the first
        // load it is null.
        EventBusHelper.getInstance().post(new MessageEvent<>("RX_CHOOSE_Plus_SEARCH", adapter));
    }

    public void clearSelection() {

        adapter.clearSelection();
    }

    @Override
    public void detachView() {
        super.detachView();
        model = null;
    }

    public void onMessage(MessageEvent messageEvent) {

        // Tags are compared case-insensitively; each branch expects a Boolean payload.
        String tag = messageEvent.getTag();

        // 17PDF选择文件的子选项
        if ("ChooseFilesActivity_child_PLUS".equalsIgnoreCase(tag)) {
            boolean isFinished = (Boolean) messageEvent.getEvent();
            // The selected files, or none without an adapter, go to the fragment's callback after
            // an analytics event; an empty selection shows a toast instead.
            if (isFinished) {
                List file = adapter != null ? adapter.getSelectedFiles() : null;
                if (file != null && file.size() > 0) {
                    AnalyticsTracker.getInstance().sendEvent(
                            getClass(),
                            "17PDF_CONVERT",
                            "BtnClick_convertpage",
                            "convert_page_gav3v00");
                    if (getView() != null && getView().fileListCallback != null) {
                        getView().fileListCallback.onResult(file);
                    }
                } else {
                    ToastUtils.show(getView().getContext(), "请选择文件");
                }
            }
        }
        //切换tab选择
        else if ("CHOOSER_TAB_SELECTED_PULS".equalsIgnoreCase(tag)) {
            boolean isCheck = (Boolean) messageEvent.getEvent();
            // A true flag resets selection through selectAll(false), clearing it and restoring the
            // "select all" label.
            if (isCheck) {
                selectAll(!isCheck);
            }
        }
        //点击cancel回调
        else if ("CHOOSE_Plus_SEARCH_CANCEL".equalsIgnoreCase(tag)) {
            boolean isCancel = (Boolean) messageEvent.getEvent();
            if (isCancel) {
                model.refresh();
            }
        } else if ("refreshCloud".equalsIgnoreCase(tag)) {
            boolean refresh = (boolean) messageEvent.getEvent();
            // True reloads through refresh, which needs an attached view and a loader; false shows
            // the empty state without loading.
            if (refresh) {
                refresh();
            } else {
                showEmpty(true);
            }
        }
    }
}
