/*
 * Runs the account flows (login, QQ and WeChat login, register, password reset, device limit,
 * logout) and the profile flows (me page, avatar, user name, share) through the app's own screens
 * under Robolectric. Results are checked against the account records from DevServer.account and
 * against AppPrefs. Each test gets a reset server, a single tracker registration, cleared user
 * data and cleared toasts, and MemberLogin.closeAll closes its screens afterwards. Screens are
 * opened through open, follow or openForResult, which go through MemberLogin.open and then idle
 * the main looper. Screens opened by openForResult are pushed on `asked` and popped by
 * returnResult, so results must be returned in reverse opening order. Asynchronous replies are
 * awaited with waitFor.
 */
package com.briribex.pdfreader.screen.datacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.wxapi.WXEntryActivity;
import com.briribex.pdfreader.app.base.ForegroundTracker;
import com.briribex.pdfreader.screen.activity.ComputerVersionsActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.PhoneResetPasswordActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.RegisterActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.SendEmailActivity;
import com.briribex.pdfreader.screen.datacloud.view.fragment.RegisterEmailFragment;
import com.briribex.pdfreader.screen.datacloud.view.fragment.RegisterPhoneFragment;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.person.takePhoto.view.ClipImageActivity;
import com.briribex.pdfreader.screen.person.takePhoto.view.PhotoPickerActivity;
import com.briribex.pdfreader.screen.person.view.AccountSettingActivity;
import com.briribex.pdfreader.screen.person.view.DefaultUserImageActivity;
import com.briribex.pdfreader.screen.person.view.EditUserNameActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import briribex.kmdatacenter.action.LoginRepository;
import briribex.kmdatacenter.action.RegisterRepository;
import cn.smssdk.SMSSDK;
import devserver.DevServer;
import io.reactivex.android.plugins.RxAndroidPlugins;

