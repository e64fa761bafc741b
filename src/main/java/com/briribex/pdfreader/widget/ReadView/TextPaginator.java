/*
 * Splits a memory-mapped text file into screen pages and draws them onto a Canvas. Positions are
 * byte offsets: pageStart is where the shown page begins, currentOffset is just past its last
 * byte, and lines holds that page's wrapped strings. A page is built by reading raw lines up to
 * '\n', decoding them with the current encoding and wrapping them to the text width with
 * Paint.breakText. Going back walks whole lines before pageStart and then lays the page out
 * forward again. openFile has to run before any paging call, because buffer is null until then.
 */
package com.briribex.pdfreader.widget.ReadView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.briribex.pdfreader.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class TextPaginator {

    private Vector<String> lines = new Vector<String>();
    /**
     * The whole file, mapped read-only; every byte read goes through absolute get(index).
     */
    private MappedByteBuffer buffer;
    private int lineSpacing = 2;
    /**
     * Margins and the percent text size are in pixels.
     */
    private int width, height, fontSize, textWidth,
            textHeight, linesPerPage,
            marginTop = 30, marginLeft = 30, pageNumberSize = 45, currentOffset = 0,
            pageStart = 0, fileLength;
    private float percent = 0;
    private Context context;
    /**
     * GBK until setEncoding replaces it; it is used both to decode lines and to count wrapped text
     * back into bytes.
     */
    private String encoding = "GBK";
    private String fontPath = "fonts/Roboto-Light.ttf";
    private Bitmap background;
    private Paint textPaint;
    private Paint percentPaint;

    public TextPaginator(Context ctx, int width, int height, int fs) {
        this.context = ctx;
        this.width = width;
        this.height = height;
        this.fontSize = fs;

        // Leaves the top and bottom margins and one font-size row for the percent line: a height
        // of 1800 with font 60 gives 1800 - 60 - 60 = 1680.
        this.textHeight = this.height - marginTop * 2 - fontSize;
        this.textWidth = this.width - marginLeft * 2;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(tf);
        textPaint.setColor(Color.BLACK);
        // With textHeight 1680 and font 60, 1680 / 62 gives 27 lines per page.
        linesPerPage = (textHeight / (fontSize + 2));

        percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentPaint.setTextSize(pageNumberSize);
        percentPaint.setTypeface(tf);
        percentPaint.setColor(Color.GRAY);
    }

    public void openFile(String filePath, int[] range) {
        try {
            File novelFile = new File(filePath);
            long length = novelFile.length();
            this.fileLength = (int) length;
            RandomAccessFile raf = new RandomAccessFile(novelFile, "r");
            try {
                // The mapping stays valid after the file is closed in the finally block.
                buffer = raf.getChannel().map(
                        FileChannel.MapMode.READ_ONLY, 0, length);
            } finally {
                raf.close();
            }
            this.currentOffset = range[1];
            this.pageStart = range[0];
        } catch (IOException e) {
            e.printStackTrace();
            // With fileLength at 0, readPageLines reads nothing, so draw leaves the canvas
            // untouched.
            this.fileLength = 0;
            this.pageStart = 0;
            this.currentOffset = 0;
        }
    }

    public void draw(Canvas c) {
        Rect rc = null;
        try {
            if (lines.size() == 0) {
                // Empty lines means nothing has been laid out yet, so layout restarts at
                // pageStart.
                currentOffset = pageStart;
                lines = readPageLines();
            }
            if (lines.size() > 0) {
                int y = marginTop;
                rc = new Rect(0, 0, width, height);
                if (this.background != null) {
                    c.drawBitmap(this.background, null, rc, null);
                } else {
                    c.drawColor(Color.WHITE);
                }

                for (String line : lines) {
                    // y is increased before each drawText because drawText's y is the baseline,
                    // not the top of the text.
                    y += fontSize + lineSpacing;
                    c.drawText(line, marginLeft, y, textPaint);
                }
                // The percentage of bytes read through the end of the page, rounded to one
                // decimal: an offset of 512 in 2048 bytes gives 25.0. The format always uses '.'
                // as the decimal separator, so parseFloat reads it in any locale.
                float valuepv = currentOffset * 100.0f / fileLength;
                DecimalFormat decimalformatpv = new DecimalFormat("#0.0",
                        new DecimalFormatSymbols(Locale.US));
                percent = Float.parseFloat(decimalformatpv.format(valuepv));
                c.drawText(percent + "%", marginLeft + 2, height - marginTop,
                        percentPaint);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public Vector<String> getLines() {
        return lines;
    }

    /**
     * 加载上一页内容
     */
    private void loadPreviousLines() {
        // Moves pageStart back until up to linesPerPage wrapped rows fit between it and the old
        // page start.
        String lineString = "";
        Vector<String> allLines = new Vector<String>();
        byte[] bline;
        String indent = "";
        Vector<String> temp = null;
        while (allLines.size() < linesPerPage && pageStart > 0) {
            temp = new Vector<String>();
            // 读前一行
            bline = readLineBefore(pageStart);
            // The line read includes its trailing '\n', so pageStart moves back by exactly the
            // bytes that were consumed.
            pageStart -= bline.length;
            try {
                lineString = new String(bline, encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // "\r\n" becomes two spaces and "\n" one space, which keeps the byte count the same in
            // single-byte-newline encodings, so the byte arithmetic below still holds.
            lineString = lineString.replaceAll("\r\n", "  ").replaceAll("\n", " ");
            // 按可用宽度拆分成多行
            while (lineString.length() > 0) {
                int breakChars = textPaint.breakText(lineString, true,
                        this.textWidth, null);
                indent = lineString.substring(0, breakChars);
                temp.add(indent);
                lineString = lineString.substring(breakChars);
            }
            // Rows from earlier lines go in front, keeping the rows in reading order.
            allLines.addAll(0, temp);
            // When the rows overflow the page, the top rows are dropped and pageStart moves
            // forward by their encoded byte length.
            while (allLines.size() > linesPerPage) {
                try {
                    String windowsLine = allLines.get(0);
                    pageStart += windowsLine.getBytes(encoding).length;
                    allLines.remove(0);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // readPageLines later reads forward from this new start.
            currentOffset = pageStart;
        }
    }

    /**
     * 读取当前页内容
     */
    private Vector<String> readPageLines() {
        String letterLine = "";
        Vector<String> letterLines = new Vector<String>();
        byte[] letterLineData = null;
        String letterIndent = "";
        // Stops when the page is full or the file has ended.
        while (letterLines.size() < linesPerPage && currentOffset < fileLength) {
            letterLineData = readLineAt(currentOffset);
            currentOffset += letterLineData.length;
            try {
                letterLine = new String(letterLineData, encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            letterLine = letterLine.replaceAll("\r\n", "  ").replaceAll("\n", " ");
            while (letterLine.length() > 0) {
                int letterBreakChars = textPaint.breakText(letterLine, true,
                        this.textWidth, null);
                letterIndent = letterLine.substring(0, letterBreakChars);
                letterLines.add(letterIndent);
                letterLine = letterLine.substring(letterBreakChars);
                // Stops in the middle of a raw line once the page is full.
                if (letterLines.size() >= linesPerPage) {
                    break;
                }
            }
            // Bytes of the rows that did not fit are given back, so the next page starts with
            // them. For example, a line that wraps into 3 rows with only 1 slot left returns the
            // bytes of the last 2 rows.
            if (letterLine.length() != 0) {
                try {
                    currentOffset -= letterLine.getBytes(encoding).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return letterLines;
    }

    private byte[] readLineAt(int offset) {
        byte[] res = new byte[0];
        int i;
        try {
            // Scans to just past the first '\n' or to fileLength, so the result keeps its newline
            // and is empty when offset >= fileLength.
            for (i = offset; i < fileLength; ) {
                if (buffer.get(i++) == '\n') {
                    break;
                }
            }
            int start = offset;
            int end = i;
            res = new byte[end - start];
            for (i = 0; i < (end - start); i++) {
                res[i] = buffer.get(start + i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public byte[] readCurrentLine() {
        return readLineAt(currentOffset);
    }

    public byte[] readPreviousLine() {
        return readLineBefore(pageStart);
    }

    private byte[] readLineBefore(int offset) {
        int i;
        byte r;
        int start, line_len;
        // A '\n' right at offset - 1 ends the wanted line and is skipped, and the scan stops at
        // the previous '\n'. For the bytes "ab\ncd\n" with offset 6, it returns "cd\n". If the
        // scan reaches index 0, the line starts at 0. loadPreviousLines calls this only while
        // pageStart > 0.
        for (i = offset - 1, start = i; i > 0; i--) {
            r = buffer.get(i);
            if (r == '\n') {
                if (i != start) {
                    i++;
                    break;
                }
            }
        }
        start = i;
        line_len = offset - start;
        byte[] b = new byte[line_len];
        for (i = 0; i < line_len; i++) {
            b[i] = buffer.get(start + i);
        }
        return b;
    }


    /**
     * 显示下一页
     */
    public void nextPage() {
        // At the end of the file, the current page stays as it is.
        if (currentOffset >= fileLength)
            return;
        lines.clear();
        // The new page begins where the old one ended.
        pageStart = currentOffset;
        lines = readPageLines();
    }

    /**
     * 显示上一页
     */
    public void previousPage() {
        if (pageStart <= 0)
            return;
        lines.clear();
        // loadPreviousLines finds the earlier start, and readPageLines then fills that page
        // forward to its normal bottom.
        loadPreviousLines();
        lines = readPageLines();
    }

    /**
     * 返回当前阅读范围
     */
    public int[] getRange() {
        return new int[]{pageStart, currentOffset};
    }

    public int getPageStart() {
        return pageStart;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        textPaint.setTextSize(fontSize);
        // textHeight keeps the value computed from the constructor's font size.
        linesPerPage = (textHeight / (this.fontSize + lineSpacing));
        // nextPage then lays out the page again from the same start with the new size.
        currentOffset = pageStart;
        nextPage();
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setProgress(float progress) {
        // 减去当前页所占的百分比
        if (progress > progress - (currentOffset - pageStart) * 100.0f / fileLength) {
            progress -= (currentOffset - pageStart) * 100.0f / fileLength;
        }
        if (progress < 0) {
            progress = 0;
        }
        int tempOffset = (int) ((progress) * fileLength / 100);
        setOffset(tempOffset);
    }

    public void setOffset(int offset) {
        currentOffset = offset;
        // Offset 0 shows the first page directly.
        if (currentOffset == 0) {
            pageStart = 0;
            nextPage();
        } else {
            // Lays out a page forward from offset, steps back one page, then goes forward again,
            // so the page shown begins where a page laid out from the line-aligned start before
            // offset ends.
            nextPage();
            previousPage();
            nextPage();
        }
    }

    public void setBackground(Bitmap bitmap) {
        this.background = bitmap;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setPercentColor(int color) {
        percentPaint.setColor(color);
    }

    public void setTypeface(String typeface) {
        this.fontPath = typeface;
        // typeface is an asset path. Rows already laid out keep their wrapping until the next page
        // is read.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), typeface);
        if (textPaint != null) {
            textPaint.setTypeface(tf);
        }
        if (percentPaint != null) {
            percentPaint.setTypeface(tf);
        }
    }

    public float getTotalLength() {
        return fileLength;
    }

    public float getCurrentOffset() {
        return currentOffset;
    }

    public float getPercent() {
        return percent;
    }

    public float computePercent() {
        // For example, a 500-byte page in a 10000-byte file gives 5.0.
        return (currentOffset - pageStart) * 100.0f / fileLength;
    }

    public String getBookmarkText() {
        if (lines == null || lines.size() <= 0) {
            return "";
        }
        // Returns the first 10 characters, trimmed, of the first row longer than 10 characters,
        // and "" if no row is that long.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!StringUtils.isEmpty((CharSequence) line)) {
                if (line.length() > 10) {
                    return line.substring(0, 10).toString().trim();
                }
            }
        }
        return "";
    }

}
