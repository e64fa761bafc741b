/*
 * Holds process-wide static settings: screen size and density, read mode, drawing flags,
 * context-menu layout and the annotation author. init must run before getScreenWidth or
 * getScreenHeight, because both read the stored context. init also loads the author from shared
 * preferences under "userName", or stores "admin" when that key is absent or empty. After destroy,
 * getAuthor returns null and setAuthor updates only the static field.
 */
package com.briribex.kmpdfkit.globaldata;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.WindowManager;

import com.briribex.kmpdfkit.R;
import com.briribex.kmpdfkit.utlis.KMSharedpreferenceUtil;

public class Config {
	public static final String KIT_NAME = "KMPDFKit";
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float DENSITY;
	public static final int annot_default_width = 100;
	public static final int annot_default_height = 100;
	public static boolean hasSdcard = true;
	/**
	 * The cached flag is recomputed on every call, so it reflects the storage state at the last
	 * call.
	 */
	public static boolean hasSdcard(){
		hasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return hasSdcard;
	}

	public static ReadMode READ_MODE = ReadMode.READ_MODE_DAY;
	public static boolean DEAW_ANNOT = true;

	public static int contextMenuResId = R.layout.km_optionitem_layout_menu_item;
	public static boolean cropMode = false;
	public static boolean isDocuemntFitScreen = true;
	public static int usingViewCount = 5;	//此參數決定給單/雙面PageView 提供View 物件的個數
    public static boolean DEBUG_ENABLE = true;
    public static boolean enableDrawLink = true;

	public static String takePhoto_tampPicPath = "";
	private static Context mContext;

	/**
	 * 初始化螢幕資訊
	 *
	 */
	public static void init(Context context){
		mContext = context;
		// These calls depend on mContext being assigned on the line above.
		Config.SCREEN_WIDTH = getScreenWidth();
		Config.SCREEN_HEIGHT = getScreenHeight();
		DENSITY = context.getResources().getDisplayMetrics().density;


		//默认Author User Name 为admin
		if (getAuthor() == null || "".equals(getAuthor())) {
			author = "admin";
			setAuthor(author);
		} else {
			author = getAuthor();
		}
	}

    // Frame line color of annotation views
    public static int annotViewFrameLineColor = Color.parseColor("#FF0071EE");

    // 此參數為紀錄編輯標註(Annot) Author 資訊
    public static String author = "";
    /**
     * Returns null when init has not run or destroy has cleared the context.
     */
    public static String getAuthor(){

		if (Config.mContext == null) {
			return null;
		}
		return KMSharedpreferenceUtil.getStringData(Config.mContext, "userName");
	}
	public static void setAuthor(String authorName){
		author = authorName;
		if (Config.mContext != null) {
			KMSharedpreferenceUtil.setStringData(Config.mContext, "userName", authorName);
		}
	}
	public static void destroy() {
		mContext = null;
	}
	public static int getScreenWidth()
	{
	    // "window" is the window-service name. If init has not run, mContext is null and this
	    // throws a NullPointerException.
	    WindowManager wm = (WindowManager)mContext.getSystemService("window");
	    int screen_width = wm.getDefaultDisplay().getWidth();
	    return screen_width;
	}
	public static int getScreenHeight()
	{
	    WindowManager wm = (WindowManager)mContext.getSystemService("window");
	    int screen_height = wm.getDefaultDisplay().getHeight();
	    return screen_height;
	}
	/**
	 * 閱讀模式
	 *
	 */
	public static enum ReadMode{
		READ_MODE_DAY,//白天模式
		READ_MODE_NIGHT,//黑夜模式
		READ_MODE_SOFT,//柔和
		USER_DEFINED//自定义颜色
	}
	/**
	 * These ints equal the ordinals of the first three ReadMode constants.
	 */
	public static final int READ_MODE_DAY = 0;
	public static final int READ_MODE_NIGHT = 1;
	public static final int READ_MODE_SOFT = 2;

	public enum PDFViewMode {
		HORIZONTAL_SINGLE_PAGE,    //水平方向翻页
		VERTICAL_SINGLE_PAGE,      //垂直方向翻页
		VERTICAL_SINGLE_PAGE_CONTINUES,   //垂直方向连续翻页
	}

	//是否允许长按屏幕显示菜单
	public static boolean isAllowLongPressToShowContextMenu = true;
	//是否允许长按屏幕选中文字
	public static boolean isAllowLongPressToShowSelectText = true;
}
