/*
 * Loads one page of the account's cloud file list for a folder and mirrors it into the local file
 * database. Each load first asks the server for changes since a per-account refresh time and
 * deletes stale local records. It then requests the page and saves or updates a LocalFileBean for
 * each entry on the io scheduler. Finally, on the main thread, it takes the page number from the
 * server and hands the response to the callback. The constructor starts loading page 1 of the root
 * folder at once, and totalPages from saved pages drives hasNextPage.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.contract.CloudFilesContract;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import briribex.kmdatacenter.action.CloudFilesRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;

public class CloudFileLoader {

    private Context context;

    private CloudFilesContract.CloudFilesPresenter view;
    private CloudFilesContract.CloudFilesCallback callback;

    private String path;
    private int page;
    private final int pageSize;
    /**
     * Starts at 1 and changes only when a page with files arrives, so hasNextPage is false until
     * then.
     */
    private int totalPages;

    public CloudFileLoader(CloudFilesContract.CloudFilesPresenter view, CloudFilesContract.CloudFilesCallback callback) {
        this.path = "/";
        this.page = 1;
        this.pageSize = 50;
        this.totalPages = 1;
        this.view = view;
        this.callback = callback;
        context = MyApplication.getAppContext();
        // Loading starts inside the constructor, so view and callback must be usable before it
        // returns.
        loadPage(this.path, this.page);
    }

    public void loadPage(final String path, int page) {
        // fetchFiles stores path and page as soon as it is called, before subscription, so getPath
        // and getPage2 already show the requested location.
        fetchFiles(path, page)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(this::isAttached)
                .compose(view.bindLifecycle())
                .doOnSubscribe(this::onSubscribe)
                .subscribe(new BaseResponseSubscriber<BaseResponse<CloudFilesResponse>>(context) {
                    @Override
                    protected void onSuccess(BaseResponse<CloudFilesResponse> data) {

                        // Only the part before the first comma is checked; for example "0,ok"
                        // yields "0" and counts as success, while any other first part triggers no
                        // callback.
                        if ("0".equals(data.getCode().split(",")[0])) {
                            if (callback != null) {
                                CloudFilesResponse.CloudPageBean cloudPageBean = data.getData().getPage();
                                // The server's current page replaces the requested one.
                                CloudFileLoader.this.page = cloudPageBean.getCurrent_page();
                                view.showFolder(path);
                                callback.onFilesLoaded(data.getData());
                            }
                        }
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        view.hideLoading();
                    }
                });
    }

    private boolean isAttached(BaseResponse t) throws Exception {
        return view != null;
    }

    private void onSubscribe(Disposable d) throws Exception {
        view.showLoading();
    }

    public void refresh() {
        loadPage(path, 1);
    }

    public Observable<BaseResponse<CloudFilesResponse>> fetchFiles(String path, int page) {
        this.path = path;
        this.page = page;
        // When the login has expired, the filter drops the single item, so the chain completes
        // without a request and onSuccess never runs.
        return Observable.just(MyApplication.getInstance())
                .filter(CloudFileLoader::isLoginValid)
                .flatMap((MyApplication application) -> fetchRemoteFiles(path, application))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(this::saveFiles);
    }

    private static boolean isLoginValid(MyApplication application) throws Exception {
        return !AppPrefs.isLoginExpired();
    }

    private ObservableSource<BaseResponse<CloudFilesResponse>> fetchRemoteFiles(String path, MyApplication application) throws Exception {
        String token = AppPrefs.getLoginToken();
        final String account = AppPrefs.getAccount();
        // The key includes the account, so each account keeps its own last refresh time.
        String key = account + "last_refresh_time";
        String time = PrefsHelper.getInstance().getString2(context, "app.pref", key);
        if (TextUtils.isEmpty(time)) {
            // With no stored time, the window starts 30 days back: now in Unix seconds minus
            // 60*60*24*30 = 2,592,000.
            time = String.valueOf(System.currentTimeMillis() / 1000 - 60 * 60 * 24 * 30);
        }
        return CloudFilesRepository.getInstance(application)
                .getCloudFileInfo(token, time)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(baseResponse -> syncCloudFiles(key, application, baseResponse))
                .flatMap((MyApplication application1) -> fetchPage(token, path, application1));
    }

    private MyApplication syncCloudFiles(String key, MyApplication application, BaseResponse baseResponse) throws Exception {
        CloudFilesResponse data = (CloudFilesResponse) baseResponse.getData();
        if (data != null) {
            List<CloudFileBean> beans = data.getFiles();
            if (beans != null && beans.size() > 0) {
                // The new refresh time is stored only when the server reported at least one
                // change, and before the changes are applied.
                PrefsHelper.getInstance().putString2(context, "app.pref", key, String.valueOf(System.currentTimeMillis() / 1000));
                for (CloudFileBean bean : beans) {
                    final String folder = bean.getFolder();
                    final String folderPath = StoragePaths.getAppDirectory() + folder;
                    final File file = new File(folderPath, bean.getFilename());
                    LocalFileBean localFileBean = LocalFileDao.findByAbsolutePath(file.getAbsolutePath());

                    if (bean.isIs_deleted()) {
                        LocalFileDao.deleteFile(localFileBean);
                    } else {
                        final String uuid = bean.getId();
                        // If nothing is recorded at the reported path but a record with the same
                        // id exists, that record points at another path and is removed.
                        if (localFileBean == null) {
                            localFileBean = LocalFileDao.findByUuid(uuid);
                            if (localFileBean != null) {
                                LocalFileDao.deleteFile(localFileBean);
                            }
                        }
                    }
                }
            }
        }
        return application;
    }

    private ObservableSource<BaseResponse<CloudFilesResponse>> fetchPage(String token, String path, MyApplication application) throws Exception {
        // Reads the page field when the request is built; fetchFiles set it for this load.
        return CloudFilesRepository.getInstance(application).getCloudFiles(token, path, page, pageSize);
    }

    private BaseResponse saveFiles(BaseResponse response) throws Exception {
        List<CloudFileBean> files = response.getData() == null ? null : ((CloudFilesResponse) response.getData()).getFiles();
        if (files != null && files.size() > 0) {
            // Only pages that contain files update totalPages; an empty page keeps the previous
            // value.
            totalPages = ((CloudFilesResponse) response.getData()).getPage().getTotal_pages();
            for (CloudFileBean bean : files) {
                final String folder = bean.getFolder();
                File file = new File(StoragePaths.getAppDirectory() + folder, bean.getFilename());
                LocalFileBean fileBean = LocalFileDao.findByAbsolutePath(file.getAbsolutePath());
                // For a file missing on disk, its record (found by path, else by id) is deleted
                // and rebuilt from cloud data below.
                if (!file.exists()) {
                    if (fileBean != null) {
                        LocalFileDao.deleteFile(fileBean);
                    } else {
                        LocalFileDao.deleteByUuid(bean.getId());
                    }
                    fileBean = null;
                }
                if (fileBean == null) {
                    fileBean = new LocalFileBean();
                    fileBean.setAbsolutePath(file.getAbsolutePath());
                    fileBean.setCloudModifyTime(bean.getLast_modified_time());
                } else {
                    // An existing record's cloud time only moves forward.
                    if (fileBean.getCloudModifyTime() < bean.getLast_modified_time()) {
                        fileBean.setCloudModifyTime(bean.getLast_modified_time());
                    }
                }
                fileBean.setAccount(AppPrefs.getAccount());
                fileBean.setUuid(bean.getId());
                fileBean.setCloudFolder(folder);
                fileBean.setDownload_link(bean.getDownload_link());
                fileBean.setSize(bean.getSize());
                if (file.exists()) {
                    fileBean.setLocalModifyTime(file.lastModified());
                }

                // isSaved decides between updating the existing row and inserting a new one.
                if (fileBean.isSaved()) {
                    LocalFileDao.updateFile(fileBean);
                } else {
                    LocalFileDao.saveFile(fileBean);
                }
            }
        }

        return response;
    }

    public String getPath() {
        return path;
    }

    public int getPage2() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean hasNextPage() {
        return page < totalPages;
    }

}
