/*
 * Plain holder for one annotation's type, modify time, color, alpha and text, set by the
 * constructor and read through public fields.
 */
package com.briribex.kmpdfkit.annotation;

public class AnnotationAttr {
    public int type;
    public String modify_time;
    public int color;
    public float alpha;
    public
    String content;

    public  AnnotationAttr(int type,String modify_time,int color,float alpha,String content){
        this.type=type;
        this.modify_time=modify_time;
        this.color=color;
        this.alpha=alpha;
        this.content=content;
    }
}
