/*
 * Checks the storage and threading rules the app's jobs rely on, under Robolectric. One test saves
 * rows through each DAO and reads them back, checking that queries filter by account and state,
 * return the newest row first, and do not store a row twice. The other test checks that
 * TaskExecutor runs work on its own named threads and still accepts work after a shutdown. The
 * @After hook polls until WeChatLoginManager has its api, which the app's start-up task sets. The
 * second test calls that hook itself before asserting on the api.
 */
package com.briribex.pdfreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.pdfreader.app.dao.AdvertisementDao;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.app.dao.DownloadInfoDao;
import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.app.dao.TxtBookMarkDao;
import com.briribex.pdfreader.app.dao.UploadingInfoDao;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.model.Advertisement;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.model.DownLoadInfo;
import com.briribex.pdfreader.model.UploadingInfo;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import briribex.kmdatacenter.bean.common.MemberBean;

/**
 * The rules of the lower layers the jobs rest on: the DAOs' rows and the worker pool.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBaseRulesTest {

    @Test
    public void daoRowsComeBackFromTheirQueriesForTheirAccountAndState() throws Exception {
        Advertisement ad = new Advertisement();
        ad.setSlug("17pdf_reader_welike");
        ad.setTitle("welike");
        assertTrue(AdvertisementDao.saveIfUnsaved(ad));
        // A second call with the same advertisement returns false, so the DAO will not store a row
        // it already holds.
        assertFalse("saved once only", AdvertisementDao.saveIfUnsaved(ad));
        assertEquals("welike", AdvertisementDao.findBySlug("17pdf_reader_welike").getTitle());
        AdvertisementDao.deleteBySlug("17pdf_reader_welike");
        // Once the row is deleted, the slug lookup gives null rather than an empty object.
        assertNull(AdvertisementDao.findBySlug("17pdf_reader_welike"));

        List<String> downloads = new ArrayList<>();
        List<String> uploads = new ArrayList<>();
        // Each row reads "fileName state account". For state "done" and account "me" only a and d
        // qualify: b belongs to another account and c is still waiting.
        for (String row : new String[]{"a done me", "b done other", "c wait me", "d done me"}) {
            String[] f = row.split(" ");
            DownLoadInfo down = new DownLoadInfo();
            down.setFileName(f[0]);
            down.setDownLoadState(f[1]);
            down.setAccount(f[2]);
            assertTrue(DownloadInfoDao.saveDownload(down));
            UploadingInfo up = new UploadingInfo();
            up.setFileName(f[0]);
            up.setUploadState(f[1]);
            up.setAccount(f[2]);
            assertTrue(UploadingInfoDao.saveUpload(up));
        }
        // The same four rows go to both DAOs, so one expected list checks the filter and the
        // ordering of each.
        DownloadInfoDao.findByStateAndAccountOrdered("done", "me").forEach(d -> downloads.add(d.getFileName()));
        UploadingInfoDao.findByStateAndAccountOrdered("done", "me").forEach(u -> uploads.add(u.getFileName()));
        // Expecting d before a means the row saved later comes first.
        assertEquals("newest first", Arrays.asList("d", "a"), downloads);
        assertEquals(Arrays.asList("d", "a"), uploads);

        // A book with no bookmarks yields null, not an empty list.
        assertNull(TxtBookMarkDao.findBookmarks("book.txt", "/sdcard"));
        TxtBookMarkDao.addBookmark("book.txt", "/sdcard", "Chapter 1", 0.25f);
        // This is the same title at the same position again; the count of 2 below shows that the
        // repeat was not stored.
        TxtBookMarkDao.addBookmark("book.txt", "/sdcard", "Chapter 1", 0.25f);
        // Lets time pass before the next bookmark, so the check that Chapter 2 comes first does
        // not depend on two saves in the same millisecond.
        Thread.sleep(2);
        TxtBookMarkDao.addBookmark("book.txt", "/sdcard", "Chapter 2", 0.5f);
        assertEquals("one bookmark a position", 2, TxtBookMarkDao.countBookmarks("book.txt", "/sdcard"));
        assertEquals("Chapter 2", TxtBookMarkDao.findBookmarks("book.txt", "/sdcard").get(0).getCurrentStr());

        MemberBean member = new MemberBean();
        member.setId("m1");
        // The member stored here is the account that findActiveTasks filters by, so it must be set
        // before the query.
        AppPrefs.setMemberBean(member);
        // Of the three tasks only "m1 processing" is both this member's and unfinished: "m1
        // success" is finished and m2 is another member.
        for (String row : new String[]{"m1 processing", "m1 success", "m2 processing"}) {
            String[] f = row.split(" ");
            // The first constructor argument is the member id and the fourteenth is the state;
            // a.pdf, pdf and docx match the query below.
            assertTrue(ConvertTaskDao.saveTask(new ConvertTaskBean(f[0], "mid", "pdf", "docx", "u", "", "a.pdf", 1L,
                    "", "", false, "", 1, f[1], 1.0, "", 1)));
        }
        assertEquals("the member's unfinished task only", 1, ConvertTaskDao.findActiveTasks("a.pdf", "pdf", "docx").size());

        DBOcrImgBean image = new DBOcrImgBean();
        image.setAccountID("m1");
        image.setStatus("created");
        assertTrue(OcrImageDao.saveOrUpdate(image));
        image.setStatus("success");
        // The same object is saved twice with a changed status; the single row below, holding
        // "success", shows that the second save updates rather than inserts.
        assertTrue(OcrImageDao.saveOrUpdate(image));
        assertEquals(1, OcrImageDao.findAll().size());
        assertEquals("success", OcrImageDao.findAll().get(0).getStatus());

        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recent.pdf");
        // The file must exist on disk before it is recorded and read back as a recent file.
        assertTrue(pdf.createNewFile());
        RecentAndScanDao recent = RecentAndScanDao.getInstance();
        long id = recent.addRecent(pdf.getPath());
        // Recording a path already in the list returns the existing row id instead of adding a
        // row.
        assertEquals("opened again: same row", id, recent.addRecent(pdf.getPath()));
        assertEquals(pdf, recent.getRecentFiles().get(0).getFile());
        recent.deleteRecent(pdf.getPath());
        // After deletion, the id lookup returns -1 for the path.
        assertEquals(-1, recent.getRecentId(pdf.getPath()));
    }

    /** The app's start-up work runs on TaskExecutor; Robolectric's onTerminate needs it done. */
    @After
    public void waitForAppStart() throws Exception {
        // Polls at most 250 times at 20 ms, about 5 s, and stops as soon as the api is set; it
        // does not fail when the api never appears.
        for (int i = 0; i < 250 && WeChatLoginManager.getInstance().getApi() == null; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void taskExecutorRunsTheTaskOffTheCallerEvenAfterAShutdown() throws Exception {
        // Called directly so that the api assertion below does not race the start-up task.
        waitForAppStart();
        assertTrue("the app's own start-up task ran", WeChatLoginManager.getInstance().getApi() != null);
        // The second round runs after the first round's shutdown, so it checks that getInstance
        // and execute still run work after a shutdown.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<String> thread = new AtomicReference<>();
            TaskExecutor.getInstance().execute(() -> {
                thread.set(Thread.currentThread().getName());
                done.countDown();
            });
            // The 5 s bound turns a task that never runs into a failure instead of a hung test.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // The name prefix shows that the task ran on the executor's pool, not on the test
            // thread.
            assertTrue(thread.get().startsWith("TaskExecutor-"));
            TaskExecutor.getInstance().shutdown();
        }
    }
}
