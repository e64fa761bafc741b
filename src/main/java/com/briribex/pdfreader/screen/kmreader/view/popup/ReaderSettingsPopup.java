/*
 * Shows a bottom sheet of reader settings: crop trimming, rotation lock, a light-mode switch, page
 * scroll direction, and day, night or soft reading colour. initData sets the widgets from
 * ReviewHintManager and static ViewerSettings fields. Two onCheckedChanged handlers write user
 * changes back, apply them to the document controller from ControllerRegistry when one exists, and
 * refresh the page view. Switches and radio groups have separate handlers, and only the radio
 * handler calls ViewerSettings.saveSettings.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.utils.ReviewHintManager;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

public class ReaderSettingsPopup extends BasePopupWindow implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, MarkerPenCallback {
    //菜单高度
    private int menuHeight;
    //目标
    private View anchorView;

    //region 控件

    private Switch trimSwitch;
    private Switch rotationLockSwitch;
    private Switch lightModeSwitch;
    private RadioGroup scanModeGroup;
    private RadioButton scanHorizontalButton;
    private RadioButton scanVerticalButton;
    private RadioGroup readModeGroup;
    private RadioButton readModeLightButton;
    private RadioButton readModeNightButton;
    private RadioButton readModeSoftButton;

    //endregion 控件

    public ReaderSettingsPopup(Context context, View target) {
        super(context);
        // Height comes from a dimension resource while the width fills the parent, so the popup
        // spans the screen width at the bottom.
        menuHeight = (int) context.getResources().getDimension(R.dimen.qb_px_336);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(menuHeight);
        anchorView = target;
    }

    public void show(int marginTop) {
        // Dims the host window to 70% alpha; the context must be an Activity for this cast.
        setWindowAlpha((Activity) context, 0.7f);
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_reader_settings, null);
    }

    /**
     * A setChecked or check call here that changes a widget's state also fires its listener if
     * bindListeners has already attached it, and that handler then writes the same value back.
     */
    @Override
    protected void initData() {
        //裁剪视图开关
        trimSwitch.setChecked(ReviewHintManager.getInstance().isTrimEnabled(context));
        //旋转锁定开关
        rotationLockSwitch.setChecked(ViewerSettings.smoothLines);

        //定义扫描模式切换
        if(ViewerSettings.penColorIndex == -1 || ViewerSettings.penColorIndex == 4097) {
            // penColorIndex values -1 and 4097 pick the vertical button and any other value the
            // horizontal one; the radio handler stores 4097 for vertical and 4099 for horizontal,
            // so a saved choice comes back as the same button.
            scanModeGroup.check(R.id.id_reader_settings_scan_rb_v);
        } else {
            scanModeGroup.check(R.id.id_reader_settings_scan_rb_h);
        }

        //定义照明模式开关
        lightModeSwitch.setChecked(ViewerSettings.showRulers);

        //阅读模式
        Config.ReadMode readMode = ReviewHintManager.getInstance().getReadMode(context);

        // Only DAY and NIGHT have their own branches; every other mode, including soft and a null
        // result, selects the soft button.
        if (readMode == Config.ReadMode.READ_MODE_DAY) {
            readModeGroup.check(R.id.id_reader_settings_read_mode_light);
        } else if (readMode == Config.ReadMode.READ_MODE_NIGHT) {
            readModeGroup.check(R.id.id_reader_settings_read_mode_night);
        } else {
            readModeGroup.check(R.id.id_reader_settings_read_mode_rouhe);
        }
    }

    @Override
    protected void bindListeners() {
        trimSwitch.setOnCheckedChangeListener(this);
        rotationLockSwitch.setOnCheckedChangeListener(this);
        lightModeSwitch.setOnCheckedChangeListener(this);
        scanModeGroup.setOnCheckedChangeListener(this);
        readModeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void findViews() {
        trimSwitch = (Switch) contentView.findViewById(R.id.id_reader_settings_trim);
        rotationLockSwitch = (Switch) contentView.findViewById(R.id.id_reader_settings_rotation_lock);
        lightModeSwitch = (Switch) contentView.findViewById(R.id.id_reader_settings_light_mode);

        scanModeGroup = (RadioGroup) contentView.findViewById(R.id.id_reader_settings_scan_tv_scan_rg);
        scanHorizontalButton = (RadioButton) contentView.findViewById(R.id.id_reader_settings_scan_rb_h);
        scanVerticalButton  = (RadioButton) contentView.findViewById(R.id.id_reader_settings_scan_rb_v);
        readModeGroup = (RadioGroup) contentView.findViewById(R.id.id_reader_settings_read_mode_rg);
        readModeLightButton  = (RadioButton) contentView.findViewById(R.id.id_reader_settings_read_mode_light);
        readModeNightButton   = (RadioButton) contentView.findViewById(R.id.id_reader_settings_read_mode_night);
        readModeSoftButton = (RadioButton) contentView.findViewById(R.id.id_reader_settings_read_mode_rouhe);
    }
    @Override
    protected void onViewClicked(View v) {

    }

    /**
     * Shared by both handlers and setReadMode. Each handler re-reads it from the registry, but
     * when the registry has no controller the last value found is kept.
     */
    KMPDFDocumentController documentController = null;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ControllerRegistry.getInstance() != null && ControllerRegistry.getInstance().getDocumentController() != null) {
            documentController = ControllerRegistry.getInstance().getDocumentController();
        }
        switch (buttonView.getId()) {
            case R.id.id_reader_settings_trim:
                //切换到裁剪模式
                if (documentController != null) {
                    // Cropping is applied and the view refreshed only when a controller exists,
                    // but the preference is written in ReviewHintManager either way, so initData
                    // shows it next time.
                    documentController.setCropMode(isChecked);
                    //刷新视图
                    documentController.refresh(false);
                }
                ReviewHintManager.getInstance().setTrimEnabled(context, isChecked);
                break;
            case R.id.id_reader_settings_rotation_lock:
                // The rotation lock lives in ViewerSettings.smoothLines, the field initData reads.
                // It is published on the event bus before ScreenUtils applies the lock, which
                // needs the context to be an Activity.
                ViewerSettings.smoothLines = isChecked;
                //发送事件通知
                EventBusHelper.getInstance().post(new MessageEvent<>("KMReaderConfigs_ISLOCKED", ViewerSettings.smoothLines));
                ScreenUtils.setRotationLocked((Activity) context, ViewerSettings.smoothLines, false);
                break;
            case R.id.id_reader_settings_light_mode:
                // Like the rotation lock, this value is kept in the static field and published
                // under "activity_light_mode" for subscribers to apply.
                ViewerSettings.showRulers = isChecked;
                //发送事件通知
                EventBusHelper.getInstance().post(new MessageEvent<>("activity_light_mode", ViewerSettings.showRulers));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (ControllerRegistry.getInstance() != null && ControllerRegistry.getInstance().getDocumentController() != null) {
            documentController = ControllerRegistry.getInstance().getDocumentController();
        }
        // Both radio groups report here; their button ids differ, so one switch on the group's
        // checked id covers them. If a group is cleared the id is -1, no case matches, and the
        // settings are still saved.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.id_reader_settings_scan_rb_h:
                // This stored code is what initData reads back to choose the scan button.
                ViewerSettings.penColorIndex = 4099;
                if (documentController != null){
                    documentController.setPDFViewMode(Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE);
                    documentController.refresh(false);
                }
                break;
            case R.id.id_reader_settings_scan_rb_v:
                ViewerSettings.penColorIndex = 4097;
                if (documentController != null){
                    documentController.setPDFViewMode(Config.PDFViewMode.VERTICAL_SINGLE_PAGE_CONTINUES);
                    documentController.refresh(false);
                }
                break;
            case R.id.id_reader_settings_read_mode_light:
                setReadMode(Config.ReadMode.READ_MODE_DAY);
                break;
            case R.id.id_reader_settings_read_mode_night:
                setReadMode(Config.ReadMode.READ_MODE_NIGHT);
                break;
            case R.id.id_reader_settings_read_mode_rouhe:
                setReadMode(Config.ReadMode.READ_MODE_SOFT);
                break;
        }
        // Runs after every radio change, read-mode ones included, and persists the static
        // ViewerSettings values using the application context.
        ViewerSettings.saveSettings(MyApplication.getAppContext());
    }

    private void setReadMode(Config.ReadMode mode) {
        // The mode is saved through ReviewHintManager before the controller is touched, so it
        // persists even without an open document; documentController must already have been
        // refreshed by the calling handler.
        ReviewHintManager.getInstance().setReadMode(context, mode);
        if (documentController != null) {
            documentController.setReadMode(mode);
            //刷新视图
            documentController.refresh(false);
        }
    }

    @Override
    public MarkerPenCallback setAnnotationCallback(AnnotationCallback annotationCallback) {
        return null;
    }
}
