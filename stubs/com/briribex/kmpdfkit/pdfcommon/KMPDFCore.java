// Stand-in for the kit's native PDF engine (not obtainable): hands the work to Apache PDFBox 2.0 (runs on the JVM, e.g. under Robolectric).
package com.briribex.kmpdfkit.pdfcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.briribex.kmpdfkit.annotation.Annotation;
import com.briribex.kmpdfkit.annotation.AnnotationAttr;
import com.briribex.kmpdfkit.annotation.link.LinkInfo;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.fdf.FDFField;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceCharacteristicsDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The document engine of the kit. All page coordinates it takes and gives are page units
 * (points) of the page as displayed: origin at the top left of the crop box, after the page's
 * rotation. Calls are serialised on the instance, since the document is not thread-safe.
 */
public class KMPDFCore {

    private static final String TAG = "KMPDFCore";
    private static final COSName BOOKMARKS_KEY = COSName.getPDFName("KMBookmarks");
    private static final COSName BOOKMARK_TITLE = COSName.getPDFName("Title");
    private static final COSName BOOKMARK_PAGE = COSName.getPDFName("Page");
    private static final COSName BOOKMARK_TIME = COSName.getPDFName("CreateTime");

    /**
     * Render flags (the reader's colour modes, see Config.READ_MODE_*).
     */
    public static final int RENDER_DAY = 0;
    public static final int RENDER_NIGHT = 1;
    public static final int RENDER_SOFT = 2;

    private Context context;
    private String filePath;
    private byte[] fileBuffer;
    private String password = "";
    private PDDocument document;
    private PDFRenderer renderer;
    private boolean needsPassword;
    private boolean changed;

