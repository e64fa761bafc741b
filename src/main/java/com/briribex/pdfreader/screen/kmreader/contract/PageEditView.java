package com.briribex.pdfreader.screen.kmreader.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.briribex.pdfreader.screen.kmreader.view.adapter.PageGridAdapter;

/**
 * View of the page edit screen, driven by PageEditPresenter.
 */
public interface PageEditView extends MvpView {

    /**
     * Shows the pages of the document held by the adapter.
     */
    void bindAdapter(PageGridAdapter adapter);

    /**
     * Refreshes the title and the function bar after the selection changed.
     */
    void updateTitle();
}
