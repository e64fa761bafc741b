package com.briribex.kmpdfkit.contextmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu of one annotation type: the menu resource shown and one callback per menu position.
 */
public class KMPDFMenuItem {

    public enum AnnotType {
        NULL, HIGH_LIGHT, UNDER_LINE, STRIKE_OUT, INK, LINE, ARROW, SQUARE, CIRCLE,
        FREETEXT, SIGNATURE, STAMP, LINK, NOTE, SELECT_TEXT, LONG_PRESS
    }

    public AnnotType annotType = AnnotType.NULL;
    public int menu_resId = 0;
    public List<MenuItemCallback> menuCallbacks = new ArrayList<MenuItemCallback>();
}