    /**
     * Extracted text of the last few pages.
     */
    private final Map<Integer, PageText> textCache = new LinkedHashMap<Integer, PageText>(8, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, PageText> eldest) {
            return size() > 8;
        }
    };

    private final Object alertLock = new Object();
    private boolean alertsActive;

    /**
     * Lets a running render be abandoned: drawPage checks it before its result is copied out.
     */
    public class Cookie {
        private volatile boolean aborted;

        public void abort() {
            aborted = true;
        }

        public boolean isAborted() {
            return aborted;
        }

        public void destroy() {
        }
    }

    /**
     * Engine without a document, for merging files.
     */
    public KMPDFCore() {
    }

    /**
     * Opens the file at path. A document that needs a password opens locked: needsPassword()
     * is true and the pages appear after authenticatePassword. Throws for a missing or damaged
     * file.
     */
    public KMPDFCore(Context context, String path) throws Exception {
        this.context = context;
        this.filePath = path;
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        load("");
    }

    /**
     * Opens a document held in memory, trying password first (null is the empty password).
     */
    public KMPDFCore(Context context, byte[] buffer, String password) throws Exception {
        this.context = context;
        if (buffer == null || buffer.length == 0) {
            throw new IOException("empty buffer");
        }
        this.fileBuffer = buffer;
        load(password == null ? "" : password);
    }

    /**
     * Loads with the password; a wrong password leaves the document locked, any other failure
     * throws.
     */
    private void load(String pw) throws IOException {
        PDDocument doc;
        try {
            if (filePath != null) {
                doc = PDDocument.load(new File(filePath), pw, MemoryUsageSetting.setupMainMemoryOnly());
            } else {
                doc = PDDocument.load(fileBuffer, pw);
            }
        } catch (InvalidPasswordException e) {
            needsPassword = true;
            return;
        }
        closeDocument();
        document = doc;
        renderer = new PDFRenderer(doc);
        password = pw;
        needsPassword = false;
        textCache.clear();
    }

    private void closeDocument() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
        document = null;
        renderer = null;
    }

    // ------------------------------------------------------------------ document

    public synchronized boolean needsPassword() {
        return needsPassword;
    }

    public synchronized boolean authenticatePassword(String pw) {
        if (!needsPassword) {
            return document != null;
        }
        try {
            load(pw == null ? "" : pw);
        } catch (IOException e) {
            return false;
        }
        return !needsPassword && document != null;
    }

    /**
     * Page count; 0 while the document is locked or closed.
     */
    public synchronized int countPages() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public int onCountPageSynchronized(boolean refresh) {
        return countPages();
    }

    public String fileFormat() {
        return "PDF";
    }

    /**
     * Colour proofing is not offered by this engine.
     */
    public boolean canProof() {
        return false;
    }

    public String getFilePath() {
        return filePath;
    }

    public synchronized boolean hasChanges() {
        return changed;
    }

    /**
     * Displayed page size in page units (crop box, rotation applied).
     */
    public synchronized PointF getPageSize(int pageIndex) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return new PointF(612, 792);
        }
        PDRectangle box = page.getCropBox();
        if (isQuarterTurn(page)) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * The part of the page that has ink on it (found on a small rendering), with a small margin;
     * the whole page when it is blank. Used by crop mode.
     */
    public synchronized RectF getPageContentBox(int pageIndex) {
        PointF size = getPageSize(pageIndex);
        RectF whole = new RectF(0, 0, size.x, size.y);
        if (getPage(pageIndex) == null) {
            return whole;
        }
        float scale = 200f / Math.max(size.x, size.y);
        try {
            BufferedImage image = renderer.renderImage(pageIndex, scale);
            int w = image.getWidth(), h = image.getHeight();
            int minX = w, minY = h, maxX = -1, maxY = -1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int rgb = image.getRGB(x, y);
                    int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                    if (r < 240 || g < 240 || b < 240) {
                        if (x < minX) minX = x;
                        if (x > maxX) maxX = x;
                        if (y < minY) minY = y;
                        if (y > maxY) maxY = y;
                    }
                }
            }
            if (maxX < 0) {
                return whole;
            }
            float margin = 2;
            RectF box = new RectF((minX - margin) / scale, (minY - margin) / scale,
                    (maxX + 1 + margin) / scale, (maxY + 1 + margin) / scale);
            if (!box.intersect(whole)) {
                return whole;
            }
            return box;
        } catch (Exception e) {
            return whole;
        }
    }

    // ------------------------------------------------------------------ rendering

    /**
     * Renders the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH
     * pixels into bm, which is replaced by a new bitmap when missing or not patch-sized. flag
     * picks the colours: RENDER_NIGHT inverts, RENDER_SOFT tints like paper, others leave them.
     * drawAnnot false leaves annotations out. Returns the bitmap drawn into, or null when the
     * page can't be drawn.
     */
    public synchronized Bitmap drawPage(Bitmap bm, int pageIndex, int pageW, int pageH,
                                        int patchX, int patchY, int patchW, int patchH,
                                        int flag, boolean drawAnnot, Cookie cookie) {
        PDPage page = getPage(pageIndex);
        if (page == null || patchW <= 0 || patchH <= 0 || pageW <= 0 || pageH <= 0) {
            return null;
        }
        if (cookie != null && cookie.isAborted()) {
            return bm;
        }
        PointF size = getPageSize(pageIndex);
        float scaleX = pageW / size.x;
        float scaleY = pageH / size.y;
        int[] pixels;
        try {
            BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // the renderer clears the page area with the background colour before drawing
            g.setBackground(java.awt.Color.WHITE);
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, patchW, patchH);
            g.translate(-patchX, -patchY);
            final boolean withAnnots = drawAnnot;
            renderer.setAnnotationsFilter(new AnnotationFilter() {
                @Override
                public boolean accept(PDAnnotation annotation) {
                    return withAnnots;
                }
            });
            renderer.renderPageToGraphics(pageIndex, g, scaleX, scaleY);
            g.dispose();
            pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
        } catch (Exception e) {
            return null;
        }
        applyColorMode(pixels, flag);
        if (cookie != null && cookie.isAborted()) {
            return bm;
        }
        if (bm == null || bm.isRecycled() || bm.getWidth() != patchW || bm.getHeight() != patchH) {
            bm = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        }
        bm.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
        return bm;
    }

    /**
     * Same as drawPage; the page is drawn again as it now is.
     */
    public Bitmap updatePage(Bitmap bm, int pageIndex, int pageW, int pageH,
                             int patchX, int patchY, int patchW, int patchH,
                             int flag, boolean drawAnnot, Cookie cookie) {
        return drawPage(bm, pageIndex, pageW, pageH, patchX, patchY, patchW, patchH, flag, drawAnnot, cookie);
    }

    private static void applyColorMode(int[] pixels, int flag) {
        if (flag == RENDER_NIGHT) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                pixels[i] = (p & 0xff000000) | (~p & 0x00ffffff);
            }
        } else if (flag == RENDER_SOFT) {
            // paper tint: white becomes (250, 240, 215), dark colours stay dark
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = ((p >> 16) & 0xff) * 250 / 255;
                int g = ((p >> 8) & 0xff) * 240 / 255;
                int b = (p & 0xff) * 215 / 255;
                pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
    }

    // ------------------------------------------------------------------ text

    /**
     * Words of the page, line by line in reading order.
     */
    public synchronized TextWord[][] textLines(int pageIndex) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        TextWord[][] lines = new TextWord[text.lines.size()][];
        for (int l = 0; l < text.lines.size(); l++) {
            List<List<TextChar>> words = text.lines.get(l).words;
            lines[l] = new TextWord[words.size()];
            for (int w = 0; w < words.size(); w++) {
                TextWord word = new TextWord();
                for (TextChar c : words.get(w)) {
                    word.Add(c);
                }
                lines[l][w] = word;
            }
        }
        return lines;
    }

    /**
     * Characters of the page as [line][word][char], reading order.
     */
    public synchronized TextChar[][][] textChars(int pageIndex) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        TextChar[][][] lines = new TextChar[text.lines.size()][][];
        for (int l = 0; l < text.lines.size(); l++) {
            List<List<TextChar>> words = text.lines.get(l).words;
            lines[l] = new TextChar[words.size()][];
            for (int w = 0; w < words.size(); w++) {
                lines[l][w] = words.get(w).toArray(new TextChar[0]);
            }
        }
        return lines;
    }

    /**
     * The text of each line.
     */
    public synchronized ArrayList<String> getPerLineContent(int pageIndex) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        for (Line line : text.lines) {
            result.add(line.text());
        }
        return result;
    }

    /**
     * Paragraphs, each as its list of sentences.
     */
    public synchronized ArrayList<ArrayList<String>> getPerParagraphContent(int pageIndex) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
        for (List<Sentence> paragraph : text.sentences()) {
            ArrayList<String> sentences = new ArrayList<String>();
            for (Sentence s : paragraph) {
                sentences.add(s.text);
            }
            result.add(sentences);
        }
        return result;
    }

    /**
     * All sentences of the page in order (the paragraphs of getPerParagraphContent run
     * together).
     */
    public synchronized ArrayList<String> getPerSentence(int pageIndex) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        for (List<Sentence> paragraph : text.sentences()) {
            for (Sentence s : paragraph) {
                result.add(s.text);
            }
        }
        return result;
    }

    /**
     * For each sentence of getPerSentence, one box per line it covers (as TextChar holding the
     * sentence's first character on that line).
     */
    public synchronized ArrayList<ArrayList<TextChar>> getPerSentenceRect(int pageIndex) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        ArrayList<ArrayList<TextChar>> result = new ArrayList<ArrayList<TextChar>>();
        for (List<Sentence> paragraph : text.sentences()) {
            for (Sentence s : paragraph) {
                result.add(s.lineBoxes());
            }
        }
        return result;
    }

    /**
     * Boxes of every occurrence of text on the page, ignoring case; an occurrence that runs over
     * several words of a line gives one box. Null when there is none.
     */
    public synchronized RectF[] searchPage(int pageIndex, String query) {
        if (query == null || query.trim().length() == 0) {
            return null;
        }
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return null;
        }
        String needle = query.trim();
        List<RectF> hits = new ArrayList<RectF>();
        for (Line line : text.lines) {
            StringBuilder sb = new StringBuilder();
            List<TextChar> map = new ArrayList<TextChar>();
            for (int w = 0; w < line.words.size(); w++) {
                if (w > 0) {
                    sb.append(' ');
                    map.add(null);
                }
                for (TextChar c : line.words.get(w)) {
                    sb.append(c.c);
                    map.add(c);
                }
            }
            String s = sb.toString();
            for (int i = 0; i + needle.length() <= s.length(); i++) {
                if (s.regionMatches(true, i, needle, 0, needle.length())) {
                    RectF box = null;
                    for (int k = i; k < i + needle.length(); k++) {
                        TextChar c = map.get(k);
                        if (c == null) {
                            continue;
                        }
                        if (box == null) {
                            box = new RectF(c);
                        } else {
                            box.union(c);
                        }
                    }
                    if (box != null) {
                        hits.add(box);
                    }
                    i += needle.length() - 1;
                }
            }
        }
        return hits.isEmpty() ? null : hits.toArray(new RectF[0]);
    }

    private PageText getPageText(int pageIndex) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return null;
        }
        PageText text = textCache.get(pageIndex);
        if (text != null) {
            return text;
        }
        try {
            PageTextStripper stripper = new PageTextStripper();
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.writeText(document, new NullWriter());
            text = stripper.result;
        } catch (IOException e) {
            text = new PageText();
        }
        textCache.put(pageIndex, text);
        return text;
    }

    // ------------------------------------------------------------------ links, outline, bookmarks

    /**
     * Links of the page with their targets.
     */
    public synchronized LinkInfo[] getPageLinks(int pageIndex) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return null;
        }
        List<LinkInfo> links = new ArrayList<LinkInfo>();
        try {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle r = link.getRectangle();
                if (r == null) {
                    continue;
                }
                RectF box = userToDisplay(page, r);
                PDDestination destination = link.getDestination();
                PDAction action = link.getAction();
                if (destination == null && action instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) action).getDestination();
                }
                if (destination != null) {
                    int target = destinationPage(destination);
                    if (target >= 0) {
                        links.add(new LinkInfo(box.left, box.top, box.right, box.bottom, target));
                    }
                } else if (action instanceof PDActionURI) {
                    links.add(new LinkInfo(box.left, box.top, box.right, box.bottom, ((PDActionURI) action).getURI()));
                } else if (action instanceof PDActionRemoteGoTo) {
                    PDActionRemoteGoTo remote = (PDActionRemoteGoTo) action;
                    String file = remote.getFile() == null ? "" : remote.getFile().getFile();
                    int target = 0;
                    COSBase d = remote.getD();
                    if (d instanceof COSArray && ((COSArray) d).size() > 0 && ((COSArray) d).getObject(0) instanceof org.apache.pdfbox.cos.COSInteger) {
                        target = ((COSArray) d).getInt(0);
                    }
                    links.add(new LinkInfo(box.left, box.top, box.right, box.bottom, file, target));
                }
            }
        } catch (IOException e) {
            // links that could not be read are left out
        }
        return links.toArray(new LinkInfo[0]);
    }

    private int destinationPage(PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (destination instanceof PDPageDestination) {
            PDPageDestination pageDestination = (PDPageDestination) destination;
            int index = pageDestination.retrievePageNumber();
            if (index < 0 && pageDestination.getPage() == null) {
                index = pageDestination.getPageNumber();
            }
            return index;
        }
        return -1;
    }

    public synchronized boolean hasOutline() {
        if (document == null) {
            return false;
        }
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        return outline != null && outline.hasChildren();
    }

    /**
     * The outline flattened in reading order with levels; null when there is none.
     */
    public synchronized OutlineItem[] getOutline() {
        if (!hasOutline()) {
            return null;
        }
        List<OutlineItem> items = new ArrayList<OutlineItem>();
        addOutline(document.getDocumentCatalog().getDocumentOutline(), 0, items);
        return items.toArray(new OutlineItem[0]);
    }

    private void addOutline(PDOutlineNode node, int level, List<OutlineItem> items) {
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                PDPage target = item.findDestinationPage(document);
                if (target != null) {
                    page = document.getPages().indexOf(target);
                }
            } catch (IOException e) {
                page = -1;
            }
            String title = item.getTitle() == null ? "" : item.getTitle();
            items.add(new OutlineItem(level, title, page));
            if (item.hasChildren()) {
                addOutline(item, level + 1, items);
            }
        }
    }

    /**
     * The document's page bookmarks (kept in the document catalog); empty when none.
     */
    public synchronized Bookmark[] getBookmark() {
        COSArray array = bookmarkArray(false);
        List<Bookmark> list = new ArrayList<Bookmark>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                COSBase item = array.getObject(i);
                if (item instanceof COSDictionary) {
                    COSDictionary dict = (COSDictionary) item;
                    list.add(new Bookmark(dict.getString(BOOKMARK_TITLE, ""), dict.getInt(BOOKMARK_PAGE, 0),
                            dict.getString(BOOKMARK_TIME)));
                }
            }
        }
        return list.toArray(new Bookmark[0]);
    }

    /**
     * Adds a bookmark for the page, or renames the page's bookmark when it has one.
     */
    public synchronized boolean addBookmark(int pageIndex, String title) {
        if (getPage(pageIndex) == null) {
            return false;
        }
        COSDictionary existing = findBookmark(pageIndex);
        if (existing != null) {
            existing.setString(BOOKMARK_TITLE, title == null ? "" : title);
        } else {
            COSDictionary dict = new COSDictionary();
            dict.setString(BOOKMARK_TITLE, title == null ? "" : title);
            dict.setInt(BOOKMARK_PAGE, pageIndex);
            dict.setString(BOOKMARK_TIME, createTimeJson(Calendar.getInstance()));
            bookmarkArray(true).add(dict);
        }
        changed = true;
        return true;
    }

    public synchronized boolean modifyBookmark(int pageIndex, String title) {
        COSDictionary existing = findBookmark(pageIndex);
        if (existing == null) {
            return false;
        }
        existing.setString(BOOKMARK_TITLE, title == null ? "" : title);
        changed = true;
        return true;
    }

    public synchronized boolean deleteBookmark(int pageIndex) {
        COSArray array = bookmarkArray(false);
        COSDictionary existing = findBookmark(pageIndex);
        if (array == null || existing == null) {
            return false;
        }
        // after a save the entries are indirect objects, so the entry is removed by its place
        for (int i = 0; i < array.size(); i++) {
            if (array.getObject(i) == existing) {
                array.remove(i);
                break;
            }
        }
        changed = true;
        return true;
    }

    private COSDictionary findBookmark(int pageIndex) {
        COSArray array = bookmarkArray(false);
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.size(); i++) {
            COSBase item = array.getObject(i);
            if (item instanceof COSDictionary && ((COSDictionary) item).getInt(BOOKMARK_PAGE, -1) == pageIndex) {
                return (COSDictionary) item;
            }
        }
        return null;
    }

    private COSArray bookmarkArray(boolean create) {
        if (document == null) {
            return null;
        }
        COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        COSBase base = catalog.getDictionaryObject(BOOKMARKS_KEY);
        if (base instanceof COSArray) {
            return (COSArray) base;
        }
        if (!create) {
            return null;
        }
        COSArray array = new COSArray();
        catalog.setItem(BOOKMARKS_KEY, array);
        return array;
    }

    private static String createTimeJson(Calendar c) {
        return "{\"year\":\"" + c.get(Calendar.YEAR) + "\",\"month\":\"" + (c.get(Calendar.MONTH) + 1)
                + "\",\"date\":\"" + c.get(Calendar.DAY_OF_MONTH) + "\",\"hour\":\"" + c.get(Calendar.HOUR_OF_DAY)
                + "\",\"minute\":\"" + c.get(Calendar.MINUTE) + "\"}";
    }

    // ------------------------------------------------------------------ properties, save, merge

    public synchronized PDFInfo getPDFInfo() {
        if (document == null) {
            return null;
        }
        PDFInfo info = new PDFInfo();
        PDDocumentInformation di = document.getDocumentInformation();
        info.title = di.getTitle();
        info.author = di.getAuthor();
        info.subject = di.getSubject();
        info.keywords = di.getKeywords();
        info.creator = di.getCreator();
        info.producer = di.getProducer();
        info.creationDate = pdfDate(di.getCreationDate());
        info.modification = pdfDate(di.getModificationDate());
        info.version = String.valueOf(document.getVersion());
        info.count = document.getNumberOfPages();
        AccessPermission ap = document.getCurrentAccessPermission();
        info.unlocked = needsPassword ? "No" : null;
        info.allowCopy = ap.canExtractContent() ? null : "No";
        info.allowPrint = ap.canPrint() ? null : "No";
        return info;
    }

    private static String pdfDate(Calendar c) {
        if (c == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(c.getTimeZone());
        return "D:" + f.format(c.getTime());
    }

    /**
     * Writes the document back to the file it came from (through a temporary file beside it) and
     * reopens it from there. A document opened from memory has no file: use saveAs.
     */
    public synchronized boolean save() {
        if (document == null || filePath == null) {
            return false;
        }
        File target = new File(filePath);
        File temp = new File(target.getParentFile(), target.getName() + ".kmsave.tmp");
        try {
            document.save(temp);
        } catch (Exception e) {
            temp.delete();
            return false;
        }
        closeDocument();
        if (!temp.renameTo(target)) {
            temp.delete();
            try {
                load(password);
            } catch (IOException e) {
                // the document stays closed
            }
            return false;
        }
        try {
            load(password);
        } catch (IOException e) {
            return false;
        }
        changed = false;
        return document != null;
    }

    /**
     * Writes the document to another file; the open document is unchanged.
     */
    public synchronized boolean saveAs(String path) {
        if (document == null || path == null) {
            return false;
        }
        if (filePath != null && new File(path).getAbsoluteFile().equals(new File(filePath).getAbsoluteFile())) {
            return save();
        }
        try {
            document.save(new File(path));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ pages

    /**
     * Turns the pages clockwise by degrees (a multiple of 90).
     */
    public synchronized boolean rotatePages(int[] pageIndexes, int degrees) {
        if (document == null || pageIndexes == null || degrees % 90 != 0) {
            return false;
        }
        for (int index : pageIndexes) {
            PDPage page = getPage(index);
            if (page == null) {
                return false;
            }
            page.setRotation(((rotation(page) + degrees) % 360 + 360) % 360);
        }
        pagesChanged();
        return true;
    }

    /**
     * Removes the pages; refused when no page would be left.
     */
    public synchronized boolean deletePages(int[] pageIndexes) {
        if (document == null || pageIndexes == null || pageIndexes.length == 0) {
            return false;
        }
        int[] sorted = pageIndexes.clone();
        java.util.Arrays.sort(sorted);
        if (sorted[0] < 0 || sorted[sorted.length - 1] >= countPages()) {
            return false;
        }
        List<PDPage> pages = new ArrayList<PDPage>();
        for (int i = 0; i < sorted.length; i++) {
            if (i == 0 || sorted[i] != sorted[i - 1]) {
                pages.add(document.getPage(sorted[i]));
            }
        }
        if (pages.size() >= countPages()) {
            return false;
        }
        for (PDPage page : pages) {
            document.getPages().remove(page);
        }
        pagesChanged();
        return true;
    }

    /**
     * Moves the page at from so that it ends up at index to.
     */
    public synchronized boolean movePage(int from, int to) {
        int count = countPages();
        if (document == null || from < 0 || from >= count || to < 0 || to >= count) {
            return false;
        }
        if (from == to) {
            return true;
        }
        PDPage page = document.getPage(from);
        document.getPages().remove(from);
        if (to >= count - 1) {
            document.getPages().add(page);
        } else {
            document.getPages().insertBefore(page, document.getPage(to));
        }
        pagesChanged();
        return true;
    }

    /**
     * Writes the pages, in the given order, into a new unencrypted file at path; the open
     * document is unchanged.
     */
    public synchronized boolean extractPages(int[] pageIndexes, String path) {
        if (document == null || pageIndexes == null || pageIndexes.length == 0 || path == null) {
            return false;
        }
        PDDocument result = null;
        try {
            result = new PDDocument();
            for (int index : pageIndexes) {
                PDPage page = getPage(index);
                if (page == null) {
                    return false;
                }
                result.importPage(page);
            }
            result.save(new File(path));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private void pagesChanged() {
        textCache.clear();
        changed = true;
    }

    /**
     * Joins the input files in order into outputPath; passwords[i] opens inputPaths[i] (null or
     * "" for none). The result carries no encryption.
     */
    public boolean mergePDF(String outputPath, String[] inputPaths, String[] passwords) {
        if (outputPath == null || inputPaths == null || inputPaths.length == 0) {
            return false;
        }
        List<PDDocument> sources = new ArrayList<PDDocument>();
        PDDocument result = null;
        try {
            result = new PDDocument();
            PDFMergerUtility merger = new PDFMergerUtility();
            for (int i = 0; i < inputPaths.length; i++) {
                String pw = passwords != null && i < passwords.length && passwords[i] != null ? passwords[i] : "";
                PDDocument source = PDDocument.load(new File(inputPaths[i]), pw, MemoryUsageSetting.setupMainMemoryOnly());
                source.setAllSecurityToBeRemoved(true);
                sources.add(source);
                merger.appendDocument(result, source);
            }
            result.save(new File(outputPath));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            for (PDDocument source : sources) {
                try {
                    source.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (result != null) {
                try {
                    result.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // ------------------------------------------------------------------ annotations

    /**
     * Annotations of the page (links and form widgets left out), in page order.
     */
    public synchronized Annotation[] getAnnotations(int pageIndex) {
        List<PDAnnotation> list = markupAnnotations(pageIndex);
        PDPage page = getPage(pageIndex);
        Annotation[] result = new Annotation[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = new Annotation(userToDisplay(page, list.get(i).getRectangle()), annotationType(list.get(i)));
        }
        return result;
    }

    /**
     * Type (Annotation.Type ordinal), modification time "yyyy-MM-dd HH:mm:ss", colour 0xRRGGBB,
     * opacity 0..1 and text of each annotation of getAnnotations, same order.
     */
    public synchronized AnnotationAttr[] getAnnotationAttrs(int pageIndex) {
        List<PDAnnotation> list = markupAnnotations(pageIndex);
        AnnotationAttr[] result = new AnnotationAttr[list.size()];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; i < list.size(); i++) {
            PDAnnotation a = list.get(i);
            Calendar modified = null;
            try {
                modified = a.getModifiedDate() == null ? null
                        : org.apache.pdfbox.util.DateConverter.toCalendar(a.getModifiedDate());
            } catch (Exception e) {
                modified = null;
            }
            if (modified == null && a instanceof PDAnnotationMarkup) {
                try {
                    modified = ((PDAnnotationMarkup) a).getCreationDate();
                } catch (IOException e) {
                    modified = null;
                }
            }
            String time = "";
            if (modified != null) {
                format.setTimeZone(modified.getTimeZone());
                time = format.format(modified.getTime());
            }
            int rgb = 0;
            PDColor color = a.getColor();
            if (color == null && a instanceof PDAnnotationMarkup && PDAnnotationMarkup.SUB_TYPE_FREETEXT.equals(a.getSubtype())) {
                rgb = defaultAppearanceColor(((PDAnnotationMarkup) a).getDefaultAppearance());
            } else if (color != null) {
                try {
                    rgb = color.toRGB();
                } catch (Exception e) {
                    rgb = 0;
                }
            }
            float alpha = a instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) a).getConstantOpacity() : 1f;
            String content = a.getContents() == null ? "" : a.getContents();
            result[i] = new AnnotationAttr(annotationType(a).ordinal(), time, rgb, alpha, content);
        }
        return result;
    }

    /**
     * The fill colour ("r g b rg" or "g g") of a default appearance string, as 0xRRGGBB.
     */
    private static int defaultAppearanceColor(String da) {
        if (da == null) {
            return 0;
        }
        String[] tokens = da.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            try {
                if ("rg".equals(tokens[i]) && i >= 3) {
                    int r = Math.round(Float.parseFloat(tokens[i - 3]) * 255);
                    int g = Math.round(Float.parseFloat(tokens[i - 2]) * 255);
                    int b = Math.round(Float.parseFloat(tokens[i - 1]) * 255);
                    return (r << 16) | (g << 8) | b;
                }
                if ("g".equals(tokens[i]) && i >= 1) {
                    int v = Math.round(Float.parseFloat(tokens[i - 1]) * 255);
                    return (v << 16) | (v << 8) | v;
                }
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The page's text whose characters lie inside the box (page units), lines joined by spaces.
     */
    private String textInBox(int pageIndex, RectF box) {
        PageText text = getPageText(pageIndex);
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Line line : text.lines) {
            StringBuilder lineText = new StringBuilder();
            for (List<TextChar> word : line.words) {
                boolean any = false;
                for (TextChar c : word) {
                    if (box.contains(c.centerX(), c.centerY())) {
                        lineText.append(c.c);
                        any = true;
                    }
                }
                if (any) {
                    lineText.append(' ');
                }
            }
            if (lineText.length() > 0) {
                sb.append(lineText);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Adds a text markup over the quads (4 points per quad, each quad bottom-left, bottom-right,
     * top-right, top-left in page units). type is HIGHLIGHT, UNDERLINE, STRIKEOUT or SQUIGGLY.
     */
    public synchronized boolean addMarkupAnnotation(int pageIndex, PointF[] quadPoints, Annotation.Type type,
                                                    int color, int alpha) {
        PDPage page = getPage(pageIndex);
        if (page == null || quadPoints == null || quadPoints.length < 4) {
            return false;
        }
        String subType;
        switch (type) {
            case HIGHLIGHT:
                subType = PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT;
                break;
            case UNDERLINE:
                subType = PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE;
                break;
            case STRIKEOUT:
                subType = PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT;
                break;
            case SQUIGGLY:
                subType = PDAnnotationTextMarkup.SUB_TYPE_SQUIGGLY;
                break;
            default:
                return false;
        }
        int quads = quadPoints.length / 4;
        float[] pdfQuads = new float[quads * 8];
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int q = 0; q < quads; q++) {
            // PDF viewers expect upper-left, upper-right, lower-left, lower-right
            PointF[] order = {quadPoints[q * 4 + 3], quadPoints[q * 4 + 2], quadPoints[q * 4], quadPoints[q * 4 + 1]};
            for (int k = 0; k < 4; k++) {
                float[] u = displayToUser(page, order[k].x, order[k].y);
                pdfQuads[q * 8 + k * 2] = u[0];
                pdfQuads[q * 8 + k * 2 + 1] = u[1];
                minX = Math.min(minX, u[0]);
                maxX = Math.max(maxX, u[0]);
                minY = Math.min(minY, u[1]);
                maxY = Math.max(maxY, u[1]);
            }
        }
        try {
            PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(subType);
            markup.setRectangle(new PDRectangle(minX, minY, maxX - minX, maxY - minY));
            markup.setQuadPoints(pdfQuads);
            StringBuilder covered = new StringBuilder();
            for (int q = 0; q < quads; q++) {
                RectF box = new RectF(quadPoints[q * 4].x, quadPoints[q * 4].y, quadPoints[q * 4].x, quadPoints[q * 4].y);
                for (int k = 1; k < 4; k++) {
                    box.union(quadPoints[q * 4 + k].x, quadPoints[q * 4 + k].y);
                }
                String part = textInBox(pageIndex, box);
                if (part.length() > 0) {
                    if (covered.length() > 0) {
                        covered.append(' ');
                    }
                    covered.append(part);
                }
            }
            markup.setContents(covered.toString());
            prepareMarkup(markup, page, color, alpha);
            page.getAnnotations().add(markup);
            markup.constructAppearances(document);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds an ink annotation with one stroke per array (points in page units); width is the line
     * width in page units.
     */
    public synchronized boolean addInkAnnotation(int pageIndex, PointF[][] arcs, int color, int alpha, float width) {
        PDPage page = getPage(pageIndex);
        if (page == null || arcs == null || arcs.length == 0) {
            return false;
        }
        float[][] inkList = new float[arcs.length][];
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < arcs.length; i++) {
            inkList[i] = new float[arcs[i].length * 2];
            for (int j = 0; j < arcs[i].length; j++) {
                float[] u = displayToUser(page, arcs[i][j].x, arcs[i][j].y);
                inkList[i][j * 2] = u[0];
                inkList[i][j * 2 + 1] = u[1];
                minX = Math.min(minX, u[0]);
                maxX = Math.max(maxX, u[0]);
                minY = Math.min(minY, u[1]);
                maxY = Math.max(maxY, u[1]);
            }
        }
        if (minX > maxX) {
            return false;
        }
        try {
            PDAnnotationMarkup ink = new PDAnnotationMarkup();
            ink.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_INK);
            ink.setInkList(inkList);
            float pad = width;
            ink.setRectangle(new PDRectangle(minX - pad, minY - pad, maxX - minX + 2 * pad, maxY - minY + 2 * pad));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(width);
            ink.setBorderStyle(border);
            prepareMarkup(ink, page, color, alpha);
            page.getAnnotations().add(ink);
            ink.constructAppearances(document);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds a free text with its text box rect (page units). fontName is a base-14 name (Courier,
     * Helvetica, Times-Roman and styled forms), fontSize in page units, color ARGB, alpha 0..255.
     */
    public synchronized boolean addFreeTextAnnotation(int pageIndex, RectF rect, String text, String fontName,
                                                      float fontSize, int color, int alpha) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null || text == null) {
            return false;
        }
        try {
            PDAnnotationMarkup freeText = new PDAnnotationMarkup();
            freeText.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT);
            freeText.setRectangle(displayToUser(page, rect));
            freeText.setContents(text);
            float r = ((color >> 16) & 0xff) / 255f, g = ((color >> 8) & 0xff) / 255f, b = (color & 0xff) / 255f;
            freeText.setDefaultAppearance(String.format(Locale.US, "/%s %.2f Tf %.3f %.3f %.3f rg",
                    freeTextFontKey(fontName), fontSize, r, g, b));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(0);
            freeText.setBorderStyle(border);
            freeText.setConstantOpacity(Math.max(0, Math.min(255, alpha)) / 255f);
            freeText.setTitlePopup(com.briribex.kmpdfkit.globaldata.Config.author);
            freeText.setModifiedDate(Calendar.getInstance());
            freeText.setCreationDate(Calendar.getInstance());
            freeText.setPrinted(true);
            freeText.setPage(page);
            page.getAnnotations().add(freeText);
            freeText.constructAppearances(document);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    private static String freeTextFontKey(String fontName) {
        if (fontName == null) {
            return "Helv";
        }
        if (fontName.startsWith("Courier")) {
            return "Cour";
        }
        if (fontName.startsWith("Times")) {
            return "TiRo";
        }
        return "Helv";
    }

    /**
     * Removes the annotation at index in the list of getAnnotations.
     */
    public synchronized boolean deleteAnnotation(int pageIndex, int index) {
        PDPage page = getPage(pageIndex);
        List<PDAnnotation> list = markupAnnotations(pageIndex);
        if (page == null || index < 0 || index >= list.size()) {
            return false;
        }
        try {
            List<PDAnnotation> all = page.getAnnotations();
            PDAnnotation target = list.get(index);
            all.remove(target);
            if (target instanceof PDAnnotationMarkup && ((PDAnnotationMarkup) target).getPopup() != null) {
                all.remove(((PDAnnotationMarkup) target).getPopup());
            }
            page.setAnnotations(all);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    private List<PDAnnotation> markupAnnotations(int pageIndex) {
        List<PDAnnotation> result = new ArrayList<PDAnnotation>();
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return result;
        }
        try {
            for (PDAnnotation a : page.getAnnotations()) {
                String sub = a.getSubtype();
                if (a instanceof PDAnnotationLink || a instanceof PDAnnotationWidget || "Popup".equals(sub)
                        || a.getRectangle() == null) {
                    continue;
                }
                result.add(a);
            }
        } catch (IOException e) {
            // unreadable annotations are left out
        }
        return result;
    }

    private static Annotation.Type annotationType(PDAnnotation a) {
        String sub = a.getSubtype();
        if (sub == null) {
            return Annotation.Type.UNKNOWN;
        }
        if ("3D".equals(sub)) {
            return Annotation.Type.A3D;
        }
        for (Annotation.Type t : Annotation.Type.values()) {
            if (t.name().equalsIgnoreCase(sub)) {
                return t;
            }
        }
        return Annotation.Type.UNKNOWN;
    }

    private void prepareMarkup(PDAnnotationMarkup markup, PDPage page, int color, int alpha) {
        markup.setColor(new PDColor(new float[]{((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f,
                (color & 0xff) / 255f}, PDDeviceRGB.INSTANCE));
        markup.setConstantOpacity(Math.max(0, Math.min(255, alpha)) / 255f);
        markup.setTitlePopup(com.briribex.kmpdfkit.globaldata.Config.author);
        markup.setModifiedDate(Calendar.getInstance());
        markup.setCreationDate(Calendar.getInstance());
        markup.setPrinted(true);
        markup.setPage(page);
    }

    // ------------------------------------------------------------------ shapes, stamps, notes, links

    /**
     * Adds a rectangle whose frame runs along rect (page units). lineWidth is in page units,
     * colours ARGB, alphas 0..255 (the annotation has one opacity, the line's); a fill alpha of 0
     * leaves it unfilled.
     */
    public synchronized boolean addSquareAnnotation(int pageIndex, RectF rect, int lineColor, int lineAlpha, float lineWidth,
                                                    int fillColor, int fillAlpha, String content) {
        return addSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE, pageIndex, rect, lineColor, lineAlpha, lineWidth,
                fillColor, fillAlpha, content);
    }

    /**
     * Adds an ellipse inscribed in rect (page units); arguments as addSquareAnnotation.
     */
    public synchronized boolean addCircleAnnotation(int pageIndex, RectF rect, int lineColor, int lineAlpha, float lineWidth,
                                                    int fillColor, int fillAlpha, String content) {
        return addSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_CIRCLE, pageIndex, rect, lineColor, lineAlpha, lineWidth,
                fillColor, fillAlpha, content);
    }

    private boolean addSquareCircle(String subType, int pageIndex, RectF rect, int lineColor, int lineAlpha, float lineWidth,
                                    int fillColor, int fillAlpha, String content) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null || rect.isEmpty()) {
            return false;
        }
        try {
            PDAnnotationSquareCircle shape = new PDAnnotationSquareCircle(subType);
            // the border is drawn inside the annotation rectangle, so it grows by half the width
            RectF outer = new RectF(rect);
            outer.inset(-lineWidth / 2f, -lineWidth / 2f);
            shape.setRectangle(displayToUser(page, outer));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(lineWidth);
            shape.setBorderStyle(border);
            if (fillAlpha > 0) {
                shape.setInteriorColor(rgbColor(fillColor));
            }
            shape.setContents(content == null ? "" : content);
            prepareMarkup(shape, page, lineColor, lineAlpha);
            page.getAnnotations().add(shape);
            shape.constructAppearances(document);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds a line from start to end (page units), with a closed arrow head at end when arrow is
     * set.
     */
    public synchronized boolean addLineAnnotation(int pageIndex, PointF start, PointF end, boolean arrow, int color, int alpha,
                                                  float lineWidth, String content) {
        PDPage page = getPage(pageIndex);
        if (page == null || start == null || end == null) {
            return false;
        }
        float[] s = displayToUser(page, start.x, start.y);
        float[] e = displayToUser(page, end.x, end.y);
        try {
            PDAnnotationLine line = new PDAnnotationLine();
            line.setLine(new float[]{s[0], s[1], e[0], e[1]});
            // room for the line width and the arrow head
            float pad = lineWidth * 5 + 10;
            line.setRectangle(new PDRectangle(Math.min(s[0], e[0]) - pad, Math.min(s[1], e[1]) - pad,
                    Math.abs(e[0] - s[0]) + 2 * pad, Math.abs(e[1] - s[1]) + 2 * pad));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(lineWidth);
            line.setBorderStyle(border);
            if (arrow) {
                line.setEndPointEndingStyle(PDAnnotationLine.LE_CLOSED_ARROW);
                line.setInteriorColor(rgbColor(color));
            }
            line.setContents(content == null ? "" : content);
            prepareMarkup(line, page, color, alpha);
            page.getAnnotations().add(line);
            line.constructAppearances(document);
        } catch (IOException ex) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds a stamp showing bitmap stretched over rect (page units), upright as the page is
     * displayed. name is the stamp's /Name (a standard stamp name, or e.g. "Signature").
     */
    public synchronized boolean addStampAnnotation(int pageIndex, RectF rect, Bitmap bitmap, String name) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null || rect.isEmpty() || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            PDImageXObject xObject = LosslessFactory.createFromImage(document, image);

            PDRectangle box = displayToUser(page, rect);
            float bw = box.getWidth(), bh = box.getHeight();
            PDAppearanceStream stream = new PDAppearanceStream(document);
            stream.setBBox(new PDRectangle(bw, bh));
            stream.setResources(new PDResources());
            PDPageContentStream cs = new PDPageContentStream(document, stream);
            // turned against the page rotation, so it reads upright when displayed
            float dw = bw, dh = bh;
            switch (rotation(page)) {
                case 90:
                    cs.transform(new Matrix(0, 1, -1, 0, bw, 0));
                    dw = bh;
                    dh = bw;
                    break;
                case 180:
                    cs.transform(new Matrix(-1, 0, 0, -1, bw, bh));
                    break;
                case 270:
                    cs.transform(new Matrix(0, -1, 1, 0, 0, bh));
                    dw = bh;
                    dh = bw;
                    break;
                default:
                    break;
            }
            cs.drawImage(xObject, 0, 0, dw, dh);
            cs.close();
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(stream);

            PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
            stamp.setRectangle(box);
            stamp.setName(name == null || name.length() == 0 ? PDAnnotationRubberStamp.NAME_DRAFT : name);
            stamp.setContents(name == null ? "" : name);
            prepareMarkup(stamp, page, 0xFF000000, 255);
            stamp.setAppearance(appearance);
            page.getAnnotations().add(stamp);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds a note (a text annotation shown as a note icon over rect, page units) holding content.
     */
    public synchronized boolean addTextAnnotation(int pageIndex, RectF rect, String content, int color) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null || rect.isEmpty()) {
            return false;
        }
        try {
            PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(displayToUser(page, rect));
            note.setName(PDAnnotationText.NAME_NOTE);
            note.setContents(content == null ? "" : content);
            prepareMarkup(note, page, color, 255);
            page.getAnnotations().add(note);
            note.constructAppearances(document);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds a link over rect (page units) to the page destPage of this document.
     */
    public synchronized boolean addLinkAnnotation(int pageIndex, RectF rect, int destPage) {
        PDPage target = getPage(destPage);
        if (target == null) {
            return false;
        }
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(target);
        PDActionGoTo action = new PDActionGoTo();
        action.setDestination(destination);
        return addLink(pageIndex, rect, action);
    }

    /**
     * Adds a link over rect (page units) opening url.
     */
    public synchronized boolean addLinkAnnotation(int pageIndex, RectF rect, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        PDActionURI action = new PDActionURI();
        action.setURI(url);
        return addLink(pageIndex, rect, action);
    }

    private boolean addLink(int pageIndex, RectF rect, PDAction action) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null || rect.isEmpty()) {
            return false;
        }
        try {
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(displayToUser(page, rect));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(0);
            link.setBorderStyle(border);
            link.setAction(action);
            link.setPage(page);
            link.setPrinted(true);
            page.getAnnotations().add(link);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    private static PDColor rgbColor(int color) {
        return new PDColor(new float[]{((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f,
                (color & 0xff) / 255f}, PDDeviceRGB.INSTANCE);
    }

    // ------------------------------------------------------------------ form widgets

    /**
     * Adds an empty text field over rect (page units). color is the border, backColor the fill,
     * both RGB 0..1; null leaves it out.
     */
    public synchronized boolean addTextFeildWidget(int pageIndex, RectF rect, float[] color, float[] backColor) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null) {
            return false;
        }
        try {
            PDAcroForm form = acroForm();
            PDTextField field = new PDTextField(form);
            field.setPartialName(uniqueFieldName(form, "Text"));
            field.setDefaultAppearance("/Helv 0 Tf 0 g");
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(displayToUser(page, rect));
            widget.setPage(page);
            widget.setPrinted(true);
            widget.setAppearanceCharacteristics(characteristics(color, backColor));
            page.getAnnotations().add(widget);
            form.getFields().add(field);
            field.setValue("");
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds a check box over rect (page units), checked when state is 1.
     */
    public synchronized boolean addCheckBoxWidget(int pageIndex, RectF rect, int state) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null) {
            return false;
        }
        try {
            PDAcroForm form = acroForm();
            PDCheckBox field = new PDCheckBox(form);
            field.setPartialName(uniqueFieldName(form, "CheckBox"));
            PDAnnotationWidget widget = field.getWidgets().get(0);
            PDRectangle box = displayToUser(page, rect);
            widget.setRectangle(box);
            widget.setPage(page);
            widget.setPrinted(true);
            widget.setAppearanceCharacteristics(characteristics(new float[]{0, 0, 0}, null));

            COSDictionary normal = new COSDictionary();
            normal.setItem(COSName.getPDFName("Yes"), checkBoxAppearance(box, true));
            normal.setItem(COSName.Off, checkBoxAppearance(box, false));
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(new PDAppearanceEntry(normal));
            widget.setAppearance(appearance);

            page.getAnnotations().add(widget);
            form.getFields().add(field);
            if (state == 1) {
                field.check();
            } else {
                field.unCheck();
            }
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Adds an unsigned signature field over rect (page units).
     */
    public synchronized boolean addSignatureWidget(int pageIndex, RectF rect) {
        PDPage page = getPage(pageIndex);
        if (page == null || rect == null) {
            return false;
        }
        try {
            PDAcroForm form = acroForm();
            PDSignatureField field = new PDSignatureField(form);
            field.setPartialName(uniqueFieldName(form, "Signature"));
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(displayToUser(page, rect));
            widget.setPage(page);
            widget.setPrinted(true);
            page.getAnnotations().add(widget);
            form.getFields().add(field);
        } catch (IOException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * Index of the editable text field under the point (page units) among the page's text fields,
     * or -1.
     */
    public synchronized int textFieldAt(int pageIndex, float x, float y) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return -1;
        }
        List<PDAnnotationWidget> widgets = new ArrayList<PDAnnotationWidget>();
        List<PDTextField> fields = textFields(page, widgets);
        for (int i = 0; i < widgets.size(); i++) {
            if (!fields.get(i).isReadOnly() && userToDisplay(page, widgets.get(i).getRectangle()).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized RectF getTextFieldRect(int pageIndex, int index) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return null;
        }
        List<PDAnnotationWidget> widgets = new ArrayList<PDAnnotationWidget>();
        textFields(page, widgets);
        return index >= 0 && index < widgets.size() ? userToDisplay(page, widgets.get(index).getRectangle()) : null;
    }

    public synchronized String getTextFieldValue(int pageIndex, int index) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return null;
        }
        List<PDTextField> fields = textFields(page, new ArrayList<PDAnnotationWidget>());
        return index >= 0 && index < fields.size() ? fields.get(index).getValue() : null;
    }

    public synchronized boolean setTextFieldValue(int pageIndex, int index, String value) {
        PDPage page = getPage(pageIndex);
        if (page == null) {
            return false;
        }
        List<PDTextField> fields = textFields(page, new ArrayList<PDAnnotationWidget>());
        if (index < 0 || index >= fields.size()) {
            return false;
        }
        try {
            fields.get(index).setValue(value == null ? "" : value);
        } catch (IOException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        changed = true;
        return true;
    }

    /**
     * The text fields with a widget on the page, one entry per widget (widgets gets the widget of
     * each entry).
     */
    private List<PDTextField> textFields(PDPage page, List<PDAnnotationWidget> widgets) {
        List<PDTextField> result = new ArrayList<PDTextField>();
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        if (form == null) {
            return result;
        }
        List<COSDictionary> onPage = new ArrayList<COSDictionary>();
        try {
            for (PDAnnotation a : page.getAnnotations()) {
                onPage.add(a.getCOSObject());
            }
        } catch (IOException e) {
            return result;
        }
        for (PDField field : form.getFieldTree()) {
            if (!(field instanceof PDTextField)) {
                continue;
            }
            for (PDAnnotationWidget widget : ((PDTextField) field).getWidgets()) {
                if (widget.getRectangle() != null && onPage.contains(widget.getCOSObject())) {
                    result.add((PDTextField) field);
                    widgets.add(widget);
                }
            }
        }
        return result;
    }

    /**
     * Writes the values of all form fields as XFDF.
     */
    public synchronized boolean exportWidgetToXFDF(String xfdfPath) {
        if (document == null || xfdfPath == null) {
            return false;
        }
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        if (form == null) {
            return false;
        }
        FDFDocument fdf = null;
        try {
            fdf = form.exportFDF();
            fdf.saveXFDF(new File(xfdfPath));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(fdf);
        }
    }

    /**
     * Writes the values of some fields as XFDF. Each entry of indices is the position of a field
     * among the document's fields (0 first) or a field's full name.
     */
    public synchronized boolean exportSpecifiedWidgetToXFDF(String[] indices, String xfdfPath) {
        if (document == null || xfdfPath == null || indices == null) {
            return false;
        }
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        if (form == null) {
            return false;
        }
        List<PDField> all = new ArrayList<PDField>();
        for (PDField f : form.getFieldTree()) {
            if (f instanceof PDTerminalField) {
                all.add(f);
            }
        }
        FDFDocument fdf = null;
        try {
            fdf = new FDFDocument();
            List<FDFField> fields = new ArrayList<FDFField>();
            for (String index : indices) {
                PDField field = null;
                try {
                    int i = Integer.parseInt(index.trim());
                    if (i >= 0 && i < all.size()) {
                        field = all.get(i);
                    }
                } catch (NumberFormatException e) {
                    field = form.getField(index);
                }
                if (field == null) {
                    continue;
                }
                FDFField fdfField = new FDFField();
                fdfField.setPartialFieldName(field.getFullyQualifiedName());
                COSBase value = field.getCOSObject().getDictionaryObject(COSName.V);
                if (value != null) {
                    fdfField.setValue(value);
                }
                fields.add(fdfField);
            }
            if (fields.isEmpty()) {
                return false;
            }
            fdf.getCatalog().getFDF().setFields(fields);
            fdf.saveXFDF(new File(xfdfPath));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(fdf);
        }
    }

    /**
     * Fills the form fields from the XFDF file and, when pdfPath is given, writes the document
     * there.
     */
    public synchronized boolean importWidgetXFDFToPDF(String xfdfPath, String pdfPath) {
        if (document == null || xfdfPath == null) {
            return false;
        }
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        if (form == null) {
            return false;
        }
        FDFDocument fdf = null;
        try {
            fdf = FDFDocument.loadXFDF(new File(xfdfPath));
            form.importFDF(fdf);
            try {
                form.refreshAppearances();
            } catch (IOException e) {
                form.setNeedAppearances(true);
            }
            changed = true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(fdf);
        }
        if (pdfPath != null && pdfPath.length() > 0) {
            return saveAs(pdfPath);
        }
        return true;
    }

    private PDAcroForm acroForm() {
        PDDocumentCatalog catalog = document.getDocumentCatalog();
        PDAcroForm form = catalog.getAcroForm();
        if (form == null) {
            form = new PDAcroForm(document);
            catalog.setAcroForm(form);
        }
        PDResources resources = form.getDefaultResources();
        if (resources == null) {
            resources = new PDResources();
            form.setDefaultResources(resources);
        }
        COSBase fonts = resources.getCOSObject().getDictionaryObject(COSName.FONT);
        if (!(fonts instanceof COSDictionary) || !((COSDictionary) fonts).containsKey(COSName.getPDFName("Helv"))) {
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
        }
        if (form.getDefaultAppearance() == null || form.getDefaultAppearance().length() == 0) {
            form.setDefaultAppearance("/Helv 0 Tf 0 g");
        }
        return form;
    }

    private static String uniqueFieldName(PDAcroForm form, String prefix) {
        int n = 1;
        while (form.getField(prefix + n) != null) {
            n++;
        }
        return prefix + n;
    }

    private static PDAppearanceCharacteristicsDictionary characteristics(float[] border, float[] background) {
        PDAppearanceCharacteristicsDictionary mk = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
        if (border != null && border.length >= 3) {
            mk.setBorderColour(new PDColor(new float[]{border[0], border[1], border[2]}, PDDeviceRGB.INSTANCE));
        }
        if (background != null && background.length >= 3) {
            mk.setBackground(new PDColor(new float[]{background[0], background[1], background[2]}, PDDeviceRGB.INSTANCE));
        }
        return mk;
    }

    private COSBase checkBoxAppearance(PDRectangle box, boolean checked) throws IOException {
        PDAppearanceStream stream = new PDAppearanceStream(document);
        stream.setBBox(new PDRectangle(box.getWidth(), box.getHeight()));
        stream.setResources(new PDResources());
        PDPageContentStream cs = new PDPageContentStream(document, stream);
        float w = box.getWidth(), h = box.getHeight();
        cs.setLineWidth(1);
        cs.setStrokingColor(0f, 0f, 0f);
        cs.addRect(0.5f, 0.5f, w - 1, h - 1);
        cs.stroke();
        if (checked) {
            cs.setLineWidth(Math.max(1, Math.min(w, h) / 8));
            cs.moveTo(w * 0.2f, h * 0.5f);
            cs.lineTo(w * 0.42f, h * 0.25f);
            cs.lineTo(w * 0.8f, h * 0.78f);
            cs.stroke();
        }
        cs.close();
        return stream.getCOSObject();
    }

    private static void closeQuietly(FDFDocument fdf) {
        if (fdf != null) {
            try {
                fdf.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    // ------------------------------------------------------------------ alerts

    public void startAlerts() {
        synchronized (alertLock) {
            alertsActive = true;
        }
    }

    public void stopAlerts() {
        synchronized (alertLock) {
            alertsActive = false;
            alertLock.notifyAll();
        }
    }

    /**
     * Blocks until the document raises an alert or alerts are stopped (then null). Documents
     * raise no alerts in this engine (scripts are not run), so it returns null once stopped.
     */
    public KMPDFAlert waitForAlert() {
        synchronized (alertLock) {
            while (alertsActive) {
                try {
                    alertLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return null;
        }
    }

    public void replyToAlert(KMPDFAlert alert) {
        // no script is waiting for an answer
    }

    // ------------------------------------------------------------------ life cycle

    public synchronized void onDestroy() {
        stopAlerts();
        closeDocument();
        textCache.clear();
        fileBuffer = null;
    }

    // ------------------------------------------------------------------ geometry

    private PDPage getPage(int pageIndex) {
        if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) {
            return null;
        }
        return document.getPage(pageIndex);
    }

    private static int rotation(PDPage page) {
        int r = page.getRotation() % 360;
        if (r < 0) {
            r += 360;
        }
        return r;
    }

    private static boolean isQuarterTurn(PDPage page) {
        int r = rotation(page);
        return r == 90 || r == 270;
    }

    /**
     * Page units (displayed page, top-left origin) to PDF user space.
     */
    private static float[] displayToUser(PDPage page, float dx, float dy) {
        PDRectangle cb = page.getCropBox();
        float w = cb.getWidth(), h = cb.getHeight();
        float ux, uy;
        switch (rotation(page)) {
            case 90:
                ux = dy;
                uy = h - dx;
                break;
            case 180:
                ux = w - dx;
                uy = h - dy;
                break;
            case 270:
                ux = w - dy;
                uy = dx;
                break;
            default:
                ux = dx;
                uy = dy;
                break;
        }
        return new float[]{cb.getLowerLeftX() + ux, cb.getUpperRightY() - uy};
    }

    private static PDRectangle displayToUser(PDPage page, RectF r) {
        float[] a = displayToUser(page, r.left, r.top);
        float[] b = displayToUser(page, r.right, r.bottom);
        float x0 = Math.min(a[0], b[0]), y0 = Math.min(a[1], b[1]);
        return new PDRectangle(x0, y0, Math.abs(a[0] - b[0]), Math.abs(a[1] - b[1]));
    }

    private static PointF userToDisplay(PDPage page, float x, float y) {
        PDRectangle cb = page.getCropBox();
        float w = cb.getWidth(), h = cb.getHeight();
        float ux = x - cb.getLowerLeftX();
        float uy = cb.getUpperRightY() - y;
        switch (rotation(page)) {
            case 90:
                return new PointF(h - uy, ux);
            case 180:
                return new PointF(w - ux, h - uy);
            case 270:
                return new PointF(uy, w - ux);
            default:
                return new PointF(ux, uy);
        }
    }

    private static RectF userToDisplay(PDPage page, PDRectangle r) {
        PointF a = userToDisplay(page, r.getLowerLeftX(), r.getLowerLeftY());
        PointF b = userToDisplay(page, r.getUpperRightX(), r.getUpperRightY());
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

    // ------------------------------------------------------------------ text model

    private static class Line {
        int paragraph;
        final List<List<TextChar>> words = new ArrayList<List<TextChar>>();

        String text() {
            StringBuilder sb = new StringBuilder();
            for (int w = 0; w < words.size(); w++) {
                if (w > 0) {
                    sb.append(' ');
                }
                for (TextChar c : words.get(w)) {
                    sb.append(c.c);
                }
            }
            return sb.toString();
        }
    }

    private static class Sentence {
        String text;
        final List<TextChar> chars = new ArrayList<TextChar>();
        final List<Integer> charLines = new ArrayList<Integer>();

        ArrayList<TextChar> lineBoxes() {
            ArrayList<TextChar> boxes = new ArrayList<TextChar>();
            TextChar box = null;
            int lastLine = -1;
            for (int i = 0; i < chars.size(); i++) {
                TextChar c = chars.get(i);
                if (box == null || charLines.get(i) != lastLine) {
                    box = new TextChar(c.left, c.top, c.right, c.bottom, c.c);
                    boxes.add(box);
                    lastLine = charLines.get(i);
                } else {
                    box.union(c);
                }
            }
            return boxes;
        }
    }

    private static class PageText {
        final List<Line> lines = new ArrayList<Line>();
        private List<List<Sentence>> sentences;

        /**
         * Paragraphs split into sentences at . ! ? ; and their full-width forms; lines of a
         * paragraph are joined with a space unless one side is CJK.
         */
        List<List<Sentence>> sentences() {
            if (sentences != null) {
                return sentences;
            }
            sentences = new ArrayList<List<Sentence>>();
            List<Sentence> paragraph = null;
            int currentParagraph = Integer.MIN_VALUE;
            Sentence sentence = null;
            StringBuilder sb = null;
            for (int l = 0; l < lines.size(); l++) {
                Line line = lines.get(l);
                if (line.paragraph != currentParagraph || paragraph == null) {
                    if (sentence != null) {
                        finishSentence(paragraph, sentence, sb);
                    }
                    paragraph = new ArrayList<Sentence>();
                    sentences.add(paragraph);
                    currentParagraph = line.paragraph;
                    sentence = null;
                }
                for (int w = 0; w < line.words.size(); w++) {
                    List<TextChar> word = line.words.get(w);
                    if (sentence == null) {
                        sentence = new Sentence();
                        sb = new StringBuilder();
                    } else if (sb.length() > 0 && !isCjk(sb.charAt(sb.length() - 1)) && !isCjk(word.get(0).c)) {
                        sb.append(' ');
                    }
                    for (int i = 0; i < word.size(); i++) {
                        TextChar c = word.get(i);
                        sb.append(c.c);
                        sentence.chars.add(c);
                        sentence.charLines.add(l);
                        boolean lastOfWord = i == word.size() - 1;
                        if (isTerminator(c.c) && (lastOfWord || !isTerminator(word.get(i + 1).c) && isCjk(c.c))) {
                            finishSentence(paragraph, sentence, sb);
                            sentence = null;
                            if (!lastOfWord) {
                                sentence = new Sentence();
                                sb = new StringBuilder();
                            }
                        }
                    }
                }
            }
            if (sentence != null && paragraph != null) {
                finishSentence(paragraph, sentence, sb);
            }
            // drop paragraphs that ended up empty
            List<List<Sentence>> nonEmpty = new ArrayList<List<Sentence>>();
            for (List<Sentence> p : sentences) {
                if (!p.isEmpty()) {
                    nonEmpty.add(p);
                }
            }
            sentences = nonEmpty;
            return sentences;
        }

        private static void finishSentence(List<Sentence> paragraph, Sentence sentence, StringBuilder sb) {
            String text = sb.toString().trim();
            if (text.length() > 0 && !sentence.chars.isEmpty()) {
                sentence.text = text;
                paragraph.add(sentence);
            }
        }

        private static boolean isTerminator(char c) {
            return c == '.' || c == '!' || c == '?' || c == ';' || c == '\u3002' || c == '\uff01'
                    || c == '\uff1f' || c == '\uff1b' || c == '\u2026';
        }

        private static boolean isCjk(char c) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
        }
    }

    /**
     * Collects the characters of one page with their boxes, split into lines, words and
     * paragraphs as PDFTextStripper sees them.
     */
    private static class PageTextStripper extends PDFTextStripper {
        final PageText result = new PageText();
        private Line line;
        private List<TextChar> word;
        private int paragraph = 0;

        PageTextStripper() throws IOException {
            super();
            setSortByPosition(true);
        }

        @Override
        protected void writeParagraphStart() {
            endLine();
            paragraph++;
        }

        @Override
        protected void writeParagraphEnd() {
            endLine();
        }

        @Override
        protected void writeLineSeparator() {
            endLine();
        }

        @Override
        protected void writeWordSeparator() {
            endWord();
        }

        @Override
        protected void writeString(String text) {
            // separators and page marks carry no characters
        }

        @Override
        protected void endPage(PDPage page) throws IOException {
            endLine();
            super.endPage(page);
        }

        @Override
        protected void writeString(String text, List<TextPosition> positions) {
            if (positions == null || positions.isEmpty()) {
                return;
            }
            if (text != null && text.length() == positions.size()) {
                for (int i = 0; i < positions.size(); i++) {
                    addChar(text.charAt(i), box(positions.get(i)));
                }
                return;
            }
            // the word's text differs from its glyphs (ligatures, normalisation): spread the
            // characters evenly over the glyphs' box
            RectF all = null;
            for (TextPosition tp : positions) {
                RectF b = box(tp);
                if (all == null) {
                    all = b;
                } else {
                    all.union(b);
                }
            }
            String s = text == null ? "" : text;
            float step = s.length() == 0 ? 0 : all.width() / s.length();
            for (int i = 0; i < s.length(); i++) {
                addChar(s.charAt(i), new RectF(all.left + i * step, all.top, all.left + (i + 1) * step, all.bottom));
            }
        }

        private void addChar(char c, RectF box) {
            if (Character.isWhitespace(c) || c == '\u00a0') {
                endWord();
                return;
            }
            if (line == null) {
                line = new Line();
                line.paragraph = paragraph;
            }
            if (word == null) {
                word = new ArrayList<TextChar>();
            }
            word.add(new TextChar(box.left, box.top, box.right, box.bottom, c));
        }

        private void endWord() {
            if (word != null && !word.isEmpty()) {
                if (line == null) {
                    line = new Line();
                    line.paragraph = paragraph;
                }
                line.words.add(word);
            }
            word = null;
        }

        private void endLine() {
            endWord();
            if (line != null && !line.words.isEmpty()) {
                result.lines.add(line);
            }
            line = null;
        }

        /**
         * Glyph box in page units: the glyph runs from its origin to its end point along the
         * baseline and spans the font's ascent and descent across it; the quad is then turned
         * with the page.
         */
        private static RectF box(TextPosition tp) {
            Matrix m = tp.getTextMatrix();
            float ascent = 0.8f, descent = 0.2f;
            PDFont font = tp.getFont();
            PDFontDescriptor fd = font == null ? null : font.getFontDescriptor();
            if (fd != null) {
                float a = fd.getAscent() / 1000f;
                float d = -fd.getDescent() / 1000f;
                if (a > 0.3f && a < 1.5f) {
                    ascent = a;
                }
                if (d >= 0 && d < 0.8f) {
                    descent = d;
                }
            }
            float tx = m.getTranslateX(), ty = m.getTranslateY();
            float upX = m.getValue(1, 0), upY = m.getValue(1, 1);
            float size = (float) Math.hypot(upX, upY);
            if (size <= 0) {
                size = Math.max(tp.getHeight() / 0.7f, 1);
                upX = 0;
                upY = 1;
            } else {
                upX /= size;
                upY /= size;
            }
            float advX = tp.getEndX() - tx, advY = tp.getEndY() - ty;
            if (Math.hypot(advX, advY) < 0.01) {
                advX = upY * 0.1f;
                advY = -upX * 0.1f;
            }
            float b0x = tx - upX * descent * size, b0y = ty - upY * descent * size;
            float hX = upX * (ascent + descent) * size, hY = upY * (ascent + descent) * size;
            float[] xs = {b0x, b0x + advX, b0x + hX, b0x + advX + hX};
            float[] ys = {b0y, b0y + advY, b0y + hY, b0y + advY + hY};
            int rot = ((tp.getRotation() % 360) + 360) % 360;
            float w = tp.getPageWidth(), h = tp.getPageHeight();
            RectF box = null;
            for (int i = 0; i < 4; i++) {
                // user space relative to the crop box, turned with the page
                float ux = xs[i], uy = h - ys[i];
                float dx, dy;
                switch (rot) {
                    case 90:
                        dx = h - uy;
                        dy = ux;
                        break;
                    case 180:
                        dx = w - ux;
                        dy = h - uy;
                        break;
                    case 270:
                        dx = uy;
                        dy = w - ux;
                        break;
                    default:
                        dx = ux;
                        dy = uy;
                        break;
                }
                if (box == null) {
                    box = new RectF(dx, dy, dx, dy);
                } else {
                    box.union(dx, dy);
                }
            }
            return box;
        }
    }

    private static class NullWriter extends Writer {
        @Override
        public void write(char[] cbuf, int off, int len) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
