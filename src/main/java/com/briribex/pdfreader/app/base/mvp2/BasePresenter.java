/*
 * Holds a presenter's context and view between attachView and detachView, keeping the view both
 * directly and through a soft reference. attachView ends by calling initData, so every attach,
 * including a repeated one, triggers the subclass's data loading.
 */
package com.briribex.pdfreader.app.base.mvp2;

import android.content.Context;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;

/**
 * presenter层代码
 * 还在大量使用硬引用问题
 */

public abstract class BasePresenter<V extends MvpView> {

  public Context mContext;
  protected SoftReference<V> mViewRef;
  protected V view;



  public void attachView(Context context,V view){
    Logger.t("MVP").d((Object) "presenter attachView");
    this.mContext = context;
    this.view = view;
    mViewRef = new SoftReference<>(view);

    //初始化加载数据，数据放到这里，写成初始化
    initData();
  }


  /**
   * After detach both references are null, so this returns null; it throws only when the soft
   * reference exists but has been cleared.
   */
  public V getView() {
    if (mViewRef != null) {
      V v = mViewRef.get();
      if (v == null) throw new NullPointerException("getView 不能为空!");
      return v;
    } else {
      return view;
    }
  }


  public boolean isViewAttached() {
    return mViewRef != null && mViewRef.get() != null;
  }


  public void detachView() {
    Logger.t("MVP").d((Object) "presenter attachView");

    if (null != mViewRef) {
      mViewRef.clear();
    }
    view = null;
    mViewRef = null;
    mContext = null;
  }


  public abstract void initData();
}
