/*
 * Hosts a photo grid fragment for picking images and returns the chosen paths. Intent extras set
 * whether to show the camera, GIF display, the column count and the selection limit. The activity
 * attaches PhotoPickerFragment and hooks its adapter's check listener to onItemChecked, which
 * updates the done button and enforces the limit. Done returns the selected paths under
 * SELECTED_PHOTOS with RESULT_OK. A preview fragment can be pushed onto the back stack and is
 * closed by back after an exit animation.
 */
package com.briribex.pdfreader.screen.person.takePhoto.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoItem;
import com.briribex.pdfreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends BaseActivity {

	private PhotoPickerFragment photoFragment;
	private PreviewFragment previewFragment;

	private ImageView backBtn;
	private TextView titleTv,doneTv;

	private int maxCount = 9;
	private boolean showGif = false;
	private int columnCount = 3;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT!= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        showGif = getIntent().getBooleanExtra("SHOW_GIF",false);
        setShowGif(showGif);
		setContentView(R.layout.activity_photo_picker);

		backBtn = (ImageView) findViewById(R.id.id_cus_toolbar_back);
		backBtn.setOnClickListener(this::onBackClicked);
		titleTv = (TextView) findViewById(R.id.id_cus_toolbar_title);
		titleTv.setText(R.string.explore_image);

		doneTv = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
		doneTv.setTextColor(ContextCompat.getColor(this,R.color.primary_second_color));
		doneTv.setText(R.string.scan_done);
		doneTv.setOnClickListener(this::onDoneClicked);
		maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
		columnCount = getIntent().getIntExtra("column", 3);

		photoFragment = PhotoPickerFragment
				.newInstance(showCamera,showGif, columnCount,maxCount);

		getSupportFragmentManager().beginTransaction().replace(R.id.container, photoFragment).commit();
        // 立刻执行这个事务
        getSupportFragmentManager().executePendingTransactions();
        photoFragment.getPhotoAdapter().setCheckListener((position, item, isCheck, selectedItemCount) -> {
            return onItemChecked(position, item, isCheck, selectedItemCount);
        });
    }

	private void onBackClicked(View v) {
		onBackPressed();
	}

	private void onDoneClicked(View v) {
		Intent intent = new Intent();
		ArrayList<String> selectedPhotos = photoFragment.getPhotoAdapter().getSelectedPaths();
		// With nothing selected, a toast is shown and the activity stays open.
		if(selectedPhotos.size()==0){
			ToastUtils.show(this,"请选择图片");
			return;
		}
		intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
		setResult(RESULT_OK, intent);
		finish();
	}

	private boolean onItemChecked(int position, PhotoItem photo, boolean isCheck, int selectedItemCount) {

		// A true isCheck counts as a removal and false as an addition: with 2 selected, false
		// gives total 3 and true gives 1.
		int total = selectedItemCount + (isCheck ? -1 : 1);
		doneTv.setEnabled(total > 0);

		// In single-select mode, tapping a photo not already selected clears the previous choice
		// (matched by index through PhotoItem.equals) and redraws the grid; the count label is not
		// updated on this path.
		if (maxCount <= 1) {
			List<PhotoItem> photos = photoFragment.getPhotoAdapter().getSelectedList();
			if (!photos.contains(photo)) {
				photos.clear();
				photoFragment.getPhotoAdapter().notifyDataSetChanged();
			}
			return true;
		}

		// Refuses a change past the limit: with maxCount 9, 9 selected and an addition, total is
		// 10, so false is returned and the label keeps its old count.
		if (total > maxCount) {
			return false;
		}
		doneTv.setText(getString(R.string.__picker_done_with_count, total, maxCount));
		return true;
	}

	@Override
	public void onBackPressed() {
		// previewFragment stays set after it is popped, so isVisible decides whether back closes
		// the preview or the activity.
		if (previewFragment != null && previewFragment.isVisible()) {
		    previewFragment.runExitAnimation(this::popFragment);
		} else {
			super.onBackPressed();
		}
	}

	private void popFragment() {
		// Pops only when an entry exists, so a callback after the stack is empty does nothing.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}

	public void showPreviewFragment(PreviewFragment fragment) {
		previewFragment = fragment;
		// addToBackStack lets popFragment and the system back button return to the grid fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, previewFragment)
		                           .addToBackStack(null).commit();
	}

	public void setShowGif(boolean showGif) {
		this.showGif = showGif;
	}
}
