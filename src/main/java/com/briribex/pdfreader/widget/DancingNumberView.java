package com.briribex.pdfreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.briribex.android.pdfreader.google.pad.R;

import java.util.regex.Pattern;

/**
 * TextView for a number, with the animation duration and the output format
 * read from the DancingNumberView layout attributes.
 */

public class DancingNumberView extends AppCompatTextView {

    private final Pattern numberPattern;
    private float dancingNumber = 0;
    private float multiplier = 1;
    private float factor;
    private int duration;
    private String format = "%.0f";

    /**
     * Create a DancingNumberView from layout attributes.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public DancingNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without a duration attribute the duration is 1500. format stays "%.0f" unless the
        // attribute is present.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DancingNumberView);
        // index 0: duration, index 1: format
        duration = a.getInteger(0, 1500);

        if (a.hasValue(1)) {
            format = a.getString(1);
        }
        // Matches an unsigned integer or decimal such as 42 or 3.14. A minus sign is not part of
        // the match.
        numberPattern = Pattern.compile("\\d+(\\.\\d+)?");
        a.recycle();
    }

    public float getFactor() {
        return factor;
    }

    public int getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

}
