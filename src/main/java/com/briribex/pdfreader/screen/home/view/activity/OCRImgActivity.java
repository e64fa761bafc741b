/*
 * Lists the user's OCR images in a grid and lets them open, rename, delete, or add new ones from
 * the camera. An OcrListPresenter, made in createPresenter, loads the data and drives the view
 * back through showEmptyState, setRefreshing and showList. Swipe-to-refresh and a successful
 * rename or delete both call loadOcrList again. Rename and delete start from a long-press menu
 * that stores the chosen item in selectedBean and opens a dialog activity for a result.
 * onActivityResult then applies the change through OcrImageDao. EventBus registration happens in
 * onCreate and is undone in onDestroy, and each tagged event is forwarded to the presenter.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.screen.dialog.OcrImgMenuDialog;
import com.briribex.pdfreader.screen.home.presenter2.OcrListPresenter;
import com.briribex.pdfreader.screen.home.view.adapter.OcrImageAdapter;
import com.briribex.pdfreader.screen.home.view.fragment.OcrRetryFragment;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.dialog.popup.CustomPopupWindow;
import com.briribex.pdfreader.widget.recyclerview.RecyclerItemTouchListener;
import com.briribex.pdfreader.widget.floatbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OCRImgActivity extends MvpActivity implements View.OnClickListener {
    private TextView titleView, rightTextView;
    private ImageView backView;
    private View emptyView, listView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton addFab;
    private FloatingActionButton floatingButton;
    /**
     * The open detail panel, if any; it is kept so that a new tap replaces it and Back dismisses
     * it before leaving the screen.
     */
    private OcrRetryFragment detailFragment;
    /**
     * The item chosen from the long-press menu, held across the rename or delete dialog activity
     * until onActivityResult applies the change; it is cleared in onDestroy.
     */
    private DBOcrImgBean selectedBean;
    private TextView memberSubscribeView;
    private TextView cameraView;
    private TextView unmemberCameraView;

    /**
     * Built in initView but shown only from onWindowFocusChanged, and only while the preference
     * flag is still true.
     */
    private CustomPopupWindow hintPopup;

    @Override
    protected BasePresenter createPresenter() {
        // Other methods cast getPresenter() to OcrListPresenter, so this must keep returning that
        // type.
        return clearFragments();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Matched by the unregister in onDestroy; without it the bus would keep a reference to the
        // finished activity.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ocrimg_layout;
    }

    @Override
    public void initView() {
        backView = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        rightTextView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        memberSubscribeView = (TextView) findViewById(R.id.ic_ocr_member_subscribe);
        unmemberCameraView = (TextView) findViewById(R.id.unmember_ic_ocr_camera);
        cameraView = (TextView) findViewById(R.id.ic_ocr_camera);
        memberSubscribeView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        unmemberCameraView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        emptyView = findViewById(R.id.id_ocr_empty_include);
        floatingButton = (FloatingActionButton) findViewById(R.id.id_orcimg_ft);
        floatingButton.setOnClickListener(this);
        listView = findViewById(R.id.id_ocr_list_include);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_ocrimg_swiperefresh);
        recyclerView = (RecyclerView) findViewById(R.id.id_ocrimg_recyler);
        addFab = (FloatingActionButton) findViewById(R.id.id_orcimg_add_fb);
        addFab.setOnClickListener(this);
        addFab.attachToRecyclerView(recyclerView);
        titleView.setText(R.string.ocrimg_title);
        rightTextView.setText(R.string.ocrimg_recoder);
        // Free users see the subscribe button and cameraView, while other users see only
        // unmemberCameraView, so exactly one camera button is visible.
        memberSubscribeView.setVisibility(AppPrefs.isFreeUser() ? View.VISIBLE : View.GONE);
        // Reads the visibility set just above, so these two lines must stay in this order.
        cameraView.setVisibility(memberSubscribeView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        unmemberCameraView.setVisibility(AppPrefs.isFreeUser() ? View.GONE : View.VISIBLE);
        refreshLayout.setOnRefreshListener(() -> refreshData());
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        // Moves the refresh spinner's end position to 48dp, converted to pixels for the current
        // screen density.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));

        // Only builds the popup; it is shown later, once the window has focus.
        showHintPopup();
    }

    private void refreshData() {
        ((OcrListPresenter) getPresenter()).loadOcrList();
    }

    private void showHintPopup() {
        hintPopup = new CustomPopupWindow.Builder(this)
                .setView(R.layout.popup_hint)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackgroundAlpha(1.0f)
                .setViewListener((view, position) -> bindHintText(view, position))
                .setOutsideTouchable(true)
                .create();
    }

    /**
     * The position argument is ignored; the popup always shows the same OCR hint text.
     */
    private static void bindHintText(View contentView, int position) {
        ((TextView) contentView.findViewById(R.id.popup_window_hint)).setText(R.string.popup_ocr_hint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, but the flag is written false right after the first show.
        // commit writes synchronously, so later focus changes read false and the hint stays
        // hidden.
        if (hasFocus) {
            boolean showHint = AppDirectories.getPreferences().getBoolean("showOcrPopupWindow", true);
            if (showHint) {
                // Anchored under the toolbar's right text and shifted 30 px upward.
                hintPopup.showAsDropDown(rightTextView, 0, -30);
                AppDirectories.getPreferences().edit().putBoolean("showOcrPopupWindow", false).commit();
            }
        }
    }

    /**
     * Called from createPresenter; it only turns off presenter retention and returns a new
     * OcrListPresenter, with no fragment work.
     */
    protected OcrListPresenter clearFragments() {
        setRetainPresenter(false);
        return new OcrListPresenter();
    }

    /**
     * Swaps between the empty include and the list include; bringToFront puts the visible one
     * above its overlapping sibling. The right toolbar text stays visible in both states.
     */
    public void showEmptyState(boolean empty) {
        if (empty) {
            listView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.bringToFront();
        } else {
            emptyView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            listView.bringToFront();
        }
    }

    public void setRefreshing(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * The layout and item size are set before the adapter is attached, so the adapter already has
     * its sizes when the grid first binds rows.
     */
    public void showList(final OcrImageAdapter adapter) {
        setupRecyclerView(adapter);
        recyclerView.setAdapter(adapter);
    }

    public void setupRecyclerView(final OcrImageAdapter adapter) {
        // column count and item width depend on orientation and screen size
        int column;
        int width;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ScreenUtils.getScreenWidthDp(this) >= 720) {
                column = 6;
                width = (int) (ScreenUtils.getScreenWidth(this) / 6.6);
            } else {
                column = 5;
                width = (int) (ScreenUtils.getScreenWidth(this) / 5.5);
            }
        } else {
            if (ScreenUtils.getScreenWidthDp(this) >= 720) {
                column = 4;
                width = (int) (ScreenUtils.getScreenWidth(this) / 4.4);
            } else {
                column = 3;
                width = (int) (ScreenUtils.getScreenWidth(this) / 3.3);
            }
        }
        // Spreads the leftover width as margins on both sides of each item. For example, in
        // portrait at 1080 px and under 720dp: 3 columns, width 1080/3.3 = 327, margin (1080 -
        // 981) / 8 = 12 after integer division.
        int margin = (ScreenUtils.getScreenWidth(this) - width * column) / ((column + 1) * 2);

        // Height keeps a 180:234 width-to-height ratio; in the example, 327 * 234 / 180 = 425.
        adapter.setItemSize(width, width * 234 / 180, margin);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), column);
        recyclerView.setLayoutManager(layoutManager);
        // One touch listener handles both taps and long presses on grid items.
        RecyclerItemTouchListener r = new RecyclerItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (adapter != null) {
                    // Only one detail panel exists at a time; the previous one is dismissed before
                    // the new one is shown in the id_ocrimg_three_content container.
                    if (detailFragment != null) {
                        detailFragment.dismiss();
                    }
                    DBOcrImgBean imgBean = adapter.getBean(vh.getAdapterPosition());
                    detailFragment = OcrRetryFragment.show(R.id.id_ocrimg_three_content, getSupportFragmentManager(), imgBean);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                if (adapter != null) {
                    try {
                        DBOcrImgBean imgBean = adapter.getBean(vh.getAdapterPosition());
                        // The menu only records the bean and starts a dialog activity. The actual
                        // rename or delete happens in onActivityResult under request codes 257 and
                        // 258.
                        OcrImgMenuDialog dialog = OcrImgMenuDialog.newInstance(
                                imgBean,
                                true,
                                new OcrImgMenuDialog.OnMenuActionListener() {
                                    @Override
                                    public void onRename(DBOcrImgBean bean) {
                                        selectedBean = bean;
                                        Intent activityIntent = new Intent(OCRImgActivity.this, DialogRenameActivity.class);
                                        activityIntent.putExtra("name", bean.getOriginal_filename());
                                        // Request code 257 marks a rename. The dialog gets the
                                        // current name under "name", and onActivityResult reads
                                        // the new one from "result".
                                        OCRImgActivity.this.startActivityForResult(activityIntent, 257);
                                    }

                                    @Override
                                    public void onDelete(DBOcrImgBean dbOcrImgBean) {
                                        try {
                                            selectedBean = dbOcrImgBean;
                                            Intent requestIntent = new Intent(OCRImgActivity.this, DialogTipActivity.class);
                                            requestIntent.putExtra("title", getString(R.string.fileManager_kdan_delete));
                                            requestIntent.putExtra("content", String.format(
                                                    getString(R.string.scan_project_delete_ocr_content), imgBean.getOriginal_filename()));
                                            requestIntent.putExtra("ok", getString(R.string.fileManager_delete));
                                            requestIntent.putExtra("cancle", getString(R.string.cancel));
                                            // Request code 258 marks a delete; onActivityResult
                                            // deletes only when the returned "result" equals "ok".
                                            startActivityForResult(requestIntent, 258);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        dialog.showDialog(getSupportFragmentManager(), "OcrImgListDialogFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        recyclerView.addOnItemTouchListener(r);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cus_toolbar_back:
                finish();
                break;
            case R.id.id_cus_toolbar_right_tv:
                // Opens the task list with is_ocr_task true and jump_second false.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_ocr_task", true);
                bundle.putBoolean("jump_second", false);
                openActivity(ConvertOrOcrTaskActivity.class, bundle);
                break;
            case R.id.id_orcimg_add_fb:
                try {
                    // Three buttons share this camera check. With no camera a toast is shown; with
                    // one, OCRCameraActivity opens only when checkPermission returns true, and
                    // otherwise nothing more happens here.
                    if (CameraUtils.hasCameras(OCRImgActivity.this)) {
                        if (PermissionChecker.getInstance().checkPermission(this, Manifest.permission.CAMERA))
                            openActivity(OCRCameraActivity.class);
                    } else {
                        ToastUtils.showText(getBaseContext(), "camera isn't exist!");
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ic_ocr_member_subscribe:
                openActivity(AgentWebActivity.class);
                break;
            case R.id.ic_ocr_camera:
                try {
                    if (CameraUtils.hasCameras(OCRImgActivity.this)) {
                        if (PermissionChecker.getInstance().checkPermission(this, Manifest.permission.CAMERA))
                            openActivity(OCRCameraActivity.class);
                    } else {
                        ToastUtils.showText(getBaseContext(), "camera isn't exist!");
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            // default sits before the last case, but a switch matches by value, so
            // unmember_ic_ocr_camera still reaches its own case.
            default:
                break;
            case R.id.unmember_ic_ocr_camera:
                try {
                    if (CameraUtils.hasCameras(OCRImgActivity.this)) {
                        if (PermissionChecker.getInstance().checkPermission(this, Manifest.permission.CAMERA))
                            openActivity(OCRCameraActivity.class);
                    } else {
                        ToastUtils.showText(getBaseContext(), "camera isn't exist!");
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog changes nothing, and selectedBean keeps its last value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 257:
                    if (selectedBean != null) {
                        String name = data.getStringExtra("result");
                        // The bean is renamed in memory before the database write; the grid shows
                        // the change only after onRenameResult reloads it.
                        selectedBean.setOriginal_filename(name);
                        OcrImageDao.updateImageAsync(selectedBean, result -> OCRImgActivity.this.onRenameResult(result));
                    }
                    break;
                case 258:
                    String result = data.getStringExtra("result");
                    if (result != null && result.equals("ok")) {
                        // Deletes the bean picked in the menu; the callback reloads the list on
                        // success.
                        OcrImageDao.deleteImageAsync(selectedBean, textDeleted -> onDeleteResult(textDeleted));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads only when the DAO result is 1; any other value leaves the current list as shown.
     */
    private void onRenameResult(int result) {
        if (1 == result) {
            ((OcrListPresenter) getPresenter()).loadOcrList();
        }
    }

    private void onDeleteResult(int result) {
        if (1 == result) {
            ((OcrListPresenter) getPresenter()).loadOcrList();
        }
    }

    /**
     * The first Back closes an open detail panel; Back leaves the screen only when no panel is
     * open.
     */
    @Override
    public void onBackPressed() {
        if (detailFragment != null) {
            detailFragment.dismiss();
            detailFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
        selectedBean = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events without a tag are dropped, and nothing is forwarded while presenter is null.
        if (event == null || TextUtils.isEmpty(event.getTag())) {
            return;
        }
        if (presenter != null) {
            ((OcrListPresenter) presenter).onMessageEvent(event);
        }
    }
}
