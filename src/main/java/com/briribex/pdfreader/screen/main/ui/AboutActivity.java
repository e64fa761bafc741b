/*
 * Builds an about screen with a toolbar back arrow, a fixed version line, three lines that each
 * end in a clickable contact span, and a company description rendered from HTML links. Each setup
 * method appends a lead string and a contact string, marks the contact range with a ContactSpan
 * tagged by an action code, and hands it to SpanHelper. Span clicks reach the shared
 * ContactActionListener, which switches on the code to send an email, or to copy a number and
 * launch a chat app. The rate item opens a dialog activity for a result, and onActivityResult
 * sends an "ok" answer to the app store and any other answer to a report email.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.widget.span.ContactClickListener;
import com.briribex.pdfreader.widget.span.ContactSpan;
import com.briribex.pdfreader.widget.span.SpanHelper;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Action codes stored in each ContactSpan and switched on in ContactActionListener. They are
     * constant final ints, which lets them serve as case labels, and they must stay distinct.
     */
    private final int businessEmailAction = 1;
    private final int supportEmailAction = 2;
    private final int qqAction = 3;
    private TextView rateView, companyView, versionView, qqSupportView, technicalSupportView, businessView, companyTitleView, companyIntroView;
    private Toolbar toolbar;
    /**
     * Created in onCreate before the setup methods run, because each ContactSpan is given this
     * listener.
     */
    private ContactActionListener contactListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_about);
        toolbar = findViewById(R.id.toolbar);
        rateView = findViewById(R.id.about_rate);
        rateView.setOnClickListener(this);
        companyView = findViewById(R.id.about_kdan);
        companyView.setOnClickListener(this);
        versionView = findViewById(R.id.about_version);
        qqSupportView = findViewById(R.id.about_qq_support);
        technicalSupportView = findViewById(R.id.about_technical_support);
        businessView = findViewById(R.id.about_business_cooperation);
        companyTitleView = findViewById(R.id.about_kdan_title);
        companyIntroView = findViewById(R.id.about_kdan_introduction);

        // A failure in setSupportActionBar is only printed. The title is then set only if an
        // action bar exists, while the navigation icon and its handler are set on the toolbar in
        // either case.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.about_us));
        }
        toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Must exist before the setup calls below, which put it into their spans.
        contactListener = new ContactActionListener();
        versionView.setText(getString(R.string.version_number) + ":17PDF_xiaomi_4.5.0release | 20415082");
        setupQqSupport();
        setupBusinessCooperation();
        setupTechnicalSupport();
        setupCompanyIntroduction();

    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * 设置QQ客服的文字
     */
    public void setupQqSupport() {
        String comniuteFirst = getString(R.string.comniute_customer);
        String comniuteOther = getString(R.string.qq);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(comniuteFirst);
        spannableStringBuilder.append(comniuteOther);
        // The clickable range starts right after the lead text. With a lead of length 5 and a
        // contact of length 3, the span covers offsets 5 to 8, so only the appended contact text
        // reacts to taps.
        int start = comniuteFirst.length(), end = comniuteFirst.length() + comniuteOther.length();
        ContactSpan contactSpan = new ContactSpan();
        contactSpan.setStart(start);
        contactSpan.setEnd(end);
        contactSpan.setText(spannableStringBuilder);
        contactSpan.setListener(contactListener);
        contactSpan.setType(qqAction);
        SpanHelper.register(contactSpan);
        SpanHelper.apply(qqSupportView, spannableStringBuilder, ContextCompat.getColor(this, R.color.scan_bg_color));
    }

    /**
     * 设置商务合作的文字
     */
    public void setupBusinessCooperation() {
        String comfirst = getString(R.string.bussiness_complete);
        String comotherEmail = getString(R.string.about_email);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(comfirst);
        spannableStringBuilder.append(comotherEmail);
        int start = comfirst.length(), end = comfirst.length() + comotherEmail.length();
        ContactSpan contactSpan = new ContactSpan();
        contactSpan.setStart(start);
        contactSpan.setEnd(end);
        contactSpan.setText(spannableStringBuilder);
        contactSpan.setListener(contactListener);
        // Tagged businessEmailAction, so a tap on this span sends the business email in
        // ContactActionListener.
        contactSpan.setType(businessEmailAction);
        SpanHelper.register(contactSpan);
        SpanHelper.apply(businessView, spannableStringBuilder, getResources().getColor(R.color.scan_bg_color));
    }

    /**
     * 设置技术支持的文字
     */
    public void setupTechnicalSupport() {
        String comfirst = getString(R.string.support_content);
        String comotherEmail = getString(R.string.support_email);
        SpannableStringBuilder spannableStringSupport = new SpannableStringBuilder();
        spannableStringSupport.append(comfirst);
        spannableStringSupport.append(comotherEmail);
        int startSupport = comfirst.length(), endSupport = comfirst.length() + comotherEmail.length();
        ContactSpan contactSpanSupport = new ContactSpan();
        contactSpanSupport.setStart(startSupport);
        contactSpanSupport.setEnd(endSupport);
        contactSpanSupport.setText(spannableStringSupport);
        contactSpanSupport.setListener(contactListener);
        // Tagged supportEmailAction, so a tap on this span sends the support email.
        contactSpanSupport.setType(supportEmailAction);
        SpanHelper.register(contactSpanSupport);
        SpanHelper.apply(technicalSupportView, spannableStringSupport, getResources().getColor(R.color.scan_bg_color));
    }

    public void setupCompanyIntroduction() {
        String companyTitle = getString(R.string.str1);
        String companyDescFirst = getString(R.string.str2);
        String companyDescFirstUrl = "http://www.vendor.example";
        // Wraps the first description string in an anchor inside a colored font tag, so
        // Html.fromHtml renders it as a colored link.
        String companyDescLink = "<font color=\"#3D8EFD\"><a href=\"" + companyDescFirstUrl + "\">" + companyDescFirst + "</a></font>";
        String companyDescSecond = getString(R.string.str3);
        String companyDescSecondUrl = "http://weibo.com/examplevendor";
        String companySecondLink = "<font color=\"#3D8EFD\"><a href=\"" + companyDescSecondUrl + "\">" + getString(R.string.str4) + "</a></font>";
        String companyDescThird = getString(R.string.str5);
        // LinkMovementMethod makes the anchors from Html.fromHtml respond to taps; without it the
        // links are drawn but do nothing.
        companyIntroView.setMovementMethod(LinkMovementMethod.getInstance());
        // Joined in the order link, text, link, text, which becomes the order on screen.
        companyIntroView.setText(Html.fromHtml(companyDescLink + companyDescSecond + companySecondLink + companyDescThird));
        companyTitleView.setText(companyTitle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_rate) {
            //弹窗让用户评价
            Intent mIntent = new Intent(this, DialogTipActivity.class);
            mIntent.putExtra("content", getString(R.string.fileManager_rate_conente));
            mIntent.putExtra("ok", getString(R.string.fileManager_rate_good));
            mIntent.putExtra("cancle", getString(R.string.fileManager_rate_bad));
            mIntent.putExtra("contentSize", 18);
            // The request code 0x601 ties this launch to its branch in onActivityResult, which
            // reads a "result" extra from the returned intent.
            startActivityForResult(mIntent, 0x601);

        } else if (id == R.id.about_kdan) {
            //跳转到官网
            AppUtils2.openUrl(this, "http://www.vendor.example/", false);

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled dialog does nothing. A result of "ok" opens
        // the store page for this package; any other value, including null, sends a report email.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x601) {
                String result = data.getStringExtra("result");//用来判断用户操作状态
                if (result != null & "ok".equals(result)) {
                    //去应用市场
                    String packageName = getPackageName();
                    AppUtils2.openMarket(this, packageName, false);
                } else {
                    //反馈给客服
                    AppUtils2.sendReportEmail(this);
                }
            }

        }

    }

    /**
     * An inner class, so it can reach the clipboard and start activities through
     * AboutActivity.this.
     */
    class ContactActionListener implements ContactClickListener {

        @Override
        public void onContactItemClick(ContactSpan contactSpan) {
            // Switches on the code set by the setup methods; any other code is ignored.
            switch (contactSpan.getType()) {
                case businessEmailAction: {
                    String email = "pr@vendor.example";
                    AppUtils2.sendEmail(AboutActivity.this, email);
                    break;
                }
                case supportEmailAction: {
                    String email = "support@vendor.example";
                    AppUtils2.sendEmail(AboutActivity.this, email);
                    break;
                }
                case qqAction: {
                    // Copies a fixed number to the clipboard first, then tries two chat-app
                    // package names in order and launches the first one that is installed; if
                    // neither is, a toast is shown. Errors are only printed, so a failed launch
                    // still leaves the number copied.
                    try {
                        //copy qq number
                        ClipboardManager cmbr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmbr.setText("123456789");

                        if (AppUtils2.isPackageInstalled("com.tencent.qq.mm")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.qq.mm");
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity, and in that case nothing is started.
                            if (intent != null) {
                                // NEW_TASK with CLEAR_TOP and RESET_TASK_IF_NEEDED opens the other
                                // app in its own task instead of on this screen's back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            }
                        } else if (AppUtils2.isPackageInstalled("com.tencent.mobileqq")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                            if (intent != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.showToast(AboutActivity.this, R.string.activity_not_found);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }
}
