package com.briribex.pdfreader.widget.span;

/**
 * Hears taps on a ContactSpan.
 */
public interface ContactClickListener {
    void onContactItemClick(ContactSpan contactSpan);
}
