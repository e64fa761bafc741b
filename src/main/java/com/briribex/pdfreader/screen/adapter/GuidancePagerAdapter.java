/*
 * Supplies the onboarding pager with fixed pages, one per entry in the parallel resource arrays.
 * Each page inflates item_guidance and fills its image and three texts from the same index. The
 * page view itself is the object the pager tracks. Each view is also stored by position, so
 * destroyItem can remove it from the container.
 */
package com.briribex.pdfreader.screen.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;

public class GuidancePagerAdapter extends PagerAdapter {

    private Context context;

    public GuidancePagerAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The size must match getCount, since instantiateItem and destroyItem index it by page
     * position.
     */
    private View[] inflatedViews = new View[3];

    /**
     * The four arrays run in parallel: each must hold the same number of entries, because one
     * index reads all of them.
     */
    private int[] imageResIds = {
            R.drawable.onboarding_1,
            R.drawable.slice_,
            R.drawable.convert_yindao,
    };
    private int[] titleResIds = {
            R.string.The_new_server_in_China,
            R.string.Cloud_new_up,
            R.string.guidance_converter,
    };

    private int[] subtitleResIds = {
            R.string.More_stable_service,
            R.string.kdanfile_null_tv_summary,
            R.string.guidance_converter1,
    };

    private int[] contentResIds = {
            R.string.better_experience_of_the_cloud,
            R.string.kdanfile_null_tv_summary_content,
            R.string.guidance_converter2,
    };

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches by identity because instantiateItem returns the inflated view itself as the page
        // key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(inflatedViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.item_guidance, null);
        ImageView imageView = view.findViewById(R.id.iv_item_guidance);
        TextView tv_guidance1 = view.findViewById(R.id.tv_guidance1);
        TextView tv_guidance2 = view.findViewById(R.id.tv_guidance2);
        TextView tv_guidance3 = view.findViewById(R.id.tv_guidance3);
        imageView.setImageResource(imageResIds[position]);
        tv_guidance1.setText(titleResIds[position]);
        tv_guidance2.setText(subtitleResIds[position]);
        tv_guidance3.setText(contentResIds[position]);
        // Recreating a page overwrites the slot, so destroyItem always removes the latest view at
        // that position.
        inflatedViews[position] = view;
        container.addView(view);
        return view;
    }
}
