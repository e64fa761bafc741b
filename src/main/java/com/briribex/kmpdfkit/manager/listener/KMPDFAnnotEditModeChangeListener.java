package com.briribex.kmpdfkit.manager.listener;

import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;

/**
 * Told before the annotation edit mode changes to a new value.
 */
public interface KMPDFAnnotEditModeChangeListener {

    void onAnnotEditModeChanged(KMPDFAnnotEditMode.Mode mode);
}
