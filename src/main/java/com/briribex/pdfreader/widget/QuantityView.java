/*
 * Builds a row in code with a minus button, a number that takes the spare width and a plus button.
 * The buttons go through step, setQuantity clamps silently, and the input dialog checks what is
 * typed; all three end in change, which updates the text and tells the listener only when the
 * value really differs. A step or typed value outside the limits leaves the quantity as it is and
 * calls onQuantityLimitReached.
 */
package com.briribex.pdfreader.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "-" quantity "+" stepper. Each button changes the quantity by one within MIN_QUANTITY and
 * MAX_QUANTITY; a step beyond either end reports onQuantityLimitReached instead. Unless turned
 * off with setmTextViewQuantityNoClick(true), tapping the number lets the user type a value.
 */
public class QuantityView extends LinearLayout {

    private static final int MIN_QUANTITY = 1;
    private static final int MAX_QUANTITY = 999;

    public interface QuantityChangeListener {
        void onQuantityChanged(int quantity, boolean isFromUser);

        void onQuantityLimitReached();
    }

    private final TextView quantityText;
    /**
     * Starts at the lowest allowed value; the constructor shows it in the text.
     */
    private int quantity = MIN_QUANTITY;
    private QuantityChangeListener listener;

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> step(-1));
        quantityText = new TextView(context);
        quantityText.setGravity(Gravity.CENTER);
        quantityText.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> step(1));

        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the number all the space left after the two buttons.
        addView(quantityText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        quantityText.setText(String.valueOf(quantity));
        // Tapping the number to type a value is on by default.
        setmTextViewQuantityNoClick(false);
    }

    public void setOnQuantityChangeListener(QuantityChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the quantity (kept within the limits) and reports it as not coming from the user.
     */
    public void setQuantity(int quantity) {
        // Out-of-range values are clamped without a limit callback. Example: 1500 becomes 999, 0
        // becomes 1.
        change(Math.max(MIN_QUANTITY, Math.min(MAX_QUANTITY, quantity)), false);
    }

    /**
     * With true the number is display only; with false a tap on it opens an input box.
     */
    public void setmTextViewQuantityNoClick(boolean noClick) {
        if (noClick) {
            quantityText.setOnClickListener(null);
            // Setting a click listener, even a null one, makes the view clickable, so clickable is
            // cleared afterwards.
            quantityText.setClickable(false);
        } else {
            quantityText.setOnClickListener(v -> askQuantity());
        }
    }

    private void step(int delta) {
        int next = quantity + delta;
        // Example: at 999, plus gives 1000, which is beyond MAX_QUANTITY, so only the limit
        // callback fires.
        if (next < MIN_QUANTITY || next > MAX_QUANTITY) {
            if (listener != null) {
                listener.onQuantityLimitReached();
            }
            return;
        }
        change(next, true);
    }

    private void change(int value, boolean fromUser) {
        // Setting the current value again is silent, so the listener hears only real changes.
        if (value == quantity) {
            return;
        }
        quantity = value;
        quantityText.setText(String.valueOf(value));
        if (listener != null) {
            listener.onQuantityChanged(value, fromUser);
        }
    }

    private void askQuantity() {
        EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(quantity));
        input.setSelectAllOnFocus(true);
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int value;
                    try {
                        value = Integer.parseInt(input.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // Empty text, or a number too large for an int, fails to parse and closes
                        // the dialog with no change.
                        return;
                    }
                    // Unlike setQuantity, a typed value outside the limits is rejected, not
                    // clamped.
                    if (value < MIN_QUANTITY || value > MAX_QUANTITY) {
                        if (listener != null) {
                            listener.onQuantityLimitReached();
                        }
                        return;
                    }
                    change(value, true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
