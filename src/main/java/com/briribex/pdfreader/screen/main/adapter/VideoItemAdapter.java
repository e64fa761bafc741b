/*
 * Shows a grid of the videos named in paths, each located under directory, with a thumbnail for
 * every video. Binding builds the full path, tags the row with it and looks the thumbnail up in
 * the shared BitmapCache. On a miss, generateThumbnail runs on TaskExecutor: it decodes and scales
 * a frame, caches it and posts back to the holder's main-thread Handler, which sets the bitmap
 * only if the row's tag still names that video. Clicks are passed, together with the row's current
 * position, to the listener given to setItemClickListener.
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

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.BitmapCache;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import java.io.File;
import java.util.List;

public class VideoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 传给getItemWidth用于计算缩略图宽度的参数
    private static final int VIDEO_THUMBNAIL_FACTOR_OF_WIDTH = 2;
    // 缩略图高度 = 宽度 * VIDEO_THUMBNAIL_FACTOR_OF_HEIGHT / 16
    private static final int VIDEO_THUMBNAIL_FACTOR_OF_HEIGHT = 11;
    // 发送Handler消息的TYPE
    private static final int MSG_GENERATE_THUMBNAIL_SUCCESS = 1;

    // 列表项点击监听器
    private VideoItemClickListener itemClickListener;

    /**
     * Used to inflate rows and, from the worker thread, to compute thumbnail sizes.
     */
    private Context context;
    private List<String> paths;
    /**
     * Entries in paths are names relative to this directory; loadThumbnail joins the two with "/".
     */
    private File directory;

    public VideoItemAdapter(Context context, List<String> paths, File directory) {
        this.context = context;
        this.paths = paths;
        this.directory = directory;
    }

    /**
     * 为列表项设置点击监听器的方法.
     * @param itemClickListener 列表项点击监听器
     */
    public void setItemClickListener(VideoItemClickListener itemClickListener) {
        // Must be set before the first click, because dispatchItemClick calls the listener without
        // a null check.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 由此方法建立用来显示单个列表项的ViewHolder
     * @param parent ViewHolder将要呈现在其中的ViewGroup
     * @param viewType VideoItemViewHolder的类型
     * @return VideoItemViewHolder
     */
    @Override
    public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final VideoItemViewHolder holder =
                new VideoItemViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.fragment_devices_video_item, parent, false)
                );
        // 注册列表项点击监听器.
        holder.itemView.setOnClickListener((view) -> {
            // The holder is captured once at creation, and its position is read only at click
            // time.
            dispatchItemClick(holder, view);
        });

        return holder;
    }

    /**
     * 分发列表项点击事件
     * @param holder view所属的holder
     * @param view 被点击的view
     */
    private void dispatchItemClick(VideoItemViewHolder holder, View view) {
        // getLayoutPosition reflects the current layout, so the index stays right after inserts or
        // moves.
        int position = holder.getLayoutPosition();
        itemClickListener.onItemClick(holder.itemView, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates VideoItemViewHolder instances.
        loadThumbnail((VideoItemViewHolder) viewHolder, i);
    }

    /**
     * 加载当前列表项视频文件的缩略图方法.
     * @param holder 需要加载缩略图的视图持有者
     * @param position 列表项位置
     */
    public void loadThumbnail(VideoItemViewHolder holder, int position) {
        // A directory of /sdcard/Movies and an entry a.mp4, for example, give
        // /sdcard/Movies/a.mp4, which serves as both the cache key and the tag.
        String videoPath = directory + "/" + paths.get(position);
        // Remember which video this holder now shows, so a late thumbnail of another video is dropped.
        holder.itemView.setTag(videoPath);
        // 从图片缓存中获取对应视频文件的缩略图
        Bitmap thumbnail = BitmapCache.getInstance().getBitmap(videoPath);
        // On a hit the bitmap is still delivered through the Handler queue, so it is set on a
        // later main-loop pass rather than during binding.
        if (thumbnail == null) {
            // 缩略图为空则启动线程加载并缓存
            TaskExecutor.getInstance().execute(() -> {
                generateThumbnail(videoPath, holder);
            });
        } else {
            // 缩略图已缓存直接发送Handler显示
            holder.handler.sendMessage(holder.handler.obtainMessage(MSG_GENERATE_THUMBNAIL_SUCCESS, thumbnail));
        }
    }

    /**
     * 生成提取缩略图
     * @param videoPath 视频路径
     * @param holder 生成完成后发送Handler消息用的Holder
     */
    private void generateThumbnail(String videoPath, VideoItemViewHolder holder) {
        // 通过视频文件路径和kind值生成Bitmap
        Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        // 宽度由getItemWidth计算, 高度为宽度乘以VIDEO_THUMBNAIL_FACTOR_OF_HEIGHT再除以16.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(
                videoThumbnail,
                AppUtils.getItemWidth(context, AppUtils.getGridColumns(context), VIDEO_THUMBNAIL_FACTOR_OF_WIDTH),
                AppUtils.getItemWidth(context, AppUtils.getGridColumns(context), VIDEO_THUMBNAIL_FACTOR_OF_WIDTH)
                        * VIDEO_THUMBNAIL_FACTOR_OF_HEIGHT / 16,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
        );
        // 将Bitmap添加到图片缓存
        BitmapCache.getInstance().putBitmap(videoPath, thumbnail);
        // 发送Handler消息
        Message message = holder.handler.obtainMessage(MSG_GENERATE_THUMBNAIL_SUCCESS, thumbnail);
        // The scaled bitmap has a height of width*11/16, truncated, so a width of 500 gives 343.
        // It is cached before the tag check, so even a dropped result serves later binds of the
        // same path. The runnable runs on the main thread, where only bind writes the tag.
        holder.handler.post(() -> {
            // Skip the bitmap if the holder has been rebound to another video meanwhile.
            if (videoPath.equals(holder.itemView.getTag())) {
                // Calling handleMessage directly sets the bitmap in the same main-thread step as
                // the tag check, so no rebind can slip in between, unlike queuing the message
                // again.
                holder.handler.handleMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from paths, so it changes whenever that list does.
        return paths.size();
    }

    /**
     * 视频列表项的ViewHolder
     */
    static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the view that the Handler fills with the generated bitmap.
         */
        ImageView thumbnail;
        ImageView  secondaryThumbnail;

        // Handler用于完成UI线程与子线程之间的通信
        private Handler handler = new Handler(Looper.getMainLooper()) {
            // The Handler is bound to the main looper, so handleMessage runs on the UI thread
            // whether it is reached by sendMessage or by a direct call inside a posted runnable.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only this message type is used; any other value of what is ignored.
                if (msg.what == MSG_GENERATE_THUMBNAIL_SUCCESS) {
                    Bitmap thumbnail = (Bitmap) msg.obj;
                    VideoItemViewHolder.this.thumbnail.setImageBitmap(thumbnail);
                }
            }
        };

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_item_image);
            secondaryThumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            // The cell size is fixed at construction, with the width from getItemWidth and the
            // height width*11/16, the same formula generateThumbnail uses, so the bitmap matches
            // the cell.
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            AppUtils.getItemWidth(itemView.getContext(), AppUtils.getGridColumns(itemView.getContext()), VIDEO_THUMBNAIL_FACTOR_OF_WIDTH),
                            AppUtils.getItemWidth(itemView.getContext(), AppUtils.getGridColumns(itemView.getContext()), VIDEO_THUMBNAIL_FACTOR_OF_WIDTH)
                                    * VIDEO_THUMBNAIL_FACTOR_OF_HEIGHT / 16);
            itemView.setLayoutParams(params);

        }
    }

    /**
     * 列表项点击监听器接口
     */
    public interface VideoItemClickListener {
        /**
         * 列表项被点击时回调的方法
         * @param view 被点击的ItemView
         * @param position 被点击的item所处的位置
         */
        public void onItemClick(View view, int position);
    }


}
