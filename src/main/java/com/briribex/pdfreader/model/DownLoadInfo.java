/*
 * Stores one cloud file queued for download as a LitePal row. The row holds the file's id, name
 * and download link, its cloud folder, modification time, size, owning account, local path and a
 * state string. The class only keeps values through getters and setters. Saving and querying come
 * from the LitePalSupport base, which maps each private field to a column, so renaming a field
 * changes the stored schema.
 */
package com.briribex.pdfreader.model;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row for one cloud file queued for download; downLoadState "9" downloading, "8" failed, "7" done.
 */
public class DownLoadInfo extends LitePalSupport {

    private String infoid;
    private String fileName;
    private String download_link;
    private String folder;
    private long last_modified_time;
    private double size;
    /**
     * This is a String, not an int, so checks against the state codes must use equals(); comparing
     * with == would not match text read back from the database.
     */
    private String downLoadState;
    /**
     * Stored on each row, so entries for different accounts can share one table.
     */
    private String account;
    /**
     * The local path of the file.
     */
    private String absolutePath;

    public String getInfoid() {
        return infoid;
    }

    public void setInfoid(String infoid) {
        this.infoid = infoid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getLast_modified_time() {
        return last_modified_time;
    }

    public void setLast_modified_time(long last_modified_time) {
        this.last_modified_time = last_modified_time;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(String downLoadState) {
        this.downLoadState = downLoadState;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
