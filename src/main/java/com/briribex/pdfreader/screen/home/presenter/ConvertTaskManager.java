/*
 * Fetches the signed-in member's conversion and OCR tasks from the remote list API, flattens them
 * into ConvertTaskBean rows, and retries or cancels single tasks by their single_mid. Every public
 * call wraps a private builder in Observable.defer, so the login token and member id are read from
 * AppPrefs only when a subscriber arrives, and the network work is subscribed on the io scheduler.
 * Each fetched page replaces the tasks field as a side effect, so getTasks returns the last page
 * that passed through getTaskList. A response counts as successful when the part of its code
 * before the first comma is "0".
 */
package com.briribex.pdfreader.screen.home.presenter;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.ConvertTaskListRepository;
import briribex.kmdatacenter.action.ConvertTaskRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.response.ConvertOrOcrTaskListResponse;
import briribex.kmdatacenter.bean.response.RetryConvertTaskResponse;

public class ConvertTaskManager {
    /**
     * Holds the last page delivered by getTaskList, written on the io thread by replaceTasks;
     * setTasks can also overwrite it directly.
     */
    private List<ConvertTaskBean> tasks;
    private ConvertTaskListRepository convertApi;

    public final String inProgressStatuses = "created,processing,worked";
    public final String successStatus = "success";
    public final String failedStatus = "failed";
    public ConvertTaskManager(){
        convertApi = new ConvertTaskListRepository();
        tasks = new ArrayList<>();
    }

