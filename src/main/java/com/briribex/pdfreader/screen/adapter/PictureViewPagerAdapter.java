/*
 * Supplies one full-screen page per scanned image to a ViewPager. Each page is a new padded
 * ImageView holding the rotated scan, with brightness and contrast applied. While
 * PictureFxActivity.isSeeking is set, only the current page gets that adjustment. Views are
 * tracked by position so destroyItem can remove them, and POSITION_NONE makes every page rebuild
 * on notifyDataSetChanged.
 */
package com.briribex.pdfreader.screen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.activity.scan.PictureFxActivity;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 扫描文件标注页面适配器：图片所在ViewPager
 */
public class PictureViewPagerAdapter extends PagerAdapter {

    /**
     * Held by reference; getCount and instantiateItem read it directly.
     */
    private List<ScanProjectItemInfo> items;

    private Context context;

    private Map<Integer, View> pageViews;   //保存页面ImageView，方便删除

    /**
     * The map starts empty and fills as pages are created.
     */
    public PictureViewPagerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        pageViews = new HashMap<Integer, View>();
    }

    /**
     * Looks the view up by position and ignores the object argument; both refer to the same view
     * because instantiateItem stores and returns one.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
        // Dropping the entry keeps the map to pages the ViewPager currently holds.
        pageViews.remove(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged destroys and rebuilds them all, for
        // example after a brightness change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        final ScanProjectItemInfo info = this.items.get(position);
        View convertView = null;
        // A page view is never reused; each call builds a new one.
        final ImageView iv = new ImageView(this.context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        //添加左右间隔
        int gapPixel = (int) (10 * ScreenUtils.getDensity(this.context));  //按照density动态加载边距间隙
        // Example: at density 3.0 the padding is 30 pixels on each side.
        iv.setPadding(gapPixel, gapPixel, gapPixel, gapPixel);
        convertView = iv;
        // Both branches store the new view under this position, replacing any older one.
        if (pageViews.containsKey(position)) {
            pageViews.remove(position);
            pageViews.put(position, convertView);
        } else {
            pageViews.put(position, convertView);
        }

        //设置图片
        Bitmap scanBitmap = BitmapCache2.getInstance().loadRotatedBitmap(info);
        // If loading fails the page stays an empty padded ImageView.
        if (scanBitmap != null) {
            // When not seeking, every page is adjusted.
            if (!PictureFxActivity.isSeeking) {   //不是在拖动seekBar
                scanBitmap = ImageTool.adjustBrightnessContrast(scanBitmap, info.brightness,
                    info.contrast);  //进行亮度与反差调整
            } else {
                // During seeking only the page being shown is adjusted; the others show the plain
                // rotated scan.
                if (((ViewPager) container).getCurrentItem() == position) {
                    //进行亮度与反差调整
                    scanBitmap = ImageTool.adjustBrightnessContrast(scanBitmap, info.brightness, info.contrast);
                }
            }
            ((ImageView) convertView).setImageBitmap(scanBitmap);
        }
        ((ViewPager) container).addView(convertView);

        // Returning the view itself is what isViewFromObject relies on.
        return convertView;
    }
}
