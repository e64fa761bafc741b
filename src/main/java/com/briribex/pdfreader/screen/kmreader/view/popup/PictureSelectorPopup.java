/*
 * Full-screen popup with three buttons that reports which picture source the user chose and then
 * closes itself. The host supplies a listener through setPopupHost, which must happen before any
 * button is clicked. findViews must run before bindListeners, because bindListeners attaches this
 * popup as click handler to the buttons that findViews fills in. A click maps the button id to a
 * source code, passes it to onPhotoSourceSelected, and then dismisses the popup.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.PhotoPickListener;

/**
 * Popup offering to pick a picture, take a photo, or cancel.
 */
public class PictureSelectorPopup extends BasePopupWindow implements View.OnClickListener,
        MarkerPenCallback {

    /**
     * Set only by setPopupHost and null until then, so a button click before that call fails.
     */
    private PhotoPickListener pickerCallback;
    private Button pickPictureButton, takePhotoButton, cancelButton;
    private View anchorView;


    /**
     * The popup fills the whole window in both directions; the anchor is kept for show.
     */
    public PictureSelectorPopup(Context context, View anchor) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        anchorView = anchor;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_picture_selector,null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(this);
        pickPictureButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        cancelButton = (Button) contentView.findViewById(R.id.id_picture_selector_cancel);
        pickPictureButton = (Button) contentView.findViewById(R.id.id_picture_selector_pick_picture);
        takePhotoButton = (Button) contentView.findViewById(R.id.id_picture_selector_take_photo);
    }

    @Override
    protected void onViewClicked(View v) {
        // Ids not listed in the switch fall through, so they neither report nor dismiss.
        int id = v.getId();
        // Source codes: -1 cancelled, 4096 gallery, 4112 camera
        switch (id){
            case R.id.id_picture_selector_cancel:
                pickerCallback.onPhotoSourceSelected(-1);
                dismiss();
                break;
            case R.id.id_picture_selector_pick_picture:
                pickerCallback.onPhotoSourceSelected(4096);
                dismiss();
                break;
            case R.id.id_picture_selector_take_photo:
                pickerCallback.onPhotoSourceSelected(4112);
                dismiss();
                break;
        }
    }

    @Override
    public MarkerPenCallback setPopupHost(AnnotationCallback callback) {
        // The host must implement PhotoPickListener, or this cast throws ClassCastException. No
        // MarkerPenCallback is handed back.
        pickerCallback = (PhotoPickListener) callback;
        return null;
    }

    public void show(int viewId) {
        // The cast requires the context to be an Activity. The window is dimmed to 0.4 before the
        // popup appears at the bottom center of the anchor's window.
        setWindowAlpha((Activity) context, 0.4F);
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
