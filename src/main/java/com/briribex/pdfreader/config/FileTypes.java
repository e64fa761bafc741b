/*
 * Constants for file picking: two request codes, extension strings, three arrays built from those
 * strings, a file count limit and two tags. The fields are not final, and the arrays are filled
 * from the string fields during class initialization. Reassigning a string field later therefore
 * does not change the arrays.
 */
package com.briribex.pdfreader.config;

public class FileTypes {

	/**
	 * The two codes differ, so each can be matched on its own in a result handler.
	 */
	public static int pickFileRequest = 268435489;
	public static int pickImageRequest = 268435505;

	public static String pdfType = "pdf";
	public static String docType = "doc";
	public static String docxType = "docx";
	public static String epubType = "epub";
	public static String pptxType = "pptx";
	public static String pptType = "ppt";
	public static String rtfType = "rtf";
	public static String xlsxType = "xlsx";
	public static String xlsType = "xls";
	public static String mobiType = "mobi";
	public static String azw3Type = "azw3";
	public static String psdType = "psd";
	public static String aiType = "ai";
	public static String wpsType = "wps";
	public static String dpsType = "dps";
	public static String etType = "et";

	public static String txtType = "txt";
	public static String jpgType = "jpg";
	public static String pngType = "png";
	public static String csvType = "csv";
	public static String htmlType = "html";
	public static String zipType = "zip";
	public static String webpType = "webp";

	/**
	 * Holds the 16 document extensions. dottedExtensions lists the same 16 in the same order with
	 * a leading dot, so index i of one array matches index i of the other.
	 */
	public static String[] documentTypes = { pdfType, docType, docxType,
			epubType, pptxType, pptType, rtfType, xlsxType, xlsType, mobiType,
			azw3Type, psdType, aiType, wpsType, dpsType, etType };
	public static String[] dottedExtensions = { "." + pdfType, "." + docType,
			"." + docxType, "." + epubType, "." + pptxType, "." + pptType,
			"." + rtfType, "." + xlsxType, "." + xlsType, "." + mobiType,
			"." + azw3Type, "." + psdType, "." + aiType, "." + wpsType,
			"." + dpsType, "." + etType };
	/**
	 * The 16 document types first, in the same order, followed by 7 others, for 23 entries.
	 */
	public static String[] allTypes = { pdfType, docType, docxType, epubType,
			pptxType, pptType, rtfType, xlsxType, xlsType, mobiType, azw3Type,
			psdType, aiType, wpsType, dpsType, etType, txtType, jpgType,
			pngType, csvType, htmlType, zipType, webpType };

	public static int maxFileCount = 100;

    public static String setPricingTag = "SetPricing";
    public static String pricingTag = "Pricing";
}
