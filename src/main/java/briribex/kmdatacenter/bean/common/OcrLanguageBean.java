/*
 * A plain bean for one OCR language: its code, a title in each of two languages and whether it is
 * preselected.
 */
package briribex.kmdatacenter.bean.common;

/**
 * One OCR language; is_default marks the languages preselected for a new task.
 */
public class OcrLanguageBean {
    /**
     * The code a caller would join with commas into ConvertFileBean.ocr_lang.
     */
    private String lang_code;
    /**
     * Two display titles, so the caller picks one by UI language.
     */
    private String zh_title;
    private String en_title;
    private boolean is_default;

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getZh_title() {
        return zh_title;
    }

    public void setZh_title(String zh_title) {
        this.zh_title = zh_title;
    }

    public String getEn_title() {
        return en_title;
    }

    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}
