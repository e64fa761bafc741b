/*
 * Splash screen that shows an advertisement image with a countdown button and then moves on to
 * MainHomeActivity. Every EventBus message with a non-empty tag goes to AdvertisementPresenter.
 * showAdImage and bindAdvertisement fill the image and the link fields from an
 * AdvertisementResponse. A tap on the countdown button, or on an ad that has a link, goes through
 * onLoadReset, which starts the home screen and finishes the host activity.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.datacloud.contract.CloudLoginView;
import com.briribex.pdfreader.screen.datacloud.presenter.AdvertisementPresenter;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.VerifyCodeButton;

import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;

import org.greenrobot.eventbus.ThreadMode;

public class SplashFragment extends MvpFragment implements View.OnClickListener, CloudLoginView {

    private ImageView image;
    private VerifyCodeButton vcb;
    /**
     * linkUrl, slug and title are set by bindAdvertisement; until then linkUrl is null and taps on
     * the image do nothing.
     */
    private String linkUrl;
    private String slug;
    private String title;

    public SplashFragment() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }


    public static SplashFragment newInstance() {
        return new SplashFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void initView() {
        image = getView().findViewById(R.id.iv_splash_big);
        vcb = getView().findViewById(R.id.vcb_splash_time);
        image.setOnClickListener(this);
        vcb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_splash_big:
                // Home is started and the splash activity finished first, then the web page is
                // started, so it opens above home.
                if (linkUrl != null && !TextUtils.isEmpty(linkUrl)) {
                    onLoadReset();
                    // A slug containing "identify_subscription" opens AgentWebActivity without a
                    // URL extra; any other slug passes linkUrl as "intent_url".
                    if (slug.contains("identify_subscription")) {
                        startActivity(new Intent(getActivity(),AgentWebActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), AgentWebActivity.class).putExtra("intent_url", linkUrl));
                    }
                }
                break;
            case R.id.vcb_splash_time:
                onLoadReset();
                break;
        }
    }

    @Override
    public void onLoadReset() {
        Intent intent = new Intent(getContext(), MainHomeActivity.class);
        startActivity(intent);
        // Finishing the splash activity takes it off the back stack, so going back from home does
        // not return here.
        getActivity().finish();
        super.onLoadReset();
    }

    protected AdvertisementPresenter newPresenter() {
        return new AdvertisementPresenter();
    }

    public void showAdImage(BaseResponse<AdvertisementResponse> baseResponse) {
        // Loads the jpg URL from the response's image set, with DiskCacheStrategy.ALL keeping both
        // the source and the resized result on disk.
        GlideHelper.withFragment(this).asDrawable().load(baseResponse.getData().getAttributes().getImage_urls().getJpg())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(image);
    }

    public void bindAdvertisement(BaseResponse<AdvertisementResponse> response) {
        linkUrl = response.getData().getAttributes().getLink_url();
        slug = response.getData().getAttributes().getSlug();
        title = response.getData().getAttributes().getTitle();
        // The countdown button is visible only when the slug contains "identify_countdown", but
        // start() is called on it in both cases.
        if (response.getData().getAttributes().getSlug().contains("identify_countdown")) {
            vcb.setVisibility(View.VISIBLE);
        } else {
            vcb.setVisibility(View.GONE);
        }
        vcb.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the target cancels any pending load and releases the image each time the
        // fragment stops.
        GlideHelper.withFragment(this).clear(image);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Messages without a tag are dropped; all others reach the presenter on the main thread.
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }

        if (presenter != null) {
            ((AdvertisementPresenter) presenter).onMessageEvent(event);
        }
    }
}
