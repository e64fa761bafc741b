/*
 * Asks the user to confirm a retry after a failed conversion, showing the failure reason followed
 * by a question. It reads its task from the same arguments that ConvertFailDialog builds with
 * taskArguments. On confirm it posts the same retry event that dialog posts directly, so the
 * listener handles both paths alike.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.google.gson.Gson;

@SuppressLint("ValidFragment")
public class ConvertFailRetryDialog extends DialogFragment implements View.OnClickListener {

    private TextView reasonTv, cancelTv, okTv;
    private ConvertTaskBean task;
    private Integer taskPosition;

    public ConvertFailRetryDialog() {
    }

    public ConvertFailRetryDialog(ConvertTaskBean task, Integer taskPosition) {
        this.task = task;
        this.taskPosition = taskPosition;
        setArguments(ConvertFailDialog.taskArguments(task, taskPosition));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the task back from the arguments, so an instance the framework re-creates with the
        // empty constructor still has it.
        task = new Gson().fromJson(getArguments().getString("task"), ConvertTaskBean.class);
        taskPosition = getArguments().getInt("taskPosition");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_convert_fail_again, container);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        findViews(view);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        // The reason and the question string are joined with no separator between them.
        reasonTv.setText(task.getFail_reason() + getString(R.string.dialog_convert_fail_want_to_retry));
    }

    private void findViews(View view) {
        cancelTv = view.findViewById(R.id.tv_convert_cancel);
        okTv = view.findViewById(R.id.tv_convert_ok);
        reasonTv = view.findViewById(R.id.tv_fail_reason);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_convert_cancel:
                // Cancel only closes the dialog; no event is posted.
                dismiss();
                break;
            case R.id.tv_convert_ok:
                // Carries the task's list position as the payload, under the same tag as a direct
                // retry.
                EventBusHelper.getInstance().post(new MessageEvent<>("convert_fail_start_retry", taskPosition));
                dismiss();
                break;
        }
    }
}
