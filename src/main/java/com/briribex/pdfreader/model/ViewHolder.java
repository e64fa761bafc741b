/*
 * Keeps public references to the views of one list row, from the icons and checkbox to the layouts
 * and text fields. It has no behaviour: each field stays null until the code that builds the row
 * assigns it.
 */
package com.briribex.pdfreader.model;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briribex.pdfreader.widget.PercentValueReceiver;

public class ViewHolder {
    public ImageView moreIcon;
    public ImageView thumbnail;
    public TextView titleText;
    public TextView subtitleText;
    public AppCompatCheckBox checkBox;
    public PercentValueReceiver menu;
    public ViewGroup container;
    public LinearLayout itemLayout;
    public LinearLayout bottomLayout;
    public TextView sizeText;
    public TextView countText;
    public TextView dateText;
    public ImageView arrowIcon;
    public TextView statusText;
    public ImageView lockIcon;
}
