/*
 * Data for one converter or scan entry: the title text, its background color, an image id, and an
 * activity class.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class ConverterAndScanType extends MultiType {
    public int titleBgColor;
    public String title;
    public Class<?> cls;
    public int imageId;

    public ConverterAndScanType(String title, Class<?> cls, int imageId,int titleBgColor) {
        this.title = title;
        this.cls = cls;
        this.imageId = imageId;
        this.titleBgColor = titleBgColor;

    }


}
