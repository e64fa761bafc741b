/*
 * Builds the home screen's user tab: avatar, name, account label, remaining and total space,
 * points, a plan header, and a menu of entries that open other screens. It gets a HomePresenter2
 * through loadDataIfVisible and later reads it from the inherited presenter field for
 * loadFeedbackCount and onRefreshEvent. Data comes in from AppPrefs in onResume and through public
 * update methods that other code calls. The header switches between a light and a dark look
 * according to AppPrefs.isFreeUser, and each switch posts an "update_status" bus message. The
 * fragment is on the event bus from onCreate to onDestroy; "refreshCloud" messages are handled
 * here and all other tags go to the presenter.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.google.pay.manager.GooglePayManager;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.BackPressedManager;
import com.briribex.pdfreader.screen.activity.ComputerVersionsActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.contract.HomeTrashView;
import com.briribex.pdfreader.screen.home.presenter2.HomePresenter2;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.CloudRechargeActivity;
import com.briribex.pdfreader.screen.home.view.activity.FeedBackApiActivity;
import com.briribex.pdfreader.screen.home.view.activity.HelpWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.TickerRechargeActivity;
import com.briribex.pdfreader.screen.main.ui.AboutUsActivity;
import com.briribex.pdfreader.screen.person.view.AccountSettingActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.ImageLoader;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.progressimageview.ProgressImageView;

import java.io.File;

import briribex.kmdatacenter.api.UrlConfig;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends MvpFragment
        implements View.OnClickListener, HomeTrashView{

    private RelativeLayout userSpaceLayout;
    private ProgressImageView avatar;
    private TextView userName;
    private TextView account;
    private RelativeLayout headerLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout balanceLayout;
    private TextView shareText;
    private TextView helpText;
    private TextView feedbackUnread;
    private RelativeLayout feedbackLayout;
    private TextView aboutText;
    private ProgressImageView likeImage;
    private RelativeLayout recordLayout;
    private ImageView computerPointIcon;
    private RelativeLayout computerLayout;
    private RelativeLayout guideLayout;
    private RelativeLayout subscriptionLayout;
    private ImageView memberImage;
    private TextView space;
    private TextView totalSpace;
    private TextView credit;
    private TextView advTitle;
    /**
     * Set only by onActivityResult when both a file path and a user name come back. Once set,
     * updateUserInfo loads the avatar from this file instead of calling ImageLoader.loadAvatar.
     */
    private File avatarFile;
    private TextView plan;
    private TextView planEndTime;
    private TextView agreeText;
    private RelativeLayout bottomTotalLayout;
    /**
     * Written by updatePlanInfo from the plan bean and saved to AppPrefs as the category.
     */
    private String mode;

    private final int fragmentType = 1;

    @Override
    protected BasePresenter loadDataIfVisible() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);
    }

    protected HomePresenter2 newPresenter() {
        return new HomePresenter2();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs only while the user-visible hint is set, so an off-screen tab does not
        // reload views or ask for the feedback count.
        if (getUserVisibleHint()) {
            // An expired login hides the bottom block and resets the avatar drawable. A valid
            // login makes the account line, the bottom block and the avatar visible again.
            if(AppPrefs.isLoginExpired()){
                bottomTotalLayout.setVisibility(View.GONE);
                avatar.setImageResource(R.drawable.ic_me_head);
            }else{
                account.setVisibility(View.VISIBLE);
                bottomTotalLayout.setVisibility(View.VISIBLE);
                avatar.setVisibility(View.VISIBLE);
            }
            // This runs in both branches. updateUserInfo ignores a null bean, so when nothing is
            // stored the defaults set above stay on screen.
            updateUserInfo(AppPrefs.getMemberBean());
            if (presenter != null) {
                ((HomePresenter2) presenter).loadFeedbackCount();
            }
        }
    }

    @Override
    public void initView() {
        // getView() is dereferenced for every lookup, so initView must run only after the layout
        // has been inflated.
        userSpaceLayout = (RelativeLayout) getView().findViewById(R.id.user_space_rel);
        agreeText = (TextView) getView().findViewById(R.id.me_agree_rel);
        headerLayout = (RelativeLayout) getView().findViewById(R.id.me_header_rel);
        balanceLayout = (RelativeLayout) getView().findViewById(R.id.user_balance_rel);
        avatar = (ProgressImageView) getView().findViewById(R.id.user_image);
        userName = (TextView) getView().findViewById(R.id.user_name);
        account = (TextView) getView().findViewById(R.id.user_account);
        planEndTime = (TextView) getView().findViewById(R.id.plan_end_time);
        plan = (TextView) getView().findViewById(R.id.user_plan);
        space = (TextView) getView().findViewById(R.id.user_space);
        advTitle = (TextView) getView().findViewById(R.id.tv_adv_title);
        totalSpace = (TextView) getView().findViewById(R.id.user_total_space);
        credit = (TextView) getView().findViewById(R.id.user_credit);
        computerPointIcon = (ImageView) getView().findViewById(R.id.iv_computer_point);
        memberImage = (ImageView) getView().findViewById(R.id.user_member_image);
        subscriptionLayout = (RelativeLayout) getView().findViewById(R.id.my_subscription);
        accountLayout = (RelativeLayout) getView().findViewById(R.id.user_account_rel);
        recordLayout = (RelativeLayout) getView().findViewById(R.id.user_Record);
        shareText = (TextView) getView().findViewById(R.id.me_share_rel);
        helpText = (TextView) getView().findViewById(R.id.me_help_rel);
        computerLayout = (RelativeLayout) getView().findViewById(R.id.me_computer);
        feedbackLayout = (RelativeLayout) getView().findViewById(R.id.me_feedback_rel);
        feedbackUnread = (TextView) getView().findViewById(R.id.me_feedback_unread_number);
        aboutText = (TextView) getView().findViewById(R.id.me_about_rel);
        guideLayout = (RelativeLayout) getView().findViewById(R.id.me_jineng_baodian);
        bottomTotalLayout = (RelativeLayout) getView().findViewById(R.id.bottom_total_rel);
        likeImage = (ProgressImageView) getView().findViewById(R.id.user_like);

        // Every registered view routes to onClick, which tells them apart by view id.
        agreeText.setOnClickListener(this);
        userSpaceLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        subscriptionLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        helpText.setOnClickListener(this);
        computerLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        avatar.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        plan.setOnClickListener(this);
        likeImage.setOnClickListener(this);

        // Outside a Chinese locale these three entries are hidden, so their onClick cases cannot
        // be reached there.
        if (!DeviceInfoHelper.isChineseLocale()) {
            guideLayout.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            computerLayout.setVisibility(View.GONE);
        }
        // Sets the dot's first state; the me_computer click case calls this again after changing
        // the flag.
        updateComputerPoint();
    }

    private void updateComputerPoint() {
        // Once AppPrefs records that the computer entry was opened, the indicator dot stays
        // hidden.
        if (AppPrefs.isComputerShowPoint()) {
            computerPointIcon.setVisibility(View.GONE);
        } else {
            computerPointIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Light header for free users. It hides the member badge, uses a white background with darker
     * text, and then posts "update_status" with true.
     */
    private void applyLightHeader() {
        memberImage.setVisibility(View.GONE);
        headerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), com.just.agentweb.R.color.white));
        userName.setTextColor(ContextCompat.getColor(getContext(), R.color.user_name_color));
        account.setTextColor(ContextCompat.getColor(getContext(), R.color.user_account_color));
        plan.setTextColor(ContextCompat.getColor(getContext(), R.color.user_account_color));
        planEndTime.setTextColor(ContextCompat.getColor(getContext(), R.color.user_account_color));
        // Subscribers get true for the light header; applyDarkHeader posts false for the dark one.
        EventBusHelper.getInstance().post(new MessageEvent<Boolean>("update_status", true));
    }

    /**
     * Dark header for paying users. It posts "update_status" false first, then sets a background
     * image and white text and shows the member badge.
     */
    private void applyDarkHeader() {
        EventBusHelper.getInstance().post(new MessageEvent<Boolean>("update_status", false));
        // Tablets get a separate background drawable from phones.
        if (ScreenUtils.isPad(getContext())) {
            headerLayout.setBackgroundResource(R.drawable.me_pic_bg_pad);
        } else {
            headerLayout.setBackgroundResource(R.drawable.me_new_pic_bg);
        }
        memberImage.setVisibility(View.VISIBLE);
        userName.setTextColor(ContextCompat.getColor(getContext(), R.color.white_color));
        account.setTextColor(ContextCompat.getColor(getContext(), R.color.white_color_8));
        plan.setTextColor(ContextCompat.getColor(getContext(), R.color.white_color));
        planEndTime.setTextColor(ContextCompat.getColor(getContext(), R.color.white_color_8));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_agree_rel:
                AppUtils2.openMarket(getActivity(), getActivity().getPackageName(), false);
                break;
            case R.id.user_image:
                // The avatar and the account row act the same. With a valid login they open
                // AccountSettingActivity with request code 1, whose result onActivityResult reads.
                // After an expiry they open LoginActivity with no result expected.
                if (!AppPrefs.isLoginExpired()) {
                    Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.user_account_rel:
                if (!AppPrefs.isLoginExpired()) {
                    Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.me_share_rel:
                AppUtils.shareApp(getActivity());
                break;
            case R.id.user_space_rel:
                // On the Google channel, Play services are checked first, and if they are
                // unavailable a toast is shown and the recharge screen is not opened. Other
                // channels, or a null activity, skip the check.
                if(getActivity() != null && ChannelUtils.isGoogleChannel()){
                    boolean isOpenGoogleService = GooglePayManager
                            .getInstance().checkPlayServices(getActivity());
                    if (!isOpenGoogleService) {
                        ToastUtils.show(getContext(), R.string.google_servers_not_support);
                        return;
                    }
                }

                Intent intent = new Intent(getActivity(), CloudRechargeActivity.class);
                // The extra "class" passes this fragment's name to the recharge screen.
                intent.putExtra("class", "UserFragment");
                startActivity(intent);
                break;
            case R.id.user_balance_rel:
                if(getActivity() != null && ChannelUtils.isGoogleChannel()){
                    boolean isOpenGoogleService = GooglePayManager
                            .getInstance().checkPlayServices(getActivity());
                    if (!isOpenGoogleService) {
                        ToastUtils.show(getContext(), R.string.google_servers_not_support);
                        return;
                    }
                }
                Intent intent2 = new Intent(getActivity(), TickerRechargeActivity.class);
                intent2.putExtra("class", "UserFragment");
                startActivity(intent2);
                break;
            case R.id.me_help_rel:
                Intent intent3 = new Intent(getActivity(), HelpWebActivity.class);
                intent3.putExtra("title", getString(R.string.user_help));
                intent3.putExtra("base_url", "https://reader.example/FAQ");
                startActivity(intent3);
                break;
            case R.id.my_subscription:
                startActivity(new Intent(getActivity(), AgentWebActivity.class));
                break;
            case R.id.me_feedback_rel:
                // In a Chinese locale the in-app feedback screen opens only when the CAMERA
                // permission check returns true. Elsewhere feedback goes out through an email
                // intent instead.
                if (DeviceInfoHelper.isChineseLocale()) {
                    if (PermissionChecker.getInstance().checkPermission(getContext(),
                            Manifest.permission.CAMERA))
                    {
                        startActivity(new Intent(getActivity(), FeedBackApiActivity.class));
                    }
                } else {
                    AppUtils2.sendEmail(getActivity(), "support@reader.example");
                }
                break;
            case R.id.me_computer:
                startActivity(new Intent(getActivity(), ComputerVersionsActivity.class));
                // The flag is saved before updateComputerPoint runs, so the dot disappears as soon
                // as the entry is tapped.
                AppPrefs.setComputerShowPoint();
                updateComputerPoint();
                break;
            case R.id.me_about_rel:
                getActivity().startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.me_jineng_baodian:
                Intent intent4 = new Intent(getActivity(), HelpWebActivity.class);
                intent4.putExtra("title", getString(R.string.user_17pdf_help));
                intent4.putExtra("base_url", UrlConfig.USER_MANUAL_URL);
                startActivity(intent4);
                break;
            case R.id.user_plan:
                // The plan label opens the same AgentWebActivity as the subscription row.
                startActivity(new Intent(getActivity(), AgentWebActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 with data is handled. Example: filePath
        // "/a.jpg" with username "Ann" stores the file in avatarFile and sets the name, with the
        // image drawn by the next updateUserInfo. Username alone sets the name. filePath alone
        // loads the image into the avatar at once without storing it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            if (data.getStringExtra("filePath") != null && data.getStringExtra("username") != null) {
                avatarFile = new File(data.getStringExtra("filePath"));
                userName.setText(data.getStringExtra("username"));
            } else if (data.getStringExtra("filePath") == null && data.getStringExtra("username") != null) {
                userName.setText(data.getStringExtra("username"));
            } else if (data.getStringExtra("filePath") != null) {
                ImageLoader.loadFile(new File(data.getStringExtra("filePath")), avatar);
            }
        }
    }

    public void refreshData() {
    }

    public void updateUserInfo(MemberBean bean) {
        // A null bean leaves every view unchanged.
        if (bean != null) {
            // 用户头像
            if (presenter != null && avatarFile == null) {
                ImageLoader.loadAvatar(avatar);
            } else if (avatarFile != null && avatarFile.exists()) {
                ImageLoader.loadFile(avatarFile, avatar);
            }
            // space, totalSpace
            space.setText(SizeConverter.convertMB(StringUtils.nonNegative(bean.getTotal_space() - bean.getUsed_space()), true));
            // The leading "/" lets the two TextViews read as "remaining/total".
            totalSpace.setText(String.format("/%s", SizeConverter.convertMB(bean.getTotal_space(), true)));

            userName.setText(bean.getName());
            // In a Chinese locale the points get a localized unit suffix; elsewhere only the
            // number is shown.
            if (DeviceInfoHelper.isChineseLocale()) {
                credit.setText(bean.getPoints() + getResources().getString(R.string.fax_credit_zhang));
            } else {
                credit.setText(bean.getPoints() + "");
            }

            // With a phone number, a generic phone label is shown instead of the number itself;
            // without one, the e-mail address is used.
            String accountValue;
            if (TextUtils.isEmpty(bean.getPhone())) {
                accountValue = bean.getEmail();
            } else {
                accountValue = getString(R.string.account_type_phone);
            }
            // No phone or e-mail: show the third-party login type instead
            if (TextUtils.isEmpty(accountValue)) {
                switch (AppPrefs.getLoginAccountType()) {
                    case "LOGIN_ACCOUNT_TYPE_QQ":
                        accountValue = getString(R.string.account_type_qq);
                        break;
                    case "LOGIN_ACCOUNT_TYPE_WE_CHAT":
                        accountValue = getString(R.string.account_type_we_chat);
                        break;
                    default:
                        break;
                }
            }
            // If neither the QQ nor the WeChat type matches, accountValue stays as the empty or
            // null e-mail.
            account.setText(accountValue);
        }
    }

    public void updateSpaceAndCredit(MemberBean bean) {
        // space, totalSpace
        space.setText(SizeConverter.convertMB(StringUtils.nonNegative(bean.getTotal_space() - bean.getUsed_space()), true));
        totalSpace.setText(String.format("/%s", SizeConverter.convertMB(bean.getTotal_space(), true)));

        if (DeviceInfoHelper.isChineseLocale()) {
            credit.setText(bean.getPoints() + getResources().getString(R.string.fax_credit_zhang));
        } else {
            credit.setText(bean.getPoints() + "");
        }
    }

    public void updateAdvTitle(String planName, int color) {
        // Free users see a fixed title and others see planName. color is a color resource id,
        // resolved through getResources before it is applied.
        if (AppPrefs.isFreeUser()) {
            advTitle.setText(getResources().getString(R.string.model_use_fragment_adv_title));
        } else {
            advTitle.setText(planName);
        }
        advTitle.setTextColor(getResources().getColor(color));
    }

    public void updatePlanInfo(MemberPayPackageBean bean) {
        // bean and its target must be non-null. The header style is chosen from
        // AppPrefs.isFreeUser, not from mode, and mode is saved to AppPrefs only after the header
        // has been updated.
        mode = bean.getTarget().getMode();
        if (AppPrefs.isFreeUser()) {
            applyLightHeader();
        } else {
            applyDarkHeader();
        }
        AppPrefs.setCategory(mode);
    }

    private void setFeedbackUnread(String count) {
        feedbackUnread.setText(count);
    }

    public void postFeedbackUnread(String count) {
        // View.post queues the update on the UI thread, so callers on other threads can use this
        // method.
        feedbackUnread.post(() -> setFeedbackUnread(count));
    }

    @Override
    public void onLoadReset() {
        // Back handling for this tab. The first press shows a hint toast, and the second moves the
        // whole task to the background instead of finishing the activity.
        BackPressedManager.getInstance(getClass(), BackPressedManager.Mode.BACK,
                new BackPressedManager.BackCallback() {
                    @Override
                    public void onFirstPress() {
                        ToastUtils.show(getActivity(), R.string.back_tishi);
                    }

                    @Override
                    public void onSecondPress() {
                        // The activity may already be detached when the second press arrives, so
                        // null is checked first.
                        if (getActivity() != null) {
                            getActivity().moveTaskToBack(true);
                        }
                    }
                })
                .onBackPressed(false);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // A "refreshCloud" message with false resets the header to its logged-out look. A true
        // value does nothing here, and "refreshCloud" messages are never forwarded to the
        // presenter.
        if ("refreshCloud".equalsIgnoreCase(tag)) {
            boolean isLogIn = (boolean) event.getEvent();
            if (!isLogIn) {
                // The views are touched only while the fragment is attached, since the
                // subscription can outlive the view.
                if (isAdded()) {
                    avatar.setImageResource(R.drawable.selector_user_icon);
                    userName.setText(R.string.registe_login);
                    account.setText(R.string.user_top_title);
                    applyLightHeader();
                }
            }
        } else if (presenter != null) {
            ((HomePresenter2) presenter).onRefreshEvent(event);
        }
    }

    public void clearData() {

    }

}
