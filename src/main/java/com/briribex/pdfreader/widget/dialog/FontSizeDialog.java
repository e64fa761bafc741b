/*
 * Shows a small font-size picker: the constructor inflates a layout with a discrete seek bar,
 * presets it to the given size and shows an AlertDialog at once, anchored bottom-left. The chosen
 * size reaches the caller only through FontSizeListener.setFontSize, called each time the user
 * releases the slider. dismiss closes the window and drops the dialog reference.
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
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;
import com.briribex.pdfreader.widget.seekbar.internal.listener.SeekBarListener;

public class FontSizeDialog {

    private Context context;
    private DiscreteSeekBar fontSeekBar;
    private AlertDialog dialog = null;
    private int fontSize = 8;
    private FontSizeListener listener = null;
    private TextView maxText;
    private boolean isMaxSize;

    public FontSizeDialog(Context context, int fontSize, FontSizeListener listener, boolean isMaxSize) {
        this.context = context;
        this.fontSize = fontSize;
        this.isMaxSize = isMaxSize;
        this.listener = listener;
        initView();
    }

    private void initView() {

        // With a null context nothing is inflated or shown, so fontSeekBar and dialog stay null
        // and dismiss does nothing.
        if (context == null)
            return;

        View view = LayoutInflater.from(context).inflate(R.layout.text_reflow_fontsize_dialog, null);
        fontSeekBar = (DiscreteSeekBar) view.findViewById(R.id.text_reflow_fontsize_discreteseekbar);
        maxText = (TextView) view.findViewById(R.id.text_reflow_fontsize_max);
        // When isMaxSize is set, the label and the slider maximum both become 75; otherwise the
        // slider keeps the maximum the layout gives it.
        if (isMaxSize) {
            maxText.setText("75");
            fontSeekBar.setMaxSize(75);
        }
        fontSeekBar.setProgress(fontSize);
        bindSeekBar();

        if (context != null) {
            dialog = new AlertDialog.Builder(context, R.style.dialogtrasparent).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            int min = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
            // Width is three fifths of the shorter screen side, so it fits in either orientation.
            // For example, a 1080 x 1920 screen gives 1080 * 3 / 5 = 648 px; multiplying before
            // dividing keeps integer precision.
            int width = min * 3 / 5;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // Window margins are fractions of the screen size, so the dialog sits 5% in from the
            // left and 10% of the height up from the bottom.
            layoutParams.horizontalMargin = 0.05F;
            layoutParams.verticalMargin = 0.1F;
            window.setAttributes(layoutParams);
            dialog.getWindow().setContentView(view);
        }
    }

    /**
     * Needs fontSeekBar from initView. Only the release of a drag is reported, so values passed
     * while dragging never reach the listener.
     */
    public void bindSeekBar() {

        fontSeekBar.setOnProgressChangeListener(new SeekBarListener() {

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (listener != null) {
                    listener.setFontSize(seekBar.getProgress());
                }
            }

        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public interface FontSizeListener {
        void setFontSize(int fontSize);
    }

}
