package com.briribex.kmpdfkit.pdfcommon;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view for page bitmaps, which cover their whole area.
 */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
