/*
 * Shows the signed-in member's avatar, name and account label, and lets the user change the
 * avatar, edit the name, reset the password or log out. Avatar changes run through chained
 * activity results. The bottom sheet opens either the default-avatar screen (code 100) or the
 * photo picker (17), and the picked photo is then sent to the clip screen (18). Name edits come
 * back from EditUserNameActivity (19). Each result is stored in fields, and leaving through the
 * back arrow or the back key passes those fields to the presenter's finishWithResult.
 */
package com.briribex.pdfreader.screen.person.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.PhoneResetPasswordActivity;
import com.briribex.pdfreader.screen.person.view2.UploadPageView;
import com.briribex.pdfreader.screen.person.profile.AccountSettingPresenter;
import com.briribex.pdfreader.screen.person.takePhoto.view.ClipImageActivity;
import com.briribex.pdfreader.screen.person.takePhoto.view.PhotoPickerActivity;
import com.briribex.pdfreader.utils.IntentExtras;
import com.briribex.pdfreader.utils.ImageLoader;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.progressimageview.ProgressImageView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.io.File;
import java.util.ArrayList;

import briribex.kmdatacenter.bean.common.MemberBean;

/**
 * 帳號設置Activity
 *
 */
public class AccountSettingActivity extends MvpActivity implements View.OnClickListener, UploadPageView {
    private ProgressImageView headImageView;
    private RelativeLayout headImageLayout, nameLayout, passwordLayout;
    private Button logoutButton;
    private TextView nameText, accountText;
    private ImageView backImage;

    private BottomSheet.Builder bottomSheet;

    private File imageFile;
    /**
     * Set by the clip or default-avatar result and passed to finishWithResult together with
     * imageChanged.
     */
    private String imagePath;
    private String userName;
    private boolean imageChanged;
    /**
     * Starts false, becomes true when the name screen returns the name already held, and false
     * after a different name.
     */
    private boolean nameUnchanged;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected AccountSettingPresenter buildPresenter() {
        return new AccountSettingPresenter();
    }

    @Override
    public int getLayoutId() {
        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_accout_setting;
    }

    @Override
    public void initView() {
        backImage = (ImageView) findViewById(R.id.account_setting_back_image);
        headImageLayout = (RelativeLayout) findViewById(R.id.account_setting_head_image_rel);
        headImageView = (ProgressImageView) findViewById(R.id.account_setting_progressImageView);
        nameLayout = (RelativeLayout) findViewById(R.id.account_setting_name_rel);
        nameText = (TextView) findViewById(R.id.account_setting_name);
        accountText = (TextView) findViewById(R.id.account_setting_account);
        passwordLayout = (RelativeLayout) findViewById(R.id.account_setting_edit_password_rel);
        logoutButton = (Button) findViewById(R.id.account_setting_Logout_btn);
        userName = nameText.getText().toString();

        logoutButton.setOnClickListener(this);
        headImageLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Menu selections are routed by item id to onAvatarMenuSelected.
        bottomSheet = new BottomSheet.Builder(this)
                .sheet(R.menu.menu_person_edit_bottom_sheet)
                .listener((dialog, which) -> onAvatarMenuSelected(dialog, which));
        showAccountInfo(AppPrefs.getMemberBean());
        // Read again after showAccountInfo, so userName holds the stored member's name rather than
        // the text the layout started with. With no stored member it equals the first read.
        userName = nameText.getText().toString();
    }

