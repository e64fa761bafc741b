/*
 * An empty marker view type for the person page that adds nothing beyond MvpView.
 */
package com.briribex.pdfreader.screen.person.view2;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public interface PersonPageView extends MvpView {

}
