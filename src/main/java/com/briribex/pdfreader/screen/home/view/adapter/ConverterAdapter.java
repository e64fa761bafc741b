/*
 * Shows a list of LocalFileBean entries as rows with a type icon, file name, modify date and size.
 * onCreateViewHolder inflates a row and the holder caches its views. onBindViewHolder first calls
 * bind, which sets the icon and makes the size and date visible, then fills in the text. getFiles
 * returns the same list object the constructor received, not a copy.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.SizeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConverterAdapter extends RecyclerView.Adapter<ConverterAdapter.ConverterViewHolder> {

    private Context context;

    /**
     * The empty list is replaced by the constructor argument, so it only stands until construction
     * finishes.
     */
    private List<LocalFileBean> files = new ArrayList<>();

    public ConverterAdapter(Context context, List<LocalFileBean> files) {
        this.context = context;
        this.files = files;
    }

    public List<LocalFileBean> getFiles() {
        return files;
    }

    @Override
    public ConverterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.converster_recycle_item, parent, false);
        ConverterViewHolder viewHolder = new ConverterViewHolder(itemLayout, context, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ConverterViewHolder holder, int position) {
        LocalFileBean curFile = files.get(position);
        holder.bind(curFile);
        // With a path, the shown name is the path's last segment and a stored size of 0 falls back
        // to the length on disk. Without a path, the bean's own name and size are shown as they
        // are.
        if (curFile.getAbsolutePath() != null) {
            File file = new File(curFile.getAbsolutePath());
            holder.nameText.setText(file.getName());
            // Uses the local modify time unless it is 0, then the cloud time. For example, local 0
            // and cloud T shows T formatted as yyyy-MM-dd HH:mm:ss.
            holder.dateText.setText(AppUtils2.formatDate(Long.parseLong(
                    String.valueOf(curFile.getLocalModifyTime() == 0 ? curFile.getCloudModifyTime() :
                            curFile.getLocalModifyTime())), "yyyy-MM-dd HH:mm:ss"));
            // File.length() returns 0 for a path that does not exist, so a missing file with no
            // stored size shows a zero size.
            holder.sizeText.setText(SizeConverter
                    .convertBytes(curFile.getSize() == 0 ? file.length() :
                            curFile.getSize(), false));
        } else {
            holder.nameText.setText(curFile.getFileName());
            holder.dateText.setText(AppUtils2.formatDate(Long.parseLong(
                    String.valueOf(curFile.getLocalModifyTime() == 0 ? curFile.getCloudModifyTime() :
                            curFile.getLocalModifyTime())), "yyyy-MM-dd HH:mm:ss"));
            holder.sizeText.setText(SizeConverter
                    .convertBytes(curFile.getSize(),
                            false));
        }
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * View Holder
     */
    public static class ConverterViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        public TextView sizeText;
        private TextView dateText;
        ImageView thumbImage;

        public ConverterViewHolder(View v, Context context, ConverterAdapter adapter) {
            super(v);
            this.thumbImage = v.findViewById(R.id.new_converster_image_thumb);
            this.nameText = v.findViewById(R.id.new_converster_name);
            this.dateText = v.findViewById(R.id.new_converster_data);
            this.sizeText = v.findViewById(R.id.new_converster_size);
        }

        /**
         * Both text views are made visible on every bind because holders are reused.
         */
        public void bind(LocalFileBean info) {
            sizeText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);

            if (info != null) {
                String fileName = info.getFileName();
                // The extension is the text after the last dot, for example "report.pdf" gives
                // "pdf". A name with no dot gives the whole name, because lastIndexOf returns -1.
                // A non-null info must have a non-null file name.
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                int resId = AppUtils.getFileIconSmall(ext);
                thumbImage.setImageResource(resId);
            }
        }
    }
}
