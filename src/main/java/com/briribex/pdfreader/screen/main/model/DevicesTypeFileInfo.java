/*
 * A LitePal-backed record for a device file, identified by its path in data, with static helpers
 * that look records up by path, list them all or filter them by fileType. onSave first looks for a
 * row with the same data. When there is none it inserts one in the background and can ask
 * MediaScanner to index the file; when there is one it updates that row only if asked. The list
 * helpers return an empty list instead of null.
 */
package com.briribex.pdfreader.screen.main.model;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.utils.file.MediaScanner;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DevicesTypeFileInfo extends LitePalSupport implements Serializable {
    private int id;
    private String name;
    private String time;
    private String size;

    /**
     * Unique column; onSave looks it up first so a second save of the same path never tries to
     * insert a duplicate row.
     */
    @Column(unique = true)
    private String data;
    private String fileType;
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * scanFile only matters for new rows and needUpdate only for existing ones. The lookup runs on
     * the calling thread, while the insert and the update run in the background, and their outcome
     * is only logged.
     */
    public void onSave(boolean scanFile, boolean needUpdate) {
        DevicesTypeFileInfo fileInfo = DevicesTypeFileInfo.onQuery(this.data);
        if (fileInfo == null) {
            saveAsync().listen(isSuccess -> Logger.t("DevicesTypeFileInfo").d(String.format("<%s> 保存 %s", this.name, isSuccess ? "成功" : "失败")));
            if (scanFile) {
                MediaScanner.scanFile(MyApplication.getAppContext(), new File(this.data));
            }
        } else if (needUpdate) {
            // Writes this object's values into the stored row, addressed by the id LitePal gave
            // the row that was found.
            updateAsync(fileInfo.getBaseObjId()).listen(rowsAffected -> Logger.t("DevicesTypeFileInfo")
                    .d(String.format("<%s> 更新 %s", this.name, rowsAffected > 0 ? "成功" : "失败")));
        }

    }

    public static DevicesTypeFileInfo onQuery(String data) {
        // findFirst returns null when no row has this path, which onSave uses to mean the record
        // is new.
        return LitePal.where("data = ?", data).findFirst(DevicesTypeFileInfo.class);
    }

    public static List<DevicesTypeFileInfo> onQueryAll() {
        List<DevicesTypeFileInfo> fileInfos = LitePal.findAll(DevicesTypeFileInfo.class);
        return fileInfos == null ? new ArrayList<DevicesTypeFileInfo>() : fileInfos;
    }

    public static List<DevicesTypeFileInfo> onQueryByFilter(String filter) {
        List<DevicesTypeFileInfo> fileInfos = LitePal.where("fileType = ?", filter).find(DevicesTypeFileInfo.class);
        return fileInfos == null ? new ArrayList<DevicesTypeFileInfo>() : fileInfos;
    }
}
