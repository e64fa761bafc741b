/*
 * Shows a folder listing in a fragment and acts as the view half of an MVP pair. Taps on the sort,
 * filter, manage, cancel and select-all controls and on breadcrumb items are forwarded to a
 * CloudFilePresenter, which calls back into the View2 methods to set the adapter, breadcrumb path,
 * toolbar icons and edit mode. The fragment registers with an event bus in onCreate and
 * unregisters in onDestroy, and onMessageEvent turns tagged bus messages into presenter calls.
 * isManageMode, isAllSelected and currentPath are shared by the click handlers, showPath,
 * setEditMode and onLoadReset, which uses them to decide what a back press does. Every presenter
 * call casts the inherited presenter field, so newPresenter must keep returning a
 * CloudFilePresenter.
 */
package com.briribex.pdfreader.screen.datacloud.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.BackPressedManager;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.contract.FileListContract;
import com.briribex.pdfreader.screen.datacloud.presenter.CloudFilePresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.view.activity.TaskManagementActivity;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.screen.main.widget.RenameFileDialog;
import com.briribex.pdfreader.utils.file.ResultCallback;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;
import com.briribex.pdfreader.widget.recyclerview.b.ScaleItemAnimator;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter comes from loadDataIfVisible, which delegates to newPresenter, so a subclass can
 * swap the presenter by overriding that one method.
 */
public class CloudFileFragment extends MvpFragment implements FileListContract.View2 {

    /**
     * Scrolled in showPath so that the deepest breadcrumb item is in view.
     */
    private HorizontalScrollView mPathScrollView;
    /**
     * Holds one inflated item per breadcrumb segment; onLoadReset treats more than one child as
     * being below the root folder.
     */
    private LinearLayout mPathLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Shown or hidden by setRefreshing; making a ViewStub visible inflates its layout the first
     * time.
     */
    private ViewStub mEmptyViewStub;
    /**
     * Row holding the sort, filter and manage controls; hidden in edit mode and used as the anchor
     * for both popups.
     */
    private LinearLayout mMenuAllLayout;
    private TextView mSortTv;
    private TextView mFilterTv;
    private TextView mManageTv;
    private TextView mCancelTv;
    private TextView mSelectAllTv;

    /**
     * Kept so hideLoading can remove the previous decoration before adding a new one; without
     * that, each call would stack another decoration.
     */
    public SpaceItemDecoration itemDecoration;
    /**
     * Toggled by each select-all tap and reset to false by setEditMode, so the first tap after
     * entering edit mode selects everything.
     */
    private boolean isAllSelected = false;
    /**
     * Last icon built by applyFiltrate or applySort; each call overwrites it.
     */
    private Drawable d;
    /**
     * Rebuilt by showPath as the absolute folder path with a trailing slash, e.g.
     * "<appDir>/docs/"; onLoadReset relies on that trailing slash.
     */
    private String currentPath;
    /**
     * True between a manage tap and the next exit from edit mode; onLoadReset checks it first, so
     * back leaves edit mode before it leaves the folder.
     */
    private boolean isManageMode = false;
    private Menu menu;

