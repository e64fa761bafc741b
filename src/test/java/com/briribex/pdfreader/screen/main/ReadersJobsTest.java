/*
 * Robolectric tests that open the TXT, spoken-TXT, HTML, image, photo-album and video screens the
 * way the file list does, then follow each flow through the screens it starts. The last test
 * checks directly how the TXT page view splits a file into pages. The static helpers write
 * fixtures under external storage, open a screen with the file path as intent data, send touches
 * and step the main looper. next(Activity) hands the intent one screen started to the next build.
 * freshProcess clears static singletons before each test. Lists that fill after setup are polled
 * with waitFor before any row is clicked.
 */
package com.briribex.pdfreader.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.service.MediaPlayService;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.screen.activity.ImgActivity;
import com.briribex.pdfreader.screen.main.model.TxtBookMarkInfo;
import com.briribex.pdfreader.screen.main.model.TypePhotosFolderInfo;
import com.briribex.pdfreader.screen.main.model.TypeVideoFolderInfo;
import com.briribex.pdfreader.screen.main.ui.HtmlReaderActivity;
import com.briribex.pdfreader.screen.main.ui.PhotosBrowseActivity;
import com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.screen.main.ui.TypeImgFolderActivity;
import com.briribex.pdfreader.screen.main.ui.VideoActivity;
import com.briribex.pdfreader.screen.main.ui.VideoFolderActivity;
import com.briribex.pdfreader.screen.main.ui.ViewPagerPhotosActivity;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.widget.ReadView.ReadView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The other readers (D1..D6), each opened as the file list opens it, and the TXT paginator's rules. */
@RunWith(RobolectricTestRunner.class)
public class ReadersJobsTest {

