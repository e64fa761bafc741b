/*
 * Wraps one ConvertTaskBean so it can sit in a multi-type list as its own item type. The setter
 * swaps the bean without creating a new item.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class FormatConvertListType extends MultiType {
    private ConvertTaskBean convertTaskBean;
    public FormatConvertListType(ConvertTaskBean convertTaskBean) {
        this.convertTaskBean = convertTaskBean;
    }

    public ConvertTaskBean getConvertTaskBean() {
        return convertTaskBean;
    }

    public void setConvertTaskBean(ConvertTaskBean convertTaskBean) {
        this.convertTaskBean = convertTaskBean;
    }
}
