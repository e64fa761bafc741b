/*
 * Shows one OCR image with its file name and a retry button, replacing a view inside
 * OCRImgActivity. show() places it with a fade, and the image loads from the bean's local path
 * once the view exists. Retry opens OCRSubmitActivity with the record id and then removes this
 * fragment. The host activity and the bean are held only until onDestroy.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.screen.home.view.activity.OCRImgActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRSubmitActivity;

import java.io.File;

public class OcrRetryFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set in onAttach by a cast, so attaching to any host other than OCRImgActivity throws
     * ClassCastException.
     */
    private OCRImgActivity activity;

    private ImageView back, img;
    private TextView title, right;
    private AppCompatButton button;

    private DBOcrImgBean imageBean;

    public OcrRetryFragment() {

    }

    /**
     * Replaces whatever occupies viewId. The bean is held in a field and its id in arguments, so a
     * re-created instance has a null imageBean but can still retry. onViewCreated tolerates that.
     */
    public static OcrRetryFragment show(@IdRes int viewId, FragmentManager fragmentManager, DBOcrImgBean imgFilePath) {
        OcrRetryFragment fragment = new OcrRetryFragment();
        fragment.setImageBean(imgFilePath);
        if (imgFilePath != null) {
            Bundle args = new Bundle();
            // The id is stored as a string, e.g. id 42 becomes "42", the same form the retry
            // intent sends.
            args.putString("db_id", "" + imgFilePath.getId());
            fragment.setArguments(args);
        }
        // commitAllowingStateLoss lets show run even after the host has saved its state, but the
        // transaction is then not kept if that state is restored.
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(viewId, fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (OCRImgActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ocr_retry_layout, null);
        back = view.findViewById(R.id.id_cus_toolbar_back);
        back.setOnClickListener(this);
        title = view.findViewById(R.id.id_cus_toolbar_title);
        right = view.findViewById(R.id.id_cus_toolbar_right_tv);
        // INVISIBLE, unlike GONE, keeps the right item's space in the toolbar layout.
        right.setVisibility(View.INVISIBLE);
        img = view.findViewById(R.id.id_ocrimg_retry_img);
        button = view.findViewById(R.id.id_ocrimg_retry_btn);
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (imageBean != null) {
            title.setText(imageBean.getOriginal_filename());
            // With DiskCacheStrategy.NONE, Glide decodes the file from its path each time and
            // skips its disk cache.
            GlideHelper.withFragment(this).asDrawable().load(new File(imageBean.getLocalabsolutepath()))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(img);
        }
    }

    public void setImageBean(DBOcrImgBean imageBean) {
        this.imageBean = imageBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cus_toolbar_back:
                dismiss();
                break;
            case R.id.id_ocrimg_retry_btn:
                // Uses the live bean when there is one, otherwise the id saved in the arguments by
                // show. With neither, retry only closes the fragment.
                String dbId = imageBean != null ? "" + imageBean.getId()
                        : getArguments() != null ? getArguments().getString("db_id") : null;
                if (dbId == null) {
                    dismiss();
                    break;
                }
                Intent intent = new Intent(getContext(), OCRSubmitActivity.class);
                intent.putExtra("db_id", dbId);
                startActivity(intent);
                dismiss();
                break;
        }
    }

    public void dismiss() {
        // Removal runs at once and is allowed after state save. It does nothing once onDestroy has
        // cleared activity.
        if (activity != null)
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are dropped here, so a later dismiss call does nothing.
        activity = null;
        imageBean = null;
    }
}
