/*
 * Describes one text stamp: its content, an optional date line, the frame shape and three colour
 * ints. The TextStampColor presets supply matching background, line and text colours, and setColor
 * copies a preset into the three ints. The ints are public, so they can also be set directly
 * afterwards, as StampConfig does, which leaves color naming a preset that no longer matches them.
 */
package com.briribex.kmpdfkit.annotation.stamp;

/**
 * A text stamp: its text, an optional date line, frame shape and colours. Plain fields, so it can
 * be stored as JSON.
 */
public class TextStampConfig {

    public enum TextStampShape {
        /**
         * The triangle shapes add a pointed tip on that side of the box. NONE makes drawStamp skip
         * the frame and draw only text.
         */
        RECT, LEFT_TRIANGLE, RIGHT_TRIANGLE, NONE
    }

    public enum TextStampColor {
        WHITE(0xFFFFFFFF, 0xFF000000, 0xFF000000),
        RED(0xFFFBE1E1, 0xFFC62828, 0xFFC62828),
        GREEN(0xFFE2F3E3, 0xFF2E7D32, 0xFF2E7D32),
        BLUE(0xFFE1ECFB, 0xFF1565C0, 0xFF1565C0);

        public final int bgColor;
        public final int lineColor;
        public final int textColor;

        TextStampColor(int bgColor, int lineColor, int textColor) {
            this.bgColor = bgColor;
            this.lineColor = lineColor;
            this.textColor = textColor;
        }
    }

    public String content = "";
    public String dateStr = "";
    public TextStampShape shape = TextStampShape.RECT;
    public TextStampColor color = TextStampColor.WHITE;
    /**
     * These defaults mirror WHITE, so a no-arg instance looks the same as one set with
     * setColor(WHITE).
     */
    public int bgColor = TextStampColor.WHITE.bgColor;
    public int lineColor = TextStampColor.WHITE.lineColor;
    public int textColor = TextStampColor.WHITE.textColor;
    /** Check mark of the custom stamp list's edit mode. */
    public boolean isChecked = false;

    public TextStampConfig() {
    }

    public TextStampConfig(String content, String dateStr, TextStampShape shape, TextStampColor color) {
        // A null content or date becomes "" here. The fields stay public and can still be set to
        // null later, which is why the drawing code checks content again.
        this.content = content == null ? "" : content;
        this.dateStr = dateStr == null ? "" : dateStr;
        this.shape = shape == null ? TextStampShape.RECT : shape;
        // Goes through setColor, so a null colour falls back to WHITE and the three ints follow
        // the chosen preset.
        setColor(color);
    }

    public void setColor(TextStampColor color) {
        this.color = color == null ? TextStampColor.WHITE : color;
        bgColor = this.color.bgColor;
        lineColor = this.color.lineColor;
        textColor = this.color.textColor;
    }

    public boolean hasDate() {
        // True only when the date is non-null and non-empty; a string of spaces still counts as a
        // date and reserves a second line.
        return dateStr != null && dateStr.length() > 0;
    }
}
