/*
 * Lets the user choose the scan project's page size from five radio buttons. The choice is stored
 * as a short code in MyApplication.scanProject.pageSize, and the screen closes shortly after. On
 * start, the saved code picks the radio to check by matching the start of each localized label.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;

public class SetPageSizeActivity extends BaseActivity implements View.OnClickListener {

	private RadioButton a3Radio;
	private RadioButton a4Radio;
	private RadioButton a5Radio;
	private RadioButton b5Radio;
	private RadioButton usLegalRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.set_page_size);
		initSelection();
		bindListeners();
	}

	private void initSelection() {
        a3Radio = findViewById(R.id.rb_setPageSize_A3);
        a4Radio = findViewById(R.id.rb_setPageSize_A4);
        a5Radio = findViewById(R.id.rb_setPageSize_A5);
        b5Radio = findViewById(R.id.rb_setPageSize_B5);
        usLegalRadio = findViewById(R.id.rb_setPageSize_USLegal);

		// A button is checked when its label string starts with the stored code, e.g. a label
		// beginning "A4" matches code "A4". Labels are tried in order, and A3 is the fallback.
		if (getString(R.string.pageSize_A3).startsWith(MyApplication.scanProject.pageSize)) {
			a3Radio.setChecked(true);
		} else if (getString(R.string.pageSize_A4).startsWith(MyApplication.scanProject.pageSize)) {
			a4Radio.setChecked(true);
		} else if (getString(R.string.pageSize_A5).startsWith(MyApplication.scanProject.pageSize)) {
			a5Radio.setChecked(true);
		} else if (getString(R.string.pageSize_B5).startsWith(MyApplication.scanProject.pageSize)) {
			b5Radio.setChecked(true);
		} else if (getString(R.string.pageSize_US_Legal).startsWith(MyApplication.scanProject.pageSize)) {
			usLegalRadio.setChecked(true);
		} else {
			a3Radio.setChecked(true);
		}
	}

	private void bindListeners() {
        a3Radio.setOnClickListener(this);
        a4Radio.setOnClickListener(this);
        a5Radio.setOnClickListener(this);
        b5Radio.setOnClickListener(this);
        usLegalRadio.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		onPageSizeSelected(clickedView);
	}

	/**
	 * Checks the tapped button and stores its code; an unknown id stores "A3".
	 */
	private void onPageSizeSelected(View view) {
		switch (view.getId()) {
		case R.id.rb_setPageSize_A3:
			a3Radio.setChecked(true);
			MyApplication.scanProject.pageSize = ("A3");
			break;
		case R.id.rb_setPageSize_A4:
			a4Radio.setChecked(true);
			MyApplication.scanProject.pageSize = ("A4");
			break;
		case R.id.rb_setPageSize_A5:
			a5Radio.setChecked(true);
			MyApplication.scanProject.pageSize = ("A5");
			break;
		case R.id.rb_setPageSize_B5:
			b5Radio.setChecked(true);
			MyApplication.scanProject.pageSize = ("B5");
			break;
		case R.id.rb_setPageSize_USLegal:
			usLegalRadio.setChecked(true);
			MyApplication.scanProject.pageSize = ("US Legal");
			break;
		default:
			MyApplication.scanProject.pageSize = ("A3");
			break;
		}

		// Closing is delayed 200 ms so the checked state is visible before the screen goes away.
		view.postDelayed(this::clearFragments, 200);
	}

	/**
	 * Only finishes the activity; the chosen size is already stored.
	 */
	private void clearFragments() {
		finish();
	}
}
