/*
 * Static LitePal helpers that insert, delete and list UploadingInfo rows by upload state and by an
 * account the caller passes in.
 */
package com.briribex.pdfreader.app.dao;

import com.briribex.pdfreader.model.UploadingInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class UploadingInfoDao {

    /**
     * function：删除上传信息
     *
     * @param uploadingInfo
     *            上传信息对象
     */
    public synchronized static int deleteUpload(UploadingInfo uploadingInfo) {

        // Returns LitePal's deleted-row count, or -1 for null or never-saved input.
        if (uploadingInfo != null && uploadingInfo.isSaved()) {
            return uploadingInfo.delete();
        }
        return -1;
    }

    /**
     * function：保存上传信息
     *
     * @param uploadingInfo
     *            上传信息对象
     */
    public synchronized static boolean saveUpload(UploadingInfo uploadingInfo) {
        // Inserts only: null or already saved input returns false and nothing is written.
        if (uploadingInfo != null && !uploadingInfo.isSaved()) {
            return uploadingInfo.save();
        }
        return false;
    }

    /**
     * function：查找上传信息
     *
     * @param uploadState
     *            上传状态
     * @param uid
     *            用户ID
     */
    public synchronized static List<UploadingInfo> findByStateAndAccount(String uploadState, String uid) {

        // No ordering is applied, and the result falls back to an empty list when the query
        // returns null.
        List<UploadingInfo> infos = LitePal.where("uploadState =? and account =?", uploadState, uid).find(UploadingInfo.class);
        return (infos == null) ? new ArrayList<>() : infos;
    }

    /**
     * function：查找上传信息
     *
     * @param uploadState
     *            上传状态
     * @param account
     *            用户ID
     */
    public synchronized static List<UploadingInfo> findByStateAndAccountOrdered(String uploadState, String account) {

        // Sorted by id in descending order, so the row with the highest id is first.
        List<UploadingInfo> infos = LitePal.where("uploadState =? and account =?", uploadState, account).order("id desc").find(UploadingInfo.class);
        return (infos == null) ? new ArrayList<>() : infos;
    }
}
