/*
 * A button whose background is a GradientDrawable built from styled attributes: shape, solid or
 * gradient fill, stroke, size and corner radii. When useSelector is set, it instead gets a
 * StateListDrawable with pressed, disabled and default variants. The constructor reads all
 * attributes into fields once and then calls applyBackground. Later field changes, such as
 * setStrokeColor, only show after refresh rebuilds the background. Each createDrawable call
 * creates a new drawable in the shared drawable field, and the apply steps then change that
 * drawable in a fixed order.
 */
package com.briribex.pdfreader.screen.kmreader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.briribex.android.pdfreader.google.pad.R;

public class SuperButton extends AppCompatButton {

    //对齐方式(居中 左对齐 右对齐 上对齐 下对齐)
    private int gravity;
    //形状
    private int shape;
    //填充色
    private int solidColor;
    //按下色
    private int pressedColor;
    //禁用色
    private int disabledColor;
    //不禁用色
    private int enabledColor;
    //圆角弧度(合集)
    private float cornerRadius;
    //左上圆角弧度
    private float radiusTopLeft;
    //右上圆角弧度
    private float radiusTopRight;
    //左下圆角弧度
    private float radiusBottomLeft;
    //右下圆角弧度
    private float radiusBottomRight;
    //描边宽度
    private int strokeWidth;
    //描边颜色
    private int strokeColor;
    //描边虚线宽
    private float dashWidth;
    //描边虚线间距
    private float dashGap;
    //矩形宽度
    private int width;
    //矩形高度
    private int height;
    //渐变色角度(只支持8个方向)
    private int gradientAngle;
    /**
     * Read from the attributes but never applied to the drawable.
     */
    private int startRadius;
    //渐变中心坐标 X轴
    private int gradientCenterX;
    //渐变中心坐标 Y轴
    private int gradientCenterY;
    //渐变图半径(Type = 1时起作用)
    private int gradientRadius;
    //起始色
    private int gradientStartColor;
    //中间色
    private int gradientCenterColor;
    //结束色
    private int gradientEndColor;
    //渐变类型 默认(0=线性, 1=圆形, 2=扫描线)
    private int gradientType;
    //渐变是否使用 level
    private boolean useLevel;
    //是否使用状态选择器
    private boolean useSelector;

    /**
     * These colors are used when the fill, state or stroke color attributes are missing.
     */
    private int defaultFillColor = 0x20000000;
    private int defaultStateColor = 0x20000000;

    private GradientDrawable drawable;
    private Context context;

