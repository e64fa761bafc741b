/*
 * Lets the user type a new display name and submit it. Cancel finishes with no result. Save hides
 * the keyboard, rejects empty input with a field error, stores the typed name as a RESULT_OK
 * result under "user_name", and asks the presenter whether that name already exists.
 * AccountSettingActivity reads this result under request code 19.
 */
package com.briribex.pdfreader.screen.person.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.person.view2.PersonPageView;
import com.briribex.pdfreader.screen.person.profile.EditUserNamePresenter;
import com.briribex.pdfreader.utils.KeyboardUtils;

/**
 * 更改用户名称Activity
 *
 */
public class EditUserNameActivity extends MvpActivity implements View.OnClickListener, PersonPageView {

    private TextView cancelText, saveText;
    private EditText nameEdit;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected EditUserNamePresenter buildPresenter() {
        return new EditUserNamePresenter();
    }

    private void bindListeners() {
        cancelText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Clicks on the edit field also reach onClick but fall to the default branch, which does
        // nothing.
        nameEdit.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_edit_user_name;
    }

    @Override
    public void initView() {
        cancelText = (TextView) findViewById(R.id.edit_username_cancel);
        saveText = (TextView) findViewById(R.id.edit_username_save);
        nameEdit = (EditText) findViewById(R.id.edit_user_name_edit);

        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_username_cancel:
                finish();
                break;
            case R.id.edit_username_save:
                KeyboardUtils.hideKeyboard(nameEdit);
                // Only the exact empty string is rejected. A name made of spaces passes here, and
                // AccountSettingActivity trims it only for display.
                if ("".equals(nameEdit.getText().toString())) {
                    nameEdit.setError("不为空");
                    return;
                }
                String userName = nameEdit.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("user_name", userName);
                // The result is set before the existence check, so it is in place whenever the
                // activity finishes. This branch does not call finish itself.
                setResult(Activity.RESULT_OK, intent);

                ((EditUserNamePresenter) presenter).checkUserNameExists(userName);
                break;
            default:
        }
    }
}
