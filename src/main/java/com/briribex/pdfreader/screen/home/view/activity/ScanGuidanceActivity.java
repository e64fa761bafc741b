/*
 * Shows the document scanner guide: a toolbar with a fixed title and no right-hand action, plus a
 * floating button that leads to ScanActivity through openActivityAndFinish. The scanner opens only
 * when the camera permission check passes.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.activity.scan.ScanActivity;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;

public class ScanGuidanceActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private TextView rightTextView;
	private FloatingActionButton fab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait is forced except on API 26, where the orientation is left unchanged.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_scan_guidance);

		backButton = (ImageView) findViewById(R.id.id_cus_toolbar_back);
		backButton.setOnClickListener( view -> this.onBackClick(view));

		titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
		titleView.setText(R.string.document_scanner_title);
		rightTextView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
		rightTextView.setVisibility(View.GONE);

		fab = (FloatingActionButton) findViewById(R.id.fab_scan_guidance);
		fab.setOnClickListener(view -> this.onFabClick(view));
	}


	private void onBackClick(View view) {
		onBackPressed();
	}

	private void onFabClick(View view) {
		// When the check fails, the button does nothing further here, so the scanner is reached
		// only with camera permission granted.
		if(PermissionChecker.getInstance().checkPermission(this, Manifest.permission.CAMERA)){
			openActivityAndFinish(ScanActivity.class);
		}
	}

}
