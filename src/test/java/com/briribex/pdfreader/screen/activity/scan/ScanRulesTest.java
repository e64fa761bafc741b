/*
 * Checks four scan-project rules by driving the app's screens and ImageTool under Robolectric.
 * First, a page dragged in the project grid keeps its new place in the saved project and in the
 * exported PDF. Second, the size picked on the page-size screen becomes every PDF page's media box
 * and stays checked the next time the screen opens. Third, crop corners decide whether a cut file
 * is written, and what it holds. Fourth, the on-screen brightness and contrast filter gives the
 * same pixels as the export path. Pages go into the shared MyApplication.scanProject through
 * ScanJobsTest.addPage or redBluePage, and pageSizes and cutOf read the results back.
 */
package com.briribex.pdfreader.screen.activity.scan;

import static com.briribex.pdfreader.screen.activity.scan.ScanJobsTest.addPage;
import static com.briribex.pdfreader.screen.activity.scan.ScanJobsTest.size;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.home.view.activity.ScanFilePlanimegraphActivity;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules the scan jobs rest on: page order, page size, crop corners and the tone filter. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Before
    public void device() {
        // Every test adds pages to the static MyApplication.scanProject, so each one starts from
        // ScanJobsTest.freshDevice rather than from pages left by an earlier test.
        ScanJobsTest.freshDevice();
    }

    /**
     * Walks pages in document order and adds one "WxH" entry per image on each page, so three
     * pages with one image each give three entries in page order.
     */
    static List<String> pageSizes(File pdf) throws Exception {
        List<String> out = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            for (PDPage page : doc.getPages()) {
                PDResources res = page.getResources();
                for (COSName n : res.getXObjectNames()) {
                    // The cast assumes every XObject on a page is an image; a form XObject here
                    // would throw ClassCastException.
                    PDImageXObject img = (PDImageXObject) res.getXObject(n);
                    out.add(img.getWidth() + "x" + img.getHeight());
                }
            }
        }
        return out;
    }

    @Test
    public void aPageDraggedBackKeepsItsPlaceInTheSavedProjectAndThePdf() throws Exception {
        MyApplication.scanProject.name = "Order";
        addPage(1280, 720);    // kept 1280x720
        addPage(720, 1280);    // kept 720x1280
        addPage(1280, 640);    // scaled up to 1440x720
        // Leaving the browse screen is what writes the project, so the grid screen opened below
        // can find it by name.
        Robolectric.buildActivity(PictureBrowseActivity.class).setup().get().onBackPressed();   // saved on leaving
        // Runs whatever the back press queued on the main looper before the grid screen reads the
        // saved project.
        ShadowLooper.idleMainLooper();
        // The "name" extra must match the project name set at the top of the test, or the grid has
        // no project to show.
        ScanFilePlanimegraphActivity grid = Robolectric.buildActivity(ScanFilePlanimegraphActivity.class,
                new Intent().putExtra("name", "Order")).setup().get();
        RecyclerView rv = grid.findViewById(R.id.rcv_scan);
        // Moving position 2 to position 1 puts the scaled 1440x720 page before the 720x1280 one,
        // which gives the order asserted below: 1280x720, 1440x720, 720x1280.
        ScanJobsTest.dragPage(rv, 2, 1);
        // The grid's back press saves the new order; the reload on the next line reads that saved
        // order back.
        grid.onBackPressed();

        // Index 0 is the only project, because the test started from a fresh device and made just
        // this one.
        ScanProjectInfo reloaded = RecentAndScanDao.getInstance().getScanProjects().get(0);
        File pdf = new File(AppDirectories.getTempProjectsDir(), "order.pdf");
        assertTrue(ImageTool.exportPdf(reloaded, pdf).getBoolean("isSuccess"));
        assertEquals("[1280x720, 1440x720, 720x1280]", pageSizes(pdf).toString());

        // a page whose file is gone is left out; a project with no page left is not listed
        assertTrue(new File(reloaded.list.get(1).path).delete());
        assertEquals(2, RecentAndScanDao.getInstance().getScanProjects().get(0).list.size());
        // The page deleted above is in this list as well; deleting it again only returns false,
        // which is not checked.
        for (ScanProjectItemInfo page : reloaded.list) new File(page.path).delete();
        assertEquals(0, RecentAndScanDao.getInstance().getScanProjects().size());
    }

    @Test
    public void theChosenPageSizeIsTheSizeOfEveryPdfPage() throws Exception {
        // One page is enough, since only the first PDF page's media box is checked for each size.
        addPage(1280, 720);
        int[] radios = {R.id.rb_setPageSize_A3, R.id.rb_setPageSize_A4, R.id.rb_setPageSize_A5, R.id.rb_setPageSize_B5, R.id.rb_setPageSize_USLegal};
        // Sizes are in PDF points and pair with the radios by index; for example A4 (index 1) is
        // 595x842, which is 210x297 mm at 72 points per inch.
        String[] sizes = {"842x1191", "595x842", "420x595", "498x708", "612x1008"};
        for (int i = 0; i < radios.length; i++) {
            // Each size is picked on a newly built screen, and a second new screen then shows
            // whether the choice was kept.
            SetPageSizeActivity screen = Robolectric.buildActivity(SetPageSizeActivity.class).setup().get();
            screen.findViewById(radios[i]).performClick();
            // the screen shows the chosen size checked the next time it opens
            SetPageSizeActivity again = Robolectric.buildActivity(SetPageSizeActivity.class).setup().get();
            assertTrue(((RadioButton) again.findViewById(radios[i])).isChecked());

            File pdf = new File(AppDirectories.getTempProjectsDir(), "size" + i + ".pdf");
            ImageTool.exportPdf(MyApplication.scanProject, pdf);
            try (PDDocument doc = PDDocument.load(pdf)) {
                PDPage page = doc.getPage(0);
                // Both sides are rounded, so a fractional box such as 595.28 points wide still
                // matches "595".
                assertEquals(sizes[i], Math.round(page.getMediaBox().getWidth()) + "x" + Math.round(page.getMediaBox().getHeight()));
            }
        }
    }

    /** A 1280x720 photo, red on the left half and blue on the right. */
    static ScanProjectItemInfo redBluePage() throws Exception {
        int[] px = new int[1280 * 720];
        // The row width is 1280, so i % 1280 is the column: columns 0 to 639 are red and columns
        // 640 to 1279 are blue.
        for (int i = 0; i < px.length; i++) px[i] = i % 1280 < 640 ? Color.RED : Color.BLUE;
        Bitmap b = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, 1280, 0, 0, 1280, 720);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 only approximates the colours, which is why the cut is later checked
        // with thresholds rather than for exact blue.
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // nanoTime keeps each call's file name distinct, and so also its cutOf path, which is
        // built from that name.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/redblue" + System.nanoTime() + ".jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), out.toByteArray());
        ScanProjectItemInfo item = ImageTool.createProjectItem(f.getPath());
        // The item is appended, so its index in the project equals the list size before this call;
        // PictureCutActivity's "index" extra refers to that position.
        MyApplication.scanProject.list.add(item);
        Thread.sleep(2);
        return item;
    }

    static File cutOf(ScanProjectItemInfo page) {
        // The cut sits in the temp projects directory under the page's file name plus ".cut", for
        // example redblue123.jpg gives redblue123.jpg.cut.
        return new File(AppDirectories.getTempProjectsDir(), new File(page.path).getName() + ".cut");
    }

    @Test
    public void cropCornersDecideWhetherAndWhatIsCut() throws Exception {
        // Project order is right at 0, untouched at 1 and fitted at 2; the cut screen below opens
        // index 2.
        ScanProjectItemInfo right = redBluePage();      // corners on the right half
        ScanProjectItemInfo untouched = addPage(1280, 720); // the whole image: nothing to cut
        ScanProjectItemInfo fitted = addPage(1280, 720); // moved, then "fit" back to the whole image
        // Corners run clockwise from the top left over x 640 to 1280 and the full height, which is
        // the whole blue half, so the cut should be 640x720.
        right.pfsMdy = new PointF[]{new PointF(640, 0), new PointF(1280, 0), new PointF(1280, 720), new PointF(640, 720)};
        // Only the first corner is moved, which relies on addPage having filled pfsMdy already.
        fitted.pfsMdy[0] = new PointF(10, 10);
        // A one-byte file is put at the cut path so the test can see that saving a whole-image
        // crop removes an existing cut.
        Files.write(cutOf(fitted).toPath(), new byte[]{1});   // an older cut

        PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class, new Intent().putExtra("index", 2)).setup().get();
        cut.findViewById(R.id.iv_pictureCut_fit).performClick();
        cut.findViewById(R.id.bt_pictureCut_save).performClick();
        // The cut screen finishes only after saving, so once isFinishing is true the flags and cut
        // files can be checked.
        ScanJobsTest.waitFor(cut::isFinishing);

        // As the assertions show, isCutMdy is 1 for a real crop and 2 when the corners cover the
        // whole image, in which case no cut file is kept.
        assertEquals(1, right.isCutMdy);
        assertEquals("[640, 720]", java.util.Arrays.toString(size(cutOf(right))));
        // (320, 360) is the centre of the 640x720 cut, which is column 960 of the source and
        // therefore in the blue half.
        int p = BitmapFactory.decodeFile(cutOf(right).getPath()).getPixel(320, 360);
        assertTrue("the cut holds the blue half", Color.blue(p) > 200 && Color.red(p) < 60);
        assertEquals(2, untouched.isCutMdy);
        assertFalse(cutOf(untouched).exists());
        assertEquals(2, fitted.isCutMdy);
        assertFalse("the older cut is dropped", cutOf(fitted).exists());
    }

    @Test
    public void thePreviewAndTheExportShowAPageWithTheSameTone() {
        // 64x16 gives 1024 pixels: red cycles 0 to 255 four times, green steps by 7 and blue
        // follows i*i, all mod 256, so many tone values are covered.
        int w = 64, h = 16;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = Color.rgb(i % 256, i * 7 % 256, i * i % 256);
        Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        src.setPixels(px, 0, w, 0, 0, w, h);

        // Passing -1 for both values must return the very same bitmap object, not an adjusted
        // copy.
        assertSame("unset values leave the picture alone", src, ImageTool.adjustBrightnessContrast(src, -1, -1));
        for (int[] sliders : new int[][]{{50, 50}, {70, 40}}) {    // "original" and "auto" in PictureFxActivity
            // the screens draw through the native filter into an RGB_565 bitmap, the PDF through adjustTone
            Bitmap shown = ImageTool.adjustBrightnessContrast(src, sliders[0], sliders[1]);
            // The export result is copied into RGB_565 so that both arrays hold pixels at the same
            // 565 precision before they are compared.
            Bitmap exported = ImageTool.adjustTone(src, sliders[0], sliders[1]).copy(Bitmap.Config.RGB_565, false);
            int[] a = new int[w * h], b = new int[w * h];
            shown.getPixels(a, 0, w, 0, 0, w, h);
            exported.getPixels(b, 0, w, 0, 0, w, h);
            // Every pixel must be equal, with the export as the expected array; the message names
            // the slider pair that failed.
            assertArrayEquals("brightness " + sliders[0] + ", contrast " + sliders[1], b, a);
        }
    }
}
