/*
 * Drives a local file list screen. initData creates the loader and loads the app directory,
 * loadFiles streams the loader's results onto the main thread, and updateFileList builds the
 * adapter on the first result and refills it after that. The sort and filter popups call back into
 * applySort and applyFiltrate, which pass the choice to both the view and the adapter. Selection
 * actions such as upload, share, zip, rename, info, delete, copy, move and convert read the
 * adapter's selected items, and onMessageEvent reaches most of them by event tag. Copy and move
 * run on TaskExecutor and return to the UI thread through the stored activity; detachView nulls
 * the loader and activity, so most entry points first check attachment or those fields.
 */
package com.briribex.pdfreader.screen.datacloud.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.controller.FolderCreator;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.UploadingInfo;
import com.briribex.pdfreader.screen.activity.DirChooseActivity;
import com.briribex.pdfreader.screen.datacloud.adapter.LocalFileAdapter;
import com.briribex.pdfreader.screen.datacloud.contract.FileListContract;
import com.briribex.pdfreader.screen.datacloud.controller.LocalFileLoader;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogZipFileActivity;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.utils.AppUtils;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import briribex.kmdatacenter.api.request.GuardedSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云文档的本地文件列表Presenter
 */
public class CloudFilePresenter extends BasePresenter<FileListContract.View2> {

	/**
	 * Built by the first updateFileList call that finds the view attached, so it stays null until
	 * a load succeeds; that is why many actions check it before use.
	 */
	private LocalFileAdapter adapter;
	private SortPopupWindowControler sortPopup;
	private FiltratePopupWindowControler filtratePopup;
	private Activity activity;
	/**
	 * Last filter chosen while an adapter existed; both NULL and ALL make refreshList reload from
	 * disk instead of re-filtering.
	 */
	private FiltratePopupWindowControler.FiltrateBy filtrateBy = FiltratePopupWindowControler.FiltrateBy.NULL;
	/**
	 * Owns the current directory path; set in initData and nulled in detachView, so a later
	 * loadFiles stream drops it at its first filter and emits nothing.
	 */
	private LocalFileLoader localFileModel;

	@Override
	public void initData() {
		// Kept for runOnUiThread and dialogs raised from background work; cleared by detachView.
		activity = getView().getHostActivity();
		localFileModel = new LocalFileLoader();
		// Calls getView() at once through loadFiles, so initData needs an attached view.
		loadFiles(StoragePaths.getAppDirectory());
		// Each popup delivers the user's choice through a method reference to one of the private
		// apply methods below.
		sortPopup = new SortPopupWindowControler(mContext, this::applySort, "SORT_PDF_FILE");
		filtratePopup = new FiltratePopupWindowControler(mContext, this::applyFiltrate);

	}

	/**
	 * The view is told even before any load; the adapter is sorted only once the first result has
	 * created it.
	 */
	private void applySort(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
		if (isViewAttached()) {
			getView().applySort(sortBy, sortType);
		}

		if (adapter != null) {
			adapter.sortFiles(sortBy, sortType);
		}
	}

	/**
	 * The filter is stored only when an adapter exists, so a filter chosen before the first load
	 * has no effect on refreshList.
	 */
	private void applyFiltrate(FiltratePopupWindowControler.FiltrateBy filtrateBy) {
		if (isViewAttached()) {
			getView().applyFiltrate(filtrateBy);
		}

		if (adapter != null) {
			this.filtrateBy = filtrateBy;
			adapter.filterFiles(filtrateBy);
		}
	}

	public String getCurrentPath() {
		return localFileModel.getCurrentPath();
	}

	/**
	 * A null or empty list sets the view's refreshing flag to true, a non-empty one sets it to
	 * false. The first attached call builds the adapter and gives the list to the view; later
	 * calls replace the adapter's list and clear its search state.
	 */
	public void updateFileList(List<LocalFileBean> files) {
		if (files != null && files.size() > 0) {
			showEmptyState(false);
		} else {
			showEmptyState(true);
		}
		// If the view is detached when the first result arrives, no adapter is built and the next
		// result tries again.
		if (adapter == null) {
			if (isViewAttached()) {
				adapter = new LocalFileAdapter(mContext, this, files, false);
				getView().hideLoading();
				getView().showLocalFiles(files);
			}
		} else {
			adapter.setFileList(files);
			adapter.clearSearch();
		}
	}

