/*
 * Contract for an on-page annotation view that callers size, place and style. It covers a
 * rectangle whose width and height can be read, line and fill color and alpha, line width, text
 * content, an edit index and a save status.
 */
package com.briribex.kmpdfkit.annotation;

public interface AnnotationView {
    /**
     * Save state of an annotation; this interface only stores and returns it and sets no order of
     * change.
     */
    enum Status {
        UNSAVE, SAVING, SAVED
    }

    /*
     * 获取当前矩形区域宽
     */
    float getCurrentWidth();

    /*
     * 获取当前矩形区域高
     */
    float getCurrentHeight();

    /*
     * 设置默认绘制区域的宽高
     */
    void setDefaultDrawArea(float width, float height);
    /*
     * 设置初始位置，默认左上角坐标
     */
    void setInitPosition(float x, float y);
    /*
     * 设置边框或者涂鸦颜色
     */
    void setLineColor(int lineColor);

    void setContent(String content);

    /**
     * Index of the annotation being edited; MoveableView holds -1 until one is set.
     */
    void setModifyIndex(int position);

    int getModifyIndex();

    String getContent();

    int getLineColor();
    /*
     * 设置Alpha
     */
    void setLineAlpha(int alpha);
    /*
     * 获取Alpha
     */
    int getLineAlpha();
    /*
     * 设置图形透明度
     */
    void setFillAlpha(int alpha);

    /*
     * 获取图形透明度
     */
    int getFillAlpha();
    /*
     *设置图形填充颜色
     */
    void setFillColor(int color);
    /*
     *获取图形填充颜色
     */
    int getFillColor();
    /*
     * 设置边框线宽
     */
    void setLineWidth(float width);
    /*
     * 获取边框线宽
     */
    float getLineSize();

    AnnotationView.Status getStatus();
    void setStatus(AnnotationView.Status status);

}
