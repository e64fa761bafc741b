/*
 * Carries a list of banner advertisement beans from HomeBannerResponse as a single multi-type list
 * item. The list reference is stored as given.
 */
package com.briribex.pdfreader.screen.home.view.multitype;

import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.util.List;

import briribex.kmdatacenter.bean.response.HomeBannerResponse;

public class HomeBannerType extends MultiType {

    public List<HomeBannerResponse.AdvertisementsBean> attributes;

    public HomeBannerType(List<HomeBannerResponse.AdvertisementsBean> attributes) {
        this.attributes = attributes;
    }
}
