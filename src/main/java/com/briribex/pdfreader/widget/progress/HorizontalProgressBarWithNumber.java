/*
 * Draws a horizontal progress bar with the percentage text riding at the progress point: the
 * reached line runs up to the text, the text follows, and the unreached line fills the rest.
 * Defaults come from the field initializers, and XML attributes override them in parseAttributes.
 * onMeasure works out the content width that onDraw lays everything out in. The single paint
 * configured in the constructor is reused for text and both lines, and its colour and stroke width
 * are reset before each draw call.
 */
package com.briribex.pdfreader.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.briribex.android.pdfreader.google.pad.R;

/**
 * Percent Progress Bar With Text
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    /**
     * Sizes are in dp or sp here; the field initializers convert them to pixels.
     */
    protected static final int DEFAULT_TEXT_COLOR = 0XFFFC00D1;
    protected static final int DEFAULT_TEXT_SIZE = 10;
    protected static final int DEFAULT_TEXT_OFFSET = 10;
    protected static final int DEFAULT_COLOR_UNREACHED_COLOR = 0x95000000;
    protected static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    protected static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;

    protected Paint paint = new Paint();
    protected int textColor = DEFAULT_TEXT_COLOR;
    /**
     * Field initializers run after the ProgressBar constructor and before parseAttributes.
     * Resources are therefore available, and these pixel values serve as the attribute defaults.
     */
    protected int textSize = spToPx(DEFAULT_TEXT_SIZE);
    protected int textMargin = dipToPx(DEFAULT_TEXT_OFFSET);

    protected int reachedBarHeight = dipToPx(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
    protected int reachedBarColor = DEFAULT_TEXT_COLOR;
    protected int unreachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
    protected int unreachedBarHeight = dipToPx(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);

    /**
     * Width inside the left and right padding. It is set in onMeasure and used by onDraw as the
     * full length of the bar.
     */
    protected int contentWidth;

    protected boolean showText = true;

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttributes(attrs);

        paint.setTextSize(this.textSize);
        paint.setColor(this.textColor);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, measureHeight(heightMeasureSpec));
        // Width takes the spec size whatever the mode, and only height is measured from content.
        this.contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int measureHeight(int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact spec wins. Otherwise the height is the padding plus the largest of the two bar
        // heights and the text line height (descent minus ascent), clamped to the spec size under
        // AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        float poverty = paint.descent() - paint.ascent();
        int height = (int) (getPaddingTop() + getPaddingBottom() +
                Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(poverty)));

        if (specMode == MeasureSpec.AT_MOST)
            return Math.min(height, specSize);
        else
            return height;
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);

        this.textColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, DEFAULT_TEXT_COLOR);
        this.textSize = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, this.textSize);

        // With no colour set, the reached bar falls back to the text colour just parsed rather
        // than the constant.
        this.reachedBarColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, this.textColor);
        this.unreachedBarColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, DEFAULT_COLOR_UNREACHED_COLOR);
        this.reachedBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, this.reachedBarHeight);
        this.unreachedBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, this.unreachedBarHeight);

        this.textMargin = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_margin, this.textMargin);
        // any non-zero visibility value hides the text
        int textVisible = ta.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, 0);
        if (textVisible != 0) {
            showText = false;
        }
        ta.recycle();
    }

    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas) {
        canvas.save();
        // The origin moves to the left padding and the vertical centre, so all lines are drawn
        // along y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        boolean noNeedBg = false;
        // For example, progress 50 of max 100 with contentWidth 200 puts the text at x 100.
        float radio = getProgress() * 1.0f / getMax();
        float progressPosX = (int) (contentWidth * radio);
        String text = getProgress() + "%";

        float textWidth = paint.measureText(text);
        // Half of ascent plus descent is negative, so drawing at -textHeight centres the text
        // vertically on the line.
        float textHeight = (paint.descent() + paint.ascent()) / 2;

        // Near the end the text is pushed left so it finishes at contentWidth, and no unreached
        // line is drawn. For example, "100%" measuring 30 pixels in width 200 starts at x 170.
        if (progressPosX + textWidth > contentWidth) {
            progressPosX = contentWidth - textWidth;
            noNeedBg = true;
        }

        // Half the margin (integer division) separates the reached line from the text. At progress
        // 0, endX is negative and the reached line is skipped.
        float endX = progressPosX - textMargin / 2;
        if (endX > 0) {
            paint.setColor(reachedBarColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }
        if (showText) {
            paint.setColor(textColor);
            canvas.drawText(text, progressPosX, -textHeight, paint);
        }
        if (!noNeedBg) {
            // The unreached line starts half a margin after the text's measured width. That gap
            // stays even when showText is false.
            float start = progressPosX + textMargin / 2 + textWidth;
            paint.setColor(unreachedBarColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, contentWidth, 0, paint);
        }

        canvas.restore();
    }

    protected int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
