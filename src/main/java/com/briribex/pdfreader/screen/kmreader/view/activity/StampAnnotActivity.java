/*
 * Shows a stamp picker with two tabs: built-in stamps and the user's own text and image stamps.
 * StampAnnotPresenter owns the three adapters, which bindAdapters attaches to two-column grids.
 * The presenter also receives photo results, delete requests and a final saveChecked call. On the
 * custom tab, an edit mode swaps the tabs and add button for a delete button, and a floating menu
 * starts new text or image stamps. The flags isStandard, editMode, isExpand, textEmpty and
 * imageEmpty together decide which views are visible. The activity listens on the EventBus for new
 * text stamps and menu-close requests, and posts Set_Stamp_Annotation_Attr when it closes.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.stamp.StampAnnotPresenter;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.screen.kmreader.utils.PopupWindowUtil;
import com.briribex.pdfreader.screen.kmreader.view.adapter.ImageStampAdapter;
import com.briribex.pdfreader.screen.kmreader.view.adapter.StandardStampAdapter;
import com.briribex.pdfreader.screen.kmreader.view.adapter.TextStampAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.PopupMenuListener;
import com.briribex.pdfreader.screen.kmreader.view.listener.TabSelectedListener;
import com.briribex.pdfreader.utils.ViewAnimUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StampAnnotActivity extends MvpActivity<StampAnnotPresenter> implements View.OnClickListener, AnnotationCallback {


    /**
     * Set by the edit button and cleared by exitEditMode; while true, the tabs and add button are
     * hidden and the delete button is shown.
     */
    public boolean editMode = false;
    /**
     * Whether the floating add menu is open; toggleAddMenu keeps it in step with the views.
     */
    private boolean isExpand = false;
    /**
     * True while tab 0 is selected; refreshEmptyState does nothing while it holds.
     */
    private boolean isStandard = true;
    /**
     * Null data counts as empty; the edit button is disabled only when both custom lists are
     * empty.
     */
    private boolean imageEmpty = true;
    private boolean textEmpty = true;

    private ImageButton backButton;
    private TabLayout tabLayout;
    private ImageButton editButton;
    private ImageButton deleteButton;
    private RecyclerView standardRecycler;
    private RecyclerView textRecycler;
    private RecyclerView imageRecycler;
    private RelativeLayout emptyLayout;
    private RelativeLayout listShowLayout;
    private RelativeLayout floatingLayout;
    private RelativeLayout addMenuLayout;

    private AppCompatTextView addTextLabel;
    private AppCompatTextView addImageLabel;
    private FloatingActionButton addFab;
    private FloatingActionButton textFab;
    private FloatingActionButton imageFab;

    private StandardStampAdapter standardAdapter;
    private TextStampAdapter textAdapter;
    private ImageStampAdapter imageStampAdapter;

    private PopupWindowUtil popupUtil = null;

    /**
     * updateEditButtons swaps the edit icon between these two.
     */
    private Drawable editDrawable;
    private Drawable editDisabledDrawable;

    @Override
    protected StampAnnotPresenter createPresenter() {
        return new StampAnnotPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_stamp_annotation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // With smoothLines set, the screen is portrait when bulletChar equals 8228 and landscape
        // otherwise; without it, the sensor decides.
        if (ViewerSettings.smoothLines) {
            if (ViewerSettings.bulletChar == 8228) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        ActivityHelper.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Stays registered until onStop sees the activity finishing, or else until onDestroy.
        EventBusHelper.getInstance().register(this);

        backButton = findViewById(R.id.id_stamp_menu_back);
        tabLayout = findViewById(R.id.id_stamp_menu_tabLayout);
        editButton = findViewById(R.id.id_stamp_menu_edit);
        deleteButton = findViewById(R.id.id_stamp_menu_delete);
        standardRecycler = findViewById(R.id.id_stamp_standard_recycleView);
        emptyLayout = findViewById(R.id.id_stamp_dis);
        listShowLayout = findViewById(R.id.id_stamp_list_show);
        textRecycler = findViewById(R.id.id_stamp_add_text_recycleView);
        imageRecycler = findViewById(R.id.id_stamp_add_image_recycleView);
        addTextLabel = findViewById(R.id.id_stamp_add_text);
        addImageLabel = findViewById(R.id.id_stamp_add_image);
        floatingLayout = findViewById(R.id.id_stamp_floating_button_layout);
        addMenuLayout = findViewById(R.id.id_stamp_floating_button_add_menu);
        imageFab = findViewById(R.id.id_stamp_floating_button_image);
        textFab = findViewById(R.id.id_stamp_floating_button_text);
        addFab = findViewById(R.id.id_stamp_floating_button_add);

        // Tabs are added before setListeners attaches the tab listener, so setupTabsAndIcons sets
        // up the standard view directly rather than through onTabSelected.
        setupTabsAndIcons();
        setListeners();
    }

    private void setListeners() {
        tabLayout.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Switching tabs always starts with the add menu closed.
                isExpand = false;
                switch (tab.getPosition()) {
                    case 0:
                        isStandard = true;
                        showStandardTab();
                        break;
                    case 1:
                        // isStandard must be false before refreshEmptyState runs here, or that
                        // call returns without updating anything.
                        isStandard = false;
                        editButton.setVisibility(View.VISIBLE);
                        standardRecycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        listShowLayout.setVisibility(View.VISIBLE);
                        floatingLayout.setVisibility(View.VISIBLE);
                        updateEditButtons();
                        // The menu is collapsed first; refreshEmptyState then chooses between the
                        // list and the empty layout and sets the labels.
                        toggleAddMenu(isExpand);
                        refreshEmptyState();
                        break;
                }
            }
        });
        addFab.setOnClickListener(this);
        textFab.setOnClickListener(this);
        imageFab.setOnClickListener(this);
        editButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        floatingLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void setupTabsAndIcons() {
        String[] tabs = {getString(R.string.stamp_tab_standard), getString(R.string.stamp_tab_custom)};
        for (String tab : tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        showStandardTab();

        // SRC mode replaces the add button's background with the primary red.
        addFab.getBackground().setColorFilter(ViewerSettings.primaryRedColor, PorterDuff.Mode.SRC);
        editDrawable = ContextCompat.getDrawable(this, R.drawable.ic_edit_white);
        editDisabledDrawable = ContextCompat.getDrawable(this, R.drawable.ic_edit_dis);
    }

    public void bindAdapters() {
        // The adapters belong to the presenter; the activity only attaches them to its grids.
        standardAdapter = presenter.standardAdapter;
        standardRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        standardRecycler.setItemAnimator(new DefaultItemAnimator());
        standardRecycler.setAdapter(standardAdapter);

        textAdapter = presenter.textAdapter;
        textRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        textRecycler.setItemAnimator(new DefaultItemAnimator());
        textRecycler.setAdapter(textAdapter);
        textRecycler.setNestedScrollingEnabled(false);

        imageStampAdapter = presenter.imageAdapter;
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.setAdapter(imageStampAdapter);
        imageRecycler.setNestedScrollingEnabled(false);

        // The flags are set here without touching any views; refreshEmptyState applies them once
        // the custom tab is opened.
        textEmpty = (textAdapter.getData() == null || textAdapter.getData().isEmpty());
        imageEmpty = (imageStampAdapter.getData() == null || imageStampAdapter.getData().isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_stamp_menu_back:
                onBackPressed();
                break;
            case R.id.id_stamp_menu_edit:
                // The buttons are swapped first, then the presenter shows the checkboxes.
                editMode = true;
                updateEditButtons();
                presenter.showCheckboxes();
                break;
            case R.id.id_stamp_menu_delete:
                presenter.confirmDelete(true);
                break;
            case R.id.id_stamp_floating_button_add:
                isExpand = !isExpand;
                toggleAddMenu(isExpand);
                break;
            case R.id.id_stamp_floating_button_text:
                // New text stamps reach this activity through the Create_text_stamp event handled
                // in onMessageEvent.
                startActivity(new Intent(this, TextStampCreateActivity.class));
                break;
            case R.id.id_stamp_floating_button_image:
                // Any old popup is dismissed before a new one replaces it. The presenter is cast
                // to PopupMenuListener to receive the choice, so it has to implement that
                // interface.
                if (null != popupUtil) popupUtil.dismiss();
                popupUtil = new PopupWindowUtil(listShowLayout);
                popupUtil.build(this, PopupWindowUtil.PopupWindowType.TAKE_OR_PICK_PHOTO)
                        .setListener((PopupMenuListener) presenter);
                popupUtil.popup.show(0);
                break;
            case R.id.id_stamp_floating_button_layout:
                // The dimmed layer is clickable only while the menu is open, so a tap outside the
                // menu closes it.
                toggleAddMenu(false);
                break;
        }
    }

    private void showStandardTab() {
        standardRecycler.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        listShowLayout.setVisibility(View.GONE);
        floatingLayout.setVisibility(View.GONE);
    }

    private void updateEditButtons() {
        // When both custom lists are empty, the edit icon is greyed out and clicks on it are
        // ignored.
        if (textEmpty && imageEmpty) {
            editButton.setImageDrawable(editDisabledDrawable);
            editButton.setClickable(false);
        } else {
            editButton.setImageDrawable(editDrawable);
            editButton.setClickable(true);
        }

        // Edit mode hides the tabs, so the tab cannot be changed until exitEditMode runs.
        if (editMode) {
            addFab.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        } else {
            addFab.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void toggleAddMenu(boolean open) {
        isExpand = open;
        ViewAnimUtils.rotateIcon(!open, addFab);
        if (open) {
            addMenuLayout.setVisibility(View.VISIBLE);
            // When open, the floating layout is dimmed and takes taps; when closed, it is
            // transparent and not clickable, so taps reach the views beneath.
            floatingLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.floating_button_background));
            floatingLayout.setClickable(true);
        } else {
            addMenuLayout.setVisibility(View.GONE);
            floatingLayout.setBackgroundColor(Color.TRANSPARENT);
            floatingLayout.setClickable(false);
        }
    }

    public void refreshEmptyState() {
        // Skipped on the standard tab, whose views do not depend on the custom lists.
        if (isStandard) return;
        textEmpty = (textAdapter.getData() == null || textAdapter.getData().isEmpty());
        imageEmpty = (imageStampAdapter.getData() == null || imageStampAdapter.getData().isEmpty());
        updateEditButtons();
        // When both lists are empty, the empty layout is shown and edit mode ends, so deleting the
        // last stamp leaves editing. With 2 text stamps and no images, the list is shown with only
        // the text label.
        if (textEmpty && imageEmpty) {
            listShowLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            exitEditMode();
        } else if (textEmpty) {
            listShowLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            addTextLabel.setVisibility(View.GONE);
            addImageLabel.setVisibility(View.VISIBLE);
        } else if (imageEmpty) {
            listShowLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            addTextLabel.setVisibility(View.VISIBLE);
            addImageLabel.setVisibility(View.GONE);
        } else {
            listShowLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            addTextLabel.setVisibility(View.VISIBLE);
            addImageLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request or result code, goes to the presenter unchecked.
        if (null != presenter) {
            presenter.onPhotoPicked(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the custom tab, back first leaves edit mode or closes the menu; only a later back
        // press leaves the activity.
        if ((editMode || isExpand) && !isStandard) {
            exitEditMode();
        } else {
            // Before closing, Set_Stamp_Annotation_Attr is posted with no payload.
            EventBusHelper.getInstance().post(new MessageEvent<>("Set_Stamp_Annotation_Attr", null));
            super.onBackPressed();
        }
    }

    private void exitEditMode() {
        editMode = false;
        isExpand = false;
        updateEditButtons();
        toggleAddMenu(isExpand);
        textAdapter.setEditMode(false);
        // Every item is rebound with the checkbox_hide payload so each adapter can hide its
        // checkboxes without a full rebind.
        textAdapter.notifyItemRangeChanged(0, textAdapter.getItemCount(), "checkbox_hide");
        imageStampAdapter.setEditMode(false);
        imageStampAdapter.notifyItemRangeChanged(0, imageStampAdapter.getItemCount(), "checkbox_hide");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving and cleanup run only when finishing; isFinishing is true inside this branch, so
        // saveChecked always receives true.
        if (isFinishing()) {
            if (null != presenter) {
                presenter.saveChecked(isFinishing());
            }
            EventBusHelper.getInstance().unregister(this);
            if (null != popupUtil) {
                popupUtil.dismiss();
                popupUtil = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // When finishing, onStop has already unregistered, so only the non-finishing case
        // unregisters here.
        if (!isFinishing()) {
            EventBusHelper.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events without a tag are ignored; the handler runs on the main thread because it changes
        // views.
        if (null == event || TextUtils.isEmpty(event.getTag())) return;

        String tag = event.getTag();
        switch (tag) {
            case "Back_stamp_activity":
                toggleAddMenu(false);
                break;
            case "Create_text_stamp":
                // The payload must be a TextStampConfig. The stamp is added and the menu closed,
                // then refreshEmptyState updates the views, which it skips while the standard tab
                // is showing.
                TextStampConfig config = (TextStampConfig) event.getEvent();
                textAdapter.addStamp(config);
                toggleAddMenu(false);
                refreshEmptyState();
                break;
        }
    }
}