	public LocalFileAdapter getAdapter() {
		return adapter;
	}

	/**
	 * With no real filter (NULL or ALL) the current directory is reloaded and the popup's choices
	 * are cleared; with a specific filter only the adapter's current list is re-filtered, and
	 * nothing happens without an adapter.
	 */
	public void refreshList() {
		if (!isViewAttached() || localFileModel == null) {
			return;
		}
		if (filtrateBy == FiltratePopupWindowControler.FiltrateBy.NULL || filtrateBy == FiltratePopupWindowControler.FiltrateBy.ALL) {
			loadFiles(localFileModel.getCurrentPath());
			filtratePopup.clearAll();
		} else if (adapter != null) {
			adapter.filterFiles(filtrateBy);
			getView().showEmpty();
		}
	}

	/**
	 * Wrapping the loader in a one-item stream makes the null and attach checks run at
	 * subscription time. flatMap hands off to the loader, results arriving after detach are
	 * dropped, and the rest are bound to the view's lifecycle and delivered on the main thread.
	 * The loading indicator shows on subscribe.
	 */
	public void loadFiles(final String path) {
		Observable.just(localFileModel).filter(model -> model != null && isViewAttached()).flatMap(model -> model.loadFiles(path)).filter(result -> isViewAttached()).compose(getView().bindLifecycle()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> {
			if (isViewAttached()) {
				getView().showLoading();
			}
		}).subscribe(new GuardedSubscriber<List<LocalFileBean>>() {
			@Override
			public void onNext(List<LocalFileBean> localFileBeen) {
				super.onNext(localFileBeen);
				if (!isViewAttached() || localFileModel == null) {
					return;
				}

				// The shown path is read back from the loader rather than taken from the argument.
				getView().showPath(localFileModel.getCurrentPath());
				updateFileList(localFileBeen);
			}

			// showEmpty is called on completion whether or not any list was delivered.
			@Override
			protected void markCompleted() {
				super.markCompleted();
				if (isViewAttached()) {
					getView().showEmpty();
				}
			}
		});
	}

	/**
	 * The keyword goes to loadFiles in place of a path, so the loader alone decides how it is
	 * read.
	 */
	public void searchFiles(final String keywording) {
		if (isViewAttached()) {
			loadFiles(keywording);
		}
	}

	/**
	 * Only maps the empty flag onto the view's refreshing state; nothing else is shown or hidden
	 * here.
	 */
	public void showEmptyState(boolean isEmpty) {
		if (isViewAttached()) {
			getView().setRefreshing(isEmpty);

		}
	}

