/*
 * Supplies a RecyclerView with one row per photo folder in the given list, each row showing the
 * folder's first image as a thumbnail and its name followed by its image count in brackets.
 * onBindViewHolder passes each row to bindFolderItem, which loads the thumbnail through the shared
 * PhotosLoader and stores the folder on the holder. The holder handles taps on the thumbnail or
 * the name itself, opening PhotosBrowseActivity with the stored folder's directory as the Intent
 * data. A holder must therefore have been bound before it can be clicked.
 */
package com.briribex.pdfreader.screen.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.main.model.TypePhotosFolderInfo;
import com.briribex.pdfreader.screen.main.ui.PhotosBrowseActivity;
import com.briribex.pdfreader.utils.PhotosLoader;

import java.util.List;

/**
 * 图片/照片文件夹/图片集的视图适配器<br>
 * <br>
 * 此适配器的主要作用是负责建立文件夹或集合的每一个项目的ViewHolder,并加载ViewHolder中的缩略图,填充文件夹名.
 */
public class PhotosFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once in the constructor from the given context and reused for every row that
     * onCreateViewHolder inflates.
     */
    private LayoutInflater inflater;

    private Context context;
    /**
     * Held by reference; getItemCount and binding read it live, so any change to it must be
     * followed by a notify call on this adapter.
     */
    private List<TypePhotosFolderInfo> folders;

    public PhotosFolderAdapter(Context context, List<TypePhotosFolderInfo> folders) {
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotosFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PhotosFolderViewHolder holder =
                new PhotosFolderViewHolder(inflater.inflate(R.layout.layout_type_photos_folder_item,
                                                            parent,
                                                            false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates PhotosFolderViewHolder
        // instances.
        bindFolderItem((PhotosFolderViewHolder) viewHolder, i);
    }

    public void bindFolderItem(PhotosFolderViewHolder holder, int position) {
        // Position must lie in [0, folders.size()). A folder named Camera with a count of 12, for
        // example, is shown as "Camera(12)".
        TypePhotosFolderInfo folder = folders.get(position);
        // 通过PhotosLoader加载并显示Item缩略图
        PhotosLoader.getInstance().display(folder.getFirstImagePath(), holder.thumbnail);
        // 设置holder的folder属性
        holder.setFolder(folder);
        // 设置该Item图片集中图片个数及图片集名称.
        holder.name.setText(folder.getName() + "(" + folder.getCount() + ")");
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * 图片文件夹/集合的ViewHolder.<br>
     * <br>
     * OnClickListener在此处用来实现列表项点击事件
     */
    static class PhotosFolderViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        // 列表项缩略图
        private ImageView thumbnail;
        // 图片集名称
        private TextView name;
        // 图片集对象
        TypePhotosFolderInfo folder = null;

        public PhotosFolderViewHolder(View itemView) {
            super(itemView);
            // 列表项缩略图
            thumbnail = (ImageView) itemView.findViewById(R.id.id_photos_collection_img);
            // Both views share this one listener, and onClick tells them apart by view id.
            thumbnail.setOnClickListener(this);
            // 图片集名称
            name = (TextView) itemView.findViewById(R.id.id_photos_collection_name);
            name.setOnClickListener(this);
        }

        /**
         * 点击列表项事件的处理方法
         * @param v 被点击的View
         */
        @Override
        public void onClick(View v) {
            // Only the two views registered in the constructor reach here; any other id matches no
            // case and does nothing.
            switch (v.getId()) {
                case R.id.id_photos_collection_img:
                case R.id.id_photos_collection_name:
                    // 当点击项为列表项的缩略图或图片集名字显示文本时, 将点击项关联的图片集文件夹路径作为Intent的Data传递给PhotosBrowseActivity.
                    Intent intent = new Intent(v.getContext(), PhotosBrowseActivity.class);
                    // The folder path is encoded, so PhotosBrowseActivity's getPath() gives it back
                    // unchanged even with '#', '?' or '%' in a name.
                    intent.setData(Uri.parse(Uri.encode(folder.getDir(), "/")));
                    // For example, a directory /sdcard/My #1 becomes /sdcard/My%20%231, with each
                    // '/' left as is because it is passed as an allowed character.
                    v.getContext().startActivity(intent);
                    break;
            }
        }

        /**
         * 将图片集对象绑定到当前ViewHolder的方法
         * @param folder 图片集对象
         */
        public void setFolder(TypePhotosFolderInfo folder) {
            // Replaced on every bind, so a recycled holder opens the folder of the row it
            // currently shows.
            this.folder = folder;
        }
    }

}
