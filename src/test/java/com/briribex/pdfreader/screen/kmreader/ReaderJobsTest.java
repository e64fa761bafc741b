/*
 * Runs the reader's jobs under Robolectric: opening, passwords, search, bookmarks, markup and
 * shapes, settings, outline, links and forms, signatures and stamps, read-aloud, page editing,
 * split and merge. Most tests open the Reader subclass, and the split test opens SplitEditor; each
 * overrides openFactory to go through TestPdfs.openBehindCheck, on a PDF made with pdf(). The
 * reader's controller is kept in a field so closeReader and tearDown can take it through pause,
 * stop and destroy. Gestures are sent as MotionEvents at reader view points from at(), and results
 * are read back with PDFBox from the saved file, from shown text or from the next started intent.
 */
package com.briribex.pdfreader.screen.kmreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.inputmethod.EditorInfo;
import com.briribex.pdfreader.screen.kmreader.view.activity.SignatureEditActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.StampAnnotActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.TextStampCreateActivity;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import java.awt.image.BufferedImage;
import java.time.Duration;
import javax.imageio.ImageIO;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.pdfreader.app.service.MediaPlayService;
import com.briribex.pdfreader.screen.activity.reader.TextReflowActivity;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.share.SharePageFragment;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import java.util.Locale;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.TestPdfs;
import com.briribex.kmpdfkit.annotation.signature.KMPDFSignatureAnnotView;
import com.briribex.kmpdfkit.annotation.stamp.view.KMPDFStampView;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.pdfcommon.ReaderView;
import com.briribex.kmpdfkit.pdfcommon.SearchTaskResult;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.PdfMergePathActivity;
import com.briribex.pdfreader.screen.activity.PdfMergeResultActivity;
import com.briribex.pdfreader.screen.activity.reader.PdfExportPathActivity;
import com.briribex.pdfreader.screen.activity.reader.PdfExportResultActivity;
import com.briribex.pdfreader.screen.dialog.DialogAddBookmarkActivity;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfMergeHostoryActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfSplitActivity;
import com.briribex.pdfreader.screen.kmreader.presenter.PageEditPresenter;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.OutLineAndBookmarkActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderSearchActivity;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import briribex.kmdatacenter.bean.common.MemberBean;