    public SuperButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
        applyBackground();
    }

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        // Each attribute is read by its index in the styleable array, not by name.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperButton);
        gravity = typedArray.getInt(15, 0);
        shape = typedArray.getInt(19, 0);

        solidColor = typedArray.getColor(22, defaultFillColor);
        pressedColor = typedArray.getColor(18, defaultStateColor);
        disabledColor = typedArray.getColor(16, defaultStateColor);
        enabledColor = typedArray.getColor(17, defaultStateColor);

        cornerRadius = typedArray.getDimensionPixelSize(2, 0);
        radiusTopLeft = typedArray.getDimensionPixelSize(3, 0);
        radiusTopRight = typedArray.getDimensionPixelSize(4, 0);

        radiusBottomLeft = typedArray.getDimensionPixelSize(0, 0);
        radiusBottomRight = typedArray.getDimensionPixelSize(1, 0);
        strokeWidth = typedArray.getDimensionPixelSize(26, 0);
        dashWidth = typedArray.getDimensionPixelSize(25, 0);
        dashGap = typedArray.getDimensionPixelSize(24, 0);
        strokeColor = typedArray.getColor(23, defaultFillColor);
        width = typedArray.getDimensionPixelSize(21, 0);
        // Width defaults to 0, and height defaults to 48 dp converted to pixels.
        height = typedArray.getDimensionPixelSize(20, dpToPx(context, 48));
        // -1 means no gradient; only then do solidColor and the three state colors apply.
        gradientAngle = typedArray.getInt(11, -1);
        startRadius = typedArray.getDimensionPixelSize(5, 0);
        gradientCenterX = typedArray.getDimensionPixelSize(7, 0);
        gradientCenterY = typedArray.getDimensionPixelSize(8, 0);
        gradientRadius = typedArray.getDimensionPixelSize(10, 0);
        gradientStartColor = typedArray.getColor(12, -1);
        gradientCenterColor = typedArray.getColor(6, -1);
        gradientEndColor = typedArray.getColor(9, -1);
        gradientType = typedArray.getInt(13, 0);
        useLevel = typedArray.getBoolean(14, false);
        useSelector = typedArray.getBoolean(27, false);

        typedArray.recycle();
    }

    private void applyBackground() {
        // The button is made clickable so the pressed state, and its selector entry, can be
        // reached.
        setClickable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground only exists from API 16, so older releases use setBackgroundDrawable
            // with the same drawable.
            setBackgroundDrawable(useSelector ? getSelector() : createDrawable(0));
        } else {
            setBackground(useSelector ? getSelector() : createDrawable(0));
        }
        applyGravity();
    }

    /**
     * A StateListDrawable uses the first entry that matches, so the empty state set must come last
     * as the catch-all; pressed only matches while the button is also enabled.
     */
    public StateListDrawable getSelector() {
        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, createDrawable(android.R.attr.state_pressed));
        result.addState(new int[]{-android.R.attr.state_enabled}, createDrawable(-android.R.attr.state_enabled));
        result.addState(new int[]{}, createDrawable(android.R.attr.state_enabled));
        return result;
    }

    /**
     * applyShape runs first because applySize and applyCornerRadius check the shape, and
     * setSelectorColor runs last so a state color overrides the solid fill. createDrawable(0)
     * matches no state case, so solidColor stays.
     */
    public GradientDrawable createDrawable(int state) {
        drawable = new GradientDrawable();
        // set shape
        applyShape();
        // set Gradient
        applyGradient();
        // set size
        applySize();
        // set stroke
        applyStroke();
        // set corner radius
        applyCornerRadius();
        // set state color
        setSelectorColor(state);
        return drawable;
    }

    private void applyGravity() {
        // A value outside 0 to 4 leaves the button's existing gravity unchanged.
        switch (gravity) {
            case 0:
                setGravity(Gravity.CENTER);
                break;
            case 1:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case 4:
                setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
        }
    }

    private void setSelectorColor(int state) {
        // When a gradient is set, all three state drawables share the same gradient colors.
        if (gradientAngle == -1) {
            switch (state) {
                case -android.R.attr.state_enabled:
                    drawable.setColor(disabledColor);
                    break;
                case android.R.attr.state_enabled:
                    drawable.setColor(enabledColor);
                    break;
                case android.R.attr.state_pressed:
                    drawable.setColor(pressedColor);
                    break;
            }
        }
    }

    private void applyGradient() {
        if (gradientAngle != -1) {
            // setOrientation and setColors need API 16; on older releases this branch sets no fill
            // at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                drawable.setOrientation(toOrientation(gradientAngle));
                if (gradientCenterColor == -1)
                    drawable.setColors(new int[]{gradientStartColor, gradientEndColor});
                else
                    drawable.setColors(new int[]{gradientStartColor, gradientCenterColor, gradientEndColor});
                switch (gradientType) {
                    case 0:
                        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        break;
                    case 1:
                        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        // The gradient radius is only used by the radial type.
                        drawable.setGradientRadius(gradientRadius);
                        break;
                    case 2:
                        drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                        break;
                }
                drawable.setUseLevel(useLevel);
                // The center is applied only when both coordinates are nonzero; otherwise the
                // drawable keeps its default center.
                if (gradientCenterX != 0 && gradientCenterY != 0)
                    drawable.setGradientCenter(gradientCenterX, gradientCenterY);
            }
        } else {
            drawable.setColor(solidColor);
        }
    }

    /**
     * Maps 0 to 7 onto the eight directions in order from top-bottom; any other value returns
     * null.
     */
    private GradientDrawable.Orientation toOrientation(int direction) {
        GradientDrawable.Orientation orientation = null;
        switch (direction) {
            case 0:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 1:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 2:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 3:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;
            case 4:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case 5:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 6:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case 7:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
        }
        return orientation;
    }

    private void applyShape() {
        switch (shape) {
            case 0:
                drawable.setShape(GradientDrawable.RECTANGLE);
                break;
            case 1:
                drawable.setShape(GradientDrawable.OVAL);
                break;
            case 2:
                drawable.setShape(GradientDrawable.LINE);
                break;
            case 3:
                drawable.setShape(GradientDrawable.RING);
                break;
        }
    }

    private void applySize() {
        // The shape field is compared with GradientDrawable.RECTANGLE (0), which is also what case
        // 0 of applyShape sets, so size and corners only apply to rectangles.
        if (shape == GradientDrawable.RECTANGLE) {
            drawable.setSize(width, height);
        }
    }

    private void applyStroke() {
        // With the default dashWidth of 0 the stroke is drawn solid; the default stroke width of 0
        // draws no border.
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
    }

    private void applyCornerRadius() {
        if (shape == GradientDrawable.RECTANGLE) {
            // A nonzero cornerRadius overrides the per-corner values. Otherwise setCornerRadii
            // takes an x,y pair per corner in the order top-left, top-right, bottom-right,
            // bottom-left; for example, a top-left of 8 gives [8,8,0,0,0,0,0,0].
            if (cornerRadius != 0) {
                drawable.setCornerRadius(cornerRadius);
            } else {
                drawable.setCornerRadii(new float[]{radiusTopLeft, radiusTopLeft, radiusTopRight, radiusTopRight, radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft});
            }
        }
    }

    /**
     * Only the field changes, and it returns this for chaining; call refresh to rebuild the
     * background with the new color.
     */
    public SuperButton setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /**
     * Rebuilds the background from the current fields and applies gravity again.
     */
    public void refresh() {
        applyBackground();
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 48 dp at density
        // 1.5 gives 72.5, which becomes 72.
        return (int) (dp * scale + 0.5f);
    }
}
