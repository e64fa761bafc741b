/*
 * A bottom-anchored screen for buying point packages, with a different flow per distribution
 * channel. initView binds the views and starts the Google payment manager, which onDestroy
 * releases. It then sets up the controls for the channel, and on the Google channel it shows
 * whether a non-VIP user may buy. The presenter sends back the package list through showPricings,
 * which builds the adapter that the buy button later reads the selected pricing from. On the buy
 * button, onClick runs a chain of guards and then either starts a Google purchase or asks the
 * presenter to place the order. The chosen payment method is not a field: it is read from whether
 * the WeChat check icon is visible.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.google.pay.callback.PayCallback;
import com.briribex.google.pay.manager.GooglePayManager;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.screen.home.contract.TickerRechargeView;
import com.briribex.pdfreader.screen.home.presenter2.TickerRechargePresenter;
import com.briribex.pdfreader.screen.home.view.adapter.TickerAdapter;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.ExpansionView.ExpansionLayout;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.bean.response.GetSubscribeResponse;
import briribex.kmdatacenter.util.NetworkUtils;

/**
 * <p/>
 * 购买pdf点数的Activity
 */
public class TickerRechargeActivity extends MvpActivity<TickerRechargePresenter> implements View.OnClickListener, TickerRechargeView {

    private View tickerBackground;
    private TextView privacyText;
    private TextView termServiceText;
    private LinearLayout wechatContainer;
    private RelativeLayout subscribeContainer;
    private TextView needPointsText;
    private List<String> pricingTitles;
    /**
     * Stays null until showPricings runs, so the buy handler checks it before reading a selection.
     */
    private TickerAdapter pricingAdapter;
    private RecyclerView pointsRecycler;
    private TextView sloganText;
    private TextView titlePoints;
    private RelativeLayout container;
    private TextView payMethodText; // 支付方式
    private ImageView aliPaySelectImage;
    private TextView userBalanceButton;
    /**
     * Its visibility is the payment-method state: VISIBLE means WeChat, GONE means Alipay. Both
     * onClick and updatePayMethod read it.
     */
    private ImageView weChatSelectImage;
    private LinearLayout alipayContainer;

    private ExpansionLayout expansionLayout;
    private AppCompatImageView headerIndicator;

    @Override
    protected TickerRechargePresenter createPresenter() {
        return new TickerRechargePresenter();
    }

