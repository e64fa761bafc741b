/*
 * Robolectric tests for the local-file rules, run against files that the HomeJobsBase helpers
 * write under the shared storage root. The sorting tests build lists of beans or infos, sort them
 * in place with the sorters and read the names back. The filter test registers an event-bus
 * subscriber and waits for the list the filter posts. The rename and new-folder tests start the
 * main activity, open the documents tab and check the latest toast. The zip test round-trips an
 * archive, then checks an entry that climbs out of its folder and a device with no free space.
 */
package com.briribex.pdfreader.screen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.controller.DevicesTypeSorter;
import com.briribex.pdfreader.controller.FileListFilter;
import com.briribex.pdfreader.controller.LocalFileSorter;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.view.fragment.CloudFileFragment;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.fragment.DocumentFragment;
import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler.FiltrateBy;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortType;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.screen.main.widget.RenameFileDialog;
import com.briribex.pdfreader.utils.ZipUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules under the local-file jobs: sort orders, the filter's types, renaming onto a taken
 * name, folder names that cannot be made, and zip archives in and out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesRulesTest extends HomeJobsBase {

    @Test
    public void appFolderSortKeepsFoldersFirstAndOrdersFilesByNameSizeDateOrRecentUse() throws Exception {
        // Sizes come from content length (b.pdf 2 bytes, A.pdf 4, c.pdf 1); a null content makes
        // "work" a folder with no modify time.
        List<LocalFileBean> list = Arrays.asList(bean("b.pdf", "bb", 3000), bean("work", null, 0),
                bean("A.pdf", "aaaa", 1000), bean("c.pdf", "c", 2000));
        LocalFileSorter.getInstance(list).sortByName(SortType.ASCENDING);
        assertEquals(Arrays.asList("work", "A.pdf", "b.pdf", "c.pdf"), fileNames(list));
        // Descending order still leaves the folder at the front, so folders are kept apart from
        // the order of the files.
        LocalFileSorter.getInstance(list).sortByName(SortType.DESCENDING);
        assertEquals(Arrays.asList("work", "c.pdf", "b.pdf", "A.pdf"), fileNames(list));
        // Ascending by size gives c.pdf (1 byte), b.pdf (2), A.pdf (4).
        LocalFileSorter.getInstance(list).sortBySize(SortType.ASCENDING);
        assertEquals(Arrays.asList("work", "c.pdf", "b.pdf", "A.pdf"), fileNames(list));
        // The bean times, not the files on disk, decide this order: 3000 for b.pdf, 2000 for
        // c.pdf, 1000 for A.pdf.
        LocalFileSorter.getInstance(list).sortByModifyTime(SortType.DESCENDING);
        assertEquals(Arrays.asList("work", "b.pdf", "c.pdf", "A.pdf"), fileNames(list));
        // After the time sort, index 3 is A.pdf and index 2 is c.pdf, so c.pdf is the last one
        // opened; the sleep keeps the two adds at least 5 ms apart.
        RecentFileList.addRecent(list.get(3).getAbsolutePath());
        sleep(5);
        RecentFileList.addRecent(list.get(2).getAbsolutePath());
        LocalFileSorter.getInstance(list).sortByData(SortType.DESCENDING);
        // b.pdf was never opened, so it comes after both recent entries.
        assertEquals("last opened first", Arrays.asList("work", "c.pdf", "A.pdf", "b.pdf"), fileNames(list));
    }

    @Test
    public void deviceIndexSortsSizesAndTimesAsNumbers() {
        // Sizes and times are strings, so only a numeric comparison gives these orders: sizes 100
        // > 10 > 9 put Z, y, x, and times 3 < 20 < 100 put Z, y, x, while text order would put "9"
        // above "100" and "100" below "3".
        List<DevicesTypeFileInfo> list = Arrays.asList(info("x.pdf", "9", "100"), info("y.pdf", "10", "20"), info("Z.pdf", "100", "3"));
        DevicesTypeSorter.getInstance(list).sortBySize(SortType.DESCENDING);
        assertEquals(Arrays.asList("Z.pdf", "y.pdf", "x.pdf"), infoNames(list));
        DevicesTypeSorter.getInstance(list).sortByTime(SortType.ASCENDING);
        assertEquals(Arrays.asList("Z.pdf", "y.pdf", "x.pdf"), infoNames(list));
        DevicesTypeSorter.getInstance(list).sortByName(SortType.ASCENDING);
        // Plain string order would put "Z.pdf" before "x.pdf"; this expected order shows the name
        // sort ignores case.
        assertEquals(Arrays.asList("x.pdf", "y.pdf", "Z.pdf"), infoNames(list));
    }

    /** Receives what the filter posts. */
    public static class Filtered {
        /**
         * Stays null until a matching event arrives, which is what filtered() polls for.
         */
        List<String> names;

        @Subscribe
        public void on(MessageEvent event) {
            // Events with any other tag are ignored, so only the filter's result list is read.
            if ("PDF_FILTRATE_RX".equals(event.getTag())) {
                names = fileNames((List<LocalFileBean>) event.getEvent());
            }
        }
    }

    @Test
    public void filterTypesPickTheirExtensionsAndOnlyAllKeepsFolders() throws Exception {
        // Nine files plus the folder below give ten entries in the app folder.
        for (String name : new String[]{"a.pdf", "b.doc", "c.docx", "d.txt", "e.pptx", "f.xls", "g.html", "h.zip", "i.png"}) {
            file("17PDF/" + name, name);
        }
        new File(storage, "17PDF/work").mkdirs();
        // DOCX takes both .doc and .docx; d.txt and g.html appear in none of the four typed
        // results checked here.
        assertEquals(Arrays.asList("b.doc", "c.docx"), filtered(FiltrateBy.DOCX));
        assertEquals(Arrays.asList("e.pptx"), filtered(FiltrateBy.PPTX));
        assertEquals(Arrays.asList("f.xls"), filtered(FiltrateBy.XLSX));
        assertEquals(Arrays.asList("h.zip", "i.png"), filtered(FiltrateBy.OTHER));
        // Only ALL is checked for the folder "work" among its results.
        assertTrue(filtered(FiltrateBy.ALL).containsAll(Arrays.asList("work", "a.pdf", "i.png")));
        // NULL returns all ten entries, the nine files and the folder.
        assertEquals(10, filtered(FiltrateBy.NULL).size());
    }

    @Test
    public void renameOntoATakenNameFailsAndKeepsBothFiles() throws Exception {
        File a = file("17PDF/a.pdf", "a");
        File b = file("17PDF/b.pdf", "b");
        MainHomeActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.id_main_bottom)).setSelectedItemId(R.id.id_menu_document);
        settle();
        DocumentFragment documents = (DocumentFragment) main.getSupportFragmentManager().findFragmentByTag("DocumentFragment");
        CloudFileFragment folder = null;
        // Keeps the last CloudFileFragment among the document fragment's children.
        for (Fragment f : documents.getChildFragmentManager().getFragments()) {
            folder = f instanceof CloudFileFragment ? (CloudFileFragment) f : folder;
        }
        android.view.View list = folder.getView().findViewById(R.id.id_layout_recyclerview);
        // The list fills asynchronously, so the test waits until b.pdf shows before it taps
        // anything.
        waitFor("listed", () -> withText(list, "b.pdf") != null);
        // Management mode must be on before the tap on a.pdf selects it rather than opening it.
        folder.getView().findViewById(R.id.tv_pdf_manage).performClick();
        tap(list, "a.pdf");
        documents.getView().findViewById(R.id.tv_pdf_file_mange_rename).performClick();
        // Lets the rename dialog be added before it is looked up among the folder's child
        // fragments.
        idle();
        DialogFragment dialog = null;
        for (Fragment f : folder.getChildFragmentManager().getFragments()) {
            dialog = f instanceof RenameFileDialog ? (DialogFragment) f : dialog;
        }
        EditText name = dialog.getDialog().findViewById(R.id.et_DialogRename_name);
        TextView ok = dialog.getDialog().findViewById(R.id.tv_DialogRename_ok);
        // The dialog offers the name without its extension.
        assertEquals("a", name.getText().toString());
        name.setText("");
        assertFalse("an empty name cannot be confirmed", ok.isEnabled());
        // "b" would become b.pdf, which already exists.
        name.setText("b");
        ok.performClick();
        settle();
        assertEquals(main.getString(R.string.fileManager_reName_failed), ShadowToast.getTextOfLatestToast());
        // Both files keep their own contents, so nothing was overwritten or moved.
        assertEquals("a", read(a));
        assertEquals("b", read(b));
    }

    @Test
    public void aNewFolderNeedsAFreeNonEmptyNameAndTheSuggestionSkipsTakenOnes() throws Exception {
        // A folder named "Folder" already exists, so the suggested name has to skip to
        // "Folder(1)".
        new File(storage, "17PDF/Folder").mkdirs();
        MainHomeActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.id_main_bottom)).setSelectedItemId(R.id.id_menu_document);
        settle();
        // An empty name and the taken name are each confirmed in turn, and both must fail.
        String[] typed = {"", "Folder"};
        for (String name : typed) {
            org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_document_add);
            EditText input = latestDialog().findViewById(R.id.dialog_input_filename);
            // The suggestion is the same on each opening, since no folder was made in between.
            assertEquals("Folder(1)", input.getText().toString());
            input.setText(name);
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(main.getString(R.string.fileManager_createFolder_failed), ShadowToast.getTextOfLatestToast());
        }
        // Only the first "Folder" remains in the app folder.
        assertEquals(1, new File(StoragePaths.getAppDirectory()).list().length);
    }

    @Test
    public void zipsRoundTripAndUnpackingStaysInsideItsFolderAndWithinFreeSpace() throws Exception {
        File docs = new File(storage, "docs");
        file("docs/a.txt", "alpha");
        file("docs/sub/b.txt", "beta");
        File zip = new File(storage, "out.zip");
        assertTrue(ZipUtils.zipFiles(zip.getPath(), "/", Collections.singletonList(docs.getPath())));
        File back = new File(storage, "back");
        assertTrue(ZipUtils.unzipFile(app, zip.getPath(), back.getPath()));
        List<String> contents = new ArrayList<>();
        // Only contents are compared, sorted, so the folder layout and entry order inside the
        // archive do not matter.
        for (File f : filesUnder(back)) {
            contents.add(read(f));
        }
        Collections.sort(contents);
        assertEquals(Arrays.asList("alpha", "beta"), contents);
        File partial = new File(storage, "partial.zip");
        // One missing input path fails the whole call even though the docs folder is readable.
        assertFalse("a file that cannot be read fails the zip", ZipUtils.zipFiles(partial.getPath(), "/",
                Arrays.asList(new File(storage, "gone.txt").getPath(), docs.getPath())));
        // A failed zip leaves no partial archive behind.
        assertFalse(partial.exists());

        File foreign = new File(storage, "foreign.zip");
        // Built by hand so that it holds an entry named "../evil.txt" that points above the target
        // folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(foreign))) {
            out.putNextEntry(new ZipEntry("pack/a.txt"));
            out.write("alpha".getBytes());
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("evil".getBytes());
        }
        File target = new File(storage, "target");
        // The unzip still reports success, and the normal entry is written under target.
        assertTrue(ZipUtils.unzipFile(app, foreign.getPath(), target.getPath()));
        assertEquals("alpha", read(new File(target, "pack/a.txt")));
        assertFalse("nothing is written outside the folder", new File(storage, "evil.txt").exists());

        // Registers one block in total with zero free and zero available, so the storage has no
        // room.
        ShadowStatFs.registerStats(storage, 1, 0, 0);
        File full = new File(storage, "full");
        // The result is not checked; only what lands on disk and in the preferences is.
        ZipUtils.unzipFile(app, foreign.getPath(), full.getPath());
        assertTrue("no room: nothing is written", filesUnder(full).isEmpty());
        // After this unzip, the "fullName" preference holds "full" rather than the default "Full".
        assertEquals("full", PrefsHelper.getInstance().getString2(app, "fullName", "Full"));
    }

    // ------------------------------------------------------------------

    private List<String> filtered(FiltrateBy type) {
        // Each call uses a new subscriber and unregisters it afterwards, so results from one type
        // cannot leak into the next.
        Filtered filtered = new Filtered();
        EventBusHelper.getInstance().register(filtered);
        // An empty starting list is given; the filter reads its entries from the path set next.
        FileListFilter filter = FileListFilter.getInstance(new ArrayList<>());
        filter.setPath(StoragePaths.getAppDirectory());
        filter.filterByType(type);
        waitFor("the filter answers", () -> filtered.names != null);
        EventBusHelper.getInstance().unregister(filtered);
        // Sorting makes the assertions independent of the order in which the filter lists files.
        Collections.sort(filtered.names);
        return filtered.names;
    }

    /**
     * A null content makes a folder with no modify time and with isFile false; any other content
     * writes a file.
     */
    private static LocalFileBean bean(String name, String content, long modified) throws Exception {
        LocalFileBean bean = new LocalFileBean();
        File f = new File(storage, "17PDF/" + name);
        if (content == null) {
            f.mkdirs();
        } else {
            file("17PDF/" + name, content);
            // The time is set on the bean only, not on the file, so sorts by modify time see these
            // values.
            bean.setLocalModifyTime(modified);
        }
        bean.setAbsolutePath(f.getPath());
        bean.setFileName(name);
        bean.setFile(content != null);
        return bean;
    }

    /**
     * Size and time are stored as text, as the device index keeps them.
     */
    private static DevicesTypeFileInfo info(String name, String size, String time) {
        DevicesTypeFileInfo info = new DevicesTypeFileInfo();
        info.setName(name);
        info.setSize(size);
        info.setTime(time);
        return info;
    }

    /**
     * Package-visible and static so the nested Filtered subscriber can use it.
     */
    static List<String> fileNames(List<LocalFileBean> list) {
        List<String> names = new ArrayList<>();
        for (LocalFileBean b : list) {
            names.add(b.getFileName());
        }
        return names;
    }

    private static List<String> infoNames(List<DevicesTypeFileInfo> list) {
        List<String> names = new ArrayList<>();
        for (DevicesTypeFileInfo i : list) {
            names.add(i.getName());
        }
        return names;
    }
}
