package com.briribex.pdfreader.screen.kmreader.configs;

import android.graphics.Typeface;

/**
 * Process-wide defaults of the annotation tools. The popups read them when shown and write every
 * change back, so the next annotation starts from the last choice. Alphas are 0-255 and every
 * colour index points into colors.
 */
public class AnnotDefaultConfig {

    public enum ShapeAnnotationType {
        CIRCLE, SQUARE, ARROW, LINE
    }

    public enum MarkerPenType {
        HIGH_LIGHT, UNDER_LINE, STRIK_EOUT, INK
    }

    public enum DrawType {
        NORMAL_PEN, MARKER_PEN
    }

    /**
     * The palette every colour list shows.
     */
    public static final int[] colors = {
            0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFF9E9E9E
    };

    // Free text
    public static int freetextColorIndex = 0;
    public static int freetextColor = colors[freetextColorIndex];
    public static int freetextAlpha = 255;
    public static int freetextSize = 12;
    public static String freetextFontName = "Helvetica";
    public static Typeface freetextTypeface = null;
    public static boolean freetextBold = false;
    public static boolean freetextItalic = false;

    // Shapes
    public static ShapeAnnotationType shapeType = ShapeAnnotationType.SQUARE;
    public static int shapeStrokeColorIndex = 2;
    public static int shapeStrokeColor = colors[shapeStrokeColorIndex];
    public static int shapeStrokeAlpha = 255;
    public static float shapeStrokeWidth = 2;
    public static int shapeFillColorIndex = 1;
    public static int shapeFillColor = colors[shapeFillColorIndex];
    public static int shapeFillAlpha = 0;

    // Signature
    public static int signatureColorIndex = 0;
    public static int signatureColor = colors[signatureColorIndex];
    public static int signatureSize = 5;

    // Markup and ink, under the names MarkerPenPopup uses.
    /** Tool the marker pen popup edits. */
    public static MarkerPenType t = MarkerPenType.HIGH_LIGHT;
    /** Pen style of the ink tool. */
    public static DrawType u = DrawType.NORMAL_PEN;
    /** Highlight colour, alpha and colour index. */
    public static int v = colors[4];
    public static int w = 128;
    public static int F = 4;
    /** Underline colour, alpha and colour index. */
    public static int x = colors[7];
    public static int y = 255;
    public static int G = 7;
    /** Strikeout colour, alpha and colour index. */
    public static int z = colors[2];
    public static int A = 255;
    public static int H = 2;
    /** Ink colour, alpha, line width and colour index. */
    public static int B = colors[2];
    public static int C = 255;
    public static int D = 4;
    public static int E = 2;
}
