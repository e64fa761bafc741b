/*
 * Shows why a file conversion failed, with the file name, formats, price and reason, and offers to
 * open feedback or retry. The task and its list position travel as fragment arguments. The
 * two-argument constructor stores them through taskArguments, and onCreate reads them back, so a
 * dialog re-created by the framework through the empty constructor shows the same data. A retry
 * either posts a bus event at once or opens ConvertFailRetryDialog with the same task.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.view.activity.FeedBackApiActivity;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.google.gson.Gson;

/**
 * The lint check is suppressed because the class has a constructor with arguments; the empty one
 * is what the framework uses to re-create it.
 */
@SuppressLint("ValidFragment")
public class ConvertFailDialog extends DialogFragment implements View.OnClickListener {

    private TextView fileNameTv, changeTypeTv, priceTv, reasonTv, callTv, retryTv;
    private ConvertTaskBean task;
    private Integer taskPosition;

    public ConvertFailDialog() {
    }

    public ConvertFailDialog(ConvertTaskBean task, Integer taskPosition) {
        this.task = task;
        this.taskPosition = taskPosition;
        setArguments(taskArguments(task, taskPosition));
    }

    /**
     * The task and its position as arguments, so this dialog and ConvertFailRetryDialog are rebuilt
     * with their task when the screen is re-created.
     */
    static Bundle taskArguments(ConvertTaskBean task, Integer taskPosition) {
        Bundle args = new Bundle();
        // Stored as Gson JSON, so onCreate gets back a new object with the same fields, not the
        // caller's instance.
        args.putString("task", new Gson().toJson(task));
        args.putInt("taskPosition", taskPosition);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the constructor's fields with the copies from the arguments, so both ways of
        // creating the dialog end in the same state; this needs the arguments to have been set.
        task = new Gson().fromJson(getArguments().getString("task"), ConvertTaskBean.class);
        taskPosition = getArguments().getInt("taskPosition");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_convert_fail, container);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        findViews(view);
        // Texts are filled only when a task was read; the click listeners are set either way.
        if (task != null) {
            fileNameTv.setText(task.getOriginal_filename());
            // Both formats are uppercased around an arrow, e.g. "docx" and "pdf" give "DOCX →
            // PDF".
            changeTypeTv.setText(task.getSource_type().toUpperCase() + " → " + task.getTarget_type().toUpperCase());
            priceTv.setText(task.getPrice() + getString(R.string.fax_credit_zhang));
            reasonTv.setText(task.getFail_reason());
            // The retry label puts the new price, with spaces, between two strings, e.g. retry1 +
            // " 5 " + retry2.
            retryTv.setText(getString(R.string.convert_fail_retry1) + " " + task.getNew_price() + " " + getString(R.string.convert_fail_retry2));
        }
        callTv.setOnClickListener(this);
        retryTv.setOnClickListener(this);
    }

    private void findViews(View view) {
        fileNameTv = view.findViewById(R.id.tv_convert_fail_file_name);
        changeTypeTv = view.findViewById(R.id.tv_convert_fail_change_type);
        priceTv = view.findViewById(R.id.tv_convert_fail_price);
        reasonTv = view.findViewById(R.id.tv_convert_fail_reason);
        callTv = view.findViewById(R.id.tv_convert_fail_call);
        retryTv = view.findViewById(R.id.tv_convert_fail_retry);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_convert_fail_call:
                // Feedback opens only if the camera permission check passes; the dialog closes
                // either way.
                if (PermissionChecker.getInstance().checkPermission(getContext(), Manifest.permission.CAMERA)) {
                    startActivity(new Intent(getActivity(), FeedBackApiActivity.class));
                }
                dismiss();
                break;
            case R.id.tv_convert_fail_retry:
                // Retry directly when allowed, otherwise ask again with the failure reason
                if (task.getRetry_enabled()) {
                    EventBusHelper.getInstance().post(new MessageEvent<>("convert_fail_start_retry", taskPosition));
                } else {
                    new ConvertFailRetryDialog(task, taskPosition).show(getFragmentManager(), "diaLogFragment");
                }
                dismiss();
                break;
        }
    }
}
