/*
 * Feeds rotated scan thumbnails into a Gallery strip, one image view per page, reusing views the
 * Gallery recycles.
 */
package com.briribex.pdfreader.screen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.widget.MyImageView;

import java.util.List;

/***
 * 扫描文件底部缩略图适配器
 */
public class ScanGalleryAdapter extends BaseAdapter {
    private Context context;

    private List<ScanProjectItemInfo> items;

    /**
     * Keeps the caller's list, so changes made to it outside appear in later calls.
     */
    public ScanGalleryAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position at or past the end, including every position when the list
        // is empty.
        if (getCount() > 0 && position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanProjectItemInfo info = (ScanProjectItemInfo)this.getItem(position);
        MyImageView iv = null;
        // Views from the Gallery are reused as MyImageView; a new one fills the whole cell.
        if (convertView == null) {
            iv = new MyImageView(context);
            Gallery.LayoutParams param = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
            iv.setLayoutParams(param);
        } else {
            iv = (MyImageView)convertView;
        }

        // Loading is skipped until the parent has a width or when getItem returned null; the view
        // then keeps whatever it last showed.
        if (parent.getWidth() > 0 && info != null) {
            // The second argument is passed as 1 on every call.
            Bitmap bitmap = BitmapCache2.getInstance().loadThumbnail(info, 1);
            if(bitmap != null){
                // The parent's size is passed so the image can fit the strip's current dimensions.
                iv.setImage(ImageTool.rotateBitmap(bitmap, info.degree), parent.getWidth(), parent.getHeight());
            }
        }
        // Returned even when no bitmap was set.
        return iv;
    }
}
