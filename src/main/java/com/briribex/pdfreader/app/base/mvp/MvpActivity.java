/*
 * Base activity that sets the layout a subclass names, runs its view setup, then creates and
 * attaches a presenter, and detaches it on destroy unless retention is on. initView runs before
 * attachView, so the presenter's initData can already use the views.
 */
package com.briribex.pdfreader.app.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public abstract class MvpActivity<P extends BasePresenter> extends
  SwipeBackActivity implements MvpView {

  protected P presenter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //可以返回0
    int layoutId = getLayoutId();
    // A layout id of 0 skips content, initView and presenter setup, leaving presenter null.
    if (layoutId == 0) {
      return;
    }
    setContentView(layoutId);

    initView();

    if (!isPresenterDisabled()) {
      // A presenter assigned before this point is kept; otherwise createPresenter must return one
      // or onCreate throws.
      if (presenter == null) presenter = createPresenter();
      if (presenter == null) throw new NullPointerException("mPresenter 不能为空!");
      presenter.attachView(this, this);
    }

  }

  public P getPresenter() { return presenter; }


  protected abstract P createPresenter();

  protected boolean isPresenterDisabled() {
    return false;
  }

  /**
   * A retained presenter keeps its view and context when the activity is destroyed.
   */
  private boolean retainPresenter = false;

  protected void setRetainPresenter(boolean retain) {
    retainPresenter = retain;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (presenter != null && !retainPresenter) {
      presenter.detachView();
    }
    presenter = null;
  }

}
