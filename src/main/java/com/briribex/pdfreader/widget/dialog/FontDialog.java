/*
 * Lets the reader pick a font size with a QuantityView and a typeface from the app's "fonts" asset
 * folder, inside a dialog shown at the bottom centre of the screen. The constructor lists the font
 * files first because initView attaches the adapter built from them, then builds and shows the
 * dialog. Size changes, font picks and dismissal are all forwarded to the FontListener.
 */
package com.briribex.pdfreader.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.widget.QuantityView;

import java.io.IOException;

public class FontDialog implements QuantityView.QuantityChangeListener {
    QuantityView quantityView;
    ListView fontList;
    private Context context;
    private AlertDialog alertDialog = null;
    private FontListener listener = null;
    private int fontSize = 60;
    ArrayAdapter<String> fontAdapter;
    /**
     * Raw asset file names, in the same order as the upper-cased names in fontAdapter, so a list
     * position maps straight back to its file.
     */
    String[] fontFiles;


    public FontDialog(Context context, int fontSize, FontListener listener){
        this.context = context;
        this.fontSize = fontSize;
        this.listener = listener;
        loadFonts();
        initView();
    }

    public void loadFonts(){
        try {
            fontFiles = context.getAssets().list("fonts");
            String[] fontShowNames = new String[fontFiles.length];
            for (int i = 0; i < fontFiles.length; i++) {
                fontShowNames[i] = fontFiles[i].toUpperCase();
            }
            fontAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fontShowNames);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void initView(){
        if (context == null)
            return;
        View fontView = LayoutInflater.from(context).inflate(R.layout.dialog_txt_font, null);
        quantityView = (QuantityView) fontView.findViewById(R.id.txt_font_quantityview);
        quantityView.setOnQuantityChangeListener(this);
        quantityView.setQuantity(fontSize);
        quantityView.setmTextViewQuantityNoClick(false);

        fontList = (ListView) fontView.findViewById(R.id.txt_font_list);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the asset path from the chosen position: a file "serif.ttf", listed as
                // "SERIF.TTF", is sent as "fonts/serif.ttf".
                listener.onFontSelected("fonts/"+ fontFiles[position]);
            }
        });
        fontList.setAdapter(fontAdapter);
        fontList.setVisibility(View.GONE);

        if (context != null) {
            alertDialog = new AlertDialog.Builder(context,R.style.dialogtrasparent).create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        // Any dismissal, including a cancel, reports true.
                        listener.onDismissed(true);
                    }
                }
            });
            alertDialog.show();

            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Three fifths of the shorter screen side, multiplied before dividing: 648 px on a
            // 1080 by 1920 screen.
            lp.width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) * 3 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Centred horizontally, so only a vertical margin of 5% of the screen height is set.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
            lp.verticalMargin = 0.05f;
            window.setAttributes(lp);
            alertDialog.getWindow().setContentView(fontView);
        }
    }


    @Override
    public void onQuantityChanged(int quantity, boolean isFromUser) {
        // Every change is forwarded, whether made by the user or not, and the int is widened to
        // the float the listener expects.
        if (listener != null) {
            listener.onFontSizeChanged(quantity);
        }
    }

    @Override
    public void onQuantityLimitReached() {
        ToastUtils.showToast(context,"已经到达限度了");
    }

    public interface FontListener{
        void onFontSizeChanged(float fontSize);
        void onFontSelected(String fontFile);
        void onDismissed(boolean dismissed);
    }
}
