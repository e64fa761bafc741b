/*
 * Drives the cloud file list screen. initData creates a CloudFilePresenter loader with this
 * presenter as its callback; the loader loads pages and share links and reports back through
 * onFilesLoaded and onShareLinkCreated. The first loaded response builds the CloudFileAdapter and
 * hands the files to the view, and later responses are swapped into that same adapter.
 * loadNextPage appends a further page to the adapter's cached response. detachView clears the
 * loader, so calls that check it for null do nothing afterwards, and event-bus messages either
 * refresh the list or open a chosen path.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import android.content.Intent;

import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.adapter.CloudFileAdapter;
import com.briribex.pdfreader.screen.datacloud.contract.CloudFileListContract;
import com.briribex.pdfreader.screen.datacloud.controller.CloudFilePresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;
import briribex.kmdatacenter.bean.response.ShareCloudFileResponse;

public class CloudFilesPresenter extends BasePresenter<CloudFileListContract.View2> implements CloudFileListContract.Callback {

  /**
   * Stays null until the first response arrives while the view is attached, and is then reused for
   * every later load.
   */
  private CloudFileAdapter adapter;
  private CloudFilePresenter loader;

  @Override
  public void initData() {
    loader = new CloudFilePresenter(getView(), this);
  }

  public void showMessage(String path, int tagId) {
    if (isViewAttached()) {
      getView().setPathAndPage(path, tagId);
    }
  }

  @Override
  public void onFilesLoaded(CloudFilesResponse response) {
    // If the view is detached when the first response arrives, no adapter is made and that
    // response is dropped, so the next response gets another chance to build it.
    if (adapter == null) {
      if (isViewAttached()) {
        adapter = new CloudFileAdapter(mContext,this,response,false);
        getView().setCurrentPage(adapter.getColumnCount());
        getView().showFiles(response);
      }
    } else {
      // Later loads, such as a refresh or a new path, replace the data in the existing adapter and
      // clear any active search so the shown list matches the new listing.
      adapter.setResponse(response);
      adapter.clearSearch();
    }
  }

  public void filterFiles(String path, int tagId) {
    adapter.renameItem(path, tagId);
  }

  public void openCloudFile(CloudFileBean file) {
    if (isViewAttached() && loader != null) {
      loader.shareFile(file);
    }
  }

  //当选中某一个item正常创建共享连接的回调
  @Override
  public void onShareLinkCreated(ShareCloudFileResponse response) {
    if (isViewAttached() && loader != null) {
      loader.showShareDialog(response);
    }
  }

  public void refreshFiles() {
    if (isViewAttached() && loader != null) {
      loader.refresh();
    }
  }

  public void loadNextPage() {
    // Paging stops at the last page: past it nothing is requested (requestFiles moves the current
    // page on at once, so the check has to come before it).
    if (!hasMoreFiles(null)) {
      if (isViewAttached()) getView().hideLoading();
      return;
    }
    //加载下一页数据
    loader.requestFiles(loader.getCurrentPath(),loader.getCurrentPage() + 1)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.bindLifecycle())
        .filter(response -> isViewAttached())
        .subscribe(new GuardedSubscriber() {
          @Override
          public void onNext(Object o) {
            // The raw subscriber receives Object, so the item is cast to the paged files response
            // here.
            handleFilesResponse((BaseResponse<CloudFilesResponse>) o);
          }

          public void handleFilesResponse(BaseResponse<CloudFilesResponse> response) {
            super.onNext(response);
            // Only the part before the first comma is compared, so both "0" and "0,ok" count as
            // success.
            String code = response.getCode().split(",")[0];
            if ("0".equals(code)) {
              List<CloudFileBean> files = response.getData().getFiles();
              // Only a page that actually holds files moves the loader to the page number the
              // server reports; an empty or failed page leaves the page and the list unchanged.
              if (adapter != null && files != null && files.size() > 0) {
                loader.setCurrentPage(response.getData().getPage().getCurrent_page());
                CloudFilesResponse cacheResponse = adapter.getResponse();
                // New files are appended to the list inside the adapter's cached response, and
                // that response is set again so the adapter takes in the longer list.
                cacheResponse.getFiles().addAll(files);
                adapter.setResponse(cacheResponse);
              }
            }
          }

          @Override
          protected void markCompleted() {
            super.markCompleted();
            if (isViewAttached()) getView().hideLoading();
          }
        });
  }

  private boolean hasMoreFiles(BaseResponse response) {
    // True only with an attached view, a live loader and the loader reporting a next page; the
    // argument is not read.
    return (isViewAttached() && loader != null && loader.hasNextPage() == true);
  }

  public CloudFileAdapter getAdapter() {
    return adapter;
  }

  public void openPath(String path) {
    if (loader != null) {
      loader.loadPage(path, 1);
    }
  }

  /**
   * 加载所选路径的第一页文件
   *
   * @param path 路径
   */
  public void onPathChosen(String path) {
    if (isViewAttached()) {
      openPath(path);
    }
  }

  public void showProgress(boolean show) {
    if (isViewAttached()) {
      getView().setRefreshing(show);
    }
  }

  /**
   * The single file is wrapped in a list for AppUtils.showFileList; with an expired login the user
   * is sent to LoginActivity instead, and nothing is tracked or shown.
   */
  public void uploadLocalFile(LocalFileBean localFileBean) {
    List<LocalFileBean> list = new ArrayList<>();
    list.add(localFileBean);
    if (AppPrefs.isLoginExpired()) {
      Intent intent = new Intent(mContext, LoginActivity.class);
      mContext.startActivity(intent);
    } else {
      AnalyticsTracker.getInstance().sendEvent(this.getClass(),
          "17PDF_CONVERT",
          "BtnClick_convertpage",
          "convert_page_gav3v00");
      AppUtils.showFileList(list);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> LifecycleTransformer<T> bindLifecycle() {
    if (isViewAttached()) {
      return (LifecycleTransformer<T>) getView().bindLifecycle();
    }
    return null;
  }

  public void postSearchResult() {
    //将当前适配器通过事件发出，供搜索使用
    EventBusHelper.getInstance().post(new MessageEvent<>("RX_Plus_SEARCH", adapter));
  }

  @Override
  public void detachView() {
    super.detachView();
    loader = null;
  }

  /**
   * Tags are matched case-insensitively; the three refresh tags carry a Boolean and refresh only
   * when it is true, while CHOOSE_PLUS_PATH carries a String path whose first page is loaded.
   */
  public void onMessageEvent(MessageEvent event) {
    String tag = event.getTag();
    if ("PLUS_SEARCH_CANCEL".equalsIgnoreCase(tag)) {
      boolean isRefresh = (boolean) event.getEvent();
      if (isRefresh) {
        loader.refresh();
      }
    } else if ("download_success".equalsIgnoreCase(tag)) {
      boolean flag = (boolean) event.getEvent();
      if (flag) {
        loader.refresh();
      }
    } else if ("uploading_success".equalsIgnoreCase(tag)) {
      boolean flag = (boolean) event.getEvent();
      if (flag) {
        loader.refresh();
      }
    } else if ("CHOOSE_PLUS_PATH".equalsIgnoreCase(tag)) {
      String path = (String) event.getEvent();
      openPath(path);
    }
  }
}
