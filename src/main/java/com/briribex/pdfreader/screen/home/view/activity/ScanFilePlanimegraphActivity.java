/*
 * Shows the pages of one scanned project as a reorderable grid and lets the user select pages to
 * rotate, delete or send to OCR. The activity only holds views and forwards user actions to
 * ScanFilePlanimegraphPresenter. The presenter changes the screen back through the public methods
 * here, such as setEditMode, setBottomLineVisible, the enable setters, showFab/hideFab and the
 * adapter setup methods. The editMode flag, changed through setEditMode, decides whether a tap
 * opens the page browser or toggles a selection, whether back closes the screen and whether
 * onResume reloads the project.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.activity.scan.PictureBrowseActivity;
import com.briribex.pdfreader.screen.home.contract.HomeSyncView;
import com.briribex.pdfreader.screen.home.presenter2.ScanFilePlanimegraphPresenter;
import com.briribex.pdfreader.screen.home.view.adapter.ScanPageAdapter;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.recyclerview.RecyclerItemTouchListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描列表界面
 *
 */
public class ScanFilePlanimegraphActivity extends MvpActivity implements View.OnClickListener, HomeSyncView {

	private ImageView backButton;
	private TextView titleView;
	private TextView rightTextView;
	private FloatingActionButton fab;
	private RecyclerView recyclerView;
	private TextView selectAllView;
	private TextView cancelView;
	private LinearLayout bottomLine;
	private TextView rotateView;
	private TextView ocrView;
	private TextView deleteView;

	private String fileName;
	/**
	 * True while pages are being selected. It turns item taps into selection toggles, makes back
	 * leave select mode instead of closing, and stops onResume from reloading.
	 */
	private boolean editMode = false;
	/**
	 * Flipped on every select-all press from either the bottom bar or the toolbar, then passed to
	 * the presenter. Starting from false, the first press sends selectAll(true) and the next sends
	 * selectAll(false).
	 */
	private boolean allSelected = false;

	@Override
	protected BasePresenter createPresenter() {
		// The presenter comes from clearFragments, which a subclass can override to supply its own
		// ScanFilePlanimegraphPresenter.
		return clearFragments();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Registration comes before super.onCreate, so the subscription is already active while
		// the base class builds the screen; onDestroy removes it again.
		EventBusHelper.getInstance().register(this);
		super.onCreate(savedInstanceState);

		// Portrait is forced on every API level except 26 (Android 8.0), where the requested
		// orientation is left unchanged.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_scan_file_planimegrap;
	}

	protected ScanFilePlanimegraphPresenter clearFragments() {
		return new ScanFilePlanimegraphPresenter();
	}

	@Override
	public void initView() {
		setSwipeEnabled(false);


		backButton = (ImageView) findViewById(R.id.id_cus_toolbar_back);
		backButton.setOnClickListener( view -> this.onBackClick(view));

		titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
		// The title is the "name" extra of the starting intent; without it the title shows empty.
		titleView.setText(getFileNameExtra());
		rightTextView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
		rightTextView.setText(R.string.menu_edit);

		fab = (FloatingActionButton) findViewById(R.id.fab_scan_list_planimegraph);
		recyclerView = (RecyclerView) findViewById(R.id.rcv_scan);

		bottomLine = (LinearLayout) findViewById(R.id.scan_file_bottom_line);
		selectAllView = (TextView) findViewById(R.id.tv_scan_all);
		cancelView = (TextView) findViewById(R.id.tv_scan_cancel);
		rotateView = (TextView) findViewById(R.id.scan_file_roate);
		ocrView = (TextView) findViewById(R.id.scan_file_ocr);
		deleteView = (TextView) findViewById(R.id.scan_file_delete);
		// The action buttons start half transparent and without click listeners until the
		// presenter enables them.
		setOcrEnabled(false);
		setDeleteRotateEnabled(false);

		selectAllView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		fab.setOnClickListener( view -> this.onFabClick(view));


	}


	private void onBackClick(View view) {
		finish();
	}

	private void onFabClick(View view) {
		((ScanFilePlanimegraphPresenter) presenter).openCamera(this);
	}

	/**
	 * Disabling removes the click listener instead of calling setEnabled, so the button still
	 * draws at alpha 0.5 but ignores taps.
	 */
	public void setOcrEnabled(boolean enable){
		if (enable){
			ocrView.setOnClickListener(this);
			ocrView.setAlpha(1);
		} else {
			ocrView.setOnClickListener(null);
			ocrView.setAlpha(0.5f);
		}
	}

	/**
	 * Rotate and delete are always switched together, separately from OCR.
	 */
	public void setDeleteRotateEnabled(boolean enable){
		if (enable){
			deleteView.setOnClickListener(this);
			deleteView.setAlpha(1);
			rotateView.setOnClickListener(this);
			rotateView.setAlpha(1);
		} else {
			deleteView.setOnClickListener(null);
			deleteView.setAlpha(0.5f);
			rotateView.setOnClickListener(null);
			rotateView.setAlpha(0.5f);
		}
	}


	@Override
	public void onBackPressed() {
		((ScanFilePlanimegraphPresenter) presenter).saveProjectOrder();
		if (editMode) {
			((ScanFilePlanimegraphPresenter) presenter).exitSelectMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		// The project is reloaded on resume only outside edit mode; while pages are selected, the
		// grid is left as it is.
		if (!editMode) {
			((ScanFilePlanimegraphPresenter) presenter).loadScanProject();
		}
		super.onResume();
	}

	public void hideFab() {
		fab.setVisibility(View.GONE);
	}

	/**
	 * Also swaps the toolbar's right label between Edit and Select all, and onClick reads that
	 * label back to decide what a press does.
	 */
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
		rightTextView.setText(getString(editMode ? R.string.select_all : R.string.menu_edit));
	}
	public void showFab() {
		fab.setVisibility(View.VISIBLE);
	}

