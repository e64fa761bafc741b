/*
 * Binds one advertisement entry in a multi-type list. The constructor looks up the icon, name,
 * description, link text and card views once. bind fills them from an AdvertisementType and loads
 * the icon image with Glide. Tapping the card or the link text sends an ACTION_VIEW intent for the
 * item's link URL through AppUtils.startActivityNewTask, using the activity held by the
 * ActivityItemBinder adapter.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.AdvertisementType;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

public class AdvertisementMultiHolder extends MultiTypeViewHolder<ActivityItemBinder, AdvertisementType> {
    private ImageView mIvAdvertisementIcon;
    private TextView mTvAdvertisementName;
    private TextView mTvAdvertisementDescription;
    private TextView mTvAdvertisementLinkText;
    private CardView iv_advertisement__cardView;

    public AdvertisementMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);

        mIvAdvertisementIcon = itemView.findViewById(R.id.iv_advertisement_icon);
        mTvAdvertisementName = itemView.findViewById(R.id.tv_advertisement_name);
        mTvAdvertisementDescription = itemView.findViewById(R.id.tv_advertisement_description);
        mTvAdvertisementLinkText = itemView.findViewById(R.id.tv_advertisement_link_text);
        iv_advertisement__cardView = itemView.findViewById(R.id.iv_advertisement__cardView);
    }

    @Override
    public void bind(int position, AdvertisementType item) {
        mTvAdvertisementName.setText(item.getTitle());
        mTvAdvertisementDescription.setText(item.getDescription());
        mTvAdvertisementLinkText.setText(item.getLink_text());
        // The image is loaded as a bitmap through the application context rather than the view's
        // own. RESOURCE disk caching keeps the decoded result on disk instead of the raw download.
        GlideHelper
                .withContext(MyApplication.getAppContext())
                .asBitmap()
                .load(item.getImage_url())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(mIvAdvertisementIcon);
        // Both listeners are set again on every bind, so a recycled holder opens the link of the
        // item it currently shows and not one bound earlier.
        iv_advertisement__cardView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink_url()));
            AppUtils.startActivityNewTask(adapter.activity, intent);
        });
        mTvAdvertisementLinkText.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink_url()));
            AppUtils.startActivityNewTask(adapter.activity, intent);
        });
    }
}
