/*
 * Robolectric tests that drive the reader, page editor, page search, bookmark dialog, export and
 * merge screens, and check the limits each one enforces. Where the rule concerns the file, the
 * test reads the PDF back from disk to prove what was or was not written. openReader starts the
 * reader the way the app does and keeps the controller in a field so tearDown can close it.
 * openPageEditor goes on from that reader into edit mode. Each later screen is built from the
 * intent the previous one started, so the steps must run in the order shown.
 */
package com.briribex.pdfreader.screen.kmreader;

import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.confirm;
import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.idle;
import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.next;
import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.pdf;
import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.tap;
import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.TestPdfs;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.PdfMergePathActivity;
import com.briribex.pdfreader.screen.activity.PdfMergeResultActivity;
import com.briribex.pdfreader.screen.activity.reader.PdfExportPathActivity;
import com.briribex.pdfreader.screen.activity.reader.PdfExportResultActivity;
import com.briribex.pdfreader.screen.dialog.DialogAddBookmarkActivity;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.fragment.SubscribeGuideDialog;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderSearchActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the reader's jobs rest on: page ranges and order of split, merge and page edit,
 * bookmark names and the free-user gates. Reader and editor begin behind the licence check as in
 * ReaderJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the reader that openReader opened. It stays null in tests that never open one,
     * and tearDown checks for that before closing it.
     */
    private ActivityController<ReaderJobsTest.Reader> reader;

    @After
    public void tearDown() {
        // Tests that already destroyed the reader so they could inspect the file are skipped here,
        // so each controller is taken down only once. destroyAll still runs after every test.
        if (reader != null && !reader.get().isDestroyed()) {
            reader.pause().stop().destroy();
        }
        KMPDFFactory.destroyAll();
    }

    private ReaderJobsTest.Reader openReader(File pdf) throws Exception {
        // The reader is started as the app starts it. The intent that call started is then pointed
        // at the Reader class from ReaderJobsTest, so the screen gets the same extras the real
        // start call built.
        ProReaderActivity.start(app, pdf.getPath());
        reader = Robolectric.buildActivity(ReaderJobsTest.Reader.class, next().setClass(app, ReaderJobsTest.Reader.class)).setup();
        // Setup can return before a page is drawn, so the test polls until the reader view shows
        // one before acting on the document.
        assertTrue(TestPdfs.waitFor(() -> TestPdfs.shownPage(ReaderJobsTest.readerView()) != null));
        return reader.get();
    }

    private EditPageActivity openPageEditor(ReaderJobsTest.Reader r) {
        // The edit-page button starts the editor. Its intent is taken with next(), and the edit
        // menu item puts the editor into edit mode before it is returned.
        r.findViewById(R.id.id_reader_edit_page).performClick();
        EditPageActivity edit = Robolectric.buildActivity(EditPageActivity.class, next()).setup().get();
        shadowOf(edit).clickMenuItem(R.id.edit_menu_edit);
        return edit;
    }

    @Test
    public void pageEditKeepsAtLeastOnePage() throws Exception {
        // Paid status is set first, so the delete tool acts instead of showing the subscribe
        // prompt seen in the free-user test.
        ReaderJobsTest.payingMember();
        File file = pdf("keep.pdf", null, "one", "two");
        EditPageActivity edit = openPageEditor(openReader(file));
        // The unSelect menu item is clicked before delete. Delete must then be refused with the
        // keep-one toast, and both pages must stay in the adapter.
        shadowOf(edit).clickMenuItem(R.id.edit_menu_unSelect);
        edit.findViewById(R.id.id_edit_page_function_delete).performClick();
        assertEquals(app.getString(R.string.reader_pages_keep_one), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.id_edit_page_recyclerView)).getAdapter().getItemCount());
        // Destroying the reader here lets the file be read back after the screen is gone, and
        // tearDown then sees it destroyed. Both page texts, in their order, show that nothing was
        // deleted on disk.
        reader.pause().stop().destroy();
        assertArrayEquals(new String[]{"one", "two"}, TestPdfs.pageTexts(file));
    }

    @Test
    public void pageSearchGoesOnlyToPagesThatExist() throws Exception {
        ReaderJobsTest.Reader r = openReader(pdf("range.pdf", null, "one", "two"));
        r.findViewById(R.id.id_reader_search).performClick();
        ProReaderSearchActivity search = Robolectric.buildActivity(ProReaderSearchActivity.class, next()).setup().get();
        TabLayout tabs = search.findViewById(R.id.id_reader_search_tab_layout);
        // Tab index 1 is the one where typing a number and pressing Enter jumps to that page, as
        // the final assertion on the page counter shows.
        tabs.getTabAt(1).select();
        EditText input = search.findViewById(R.id.id_reader_search_content);
        // In a two-page file, 3 is one past the end, 0 is below the first page and 1234567 is far
        // beyond both. Each must show the notice view and keep the search screen open. The input
        // is passed as the assertion message, so a failure names it.
        for (String page : new String[]{"3", "0", "1234567"}) {
            input.setText(page);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(page, View.VISIBLE, search.findViewById(R.id.id_reader_search_dis).getVisibility());
            assertFalse(search.isFinishing());
        }
        // 2 is the last page, so it is accepted. After idle() runs the queued work, the search
        // screen is finishing and the reader counter reads "2 / 2".
        input.setText("2");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertTrue(search.isFinishing());
        assertEquals("2 / 2", text(r, R.id.id_reader_page_num));
    }

    @Test
    public void bookmarkNameDefaultsToItsPageAndMustNotBeEmpty() {
        // The page extra is 3, so the expected default name is the page string, a space, and 3.
        Intent intent = new Intent(app, DialogAddBookmarkActivity.class).putExtra("page", 3);
        DialogAddBookmarkActivity add = Robolectric.buildActivity(DialogAddBookmarkActivity.class, intent).setup().get();
        EditText name = add.findViewById(R.id.et_DialogAddBookmark_name);
        assertEquals(app.getString(R.string.dialogAddBookmark_page) + " 3", name.getText().toString());
        // With the name cleared, OK must only show the hint toast. The dialog stays open and sets
        // no result intent.
        name.setText("");
        add.findViewById(R.id.tv_DialogAddBookmark_ok).performClick();
        assertEquals(app.getString(R.string.dialogAddBookmark_tishi), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getResultIntent());
    }

    @Test
    public void freeUsersGetTheSubscribePromptInsteadOfPageTools() throws Exception {
        // payingMember is not called here, so the editor runs as a free user.
        File file = pdf("free.pdf", null, "one", "two");
        EditPageActivity edit = openPageEditor(openReader(file));
        // Row 0 is tapped so a page is selected before rotate. idle() runs the queued work before
        // the dialog is looked up by its tag.
        tap(edit.findViewById(R.id.id_edit_page_recyclerView), 0);
        edit.findViewById(R.id.id_edit_page_function_rotate).performClick();
        idle();
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag(SubscribeGuideDialog.DIALOG_TAG));
        // Split must start no screen, so nothing is waiting as the next started activity.
        edit.findViewById(R.id.id_edit_page_function_split).performClick();
        assertNull(shadowOf(app).peekNextStartedActivity());
        reader.pause().stop().destroy();
        // The file is opened with PDFBox after the reader is gone. Rotation 0 on the first page
        // shows that rotate changed nothing on disk, and try-with-resources closes the document.
        try (PDDocument doc = PDDocument.load(file)) {
            assertEquals(0, doc.getPage(0).getRotation());
        }
    }

    @Test
    public void exportAsksBeforeReplacingAndNeverWritesOverTheOpenFile() throws Exception {
        ReaderJobsTest.payingMember();
        // The file sits in the export directory itself as own.pdf, so the suggested export name
        // clashes with the open file.
        File file = TestPdfs.make(new File(StoragePaths.getExportDirectory(), "own.pdf"), null, "a", "b");
        // The SplitEditor class from ReaderJobsTest is opened as if from the file chooser, with
        // the path passed in the filePath extra.
        Intent intent = new Intent(app, ReaderJobsTest.SplitEditor.class).putExtra("filePath", file.getPath()).putExtra("from", "choose");
        EditPageActivity edit = Robolectric.buildActivity(ReaderJobsTest.SplitEditor.class, intent).setup().get();
        tap(edit.findViewById(R.id.id_edit_page_recyclerView), 1);
        edit.findViewById(R.id.id_edit_page_export).performClick();
        PdfExportPathActivity path = Robolectric.buildActivity(PdfExportPathActivity.class, next()).setup().get();
        // The suggested name is the open file's name without ".pdf".
        assertEquals("own", ((EditText) path.findViewById(R.id.id_pdf_export_filename)).getText().toString());
        path.findViewById(R.id.id_pdf_export_ok).performClick();
        // OK asks before replacing the existing own.pdf. The dialog under that tag is answered
        // through confirm with 0 and null.
        confirm(path.getSupportFragmentManager(), "ConfirmDialogHelper.confirm", 0, null);
        // The result screen is started some time after OK, so the test polls for it.
        assertTrue(TestPdfs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        PdfExportResultActivity result = Robolectric.buildActivity(PdfExportResultActivity.class, next()).setup().get();
        // Even after the replace is confirmed, the result shows the failed view and both pages
        // still read "a" and "b", so the open file was not written over.
        assertEquals(View.VISIBLE, result.findViewById(R.id.id_pdf_export_failed_in).getVisibility());
        assertArrayEquals(new String[]{"a", "b"}, TestPdfs.pageTexts(file));
    }

    @Test
    public void mergeOfALockedFileWithoutItsPasswordFailsAndLeavesNoFile() throws Exception {
        List<LocalFileBean> chosen = new ArrayList<>();
        // open.pdf gets null as the second argument to pdf and shut.pdf gets "pw". Each becomes a
        // LocalFileBean carrying its path and name, as the chooser hands files on.
        for (File f : new File[]{pdf("open.pdf", null, "open"), pdf("shut.pdf", "pw", "shut")}) {
            LocalFileBean bean = new LocalFileBean();
            bean.setAbsolutePath(f.getPath());
            bean.setFileName(f.getName());
            chosen.add(bean);
        }
        // onResult passes the list to the chooser opened for pdf_merge, which starts the path
        // screen taken next.
        Robolectric.buildActivity(ChooseFilesActivity.class,
                new Intent(app, ChooseFilesActivity.class).putExtra("TYPE", "pdf_merge")).setup().get().onResult(chosen);
        PdfMergePathActivity path = Robolectric.buildActivity(PdfMergePathActivity.class, next()).setup().get();
        ((EditText) path.findViewById(R.id.id_pdf_export_filename)).setText("joined");
        path.findViewById(R.id.id_pdf_export_ok).performClick();
        assertTrue(TestPdfs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        PdfMergeResultActivity result = Robolectric.buildActivity(PdfMergeResultActivity.class, next()).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.id_pdf_export_failed_in).getVisibility());
        // The failed view shows and no joined.pdf exists in the export directory, so a failed
        // merge leaves no partial output.
        assertFalse(new File(StoragePaths.getExportDirectory(), "joined.pdf").exists());
    }
}