	/**
	 * Description 对Item进行上传
	 */
	public void uploadFile(LocalFileBean info) {
		// An expired login only opens LoginActivity. Otherwise the upload record is saved first,
		// so it stays stored even when the network check fails and only a toast appears; with a
		// network and an attached view the upload service starts and the view is backed out.
		if (AppPrefs.isLoginExpired()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else {
			File file = new File(info.getAbsolutePath());
			UploadingInfo uploadingInfo = new UploadingInfo();
			uploadingInfo.setAbsolutePath(file.getAbsolutePath());
			uploadingInfo.setFileName(file.getName());
			uploadingInfo.setId(info.getId());
			uploadingInfo.setLocalModifyTime(info.getLocalModifyTime());
			uploadingInfo.setAccount(AppPrefs.getAccount());
			uploadingInfo.setUploadState("5");
			UploadingInfoDao.saveUpload(uploadingInfo);
			if (NetworkUtils.isNetworkConnected(mContext) && isViewAttached()) {
				AppUtils.startUpLoadService(mContext);
				getView().onBackPressed();
			} else {
				ToastUtils.show(mContext, R.string.net_work_disable);
			}

		}
	}

	public void openFile(File file) {
		if (isViewAttached()) {
			getView().openFolder(file);
		}
	}

	public void reloadFiles() {
		// A refresh posted by a copy or move may run after detachView.
		if (!isViewAttached()) {
			return;
		}
		loadFiles(getCurrentPath());
	}

	@Override
	public void detachView() {
		// Runs after the base detach so pending loads and background copy or move completions see
		// null and stop.
		super.detachView();
		localFileModel = null;
		activity = null;
	}

	public void showFileInfo(LocalFileBean file) {
		if (isViewAttached()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// 将布局文件转为view
			View fileInfo = LayoutInflater.from(mContext).inflate(R.layout.dialog_documenthint, null);
			TextView tv_name = (TextView) fileInfo.findViewById(R.id.dialog_decivicesfolod_name);
			TextView tv_path = (TextView) fileInfo.findViewById(R.id.dialog_decivicesfolod_location);
			TextView tv_time = (TextView) fileInfo.findViewById(R.id.dialog_decivicesfolod_time);
			String nameStr = file.getFileName();
			String pathStr = file.getAbsolutePath();
			// The modify time is divided by 1000 and passed as a string; for example 1500000
			// becomes "1500" before formatting.
			String timeStr = StringUtils.formatTime("" + file.getLocalModifyTime() / 1000L);
			tv_name.setText(nameStr);
			tv_path.setText(pathStr);
			tv_time.setText(timeStr);
			builder.setView(fileInfo);
			builder.show();
		}
	}

	public void showSortPopup() {
		if (isViewAttached()) {
			getView().showSortPopup(sortPopup);
		}
	}

	public void showFiltratePopup() {
		if (isViewAttached()) {
			getView().showFiltratePopup(filtratePopup);
		}
	}

	/**
	 * Selection turns on and swipe turns off, and an event asks for the bottom tab layout to be
	 * hidden; exitEditMode posts the opposite.
	 */
	public void enterEditMode() {
		if (isViewAttached() && adapter != null) {
			getView().setEditMode(true);
			adapter.setSelectMode(true);
			adapter.setSwipeEnabled(false);
			EventBusHelper.getInstance().post(new MessageEvent<>("is_Show_Bottom_TabLayout", false));
		}
	}

	public void exitEditMode() {
		if (!isViewAttached() || adapter == null) {
			return;
		}
		getView().setEditMode(false);
		adapter.setSelectMode(false);
		// Clearing every selection and the view's select-all state here means the next
		// enterEditMode starts with nothing selected.
		adapter.selectAll(false);
		adapter.setSwipeEnabled(false);  // 保持禁用，常态仍然保持不可滑动
		getView().setSelectAll(false);

		EventBusHelper.getInstance().post(new MessageEvent<>("is_Show_Bottom_TabLayout", true));
	}


	public void selectAll(boolean selectAll) {
		if (isViewAttached()) {
			// Shows the label of the opposite action, select_all_not after selecting all, then
			// updates the adapter if one exists.
			getView().showErrorMessage(selectAll ? mContext.getString(R.string.select_all_not) : mContext.getString(R.string.select_all));
			if (adapter != null) {
				adapter.selectAll(selectAll);
			}
		}
	}

	public void zipFiles(final ArrayList<LocalFileBean> itemList) {
		// Picks the first free name in the current directory: Archive.zip, then Archive(1).zip,
		// Archive(2).zip and so on. With Archive.zip and Archive(1).zip present, the result is
		// Archive(2).zip.
		File zipFile = new File(getCurrentPath(), "Archive.zip");
		if (zipFile.exists()) {
			int index = 1;
			while (true) {
				String newName = "Archive(" + index + ").zip";
				zipFile = new File(getCurrentPath(), newName);

				if (!zipFile.exists()) {
					break;
				}
				index++;
			}
		}
		String zipName = zipFile.getAbsolutePath();
		ArrayList<String> pathList = new ArrayList<>();

		// The zipping is left to DialogZipFileActivity, which receives the absolute source paths
		// and the chosen zip path.
		Intent intent = new Intent(mContext, DialogZipFileActivity.class);
		for (LocalFileBean cloudFileInfo : itemList) {
			pathList.add(cloudFileInfo.getAbsolutePath());
		}
		intent.putStringArrayListExtra("files", pathList);
		intent.putExtra("zipName", zipName);
		mContext.startActivity(intent);
	}

	public void uploadSelected() {
		if (!isViewAttached()) {
			return;
		}
		if (AppPrefs.isLoginExpired()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else {
			//  == 1 只有在login有效的时候才会有上传的
			List<LocalFileBean> files = adapter.getFileList();
			// A single selection goes to uploadFile; otherwise a record is saved for each selected
			// row and the service starts once.
			if (adapter.selectedPositions.size() == 1) {
				uploadFile(adapter.getSelectedFiles().get(0));}
			else{
                for (int i = 0; i < files.size(); ++i) {
                    // Selection keys are decimal strings of list positions, so position 3 is
                    // looked up as "3" against the adapter's current list order.
                    if (adapter.selectedPositions.containsKey("" + i)) {
                        LocalFileBean file = files.get(i);

                        File f = new File(file.getAbsolutePath());
                        UploadingInfo uploadingInfo = new UploadingInfo();
                        uploadingInfo.setAbsolutePath(f.getAbsolutePath());
                        uploadingInfo.setFileName(f.getName());
                        uploadingInfo.setId(file.getId());
                        uploadingInfo.setLocalModifyTime(file.getLocalModifyTime());
                        uploadingInfo.setAccount(AppPrefs.getAccount());
                        uploadingInfo.setUploadState("5");
                        UploadingInfoDao.saveUpload(uploadingInfo);
                    }
                }
                // The records are already saved when this check fails, so only a toast is shown.
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    AppUtils.startUpLoadService(mContext);
                    getView().onBackPressed();
                } else {
                    ToastUtils.show(mContext, R.string.net_work_disable);
                }
            }
        }
	}

	public void deleteSelected() {
		// At least one selection is required; the adapter owns the confirmation dialog.
		if (adapter != null && adapter.selectedPositions.size() >= 1) {
			ArrayList<LocalFileBean> deleteFiles = adapter.getSelectedFiles();
			adapter.showDeleteDialog(deleteFiles);
		}
	}

	public void showSelectedInfo() {
		// Info is shown only when exactly one item is selected.
		if (adapter != null  && adapter.selectedPositions.size() == 1) {
			ArrayList<LocalFileBean> files = adapter.getSelectedFiles();
			showFileInfo(files.get(0));
		}
	}

	public void zipSelected() {
		if (adapter != null  && adapter.selectedPositions.size() >= 1) {
			ArrayList<LocalFileBean> files = adapter.getSelectedFiles();
			zipFiles(files);
		}
	}

	public void renameSelected() {
		// Forwards the single selected file to the view's openFolder; this method does no renaming
		// itself.
		if (adapter != null  && adapter.selectedPositions.size() == 1) {
			ArrayList<LocalFileBean> fileRename = adapter.getSelectedFiles();
			LocalFileBean fileBeanRename = fileRename.get(0);
			File newFile = new File(fileBeanRename.getAbsolutePath());
			openFile(newFile);
		}
	}

	public void copySelected() {
		if (!isViewAttached()) {
			return;
		}
		// Only the app directory's access is checked before the target folder is picked in
		// DirChooseActivity.
		File currentDir = new File(StoragePaths.getAppDirectory());
		if (checkDirChooseTarget(currentDir)) {
			Intent intentCopy = new Intent(mContext, DirChooseActivity.class);
			intentCopy.putExtra("PDF_COPY_OR_MOVE_TYPE", "17PDF_COPY");
			mContext.startActivity(intentCopy);
		}
	}


	public void copySelectedAndRemove() {
		if (!isViewAttached()) {
			return;
		}
		File currentDir = new File(StoragePaths.getAppDirectory());
		if (checkDirChooseTarget(currentDir)) {
			Intent intentCopy = new Intent(mContext, DirChooseActivity.class);
			intentCopy.putExtra("PDF_COPY_OR_MOVE_TYPE", "17PDF_COPY");
			// Same as copySelected, with a REMOVE_SELECT flag added for DirChooseActivity.
			intentCopy.putExtra("REMOVE_SELECT",true);
			mContext.startActivity(intentCopy);
		}
	}




	/**
	 * Passes if the directory is readable or writable. On failure the dialog is posted to the
	 * activity's UI thread, so this can be called off the main thread; a detached view skips the
	 * dialog and returns true.
	 */
	public boolean checkDirChooseTarget(File dir) {
		boolean canOp = FileUtils.canRead(dir) || FileUtils.canWrite(dir);
		if (!canOp && isViewAttached()) {
			activity.runOnUiThread(this::showMoveErrorDialog);
			return false;
		}
		return true;
	}

	private void showMoveErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.fileManager_error_tip).setCancelable(true).setMessage(R.string.fileManager_error_tip_conent).setPositiveButton(R.string.okay, (dialog, which) -> dialog.dismiss());
		AlertDialog alert = builder.create();
		alert.show();
	}


	public void moveFilesTo(final String target) {
		// doMoveFiles runs on a worker thread. It checks that the target is writable, copies the
		// selected files there, and, if the view is still attached, leaves edit mode and reloads
		// on the UI thread.
		TaskExecutor.getInstance().execute(() -> doMoveFiles(target));
	}

	private void doMoveFiles(final String target) {

		if (!checkPasteTarget(new File(target))) {
			return;
		}
		ArrayList<LocalFileBean> toMoveFiles = adapter.getSelectedFiles();
		List<File> files = new ArrayList<File>();
		for (LocalFileBean item : toMoveFiles) {
			files.add(new File(item.getAbsolutePath()));
		}
		FileUtils.copyFilesToDirectory(mContext, null, files, target);
		// The activity is read once into a local so that a detachView nulling the field cannot
		// change it between the check and the call.
		final Activity host = activity;
		if (isViewAttached() && host != null) {
			host.runOnUiThread(this::refreshAfterMove);
		}
	}

	private void refreshAfterMove() {
		exitEditMode();
		reloadFiles();
	}



	public void copyFilesTo(final String target) {
		// Same flow as moveFilesTo but through copyFilesInBackground, which also receives the
		// fileManager_fuben string.
		TaskExecutor.getInstance().execute(() -> doCopyFiles(target));
	}

	private void doCopyFiles(final String targetPathStr) {
		if (!checkPasteTarget(new File(targetPathStr))) {
			return;
		}
		ArrayList<LocalFileBean> toCopyFiles = adapter.getSelectedFiles();
		List<File> files = new ArrayList<File>();
		for (LocalFileBean item : toCopyFiles) {
			files.add(new File(item.getAbsolutePath()));
		}
		FileUtils.copyFilesInBackground(null, files, targetPathStr, mContext.getResources().getString(R.string.fileManager_fuben));
		final Activity host = activity;
		if (isViewAttached() && host != null) {
			host.runOnUiThread(this::refreshAfterCopy);
		}
	}

	private void refreshAfterCopy() {
		exitEditMode();
		reloadFiles();
	}

	/**
	 * Only write access counts here, unlike checkDirChooseTarget. Failure shows the dialog on the
	 * UI thread and returns false; a detached view or null activity returns true.
	 */
	public boolean checkPasteTarget(File destFolder) {
		boolean canOp = FileUtils.canWrite(destFolder);
		final Activity host = activity;
		if (!canOp && isViewAttached() && host != null) {
			host.runOnUiThread(this::showCopyErrorDialog);
			return false;
		}
		return true;
	}

	private void showCopyErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.fileManager_error_tip).setCancelable(true).setMessage(R.string.fileManager_error_tip_conent).setPositiveButton(R.string.okay, (dialog, which) -> dialog.dismiss());
		AlertDialog alert = builder.create();
		alert.show();
	}



	public void moveSelected() {
		File currentDir = new File(StoragePaths.getAppDirectory());
		if (checkDirChooseTarget(currentDir)) {
			Intent intentMove = new Intent(mContext, DirChooseActivity.class);
			intentMove.putExtra("PDF_COPY_OR_MOVE_TYPE", "17PDF_MOVE");
			mContext.startActivity(intentMove);
		}

	}

	public void moveSelectedAndRemove() {
		File currentDir = new File(StoragePaths.getAppDirectory());
		if (checkDirChooseTarget(currentDir)) {
			Intent intentMove = new Intent(mContext, DirChooseActivity.class);
			intentMove.putExtra("PDF_COPY_OR_MOVE_TYPE", "17PDF_MOVE");
			// Same as moveSelected, with a REMOVE_SELECT flag added for DirChooseActivity.
			intentMove.putExtra("REMOVE_SELECT",true);
			mContext.startActivity(intentMove);
		}

	}

	public void convertSelected() {
		ArrayList<LocalFileBean> files = adapter.getSelectedFiles();
		// Only a single selection is converted; names ending in zip or the webp type get a toast
		// instead.
		if(files.size() == 1){
			String filename = files.get(0).getFileName();
			if(filename.endsWith("zip") || filename.endsWith(FileTypes.webpType)){
				ToastUtils.show(mContext ,"该格式不支持转档");
			}else{
				convertFiles(files);
			}
		}
	}

	public void convertFiles(List<LocalFileBean> fileList) {
		// An expired login opens LoginActivity; otherwise an analytics event is sent and the list
		// goes to AppUtils.showFileList.
		if (AppPrefs.isLoginExpired()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else {
			AnalyticsTracker.getInstance().sendEvent(this.getClass(), "17PDF_CONVERT", "BtnClick_convertpage", "convert_page_gav3v00");
			AppUtils.showFileList(fileList);
		}
	}

	public void shareSelected() {
		if ( adapter != null  && adapter.selectedPositions.size() == 1) {
			ArrayList<LocalFileBean> files = adapter.getSelectedFiles();
			LocalFileBean shareFile = files.get(0);
			File file = new File(shareFile.getAbsolutePath());
			// The type follows the extension; an unknown one is shared as */*.
			String name = file.getName();
			// For "Report.PDF" the extension is "pdf"; a name with no dot uses the whole name as
			// its extension, because lastIndexOf returns -1.
			String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			AppUtils2.shareFile(mContext, mContext.getResources().getString(R.string.fileManager_share), mime != null ? mime : "*/*", file);
		}
	}

	public void postMultiFileCount(int len) {
		EventBusHelper.getInstance().post(new MessageEvent<Integer>("PDF_MASSAGE_MULTI_FILE", len));
	}

	public void openCurrentDir() {
		if (!isViewAttached() || localFileModel == null) {
			return;
		}
		FolderCreator.createFolderDialog(mContext, new File(localFileModel.getCurrentPath()));
	}

	/**
	 * Replaces the adapter's whole list with the given one; ignored before the first load.
	 */
	public void setFiles(List<LocalFileBean> filesToRemove) {
		if (adapter != null) {
			adapter.setFileList(filesToRemove);
		}
	}

	public void postSearch() {
		if (adapter != null) {
			EventBusHelper.getInstance().post(new MessageEvent<>("RX_PDF_SEARCH", adapter));
		}
	}

	/**
	 * Description 与EventBus通信
	 */
	public void onMessageEvent(MessageEvent event) {
		// Tags are matched ignoring case. Document_files reloads unless a search is active, and
		// PDF_SEARCH_CANCEL reloads when its payload is true.
		String tag = event.getTag();
		if ("Document_files".equalsIgnoreCase(tag)) {
			if (adapter != null && !adapter.isSearching()) {
				loadFiles(getCurrentPath());
			}
		} else if ("PDF_SEARCH_CANCEL".equalsIgnoreCase(tag)) {
			// The Boolean and String casts below throw if a payload has another type, and unboxing
			// or switching on a null payload throws too.
			boolean isSearching = (Boolean) event.getEvent();
			if (isSearching) {
				reloadFiles();
			}
		} else if ("PDF_LOCAL_REMOVE_SELECT".equalsIgnoreCase(tag)) {
			boolean isRemoveSelect = (Boolean) event.getEvent();
			if (adapter != null && isRemoveSelect) {
				adapter.clearSelection();
			}
		} else if ("change_document_menu".equalsIgnoreCase(tag)) {
			boolean isDocument_Folder = (Boolean) event.getEvent();
			if (isDocument_Folder && isViewAttached()) {
				getView().onFolderChanged();
			}
		} else if ("PDF_FILE_MANGE_STATE".equalsIgnoreCase(tag)) {
			String businessStringTag = (String) event.getEvent();
			// Maps each bottom-bar action name to its selection handler; unknown names are
			// ignored.
			switch (businessStringTag) {
				case "FileMangeUpload":
					uploadSelected();
					break;
				case "FileMangeShare":
					shareSelected();
					break;
				case "FileMangeConvert":
					convertSelected();
					break;
				case "FileMangeMove":
					moveSelected();
					break;
				case "FileMangeCopy":
					copySelected();
					break;
				case "FileMangeRename":
					renameSelected();
					break;
				case "FileMangeZip":
					zipSelected();
					break;
				case "FileMangeInfo":
					showSelectedInfo();
					break;
				case "FileMangeDelete":
					deleteSelected();
					break;

				default:
					break;
			}
		}
	}

}
