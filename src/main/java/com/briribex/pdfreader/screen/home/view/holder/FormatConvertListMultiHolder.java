/*
 * Shows one conversion task in the format-convert history list. bind reads the item's
 * ConvertTaskBean and shows the original file name, the source → target types, the creation time
 * and an icon for the target type. Only the row at position 1 shows the tip view. Tapping the
 * success icon posts event-bus messages to switch the home tab and leaves FormatConvertActivity
 * for MainHomeActivity.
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
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.view.activity.FormatConvertActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.FormatConvertListType;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

public class FormatConvertListMultiHolder extends MultiTypeViewHolder<ActivityItemBinder, FormatConvertListType> {

    private AppCompatTextView idConvertTip;
    private AppCompatImageView idConvertImg;
    private TextView idConvertTitle;
    private TextView idConvertTarget;
    private TextView idConvertDate;
    private ImageView idConvertSuccessImg;

    public FormatConvertListMultiHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);
        idConvertTip = itemView.findViewById(R.id.id_convert_tip);
        idConvertImg = itemView.findViewById(R.id.id_convert_img);
        idConvertTitle = itemView.findViewById(R.id.id_convert_title);
        idConvertTarget = itemView.findViewById(R.id.id_convert_target);
        idConvertDate = itemView.findViewById(R.id.id_convert_date);
        idConvertSuccessImg = itemView.findViewById(R.id.id_convert_success_img);

        // The lookup and cast of FormatConvertActivity sit inside the try with the posts. If the
        // lookup or cast throws, the exception is printed, and events already posted stay posted.
        idConvertSuccessImg.setOnClickListener(v -> {
            try {
                // The request code is stored in the static FileTypes.pickFileRequest before the
                // events go out, so code reacting to those events reads this value.
                FileTypes.pickFileRequest = 268435490;
                EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));
                EventBusHelper.getInstance().post(new MessageEvent<>("CONCERT_DIRECTORY", false));
                ((FormatConvertActivity) ActivityStack.getInstance().findActivity(FormatConvertActivity.class)).openActivityAndFinish(MainHomeActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void bind(int position, FormatConvertListType item) {
        // If any getter or formatting step throws, the exception is printed and the row keeps
        // whatever was set before the failure.
        try {
            ConvertTaskBean convertTaskBean = item.getConvertTaskBean();
            // Rows other than position 1 set the tip to GONE, which also hides it on a recycled
            // holder that showed it before.
            idConvertTip.setVisibility(1 == position ? View.VISIBLE : View.GONE);
            idConvertTitle.setText(convertTaskBean.getOriginal_filename());
            idConvertTarget.setText(convertTaskBean.getSource_type() + " → " + convertTaskBean.getTarget_type());
            // The creation time is multiplied by 1000 to turn seconds into milliseconds. The long
            // literal keeps the product from overflowing int, for example 3,000,000 s becomes
            // 3,000,000,000 ms.
            idConvertDate.setText(AppUtils2.formatDate(convertTaskBean.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm:ss"));

            idConvertImg.setImageResource(AppUtils.getFileIconSmall(convertTaskBean.getTarget_type()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
