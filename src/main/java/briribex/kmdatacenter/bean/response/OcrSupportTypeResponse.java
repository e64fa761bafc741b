/*
 * Pairs a list of OcrOrConvertSupportTypesBean entries with a list of OcrLanguageBean entries
 * through plain accessors; both lists are null until set, and the getters return the same list
 * objects that were stored.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

import briribex.kmdatacenter.bean.common.OcrLanguageBean;
import briribex.kmdatacenter.bean.common.OcrOrConvertSupportTypesBean;

public class OcrSupportTypeResponse {

    private List<OcrOrConvertSupportTypesBean> convert_types;
    private List<OcrLanguageBean> ocr_langs;

    public List<OcrOrConvertSupportTypesBean> getConvert_types() {
        return convert_types;
    }

    public void setConvert_types(List<OcrOrConvertSupportTypesBean> convert_types) {
        this.convert_types = convert_types;
    }

    public List<OcrLanguageBean> getOcr_langs() {
        return ocr_langs;
    }

    public void setOcr_langs(List<OcrLanguageBean> ocr_langs) {
        this.ocr_langs = ocr_langs;
    }
}
