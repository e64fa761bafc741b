/*
 * Shows a PDF's pages as a grid that the user can browse, select and drag to reorder, then rotate,
 * delete, split or export, with an upgrade dialog in front of each of those actions for free
 * users. onCreate reads the "filePath" and "from" extras before super.onCreate and writes the
 * static PageEditPresenter.openMode, which initView, bindAdapter, onResume, setFunctionBarVisible
 * and onBackPressed read later to pick read-only or editable behaviour. bindAdapter receives the
 * PageGridAdapter, and the presenter's spanCount and scrollPosition shape the grid, while page
 * operations are handed to the presenter. The editMode field switches between browsing, where a
 * tap jumps to that page and closes the screen, and selecting, where taps toggle pages and the
 * title counts them.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.activity.reader.PdfExportPathActivity;
import com.briribex.pdfreader.screen.home.view.fragment.SubscribeGuideDialog;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.contract.PageEditView;
import com.briribex.pdfreader.screen.kmreader.presenter.PageEditPresenter;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.screen.kmreader.utils.ReviewHintManager;
import com.briribex.pdfreader.screen.kmreader.utils.image.ImageLoader;
import com.briribex.pdfreader.screen.kmreader.view.adapter.PageGridAdapter;
import com.briribex.pdfreader.widget.recyclerview.RecyclerItemTouchListener;
import com.briribex.pdfreader.screen.kmreader.view.touch.ReorderTouchHelper;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.util.Map;

/**
 * 编辑页的功能
 */
public class EditPageActivity extends MvpActivity implements View.OnClickListener, PageEditView {
  /**
   * The two values of selectAllState, which tracks the select-all toggle in the menu; they are
   * only compared with each other.
   */
  private final int selectAllOffState = 0x1030;
  private final int selectAllOnState  = 0x1040;
  /**
   * Compared against PageEditPresenter.openMode; onCreate stores it there when the given file
   * exists and ends in .pdf.
   */
  private final int readOnlyMode      = 0x1001;
  /**
   * Holds 0x1010 while browsing and 0x1020 while selecting; initView picks the start value from
   * openMode, and the edit menu item and onBackPressed switch between the two.
   */
  private       int editMode          = 0x1010;
  private       int selectAllState    = selectAllOffState;

  public  Bundle savedInstanceState;
  private Toolbar toolbar;

  private PageGridAdapter pageAdapter;

  private ReorderTouchHelper itemTouchHelper;
  private RecyclerView       recyclerView;
  private RecyclerView.ItemDecoration itemDecoration;
  private LinearLayout functionBar;

  private Button splitButton;
  private Button rotateButton;
  private Button deleteButton;
  private View   blankView;

  private Button exportButton;// 只读模式使用

  /**
   * Adapter position of the last tapped cell, kept so the next tap also redraws the cell tapped
   * before it.
   */
  private int selectedPosition;
  public  Intent   intent;
  public  String   fromSource = "";
  public  String   filePath;
  private File     currentFile;

  @Override
  protected BasePresenter createPresenter() {
    return instantiatePresenter();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // With smoothLines set, the orientation is locked: portrait when bulletChar equals 8228,
    // landscape otherwise; without it the sensor decides.
    if (ViewerSettings.smoothLines) {
      if (ViewerSettings.bulletChar == 8228) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    this.savedInstanceState = savedInstanceState;
    if (getIntent() != null) {
      intent = getIntent();
      filePath = intent.getStringExtra("filePath");
      fromSource = intent.getStringExtra("from");
      // Both extras must be present, so a path without "from" is treated like no path (0x1002).
      // Read-only applies only when the file exists and its name ends in .pdf in any case: an
      // existing "a.PDF" gives readOnlyMode, a missing file gives 0x1002.
      if (filePath != null && fromSource != null) {
        ViewerSettings.exportPath = filePath;
        currentFile = new File(filePath);
        if (currentFile.exists() && filePath.toLowerCase().endsWith(".pdf")) {
          PageEditPresenter.openMode = readOnlyMode;
        } else {
          PageEditPresenter.openMode = 0x1002;
        }
      } else {
        PageEditPresenter.openMode = 0x1002;
      }
    } else {
      PageEditPresenter.openMode = 0x1002;
    }
    super.onCreate(savedInstanceState);
  }

  protected PageEditPresenter instantiatePresenter() {
    return new PageEditPresenter();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_edit_page;
  }

  @Override
  public void initView() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    recyclerView = (RecyclerView) findViewById(R.id.id_edit_page_recyclerView);
    functionBar = (LinearLayout) findViewById(R.id.id_edit_page_function);
    rotateButton = (Button) findViewById(R.id.id_edit_page_function_rotate);
    splitButton = (Button) findViewById(R.id.id_edit_page_function_split);
    deleteButton = (Button) findViewById(R.id.id_edit_page_function_delete);
    blankView = findViewById(R.id.id_edit_page_blank);

    exportButton = (Button) findViewById(R.id.id_edit_page_export);
    exportButton.setOnClickListener(this);

    rotateButton.setOnClickListener(this);
    splitButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);

