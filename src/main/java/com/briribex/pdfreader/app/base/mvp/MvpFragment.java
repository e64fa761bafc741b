/*
 * Base fragment that inflates the subclass layout in onCreateView, runs initView from the base
 * class's initViews hook, and attaches a presenter when the base class calls loadData. Unlike the
 * activity base, a missing presenter is allowed: loadData then attaches nothing, and onDestroy
 * always detaches whatever was attached.
 */
package com.briribex.pdfreader.app.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.base.mvp.view.MvpView;

public abstract class MvpFragment<P extends BasePresenter> extends
  BaseFragment implements MvpView {

  protected P presenter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
    @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    //1，填充布局
    int layoutId = getLayoutId();
    // With no layout id the base fragment's own view is used.
    if (layoutId == 0) {
      return super.onCreateView(inflater, container, savedInstanceState);
    }

    View view = inflater.inflate(layoutId, container, false);
    return view;
  }

  @Override
  protected void initViews() {
    initView();
  }


  @Override
  protected void loadData() {

    super.loadData();

    //2，先拿到 P层
    if (presenter == null) presenter = getPresenter();

    if (presenter == null) return;
    // The host activity is passed as the presenter's context.
    presenter.attachView(this.getActivity(), this);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.detachView();
    }
    presenter = null;
  }

  /**
   * Subclasses return the presenter to attach, or null for none. They override this method under
   * one of its three names (getPresenter, createPresenter, loadDataIfVisible).
   */
  protected P getPresenter() {
    return createPresenter();
  }

  protected P createPresenter() {
    return loadDataIfVisible();
  }

  protected P loadDataIfVisible() {
    return null;
  }

}
