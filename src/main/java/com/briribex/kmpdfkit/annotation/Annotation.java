package com.briribex.kmpdfkit.annotation;

import android.graphics.RectF;

/**
 * An annotation of a page: its rectangle in page units and its type. Type ordinals follow the PDF
 * annotation subtypes, so an int type (AnnotationAttr.type) maps back through Type.valueOf(int).
 */
public class Annotation extends RectF {

    public enum Type {
        TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT,
        UNDERLINE, SQUIGGLY, STRIKEOUT, STAMP, CARET, INK, POPUP, FILEATTACHMENT,
        SOUND, MOVIE, WIDGET, SCREEN, PRINTERMARK, TRAPNET, WATERMARK, A3D, UNKNOWN;

        /**
         * Out-of-range values give UNKNOWN.
         */
        public static Type valueOf(int value) {
            if (value < 0 || value >= values().length) {
                return UNKNOWN;
            }
            return values()[value];
        }
    }

    public final Type type;

    public Annotation(RectF rect, Type type) {
        super(rect);
        this.type = type == null ? Type.UNKNOWN : type;
    }
}
