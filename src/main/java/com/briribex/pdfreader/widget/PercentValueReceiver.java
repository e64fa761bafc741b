package com.briribex.pdfreader.widget;

/**
 * A view that shows a percentage, 0 to 100.
 */
public interface PercentValueReceiver {
    void setPercentValue(int percentValue);
}
