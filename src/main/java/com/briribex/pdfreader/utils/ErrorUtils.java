package com.briribex.pdfreader.utils;

import android.content.Context;

import com.belvolix.pdfreader.R;

/**
 * Tells the user about server errors that have their own message.
 */
public class ErrorUtils {

    /**
     * The server refused to create a share link for the file.
     */
    public static void handleShareLinkError(Context context) {
        ToastUtils.showToast(context, R.string.creating_share_link_error);
    }
}