	/**
	 * Bottom padding is 48dp while the action bar shows and 12dp when it is hidden, so the last
	 * grid row can scroll clear of the bar.
	 */
	public void setBottomLineVisible(boolean isVisible) {
		bottomLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		recyclerView.setPadding(recyclerView.getPaddingLeft() ,
				recyclerView.getPaddingTop() ,
				recyclerView.getPaddingRight(),
				ScreenUtils.dp2px(this,isVisible?48:12));
	}

	/**
	 * Returns null when the intent has no "name" extra.
	 */
	public String getFileNameExtra(){
		return getIntent().getStringExtra("name");
	}

	public void setFileName(String name){
		this.fileName = name;
	}


	/**
	 * Links the grid, long-press dragging and item taps; the presenter supplies both the adapter
	 * and the ItemTouchHelper.
	 */
	public void setupDragAndAdapter(ScanPageAdapter adapter, ItemTouchHelper itemTouchHelper) {
		setupGridAdapter(adapter);

		// Plain taps are handled by the adapter listener set below, so only long presses matter in
		// this listener.
		recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {


			}

			@Override
			public void onItemLongPress(RecyclerView.ViewHolder vh) {
				// A long press outside edit mode first refreshes the adapter, then drags the
				// pressed item, enters select mode and vibrates for 70 ms.
				if (!editMode) ((ScanFilePlanimegraphPresenter) presenter).refreshAdapter();
				itemTouchHelper.startDrag(vh);
				((ScanFilePlanimegraphPresenter) presenter).enterSelectMode();
				//震动
				Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(70);
			}
		});
		itemTouchHelper.attachToRecyclerView(recyclerView);
		adapter.setListener( position -> this.onItemClick(position));

	}

	private void onItemClick(int position) {
		// In edit mode a tap toggles the page at that position. Otherwise it opens the page
		// browser with only the isFromScanFragment flag and no position, then refreshes the
		// adapter.
		if (editMode) {
			((ScanFilePlanimegraphPresenter) presenter).toggleItem(position);
		} else {
			Intent intent = new Intent(this, PictureBrowseActivity.class);
			intent.putExtra("isFromScanFragment",true);
			startActivity(intent);
			((ScanFilePlanimegraphPresenter) presenter).refreshAdapter();
		}
	}


	public void setupGridAdapter(ScanPageAdapter adapter) {
		// The column count follows orientation and device class: 4 for a landscape tablet, 3 for a
		// landscape phone, 3 for a portrait tablet and 2 for a portrait phone.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (ScreenUtils.isTablet(this)) {
				recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
			}
		} else {
			if (ScreenUtils.isTablet(this)) {
				recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
			}
		}
		recyclerView.setAdapter(adapter);
	}


	@Override
	public void onClick(View v) {
		// Delete, OCR and rotate reach this method only while enabled, because disabling removes
		// their listener.
		switch (v.getId()) {
			case R.id.scan_file_delete:
				((ScanFilePlanimegraphPresenter) presenter).showDeleteDialog();
				break;
			case R.id.scan_file_ocr:
				((ScanFilePlanimegraphPresenter) getPresenter()).startOcr();
				break;
			case R.id.scan_file_roate:
				((ScanFilePlanimegraphPresenter) presenter).rotateSelectedItems();
				break;
			case R.id.tv_scan_cancel:
				((ScanFilePlanimegraphPresenter) presenter).exitSelectMode();
				break;
			case R.id.tv_scan_all:
				allSelected = !allSelected;
				((ScanFilePlanimegraphPresenter) presenter).selectAll(allSelected);
				break;
			case R.id.id_cus_toolbar_right_tv:
				// The branch follows the label currently shown, compared ignoring case. Edit
				// enters select mode. Select all changes the label to select_all_not and flips
				// allSelected. Any other label restores Select all and flips allSelected again.
				// Each flip is sent to selectAll.
				String rightText = rightTextView.getText().toString();
				if (getString(R.string.menu_edit).equalsIgnoreCase(rightText)){
					if (!editMode) ((ScanFilePlanimegraphPresenter) presenter).refreshAdapter();
					((ScanFilePlanimegraphPresenter) presenter).enterSelectMode();
				}else if (getString(R.string.select_all).equalsIgnoreCase(rightText)){
					rightTextView.setText(R.string.select_all_not);
					allSelected = !allSelected;
					((ScanFilePlanimegraphPresenter) presenter).selectAll(allSelected);
				}else{
					rightTextView.setText(R.string.select_all);
					allSelected = !allSelected;
					((ScanFilePlanimegraphPresenter) presenter).selectAll(allSelected);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Asks the presenter to bind its adapter again after a configuration change; the null
		// check skips this while no presenter exists.
		if (presenter != null) ((ScanFilePlanimegraphPresenter) presenter).bindAdapter();
	}

	@Override
	public void onDestroy() {
		EventBusHelper.getInstance().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		// Events that are null or have an empty tag are dropped; the rest go unchanged to the
		// presenter on the main thread.
		if(event == null || TextUtils.isEmpty(event.getTag())) {
			return;
		}

		if(presenter != null) {
			((ScanFilePlanimegraphPresenter) presenter).onMessageEvent(event);
		}
	}

}
