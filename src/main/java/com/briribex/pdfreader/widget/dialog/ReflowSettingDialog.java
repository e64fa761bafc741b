/*
 * Shows a bottom-left settings dialog for reading text in one of two modes chosen by isTxt: a txt
 * reader or a reflow view. It restores the background choice, auto-flip flag and speed from
 * preferences. It then saves each change the user makes and posts a MessageEvent on the event bus
 * so other code can react. Background ids and auto-flip keys differ per mode, but both modes share
 * one speed key. Nothing is returned to the caller; all output goes through preferences and
 * events.
 */
package com.briribex.pdfreader.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;
import com.briribex.pdfreader.widget.seekbar.internal.listener.SeekBarListener;

public class ReflowSettingDialog implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    private RadioGroup backgroundGroup = null;
    private RadioButton darkRadio = null;
    private RadioButton lightRadio = null;
    private RadioButton sepiaRadio = null;
    private ToggleButton autoFlipToggle;
    private DiscreteSeekBar speedSeekBar;

    private LinearLayout autoFlipLayout;

    private AlertDialog dialog = null;

    private boolean autoFlip = false;
    private int speed;
    /**
     * When true, the txt-reader ids, preference keys and event names are used; when false, the
     * reflow ones are used.
     */
    private boolean isTxt = false;


    public ReflowSettingDialog(Context context, boolean isTxt) {
        this.context = context;
        this.isTxt = isTxt;
        initView();
    }

    private void initView() {

        // With a null context no view is inflated, so every view field and dialog stay null.
        if (context == null)
            return;

        View view = LayoutInflater.from(context).inflate(R.layout.text_reflow_bgc_dialog, null);
        backgroundGroup = (RadioGroup) view.findViewById(R.id.text_reflow_setting_group);
        darkRadio = (RadioButton) view.findViewById(R.id.text_reflow_setting_radio_dark);
        lightRadio = (RadioButton) view.findViewById(R.id.text_reflow_setting_radio_light);
        sepiaRadio = (RadioButton) view.findViewById(R.id.text_reflow_setting_radio_sepia);
        // The listener is attached before a saved button is checked below. Restoring the selection
        // therefore also runs onCheckedChanged, which stores the same id again and posts a
        // bg_change event.
        backgroundGroup.setOnCheckedChangeListener(this);
        // The txt reader and the reflow view store different background ids
        if (isTxt) {
            // The ids matched here are the ones onCheckedChanged writes for the same mode; any
            // other stored value leaves all three buttons unchecked.
            switch (AppPrefs.getTextReaderCheckedId()) {
                case 693:
                    darkRadio.setChecked(true);
                    break;
                case 351:
                    lightRadio.setChecked(true);
                    break;
                case 872:
                    sepiaRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        } else {
            switch (AppPrefs.getTextReflowCheckedId()) {
                case 692:
                    darkRadio.setChecked(true);
                    break;
                case 350:
                    lightRadio.setChecked(true);
                    break;
                case 871:
                    sepiaRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        autoFlipLayout = (LinearLayout) view.findViewById(R.id.text_reflow_setting_cb_layout);
        autoFlipToggle = (ToggleButton) view.findViewById(R.id.text_reflow_setting_switchbutton);
        // This listener is attached before loadSettings sets the toggle. If the restored value
        // differs from the layout's initial state, onCheckedChanged runs once and writes that same
        // value back.
        autoFlipToggle.setOnCheckedChangeListener(this);

        speedSeekBar = (DiscreteSeekBar) view.findViewById(R.id.text_reflow_setting_seekbar);

        speedSeekBar.setOnProgressChangeListener(new SeekBarListener() {

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                super.onProgressChanged(seekBar, value, fromUser);
                // Every step of a drag is saved to ReadSetting.speed. The release handler saves
                // the final value again and only then posts the REFRESH event.
                speed = value;
                AppDirectories.getPreferences().edit().putInt("ReadSetting.speed", speed).commit();
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                AppDirectories.getPreferences().edit().putInt("ReadSetting.speed", speed).commit();
                EventBusHelper.getInstance().post(new MessageEvent<>("text_reflow_auto_flip", "REFRESH"));
            }

        });
        // The speed slider is hidden, yet loadSettings still restores its value and its listener
        // stays attached.
        speedSeekBar.setVisibility(View.GONE);

        loadSettings();
        if (context != null) {
            dialog = new AlertDialog.Builder(context, R.style.dialogtrasparent).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            // Width is half the shorter screen side plus 30 dp. For example, a shorter side of
            // 1080 px gives 540 px plus the pixel size of 30 dp on that screen.
            int width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) / 2 + ScreenUtils.dp2px(context, 30.0F);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // Margins are fractions of the screen size: 5% in from the left and 10% of the height
            // up from the bottom.
            layoutParams.horizontalMargin = 0.05F;
            layoutParams.verticalMargin = 0.1F;
            window.setAttributes(layoutParams);
            dialog.getWindow().setContentView(view);
        }
    }

    /**
     * Reads the auto-flip flag from the mode's own key (default false) and the speed from the
     * shared ReadSetting.speed key (default 10). Requires the views that initView creates.
     */
    public void loadSettings() {
        if (isTxt) {
            autoFlip = AppDirectories.getPreferences().getBoolean("Txt.isAuto", false);
        } else {
            autoFlip = AppDirectories.getPreferences().getBoolean("ReadSetting.isAuto", false);
        }
        autoFlipToggle.setChecked(autoFlip);
        speed = AppDirectories.getPreferences().getInt("ReadSetting.speed", 10);
        speedSeekBar.setProgress(speed);
    }

    /**
     * After the first call dialog is null, so a second call, or a call after a null-context
     * construction, does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the mode's id for the chosen button and posts that id as the event payload, so
        // saved state and event agree. A checked id matching none of the three buttons, such as -1
        // when the group is cleared, is ignored.
        switch (checkedId) {
            case R.id.text_reflow_setting_radio_dark:
                if (isTxt) {
                    AppPrefs.setTextReaderCheckedId(693);
                    EventBusHelper.getInstance().post(new MessageEvent<>("text_reader_bg_change", 693));
                } else {
                    AppPrefs.setTextReflowCheckedId(692);
                    EventBusHelper.getInstance().post(new MessageEvent<>("text_reflow_bg_change", 692));
                }
                break;
            case R.id.text_reflow_setting_radio_light:
                if (isTxt) {
                    AppPrefs.setTextReaderCheckedId(351);
                    EventBusHelper.getInstance().post(new MessageEvent<>("text_reader_bg_change", 351));
                } else {
                    AppPrefs.setTextReflowCheckedId(350);
                    EventBusHelper.getInstance().post(new MessageEvent<>("text_reflow_bg_change", 350));
                }
                break;
            case R.id.text_reflow_setting_radio_sepia:
                if (isTxt) {
                    AppPrefs.setTextReaderCheckedId(872);
                    EventBusHelper.getInstance().post(new MessageEvent<>("text_reader_bg_change", 872));
                } else {
                    AppPrefs.setTextReflowCheckedId(871);
                    EventBusHelper.getInstance().post(new MessageEvent<>("text_reflow_bg_change", 871));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isTxt) {
            AppDirectories.getPreferences().edit().putBoolean("Txt.isAuto", isChecked).commit();
            EventBusHelper.getInstance().post(new MessageEvent<>("text_txt_auto_flip", "REFRESH"));
        } else {
            AppDirectories.getPreferences().edit().putBoolean("ReadSetting.isAuto", isChecked).commit();
            EventBusHelper.getInstance().post(new MessageEvent<>("text_reflow_auto_flip", "REFRESH"));
        }
    }
}
