/*
 * Background worker that downloads queued cloud files for the logged-in account one at a time.
 * onCreate marks the service as running in preferences, and downloadNextFile takes the first
 * record in state "9", downloads it into the app directory under the record's folder, rewrites the
 * record with its outcome and then calls itself for the next record. When no record is left it
 * clears the running flag and returns.
 */
package com.briribex.pdfreader.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.DownLoadInfo;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.List;

import briribex.kmdatacenter.action.FileDownloader;
import briribex.kmdatacenter.api.request.DownloadSubscriber;

public class DownLoadService extends IntentService {

  public DownLoadService() {
    super("DownLoadService");

  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    downloadNextFile();
  }

  private synchronized void downloadNextFile() {
    //单纯发送广播，并不需要更新什么数据
    final Intent resultIntent = new Intent("DOWNLOAD_RESULT");
    //取得这个用户的下载信息,递归的时候如果没拿到数据则退出不执行下载
    List<DownLoadInfo> list = DownloadInfoDao
      .findByStateAndAccount("9", AppPrefs.getAccount());

    // This is also the exit for the recursion: once every queued record has moved to another state
    // the query comes back empty.
    if (list.size() <= 0) {
      AppPrefs.setDownloadServiceState(false);
      return;
    }

    final DownLoadInfo downLoadInfo = list.get(0);
    // May be null when no local record has this uuid; the download still runs and only the record
    // update is skipped.
    final LocalFileBean localFileBean =
      LocalFileDao.findByUuid(downLoadInfo.getInfoid());

    FileDownloader.getInstance()
      .downloadFile(MyApplication.getAppContext(),
        downLoadInfo.getDownload_link(),
        StoragePaths.getAppDirectory() + downLoadInfo.getFolder(),
        downLoadInfo.getFileName(),
        null,
        new DownloadSubscriber<File>() {

          @Override
          public void onResult(File file) {
            //取得下载文件名
            String name = file.getName();
            ToastUtils.show(MyApplication.getAppContext(), name + MyApplication
              .getAppContext().getString(R.string.file_download_success));

            //如果下载的文件类型不为PDF TXT HTML，提出友善提醒
            if (!(name.endsWith("pdf") || name.endsWith("txt") ||
              name
                .endsWith("html"))) {
              ToastUtils.show(MyApplication.getAppContext(),
                name + MyApplication.getAppContext().getString(R.string
                  .file_download_not_pdf_txt_html), 3000);
            }

            File downCompleatFile = new File(
              StoragePaths.getAppDirectory() + downLoadInfo.getFolder(),
              downLoadInfo.getFileName());

            // Setting both times to the downloaded file's lastModified marks the local copy as in
            // sync with the cloud.
            if (localFileBean != null && downCompleatFile.exists()) {

              //找到之后更新最后一次与云文件同步的时间，等于本地最后更新的时间戳
              localFileBean
                .setLocalModifyTime(downCompleatFile.lastModified());
              localFileBean
                .setCloudModifyTime(downCompleatFile.lastModified());
              //文件夹应该更改
              localFileBean.setCloudFolder(downLoadInfo.getFolder());

              localFileBean.update(localFileBean.getId());
            }

            //下载完成 ######## delete-->到此任务下载完成 才算有效
            DownloadInfoDao.deleteDownload(downLoadInfo);

            // The record is deleted and saved again with state "7" and the file path, so it no
            // longer matches the "9" query and the next pass moves on.
            downLoadInfo.setDownLoadState("7");
            //同步下载文件的绝对路径
            downLoadInfo
              .setAbsolutePath(downCompleatFile.getAbsolutePath());
            DownloadInfoDao.saveDownload(downLoadInfo);

            EventBusHelper.getInstance().post(new MessageEvent<>("download_success", true));

            //下载下一个文件
            downloadNextFile();
          }

          @Override
          public void onFailure(String file, Throwable thr) {//失败丢弃当前文件继续下一个
            //删除当前任务 设置状态失败丢弃当前文件继续下一个
            DownloadInfoDao.deleteDownload(downLoadInfo);

            // State "8" likewise takes the failed record out of the queue, so a failing link is
            // not retried forever.
            downLoadInfo.setDownLoadState("8");
            DownloadInfoDao.saveDownload(downLoadInfo);

            EventBusHelper.getInstance().post(new MessageEvent<>("download_error", true));

            ToastUtils.show(MyApplication.getAppContext(),
              file + MyApplication.getAppContext()
                .getString(R.string.file_download_fail));

            //这里递归 错误之后执行
            downloadNextFile();
          }

          @Override
          public void onProgress(int progress, long total) {
            // One intent is reused for every progress broadcast; each call overwrites
            // EXTRA_PROGRESS with the latest value.
            resultIntent.putExtra("EXTRA_PROGRESS", progress);
            sendBroadcast(resultIntent);
          }
        });
  }

  @Override
  public void onCreate() {
    super.onCreate();
    AppPrefs.setDownloadServiceState(true);
  }
}
