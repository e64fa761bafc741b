/*
 * Lets the user draw a signature or load one from a photo, then returns it to the caller as a
 * saved image path with its width and height. Size and colour choices are written back to the
 * static AnnotDefaultConfig fields, so the next editor starts with them. A photo comes from the
 * album or the camera through a popup. onActivityResult then loads it on a BackgroundTask into
 * signBitmap and shows it in the edit view. On done, clearFragments saves the image to a file, and
 * finishWithResult puts the path and size into the result intent and recycles the bitmap.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.signature.KMPDFSignatureEditView;
import com.briribex.kmpdfkit.utlis.KMBitmapUtil;
import com.briribex.kmpdfkit.utlis.KMFileUtil;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.screen.kmreader.utils.PhotoHelper;
import com.briribex.pdfreader.screen.kmreader.utils.PopupWindowUtil;
import com.briribex.pdfreader.screen.kmreader.view.adapter.ColorListAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.PhotoPickListener;
import com.briribex.pdfreader.screen.kmreader.view.listener.SimpleSeekBarListener;
import com.briribex.pdfreader.screen.kmreader.widget.SuperButton;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.file.UriPathResolver;
import com.briribex.pdfreader.utils.task.BackgroundTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignatureEditActivity extends BaseActivity implements View.OnClickListener, PhotoPickListener {


    private PopupWindowUtil popupUtil;
    private RelativeLayout menuLayout;
    private ImageButton backButton;
    private ImageButton choosePhotoButton;
    private SuperButton doneButton;
    private RecyclerView colorList;
    private SeekBar sizeBar;
    private TextView sizeValue;
    private KMPDFSignatureEditView editView;
    private TextView addTextView;
    /**
     * Target file for a camera shot; onActivityResult reads the camera's path from this field
     * rather than from the result intent.
     */
    public String imagePath;
    private ImageButton deleteButton;
    private ColorListAdapter colorAdapter;
    /**
     * Source of the picture to load; an album result with null data leaves the previous value in
     * place.
     */
    private String pickedPath = "";
    /**
     * Only clearFragments sets this, so leaving without it returns the initial empty value.
     */
    private String savedPath = "";
    /**
     * Set only for a drawn signature; a picked picture leaves both at 0.
     */
    private int signWidth = 0;
    private int signHeight = 0;
    /**
     * Picture loaded from a photo; resetEditor recycles it and sets it back to null.
     */
    private Bitmap signBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The editor stays in landscape, with the sensor choosing which way up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ActivityHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);

        menuLayout = findViewById(R.id.id_edit_sign_menu_rel);
        backButton = findViewById(R.id.id_edit_sign_back);
        choosePhotoButton = findViewById(R.id.id_edit_sign_choosePhoto);
        doneButton = findViewById(R.id.id_edit_sign_done);
        colorList = findViewById(R.id.id_edit_sign_color_lv);
        sizeBar = findViewById(R.id.id_edit_sign_size_bar);
        sizeValue = findViewById(R.id.id_edit_sign_size_value);
        editView = findViewById(R.id.id_edit_sign_edit_view);
        addTextView = findViewById(R.id.id_edit_sign_addText);
        deleteButton = findViewById(R.id.id_edit_sign_deleteSign);

        // A colour of 0 is fully transparent, so the done button shows only its white outline once
        // refresh applies it.
        doneButton.setBackgroundColor(0);
        doneButton.setStrokeColor(ContextCompat.getColor(this, R.color.white_color));
        doneButton.refresh();

        // The bar is zero-based while sizes start at 1, so a stored size of 5 puts the thumb at 4;
        // onProgressChanged adds the 1 back.
        sizeBar.setProgress(AnnotDefaultConfig.signatureSize - 1);
        sizeValue.setText(String.valueOf(AnnotDefaultConfig.signatureSize));

        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setItemAnimator(new DefaultItemAnimator());

        colorAdapter = new ColorListAdapter(AnnotDefaultConfig.colors);
        colorAdapter.setSelectedIndex(AnnotDefaultConfig.signatureColorIndex);
        colorList.setAdapter(colorAdapter);

        // Applies the stored size and colour to the edit view before any stroke is drawn.
        editView.setAttribute(AnnotDefaultConfig.signatureSize, AnnotDefaultConfig.signatureColor, 255);

        // The hint stays until the first touch or a loaded picture hides it.
        addTextView.setVisibility(View.VISIBLE);

        setupListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        sizeBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                // Writes the new size to the static config so later editors start with it, then
                // pushes it into the edit view.
                sizeValue.setText("" + (progress + 1));
                AnnotDefaultConfig.signatureSize = (progress + 1);
                editView.setAttribute(AnnotDefaultConfig.signatureSize, AnnotDefaultConfig.signatureColor, 255);
            }
        });

        colorAdapter.setListener(position -> selectColor(position));

        backButton.setOnClickListener(this);
        choosePhotoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        editView.setOnTouchListener((view1, motionEvent) -> onEditViewTouch(view1, motionEvent));
    }

    private void selectColor(int position) {
        // The colour and its index are stored together so the adapter can select the same entry
        // the next time the activity opens.
        AnnotDefaultConfig.signatureColor = AnnotDefaultConfig.colors[position];
        AnnotDefaultConfig.signatureColorIndex = position;
        editView.setAttribute(AnnotDefaultConfig.signatureSize, AnnotDefaultConfig.signatureColor, 255);
    }

    private boolean onEditViewTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the edit view still receives it and
        // draws the stroke.
        addTextView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_edit_sign_back:
                // Back skips clearFragments, so the result carries an empty path and a 0 by 0
                // size.
                finishWithResult();
                break;
            case R.id.id_edit_sign_done:
                clearFragments();
                finishWithResult();
                break;
            case R.id.id_edit_sign_choosePhoto:
                // An earlier popup is dismissed first so only one is ever showing.
                if (null != popupUtil) {
                    popupUtil.dismiss();
                    popupUtil = null;
                }
                popupUtil = new PopupWindowUtil(menuLayout);
                popupUtil.build(this, PopupWindowUtil.PopupWindowType.TAKE_OR_PICK_PHOTO)
                        .setListener(this);
                popupUtil.popup.show(0);
                break;
            case R.id.id_edit_sign_deleteSign:
                resetEditor();
                addTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPhotoSourceSelected(int requestCode) {
        // 4096 opens the album and 4112 the camera; the same code is passed on so onActivityResult
        // can tell the two apart.
        switch (requestCode) {
            case 4096:
                PhotoHelper.openAlbum(this, requestCode);
                break;
            case 4112:
                // The file is named from the current time to the second, 14 digits, and created
                // before the camera gets its URI to write into.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                Date currentDate = new Date(System.currentTimeMillis());
                imagePath = PhotoHelper.getPhotoDir() + File.separator + df.format(currentDate) + ".jpeg";
                KMFileUtil.createFile(imagePath, true);
                File imageFile = new File(imagePath);
                PhotoHelper.openCamera(this, PhotoHelper.getUriForFile(this, imageFile), requestCode);
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick loads nothing and leaves the current drawing and picture in
        // place.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // showBitmap dismisses this dialog once the task finishes.
        showDialog(getString(R.string.loading_image_sign), true, false);
        switch (requestCode) {
            case 4096:
                // With null data, pickedPath keeps whatever it held before.
                if (data != null) {
                    pickedPath = UriPathResolver.getInstance().getPath(this, data.getData());
                }
                break;
            case 4112:
                pickedPath = imagePath;
                break;
        }

        // Any earlier task is cancelled, which also resets the editor, before a new one starts.
        cancelLoadTask();

        loadTask = new BackgroundTask(this) {
            @Override
            protected void onFinished(Object result) {
                showBitmap((Bitmap) result);
            }

            @Override
            protected Object runInBackground() {
                return loadBitmap();
            }

            protected Bitmap loadBitmap() {
                // Fits the picture into half the screen in each direction, e.g. a 1920 by 1080
                // screen gives a 960 by 540 box. It then makes white pixels transparent so only
                // the ink remains, and compresses the result with a limit of 100.
                signBitmap = KMBitmapUtil.createBitmapFitRect(SignatureEditActivity.this,
                        pickedPath, ScreenUtils.getScreenWidth(SignatureEditActivity.this) / 2,
                        ScreenUtils.getScreenHeight(SignatureEditActivity.this) / 2);
                // An unreadable file gives null, which showBitmap handles by showing the hint
                // again.
                if (signBitmap == null) {
                    return null;
                }
                signBitmap = KMBitmapUtil.createTransparentBitmapFromBitmap(signBitmap, Color.WHITE);
                signBitmap = KMBitmapUtil.compressImageForSize(signBitmap, 100);
                return signBitmap;
            }

            protected void showBitmap(Bitmap bitmap) {
                dismissDialog();
                if (signBitmap != null && editView != null) {
                    addTextView.setVisibility(View.GONE);
                    editView.setPictureBitmap(signBitmap);
                    editView.invalidate();
                } else {
                    addTextView.setVisibility(View.VISIBLE);
                }

            }
        };
        loadTask.start();

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cancelLoadTask() {
        // isCancelled is also false for a task that has finished, so every new pick after an
        // earlier one resets the editor. This clears the strokes and recycles the earlier picture.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            resetEditor();
        }
    }

    // Saves the drawn signature, or else the picked picture, to a file and records the drawn size.
    private void clearFragments() {
        if (editView.getDrawPathPoints() == null && signBitmap == null) {
            return;
        }
        Bitmap signBitmap;
        // A drawn signature takes precedence over a loaded picture.
        if (editView.getDrawPathPoints() == null) {
            signBitmap = this.signBitmap;
        } else {
            // The background is made transparent before the capture so the crop to the sign rect
            // keeps only the strokes; that rect's size is what the caller receives.
            editView.setBackgroundColor(Color.TRANSPARENT);
            signBitmap = KMBitmapUtil.loadBitmapFromView(editView);
            signBitmap = KMBitmapUtil.cropBitmap(signBitmap, editView.getSignViewRect());
            signWidth = editView.getSignViewRect().width();
            signHeight = editView.getSignViewRect().height();
        }

        if (signBitmap != null) {
            savedPath = PhotoHelper.saveBitmap(signBitmap);
        }

        // Only a bitmap created here is recycled; the loaded picture is left for resetEditor,
        // which finishWithResult calls next.
        if (signBitmap != this.signBitmap) {
            signBitmap.recycle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The popup is dismissed only when the activity is finishing; a plain stop keeps it.
        if (isFinishing()) {
            if (null != popupUtil) {
                popupUtil.dismiss();
                popupUtil = null;
            }
        }
    }

    private void finishWithResult() {
        // The result is RESULT_OK even when nothing was saved; the caller reads
        // saveSignPicturePath, width and height.
        Intent intent = new Intent();
        intent.putExtra("saveSignPicturePath", savedPath);
        intent.putExtra("width", signWidth);
        intent.putExtra("height", signHeight);
        setResult(RESULT_OK, intent);
        // Runs after the extras are built; by then clearFragments has already written the bitmap
        // to disk.
        resetEditor();
        finish();
    }

    private void resetEditor() {
        // The field is nulled after recycling so clearFragments and showBitmap see that no picture
        // is loaded.
        if (signBitmap != null) {
            signBitmap.recycle();
            signBitmap = null;
        }
        if (editView != null) {
            editView.cancelDraw();
            editView.invalidate();
        }
    }

    /**
     * The current picture load; cancelLoadTask runs before each new pick replaces it.
     */
    private BackgroundTask loadTask;

    @Override
    public void onBackPressed() {
        // Follows the same path as the back button, setting the result without saving before
        // super.onBackPressed closes the activity.
        finishWithResult();
        super.onBackPressed();
    }
}
