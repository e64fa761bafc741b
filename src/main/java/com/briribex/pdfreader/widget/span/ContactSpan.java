package com.briribex.pdfreader.widget.span;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Tappable contact (an e-mail address, a QQ number...) inside a text: the characters from start
 * to end of its text, with a type that tells the listener which contact was tapped.
 */
public class ContactSpan extends ClickableSpan {

    private int start;
    private int end;
    private SpannableStringBuilder text;
    private ContactClickListener listener;
    private int type;
    private int color;

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setText(SpannableStringBuilder text) {
        this.text = text;
    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    SpannableStringBuilder getText() {
        return text;
    }

    void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onContactItemClick(this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