    @Before
    public void freshProcess() {
        // The EventBus singletons and the cached directory fields are static, so they live across
        // tests in the same JVM. Setting them to null by reflection keeps values from an earlier
        // test from reaching the next one.
        ReflectionHelpers.setStaticField(EventBusHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        for (String f : new String[]{"preferences", "filesDir", "dataDir", "scanProjectsDir", "tempProjectsDir", "thumbnailDir"}) {
            ReflectionHelpers.setStaticField(AppDirectories.class, f, null);
        }
    }

    static File write(String name, byte[] data) throws Exception {
        // A relative name such as books/novel.txt lands under external storage. The parent folder
        // is made first because Files.write does not create directories, and by default it
        // overwrites an existing file.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static File book(String name, int lines) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= lines; i++) sb.append("Line ").append(i).append(" of the book\n");
        return write(name, sb.toString().getBytes("UTF-8"));
    }

    static File picture(String name, int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is blank and is always compressed as JPEG at quality 90, whatever the name's
        // extension. So b.png holds JPEG bytes.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return write(name, out.toByteArray());
    }

    /** How the file list opens a file: its path as the intent data. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, File file) {
        return Robolectric.buildActivity(screen, new Intent().setData(Uri.parse(file.getAbsolutePath()))).setup();
    }

    static void tap(View v, float xFraction) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at y 10 and x at the given fraction of the width. With a
        // 480-pixel view, 0.9 gives x 432 and 0.1 gives 48. These are the right and left sides the
        // TXT test uses to turn forward and back.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * xFraction, 10, 0));
    }

    static String firstLine(ReadView page) {
        // The first row of the current page is trimmed so that spaces around it do not affect
        // comparisons with book lines.
        return page.getCurrentPageContent().get(0).trim();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Each round sleeps 20 ms of real time so other threads can run, then advances the main
        // looper by 20 ms. After at most 300 rounds, about 6 seconds, the final check fails with
        // "timed out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("a screen was started", i);
        return i;
    }

    @Test
    public void d1TxtReaderTurnsPagesKeepsBookmarksAndFontAndReopensWhereLeft() throws Exception {
        File txt = book("books/novel.txt", 200);
        ActivityController<TxtReaderActivity> c = open(TxtReaderActivity.class, txt);
        TxtReaderActivity a = c.get();
        // The page view is the first child of the content container.
        ReadView page = (ReadView) ((ViewGroup) a.findViewById(R.id.txt_reader_content)).getChildAt(0);
        assertEquals("Line 1 of the book", firstLine(page));
        int rows = page.getCurrentPageContent().size();
        tap(page, 0.9f);
        assertEquals("Line " + (rows + 1) + " of the book", firstLine(page));

        a.findViewById(R.id.txt_reader_add_bookmark).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<TxtBookMarkInfo> marks = LitePal.findAll(TxtBookMarkInfo.class);
        assertEquals(1, marks.size());
        // The mark stores the file name and the name of its parent folder, here "books".
        assertEquals("novel.txt", marks.get(0).getTxtName());
        assertEquals("books", marks.get(0).getParentFile());

        // A tap in the left tenth goes back to page 1, so the bookmark jump can be seen.
        tap(page, 0.1f);
        assertEquals("Line 1 of the book", firstLine(page));
        a.findViewById(R.id.txt_reader_bookmark).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.txt_bookmark_list);
        // The list's adapter is a wrapper, so the row is built from the inner adapter. Its name
        // text must equal the stored currentStr.
        View row = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals(marks.get(0).getCurrentStr(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals("the bookmark opens the page it was set on", "Line " + (rows + 1) + " of the book", firstLine(page));

        a.findViewById(R.id.txt_reader_size).performClick();
        ViewGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.txt_font_quantityview);
        // Child 2 of the size control is clicked 20 times. The test then expects size 80, fewer
        // rows per page, and the same first line, so reflowing keeps the reading position.
        for (int i = 0; i < 20; i++) sizes.getChildAt(2).performClick();
        assertEquals(80, page.getFont_size());
        assertTrue(page.getCurrentPageContent().size() < rows);
        assertEquals("Line " + (rows + 1) + " of the book", firstLine(page));

        // The screen is destroyed and the same file opened again, to check that font size and page
        // survive the screen.
        c.pause().stop().destroy();
        TxtReaderActivity again = open(TxtReaderActivity.class, txt).get();
        ReadView reopened = (ReadView) ((ViewGroup) again.findViewById(R.id.txt_reader_content)).getChildAt(0);
        assertEquals(80, reopened.getFont_size());
        assertEquals("Line " + (rows + 1) + " of the book", firstLine(reopened));
    }

    @Test
    public void d1TxtReaderShowsHowFarThePageIsWhereTheDecimalMarkIsAComma() throws Exception {
        Locale before = Locale.getDefault();
        // Germany writes decimals with a comma. The old default is restored in finally so later
        // tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            TxtReaderActivity a = open(TxtReaderActivity.class, book("books/komma.txt", 200)).get();
            ReadView page = (ReadView) ((ViewGroup) a.findViewById(R.id.txt_reader_content)).getChildAt(0);
            // the page footer's percentage of the book read, as in any other locale
            assertEquals(page.getCurrentPosition() * 100 / page.getTotalPosition(), page.getCurrent_percent(), 0.05f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void d2TxtReaderReadsTheSentencesAloudOneAfterAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File txt = book("books/speak.txt", 30);
        // the system binds the player service the screen asks for
        MediaPlayService service = Robolectric.buildService(MediaPlayService.class).create().get();
        // The created service's binder is registered for that component, so the screen's
        // bindService call connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayService.class), service.onBind(null));
        TxtNewStyleReaderActivity a = open(TxtNewStyleReaderActivity.class, txt).get();
        ShadowLooper.idleMainLooper();
        // the TTS engine answers the voice data check
        ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.intent.getAction());
        // The check intent is answered with CHECK_VOICE_DATA_PASS. After idling, the screen's
        // TextToSpeech is the last instance made, and its shadow is used from here on.
        shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        ShadowLooper.idleMainLooper();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // The setup button opens the reading dialog. Its root view holds the switch and the read
        // button.
        a.findViewById(R.id.text_txt_new_setup).performClick();
        View speak = ShadowDialog.getLatestDialog().findViewById(R.id.textreflow_read).getRootView();
        ((android.widget.CompoundButton) speak.findViewById(R.id.textreflow_switchbutton)).setChecked(true);
        speak.findViewById(R.id.textreflow_read).performClick();
        ShadowLooper.idleMainLooper();
        File first = engine.getLastSynthesizeToFile();
        assertEquals("Line 1 of the book", engine.getLastSynthesizeToFileText().trim());
        assertEquals("Line 1 of the book", new String(Files.readAllBytes(first.toPath()), "UTF-8").trim());

        // The file's name is passed as the utterance id, so the screen is expected to tag each
        // synthesis with the name of its file.
        engine.getUtteranceProgressListener().onDone(first.getName());   // the engine finishes the file
        ShadowLooper.idleMainLooper();
        MediaPlayer player = MediaPlayService.player;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(first.getAbsolutePath()), shadowOf(player).getDataSource());
        File second = engine.getLastSynthesizeToFile();
        assertEquals("Line 2 of the book", engine.getLastSynthesizeToFileText().trim());
        engine.getUtteranceProgressListener().onDone(second.getName());

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);   // sentence 1 (a second long) ends; reading goes on
        assertEquals(DataSource.toDataSource(second.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals("Line 3 of the book", engine.getLastSynthesizeToFileText().trim());

        // paused, a page turned with the button is the page read next
        speak.findViewById(R.id.textreflow_read).performClick();
        ShadowLooper.idleMainLooper();
        // The next button turns the page while reading is paused. The first row of the new page is
        // read from the view inside layout_text_content.
        a.findViewById(R.id.text_txt_next).performClick();
        String shown = firstLine((ReadView) ((ViewGroup) a.findViewById(R.id.layout_text_content)).getChildAt(0));
        // Pressing read again must synthesize that shown row rather than the sentence that came
        // next before the pause, and play it once done.
        speak.findViewById(R.id.textreflow_read).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(shown, engine.getLastSynthesizeToFileText().trim());
        File turned = engine.getLastSynthesizeToFile();
        engine.getUtteranceProgressListener().onDone(turned.getName());
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(turned.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void d3HtmlReaderLoadsTheLocalPage() throws Exception {
        File html = write("web/page.html", "<html><body>hello</body></html>".getBytes("UTF-8"));
        HtmlReaderActivity a = open(HtmlReaderActivity.class, html).get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals("file://" + html.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void d4ImageViewerShowsTheImageScaledToTheScreen() throws Exception {
        File jpg = picture("DCIM/big.jpg", 2000, 1000);
        ImgActivity a = open(ImgActivity.class, jpg).get();
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.img1)).getDrawable()).getBitmap();
        // The ratio uses integer division, so 2000 by 1000 gives 2, and any shown width from twice
        // the height up to just under three times passes. The width must also fall below the
        // original 2000.
        assertEquals(2, shown.getWidth() / shown.getHeight());
        assertTrue(shown.getWidth() < 2000);
    }

    @Test
    public void d5PhotoAlbumsFolderThenPhotosThenPager() throws Exception {
        // a.jpg and b.png are pictures and notes.txt is not. The album info says 2, the picture
        // count, and names a.jpg as its first image.
        File a1 = picture("Pictures/Holiday/a.jpg", 60, 40);
        picture("Pictures/Holiday/b.png", 60, 40);
        write("Pictures/Holiday/notes.txt", new byte[1]);
        TypePhotosFolderInfo holiday = new TypePhotosFolderInfo();
        holiday.setDir(a1.getParent());
        holiday.setFirstImagePath(a1.getPath());
        holiday.setCount(2);
        // Albums are handed over under "photos" as an ArrayList, which putExtra takes as
        // Serializable.
        Intent intent = new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(holiday)));
        TypeImgFolderActivity folders = Robolectric.buildActivity(TypeImgFolderActivity.class, intent).setup().get();
        RecyclerView grid = ((com.briribex.pdfreader.widget.pullToRefreshRecyclerView.PullToRefreshRecyclerView)
                folders.findViewById(R.id.documentfold_recycleview)).getRecyclerView();
        TextView name = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_photos_collection_name);
        // The label is the folder's last path part followed by the count in parentheses.
        assertEquals("Holiday(2)", name.getText().toString());
        name.performClick();

        PhotosBrowseActivity photos = Robolectric.buildActivity(PhotosBrowseActivity.class, next(folders)).setup().get();
        RecyclerView photoGrid = ((com.briribex.pdfreader.widget.pullToRefreshRecyclerView.PullToRefreshRecyclerView)
                photos.findViewById(R.id.documentfold_recycleview)).getRecyclerView();
        // The photo grid fills after setup, so the test waits for exactly two items, which means
        // notes.txt is not listed. It then runs another second of main looper work before
        // clicking.
        waitFor(() -> photoGrid.getAdapter() != null && photoGrid.getAdapter().getItemCount() == 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping position 1 opens the pager on the second photo, which the label shows 1-based as
        // "2/2".
        photoGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_item_image).performClick();

        ViewPagerPhotosActivity pager = Robolectric.buildActivity(ViewPagerPhotosActivity.class, next(photos)).setup().get();
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.id_photos_pager)).getText().toString());
        android.support.v4.view.ViewPager vp = pager.findViewById(R.id.id_photos_vp);
        // Moving to item 0 must update the label to "1/2".
        vp.setCurrentItem(0);
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.id_photos_pager)).getText().toString());
    }

    @Test
    public void d6VideosFolderThenListThenThePlayer() throws Exception {
        // clip.mp4 and cover.jpg are 16-byte files. The list below must show one entry, so the jpg
        // is left out.
        File clip = write("Movies/Trip/clip.mp4", new byte[16]);
        write("Movies/Trip/cover.jpg", new byte[16]);
        TypeVideoFolderInfo trip = new TypeVideoFolderInfo();
        trip.setDir(clip.getParent());
        trip.setFirstImagePath(clip.getPath());
        trip.setCount(1);
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class,
                new Intent().putExtra("vedios", new ArrayList<>(Arrays.asList(trip)))).setup().get();
        RecyclerView grid = folders.findViewById(R.id.videofold_recycleview);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, next(folders)).setup().get();
        RecyclerView list = videos.findViewById(R.id.video_recycleview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = next(videos);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("clip.mp4"));
    }

    // ------------------------------------------------------------------ the TXT paginator's rules

    @Test
    public void paginatorPagesCoverTheFileWithoutGapsAndTurnBackToTheSameBreaks() throws Exception {
        // short lines, a line longer than a row (wrapped), and a multi-byte line
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 23; i++) {
            sb.append(i % 7 == 0 ? "A long line that is much wider than one row of the page, number " + i : "Short " + i).append("\r\n");
        }
        // The last line has no line end and closes with two characters of three UTF-8 bytes each,
        // so byte offsets and character counts differ.
        sb.append("Fin \u4e2d\u6587");
        byte[] bytes = sb.toString().getBytes("UTF-8");
        File txt = write("books/rules.txt", bytes);
        // The view is built directly on a bare Activity, so paging is checked without a reader
        // screen.
        ReadView view = new ReadView(Robolectric.buildActivity(Activity.class).setup().get(), txt.getPath(), null);

        List<Integer> starts = new ArrayList<>();
        StringBuilder shown = new StringBuilder();
        // guard caps the walk. The loop leaves once guard was already above 100, which is at most
        // 102 pages, so a paginator that stops moving cannot loop forever.
        int guard = 0;
        while (true) {
            starts.add((int) view.getPageStart());
            for (String row : view.getCurrentPageContent()) shown.append(row);
            // Positions are byte offsets, as the comparison with bytes.length shows. The last page
            // is the one whose end reaches the byte length.
            if (view.getCurrentPosition() >= bytes.length || guard++ > 100) break;
            int end = (int) view.getCurrentPosition();
            view.nextPage();
            assertEquals("each page starts where the last one ended", end, (int) view.getPageStart());
        }
        assertTrue("more than one page", starts.size() > 2);
        // Rows carry no line ends. Joined, they must equal the text with each \r\n shown as two
        // spaces, so no byte is skipped or repeated between pages.
        assertEquals(new String(bytes, "UTF-8").replace("\r\n", "  "), shown.toString());

        // The walk back starts from the second-last page. With starts 0, 90 and 170, the first
        // turn back from the page at 170 must give 90.
        for (int i = starts.size() - 2; i >= 0; i--) {
            view.previousPage();
            assertEquals("turning back lands on the same break", (int) starts.get(i), (int) view.getPageStart());
        }
        // One more turn on the first page must stay at 0.
        view.previousPage();
        assertEquals(0, (int) view.getPageStart());

        // a position inside a page opens the page that begins at the next row boundary, as the go-to dialog does
        view.setToPostion(starts.get(2) + 1);
        // With starts[2] at 120 and starts[3] at 180, position 121 must open a page that starts
        // above 120 and no later than 180.
        assertTrue(view.getPageStart() > starts.get(2) && view.getPageStart() <= starts.get(3));
    }
}
