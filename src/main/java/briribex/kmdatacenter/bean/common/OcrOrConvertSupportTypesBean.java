/*
 * A plain bean for one supported conversion: the input and output type, who may use it, two prices
 * and whether it is an OCR job.
 */
package briribex.kmdatacenter.bean.common;

/**
 * One supported input to output pair with its price in points. consumer_type 1 means subscribers
 * only.
 */
public class OcrOrConvertSupportTypesBean {
    private String input_type;
    private String output_type;
    /**
     * 1 limits the pair to subscribers, as the class comment says; the code here gives no meaning
     * to other values.
     */
    private int consumer_type;
    private float price;
    /**
     * A second price beside price; both are floats in points, so fractional points survive.
     */
    private float sp_price;
    /**
     * Set for pairs that run OCR, which would then need ocr_lang in a ConvertFileBean.
     */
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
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
}