    @Override
    public int getLayoutId() {

        // Locks portrait on every release except Android O. This is done as a side effect of
        // asking for the layout id.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 在非8.0
        }
        return R.layout.activity_ticker_recharge;
    }

    @Override
    public void initView() {

        // Must run before any click can reach pay() or isVipUser(). It is paired with release() in
        // onDestroy.
        GooglePayManager.getInstance().init(TickerRechargeActivity.this, false);

        termServiceText = (TextView) findViewById(R.id.term_service_tv);
        sloganText = (TextView) findViewById(R.id.subscribe_ticker_slogan);
        privacyText = (TextView) findViewById(R.id.privacy_tv);
        titlePoints = (TextView) findViewById(R.id.title_points);

        pointsRecycler = (RecyclerView) findViewById(R.id.recycler_view_points);


        headerIndicator = (AppCompatImageView) findViewById(R.id.headerIndicator);
        expansionLayout = (ExpansionLayout) findViewById(R.id.expansionLayout);

        container = (RelativeLayout) findViewById(R.id.container);
        subscribeContainer = (RelativeLayout) findViewById(R.id.subscribe_rel_container);
        wechatContainer = (LinearLayout) findViewById(R.id.container_wechat);
        // The WeChat option is offered only outside the Google channel.
        wechatContainer.setVisibility(ChannelUtils.isGoogleChannel() ? View.GONE : View.VISIBLE);
        weChatSelectImage = (ImageView) findViewById(R.id.weChat_select_image);
        alipayContainer = (LinearLayout) findViewById(R.id.container_alipay);
        tickerBackground = findViewById(R.id.ticker_view_background);
        aliPaySelectImage = (ImageView) findViewById(R.id.aliPay_select_image);
        needPointsText = (TextView) findViewById(R.id.tv_need_points);
        payMethodText = (TextView) findViewById(R.id.pay_method);
        userBalanceButton = (TextView) findViewById(R.id.user_balance_btn);

        alipayContainer.setOnClickListener(this);
        wechatContainer.setOnClickListener(this);
        tickerBackground.setOnClickListener(this);
        subscribeContainer.setOnClickListener(this);

        termServiceText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        payMethodText.setText(ChannelUtils.isGoogleChannel() ? R.string.google_pay : R.string.weixin_pay);
        headerIndicator.setVisibility(ChannelUtils.isGoogleChannel() ? View.INVISIBLE : View.VISIBLE);

        // Both branches still attach the click listener, so a non-VIP Google user who taps the
        // grey button gets the "not supported" toast from onClick instead of a dead button.
        if (ChannelUtils.isGoogleChannel())//google的渠道不是vip不让购买点数
        {
            expansionLayout.setVisibility(View.GONE);
            if (GooglePayManager.getInstance().isVipUser()) {
                userBalanceButton.setOnClickListener(this);
                userBalanceButton.setBackgroundResource(R.drawable.recharge_btn_radius);
            } else {
                userBalanceButton.setOnClickListener(this);
                userBalanceButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_gray));
            }
        } else {
            userBalanceButton.setOnClickListener(this);
            // Keeps the collapsed pay-method label in step with the expand and collapse state.
            expansionLayout.setOnExpansionListener((expansionLayout, isExpanded) -> updatePayMethod(expansionLayout, isExpanded));
        }

        setupWindow();
    }

    /**
     * 更新支付方式的显示
     *
     * @param expansionLayout
     * @param isExpanded
     */
    private void updatePayMethod(ExpansionLayout expansionLayout, boolean isExpanded) {
        // When the layout collapses, the label shows the chosen method, worked out from the WeChat
        // check icon. For example, with the WeChat icon GONE, the label reads the Alipay string.
        if (isExpanded) {
            payMethodText.setVisibility(View.GONE);
        } else {
            payMethodText.setVisibility(View.VISIBLE);
            payMethodText.setText(weChatSelectImage.getVisibility() == View.VISIBLE
                    ? R.string.weChat_pay : R.string.ali_pay);
        }

    }

    /**
     * Makes the activity window full width and only as tall as its content, pinned to the bottom
     * edge, so it looks like a sheet over the previous screen.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        //宽度使用屏幕宽度
        windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowAttributes.gravity = Gravity.BOTTOM;
        window.setAttributes(windowAttributes);
    }

    @Override
    public void showPricings(List<GetSubscribeResponse.PricingsBean> data) {
        // The slogan is taken from the first pricing only. An empty list keeps the layout's
        // default text.
        if (data.size() != 0 && data.get(0).getSlogan() != null) {
            sloganText.setText(data.get(0).getSlogan());
        }

        // Always four titles, whatever the size of data. The adapter receives both lists and pairs
        // them.
        pricingTitles = new ArrayList<>();
        pricingTitles.add(getResources().getString(R.string.ticker_10));
        pricingTitles.add(getResources().getString(R.string.ticker_20));
        pricingTitles.add(getResources().getString(R.string.ticker_50));
        pricingTitles.add(getResources().getString(R.string.ticker_100));

        pricingAdapter = new TickerAdapter(data, pricingTitles);
        pointsRecycler.setAdapter(pricingAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TickerRechargeActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        pointsRecycler.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void showLoading() {
        showLoadingDialog(R.string.wait);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping either payment row leaves exactly one of the two check icons visible.
            case R.id.container_alipay:
                weChatSelectImage.setVisibility(View.GONE);
                aliPaySelectImage.setVisibility(View.VISIBLE);
                break;
            case R.id.container_wechat:
                weChatSelectImage.setVisibility(View.VISIBLE);
                aliPaySelectImage.setVisibility(View.GONE);
                break;

            // The guards run in order: a repeated tap within the 300 threshold, then no network,
            // then a non-VIP user on the Google channel. Each one stops the purchase early.
            case R.id.user_balance_btn: {
                if (AppUtils.isRepeatedClick(300))
                    return;
                if (!NetworkUtils.isNetworkAvailable(TickerRechargeActivity.this)) {
                    ToastUtils.showToast(TickerRechargeActivity.this, R.string.net_work_disable);
                    return;
                }
                if (ChannelUtils.isGoogleChannel() && !GooglePayManager.getInstance().isVipUser()) {
                    ToastUtils.showToast(TickerRechargeActivity.this, R.string.google_pay_not_support);
                    return;
                }


                if (pricingAdapter != null && pricingAdapter.getSelectedPricing() != null) {
                    // If the channel is Google but the Play Services check fails, control falls
                    // through to the presenter path below.
                    if (ChannelUtils.isGoogleChannel() && GooglePayManager.getInstance().checkPlayServices(TickerRechargeActivity.this)) {
                        GooglePayManager.getInstance().pay(pricingAdapter.getSelectedPricing().getProduct_code(), new PayCallback() {

                            @Override
                            public void onSuccess(String orderId) {
                                // Waits 2000 ms on the inherited handler before sending the plan
                                // update and closing.
                                handler.postDelayed(() -> notifyPlanUpdate(), 2000);
                            }

                            private void notifyPlanUpdate() {
                                // 支付成功之后发送计划更新的事件
                                EventBusHelper.getInstance().post(new MessageEvent<>("plan_update", true));
                                finish();
                            }

                            @Override
                            public void onFailure(String errorCode, String message) {
                                // A failed or cancelled purchase also closes the screen, with no
                                // message.
                                finish();
                            }
                        });
                    } else {
                        // The boolean is true when WeChat is the selected method, and false for
                        // Alipay.
                        presenter.selectPlan(pricingAdapter.getSelectedPricing().getId(), weChatSelectImage.getVisibility() == View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(TickerRechargeActivity.this, R.string.choice_plan);
                }
                break;
            }
            case R.id.subscribe_rel_container:
                startActivity(new Intent(TickerRechargeActivity.this, AgentWebActivity.class));
                break;
            case R.id.privacy_tv:
                AppUtils.openUrl(this, "http://reader.example/privacy");
                break;
            case R.id.term_service_tv:
                AppUtils.openUrl(this, "http://reader.example/terms");
                break;
            // A tap on the dimmed area outside the sheet dismisses it.
            case R.id.ticker_view_background:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase request codes go to the payment manager. All other results keep the
        // default handling.
        if (GooglePayManager.getInstance().isPurchaseRequestCode(requestCode)) {
            GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        GooglePayManager.getInstance().release();
        super.onDestroy();
    }
}
