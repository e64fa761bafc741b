package com.briribex.kmpdfkit.utlis;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Maps the PDF base-14 font names used for free text (Courier, Helvetica, Times-Roman and their
 * Bold/Oblique/Italic forms) to names and to Android typefaces.
 */
public class KMPDFFontUtil {

    /**
     * Base name plus style, e.g. ("Courier", true, true) gives "Courier-BoldOblique" and
     * ("Times-Roman", true, false) gives "Times-Bold". A styled name is first reduced to its
     * family.
     */
    public static String getRealTypeface(String fontName, boolean bold, boolean italic) {
        String family = getFamily(fontName);
        if ("Times".equals(family)) {
            if (bold && italic) return "Times-BoldItalic";
            if (bold) return "Times-Bold";
            if (italic) return "Times-Italic";
            return "Times-Roman";
        }
        if (bold && italic) return family + "-BoldOblique";
        if (bold) return family + "-Bold";
        if (italic) return family + "-Oblique";
        return family;
    }

    /**
     * The Android typeface for a base-14 name: Courier is monospace, Times serif, anything else
     * sans serif; Bold/Oblique/Italic in the name pick the style.
     */
    public static Typeface getInnerTypeface(Context context, String fontName) {
        String family = getFamily(fontName);
        Typeface base;
        if ("Courier".equals(family)) {
            base = Typeface.MONOSPACE;
        } else if ("Times".equals(family)) {
            base = Typeface.SERIF;
        } else {
            base = Typeface.SANS_SERIF;
        }
        String name = fontName == null ? "" : fontName;
        boolean bold = name.contains("Bold");
        boolean italic = name.contains("Oblique") || name.contains("Italic");
        int style = Typeface.NORMAL;
        if (bold && italic) {
            style = Typeface.BOLD_ITALIC;
        } else if (bold) {
            style = Typeface.BOLD;
        } else if (italic) {
            style = Typeface.ITALIC;
        }
        return Typeface.create(base, style);
    }

    private static String getFamily(String fontName) {
        if (fontName == null) {
            return "Helvetica";
        }
        if (fontName.startsWith("Courier")) {
            return "Courier";
        }
        if (fontName.startsWith("Times")) {
            return "Times";
        }
        return "Helvetica";
    }
}
