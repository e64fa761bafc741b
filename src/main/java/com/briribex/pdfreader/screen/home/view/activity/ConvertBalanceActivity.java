/*
 * Shows a centred, dialog-sized prompt saying the conversion balance or cloud quota is not enough.
 * It sends the recharge button to the matching purchase screen. The launching intent picks the
 * variant. "target" selects the layout and whether cloud recharge is used, "points" carries the
 * shortfall, and "class" names the caller and is forwarded unchanged. parseIntent runs at the end
 * of initViews because the layout helpers it calls modify the views found there.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;

public class ConvertBalanceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeImage;
    private ImageView ticketImage;
    private TextView titleText;
    private Button renewButton;
    private Button rechargeButton;

    /**
     * Rebuilt on each recharge click; held in the field only between building and starting it.
     */
    private Intent nextIntent;
    /**
     * Shortfall passed to the ticket recharge screen; stays 0 for the "Cloud" target or when the
     * "points" extra is missing.
     */
    private int points;

    private String sourceClass;
    /**
     * True only for the "Cloud" target; decides which recharge screen the recharge button opens.
     */
    private boolean isCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_balance);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupWindow();
        initViews();
    }

    public void initViews() {
        closeImage = (ImageView) findViewById(R.id.pop_close_image);
        ticketImage = (ImageView) findViewById(R.id.pic_pop_ticket_image);
        titleText = (TextView) findViewById(R.id.pop_title);
        renewButton = (Button) findViewById(R.id.renew_packages_btn);
        rechargeButton = (Button) findViewById(R.id.recharge_btn);

        closeImage.setOnClickListener(this);
        renewButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        parseIntent();
    }

    private void parseIntent(){
        Intent intent = getIntent();
        String target = intent.getStringExtra("target");
        // For "Cloud" the "expire" extra does not change the outcome: both branches switch to the
        // cloud layout and set isCloud.
        if("Cloud".equals(target)){
            if(intent.getBooleanExtra("expire",false)){
                showCloudState();
                isCloud = true;
            }else{
                isCloud = true;
                showCloudState();
            }
        }else if("Active".equals(target)){
            clearFragments();
            points = intent.getIntExtra("points",0);
        }else if("Expire".equals(target)){
            points = intent.getIntExtra("points",0);
        }
        // Null when the caller sent no "class" extra; it is passed on to the recharge screen as it
        // is.
        sourceClass = intent.getStringExtra("class");
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        // Full width, content height and centred gravity make the activity appear as a dialog
        // across the middle of the screen.
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowAttributes.gravity = Gravity.CENTER;
        window.setAttributes(windowAttributes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pop_close_image:
                finish();
                break;

            case R.id.recharge_btn:
                // Cloud targets open CloudRechargeActivity without points. All others open
                // TickerRechargeActivity with the shortfall, for example 2 when 6 credits are
                // needed and 4 are held.
                if(isCloud){
                    nextIntent = new Intent(ConvertBalanceActivity.this,CloudRechargeActivity.class);
                }else{
                    nextIntent = new Intent(ConvertBalanceActivity.this,TickerRechargeActivity.class);
                    nextIntent.putExtra("points",points);

                }
                nextIntent.putExtra("class",sourceClass);
                startActivity(nextIntent);
                // The prompt finishes once the recharge screen starts, so backing out of that
                // screen does not come back here.
                finish();
                break;

        }
    }

    public void showCloudState(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) renewButton.getLayoutParams();
        // The cloud layout gives the renew button a bottom margin of 84 raw pixels, against 24 in
        // the balance layout.
        params.bottomMargin = 84;
        renewButton.setLayoutParams(params);
        titleText.setText(R.string.convert_pop_window_title_cloud);
        ticketImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_pop_cloud));
        rechargeButton.setText(R.string.Go_to_upgrade);
        rechargeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the prompt to the balance-shortage variant: smaller renew-button margin, shortage
     * title, recharge label and a visible recharge button. The ticket image is left as inflated.
     */
    public void clearFragments() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) renewButton.getLayoutParams();
        params.bottomMargin = 24;
        renewButton.setLayoutParams(params);
        titleText.setText(R.string.Balance_not_enought);
        rechargeButton.setText(R.string.Go_to_recharge);
        rechargeButton.setVisibility(View.VISIBLE);
    }
}
