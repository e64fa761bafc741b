/*
 * A LitePal model whose fields become table columns: a float position, a string, a parent path, a
 * name, a user id and a modification time. Every field has a getter and a setter except id, which
 * has only a getter, so callers never set it.
 */
package com.briribex.pdfreader.screen.main.model;

import org.litepal.crud.LitePalSupport;

public class TxtBookMarkInfo extends LitePalSupport {

    private long id;
    private float currentPosition;
    private String currentStr;
    private String parentFile;
    private String txtName;
    private String userId;
    private long modifyTime;

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(float currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getCurrentStr() {
        return currentStr;
    }

    public void setCurrentStr(String currentStr) {
        this.currentStr = currentStr;
    }

    public String getParentFile() {
        return parentFile;
    }

    public void setParentFile(String parentFile) {
        this.parentFile = parentFile;
    }

    public String getTxtName() {
        return txtName;
    }

    public void setTxtName(String txtName) {
        this.txtName = txtName;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
