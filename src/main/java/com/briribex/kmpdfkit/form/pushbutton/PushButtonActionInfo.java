/*
 * Describes what a push-button form field does when pressed. A ButtonType is decoded from an
 * integer action code and stored with the target page index, URL and named-action string that go
 * with it. The package-private constructor decodes the raw code through ButtonType.valueOf, so a
 * bad code becomes BUTTON_ERROR rather than an exception.
 */
package com.briribex.kmpdfkit.form.pushbutton;

import com.briribex.kmpdfkit.utlis.KMLogger;

public class PushButtonActionInfo {

    public static final String PDF_ACTION_FIRST_PAGE = "FirstPage";
    public static final String PDF_ACTION_NEXT_PAGE = "NextPage";
    public static final String PDF_ACTION_PREV_PAGE = "PrevPage";
    public static final String PDF_ACTION_LAST_PAGE = "LastPage";

    private static final String TAG = "PushButtonActionInfo";

    public enum ButtonType {
        BUTTON_ERROR,           // 0
        BUTTON_URL,             // 1
        BUTTON_NO_FORMAT,       // 2
        BUTTON_GOTO,            // 3
        BUTTON_NAMED_ACTION,    // 4
        BUTTON_JS,              // 5
        BUTTON_SUBMIT,          // 6
        BUTTON_RESET,           // 7
        BUTTON_LAUNCH,          // 8
        ;

        /**
         * The code is used as the ordinal, so constant order is the mapping. For example, 4 gives
         * BUTTON_NAMED_ACTION, while -1 or 9 is logged and falls back to BUTTON_ERROR.
         */
        public static ButtonType valueOf(int value) {

            if (value < 0 || value >= values().length) {
                KMLogger.e(TAG, "ButtonType : IndexOutOfBoundsException");
                value = 0;
            }

            return values()[value];
        }
    }

    public ButtonType buttonType = ButtonType.BUTTON_ERROR;
    /**
     * -1 marks that no target page has been set.
     */
    public int pageIndex = -1;
    public String url = "";
    /**
     * Defaults to NextPage whatever buttonType is, so a non-named-action button still carries this
     * string.
     */
    public String action_name = PDF_ACTION_NEXT_PAGE;

    public PushButtonActionInfo() {
    }

    /**
     * The page index, URL and name are stored as given, with no checks, so null arguments stay
     * null.
     */
    PushButtonActionInfo(int action, int pageIndex, String url, String namedAction) {
        this.buttonType = ButtonType.valueOf(action);;
        this.pageIndex = pageIndex;
        this.url = url;
        this.action_name = namedAction;
    }
}
