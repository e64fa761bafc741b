package com.briribex.pdfreader.screen.home.view.adapter;

import android.app.Activity;

import com.briribex.pdfreader.widget.recyclerview.multitype.MultiTypeAdapter;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.HolderData;

/**
 * The home page's list: one holder per row type, in the type order the presenter assigns
 * (converter A, banner B, recently opened C, login D, ad E, second ad F).
 */
public class HomeAdapter extends ActivityItemBinder {

    public HomeAdapter(Activity activity) {
        super(activity);
    }

    public HomeAdapter registerConverterAndScanHolder(HolderData holderData) {
        registerTypeA(holderData);
        return this;
    }

    public HomeAdapter registerHomeBannerHolder(HolderData holderData) {
        registerTypeB(holderData);
        return this;
    }

    public HomeAdapter registerRecentlyOpenHolder(HolderData holderData) {
        registerTypeC(holderData);
        return this;
    }

    public HomeAdapter registerPulsLoginHolder(HolderData holderData) {
        registerTypeD(holderData);
        return this;
    }

    public HomeAdapter registerAdvertisementHolder(HolderData holderData) {
        registerTypeE(holderData);
        return this;
    }

    public HomeAdapter registerSecondaryAdvertisementHolder(HolderData holderData) {
        registerTypeF(holderData);
        return this;
    }

    public int getSpanSize(int position) {
        return getSpanSize2(position);
    }
}
