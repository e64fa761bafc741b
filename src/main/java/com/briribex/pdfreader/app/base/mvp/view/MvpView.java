/*
 * Supplies the layout resource id and view-setup callback that the MVP base activity and fragment
 * call.
 */
package com.briribex.pdfreader.app.base.mvp.view;

public interface MvpView {

  int getLayoutId();

  void initView();


}
