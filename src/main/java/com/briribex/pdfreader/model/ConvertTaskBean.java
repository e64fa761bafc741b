/*
 * Holds one file-conversion task for an account as a row that the LitePal library persists: source
 * and target types, the original and converted file locations, failure details, prices, status and
 * size. The class only stores values and hands them back. Writes and queries go through the save
 * and find calls inherited from LitePalSupport. The constructor fills every field except ocr_code,
 * which stays null until setOcr_code is called.
 */
package com.briribex.pdfreader.model;

import org.litepal.crud.LitePalSupport;

public class ConvertTaskBean extends LitePalSupport{
    private String accountID;
    private String single_mid;
    private String source_type;
    private String target_type;
    private String uuid;

    private String originaldownlink; // 原文件地址

    /**
     * This is a boxed Boolean, so it can be null. Unboxing the result of getRetry_enabled into a
     * plain boolean then throws a NullPointerException.
     */
    private Boolean  retry_enabled;             //  转档失败时,是否能重新提交转档
    private long created_at;                   //  转档时间
    private String fail_reason;                      //  失败原因
    private String fail_advise;                      //  失败建议
    private String convertedsuccesspath;                 //  转档生成后文件下载地址

    private String original_filename;
    /**
     * price and new_price are two independent ints. Nothing in this class derives one from the
     * other or checks that either is non-negative.
     */
    private int price;                             //  费用
    private int new_price;
    /**
     * This is a free-form string. No set of allowed status values is checked here, so callers must
     * agree on the exact spelling.
     */
    private String status;                          //  转档状态
    private double size;
    private String ocr_code;
    private String localabsolutepath; // 本地文件的路径

    /**
     * The parameter order does not follow the field order. original_filename comes right after
     * originaldownlink, retry_enabled after fail_advise, and new_price last. Many neighbouring
     * parameters are Strings, so swapping two of them still compiles and silently stores values in
     * the wrong columns.
     */
    public ConvertTaskBean(String accountID, String single_mid, String source_type, String target_type, String uuid, String originaldownlink, String original_filename, long created_at, String fail_reason, String fail_advise, Boolean retry_enabled, String convertedsuccesspath, int price, String status, double size, String localabsolutepath, int new_price) {
        this.accountID = accountID;
        this.single_mid = single_mid;
        this.source_type = source_type;
        this.target_type = target_type;
        this.uuid = uuid;
        this.originaldownlink = originaldownlink;
        this.original_filename = original_filename;
        this.created_at = created_at;
        this.fail_reason = fail_reason;
        this.fail_advise = fail_advise;
        this.retry_enabled = retry_enabled;
        this.convertedsuccesspath = convertedsuccesspath;
        this.price = price;
        this.status = status;
        this.size = size;
        this.localabsolutepath = localabsolutepath;
        this.new_price = new_price;
    }

    public int getNew_price() {
        return new_price;
    }

    public void setNew_price(int new_price) {
        this.new_price = new_price;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getSingle_mid() {
        return single_mid;
    }

    public void setSingle_mid(String single_mid) {
        this.single_mid = single_mid;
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

    public Boolean getRetry_enabled() {
        return retry_enabled;
    }

    public void setRetry_enabled(Boolean retry_enabled) {
        this.retry_enabled = retry_enabled;
    }

    public String getOriginal_filename() {
        return original_filename;
    }

    public void setOriginal_filename(String original_filename) {
        this.original_filename = original_filename;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }

    public String getFail_advise() {
        return fail_advise;
    }

    public void setFail_advise(String fail_advise) {
        this.fail_advise = fail_advise;
    }

    public String getConvertedsuccesspath() {
        return convertedsuccesspath;
    }

    public void setConvertedsuccesspath(String convertedsuccesspath) {
        this.convertedsuccesspath = convertedsuccesspath;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getLocalabsolutepath() {
        return localabsolutepath;
    }

    public void setLocalabsolutepath(String localabsolutepath) {
        this.localabsolutepath = localabsolutepath;
    }

    /**
     * This returns null for any task built with the constructor until setOcr_code has been called.
     */
    public String getOcr_code() {
        return ocr_code;
    }

    public void setOcr_code(String ocr_code) {
        this.ocr_code = ocr_code;
    }
}
