/*
 * Declares a home screen view that adds and removes recent-file entries through RecentFilesAdapter
 * and toggles its loading, empty and edit states. It also sets a title from a path, clears
 * fragments with a String result, exposes its Activity and can finish itself.
 */
package com.briribex.pdfreader.screen.home.contract;

import android.app.Activity;

import com.briribex.pdfreader.app.base.mvp.view.MvpView;
import com.briribex.pdfreader.screen.home.view.adapter.RecentFilesAdapter;

public interface HomeContract {

    interface HomeView extends MvpView {
        void addItem(RecentFilesAdapter recentFilesAdapter);

        void setTitle2(String path);

        void setLoadingVisible(boolean visible);

        void removeItem(RecentFilesAdapter recentFilesAdapter);

        void setEmptyVisible(boolean visible);

        String clearFragments();

        void setEditMode(boolean editMode);

        Activity getActivity();

        void finishView();
    }

}
