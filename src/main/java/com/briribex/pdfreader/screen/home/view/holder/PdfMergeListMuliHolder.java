/*
 * Shows one merge-history entry. bind reads the output path from the item's PdfMergeInfo and shows
 * that file's name and its last-modified time. The tip label is set once to the merge history
 * title and shown only at position 1. Tapping the success icon stores a pick-file request code,
 * posts a "CHOOSE_HOME_TAB" event with 1 and finishes every activity except the main one.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.PdfMergeInfo;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.MergeListType;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

import java.io.File;

public class PdfMergeListMuliHolder extends MultiTypeViewHolder<ActivityItemBinder, MergeListType> {

    private AppCompatTextView idSplitTip;
    private AppCompatImageView idSplitImg;
    private TextView idSplitTitle;
    private TextView idSplitDate;
    private ImageView idSplitSuccessImg;

    public PdfMergeListMuliHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);
        idSplitTip = itemView.findViewById(R.id.id_split_tip);
        idSplitTip.setText(R.string.merge_history_title);

        idSplitImg = itemView.findViewById(R.id.id_split_img);
        idSplitTitle = itemView.findViewById(R.id.id_split_title);
        idSplitDate = itemView.findViewById(R.id.id_split_date);
        idSplitSuccessImg = itemView.findViewById(R.id.id_split_success_img);

        idSplitSuccessImg.setOnClickListener(v -> {
            try {
                // The code is stored in the static FileTypes.pickFileRequest before the event is
                // posted, so handlers of the tab switch read this value.
                FileTypes.pickFileRequest = 268435489;
                EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));
                ActivityStack.getInstance().finishAllExceptMain();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void bind(int position, MergeListType item) {
        PdfMergeInfo pdfSplitInfo = item.getPdfSplitInfo();
        // Rows other than position 1 set the tip to GONE, which also resets a recycled holder.
        idSplitTip.setVisibility(1 == position ? View.VISIBLE : View.GONE);
        idSplitTitle.setText(new File(pdfSplitInfo.getAbsolutelyPath()).getName());
        // File.lastModified already returns milliseconds, so no scaling is needed as in the
        // convert list. For a missing file it returns 0, which is then formatted as it is.
        idSplitDate.setText(AppUtils2.formatDate(new File(pdfSplitInfo.getAbsolutelyPath()).lastModified(), "yyyy-MM-dd HH:mm:ss"));
    }
}
