/*
 * Uploads the files queued for the current account, one at a time. Each intent calls
 * uploadNextFile, which reads the entries in state "5" for the account and uploads the first. Its
 * result callback then either records the file as uploaded in state "6", or on a transport failure
 * rewrites the entry in state "4", and in both cases calls uploadNextFile again for the next
 * entry. A non-zero server code stops the chain instead. The AppPrefs upload flag is set in
 * onCreate and cleared when the queue runs empty or the chain stops, and progress goes out as
 * "UPLOAD_RESULT" broadcasts.
 */
package com.briribex.pdfreader.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.UploadingInfo;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.List;

import briribex.kmdatacenter.action.UploadFileRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.ProgressSubscriber;
import briribex.kmdatacenter.bean.response.UploadFileResponse;

public class UpLoadService extends IntentService {
    public UpLoadService() {
        super("UpLoadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared once no entry in state "5" is left for the account, or when the chain stops.
        AppPrefs.setUploadServiceState(true);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        uploadNextFile();
    }

    /**
     * Synchronized on the service instance, because the callbacks below call this method again to
     * move the chain along.
     */
    private synchronized void uploadNextFile() {
        // One Intent serves every progress broadcast for this file: each onProgress overwrites the
        // same three extras before sending it.
        final Intent intent = new Intent("UPLOAD_RESULT");
        List<UploadingInfo> uploadingInfos = UploadingInfoDao.findByStateAndAccount("5", AppPrefs.getAccount());
        // An empty queue clears the running flag, and that is where a chain that keeps succeeding
        // or failing ends.
        if (uploadingInfos.size() <= 0) {
            AppPrefs.setUploadServiceState(false);
            return;
        }
        // Only the first entry is taken, in the order the DAO returns them; the rest wait for the
        // next recursive call.
        final UploadingInfo uploadingInfo = uploadingInfos.get(0);
        final LocalFileBean localFile = new LocalFileBean();
        // For example, with app directory /sdcard/App and file /sdcard/App/Books/a.pdf, the folder
        // below is substring(11, 23 - 5) = "/Books/", with leading and trailing separators. The
        // appended separator stops a sibling such as /sdcard/AppX from matching, and that path
        // gives "/".
        final File file = new File(uploadingInfo.getAbsolutePath());
        // Files inside the app directory keep their relative folder in the cloud, others go to the root
        final String cloudFolder = file.getAbsolutePath().startsWith(StoragePaths.getAppDirectory() + File.separator)
                ? file.getAbsolutePath().substring(StoragePaths.getAppDirectory().length(), file.getAbsolutePath().length() - file.getName().length()) : "/";
        // Sends the file with the login token and the computed folder; the subscriber's callbacks
        // decide what happens to the queue entry.
        UploadFileRepository.getInstance(MyApplication.getInstance()).uploadFile(
                20415082, AppPrefs.getLoginToken(), cloudFolder,
                localFile.getUuid(), file, null, new ProgressSubscriber<BaseResponse<UploadFileResponse>>() {
                    @Override
                    public void onResult(BaseResponse<UploadFileResponse> baseResponse) {
                        // The code may carry several comma-separated parts, and only the first is
                        // compared with "0".
                        String[] code = baseResponse.getCode().split(",");
                        if ("0".equalsIgnoreCase(code[0])) {
                            ToastUtils.show(getApplicationContext(), file.getName() + getApplicationContext().getString(R.string.file_transfer_successfully));
                            UploadFileResponse uploadFileResponse = baseResponse.getData();
                            localFile.setLocalModifyTime(file.lastModified());
                            localFile.setCloudModifyTime(uploadFileResponse.getLast_modified_time());
                            localFile.setAccount(AppPrefs.getAccount());
                            localFile.setUuid(uploadFileResponse.getId());
                            localFile.setCloudFolder(uploadFileResponse.getFolder());
                            localFile.setSize(uploadFileResponse.getSize());
                            localFile.setDownload_link(uploadFileResponse.getDownload_link());
                            localFile.setFileName(uploadFileResponse.getFilename());
                            localFile.setAbsolutePath(file.getAbsolutePath());
                            localFile.setFile(file.isFile());
                            // A record already stored under the same file name only gets its cloud
                            // id and modified time updated; otherwise the whole bean built above
                            // is saved.
                            if (LocalFileDao.existsByFileName(uploadFileResponse.getFilename())) {
                                LocalFileDao.updateCloudInfo(uploadFileResponse.getFilename(), uploadFileResponse.getId(), String.valueOf(uploadFileResponse.getLast_modified_time()));
                            } else {
                                LocalFileDao.saveFile(localFile);
                            }
                            // Mark the cloud as full once used space plus this upload (in MB) reaches the quota
                            if ((double) AppPrefs.getMemberBean().getUsed_space() + uploadFileResponse.getSize() / 1024.0f / 1024 >= AppPrefs.getMemberBean().getTotal_space()) {
                                // For example, 99.5 used plus a 1,048,576-byte upload (1.0 MB)
                                // gives 100.5, which is at least a total of 100, so the cloud is
                                // marked full.
                                AppPrefs.setCloudStates(true);
                            } else {
                                AppPrefs.setCloudStates(false);
                            }
                            // The queue entry is not updated in place: it is deleted and replaced
                            // by a new entry in state "6" with the same path and folder.
                            UploadingInfoDao.deleteUpload(uploadingInfo);
                            UploadingInfo info = new UploadingInfo();
                            info.setAbsolutePath(file.getAbsolutePath());
                            info.setFileName(file.getName());
                            info.setId(info.getId());
                            info.setCloudFolder(cloudFolder);
                            // The stored modify time comes from the server's last-modified time,
                            // not from the local file.
                            info.setLocalModifyTime(uploadFileResponse.getLast_modified_time());
                            info.setUploadState("6");
                            info.setAccount(AppPrefs.getAccount());
                            UploadingInfoDao.saveUpload(info);
                            EventBusHelper.getInstance().post(new MessageEvent<>("uploading_success", true));
                            uploadNextFile();
                        } else {
                            // A non-zero code ends the chain: the flag is cleared and the entry
                            // stays in state "5", so it and any entries after it wait for a later
                            // start.
                            ToastUtils.show(getApplicationContext(), file.getName() + getApplicationContext().getString(R.string.file_transfer_fail));
                            AppPrefs.setUploadServiceState(false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On a transport failure the entry is replaced in state "4" and keeps its
                        // original local modify time. The chain then continues, so one failed file
                        // does not hold back the others.
                        UploadingInfo info = new UploadingInfo();
                        info.setAbsolutePath(file.getAbsolutePath());
                        info.setFileName(file.getName());
                        info.setLocalModifyTime(uploadingInfo.getLocalModifyTime());
                        info.setAccount(AppPrefs.getAccount());
                        info.setUploadState("4");
                        UploadingInfoDao.deleteUpload(uploadingInfo);
                        UploadingInfoDao.saveUpload(info);
                        ToastUtils.show(getApplicationContext(), file.getName() + getApplicationContext().getString(R.string.file_transfer_fail));
                        EventBusHelper.getInstance().post(new MessageEvent<>("uploading_error", true));
                        uploadNextFile();
                    }

                    @Override
                    public void onProgress(int progress, long progressCount) {
                        // The path extra lets a receiver match the progress to its queue entry,
                        // since every file uses the same action.
                        intent.putExtra("EXTRA_ABSOLUTE_PATH", uploadingInfo.getAbsolutePath());
                        intent.putExtra("EXTRA_PROGRESS", progress);
                        intent.putExtra("EXTRA_PROGRESS_COUNT", progressCount);
                        sendBroadcast(intent);
                    }
                });
    }
}
