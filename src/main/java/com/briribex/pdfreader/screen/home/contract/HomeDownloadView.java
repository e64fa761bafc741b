/*
 * Declares no methods of its own; it only carries MvpView under this type.
 */
package com.briribex.pdfreader.screen.home.contract;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public interface HomeDownloadView extends MvpView {

}
