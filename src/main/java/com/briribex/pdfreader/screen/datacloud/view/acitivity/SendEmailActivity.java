/*
 * Asks the server to start an e-mail password reset. The user enters an address, which is trimmed
 * and checked by LoginValidator. It then goes to ResetPasswordRepository as an RxJava request
 * bound to this activity's lifecycle. A loading dialog is shown on subscribe and removed in
 * markCompleted. A 2xx response shows a success toast naming the address and closes the screen. A
 * failure or error shows a toast, preferring a server-parsed message over the generic one.
 */
package com.briribex.pdfreader.screen.datacloud.view.acitivity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.utils.ApiErrorMessages;
import com.briribex.pdfreader.utils.LoginValidator;
import com.briribex.pdfreader.utils.ToastUtils;

import java.io.IOException;

import briribex.kmdatacenter.action.ResetPasswordRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.response.ResetPasswordResponse;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Password reset by e-mail (the e-mail way from PhoneResetPasswordFragment): posts the address as
 * the password_resets account with no new password, so the server mails the reset link.
 */
public class SendEmailActivity extends SwipeBackActivity {
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 8.0 throws if a translucent activity requests a fixed orientation, so the
        // portrait lock is skipped on that version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_send_email);
        findViewById(R.id.id_cus_toolbar_back).setOnClickListener(v -> finish());
        TextView titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.phone_find_toolbar_title);
        // The shared toolbar's right-hand action has no use on this screen.
        findViewById(R.id.id_cus_toolbar_right_tv).setVisibility(View.GONE);
        emailEdit = findViewById(R.id.send_email_edit);
        findViewById(R.id.send_email_confirm).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {
        String email = emailEdit.getText().toString().trim();
        // An address that LoginValidator rejects sends no request.
        if (!LoginValidator.validateEmail(this, email)) {
            return;
        }
        // bindToLifecycle ends the subscription with the activity, so callbacks that touch views
        // do not run after it is destroyed. doOnSubscribe shows the loading dialog before the
        // request goes out.
        ResetPasswordRepository.getInstance(MyApplication.getInstance())
                .resetPassword(email, null)
                .compose(this.<BaseResponse<ResetPasswordResponse>>bindToLifecycle())
                .doOnSubscribe(disposable -> showLoadingDialog(R.string.loading))
                .subscribe(new GuardedSubscriber<BaseResponse<ResetPasswordResponse>>() {
                    @Override
                    public void onItem(BaseResponse<ResetPasswordResponse> response) {
                        // The code arrives as text. Integer division by 100 accepts any 2xx: "201"
                        // / 100 = 2 counts as success, but "404" / 100 = 4 does not.
                        if (response != null && response.getCode() != null
                                && Integer.parseInt(response.getCode()) / 100 == 2) {
                            ToastUtils.show(SendEmailActivity.this,
                                    String.format(getString(R.string.screens_send_email_success), email));
                            // The screen closes only on success, so after a failure the user can
                            // correct the address and retry.
                            finish();
                        } else {
                            ToastUtils.show(SendEmailActivity.this, R.string.reset_password_fail);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // The generic message is the fallback for network failures, an empty body
                        // and errors that cannot be parsed.
                        String message = getString(R.string.reset_password_fail);
                        // Only an HttpException carries a server response body to parse.
                        if (throwable instanceof HttpException) {
                            HttpException httpException = (HttpException) throwable;
                            ResponseBody body = httpException.response().errorBody();
                            if (body != null) {
                                try {
                                    // ResponseBody.string() reads the stream once and can throw
                                    // IOException. In that case the generic message stays.
                                    String parsed = ApiErrorMessages.parseError(SendEmailActivity.this,
                                            httpException.code(), body.string());
                                    // An empty parse result keeps the generic message.
                                    if (!TextUtils.isEmpty(parsed)) {
                                        message = parsed;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ToastUtils.show(SendEmailActivity.this, message);
                    }

                    // The counterpart to doOnSubscribe: it removes the loading dialog shown when
                    // the request started.
                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        dismissDialog();
                    }
                });
    }
}
