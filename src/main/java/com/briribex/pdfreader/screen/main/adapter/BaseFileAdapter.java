package com.briribex.pdfreader.screen.main.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters that show files.
 */
public abstract class BaseFileAdapter extends BaseAdapter {
}
