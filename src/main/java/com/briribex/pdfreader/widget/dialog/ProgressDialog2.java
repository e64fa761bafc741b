/*
 * Shows a seek bar for the reading position in a bottom-right dialog, with a floating percent
 * label that follows the thumb. The constructor takes the position and range in seek bar steps,
 * works out the dialog width, then builds and shows the dialog. While the user drags, the label is
 * moved and relabelled as a one-decimal percent; when the touch ends, that percent, not the raw
 * step, goes to the ProgressListener. dismiss closes the dialog and drops it.
 */
package com.briribex.pdfreader.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.TextMoveLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProgressDialog2 {
    TextMoveLayout moveLayout;
    SeekBar seekBar;
    TextView startText;
    TextView endText;
    TextView progressText;
    private Context context;
    private AlertDialog alertDialog = null;
    private ProgressListener listener = null;
    private float scale = 0;
    private ViewGroup.LayoutParams layoutParams;
    int dialogWidth = 0;
    float progress = 0;
    float maxProgress = 0;
    float offset = 0;
    /**
     * Shown as the start label, and also used in place of a 0.0% reading while dragging.
     */
    float startValue = 0;

    public ProgressDialog2(Context context,float startProgress,float progress,float offset, float maxProgress, ProgressListener listener){
        this.context = context;
        this.startValue = startProgress;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.offset = offset;
        this.listener = listener;
        // Worked out before initDialog because bindViews uses it for the label's width, its right
        // edge and the step scale.
        this.dialogWidth = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) * 3 / 5;
        initDialog();
    }

    private void initDialog(){
        if (context == null)
            return;
        View progressView = LayoutInflater.from(context).inflate(R.layout.txt_reader_progress_dialog, null);
        bindViews(progressView);

        if(context != null) {
            alertDialog = new AlertDialog.Builder(context,R.style.dialogtrasparent).create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismissed(true);
                    }
                }
            });
            alertDialog.show();

            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Same value as dialogWidth: three fifths of the shorter screen side, e.g. 648 px on a
            // 1080 by 1920 screen.
            lp.width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) * 3 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.horizontalMargin = 0.05f;
            lp.verticalMargin = 0.05f;
            window.setAttributes(lp);
            alertDialog.getWindow().setContentView(progressView);
        }
    }

    public void bindViews(View view){
        moveLayout = (TextMoveLayout) view.findViewById(R.id.txt_current_position);
        seekBar = (SeekBar) view.findViewById(R.id.txt_progress);

        startText = (TextView) view.findViewById(R.id.start_position);
        endText = (TextView) view.findViewById(R.id.end_position);
        progressText = new TextView(context);
        progressText.setBackgroundColor(Color.rgb(0xF5,0xF5,0xF5));
        progressText.setTextColor(Color.rgb(0x00, 0xA1, 0xE5));
        progressText.setTextSize(15);
        layoutParams = new ViewGroup.LayoutParams(dialogWidth, 50);
        moveLayout.addView(progressText,layoutParams);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());

        // Locale-independent symbols so the formatted text can be parsed back as a float
        DecimalFormat fnum = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
        startText.setText(""+Float.parseFloat(fnum.format(startValue)));
        // The end label is fixed at 100.0, since the bar's range is shown as 0 to 100 percent.
        endText.setText(100+".0");

        seekBar.setEnabled(true);
        seekBar.setMax((int)maxProgress);
        seekBar.setProgress((int)progress);
        // pixels the progress label moves per seek bar step
        scale = (float) ((dialogWidth-ScreenUtils.dp2px(context,20))/maxProgress*0.8);
        // With a 648 px dialog, 20dp taken as 40 px and maxProgress 1000, scale is (648 - 40) /
        // 1000 * 0.8 ≈ 0.486, so step 500 puts the label's left edge about 243 px plus 8dp in; its
        // top and bottom are 20 and 80 px, and its right edge stays 5dp inside the dialog width.
        progressText.layout((int)(progress*scale+ScreenUtils.dp2px(context, 8)), 20,dialogWidth - ScreenUtils.dp2px(context,5), 80);
        // One decimal place: progress 250 of 1000 gives 250 * 100 / 1000 = 25.0, shown as "25.0%".
        progressText.setText(Float.parseFloat(fnum.format(progress * 100 / maxProgress))+"%");
    }

    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener{
        /**
         * Percent last shown by onProgressChanged, kept so that onStopTrackingTouch can report it.
         */
        float lastValue = 0;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            progressText.layout((int)(progress*scale+ScreenUtils.dp2px(context, 8)), 20,dialogWidth - ScreenUtils.dp2px(context,5), 80);

            DecimalFormat fnum = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
            // The int progress times 100 is divided by the float maxProgress, so the result is not
            // truncated: step 333 of 1000 gives 33.3.
            lastValue = Float.parseFloat(fnum.format(progress * 100 / maxProgress));
            // A reading of exactly 0.0 is replaced by startValue, so the far-left position reports
            // the start value rather than zero.
            lastValue = lastValue==0? Float.parseFloat(fnum.format(startValue)) : lastValue;
            progressText.setText(lastValue + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                // The listener gets lastValue, a one-decimal percent or startValue, not the raw
                // seek bar step.
                listener.onPositionChanged(lastValue);
            }
        }
    }
    public interface ProgressListener{
        void onPositionChanged(float progress);
        void onDismissed(boolean dismissOrNot);
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog.cancel();
            // Clearing the field makes any later dismiss call do nothing.
            alertDialog = null;
        }
    }
}
