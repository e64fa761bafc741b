/*
 * Stores one supported conversion (input type, output type, consumer type, prices and an OCR flag)
 * as a LitePal row. copy fills it from an API bean, and the getters and setters expose the values
 * as they are.
 */
package com.briribex.pdfreader.model;

import briribex.kmdatacenter.bean.common.OcrOrConvertSupportTypesBean;

import org.litepal.crud.LitePalSupport;

public class SupportConvertFile extends LitePalSupport{

    private String input_type;

    private String output_type;

    private int consumer_type;

    private int price;

    private float sp_price;

    private boolean ocr;

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getOutput_type() {
        return output_type;
    }

    public void setOutput_type(String output_type) {
        this.output_type = output_type;
    }

    public int getConsumer_type() {
        return consumer_type;
    }

    public void setConsumer_type(int consumer_type) {
        this.consumer_type = consumer_type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getSp_price() {
        return sp_price;
    }

    public void setSp_price(float sp_price) {
        this.sp_price = sp_price;
    }

    public boolean isOcr() {
        return ocr;
    }

    public void setOcr(boolean ocr) {
        this.ocr = ocr;
    }

    // api 数据转换
    public void copy(OcrOrConvertSupportTypesBean arg) {
        input_type = arg.getInput_type();
        output_type = arg.getOutput_type();
        consumer_type = (int) arg.getConsumer_type();
        price = (int) arg.getPrice();
        sp_price = arg.getSp_price();
        ocr = arg.isOcr();
    }

}
