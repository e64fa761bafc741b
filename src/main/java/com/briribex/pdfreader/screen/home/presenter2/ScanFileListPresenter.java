/*
 * Prepares the shared MyApplication.scanProject for a new scan and opens the camera screen.
 * startScan resets the project, stamps it with the current time and gives it a default name: the
 * date prefix plus " Scan" plus the first number not yet taken in the database. ScanActivity is
 * started only when camera permission is granted and the view is attached. The project name is set
 * even when the camera is not opened.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.Manifest;
import android.content.Intent;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.screen.activity.scan.ScanActivity;
import com.briribex.pdfreader.screen.home.contract.HomeOfflineView;
import com.briribex.pdfreader.screen.home.view.activity.ScanFileListActivity;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;

public class ScanFileListPresenter extends BasePresenter<HomeOfflineView> {

    @Override
    public void initData() {

    }

    public void startScan(ScanFileListActivity activity) {
        boolean isNeedInitCurrentProject = true;
        MyApplication.scanProject.init(isNeedInitCurrentProject);
        long currentTimeMillis = System.currentTimeMillis();
        MyApplication.scanProject.date = "" + currentTimeMillis;// 记录系统时间

        String defaultFileNamePrefix = AppUtils2.formatDate(currentTimeMillis, "MM-dd") + " Scan";
        //查询DB是否存在同名cloud
        boolean isExist = true;
        // Numbering starts at 1 and counts up until the DAO returns a negative id for the name; if
        // "<prefix>1" and "<prefix>2" exist, the name becomes "<prefix>3".
        int renameIndex = 1;
        while (isExist) {
            long projectId = RecentAndScanDao.getInstance().getScanProjectIdByName(defaultFileNamePrefix + renameIndex);
            if (projectId < 0) {
                isExist = false;
            } else {
                renameIndex += 1;
            }
        }

        MyApplication.scanProject.name = defaultFileNamePrefix + renameIndex;// 获取修改一个默认格式名称，规定名称
        if (PermissionChecker.getInstance().checkPermission(mContext,
                Manifest.permission.CAMERA) && isViewAttached()) {
            Intent intent = new Intent(mContext, ScanActivity.class);
            // The new-task flag lets startActivity work even when mContext is not an Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
