/*
 * An empty marker view type for the avatar page that adds nothing beyond MvpView.
 */
package com.briribex.pdfreader.screen.person.view2;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public interface AvatarPageView extends MvpView {

}
