/*
 * Shows a text file one page at a time as an Android view, using a single screen-sized bitmap that
 * a TextPaginator draws into and onDraw copies to the screen. The constructor detects the file's
 * encoding and reads this file's saved font size and page range from shared preferences, using the
 * file path plus "font_size", "begin" or "end" as keys. It then opens the file and draws the saved
 * page. Each setter or page turn changes the paginator and then redraws. Taps on the outer thirds
 * turn pages, taps in the middle toggle the menu through MenuListener, and saveReadingState writes
 * the range and size back.
 */
package com.briribex.pdfreader.widget.ReadView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.file.FileUtils;

import java.nio.charset.Charset;
import java.util.Vector;

public class ReadView extends View {
    private SharedPreferences pref;
    /**
     * Screen width, and screen height minus the status bar; they size the page bitmap and set the
     * tap zones.
     */
    private int width;
    private int height;
    private Bitmap bitmap;
    private Canvas canvas;
    private String filePath = "";
    /**
     * Last menu state sent to the listener, so a middle tap can flip it.
     */
    private boolean menuVisible = true;
    private MenuListener menuListener;
    private int fontSize = 60;
    /**
     * Byte offsets {page start, page end} within the file, as loaded from and saved to
     * preferences.
     */
    private int[] range = {0, 0};

    private Context context;
    private TextPaginator paginator;
    private String encoding;

    public ReadView(Context context, String filePath, MenuListener menuListener) {
        super(context);
        this.context = context;
        this.filePath = filePath;
        this.menuListener = menuListener;
        // If any step throws, the trace is printed and later steps are skipped, so bitmap or
        // paginator can stay null; onDraw and the getters that test for null cope with that.
        try {
            String encoding = FileUtils.detectFileEncoding(filePath);
            pref = context.getSharedPreferences("app.pref",
                    Context.MODE_PRIVATE);
            fontSize = pref.getInt(this.filePath + "font_size", 60);
            width = ScreenUtils.getScreenWidth(context);
            height = ScreenUtils.getScreenHeight(context)
                    - ScreenUtils.getStatusBarHeight(context);
            Log.e(width + ":宽", height + "：高");
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            paginator = new TextPaginator(context, width, height, fontSize);
            // A file with no saved state gets 0 and 0, so it opens at its first byte.
            range[0] = pref.getInt(this.filePath + "begin",
                    0);
            range[1] = pref.getInt(this.filePath + "end",
                    0);
            Log.e("start" + range[0], "end" + range[1]);
            // The encoding is set before openFile and draw because the paginator decodes every
            // line with it.
            setEncoding(encoding);
            paginator.setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.txt_bg));
            paginator.openFile(filePath, range);
            // lines is still empty here, so draw lays out the page from range[0] and recomputes
            // the end offset instead of using the saved range[1].
            paginator.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bitmap stays null when the constructor failed before creating it.
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    public void setDrawBitMap(Bitmap bitmap2) {
        bitmap = bitmap2;
    }

    /**
     * 保存当前阅读范围和字号
     */
    public void saveReadingState() {
        // Takes a fresh {start, end} array from the paginator; apply writes the values in the
        // background.
        range = paginator.getRange();
        int fs = paginator.getFontSize();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(filePath + "begin",
                range[0]);
        editor.putInt(filePath + "end",
                range[1]);
        editor.putInt(filePath + "font_size", fs);
        editor.apply();
    }

    public String getBookMarkText() {
        return paginator.getBookmarkText();
    }

    /**
     * The size is saved at once, then the paginator lays out the page again from its current
     * start.
     */
    public void setFont_size(int fontSize) {
        this.fontSize = fontSize;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(filePath + "font_size", fontSize);
        editor.apply();
        paginator.setFontSize(fontSize);
        redrawPage();
    }

    public int getFont_size() {
        return this.fontSize;
    }

    /**
     * present is a percentage (0 to 100) that the paginator turns into a byte offset.
     */
    public void setPresent(float present) {
        paginator.setProgress(present);
        redrawPage();
    }

    public void setToPostion(int position) {
        paginator.setOffset(position);
        redrawPage();
    }

    public void setFont_Color(int fontColor) {
        paginator.setTextColor(fontColor);
        redrawPage();
    }

    public void setNumColor(int numColor) {
        paginator.setPercentColor(numColor);
        redrawPage();
    }

    public void setFont_type(String typeface) {
        paginator.setTypeface(typeface);
        redrawPage();
    }

    public void setBackGround(Bitmap bitmap) {
        paginator.setBackground(bitmap);
        redrawPage();
    }

    public void previousPage() {
        paginator.previousPage();
        redrawPage();
    }

    public void nextPage() {
        paginator.nextPage();
        redrawPage();
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
        paginator.setEncoding(encoding);
    }

    private String decode(byte[] bytes) {
        // With no encoding, the platform's default charset is used.
        return encoding == null ? new String(bytes) : new String(bytes, Charset.forName(encoding));
    }

    public void redrawPage() {
        paginator.draw(canvas);
        // The bitmap is the same object the paginator just drew into, so only invalidate() causes
        // onDraw to show the new page.
        setDrawBitMap(bitmap);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled and consumed; every other action returns false.
        if (paginator != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // With a width of 1080, x > 756 turns forward, x < 324 turns back, and anything in
            // between toggles the menu.
            if (event.getX() > width * 7 / 10) {
                paginator.nextPage();
                paginator.draw(canvas);
                setDrawBitMap(bitmap);
                invalidate();
                // A page turn hides the menu only when the new page does not begin at byte 0.
                if (menuListener != null && paginator.getPageStart() > 0) {
                    menuListener.showMenuOfTouchCenter(false);
                    menuVisible = false;
                }
            } else if (event.getX() < width * 3 / 10) {
                paginator.previousPage();
                paginator.draw(canvas);
                setDrawBitMap(bitmap);
                invalidate();
                if (menuListener != null && paginator.getPageStart() > 0) {
                    menuListener.showMenuOfTouchCenter(false);
                    menuVisible = false;
                }
            } else {
                menuVisible = !menuVisible;
                if (menuListener != null) {
                    menuListener.showMenuOfTouchCenter(menuVisible);
                }
            }
            return true;
        }
        return false;
    }

    // 获取整个文本数据的长度
    public float getTotalPosition() {
        return paginator == null ? 0 : paginator.getTotalLength();
    }

    public String getFowardContent() {
        // Decodes the raw line that starts at the paginator's current offset, which is the byte
        // just past the page on screen.
        return decode(paginator.readCurrentLine());
    }

    public String getBackContent() {
        // Decodes the raw line that ends at the start of the page on screen.
        return decode(paginator.readPreviousLine());
    }

    public Vector<String> getCurrentPageContent() {
        return paginator.getLines();
    }

    public float getCurrentPosition() {
        return paginator == null ? 0 : paginator.getCurrentOffset();
    }

    // Where the page on screen begins: a bookmark jump (setToPostion) shows the page starting there.
    public float getPageStart() {
        return paginator == null ? 0 : paginator.getPageStart();
    }

    public float getCurrent_percent() {
        // The percentage stored by the last draw, rounded to one decimal.
        return paginator == null ? 0 : paginator.getPercent();
    }

    public float getPagePercent() {
        // The share of the file's bytes that lie on the current page.
        return paginator == null ? 0 : paginator.computePercent();
    }

    public interface MenuListener {
        public void showMenuOfTouchCenter(boolean show);
    }
}
