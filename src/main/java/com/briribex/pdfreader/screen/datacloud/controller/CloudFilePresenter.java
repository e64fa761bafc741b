/*
 * Loads cloud file listings one page at a time, keeps the local file database in step with them,
 * and creates share links for single files. Construction immediately loads page 1 for the empty
 * path. loadPage runs requestFiles, which emits nothing when the login has expired. Otherwise it
 * fetches cloud change info since the last saved refresh time, prunes stale local records, fetches
 * one page of 50 files, and upserts a LocalFileBean for each file on an io thread. The results
 * then reach the Callback on the main thread. currentPath, currentPage and totalPages are shared
 * across these steps and drive refresh and hasNextPage.
 */
package com.briribex.pdfreader.screen.datacloud.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.contract.CloudFileListContract;
import com.briribex.pdfreader.utils.ErrorUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import briribex.kmdatacenter.action.CloudFilesRepository;
import briribex.kmdatacenter.action.ShareCloudFileRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;
import briribex.kmdatacenter.bean.response.ShareCloudFileResponse;

public class CloudFilePresenter {

    private CloudFileListContract.View2 view;

    private CloudFileListContract.Callback callback;

    /**
     * Path of the latest request; requestFiles sets it before any network call.
     */
    private String currentPath = "";

    /**
     * 1-based page index. requestFiles writes it, fetchFilesPage reads it, and a successful load
     * overwrites it with the server's current_page.
     */
    private int currentPage = 1;

    /**
     * Updated only from a non-empty page in syncLocalFiles, so it keeps its previous value when a
     * page comes back empty.
     */
    private int totalPages = 1;

    private Context context;

    /**
     * Page size sent with every listing request.
     */
    private final int pageSize = 50;

    public CloudFilePresenter(CloudFileListContract.View2 view, CloudFileListContract.Callback callback) {
        this.view = view;
        this.callback = callback;
        context = MyApplication.getAppContext();
        // Starts a load from the constructor, so the view must already be able to supply
        // bindLifecycle and show loading.
        loadPage(currentPath, currentPage);
    }

