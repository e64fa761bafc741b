/*
 * End-to-end tests of the cloud document jobs (upload, download, delete, rename, share, open,
 * convert, search and folder paging) against a local dev server started once for the class. Before
 * each test the state is reset as for a fresh process and storage permissions are granted, and
 * each test then registers its own account. Files reach the server either by tapping upload in the
 * app or straight through UploadFileRepository, and the test then drives the Documents tab of
 * MainHomeActivity. Server answers arrive off the main thread, so views are polled with waitUntil.
 * Services the app starts are not run by Robolectric, so the tests take the started intent and run
 * the IntentService by hand.
 */
package com.briribex.pdfreader.screen.datacloud;

import static com.briribex.pdfreader.screen.datacloud.MemberLogin.await;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.clickText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.findText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.idle;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import briribex.kmdatacenter.action.CloudFilesRepository;
import briribex.kmdatacenter.action.UploadFileRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.response.CloudFilesResponse;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.app.service.DownLoadService;
import com.briribex.pdfreader.app.service.UpLoadService;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.view.fragment.DocumentListFragment;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.home.view.activity.DownLoadTaskActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.home.view.activity.TaskManagementActivity;
import com.briribex.pdfreader.screen.home.view.activity.UpLoadTaskActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.lsearchview.LSearchView;
import com.briribex.pdfreader.widget.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.cocosw.bottomsheet.BottomSheet;
import devserver.DevServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CloudFilesJobsTest {

    /**
     * One server serves every test; the distinct emails cloud1 to cloud8 keep each test's files
     * apart.
     */
    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void freshProcess() {
        // Runs before the permissions are granted, so the grants apply to the freshly reset state.
        MemberLogin.likeAFreshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeScreens() {
        MemberLogin.closeAll();
    }

    /** The main screen on its Documents tab, one of whose pages is named. */
    static MainHomeActivity documents(String page) {
        // Selects the document item of the bottom navigation, then idles so the tab's pages exist
        // before a page title is clicked by its text.
        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.id_main_bottom)).setSelectedItemId(R.id.id_menu_document);
        idle();
        clickText(main.findViewById(R.id.tl_document), page);
        return main;
    }

    static View cloudList(MainHomeActivity main) {
        // The list sits in a child fragment of the fragment tagged "DocumentFragment"; the first
        // DocumentListFragment found supplies the view. An AssertionError is thrown when none has
        // been added yet.
        for (Fragment f : ((Fragment) main.getSupportFragmentManager().findFragmentByTag("DocumentFragment")).getChildFragmentManager().getFragments()) {
            if (f instanceof DocumentListFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no cloud list");
    }

    static void uploadThroughTheApp(File file, String folder) {
        // Blocks until the upload observable completes, using the current login token and the
        // given folder, so a test can seed server files without touching the screens.
        await(UploadFileRepository.getInstance(RuntimeEnvironment.getApplication())
                .createUploadObservable(20415082, AppPrefs.getLoginToken(), folder, "", file, null));
    }

    @Test
    public void uploadAFileFromTheAppFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberLogin.registerAndLogin("cloud2@x.example", "pw123456", 0);
        // Written into the app directory so that it shows in the Documents page with an upload
        // button.
        File file = new File(StoragePaths.getAppDirectory(), "up.pdf");
        file.getParentFile().mkdirs();
        byte[] bytes = "%PDF-1.4 up and away".getBytes(StandardCharsets.US_ASCII);
        Files.write(file.toPath(), bytes);

        MainHomeActivity main = documents("Documents");
        waitUntil(() -> findText(main.findViewById(R.id.nvp_document), "up.pdf") != null, 5000);
        View row = findText(main.findViewById(R.id.nvp_document), "up.pdf");
        // Climbs from the matched text view up to the nearest ancestor row that holds the upload
        // button.
        while (row.findViewById(R.id.tv_pdf_file_upload) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_pdf_file_upload).performClick();
        // The tap records one upload task in state "5" for this account and asks for the upload
        // service.
        assertEquals(1, UploadingInfoDao.findByStateAndAccount("5", AppPrefs.getAccount()).size());
        Intent service = shadowOf(app).getNextStartedService();
        // The cloud list asks again when the upload succeeds; its folder answers are cached for 8 s.
        Thread.sleep(8100);
        // Runs the upload service on the intent the app asked for, since Robolectric only records
        // the start.
        Robolectric.buildIntentService(UpLoadService.class, service).create().handleIntent();
        // The test waits for that same task to be recorded in state "6".
        waitUntil(() -> UploadingInfoDao.findByStateAndAccount("6", AppPrefs.getAccount()).size() == 1, 10000);
        UpLoadTaskActivity uploads = tasks(R.id.ll_upload_task, UpLoadTaskActivity.class);
        waitUntil(() -> findText(uploads.findViewById(R.id.vp_upload), "up.pdf") != null, 5000);

        // Removing the local copy means the file can only come back from the download.
        file.delete();
        clickText(main.findViewById(R.id.tl_document), "Cloud");
        View cloud = cloudList(main);
        waitUntil(() -> findText(cloud, "up.pdf") != null, 10000);
        View cloudRow = findText(cloud, "up.pdf");
        while (cloudRow.findViewById(R.id.kmcloud_down) == null) {
            cloudRow = (View) cloudRow.getParent();
        }
        cloudRow.findViewById(R.id.kmcloud_down).performClick();
        // The download tap records one task in state "9"; as with the upload, the service is then
        // run by hand.
        assertEquals(1, DownloadInfoDao.findByStateAndAccount("9", AppPrefs.getAccount()).size());
        Robolectric.buildIntentService(DownLoadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        waitUntil(() -> file.exists() && DownloadInfoDao.findByStateAndAccount("7", AppPrefs.getAccount()).size() == 1, 10000);
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals("up and down byte for byte", bytes, Files.readAllBytes(file.toPath()));
        DownLoadTaskActivity downloads = tasks(R.id.ll_download_task, DownLoadTaskActivity.class);
        waitUntil(() -> findText(downloads.findViewById(R.id.vp_upload), "up.pdf") != null, 5000);
        // Tapping the finished download must open ProReaderActivity on the downloaded file's path.
        rowPart(downloads.findViewById(R.id.vp_upload), "up.pdf", R.id.ll_item_uploading).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ProReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), reader.getStringExtra("filePath"));
    }

    /** The task management screen, and from it the upload or download task screen. */
    static <T extends Activity> T tasks(int row, Class<T> screen) {
        // Opens task management, taps the given row, and returns the screen that the tap started.
        TaskManagementActivity manage = MemberLogin.open(TaskManagementActivity.class, null);
        manage.findViewById(row).performClick();
        return MemberLogin.follow(screen);
    }

    /**
     * Finds the row by its text, fails if no such row is listed, then climbs parents until an
     * ancestor holds the wanted view.
     */
    static View rowPart(View list, String name, int id) {
        View row = findText(list, name);
        assertNotNull(name + " is listed", row);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** Picks an item of the bottom sheet menu now shown. */
    private static void pickFromSheet(int itemId) {
        // Idles first so the sheet is shown. The grid comes from the BottomSheet's "list" field by
        // reflection; when several sheets are showing, the last one found is used.
        idle();
        GridView grid = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BottomSheet && dialog.isShowing()) {
                grid = ReflectionHelpers.getField(dialog, "list");
            }
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Matches on the menu item id rather than on the title, and clicks the item through
            // the grid at its position.
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /**
     * Rises by one on each serverFile call, so the first query sends "1", the next "2", and so on.
     */
    private static int since;

    /** A file as the server has it now, deleted ones included (null when it has none). */
    static CloudFileBean serverFile(String name) {
        // A new time each call: these answers are cached by their address.
        BaseResponse<CloudFilesResponse> all = await(CloudFilesRepository.getInstance(RuntimeEnvironment.getApplication())
                .getCloudFileInfo(AppPrefs.getLoginToken(), String.valueOf(++since)));
        // Returns the first entry whose name matches exactly; deleted entries are still in the
        // list.
        for (CloudFileBean f : all.getData().getFiles()) {
            if (f.getFilename().equals(name)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void deleteACloudFile() throws Exception {
        MemberLogin.registerAndLogin("cloud4@x.example", "pw123456", 0);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf");
        Files.write(f.toPath(), "%PDF-1.4 gone".getBytes(StandardCharsets.US_ASCII));
        // Uploaded from the cache directory, so no local copy is in the app directory.
        uploadThroughTheApp(f, "/");
        View cloud = cloudList(documents("Cloud"));
        waitUntil(() -> findText(cloud, "gone.pdf") != null, 10000);
        rowPart(cloud, "gone.pdf", R.id.kmcloud_delete).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> findText(cloud, "gone.pdf") == null, 10000);
        // The file is still listed at the server, but it is flagged as deleted.
        assertTrue("deleted at the server", serverFile("gone.pdf").isIs_deleted());
    }

    @Test
    public void renameACloudFileAndItsLocalCopy() throws Exception {
        MemberLogin.registerAndLogin("cloud5@x.example", "pw123456", 0);
        // Kept in the app directory so that the rename must also move the local copy.
        File old = new File(StoragePaths.getAppDirectory(), "old-name.pdf");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "%PDF-1.4 name".getBytes(StandardCharsets.US_ASCII));
        uploadThroughTheApp(old, "/");
        MainHomeActivity main = documents("Cloud");
        View cloud = cloudList(main);
        waitUntil(() -> findText(cloud, "old-name.pdf") != null, 10000);
        // The folder list is cached for 8 s, and the renamed list is asked for right after the rename.
        Thread.sleep(8100);
        // A long press on the row's content view opens the bottom sheet menu.
        rowPart(cloud, "old-name.pdf", android.support.design.R.id.content).performLongClick();
        pickFromSheet(R.id.id_menu_rename);
        MemberLogin.answer(main, DialogRenameActivity.class, rename -> {
            ((EditText) rename.findViewById(R.id.et_DialogRename_name)).setText("new-name");
            rename.findViewById(R.id.tv_DialogRename_ok).performClick();
        });
        waitUntil(() -> findText(cloud, "new-name.pdf") != null, 10000);
        // The local copy must exist under the new name and no longer under the old one.
        assertTrue("the local copy follows", new File(StoragePaths.getAppDirectory(), "new-name.pdf").exists() && !old.exists());
        assertNotNull(serverFile("new-name.pdf"));
    }

    @Test
    public void shareACloudLinkWithItsPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberLogin.registerAndLogin("cloud6@x.example", "pw123456", 0);
        File f = new File(app.getCacheDir(), "shared.pdf");
        byte[] bytes = "%PDF-1.4 shared".getBytes(StandardCharsets.US_ASCII);
        Files.write(f.toPath(), bytes);
        uploadThroughTheApp(f, "/");
        View cloud = cloudList(documents("Cloud"));
        waitUntil(() -> findText(cloud, "shared.pdf") != null, 10000);
        rowPart(cloud, "shared.pdf", R.id.kmcloud_share).performClick();
        // The share tap starts a chooser, possibly after a server call, so the test polls until an
        // activity start is recorded.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher m = Pattern.compile("(https://\\S+)\\s.*: (\\S+)", Pattern.DOTALL).matcher(text);
        assertTrue(text, m.find());
        // Fetches the link with the password as a query parameter; the body must be the uploaded
        // bytes.
        Response got = new OkHttpClient().newCall(new Request.Builder().url(m.group(1) + "?password=" + m.group(2)).build()).execute();
        assertArrayEquals("the link and password give the file", bytes, got.body().bytes());
    }

    @Test
    public void openOrConvertACloudItem() throws Exception {
        MemberLogin.registerAndLogin("cloud7@x.example", "pw123456", 5);
        // A .docx kept in the app directory, so the open path below points at this local copy.
        File doc = new File(StoragePaths.getAppDirectory(), "letter.docx");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "letter".getBytes(StandardCharsets.US_ASCII));
        uploadThroughTheApp(doc, "/");
        MainHomeActivity main = documents("Cloud");
        View cloud = cloudList(main);
        waitUntil(() -> findText(cloud, "letter.docx") != null, 10000);
        rowPart(cloud, "letter.docx", android.support.design.R.id.content).performClick();
        PdfButtonActivity open = MemberLogin.follow(PdfButtonActivity.class);
        // Tapping the row opens PdfButtonActivity, carrying a LocalFileBean whose path is the
        // local copy.
        assertEquals(doc.getAbsolutePath(), ((LocalFileBean) open.getIntent().getSerializableExtra("LOCAL_FILE_BEAN")).getAbsolutePath());

        MemberLogin.pauseLikeAUser();
        rowPart(cloud, "letter.docx", android.support.design.R.id.content).performLongClick();
        // The convert item must end with a fragment tagged "ConvertPageFragment" added to the main
        // screen.
        pickFromSheet(R.id.id_menu_converter);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ConvertPageFragment") != null, 5000);
    }

    @Test
    public void searchTheCloudList() throws Exception {
        MemberLogin.registerAndLogin("cloud8@x.example", "pw123456", 0);
        for (String name : new String[]{"alpha.pdf", "beta.pdf"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(f.toPath(), name.getBytes(StandardCharsets.US_ASCII));
            uploadThroughTheApp(f, "/");
        }
        MainHomeActivity main = documents("Cloud");
        View cloud = cloudList(main);
        waitUntil(() -> findText(cloud, "beta.pdf") != null, 10000);
        // Opens the search view from the screen's menu, then idles so it is laid out before it is
        // used.
        shadowOf(main).clickMenuItem(R.id.menu_document_search);
        idle();
        LSearchView search = main.findViewById(R.id.searchView);
        search.getEditSearch().setText("bet");
        search.getSearchButton().performClick();
        RecyclerView found = main.findViewById(R.id.lv_recently_search);
        // Searching "bet" must list exactly one result, and that result is beta.pdf.
        waitUntil(() -> found.getAdapter().getItemCount() == 1 && findText(found, "beta.pdf") != null, 5000);
    }

    @Test
    public void browseFoldersAndPageThroughTheCloudList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberLogin.registerAndLogin("cloud1@x.example", "pw123456", 0);
        File dir = new File(app.getCacheDir(), "many");
        dir.mkdirs();
        // 51 files go into "/Many", one more than the 50 expected on the first page.
        for (int i = 1; i <= 51; i++) {
            File f = new File(dir, String.format("page%02d.txt", i));
            Files.write(f.toPath(), ("file " + i).getBytes(StandardCharsets.US_ASCII));
            uploadThroughTheApp(f, "/Many");
        }
        // Uploaded and also kept in the app directory, so its row should say it is both in the
        // cloud and on the device.
        File local = new File(StoragePaths.getAppDirectory(), "both.pdf");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "%PDF-1.4 both".getBytes(StandardCharsets.US_ASCII));
        uploadThroughTheApp(local, "/");

        MainHomeActivity main = documents("Cloud");
        View cloud = cloudList(main);
        waitUntil(() -> findText(cloud, "both.pdf") != null && findText(cloud, "Many") != null, 10000);
        View both = findText(cloud, "both.pdf");
        // The state label is looked up under the parent of the name's text view.
        assertEquals("the local copy is found", app.getString(R.string.cloud_state_cloud_and_device),
                ((TextView) ((View) both.getParent()).findViewById(R.id.cloud_file_state)).getText().toString());

        clickText(cloud, "Many");
        RecyclerView list = ((PullLoadMoreRecyclerView) cloud.findViewById(R.id.id_layout_recyclerview)).getRecyclerView();
        waitUntil(() -> findText(cloud, "page01.txt") != null, 10000);
        // Opening the folder shows only the first page of 50 entries.
        assertEquals(50, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        // Scrolling to the end loads the next page, which holds just the 51st file.
        waitUntil(() -> list.getAdapter().getItemCount() == 51, 10000);
        list.scrollBy(0, 100000);
        // A further scroll to the end must not add any entries, since the last page has already
        // been loaded.
        idle();
        assertEquals("paging stops at the last page", 51, list.getAdapter().getItemCount());
    }
}
