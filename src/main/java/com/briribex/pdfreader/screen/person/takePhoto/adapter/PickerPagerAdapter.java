/*
 * Shows a swipeable pager of full images from a list of paths, which can be remote http addresses
 * or local files. Each page is inflated on demand, loaded through Glide at up to 800 by 800
 * pixels, and closes its activity like a back press when tapped. When the pager destroys a page,
 * the page is removed and its image request cleared.
 */
package com.briribex.pdfreader.screen.person.takePhoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.utils.AppUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerPagerAdapter extends PagerAdapter {

    private List<String> paths = new ArrayList<>();

    public PickerPagerAdapter(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.__picker_picker_item_pager, container, false);
        ImageView imageView = (ImageView) root.findViewById(R.id.iv_pager);
        Uri imageUri = null;

        String path = paths.get(position);
        // Any path starting with "http", https included, is parsed as a URL; other paths go
        // through the app's file URI helper, and a failure there leaves the URI null.
        if (path.startsWith("http")) {
            imageUri = Uri.parse(path);
        } else {
            try {
                imageUri = AppUtils2.getFileUri(context, new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        GlideHelper.withView(imageView)
                .asBitmap()
                .load(imageUri)
                .thumbnail(0.1f)
                .dontAnimate()
                .fitCenter()
                .override(800, 800)
                .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                .error(R.drawable.__picker_ic_photo_black_48dp)
                .into(imageView);

        imageView.setOnClickListener(view -> closeActivity(context, view));

        container.addView(root);
        return root;
    }

    /**
     * Only activity contexts are handled, and a finishing activity gets no back press.
     */
    private static void closeActivity(Context context, View view) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return;
            }
            activity.onBackPressed();
        }
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((View) object);
            GlideHelper.withView((View) object).clear((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page after a data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // The page root returned by instantiateItem is the key, so comparing by identity is
        // enough.
        return v == o;
    }

}
