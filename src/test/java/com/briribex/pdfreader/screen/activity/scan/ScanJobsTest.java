/*
 * Drives the scan flows end to end: each test opens a screen, clicks or touches its views, then
 * checks started intents, files in the app directories and rows in RecentAndScanDao. The screens
 * share MyApplication.scanProject as the current project, which freshDevice resets before every
 * test, together with static singletons cleared by reflection. The JpegCamera shadow gives the
 * camera a real JPEG, and MediaStoreProvider serves the gallery photos. answer runs a screen that
 * was started for a result and feeds its result back to the caller. waitFor alternates sleeping
 * with idling the main looper so that background work and its posts can finish.
 */
package com.briribex.pdfreader.screen.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.data.DatabaseHelper;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.person.takePhoto.view.PhotoPickerActivity;
import com.briribex.pdfreader.utils.IntentExtras;
import com.briribex.pdfreader.screen.home.view.activity.ScanFileListActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanFilePlanimegraphActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanGuidanceActivity;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.widget.CutImageView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import devserver.DevServer;

/** The scan jobs E1..E9, each from the screen the app opens for it to the files and rows it leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanJobsTest.JpegCamera.class)
public class ScanJobsTest {

    /** The camera device: Robolectric's camera hands out empty pictures, this one a JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so a test sets it before a picture is taken and every shadowed camera returns
         * the same bytes.
         */
        static byte[] picture;
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Delivers the JPEG synchronously to the jpeg callback; the shutter and raw callbacks
            // are never called.
            jpeg.onPictureTaken(picture, real);
        }
    }

    @BeforeClass
    public static void server() {
        // Started once for the whole class; the home screen talks to this server.
        DevServer.start();
    }

    /**
     * A fresh device for each test: Robolectric builds a new Application per test in one JVM, so the
     * process-wide singletons are dropped; camera and storage are granted; a new project is begun.
     */
    static void freshDevice() {
        // Clearing each class's static instance makes the next getInstance build against the new
        // test's Application instead of keeping objects tied to the previous one.
        for (Class<?> c : new Class<?>[]{RecentAndScanDao.class, DatabaseHelper.class, EventBusHelper.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // Dropping the default EventBus stops subscribers registered in an earlier test from
        // receiving this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // FileProvider caches its path strategies; an empty map makes it resolve them again
        // against the current app's directories.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // These cached directories and preferences are nulled so that AppDirectories computes them
        // again for the fresh Application.
        for (String f : new String[]{"preferences", "filesDir", "dataDir", "scanProjectsDir", "tempProjectsDir", "thumbnailDir"}) {
            ReflectionHelpers.setStaticField(AppDirectories.class, f, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without this feature flag the app would see a device with no camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        BitmapCache2.clearAll();
        // init(true) starts an empty project; the name "Scan1" is what e1 checks as a suffix and
        // e8 expects as the PDF file name.
        MyApplication.scanProject.init(true);
        MyApplication.scanProject.name = "Scan1";
    }

    @Before
    public void device() {
        freshDevice();
    }

    /** The home's server answers end with its screen, not in the next test. */
    @After
    public void closeScreens() {
        // Closes the screens opened through MemberLogin.open, so their server replies arrive while
        // they exist.
        MemberLogin.closeAll();
    }

    /**
     * Builds a uniform (120, 130, 140) picture at JPEG quality 90; e4 uses these channel values to
     * check the brightness filter.
     */
    static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(120, 130, 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A photo in the gallery. */
    static File photo(int w, int h) throws Exception {
        // nanoTime in the name gives every photo its own path, even when several are made in one
        // test.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), jpeg(w, h));
        return f;
    }

    /** A page added to the current project the way the gallery pick adds it. */
    static ScanProjectItemInfo addPage(int w, int h) throws Exception {
        // createProjectItem builds the page from the photo path; as e2 and e3 show, a picture
        // comes out 720 high (200×100 becomes 1440×720, 128×72 becomes 1280×720).
        ScanProjectItemInfo item = ImageTool.createProjectItem(photo(w, h).getPath());
        MyApplication.scanProject.list.add(item);
        // Keeps consecutive pages from being created in the same millisecond.
        Thread.sleep(2);
        return item;
    }

    /** A project saved as the browse screen saves it, with pages in list order. */
    static ScanProjectInfo savedProject(String name, int pages) throws Exception {
        MyApplication.scanProject.init(true);
        MyApplication.scanProject.name = name;
        // Page widths 128, 144, 160… make each page of a saved project a different image.
        for (int i = 0; i < pages; i++) addPage(128 + 16 * i, 72);
        PictureBrowseActivity pb = Robolectric.buildActivity(PictureBrowseActivity.class).setup().get();
        // Going back from the browse screen is what saves the project; idling the looper lets that
        // save run before the DAO is queried.
        pb.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The project is found by name because several projects can exist in one test.
        for (ScanProjectInfo p : RecentAndScanDao.getInstance().getScanProjects()) if (p.name.equals(name)) return p;
        throw new AssertionError("not saved: " + name);
    }

    /** Runs the screen a caller started for a result, lets the user act on it, and hands the answer back. */
    static Activity answer(Activity caller, Consumer<Activity> user) throws Exception {
        // getNextStartedActivityForResult removes the request, so each call handles the next
        // screen the caller started for a result.
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("a screen was started for a result", r);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(r.intent.getComponent().getClassName());
        // Built from the caller's own intent, so the screen gets the same extras.
        Activity screen = Robolectric.buildActivity(cls, r.intent).setup().get();
        user.accept(screen);
        // Runs the screen's posted work, such as setting a result and finishing, before the result
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Hands the screen's result code and data to the caller's onActivityResult, as if the
        // screen had closed.
        shadowOf(caller).receiveResult(r.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    static void waitFor(BooleanSupplier done) {
        // At most 400 rounds of a 20 ms sleep plus 20 ms of main-looper time; background threads
        // finish during the sleep and their posts to the main thread run in the looper step.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);   // lets background work run
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Checks once more after the loop, so running out of rounds fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and metaState is 0; the event goes through the view's
        // normal touch dispatch.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static int[] size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without loading the
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns the class name for an explicit intent, the action for an implicit one such as a
        // chooser, and null when nothing was started; the intent is consumed either way.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void e1ScanTileOpensTheGuideThenTheCamera() {
        // Idling for a second lets the home screen's server replies arrive before its tiles are
        // used.
        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);   // a user who waited
        RecyclerView tiles = main.findViewById(R.id.id_recyler);
        // The tile at position 1 of the home grid is the one that starts a scan.
        tiles.getChildAt(1).findViewById(R.id.ll_home_item_all).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanGuidanceActivity.class.getName(), guide.getComponent().getClassName());
        // The project name keeps "Scan1" as its last word after a space.
        assertTrue(MyApplication.scanProject.name.endsWith(" Scan1"));

        ScanGuidanceActivity g = Robolectric.buildActivity(ScanGuidanceActivity.class, guide).setup().get();
        g.findViewById(R.id.fab_scan_guidance).performClick();
        assertEquals(ScanActivity.class.getName(), started(g));
        // The guide screen finishes itself once it has started the camera screen.
        assertTrue(g.isFinishing());
    }

    @Test
    public void e2CaptureAndPickPagesThenGoToCrop() throws Exception {
        // A 64×48 picture, so the size and corner checks below have known numbers.
        JpegCamera.picture = jpeg(64, 48);
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) a.findViewById(R.id.sv_scan_)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so each callback is invoked by hand with a 320×400
        // surface.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 320, 400);
        }
        a.findViewById(R.id.bt_scan_take).performClick();
        ShadowLooper.idleMainLooper();
        TextView count = a.findViewById(R.id.tv_scan_take);
        // The counter shows how many pages the project holds after one shot.
        assertEquals("1", count.getText().toString());
        ScanProjectItemInfo shot = MyApplication.scanProject.list.get(0);
        assertArrayEquals(new int[]{64, 48}, size(new File(shot.path)));
        // The shot is stored at 64×48 with degree 90; its third corner sits at (48, 64), the size
        // with width and height swapped for the quarter turn.
        assertEquals(90, shot.degree);
        assertEquals(new PointF(48, 64), shot.pfsMdy[2]);

        // The gallery holds a single 200×100 photo.
        gallery(photo(200, 100));
        a.findViewById(R.id.bt_scan_gallery).performClick();
        // pick asks for one photo; with one photo in the gallery it ticks only that one.
        answer(a, picker -> pick(picker, 1));
        // The gallery page is added in the background, so the test waits until the counter reads
        // 2.
        waitFor(() -> "2".contentEquals(count.getText()));
        // 200×100 scaled to a height of 720 gives 1440×720.
        assertArrayEquals(new int[]{1440, 720}, size(new File(MyApplication.scanProject.list.get(1).path)));

        a.findViewById(R.id.bt_scan_done).performClick();
        assertEquals(PictureCutActivity.class.getName(), started(a));
    }

    static void assertArrayEquals(int[] expected, int[] actual) {
        // Comparing the toString forms gives a failure message that shows both arrays.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    @Test
    @Config(qualifiers = "land")
    public void e3InLandscapeTheSideButtonsAndThePageNumberReplaceTheTopBar() throws Exception {
        // Two pages, so the landscape page number reads "1/2".
        addPage(128, 72);
        addPage(128, 72);
        PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class).setup().get();
        // In landscape the top bar is not shown, while the side next button is.
        assertFalse(cut.findViewById(R.id.ll_pictureCut_top).isShown());
        assertTrue(cut.findViewById(R.id.bt_pictureCut_next1).isShown());
        TextView number = cut.findViewById(R.id.tv_pictureCut_1);
        assertTrue("the page number shows", number.isShown());
        assertEquals("1/2", number.getText().toString());
    }

    @Test
    public void e3DragACornerAndSaveTheCrop() throws Exception {
        ScanProjectItemInfo page = addPage(128, 72);
        PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class).setup().get();
        CutImageView view = (CutImageView) ((ImageSwitcher) cut.findViewById(R.id.is_pictureCut_)).getCurrentView();
        // initLayout fits the picture to the view before the corner's screen position is computed.
        view.initLayout();
        // the top-right corner sits at the right edge of the fitted image; drag it half way to the left
        float scale = (view.getWidth() - 40f) / 1280f;
        // The page is 1280×720 in page units, shown centred at scale; x is the image's right edge
        // and y its top edge, so (x, y) is the top-right corner.
        float x = (view.getWidth() + 1280 * scale) / 2, y = (view.getHeight() - 720 * scale) / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Moving 640×scale screen pixels to the left moves the corner 640 page units, from 1280 to
        // 640.
        touch(view, MotionEvent.ACTION_MOVE, x - 640 * scale, y);
        touch(view, MotionEvent.ACTION_UP, x - 640 * scale, y);
        assertEquals(640, page.pfsMdy[1].x, 2);

        cut.findViewById(R.id.bt_pictureCut_save).performClick();
        // Saving runs in the background and ends with the screen finishing, so the test waits for
        // that.
        waitFor(cut::isFinishing);
        Intent browse = shadowOf(cut).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browse screen is told that it was opened from the crop screen.
        assertTrue(browse.getBooleanExtra("PictureCutActivity", false));
        assertEquals(1, page.isCutMdy);
        // The crop is written next to the project pages as the photo's file name plus ".cut".
        File cutFile = new File(AppDirectories.getTempProjectsDir(), new File(page.path).getName() + ".cut");
        int[] s = size(cutFile);
        // top 640, bottom 1280: width 640*640/1280 = 320; right 963, left 720: height 720*720/963 = 538
        assertEquals(320, s[0], 2);
        assertEquals(538, s[1], 2);
    }

    @Test
    public void e4EffectThenOriginalThenBrightness() throws Exception {
        // A 1280×720 page, drawn in the uniform gray from jpeg.
        ScanProjectItemInfo page = addPage(1280, 720);
        PictureFxActivity fx = Robolectric.buildActivity(PictureFxActivity.class).setup().get();
        fx.findViewById(R.id.iv_pictureFx_grayscale).performClick();
        File effect = new File(AppDirectories.getTempProjectsDir(), new File(page.path).getName() + ".effect");
        // The grayscale effect writes "<photo name>.effect" in the background; after it typeMdy
        // reads 1282.
        waitFor(effect::exists);
        assertEquals(1282, page.typeMdy);
        fx.findViewById(R.id.iv_pictureFx_original).performClick();
        // Choosing the original deletes the effect file and typeMdy returns to 1280.
        waitFor(() -> !effect.exists());
        assertEquals(1280, page.typeMdy);

        ((SeekBar) fx.findViewById(R.id.sb_pictureFx_brightness)).setProgress(80);
        // Lets the seek bar's change reach the page before the values are read.
        ShadowLooper.idleMainLooper();
        assertEquals(80, page.brightness);
        // Only brightness changes; contrast stays at 50.
        assertEquals(50, page.contrast);
        assertEquals("80", ((TextView) fx.findViewById(R.id.tv_pictureFx_b)).getText().toString());
        // the page (120, 130, 140) is shown through the native filter at brightness 80 / 50 = 1.6
        android.support.v4.view.ViewPager pager = fx.findViewById(R.id.viewpager_pictureFx_);
        // The pager's last child is taken as the page on screen.
        ImageView shown = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        int p = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10);
        // Scaling by 1.6 takes red 120 to 192 and green 130 to 208, within 8 for JPEG noise.
        assertEquals(192, Color.red(p), 8);
        assertEquals(208, Color.green(p), 8);
        fx.findViewById(R.id.bt_pictureFx_apply).performClick();
        // Apply closes the effects screen.
        assertTrue(fx.isFinishing());
    }

    @Test
    public void e4BinarizeMakesTheDarkHalfBlackAndTheLightHalfWhite() throws Exception {
        // a dark half and a light half, the light one a little uneven (16-pixel squares) as paper is
        int[] twoTone = new int[1280 * 720];
        for (int i = 0; i < twoTone.length; i++) {
            // x and y come from the flat index; right-half pixels alternate between 214 and 226 in
            // 16-pixel squares, and the left half is 60.
            int x = i % 1280, y = i / 1280, light = (x / 16 + y / 16) % 2 == 0 ? 214 : 226;
            twoTone[i] = x < 640 ? Color.rgb(60, 60, 60) : Color.rgb(light, light, light);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(twoTone, 1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/two-tone.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg.toByteArray());
        // Built the way addPage builds a page, but from this fixed two-tone file.
        ScanProjectItemInfo page = ImageTool.createProjectItem(photo.getPath());
        MyApplication.scanProject.list.add(page);

        PictureFxActivity fx = Robolectric.buildActivity(PictureFxActivity.class).setup().get();
        fx.findViewById(R.id.iv_pictureFx_binarization).performClick();
        // Binarization shows a dialog while it works, so the test waits for the dialog to close
        // before reading the effect file.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap binary = BitmapFactory.decodeFile(new File(AppDirectories.getTempProjectsDir(), new File(page.path).getName() + ".effect").getPath());
        int w = binary.getWidth(), h = binary.getHeight();
        // A quarter of the width lies in the dark half and three quarters in the light half; each
        // channel may be off by 40.
        assertEquals("the dark half is black", 0, Color.red(binary.getPixel(w / 4, h / 2)), 40);
        assertEquals("the light half is white", 255, Color.red(binary.getPixel(w * 3 / 4, h / 2)), 40);
    }

    @Test
    public void e5EditTheProjectAndSaveIt() throws Exception {
        addPage(128, 72);
        addPage(144, 72);
        addPage(160, 72);
        PictureBrowseActivity pb = Robolectric.buildActivity(PictureBrowseActivity.class).setup().get();
        // The name button opens a rename screen for a result; answer types the new name and
        // confirms it.
        pb.findViewById(R.id.bt_pictureBrowse_name).performClick();
        answer(pb, d -> {
            ((EditText) d.findViewById(R.id.et_DialogRename_name)).setText("Receipts");
            d.findViewById(R.id.tv_DialogRename_ok).performClick();
        });
        assertEquals("Receipts", ((TextView) pb.findViewById(R.id.bt_pictureBrowse_name)).getText().toString());
        // The current page is rotated, then deleted, so three pages become two and the counter
        // reads "1/2".
        pb.findViewById(R.id.iv_pictureBrowse_rotating).performClick();
        pb.findViewById(R.id.iv_pictureBrowse_delete).performClick();
        assertEquals("1/2", ((TextView) pb.findViewById(R.id.tv_pictureBrowse_)).getText().toString());
        pb.findViewById(R.id.iv_pictureBrowse_more).performClick();
        answer(pb, more -> {
            more.findViewById(R.id.tv_pictureBrowseMore_pagesize).performClick();
            // The page-size screen is started normally from the "more" screen, not for a result,
            // so it is built from that screen's next started intent.
            SetPageSizeActivity ps = Robolectric.buildActivity(SetPageSizeActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
            ps.findViewById(R.id.rb_setPageSize_B5).performClick();
            // Choosing B5 finishes the page-size screen once its posted work has run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(ps.isFinishing());
        });

        // Going back saves the project and opens the project list.
        pb.onBackPressed();
        assertEquals(ScanFileListActivity.class.getName(), started(pb));
        List<ScanProjectInfo> saved = RecentAndScanDao.getInstance().getScanProjects();
        assertEquals(1, saved.size());
        ScanProjectInfo p = saved.get(0);
        assertEquals("Receipts", p.name);
        assertEquals("B5", p.pageSize);
        assertEquals(2, p.list.size());
        // Each remaining page has degree 90 and a file that has moved into the scan projects
        // directory.
        for (ScanProjectItemInfo i : p.list) {
            assertEquals(90, i.degree);
            assertEquals(AppDirectories.getScanProjectsDir(), new File(i.path).getParentFile());
        }
    }

    /** A long press enters edit mode; a second one on the page drags it onto the target page. */
    static void dragPage(RecyclerView rv, int from, int to) {
        View page = rv.findViewHolderForAdapterPosition(from).itemView, target = rv.findViewHolderForAdapterPosition(to).itemView;
        // Presses 10 px inside the page's top-left corner.
        float x0 = page.getLeft() + 10, y0 = page.getTop() + 10;
        // just past the target (not above the top edge, where the grid would start scrolling)
        float dx = (target.getLeft() - page.getLeft()) * 8 / 7f, dy = (target.getTop() - page.getTop()) * (target.getTop() > page.getTop() ? 8 / 7f : 1);
        // Press 0 is a long press with no movement, which enters edit mode; press 1 moves in 8
        // steps to the full offset, which overshoots the horizontal gap by a seventh (a 350 px gap
        // gives 400 px) and the vertical gap only when moving down.
        for (int press = 0; press < 2; press++) {
            touch(rv, MotionEvent.ACTION_DOWN, x0, y0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The loop bound 8 × press gives no moves on the first press and eight on the second.
            for (int i = 1; i <= 8 * press; i++) {
                touch(rv, MotionEvent.ACTION_MOVE, x0 + dx * i / 8, y0 + dy * i / 8);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            touch(rv, MotionEvent.ACTION_UP, x0 + dx * press, y0 + dy * press);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Records the payload of the "ocr_imgbytes_sended" event; events with other tags are ignored.
     */
    public static class OcrChannel {
        byte[] bytes;

        @Subscribe
        public void onEvent(MessageEvent<?> event) {
            // The payload is cast to byte[], so this tag must always carry the image bytes.
            if ("ocr_imgbytes_sended".equals(event.getTag())) bytes = (byte[]) event.getEvent();
        }
    }

    @Test
    public void e6ThumbnailGridAddReorderRotateOcrDelete() throws Exception {
        ScanProjectInfo saved = savedProject("Notes", 3);
        // The row ids are kept so the saved sort string can be checked after the pages are
        // reordered.
        long first = saved.list.get(0)._id, second = saved.list.get(1)._id, third = saved.list.get(2)._id;
        ScanFilePlanimegraphActivity grid = Robolectric.buildActivity(ScanFilePlanimegraphActivity.class,
                new Intent().putExtra("name", "Notes")).setup().get();
        RecyclerView rv = grid.findViewById(R.id.rcv_scan);
        assertEquals(3, rv.getAdapter().getItemCount());
        grid.findViewById(R.id.fab_scan_list_planimegraph).performClick();   // add pages
        // started consumes the ScanActivity intent, so later calls see only later screens.
        assertEquals(ScanActivity.class.getName(), started(grid));
        // Dragging the first page onto the third gives the order second, third, first.
        dragPage(rv, 0, 2);

        // in select mode: pick the (now) first page and rotate it, then delete it
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_all).performClick();
        grid.findViewById(R.id.scan_file_roate).performClick();
        ScanProjectInfo now = RecentAndScanDao.getInstance().getScanProjects().get(0);
        // The saved order is the page ids joined with a trailing comma; ids 5, 6, 7 reordered this
        // way read "6,7,5,".
        assertEquals(second + "," + third + "," + first + ",", now.sort);
        assertEquals(90, now.list.get(0).degree);

        // one page selected: OCR takes it (signing in first); its bytes go out when OCR asks
        grid.findViewById(R.id.scan_file_ocr).performClick();
        // With no member signed in, OCR first opens the login screen.
        assertEquals(LoginActivity.class.getName(), started(grid));
        OcrChannel ocr = new OcrChannel();
        EventBusHelper.getInstance().register(ocr);
        // Asks for the selected page's bytes the way the OCR side does; the screen answers with an
        // "ocr_imgbytes_sended" event.
        EventBusHelper.getInstance().post(new MessageEvent<>("ocr_send_imgbytes", "send_imgbytes"));
        ShadowLooper.idleMainLooper();
        // The bytes sent must equal the page file's contents.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(now.list.get(0).path).toPath()), ocr.bytes));

        grid.findViewById(R.id.scan_file_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        // The dialog's positive button (-1) confirms the deletion; idling lets the grid and the
        // database update.
        ShadowLooper.idleMainLooper();
        now = RecentAndScanDao.getInstance().getScanProjects().get(0);
        // The deleted page drops out of the sort string, leaving "third,first,".
        assertEquals(third + "," + first + ",", now.sort);
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void e7ProjectListRenameExportShareContinueDelete() throws Exception {
        savedProject("Trip", 2);
        ScanProjectInfo bills = savedProject("Bills", 1);
        ScanFileListActivity list = Robolectric.buildActivity(ScanFileListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = list.findViewById(R.id.gv_fragmentScan_);
        assertEquals(2, grid.getAdapter().getCount());

        // long-press "Trip" (sorted by the saved order), rename it
        int trip = ((ScanProjectInfo) grid.getAdapter().getItem(0)).name.equals("Trip") ? 0 : 1;
        // The long press is sent to the listener directly with the project's position; it opens
        // the project menu for a result.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, trip, trip);
        answer(list, menu -> menu.findViewById(R.id.ll_scanMenu_rename).performClick());
        answer(list, d -> {
            ((EditText) d.findViewById(R.id.et_DialogRename_name)).setText("Trip 2019");
            d.findViewById(R.id.tv_DialogRename_ok).performClick();
        });
        // An id above 0 means that a row now exists under the new name.
        assertTrue(RecentAndScanDao.getInstance().getScanProjectIdByName("Trip 2019") > 0);

        // export it as a PDF: one page an image
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, trip, trip);
        // Saving exports the project as a PDF named after it in the app directory.
        answer(list, menu -> menu.findViewById(R.id.ll_scanMenu_save).performClick());
        File pdf = new File(StoragePaths.getAppDirectory(), "Trip 2019.pdf");
        // The wait also needs the current project's name to be null, which the export sets when it
        // finishes.
        waitFor(() -> pdf.length() > 0 && MyApplication.scanProject.name == null);
        assertPdf(pdf, 2);

        // share it, then continue scanning it
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, trip, trip);
        answer(list, menu -> menu.findViewById(R.id.ll_scanMenu_share).performClick());
        // peekNextStartedActivity leaves the chooser in place, so the next line can still take it.
        waitFor(() -> Intent.ACTION_CHOOSER.equals(shadowOf(list).peekNextStartedActivity().getAction()));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        // The shared URI percent-encodes the space in the file name.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Trip%202019.pdf"));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, trip, trip);
        // Continuing loads the project's two pages into the current project and opens the camera
        // screen.
        answer(list, menu -> menu.findViewById(R.id.ll_scanMenu_add).performClick());
        assertEquals(ScanActivity.class.getName(), started(list));
        assertEquals(2, MyApplication.scanProject.list.size());

        // delete "Bills"
        int billsAt = 1 - trip;
        // "Bills" is at the other of the two positions.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, billsAt, billsAt);
        answer(list, menu -> menu.findViewById(R.id.ll_scanMenu_delete).performClick());
        // The tip dialog's ok button confirms the deletion.
        answer(list, d -> d.findViewById(R.id.tv_dialogtip_ok).performClick());
        assertEquals(-1, RecentAndScanDao.getInstance().getScanProjectIdByName("Bills"));
        // Deleting the project also removes its page files from disk.
        assertFalse(new File(bills.list.get(0).path).exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    static void assertPdf(File pdf, int pages) throws Exception {
        // PDFBox loads the file and closes it at the end of the block.
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(pages, doc.getNumberOfPages());
            for (PDPage page : doc.getPages()) {
                int images = 0;
                // Counts only the image XObjects of each page; every page must hold exactly one.
                for (org.apache.pdfbox.cos.COSName n : page.getResources().getXObjectNames()) {
                    if (page.getResources().getXObject(n) instanceof PDImageXObject) images++;
                }
                assertEquals(1, images);
            }
        }
    }

    /** Opens the share screen from the browse screen, taps one of its rows, waits for it to close. */
    static Activity share(PictureBrowseActivity pb, int row) throws Exception {
        // The share screen is started for a result; answer taps the given row in it.
        pb.findViewById(R.id.iv_pictureBrowse_share).performClick();
        Activity[] screen = new Activity[1];
        answer(pb, share -> {
            screen[0] = share;
            share.findViewById(row).performClick();
        });
        // The screen's work on the row ends with it finishing, so the test waits for that before
        // returning it.
        waitFor(screen[0]::isFinishing);
        return screen[0];
    }

    @Test
    public void e8SaveAndOpenThePdfShareThePdfOrAPicture() throws Exception {
        addPage(128, 72);
        // One landscape and one portrait page.
        addPage(72, 128);
        PictureBrowseActivity pb = Robolectric.buildActivity(PictureBrowseActivity.class).setup().get();

        Activity saved = share(pb, R.id.ll_share_save_and_open);
        File pdf = new File(StoragePaths.getAppDirectory(), "Scan1.pdf");
        assertPdf(pdf, 2);
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(595, doc.getPage(0).getMediaBox().getWidth(), 1);   // A4, the default
        }
        // The share screen opens the saved PDF in the reader, passing its absolute path as
        // "filePath".
        Intent reader = shadowOf(saved).getNextStartedActivity();
        assertEquals(ProReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), reader.getStringExtra("filePath"));

        Intent chooser = shadowOf(share(pb, R.id.ll_share_sharePdf)).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // Scan1.pdf already exists from the step above, so this export is named Scan1(1).pdf.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/17PDF/Scan1(1).pdf"));

        chooser = shadowOf(share(pb, R.id.ll_share_shareImage)).getNextStartedActivity();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing a picture sends a JPEG stream instead of the PDF.
        assertEquals("image/jpg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The device's media store, holding the photos the test puts in the gallery. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Static so that gallery() can fill it before the provider is queried; the row order
         * follows the list order.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection; each row holds four values (id
            // i + 1, path, folder name, and a number that falls by one per row), so the projection
            // must name exactly four columns.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (int i = 0; i < photos.size(); i++) {
                c.addRow(new Object[]{i + 1, photos.get(i).getPath(), photos.get(i).getParentFile().getName(), 1000 - i});
            }
            return c;
        }

        /**
         * onCreate reports success; the other operations do nothing, since only queries are
         * served.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static void gallery(File... photos) {
        MediaStoreProvider.photos.clear();
        MediaStoreProvider.photos.addAll(Arrays.asList(photos));
        // Registers the provider under the MediaStore authority, so the app's media queries reach
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
    }

    /** Ticks the first photos of the picker's grid (one more than asked, to try the limit) and taps done. */
    static void pick(Activity picker, int count) {
        RecyclerView grid = picker.findViewById(R.id.rv_photos);
        // The picker loads the photos in the background; the test waits until its grid holds all
        // of them.
        waitFor(() -> grid.getAdapter().getItemCount() == MediaStoreProvider.photos.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Ticks count + 1 photos, capped at the gallery size: e9 asks for 2 of 3 and ticks all
        // three, while e2 asks for 1 of 1 and ticks one.
        for (int i = 0; i < Math.min(count + 1, MediaStoreProvider.photos.size()); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.v_selected).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The toolbar's right text is the button that finishes the pick.
        picker.findViewById(R.id.id_cus_toolbar_right_tv).performClick();
    }

    @Test
    public void e9PickTwoPhotosFromTheGallery() throws Exception {
        gallery(photo(40, 30), photo(40, 30), photo(40, 30));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class);
        // Without the camera tile, grid positions 0 to 2 are the three photos.
        IntentExtras.putShowCamera(open, false);
        IntentExtras.putMaxCount(open, 2);
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, open).setup().get();
        pick(picker, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only the first two photos come back; the third tick was over the limit of 2.
        assertEquals(Arrays.asList(MediaStoreProvider.photos.get(0).getPath(), MediaStoreProvider.photos.get(1).getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }
}