    private void onAvatarMenuSelected(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.id_menu_default_image:
                startActivityForResult(new Intent(this, DefaultUserImageActivity.class), 100);
                break;
            case R.id.id_menu_album:
                // Permissions are requested only when both storage permissions are denied.
                // Otherwise the picker opens with at most one photo and with camera and GIFs
                // enabled.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    Intent intent = new Intent(this, PhotoPickerActivity.class);
                    IntentExtras.putShowGif(intent, true);
                    IntentExtras.putShowCamera(intent, true);
                    IntentExtras.putMaxCount(intent, 1);
                    startActivityForResult(intent, 17);
                }
                break;
            default:
        }
    }


    public void showUploading() {
        showLoadingDialog(R.string.fileManager_kdan_uploading);
    }

    public void hideUploading() {
        dismissDialog();
    }

    /**
     * Returns an RxLifecycle transformer that ends a bound stream at the activity's DESTROY event.
     */
    public <T> LifecycleTransformer<T> bindToDestroy() {
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    public void showAccountInfo(MemberBean bean) {
        if (bean != null) {
            ImageLoader.loadAvatar(headImageView);

            nameText.setText(bean.getName());

            String account;
            // A non-empty phone shows the phone account label, not the number itself. Otherwise
            // the email is shown.
            if (TextUtils.isEmpty(bean.getPhone())) {
                account = bean.getEmail();
            } else {
                account = getString(R.string.account_type_phone);
            }

            this.passwordLayout.setVisibility(View.VISIBLE);

            // Only when neither phone nor email is present does the login type decide. WeChat and
            // QQ logins get their labels and hide the password row, while any other type leaves
            // the text empty and the row visible.
            if (TextUtils.isEmpty(account)) {
                switch (AppPrefs.getLoginAccountType()) {
                    case "LOGIN_ACCOUNT_TYPE_WE_CHAT":
                        account = getString(R.string.account_type_we_chat);
                        this.passwordLayout.setVisibility(View.GONE);
                        break;
                    case "LOGIN_ACCOUNT_TYPE_QQ":
                        account = getString(R.string.account_type_qq);
                        this.passwordLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            accountText.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_setting_head_image_rel:
                bottomSheet.show();
                break;
            case R.id.account_setting_name_rel:
                Intent nameIntent = new Intent(this, EditUserNameActivity.class);
                startActivityForResult(nameIntent, 19);
                break;
            case R.id.account_setting_edit_password_rel:
                startActivity(new Intent(this, PhoneResetPasswordActivity.class));
                break;
            // The back arrow takes the same path as the back key when a presenter exists.
            case R.id.account_setting_back_image:
                ((AccountSettingPresenter) presenter).finishWithResult(imageChanged, imagePath, userName, nameUnchanged);
                break;
            // Logout is handed to the presenter's syncWithNetwork.
            case R.id.account_setting_Logout_btn:
                ((AccountSettingPresenter) presenter).syncWithNetwork();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first returned path is passed to the clip screen under the key that screen reads.
        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            if (null != data) {
                ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("clipe_image_path", paths.get(0));
                startActivityForResult(intent, 18);
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 18) {
            if (null != data) {
                String imagename = data.getStringExtra("clipe_finish_image_path");
                // The clip screen returns only a file name, which is joined to DCIM/Camera under
                // external storage, so a.jpg gives .../DCIM/Camera/a.jpg.
                imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" +
                        File.separator + "Camera" + File.separator + imagename;
                imageFile = new File(imagePath);
                ImageLoader.loadFile(imageFile, headImageView);
                imageChanged = true;
            }
        }

        // Unlike the other codes, this result is accepted whatever the result code, as long as
        // data is present. Its "filepath" extra becomes the new image path.
        if (requestCode == 100) {
            if (data != null) {
                imagePath = data.getStringExtra("filepath");
                imageFile = new File(imagePath);
                ImageLoader.loadFile(imageFile, headImageView);
                imageChanged = true;
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 19) {
            if (data != null) {
                // The returned text is compared untrimmed with userName, and only the label shows
                // the trimmed form. So "Ann " differs from "Ann" and counts as a change.
                if (!data.getStringExtra("user_name").equals(userName)) {
                    userName = data.getStringExtra("user_name");
                    nameText.setText(userName.trim());
                    nameUnchanged = false;
                } else {
                    nameUnchanged = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a presenter the activity just finishes, and the stored image and name results
        // are not passed on.
        if (presenter != null) {
            ((AccountSettingPresenter) presenter).finishWithResult(imageChanged, imagePath, userName, nameUnchanged);
        } else {
            finish();
        }
    }

}
