/*
 * Declares the callbacks an item animator uses to report when remove and add animations start and
 * finish for each ViewHolder. The start callbacks also receive the ViewPropertyAnimatorListener
 * that drives that animation.
 */
package com.briribex.pdfreader.widget.recyclerview.b.a;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface AnimatorListener {
    void dispatchRemoveFinished(RecyclerView.ViewHolder holder);

    void dispatchRemoveStarted(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    void dispatchAddFinished(RecyclerView.ViewHolder holder);

    void dispatchAddStarted(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}
