/*
 * Shows a bottom-anchored purchase sheet for cloud points plans and starts a payment for the plan
 * the user picks. createPresenter, getLayoutId and initView override MvpActivity hooks: they
 * supply a CloudRechargePresenter, pick the layout, and bind views adjusted to the distribution
 * channel. showPricings fills a horizontal TickerAdapter, and the pay button reads that adapter's
 * selected pricing. On the Google channel payment goes through GooglePayManager and its activity
 * results. On other channels the presenter creates an order, with the payment method taken from
 * which selection mark is visible.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.contract.HomeSearchView;
import com.briribex.pdfreader.screen.home.presenter2.CloudRechargePresenter;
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

public class CloudRechargeActivity extends MvpActivity implements View.OnClickListener,HomeSearchView {

    private TextView pointsTitle;
    private RecyclerView pointsRecycler;
    private AppCompatImageView headerIndicator;
    private TextView payMethodText;
    private ExpansionLayout expansionLayout;
    private RelativeLayout containerLayout;
    private LinearLayout wechatContainer;
    private ImageView wechatSelectImage;
    private LinearLayout alipayContainer;
    private ImageView alipaySelectImage;
    private TextView needPointsText;
    private TextView balanceButton;
    /**
     * Null until showPricings runs; the pay button checks for that before reading a selection.
     */
    private TickerAdapter pricingAdapter;
    /**
     * The four fixed plan labels, rebuilt on every showPricings call.
     */
    private List<String> planNames;
    private View backgroundView;
    private RelativeLayout subscribeContainer;
    private TextView termsText;
    private TextView privacyText;
    private TextView sloganText;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Protected, so a subclass can supply another presenter; onClick casts the presenter back to
     * CloudRechargePresenter.
     */
    protected CloudRechargePresenter newPresenter() {
        return new CloudRechargePresenter();
    }

    @Override
    public int getLayoutId() {
        // Portrait is locked on every API level except 26 (O); the lock is requested here, inside
        // the layout hook.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_cloud_recharge;
    }

    @Override
    public void initView() {
        // Initialised before any view is bound and released in onDestroy.
        GooglePayManager.getInstance().init(this,false);

        subscribeContainer = (RelativeLayout) findViewById(R.id.cloud_subscribe_rel_container);
        termsText = (TextView) findViewById(R.id.cloud_term_service_tv);
        sloganText = (TextView) findViewById(R.id.subscribe_cloud_slogan);
        privacyText = (TextView) findViewById(R.id.cloud_privacy_tv);
        pointsTitle = (TextView) findViewById(R.id.cloud_title_points);
        pointsRecycler = (RecyclerView) findViewById(R.id.cloud_recycler_view_points);
        headerIndicator = (AppCompatImageView) findViewById(R.id.headerIndicator);
        payMethodText = (TextView) findViewById(R.id.pay_method);
        expansionLayout = (ExpansionLayout) findViewById(R.id.expansionLayout);
        containerLayout = (RelativeLayout) findViewById(android.support.design.R.id.container);
        wechatContainer = (LinearLayout) findViewById(R.id.container_wechat);
        // The first payment-method row is hidden on the Google channel and shown on all others.
        wechatContainer.setVisibility(ChannelUtils.isGoogleChannel() ? View.GONE : View.VISIBLE);
        wechatSelectImage = (ImageView) findViewById(R.id.weChat_select_image);
        alipayContainer = (LinearLayout) findViewById(R.id.container_alipay);
        alipaySelectImage = (ImageView) findViewById(R.id.aliPay_select_image);
        backgroundView = findViewById(R.id.view_background);
        needPointsText = (TextView) findViewById(R.id.cloud_tv_need_points);
        balanceButton = (TextView) findViewById(R.id.cloud_user_balance_btn);

        wechatContainer.setOnClickListener(this);
        alipayContainer.setOnClickListener(this);
        balanceButton.setOnClickListener(this);
        subscribeContainer.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        payMethodText.setText(ChannelUtils.isGoogleChannel() ? R.string.google_pay : R.string.weixin_pay);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        headerIndicator.setVisibility(ChannelUtils.isGoogleChannel() ? View.INVISIBLE : View.VISIBLE);
        // The Google channel hides the method chooser. The pay button looks active only for VIP
        // users and gray otherwise, but stays clickable so onClick can explain the refusal with a
        // toast.
        if (ChannelUtils.isGoogleChannel()) {
            expansionLayout.setVisibility(View.GONE);
            if (GooglePayManager.getInstance().isVipUser()) {
                balanceButton.setOnClickListener(this);
                balanceButton.setBackgroundResource(R.drawable.recharge_btn_radius);
            } else {
                balanceButton.setOnClickListener(this);
                balanceButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_gray));
            }

        } else {
            balanceButton.setOnClickListener(this);
            // Only non-Google channels react to expanding or collapsing the chooser.
            expansionLayout.setOnExpansionListener(this::onExpansionToggled);
        }
        setupDialogWindow();
    }

    /**
     * Expanding hides the label. Collapsing shows it again, naming whichever method's mark is
     * visible.
     */
    private void onExpansionToggled(ExpansionLayout layout, boolean expanded) {
        if (expanded) {
            payMethodText.setVisibility(View.GONE);
        } else {
            payMethodText.setVisibility(View.VISIBLE);
            payMethodText.setText(wechatSelectImage.getVisibility() == View.VISIBLE ? R.string.weChat_pay : R.string.ali_pay);
        }
    }

    /**
     * The window spans the full width, wraps its content in height and sits at the bottom of the
     * screen.
     */
    private void setupDialogWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
    }

    public void showPricings(List<GetSubscribeResponse.PricingsBean> pricings) {
        // The slogan comes only from the first pricing and only if it is non-empty; an empty list
        // leaves the default text.
        if(pricings.size()!=0&&!TextUtils.isEmpty(pricings.get(0).getSlogan())) {
            sloganText.setText(pricings.get(0).getSlogan());
        }
        planNames = new ArrayList<>();
        planNames.add(getResources().getString(R.string.cloud_50));
        planNames.add(getResources().getString(R.string.cloud_100));
        planNames.add(getResources().getString(R.string.cloud_200));
        planNames.add(getResources().getString(R.string.cloud_500));
        // The pricings and the four labels are handed over together; how they pair up is decided
        // by TickerAdapter.
        pricingAdapter = new TickerAdapter(pricings, planNames);
        pointsRecycler.setAdapter(pricingAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pointsRecycler.setLayoutManager(layoutManager);
    }

    public void showLoading() {
        showLoadingDialog(R.string.wait);
    }

    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_subscribe_rel_container:
                startActivity(new Intent(this, AgentWebActivity.class));
                break;
            case R.id.cloud_term_service_tv:
                AppUtils.openUrl(this, "http://docs.example/terms");
                break;
            case R.id.cloud_privacy_tv:
                AppUtils.openUrl(this, "http://docs.example/privacy");
                break;
            // Checks run in order: repeated tap, network, VIP status on the Google channel, then a
            // selected plan. The first that fails stops the click, and every failure except a
            // repeated tap shows a toast.
            case R.id.cloud_user_balance_btn:
                if (AppUtils.isRepeatedClick(300L)) break;
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.showToast(this, R.string.net_work_disable);
                    break;
                }
                if (ChannelUtils.isGoogleChannel() && !GooglePayManager.getInstance().isVipUser()) {
                    ToastUtils.showToast(this, R.string.google_pay_not_support);
                    break;
                }
                if (pricingAdapter != null && pricingAdapter.getSelectedPricing() != null) {
                    // The Google payment path needs both the channel and a passing Play services
                    // check. Otherwise the else branch asks the presenter for an order by plan id,
                    // passing true when the first method's mark is visible.
                    if (ChannelUtils.isGoogleChannel() && GooglePayManager.getInstance().checkPlayServices(this)) {
                        GooglePayManager.getInstance().pay(pricingAdapter.getSelectedPricing().getProduct_code(), new PayCallback() {
                            @Override
                            public void onSuccess(String message) {
                                // After a 2000 ms delay on handler, posts plan_update and closes
                                // the sheet.
                                handler.postDelayed(this::notifyPlanUpdated, 2000L);
                            }

                            private void notifyPlanUpdated() {
                                EventBusHelper.getInstance().post(new MessageEvent<>("plan_update", true));
                                CloudRechargeActivity.this.finish();
                            }

                            @Override
                            public void onFailure(String productId, String reason) {
                                // A failure closes the sheet without posting any event.
                                CloudRechargeActivity.this.finish();
                            }
                        });
                    } else {
                        ((CloudRechargePresenter) presenter).createOrder(pricingAdapter.getSelectedPricing().getId(), wechatSelectImage.getVisibility() == View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(this, R.string.choice_plan);
                }
                break;
            case R.id.container_wechat:
                // The two rows act as a pair: each tap shows its own mark and hides the other.
                // That visibility is the only record of the choice, read by onExpansionToggled and
                // the order call.
                wechatSelectImage.setVisibility(View.VISIBLE);
                alipaySelectImage.setVisibility(View.GONE);
                break;
            case R.id.container_alipay:
                wechatSelectImage.setVisibility(View.GONE);
                alipaySelectImage.setVisibility(View.VISIBLE);
                break;
            case R.id.view_background:
                // Tapping the background view closes the activity.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to GooglePayManager and skip super; all other results go to the base
        // class.
        if (GooglePayManager.getInstance().isPurchaseRequestCode(requestCode)) {
            GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, pairing with the init call in initView.
        GooglePayManager.getInstance().release();
        super.onDestroy();
    }
}
