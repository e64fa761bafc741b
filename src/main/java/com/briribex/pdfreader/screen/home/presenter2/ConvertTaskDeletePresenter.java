/*
 * Manages the list of failed conversion tasks. initData shows the empty view and loads page 1 of
 * "failed" tasks, OCR or not as the view reports. onTaskEvent dispatches event-bus tags:
 * completion events carrying false reload the list, "reFreshConverting" with true reruns initData,
 * and the delete, retry and start-retry tags lead to deleteTask, a task dialog, or retryConvert.
 * Successful delete and retry remove the row at the given adapter position locally instead of
 * reloading. Each request shows the refreshing state on subscribe and hides it in markFinished.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.presenter.ConvertTaskManager;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailFragment;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;

public class ConvertTaskDeletePresenter extends BasePresenter<ConvertFailFragment> {

    private ConvertTaskManager model;

    public ConvertTaskDeletePresenter() {
    }

    @Override
    public void initData() {
        model = new ConvertTaskManager();
        getView().showEmptyView(true);
        loadTasks(1);
    }

    /**
     * position indexes the adapter's current task list. The same index picks the task and, after
     * success, removes the row, so the list must not be reordered while the request is pending.
     */
    public void deleteTask(final int position) {
        Observable.just(model)
                .filter(convertTaskManager -> model != null && isViewAttached())
                .flatMap(convertTaskManager -> convertTaskManager.deleteTask(getView().getTaskAdapter().getTask(position)))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> isViewAttached())
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(o -> getView().showRefreshing())
                .subscribe(new BaseResponseSubscriber<Boolean>(mContext) {
                    @Override
                    protected void onSuccess(Boolean object) {
                        // A true result means the task was deleted. The adapter's list is edited
                        // in place, the empty view is set when nothing is left, and the list is
                        // handed back with the same code 3 that retryConvert uses.
                        if (object) {
                            ToastUtils.showMessage(mContext, mContext.getString(R.string.core_delete_success));
                            List<ConvertTaskBean> tasks = getView().getTaskAdapter().getTasks();
                            tasks.remove(position);
                            getView().showEmptyView(tasks.size() == 0);
                            getView().getTaskAdapter().updateTasks(3, tasks);
                        } else {
                            ToastUtils.showMessage(mContext, mContext.getString(R.string.core_delete_fail));
                        }
                    }

                    @Override
                    protected void onResponse(int errorCode, String message, Boolean object) {
                        super.onResponse(errorCode, message, object);
                        ToastUtils.showMessage(mContext, mContext.getString(R.string.core_delete_fail));
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        getView().hideRefreshing();
                    }
                });
    }

    /**
     * The task is passed in separately from position. position is only used to drop the row after
     * a successful retry.
     */
    public void retryConvert(final int position, ConvertTaskBean bean) {
        Observable.just(model)
                .filter(convertTaskManager -> model != null && isViewAttached())
                .flatMap(convertTaskManager -> convertTaskManager.retryTask(bean))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> isViewAttached())
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(o -> getView().showRefreshing())
                .subscribe(new BaseResponseSubscriber<Boolean>(mContext) {
                    @Override
                    protected void onSuccess(Boolean object) {
                        // On true, a "converting_tab" event with 0 is posted, a toast names the
                        // file, and the row is removed as in deleteTask. On false, nothing is
                        // shown or changed.
                        if (object) {
                            EventBusHelper.getInstance().post(new MessageEvent<>("converting_tab", 0));
                            ToastUtils.showMessage(mContext, bean.getOriginal_filename() + "  重新提交转档成功");
                            List<ConvertTaskBean> tasks = getView().getTaskAdapter().getTasks();
                            tasks.remove(position);
                            getView().showEmptyView(tasks.size() == 0);
                            getView().getTaskAdapter().updateTasks(3, tasks);
                        }
                    }

                    @Override
                    protected void onResponse(int errorCode, String message, Boolean object) {
                        super.onResponse(errorCode, message, object);
                        // Unlike deleteTask, this shows the message from the response rather than
                        // a fixed text.
                        ToastUtils.showMessage(mContext, message);
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        getView().hideRefreshing();
                    }
                });
    }

    /**
     * setTaskList replaces the view's list with the returned page. Results arriving after detach
     * are filtered out.
     */
    public void loadTasks(int page) {
        Observable.just(model)
                .filter(convertTaskManager -> model != null && isViewAttached())
                .flatMap(convertTaskManager -> convertTaskManager.getTaskList(page, "failed", getView().isOcrTask()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(disposable -> getView().showRefreshing())
                .filter(o -> isViewAttached())
                .subscribe(new BaseResponseSubscriber<List<ConvertTaskBean>>(mContext) {
                    @Override
                    protected void onSuccess(List<ConvertTaskBean> object) {
                        getView().setTaskList(object);
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        getView().hideRefreshing();
                    }
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        model = null;
    }

    /**
     * getEvent() is cast to boolean or int by tag. A payload of another type throws
     * ClassCastException.
     */
    public void onTaskEvent(MessageEvent event) {
        String status = event.getTag();
        if ("convert_success".equalsIgnoreCase(status)) {
            boolean success = (boolean) event.getEvent();
            // Only failures reload this list, since only they add a failed task. Success payloads
            // are ignored here.
            if (!success) loadTasks(1);
        }else if ("ocr_success".equalsIgnoreCase(status)){
            boolean success = (boolean) event.getEvent();
            if (!success) loadTasks(1);
        }else if ("reFreshConverting".equalsIgnoreCase(status)){
            boolean success = (boolean) event.getEvent();
            // Rerunning initData also replaces model with a new ConvertTaskManager and resets the
            // empty view before loading.
            if (success) initData();
        } else if ("convert_fail_delete".equalsIgnoreCase(status)) {
            final int position = (int) event.getEvent();
            if (isViewAttached()) {
                // The confirmation dialog is built on mContext. deleteTask only runs from the
                // positive button, with the position captured from the event.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.fileManager_delete_content_2)
                        .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            deleteTask(position);
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }

        } else if ("convert_fail_retry".equalsIgnoreCase(status)) {
            int position = (int) event.getEvent();
            if (isViewAttached()) {
                ConvertTaskBean taskBean = getView().getTaskAdapter().getTask(position);
                getView().showTaskDialog(taskBean, position);
            }
        } else if ("convert_fail_start_retry".equalsIgnoreCase(status)) {
            int position = (int) event.getEvent();
            if (isViewAttached()) retryConvert(position, getView().getTaskAdapter().getTask(position));
        }
    }
}
