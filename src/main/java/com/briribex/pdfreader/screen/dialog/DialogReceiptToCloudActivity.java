package com.briribex.pdfreader.screen.dialog;

import com.briribex.pdfreader.app.base.BaseActivity;

/**
 * Dialog-styled screen that the foreground tracker leaves without status-bar setup; nothing in
 * the app opens it.
 */
public class DialogReceiptToCloudActivity extends BaseActivity {
}
