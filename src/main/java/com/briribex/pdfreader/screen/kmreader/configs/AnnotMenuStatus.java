/*
 * Keeps one shared, changeable record of the chosen annotation tool, which starts at NULL until
 * some code assigns another value.
 */
package com.briribex.pdfreader.screen.kmreader.configs;

public class AnnotMenuStatus {
    public static enum STATUS {
        NULL,
        FREETEXT,
        SHAPE,
        LINK,
        INK,
        STAMP,
        HIGHLIGHT,
        UNDERLINE,
        STRIKEOUT,
        SIGN
    }
    /*当前所选择的注释菜单项*/
    public static STATUS currentStatus = STATUS.NULL;
}
