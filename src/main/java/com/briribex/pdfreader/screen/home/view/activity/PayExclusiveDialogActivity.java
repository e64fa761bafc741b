/*
 * Shows a centered, full-width dialog activity that invites the user to subscribe. The title is
 * filled from the tips_content extra, and current_type picks the artwork: 1 loads an animated GIF,
 * any other value a static bitmap. Both go through Glide with memory and disk caching off. The pay
 * button opens AgentWebActivity and closes the dialog, and onStop clears the image load.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.config.GlideHelper;

public class PayExclusiveDialogActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeImageView, ticketImageView;
    private Button payNowButton, knowMoreButton;
    /**
     * Stays 0 when the extra is absent, which selects the static image.
     */
    public int currentType = 0;
    private String tipsContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_exclusive_dialog);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null) {
            currentType = intent.getIntExtra("current_type", 0);
            // Replaces the empty default; getStringExtra returns null when the extra is missing.
            tipsContent = intent.getStringExtra("tips_content");
        }
        setupWindow();
        initViews();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.pop_title);
        titleView.setText(String.format(getString(R.string.SubscribedUsers), tipsContent));

        closeImageView = (ImageView) findViewById(R.id.pop_close_image);
        ticketImageView = (ImageView) findViewById(R.id.pic_pop_ticket_image);

        payNowButton = (Button) findViewById(R.id.bt_immediately_pay);
        knowMoreButton = (Button) findViewById(R.id.bt_know_more_pay);
        // Hidden here, although its click case below still opens AgentWebActivity if it is ever
        // shown.
        knowMoreButton.setVisibility(View.GONE);

        closeImageView.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        knowMoreButton.setOnClickListener(this);
        if (currentType == 1) {
            GlideHelper.withActivity(this)
                    .asGif()
                    .load(Integer.valueOf(R.drawable.gif_past_due))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ticketImageView);

        } else {
            GlideHelper.withActivity(this)
                    .asBitmap()
                    .load(Integer.valueOf(R.drawable.jewel_red))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ticketImageView);
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the image load so Glide releases the image once the activity stops.
        GlideHelper.withActivity(this)
                .clear(ticketImageView);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_close_image:
                finish();
                break;
            case R.id.bt_immediately_pay:
                startActivity(new Intent(this, AgentWebActivity.class));
                finish();
                break;
            case R.id.bt_know_more_pay:
                startActivity(new Intent(this, AgentWebActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
