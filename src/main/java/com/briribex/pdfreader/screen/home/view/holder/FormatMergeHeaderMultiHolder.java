/*
 * Header row for the merge list. The constructor sets the merge guide picture, subtitle and body
 * text once into views whose ids carry split names. bind ignores its item, so every bind shows the
 * same fixed merge content.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

public class FormatMergeHeaderMultiHolder extends MultiTypeViewHolder<ActivityItemBinder, MultiType> {

    private ImageView idSplitIcon;
    private AppCompatTextView title;
    private AppCompatTextView content;

    public FormatMergeHeaderMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);

        idSplitIcon = itemView.findViewById(R.id.id_split_icon);
        idSplitIcon.setImageResource(R.drawable.homecombine_pic_guide);

        title = itemView.findViewById(R.id.title);
        title.setText(R.string.merge_pdf_guide_sub_title);
        content = itemView.findViewById(R.id.content);
        content.setText(R.string.merge_pdf_guide_sub_content);
    }

    @Override
    public void bind(int position, MultiType item) {

    }
}
