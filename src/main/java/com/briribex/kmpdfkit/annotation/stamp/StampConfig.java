/*
 * Defines the fixed set of standard stamps. Each one pairs the name stored in the PDF with the
 * label drawn on it and an ARGB colour int. Any of them can be turned into a TextStampConfig, so
 * that KMPDFStampTextView draws it like any text stamp. The static list starts with every constant
 * in declaration order.
 */
package com.briribex.kmpdfkit.annotation.stamp;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The standard stamps: the stamp name written into the PDF, the label drawn and its colour.
 */
public class StampConfig {

    public enum STANDARD_STAMP_RES {
        PDF_STAMP_ACCEPTED("Accepted", "ACCEPTED", 0xFF2E7D32),
        PDF_STAMP_REJECTED("Rejected", "REJECTED", 0xFFC62828),
        PDF_STAMP_APPROVED("Approved", "APPROVED", 0xFF2E7D32),
        PDF_STAMP_NOTAPPROVED("NotApproved", "NOT APPROVED", 0xFFC62828),
        PDF_STAMP_COMPLETED("Completed", "COMPLETED", 0xFF2E7D32),
        PDF_STAMP_FINAL("Final", "FINAL", 0xFF2E7D32),
        PDF_STAMP_DRAFT("Draft", "DRAFT", 0xFF1565C0),
        PDF_STAMP_CONFIDENTIAL("Confidential", "CONFIDENTIAL", 0xFFC62828),
        PDF_STAMP_FORPUBLICRELEASE("ForPublicRelease", "FOR PUBLIC RELEASE", 0xFF1565C0),
        PDF_STAMP_NOTFORPUBLICRELEASE("NotForPublicRelease", "NOT FOR PUBLIC RELEASE", 0xFFC62828),
        PDF_STAMP_FORCOMMENT("ForComment", "FOR COMMENT", 0xFF1565C0),
        PDF_STAMP_VOID("Void", "VOID", 0xFFC62828),
        PDF_STAMP_PRELIMINARYRESULTS("PreliminaryResults", "PRELIMINARY RESULTS", 0xFF1565C0),
        PDF_STAMP_INFORMATIONONLY("InformationOnly", "INFORMATION ONLY", 0xFF1565C0),
        PDF_STAMP_WITNESS("Witness", "WITNESS", 0xFFEF6C00),
        PDF_STAMP_INITIALHERE("InitialHere", "INITIAL HERE", 0xFFEF6C00),
        PDF_STAMP_SIGNHERE("SignHere", "SIGN HERE", 0xFFEF6C00),
        PDF_STAMP_REVISED("Revised", "REVISED", 0xFF1565C0);

        /**
         * Name written as the stamp's /Name in the PDF.
         */
        public final String stampName;
        /**
         * Text drawn inside the frame; toTextStampConfig puts it in the content field.
         */
        public final String label;
        /**
         * One colour used for both the text and the frame line in toTextStampConfig.
         */
        public final int color;

        STANDARD_STAMP_RES(String stampName, String label, int color) {
            this.stampName = stampName;
            this.label = label;
            this.color = color;
        }

        public String getStampName() {
            return stampName;
        }

        /**
         * The same stamp as a text stamp description, for drawing.
         */
        public TextStampConfig toTextStampConfig() {
            // The WHITE preset only fills the colour fields, and the next lines override text,
            // line and background. So config.color still reports WHITE while the int fields differ
            // from it. The empty date makes hasDate() false, so the stamp is a single text line.
            TextStampConfig config = new TextStampConfig(label, "", TextStampConfig.TextStampShape.RECT, TextStampConfig.TextStampColor.WHITE);
            config.textColor = color;
            config.lineColor = color;
            // A transparent fill, so only the coloured frame and text show over the page.
            config.bgColor = Color.TRANSPARENT;
            return config;
        }
    }

    /**
     * A mutable ArrayList copy of values(), so callers can remove or reorder entries without
     * touching the enum. It starts with all 18 stamps in declaration order.
     */
    public static final List<STANDARD_STAMP_RES> data =
            new ArrayList<STANDARD_STAMP_RES>(Arrays.asList(STANDARD_STAMP_RES.values()));
}
