package com.briribex.kmpdfkit.textselector.bean;

import android.graphics.PointF;

/**
 * One character of a page in page units (scale 1): its four corners, width, text and its index in
 * reading order on the page.
 */
public class ShowChar implements Cloneable {

    public char character = 0;
    public int Index = -1;
    public float charWidth = 0;
    public PointF TopLeftPosition = new PointF();
    public PointF TopRightPosition = new PointF();
    public PointF BottomLeftPosition = new PointF();
    public PointF BottomRightPosition = new PointF();

    public ShowChar() {
    }

    public ShowChar(char character, int index, float left, float top, float right, float bottom) {
        this.character = character;
        this.Index = index;
        this.charWidth = right - left;
        TopLeftPosition = new PointF(left, top);
        TopRightPosition = new PointF(right, top);
        BottomLeftPosition = new PointF(left, bottom);
        BottomRightPosition = new PointF(right, bottom);
    }

    /**
     * Deep copy: the corner points are copied too, so scaling a clone leaves this char alone.
     */
    @Override
    public ShowChar clone() {
        ShowChar c = new ShowChar();
        c.character = character;
        c.Index = Index;
        c.charWidth = charWidth;
        c.TopLeftPosition = copy(TopLeftPosition);
        c.TopRightPosition = copy(TopRightPosition);
        c.BottomLeftPosition = copy(BottomLeftPosition);
        c.BottomRightPosition = copy(BottomRightPosition);
        return c;
    }

    private static PointF copy(PointF p) {
        return p == null ? null : new PointF(p.x, p.y);
    }

    @Override
    public String toString() {
        return "ShowChar[" + character + ", " + Index + ", (" + TopLeftPosition.x + "," + TopLeftPosition.y
                + ")-(" + BottomRightPosition.x + "," + BottomRightPosition.y + ")]";
    }
}
