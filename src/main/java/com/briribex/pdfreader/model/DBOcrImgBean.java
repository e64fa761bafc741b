/*
 * LitePal model recording one picture sent to OCR: its local path and file name, the server task's
 * identifiers and status, the types converted from and to, a link and a local path for the result,
 * and the size and creation time. Every field except id has a plain setter with no checks. The
 * model does no conversion or validation, so callers must keep fields consistent, for example
 * setting a result path only once a result exists.
 */
package com.briribex.pdfreader.model;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row for one picture sent to OCR and the task the server made of it (created_at in seconds).
 */
public class DBOcrImgBean extends LitePalSupport {

    /**
     * Assigned by LitePal as the row key when the bean is saved. It has no setter, so it stays 0
     * for a bean that was never saved.
     */
    private long id;
    /**
     * Plain string with no format check. Rows are told apart by it only if callers query on it.
     */
    private String accountID;
    private String localabsolutepath;
    private String original_filename;
    private String uuid;
    private String originaldownlink;
    private String convertedsuccesspath;
    /**
     * Stored as free text. This class does not restrict its values.
     */
    private String status;
    private String source_type;
    private String target_type;
    /**
     * Stored as given, with no unit conversion here.
     */
    private float size;
    /**
     * Seconds, so multiply by 1000 before handing it to java.util.Date or other millisecond APIs.
     */
    private long created_at;
    private String ocr_code;
    private String single_mid;

    public long getId() {
        return id;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getLocalabsolutepath() {
        return localabsolutepath;
    }

    public void setLocalabsolutepath(String localabsolutepath) {
        this.localabsolutepath = localabsolutepath;
    }

    public String getOriginal_filename() {
        return original_filename;
    }

    public void setOriginal_filename(String original_filename) {
        this.original_filename = original_filename;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOriginaldownlink() {
        return originaldownlink;
    }

    public void setOriginaldownlink(String originaldownlink) {
        this.originaldownlink = originaldownlink;
    }

    public String getConvertedsuccesspath() {
        return convertedsuccesspath;
    }

    public void setConvertedsuccesspath(String convertedsuccesspath) {
        this.convertedsuccesspath = convertedsuccesspath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getOcr_code() {
        return ocr_code;
    }

    public void setOcr_code(String ocr_code) {
        this.ocr_code = ocr_code;
    }

    public String getSingle_mid() {
        return single_mid;
    }

    public void setSingle_mid(String single_mid) {
        this.single_mid = single_mid;
    }
}
