/*
 * Background worker that sends pending convert task rows to the server. Each pass reads rows in
 * the "submiting" state: cloud files, which have a uuid, are batched into one convert request,
 * while local files are uploaded first and each successful upload is submitted as its own one-file
 * request. Once the server answers, or the request fails, the matching task rows are deleted
 * asynchronously and an EventBus event tells the UI to refresh. The handedOn set and the
 * synchronized pass keep a task from being sent twice when upload callbacks start new passes.
 */
package com.briribex.pdfreader.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import briribex.kmdatacenter.action.ConvertTaskRepository;
import briribex.kmdatacenter.action.UploadFileRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.api.request.ProgressSubscriber;
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import briribex.kmdatacenter.bean.response.ConvertSubmitSuccessResponse;
import briribex.kmdatacenter.bean.response.UploadFileResponse;

public class ConvertFileService extends IntentService {

  /**
   * Rebuilt at the start of each pass; holds only the cloud-file entries collected in that pass.
   */
  private List<ConvertFileBody.ConvertFileBean> pendingFiles;

  // Row ids of the tasks already sent or uploading, so a later pass sends only tasks added since.
  private final Set<Long> handedOn = new HashSet<>();

  public ConvertFileService() {
    super("ConvertFileService");
  }

  /**
   *  该方法运行于非UI线程
   */
  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    // Runs on the IntentService worker thread; every start intent triggers one full pass over the
    // pending rows.
    submitPendingTasks();
  }


  /**
   * 上传任务列表 / 提交任务
   */
  private synchronized void submitPendingTasks() {
    // synchronized serialises this pass with the further passes started from the upload callbacks,
    // which share pendingFiles and handedOn.
    try {
      List<ConvertTaskBean> convertTaskBeans = ConvertTaskDao.findTasksByStatus("submiting");
      //无数据则退出提交服务
      if (convertTaskBeans.size() == 0) {
        return;
      }
      //集合存放文件，提交给批量处理
      pendingFiles = new ArrayList<>();

      //需要发送的文件提交
      for (int i = 0; i < convertTaskBeans.size(); i++) {

        ConvertTaskBean convertTaskBean = convertTaskBeans.get(i);
        // Set.add returns false for an id already handed on, so repeated passes skip tasks whose
        // deletion has not yet completed.
        if (convertTaskBean != null && handedOn.add(convertTaskBean.getBaseObjId())) {

          // A uuid means the file already exists on the server, so it is submitted without
          // uploading.
          if (!TextUtils.isEmpty(convertTaskBeans.get(i).getUuid())) {
            //这是服务器上需要转换的云文件,直接提交就可以
            ConvertFileBody.ConvertFileBean convertFileBean = new ConvertFileBody.ConvertFileBean(
              convertTaskBeans.get(i).getOriginaldownlink(),
              convertTaskBeans.get(i).getSize(),
              convertTaskBeans.get(i).getSource_type(),
              convertTaskBeans.get(i).getTarget_type(),
              convertTaskBeans.get(i).getUuid(),
              convertTaskBeans.get(i).getOriginal_filename(),
              "android"
            );
            pendingFiles.add(convertFileBean);

          } else if (!TextUtils.isEmpty(convertTaskBeans.get(i).getLocalabsolutepath())) {
            //是本地文件需要上传服务器文件
            final File file = new File(convertTaskBeans.get(i).getLocalabsolutepath());
            //应用目录下的文件沿用其相对目录，否则上传到/Upload
            String dir = "/Upload";
            // The separator suffix stops a sibling folder whose name merely starts with the app
            // directory's name from matching. Example: app directory /sdcard/App and file
            // /sdcard/App/Docs/a.pdf give dir /Docs/; a file directly in /sdcard/App gives /;
            // anything outside gives /Upload.
            if (file.getAbsolutePath().startsWith(StoragePaths.getAppDirectory() + File.separator)) {
              dir = file.getAbsolutePath()
                .substring(StoragePaths.getAppDirectory().length(), file.getAbsolutePath().length() - file.getName().length());
            }

            // The task is not added to pendingFiles; it is submitted from the upload callback once
            // the upload succeeds.
            uploadLocalFile(file, convertTaskBeans.get(i), dir);

          }

        }
      }

      // If every row was a local file or was already handed on, the list is empty and no batch
      // request is made.
      if (pendingFiles.size() != 0) {
        //提交到转换队列
        submitConvertBody(new ConvertFileBody(pendingFiles));
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * 提交转换文件队列
   */
  private void submitConvertBody(final ConvertFileBody body) {
    // The version code is set on every request body just before sending.
    body.setVersion_code(20415082L);

    ConvertTaskRepository.getInstance(MyApplication.getInstance())
      .submitConvertFile(AppPrefs.getLoginToken(), body)

      .subscribe(new BaseResponseSubscriber<BaseResponse<ConvertSubmitSuccessResponse>>(
        MyApplication.getAppContext()) {
        @Override
        protected void onSuccess(
          BaseResponse<ConvertSubmitSuccessResponse> convertSubmitSuccessResponseBaseResponse) {
          // The response code is a comma-separated string whose first field decides the outcome;
          // "0" follows the success path.
          String[] split = convertSubmitSuccessResponseBaseResponse.getCode().split(",");

          if ("0".equals(split[0])) {
            // On success the server's mission file list, not the sent body, decides which rows are
            // deleted.
            for (int i = 0; i < convertSubmitSuccessResponseBaseResponse
              .getData().getMission().getMission_files().size(); i++) {

              ConvertSubmitSuccessResponse.MissionBean.MissionFilesBean missionFilesBean
                = convertSubmitSuccessResponseBaseResponse.getData().getMission().getMission_files()
                .get(i);

              // A row is matched by filename plus source and target type, so converting one file
              // into two formats keeps the rows apart.
              final String originalfilename = missionFilesBean.getOriginal_filename();

              //删除对应的任务记录，带上source_type和target_type确定是哪个任务
              ConvertTaskDao
                .deleteTasksAsync(originalfilename, missionFilesBean.getSource_type(),
                  missionFilesBean
                    .getTarget_type(), i1 -> deleteResultForSuccess(originalfilename, i1));
            }

          } else {
            //提交失败，删除对应的任务记录
            for (ConvertFileBody.ConvertFileBean convertFileBean : body.getFiles()) {

              // On a non-zero code every row sent in this body is deleted, using the body's input
              // and output types as source and target.
              final String originalfilename = convertFileBean.getOriginal_filename();

              //删除对应的任务记录，带上source_type和target_type确定是哪个任务
              ConvertTaskDao
                .deleteTasksAsync(originalfilename, convertFileBean.getInput(),
                  convertFileBean
                    .getOutput(), i -> deleteResultForFailure(originalfilename, i));
            }
          }
        }

        // A delete result of 1 is logged as success and prompts the converting list to refresh;
        // any other value is only logged.
        private void deleteResultForSuccess(String filename, int result) {
          if (result == 1) {
            Logger.t("data_delete").d((Object) (filename + " 数据库记录删除成功 "));
            EventBusHelper.getInstance().post(new MessageEvent<>("converting_refresh", true));
          } else {
            Logger.t("data_delete").d((Object) (filename + " 数据库记录删除失败 "));
          }
        }

        private void deleteResultForFailure(String filename, int result) {
          if (result == 1) {
            Logger.t("data_delete").d((Object) (filename + " 数据库记录删除成功 "));
            EventBusHelper.getInstance().post(new MessageEvent<>("converting_refresh", true));
          } else {
            Logger.t("data_delete").d((Object) (filename + " 数据库记录删除失败 "));
          }
        }

        /**
         * 请求出错时删除对应的任务记录
         */
        @Override
        public void onError(Throwable e) {

          super.onError(e);

          // Request errors also delete every sent row, so the request is not retried on a later
          // pass; listeners get a "convert_success" event with false.
          for (ConvertFileBody.ConvertFileBean convertFileBean : body.getFiles()) {

            final String originalfilename = convertFileBean.getOriginal_filename();

            //删除对应的任务记录，带上source_type和target_type确定是哪个任务
            ConvertTaskDao
              .deleteTasksAsync(originalfilename, convertFileBean.getInput(),
                convertFileBean
                  .getOutput(), i -> deleteResultForError(originalfilename, i));
          }

        }

        private void deleteResultForError(String filename, int result) {
          if (result == 1) {
            Logger.t("data_delete").d((Object) (filename + " 数据库记录删除成功 "));
            EventBusHelper.getInstance().post(new MessageEvent<>("convert_success", false));
          } else {
            Logger.t("data_delete").d((Object) (filename + " 数据库记录删除失败 "));
          }
        }
      })


    ;

  }


  /**
   * 上传本地文件，成功后提交转换
   *
   * @param defineDir 上传到的云端文件夹
   */
  public void uploadLocalFile(File file, ConvertTaskBean convertTaskBean,
    String defineDir) {

    //上传的回调不需要进度
    ProgressSubscriber progressSubscriber = new ProgressSubscriber<BaseResponse<UploadFileResponse>>() {
      @Override
      public void onResult(BaseResponse<UploadFileResponse> fileBaseResponse) {

        // Same code convention as the submit response: a first comma-separated field of "0" takes
        // the upload-success path.
        String[] names = fileBaseResponse.getCode().split(",");
        if ("0".equalsIgnoreCase(names[0])) {

          // 提交转换队列 一个一个对上传成功的文件放入队列,需要解析出来
          UploadFileResponse fileData = fileBaseResponse
            .getData();

          // The uploaded file's server id takes the uuid slot, and its download link and size come
          // from the upload response, not the task row.
          ConvertFileBody.ConvertFileBean convertFileBean = new ConvertFileBody.ConvertFileBean(
            fileData.getDownload_link(),
            fileData.getSize(),
            convertTaskBean.getSource_type(),
            convertTaskBean.getTarget_type(),
            //这里需要上传getid这个作为提交列表之一
            fileData.getId(),
            fileData.getFilename(),
            "android"
          );

          // Each upload is submitted alone, so several local files produce several submit
          // requests.
          List<ConvertFileBody.ConvertFileBean> files = new ArrayList<>();

          //1，这里get出来的只可能是一个文件
          files.add(convertFileBean);
          //2，这里存放到需要转换的服务器 提交转换列表
          ConvertFileBody convertFileBody = new ConvertFileBody(files);

          //只要上传且修改成功就提交服务器转换
          submitConvertBody(convertFileBody);

          //上传成功后更新本地数据库的上传同步时间为本地时间戳
          LocalFileDao.updateFromCloud(fileData, file.lastModified());

          ToastUtils.showMessage(MyApplication.getAppContext(), "上传成功");

        } else {

          //1，上传失败删除对应任务
          ConvertTaskDao
            .deleteTasksAsync(convertTaskBean.getOriginal_filename(),
              convertTaskBean.getSource_type(), convertTaskBean.getTarget_type(),
              i -> deleteResultForUploadFailure(convertTaskBean, i));
          //2,删除后重新发送
          submitPendingTasks();
          ToastUtils.showMessage(MyApplication.getAppContext(), "上传失败");
        }
      }

      // Posts the convert-failure event only when the row was actually deleted.
      private void deleteResultForUploadFailure(ConvertTaskBean convertTaskBean,
        int result) {
        if (result == 1) {
          Logger.t("data_delete")
            .d((Object) (convertTaskBean.getOriginal_filename() + " 数据库记录删除成功 "));
          EventBusHelper.getInstance().post(new MessageEvent<>("convert_success", false));
        } else {
          Logger.t("data_delete")
            .d((Object) (convertTaskBean.getOriginal_filename() + " 数据库记录删除失败 "));
        }
      }

      @Override
      public void onProgress(int totalByte, long due) {
        //不需要处理进度
      }

      // Same as a non-zero upload code: delete the task, then run another pass; handedOn still
      // holds this task's id, so that pass skips it even if the async delete has not finished and
      // sends only newer rows.
      @Override
      public void onFailure(Throwable throwable) {
        //1，上传失败删除对应任务
        ConvertTaskDao
          .deleteTasksAsync(convertTaskBean.getOriginal_filename(),
            convertTaskBean.getSource_type(), convertTaskBean.getTarget_type(),
            i -> deleteResultForUploadError(convertTaskBean, i));
        //2,删除后重新发送
        submitPendingTasks();
        ToastUtils.showMessage(MyApplication.getAppContext(), "上传失败");
      }

      private void deleteResultForUploadError(ConvertTaskBean convertTaskBean,
        int result) {
        if (result == 1) {
          Logger.t("data_delete")
            .d((Object) (convertTaskBean.getOriginal_filename() + " 数据库记录删除成功 "));
          EventBusHelper.getInstance().post(new MessageEvent<>("convert_success", false));
        } else {
          Logger.t("data_delete")
            .d((Object) (convertTaskBean.getOriginal_filename() + " 数据库记录删除失败 "));
        }
      }

    };
    //上传文件到对应的专属云文件夹
    UploadFileRepository.getInstance(MyApplication.getInstance())
      .uploadFile(20415082, AppPrefs.getLoginToken(), defineDir,
        "", file,
        null, progressSubscriber);
  }

}