    // Starts with the bar hidden; in read-only mode setFunctionBarVisible ignores the flag and
    // shows blankView instead.
    setFunctionBarVisible(false);

    try {
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
      }
      // Read-only opens straight into selection (0x1020) with no back arrow and with the export
      // button, so taps select pages instead of jumping. invalidateOptionsMenu makes
      // onPrepareOptionsMenu rebuild the menu for the new editMode.
      if (PageEditPresenter.openMode == readOnlyMode) {
        toolbar.setNavigationIcon(null);
        exportButton.setVisibility(View.VISIBLE);
        functionBar.setVisibility(View.GONE);
        editMode = 0x1020;
        invalidateOptionsMenu();

      } else {
        toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
        exportButton.setVisibility(View.GONE);
        editMode = 0x1010;
        invalidateOptionsMenu();
        // The arrow goes through onBackPressed, so in selection mode it leaves selection instead
        // of closing.
        toolbar.setNavigationOnClickListener(this::onBackClicked);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    updateTitle();
    // The review dialog is only offered in the 0x1002 mode.
    if (PageEditPresenter.openMode == 0x1002) {
      showReviewHint();
    }
  }

  private void onBackClicked(View view) {
    onBackPressed();
  }

  /**
   * Stores the adapter, builds the grid and attaches a ReorderTouchHelper. Long-press dragging is
   * enabled only for paying users outside read-only mode; hover and swipe are always off.
   */
  public void bindAdapter(PageGridAdapter adapter) {
    pageAdapter = adapter;
    refreshLayoutManager();
    itemTouchHelper = new ReorderTouchHelper(adapter);
    itemTouchHelper.attachToRecyclerView(recyclerView);
    if (PageEditPresenter.openMode == readOnlyMode || AppPrefs.isFreeUser()) {
      itemTouchHelper.setLongPressDragEnabled(false);
    } else {
      itemTouchHelper.setLongPressDragEnabled(true);
    }
    itemTouchHelper.setHoverMode(false);
    itemTouchHelper.setSwipeEnabled(false);

    recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
      @Override
      public void onItemClick(RecyclerView.ViewHolder vh) {
        if (adapter == null) {
          return;
        }
        // The previous and the new positions are both redrawn so the old highlight clears. In
        // browsing mode the tap posts "PageEdit_goto_page" with the position and finishes;
        // updateTitle still runs afterwards.
        adapter.toggleSelection(vh.getAdapterPosition());
        adapter.notifyItemChanged(selectedPosition);
        adapter.notifyItemChanged(vh.getAdapterPosition());
        selectedPosition = vh.getAdapterPosition();
        // 非编辑模式下跳转到点击的页面，并关闭当前界面
        if (editMode == 0x1010) {
          EventBusHelper.getInstance().post(new MessageEvent<>("PageEdit_goto_page", vh.getAdapterPosition()));
          finish();
        }
        updateTitle();
      }

      @Override
      public void onItemLongPress(RecyclerView.ViewHolder vh) {
        // Free users get the upgrade dialog on long press before the default handling; the drag
        // itself is left to the touch helper.
        showVipHintIfLocked(getString(R.string.eidt_page_drag));
        super.onItemLongPress(vh);
      }
    });
  }

  private void refreshLayoutManager() {
    // Rebuilds the grid with the presenter's current spanCount and scrolls to its scrollPosition;
    // called from bindAdapter and after configuration changes.
    recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), ((PageEditPresenter) presenter).spanCount));
    recyclerView.setAdapter(pageAdapter);
    recyclerView.removeItemDecoration(itemDecoration);
    recyclerView.scrollToPosition(((PageEditPresenter) presenter).scrollPosition);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.edit_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Browsing shows only the edit item; selecting shows the select-all toggle with an icon
    // matching selectAllState. The no-edit item is always hidden.
    if (editMode == 0x1010) {
      MenuItem item = menu.findItem(R.id.edit_menu_edit);
      item.setVisible(true);
      item = menu.findItem(R.id.edit_menu_unSelect);
      item.setVisible(false);
    } else {
      MenuItem item = menu.findItem(R.id.edit_menu_edit);
      item.setVisible(false);
      item = menu.findItem(R.id.edit_menu_unSelect);
      item.setVisible(true);
      item.setIcon(selectAllState == selectAllOnState ? R.drawable.ic_quanxuan_in : R.drawable.ic_quanxuan_no);
    }
    MenuItem item = menu.findItem(R.id.edit_menu_no_edit);
    item.setVisible(false);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.edit_menu_edit:
        if (editMode == 0x1010) {
          editMode = 0x1020;
          // The adapter gets the new mode so its cells can render for selection.
          pageAdapter.setMode(editMode);
          invalidateOptionsMenu();
        }
        break;
      case R.id.edit_menu_unSelect:
        if (editMode == 0x1020) {
          // Alternates selecting all pages and clearing them, swapping the icon to match.
          if (selectAllState == selectAllOffState) {
            selectAllState = selectAllOnState;
            pageAdapter.selectAll();
            item.setIcon(R.drawable.ic_quanxuan_in);
          } else {
            selectAllState = selectAllOffState;
            pageAdapter.clearSelection();
            item.setIcon(R.drawable.ic_quanxuan_no);
          }
        }
        break;
    }
    // Runs for every menu item, so the selection count in the title stays current.
    updateTitle();
    return super.onOptionsItemSelected(item);
  }

  public void updateTitle() {
    if (editMode == 0x1010) {
      getSupportActionBar().setTitle(R.string.edit_page_title);
    } else {
      // In selection mode the title reads head, count, item word, and "selected" word, using the
      // singular word for 0 or 1. Three selected pages give head + " 3 " + plural + " " +
      // selected. A null adapter counts as 0. The function bar shows only when at least one page
      // is selected.
      Map<String, Boolean> selectedItems = pageAdapter != null ? pageAdapter.selectedItems : null;
      int size = selectedItems != null ? selectedItems.size() : 0;
      String item;
        item = size <= 1 ? getResources().getString(R.string.pdf_common_selected_item) : getResources().getString(R.string.pdf_common_selected_items);
      String title = getResources().getString(R.string.pdf_common_selected_head) + " " + size + " " + item + " " + getResources().getString(R.string.pdf_common_selected);
      getSupportActionBar().setTitle(title);
      if (size == 0) {
        setFunctionBarVisible(false);
      } else {
        setFunctionBarVisible(true);
      }
    }
  }

  private void setFunctionBarVisible(boolean visible) {
    // Read-only ignores the flag: the bar stays gone and blankView stays visible.
    if (PageEditPresenter.openMode == readOnlyMode) {
      functionBar.setVisibility(View.GONE);
      blankView.setVisibility(View.VISIBLE);
    } else {
      if (visible) {
        functionBar.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
      } else {
        functionBar.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
      }
    }

  }

  @Override
  public void onBackPressed() {
    // Read-only closes at once. Browsing posts "Refresh_Document" when the presenter marks the
    // document modified, then closes. Selecting returns to browsing, resets select-all, hides the
    // bar and retitles without closing.
    if (PageEditPresenter.openMode == readOnlyMode) {
      super.onBackPressed();
    } else {
      if (editMode == 0x1010) {
        if (PageEditPresenter.documentModified) {
          EventBusHelper.getInstance().post(new MessageEvent<>("Refresh_Document", readOnlyMode));
        }
        super.onBackPressed();
      } else {
        editMode = 0x1010;
        selectAllState = selectAllOffState;
        pageAdapter.setMode(editMode);
        invalidateOptionsMenu();
        functionBar.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        updateTitle();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Runs only when the activity handles the change itself instead of being recreated, so pages
    // are reloaded and the grid rebuilt by hand.
    super.onConfigurationChanged(newConfig);
    ((PageEditPresenter) presenter).reloadPages();
    refreshLayoutManager();
  }

  @Override
  public void onClick(View v) {
    // The first pass maps the button to the feature name shown in the upgrade dialog (split and
    // export share one name). For free users the dialog is shown and the action below is skipped.
    String vipFuncName = "";
    switch (v.getId()) {
      case R.id.id_edit_page_function_rotate:
        vipFuncName = getString(R.string.eidt_page_rorate);
        break;
      case R.id.id_edit_page_function_delete:
        vipFuncName = getString(R.string.eidt_page_delete);
        break;
      case R.id.id_edit_page_export:
      case R.id.id_edit_page_function_split:
        vipFuncName = getString(R.string.menu_export);
        break;
    }

    if (showVipHintIfLocked(vipFuncName)) {
      return;
    }

    switch (v.getId()) {
      case R.id.id_edit_page_function_rotate:
        ((PageEditPresenter) presenter).rotatePages();
        break;
      case R.id.id_edit_page_function_delete:
        ((PageEditPresenter) presenter).deletePages();
        break;
      case R.id.id_edit_page_function_split:
        ((PageEditPresenter) presenter).splitPages();
        break;
      case R.id.id_edit_page_export:
        // Opens the export-path screen with the presenter's file name under "fileName".
        Intent intent = new Intent(this, PdfExportPathActivity.class);
        intent.putExtra("fileName", ((PageEditPresenter) presenter).getFileName());
        startActivity(intent);

        break;
    }
  }

  @Override
  protected void onResume() {
    // The theme is applied before super.onResume. Drag enablement is checked again here, so a
    // change in free-user status since bindAdapter takes effect when the screen returns.
    ActivityHelper.applyTheme(this);
    if (pageAdapter != null && recyclerView != null) {
      if (itemTouchHelper == null) {
        itemTouchHelper = new ReorderTouchHelper(pageAdapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);
      }
      // 只读模式，禁用长按
      if (PageEditPresenter.openMode == readOnlyMode || AppPrefs.isFreeUser()) {
        itemTouchHelper.setLongPressDragEnabled(false);
      } else {
        itemTouchHelper.setLongPressDragEnabled(true);
      }
    }
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The presenter is released only when the activity is finishing, not on an ordinary stop.
    if (isFinishing()) {
      PageEditPresenter presenter = (PageEditPresenter) getPresenter();
      presenter.release();
    }
  }

  /**
   * ReviewHintManager decides whether to show. After the dialog with its animated icon is built,
   * the hint is marked as shown so later checks can suppress it. Both the confirm and close
   * buttons only dismiss it.
   */
  private void showReviewHint() {
    // 先判断弹窗逻辑
    if (!ReviewHintManager.getInstance().needShowHint(this)) {
      return;
    }

    // 设置弹框布局
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_project_review_hint, null);
    AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
    dialog.show();

    AppCompatImageView reviewHintIconView = (AppCompatImageView) view.findViewById(R.id.id_scan_project_review_hint_icon);
    // 设置Gif图
    ImageLoader.loadResImage(this, R.drawable.gif_past_due, reviewHintIconView, R.drawable.gif_past_due);

    AppCompatTextView reviewHintConfirmView = (AppCompatTextView) view.findViewById(R.id.id_scan_project_review_hint_confirm);
    reviewHintConfirmView.setOnClickListener(v -> onReviewConfirmClick(dialog, v));

    AppCompatImageView reviewHintCloseView = (AppCompatImageView) view.findViewById(R.id.id_scan_project_review_hint_close);
    reviewHintCloseView.setOnClickListener(v -> onReviewCloseClick(dialog, v));

    ReviewHintManager.getInstance().markHintShown(this);
  }

  private static void onReviewConfirmClick(AlertDialog dialog, View v) {
    dialog.dismiss();
  }

  private static void onReviewCloseClick(AlertDialog dialog, View v) {
    dialog.dismiss();
  }

  /**
   * 如果为免费用户，则显示升级弹窗
   * @param vipHint 会员功能提示文本
   * @return true 显示弹窗，false 不是免费用户不显示弹窗
   */
  private boolean showVipHintIfLocked(String vipHint) {
    // Returns true for free users even if showing the dialog throws, because the exception is
    // caught; callers then still skip the action.
    if (AppPrefs.isFreeUser()) {
      try {
        SubscribeGuideDialog.newInstance(false, vipHint).showDialog(getSupportFragmentManager(), SubscribeGuideDialog.DIALOG_TAG);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    }
    return false;
  }
}