/**
 * The account (H) and profile (J) jobs, each from the screen the app opens for it, checked on the
 * server stand-in and in AppPrefs.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Used both as the phone to register or reset and as the account key when reading the server
     * record.
     */
    private static final String PHONE = "13800138000";
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Started once for the class; reset runs before each test in setUp.
        DevServer.start();
    }

    @Before
    public void setUp() {
        // Runs before each test, so records such as "sessions" or "avatar_url" count only what the
        // current test did.
        DevServer.reset();
        app = RuntimeEnvironment.getApplication();
        // As in the app's process: the main-thread scheduler and the activity tracker of this application.
        RxAndroidPlugins.reset();
        // Unregistering first keeps the application with a single ForegroundTracker registration,
        // however earlier tests left it.
        ForegroundTracker.unregister(app);
        app.registerActivityLifecycleCallbacks(ForegroundTracker.register(app));
        // Tests such as h1 assert isLoginExpired after a failed login, which holds only if no user
        // is left from before.
        AppPrefs.clearUserData();
        // assertToast compares only the latest toast, so a toast from an earlier test must not
        // count.
        ShadowToast.reset();
    }

    @After
    public void closeScreens() {
        MemberLogin.closeAll();
    }

    // ------------------------------------------------------------------ H. account

    @Test
    public void h1_loginWithAccountAndPassword() {
        // The account is created through the repository with the password "pw123456", so the
        // wrong-password step below has a real account to fail against.
        register("h1@x.example");
        LoginActivity login = open(LoginActivity.class, null);
        // Both fields are still empty here, which should give the empty-field toast and no
        // request.
        click(login, R.id.login_fragment_confirm_login);
        assertToast(R.string.register_hint_phone_not_empty);

        type(login, R.id.login_fragment_email, "h1@x.example");
        type(login, R.id.login_fragment_new_psd, "wrong-pw");
        click(login, R.id.login_fragment_confirm_login);
        assertToast(R.string.password_miss);
        // A refused password keeps the login screen open and the user logged out.
        assertFalse(login.isFinishing());
        assertTrue(AppPrefs.isLoginExpired());

        type(login, R.id.login_fragment_new_psd, "pw123456");
        click(login, R.id.login_fragment_confirm_login);
        // Login completes asynchronously, so the test waits for the screen to finish before it
        // reads AppPrefs.
        waitFor("login", login::isFinishing);
        assertEquals("h1@x.example", AppPrefs.getAccount());
        assertEquals("h1@x.example", AppPrefs.getMemberBean().getEmail());
        assertFalse(AppPrefs.isLoginExpired());
        // One session on the server comes from this single successful login.
        assertEquals(1, server("h1@x.example").get("sessions").getAsInt());
        assertEquals(MainHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h2_qqLogin() {
        // Installing a package with Tencent.QQ_PACKAGE's name makes the QQ button start that
        // package for a result, which the test then takes.
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(qq);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.ll_login_qq);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.getComponent().getPackageName());

        // The login response is handed back as the result extra under Tencent.KEY_RESPONSE, as the
        // QQ client would return it.
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"qq-token-1\",\"expires_in\":\"7776000\",\"openid\":\"QQ-OPEN-1\"}");
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        waitFor("qq login", login::isFinishing);
        assertEquals("LOGIN_ACCOUNT_TYPE_QQ", AppPrefs.getLoginAccountType());
        // A QQ account has no email, so its server record is looked up by the member name stored
        // after login.
        assertEquals(1, server(AppPrefs.getMemberBean().getName()).get("sessions").getAsInt());
    }

    @Test
    public void h3_weChatLogin() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.ll_login_wei_chat);
        // No WeChat on this device: the login screen closes after 1.5 s.
        waitFor("closed", login::isFinishing);

        // WeChat hands its authorisation code back to the app's entry screen.
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response carries only an authorisation code; the app's entry screen must exchange it
        // for a login.
        resp.code = "wx-code-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send should start an activity in this app's package; that start is read back from the
        // application's queue on the next line.
        assertTrue(MMessageActV2.send(app, args));
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        // The entry screen is opened with the exact intent send produced, so it parses the bundle
        // just as it would for a real reply.
        open(WXEntryActivity.class, fromWeChat);
        assertToast(R.string.login_successed);
        assertEquals("LOGIN_ACCOUNT_TYPE_WE_CHAT", AppPrefs.getLoginAccountType());
        assertFalse(AppPrefs.isLoginExpired());
        assertEquals(1, server(AppPrefs.getMemberBean().getName()).get("sessions").getAsInt());
    }

    @Test
    public void h4_registerByEmail() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        ((TabLayout) reg.findViewById(R.id.register_activity_tablayout)).getTabAt(1).select();
        idle();
        View page = fragment(reg, RegisterEmailFragment.class).getView();
        type(page, R.id.register_fragment_email, "h4@x.example");
        type(page, R.id.register_fragment_new_psd, "pw123456");
        page.findViewById(R.id.register_fragment_confirm_register).performClick();
        waitFor("registered", reg::isFinishing);
        assertEquals(1, server("h4@x.example").get("sessions").getAsInt());
        assertEquals("h4@x.example", AppPrefs.getAccount());
        assertEquals(MainHomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h5_registerByPhoneWithSmsCode() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        // The phone fragment is found without switching tabs, so the test relies on it being
        // attached when the screen opens.
        View page = fragment(reg, RegisterPhoneFragment.class).getView();
        type(page, R.id.register_fragment_phone, PHONE);
        // Requests the SMS code; idling lets the request reach SMSSDK before the code is read
        // back.
        page.findViewById(R.id.register_fragment_count_time).performClick();
        idle();
        // The country code the screen uses is kept in the country TextView's tag, and the sent
        // code is looked up by country and phone together.
        String country = (String) ((TextView) page.findViewById(R.id.id_register_country_tv)).getTag();
        String code = SMSSDK.sentCodeFor(country, PHONE);
        assertNotNull("a code was sent", code);

        type(page, R.id.register_fragment_new_psd, "pw123456");
        // The code entered is always wrong: "1111" when the real code is "0000", and "0000"
        // otherwise.
        type(page, R.id.register_fragment_yz_code, code.equals("0000") ? "1111" : "0000");
        page.findViewById(R.id.register_fragment_confirm_register).performClick();
        assertToast(R.string.code_dimiss);
        // The refused code must not have created an account for the phone.
        assertNull(server(PHONE));

        type(page, R.id.register_fragment_yz_code, code);
        page.findViewById(R.id.register_fragment_confirm_register).performClick();
        waitFor("registered", reg::isFinishing);
        assertEquals(1, server(PHONE).get("sessions").getAsInt());
        assertEquals(PHONE, AppPrefs.getMemberBean().getPhone());
    }

    @Test
    public void h6_resetPasswordByPhoneAndByEmail() {
        // The phone account is registered straight through the repository with an old password, so
        // only the reset can make "new-pw1" work.
        RegisterRepository.getInstance(app).register(PHONE, "", "old-pw1").blockingFirst();
        register("h6@x.example");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forget_password_tv);
        PhoneResetPasswordActivity reset = follow(login, PhoneResetPasswordActivity.class);
        type(reset, R.id.phone_reset_fragment_phone, PHONE);
        click(reset, R.id.register_fragment_count_time);
        idle();
        String country = (String) ((TextView) reset.findViewById(R.id.id_register_country_tv)).getTag();
        type(reset, R.id.phone_reset_fragment_yz_code, SMSSDK.sentCodeFor(country, PHONE));
        type(reset, R.id.phone_reset_fragment_new_psd, "new-pw1");
        click(reset, R.id.phone_reset_fragment_confirm);
        waitFor("reset", reset::isFinishing);
        // A "201" reply when logging in with the new password shows that the reset reached the
        // server.
        assertEquals("201", LoginRepository.getInstance(app).login(PHONE, "new-pw1").blockingFirst().getCode());

        // The email route is reached from the same reset screen, through its own link.
        click(reset, R.id.phone_email_find);
        SendEmailActivity mail = follow(reset, SendEmailActivity.class);
        type(mail, R.id.send_email_edit, "nobody@x.example");
        click(mail, R.id.send_email_confirm);
        // An unknown email gives a toast, and the mail screen does not finish.
        assertToast(R.string.email_not_exist);
        type(mail, R.id.send_email_edit, "h6@x.example");
        click(mail, R.id.send_email_confirm);
        waitFor("mail sent", mail::isFinishing);
        assertEquals(1, server("h6@x.example").get("reset_mails").getAsInt());
    }

    @Test
    public void h7_deviceLimitNotice() {
        register("h7@x.example");
        // Three logins from three other ANDROID_IDs take the sessions that the test expects the
        // limit to allow.
        for (int i = 1; i <= 3; i++) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other-device-" + i);
            LoginRepository.getInstance(app).login("h7@x.example", "pw123456").blockingFirst();
        }
        // The login screen then runs as a fourth device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_fragment_email, "h7@x.example");
        type(login, R.id.login_fragment_new_psd, "pw123456");
        click(login, R.id.login_fragment_confirm_login);
        Fragment page = login.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        // The notice is a child fragment of LoginFragment, not of the activity, so it is looked up
        // through that fragment's child manager.
        waitFor("notice", () -> page.getChildFragmentManager().findFragmentByTag("DialogLoginDevicesLimit") != null);
        assertFalse(login.isFinishing());
        assertTrue(AppPrefs.isLoginExpired());
        // The count stays at 3, which shows the fourth device's login was refused.
        assertEquals(3, server("h7@x.example").get("sessions").getAsInt());
    }

    @Test
    public void h8_logout() {
        signIn("h8@x.example");
        AccountSettingActivity settings = open(AccountSettingActivity.class, null);
        click(settings, R.id.account_setting_Logout_btn);
        // Logout completes asynchronously, so the test waits on AppPrefs until it reports the
        // login as expired.
        waitFor("logged out", AppPrefs::isLoginExpired);
        assertEquals(0, server("h8@x.example").get("sessions").getAsInt());
        assertNull(AppPrefs.getMemberBean());
        // The home screen is started from the application context, so it is read from the
        // application's queue rather than the settings screen's.
        assertEquals(MainHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ J. profile

    @Test
    public void j1_mePageShowsMemberPlanAndAds() {
        register("j1@x.example");
        // Points are granted before logging in so that the member data fetched at login already
        // carries them.
        DevServer.grantPoints("j1@x.example", 7);
        logIn("j1@x.example");
        View me = meTab();
        // The credit text fills in after the member data arrives, so the test waits for it rather
        // than reading it at once.
        waitFor("member", () -> "7".equals(text(me, R.id.user_credit)));
        assertEquals("j1", text(me, R.id.user_name));
        assertEquals("j1@x.example", text(me, R.id.user_account));
        assertEquals("free", AppPrefs.getCategory());
        assertEquals(app.getString(R.string.model_use_fragment_adv_title), text(me, R.id.tv_adv_title));
        // No unread feedback shows as an empty count, not as "0".
        assertEquals("", text(me, R.id.me_feedback_unread_number));
    }

    @Test
    public void j2_avatarFromAlbum() throws Exception {
        signIn("j2@x.example");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/me.png");
        photo.getParentFile().mkdirs();
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.photo = photo.getAbsolutePath();
        // Registers Media under the authority "media", so the picker's query gets back the one
        // photo written above.
        Robolectric.setupContentProvider(Media.class, "media");

        AccountSettingActivity settings = open(AccountSettingActivity.class, null);
        click(settings, R.id.account_setting_head_image_rel);
        pickSheetItem(R.id.id_menu_album);
        PhotoPickerActivity picker = openForResult(settings, PhotoPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.rv_photos);
        // The grid shows two children, and the photo sits at position 1.
        waitFor("photos", () -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.v_selected).performClick();
        click(picker, R.id.id_cus_toolbar_right_tv);
        // The picker's result goes back to settings, which then starts the clip screen for a
        // result; openForResult picks that up next.
        returnResult(settings, picker);

        ClipImageActivity clip = openForResult(settings, ClipImageActivity.class);
        click(clip, R.id.activity_modify_person_done);
        waitFor("clipped", clip::isFinishing);
        returnResult(settings, clip);

        // Leaving the settings screen starts the avatar upload, and the screen finishes only after
        // the upload.
        settings.onBackPressed();
        waitFor("uploaded", settings::isFinishing);
        String url = server("j2@x.example").get("avatar_url").getAsString();
        // The stored avatar URL must begin with the upload host's avatars path.
        assertTrue(url, url.startsWith("http://upload.qiniu.com/avatars/"));
    }

    @Test
    public void j2b_avatarUploadWithNoNetworkClosesTheUploadingDialog() {
        AccountSettingActivity settings = defaultAvatarChosen("j2b@x.example");

        // The device goes offline before the user leaves the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.onBackPressed();
        // The latest dialog must be the ProgressDialog and must no longer be showing, or the user
        // would be left on a spinner.
        waitFor("uploading dialog closed", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("ConfirmDialogHelper.loading"));
        assertFalse(settings.isFinishing());
        // No avatar reached the server.
        assertTrue(server("j2b@x.example").get("avatar_url").isJsonNull());
    }

    /** Signed in as email, the user picks the third default avatar on the account settings screen. */
    private AccountSettingActivity defaultAvatarChosen(String email) {
        signIn(email);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is set as mounted, and the camera and storage permissions are granted, before
        // the avatar screens are opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountSettingActivity settings = open(AccountSettingActivity.class, null);
        click(settings, R.id.account_setting_head_image_rel);
        pickSheetItem(R.id.id_menu_default_image);
        DefaultUserImageActivity avatars = openForResult(settings, DefaultUserImageActivity.class);
        AdapterView<?> grid = avatars.findViewById(R.id.activity_defaulthead_gridview);
        // The grid fills in after the screen opens, so the test waits until it holds all six
        // avatars.
        waitFor("avatars", () -> grid.getCount() == 6);
        // Position 2 is the third avatar; its id is passed as 2 as well.
        grid.performItemClick(null, 2, 2);
        waitFor("saved", avatars::isFinishing);
        returnResult(settings, avatars);
        return settings;
    }

    @Test
    public void j3_defaultAvatar() {
        AccountSettingActivity settings = defaultAvatarChosen("j3@x.example");

        settings.onBackPressed();
        waitFor("uploaded", settings::isFinishing);
        assertFalse(server("j3@x.example").get("avatar_url").isJsonNull());
    }

    @Test
    public void j4_editUserNameRefusesATakenName() {
        // As j1 shows, a new account's name is its email's local part, so this registration takes
        // the name "taken".
        register("taken@x.example");
        signIn("j4@x.example");
        AccountSettingActivity settings = open(AccountSettingActivity.class, null);
        click(settings, R.id.account_setting_name_rel);
        EditUserNameActivity edit = openForResult(settings, EditUserNameActivity.class);
        type(edit, R.id.edit_user_name_edit, "taken");
        click(edit, R.id.edit_username_save);
        // Waits for the exact toast text the app shows for a taken name; the edit screen stays
        // open.
        waitFor("refused", () -> "用户名已经存在，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(edit.isFinishing());

        type(edit, R.id.edit_user_name_edit, "reader");
        click(edit, R.id.edit_username_save);
        waitFor("renamed", edit::isFinishing);
        assertEquals("reader", server("j4@x.example").get("name").getAsString());
        assertEquals("reader", AppPrefs.getMemberBean().getName());
        // The edit screen's result lets settings show the new name without a reload.
        returnResult(settings, edit);
        assertEquals("reader", text(settings.getWindow().getDecorView(), R.id.account_setting_name));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void j5_shareRateAndDesktopVersion() {
        View me = meTab();
        Activity main = (Activity) me.getContext();
        me.findViewById(R.id.me_share_rel).performClick();
        // The share goes through a chooser, so the actual send intent is the one stored in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.app_share), share.getStringExtra(Intent.EXTRA_TEXT));

        me.findViewById(R.id.me_agree_rel).performClick();
        // The rate entry opens the store details URI for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        me.findViewById(R.id.me_computer).performClick();
        ComputerVersionsActivity desktop = follow(main, ComputerVersionsActivity.class);
        click(desktop, R.id.tv_computer_url);
        assertEquals("https://www.desktop-reader.example", shadowOf(desktop).getNextStartedActivity().getDataString());
        // The desktop screen closes itself after it opens the link.
        assertTrue(desktop.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The device's photo library: one picture. */
    public static class Media extends ContentProvider {
        static String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so the four values must line up with a
            // four-column projection; MatrixCursor.addRow throws IllegalArgumentException for any
            // other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, photo, "Pictures", System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void register(String email) {
        // Registers with an empty phone, and asserts the "201" reply so that a failed registration
        // stops the test here.
        assertEquals("201", RegisterRepository.getInstance(app).register("", email, "pw123456").blockingFirst().getCode());
    }

    /** Registers and logs in through the login screen. */
    private void signIn(String email) {
        register(email);
        logIn(email);
    }

    private void logIn(String email) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_fragment_email, email);
        type(login, R.id.login_fragment_new_psd, "pw123456");
        click(login, R.id.login_fragment_confirm_login);
        waitFor("signed in", login::isFinishing);
        // Takes the home-screen start out of the login screen's queue, leaving it clear of that
        // start.
        shadowOf(login).getNextStartedActivity();
    }

    private View meTab() {
        MainHomeActivity main = open(MainHomeActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.id_main_bottom)).setSelectedItemId(R.id.id_menu_me);
        idle();
        // Selecting the me item attaches the fragment tagged "UserFragment"; the idle above lets
        // that happen before it is looked up.
        return main.getSupportFragmentManager().findFragmentByTag("UserFragment").getView();
    }

    private static JsonObject server(String account) {
        // Returns null when no such account exists, which h5 uses to check that a refused code
        // created none.
        return DevServer.account(account);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = MemberLogin.open(type, intent);
        idle();
        return screen;
    }

    /**
     * Asserts that the screen started last by `from` is the expected class, then opens it with
     * that very intent so its extras carry over.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /**
     * A stack of requests made by openForResult, popped by returnResult.
     */
    private final List<ShadowActivity.IntentForResult> asked = new ArrayList<>();

    private <T extends Activity> T openForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        asked.add(next);
        return open(type, next.intent);
    }

    private void returnResult(Activity to, Activity from) {
        // Pops the latest request and delivers `from`'s result code and data to `to` for that
        // intent, then idles so `to` handles the result.
        shadowOf(to).receiveResult(asked.remove(asked.size() - 1).intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /**
     * Looks in the latest dialog for the first AdapterView and clicks the row whose MenuItem id
     * matches, passing that id as the row id; it fails if no row matches.
     */
    private static void pickSheetItem(int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> list = find(sheet.getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, itemId);
                idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    /**
     * Searches depth first in child order, returns the first view of the type, or null when there
     * is none.
     */
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the activity's top-level fragments and returns the first of the type.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /**
     * Sets the text without idling; the click that follows does the idling.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits, because the toast can come only after an asynchronous reply, and compares it with the
     * newest toast only.
     */
    private void assertToast(int message) {
        String expected = app.getString(message);
        waitFor("toast " + expected, () -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps going until done is true or 10 seconds of real time have passed. Each pass moves the
     * main looper 50 ms ahead and sleeps 20 ms so that background threads can progress. The 20 ms
     * sleep caps it at about 500 passes.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
