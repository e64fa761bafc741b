/*
 * Measures and draws a text stamp from a TextStampConfig using static methods, so the on-screen
 * view and createStampBitmap share one geometry. measureStamp builds the size from text widths,
 * font spacing, padding and the triangle tip. drawStamp measures again and then places frame and
 * text at the same offsets. Both use padding 0.4 × textSize and a date size of 0.6 × textSize, and
 * these must change together or text will spill past the frame.
 */
package com.briribex.kmpdfkit.annotation.stamp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

/**
 * Draws a text stamp: a framed box holding the stamp text and, below it, the date line.
 * The same drawing makes the bitmap that is placed on a page.
 */
public class KMPDFStampTextView extends View {

    private TextStampConfig textStampConfig;
    /**
     * The text size of the main line in pixels for the on-screen view; the bitmap path takes its
     * own size as a parameter instead.
     */
    private float textSize = KMScreenUtil.dp2px(16f);

    public KMPDFStampTextView(Context context) {
        this(context, null);
    }

    public KMPDFStampTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KMPDFStampTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    public void setTextStampConfig(TextStampConfig config) {
        this.textStampConfig = config;
        // The stamp's size depends on the config, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a config there is nothing to size, so default View measuring applies.
        if (textStampConfig == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        RectF size = measureStamp(textStampConfig, textSize);
        // resolveSize lets an exact or at-most spec from the parent cap or replace the stamp's
        // natural size. The value is rounded up so no fraction is cut off.
        setMeasuredDimension(resolveSize((int) Math.ceil(size.width()), widthMeasureSpec),
                resolveSize((int) Math.ceil(size.height()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textStampConfig == null) {
            return;
        }
        RectF size = measureStamp(textStampConfig, textSize);
        // scaled down to fit when the view is smaller than the stamp
        float scale = Math.min(1f, Math.min(getWidth() / size.width(), getHeight() / size.height()));
        canvas.save();
        // Centres the scaled stamp in the view. For example, a 50×50 view and a 100×50 stamp give
        // scale 0.5, a drawn size of 50×25 and an offset of (0, 12.5).
        canvas.translate((getWidth() - size.width() * scale) / 2f, (getHeight() - size.height() * scale) / 2f);
        canvas.scale(scale, scale);
        drawStamp(canvas, textStampConfig, textSize);
        canvas.restore();
    }

    /**
     * The stamp drawn into a new bitmap of its natural size, or null for an empty config.
     */
    public static Bitmap createStampBitmap(TextStampConfig config, float textSizePx) {
        if (config == null) {
            return null;
        }
        RectF size = measureStamp(config, textSizePx);
        // Rounded up so the edge pixels fit, and at least 1 because Bitmap.createBitmap rejects a
        // zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(size.width())),
                Math.max(1, (int) Math.ceil(size.height())), Bitmap.Config.ARGB_8888);
        drawStamp(new Canvas(bitmap), config, textSizePx);
        return bitmap;
    }

    private static Paint textPaint(TextStampConfig config, float textSize, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(config.textColor);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }

    private static float pointWidth(TextStampConfig config, float height) {
        if (config.shape == TextStampConfig.TextStampShape.LEFT_TRIANGLE
                || config.shape == TextStampConfig.TextStampShape.RIGHT_TRIANGLE) {
            // The tip is half the full height, padding included. For example, a height of 79 gives
            // a tip 39.5 wide.
            return height / 2f;
        }
        return 0;
    }

    /**
     * Natural size of the stamp, from (0, 0).
     */
    public static RectF measureStamp(TextStampConfig config, float textSize) {
        // The main line uses the bold default typeface; the date uses the regular face at 60% of
        // the size.
        Paint main = textPaint(config, textSize, true);
        Paint date = textPaint(config, textSize * 0.6f, false);
        String content = config.content == null ? "" : config.content;
        float padding = textSize * 0.4f;
        float width = main.measureText(content);
        // Font spacing gives the line height, including the font's recommended line gap.
        float height = main.getFontSpacing();
        if (config.hasDate()) {
            width = Math.max(width, date.measureText(config.dateStr));
            height += date.getFontSpacing();
        }
        // The height must be final before pointWidth, which reads it. For example, textSize 40
        // gives padding 16; a spacing of 47 with no date gives 47 + 32 = 79. With a 200-wide text
        // and RIGHT_TRIANGLE the width is 200 + 32 + 39.5 = 271.5.
        height += padding * 2;
        width += padding * 2 + pointWidth(config, height);
        return new RectF(0, 0, Math.max(width, 1), Math.max(height, 1));
    }

    /**
     * Draws the stamp with its top-left corner at (0, 0).
     */
    public static void drawStamp(Canvas canvas, TextStampConfig config, float textSize) {
        RectF size = measureStamp(config, textSize);
        float w = size.width();
        float h = size.height();
        float point = pointWidth(config, h);
        // The stroke is a tenth of the text size, never thinner than 1 px.
        float stroke = Math.max(1f, textSize / 10f);

        Path frame = new Path();
        // Every outline point is inset by half the stroke, so the stroke stays inside the measured
        // bounds and is not clipped in the bitmap.
        float half = stroke / 2f;
        switch (config.shape) {
            case LEFT_TRIANGLE:
                // LEFT_TRIANGLE puts the tip at the left middle, and the box part begins at x =
                // point.
                frame.moveTo(half, h / 2f);
                frame.lineTo(point, half);
                frame.lineTo(w - half, half);
                frame.lineTo(w - half, h - half);
                frame.lineTo(point, h - half);
                frame.close();
                break;
            case RIGHT_TRIANGLE:
                frame.moveTo(half, half);
                frame.lineTo(w - point, half);
                frame.lineTo(w - half, h / 2f);
                frame.lineTo(w - point, h - half);
                frame.lineTo(half, h - half);
                frame.close();
                break;
            case RECT:
                // The corner radius grows with the text size, a quarter of it.
                frame.addRoundRect(new RectF(half, half, w - half, h - half), textSize / 4f, textSize / 4f, Path.Direction.CW);
                break;
            default:
                // NONE, so there is no frame and only the text is drawn.
                frame = null;
                break;
        }
        if (frame != null) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setStyle(Paint.Style.FILL);
            bg.setColor(config.bgColor);
            // The fill is drawn first, so the stroke lies over its edge.
            canvas.drawPath(frame, bg);
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(stroke);
            line.setColor(config.lineColor);
            canvas.drawPath(frame, line);
        }

        float padding = textSize * 0.4f;
        // With LEFT_TRIANGLE the text moves right past the tip; a right tip lies beyond the text
        // width, so no shift is needed.
        float left = padding + (config.shape == TextStampConfig.TextStampShape.LEFT_TRIANGLE ? point : 0);
        Paint main = textPaint(config, textSize, true);
        // Ascent is negative, so this baseline puts the top of the glyphs at the padding line.
        float y = padding - main.ascent();
        canvas.drawText(config.content == null ? "" : config.content, left, y, main);
        if (config.hasDate()) {
            Paint date = textPaint(config, textSize * 0.6f, false);
            // The next baseline sits below the main line's descent by the date font's ascent
            // height, so the two lines do not overlap.
            y += main.descent() - date.ascent();
            canvas.drawText(config.dateStr, left, y, date);
        }
    }
}
