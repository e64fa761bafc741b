/*
 * Exercises the Documents tab end to end. It switches the home shell to that tab, picks the
 * app-folder, cloud or Local page, and acts on rows by tapping, long-tapping, the bottom bar,
 * popups and dialogs. It then checks the result on disk, in the device index, in the recent list
 * or on screen. The fields main and documents are set by the first openDocuments or openLocal call
 * of a test and reused by the later helpers. So page, manage, bar and search all need one of those
 * two calls first. Two nested classes support the print test: a PrintManager shadow that captures
 * what the app hands over, and a reader subclass that opens its document through TestPdfs.
 */
package com.briribex.pdfreader.screen.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.TestPdfs;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.DirChooseActivity;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.datacloud.view.fragment.CloudFileFragment;
import com.briribex.pdfreader.screen.datacloud.view.fragment.DocumentListFragment;
import com.briribex.pdfreader.screen.dialog.DialogUnzipFileActivity;
import com.briribex.pdfreader.screen.dialog.DialogZipFileActivity;
import com.briribex.pdfreader.screen.home.presenter2.ChooseFilesPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfButtonActivity;
import com.briribex.pdfreader.screen.home.view.fragment.DocumentFoldFragment;
import com.briribex.pdfreader.screen.home.view.fragment.DocumentFragment;
import com.briribex.pdfreader.screen.home.view.fragment.HomeDocumentsFragment;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.screen.main.widget.RenameFileDialog;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.widget.lsearchview.LSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs B4-B19: the Documents tab with its app folder ("Documents"), cloud and device ("Local")
 * lists, and what the user does with the files there, each checked on disk, in the index or on
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesJobsTest extends HomeJobsBase {

    /**
     * Null until openDocuments runs in the current test. JUnit builds a new instance for each
     * test, so nothing carries over between tests.
     */
    private MainHomeActivity main;
    /**
     * The tab's fragment, found by tag; page() searches its child fragments for the app-folder,
     * cloud and Local pages.
     */
    private DocumentFragment documents;

    @Test
    public void documentsTabShowsTheAppFolderTheCloudAndTheDevice() throws Exception {
        // One file is in the app folder and one elsewhere, so each list can be told apart by which
        // single name it shows.
        file("17PDF/a.pdf", "a");
        file("download/d.pdf", "d");
        RecyclerView folder = openDocuments();
        TabLayout tabs = documents.getView().findViewById(R.id.tl_document);
        // The tab order is fixed: app folder first, cloud second, Local third. openDocuments and
        // openLocal select tabs 0 and 2 by position.
        assertEquals(Arrays.asList("Documents", "Cloud", "Local"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        waitFor("the app folder is listed", () -> names(folder).equals(Arrays.asList("a.pdf")));
        tabs.getTabAt(1).select();
        idle();
        // Without a login, the cloud page shows its register prompt.
        assertEquals("logged out, the cloud list offers to register", View.VISIBLE,
                page(DocumentListFragment.class).getView().findViewById(R.id.tv_kdanfile_register).getVisibility());
        RecyclerView device = openLocal();
        waitFor("the device list shows the indexed file", () -> names(device).equals(Arrays.asList("d.pdf")));
    }

    @Test
    public void appFolderOpensSubfoldersWithABreadcrumbAndBackGoesUp() throws Exception {
        file("17PDF/a.pdf", "a");
        file("17PDF/work/b.pdf", "b");
        RecyclerView folder = openDocuments();
        // Folders are listed before files, so "work" comes ahead of "a.pdf".
        waitFor("the root", () -> names(folder).equals(Arrays.asList("work", "a.pdf")));
        tap(folder, "work");
        waitFor("the subfolder", () -> names(folder).equals(Arrays.asList("b.pdf")));
        // The breadcrumb gains one crumb for each level entered.
        assertEquals(Arrays.asList("Documents", "work"), texts(page(CloudFileFragment.class).getView().findViewById(R.id.id_layout_path_enter_ll)));
        // Back inside a subfolder goes up one level instead of leaving the screen.
        main.onBackPressed();
        waitFor("back goes up", () -> names(folder).equals(Arrays.asList("work", "a.pdf")));
        assertEquals(Arrays.asList("Documents"), texts(page(CloudFileFragment.class).getView().findViewById(R.id.id_layout_path_enter_ll)));
    }

    @Test
    public void deviceIndexListsTheDocumentsFoundOnTheDisk() throws Exception {
        file("download/x.pdf", "x");
        file("docs/deep/y.docx", "yy");
        // The .txt file is not taken as a document and the one two folders deep is found, so
        // exactly two rows are expected.
        file("docs/notes.txt", "not a document");
        RecyclerView device = openLocal();
        waitFor("both documents are listed", () -> names(device).size() == 2);
        assertTrue(names(device).containsAll(Arrays.asList("x.pdf", "y.docx")));
        // The index holds the same two records, not one for each file on disk.
        assertEquals(2, DevicesTypeFileInfo.onQueryAll().size());
    }

    @Test
    public void sortBySizeAscendingReordersTheListAndIsKept() throws Exception {
        // The contents are 10, 5 and 1 bytes long, so size order is the reverse of name order.
        file("17PDF/big.pdf", "bbbbbbbbbb");
        file("17PDF/mid.pdf", "bbbbb");
        file("17PDF/small.pdf", "b");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 3);
        page(CloudFileFragment.class).getView().findViewById(R.id.tv_pdf_sort).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.sort_by_size).performClick();
        // Picking the sort key replaces the popup, so the latest popup is fetched again before the
        // direction is chosen.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.asc).performClick();
        idle();
        assertEquals(Arrays.asList("small.pdf", "mid.pdf", "big.pdf"), names(folder));
        // The choice is saved under the SORT_PDF_FILE key and the direction separately, so the
        // sort outlasts this screen.
        assertEquals(SortPopupWindowControler.SortBy.SIZE, AppPrefs.getSortBy("SORT_PDF_FILE"));
        assertEquals(SortPopupWindowControler.SortType.ASCENDING, AppPrefs.getSortType());
    }

    @Test
    public void sortingTheChooserNeverLeavesAnotherFileChosen() throws Exception {
        File a = file("17PDF/a.pdf", "a");
        // b.pdf is made one hour (3,600,000 ms) older than a.pdf, so the date order and the
        // descending name order place the two files differently.
        file("17PDF/b.pdf", "b").setLastModified(a.lastModified() - 3600_000L);
        ChooseFilesActivity choose = MemberLogin.open(ChooseFilesActivity.class, null);
        HomeDocumentsFragment page = null;
        // Keeps the last HomeDocumentsFragment among the chooser's fragments.
        for (Fragment f : choose.getSupportFragmentManager().getFragments()) {
            page = f instanceof HomeDocumentsFragment ? (HomeDocumentsFragment) f : page;
        }
        RecyclerView list = page.getView().findViewById(R.id.id_layout_recyclerview);
        waitFor("listed", () -> withText(list, "b.pdf") != null);
        tap(list, "a.pdf");
        page.getView().findViewById(R.id.choose_17Pdf_tv_pdf_sort).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sort_by_name).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.desc).performClick();
        idle();
        // b.pdf now sits where a.pdf was picked
        List<LocalFileBean> chosen = ((ChooseFilesPresenter) ReflectionHelpers.getField(page, "presenter")).getSelectedFiles();
        List<String> chosenNames = LocalFilesRulesTest.fileNames(chosen);
        // Either outcome is accepted, the selection cleared or still a.pdf; what must never happen
        // is b.pdf chosen because it moved into the picked row.
        assertTrue("chosen: " + chosenNames, chosenNames.isEmpty() || chosenNames.equals(Arrays.asList("a.pdf")));
    }

    @Test
    public void filterByPdfKeepsOnlyPdfFiles() throws Exception {
        file("17PDF/a.pdf", "a");
        file("17PDF/b.docx", "b");
        // The PDF inside work is not shown at the root, so after filtering only a.pdf remains, and
        // the work folder drops out.
        file("17PDF/work/c.pdf", "c");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 3);
        page(CloudFileFragment.class).getView().findViewById(R.id.tv_pdf_filter).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.filtrate_by_pdf).performClick();
        waitFor("only the pdf stays", () -> names(folder).equals(Arrays.asList("a.pdf")));
    }

    @Test
    public void searchNarrowsTheAppFolderByNameAndCancelRestoresIt() throws Exception {
        file("17PDF/report.pdf", "r");
        // "Reply" starts with a capital, so matching it against "rep" shows that the search
        // ignores case.
        file("17PDF/Reply.docx", "r");
        file("17PDF/other.pdf", "o");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 3);
        RecyclerView results = search("rep");
        waitFor("the matches are shown", () -> names(results).size() == 2);
        assertTrue(names(results).containsAll(Arrays.asList("report.pdf", "Reply.docx")));
        ((LSearchView) documents.getView().findViewById(R.id.searchView)).getBackButton().performClick();
        waitFor("the full list is back", () -> names(folder).size() == 3);
    }

    @Test
    public void searchOnTheLocalTabMatchesNamesWhateverTheCase() throws Exception {
        // Only the first file contains "invoice", in lower case, while the query is in upper case.
        file("download/contract-invoice.xlsx", "i");
        file("download/notes.docx", "n");
        RecyclerView device = openLocal();
        waitFor("listed", () -> names(device).size() == 2);
        RecyclerView results = search("INVOICE");
        waitFor("the match is shown", () -> names(results).equals(Arrays.asList("contract-invoice.xlsx")));
    }

    @Test
    public void newFolderIsMadeWithTheTypedName() throws Exception {
        RecyclerView folder = openDocuments();
        // The toolbar's add item opens a name dialog that offers "Folder" by default.
        shadowOf(main).clickMenuItem(R.id.menu_document_add);
        android.widget.EditText name = latestDialog().findViewById(R.id.dialog_input_filename);
        assertEquals("Folder", name.getText().toString());
        name.setText("Invoices");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The folder is created directly under the app directory.
        assertTrue(new File(StoragePaths.getAppDirectory(), "Invoices").isDirectory());
        waitFor("the list shows it", () -> names(folder).contains("Invoices"));
    }

    @Test
    public void renameFromTheItemMenuOrTheBarRenamesOnDiskAndInTheIndex() throws Exception {
        file("17PDF/old.pdf", "o");
        file("download/draft.docx", "d");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).contains("old.pdf"));
        longTap(folder, "old.pdf");
        pickSheetItem(R.id.id_menu_rename);
        rename(page(CloudFileFragment.class), "new");
        // The failure message lists the folder's contents and the latest toast, so a failed rename
        // shows what happened instead.
        assertTrue("renamed: " + Arrays.toString(new File(StoragePaths.getAppDirectory()).list()) + " " + ShadowToast.getTextOfLatestToast(),
                new File(StoragePaths.getAppDirectory(), "new.pdf").isFile());
        waitFor("the list shows the new name", () -> names(folder).equals(Arrays.asList("new.pdf")));

        RecyclerView device = openLocal();
        waitFor("indexed", () -> names(device).contains("draft.docx"));
        // The Local page has its own manage button; in manage mode a tap selects the row, and the
        // bar's rename acts on that row.
        page(DocumentFoldFragment.class).getView().findViewById(R.id.local_file_manager).performClick();
        tap(device, "draft.docx");
        bar(R.id.tv_pdf_file_mange_rename);
        rename(page(DocumentFoldFragment.class), "final");
        assertTrue(new File(storage, "download/final.docx").isFile());
        // The index must hold a record under the new path, not only show the new name.
        waitFor("the index has the new name", () -> names(device).equals(Arrays.asList("final.docx"))
                && DevicesTypeFileInfo.onQuery(new File(storage, "download/final.docx").getPath()) != null);
    }

    @Test
    public void deleteOneFromItsMenuAndSeveralFromTheBottomBar() throws Exception {
        File a = file("17PDF/a.pdf", "a");
        File b = file("17PDF/b.pdf", "b");
        File c = file("17PDF/c.pdf", "c");
        // Only a.pdf is made recent, so deleting it must also remove its recent entry.
        RecentFileList.addRecent(a.getPath());
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 3);
        longTap(folder, "a.pdf");
        pickSheetItem(R.id.id_menu_delete);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        // getRecentId gives -1 when no recent entry exists for a path.
        assertEquals("the recent entry goes too", -1, RecentAndScanDao.getInstance().getRecentId(a.getPath()));

        // In manage mode taps select rows, so b and c are deleted together from the bar.
        manage();
        tap(folder, "b.pdf");
        tap(folder, "c.pdf");
        bar(R.id.tv_pdf_file_mange_delete);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertFalse(c.exists());
        waitFor("the list is empty", () -> names(folder).isEmpty());
    }

    @Test
    public void deleteOnTheLocalTabDropsOnlyThatFilesRecentEntry() throws Exception {
        File kept = file("17PDF/a.pdf", "a");
        // Both files share a name. The Local list shows only the one in download, since the app
        // folder is not indexed, so the long tap targets that copy.
        File gone = file("download/a.pdf", "a");
        RecentFileList.addRecent(kept.getPath());
        RecentFileList.addRecent(gone.getPath());
        RecyclerView device = openLocal();
        waitFor("indexed", () -> names(device).equals(Arrays.asList("a.pdf")));
        longTap(device, "a.pdf");
        pickSheetItem(R.id.id_menu_delete);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(gone.exists());
        assertEquals("the deleted file's recent entry goes", -1, RecentAndScanDao.getInstance().getRecentId(gone.getPath()));
        // Recent entries are matched by full path, so the same name in the app folder keeps its
        // entry.
        assertTrue("the app folder's a.pdf stays recent", RecentAndScanDao.getInstance().getRecentId(kept.getPath()) != -1);
    }

    @Test
    public void copyFromTheItemMenuAndMoveFromTheBarIntoAChosenFolder() throws Exception {
        file("17PDF/a.pdf", "alpha");
        file("17PDF/b.pdf", "beta");
        // An empty folder is made as the target, so the app folder lists three rows: work, a.pdf
        // and b.pdf.
        new File(storage, "17PDF/work").mkdirs();
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 3);

        longTap(folder, "a.pdf");
        pickSheetItem(R.id.id_menu_copy);
        choose(started(DirChooseActivity.class), "work");
        waitFor("copied", () -> new File(storage, "17PDF/work/a.pdf").isFile());
        // A copy keeps the same bytes and leaves the original where it was.
        assertEquals("alpha", read(new File(storage, "17PDF/work/a.pdf")));
        assertTrue(new File(storage, "17PDF/a.pdf").isFile());

        manage();
        tap(folder, "b.pdf");
        bar(R.id.tv_pdf_file_mange_move);
        choose(started(DirChooseActivity.class), "work");
        waitFor("moved", () -> new File(storage, "17PDF/work/b.pdf").isFile());
        assertFalse(new File(storage, "17PDF/b.pdf").exists());
        // After the move the root holds only the folder and a.pdf.
        waitFor("the list follows", () -> names(folder).equals(Arrays.asList("work", "a.pdf")));
    }

    @Test
    public void moveOnTheLocalTabGoesOnPastAFileAlreadyInTheTargetFolder() throws Exception {
        File here = file("docs/a.pdf", "alpha");
        // b.pdf is an hour older, so the newest-first index lists a.pdf first.
        file("download/b.pdf", "beta").setLastModified(here.lastModified() - 3600_000L);
        RecyclerView device = openLocal();
        waitFor("indexed, newest first", () -> names(device).equals(Arrays.asList("a.pdf", "b.pdf")));
        page(DocumentFoldFragment.class).getView().findViewById(R.id.local_file_manager).performClick();
        tap(device, "a.pdf");
        tap(device, "b.pdf");
        bar(R.id.tv_pdf_file_mange_move);
        DirChooseActivity chooser = Robolectric.buildActivity(DirChooseActivity.class, started(DirChooseActivity.class)).setup().get();
        // The sdcard entry shows the device folders, so docs, where a.pdf already lives, can be
        // picked as the target.
        chooser.findViewById(R.id.rl_dirChoose_sdcard).performClick();
        idle();
        choose(chooser, "docs");
        // Moving a.pdf into its own folder must not stop the batch; b.pdf still arrives, and a.pdf
        // stays in place.
        waitFor("b.pdf is moved as well", () -> new File(storage, "docs/b.pdf").isFile());
        assertTrue(here.isFile());
    }

    @Test
    public void zipFromTheBarAndUnzipByTappingTheArchive() throws Exception {
        file("17PDF/a.pdf", "alpha");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 1);
        manage();
        tap(folder, "a.pdf");
        bar(R.id.tv_pdf_file_mange_zip);
        DialogZipFileActivity zip = Robolectric.buildActivity(DialogZipFileActivity.class, started(DialogZipFileActivity.class)).setup().get();
        // The OK button is pressed only after the dialog has counted the files and shown its
        // details row.
        waitFor("the files are counted", () -> zip.findViewById(R.id.ll_dialogzip).getVisibility() == View.VISIBLE);
        zip.findViewById(R.id.tv_dialogzip_ok).performClick();
        // The archive is given the default name Archive.zip in the current folder.
        waitFor("the archive is listed", () -> names(folder).contains("Archive.zip"));
        // Leaving manage mode first makes the next tap open the archive instead of selecting it.
        page(CloudFileFragment.class).getView().findViewById(R.id.tv_pdf_cancel).performClick();

        tap(folder, "Archive.zip");
        DialogUnzipFileActivity unzip = Robolectric.buildActivity(DialogUnzipFileActivity.class, started(DialogUnzipFileActivity.class)).setup().get();
        unzip.findViewById(R.id.tv_dialogunzip_ok).performClick();
        waitFor("unpacked", unzip::isFinishing);
        // The app names each entry after the file plus its path, and unpacking cuts that path at
        // "/storage" (where a device's external storage begins); here the storage sits under a
        // temporary folder, whose name is left over in the unpacked folders.
        List<File> unpacked = filesUnder(new File(storage, "17PDF/Archive"));
        // Whatever folder path survives, exactly one file with the original bytes must be found
        // under 17PDF/Archive.
        assertEquals(1, unpacked.size());
        assertEquals("alpha", read(unpacked.get(0)));
    }

    @Test
    public void infoFromTheBarAndShareFromTheItemMenu() throws Exception {
        File a = file("17PDF/a.pdf", "alpha");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 1);
        manage();
        tap(folder, "a.pdf");
        bar(R.id.tv_pdf_file_mange_info);
        assertEquals("a.pdf", ((TextView) latestDialog().findViewById(R.id.dialog_decivicesfolod_name)).getText().toString());
        // The info dialog shows the name and the full path of the single selected file.
        assertEquals(a.getPath(), ((TextView) latestDialog().findViewById(R.id.dialog_decivicesfolod_location)).getText().toString());
        latestDialog().dismiss();
        // Manage mode is cancelled, so the long tap below opens the item menu.
        page(CloudFileFragment.class).getView().findViewById(R.id.tv_pdf_cancel).performClick();

        longTap(folder, "a.pdf");
        pickSheetItem(R.id.id_menu_share);
        // Share starts a chooser that wraps an ACTION_SEND intent, which carries the file as its
        // stream.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's own file provider, whose authority is the package
        // name plus ".fileprovider", not as a raw file path.
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/17PDF/a.pdf"));
    }

    @Test
    public void tappingAFileOpensItByType() throws Exception {
        file("17PDF/a.pdf", "%PDF");
        file("17PDF/b.docx", "b");
        file("download/c.pdf", "%PDF");
        RecyclerView folder = openDocuments();
        // c.pdf lies outside the app folder, so only a.pdf and b.docx are listed here.
        waitFor("listed", () -> names(folder).size() == 2);
        tap(folder, "b.docx");
        // A .docx row opens PdfButtonActivity instead of a reader.
        started(PdfButtonActivity.class);
        tap(folder, "a.pdf");
        ProReaderActivity reader = Robolectric.buildActivity(ProReaderActivity.class, started(ProReaderActivity.class)).setup().get();
        assertTrue("the reader refuses without a licence", reader.isFinishing());
        assertEquals(app.getString(R.string.reader_license_refused), ShadowToast.getTextOfLatestToast());

        RecyclerView device = openLocal();
        waitFor("indexed", () -> names(device).contains("c.pdf"));
        tap(device, "c.pdf");
        // A Local row hands the reader the file's full path in the filePath extra.
        assertEquals(new File(storage, "download/c.pdf").getPath(), started(ProReaderActivity.class).getStringExtra("filePath"));
    }

    @Test
    public void manageModeHidesTheTabsAndTheBarFollowsTheSelection() throws Exception {
        file("17PDF/a.pdf", "a");
        file("17PDF/b.pdf", "b");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 2);
        BottomNavigationView nav = main.findViewById(R.id.id_main_bottom);
        View bar = documents.getView().findViewById(R.id.id_fragment_bottom_include);
        manage();
        // Manage mode hides the bottom navigation.
        assertEquals(View.GONE, nav.getVisibility());
        tap(folder, "a.pdf");
        // The bar is waited on until it is fully opaque as well as visible, so its buttons are
        // read only after it has finished appearing.
        waitFor("the bar shows", () -> bar.getVisibility() == View.VISIBLE && bar.getAlpha() == 1f);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_pdf_file_mange_rename).getVisibility());
        tap(folder, "b.pdf");
        // Rename is offered only while exactly one row is selected.
        assertEquals("two selected: no rename", View.GONE, bar.findViewById(R.id.tv_pdf_file_mange_rename).getVisibility());
        page(CloudFileFragment.class).getView().findViewById(R.id.tv_pdf_cancel).performClick();
        idle();
        assertEquals(View.VISIBLE, nav.getVisibility());
    }

    @Test
    public void manageSwapsTheMenuRowForCancelAndSelectAllOnBothLists() throws Exception {
        file("17PDF/a.pdf", "a");
        file("download/d.pdf", "d");
        RecyclerView folder = openDocuments();
        waitFor("listed", () -> names(folder).size() == 1);
        swapsRows(page(CloudFileFragment.class).getView(), R.id.tv_pdf_manage);
        RecyclerView device = openLocal();
        waitFor("indexed", () -> names(device).size() == 1);
        swapsRows(page(DocumentFoldFragment.class).getView(), R.id.local_file_manager);
    }

    /** Manage shows Cancel and Select all in place of the menu row; Cancel brings the row back. */
    private void swapsRows(View page, int manageId) {
        // isShown also needs every ancestor to be visible, so the checks below see what the user
        // sees, not only each view's own flag.
        View manage = page.findViewById(manageId);
        View cancel = page.findViewById(R.id.tv_pdf_cancel);
        TextView all = page.findViewById(R.id.tv_pdf_all);
        manage.performClick();
        idle();
        assertFalse(manage.isShown());
        assertTrue("Cancel shows while managing", cancel.isShown());
        assertTrue("Select all shows while managing", all.isShown());
        assertEquals(app.getString(R.string.select_all), all.getText().toString());
        cancel.performClick();
        idle();
        assertTrue(manage.isShown());
    }

    /** The print system's side: records the job the app hands over. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * The fields are static because Robolectric creates the shadow instance; the test reads
         * what it captured through the class.
         */
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = name;
            adapter = documentAdapter;
            // No PrintJob is returned; the test needs only the job name and the adapter.
            return null;
        }
    }

    /** The reader with its kit built behind the licence check (see TestPdfs). */
    public static class Reader extends ProReaderActivity {
        @Override
        protected KMPDFFactory openFactory(Uri uri) {
            try {
                // The URI path is used as a file path; any exception becomes an AssertionError, so
                // a failed open fails the test instead of the reader handling it.
                return TestPdfs.openBehindCheck(this, new File(uri.getPath()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = PrintSpooler.class)
    public void printFromTheReaderMenuHandsTheDocumentToThePrinter() throws Exception {
        // The document is made with two pages, which the page count checked after layout has to
        // match.
        File pdf = TestPdfs.make(new File(storage, "17PDF/p.pdf"), null, "one", "two");
        // The reader subclass is started directly with the filePath extra, the way a file tap
        // would start it.
        Reader reader = Robolectric.buildActivity(Reader.class, new Intent(app, Reader.class).putExtra("filePath", pdf.getPath())).setup().get();
        // The menu is used only once the reader view shows a page.
        waitFor("the page is drawn", () -> TestPdfs.shownPage(com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry.getInstance().getFactory().getReaderView()) != null);
        reader.findViewById(R.id.id_reader_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_dialog_reader_menu_print).performClick();
        idle();
        // The positive button confirms the print dialog, which hands the document to
        // PrintManager.print under the file's name.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("p.pdf", PrintSpooler.job);

        File out = new File(storage, "spooled.pdf");
        // A one-element array lets the anonymous callback store the layout result, which the test
        // reads afterwards.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Layout is run with no old attributes and a fresh cancellation signal, as the print
        // system would for a first layout.
        PrintSpooler.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                        info[0] = i;
                    }
                }, null);
        assertEquals(2, info[0].getPageCount());
        // the adapter closes what it writes to
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        // The write callback does nothing; the result is checked on the written file.
        PrintSpooler.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                });
        // The adapter writes the original PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(out.toPath()));
        // Releases the factories the reader opened, since the static factory registry outlives
        // this test.
        KMPDFFactory.destroyAll();
    }

    // ------------------------------------------------------------------

    private RecyclerView openDocuments() {
        // The shell is started once for each test; later calls only switch tabs.
        if (main == null) {
            main = startMain();
        }
        ((BottomNavigationView) main.findViewById(R.id.id_main_bottom)).setSelectedItemId(R.id.id_menu_document);
        settle();
        documents = (DocumentFragment) main.getSupportFragmentManager().findFragmentByTag("DocumentFragment");
        ((TabLayout) documents.getView().findViewById(R.id.tl_document)).getTabAt(0).select();
        settle();
        return page(CloudFileFragment.class).getView().findViewById(R.id.id_layout_recyclerview);
    }

    private RecyclerView openLocal() {
        // The Local page lives inside the Documents tab, so that tab is opened first when needed.
        if (documents == null) {
            openDocuments();
        }
        ((TabLayout) documents.getView().findViewById(R.id.tl_document)).getTabAt(2).select();
        settle();
        return page(DocumentFoldFragment.class).getView().findViewById(R.id.id_documentfold_recycler);
    }

    /** Types the query into the toolbar's search and starts it; gives the list of matches. */
    private RecyclerView search(String query) {
        // The search item of the toolbar menu opens the search view inside the Documents tab.
        shadowOf(main).clickMenuItem(R.id.menu_document_search);
        LSearchView search = documents.getView().findViewById(R.id.searchView);
        search.getEditSearch().setText(query);
        search.getSearchButton().performClick();
        // Matches appear in their own list, separate from the page lists.
        return documents.getView().findViewById(R.id.lv_recently_search);
    }

    /** Enters the app folder's multi-select (manage) mode. */
    private void manage() {
        page(CloudFileFragment.class).getView().findViewById(R.id.tv_pdf_manage).performClick();
        idle();
    }

    /** Presses a button of the Documents tab's bottom bar. */
    private void bar(int button) {
        documents.getView().findViewById(button).performClick();
        settle();
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first child fragment of the type; an AssertionError means the page has not
        // been created yet.
        for (Fragment f : documents.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The file names of the rows on screen, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, so rows scrolled off screen are
        // not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.id_file_grid_name);
            // Rows without a name view, or with a hidden one, are skipped, so only file and folder
            // names are counted.
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every crumb is expected to hold a name view; the texts come back in breadcrumb order
            // from the root.
            TextView t = group.getChildAt(i).findViewById(R.id.name);
            texts.add(t.getText().toString());
        }
        return texts;
    }

    private void rename(Fragment host, String name) {
        // Settling first lets the rename dialog be added before the host's child fragments are
        // searched.
        settle();
        DialogFragment dialog = null;
        // The last RenameFileDialog found among the host's child fragments is used.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof RenameFileDialog) {
                dialog = (DialogFragment) f;
            }
        }
        assertNotNull("the rename dialog shows", dialog);
        ((TextView) dialog.getDialog().findViewById(R.id.et_DialogRename_name)).setText(name);
        dialog.getDialog().findViewById(R.id.tv_DialogRename_ok).performClick();
        settle();
    }

    /** Picks the folder in the chooser and presses its copy/move button. */
    private void choose(Intent intent, String folderName) {
        choose(Robolectric.buildActivity(DirChooseActivity.class, intent).setup().get(), folderName);
    }

    private void choose(DirChooseActivity chooser, String folderName) {
        // The row is found by its text, and its adapter position is worked out from the view so
        // that performItemClick gets a matching position and id.
        ListView list = chooser.findViewById(R.id.lv_dirChoose_);
        View row = withText(list, folderName);
        assertTrue("the chooser shows " + folderName, row.isShown());
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        // The function button carries out the copy or move into the picked folder; settle lets it
        // finish.
        chooser.findViewById(R.id.bt_dirChoose_functionName).performClick();
        settle();
    }
}
