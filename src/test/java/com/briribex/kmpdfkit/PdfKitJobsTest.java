/*
 * Robolectric tests of the PDF kit on small files made by TestPdfs. Apart from the licence-refusal
 * case, each test builds the factory with TestPdfs.openBehindCheck and calls init. Where pages
 * must be drawn, it attaches a KMPDFReaderView inside a set-up activity and waits for the first
 * page bitmap. The document and ink controllers come from factory.getController, and results are
 * checked through pixels, search rectangles or the saved file read back with pdfbox.
 */
package com.briribex.kmpdfkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.manager.controller.KMPDFInkController;
import com.briribex.kmpdfkit.manager.listener.KMPDFDocumentMessageCallback;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The kit's jobs the reader rests on. The licence check is in force: the first test shows the
 * refusal, the others build the factory as open() does after a passed check (TestPdfs).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfKitJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open() or by a test; shownBitmap reads its reader view.
     */
    private KMPDFFactory factory;

    @After
    public void tearDown() {
        // Runs after each test, so factories opened by one test are not left for the next.
        KMPDFFactory.destroyAll();
    }

    /** The factory on pdf with its reader view laid out in an activity, first page drawn. */
    private KMPDFDocumentController open(File pdf) throws Exception {
        // A fully set-up activity, so the reader view is attached and measured once it is set as
        // content.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        factory = TestPdfs.openBehindCheck(host, pdf);
        assertTrue(factory.init());
        KMPDFReaderView readerView = new KMPDFReaderView(host);
        host.setContentView(readerView);
        factory.setReaderView(readerView);
        // TestPdfs.waitFor alternates looper idling and sleeping until an ImageView in the
        // displayed page holds a bitmap.
        assertTrue("the first page is drawn", TestPdfs.waitFor(() -> shownBitmap() != null));
        return (KMPDFDocumentController) factory.getController(KMPDFFactory.ControllerType.DOCUMENT);
    }

    private Bitmap shownBitmap() {
        return TestPdfs.shownPage(factory.getReaderView());
    }

    @Test
    public void openWithoutLicenceReportsTheRefusal() throws Exception {
        File pdf = TestPdfs.make(tmp.newFile("a.pdf"), null, "hello");
        List<KMPDFDocumentMessageCallback.ERROR_CODE> errors = new ArrayList<>();
        // A local context that also implements the document message callback, so the factory has
        // somewhere to report the refusal.
        class Host extends ContextWrapper implements KMPDFDocumentMessageCallback {
            Host() {
                super(RuntimeEnvironment.getApplication());
            }

            public void onDocumentLoadError(ERROR_CODE errorCode, String message) {
                errors.add(errorCode);
            }

            public void onDocumentCanProof(boolean canProof) {
            }

            public void onDocumentIsProofing(boolean isProofing) {
            }
        }
        Host host = new Host();
        // Both entry points refuse without a licence, return null and report VERIFY_LICENSE_ERROR
        // once each, which gives exactly two errors.
        assertNull(KMPDFFactory.open(host, Uri.fromFile(pdf), ""));
        assertNull(KMPDFFactory.getFirstPageBitmap(host, Uri.fromFile(pdf), "", 0, 100, 0, false));
        assertEquals(2, errors.size());
        assertEquals(KMPDFDocumentMessageCallback.ERROR_CODE.VERIFY_LICENSE_ERROR, errors.get(0));
        assertEquals(KMPDFDocumentMessageCallback.ERROR_CODE.VERIFY_LICENSE_ERROR, errors.get(1));
    }

    @Test
    public void pagesAreCountedAndDrawn() throws Exception {
        KMPDFDocumentController doc = open(TestPdfs.make(tmp.newFile("two.pdf"), null, "one", "two"));
        assertEquals(2, doc.getDocumentPageCount(false));
        // Worked numbers: the page is 300x400 points and the square covers 0..100 from the bottom
        // left. The probe at a tenth of the width and nine tenths of the height sits 30 points
        // across and 40 up, inside the square; nine tenths of the width is 270 points, outside it.
        // OR-ing 0xff000000 forces the alpha byte to opaque, so only the colour is compared.
        Bitmap bm = shownBitmap();
        // the black square sits at the bottom left of the page, the rest of that row is white
        assertEquals(Color.BLACK, bm.getPixel(bm.getWidth() / 10, bm.getHeight() * 9 / 10) | 0xff000000);
        assertEquals(Color.WHITE, bm.getPixel(bm.getWidth() * 9 / 10, bm.getHeight() * 9 / 10) | 0xff000000);
        // Pages count from zero: page 1 is the second and last page, so page 2 is refused and the
        // current page stays 1.
        assertTrue(doc.gotoPage(1));
        assertFalse(doc.gotoPage(2));
        assertEquals(1, doc.getCurrentPageNum());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        File pdf = TestPdfs.make(tmp.newFile("locked.pdf"), "secret", "hidden");
        // init is called only after the correct password has been accepted.
        factory = TestPdfs.openBehindCheck(Robolectric.buildActivity(Activity.class).setup().get(), pdf);
        assertTrue(factory.needPassWord());
        assertFalse(factory.authenticatePassword("wrong"));
        assertTrue(factory.authenticatePassword("secret"));
        assertTrue(factory.init());
        assertEquals(1, factory.core.countPages());
    }

    @Test
    public void searchFindsTheWordOnItsPage() throws Exception {
        KMPDFDocumentController doc = open(TestPdfs.make(tmp.newFile("s.pdf"), null, "alpha beta", "gamma apple"));
        // A page without the word gives null, not an empty array.
        assertNull(doc.searchPage(0, "apple"));
        RectF[] hits = doc.searchPage(1, "APPLE");
        assertNotNull(hits);
        assertEquals(1, hits.length);
        // The text baseline is 50 points below the top of the 400-point page at x 20, and "apple"
        // follows "gamma ", so its box lies in the top band and starts right of 20.
        assertTrue("the hit is in the top line", hits[0].top < 80 && hits[0].left > 20);
    }

    @Test
    public void inkDrawnThroughItsControllerIsSaved() throws Exception {
        File pdf = TestPdfs.make(tmp.newFile("ink.pdf"), null, "draw here");
        KMPDFDocumentController doc = open(pdf);
        KMPDFInkController ink = (KMPDFInkController) factory.getController(KMPDFFactory.ControllerType.INK);
        assertTrue(ink.startDrawInk());
        View view = factory.getReaderView();
        long t = SystemClock.uptimeMillis();
        // One stroke: all four events share the down time t and move the pointer from (40,60) to
        // (140,150) in view coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 140, 150, 0));
        assertTrue(ink.stopDrawInk());
        // save writes back into the same file, which pdfbox then reloads to find exactly one Ink
        // annotation on the first page.
        assertTrue(doc.save());
        try (PDDocument saved = PDDocument.load(pdf)) {
            List<PDAnnotation> annots = saved.getPage(0).getAnnotations();
            assertEquals(1, annots.size());
            assertEquals("Ink", annots.get(0).getSubtype());
        }
    }

    @Test
    public void twoPdfsMergeIntoOne() throws Exception {
        File a = TestPdfs.make(tmp.newFile("a.pdf"), null, "page of a");
        File b = TestPdfs.make(tmp.newFile("b.pdf"), "pw", "page of b");
        File out = new File(tmp.getRoot(), "merged.pdf");
        // Passwords line up with the paths by index, null for the plain file a and "pw" for the
        // encrypted b; the result holds a's page, then b's.
        assertTrue(KMPDFFactory.mergeMultiPDF(out.getPath(), new String[]{a.getPath(), b.getPath()}, new String[]{null, "pw"}));
        assertArrayEquals(new String[]{"page of a", "page of b"}, TestPdfs.pageTexts(out));
    }
}
