/*
 * Binds one split-result row of a multi-type list. It shows the output file's name and
 * last-modified time, and it shows the tip view only on the row at adapter position 1. The success
 * image works as a jump back to the home screen. It sets the shared pick-file request value, posts
 * two event-bus messages, and then asks the PdfSplitActivity found on the activity stack to open
 * MainHomeActivity and finish.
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
import com.briribex.pdfreader.model.PdfSplitInfo;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfSplitActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.SplitListType;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

import java.io.File;

public class PdfSplitListMuliHolder extends MultiTypeViewHolder<ActivityItemBinder,SplitListType> {

    private AppCompatTextView idSplitTip;
    private AppCompatImageView idSplitImg;
    private TextView idSplitTitle;
    private TextView idSplitDate;
    private ImageView idSplitSuccessImg;


    public PdfSplitListMuliHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);
        idSplitTip = itemView.findViewById(R.id.id_split_tip);
        idSplitImg = itemView.findViewById(R.id.id_split_img);
        idSplitTitle = itemView.findViewById(R.id.id_split_title);
        idSplitDate = itemView.findViewById(R.id.id_split_date);
        idSplitSuccessImg = itemView.findViewById(R.id.id_split_success_img);
        // The static request field and both events are set before the split screen closes. If a
        // later step throws, the earlier ones have already taken effect, and the exception is only
        // printed.
        idSplitSuccessImg.setOnClickListener(v -> {
            try {
                FileTypes.pickFileRequest=268435489;
                EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB",1));
                EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_17PDF_PATH",false));
                // The cast assumes the stack lookup returns a PdfSplitActivity. Any exception here
                // or in the next call lands in the catch below.
                PdfSplitActivity splitActivity=(PdfSplitActivity) ActivityStack.getInstance().findActivity(PdfSplitActivity.class);
                splitActivity.openActivityAndFinish(MainHomeActivity.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        });

    }

    @Override
    public void bind(int position, SplitListType holderType) {
        PdfSplitInfo splitInfo = holderType.getPdfSplitInfo();
        // Only position 1 shows the tip. For example, positions 0 and 2 get GONE, so the tip takes
        // no layout space there.
        idSplitTip.setVisibility(1==position?View.VISIBLE:View.GONE);
        idSplitTitle.setText(new File(splitInfo.getAbsolutelyPath()).getName());
        // The time is read from disk on each bind. If the file no longer exists,
        // File.lastModified() returns 0 and that value is what gets formatted.
        idSplitDate.setText(AppUtils2.formatDate(new File(splitInfo.getAbsolutelyPath()).lastModified(),"yyyy-MM-dd HH:mm:ss"));

    }
}
