/*
 * Supplies rows for a list of photo folders, each showing a cover image, the folder name and its
 * photo count. Rows are recycled through a view holder stored as the view's tag, so a row is
 * inflated only when no view is passed in for reuse.
 */
package com.briribex.pdfreader.screen.person.takePhoto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoFolder;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter {
    private List<PhotoFolder> directories = new ArrayList<>();

    public DirectoryAdapter(List<PhotoFolder> directories) {
        // The given list is kept by reference, so later changes to it show up once the list is
        // refreshed.
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Object getItem(int position) {
        return getDirectory(position);
    }

    public PhotoFolder getDirectory(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the folder's hashCode, so they stay stable only as long as that hash does.
        return directories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DirectoryViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.__picker_item_directory, parent, false);
            holder = new DirectoryViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) view.getTag();
        }

        holder.bind(directories.get(position));
        return view;
    }

    private static class DirectoryViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView count;

        public DirectoryViewHolder(View rootView) {
            cover = (ImageView) rootView.findViewById(R.id.iv_dir_cover);
            name = (TextView) rootView.findViewById(R.id.tv_dir_name);
            count = (TextView) rootView.findViewById(R.id.tv_dir_count);
        }

        public void bind(PhotoFolder directory) {
            // Covers load as bitmaps with memory and disk caching off and a tenth-size thumbnail
            // first, so each bind reloads from the source.
            GlideHelper.withView(cover)
                    .asBitmap()
                    .load(directory.getCoverPath())
                    .dontAnimate()
                    .thumbnail(0.1f)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(cover);
            name.setText(directory.getFolderName());
            // A folder with null items shows a count of "0"; otherwise the list size goes into the
            // format string, so 12 items give "12".
            count.setText(String.format(count.getContext().getString(R.string
                    .__picker_image_count), directory.getItems() == null ? "0" : "" + directory
                    .getItems
                            ().size()));
        }
    }
}
