package com.briribex.pdfreader.screen.kmreader.view.listener;

/**
 * Told which swatch of a ColorListAdapter was tapped.
 */
public interface ColorSelectListener {

    void onItemClick(int position);
}
