/*
 * Shows one grid cell per video folder, each with a thumbnail taken from the folder's first video
 * and the folder name followed by its video count. Binding looks the thumbnail up in the shared
 * BitmapCache by that first video's path. On a miss it clears the image and runs generateThumbnail
 * on TaskExecutor, which decodes a frame, scales it to the cell size, caches it and posts it back
 * to the holder's main-thread Handler. Each bind stores the path as the ImageView tag and removes
 * pending Handler work, which keeps a recycled holder from showing another folder's late
 * thumbnail. Clicks go to the listener set with setItemClickListener.
 */
package com.briribex.pdfreader.screen.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.main.model.TypeVideoFolderInfo;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.BitmapCache;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import java.util.List;

/**
 * 视频类型文件夹/视频文件集合的视图适配器. <br>
 * <br>
 * 此适配器的主要作用是负责建立文件夹或集合的每一个项目的ViewHolder,并加载ViewHolder中的缩略图, 填充文件夹名.
 */
public class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 传给getItemWidth用于计算缩略图宽度的参数
    private static final int IMAGE_THUMBNAIL_FACTOR_OF_WIDTH = 10;
    // 缩略图高度 = 宽度 * IMAGE_THUMBNAIL_FACTOR_OF_HEIGHT / 16
    private static final int IMAGE_THUMBNAIL_FACTOR_OF_HEIGHT = 13;
    // 发送Handler消息的TYPE
    private static final int MSG_GENERATE_THUMBNAIL_SUCCESS = 1;

    // 列表项点击监听器
    private VideoFolderClickListener itemClickListener;

    /**
     * Used both to inflate rows and, from the worker thread, to compute thumbnail sizes.
     */
    private Context context;
    private List<TypeVideoFolderInfo> folders;

    public VideoFolderAdapter(Context context, List<TypeVideoFolderInfo> folders) {
        this.context = context;
        this.folders = folders;
    }

    /**
     * 为列表项设置点击监听器的方法.
     *
     * @param itemClickListener 列表项点击监听器
     */
    public void setItemClickListener(VideoFolderClickListener itemClickListener) {
        // Must be set before the first click, because dispatchItemClick calls the listener without
        // a null check.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 由此方法建立用来显示单个列表项的ViewHolder
     *
     * @param parent   ViewHolder将要呈现在其中的ViewGroup
     * @param viewType VideoFolderViewHolder的类型
     * @return VideoFolderViewHolder
     */
    @Override
    public VideoFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VideoFolderViewHolder holder =
                new VideoFolderViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.fragment_devices_videotype_item, parent, false)
                );

        // 注册列表项点击监听器.
        holder.itemView.setOnClickListener((view) -> {
            // The holder is captured once at creation, and its position is read only when the
            // click happens.
            dispatchItemClick(holder, view);
        });

        return holder;
    }

    /**
     * 分发列表项点击事件
     *
     * @param holder view所属的holder
     * @param view   被点击的view
     */
    private void dispatchItemClick(VideoFolderViewHolder holder, View view) {
        // getLayoutPosition gives the position as currently laid out, so the reported index
        // follows the item after inserts or moves.
        int position = holder.getLayoutPosition();
        itemClickListener.onItemClick(holder.itemView, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates VideoFolderViewHolder instances.
        bindViewHolder((VideoFolderViewHolder) viewHolder, i);
    }

    /**
     * 加载当前列表项视频文件夹Item缩略图和文件夹名称的方法.
     * @param holder   需要加载缩略图的视图持有者
     * @param position 列表项位置
     */
    public void bindViewHolder(VideoFolderViewHolder holder, int position) {
        TypeVideoFolderInfo folder = folders.get(position);
        // Drops any display message or tag-check runnable still queued for the holder's previous
        // folder, so that work cannot overwrite the new binding.
        holder.handler.removeCallbacksAndMessages(null);
        // The tag is set before the lookup so that a worker finishing later compares its path
        // against this folder's path.
        holder.thumbnail.setTag(folder.getFirstImagePath());
        // 设置folder名称.
        holder.name.setText(folder.getName() + "(" + folder.getCount() + ")");
        // 从图片缓存中获取第一个视频文件的缩略图
        Bitmap thumbnail = BitmapCache.getInstance().getBitmap(folder.getFirstImagePath());

        // On a miss the image is blanked first so the previous folder's bitmap is not shown while
        // the new one is made. On a hit the bitmap still goes through the Handler queue and is set
        // on a later main-loop pass.
        if (thumbnail == null) {
            // 缩略图为空则启动线程加载并缓存
            holder.thumbnail.setImageDrawable(null);
            TaskExecutor.getInstance().execute(() -> {
                generateThumbnail(folder, holder);
            });
        } else {
            // 缩略图已缓存直接发送Handler显示
            holder.handler.sendMessage(holder.handler.obtainMessage(MSG_GENERATE_THUMBNAIL_SUCCESS, thumbnail));
        }

    }

    /**
     * 生成提取缩略图
     *
     * @param folder 视频文件夹
     * @param holder 生成完成后发送Handler消息用的Holder
     */
    private void generateThumbnail(TypeVideoFolderInfo folder, VideoFolderViewHolder holder) {
        // 通过视频文件路径和kind值生成Bitmap
        String videoPath = folder.getFirstImagePath();
        // Runs on the worker thread. The decoded frame is scaled to the cell size, with the height
        // truncated by integer division; a width of 330, for example, gives 330*13/16 = 268.
        // OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled copy exists.
        Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // 宽度由getItemWidth计算, 高度为宽度乘以IMAGE_THUMBNAIL_FACTOR_OF_HEIGHT再除以16.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(
                videoThumbnail,
                AppUtils.getItemWidth(context, AppUtils.getGridColumns(context), IMAGE_THUMBNAIL_FACTOR_OF_WIDTH),
                AppUtils.getItemWidth(context, AppUtils.getGridColumns(context), IMAGE_THUMBNAIL_FACTOR_OF_WIDTH)
                        * IMAGE_THUMBNAIL_FACTOR_OF_HEIGHT / 16,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
        );
        // 将Bitmap添加到图片缓存
        BitmapCache.getInstance().putBitmap(folder.getFirstImagePath(), thumbnail);
        // 发送Handler消息
        Message message = holder.handler.obtainMessage(MSG_GENERATE_THUMBNAIL_SUCCESS, thumbnail);
        // The tag check runs on the main thread, where only bind writes the tag, so it cannot race
        // a rebind. The message is then queued again, and a bind that happens before it is handled
        // removes it through removeCallbacksAndMessages.
        holder.handler.post(() -> {
            if (videoPath.equals(holder.thumbnail.getTag())) {
                holder.handler.sendMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so it changes whenever the list does.
        return folders.size();
    }

    /**
     * 视频文件夹/集合的ViewHolder
     */
    static class VideoFolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView name;

        // Handler用于完成UI线程与子线程之间的通信
        private Handler handler = new Handler(Looper.getMainLooper()) {
            // The Handler is bound to the main looper, so handleMessage touches the ImageView on
            // the UI thread whichever thread sent the message.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only this message type is sent; any other value of what is ignored.
                if (msg.what == MSG_GENERATE_THUMBNAIL_SUCCESS) {
                    Bitmap thumbnail = (Bitmap) msg.obj;
                    VideoFolderViewHolder.this.thumbnail.setImageBitmap(thumbnail);
                }
            }
        };

        public VideoFolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.videofold_item_image);
            name = (TextView) itemView.findViewById(R.id.videofold_item_name);
            // The cell size is fixed at construction, with the width from getItemWidth and the
            // height width*13/16, the same formula generateThumbnail uses, so the bitmap matches
            // the cell.
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            AppUtils.getItemWidth(itemView.getContext(), AppUtils.getGridColumns(itemView.getContext()), IMAGE_THUMBNAIL_FACTOR_OF_WIDTH),
                            AppUtils.getItemWidth(itemView.getContext(), AppUtils.getGridColumns(itemView.getContext()), IMAGE_THUMBNAIL_FACTOR_OF_WIDTH)
                                    * IMAGE_THUMBNAIL_FACTOR_OF_HEIGHT / 16);
            itemView.setLayoutParams(params);

        }
    }

    /**
     * 列表项点击监听器接口
     */
    public interface VideoFolderClickListener {
        /**
         * 列表项被点击时回调的方法
         *
         * @param view     被点击的ItemView
         * @param position 被点击的item所处的位置
         */
        public void onItemClick(View view, int position);
    }


}
