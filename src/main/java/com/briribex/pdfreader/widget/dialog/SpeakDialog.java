/*
 * Shows a bottom-centred read-aloud panel with settings, previous, play, next and close buttons, a
 * continuous-reading toggle and a speed slider. Button presses and toggle changes are not acted on
 * here; each becomes a MessageEvent on the event bus, keyed by mode through isTxt. A finished
 * speed drag goes to the ReadSpeedListener passed to the constructor. The constructor builds and
 * shows the dialog at once, getters expose the play button and slider views, and onDismissed runs
 * on every dismissal.
 */
package com.briribex.pdfreader.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.callback.ReadSpeedListener;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;
import com.briribex.pdfreader.widget.seekbar.internal.listener.SeekBarListener;

public class SpeakDialog implements View.OnClickListener {

    private Context context;

    private AlertDialog dialog = null;

    private DiscreteSeekBar speedSeekBar;

    private ImageView settingsButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private TextView closeButton;

    private ToggleButton continuousToggle;

    /**
     * Read only at construction to pick the starting play image; later playback changes are not
     * tracked in this field.
     */
    private boolean isPlaying = false;
    private int speed = 8;
    private boolean isTxt;

    private ReadSpeedListener listener = null;

    public SpeakDialog(Context context, boolean isPlaying, int speed, ReadSpeedListener listener, boolean isTxt) {
        this.context = context;
        this.isPlaying = isPlaying;
        this.speed = speed;
        this.isTxt = isTxt;
        this.listener = listener;
        initView();
    }

    private void initView() {

        // With a null context nothing is inflated or shown, so the view fields and dialog stay
        // null.
        if (context == null)
            return;

        View view = LayoutInflater.from(context).inflate(R.layout.text_reflow_setup_dialog, null);
        settingsButton = (ImageView) view.findViewById(R.id.textreflow_settings);
        settingsButton.setOnClickListener(this);
        prevButton = (ImageView) view.findViewById(R.id.textreflow_readprev);
        prevButton.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.textreflow_read);
        // Only the playing state swaps the image; otherwise the layout's own image is kept.
        if (isPlaying) {
            playButton.setImageResource(R.drawable.selector_textreflow_pause);
        }
        playButton.setOnClickListener(this);
        nextButton = (ImageView) view.findViewById(R.id.textreflow_readnext);
        nextButton.setOnClickListener(this);
        closeButton = (TextView) view.findViewById(R.id.textreflow_close);
        closeButton.setOnClickListener(this);

        continuousToggle = (ToggleButton) view.findViewById(R.id.textreflow_switchbutton);
        if (isTxt) {
            // The toggle's starting state comes from the mode's preference key, default false.
            // This class never writes that key; toggling only posts an event.
            continuousToggle.setChecked(AppDirectories.getPreferences().getBoolean("Txt.isContinuousReading", false));
        } else {
            continuousToggle.setChecked(AppDirectories.getPreferences().getBoolean("Speak.isContinuousReading", false));
        }
        speedSeekBar = (DiscreteSeekBar) view.findViewById(R.id.textreflow_settings_discreteseekbar);

        // Set before bindListeners attaches the listener, and that listener reacts only to touch
        // release, so the starting speed is not reported back.
        speedSeekBar.setProgress(speed);

        bindListeners();

        if (context != null) {
            dialog = new AlertDialog.Builder(context, R.style.dialogtrasparent).create();
            // dismissListener is an instance field initializer, which Java runs before the
            // constructor body, so it is already non-null here even though it is declared further
            // down.
            dialog.setOnDismissListener(dismissListener);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            int min = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
            // Width is four fifths of the shorter screen side; for example, 1080 * 4 / 5 = 864 px.
            // The window is centred horizontally, 2% of the screen height above the bottom.
            int width = min * 4 / 5;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.verticalMargin = 0.02F;
            window.setAttributes(layoutParams);
            dialog.getWindow().setContentView(view);
        }
    }

    public void bindListeners() {
        speedSeekBar.setOnProgressChangeListener(new SeekBarListener() {

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (listener != null) {
                    // The listener receives the seek bar object itself rather than a number.
                    listener.readSpeedListener(seekBar);
                }
            }

        });
        // Attached after setChecked above, so restoring the saved state posts no event; only later
        // changes reach onContinuousToggled.
        continuousToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onContinuousToggled(buttonView, isChecked));
    }

    private void onContinuousToggled(CompoundButton buttonView, boolean isChecked) {
        // Posts the new state as a Boolean payload, under a key that differs by mode.
        if (isTxt) {
            EventBusHelper.getInstance().post(new MessageEvent<>("texttxt_continuous_", isChecked));
        } else {
            EventBusHelper.getInstance().post(new MessageEvent<>("textreflow_continuous_", isChecked));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button posts a fixed key with a string payload. Settings, previous and next choose
        // a txt or reflow key by isTxt, the play button posts textreflow_start_speak in either
        // mode, and close only dismisses.
        switch (v.getId()) {

            case R.id.textreflow_settings:
                if (isTxt) {
                    EventBusHelper.getInstance().post(new MessageEvent<>("texttxt_settings_TTS", "texttxt_settings"));
                } else {
                    EventBusHelper.getInstance().post(new MessageEvent<>("textreflow_settings_TTS", "textreflow_settings"));
                }
                break;

            case R.id.textreflow_readprev:
                if (isTxt) {
                    EventBusHelper.getInstance().post(new MessageEvent<>("textxt_play_pre", "readtxtpre"));
                } else {
                    EventBusHelper.getInstance().post(new MessageEvent<>("textreflow_play_prev", "readprev"));
                }
                break;

            case R.id.textreflow_read:
                if (isTxt) {
                    EventBusHelper.getInstance().post(new MessageEvent<>("textreflow_start_speak", "start_speak_dialog"));
                } else {
                    EventBusHelper.getInstance().post(new MessageEvent<>("textreflow_start_speak", "start_speak_dialog"));
                }
                break;

            case R.id.textreflow_readnext:
                if (isTxt) {
                    EventBusHelper.getInstance().post(new MessageEvent<>("texttxt_play_next", "readtextnext"));
                } else {
                    EventBusHelper.getInstance().post(new MessageEvent<>("textreflow_play_next", "readnext"));
                }
                break;

            case R.id.textreflow_close:
                // dialog.dismiss inside dismiss also triggers dismissListener, so onDismissed runs
                // here just as it does for back or an outside touch.
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Routes every dismissal, whether by the close button, back or a touch outside, to the
     * overridable onDismissed hook.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            onDismissed();
        }
    };

    // Called when the dialog is dismissed; does nothing here
    public void onDismissed() {
    }


    /**
     * This class changes the play image only at construction, so any later image change has to be
     * made on the returned view.
     */
    public ImageView getPlayButton() {
        return playButton;
    }

    public DiscreteSeekBar getSpeedSeekBar() {
        return speedSeekBar;
    }

}
