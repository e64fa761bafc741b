/*
 * Lists conversion tasks in a RecyclerView, drawing every row in one of three modes that apply to
 * the whole list. Mode 1 shows a spinning progress icon, 2 a success icon and 3 an error icon. The
 * constructor sets the mode and the task list, and updateTasks replaces them together. Tapping the
 * success icon of a mode 2 row posts event-bus messages that lead to the converted files. Mode 3
 * rows post retry or delete events carrying the row position, for a subscriber elsewhere to act
 * on.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.ArrayList;
import java.util.List;

public class ConvertTaskAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, load the rotate animation and show toasts.
     */
    private Context context;
    private List<ConvertTaskBean> tasks;
    /**
     * Any value other than 1, 2 or 3 matches no case in onBindViewHolder, so bound rows are left
     * untouched.
     */
    private int mode = 1;


    public ConvertTaskAdapter(FragmentActivity context, int mode, List<ConvertTaskBean> tasks) {
        this.context = context;
        // The caller's list is stored as given, so changes the caller makes to it later show up
        // here once the adapter is notified.
        this.tasks = tasks;
        this.mode = mode;
    }


    public void updateTasks(int mode,List<ConvertTaskBean> tasks){
        // Unlike the constructor, this copies the entries into a new list, so the caller's list
        // and the adapter's stop sharing changes; the mode is swapped along with the list, and
        // every row is rebound.
        this.tasks = new ArrayList<>();
        this.tasks.clear();
        this.tasks.addAll(tasks);
        this.mode = mode;
        this.notifyDataSetChanged();
    }

    public List<ConvertTaskBean> getTasks(){

        return tasks;
    }

    public ConvertTaskBean getTask(int position){

        // A null list gives null, but a position outside the list still throws from get.
        if(tasks!=null){

            return tasks.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout; the mode decides at bind time which status
        // icon shows.
        View view = LayoutInflater.from(context).inflate(R.layout.item_converting,parent,false);
        return new ConvertTaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a null string field on the bean, is printed, and
        // the row stays as far as it got.
        try{

            ConvertTaskViewHolder convertTaskViewHolder = (ConvertTaskViewHolder) holder;

            ConvertTaskBean bean = tasks.get(position);
            switch (mode){
                case 1: {
                    convertTaskViewHolder.successView.setVisibility(View.GONE);
                    convertTaskViewHolder.progressView.setVisibility(View.VISIBLE);
                    // The progress icon spins with a linear rotate animation, started again on
                    // each bind.
                    Animation circle_anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    circle_anim.setInterpolator(interpolator);
                    if (circle_anim != null) {
                        convertTaskViewHolder.progressView.startAnimation(circle_anim);
                    }

                    convertTaskViewHolder.errorView.setVisibility(View.GONE);
                    convertTaskViewHolder.setIcon(bean.getTarget_type());

                    String original = bean.getOriginal_filename();

                    String target = bean.getTarget_type();

                    String source = bean.getSource_type();
                    String title;
                    // When the name ends with a dot and the source extension, the title takes the
                    // target extension instead. Example: with report.pdf, source pdf and target
                    // docx, the last three characters are cut to leave report., and appending docx
                    // gives report.docx. Other names are shown as they are. Modes 2 and 3 always
                    // show the original name.
                    if (original.endsWith("."+source)) {
                        title = original.substring(0, original.length() - source.length()) + target;
                    } else {
                        title = original;
                    }
                    convertTaskViewHolder.titleView.setText(title);
                    convertTaskViewHolder.targetView.setText(bean.getSource_type().toUpperCase() + " → " + bean.getTarget_type().toUpperCase());
                    // The literal 1000l makes the multiplication run in long arithmetic before the
                    // result is formatted.
                    convertTaskViewHolder.dateView.setText(AppUtils2.formatDate(bean.getCreated_at() * 1000l, "yyyy-MM-dd HH:mm:ss"));
                    break;
                }
                case 2: {
                    convertTaskViewHolder.successView.setVisibility(View.VISIBLE);
                    convertTaskViewHolder.progressView.setVisibility(View.GONE);
                    convertTaskViewHolder.errorView.setVisibility(View.GONE);
                    convertTaskViewHolder.setIcon(bean.getTarget_type());
                    convertTaskViewHolder.titleView.setText(bean.getOriginal_filename());
                    convertTaskViewHolder.targetView.setText(bean.getSource_type().toUpperCase() + " → " + bean.getTarget_type().toUpperCase());
                    convertTaskViewHolder.dateView.setText(AppUtils2.formatDate(bean.getCreated_at() * 1000l, "yyyy-MM-dd HH:mm:ss"));

                    // Only mode 2 rows get this tap handler, and it sits on the success icon.
                    convertTaskViewHolder.successView.setOnClickListener(v -> onItemClick(bean, v));
                    break;
                }
                case 3: {
                    convertTaskViewHolder.successView.setVisibility(View.GONE);
                    convertTaskViewHolder.progressView.setVisibility(View.GONE);
                    convertTaskViewHolder.errorView.setVisibility(View.VISIBLE);

                    // Retry and delete carry the bound position. The subscriber that receives the
                    // event must resolve it against the same list.
                    convertTaskViewHolder.errorView.setOnClickListener(v -> onRetryClick(bean, position, v));
                    convertTaskViewHolder.itemLayout.setOnLongClickListener(v -> onDeleteLongClick(bean, position, v));

                    convertTaskViewHolder.setIcon(bean.getTarget_type());
                    convertTaskViewHolder.titleView.setText(bean.getOriginal_filename());
                    convertTaskViewHolder.targetView.setText(bean.getSource_type().toUpperCase() + " → " + bean.getTarget_type().toUpperCase());
                    convertTaskViewHolder.dateView.setText(AppUtils2.formatDate(bean.getCreated_at() * 1000l, "yyyy-MM-dd HH:mm:ss"));

                    break;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-empty OCR code opens the directory with the OCR flag set to true; otherwise the flag
     * is false.
     */
    private void onItemClick(ConvertTaskBean bean, View v) {
        //jump
        openConvertDirectory(!TextUtils.isEmpty(bean.getOcr_code()));
    }


    /**
     * When single_mid is empty, the user only gets a tip toast; otherwise the bound position goes
     * out as a convert_fail_retry event.
     */
    private void onRetryClick(ConvertTaskBean bean, int position, View v) {
        //retry

        if (TextUtils.isEmpty(bean.getSingle_mid())) {
            ToastUtils.show(context, R.string.submit_convert_tips, 3);
        } else {
            EventBusHelper.getInstance().post(new MessageEvent<Integer>("convert_fail_retry", position));
        }
    }

    /**
     * This runs the same single_mid check as retry but posts convert_fail_delete, and it returns
     * false, so the long click is reported as not consumed.
     */
    private boolean onDeleteLongClick(ConvertTaskBean bean, int position, View v) {
        //delete

        if (TextUtils.isEmpty(bean.getSingle_mid())) {
            ToastUtils.show(context, R.string.submit_convert_tips, 3);
        } else {
            EventBusHelper.getInstance().post(new MessageEvent<Integer>("convert_fail_delete", position));
        }


        return false;
    }



    private void openConvertDirectory(boolean isOcr){
        // Sets the shared FileTypes.pickFileRequest value, posts CHOOSE_HOME_TAB with 1 and
        // CONCERT_DIRECTORY with the OCR flag, and only then finishes every activity except the
        // main one. An exception at any step is printed, and the steps after it are skipped.
        try {
            FileTypes.pickFileRequest = 268435490;
            EventBusHelper.getInstance().post(new MessageEvent<Integer>("CHOOSE_HOME_TAB", 1));
            EventBusHelper.getInstance().post(new MessageEvent<Boolean>("CONCERT_DIRECTORY", isOcr));
            ActivityStack.getInstance().finishAllExceptMain();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tasks!=null?tasks.size():0;
    }




    /**
     * Looks up all row views once when the holder is created, so binding only sets their content
     * and visibility.
     */
    private static class ConvertTaskViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout itemLayout;
        private ImageView iconView,progressView,successView,errorView;
        private TextView titleView,targetView,dateView;
        public ConvertTaskViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            itemLayout = itemView.findViewById(R.id.ll_item_converting);
            iconView = itemView.findViewById(R.id.id_convert_img);
            titleView = itemView.findViewById(R.id.id_convert_title);
            targetView = itemView.findViewById(R.id.id_convert_target);

            dateView = itemView.findViewById(R.id.id_convert_date);
            progressView = itemView.findViewById(R.id.pcv_converting);
            successView = itemView.findViewById(R.id.id_convert_success_img);
            errorView = itemView.findViewById(R.id.iv_convert_error_image);
        }


        private void setIcon(String str) {

            // Keeps the text after the last dot: a.pdf gives pdf, and a string without a dot such
            // as docx stays whole, because lastIndexOf returns -1 and the substring starts at 0.
            final  String fileType = str.substring(str.lastIndexOf(".") + 1);
            iconView.setImageResource(AppUtils.getFileIconSmall(fileType));
        }
    }
}
