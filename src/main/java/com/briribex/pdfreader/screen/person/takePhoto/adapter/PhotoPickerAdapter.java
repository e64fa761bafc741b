/*
 * Feeds a grid of photos from the current folder, optionally led by a camera cell, and reports
 * taps and selection changes to listeners set by the caller. The camera cell appears only when
 * showCamera is true and the first folder is current, and then each adapter position is one more
 * than the photo's index. Cell size is the screen width divided by the column count, and each
 * bound photo is loaded at that size. Selection state lives in the base class and changes only
 * after the check listener, if one is set, agrees.
 */
package com.briribex.pdfreader.screen.person.takePhoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoFolder;
import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoItem;
import com.briribex.pdfreader.screen.person.takePhoto.c.ClickListener;
import com.briribex.pdfreader.screen.person.takePhoto.c.ItemCheckListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends BasePhotoAdapter<RecyclerView.ViewHolder> {

    private ItemCheckListener checkListener = null;

    private LayoutInflater inflater;

    private ClickListener clickListener = null;
    private View.OnClickListener photoClickListener = null;

    private boolean showCamera = true;

    private int columnCount = 3;

    private int itemSize;

    /**
     * Sizes cells for the default three columns; the three-argument constructor then recomputes
     * them for its own count.
     */
    public PhotoPickerAdapter(Context context, List<PhotoFolder> folders) {
        super();

        this.folders = folders;
        this.inflater = LayoutInflater.from(context);

        setColumnCount(context, columnCount);
    }

    public PhotoPickerAdapter(Context context, List<PhotoFolder> folders, int colNum) {
        this(context, folders);
        setColumnCount(context, colNum);
    }

    /**
     * Cell width uses the full display width with integer division, so 1080 pixels over 3 columns
     * gives 360; a column count of 0 throws.
     */
    private void setColumnCount(Context context, int colNum) {
        columnCount = colNum;

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService
                (Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        itemSize = metrics.widthPixels / colNum;
    }

    /**
     * View type 100 is the camera cell and 101 is a photo cell.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasCameraItem()) {
            return position == 0 ? 100 : 101;
        } else {
            return 101;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__picker_item_photo, parent, false);

        PhotoViewHolder photoViewHolder = new PhotoViewHolder(itemView);
        // Camera cells hide the selection mark, show the icon unscaled in the center and send taps
        // to the photo click listener; photo cells get their listeners at bind time instead.
        if (viewType == 100) {
            photoViewHolder.selectedMark.setVisibility(View.GONE);
            photoViewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
            photoViewHolder.image.setOnClickListener(view -> dispatchPhotoClick(view));
        }
        return photoViewHolder;
    }

    private void dispatchPhotoClick(View view) {
        if (photoClickListener != null) {
            this.photoClickListener.onClick(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == 101) {
            final List<PhotoItem> photos = getCurrentPhotos();
            final PhotoItem photo;
            if (hasCameraItem()) {
                // With the camera cell first, position 3 shows the photo at index 2.
                photo = photos.get(position - 1);
            } else {
                photo = photos.get(position);
            }

            GlideHelper.withView(holder.image)
                    .asBitmap()
                    .load(photo.getPath())
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().override(itemSize, itemSize))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.color.color_gray)
                    .error(R.color.color_gray)
                    .into(holder.image);

            final boolean isChecked = isSelected(photo);
            holder.selectedMark.setSelected(isChecked);
            holder.image.setSelected(isChecked);

            // Listeners are set on every bind because the same holder is reused for different
            // photos.
            holder.image.setOnClickListener(view -> dispatchItemClick(holder, view));
            holder.selectedMark.setOnClickListener(view -> toggleSelection(holder, photo,
                    isChecked, view));

        } else {
            holder.image.setImageResource(R.drawable.__picker_camera);
        }
    }

    private void dispatchItemClick(PhotoViewHolder holder, View view) {
        if (clickListener != null) {
            // The adapter position still counts the camera cell; the flag lets the listener
            // subtract it.
            int itemPosition = holder.getAdapterPosition();
            this.clickListener.onClick(view, itemPosition, this.hasCameraItem());
        }
    }

    private void toggleSelection(PhotoViewHolder holder, PhotoItem photo, boolean isChecked, View
            view) {
        int position = holder.getAdapterPosition();
        // With no check listener every toggle is accepted. A listener receives the position, the
        // photo, its state at the last bind and the current selected count, and refuses the toggle
        // by returning false.
        boolean check = checkListener == null || checkListener.OnItemCheck(position, photo,
                isChecked, getSelectedList().size());
        if (check) {
            toggleSelected(photo);
            // Rebinding the item refreshes the mark and captures the new checked state for the
            // next tap.
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // With no folders the photo count is 0, so the grid can still hold only the camera cell.
        int num = folders.size() == 0 ? 0 : getCurrentPhotos().size();
        return hasCameraItem() ? num + 1 : num;
    }

    /**
     * 设置item中的选择按钮的监听器
     *
     * @param listener 输入监听器
     */
    public void setCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * 点击
     *
     * @param listener monitor
     */
    public void setItemClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setPhotoClickListener(View.OnClickListener listener) {
        photoClickListener = listener;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>(getSelectedCount());
        for (PhotoItem item : selectedPhotos) {
            result.add(item.getPath());
        }
        return result;
    }

    /**
     * 是否显示拍摄的item
     *
     * @param showCamera whether show  the taking photo item
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * Folder index 0 is the only folder that carries the camera cell.
     */
    public boolean hasCameraItem() {
        return this.showCamera && currentFolderIndex == 0;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View selectedMark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_photo);
            selectedMark = itemView.findViewById(R.id.v_selected);
        }
    }

}
