/*
 * Drives the conversion flows end to end under Robolectric against a local dev server. Source
 * files are written to app storage, uploaded to the cloud or exposed through a fake media store,
 * then picked, priced and queued as "submiting" tasks. The tests then run ConvertFileService, or
 * go through the task screens, and check the result in history, on the cloud tab, in the failed
 * list or in the server's account balance. The server starts once per class, each test begins from
 * a fresh process state and ends with its screens closed. The failed-task tests share aFailedTask
 * and failedTasks, and fragment and waitForFragment find fragments once the main looper has run.
 */
package com.briribex.pdfreader.screen.home;

import static com.briribex.pdfreader.screen.datacloud.MemberLogin.await;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.clickText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.findText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.follow;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.idle;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.pauseLikeAUser;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import briribex.kmdatacenter.action.ConvertTaskRepository;
import briribex.kmdatacenter.action.UploadFileRepository;
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.app.service.ConvertFileService;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConversionGuidanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertOrOcrTaskActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConverterActivity;
import com.briribex.pdfreader.screen.home.view.activity.FormatConvertActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailDialog;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailFragment;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailRetryDialog;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertPageFragment;
import com.briribex.pdfreader.screen.home.view.fragment.HomeDocumentsFragment;
import com.briribex.pdfreader.screen.home.view.fragment.KmCloudHintDialog;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.gallery.FancyCoverFlow;
import devserver.DevServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * Covers the casts of the "datas" argument, read back as a serializable, to List<LocalFileBean>.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class ConvertJobsTest {

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void freshProcess() {
        // Clears process-wide state so a test does not inherit the previous test's login, tasks or
        // screens.
        MemberLogin.likeAFreshProcess();
    }

    @After
    public void closeScreens() {
        // Runs after a failed test as well, so screens still waiting on server answers do not act
        // during the next test.
        MemberLogin.closeAll();
    }

    @Test
    public void convertAFileFromTheAppFolderAndFindTheResultInTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The choose-files screen lists the app folder only with storage permission, and
        // report.pdf would not appear without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The third argument is the starting balance: another test starts at 10 and expects 9
        // after one conversion.
        MemberLogin.registerAndLogin("conv1@x.example", "pw123456", 10);
        File source = new File(StoragePaths.getAppDirectory(), "report.pdf");
        // The app directory may not exist yet in a fresh storage, and Files.write would fail
        // without its parent.
        source.getParentFile().mkdirs();
        byte[] bytes = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
        Files.write(source.toPath(), bytes);

        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        BottomNavigationView tabs = main.findViewById(R.id.id_main_bottom);
        // Opening the documents tab and choosing Cloud there leaves that tab on Cloud, where
        // report.docx is looked for at the end.
        tabs.setSelectedItemId(R.id.id_menu_document);
        idle();
        clickText(main.findViewById(R.id.tl_document), "Cloud");
        tabs.setSelectedItemId(R.id.id_menu_home);
        pauseLikeAUser();
        clickText(main.findViewById(R.id.rcv_fragment_home), "Convert");
        // The Convert entry starts the guidance screen, and its confirm button leads on to the
        // file chooser.
        ConversionGuidanceActivity guide = follow(ConversionGuidanceActivity.class);
        pauseLikeAUser();
        guide.findViewById(R.id.login_fragment_confirm_login).performClick();
        ChooseFilesActivity choose = follow(ChooseFilesActivity.class);
        RecyclerView files = fragment(choose, HomeDocumentsFragment.class).getView().findViewById(R.id.id_layout_recyclerview);
        ((TabLayout) choose.findViewById(R.id.tl_document)).getTabAt(0).select();
        // The list fills in asynchronously, so the row is awaited before it is tapped.
        waitUntil(() -> findText(files, "report.pdf") != null, 5000);
        clickText(files, "report.pdf");
        choose.findViewById(R.id.chooseFile_btn_next).performClick();
        // Next swaps the convert page into the same activity, so the cover flow exists only after
        // that transaction and layout.
        waitUntil(() -> choose.findViewById(R.id.id_convert_fancyCoverFlow) != null, 5000);
        FancyCoverFlow formats = choose.findViewById(R.id.id_convert_fancyCoverFlow);
        waitUntil(() -> formats.getCount() > 0, 5000);
        // For a PDF source, position 0 is DOCX, as the next wait confirms.
        formats.setSelection(0);
        TextView type = choose.findViewById(R.id.id_tv_converter_type_name);
        waitUntil(() -> "DOCX".equals(type.getText().toString()), 5000);
        // One file at 1 credit each gives a need of 1.
        assertEquals("1", ((TextView) choose.findViewById(R.id.id_ocr_submit_need_credits)).getText().toString());
        choose.findViewById(R.id.id_convert_convert).performClick();
        idle();
        // Convert only queues the task locally as "submiting" and shows the cloud hint. Nothing
        // reaches the server until the service runs.
        assertEquals(1, ConvertTaskDao.findTasksByStatus("submiting").size());
        assertNotNull("the cloud hint", choose.getSupportFragmentManager().findFragmentByTag(KmCloudHintDialog.TAG));

        // Robolectric records the service start without running it, so the test builds the
        // IntentService from that intent and runs handleIntent itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ConvertFileService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ConvertFileService.class, service).create().handleIntent();
        // The queue counts as sent once no task is left in "submiting".
        waitUntil(() -> ConvertTaskDao.findTasksByStatus("submiting").isEmpty(), 10000);

        FormatConvertActivity hub = MemberLogin.open(FormatConvertActivity.class, null);
        RecyclerView history = hub.findViewById(R.id.id_fc_recycler);
        waitUntil(() -> findText(history, "report.pdf") != null, 10000);
        // Tapping the success image of the history's second child makes the main screen show the
        // converted report.docx.
        history.getChildAt(1).findViewById(R.id.id_convert_success_img).performClick();
        waitUntil(() -> findText(main.findViewById(R.id.id_main_content), "report.docx") != null, 10000);
    }

    @Test
    public void failedTaskIsRetriedAndDeleted() throws Exception {
        // The member starts with 5 credits and one failed conversion of lost.pdf is already
        // listed.
        ConvertFailFragment failed = aFailedTask("conv6@x.example");
        // The mid is kept to show later that the retry produced a different task.
        String firstMid = failed.getTaskAdapter().getTask(0).getSingle_mid();
        // The error image opens ConvertFailDialog under the tag "diaLogFragment"; idle lets that
        // transaction commit.
        failed.getView().findViewById(R.id.iv_convert_error_image).performClick();
        idle();
        ConvertFailDialog dialog = (ConvertFailDialog) failed.getFragmentManager().findFragmentByTag("diaLogFragment");
        ConvertTaskBean task = failed.getTaskAdapter().getTask(0);
        // The price line is the task's price followed by " credits".
        assertEquals(task.getPrice() + " credits", ((TextView) dialog.getDialog().findViewById(R.id.tv_convert_fail_price)).getText().toString());
        // the retry question, a dialog of its own that no screen opens yet
        ConvertFailRetryDialog ask = new ConvertFailRetryDialog(task, 0);
        // show only schedules the fragment; idle commits it so getDialog returns the built dialog.
        ask.show(failed.getFragmentManager(), "retry");
        idle();
        // The question's text is the task's fail reason followed by " Retry?".
        assertEquals(task.getFail_reason() + " Retry?", ((TextView) ask.getDialog().findViewById(R.id.tv_fail_reason)).getText().toString());
        // The question is closed first so the retry tap goes to the fail dialog alone.
        ask.dismiss();
        idle();
        // Retry takes the task out of the failed list at once, before the server answers.
        dialog.getDialog().findViewById(R.id.tv_convert_fail_retry).performClick();
        waitUntil(() -> failed.getTaskAdapter().getItemCount() == 0, 5000);

        // The source is still missing, so the retried task fails again: back in the list, as new
        // (the task list may be cached for 3 s).
        Thread.sleep(3100);
        // Reopens the task screen and waits until exactly one failed row is listed.
        ConvertFailFragment again = failedTasks(1);
        assertTrue("the retry is a new task", !firstMid.equals(again.getTaskAdapter().getTask(0).getSingle_mid()));
        // A long press on the row asks before deleting; the positive button confirms the delete.
        again.getView().findViewById(R.id.ll_item_converting).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> again.getTaskAdapter().getItemCount() == 0, 5000);
        // Waits past the list cache again so the next read shows the server's state, not the
        // deleted row.
        Thread.sleep(3100);
        // A count of 0 makes failedTasks wait for the empty view instead of a row count.
        failedTasks(0);
    }

    @Test
    public void failDialogsAreRebuiltWithTheirTaskWhenTheScreenIsRecreated() throws Exception {
        ConvertFailFragment failed = aFailedTask("conv8@x.example");
        ConvertTaskBean task = failed.getTaskAdapter().getTask(0);
        // Opens the fail dialog and then the retry question over it, so both must come back after
        // the recreate.
        failed.getView().findViewById(R.id.iv_convert_error_image).performClick();
        new ConvertFailRetryDialog(task, 0).show(failed.getFragmentManager(), "retry");
        idle();
        FragmentActivity before = failed.getActivity();
        before.recreate(); // as on a rotation
        idle();
        // The recreated task screen is looked up in ActivityStack and must be a new instance, not
        // the old one.
        FragmentActivity after = (FragmentActivity) ActivityStack.getInstance().findActivity(ConvertOrOcrTaskActivity.class);
        assertTrue("a new screen", after != null && after != before);
        ConvertFailDialog dialog = (ConvertFailDialog) after.getSupportFragmentManager().findFragmentByTag("diaLogFragment");
        // lost.pdf and the price come from the submitted task, so the rebuilt dialog must have got
        // its task back and not an empty one.
        assertEquals("lost.pdf", ((TextView) dialog.getDialog().findViewById(R.id.tv_convert_fail_file_name)).getText().toString());
        assertEquals(task.getPrice() + " credits", ((TextView) dialog.getDialog().findViewById(R.id.tv_convert_fail_price)).getText().toString());
        // The retry question is found again under the tag it was shown with and keeps its task's
        // fail reason.
        ConvertFailRetryDialog ask = (ConvertFailRetryDialog) after.getSupportFragmentManager().findFragmentByTag("retry");
        assertEquals(task.getFail_reason() + " Retry?", ((TextView) ask.getDialog().findViewById(R.id.tv_fail_reason)).getText().toString());
    }

    @Test
    public void aFailedUploadDoesNotSendTheOtherQueuedFilesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts at 10 credits; the closing check of 9 allows exactly one charged conversion.
        MemberLogin.registerAndLogin("conv9@x.example", "pw123456", 10);
        File good = new File(StoragePaths.getAppDirectory(), "good.pdf");
        good.getParentFile().mkdirs();
        Files.write(good.toPath(), "%PDF-1.4 good".getBytes(StandardCharsets.US_ASCII));
        // queued as the convert screen does; gone.pdf was deleted since, so its upload fails
        for (File f : new File[]{new File(good.getParentFile(), "gone.pdf"), good}) {
            // Saves tasks with the fields the convert screen fills: member id, pdf to docx, file
            // name, time in seconds, status "submiting", length and absolute path. gone.pdf is
            // saved before good.pdf.
            ConvertTaskDao.saveTask(new ConvertTaskBean(AppPrefs.getMemberId(), "", "pdf", "docx", "", "", f.getName(),
                    System.currentTimeMillis() / 1000, "", "", true, "", 0, "submiting", f.length(), f.getAbsolutePath(), 0));
        }
        // One service run handles all the queued tasks; the intent carries no extras.
        Robolectric.buildIntentService(ConvertFileService.class, new Intent(app, ConvertFileService.class)).create().handleIntent();
        waitUntil(() -> ConvertTaskDao.findTasksByStatus("submiting").isEmpty(), 10000);
        // After the queue is empty, waits 2 s more so a repeated upload of good.pdf would have
        // reached the server before the balance is read.
        long settled = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > settled, 5000);
        // The balance is read from the server's record of the account: 10 minus one charge for
        // good.pdf gives 9.
        assertEquals("good.pdf converted (and charged) once", 9, DevServer.account("conv9@x.example").get("points").getAsInt());
    }

    @Test
    public void pickCloudAndDeviceFilesForConversion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberLogin.registerAndLogin("conv2@x.example", "pw123456", 10);
        // The file is written to the cache dir and uploaded, so it is found in the cloud list and
        // not on the device.
        File upload = new File(app.getCacheDir(), "cloud.pdf");
        Files.write(upload.toPath(), "%PDF-1.4 cloud".getBytes(StandardCharsets.US_ASCII));
        // await blocks until the upload observable completes, so the cloud tab can list cloud.pdf.
        await(UploadFileRepository.getInstance(app).createUploadObservable(20415082, AppPrefs.getLoginToken(), "/", "", upload, null));
        // This file sits outside the app folder, so it reaches the device tab only through the
        // media store registered below.
        File device = new File(Environment.getExternalStorageDirectory(), "download/notes.docx");
        device.getParentFile().mkdirs();
        Files.write(device.toPath(), "notes".getBytes(StandardCharsets.US_ASCII));
        // One DATA column and one row holding the file's absolute path stand in for the media
        // store's index.
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA});
        media.addRow(new Object[]{device.getAbsolutePath()});
        // Registered under the "media" authority, so the app's MediaStore queries reach
        // MediaStoreOf.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreOf(media));

        ChooseFilesActivity choose = MemberLogin.open(ChooseFilesActivity.class, null);
        TabLayout tabs = choose.findViewById(R.id.tl_document);
        // Tab 1 lists cloud files and, further down, tab 2 lists device files.
        tabs.getTabAt(1).select();
        waitUntil(() -> findText(choose.findViewById(R.id.nvp_document), "cloud.pdf") != null, 10000);
        clickText(choose.findViewById(R.id.nvp_document), "cloud.pdf");
        choose.findViewById(R.id.chooseFile_btn_next).performClick();
        // The convert page carries the picked files in its "datas" argument.
        ConvertPageFragment page = (ConvertPageFragment) waitForFragment(choose, "ConvertPageFragment");
        LocalFileBean picked = ((List<LocalFileBean>) page.getArguments().getSerializable("datas")).get(0);
        assertEquals("cloud.pdf", picked.getFileName());
        assertTrue("a cloud file goes by its id", picked.getUuid().startsWith("f"));
        // Back closes the convert page and returns to the lists for the second pick.
        choose.onBackPressed();
        idle();

        tabs.getTabAt(2).select();
        waitUntil(() -> findText(choose.findViewById(R.id.nvp_document), "notes.docx") != null, 10000);
        clickText(choose.findViewById(R.id.nvp_document), "notes.docx");
        choose.findViewById(R.id.chooseFile_btn_next).performClick();
        ConvertPageFragment second = (ConvertPageFragment) waitForFragment(choose, "ConvertPageFragment");
        assertEquals("notes.docx", ((List<LocalFileBean>) second.getArguments().getSerializable("datas")).get(0).getFileName());
        // a .docx has one target, PDF, and Convert queues it
        waitUntil(() -> "PDF".equals(((TextView) second.getView().findViewById(R.id.id_tv_converter_type_name)).getText().toString()), 5000);
        second.getView().findViewById(R.id.id_convert_convert).performClick();
        idle();
        // The queued task's target type is "pdf", the one format offered for a .docx.
        assertEquals("pdf", ConvertTaskDao.findTasksByStatus("submiting").get(0).getTarget_type());
    }

    @Test
    public void convertFromTheFileManagerAndTheOlderScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts at 10 credits, enough for both conversions below.
        MemberLogin.registerAndLogin("conv4@x.example", "pw123456", 10);
        File source = new File(StoragePaths.getAppDirectory(), "slides.pdf");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "%PDF-1.4 slides".getBytes(StandardCharsets.US_ASCII));
        // This list is handed to the older ConverterActivity as its "datas" extra.
        ArrayList<LocalFileBean> files = new ArrayList<>();
        LocalFileBean bean = new LocalFileBean();
        bean.setAbsolutePath(source.getAbsolutePath());
        bean.setFileName(source.getName());
        files.add(bean);

        // The home screen is opened first because the file menu's convert page is added to its
        // fragment manager, where it is awaited next.
        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        PdfButtonActivity menu = MemberLogin.open(PdfButtonActivity.class, new Intent(app, PdfButtonActivity.class).putExtra("LOCAL_FILE_BEAN", bean));
        menu.findViewById(R.id.tv_convert).performClick();
        ConvertPageFragment page = (ConvertPageFragment) waitForFragment(main, "ConvertPageFragment");
        // From this menu a PDF opens on PPTX, and that is the target the task is queued with.
        waitUntil(() -> "PPTX".equals(((TextView) page.getView().findViewById(R.id.id_tv_converter_type_name)).getText().toString()), 5000);
        page.getView().findViewById(R.id.id_convert_convert).performClick();
        idle();
        assertEquals("pptx", ConvertTaskDao.findTasksByStatus("submiting").get(0).getTarget_type());

        ConverterActivity older = MemberLogin.open(ConverterActivity.class, new Intent(app, ConverterActivity.class).putExtra("datas", files));
        TextView type = older.findViewById(R.id.id_tv_converter_type_name);
        // The type name stays empty until the formats are loaded.
        waitUntil(() -> type.length() > 0, 5000);
        FancyCoverFlow formats = older.findViewById(R.id.id_convert_fancyCoverFlow);
        // a members-only format says so; a format paid by credits shows the cost and the balance
        formats.setSelection(5);
        waitUntil(() -> "EPUB".equals(type.getText().toString()) && "subscribe".equals(older.findViewById(R.id.id_convert_convert).getTag()), 5000);
        assertTrue(findText(older.findViewById(R.id.ll_convert_dec), app.getString(R.string.members_only_format)).isShown());
        // Position 0 is DOCX, paid by credits. The tag turns to "ok", the notice hides, and the
        // cost and balance rows show instead.
        formats.setSelection(0);
        waitUntil(() -> "DOCX".equals(type.getText().toString()) && "ok".equals(older.findViewById(R.id.id_convert_convert).getTag()), 5000);
        assertFalse(older.findViewById(R.id.ll_convert_dec).isShown());
        TextView cost = older.findViewById(R.id.new_converster_need_credit);
        TextView balance = older.findViewById(R.id.new_converster_saveCredit);
        assertTrue("the cost shows", cost.isShown() && "1".equals(cost.getText().toString()));
        assertTrue("the balance shows", balance.isShown() && balance.length() > 0);
        assertTrue(findText(older.findViewById(R.id.sliding_layout), app.getString(R.string.converter_need_credit)).isShown());
        assertTrue(findText(older.findViewById(R.id.sliding_layout), app.getString(R.string.fax_credit_balance)).isShown());
        pauseLikeAUser();
        older.findViewById(R.id.id_convert_convert).performClick();
        // Convert finishes the older screen and queues a second task beside the PPTX one, so two
        // are "submiting".
        waitUntil(() -> older.isFinishing(), 5000);
        assertEquals(2, ConvertTaskDao.findTasksByStatus("submiting").size());
    }

    /** The device's media store, as far as a test puts files into it. */
    private static class MediaStoreOf extends ContentProvider {
        /**
         * The same cursor instance answers every query.
         */
        private final Cursor files;

        MediaStoreOf(Cursor files) {
            this.files = files;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rewinds to before the first row, so a caller reading with moveToNext sees the row
            // again on each later query.
            files.moveToPosition(-1);
            return files;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only query serves data; the other methods return null or 0 and change nothing.
         */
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

    /**
     * Waits up to 5 s until the fragment under the tag exists and has its view. A fragment that is
     * added but not yet created has a null view.
     */
    private static Fragment waitForFragment(FragmentActivity activity, String tag) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, 5000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the task screen on its failed tab and waits for the given number of rows. */
    /** Signed in as email, with one conversion whose source the server no longer has, so it fails there. */
    private static ConvertFailFragment aFailedTask(String email) throws Exception {
        // Starts at 5 credits; the test that retries and deletes checks the price shown, not a
        // balance.
        MemberLogin.registerAndLogin(email, "pw123456", 5);
        List<ConvertFileBody.ConvertFileBean> lost = new ArrayList<>();
        // Names the source by the cloud id "f0", which the server has no file for, so the
        // conversion of lost.pdf fails there.
        lost.add(new ConvertFileBody.ConvertFileBean("", 1, "pdf", "docx", "f0", "lost.pdf", "android"));
        // Submits through the repository directly, with no screen involved, and blocks until the
        // server answers.
        await(ConvertTaskRepository.getInstance(RuntimeEnvironment.getApplication())
                .submitConvertFile(AppPrefs.getLoginToken(), new ConvertFileBody(lost)));
        return failedTasks(1);
    }

    private static ConvertFailFragment failedTasks(int count) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConvertOrOcrTaskActivity.class).putExtra("jump_second", false);
        ConvertOrOcrTaskActivity tasks = MemberLogin.open(ConvertOrOcrTaskActivity.class, open);
        ((ViewPager) tasks.findViewById(R.id.vp_converter)).setCurrentItem(2);
        ConvertFailFragment failed = fragment(tasks, ConvertFailFragment.class);
        // Until the list loads the adapter is null, so it is checked before its count. For a count
        // of 0 the empty view must be visible instead.
        waitUntil(() -> count == 0 ? failed.getView().findViewById(R.id.rl_converting_empty).getVisibility() == View.VISIBLE
                : failed.getTaskAdapter() != null && failed.getTaskAdapter().getItemCount() == count, 5000);
        return failed;
    }

    /**
     * Idles first so pending transactions commit. It returns the first attached fragment of the
     * type and fails the test if there is none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
