/*
 * Each of the four inputs (text, date box, shape group and colour group) calls updatePreview,
 * which builds a fresh TextStampConfig through buildConfig and gives it to the preview view, so
 * the preview follows the current choices. Done builds the config once more, rejects it when the
 * trimmed text is empty, and otherwise posts it and finishes. The back button and the system back
 * key both go through onBackPressed, which posts the back event. Done calls finish directly
 * instead, so leaving with Done posts only the create event.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampTextView;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes a custom text stamp: its text, an optional date line, the frame shape and the colour, with
 * a preview. Done posts the TextStampConfig as "Create_text_stamp" (StampAnnotActivity adds it to
 * its custom stamps, which it stores); leaving without one posts "Back_stamp_activity".
 */
public class TextStampCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These inputs are read by buildConfig, and any change to them re-renders the preview.
     */
    private EditText contentInput;
    private CheckBox dateCheck;
    private RadioGroup shapeGroup;
    private RadioGroup colorGroup;
    private KMPDFStampTextView preview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Same orientation rule as StampAnnotActivity.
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
        setContentView(R.layout.activity_text_stamp_create);

        contentInput = findViewById(R.id.id_text_stamp_content);
        dateCheck = findViewById(R.id.id_text_stamp_date);
        shapeGroup = findViewById(R.id.id_text_stamp_shape_group);
        colorGroup = findViewById(R.id.id_text_stamp_color_group);
        preview = findViewById(R.id.id_text_stamp_preview);

        findViewById(R.id.id_text_stamp_back).setOnClickListener(this);
        findViewById(R.id.id_text_stamp_done).setOnClickListener(this);
        // Only afterTextChanged acts, so the preview is rebuilt once per edit from the finished
        // text; the other two callbacks stay empty.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePreview();
            }
        });
        dateCheck.setOnCheckedChangeListener((button, checked) -> updatePreview());
        shapeGroup.setOnCheckedChangeListener((group, checkedId) -> updatePreview());
        colorGroup.setOnCheckedChangeListener((group, checkedId) -> updatePreview());
        // This first build makes the preview show the inputs' starting state before any listener
        // fires.
        updatePreview();
    }

    /**
     * The date is read from the clock on each call and formatted as year-month-day, then hours and
     * minutes on the 24-hour clock, in the default locale. The posted stamp therefore carries the
     * time Done was tapped, not the time the box was checked. An unchecked box gives an empty date
     * string, and the text is trimmed here, so onClick checks the trimmed value.
     */
    private TextStampConfig buildConfig() {
        String dateStr = dateCheck.isChecked()
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()) : "";
        return new TextStampConfig(contentInput.getText().toString().trim(), dateStr, selectedShape(), selectedColor());
    }

    /**
     * Any id not listed, including -1 when no button in the group is checked, falls back to RECT.
     */
    private TextStampConfig.TextStampShape selectedShape() {
        switch (shapeGroup.getCheckedRadioButtonId()) {
            case R.id.id_text_stamp_shape_left:
                return TextStampConfig.TextStampShape.LEFT_TRIANGLE;
            case R.id.id_text_stamp_shape_right:
                return TextStampConfig.TextStampShape.RIGHT_TRIANGLE;
            case R.id.id_text_stamp_shape_none:
                return TextStampConfig.TextStampShape.NONE;
            default:
                return TextStampConfig.TextStampShape.RECT;
        }
    }

    /**
     * The same fallback applies here: an unlisted id, or no checked button, gives WHITE.
     */
    private TextStampConfig.TextStampColor selectedColor() {
        switch (colorGroup.getCheckedRadioButtonId()) {
            case R.id.id_text_stamp_color_red:
                return TextStampConfig.TextStampColor.RED;
            case R.id.id_text_stamp_color_green:
                return TextStampConfig.TextStampColor.GREEN;
            case R.id.id_text_stamp_color_blue:
                return TextStampConfig.TextStampColor.BLUE;
            default:
                return TextStampConfig.TextStampColor.WHITE;
        }
    }

    private void updatePreview() {
        preview.setTextStampConfig(buildConfig());
    }

    @Override
    public void onClick(View v) {
        // The back button reuses onBackPressed, so it hides the keyboard and posts the back event
        // exactly like the system back key.
        switch (v.getId()) {
            case R.id.id_text_stamp_back:
                onBackPressed();
                break;
            case R.id.id_text_stamp_done:
                TextStampConfig config = buildConfig();
                // Whitespace-only input, such as three spaces, trims to length 0, so the toast
                // shows and the screen stays open.
                if (config.content.length() == 0) {
                    ToastUtils.showToast(this, R.string.text_stamp_content_empty);
                    return;
                }
                // The keyboard is hidden while contentInput is still attached, before the event is
                // posted and the activity finishes.
                KeyboardUtils.hideKeyboard(contentInput);
                EventBusHelper.getInstance().post(new MessageEvent<>("Create_text_stamp", config));
                finish();
                break;
        }
    }

    /**
     * The back event is posted before the default behaviour closes the activity.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(contentInput);
        EventBusHelper.getInstance().post(new MessageEvent<>("Back_stamp_activity", true));
        super.onBackPressed();
    }
}
