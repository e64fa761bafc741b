package com.briribex.pdfreader.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // position is the page's offset from the centered page in page widths: 0 is centered, -1
        // one page left, 1 one page right.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page.
            view.setAlpha(1);
            // Reset these because the same view keeps the translation and scale set while it was
            // in the (0,1] range.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition.
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between 0.55 and 1).
            float scaleFactor = 0.55f + (1 - Math.abs(position)) * 0.45f;
            // For example, position 0.5 gives 0.55 + 0.5 * 0.45 = 0.775.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
