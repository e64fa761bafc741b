/*
 * Lets the user browse, reorder, rotate, select, delete, rename and share the pages of the scan
 * project held in MyApplication.scanProject, then save it to the database and storage on exit. A
 * gallery and a drag-sort list both show that one shared list, and each change to it is followed
 * by notifyDataSetChanged on both adapters. Item clicks go through the base class handler to
 * onMessage, and other screens report back through onActivityResult by request code. Deletions
 * only set an isDelete flag in the database until saveAndExit moves kept files out of the temp
 * directory, saves the order and removes the flagged files.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.adapter.PictureBrowseAdapter;
import com.briribex.pdfreader.screen.adapter.ScanGalleryAdapter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRSubmitActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanFileListActivity;
import com.briribex.pdfreader.screen.person.takePhoto.view.PhotoPickerActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.IntentExtras;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.MyGallery;
import com.mobeta.android.dslv.DragSortListView;
import com.orhanobut.logger.Logger;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.api.request.GuardedSubscriber;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PictureBrowseActivity extends SwipeBackActivity implements View.OnClickListener, MessageListener {
	private ImageView backArrow;
	private Button nameButton;
	private View belowNameButtonView;
	private TextView selectedCountText;
	private ImageView selectAllButton;
	private ImageView rotateButton;
	private ImageView moreButton;

	private DragSortListView listView;
	private MyGallery gallery;
	private TextView indexText;
	private ImageView cutButton;
	private ImageView effectButton;
	private ImageView ocrButton;
	private ImageView deleteButton;
	private TextView shareButton;
	private LinearLayout pictureLayout;

	private Intent intent;

	private PictureBrowseAdapter listAdapter;
	private ScanGalleryAdapter galleryAdapter;

	private DragSortListView.DropListener dropListener;

	/**
	 * Read from the launching intent and forwarded in the EventBus event posted by saveAndExit.
	 */
	private boolean fromScanFragment = true;
	/**
	 * When true, saveAndExit shows a success or failure toast based on the sort update result.
	 */
	private boolean fromPictureCut = false;

	/**
	 * Scratch File references overwritten on each moveFilesToStorage call; they carry no state
	 * between calls.
	 */
	private File currentFile, cutFile, effectFile, cutEffectFile, tempFile;

	/**
	 * Chooses the behaviour of delete, rotate and save: list mode acts on selected items, gallery
	 * mode on the current item or on all items.
	 */
	private boolean isListMode = false;
	/**
	 * Position of the page shown in the gallery or list; delete, cut and fx clamp it to the list
	 * size before using it.
	 */
	private int currentIndex = 0;

	/**
	 * Mirrors whether every item is selected; toggled by the select-all button and recomputed by
	 * clearFragments.
	 */
	private boolean allSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked on every API level except 26.
		if (Build.VERSION.SDK_INT != 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.picture_browse);

		// Registration is paired with the unregister in onDestroy so onMessageEvent stops
		// receiving after the activity is gone.
		EventBusHelper.getInstance().register(this);
		
		if(getIntent() != null){
			fromScanFragment = getIntent().getBooleanExtra("isFromScanFragment", true);
			fromPictureCut = getIntent().getBooleanExtra("PictureCutActivity", false);
		}
		
		setSwipeEnabled(false);
		// Routes messages sent to the base class handler, such as the 1027 from
		// toggleItemSelected, into onMessage.
		handler.setCallback(this);
		initViews();
		initData();
	}

	private void initViews() {
		pictureLayout = (LinearLayout) findViewById(R.id.picture_layout);
		backArrow = (ImageView) findViewById(R.id.picture_back_arrowImage);
		selectedCountText = (TextView) findViewById(R.id.tv_show_number);

		nameButton = (Button) findViewById(R.id.bt_pictureBrowse_name);
		belowNameButtonView = (View) findViewById(R.id.view_below_btn_name);
		selectAllButton = (ImageView) findViewById(R.id.iv_pictureBrowse_select);
		rotateButton = (ImageView) findViewById(R.id.iv_pictureBrowse_rotating);
		moreButton = (ImageView) findViewById(R.id.iv_pictureBrowse_more);
		deleteButton = (ImageView) findViewById(R.id.iv_pictureBrowse_delete);

		listView = (DragSortListView) findViewById(R.id.sdlv_pictureBrowse_);
		gallery = (MyGallery) findViewById(R.id.myGallery_pictureBrowse_);
		indexText = (TextView) findViewById(R.id.tv_pictureBrowse_);
		cutButton = (ImageView) findViewById(R.id.iv_pictureBrowse_cut);
		effectButton = (ImageView) findViewById(R.id.iv_pictureBrowse_fx);
		ocrButton = (ImageView) findViewById(R.id.iv_pictureBrowse_ocr);
		ImageTool.tintViewDrawable(PictureBrowseActivity.this, ocrButton, R.drawable.ic_ocr, R.color.black_54,
				R.color.picton_blue);

		shareButton = (TextView) findViewById(R.id.iv_pictureBrowse_share);

		nameButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		effectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		ocrButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);

		// A drag in the list reorders the shared list itself, so the gallery follows the new order
		// as well.
		dropListener = (from, to) -> moveItem(from, to);
		listView.setDropListener(dropListener);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Both views keep currentIndex and the "n/total" label in step, so actions started
				// from either view act on the page last selected.
				currentIndex = position;
				indexText.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
			}
		});

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				currentIndex = position;
				indexText.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
			}
		});

		// A plain tap toggles selection rather than opening the page; the count label is refreshed
		// through the handler.
		listView.setOnItemClickListener((parent,view,position,id) -> toggleItemSelected(parent,view,position,id));
	}

	/**
	 * Remove then insert at the target index moves one item: for a list A,B,C,D, moving from 0 to
	 * 2 gives B,C,A,D.
	 */
	private void moveItem(int from, int to) {
		if (from != to) {
			ScanProjectItemInfo temp = MyApplication.scanProject.list.get(from);
			MyApplication.scanProject.list.remove(from);
			MyApplication.scanProject.list.add(to, temp);
			listAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
		}
	}

	private void toggleItemSelected(AdapterView parent, View view, int position, long id) {
		MyApplication.scanProject.list.get(position).isSelected = !MyApplication.scanProject.list.get(position).isSelected;
		
		// handled in onMessage
		handler.sendEmptyMessage(1027);
	}

	/**
	 * Both adapters are built on the same MyApplication.scanProject.list object, so edits to it
	 * show in both after notifyDataSetChanged.
	 */
	private void initData() {
		// The thumbnail width is 297/800 of the screen width: on a 1080 pixel screen, 1080 / 800 *
		// 297 = 400.95, truncated to 400.
		int listItemWidth = (int) ((float) ScreenUtils.getScreenWidth(this) / 800 * 297);
		listAdapter = new PictureBrowseAdapter(this, handler, MyApplication.scanProject.list);
		listAdapter.setThumbWidth(listItemWidth);
		listView.setAdapter(listAdapter);

		galleryAdapter = new ScanGalleryAdapter(this, MyApplication.scanProject.list);
		gallery.setAdapter(galleryAdapter);

		isListMode = false;
		gallery.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		selectAllButton.setVisibility(View.GONE);

		nameButton.setText("" + MyApplication.scanProject.name);
		indexText.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());
		
		// Clears the isDelete flag on all stored items, so deletion marks left by an earlier visit
		// that did not reach saveAndExit are undone on open.
		ContentValues cv = new ContentValues();
		cv.put("isDelete", 0);
		RecentAndScanDao.getInstance().updateAllScanProjectItems(cv);
	}

	/**
	 * Counts selected items, writes the count label and sets allSelected and the select-all icon
	 * to match. With an empty list the count and size are both 0, so allSelected becomes true.
	 */
	private void clearFragments() {
		int selectedCount = 0;
		int size = MyApplication.scanProject.list.size();
		for (int i = 0; i < size; i++) {
			if (MyApplication.scanProject.list.get(i).isSelected) {
				selectedCount++;
			}
		}
		selectedCountText.setText("选中了" + selectedCount + "项");

		Logger.t(getClass().getSimpleName()).e("totalSlected.sum:" + selectedCount + "  len:" + size, new Object[0]);
		if (selectedCount == size) {
			allSelected = true;
			selectAllButton.setAlpha(1.0f);
			selectAllButton.setImageResource(R.drawable.ic_selectall_blue_24dp);
		} else {
			allSelected = false;
			selectAllButton.setAlpha(0.54f);
			selectAllButton.setImageResource(R.drawable.ic_selectall_black_24dp);
		}
	}

	/**
	 * Sets every item to the same selection state and updates the icon and count label directly,
	 * without counting; callers must refresh the list adapter.
	 */
	private void setAllSelected(boolean isChecked) {
		Logger.t(getClass().getSimpleName()).e("setAllSelected.isChecked:" + isChecked, new Object[0]);
		int len = MyApplication.scanProject.list.size();
		for (int i = 0; i < len; i++) {
			MyApplication.scanProject.list.get(i).isSelected = isChecked;
		}
		if (isChecked) {
			selectAllButton.setAlpha(1.0f);
			selectAllButton.setImageResource(R.drawable.ic_selectall_blue_24dp);
			selectedCountText.setText("选中了" + len + "项");
		} else {
			selectAllButton.setAlpha(0.54f);
			selectAllButton.setImageResource(R.drawable.ic_selectall_black_24dp);
			selectedCountText.setText("选中了" + 0 + "项");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_pictureBrowse_select :
				// The stored flag is flipped first so setAllSelected applies the new state, not
				// the old one.
				allSelected = !allSelected;
				setAllSelected(allSelected);
				listAdapter.notifyDataSetChanged();
				break;
			case R.id.iv_pictureBrowse_rotating :
				rotateSelected();
				break;
			case R.id.iv_pictureBrowse_more :
				// The chosen option comes back as a view id in the "result" extra under request
				// code 1024.
				intent = new Intent(this, PictureBrowseMoreActivity.class);
				intent.putExtra("isList", isListMode);
				startActivityForResult(intent, 1024);
				break;
			case R.id.bt_pictureBrowse_name :
				intent = new Intent(this, DialogRenameActivity.class);
				intent.putExtra("name", MyApplication.scanProject.name);
				startActivityForResult(intent, 1026);
				break;
			case R.id.iv_pictureBrowse_cut :
				// Clamps a stale index: with 3 pages and currentIndex 5 it becomes 2; with no
				// pages it becomes -1 and the method returns.
				if (currentIndex >= MyApplication.scanProject.list.size()) {
					currentIndex = MyApplication.scanProject.list.size() - 1;
				}
				if (currentIndex < 0)
					return;
				// Only the index is passed, so the cut screen works on the same shared list entry.
				intent = new Intent(this, PictureCutActivity.class);
				intent.putExtra("index", currentIndex);
				PictureBrowseActivity.this.startActivity(intent);
				break;
			case R.id.iv_pictureBrowse_fx :
				if (currentIndex >= MyApplication.scanProject.list.size()) {
					currentIndex = MyApplication.scanProject.list.size() - 1;
				}
				if (currentIndex < 0)
					return;
				intent = new Intent(this, PictureFxActivity.class);
				intent.putExtra("index", currentIndex);
				PictureBrowseActivity.this.startActivity(intent);
				break;
			case R.id.picture_back_arrowImage :
				onBackPressed();
				break;
			case R.id.iv_pictureBrowse_ocr: {
				// OCR is offered only while the login is valid; otherwise the login screen opens
				// instead.
				if (!AppPrefs.isLoginExpired()) {
					AnalyticsTracker.getInstance().sendEvent(getClass(), "17PDF_OCR", "BtnClick_Go_SubmitActivity", "PictureBrowseActivity");
					openActivity(OCRSubmitActivity.class);
				} else {
					openActivity(LoginActivity.class);
				}
			}break;

			case R.id.iv_pictureBrowse_share :
				shareButton.setAlpha(1.0f);
				intent = new Intent(this, ShareActivity.class);
				intent.putExtra("isList", isListMode);
				intent.putExtra("index", currentIndex);
				startActivityForResult(intent, 1025);
				break;
			case R.id.iv_pictureBrowse_delete :
				// List mode removes every selected item, walking backwards so a removal does not
				// shift the indexes still to be visited.
				if (isListMode) {
					int size = MyApplication.scanProject.list.size();
					ScanProjectItemInfo temp;
					for (int i = size - 1; i >= 0; i--) {
						if (MyApplication.scanProject.list.get(i).isSelected) {
							temp = MyApplication.scanProject.list.remove(i);
							// Removed items are only flagged in the database here; their files are
							// deleted later in saveAndExit.
							markDeleted(temp);
						}
					}
				} else {
					if (MyApplication.scanProject.list.size() > 0) {
						if (currentIndex >= MyApplication.scanProject.list.size()) {
							currentIndex = MyApplication.scanProject.list.size() - 1;
						}
						ScanProjectItemInfo temp = MyApplication.scanProject.list.remove(currentIndex);
						markDeleted(temp);
					}
				}
				// When the last page is gone the stored project row is deleted and the screen
				// closes without going through saveAndExit.
				if (MyApplication.scanProject.list.size() < 1) {
					if (MyApplication.scanProject._id >= 0l) {
						RecentAndScanDao.getInstance().deleteScanProject(MyApplication.scanProject._id);
					}
					finish();
					return;
				}

				Logger.t(getClass().getSimpleName()).e("onActivityResult.delete.len:" + MyApplication.scanProject.list.size(), new Object[0]);

				galleryAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				indexText.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());

				break;
			default :
				break;
		}
	}

	/*
	 * Saves the project and opens the scan file list.
	 */
	public void onBackPressed() {
		// saveAndExit finishes the activity after a successful save; if it returns early in list
		// mode with nothing selected, super.onBackPressed still runs.
		saveAndExit();
		BitmapCache2.clearAll();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1026 :
					// The rename dialog returns the new name in "result"; it is applied to the
					// shared project and saved by saveAndExit.
					String name = data.getStringExtra("result");
					Logger.t(getClass().getSimpleName()).e("name:" + name, new Object[0]);
					MyApplication.scanProject.name = name;
					nameButton.setText("" + name);
					break;
				case 1024 :
					switch (data.getIntExtra("result", 0)) {
						case R.id.tv_pictureBrowseMore_add :
							// Opens the picker without GIFs or camera, allowing up to 9 photos;
							// the paths come back under request code 512.
							intent = new Intent(this, PhotoPickerActivity.class);
							IntentExtras.putShowGif(intent, false);
							IntentExtras.putShowCamera(intent, false);
							IntentExtras.putMaxCount(intent, 9);
							startActivityForResult(intent, 512);
							
							break;
					
						case R.id.tv_pictureBrowseMore_cemera :
							BitmapCache2.clearAll();
							// The activity finishes whether or not the camera permission check
							// passes, without calling saveAndExit.
							if(PermissionChecker.getInstance().checkPermission(PictureBrowseActivity.this,Manifest.permission.CAMERA)){
								intent = new Intent(getBaseContext(), ScanActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent); // 重新进入 ScanActivity
							}
							finish();
							break;
						case R.id.tv_pictureBrowseMore_delete :
							// Same deletion rules as the delete button in onClick: backwards
							// removal of selected items in list mode, the clamped current item
							// otherwise.
							if (isListMode) {
								int size = MyApplication.scanProject.list.size();

								for (int i = size - 1; i >= 0; i--) {
									if (MyApplication.scanProject.list.get(i).isSelected) {
										ScanProjectItemInfo tempS = MyApplication.scanProject.list.remove(i);
										markDeleted(tempS);
									}
								}
							} else {
								if (MyApplication.scanProject.list.size() > 0) {
									if (currentIndex >= MyApplication.scanProject.list.size()) {
										currentIndex = MyApplication.scanProject.list.size() - 1;
									}
									ScanProjectItemInfo temp = MyApplication.scanProject.list.remove(currentIndex);
									markDeleted(temp);
								}
							}
							if (MyApplication.scanProject.list.size() < 1) {
								if (MyApplication.scanProject._id >= 0l) {
									RecentAndScanDao.getInstance().deleteScanProject(MyApplication.scanProject._id);
								}
								finish();
								return;
							}
							Logger.t(getClass().getSimpleName()).e("onActivityResult.delete.len:" + MyApplication.scanProject.list.size(), new Object[0]);

							galleryAdapter.notifyDataSetChanged();
							listAdapter.notifyDataSetChanged();
							indexText.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());

							break;
						default :
							break;
					}
					break;
				case 512:
					// Photo items are built on a new thread; bindToLifecycle ties the work to this
					// activity, and the progress dialog opens on subscribe and closes in
					// markCompleted or onError.
					io.reactivex.Observable.<Boolean>create(emitter -> loadSelectedPhotos(data,emitter))
							.compose(bindToLifecycle())
							.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.doOnSubscribe(disposable -> showProgress(disposable))
							.subscribe(new GuardedSubscriber<Boolean>() {
								@Override
								public void onComplete() {
									super.onComplete();
									if (null != listAdapter && null != indexText) {
										listAdapter.setItems(MyApplication.scanProject.list);
										galleryAdapter.notifyDataSetChanged();
										// Keeps the label up to and including the slash and
										// appends the new size: "2/3" with two photos added
										// becomes "2/5".
										String s = indexText.getText().toString().substring(0,indexText.getText().toString().indexOf("/") + 1) + MyApplication.scanProject.list.size();
										indexText.setText(s);
									}
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									PictureBrowseActivity.this.dismissDialog();
								}

								@Override
								protected void markCompleted() {
									super.markCompleted();
									PictureBrowseActivity.this.dismissDialog();
								}
							});
					break;
			
				default :
					break;
			}
		}
	}

	/**
	 * Runs on the background thread. Null data or a disposed emitter only completes; otherwise
	 * each path becomes a project item, and paths for which createProjectItem returns null are
	 * skipped.
	 */
	private static void loadSelectedPhotos(Intent data,ObservableEmitter<Boolean> emitter) throws Exception{
		if (emitter.isDisposed() || data == null) {
			emitter.onComplete();
			return;
		}
			ArrayList<String> filesArray = data.getStringArrayListExtra("SELECTED_PHOTOS");
			if (null != filesArray && !filesArray.isEmpty()) {
				ArrayList<ScanProjectItemInfo> items = new ArrayList<>();
				for (int i = 0; i < filesArray.size(); i++) {
					String path = filesArray.get(i);
					ScanProjectItemInfo temp = ImageTool.createProjectItem(path);
					if (temp != null) {
						items.add(temp);
					}
				}
				// The addAll is scheduled on the main thread, where the adapters read the shared
				// list, instead of changing the list from this thread.
				io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> MyApplication.scanProject.list.addAll(items));
				emitter.onNext(true);
			}
		emitter.onComplete();
	}

	private void showProgress(io.reactivex.disposables.Disposable disposable) throws Exception {
		showDialog(getString(R.string.processing), false, false);
	}
	
	/**
	 * Only items with a positive _id are flagged with isDelete = 1; items with no stored row are
	 * simply dropped from the list.
	 */
	private void markDeleted(ScanProjectItemInfo info) {
		if (info._id > 0l) {
			ContentValues cv = new ContentValues();
			cv.put("isDelete", 1);
			RecentAndScanDao.getInstance().updateScanProjectItem(info._id, cv);
		} 
	}
	
	/**
	 * Removes the database row when _id is 0 or more, then deletes the cut-effect, cut and effect
	 * variants and the original image, evicting each path from the thumbnail cache.
	 */
	private void deleteFiles(ScanProjectItemInfo info) {
		if (info._id >= 0l) {
			RecentAndScanDao.getInstance().deleteScanProjectItem(info._id);
		} 
		
		File file = new File(info.path + ".cut.effect");
		if (file.exists()) {
			file.delete();
			BitmapCache2.getInstance().getThumbnailCache().remove(file.getAbsolutePath());
		}
		file = new File(info.path + ".cut");
		if (file.exists()) {
			file.delete();
			BitmapCache2.getInstance().getThumbnailCache().remove(file.getAbsolutePath());
		}
		file = new File(info.path + ".effect");
		if (file.exists()) {
			file.delete();
			BitmapCache2.getInstance().getThumbnailCache().remove(file.getAbsolutePath());
		}
		file = new File(info.path);
		if (file.exists()) {
			file.delete();
			BitmapCache2.getInstance().getThumbnailCache().remove(file.getAbsolutePath());
		}
	}

	/**
	 * Moves an item's image and its sidecar files from the temp projects directory to the scan
	 * projects directory. The sidecars are looked up by the original file name in the temp
	 * directory, even after info.path has been updated.
	 */
	private void moveFilesToStorage(ScanProjectItemInfo info) {
		currentFile = new File(info.path);
		// The original is moved only if it is still in the temp directory and no file of that name
		// exists in storage; info.path changes only when renameTo succeeds.
		if (currentFile.exists() && currentFile.getParent().equals(AppDirectories.getTempProjectsDir().getAbsolutePath())) {
			tempFile = new File(AppDirectories.getScanProjectsDir(), currentFile.getName());
			if (!tempFile.exists()) {
				if (currentFile.renameTo(tempFile)) {
					info.path = tempFile.getAbsolutePath();
				}
			} 
		}
		// A new effect file replaces any stored one; with no new effect and typeMdy 1280 or 1281,
		// the stored effect file is deleted.
		effectFile = new File(AppDirectories.getTempProjectsDir(), currentFile.getName() + ".effect");
		if (effectFile.exists()) {
			tempFile = new File(AppDirectories.getScanProjectsDir(), effectFile.getName());
			if (tempFile.exists()) {
				tempFile.delete();
			}
			effectFile.renameTo(tempFile);
		} else {
			if (info.typeMdy == 1280 || info.typeMdy == 1281) {
				tempFile = new File(AppDirectories.getScanProjectsDir(), effectFile.getName());
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		
		cutFile = new File(AppDirectories.getTempProjectsDir(), currentFile.getName() + ".cut");
		// A new cut file sets isCutMdy and isCut to 1 and replaces the stored cut; with none and
		// isCutMdy 2, the stored cut file is deleted.
		if (cutFile.exists()) {
			info.isCutMdy = 1;
			info.isCut = 1;
			tempFile = new File(AppDirectories.getScanProjectsDir(), cutFile.getName());
			if (tempFile.exists()) {
				tempFile.delete();
			}
			cutFile.renameTo(tempFile);
		} else {
			if (info.isCutMdy == 2) {
				info.isCutMdy = 2;
				info.isCut = 2;
				tempFile = new File(AppDirectories.getScanProjectsDir(), cutFile.getName());
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		cutEffectFile = new File(AppDirectories.getTempProjectsDir(), currentFile.getName() + ".cut.effect");
		if (cutEffectFile.exists()) {
			if (cutEffectFile.getParent().equals(AppDirectories.getTempProjectsDir().getAbsolutePath())) {
				tempFile = new File(AppDirectories.getScanProjectsDir(), cutEffectFile.getName());
				if (tempFile.exists()) {
					tempFile.delete();
				}
				cutEffectFile.renameTo(tempFile);
			} 
		} else {
			// With no new cut-effect file and isCutMdy 2, a stored cut-effect file is deleted as
			// well.
			if (info.isCutMdy == 2) {
				tempFile = new File(AppDirectories.getScanProjectsDir(), cutEffectFile.getName());
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
	}

	/**
	 * List mode rotates the selected items, gallery mode with project rotation "Single" rotates
	 * only the current page, and any other case rotates all pages. Adapters are refreshed only if
	 * something turned.
	 */
	private void rotateSelected() {
		boolean isRotated = false;
		int size = 0;
		if (isListMode) {
			size = MyApplication.scanProject.list.size();
			for(int i = 0; i < size; i++){
				ScanProjectItemInfo info = MyApplication.scanProject.list.get(i);
				if(info.isSelected){
					rotateItem(info);
					isRotated = true;
				}
			}
		} else if (!StringUtils.isEmpty(MyApplication.scanProject.rotation)
				&& MyApplication.scanProject.rotation.equals("Single")) {
			rotateItem(MyApplication.scanProject.list.get(currentIndex));
			isRotated = true;
		} else {
			size = MyApplication.scanProject.list.size();
			for(int i = 0; i < size; i++){
				ScanProjectItemInfo info = MyApplication.scanProject.list.get(i);
				rotateItem(info);
				isRotated = true;
			}
		}
		if (isRotated) {
			listAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
		}
	}

	private void rotateItem(ScanProjectItemInfo info) {
		// The thumbnail is rotated by the current degree first, so its height is the width the
		// image will have after the next 90 degree turn.
		Bitmap bitmap = BitmapCache2.getInstance().loadThumbnail(info.path, 1);
		bitmap = ImageTool.rotateBitmap(bitmap, info.degree);
		
		if (bitmap == null) {
			return;
		}
		
		// turn the crop points by 90 degrees together with the image
		int width = bitmap.getHeight();
		PointF[] points = new PointF[4];
		PointF[] pointfs = new PointF[4];
		pointfs[0] = new PointF();
		pointfs[1] = new PointF();
		pointfs[2] = new PointF();
		pointfs[3] = new PointF();
		int lens = info.pfs.length;
		for (int i = 0; i < lens; i++) {
			// Each point (x, y) maps to (height - y, x), a clockwise quarter turn: with height
			// 100, (10, 20) becomes (80, 10).
			pointfs[i].x = width - info.pfs[i].y;
			pointfs[i].y = info.pfs[i].x;
		}
		// The corners are shifted by one place so that the new first corner is the old last
		// corner.
		points[0] = pointfs[3];
		points[1] = pointfs[0];
		points[2] = pointfs[1];
		points[3] = pointfs[2];

		info.pfs = points;
		info.pfsMdy = points.clone();
		// The degree wraps at 360: 270 becomes 0.
		info.degree = (info.degree + 90) % 360;
	}

	/**
	 * Moves kept files to storage, saves the project and its page order, deletes flagged files,
	 * then opens the scan file list and finishes.
	 */
	private void saveAndExit() {
		StringBuilder sb = new StringBuilder();
		int len = MyApplication.scanProject.list.size();
		int selectedNum = 0;
		for (int i = 0; i < len; i++) {
			ScanProjectItemInfo info = MyApplication.scanProject.list.get(i);
			if (isListMode) {
				if (info.isSelected) {
					selectedNum++;
					moveFilesToStorage(info);
				}
			} else {
				moveFilesToStorage(info);
			}
		}
		
		// In list mode with nothing selected, the method toasts and returns before saving; since
		// nothing was selected, no files were moved.
		if (isListMode && selectedNum == 0) {
			ToastUtils.show(this, R.string.no_selected_prcture);
			return;
		}
		
		RecentAndScanDao.getInstance().saveScanProject(MyApplication.scanProject);

		// The sort string is built after saveScanProject and lists _id values in display order
		// with a trailing comma, such as "12,15,9,".
		for (int i = 0; i < len; i++) {
			ScanProjectItemInfo info = MyApplication.scanProject.list.get(i);
			if (isListMode) {
				if (info.isSelected) {
					sb.append(info._id).append(",");
				}
			} else {
				sb.append(info._id).append(",");
			}
		}

		MyApplication.scanProject.sort = sb.toString();
		ContentValues cv = new ContentValues();
		cv.put("sort", MyApplication.scanProject.sort);
		// The returned value decides the toast shown when fromPictureCut is set: 0 or more counts
		// as success.
		long sum = RecentAndScanDao.getInstance().updateScanProject(MyApplication.scanProject._id, cv);

		MyApplication.scanProject.clean();
		// Files of every item flagged as deleted are removed here, after the project has been
		// saved.
		List<ScanProjectItemInfo> list = RecentAndScanDao.getInstance().getDeletedScanProjectItems();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ScanProjectItemInfo info = list.get(i);
			deleteFiles(info);
		}

		if (fromPictureCut) {
			if (sum >= 0l) {
				ToastUtils.show(PictureBrowseActivity.this, R.string.scan_save_success);
			} else {
				ToastUtils.show(PictureBrowseActivity.this, R.string.scan_save_faild);
			}
		}
		
		AppUtils.startActivityClass(this, ScanFileListActivity.class);
		
		// Passes the launch origin on to listeners once the file list has been started.
		MessageEvent<Boolean> is_from_scan_fragment = new MessageEvent<>("isFromScanFragment", fromScanFragment);
		EventBusHelper.getInstance().post(is_from_scan_fragment);
		
		finish();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes both views on return, so changes made to the shared list while another screen
		// was on top are shown.
		galleryAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		// Clears the bitmap cache and unregisters from EventBus so this activity receives no
		// further events.
		BitmapCache2.clearAll();
		EventBusHelper.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case 145 :
				break;
			// Sent by toggleItemSelected after an item's selection flips; recounts the selection
			// and redraws the list.
			case 1027 :
				clearFragments();
				listAdapter.notifyDataSetChanged();
				
				break;
			default :
				break;
		}
	}
	
	/**
	 * Delivered on the main thread, so reading the shared list and currentIndex here happens on
	 * the same thread that changes them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null)
            return;
        String tag = event.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Answers an OCR request tagged "ocr_send_imgbytes" with payload "send_imgbytes" by
        // reading the current page's file and posting the bytes back.
        if ("ocr_send_imgbytes".equalsIgnoreCase(tag)) {
            try {
                String code = (String) event.getEvent();
                if ("send_imgbytes".equalsIgnoreCase(code)) {
                    byte[] buff = FileUtils.readFileBytes(MyApplication.scanProject.list.get(currentIndex).path);
                    handler.post(() -> sendImageBytes(buff));
                }

            } catch (IOException e) {
                // A read failure is only printed, so no reply event is posted for that request.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the image bytes under the tag "ocr_imgbytes_sended" for the OCR screen to pick up.
     */
    private static void sendImageBytes(byte[] buff) {
        EventBusHelper.getInstance().post(new MessageEvent<>("ocr_imgbytes_sended",buff));

    }
}
