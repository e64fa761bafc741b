package com.briribex.pdfreader.widget.lsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Search bar: back button, one-line search box, and a search button that turns into a spinner
 * while a search runs. It starts hidden; openSearch/showSearchView shows it and focuses the box.
 * The owner wires the buttons and the box through the getters.
 */
public class LSearchView extends LinearLayout {

    private final ImageButton backButton;
    private final EditText editSearch;
    private final ImageButton searchButton;
    private final ProgressBar progressBar;

    public LSearchView(Context context) {
        this(context, null);
    }

    public LSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        backButton = new ImageButton(context);
        backButton.setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        backButton.setBackgroundColor(0);
        editSearch = new EditText(context);
        editSearch.setSingleLine(true);
        editSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        searchButton = new ImageButton(context);
        searchButton.setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_search_api_material);
        searchButton.setBackgroundColor(0);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);

        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int spinnerSize = (int) (32 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(spinnerSize, spinnerSize));
        setVisibility(GONE);
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getSearchButton() {
        return searchButton;
    }

    public EditText getEditSearch() {
        return editSearch;
    }

    public EditText getSearchEdit() {
        return editSearch;
    }

    /**
     * While searching the spinner replaces the search button.
     */
    public void setSearching(boolean searching) {
        progressBar.setVisibility(searching ? VISIBLE : GONE);
        searchButton.setVisibility(searching ? GONE : VISIBLE);
        editSearch.setEnabled(!searching);
    }

    public void openSearch() {
        setVisibility(VISIBLE);
        editSearch.requestFocus();
    }

    public void showSearchView() {
        openSearch();
    }

    public void closeSearch() {
        setSearching(false);
        setVisibility(GONE);
    }

    public void hideSearchView() {
        closeSearch();
    }

    public void clearSearch() {
        editSearch.setText("");
    }

    public void clearSearchText() {
        clearSearch();
    }
}
