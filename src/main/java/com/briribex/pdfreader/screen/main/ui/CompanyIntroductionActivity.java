/*
 * Shows a static company-introduction screen with one tappable link that opens a web page.
 * onCreate locks the orientation, inflates the layout, then initViews reuses the shared custom
 * toolbar as a transparent bar with only a back button and a title. The back button goes to
 * onBackPressed, and the link's clicks go to onClick.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.utils.AppUtils;

/**
 * 关于公司
 */
public class CompanyIntroductionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout toolbarParent;
    private ImageView toolbarBack;
    private TextView toolbarTitle;
    private TextView toolbarRightText;
    private TextView sinaLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested on every SDK level except O (API 26); on O no orientation is
        // requested at all.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_company_introduction);
        initViews();
    }

    private void initViews() {
        toolbarParent = (RelativeLayout) findViewById(R.id.id_cus_toolbar_parent);
        toolbarParent.setBackground(null);
        toolbarBack = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        toolbarBack.setOnClickListener(this::onBackClicked);
        toolbarTitle = (TextView) findViewById(R.id.id_cus_toolbar_title);
        toolbarTitle.setText(R.string.company_introduce);
        toolbarRightText = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        // The right-hand toolbar text is hidden because this screen offers no toolbar action.
        toolbarRightText.setVisibility(View.GONE);

        sinaLink = (TextView) findViewById(R.id.about_company_sina);
        sinaLink.setOnClickListener(this);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_company_sina){
            // A second tap that AppUtils.isRepeatedClick reports within its 400L window returns
            // early, so a quick double tap does not open the page twice.
            if(AppUtils.isRepeatedClick(400L)) return;
            AppUtils.openUrl(this,"http://weibo.com/exampledeveloper");
        }
    }
}
