/*
 * Describes a local file or folder, linked to an account and a cloud copy. It is stored through
 * LitePal and can be written with Java serialization. The cloud and local modification times are
 * kept side by side. Nothing in this class compares them, so any decision about which copy is
 * newer is made by callers.
 */
package com.briribex.pdfreader.model;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class LocalFileBean extends LitePalSupport implements Serializable {
    /**
     * These fields are private and reached only through accessors, unlike password and isFile,
     * which are public.
     */
    private String absolutePath;

    private String fileName;

    private long cloudModifyTime;
    private long localModifyTime;

    private String account;
    private String uuid;
    private String cloudFolder;
    private double size;
    private String download_link;
    private int id;

    /**
     * This count is stored as given. It is not computed from the file system.
     */
    private int childCount;

    /**
     * password and isFile are public. Direct field writes and the setters therefore change the
     * same state, with no checks either way.
     */
    public String password;

    public boolean isFile;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCloudFolder() {
        return cloudFolder;
    }

    public void setCloudFolder(String cloudFolder) {
        this.cloudFolder = cloudFolder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCloudModifyTime() {
        return cloudModifyTime;
    }

    public void setCloudModifyTime(long cloudModifyTime) {
        this.cloudModifyTime = cloudModifyTime;
    }

    public long getLocalModifyTime() {
        return localModifyTime;
    }

    public void setLocalModifyTime(long localModifyTime) {
        this.localModifyTime = localModifyTime;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public boolean isFile() {
        return isFile;
    }

    /**
     * This setter is named for the property "file", so it sets isFile. isFile() reads it back.
     */
    public void setFile(boolean file) {
        isFile = file;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
