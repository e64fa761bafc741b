/*
 * Stores one local file queued for upload to the cloud as a LitePal row. The row holds the local
 * path and name, the target cloud folder, the local modification time, an upload state string and
 * the owning account. The class only stores values. Persistence comes from LitePalSupport, which
 * maps each private field to a column.
 */
package com.briribex.pdfreader.model;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row for one file queued for upload to the cloud; uploadState "5" uploading, "4" failed, "6" done.
 */
public class UploadingInfo extends LitePalSupport {

    /**
     * LitePal treats a field named id as the row's primary key and fills it when the row is saved.
     */
    private int id;
    private String absolutePath;
    private String fileName;
    private String cloudFolder;
    private long localModifyTime;
    /**
     * Text state codes, so comparisons need equals() rather than ==.
     */
    private String uploadState;
    /**
     * Lets upload rows for different accounts share one table.
     */
    private String account;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCloudFolder() {
        return cloudFolder;
    }

    public void setCloudFolder(String cloudFolder) {
        this.cloudFolder = cloudFolder;
    }

    public long getLocalModifyTime() {
        return localModifyTime;
    }

    public void setLocalModifyTime(long localModifyTime) {
        this.localModifyTime = localModifyTime;
    }

    public String getUploadState() {
        return uploadState;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
