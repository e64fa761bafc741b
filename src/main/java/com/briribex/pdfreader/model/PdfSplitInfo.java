/*
 * Records the path of a split PDF per account in LitePal storage. It offers a lookup by path and a
 * listing that removes rows whose file is missing. Both filter on AppPrefs.getMemberId(), not on
 * this object's accountID.
 */
package com.briribex.pdfreader.model;

import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class PdfSplitInfo extends LitePalSupport{
    private String absolutelyPath;

    private String accountID;

    public PdfSplitInfo() {
    }

    public PdfSplitInfo(String absolutelyPath, String accountID) {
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
     * This is an instance method, but it uses no instance state. It returns the first of all
     * matching rows, or null when there are none.
     */
    public PdfSplitInfo queryLocalFileByPath(String path) {

        List<PdfSplitInfo> list = LitePal.where("absolutelyPath = ? and accountID = ?", path, AppPrefs.getMemberId())
                .find(PdfSplitInfo.class);

        return list != null && list.size() != 0 ? list.get(0) : null;
    }

    /**
     * Each row whose path no longer exists is left out of the result, and its asynchronous delete
     * is started. The removal may not have finished by the time the list is returned.
     */
    public static List<PdfSplitInfo> queryLocalFile() {
        List<PdfSplitInfo> result = LitePal.where("accountID = ?", AppPrefs.getMemberId()).find(PdfSplitInfo.class);

        List<PdfSplitInfo> listTemp = new ArrayList<>();

        for (PdfSplitInfo pdfSplitInfo : result) {
            File file = new File(pdfSplitInfo.getAbsolutelyPath());

            if (file.exists()) {
                listTemp.add(pdfSplitInfo);
            } else {
                pdfSplitInfo.deleteAsync();
            }
        }
        return listTemp;
    }

}
