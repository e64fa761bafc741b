/*
 * Binds the home banner carousel. bind gives the BGABanner a Glide image loader and collects one
 * JPG URL per advertisement in the HomeBannerType. It enables autoplay and swiping according to
 * the image count and registers a tap delegate. A tap looks up the advertisement at the tapped
 * index in that same list and opens its link in AgentWebActivity from the adapter's activity.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.HelpWebActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.HomeBannerType;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.widget.banner.BGABanner;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import briribex.kmdatacenter.bean.response.HomeBannerResponse;

public class HomeBannerMultiHolder extends MultiTypeViewHolder<ActivityItemBinder, HomeBannerType> {

    private BGABanner viewPager;

    public HomeBannerMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);

        viewPager = itemView.findViewById(R.id.banner_guide_content);
    }

    @Override
    public void bind(int position, HomeBannerType item) {
        // Each page view is an ImageView filled by Glide. Transparent placeholder and error colors
        // keep a pending or failed image blank, and ALL caching stores both the original and the
        // transformed data on disk.
        viewPager.setAdapter((banner, itemView, model, position1) ->
                GlideHelper
                        .withView(itemView)
                        .asBitmap()
                        .load(model)
                        .error(R.color.transparent)
                        .placeholder(R.color.transparent)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into((ImageView) itemView)
        );
        List<String> images = new ArrayList<>();
        // Index i of images comes from index i of banners. The click delegate relies on this to
        // map a tapped page back to its advertisement.
        List<HomeBannerResponse.AdvertisementsBean> banners = item.attributes;
        for (HomeBannerResponse.AdvertisementsBean banner : banners) {
            images.add(banner.getAttributes().getImage_urls().getJpg());
        }
        // With exactly one image, autoplay and swiping are turned off. Any other count, including
        // zero, turns both on.
        if (images.size() == 1) {
            viewPager.setAutoPlayAble(false);
            viewPager.setAllowUserScrollable(false);
        } else {
            viewPager.setAutoPlayAble(true);
            viewPager.setAllowUserScrollable(true);
        }
        viewPager.setData(images, Arrays.asList("", ""));
        viewPager.setDelegate((banner, itemView, model, position1) -> {
            String linkUrl = banners.get(position1).getAttributes().getLink_url();
            // TextUtils.isEmpty covers both null and "", so banners without a link ignore taps.
            if (TextUtils.isEmpty(linkUrl)) {
                return;
            }
            if (banners.get(position1).getAttributes().getSlug().contains("identify_subscription")) {
                openWebActivity(linkUrl);
            } else {
                openWebActivity(linkUrl);
            }
        });

    }

    /**
     * Starts AgentWebActivity with the URL in the "intent_url" extra, through
     * AppUtils.startActivityNewTask from the adapter's activity.
     */
    private void openWebActivity(String baseUrl) {
        Intent intent = new Intent(adapter.activity, AgentWebActivity.class);
        intent.putExtra("intent_url", baseUrl);
        AppUtils.startActivityNewTask(adapter.activity, intent);
    }

    private void openWebActivity(String baseUrl, String title) {
        Intent intent = new Intent(adapter.activity, HelpWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("base_url", baseUrl);
        AppUtils.startActivityNewTask(adapter.activity, intent);
    }
}
