/*
 * Test support that writes small PDFs with pdfbox, reads their page texts back, and builds a
 * KMPDFFactory on a file through reflection. openBehindCheck fills the factory's private fields
 * and registers it in the static instance map. It then calls the private openFile and clears the
 * static search result. shownPage and waitFor let tests wait for the kit's drawing by polling the
 * reader view's displayed page while the main looper runs.
 */
package com.briribex.kmpdfkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.listener.KMPDFAddAnnotCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFAnnotEditModeChangeListener;
import com.briribex.kmpdfkit.manager.listener.KMPDFDocumentMessageCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFErrorMessageCallback;
import com.briribex.kmpdfkit.pdfcommon.ReaderView;
import com.briribex.kmpdfkit.pdfcommon.SearchTaskResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: small PDFs made with pdfbox, and the kit's factory built on one the way
 * KMPDFFactory.open does after its licence gate (the gate itself is left alone).
 */
public final class TestPdfs {

    private TestPdfs() {
    }

    /** One 300x400 page per text: the text at the top, a black square at the bottom left. */
    public static File make(File file, String password, String... pages) throws IOException {
        // Parent directories are created, so a file under a fresh folder can be saved.
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 20);
                    cs.newLineAtOffset(20, 350);
                    cs.showText(text);
                    cs.endText();
                    cs.addRect(0, 0, 100, 100);
                    // No fill colour is set, so the PDF default of black is used.
                    cs.fill();
                }
            }
            if (password != null) {
                // The owner password is "o" followed by the user password, so the two differ; "pw"
                // gives owner "opw" and user "pw".
                StandardProtectionPolicy policy = new StandardProtectionPolicy("o" + password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }

    /** Text of each page of a saved file, read back with pdfbox. */
    public static String[] pageTexts(File file) throws IOException {
        try (PDDocument doc = PDDocument.load(file)) {
            String[] texts = new String[doc.getNumberOfPages()];
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < texts.length; i++) {
                // pdfbox numbers pages from 1, so index i covers page i + 1 alone; trim removes
                // the line break the stripper appends.
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                texts[i] = stripper.getText(doc).trim();
            }
            return texts;
        }
    }

    /**
     * What KMPDFFactory.open(context, Uri.fromFile(pdf), "") builds once verifySuccess is set: the
     * callbacks the context implements, the engine opened on the file and the instance key.
     */
    public static KMPDFFactory openBehindCheck(Context context, File pdf) throws Exception {
        // The no-argument constructor is private, so reflection makes it accessible before
        // creating the instance.
        Constructor<KMPDFFactory> constructor = KMPDFFactory.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        KMPDFFactory factory = constructor.newInstance();
        set(factory, "context", context);
        // Each callback field is filled only if the context implements that interface; the others
        // stay unset.
        if (context instanceof KMPDFDocumentMessageCallback) {
            set(factory, "pdfCallback", context);
        }
        if (context instanceof KMPDFErrorMessageCallback) {
            factory.errorMessageCallback = (KMPDFErrorMessageCallback) context;
        }
        if (context instanceof KMPDFAddAnnotCallback) {
            factory.kmpdfAddAnnotCallback = (KMPDFAddAnnotCallback) context;
        }
        if (context instanceof KMPDFAnnotEditModeChangeListener) {
            factory.kmpdfAnnotEditModeChangeListener = (KMPDFAnnotEditModeChangeListener) context;
        }
        Field instances = KMPDFFactory.class.getDeclaredField("instanceArr");
        instances.setAccessible(true);
        // The map is created only when absent, so instances already registered in it are kept.
        if (instances.get(null) == null) {
            instances.set(null, new HashMap<String, KMPDFFactory>());
        }
        Method openFile = KMPDFFactory.class.getDeclaredMethod("openFile", String.class, KMPDFFactory.class);
        openFile.setAccessible(true);
        // Method.invoke wraps anything openFile throws in an InvocationTargetException, which
        // propagates to the test.
        openFile.invoke(null, pdf.getAbsolutePath(), factory);
        set(factory, "uri_key", Uri.fromFile(pdf).toString());
        SearchTaskResult.set(null);
        return factory;
    }

    /** The bitmap the reader view shows for its current page, once drawn. */
    public static Bitmap shownPage(ReaderView readerView) {
        View page = readerView == null ? null : readerView.getDisplayedView();
        // A null reader view, no displayed page, or a page that is not a ViewGroup all give null.
        if (!(page instanceof ViewGroup)) {
            return null;
        }
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            View child = ((ViewGroup) page).getChildAt(i);
            // Returns the bitmap of the first ImageView child that holds a BitmapDrawable; a page
            // with none gives null.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /** Runs the main looper (and lets the kit's worker thread run) until done says so, 10 s at most. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            // idleFor advances the looper clock by 20 ms and runs what falls due, while the real
            // 50 ms sleep gives other threads time; 200 rounds of sleep make the 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Fields are always looked up on KMPDFFactory itself, so only its declared fields can be
        // set.
        Field field = KMPDFFactory.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