    /**
     * Fetches one page and hands it to the Callback. view is dereferenced while the chain is
     * built, through bindLifecycle, so it must be non-null when this is called. The loading
     * indicator appears on subscribe and is hidden in markFinished.
     */
    public void loadPage(final String path, int page) {
        requestFiles(path, page)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isViewAttached)
                .compose(view.bindLifecycle())
                .doOnSubscribe(this::showListLoading)
                .subscribe(new BaseResponseSubscriber<BaseResponse<CloudFilesResponse>>(context) {
                    @Override
                    protected void onSuccess(BaseResponse<CloudFilesResponse> baseResponse) {
                        // The code is split on commas and only its first part is checked, so "0"
                        // and "0,3" count as success while "500,11" does not. Results are dropped
                        // when no callback is set.
                        if("0".equals(baseResponse.getCode().split(",")[0]) && callback != null){
                            CloudFilesResponse.CloudPageBean pageBean = baseResponse.getData().getPage();
                            // Keeps the page number the server reports rather than the one that
                            // was requested.
                            currentPage = pageBean.getCurrent_page();
                            view.setCurrentPath(path);
                            callback.onFilesLoaded(baseResponse.getData());
                        }
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        view.hideLoading();
                    }
                });
    }

    private boolean isViewAttached(BaseResponse baseResponse) throws Exception {
        return view != null;
    }

    private void showListLoading(Disposable d) throws Exception {
        view.showLoading();
    }

    /**
     * Reloads the current path from page 1, and the reply resets totalPages for hasNextPage.
     */
    public void refresh(){
        loadPage(currentPath, 1);
    }

    /**
     * Requests a share link for one file. A null bean is filtered out before any request is made.
     * The callback filter sits ahead of the subscriber, so onSuccess can call callback without a
     * null check, and a reply is discarded when no callback is set.
     */
    public void shareFile(final CloudFileBean bean){
        Observable.just(bean)
                .filter(CloudFilePresenter::hasBean)
                .flatMap(CloudFilePresenter::createShareRequest)
                .filter(this::isViewReady)
                .compose(view.bindLifecycle())
                .doOnSubscribe(this::showShareLoading)
                .filter(this::isCallbackAttached)
                .subscribe(new BaseResponseSubscriber<BaseResponse<ShareCloudFileResponse>>(context) {
                    @Override
                    protected void onSuccess(BaseResponse<ShareCloudFileResponse> baseResponse) {
                        if("0".equals(baseResponse.getCode().split(",")[0])){
                            callback.onShareLinkCreated(baseResponse.getData());
                        }
                    }

                    @Override
                    protected void onResponse(int responseCode, String message, BaseResponse baseResponse) {
                        if(baseResponse != null){
                            if("500,11".equals(baseResponse.getCode())){
                                ErrorUtils.handleShareLinkError(context);
                            }
                        }else{
                            ToastUtils.showToast(MyApplication.getAppContext(), R.string.creating_share_link_error);
                        }
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        view.hideLoading();
                    }
                });
    }

    /**
     * Reads the login token at request time and asks the share repository for a link to the bean's
     * id.
     */
    private static ObservableSource<BaseResponse<ShareCloudFileResponse>> createShareRequest(CloudFileBean bean) throws Exception {
        String token = AppPrefs.getLoginToken();
        return ShareCloudFileRepository.getInstance(MyApplication.getInstance()).shareCloudFile(token,
                bean.getId(), 20415082);
    }

    private boolean isViewReady(BaseResponse baseResponse) throws Exception {
        return view != null;
    }

    private void showShareLoading(Disposable d) throws Exception {
        view.showLoading();
    }

    private boolean isCallbackAttached(BaseResponse baseResponse) throws Exception {
        return callback != null;
    }

    /**
     * Builds a plain-text share intent from a share reply and opens the system chooser from the
     * view's activity; it does nothing when view is null.
     */
    public void showShareDialog(ShareCloudFileResponse response) {
        if (view != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Add data to the intent, the receiving app will decide what to do with it.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.fileManager_kdan_share));
            String passwordStr = "";
            // The password line is added only when the share has a non-empty secret, giving text
            // such as "<link>\n<password label>: abc".
            if(!TextUtils.isEmpty(response.getSharing().getSecret())){
                passwordStr = "\n" + context.getResources().getString(R.string.password) + ": " + response.getSharing().getSecret();
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    String.format(context.getResources().getString(R.string.share_content),
                            response.getFilename(), response.getSharing().getShare_link() + passwordStr));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getActivity2().startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.fileManager_kdan_share)));
        }
    }

    /**
     * Stores path and page in the fields before building the chain. fetchFilesPage later reads
     * currentPage from the field, so this assignment decides which page is fetched. The chain
     * emits nothing when the login has expired, and syncLocalFiles runs on an io thread.
     */
    public Observable<BaseResponse<CloudFilesResponse>> requestFiles(final String path, final int page) {
        currentPath = path;
        currentPage = page;
        return Observable.just(MyApplication.getInstance())
                .filter(CloudFilePresenter::shouldRequestCloud)
                .flatMap(application -> fetchCloudFiles(path, application))
                .observeOn(Schedulers.io())
                .map(this::syncLocalFiles);
    }

    private static boolean shouldRequestCloud(MyApplication application) throws Exception {
        return !AppPrefs.isLoginExpired();
    }

    /**
     * Asks for cloud change info since a per-account timestamp stored under
     * "<account>last_refresh_time". It then prunes local records and continues into the page
     * request with the same token.
     */
    private ObservableSource<BaseResponse<CloudFilesResponse>> fetchCloudFiles(String path, MyApplication application) throws Exception {
        String token = AppPrefs.getLoginToken();
        final String saveKey = AppPrefs.getAccount() + "last_refresh_time";
        String savedTime = PrefsHelper.getInstance().getString2(context, "app.pref", saveKey);
        // When no time has been saved, the cutoff is the current epoch time in seconds minus
        // 2,592,000 (30 × 24 × 60 × 60); for example, now = 1,000,000,000 gives 997,408,000.
        if (TextUtils.isEmpty(savedTime)) {
            //往前一個月
            savedTime = String.valueOf(System.currentTimeMillis() / 1000 - 30 * 24 * 60 * 60);
        }
        return CloudFilesRepository.getInstance(application)
                .getCloudFileInfo(token, savedTime)
                .observeOn(Schedulers.io())
                .map(app -> saveCloudFilesToLocal(saveKey, application, app))
                .flatMap(aapp -> fetchFilesPage(token, path, aapp));
    }

    /**
     * Removes local database records made stale by cloud changes and returns the application
     * unchanged so the chain can continue. The refresh timestamp moves to now, in epoch seconds,
     * only when the change list is non-empty, so an empty reply leaves the next request using the
     * same cutoff.
     */
    private MyApplication saveCloudFilesToLocal(final String saveKey, MyApplication application,
                                                           BaseResponse app) throws Exception {
        CloudFilesResponse cloudFilesResponse = (CloudFilesResponse) app.getData();
        if (cloudFilesResponse != null) {
            List<CloudFileBean> beanList = cloudFilesResponse.getFiles();
            if(beanList != null && beanList.size() > 0) {
                PrefsHelper.getInstance().putString2(context, "app.pref", saveKey, String.valueOf(System.currentTimeMillis() / 1000));
                for (CloudFileBean cloudFileBean : beanList) {
                    // The expected local location is the app directory plus the cloud folder plus
                    // the file name.
                    String downloadFolderPath = StoragePaths.getAppDirectory() + cloudFileBean.getFolder();
                    File file = new File(downloadFolderPath, cloudFileBean.getFilename());
                    LocalFileBean localFileBean = LocalFileDao.findByAbsolutePath(file.getAbsolutePath());
                    if (cloudFileBean.isIs_deleted()) {
                        LocalFileDao.deleteFile(localFileBean);
                    } else {
                        String cloudGroupId = cloudFileBean.getId();
                        // For a live cloud file with no record at its expected path, any record
                        // still holding its id sits at another path and is deleted.
                        if (null == localFileBean) {
                            localFileBean = LocalFileDao.findByUuid(cloudGroupId);
                            if(localFileBean != null){
                                LocalFileDao.deleteFile(localFileBean);
                            }
                        }
                    }
                }
            }
        }
        return application;
    }

    private ObservableSource<BaseResponse<CloudFilesResponse>> fetchFilesPage(String token, String path, MyApplication application) throws Exception {
        return CloudFilesRepository.getInstance(application)
                .getCloudFiles(token, path, currentPage, pageSize);
    }

    /**
     * Upserts one LocalFileBean for each cloud file in the page, keyed by the file's expected path
     * under the app directory, and passes the response through unchanged.
     */
    private BaseResponse syncLocalFiles(BaseResponse response) throws Exception {
        List<CloudFileBean> beanList = response.getData() == null ? null
                : ((CloudFilesResponse) response.getData()).getFiles();
        if (beanList != null && beanList.size() > 0) {
            totalPages = ((CloudFilesResponse) response.getData()).getPage().getTotal_pages();
            for (CloudFileBean cloudFileBean : beanList) {
                String downloadFolderPath = cloudFileBean.getFolder();

                File file = new File(StoragePaths.getAppDirectory() + downloadFolderPath,
                        cloudFileBean.getFilename());
                LocalFileBean localFileBean = LocalFileDao.findByAbsolutePath(file.getAbsolutePath());

                // When the file is not on disk, the old record is removed, by path if one was
                // found and otherwise by cloud id. A new bean is then built so that stale local
                // fields are not carried over.
                if(!file.exists()) {
                    if(localFileBean != null) {
                        LocalFileDao.deleteFile(localFileBean);
                    }else{
                        LocalFileDao.deleteByUuid(cloudFileBean.getId());
                    }
                    localFileBean = null;
                }
                if (localFileBean == null) {
                    localFileBean = new LocalFileBean();
                    localFileBean.setAbsolutePath(file.getAbsolutePath());
                    localFileBean.setCloudModifyTime(cloudFileBean.getLast_modified_time());
                }else if (localFileBean.getCloudModifyTime() < cloudFileBean.getLast_modified_time()) {
                    localFileBean.setCloudModifyTime(cloudFileBean.getLast_modified_time());
                }
                localFileBean.setAccount(AppPrefs.getAccount());
                localFileBean.setUuid(cloudFileBean.getId());
                localFileBean.setCloudFolder(downloadFolderPath);
                localFileBean.setDownload_link(cloudFileBean.getDownload_link());
                localFileBean.setSize(cloudFileBean.getSize());

                // The local modify time comes from disk only when the file exists, so a new bean
                // for a missing file gets none.
                if (file.exists()) {
                    localFileBean.setLocalModifyTime(file.lastModified());
                }
                // isSaved chooses between an update for a stored row and an insert for a new one.
                if (localFileBean.isSaved()) {
                    LocalFileDao.updateFile(localFileBean);
                } else {
                    LocalFileDao.saveFile(localFileBean);
                }
            }
        }
        return response;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The next requestFiles call overwrites this value again.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * True while more pages remain; for example, currentPage 2 with totalPages 3 gives true. Both
     * fields start at 1, so it is false until a non-empty page reports more.
     */
    public boolean hasNextPage() {
        return currentPage < totalPages;
    }

    private static boolean hasBean(CloudFileBean bean) throws Exception {
        return bean != null;
    }
}
