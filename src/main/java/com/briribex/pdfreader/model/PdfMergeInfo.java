/*
 * Records the path of a merged PDF per account and stores it with LitePal. Every lookup filters on
 * AppPrefs.getMemberId(), not on the accountID saved in the row, so the results depend on which
 * member is current when a query runs. queryLocalFile also removes rows whose file is gone from
 * disk.
 */
package com.briribex.pdfreader.model;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class PdfMergeInfo extends LitePalSupport{
    private String absolutelyPath;

    private String accountID;

    public PdfMergeInfo() {
    }

    public PdfMergeInfo(String absolutelyPath, String accountID) {
        this.absolutelyPath = absolutelyPath;
        this.accountID = accountID;
    }

    public String getAbsolutelyPath() {
        return absolutelyPath;
    }

    public void setAbsolutelyPath(String absolutelyPath) {
        this.absolutelyPath = absolutelyPath;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    /**
     * This inserts the row and shows a toast only when no row exists for this path and the current
     * member. Otherwise it updates the existing row by its base id with this object's values,
     * without a toast.
     */
    public void onSave() {
        PdfMergeInfo pdfMergeInfo = PdfMergeInfo.queryLocalFileByPath(absolutelyPath);

        if (pdfMergeInfo == null) {
            boolean isSucceed = save();
            ToastUtils.show(MyApplication.getAppContext(), isSucceed ? "合并记录保存成功" : "合并记录保存失败");
        } else {
            update(pdfMergeInfo.getBaseObjId());
        }
    }

    public static PdfMergeInfo queryLocalFileByPath(String path) {

        return LitePal.where("absolutelyPath = ? and accountID = ?", path, AppPrefs.getMemberId())
                .findFirst(PdfMergeInfo.class);
    }

    /**
     * This counts the matching rows instead of loading them. It returns true for one or more
     * matches.
     */
    public static boolean isExist(String path) {

        return LitePal.where("absolutelyPath = ? and accountID = ?", path, AppPrefs.getMemberId())
                .count(PdfMergeInfo.class) > 0;
    }

    /**
     * Rows whose file is missing are dropped from the result. Their deletion is only started
     * asynchronously, so a query made right afterwards may still see them.
     */
    public static List<PdfMergeInfo> queryLocalFile() {
        List<PdfMergeInfo> result = LitePal.where("accountID = ?", AppPrefs.getMemberId()).find(PdfMergeInfo.class);

        List<PdfMergeInfo> listTemp = new ArrayList<>();

        for (PdfMergeInfo pdfMergeInfo : result) {
            File file = new File(pdfMergeInfo.getAbsolutelyPath());

            if (file.exists()) {
                listTemp.add(pdfMergeInfo);
            } else {
                pdfMergeInfo.deleteAsync();
            }
        }
        return listTemp;
    }

}
