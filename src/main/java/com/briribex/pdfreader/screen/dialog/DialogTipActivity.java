/*
 * Shows a generic prompt whose title, message and button labels come from intent extras. It
 * finishes with RESULT_OK carrying "ok" or "cancle" in "result", matching the button pressed.
 * createIntent fills the extras for the rating prompt and sets no title or type, so that prompt
 * shows no title.
 */
package com.briribex.pdfreader.screen.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;

/**
 * 评论对话框
 */
public class DialogTipActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView contentView;
	private TextView okView;
	private TextView cancelView;
	/**
	 * 标题
	 */
	private String titleText;
	/**
	 * 内容
	 */
	private String contentText;
	/**
	 * 点击确定的文字
	 */
	private String okText;
	/**
	 * 点击取消的文字
	 */
	private String cancelText;
	/**
	 * 指定类型
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside closes the dialog without setting a result.
		this.setFinishOnTouchOutside(true);
		this.setContentView(R.layout.dialog_tip);
		Intent intent = getIntent();
		titleText = intent.getStringExtra("title");
		contentText = intent.getStringExtra("content");
		okText = intent.getStringExtra("ok");
		cancelText = intent.getStringExtra("cancle");
		type = intent.getStringExtra("type");
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_dialogtip_title);
		// The title and content also get this listener. A click on them matches no case in
		// onClick, so the dialog still finishes with RESULT_OK and an intent that has no "result"
		// extra.
		titleView.setOnClickListener(this);
		contentView = (TextView) findViewById(R.id.tv_dialogtip_content);
		contentView.setOnClickListener(this);
		okView = (TextView) findViewById(R.id.tv_dialogtip_ok);
		okView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.tv_dialogtip_cancle);
		cancelView.setOnClickListener(this);
		// A missing or empty title hides the title view. Each button is hidden the same way below
		// when its label is missing.
		if (titleText != null && titleText.length() > 0) {
			titleView.setText(titleText + "");
		} else {
			titleView.setVisibility(View.GONE);
		}

		contentView.setText(contentText);

		if (okText != null && okText.length() > 0) {
			okView.setText(okText);
		} else {
			okView.setVisibility(View.GONE);
		}

		if (cancelText != null && cancelText.length() > 0) {
			cancelView.setText(cancelText);
		} else {
			cancelView.setVisibility(View.GONE);
		}

		// Type "ok" hides the cancel button even when a cancel label was given.
		if (type != null)
			if ("ok".equals(type)) {
				cancelView.setVisibility(View.GONE);
			}

	}

	@Override
	public void onClick(View v) {
		// A new intent is built on every click, so only the extra for the clicked button is
		// returned.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_dialogtip_cancle:
			intent.putExtra("result", "cancle");
			break;
		case R.id.tv_dialogtip_ok:
			intent.putExtra("result", "ok");
			break;
		}

		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, DialogTipActivity.class);
		intent.putExtra("content", context.getString(R.string.fileManager_rate_conente));
		intent.putExtra("ok", context.getString(R.string.fileManager_rate_good));
		intent.putExtra("cancle", context.getString(R.string.fileManager_rate_bad));
		return intent;
	}

}
