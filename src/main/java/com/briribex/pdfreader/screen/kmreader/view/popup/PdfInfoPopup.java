/*
 * Shows a full-screen, opaque white popup listing the open PDF's file name, size and document
 * metadata. The constructor takes the factory, the document controller and a PDFInfo snapshot from
 * ControllerRegistry. findViews binds the layout's text views. Each show call places the popup at
 * the bottom of the anchor and then runs fillInfo to write the texts. The back button is the only
 * view given a click listener, and it dismisses the popup.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.pdfcommon.PDFInfo;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.utils.file.FileUtils2;

public class PdfInfoPopup extends BasePopupWindow implements MarkerPenCallback {
    //region 属性

    private final int bytesPerKb = 1024;
    private final long bytesPerMb = bytesPerKb * bytesPerKb;
    private View anchorView;
    /**
     * ARGB value for fully opaque white, used as the popup's background drawable.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private KMPDFFactory factory;
    private KMPDFDocumentController documentController;
    /**
     * Read once in the constructor, so later changes to the document's info are not seen until a
     * new popup is built.
     */
    private PDFInfo pdfInfo;
    //region 控件

    private RelativeLayout toolbar;
    private ImageButton backButton;
    private TextView fileNameView;
    private TextView sizeView;
    private TextView titleView;
    private TextView authorView;
    private TextView versionView;
    private TextView pagesView;
    private TextView creatorView;
    private TextView producerView;
    private TextView creationDateView;
    private TextView modificationView;
    private TextView encryptedView;
    private TextView unlockedView;
    private TextView allowCopyView;
    private TextView allowPrintView;

    //endregion 控件

    //endregion 属性


    //region 私有方法

    /**
     * 填充器
     */
    private void fillInfo() {
        // The size is read from ViewerSettings.exportPath on every fillInfo call, unlike pdfInfo,
        // so it follows the current export file; a null result is shown as an empty string.
        String size = FileUtils2.getReadableSize(ViewerSettings.exportPath);
        String yes = context.getString(R.string.context_common_yes);
        // These are the localized labels for the yes/no rows. Encryption comes from
        // factory.needPassWord(), while the unlocked, copy and print rows show the PDFInfo string
        // itself and fall back to the yes label only when that string is null.
        String no = context.getString(R.string.context_common_no);

        // The file-name row is filled from ViewerSettings.authorName as it stands.
        fileNameView.setText(ViewerSettings.authorName);
        // The metadata block that follows runs only when pdfInfo is non-null; otherwise those rows
        // keep the layout's own text. Null text fields become empty strings, both dates go through
        // formatDate, and the page row shows pdfInfo.count as a decimal number.
        sizeView.setText(size == null ? "" : size);

        //文档配置信息
        if (pdfInfo != null) {
            //标题
            titleView.setText(pdfInfo.title == null ? "" : pdfInfo.title);
            //作者
            authorView.setText(pdfInfo.author == null ? "" : pdfInfo.author);
            //版本
            versionView.setText(pdfInfo.version == null ? "" : pdfInfo.version);
            //页数
            pagesView.setText(String.valueOf(pdfInfo.count));
            //创建工具
            creatorView.setText(pdfInfo.creator == null ? "" : pdfInfo.creator);
            //Pdf 生成工具
            producerView.setText(pdfInfo.producer == null ? "" : pdfInfo.producer);
            //创建日期
            creationDateView.setText(pdfInfo.creationDate == null ? "" : formatDate(pdfInfo.creationDate));
            //修改日期
            modificationView.setText(pdfInfo.modification == null ? "" : formatDate(pdfInfo.modification));
            //是否加密
            encryptedView.setText(factory.needPassWord() ? yes : no);
            //是否已解锁
            unlockedView.setText(pdfInfo.unlocked == null ? yes : pdfInfo.unlocked);
            //是否可复制
            allowCopyView.setText(pdfInfo.allowCopy == null ? yes : pdfInfo.allowCopy);
            //是否可打印
            allowPrintView.setText(pdfInfo.allowPrint == null ? yes : pdfInfo.allowPrint);
        }

    }

    //endregion 私有方法


    public PdfInfoPopup(Context context, View target) {
        // A document controller must already be registered, since getPDFInfo is called on the
        // returned controller right away; MATCH_PARENT on both sides makes the popup cover the
        // whole window.
        super(context);
        setBackgroundDrawable(new ColorDrawable(backgroundColor));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        factory = ControllerRegistry.getInstance().getFactory();
        documentController = ControllerRegistry.getInstance().getDocumentController();
        pdfInfo = documentController.getPDFInfo();
        anchorView = target;
    }

    /**
     * 将 PDF 日期字符串格式化为 yyyy-MM-dd HH:mm:ss
     *
     * @param encryptedData PDF 日期字符串
     */
    private String formatDate(String encryptedData) {
        // TextUtils.isEmpty treats null and "" alike, so both give an empty string.
        if (TextUtils.isEmpty(encryptedData)) {
            return "";
        }

        // The first two characters (the "D:" prefix) are skipped, and fixed fields follow: 4-digit
        // year, then month, day, hour, minute and second. "D:YYYYMMDDhhmmss" becomes "YYYY-MM-DD
        // hh:mm:ss". Any time zone suffix is dropped. Omitted trailing fields default to month and
        // day 01 and to 00 for the time fields.
        int end = 2;
        // end stops at the first non-digit after the two skipped characters, or at the string's
        // end, so it is the exclusive index of the digits available for the date fields.
        while (end < encryptedData.length() && Character.isDigit(encryptedData.charAt(end))) {
            end++;
        }
        // Without the four year digits there is nothing to lay out; the raw text is shown.
        if (end < 6) {
            return encryptedData;
        }
        // Short inputs are padded from the default tail. With year, month and day only, end is 10
        // and substring(4) appends "000000", giving 16 characters; with only the year, end is 6
        // and all of "0101000000" is appended. From 16 onward the string is used unchanged, and
        // characters past index 16 are ignored.
        String date = end >= 16 ? encryptedData
                : encryptedData.substring(0, end) + "0101000000".substring(end - 6);
        // Fixed columns of the padded string: 2–6 year, 6–8 month, 8–10 day, then hour, minute and
        // second in two-character steps up to index 16.
        return date.substring(2, 6) + "-" +
                date.substring(6, 8) + "-" +
                date.substring(8, 10) + " " +
                date.substring(10, 12) + ":" +
                date.substring(12, 14) + ":" +
                date.substring(14, 16);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_pdfinfo, null);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void findViews() {
        //region 顶部栏

        toolbar = (RelativeLayout) contentView.findViewById(R.id.id_pdf_info_toolbar);
        // The back button gets its click listener at the end of this method, since bindListeners
        // is left empty.
        backButton = (ImageButton) contentView.findViewById(R.id.id_pdf_info_back);
        fileNameView = (TextView) contentView.findViewById(R.id.id_pdf_info_fileName);
        sizeView = (TextView) contentView.findViewById(R.id.id_pdf_info_size);

        //endregion 顶部栏

        //region 文档信息

        titleView = (TextView) contentView.findViewById(R.id.id_pdf_info_title);
        authorView = (TextView) contentView.findViewById(R.id.id_pdf_info_author);
        versionView = (TextView) contentView.findViewById(R.id.id_pdf_info_version);
        pagesView = (TextView) contentView.findViewById(R.id.id_pdf_info_pages);
        creatorView = (TextView) contentView.findViewById(R.id.id_pdf_info_creator);
        producerView = (TextView) contentView.findViewById(R.id.id_pdf_info_producer);
        creationDateView = (TextView) contentView.findViewById(R.id.id_pdf_info_creationDate);
        modificationView = (TextView) contentView.findViewById(R.id.id_pdf_info_modification);
        encryptedView = (TextView) contentView.findViewById(R.id.id_pdf_info_encrypted);
        unlockedView = (TextView) contentView.findViewById(R.id.id_pdf_info_unlocked);
        allowCopyView = (TextView) contentView.findViewById(R.id.id_pdf_info_allowCopy);
        allowPrintView = (TextView) contentView.findViewById(R.id.id_pdf_info_allowPrint);

        //endregion 文档信息

        backButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View v) {
        // Only the back button is wired up, so this single case closes the popup and any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.id_pdf_info_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void initData() {
    }

    public void show(int marginTop) {
        // The popup is shown first and filled afterwards, so each call rewrites every row from the
        // current settings and the stored pdfInfo; fillInfo needs the view fields set by
        // findViews.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        fillInfo();
    }

    @Override
    public MarkerPenCallback setAnnotationCallback(AnnotationCallback annotationCallback) {
        // The annotation callback is neither stored nor used; null is returned.
        return null;
    }
}