    @Override
    protected BasePresenter loadDataIfVisible() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pdf_file;
    }

    public static CloudFileFragment newInstance() {
        CloudFileFragment cloudFileFragment = new CloudFileFragment();
        return cloudFileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void initView() {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        mPathScrollView = (HorizontalScrollView) getView().findViewById(R.id.id_layout_path_enter_hz);
        mPathLayout = (LinearLayout) getView().findViewById(R.id.id_layout_path_enter_ll);
        mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.id_layout_swiperefreshlayout);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.id_layout_recyclerview);
        mEmptyViewStub = (ViewStub) getView().findViewById(R.id.document_path_null_viewstub);
        mMenuAllLayout = (LinearLayout) getView().findViewById(R.id.ll_pdf_file_menu_all);
        mSortTv = (TextView) getView().findViewById(R.id.tv_pdf_sort);
        mFilterTv = (TextView) getView().findViewById(R.id.tv_pdf_filter);
        mManageTv = (TextView) getView().findViewById(R.id.tv_pdf_manage);
        mCancelTv = (TextView) getView().findViewById(R.id.tv_pdf_cancel);
        mSelectAllTv = (TextView) getView().findViewById(R.id.tv_pdf_all);
        mSortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClick(v);
            }
        });

        mFilterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(v);
            }
        });

        mManageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManageClick(v);
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick(v);
            }
        });

        mSelectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClick(v);
            }
        });
        mRecyclerView.setHasFixedSize(true);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        mRecyclerView.setItemAnimator(new ScaleItemAnimator());

        // 48 dp converted to pixels for this screen; the refresh spinner moves from 0 down to this
        // offset when pulled.
        float offset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mRefreshLayout.setProgressViewOffset(false, 0, (int) offset);
        mRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.primary_red),
                getResources().getColor(R.color.more_file_bgcolor));
    }

    private void onSortClick(View v) {
        ((CloudFilePresenter) presenter).showSortPopup();
    }

    private void onFilterClick(View v) {
        ((CloudFilePresenter) presenter).showFiltratePopup();
    }

    /**
     * The local flag is set before the presenter call so onLoadReset can see the mode even before
     * setEditMode comes back.
     */
    private void onManageClick(View v) {
        isManageMode = true;
        ((CloudFilePresenter) presenter).enterEditMode();
    }

    private void onCancelClick(View v) {
        isManageMode = false;
        ((CloudFilePresenter) presenter).exitEditMode();
    }

    /**
     * Each tap flips the stored flag and sends the new value, so taps alternate between select all
     * and clear all.
     */
    private void onSelectAllClick(View v) {
        isAllSelected = !isAllSelected;
        ((CloudFilePresenter) presenter).selectAll(isAllSelected);
    }

    /**
     * Called from the swipe gesture; the presenter null check covers a swipe before the presenter
     * exists.
     */
    private void refreshData() {
        if (presenter != null) {
            ((CloudFilePresenter) presenter).refreshList();
        }
    }

    @Override
    public void showLoading() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Only stops the spinner; the empty placeholder is handled separately through setRefreshing.
     */
    @Override
    public void showEmpty() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public <T> com.trello.rxlifecycle2.LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    /**
     * The adapter is taken from the presenter, not built from the given list, and is wrapped to
     * animate items over 1000 ms with an overshoot tension of 0.5; setting it again on every call
     * replaces the previous wrapper.
     */
    @Override
    public void showLocalFiles(List<LocalFileBean> localFiles) {
        AnimationAdapter animationAdapter =
                new AnimationAdapter(((CloudFilePresenter) presenter).getAdapter());
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(1000);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.5f));
        mRecyclerView.setAdapter(animationAdapter);
    }

    @Override
    public void hideLoading() {
        // A fresh vertical, non-reversed layout manager is installed each time loading ends.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        if (itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(0, 0, ScreenUtils.dp2px(getContext(), 0), ScreenUtils.dp2px(getContext(), 0));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Only the ALL filter shows the plain icon; any other filter shows the highlighted one.
     */
    @Override
    public void applyFiltrate(FiltratePopupWindowControler.FiltrateBy curFiltrateBy) {
        if (FiltratePopupWindowControler.FiltrateBy.ALL.equals(curFiltrateBy)) {
            d = getResources().getDrawable(R.drawable.files_btn_filter);
        } else {
            d = getResources().getDrawable(R.drawable.files_icon_filter_selected);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so these must be set to the
        // intrinsic size or the icon would not show.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mFilterTv.setCompoundDrawables(d, null, null, null);
    }

    /**
     * Date descending counts as the default order; any other pair, such as DATE with ASCENDING,
     * shows the highlighted sort icon.
     */
    @Override
    public void applySort(SortPopupWindowControler.SortBy curSortBy, SortPopupWindowControler.SortType curSortType) {
        if (SortPopupWindowControler.SortBy.DATE.equals(curSortBy) && SortPopupWindowControler.SortType.DESCENDING == curSortType) {
            d = getResources().getDrawable(R.drawable.files_btn_paixu);
        } else {
            d = getResources().getDrawable(R.drawable.files_icon_paixu_selected);
        }
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mSortTv.setCompoundDrawables(d, null, null, null);
    }

    /**
     * Builds one clickable breadcrumb item per path segment, with each item's tag set to the
     * absolute path up to that segment. Example with app directory A and path A/docs/work: the
     * segments are "", "docs" and "work", giving items labelled with the document root string,
     * "docs" and "work", tagged A/, A/docs/ and A/docs/work/; currentPath ends as A/docs/work/.
     * path must be non-null, since it is dereferenced in the root test.
     */
    @Override
    public void showPath(String path) {
        mPathLayout.removeAllViews();
        // currentPath is reset to the app directory and then extended once per segment, which is
        // what gives each item its own prefix.
        currentPath = StoragePaths.getAppDirectory();
        // 判断当前文件路径是否是App的跟目录
        String[] files = null;
        // "/", the app directory and the app directory with a trailing slash all collapse to a
        // single empty segment, which renders as the root item only.
        if ("/".equalsIgnoreCase(path)
                || path.equalsIgnoreCase(currentPath)
                || path.equalsIgnoreCase(currentPath + "/")) {
            files = new String[]{""};
        } else {
            // 获取相对App根目录的相对路径
            String filePath = path.replace(currentPath, "");
            // Because the path starts with the app directory, the remainder starts with "/", so
            // the first segment is empty and becomes the root item; split drops trailing empty
            // strings, so a trailing slash adds no item.
            files = filePath.split("/");
        }
        for (int i = 0; i < files.length; i++) {
            String folderPash = files[i];
            View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_folder_path_item, null);
            TextView name = (TextView) v.findViewById(R.id.name);
            // An empty first segment always stands for the app root, labelled with the document
            // string instead of a folder name.
            if (TextUtils.isEmpty(folderPash) && i == 0) {
                currentPath += "/";
                name.setText(getString(R.string.SlidingMenu_Document));
            } else if (!TextUtils.isEmpty(folderPash) || i != files.length - 1) {
                currentPath += folderPash + "/";
                name.setText(folderPash);
            }

            v.setClickable(true);
            // The tag is read when the item is tapped, so it must hold the prefix as it was for
            // this item, not the final currentPath.
            v.setTag(currentPath);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPathItemClick(v, v);
                }
            });

            mPathLayout.addView(v);
        }

        // The last child is the folder being shown; it is drawn bold and scrolled into view.
        final View lastPathItemView = mPathLayout.getChildAt(mPathLayout.getChildCount() - 1);
        TextView lastPathTextView = (TextView) lastPathItemView.findViewById(R.id.name);
        Typeface type = lastPathTextView.getTypeface();
        lastPathTextView.setTypeface(type, Typeface.BOLD);
        mPathScrollView.requestChildFocus(lastPathItemView, lastPathItemView);
    }

    /**
     * The tag holds the absolute folder path with a trailing slash, as set in showPath.
     */
    private void onPathItemClick(View view, View v) {
        if (presenter != null) {
            ((CloudFilePresenter) presenter).loadFiles((String) view.getTag());
        }
    }

    @Override
    public void setRefreshing(boolean b) {
        // Despite its name, this only controls the empty-folder placeholder; the spinner is driven
        // by showLoading and showEmpty.
        mEmptyViewStub.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a RenameFileDialog for the given file; any result the dialog reports leads to
     * reloadFiles, so the list reflects the change.
     */
    @Override
    public void openFolder(File file) {
        RenameFileDialog renameFileDialog = new RenameFileDialog();
        renameFileDialog.setFile(file);
        renameFileDialog.setCallback(new ResultCallback() {
            @Override
            public void onResultCallback(List list) {
                onFileMenuAction(list);
            }
        });
        renameFileDialog.show(getChildFragmentManager(), "");
    }

    private void onFileMenuAction(List list) {
        if (presenter != null) {
            ((CloudFilePresenter) presenter).reloadFiles();
        }
    }

    /**
     * An unexpired login opens the task screen; otherwise the login screen opens instead.
     */
    public void navigateToTasks() {
        Intent intent;
        if (!AppPrefs.isLoginExpired())
            intent = new Intent(getActivity(), TaskManagementActivity.class);
        else
            intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Only shows a toast; the real back handling lives in onLoadReset.
     */
    @Override
    public void onBackPressed() {
        ToastUtils.show(getContext(), R.string.submitted_to_upload_task);
    }

    /**
     * Writes the text into the select-all label; setEditMode uses this to reset that label.
     */
    @Override
    public void showErrorMessage(String msg) {
        mSelectAllTv.setText(msg);
    }

    /**
     * Also clears the select-all toggle and restores its label, so each edit session starts with
     * nothing selected.
     */
    @Override
    public void setEditMode(boolean editMode) {
        isAllSelected = false;
        // Every exit (cancel, bus, or the refresh after a copy or move) clears the manage flag.
        isManageMode = editMode;
        // The sort, filter and manage row is hidden while editing and shown again when leaving.
        mMenuAllLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        showErrorMessage(getString(R.string.select_all));
    }

    @Override
    public void setSelectAll(boolean isAllSelected) {
        // Broadcast under the tag "PDF_SHOW_MANGE" as it stands; subscribers must use the same
        // spelling.
        EventBusHelper.getInstance().post(new MessageEvent<>("PDF_SHOW_MANGE", isAllSelected));
    }

    @Override
    public void showSortPopup(SortPopupWindowControler sortControler) {
        // The sort popup is shown at the position computed from the menu row, moved right by 220
        // raw pixels, not dp, so the visual shift depends on screen density.
        int[] locations = AppUtils.calculatePopupPosition(getActivity(), mMenuAllLayout, mMenuAllLayout);
        locations[0] += 220;
        sortControler.show(mSortTv, Gravity.TOP | Gravity.RIGHT, locations[0], locations[1]);
    }

    @Override
    public void showFiltratePopup(FiltratePopupWindowControler filtrateControler) {
        // Unlike the sort popup, this one is anchored to the menu row itself, with no horizontal
        // shift.
        int[] locations = AppUtils.calculatePopupPosition(getActivity(), mMenuAllLayout, mMenuAllLayout);
        locations[0] += 0;
        filtrateControler.showAt(mMenuAllLayout, Gravity.TOP | Gravity.RIGHT, locations[0], locations[1]);
    }

    protected CloudFilePresenter newPresenter() {
        return new CloudFilePresenter();
    }

    /**
     * Back handling in priority order: leave edit mode; otherwise go up one folder when the
     * breadcrumb has more than one item; otherwise ask for a second press before moving the task
     * to the background.
     */
    @Override
    public void onLoadReset() {
        if (isManageMode) {
            ((CloudFilePresenter) presenter).exitEditMode();
            isManageMode = false;
        } else if (mPathLayout != null && mPathLayout.getChildCount() > 1) {
            // Drops the trailing slash, then cuts at the last slash to get the parent. Example:
            // A/docs/work/ becomes A/docs/work, then A/docs.
            String path = currentPath.substring(0, currentPath.length() - 1);
            String parent = path.substring(0, path.lastIndexOf("/"));
            ((CloudFilePresenter) presenter).loadFiles(parent);
        } else {
            // Keyed by this class; the first press only shows a toast, and a second press sends
            // the whole task to the background instead of finishing the activity.
            BackPressedManager backPressedManager = BackPressedManager.getInstance(
                    this.getClass(), BackPressedManager.Mode.BACK, new BackPressedManager.BackCallback() {
                        @Override
                        public void onFirstPress() {
                            ToastUtils.show(getActivity(), R.string.back_tishi);
                        }

                        @Override
                        public void onSecondPress() {
                            if (getActivity() != null) {
                                getActivity().moveTaskToBack(true);
                            }
                        }
                    });
            backPressedManager.onBackPressed(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so repeated calls do not add duplicate items; the menu is inflated only
        // when no child fragment is on the back stack.
        menu.clear();
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            inflater.inflate(R.menu.menu_document, menu);
            this.menu = menu;
            onFolderChanged();
        }
    }

    /**
     * After handling an item, the result from super is still returned, so the event is not marked
     * as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_document_add:
                // 添加文件
                if (presenter != null) {
                    ((CloudFilePresenter) presenter).openCurrentDir();
                }
                break;
            case R.id.menu_document_manage:
                // 任务管理
                navigateToTasks();
                break;
            case R.id.menu_document_search:
                ((CloudFilePresenter) presenter).postSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderChanged() {
        if (menu == null) {
            return;
        }
    }

    /**
     * Pairs with the registration in onCreate; unregistering stops the bus from keeping a
     * reference to this fragment and delivering events to it after destroy.
     */
    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Tags are matched without regard to case, and each tag expects its
     * own payload type: a String path for the move, copy and choose-path tags, a Boolean for the
     * cancel and compress tags, and a List for the filter tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent message) {
        if (message != null) {
            String tag = message.getTag();
            if (!TextUtils.isEmpty(tag)) {
                if ("PDF_MOVE_RESULT".equalsIgnoreCase(tag)) {
                    // A missing target path or presenter shows a fixed failure toast instead of
                    // moving anything.
                    if (message.getEvent() != null && presenter != null) {
                        ((CloudFilePresenter) presenter).moveFilesTo((String) message.getEvent());
                    } else {
                        ToastUtils.show(getActivity(), "移动失败");
                    }
                } else if ("PDF_COPY_RESULT".equalsIgnoreCase(tag)) {
                    if (message.getEvent() != null && presenter != null) {
                        ((CloudFilePresenter) presenter).copyFilesTo((String) message.getEvent());
                    } else {
                        ToastUtils.show(getActivity(), "复制失败");
                    }
                } else if ("PDF_CANCEL_RX".equalsIgnoreCase(tag)) {
                    // The payload must be a non-null Boolean, since it is unboxed directly; only
                    // true leaves edit mode.
                    boolean b = (boolean) message.getEvent();
                    if (b) {
                        isManageMode = false;
                        if (presenter != null) {
                            ((CloudFilePresenter) presenter).exitEditMode();
                        }
                    }
                } else if ("PDF_FILTRATE_RX".equalsIgnoreCase(tag)) {
                    if (message.getEvent() != null) {
                        if (presenter != null) {
                            ((CloudFilePresenter) presenter).setFiles((List) message.getEvent());
                        }
                    }
                } else if ("PDF_COMPRESS_RESULT".equalsIgnoreCase(tag)) {
                    // On success the selection is cleared before the reload; false, or no
                    // presenter, shows the compression-failed toast.
                    boolean res = (boolean) message.getEvent();
                    if (res && presenter != null) {
                        ((CloudFilePresenter) presenter).selectAll(false);
                        ((CloudFilePresenter) presenter).reloadFiles();
                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.fileManager_zip_failed));
                    }
                } else if ("UZIP_REFRESH".equalsIgnoreCase(tag)) {
                    if (presenter != null) {
                        ((CloudFilePresenter) presenter).refreshList();
                    }
                } else if ("NewFolder".equalsIgnoreCase(tag)) {
                    if (presenter != null) {
                        ((CloudFilePresenter) presenter).refreshList();
                    }
                } else if ("CHOOSE_17PDF_PATH".equalsIgnoreCase(tag)) {
                    if (presenter != null) {
                        ((CloudFilePresenter) presenter).loadFiles((String) message.getEvent());
                    }
                } else if ("uploading_success".equalsIgnoreCase(tag)) {
                    // Reloads the folder the presenter is currently on, so the listing shows the
                    // uploaded file.
                    if (presenter != null) {
                        ((CloudFilePresenter) presenter).loadFiles(((CloudFilePresenter) presenter).getCurrentPath());
                    }
                } else if ("download_success".equalsIgnoreCase(tag)) {
                    if (presenter != null) {
                        ((CloudFilePresenter) presenter).loadFiles(((CloudFilePresenter) presenter).getCurrentPath());
                    }
                } else {
                    // Any tag not matched above is passed to the presenter unchanged.
                    if (presenter != null) {
                        ((CloudFilePresenter) presenter).onMessageEvent(message);
                    }
                }

            }
        }
    }
}