/**
 * The reader's jobs. Opening from the app meets the licence refusal; the other jobs begin behind
 * the check: the reader (or page editor) builds its kit through TestPdfs as open() would after a
 * passed check, on PDFs made here, and each result is read back from the saved file or the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /** The reader with its factory built behind the licence check. */
    public static class Reader extends ProReaderActivity {
        /**
         * Replaces how the reader opens its factory: it is built by TestPdfs.openBehindCheck from
         * the file at the URI's path. openFactory declares no checked exception, so any failure is
         * rethrown as an AssertionError and fails the test.
         */
        @Override
        protected KMPDFFactory openFactory(Uri uri) {
            try {
                return TestPdfs.openBehindCheck(this, new File(uri.getPath()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page editor opened on a chosen file (split), its factory built behind the check. */
    public static class SplitEditor extends EditPageActivity {
        @Override
        protected PageEditPresenter instantiatePresenter() {
            // The page editor gets a presenter whose openFactory builds the factory the same way
            // Reader does, from the presenter's mContext and the URI's path.
            return new PageEditPresenter() {
                @Override
                protected KMPDFFactory openFactory(Uri uri) {
                    try {
                        return TestPdfs.openBehindCheck(mContext, new File(uri.getPath()));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            };
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application, read when the test instance is made, used for intents, strings and shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller of the open Reader, or null when none is open. It is kept so closeReader can
     * take the screen through the rest of its lifecycle.
     */
    private ActivityController<Reader> reader;

    @After
    public void tearDown() {
        // The reader is closed before KMPDFFactory.destroyAll, so its pause, stop and destroy run
        // while its factory still exists.
        closeReader();
        KMPDFFactory.destroyAll();
    }

    // ------------------------------------------------------------------ helpers

    static File pdf(String name, String password, String... pages) throws Exception {
        // Writes a PDF into the app directory with one page per given string, in order, so
        // pdf("two.pdf", null, "one", "two") gives a two-page file shown as 1 / 2. The locked test
        // is the only caller here that passes a password.
        return TestPdfs.make(new File(StoragePaths.getAppDirectory(), name), password, pages);
    }

    static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next screen
        // the application started, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() throws Exception {
        // Called after a click or gesture so posted work can run before the next check; the
        // condition is already true, so no particular state is awaited.
        TestPdfs.waitFor(() -> true);
    }

    /** Opens pdf as ProReaderActivity.start does, the kit built behind the check. */
    Reader openReader(File pdf, boolean waitForPage) throws Exception {
        // start is called as the app would call it, and the intent it started is redirected to
        // Reader, so the overridden openFactory is the one that runs. setup then creates, starts
        // and resumes the screen.
        ProReaderActivity.start(app, pdf.getPath());
        reader = Robolectric.buildActivity(Reader.class, next().setClass(app, Reader.class)).setup();
        // Passing false lets the caller answer a dialog that comes before any page is drawn, as
        // the password test does.
        if (waitForPage) {
            assertTrue("the page is drawn", TestPdfs.waitFor(() -> TestPdfs.shownPage(readerView()) != null));
        }
        return reader.get();
    }

    void closeReader() {
        // Does nothing when no reader is open or it is already destroyed. A test may therefore
        // close the reader itself, and tearDown can call this again.
        if (reader != null && !reader.get().isDestroyed()) {
            reader.pause().stop().destroy();
        }
        reader = null;
    }

    static ReaderView readerView() {
        // Returns null when the registry holds no factory.
        KMPDFFactory factory = ControllerRegistry.getInstance().getFactory();
        return factory == null ? null : factory.getReaderView();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Reader view coordinates of a point of the shown 300x400 page. */
    static PointF at(float x, float y) {
        // Scales page units to the displayed page view and adds its offset. With a page view at
        // left 20 and 600 wide, at(150, y) gives x = 20 + 600 × 150 / 300 = 320. y is counted from
        // the top of the page, so at(50, 350) lands 50 units above its bottom.
        View page = readerView().getDisplayedView();
        return new PointF(page.getLeft() + page.getWidth() * x / 300f, page.getTop() + page.getHeight() * y / 400f);
    }

    static void drag(View view, PointF from, PointF to) throws Exception {
        // Sends a down at from, five moves 20 ms apart, each a fifth further along, and an up at
        // to 120 ms after the down. For a drag from x 10 to x 290, the moves fall at 66, 122, 178,
        // 234 and 290.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to.x, to.y, 0));
        idle();
    }

    /** The Enter key pressed and let go in the field. */
    static void pressEnter(View field) {
        // Sends both the down and the up, as a real key press would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static void tap(View view, PointF p) throws Exception {
        // The up follows the down after 50 ms at the same point, well inside the long-press
        // timeout, so it counts as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    static List<View> allViews(View view) {
        // Collects the view and everything beneath it, depth first, with each parent before its
        // children.
        List<View> out = new ArrayList<>();
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(allViews(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A finger tap on the grid's item at position. */
    static void tap(RecyclerView grid, int position) throws Exception {
        // The holder exists only once the grid has laid that position out, so it is polled for
        // first.
        TestPdfs.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        // The touch is dispatched to the grid at the item's centre rather than through
        // performClick, so the grid's own touch handling sees it as it would a finger.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Types into the dialog fragment's field (when editId is not 0) and presses its OK button. */
    static void confirm(FragmentManager fm, String tag, int editId, String input) throws Exception {
        // The fragment is polled for by tag before its dialog is used.
        TestPdfs.waitFor(() -> fm.findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
        // An editId of 0 means there is no field to fill, as with the confirm dialogs.
        if (editId != 0) {
            ((EditText) dialog.findViewById(editId)).setText(input);
        }
        // Dialogs here come from either AlertDialog class, and each needs its own cast to reach
        // the positive button.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    static List<String> texts(View view) {
        // Collects the text of every TextView at or below view, parents first. EditText and Button
        // count as well, since both are TextViews.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static List<String> annotationTypes(File pdf, int page) throws Exception {
        List<String> types = new ArrayList<>();
        // The file is loaded fresh from disk, so only what was saved is seen, and page is counted
        // from 0. Each annotation gives its subtype, in the order stored on the page. Rubber
        // stamps instead give Stamp: followed by their name, such as Stamp:Signature.
        try (PDDocument doc = PDDocument.load(pdf)) {
            for (PDAnnotation a : doc.getPage(page).getAnnotations()) {
                types.add(a instanceof PDAnnotationRubberStamp ? "Stamp:" + ((PDAnnotationRubberStamp) a).getName() : a.getSubtype());
            }
        }
        return types;
    }

    /** Titles of the page bookmarks kept in the saved document's catalog. */
    static List<String> bookmarkTitles(File pdf) throws Exception {
        List<String> titles = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            // Looks up the KMBookmarks entry of the catalog. When it is missing the loop does not
            // run and the list stays empty, which the bookmark test expects after deleting its
            // only mark.
            COSArray array = (COSArray) doc.getDocumentCatalog().getCOSObject().getDictionaryObject(COSName.getPDFName("KMBookmarks"));
            for (int i = 0; array != null && i < array.size(); i++) {
                titles.add(((COSDictionary) array.getObject(i)).getString("Title"));
            }
        }
        return titles;
    }

    /** The test's own call: the signed-in member pays (page edit and export are members' tools). */
    static void payingMember() {
        // Stores a member with id m1 and subscriber type 1 in AppPrefs before any screen opens.
        MemberBean member = new MemberBean();
        member.setId("m1");
        member.setSubscriber_type(1);
        AppPrefs.setMemberBean(member);
    }

    // ------------------------------------------------------------------ C1 open

    @Test
    public void openingAPdfFromTheAppEndsInTheLicenceRefusal() throws Exception {
        // AppUtils2.openFile starts the real ProReaderActivity rather than Reader, so no factory
        // is built behind the check, and the screen finishes with the licence toast.
        File file = pdf("refused.pdf", null, "hello");
        AppUtils2.openFile(app, file);
        Intent intent = next();
        assertEquals(ProReaderActivity.class.getName(), intent.getComponent().getClassName());
        ProReaderActivity refused = Robolectric.buildActivity(ProReaderActivity.class, intent).setup().get();
        idle();
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.reader_license_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readerShowsTheDocumentAndRefusesAWrongPassword() throws Exception {
        // The title is the file name, and the page counter reads current / total.
        Reader r = openReader(pdf("two.pdf", null, "one", "two"), true);
        assertEquals("two.pdf", text(r, R.id.id_reader_title));
        assertEquals("1 / 2", text(r, R.id.id_reader_page_num));
        // Closed first, because openReader replaces the reader field.
        closeReader();

        // A file with a password. No page is awaited, since none can be drawn until the password
        // is accepted.
        r = openReader(pdf("locked.pdf", "secret", "hidden"), false);
        FragmentManager fm = r.getSupportFragmentManager();
        // The wrong password shows password_miss, and a dialog under the same tag is expected
        // again for the second try.
        confirm(fm, "ProReaderActivity:password", R.id.id_dialog_input_edt, "wrong");
        assertEquals(app.getString(R.string.password_miss), ShadowToast.getTextOfLatestToast());
        confirm(fm, "ProReaderActivity:password", R.id.id_dialog_input_edt, "secret");
        assertTrue(TestPdfs.waitFor(() -> TestPdfs.shownPage(readerView()) != null));
        assertEquals("1 / 1", text(r, R.id.id_reader_page_num));
    }

    // ------------------------------------------------------------------ C4 search

    @Test
    public void searchFindsAWordAndGoesToItsPage() throws Exception {
        Reader r = openReader(pdf("search.pdf", null, "alpha beta", "gamma apple"), true);
        // The search button starts ProReaderSearchActivity; its intent is taken with next() and
        // the screen is built here.
        r.findViewById(R.id.id_reader_search).performClick();
        ProReaderSearchActivity search = Robolectric.buildActivity(ProReaderSearchActivity.class, next()).setup().get();
        EditText input = search.findViewById(R.id.id_reader_search_content);
        RecyclerView results = search.findViewById(R.id.id_reader_search_recyclerView);
        // a word the file lacks: Enter ends the searching dialog and shows the empty view
        input.setText("walrus");
        // The wait covers three things: the latest dialog no longer showing, the results list gone
        // and the empty-state view shown.
        pressEnter(input);
        assertTrue(TestPdfs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && results.getVisibility() == View.GONE && search.findViewById(R.id.id_reader_search_dis).isShown()));
        assertEquals("walrus", input.getText().toString());
        assertEquals(app.getString(R.string.search_text_dis), text(search, R.id.id_reader_search_dis_text));
        input.setText("apple");
        pressEnter(input);
        // For apple, the test waits for two adapter items and a laid-out holder at position 1,
        // then expects page two's text among the rows.
        assertTrue(TestPdfs.waitFor(() -> results.getAdapter().getItemCount() == 2 && results.findViewHolderForAdapterPosition(1) != null));
        assertTrue(texts(results).contains("gamma apple"));
        // Clicking position 1 closes the search and moves the reader. The counter then shows 2 /
        // 2, while SearchTaskResult holds pageNumber 1, because its pages count from 0.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(search.isFinishing());
        assertEquals("2 / 2", text(r, R.id.id_reader_page_num));
        assertEquals(1, SearchTaskResult.get().pageNumber);
    }

    // ------------------------------------------------------------------ C6 bookmarks

    @Test
    public void bookmarkIsAddedRenamedAndDeleted() throws Exception {
        File file = pdf("marks.pdf", null, "one", "two");
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_bookmark).performClick();
        // The add-bookmark screen is started for a result. It is built from that intent, and its
        // result is handed back to the reader with receiveResult, as the system would do.
        Intent ask = shadowOf(r).getNextStartedActivityForResult().intent;
        DialogAddBookmarkActivity add = Robolectric.buildActivity(DialogAddBookmarkActivity.class, ask).setup().get();
        ((EditText) add.findViewById(R.id.et_DialogAddBookmark_name)).setText("Intro");
        add.findViewById(R.id.tv_DialogAddBookmark_ok).performClick();
        shadowOf(r).receiveResult(ask, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        r.findViewById(R.id.id_reader_outline).performClick();
        OutLineAndBookmarkActivity outline = Robolectric.buildActivity(OutLineAndBookmarkActivity.class, next()).setup().get();
        // Fragment index 1 of the sidebar holds the bookmark list.
        Fragment marks = outline.getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = marks.getView().findViewById(R.id.id_bookmark_list);
        assertTrue(TestPdfs.waitFor(() -> texts(list).contains("Intro")));
        list.getChildAt(0).findViewById(R.id.id_bookmark_swipe_menu_rename).performClick();
        // The rename dialog sits in the bookmark fragment's child fragment manager, under this
        // tag.
        confirm(marks.getChildFragmentManager(), "PasswordInsertFragmentDialog:insert", R.id.id_dialog_input_edt, "Chapter");
        assertTrue(TestPdfs.waitFor(() -> texts(list).contains("Chapter")));
        // opening the reader's menu writes the document
        r.findViewById(R.id.id_reader_menu).performClick();
        assertEquals(Arrays.asList("Chapter"), bookmarkTitles(file));

        list.getChildAt(0).findViewById(R.id.id_bookmark_swipe_menu_delete).performClick();
        // Deleting asks for confirmation through a dialog in the sidebar's own fragment manager.
        confirm(outline.getSupportFragmentManager(), "ConfirmDialogHelper.confirm", 0, null);
        assertTrue(TestPdfs.waitFor(() -> marks.getView().findViewById(R.id.id_bookmark_list_dis).getVisibility() == View.VISIBLE));
        // Closing the reader saves the document, after which its KMBookmarks array holds no
        // titles.
        closeReader();
        assertEquals(new ArrayList<String>(), bookmarkTitles(file));
    }

    // ------------------------------------------------------------------ C7 markup and ink

    @Test
    public void markupAndInkAreWrittenIntoTheDocument() throws Exception {
        File file = pdf("mark.pdf", null, "mark these words");
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_annotate).performClick();
        // Each markup tool is chosen in turn and dragged along y 42 from x 10 to 290. The expected
        // subtypes therefore come out in the same order as the tools, with the ink stroke last.
        int[] markups = {R.id.id_reader_annot_highlight, R.id.id_reader_annot_underline, R.id.id_reader_annot_strikeout};
        for (int tool : markups) {
            r.findViewById(tool).performClick();
            drag(readerView(), at(10, 42), at(290, 42));
        }
        r.findViewById(R.id.id_reader_annot_ink).performClick();
        drag(readerView(), at(50, 200), at(250, 250));
        // Done ends annotation mode, and closing the reader then writes the file read back below.
        r.findViewById(R.id.id_reader_annot_done).performClick();
        closeReader();
        assertEquals(Arrays.asList("Highlight", "Underline", "StrikeOut", "Ink"), annotationTypes(file, 0));
    }

    // ------------------------------------------------------------------ C2 menu, C17 share

    @Test
    public void readerMenuSharesShowsInfoOpensReflowAndPrints() throws Exception {
        Reader r = openReader(pdf("menu.pdf", null, "one", "two"), true);
        r.findViewById(R.id.id_reader_menu).performClick();
        // The latest popup is the menu; clicking info replaces it with the info popup read next.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.id_dialog_reader_menu_info).performClick();
        PopupWindow info = shadowOf(app).getLatestPopupWindow();
        assertEquals("menu.pdf", ((TextView) info.getContentView().findViewById(R.id.id_pdf_info_fileName)).getText().toString());
        // The page count of the two-page file.
        assertEquals("2", ((TextView) info.getContentView().findViewById(R.id.id_pdf_info_pages)).getText().toString());

        r.findViewById(R.id.id_reader_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_dialog_reader_menu_readerMode).performClick();
        Intent reflow = next();
        assertEquals(TextReflowActivity.class.getName(), reflow.getComponent().getClassName());
        // Reader mode starts TextReflowActivity with page 0, the first page counted from zero.
        assertEquals(0, reflow.getIntExtra("page", -1));

        r.findViewById(R.id.id_reader_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_dialog_reader_menu_print).performClick();
        // Printing asks for confirmation first. After it, the latest toast must not be
        // print_not_working.
        confirm(r.getSupportFragmentManager(), "ConfirmDialogHelper.confirm", 0, null);
        assertNotEquals(app.getString(R.string.print_not_working), ShadowToast.getTextOfLatestToast());

        r.findViewById(R.id.id_reader_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_dialog_reader_menu_share).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.id_share_ll_pdf).performClick();
        // Sharing the PDF starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the
        // file's URI as its stream.
        assertTrue(TestPdfs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("menu.pdf"));
    }

    @Test
    public void sharingAPageAsAnImageMeetsTheLicenceRefusal() throws Exception {
        Reader r = openReader(pdf("page.pdf", null, "one"), true);
        r.findViewById(R.id.id_reader_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_dialog_reader_menu_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_share_ll_pic).performClick();
        idle();
        // Choosing to share as an image puts a SharePageFragment into the reader's content frame.
        assertTrue(r.getSupportFragmentManager().findFragmentById(R.id.id_reader_fragment_content) instanceof SharePageFragment);
        // Half a second and another idle give the page image work time to run before the check
        // that no screen was started.
        Thread.sleep(500);
        idle();
        // the kit's page image (KMPDFFactory.getFirstPageBitmap) checks the licence itself
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(r.isFinishing());
    }

    // ------------------------------------------------------------------ C3 settings

    @Test
    public void readerSettingsAreAppliedAndKept() throws Exception {
        Reader r = openReader(pdf("set.pdf", null, "one"), true);
        r.findViewById(R.id.id_reader_settings).performClick();
        // The settings popup's controls are set directly: horizontal paging, night mode and the
        // rotation lock.
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RadioButton) panel.findViewById(R.id.id_reader_settings_scan_rb_h)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.id_reader_settings_read_mode_night)).setChecked(true);
        ((CompoundButton) panel.findViewById(R.id.id_reader_settings_rotation_lock)).setChecked(true);
        assertEquals(Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE, readerView().getPDFViewMode());
        // Night mode is checked by the pixel at 5, 5 of the shown page turning black.
        assertTrue(TestPdfs.waitFor(() -> TestPdfs.shownPage(readerView()) != null
                && TestPdfs.shownPage(readerView()).getPixel(5, 5) == Color.BLACK));
        closeReader();

        // The static settings are first set to values unlike the ones asserted next, so those
        // asserts pass only if loadSettings overwrote them.
        ViewerSettings.penColorIndex = -1;
        ViewerSettings.smoothLines = false;
        ViewerSettings.loadSettings(app);
        assertEquals(4099, ViewerSettings.penColorIndex);
        assertTrue(ViewerSettings.smoothLines);
        // Reopening the same file shows the lock as a portrait orientation request and the
        // horizontal mode still in force.
        r = openReader(pdf("set.pdf", null, "one"), true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, r.getRequestedOrientation());
        assertEquals(Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE, readerView().getPDFViewMode());
    }

    // ------------------------------------------------------------------ C5 outline, annotation list

    @Test
    public void outlineAndAnnotationListGoToTheirPages() throws Exception {
        File file = pdf("outline.pdf", null, "cover", "inside");
        // An outline item pointing at page 0 and a highlight on page 1 are added with PDFBox
        // before the reader opens. The highlight runs from y 345 to 370 in PDF units, counted from
        // the bottom, so it sits near the top of the 400-high page.
        try (PDDocument doc = PDDocument.load(java.nio.file.Files.readAllBytes(file.toPath()))) {
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle("Cover");
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(doc.getPage(0));
            item.setDestination(dest);
            outline.addLast(item);
            doc.getDocumentCatalog().setDocumentOutline(outline);
            PDAnnotationTextMarkup mark = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
            mark.setRectangle(new PDRectangle(20, 345, 80, 25));
            mark.setQuadPoints(new float[]{20, 370, 100, 370, 20, 345, 100, 345});
            doc.getPage(1).getAnnotations().add(mark);
            doc.save(file);
        }
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_outline).performClick();
        OutLineAndBookmarkActivity sidebar = Robolectric.buildActivity(OutLineAndBookmarkActivity.class, next()).setup().get();
        ((ViewPager) sidebar.findViewById(R.id.id_OandB_view_pager)).setCurrentItem(2);
        idle();
        Fragment annots = sidebar.getSupportFragmentManager().getFragments().get(2);
        RecyclerView list = annots.getView().findViewById(R.id.id_annot_list);
        assertTrue(TestPdfs.waitFor(() -> list.getChildCount() == 2));
        // Tapping the row at position 1 closes the sidebar, and the reader shows 2 / 2.
        tap(list, 1);
        assertTrue(sidebar.isFinishing());
        assertEquals("2 / 2", text(r, R.id.id_reader_page_num));

        r.findViewById(R.id.id_reader_outline).performClick();
        sidebar = Robolectric.buildActivity(OutLineAndBookmarkActivity.class, next()).setup().get();
        // The outline list is the ListView of the first fragment. Its single row, Cover, leads
        // back to 1 / 2.
        ListView rows = sidebar.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.id_outline_list);
        assertTrue(TestPdfs.waitFor(() -> rows.getCount() == 1));
        shadowOf(rows).performItemClick(0);
        assertTrue(TestPdfs.waitFor(sidebar::isFinishing));
        assertEquals("1 / 2", text(r, R.id.id_reader_page_num));
    }

    // ------------------------------------------------------------------ C8 shapes, C9 free text

    @Test
    public void shapesAreWrittenIntoTheDocument() throws Exception {
        File file = pdf("shapes.pdf", null, "shapes");
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_annotate).performClick();
        r.findViewById(R.id.id_reader_annot_shape).performClick();
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        // Circle, line and arrow are picked in turn from the shape popup, each followed by an
        // idle.
        for (int shape : new int[]{R.id.id_shape_select_circle, R.id.id_shape_select_line, R.id.id_shape_select_arrow}) {
            panel.findViewById(shape).performClick();
            idle();
        }
        r.findViewById(R.id.id_reader_annot_done).performClick();
        // shapeType is a static field that later tests also see, so it is set back to SQUARE
        // before the reader closes.
        AnnotDefaultConfig.shapeType = AnnotDefaultConfig.ShapeAnnotationType.SQUARE;
        closeReader();
        // Four annotations are expected for the three picks: a Square first, then Circle, and a
        // Line each for line and arrow.
        assertEquals(Arrays.asList("Square", "Circle", "Line", "Line"), annotationTypes(file, 0));
    }

    @Test
    public void freeTextIsRefusedWithoutTheLicenceModule() throws Exception {
        File file = pdf("free.pdf", null, "free");
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_annotate).performClick();
        r.findViewById(R.id.id_reader_annot_freetext).performClick();
        // A tap at the page centre in free-text mode. Afterwards the saved page is expected to
        // hold no annotation.
        PointF p = at(150, 200);
        long t = SystemClock.uptimeMillis();
        readerView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        readerView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
        r.findViewById(R.id.id_reader_annot_done).performClick();
        closeReader();
        assertEquals(new ArrayList<String>(), annotationTypes(file, 0));
    }

    // ------------------------------------------------------------------ C16 reflow and read-aloud

    @Test
    public void reflowShowsThePageTextAndReadsItAloud() throws Exception {
        Reader r = openReader(pdf("aloud.pdf", null, "read me aloud"), true);
        r.findViewById(R.id.id_reader_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_dialog_reader_menu_readerMode).performClick();
        Intent intent = next();
        // The read-aloud service is set up here and its binder registered for bindService. The
        // reflow screen therefore binds to this same instance, whose isPlaying is checked later.
        MediaPlayService service = Robolectric.setupService(MediaPlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayService.class), service.onBind(intent));
        // The default locale is made available to the TextToSpeech shadow before the screen is
        // built.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        TextReflowActivity reflow = Robolectric.buildActivity(TextReflowActivity.class, intent).setup().get();
        idle();
        assertEquals("read me aloud", text(reflow, R.id.tv_text_content).trim());

        // The reflow screen asks for a voice data check, and answering CHECK_VOICE_DATA_PASS lets
        // it go on.
        ShadowActivity.IntentForResult check = shadowOf(reflow).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(reflow).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        idle();
        reflow.findViewById(R.id.text_reflow_floatactionbutton).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The text sent for synthesis carries a trailing space after the page text.
        assertEquals("read me aloud ", shadowOf(tts).getLastSynthesizeToFileText());
        File spoken = shadowOf(tts).getLastSynthesizeToFile();
        // The synthesized file is registered with the MediaPlayer shadow as a 1000 ms medium.
        // onDone is then called with the file's name as the utterance id, after which the service
        // is expected to be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(spoken.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(tts).getUtteranceProgressListener().onDone(spoken.getName());
        idle();
        assertTrue(service.isPlaying());

        Thread.sleep(410);   // the screen drops a tap within 400 ms of the last one
        // After the wait, the background button opens a dialog. Choosing sepia gives the content
        // layout a ColorDrawable of color_sepia_circle.
        reflow.findViewById(R.id.text_reflow_bgc).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.text_reflow_setting_radio_sepia)).setChecked(true);
        assertEquals(app.getResources().getColor(R.color.color_sepia_circle),
                ((ColorDrawable) reflow.findViewById(R.id.text_reflow_content_layout).getBackground()).getColor());
    }

    // ------------------------------------------------------------------ C10 links, forms, text selection

    @Test
    public void linksFormsAndTextSelectionWork() throws Exception {
        File file = pdf("form.pdf", null, "link here", "form page");
        // Adds two things with PDFBox. On page 0, a link whose rectangle 0, 0, 100, 100 leads to
        // page 1. On page 1, a text field named name whose widget sits at 150, 200, 120 wide and
        // 30 high, with Helvetica as the form's default font.
        try (PDDocument doc = PDDocument.load(java.nio.file.Files.readAllBytes(file.toPath()))) {
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(0, 0, 100, 100));
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(doc.getPage(1));
            PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(dest);
            link.setAction(goTo);
            doc.getPage(0).getAnnotations().add(link);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(150, 200, 120, 30));
            widget.setPage(doc.getPage(1));
            doc.getPage(1).getAnnotations().add(widget);
            form.getFields().add(field);
            doc.save(file);
        }
        Reader r = openReader(file, true);
        // a long press on a word selects it; its menu copies it
        PointF word = at(40, 42);
        long t = SystemClock.uptimeMillis();
        readerView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, word.x, word.y, 0));
        // The main looper is advanced by one second while the finger stays down, so the long-press
        // timer fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        readerView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, word.x, word.y, 0));
        idle();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // Steps down through single-child groups to reach the row of menu items, whose first item
        // copies the selection.
        while (menu.getChildCount() == 1 && menu.getChildAt(0) instanceof ViewGroup) {
            menu = (ViewGroup) menu.getChildAt(0);
        }
        menu.getChildAt(0).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold text containing link, the first word on the first page.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("link"));

        // at(50, 350) is 50 units above the page bottom, inside the link rectangle, which spans 0
        // to 100 on both axes.
        PointF onLink = at(50, 350);
        tap(readerView(), onLink);
        assertEquals("2 / 2", text(r, R.id.id_reader_page_num));
        assertTrue(TestPdfs.waitFor(() -> TestPdfs.shownPage(readerView()) != null));
        // The field spans y 200 to 230 from the bottom, which is 170 to 200 from the top of the
        // 400-unit page, and x 150 to 270. at(210, 185) is therefore its middle.
        tap(readerView(), at(210, 185));
        EditText input = null;
        // The last EditText found under the reader view is the one used.
        for (View v : allViews(readerView())) {
            if (v instanceof EditText) {
                input = (EditText) v;
            }
        }
        input.setText("Ann");
        // IME_ACTION_DONE commits the typed value, which is then read back from the saved form
        // field.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        closeReader();
        try (PDDocument doc = PDDocument.load(file)) {
            assertEquals("Ann", doc.getDocumentCatalog().getAcroForm().getField("name").getValueAsString());
        }
    }

    // ------------------------------------------------------------------ C11 signature, C12 stamps

    @Test
    public void drawnSignatureIsPlacedAndSaved() throws Exception {
        File file = pdf("sign.pdf", null, "sign here");
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_signature).performClick();
        // The signature editor is started for a result, and its result is passed back to the
        // reader with receiveResult.
        Intent ask = shadowOf(r).getNextStartedActivityForResult().intent;
        SignatureEditActivity sign = Robolectric.buildActivity(SignatureEditActivity.class, ask).setup().get();
        drag(sign.findViewById(R.id.id_edit_sign_edit_view), new PointF(40, 60), new PointF(200, 140));
        sign.findViewById(R.id.id_edit_sign_done).performClick();
        // The editor returns the path of the image it saved, which must exist as a file.
        String image = shadowOf(sign).getResultIntent().getStringExtra("saveSignPicturePath");
        assertTrue(new File(image).isFile());
        shadowOf(r).receiveResult(ask, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertTrue(TestPdfs.waitFor(() -> allViews(readerView()).stream().anyMatch(v -> v instanceof KMPDFSignatureAnnotView)));
        r.findViewById(R.id.id_reader_annot_done).performClick();
        closeReader();
        // The signature is saved as a rubber stamp named Signature.
        assertEquals(Arrays.asList("Stamp:Signature"), annotationTypes(file, 0));
    }

    @Test
    public void aCancelledPhotoPickKeepsTheDrawnSignature() throws Exception {
        Reader r = openReader(pdf("sign-cancel.pdf", null, "sign here"), true);
        r.findViewById(R.id.id_reader_signature).performClick();
        SignatureEditActivity sign = Robolectric.buildActivity(SignatureEditActivity.class,
                shadowOf(r).getNextStartedActivityForResult().intent).setup().get();
        // the user looks into the album before drawing and again after it, and picks nothing
        cancelPhotoPick(sign);
        drag(sign.findViewById(R.id.id_edit_sign_edit_view), new PointF(40, 60), new PointF(200, 140));
        cancelPhotoPick(sign);
        sign.findViewById(R.id.id_edit_sign_done).performClick();
        String image = shadowOf(sign).getResultIntent().getStringExtra("saveSignPicturePath");
        assertTrue("the drawn signature is saved", new File(image).isFile());
    }

    /** The signature editor's photo button, the album, and back without a picture. */
    void cancelPhotoPick(SignatureEditActivity sign) throws Exception {
        sign.findViewById(R.id.id_edit_sign_choosePhoto).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_picture_selector_pick_picture).performClick();
        // The album request is answered with RESULT_CANCELED and no data.
        shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void standardTextAndImageStampsArePlacedAndSaved() throws Exception {
        File file = pdf("stamps.pdf", null, "stamps");
        File photo = new File(StoragePaths.getAppDirectory(), "photo.png");
        // A 40 by 30 PNG written to the app directory serves as the picture to pick.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(picture, "png", photo);
        Reader r = openReader(file, true);

        r.findViewById(R.id.id_reader_stamp).performClick();
        StampAnnotActivity stamps = Robolectric.buildActivity(StampAnnotActivity.class, next()).setup().get();
        RecyclerView standard = stamps.findViewById(R.id.id_stamp_standard_recycleView);
        assertTrue(TestPdfs.waitFor(() -> standard.getChildCount() > 0));
        // The first standard stamp is clicked, and the stamp screen closes at once.
        standard.getChildAt(0).performClick();
        assertTrue(stamps.isFinishing());

        r.findViewById(R.id.id_reader_stamp).performClick();
        StampAnnotActivity custom = Robolectric.buildActivity(StampAnnotActivity.class, next()).setup().get();
        ((TabLayout) custom.findViewById(R.id.id_stamp_menu_tabLayout)).getTabAt(1).select();
        custom.findViewById(R.id.id_stamp_floating_button_add).performClick();
        custom.findViewById(R.id.id_stamp_floating_button_text).performClick();
        TextStampCreateActivity create = Robolectric.buildActivity(TextStampCreateActivity.class, next()).setup().get();
        ((EditText) create.findViewById(R.id.id_text_stamp_content)).setText("CHECKED");
        create.findViewById(R.id.id_text_stamp_done).performClick();
        RecyclerView texts = custom.findViewById(R.id.id_stamp_add_text_recycleView);
        // The new text stamp appears as the only row and is clicked to place it.
        assertTrue(TestPdfs.waitFor(() -> texts.getChildCount() == 1));
        texts.getChildAt(0).performClick();

        r.findViewById(R.id.id_reader_stamp).performClick();
        StampAnnotActivity images = Robolectric.buildActivity(StampAnnotActivity.class, next()).setup().get();
        ((TabLayout) images.findViewById(R.id.id_stamp_menu_tabLayout)).getTabAt(1).select();
        images.findViewById(R.id.id_stamp_floating_button_add).performClick();
        images.findViewById(R.id.id_stamp_floating_button_image).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_picture_selector_pick_picture).performClick();
        ShadowActivity.IntentForResult album = shadowOf(images).getNextStartedActivityForResult();
        // The album is answered with the PNG's file URI.
        shadowOf(images).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RecyclerView pictures = images.findViewById(R.id.id_stamp_add_image_recycleView);
        assertTrue(TestPdfs.waitFor(() -> pictures.getChildCount() == 1));
        pictures.getChildAt(0).performClick();
        assertTrue(TestPdfs.waitFor(images::isFinishing));
        r.findViewById(R.id.id_reader_annot_done).performClick();
        closeReader();
        List<String> saved = annotationTypes(file, 0);
        // Three stamps are saved in the order they were placed. The standard one's name is not
        // checked.
        assertEquals(3, saved.size());
        assertEquals("Stamp:CHECKED", saved.get(1));
        assertEquals("Stamp:Image", saved.get(2));
    }

    @Test
    public void aCancelledStampDragLeavesTheStampWhereTheMoveLeftIt() throws Exception {
        Reader r = openReader(pdf("stamp-cancel.pdf", null, "stamp"), true);
        r.findViewById(R.id.id_reader_stamp).performClick();
        StampAnnotActivity stamps = Robolectric.buildActivity(StampAnnotActivity.class, next()).setup().get();
        RecyclerView standard = stamps.findViewById(R.id.id_stamp_standard_recycleView);
        assertTrue(TestPdfs.waitFor(() -> standard.getChildCount() > 0));
        standard.getChildAt(0).performClick();
        assertTrue(TestPdfs.waitFor(() -> allViews(readerView()).stream().anyMatch(v -> v instanceof KMPDFStampView)));
        // The stamp's starting position is recorded; x and y are its centre in its own
        // coordinates.
        View stamp = allViews(readerView()).stream().filter(v -> v instanceof KMPDFStampView).findFirst().get();
        int left = stamp.getLeft(), top = stamp.getTop();
        float x = stamp.getWidth() / 2f, y = stamp.getHeight() / 2f;
        // the drag is taken over (cancelled) after one move of 30, 20 px
        long t = SystemClock.uptimeMillis();
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
        idle();
        // The gesture ends with CANCEL after one move of 30, 20 px, and the stamp must stay moved
        // by exactly that.
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, x + 30, y + 20, 0));
        assertEquals(left + 30, stamp.getLeft());
        // Two further layout passes must not put the stamp back.
        for (int i = 0; i < 2; i++) {
            stamp.requestLayout();
            idle();
        }
        assertEquals("later layout passes leave the stamp in place", left + 30, stamp.getLeft());
        assertEquals(top + 20, stamp.getTop());
    }

    // ------------------------------------------------------------------ C13 page edit

    @Test
    public void pageEditMovesRotatesDeletesAndGoesToAPage() throws Exception {
        payingMember();
        File file = pdf("pages.pdf", null, "one", "two", "three");
        Reader r = openReader(file, true);
        r.findViewById(R.id.id_reader_edit_page).performClick();
        EditPageActivity edit = Robolectric.buildActivity(EditPageActivity.class, next()).setup().get();
        RecyclerView grid = edit.findViewById(R.id.id_edit_page_recyclerView);
        // a long press picks page three up; it is dropped on page two's place
        assertTrue(TestPdfs.waitFor(() -> grid.getChildCount() == 3));
        View from = grid.getChildAt(2), to = grid.getChildAt(1);
        PointF a = new PointF(from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f);
        PointF b = new PointF(to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        // One second with the finger down makes this a long press. Ten moves 20 ms apart then
        // slide it to page two's x while keeping y, and the up comes at 1300 ms, after the last
        // move at 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 20, MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 10, a.y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, b.x, b.y, 0));
        idle();

        // After the move the order is one, three, two. In edit mode, tapping 0 selects one, and
        // rotate turns it. Tapping 0 again clears it, tapping 2 selects two, and delete removes
        // two, leaving two pages. Had page one stayed selected, the count would be 1 rather than
        // 2.
        shadowOf(edit).clickMenuItem(R.id.edit_menu_edit);
        tap(grid, 0);
        edit.findViewById(R.id.id_edit_page_function_rotate).performClick();
        tap(grid, 0);
        tap(grid, 2);
        edit.findViewById(R.id.id_edit_page_function_delete).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Back leaves edit mode, so the tap on position 1 opens that page in the reader, shown as
        // 2 / 2.
        edit.onBackPressed();
        tap(grid, 1);
        assertTrue(edit.isFinishing());
        assertEquals("2 / 2", text(r, R.id.id_reader_page_num));
        closeReader();
        assertArrayEquals(new String[]{"one", "three"}, TestPdfs.pageTexts(file));
        try (PDDocument doc = PDDocument.load(file)) {
            // Only the first page, one, carries the 90 degree turn.
            assertEquals(90, doc.getPage(0).getRotation());
            assertEquals(0, doc.getPage(1).getRotation());
        }
    }

    @Test
    public void aPageDraggedAfterADropInPlaceMovesFromItsOwnPlace() throws Exception {
        payingMember();
        File file = pdf("replace.pdf", null, "one", "two", "three");
        openReader(file, true).findViewById(R.id.id_reader_edit_page).performClick();
        EditPageActivity edit = Robolectric.buildActivity(EditPageActivity.class, next()).setup().get();
        RecyclerView grid = edit.findViewById(R.id.id_edit_page_recyclerView);
        assertTrue(TestPdfs.waitFor(() -> grid.getChildCount() == 3));
        // page one is picked up and let go where it was; then page three is dropped on page two's place
        longPressDrag(grid, 0, 0);
        longPressDrag(grid, 2, 1);
        closeReader();
        assertArrayEquals(new String[]{"one", "three", "two"}, TestPdfs.pageTexts(file));
    }

    /** A long press on the grid's item at from, dragged onto the item at to and let go. */
    static void longPressDrag(RecyclerView grid, int from, int to) {
        // Both holders must already be laid out; a position that is not on screen would give null
        // here.
        View a = grid.findViewHolderForAdapterPosition(from).itemView, b = grid.findViewHolderForAdapterPosition(to).itemView;
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The same gesture as in the page-edit test: one second down, ten moves 20 ms apart from
        // centre to centre, and the up at 1300 ms. The final second of looper time lets the drop
        // finish.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 20, MotionEvent.ACTION_MOVE,
                    ax + (bx - ax) * i / 10, ay + (by - ay) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, bx, by, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ------------------------------------------------------------------ C14 split

    @Test
    public void splitExportsTheChosenPagesAndKeepsTheHistory() throws Exception {
        payingMember();
        File file = pdf("book.pdf", null, "a", "b", "c");
        // The split editor is opened as if from the file chooser, with the file's path in
        // filePath.
        Intent intent = new Intent(app, SplitEditor.class).putExtra("filePath", file.getPath()).putExtra("from", "choose");
        EditPageActivity edit = Robolectric.buildActivity(SplitEditor.class, intent).setup().get();
        RecyclerView grid = edit.findViewById(R.id.id_edit_page_recyclerView);
        // Pages a and c are selected for export.
        tap(grid, 0);
        tap(grid, 2);
        edit.findViewById(R.id.id_edit_page_export).performClick();
        PdfExportPathActivity path = Robolectric.buildActivity(PdfExportPathActivity.class, next()).setup().get();
        ((EditText) path.findViewById(R.id.id_pdf_export_filename)).setText("parts");
        path.findViewById(R.id.id_pdf_export_ok).performClick();
        assertTrue(TestPdfs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent result = next();
        assertEquals(PdfExportResultActivity.class.getName(), result.getComponent().getClassName());
        // The export is written to the export directory under the typed name plus .pdf.
        File out = new File(StoragePaths.getExportDirectory(), "parts.pdf");
        assertArrayEquals(new String[]{"a", "c"}, TestPdfs.pageTexts(out));

        // The result screen is built, and 300 ms pass before the history screen opens; the history
        // must list parts.pdf.
        Robolectric.buildActivity(PdfExportResultActivity.class, result).setup();
        Thread.sleep(300);
        PdfSplitActivity history = Robolectric.buildActivity(PdfSplitActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.id_fc_recycler);
        assertTrue(TestPdfs.waitFor(() -> texts(rows).contains("parts.pdf")));
    }

    // ------------------------------------------------------------------ C15 merge

    @Test
    public void mergeJoinsTwoPdfsAndKeepsTheHistory() throws Exception {
        // The merge output is named both and must hold the two files' pages in the order they were
        // chosen.
        mergeInto("both", pdf("first.pdf", null, "first"), pdf("second.pdf", null, "second"));
        assertTrue(TestPdfs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent result = next();
        assertEquals(PdfMergeResultActivity.class.getName(), result.getComponent().getClassName());
        assertArrayEquals(new String[]{"first", "second"}, TestPdfs.pageTexts(new File(StoragePaths.getExportDirectory(), "both.pdf")));

        // The result screen is built before the history check, which expects both.pdf.
        Robolectric.buildActivity(PdfMergeResultActivity.class, result).setup();
        PdfMergeHostoryActivity history = Robolectric.buildActivity(PdfMergeHostoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.id_fc_recycler);
        assertTrue(TestPdfs.waitFor(() -> texts(rows).contains("both.pdf")));
    }

    @Test
    public void aFailedMergeKeepsTheFileItWouldReplace() throws Exception {
        // An existing both.pdf with one page, kept, is written first, and its bytes are kept for
        // comparison.
        File out = TestPdfs.make(new File(StoragePaths.getExportDirectory(), "both.pdf"), null, "kept");
        byte[] kept = java.nio.file.Files.readAllBytes(out.toPath());
        File notes = new File(StoragePaths.getAppDirectory(), "notes.pdf");
        // notes.pdf holds plain text, not a PDF, so the merge cannot read it.
        java.nio.file.Files.write(notes.toPath(), "plain notes, not a PDF".getBytes());
        PdfMergePathActivity path = mergeInto("both", pdf("first.pdf", null, "first"), notes);
        // Here a confirm dialog is answered before the merge runs.
        confirm(path.getSupportFragmentManager(), "ConfirmDialogHelper.confirm", 0, null);
        assertTrue(TestPdfs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("the merge failed", "", next().getStringExtra("savePath"));
        assertTrue("the existing file is kept", out.isFile());
        // The earlier file must be byte for byte unchanged.
        assertArrayEquals(kept, java.nio.file.Files.readAllBytes(out.toPath()));
    }

    /** The merge tool's file chooser with these files chosen, then the output screen with this name confirmed. */
    PdfMergePathActivity mergeInto(String name, File... files) {
        // The chooser is opened in pdf_merge mode and handed the files through onResult, as if
        // they had been picked. The next started screen is the output path screen, where the name
        // is typed and confirmed.
        ChooseFilesActivity choose = Robolectric.buildActivity(ChooseFilesActivity.class,
                new Intent(app, ChooseFilesActivity.class).putExtra("TYPE", "pdf_merge")).setup().get();
        List<LocalFileBean> chosen = new ArrayList<>();
        for (File f : files) {
            // Each file becomes a LocalFileBean carrying its path and name.
            LocalFileBean bean = new LocalFileBean();
            bean.setAbsolutePath(f.getPath());
            bean.setFileName(f.getName());
            chosen.add(bean);
        }
        choose.onResult(chosen);
        PdfMergePathActivity path = Robolectric.buildActivity(PdfMergePathActivity.class, next()).setup().get();
        ((EditText) path.findViewById(R.id.id_pdf_export_filename)).setText(name);
        path.findViewById(R.id.id_pdf_export_ok).performClick();
        return path;
    }
}
