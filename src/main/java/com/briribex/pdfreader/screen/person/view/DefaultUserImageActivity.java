/*
 * Shows a grid of default avatars supplied through the presenter and saves the one the user taps.
 * showImages gives the server response to the adapter and refreshes the grid. A tap reads the JPG
 * URL of that avatar and passes it to the presenter's saveUserImage. AccountSettingActivity opens
 * this screen with request code 100, and the toolbar's back arrow only finishes it.
 */
package com.briribex.pdfreader.screen.person.view;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.person.adapter.AvatarAdapter;
import com.briribex.pdfreader.screen.person.view2.AvatarPageView;
import com.briribex.pdfreader.screen.person.profile.DefaultUserImagePresenter;

import java.util.List;

import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.response.RequestUserImageResponse;

/**
 * 默认头像界面
 *
 */
public class DefaultUserImageActivity extends MvpActivity implements AvatarPageView {
    private GridView gridView;
    private Toolbar toolbar;
    private AvatarAdapter imageAdapter;


    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        // Locks portrait on every API level except 26, the same as the account screen.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_default_user_image;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        gridView = (GridView) findViewById(R.id.activity_defaulthead_gridview);
        imageAdapter = new AvatarAdapter(this);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> onImageItemClick(parent, view, position, id));

        initToolbar();
    }

    /**
     * The grid position indexes the adapter's avatars directly, and only the JPG form of the
     * avatar URL is sent.
     */
    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DefaultUserImagePresenter) presenter).saveUserImage(
                imageAdapter.getAvatar(position).getAttributes().getAvatar_urls().getJpg());
    }

    public void initToolbar() {
        // Any exception during toolbar setup is only logged, so initView still returns normally.
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.target_standar));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }

    protected DefaultUserImagePresenter buildPresenter() {
        return new DefaultUserImagePresenter();
    }

    /**
     * Relies on initView having created imageAdapter, since it is used without a null check.
     */
    public void showImages(BaseResponse<List<RequestUserImageResponse>> response) {
        imageAdapter.setResponse(response);
        imageAdapter.notifyDataSetChanged();
    }
}
