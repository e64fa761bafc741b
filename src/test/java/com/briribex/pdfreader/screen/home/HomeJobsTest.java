/*
 * Drives the app's start-up and home-screen behaviour through Robolectric, with one test for each
 * user job. Each test builds the screen the app would open, then checks what that screen starts,
 * shows or stores. The tests share the fixture and helpers they inherit from HomeJobsBase: files
 * under the shared storage folder, polling with waitFor, settling the main looper, and reading
 * started activities. So each test seeds its own files, preferences or server state before it
 * opens a screen. The three private helpers at the end wait for the home list to fill, read names
 * back from the device index, and drain the started-activity queue to prove a screen was not
 * opened.
 */
package com.briribex.pdfreader.screen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ForegroundTracker;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.receiver.XiaoMiMessageReceiver;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.activity.DirChooseActivity;
import com.briribex.pdfreader.screen.activity.FirstActivity;
import com.briribex.pdfreader.screen.activity.GuidanceActivity;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.activity.PastDueRemindActivity;
import com.briribex.pdfreader.screen.activity.UnZipFromOutActivity;
import com.briribex.pdfreader.screen.activity.scan.ScanActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.RecentlyOpenActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanGuidanceActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.banner.BGABanner;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import devserver.DevServer;

/**
 * Jobs A (start, splash, guidance, shell, rate prompt, startup sync, zip from another app) and
 * B1-B3 (home dashboard, tool tiles, recent files), each from the screen the app opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeJobsBase {

    @Test
    public void processStartKeepsTheLicenceRefusedAndIndexesTheDevicesDocuments() throws Exception {
        // The two files outside 17PDF are the ones expected in the index; the one under 17PDF sits
        // in the app's own folder, and the last assertion requires it to stay out.
        file("download/report.pdf", "%PDF-1.4");
        file("docs/notes.docx", "notes");
        file("17PDF/own.pdf", "%PDF-1.4");
        // an index kept from an earlier run makes the start search the disk
        DevicesTypeFileInfo earlier = new DevicesTypeFileInfo();
        // The record points at a file that is never created, so it only makes an index exist; its
        // name is never asserted on.
        earlier.setData(new File(storage, "gone.pdf").getPath());
        earlier.setName("gone.pdf");
        earlier.save();
        // the process starts as the host starts it (the tracker Robolectric's own start reached may
        // belong to an earlier test's application: one JVM runs them all)
        setStatic(ForegroundTracker.class, "instance", null);
        // Calling onCreate directly reruns the application's start after the tracker singleton was
        // cleared; settle then lets that start finish before the licence state is read.
        app.onCreate();
        settle();

        assertFalse("the licence server refuses", MyApplication.licensed);
        // The refusal is checked twice: the flag is false and the status is some non-zero value,
        // whatever its exact code.
        assertNotEquals(0, MyApplication.licenseStatus);
        startMain();
        // The index is polled rather than read once, because the test only requires that it
        // eventually holds both documents.
        waitFor("the index holds both documents", () -> names().containsAll(Arrays.asList("report.pdf", "notes.docx")));
        assertFalse("the app's own folder is not indexed", names().contains("own.pdf"));
    }

    @Test
    public void splashGoesHomeWhenPermittedAndAsksAgainWhenDenied() {
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // With the permissions as the fixture leaves them, the splash finishes on its own and the
        // next start is home.
        waitFor("home opens after the splash", splash::isFinishing);
        started(MainHomeActivity.class);

        // Denying only the camera is enough to make this second splash request permissions instead
        // of moving on.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FirstActivity denied = Robolectric.buildActivity(FirstActivity.class).setup().get();
        waitFor("the permissions are asked", () -> shadowOf(denied).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // A result array as long as the request and filled with PERMISSION_DENIED plays the user
        // refusing every permission asked for.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        waitFor("the permission dialog shows", () -> denied.getSupportFragmentManager().findFragmentByTag("AppPermissionDialog") != null);
        // The main looper's clock is moved just over three seconds on, so any delayed move to home
        // would have run; the splash must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        assertFalse("home is not opened", denied.isFinishing());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue("cancel closes the app", denied.isFinishing());
    }

    @Test
    public void splashShowsTheServersAdAndATapOpensItsPage() {
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        android.widget.TextView countdown = splash.findViewById(R.id.vcb_splash_time);
        // The countdown text ends in "s" only once the ad has arrived and the counter is running,
        // so the image is tapped after that point.
        waitFor("the ad arrives and counts down", () -> countdown.getText().toString().endsWith("s"));
        splash.findViewById(R.id.iv_splash_big).performClick();
        idle();
        // Tapping the ad starts its web page and then home, and the splash finishes.
        started(AgentWebActivity.class);
        started(MainHomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guidancePagesLeadToRegisterLoginOrHome() {
        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // The guidance pager must hold exactly three pages.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.vp_guidance)).getAdapter().getCount());
        guide.findViewById(R.id.bt_guidance_login).performClick();
        // The login button opens login with guidancetoregister set to true, and the guide closes.
        assertTrue(started(LoginActivity.class).getBooleanExtra("guidancetoregister", false));
        assertTrue(guide.isFinishing());

        GuidanceActivity skipped = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // The skip icon goes straight to home without logging in.
        skipped.findViewById(R.id.iv_guidance_ignore).performClick();
        started(MainHomeActivity.class);
    }

    @Test
    public void shellSwitchesTabsOnRequestAndTwoBacksMoveItAway() {
        MainHomeActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.id_main_bottom);
        // Posting CHOOSE_HOME_TAB with index 1 on the event bus selects the Documents item; idle
        // lets the posted event reach the shell.
        EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));
        idle();
        assertEquals(R.id.id_menu_document, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DocumentFragment").isVisible());
        // Index 0 switches back to home, so both back presses below start from the home tab.
        EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 0));
        idle();

        // The first back only shows the hint toast; the second one moves the whole task to the
        // background instead of finishing.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_tishi), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void theFifthStartAsksForARatingAndOkOpensTheStore() {
        // The preferences are cleared and openNumber is seeded at 3; the next start is then the
        // fourth, with no prompt, and the one after it is the fifth, which asks.
        AppDirectories.getPreferences().edit().clear().putInt("openNumber", 3).commit();
        startMain();
        // assertNoStart drains the whole queue of started activities, so the next started() call
        // sees only what the fifth start opened.
        assertNoStart(DialogTipActivity.class);
        MainHomeActivity fifth = startMain();
        Intent ask = started(DialogTipActivity.class);
        // The dialog is built from the very intent home started, and its result is fed back
        // through receiveResult, the way the system would deliver it to home.
        DialogTipActivity tip = Robolectric.buildActivity(DialogTipActivity.class, ask).setup().get();
        tip.findViewById(R.id.tv_dialogtip_ok).performClick();
        shadowOf(fifth).receiveResult(ask, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
        Intent store = shadowOf(app).getNextStartedActivity();
        // OK leads to a store link for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Two more starts after agreeing must not ask again.
        startMain();
        startMain();
        assertNoStart(DialogTipActivity.class);
    }

    @Test
    public void startupSendsTheDeviceWithItsPushIdAndShowsThePastDueReminder() throws Exception {
        String email = "home-a7@x.example";
        login(email);
        // The plan end is given in seconds since the epoch, one day (24 × 3600) from now; with
        // that, the start opens the past-due reminder carrying its data.
        DevServer.setPlanEnd(email, System.currentTimeMillis() / 1000 + 24 * 3600);
        // With the stored register id cleared, the push id can only come from the register message
        // delivered below.
        DeviceInfoHelper.registerId = null;
        startMain();
        assertTrue("the app folder is made", new File(StoragePaths.getAppDirectory()).isDirectory());
        assertNotNull(started(PastDueRemindActivity.class).getSerializableExtra("pastDueData"));

        // A register command whose only argument is the push id is wrapped in a received-message
        // broadcast and handed to the app's push receiver.
        MiPushCommandMessage registered = new MiPushCommandMessage();
        registered.setCommand("register");
        registered.setCommandArguments(Collections.singletonList("push-id-a7"));
        new XiaoMiMessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, registered));
        // Polled, because the server learns the device's push id only after the receiver has
        // handled the message.
        waitFor("the server has the device", () -> DevServer.devices(email).toString().contains("push-id-a7"));
    }

    @Test
    public void aZipOpenedFromAnotherAppIsUnpackedAndGoNowOpensHome() throws Exception {
        File zip = new File(storage, "mail/pack.zip");
        zip.getParentFile().mkdirs();
        // The archive holds a directory entry and one text file inside it, so unpacking has to
        // create the folder as well as write the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pack/"));
            out.putNextEntry(new ZipEntry("pack/a.txt"));
            out.write("alpha".getBytes());
        }
        Uri uri = Uri.parse("content://mail.example/pack.zip");
        // Robolectric's content resolver serves the file's stream for this URI, the way a mail app
        // would share an attachment.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(zip));
        UnZipFromOutActivity unzip = Robolectric.buildActivity(UnZipFromOutActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        settle();
        // The entry is unpacked under the storage root, keeping the archive's own folder name.
        assertEquals("alpha", read(new File(AppDirectories.STORAGE_ROOT_PATH, "pack/a.txt")));
        // The positive button of the completed dialog opens home with open_download set.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(started(MainHomeActivity.class).getBooleanExtra("open_download", false));
        assertTrue(unzip.isFinishing());
    }

    @Test
    public void somethingElseOpenedAsAZipSaysTheUnzipFailedAndCloses() throws Exception {
        Uri uri = Uri.parse("content://mail.example/notes.zip");
        // A plain text file is served under a .zip URI, so unpacking fails.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(file("mail/notes.txt", "not a zip")));
        UnZipFromOutActivity unzip = Robolectric.buildActivity(UnZipFromOutActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        settle();
        // No completed dialog is showing; only the failure toast appears, and the screen closes.
        assertFalse("no completed dialog", latestDialog().isShowing());
        assertEquals(unzip.getString(R.string.fileManager_unzip_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(unzip.isFinishing());
    }

    @Test
    public void homeShowsTheToolsBannersAdsAndRecentFilesAndABannerOpensItsLink() throws Exception {
        RecentFileList.addRecent(file("download/report.pdf", "%PDF-1.4").getPath());
        MainHomeActivity main = startMain();
        View home = dashboard(main);
        // Every label must be present: the five tools, the recent file and the two ads' texts.
        for (String tool : new String[]{"Convert", "Scan", "OCR", "Split", "Merge", "report.pdf", "sketchpi", "welike"}) {
            assertNotNull(tool, withText(home, tool));
        }
        // the user swipes to the second banner, the user manual, and taps it: the manual opens
        BGABanner banner = find(home, BGABanner.class);
        // The page is set without animation, so the tap below lands on the second banner at once.
        find(banner, ViewPager.class).setCurrentItem(1, false);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the banner's centre are dispatched as raw touch events,
        // so the banner's own touch handling sees a tap.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
        idle();
        // The web screen is built from the intent the tap started, so the check is on the URL its
        // web view actually loaded.
        AgentWebActivity web = Robolectric.buildActivity(AgentWebActivity.class, started(AgentWebActivity.class)).setup().get();
        assertEquals("http://web.example/usermanual.html", shadowOf(web.agentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void toolTilesAskForLoginOrOpenTheScanner() {
        MainHomeActivity main = startMain();
        View home = dashboard(main);
        // No login is made in this test, so each of the four tools opens login instead of its own
        // screen.
        for (String tool : new String[]{"Convert", "OCR", "Split", "Merge"}) {
            tap(home, tool);
            started(LoginActivity.class);
        }
        // The first Scan tap shows the scan guidance and creates a scan project whose name ends in
        // " Scan1"; the second tap goes straight to the scanner.
        tap(home, "Scan");
        started(ScanGuidanceActivity.class);
        assertTrue(MyApplication.scanProject.name.endsWith(" Scan1"));
        tap(home, "Scan");
        started(ScanActivity.class);
    }

    @Test
    public void recentFilesOpenByTheirType() throws Exception {
        String[] names = {"report.pdf", "pack.zip", "notes.txt", "page.html", "pic.png"};
        for (String name : names) {
            RecentFileList.addRecent(file("download/" + name, "x").getPath());
        }
        MainHomeActivity main = startMain();
        View home = dashboard(main);
        // opens lines up with names by index: pdf to the reader, zip to the unzip dialog, txt,
        // html and png to their own viewers.
        Class<?>[] opens = {ProReaderActivity.class, DialogUnzipFileActivity.class, TxtReaderActivity.class,
                HtmlReaderActivity.class, ImgActivity.class};
        Intent reader = null;
        for (int i = 0; i < names.length; i++) {
            tap(home, names[i]);
            Intent intent = started(opens[i]);
            // Only the first intent, the PDF's, is kept, so the reader can be built from it after
            // the loop.
            reader = i == 0 ? intent : reader;
        }
        ProReaderActivity pdf = Robolectric.buildActivity(ProReaderActivity.class, reader).setup().get();
        idle();
        // Without a licence the reader finishes at once and shows the refusal toast.
        assertTrue("the reader refuses without a licence", pdf.isFinishing());
        assertEquals(main.getString(R.string.reader_license_refused), ShadowToast.getTextOfLatestToast());
        // More opens the full recent list.
        tap(home, "More");
        started(RecentlyOpenActivity.class);
    }

    @Test
    public void aZipOpenedFromRecentFilesIsRecordedAndTheFolderChooserStillListsItsFolder() throws Exception {
        // The "zip" holds plain text; the unzip dialog is only set up and never confirmed, so its
        // content is never read.
        File zip = file("17PDF/pack.zip", "x");
        file("17PDF/work/notes.txt", "notes");
        RecentFileList.addRecent(zip.getPath());
        tap(dashboard(startMain()), "pack.zip");
        // Setting up the dialog is what records the zip's start time, which is checked last.
        Robolectric.buildActivity(DialogUnzipFileActivity.class, started(DialogUnzipFileActivity.class)).setup();
        // LOCAL_COPY makes the chooser list local folders, where 17PDF/work must still appear
        // after the zip was opened.
        DirChooseActivity chooser = Robolectric.buildActivity(DirChooseActivity.class,
                new Intent().putExtra("PDF_COPY_OR_MOVE_TYPE", "LOCAL_COPY")).setup().get();
        assertNotNull("the chooser lists the folder", withText(chooser.findViewById(R.id.lv_dirChoose_), "work"));
        Map<String, Long> starts = AppPrefs.getPdfRecentStartUpTimes();
        assertNotNull("the zip's start is recorded", starts);
        // The stored start time must not lie in the future.
        assertTrue(starts.get(zip.getPath()) <= System.currentTimeMillis());
    }

    // ------------------------------------------------------------------

    /** The home list once the server's banners and both ads are in (each reply rebuilds it). */
    private static View dashboard(MainHomeActivity main) {
        View home = main.findViewById(R.id.rcv_fragment_home);
        // All three are required together, because a list rebuilt by an earlier reply may hold
        // some of them without the others.
        waitFor("the banners and both ads arrive", () -> withText(home, "welike") != null
                && withText(home, "sketchpi") != null && find(home, BGABanner.class) != null);
        return home;
    }

    private static List<String> names() {
        // Names come from every saved index record, in the order the query returns them.
        List<String> names = new ArrayList<>();
        for (DevicesTypeFileInfo info : DevicesTypeFileInfo.onQueryAll()) {
            names.add(info.getName());
        }
        return names;
    }

    private void assertNoStart(Class<? extends Activity> screen) {
        Intent intent;
        // The loop empties the queue as it checks it. An intent with no component is compared as
        // "", so implicit starts such as a chooser never match the screen.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(screen.getName(), intent.getComponent() == null ? "" : intent.getComponent().getClassName());
        }
    }
}