    /**
     * The filter drops any response whose data or missions field is null, so such a request
     * completes without emitting anything rather than emitting an empty list.
     */
    private ObservableSource<List<ConvertTaskBean>> requestTasks(String status,int page,int perPage,boolean isGetIllustrate) throws Exception {
        return convertApi
                .getConvertOrOcrTaskList(MyApplication.getAppContext(), AppPrefs.getLoginToken(), status, page, perPage,isGetIllustrate)
                .filter(ConvertTaskManager::hasMissions)
                .map(ConvertTaskManager::toTaskBeans)
                .doOnNext(this::replaceTasks)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Defer builds a new request for each subscription, so the token is read when the subscriber
     * arrives, not when getTaskList is called.
     */
    public Observable<List<ConvertTaskBean>> getTaskList(int page,String status, int perPage,boolean isGetIllustrate) {
        return Observable.defer(() -> requestTasks(status,page,perPage,isGetIllustrate));
    }

    private static boolean hasMissions(BaseResponse<ConvertOrOcrTaskListResponse> convertOrOcrTaskListResponseBaseResponse) throws Exception {
        return convertOrOcrTaskListResponseBaseResponse != null
                && convertOrOcrTaskListResponseBaseResponse.getData() != null
                && convertOrOcrTaskListResponseBaseResponse.getData().getMissions() != null;
    }

    private static List<ConvertTaskBean> toTaskBeans(BaseResponse<ConvertOrOcrTaskListResponse> convertOrOcrTaskListResponseBaseResponse) throws Exception {
        List<ConvertTaskBean> rowBeans = new ArrayList<>();
        // Each mission can hold several files and every file becomes its own row, so two missions
        // with three and one files give four beans; the member id is read from AppPrefs at mapping
        // time, not taken from the response.
        for (ConvertOrOcrTaskListResponse.RemoteConvertTaskBean missions : convertOrOcrTaskListResponseBaseResponse.getData().getMissions()) {
            for (ConvertOrOcrTaskListResponse.RemoteConvertTaskBean.RemoteConvertOrOcrFileBean files : missions.getFiles()) {
                // getPath() fills two constructor slots and an empty string fills another;
                // ocr_code is set separately after construction.
                ConvertTaskBean currentBean = new ConvertTaskBean(AppPrefs.getMemberId(),files.getSingle_mid(), files.getSource_type(), files.getTarget_type(),
                        files.getFilename(), files.getPath(), files.getOriginal_filename(),
                        files.getCreated_at(), files.getFail_reason(), files.getFail_advise(),
                        files.getRetry_enabled(), files.getPath(), files.getPrice(),
                        files.getStatus(), files.getSize(), "", files.getNew_price());
                currentBean.setOcr_code(files.getOcr_code());
                rowBeans.add(currentBean);
            }
        }
        return rowBeans;
    }

    private void replaceTasks(List<ConvertTaskBean> convertTaskBeans) throws Exception {
        // clear() empties the previous list object before the field is repointed, so a caller
        // still holding the list from getTasks sees it become empty.
        tasks.clear();
        tasks = convertTaskBeans;
    }

    public Observable<List<ConvertTaskBean>> getTaskList(int page, String status, boolean isGetIllustrate){
        // Asks for up to 100 tasks per page.
        return getTaskList(page,status, 100,isGetIllustrate);
    }
    public Observable<Boolean> retryTask(ConvertTaskBean target){
        return Observable.defer(()-> requestRetry(target));
    }

    /**
     * The retry response goes through checkRetryResult, and the resulting cancel response decides
     * the Boolean; a rejected retry reaches the subscriber as onError, not as false.
     */
    private static ObservableSource<Boolean> requestRetry(ConvertTaskBean target) throws Exception {
        return ConvertTaskRepository.getInstance(MyApplication.getInstance())
                .retryConvertTask(AppPrefs.getLoginToken(), target.getSingle_mid())
                .flatMap(retryConvertTaskByIdResponseBaseResponse -> checkRetryResult(target, retryConvertTaskByIdResponseBaseResponse))
                .map(ConvertTaskManager::isSuccessCode)
                .subscribeOn(Schedulers.io());
    }

    private static Observable<? extends BaseResponse> checkRetryResult(ConvertTaskBean target,
                    BaseResponse<RetryConvertTaskResponse> retryConvertTaskByIdResponseBaseResponse) throws Exception {
        // Only the segment before the first comma counts: "0,done" gives "0", and a code with no
        // comma is used whole.
        String responseCode = retryConvertTaskByIdResponseBaseResponse.getCode().split(",")[0];
        RetryConvertTaskResponse responseData = retryConvertTaskByIdResponseBaseResponse.getData();
        // A retry is accepted only with code "0" and at least one mission file; the same
        // single_mid is then sent to cancelConvertTask, and that response flows on to
        // isSuccessCode.
        if ("0".equals(responseCode) && responseData != null
                && responseData.getMission_files() != null && responseData.getMission_files().size() > 0) {
            return ConvertTaskRepository.getInstance(MyApplication.getInstance())
                    .cancelConvertTask(AppPrefs.getLoginToken(), target.getSingle_mid());
        } else {
            // Every other retry outcome becomes an error, so subscribers must handle onError to
            // learn of it.
            return Observable.error(new Throwable("重试失败"));
        }
    }

    private static Boolean isSuccessCode(BaseResponse baseResponse) throws Exception {
        String currentCode = baseResponse.getCode().split(",")[0];
        return "0".equals(currentCode);
    }
    /**
     * Cancels the task by single_mid and emits true when the first comma segment of the response
     * code is "0", false for any other code.
     */
    private static ObservableSource<Boolean> requestDelete(ConvertTaskBean target) throws Exception {
        return ConvertTaskRepository.getInstance(MyApplication.getInstance())
                .cancelConvertTask(AppPrefs.getLoginToken(), target.getSingle_mid())
                .map(ConvertTaskManager::isSuccess)
                .subscribeOn(Schedulers.io());
    }
    public Observable<Boolean> deleteTask(ConvertTaskBean target){
        return Observable.defer(()-> requestDelete(target));
    }

    private static Boolean isSuccess(BaseResponse baseResponse) throws Exception {
        String failCode = baseResponse.getCode().split(",")[0];
        return "0".equals(failCode);
    }
    /**
     * Returns the live field, not a copy, so changes made by replaceTasks or setTasks show through
     * it.
     */
    public List<ConvertTaskBean> getTasks(){
        return tasks;
    }
    public void setTasks(List<ConvertTaskBean> tasks){
        this.tasks = tasks;
    }
}
