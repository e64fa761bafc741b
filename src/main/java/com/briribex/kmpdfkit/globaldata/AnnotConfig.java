/*
 * Holds mutable per-tool annotation settings as instance fields with defaults. These cover shapes,
 * markup pens, ink, free text, stamps, signatures, context-menu items and pen paints. Every color
 * field starts from one shared default color. Widths and sizes are stored in pixels, converted
 * from dp when the object is created. Menu items, paints, signature fields and the text stamp
 * config start null, and nothing here sets them.
 */
package com.briribex.kmpdfkit.globaldata;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.briribex.kmpdfkit.annotation.stamp.StampConfig;
import com.briribex.kmpdfkit.annotation.stamp.StampType;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.utlis.KMScreenUtil;

import java.util.ArrayList;
import java.util.Stack;

public class AnnotConfig {

    //DrawType
    public enum DrawType {NORMAL_PEN,MARKER_PEN}

    //PDF Background Color
    public int[] pdfBgColor = new int[]{255,255,255};
    //DrawShape Annotation
    public enum ShapeAnnotationType{SQUARE,CIRCLE,LINE,ARROW}

    public ShapeAnnotationType shapeType = ShapeAnnotationType.SQUARE;
    /**
     * This static is parsed once per class load. Each int field below copies its value, so
     * changing one color field leaves the others unchanged.
     */
    private static int defaultColor = Color.parseColor("#DD2C00");
    public int shapeAnnotLineColor = defaultColor;
    public int shapeAnnotLineAlpha = 255;
    public int shapeAnnotFillColor = defaultColor;
    /**
     * A fill alpha of 0 with a line alpha of 255 makes a new shape start as an outline only.
     */
    public int shapeAnnotFillAlpha = 0;
    public float shapeAnnotLineWidth = KMScreenUtil.dp2px((float) 1.3);
    public String shapeAnnotContent = "";

    //绘制Markup时的笔类型
    public enum MarkerPenType {NULL,HIGH_LIGHT,UNDER_LINE,STRIK_EOUT,INK,SIGN_EDIT,COPY_TEXT,SQUIGGLY}
    public MarkerPenType markerPenType = MarkerPenType.INK;

    //高亮笔刷
    public int markerPenColor_hightlight = defaultColor;
    /**
     * Highlight, underline, strikeout and squiggly pens default to alpha 100, while ink uses 255.
     * So text markup starts translucent and ink starts opaque.
     */
    public int markerPenAlpha_hightlight = 100;
    //下划线笔刷
    public int markerPenColor_underline = defaultColor;
    public int markerPenAlpha_underline = 100;
    //删除线笔刷
    public int markerPenColor_strikeout = defaultColor;
    public int markerPenAlpha_strikeout = 100;
    //曲线笔刷
    public int markerPenColor_squiggly = defaultColor;
    public int markerPenAlpha_squiggly = 100;
    //墨迹笔刷
    public int markerPenColor_ink = defaultColor;
    public int markerPenAlpha_ink = 255;
    public float markerPenSize_ink = KMScreenUtil.dp2px((float) 3.3);

    //绘制路径使用
    public Stack<ArrayList<PointF>> mDrawingCache = new Stack<>();

    //文字注释属性
    public boolean isBlod_freeText = false;
    public boolean isItalic_freeText = false;
    public String typeface_freeText = "Courier";
    public int alpha__freeText = 255;
    public int color__freeText = defaultColor;
    /**
     * dp2px(4) is cast to int, so any fractional pixel is dropped.
     */
    public int textSize__freeText = (int)KMScreenUtil.dp2px(4);
    public String freetext_paste = "";

    //图章
    public StampType stampType = StampType.NULL;
    public StampConfig.STANDARD_STAMP_RES standardStampImageRes = StampConfig.STANDARD_STAMP_RES.PDF_STAMP_ACCEPTED;
    /**
     * Which of the stamp source fields applies depends on stampType, which starts as NULL.
     */
    public String imageStampPath = "";
    public Bitmap imageStampBitmap = null;
    public TextStampConfig currnetTextStampConfig = null;

    // 签名 相关变量
    public String chooseSignPicturePath;
    public Bitmap chooseSignPictureBitmap;
    public boolean isPastePic = false;
    public Typeface typeface;

    //菜单
    public KMPDFMenuItem linkKMPDFMenuItem;
    public KMPDFMenuItem longPressBlankKMPDFMenuItem;
    public KMPDFMenuItem markupKMPDFMenuItem;
    public KMPDFMenuItem deleteMarkupKMPDFMenuItem;
    public KMPDFMenuItem freetextKMPDFMenuItem;
    public KMPDFMenuItem shapeAnnotKMPDFMenuItem;
    public KMPDFMenuItem stampKMPDFMenuItem;
    public KMPDFMenuItem inkKMPDFMenuItem;
    public KMPDFMenuItem signatureKMPDFMenuItem;
    public KMPDFMenuItem noteKMPDFMenuItem;

    /**
     * All five pen paints start null; nothing in this class creates them.
     */
    public Paint markerPenPaint_highlight;
    public Paint markerPenPaint_underline;
    public Paint markerPenPaint_strikeout;
    public Paint markerPenPaint_squiggly;
    public Paint markerPenPaint_ink;
}
