/*
 * Static LitePal helpers for DownLoadInfo rows, where the caller passes in the account id used to
 * filter.
 */
package com.briribex.pdfreader.app.dao;

import com.briribex.pdfreader.model.DownLoadInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DownloadInfoDao {
    /**
     * function：删除下载信息
     *
     * @param downLoadInfo
     *            下载信息对象
     */

    public synchronized static int deleteDownload(DownLoadInfo downLoadInfo) {

        // Returns the number of rows LitePal deleted, or -1 when the object is null or was never
        // saved, so -1 and 0 mean different things.
        if (downLoadInfo != null && downLoadInfo.isSaved()) {
            return downLoadInfo.delete();
        }
        return -1;

    }

    /**
     * function：保存下载信息
     *
     * @param downloadInfo
     *            下载信息对象
     */
    public static synchronized boolean saveDownload(DownLoadInfo downloadInfo) {
        // Inserts only: null or already saved input returns false.
        if (downloadInfo != null && !downloadInfo.isSaved()) {
            return downloadInfo.save();
        }
        return false;
    }

    /**
     * function：获取下载信息
     *
     * @param downloadStatus
     *            下载任务状态
     * @param uid
     *            用户UID
     */
    public synchronized static List<DownLoadInfo> findByStateAndAccount(String downloadStatus, String uid) {
        // A null query result becomes an empty list, so callers can iterate without checking.
        List<DownLoadInfo> infos = LitePal.where("downLoadState =? and account = ?", downloadStatus, uid)
                .find(DownLoadInfo.class);
        return (infos == null) ? new ArrayList<>() : infos;
    }

    /**
     * function：获取下载信息
     *
     * @param downloadStatus
     *            下载任务状态
     * @param uid
     *            用户UID
     */
    public synchronized static List<DownLoadInfo> findByStateAndAccountOrdered(String downloadStatus, String uid) {

        // Same filter as findByStateAndAccount, but sorted by id in descending order, so the row
        // with the highest id comes first.
        List<DownLoadInfo> infos = LitePal.where("downLoadState =? and account = ?", downloadStatus, uid).order("id desc").find(DownLoadInfo.class);
        return (infos == null) ? new ArrayList<>() : infos;
    }
}
