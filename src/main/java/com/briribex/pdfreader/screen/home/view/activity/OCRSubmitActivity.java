/*
 * Confirms an OCR job before it is sent. It shows the page thumbnail, output format, language,
 * credit cost and balance, plus a file name prefilled from the current time. An OcrSubmitPresenter
 * fills these fields through the public setters and handles format choice, language choice and the
 * final submit. clearFragments, run at the end of initView, adapts the credit area to free users
 * or subscribers. Done checks the name and, for free users, compares credits read back from two
 * text views before submitting or redirecting; EventBus messages go to the presenter.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.presenter2.OcrSubmitPresenter;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OCRSubmitActivity extends MvpActivity implements View.OnClickListener {
    private TextView titleView, creditsTitleView;
    private ImageView backView;
    private TextView rightTextView;
    public ImageView thumbView;
    private TextView outputView;
    private TextView languageView;
    private TextView needCreditsView, hasCreditsView, rechargeView;
    private EditText filenameEdit;
    private Button doneButton;
    /**
     * Whole days left on the subscription, set by clearFragments only for non-free users.
     */
    private long remainingDays;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers before super.onCreate, so events can arrive before the presenter exists;
        // onMessageEvent's null check covers that case, and onDestroy unregisters.
        EventBusHelper.getInstance().register(this);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ocr_submit;
    }

    @Override
    public void initView() {
        backView = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        creditsTitleView = (TextView) findViewById(R.id.id_ocr_submit_title);
        titleView.setText(R.string.ocrimg_title);
        rightTextView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        rightTextView.setVisibility(View.INVISIBLE);
        thumbView = (ImageView) findViewById(R.id.id_ocr_submit_thumb);
        filenameEdit = (EditText) findViewById(R.id.id_ocr_submit_filename);
        // The default name is the current time as month-day-hour-minute-second, followed by
        // "(OCR)".
        String name = AppUtils2.formatDate(System.currentTimeMillis(), "MM-dd-HH-mm-ss");
        filenameEdit.setText(String.format("%s(OCR)", name));
        outputView = (TextView) findViewById(R.id.id_ocr_submit_output);
        outputView.setOnClickListener(this);
        languageView = (TextView) findViewById(R.id.id_ocr_submit_language);
        languageView.setOnClickListener(this);
        needCreditsView = (TextView) findViewById(R.id.id_ocr_submit_need_credits);
        hasCreditsView = (TextView) findViewById(R.id.id_ocr_submit_has_credits);
        rechargeView = (TextView) findViewById(R.id.id_ocr_submit_recharge);
        rechargeView.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.id_ocr_submit_done);
        doneButton.setOnClickListener(this);
        clearFragments();
    }

    /**
     * Sets up the credit area. Free users see their balance and a Recharge button; subscribers get
     * the member recharge label and a title showing the days left.
     */
    public void clearFragments() {
        hasCreditsView.setVisibility(AppPrefs.isFreeUser() ? View.VISIBLE : View.GONE);
        rechargeView.setText(AppPrefs.isFreeUser() ?
                getResources().getString(R.string.Recharge) : getResources().getString(R.string.member_recharge));
        if (AppPrefs.isFreeUser()) {
            creditsTitleView.setText(R.string.fax_credit_balance);
        } else {
            // days left on the subscription, at least one
            long end_date = AppPrefs.getSubscribeMemberBean().getEnd_date();
            // end_date is compared in seconds, so the millisecond clock is divided by 1000.
            long currentTime = System.currentTimeMillis() / 1000;
            // Integer division drops partial days. For example, 200000 s left gives 2, while 50000
            // s or an already passed date gives 0 or less and is shown as 1.
            long date = (end_date - currentTime) / (60 * 60 * 24);
            if (date < 1) {
                remainingDays = 1;
            } else {
                remainingDays = date;
            }
            String string = getResources().getString(R.string.member_surplus);
            String format = String.format(string, remainingDays + "");
            creditsTitleView.setText(format);
        }
    }

    protected OcrSubmitPresenter newPresenter() {
        setRetainPresenter(false);
        return new OcrSubmitPresenter();
    }

    public void setOutputText(String output) {
        outputView.setText(output);
    }

    public void setLanguageText(String language) {
        languageView.setText(language);
    }

    public void setNeedCreditsText(String credits) {
        // Subscribers see the member_free text instead of a number.
        needCreditsView.setText(AppPrefs.isFreeUser() ? credits : getResources().getString(R.string.member_free));
    }

    public void setHasCreditsText(String credits) {
        hasCreditsView.setText(credits);
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cus_toolbar_back:
                finish();
                break;
            case R.id.id_ocr_submit_output:
                ((OcrSubmitPresenter) getPresenter()).chooseFormat();
                break;
            case R.id.id_ocr_submit_language:
                ((OcrSubmitPresenter) getPresenter()).chooseLanguage();
                break;
            case R.id.id_ocr_submit_done:
                // An empty name is refused with a toast, and nothing is submitted.
                if (TextUtils.isEmpty(filenameEdit.getText().toString())) {
                    ToastUtils.showTextRes(this, R.string.dialogAddBookmark_tishi);
                } else {
                    if (AppPrefs.isFreeUser()) { // free
                        // parseInt throws NumberFormatException unless the presenter has put plain
                        // integers in both credit views.
                        int needCredits = Integer.parseInt((String) needCreditsView.getText().toString());
                        int hasCredits = Integer.parseInt((String) hasCreditsView.getText().toString());
                        if (needCredits > hasCredits) {
                            // For example, needing 5 and having 3 sends 2 points to
                            // ConvertBalanceActivity, and the task is not submitted.
                            int points = needCredits - hasCredits;
                            Intent convertBalanceIntent = new Intent(this, ConvertBalanceActivity.class);
                            if (!AppPrefs.isFreeUser()) {
                                convertBalanceIntent.putExtra("target", "Expire");
                            } else {
                                convertBalanceIntent.putExtra("target", "Active");
                            }
                            convertBalanceIntent.putExtra("class", "Convert");
                            convertBalanceIntent.putExtra("points", points);
                            startActivity(convertBalanceIntent);
                        } else {
                            ((OcrSubmitPresenter) getPresenter()).submitOcrTask(filenameEdit.getText().toString());
                        }
                    } else {
                        ((OcrSubmitPresenter) getPresenter()).submitOcrTask(filenameEdit.getText().toString());
                    }
                }
                break;
            case R.id.id_ocr_submit_recharge:
                // The target is chosen by the button's label, which clearFragments set from the
                // user type. Recharge leads to TickerRechargeActivity with this class's simple
                // name; the member label leads to AgentWebActivity.
                String freeUserRecharge = getResources().getString(R.string.Recharge);
                String rechargeBt = rechargeView.getText().toString();
                if (freeUserRecharge.equals(rechargeBt)) {
                    Bundle bd = new Bundle();
                    bd.putString("class", this.getClass().getSimpleName());
                    openActivity(TickerRechargeActivity.class, bd);
                } else {
                    openActivity(AgentWebActivity.class);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events without a tag are dropped, and nothing is forwarded while presenter is null.
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }
        if (presenter != null) {
            ((OcrSubmitPresenter) presenter).onMessageEvent(event);
        }
    }
}
