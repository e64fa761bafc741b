package com.briribex.pdfreader.widget.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Puts registered ContactSpans on their text when that text is shown: register() each span, then
 * apply() the text to a TextView, which colours and attaches every span registered for it.
 */
public class SpanHelper {

    private static final List<ContactSpan> pending = new ArrayList<>();

    private SpanHelper() {
    }

    public static synchronized void register(ContactSpan span) {
        pending.add(span);
    }

    public static synchronized void apply(TextView textView, SpannableStringBuilder text, int color) {
        Iterator<ContactSpan> it = pending.iterator();
        while (it.hasNext()) {
            ContactSpan span = it.next();
            if (span.getText() != text) {
                continue;
            }
            it.remove();
            span.setColor(color);
            text.setSpan(span, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
