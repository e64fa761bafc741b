/*
 * Robolectric tests that drive the cloud-file screens against the local DevServer and check rules
 * for uploading, downloading and syncing. Each test signs in a new member through MemberLogin,
 * finds views by their shown text and waits with the main looper running. Upload work does not run
 * by itself: a test takes the service intent that a tap started and runs UpLoadService by hand,
 * then polls the account's upload rows by state. The server starts once per class, each test
 * starts from reset process-wide state, and the screens it opened are destroyed after it.
 */
package com.briribex.pdfreader.screen.datacloud;

import static com.briribex.pdfreader.screen.datacloud.CloudFilesJobsTest.cloudList;
import static com.briribex.pdfreader.screen.datacloud.CloudFilesJobsTest.documents;
import static com.briribex.pdfreader.screen.datacloud.CloudFilesJobsTest.rowPart;
import static com.briribex.pdfreader.screen.datacloud.CloudFilesJobsTest.tasks;
import static com.briribex.pdfreader.screen.datacloud.CloudFilesJobsTest.uploadThroughTheApp;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.await;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.findText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import briribex.kmdatacenter.action.DeleteCloudFileRepository;
import briribex.kmdatacenter.api.request.ProgressRequestBody;
import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.request.DeleteCloudFileBody;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.LocalFileDao;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.app.service.UpLoadService;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.adapter.CloudFileAdapter;
import com.briribex.pdfreader.screen.home.view.activity.ConvertBalanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.UpLoadTaskActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import devserver.DevServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CloudFilesRulesTest {

    @BeforeClass
    public static void startServer() {
        // Static and run once, so every test in the class talks to the same server instance.
        DevServer.start();
    }

    @Before
    public void freshProcess() {
        // Each test gets a new Application, so trackers, HTTP clients and preferences tied to an
        // earlier one are reset before anything is opened.
        MemberLogin.likeAFreshProcess();
        // Granted up front so screens that check storage access can read and write the app folder
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeScreens() {
        // Screens left alive would still receive broadcasts and callbacks during the next test.
        MemberLogin.closeAll();
    }

    @Test
    public void aFailedUploadStaysFailedAndIsRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberLogin.registerAndLogin("crule1@x.example", "pw123456", 0);
        File file = tapUpload("retry.pdf");

        // the file is moved away before its upload runs, and is back on disk for the retry
        File away = new File(app.getCacheDir(), "retry.pdf");
        Files.move(file.toPath(), away.toPath());
        // The tap queued the service intent without running it, so the test builds the
        // IntentService from that intent and handles it here.
        Robolectric.buildIntentService(UpLoadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        waitUntil(() -> UploadingInfoDao.findByStateAndAccount("4", AppPrefs.getAccount()).size() == 1, 10000);
        // The file has to be back before the retry runs, or the second attempt would meet the same
        // missing file.
        Files.move(away.toPath(), file.toPath());
        UpLoadTaskActivity uploads = tasks(R.id.ll_upload_task, UpLoadTaskActivity.class);
        View failed = uploads.findViewById(R.id.vp_upload);
        waitUntil(() -> findText(failed, "retry.pdf") != null, 5000);
        rowPart(failed, "retry.pdf", R.id.iv_upload_error_image).performClick();
        assertEquals(1, UploadingInfoDao.findByStateAndAccount("5", AppPrefs.getAccount()).size());
        // This is the intent the error-icon tap started, not the first upload's, which was already
        // consumed above.
        Robolectric.buildIntentService(UpLoadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        waitUntil(() -> UploadingInfoDao.findByStateAndAccount("6", AppPrefs.getAccount()).size() == 1, 10000);
    }

    @Test
    public void anUploadLeavesAnotherAccountsRowOfTheSameNameAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalFileBean theirs = new LocalFileBean();
        theirs.setFileName("same.pdf");
        theirs.setAccount("someone@x.example");
        theirs.setUuid("their-id");
        theirs.save();
        MemberLogin.registerAndLogin("crule4@x.example", "pw123456", 0);
        tapUpload("same.pdf");
        Robolectric.buildIntentService(UpLoadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        waitUntil(() -> UploadingInfoDao.findByStateAndAccount("6", AppPrefs.getAccount()).size() == 1, 10000);
        // Read again from the database, because the in-memory object would not show what the
        // upload wrote.
        LocalFileBean after = LitePal.find(LocalFileBean.class, theirs.getBaseObjId());
        assertEquals("their-id", after.getUuid());
        assertEquals("someone@x.example", after.getAccount());
    }

    /** A small PDF in the app's folder, shown on the Documents tab, and its upload button tapped. */
    private static File tapUpload(String name) throws Exception {
        File file = new File(StoragePaths.getAppDirectory(), name);
        // The app folder may not exist yet in a fresh sandbox.
        file.getParentFile().mkdirs();
        // The file name is part of the content, so files made by different tests differ.
        Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.US_ASCII));
        MainHomeActivity main = documents("Documents");
        waitUntil(() -> findText(main.findViewById(R.id.nvp_document), name) != null, 5000);
        // The click only starts UpLoadService, and the caller runs its queued intent.
        rowPart(main.findViewById(R.id.nvp_document), name, R.id.tv_pdf_file_upload).performClick();
        return file;
    }

    @Test
    public void aDownloadWithNoLinkGoesToTheBalance() throws Exception {
        MemberLogin.registerAndLogin("crule2@x.example", "pw123456", 0);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "locked.pdf");
        Files.write(f.toPath(), "%PDF-1.4 locked".getBytes(StandardCharsets.US_ASCII));
        uploadThroughTheApp(f, "/");
        View cloud = cloudList(documents("Cloud"));
        waitUntil(() -> findText(cloud, "locked.pdf") != null, 10000);
        // The server sends no link, e.g. while the member's cloud plan is past due.
        files(cloud).get(0).setDownload_link("");
        // The link was cleared on the adapter's own bean, so the click reads it without a reload.
        // Index 0 is the uploaded file, as this new member has only it.
        rowPart(cloud, "locked.pdf", R.id.kmcloud_down).performClick();
        ConvertBalanceActivity balance = MemberLogin.follow(ConvertBalanceActivity.class);
        assertEquals("Cloud", balance.getIntent().getStringExtra("target"));
    }

    @Test
    public void aFileChangedElsewhereIsSyncedAtTheNextRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemberLogin.registerAndLogin("crule3@x.example", "pw123456", 0);
        File f = new File(app.getCacheDir(), "elsewhere.pdf");
        Files.write(f.toPath(), "%PDF-1.4 elsewhere".getBytes(StandardCharsets.US_ASCII));
        uploadThroughTheApp(f, "/");
        View cloud = cloudList(documents("Cloud"));
        waitUntil(() -> findText(cloud, "elsewhere.pdf") != null, 10000);
        String id = files(cloud).get(0).getId();
        // This precondition shows the local row exists before the delete, so its later absence
        // comes from the sync.
        assertNotNull(LocalFileDao.findByUuid(id));

        // Another device deletes it.
        DeleteCloudFileBody.DeleteBean gone = new DeleteCloudFileBody.DeleteBean();
        gone.setUuid(id);
        // await runs the looper until the repository answers on the main thread.
        await(DeleteCloudFileRepository.getInstance(app).deleteCloudFile(AppPrefs.getLoginToken(), gone));
        // The user reloads the folder from the path bar.
        MemberLogin.clickText(cloud.findViewById(R.id.id_layout_path_enter_ll), "Cloud");
        waitUntil(() -> LocalFileDao.findByUuid(id) == null, 10000);
    }

    @Test
    public void anUploadBodyWrittenTwiceReachesTheSecondRequest() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "twice.pdf");
        Files.write(f.toPath(), "%PDF-1.4 twice".getBytes(StandardCharsets.US_ASCII));
        ProgressRequestBody<Object> body = new ProgressRequestBody<>(f, null);
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        body.writeTo(first);
        // A retry, or an interceptor that read the body, writes it again into a new sink.
        body.writeTo(second);
        // Only the second sink is checked, since the first write succeeding says nothing about a
        // repeat.
        assertEquals("%PDF-1.4 twice", second.readUtf8());
    }

    /** The files the cloud list shows (its adapter sits inside the animating one). */
    private static List<CloudFileBean> files(View cloud) {
        // The RecyclerView's adapter is a wrapper, and the CloudFileAdapter sits in its private
        // field named "adapter", read by reflection.
        RecyclerView.Adapter<?> shown = ((PullLoadMoreRecyclerView) cloud.findViewById(R.id.id_layout_recyclerview)).getRecyclerView().getAdapter();
        CloudFileAdapter adapter = ReflectionHelpers.getField(shown, "adapter");
        // The list is the one the adapter shows, so edits to its beans are what row clicks see.
        return adapter.getResponse().getFiles();
    }
}
