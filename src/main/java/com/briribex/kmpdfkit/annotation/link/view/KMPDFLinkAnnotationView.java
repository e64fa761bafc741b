package com.briribex.kmpdfkit.annotation.link.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of a page view for link editing; it always covers its whole parent page view.
 */
public class KMPDFLinkAnnotationView extends View {

    public KMPDFLinkAnnotationView(Context context) {
        this(context, null);
    }

    public KMPDFLinkAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        if (parent != null) {
            super.layout(0, 0, parent.getWidth(), parent.getHeight());
        } else {
            super.layout(0, 0, r - l, b - t);
        }
    }
}
