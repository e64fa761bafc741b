package com.briribex.kmpdfkit.textselector.view;

import android.content.Context;
import android.view.View;

/**
 * Small invisible anchor placed where a blank area was long pressed; menus pop up against it.
 * It keeps the bounds given to setLayout whatever its parent lays it out with.
 */
public class SmallAndBlankView extends View {

    private int mLeft, mTop, mRight, mBottom;

    public SmallAndBlankView(Context context) {
        super(context);
    }

    public void setLayout(int l, int t, int r, int b) {
        mLeft = l;
        mTop = t;
        mRight = r;
        mBottom = b;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(mLeft, mTop, mRight, mBottom);
    }
}
