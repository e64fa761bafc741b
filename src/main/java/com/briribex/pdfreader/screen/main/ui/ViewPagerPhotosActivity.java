/*
 * Full-screen swipeable viewer for images in one directory. The intent's extras give the directory
 * ("currentDir"), the file names ("mImgs") and the starting index ("position"). Each page is a
 * PhotoView created on demand and filled by PhotosLoader, and an "n/total" indicator follows the
 * selected page. A configuration change clears the pager and rebuilds it 100 ms later from
 * currentPosition, reopening the page last shown.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.utils.ZoomOutPageTransformer;
import com.briribex.pdfreader.utils.PhotosLoader;
import com.briribex.pdfreader.widget.photoview.PhotoView;

import java.util.List;

public class ViewPagerPhotosActivity extends SwipeBackActivity {

    private ViewPager viewPager;
    private TextView pageIndicator;
    private List<String> imagePaths;
    private String currentDir = "";
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentDir = bundle.getString("currentDir");
            imagePaths = (List<String>) bundle.get("mImgs");
            currentPosition = bundle.getInt("position", 0);
        }
        // Without an image list the activity finishes and returns, so the layout is never
        // inflated.
        if (imagePaths == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_photos_vp);
        viewPager = (ViewPager) findViewById(R.id.id_photos_vp);
        pageIndicator = (TextView) findViewById(R.id.id_photos_pager);
        setupPager();
    }

    public void setupPager() {
        // The indicator is 1-based, so position 0 of 5 images shows "1/5". It is set here because
        // selecting the item already current may not raise onPageSelected.
        pageIndicator.setText((currentPosition + 1) + "/" + imagePaths.size());
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // 15 dp converted to pixels; at density 2.0 the margin is 30 px.
        final int pageMargin = (int) (15 * getResources().getDisplayMetrics().density);
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page path is the directory plus a slash plus the name, e.g. "/sdcard/DCIM"
                // and "a.jpg" give "/sdcard/DCIM/a.jpg".
                final String filePath = currentDir + "/" + imagePaths.get(position);
                final PhotoView photoView = new PhotoView(ViewPagerPhotosActivity.this);
                photoView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                photoView.init();
                PhotosLoader.getInstance().loadImage(filePath, photoView);
                container.addView(photoView);
                // The view itself is returned as the page key, which is why isViewFromObject
                // compares by identity.
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Pages the pager drops are removed from the container, so only the pages it keeps
                // stay attached.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Remembered so a rebuild after a configuration change reopens this page.
                currentPosition = position;
                pageIndicator.setText((currentPosition + 1) + "/" + imagePaths.size());
            }
        });
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Existing page views are cleared before setupPager installs a new adapter; the rebuild
        // uses the inherited handler and runs 100 ms later.
        viewPager.removeAllViews();
        handler.postDelayed(this::reloadPager, 100);
    }

    private void reloadPager() {
        setupPager();
    }
}
