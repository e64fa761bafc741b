/*
 * Pages through a fixed list of prebuilt views, each of which is its own page key: instantiateItem
 * adds and returns it, isViewFromObject compares by identity, and destroyItem removes it from the
 * pager.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> data;

    public ViewPagerAdapter(List<View> data) {
        this.data = data;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(data.get(position));
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(data.get(position));
        return data.get(position);
    }

}
