package com.briribex.kmpdfkit.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.view.View;

import com.briribex.kmpdfkit.R;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFArrowAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFCircleAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFFreetextAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFHighlightAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFInkAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFLineAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFNoteAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFSignatureAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFSquareAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFStampAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFStrikeoutAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFUnderlineAnnotationBean;
import com.briribex.kmpdfkit.contextmenu.KMPDFMenuItem;
import com.briribex.kmpdfkit.contextmenu.MenuItemCallback;
import com.briribex.kmpdfkit.globaldata.AnnotConfig;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.globaldata.DocumentInfo;
import com.briribex.kmpdfkit.globaldata.KMPDFAnnotEditMode;
import com.briribex.kmpdfkit.manager.controller.KMPDFAnnotController;
import com.briribex.kmpdfkit.manager.controller.KMPDFContextMenuController;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.manager.controller.KMPDFFormController;
import com.briribex.kmpdfkit.manager.controller.KMPDFFreeTextController;
import com.briribex.kmpdfkit.manager.controller.KMPDFInkController;
import com.briribex.kmpdfkit.manager.controller.KMPDFLinkController;
import com.briribex.kmpdfkit.manager.controller.KMPDFLongPressCreateAnnotController;
import com.briribex.kmpdfkit.manager.controller.KMPDFMarkupController;
import com.briribex.kmpdfkit.manager.controller.KMPDFNoteAnnotController;
import com.briribex.kmpdfkit.manager.controller.KMPDFSelectTextController;
import com.briribex.kmpdfkit.manager.controller.KMPDFShapeAnnotController;
import com.briribex.kmpdfkit.manager.controller.KMPDFSignatureController;
import com.briribex.kmpdfkit.manager.controller.KMPDFStampController;
import com.briribex.kmpdfkit.manager.listener.KMPDFAddAnnotCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFAnnotEditModeChangeListener;
import com.briribex.kmpdfkit.manager.listener.KMPDFDocumentMessageCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFErrorMessageCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFLongPressDocCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFOperateNoteCallback;
import com.briribex.kmpdfkit.pdfcommon.AsyncTask;
import com.briribex.kmpdfkit.pdfcommon.FilePicker;
import com.briribex.kmpdfkit.pdfcommon.KMPDFAlert;
import com.briribex.kmpdfkit.pdfcommon.KMPDFCore;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageAdapter;
import com.briribex.kmpdfkit.pdfcommon.KMPDFView;
import com.briribex.kmpdfkit.pdfcommon.PageView;
import com.briribex.kmpdfkit.pdfcommon.ReaderView;
import com.briribex.kmpdfkit.pdfcommon.SearchTaskResult;
import com.briribex.kmpdfkit.rsa.BASE64Util;
import com.briribex.kmpdfkit.rsa.PermissionConfig;
import com.briribex.kmpdfkit.rsa.RSAUtils;
import com.briribex.kmpdfkit.utlis.KMLogger;
import com.briribex.kmpdfkit.utlis.KMPDFFontUtil;
import com.briribex.kmpdfkit.utlis.KMTimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KMPDFFactory {

    private static final String TAG = "KMPDFFactory";
    private static boolean verifySuccess = false;

    private static HashMap<String, KMPDFFactory> instanceArr;

    public KMPDFCore core;
    private Context context;

    private KMPDFDocumentMessageCallback pdfCallback;
    public KMPDFErrorMessageCallback errorMessageCallback;
    public KMPDFAddAnnotCallback kmpdfAddAnnotCallback;
    public KMPDFAnnotEditModeChangeListener kmpdfAnnotEditModeChangeListener;

    public KMPDFLongPressDocCallback kmpdfLongPressDocCallback;
    public KMPDFOperateNoteCallback kmpdfOperateNoteCallback;

    public static enum ControllerType {
        MARKER_UP, INK, SHAPE, FREETEXT, SIGNATURE, STAMP, LINK,
        LONGCLICK, DOCUMENT, CONTEXT_MENU, SELECT_TEXT, NOTE, FORM
    }

    private KMPDFAnnotController markupController;
    private KMPDFAnnotController inkController;
    private KMPDFAnnotController shapeController;
    private KMPDFAnnotController freeTextController;
    private KMPDFAnnotController signatureController;
    private KMPDFAnnotController stampController;
    private KMPDFAnnotController linkController;
    private KMPDFAnnotController longClickCreateAnnotController;
    private KMPDFAnnotController documentController;
    private KMPDFAnnotController contextMenuController;
    private KMPDFAnnotController selectTextController;
    private KMPDFAnnotController noteController;


    private KMPDFFormController formController;


    public AnnotConfig annotConfig;
    public KMPDFAnnotEditMode kmpdfAnnotEditMode;
    private KMPDFSignatureAnnotationBean kmpdfSignatureAnnotation;
    private KMPDFStampAnnotationBean kmpdfStampAnnotation;

    private ReaderView readerView;

    public DocumentInfo documentInfo;

    private AlertDialog.Builder mAlertBuilder;
    private AlertDialog mAlertDialog;

    private AsyncTask<Void, Void, KMPDFAlert> mAlertTask;
    private boolean mAlertsActive = false;

    private static final int VERIFY_SUCCESS = 0;
    private static final int EMPTY_LICENSE = 1001;
    private static final int ERROR_LICENSE = 1002;
    private static final int ERROR_RSAMESSAGE = 1003;
    private static final int RSAMESSAGE_ERROR_TYPE = 1004;
    private static final int RSAMESSAGE_EXPIRED = 1005;
    private static final int RSAMESSAGE_ERROR_APPLICATIONID = 1006;
    private static final int RSAMESSAGE_ERROR_MODULE = 1007;

    private boolean readByStream = false;
    private String uri_key = "";
    private String mFileName = "";


    private KMPDFFactory(){}

    public static int verifyLicense(Context context, String sign, String content) {
        if (sign == null || content == null || "".equals(sign) ||"".equals(content))
            return EMPTY_LICENSE;
        if (!RSAUtils.doCheck(content, sign)) {
            return ERROR_LICENSE;
        }

        String decryptMsg = "";

        try {
            byte[] decryptByte = RSAUtils.decryptByPublicKeyForSpilt(BASE64Util.decodeToBytes(content), BASE64Util
                    .decodeToBytes("" +
                            "" +
                            "" +
                            ""));
            decryptMsg = new String(decryptByte, "utf-8");
        }catch (Exception e){
            return ERROR_RSAMESSAGE;
        }

        String startTime, endTime, module, applicationId;
        try {
            JSONObject jsonMessage = new JSONObject(decryptMsg);
            module = jsonMessage.getString("modules");
            startTime = jsonMessage.getString("starttime");
            endTime = jsonMessage.getString("endtime");
            applicationId = jsonMessage.getString("applicationId");
        } catch (JSONException e) {
            return RSAMESSAGE_ERROR_TYPE;
        }

        //判断时间
        if (!KMTimeUtil.inTimeArea(startTime, endTime)) {
            return RSAMESSAGE_EXPIRED;
        }
        //判断包名
        if (!applicationId.equals(context.getPackageName())) {
            return RSAMESSAGE_ERROR_APPLICATIONID;
        }
        //配置权限
        if (!PermissionConfig.init(module)) {
            return RSAMESSAGE_ERROR_MODULE;
        }

        //sdk校验完毕
        verifySuccess = true;
        return VERIFY_SUCCESS;
    }

    public static KMPDFFactory open(Context context, Uri uri, String password) {//uri:pdf路径
        if (instanceArr == null) {
            instanceArr = new HashMap<String, KMPDFFactory>();
        }
        KMPDFFactory kmpdfFactory = new KMPDFFactory();
        kmpdfFactory.context = context;
        if (context instanceof KMPDFDocumentMessageCallback) {
            kmpdfFactory.pdfCallback = (KMPDFDocumentMessageCallback) context;
        }
        if (context instanceof KMPDFErrorMessageCallback) {
            kmpdfFactory.errorMessageCallback = (KMPDFErrorMessageCallback) context;
        }
        if (context instanceof KMPDFAddAnnotCallback) {
            kmpdfFactory.kmpdfAddAnnotCallback = (KMPDFAddAnnotCallback) context;
        }
        if (context instanceof KMPDFAnnotEditModeChangeListener) {
            kmpdfFactory.kmpdfAnnotEditModeChangeListener = (KMPDFAnnotEditModeChangeListener) context;
        }
        //判断是否验证成功
        if (!verifySuccess) {
            if (kmpdfFactory.pdfCallback != null) {
                kmpdfFactory.pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.VERIFY_LICENSE_ERROR, "");
            }
            return null;
        }
        if (uri == null) {
            if (kmpdfFactory.pdfCallback != null) {
                kmpdfFactory.pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.OPEN_FILE_ERROR, "");
            }
            return null;
        }
        System.out.println("URI to open is: " + uri);

        //判断读取文件方式
        if (uri.toString().startsWith("content://")) {
            byte buffer[] = null;

            InputStream is = null;
            String reason = null;
            try {
                is = context.getContentResolver().openInputStream(uri);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buf = new byte[16384];
                int n;
                while ((n = is.read(buf, 0, buf.length)) != -1)
                    baos.write(buf, 0, n);
                baos.flush();
                buffer = baos.toByteArray();

                is.close();
                kmpdfFactory.uri_key = uri.toString();
            } catch (OutOfMemoryError e) {
                System.out.println("Out of memory during buffer reading");
                reason = e.toString();
            } catch (Exception e) {
                System.out.println("Exception reading from stream: " + e);

                // Handle view requests from the Transformer Prime's file manager
                try {
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor.moveToFirst()) {
                        String str = cursor.getString(0);
                        if (str == null) {
                            reason = "Couldn't parse data in intent";
                        } else {
                            uri = Uri.parse(str);
                        }
                    }
                    cursor.close();
                } catch (Exception e2) {
                    System.out.println("Exception in Transformer Prime file manager code: " + e2);
                    reason = e2.toString();
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (reason != null) {
                if (kmpdfFactory.pdfCallback != null) {
                    kmpdfFactory.pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.OPEN_FILE_ERROR, reason);
                }
                return null;
            }
            if (buffer != null) {
                kmpdfFactory.readByStream = true;
                DocumentFile documentFile = DocumentFile.fromSingleUri(kmpdfFactory.context, uri);
                kmpdfFactory.mFileName = documentFile.getName();
                kmpdfFactory.core = openBuffer(buffer, password, kmpdfFactory);
            } else {
                String path = Uri.decode(uri.getEncodedPath());
                if (path == null)
                    path = uri.toString();
                kmpdfFactory.core = openFile(path, kmpdfFactory);
                kmpdfFactory.uri_key = uri.toString();
            }
        } else {
            String path = Uri.decode(uri.getEncodedPath());
            if (path == null)
                path = uri.toString();
            kmpdfFactory.core = openFile(path, kmpdfFactory);
            kmpdfFactory.uri_key = uri.toString();
        }
        //重置查找结果
        SearchTaskResult.set(null);

        return kmpdfFactory;
    }

    public void onCreated(Bundle savedInstanceState) {
    }

    public boolean init() {

        //檢查core物件
        if (core != null && core.onCountPageSynchronized(true) == 0) {
            core = null;
        }

        if (core == null) {
            if (pdfCallback != null) {
                pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.GET_CORE_ERROR, "");
            }
            return false;
        } else {
            if (pdfCallback != null) {
                pdfCallback.onDocumentCanProof(core.canProof());
                pdfCallback.onDocumentIsProofing(isProofing());
            } else {
                //沒有callback時仍查詢一次proof狀態
                core.canProof();
                isProofing();
            }
        }
        //初始化各種參數
        Config.init(context);
        kmpdfAnnotEditMode = new KMPDFAnnotEditMode(this);
        documentInfo = new DocumentInfo();
        documentInfo.bookmarks = core.getBookmark();
        annotConfig = new AnnotConfig();
        initMarkerPenAttr();

        instanceArr.put(uri_key, this);

        return true;
    }

    public boolean setReaderView(ReaderView readerView) {
        if (readerView == null)
            return false;

        this.readerView = readerView;
        this.readerView.setKMPDFManager(this);
        if (context instanceof FilePicker.FilePickerSupport)
            this.readerView.setAdapter(new KMPDFPageAdapter(context, (FilePicker.FilePickerSupport) context, this));
        else
            this.readerView.setAdapter(new KMPDFPageAdapter(context, null, this));

        initDefaultContextMenu();

        return true;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public KMPDFAnnotController getController(ControllerType type) {
        if (context == null)
            return null;

        switch (type) {
            case MARKER_UP:
                if (markupController == null){
                    markupController = new KMPDFMarkupController(context, this);
                }
                return markupController;
            case INK:
                if (inkController == null){
                    inkController = new KMPDFInkController(context, this);
                }
                return inkController;
            case SHAPE:
                if (shapeController == null){
                    shapeController = new KMPDFShapeAnnotController(context, this);
                }
                return shapeController;
            case FREETEXT:
                if (freeTextController == null){
                    freeTextController = new KMPDFFreeTextController(context, this);
                }
                return freeTextController;
            case SIGNATURE:
                if (signatureController == null){
                    signatureController = new KMPDFSignatureController(context, this);
                }
                return signatureController;
            case STAMP:
                if (stampController == null){
                    stampController = new KMPDFStampController(context, this);
                }
                return stampController;
            case LINK:
                if (linkController == null){
                    linkController = new KMPDFLinkController(context, this);
                }
                return linkController;
            case LONGCLICK:
                if (longClickCreateAnnotController == null) {
                    longClickCreateAnnotController = new KMPDFLongPressCreateAnnotController(context, this);
                }
                return longClickCreateAnnotController;
            case DOCUMENT:
                if (documentController == null){
                    documentController = new KMPDFDocumentController(context, this);
                }
                return documentController;
            case CONTEXT_MENU:
                if (contextMenuController == null) {
                    contextMenuController = new KMPDFContextMenuController(context, this);
                }
                return contextMenuController;
            case SELECT_TEXT:
                if (selectTextController == null) {
                    selectTextController = new KMPDFSelectTextController(context, this);
                }
                return selectTextController;
            case NOTE:
                if (noteController == null) {
                    noteController = new KMPDFNoteAnnotController(context, this);
                }
                return noteController;
            case FORM:
                if (formController == null) {
                    formController = new KMPDFFormController(context, this);
                }
                return formController;

            default:
                return null;
        }
    }


    public boolean authenticatePassword(String password) {
        if (core == null)
            return false;
        return core.authenticatePassword(password);
    }

    public boolean needPassWord() {
        if (core == null)
            return false;
        return core.needsPassword();
    }

    public String getFileName() {
        return this.mFileName;
    }

    public boolean isReadByStream() {
        return readByStream;
    }

    public static void destroyAll() {
        Config.destroy();
        if (instanceArr == null || instanceArr.size() == 0) {
            return;
        }

        // iterate over a copy, entries are removed from instanceArr inside the loop
        for (Map.Entry<String, KMPDFFactory> entry : new HashMap<String, KMPDFFactory>(instanceArr).entrySet()) {

            //destroy page
            KMPDFFactory kmpdfFactory = instanceArr.remove(entry.getKey());


            if(kmpdfFactory.readerView != null) {
                //destroy editcontextmenu
                PageView pageView = (PageView) kmpdfFactory.readerView.getDisplayedView();
                if (pageView != null) {
                    pageView.dismissAllContextMenu();
                }

                kmpdfFactory.readerView.applyToChildren(new ReaderView.ViewMapper() {
                    @Override
                    public void applyToView(View view) {
                        ((KMPDFView) view).releaseBitmaps();
                    }
                });
            }
            kmpdfFactory.readerView = null;

            //釋放controller，避免錯誤回傳
            if (kmpdfFactory.linkController != null)
                ((KMPDFLinkController)kmpdfFactory.linkController).setLinkCreateCallback(null);
            if (kmpdfFactory.stampController != null)
                ((KMPDFStampController)kmpdfFactory.stampController).setCreateStampSuccCallback(null);

            if (kmpdfFactory.contextMenuController != null)
                ((KMPDFContextMenuController)kmpdfFactory.contextMenuController).setContextMenuCallback(null);

            kmpdfFactory.documentController = null;
            kmpdfFactory.markupController = null;
            kmpdfFactory.inkController = null;
            kmpdfFactory.shapeController = null;
            kmpdfFactory.freeTextController = null;
            kmpdfFactory.signatureController = null;
            kmpdfFactory.stampController = null;
            kmpdfFactory.linkController = null;
            kmpdfFactory.longClickCreateAnnotController = null;
            kmpdfFactory.pdfCallback = null;

            kmpdfFactory.contextMenuController = null;
            kmpdfFactory.selectTextController = null;
            kmpdfFactory.noteController = null;
            kmpdfFactory.formController = null;

            kmpdfFactory.annotConfig = null;
            if (kmpdfFactory.kmpdfAnnotEditMode != null) {
                kmpdfFactory.kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
            }

            if (kmpdfFactory.core != null) {
                kmpdfFactory.core.onDestroy();
            }
            kmpdfFactory.core = null;
            kmpdfFactory.context = null;

        }
    }

    public void destroy(){
        if (instanceArr != null && instanceArr.containsKey(uri_key)) {
            instanceArr.remove(uri_key);
        }

        if(readerView != null) {
            //destroy editcontextmenu
            PageView pageView = (PageView) readerView.getDisplayedView();
            if (pageView != null) {
                pageView.dismissAllContextMenu();
            }

            readerView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    ((KMPDFView) view).releaseBitmaps();
                }
            });
        }
        readerView = null;

        //釋放controller，避免錯誤回傳
        if (linkController != null)
            ((KMPDFLinkController)linkController).setLinkCreateCallback(null);
        if (stampController != null)
            ((KMPDFStampController)stampController).setCreateStampSuccCallback(null);

        if (contextMenuController != null)
            ((KMPDFContextMenuController)contextMenuController).setContextMenuCallback(null);

        documentController = null;
        markupController = null;
        inkController = null;
        shapeController = null;
        freeTextController = null;
        signatureController = null;
        stampController = null;
        linkController = null;
        longClickCreateAnnotController = null;
        pdfCallback = null;

        contextMenuController = null;
        selectTextController = null;
        noteController = null;
        formController = null;

        annotConfig = null;
        if (kmpdfAnnotEditMode != null) {
            kmpdfAnnotEditMode.setPDFAnnotEditMode(KMPDFAnnotEditMode.Mode.NULL);
        }

        if (core != null) {
            core.onDestroy();
        }
        core = null;
        context = null;
    }

    public void setAnnotationEditMode(KMPDFAnnotationBean.AnnotationType annotationType) {
        if (this.readerView == null || this.context == null) {
            return;
        }
        ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).saveModifingAnnot();
        switch (annotationType) {
            case HIGH_LIGHT:
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).startDrawMarkerup(0);
                break;
            case UNDER_LINE:
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).startDrawMarkerup(1);
                break;
            case STRIKE_OUT:
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).startDrawMarkerup(2);
                break;
            case INK:
                ((KMPDFInkController)getController(ControllerType.INK)).startDrawInk();
                break;
            case LINE:
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).startDrawShape(AnnotConfig.ShapeAnnotationType.LINE);
                break;
            case ARROW:
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).startDrawShape(AnnotConfig.ShapeAnnotationType.ARROW);
                break;
            case SQUARE:
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).startDrawShape(AnnotConfig.ShapeAnnotationType.SQUARE);
                break;
            case CIRCLE:
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).startDrawShape(AnnotConfig.ShapeAnnotationType.CIRCLE);
                break;
            case FREETEXT:
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).startDrawFreeText();
                break;
            case SIGNATURE:
                if (kmpdfSignatureAnnotation != null) {
                    if (!"".equals(kmpdfSignatureAnnotation.imagePath) && kmpdfSignatureAnnotation.onSignImageCreateListener != null){
                        ((KMPDFSignatureController)getController(ControllerType.SIGNATURE)).startDrawSignature(kmpdfSignatureAnnotation.imagePath,
                                kmpdfSignatureAnnotation.onSignImageCreateListener);
                    }
                }
                break;
            case STAMP:
                if (kmpdfStampAnnotation == null)
                    break;
                switch (kmpdfStampAnnotation.stampType) {
                    case STANDARD:
                        KMPDFStampAnnotationBean.StandardStamp standardImageStamp =
                                (KMPDFStampAnnotationBean.StandardStamp) kmpdfStampAnnotation.stampStruct;
                        ((KMPDFStampController)getController(ControllerType.STAMP)).startDrawStandardStamp(standardImageStamp.stampRes);
                        ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).setLinksEnabled(false);
                        break;
                    case TEXT:
                        KMPDFStampAnnotationBean.TextStamp textStamp = (KMPDFStampAnnotationBean.TextStamp) kmpdfStampAnnotation.stampStruct;
                        ((KMPDFStampController)getController(ControllerType.STAMP)).startDrawTextStamp(textStamp.textStampConfig);
                        ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).setLinksEnabled(false);
                        break;
                    case IMAGE:
                        KMPDFStampAnnotationBean.ImageStamp imageStamp = (KMPDFStampAnnotationBean.ImageStamp) kmpdfStampAnnotation.stampStruct;
                        ((KMPDFStampController)getController(ControllerType.STAMP)).startDrawImageStamp(imageStamp.imagePath, imageStamp.onImageStampCreateListener);
                        ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).setLinksEnabled(false);
                        break;
                    default:
                        ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).setLinksEnabled(false);
                        break;
                }
                return;
            case LINK:
                ((KMPDFLinkController)getController(ControllerType.LINK)).startDrawLink();
                ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).setLinksEnabled(true);
                return;
            case NOTE:
                ((KMPDFNoteAnnotController)getController(ControllerType.NOTE)).startDrawNote();
                return;
            case NULL:
                //逐一停止所有繪製模式
                if (freeTextController != null && freeTextController instanceof KMPDFFreeTextController)
                    ((KMPDFFreeTextController)freeTextController).stopDrawFreeText();
                if (shapeController != null && shapeController instanceof KMPDFShapeAnnotController)
                    ((KMPDFShapeAnnotController)shapeController).stopDrawShape();
                if (markupController != null && markupController instanceof KMPDFMarkupController)
                    ((KMPDFMarkupController)markupController).stopDrawMarkerup(0);//stop HIGH_LIGHT
                if (markupController != null && markupController instanceof KMPDFMarkupController)
                    ((KMPDFMarkupController)markupController).stopDrawMarkerup(1);//stop UNDER_LINE
                if (markupController != null && markupController instanceof KMPDFMarkupController)
                    ((KMPDFMarkupController)markupController).stopDrawMarkerup(2);//stop STRIKE_OUT
                if (inkController != null && inkController instanceof KMPDFInkController)
                    ((KMPDFInkController)inkController).stopDrawInk();
                if (stampController != null && stampController instanceof KMPDFStampController)
                    ((KMPDFStampController)stampController).stopDrawStamp();
                if (linkController != null && linkController instanceof KMPDFLinkController)
                    ((KMPDFLinkController)linkController).stopDrawLink();

                break;
        }
        ((KMPDFDocumentController)getController(ControllerType.DOCUMENT)).setLinksEnabled(false);
    }

    public void setAnnotationAttribute(KMPDFAnnotationBean annotationBean) {
        if (readerView == null || context == null || annotationBean == null) {
            return;
        }
        switch (annotationBean.type) {
            case HIGH_LIGHT:
                KMPDFHighlightAnnotationBean highlightAnnotationBean = (KMPDFHighlightAnnotationBean) annotationBean;
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).setMarkerupAttribute(0, highlightAnnotationBean.lineColor, highlightAnnotationBean.lineAlpha);
                break;
            case UNDER_LINE:
                KMPDFUnderlineAnnotationBean underlineAnnotationBean = (KMPDFUnderlineAnnotationBean) annotationBean;
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).setMarkerupAttribute(1, underlineAnnotationBean.lineColor, underlineAnnotationBean.lineAlpha);
                break;
            case STRIKE_OUT:
                KMPDFStrikeoutAnnotationBean strikeoutAnnotationBean = (KMPDFStrikeoutAnnotationBean) annotationBean;
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).setMarkerupAttribute(2, strikeoutAnnotationBean.lineColor, strikeoutAnnotationBean.lineAlpha);
                break;
            case INK:
                KMPDFInkAnnotationBean inkAnnotationBean = (KMPDFInkAnnotationBean) annotationBean;
                ((KMPDFInkController)getController(ControllerType.INK)).setInkAttribute(inkAnnotationBean.lineColor,
                        inkAnnotationBean.lineAlpha,
                        inkAnnotationBean.lineWidth);
                break;
            case LINE:
                KMPDFLineAnnotationBean lineAnnotationBean = (KMPDFLineAnnotationBean) annotationBean;
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).setShapeAttribute(AnnotConfig.ShapeAnnotationType.LINE,
                        lineAnnotationBean.lineColor,
                        lineAnnotationBean.lineAlpha,
                        lineAnnotationBean.lineWidth, 0, 0,
                        lineAnnotationBean.content);
                break;
            case ARROW:
                KMPDFArrowAnnotationBean arrowAnnotationBean = (KMPDFArrowAnnotationBean) annotationBean;
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).setShapeAttribute(AnnotConfig.ShapeAnnotationType.ARROW,
                        arrowAnnotationBean.lineColor,
                        arrowAnnotationBean.lineAlpha,
                        arrowAnnotationBean.lineWidth, 0, 0,
                        arrowAnnotationBean.content);
                break;
            case SQUARE:
                KMPDFSquareAnnotationBean squareAnnotationBean = (KMPDFSquareAnnotationBean) annotationBean;
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).setShapeAttribute(AnnotConfig.ShapeAnnotationType.SQUARE,
                        squareAnnotationBean.lineColor,
                        squareAnnotationBean.lineAlpha,
                        squareAnnotationBean.lineWidth, squareAnnotationBean.fillColor,
                        squareAnnotationBean.fillAlpha,
                        squareAnnotationBean.content);
                break;
            case CIRCLE:
                KMPDFCircleAnnotationBean circleAnnotationBean = (KMPDFCircleAnnotationBean) annotationBean;
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).setShapeAttribute(AnnotConfig.ShapeAnnotationType.CIRCLE,
                        circleAnnotationBean.lineColor,
                        circleAnnotationBean.lineAlpha,
                        circleAnnotationBean.lineWidth, circleAnnotationBean.fillColor,
                        circleAnnotationBean.fillAlpha,
                        circleAnnotationBean.content);
                break;
            case FREETEXT:
                KMPDFFreetextAnnotationBean freetextAnnotationBean = (KMPDFFreetextAnnotationBean) annotationBean;
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).setFreeTextAttribute(
                                freetextAnnotationBean.bold,
                                freetextAnnotationBean.italic,
                                freetextAnnotationBean.font_name,
                                freetextAnnotationBean.lineColor,
                                freetextAnnotationBean.lineAlpha,
                                freetextAnnotationBean.textSize);
                break;
            case SIGNATURE:
                kmpdfSignatureAnnotation = (KMPDFSignatureAnnotationBean) annotationBean;
                break;
            case STAMP:
                kmpdfStampAnnotation = (KMPDFStampAnnotationBean) annotationBean;
                break;
            case NOTE:
                KMPDFNoteAnnotationBean noteAnnotationBean = (KMPDFNoteAnnotationBean) annotationBean;
                ((KMPDFNoteAnnotController)getController(ControllerType.NOTE)).setNoteAttribute(noteAnnotationBean.content);
                break;
        }
    }

    public void setAnnotationContextMenu(KMPDFMenuItem menuItem) {
        if (readerView == null || context == null)
            return;

        switch (menuItem.annotType) {
            case HIGH_LIGHT:
            case UNDER_LINE:
            case STRIKE_OUT:
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).setAnnotMenuItem(menuItem);
                break;
            case INK:
                ((KMPDFInkController)getController(ControllerType.INK)).setAnnotMenuItem(menuItem);
                break;
            case LINE:
            case ARROW:
            case SQUARE:
            case CIRCLE:
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).setAnnotMenuItem(menuItem);
                break;
            case FREETEXT:
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).setAnnotMenuItem(menuItem);
                break;
            case SIGNATURE:
                ((KMPDFSignatureController)getController(ControllerType.SIGNATURE)).setAnnotMenuItem(menuItem);
                break;
            case STAMP:
                ((KMPDFStampController)getController(ControllerType.STAMP)).setAnnotMenuItem(menuItem);
                break;
            case LINK:
                ((KMPDFLinkController)getController(ControllerType.LINK)).setAnnotMenuItem(menuItem);
                break;
            case SELECT_TEXT:
                ((KMPDFSelectTextController)getController(ControllerType.SELECT_TEXT)).setAnnotMenuItem(menuItem);
                break;
            case LONG_PRESS:
                ((KMPDFLongPressCreateAnnotController)getController(ControllerType.LONGCLICK)).setAnnotMenuItem(menuItem);
                break;
        }
    }

    private boolean isProofing() {
        if (core == null){
            return false;
        }
        return "GPROOF".equals(core.fileFormat());
    }

    private void initMarkerPenAttr() {
        annotConfig.markerPenPaint_ink = new Paint();
        annotConfig.markerPenPaint_ink.setAntiAlias(true);
        annotConfig.markerPenPaint_ink.setDither(true);
        annotConfig.markerPenPaint_ink.setStrokeJoin(Paint.Join.ROUND);
        annotConfig.markerPenPaint_ink.setStrokeCap(Paint.Cap.ROUND);
        annotConfig.markerPenPaint_ink.setStyle(Paint.Style.STROKE);
        annotConfig.markerPenPaint_ink.setColor(annotConfig.markerPenColor_ink);
        annotConfig.markerPenPaint_ink.setAlpha(annotConfig.markerPenAlpha_ink);
        annotConfig.markerPenPaint_ink.setStrokeWidth(annotConfig.markerPenSize_ink);

        annotConfig.markerPenPaint_highlight = new Paint();
        annotConfig.markerPenPaint_highlight.setColor(annotConfig.markerPenColor_hightlight);
        annotConfig.markerPenPaint_highlight.setAlpha(annotConfig.markerPenAlpha_hightlight);

        annotConfig.markerPenPaint_underline = new Paint();
        annotConfig.markerPenPaint_underline.setColor(annotConfig.markerPenColor_underline);
        annotConfig.markerPenPaint_underline.setAlpha(100);

        annotConfig.markerPenPaint_strikeout = new Paint();
        annotConfig.markerPenPaint_strikeout.setColor(annotConfig.markerPenColor_strikeout);
        annotConfig.markerPenPaint_strikeout.setAlpha(100);

        annotConfig.markerPenPaint_squiggly = new Paint();
        annotConfig.markerPenPaint_squiggly.setColor(annotConfig.markerPenColor_squiggly);
        annotConfig.markerPenPaint_squiggly.setAlpha(100);

        annotConfig.typeface = KMPDFFontUtil.getInnerTypeface(context, annotConfig.typeface_freeText);
    }


    private static KMPDFCore openFile(String path, KMPDFFactory kmpdfFactory) {
        int lastSlashPos = path.lastIndexOf('/');
        kmpdfFactory.mFileName = new String(lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos + 1));
        System.out.println("Trying to open " + path);
        try {
            kmpdfFactory.core = new KMPDFCore(kmpdfFactory.context, path);
        } catch (Exception e) {
            if (kmpdfFactory.pdfCallback != null) {
                kmpdfFactory.pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.CANNOT_OPEN_FILE, "");
            }
            return null;
        } catch (OutOfMemoryError e) {
            //  out of memory is not an Exception, so we catch it separately.
            System.out.println(e);
            return null;
        }
        return kmpdfFactory.core;
    }

    private static KMPDFCore openBuffer(byte buffer[], String password, KMPDFFactory kmpdfFactory) {
        System.out.println("Trying to open byte buffer");
        try {
            kmpdfFactory.core = new KMPDFCore(kmpdfFactory.context, buffer, password);
        } catch (Exception e) {
            if (kmpdfFactory.pdfCallback != null) {
                kmpdfFactory.pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.OPEN_BUFFER_ERROR, "");
            }
            return null;
        }
        return kmpdfFactory.core;
    }


    //-----------alert---------------
    private boolean startAlerts() {
        if (core == null)
            return false;
        core.startAlerts();
        return true;
    }

    private boolean stopAlerts() {
        if (core == null)
            return false;
        core.stopAlerts();
        return true;
    }

    private KMPDFAlert waitForAlert() {
        if (core == null)
            return null;
        return core.waitForAlert();
    }

    private boolean replyToAlert(KMPDFAlert alert) {
        if (core == null)
            return false;
        core.replyToAlert(alert);
        return true;
    }

    private void createAlertWaiter() {
        if (mAlertBuilder == null) {
            mAlertBuilder = new AlertDialog.Builder(context);
        }
        mAlertsActive = true;

        // Creates an asynchronous task that waits for an alert from the core
        // and shows it as a dialog to collect the user's reply.

        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }

        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }

        mAlertTask = new AsyncTask<Void, Void, KMPDFAlert>() {

            @Override
            protected KMPDFAlert doInBackground(Void... arg0) {
                if (!mAlertsActive)
                    return null;

                return waitForAlert();
            }

            @Override
            protected void onPostExecute(final KMPDFAlert result) {
                // core.waitForAlert may return null when shutting down
                if (result == null)
                    return;
                final KMPDFAlert.ButtonPressed pressed[] = new KMPDFAlert.ButtonPressed[3];
                for (int i = 0; i < 3; i++)
                    pressed[i] = KMPDFAlert.ButtonPressed.None;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog = null;
                        if (mAlertsActive) {
                            int index = 0;
                            switch (which) {
                                case AlertDialog.BUTTON1:
                                    index = 0;
                                    break;
                                case AlertDialog.BUTTON2:
                                    index = 1;
                                    break;
                                case AlertDialog.BUTTON3:
                                    index = 2;
                                    break;
                            }
                            result.buttonPressed = pressed[index];
                            // Send the user's response to the core, so that it can
                            // continue processing.
                            replyToAlert(result);
                            // Create another alert-waiter to pick up the next alert.
                            createAlertWaiter();
                        }
                    }
                };
                mAlertDialog = mAlertBuilder.create();
                mAlertDialog.setTitle(result.title);
                mAlertDialog.setMessage(result.message);
                switch (result.iconType) {
                    case Error:
                        break;
                    case Warning:
                        break;
                    case Question:
                        break;
                    case Status:
                        break;
                }
                switch (result.buttonGroupType) {
                    case OkCancel:
                        mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), listener);
                        pressed[1] = KMPDFAlert.ButtonPressed.Cancel;
                    case Ok:
                        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common_okay), listener);
                        pressed[0] = KMPDFAlert.ButtonPressed.Ok;
                        break;
                    case YesNoCancel:
                        mAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.common_cancel), listener);
                        pressed[2] = KMPDFAlert.ButtonPressed.Cancel;
                    case YesNo:
                        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common_yes), listener);
                        pressed[0] = KMPDFAlert.ButtonPressed.Yes;
                        mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_no), listener);
                        pressed[1] = KMPDFAlert.ButtonPressed.No;
                        break;
                }
                mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                        mAlertDialog = null;
                        if (mAlertsActive) {
                            result.buttonPressed = KMPDFAlert.ButtonPressed.None;
                            replyToAlert(result);
                            createAlertWaiter();
                        }
                    }
                });
                mAlertDialog.show();
            }
        };
        mAlertTask.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    public void onStart() {
        startAlerts();
        createAlertWaiter();
        KMLogger.e(TAG, "onActivityStarted");
    }

    public void onResume() {
        KMLogger.e(TAG, "onActivityResumed");
    }

    public void onPause() {
        KMLogger.e(TAG, "onActivityPaused");
    }

    public void onStop() {
        mAlertsActive = false;
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }

        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }
        stopAlerts();
        KMLogger.e(TAG, "onActivityStopped");
    }

    public void onDestroy() {
        //Cancel pending alert task
        if(mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }

        destroy();
        KMLogger.e(TAG, "onActivityDestroyed");
    }


    public void onSaveInstanceState(Bundle outState) {
        KMLogger.e(TAG, "onActivitySaveInstanceState");
    }



    private void initDefaultContextMenu() {
        KMPDFMenuItem shapeMenu = new KMPDFMenuItem();
        shapeMenu.annotType = KMPDFMenuItem.AnnotType.ARROW;
        shapeMenu.menu_resId = R.menu.default_shape;
        shapeMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFShapeAnnotController)getController(ControllerType.SHAPE)).deleteShapeAnnotView();

                return true;
            }
        });
        setAnnotationContextMenu(shapeMenu);

        KMPDFMenuItem freetextMenu = new KMPDFMenuItem();
        freetextMenu.annotType = KMPDFMenuItem.AnnotType.FREETEXT;
        freetextMenu.menu_resId = R.menu.default_freetext;
        freetextMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).setCurrentFreeTextViewEditMode(1);
                return true;
            }
        });
        freetextMenu.menuCallbacks.add(1, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).copyFreeTextContent();
                return false;
            }
        });
        freetextMenu.menuCallbacks.add(2, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).deleteFreeTextAnnotView();
                return true;
            }
        });
        setAnnotationContextMenu(freetextMenu);


        KMPDFMenuItem markupMenu = new KMPDFMenuItem();
        markupMenu.annotType = KMPDFMenuItem.AnnotType.HIGH_LIGHT;
        markupMenu.menu_resId = R.menu.default_markup;
        markupMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFMarkupController)getController(ControllerType.MARKER_UP)).deleteMarkupAnnotView();
                return true;
            }
        });
        setAnnotationContextMenu(markupMenu);

        KMPDFMenuItem signatureMenu = new KMPDFMenuItem();
        signatureMenu.annotType = KMPDFMenuItem.AnnotType.SIGNATURE;
        signatureMenu.menu_resId = R.menu.default_signature;
        signatureMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFSignatureController)getController(ControllerType.SIGNATURE)).saveSignatureAnnot();
                return true;
            }
        });

        signatureMenu.menuCallbacks.add(1, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFSignatureController)getController(ControllerType.SIGNATURE)).deleteSignatureAnnotView();
                return true;
            }
        });
        setAnnotationContextMenu(signatureMenu);

        KMPDFMenuItem stampMenu = new KMPDFMenuItem();
        stampMenu.annotType = KMPDFMenuItem.AnnotType.STAMP;
        stampMenu.menu_resId = R.menu.default_stamp;
        stampMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFStampController)getController(ControllerType.STAMP)).deleteStampAnnotView();
                return true;
            }
        });
        setAnnotationContextMenu(stampMenu);

        KMPDFMenuItem linkMenu = new KMPDFMenuItem();
        linkMenu.annotType = KMPDFMenuItem.AnnotType.LINK;
        linkMenu.menu_resId = R.menu.default_link;
        linkMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFLinkController)getController(ControllerType.LINK)).deleteLinkAnnotView();
                return true;
            }
        });
        setAnnotationContextMenu(linkMenu);

        KMPDFMenuItem selectTextMenu = new KMPDFMenuItem();
        selectTextMenu.annotType = KMPDFMenuItem.AnnotType.SELECT_TEXT;
        selectTextMenu.menu_resId = R.menu.default_seletetext;
        selectTextMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFSelectTextController)getController(ControllerType.SELECT_TEXT)).copySelectedText();
                return true;
            }
        });
        selectTextMenu.menuCallbacks.add(1, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFSelectTextController)getController(ControllerType.SELECT_TEXT)).highlightSelectedText();
                return true;
            }
        });
        selectTextMenu.menuCallbacks.add(2, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFSelectTextController)getController(ControllerType.SELECT_TEXT)).underlineSelectedText();
                return true;
            }
        });
        selectTextMenu.menuCallbacks.add(3, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFSelectTextController)getController(ControllerType.SELECT_TEXT)).strikeoutSelectedText();
                return true;
            }
        });
        setAnnotationContextMenu(selectTextMenu);

        KMPDFMenuItem longPressMenu = new KMPDFMenuItem();
        longPressMenu.annotType = KMPDFMenuItem.AnnotType.LONG_PRESS;
        longPressMenu.menu_resId = R.menu.default_longpress;
        longPressMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                KMPDFFreetextAnnotationBean kmpdfFreetextAnnotationBean = new KMPDFFreetextAnnotationBean(
                        "",
                        Color.RED,
                        10,
                        255,
                        "Courier",
                        true,
                        true
                );
                setAnnotationAttribute(kmpdfFreetextAnnotationBean);
                ((KMPDFFreeTextController)getController(ControllerType.FREETEXT)).createFreetext(view.getLeft(), view.getTop());
                return true;
            }
        });
        longPressMenu.menuCallbacks.add(1, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFLongPressCreateAnnotController)getController(ControllerType.LONGCLICK)).longPress_Paste();
                return true;
            }
        });
        setAnnotationContextMenu(longPressMenu);

        KMPDFMenuItem inkMenu = new KMPDFMenuItem();
        inkMenu.annotType = KMPDFMenuItem.AnnotType.INK;
        inkMenu.menu_resId = R.menu.default_ink;
        inkMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFInkController)getController(ControllerType.INK)).deleteInkAnnotView();
                return true;
            }
        });
        setAnnotationContextMenu(inkMenu);

        KMPDFMenuItem noteMenu = new KMPDFMenuItem();
        noteMenu.annotType = KMPDFMenuItem.AnnotType.NOTE;
        noteMenu.menu_resId = R.menu.default_note;
        noteMenu.menuCallbacks.add(0, new MenuItemCallback() {
            @Override
            public boolean excute(View view, KMPDFMenuItem.AnnotType type) {
                ((KMPDFNoteAnnotController)getController(ControllerType.NOTE)).deleteNoteAnnotView();
                return false;
            }
        });
        setAnnotationContextMenu(noteMenu);

    }

    private static KMPDFCore getCore(Context context, Uri uri, String password) {
        KMPDFDocumentMessageCallback pdfCallback;
        if (context instanceof KMPDFDocumentMessageCallback) {
            pdfCallback = (KMPDFDocumentMessageCallback) context;
        } else {
            pdfCallback = null;
        }
        KMPDFCore core = null;
        //判断是否验证成功
        if (!verifySuccess) {
            if (pdfCallback != null) {
                pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.VERIFY_LICENSE_ERROR, "");
            }
            return null;
        }
        if (uri == null) {
            if (pdfCallback != null) {
                pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.OPEN_FILE_ERROR, "");
            }
            return null;
        }
        System.out.println("URI to open is: " + uri);

        //判断读取文件方式
        if (uri.toString().startsWith("content://")) {
            byte buffer[] = null;

            InputStream is = null;
            String reason = null;
            try {
                is = context.getContentResolver().openInputStream(uri);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buf = new byte[16384];
                int n;
                while ((n = is.read(buf, 0, buf.length)) != -1)
                    baos.write(buf, 0, n);
                baos.flush();
                buffer = baos.toByteArray();

                is.close();

            } catch (OutOfMemoryError e) {
                System.out.println("Out of memory during buffer reading");
                reason = e.toString();
            } catch (Exception e) {
                System.out.println("Exception reading from stream: " + e);

                // Handle view requests from the Transformer Prime's file manager
                try {
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor.moveToFirst()) {
                        String str = cursor.getString(0);
                        if (str == null) {
                            reason = "Couldn't parse data in intent";
                        } else {
                            uri = Uri.parse(str);
                        }
                    }
                    cursor.close();
                } catch (Exception e2) {
                    System.out.println("Exception in Transformer Prime file manager code: " + e2);
                    reason = e2.toString();
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (reason != null) {
                if (pdfCallback != null) {
                    pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.OPEN_FILE_ERROR, reason);
                }
                return null;
            }
            if (buffer != null) {
                System.out.println("Trying to open byte buffer");
                try {
                    core = new KMPDFCore(context, buffer, password);
                } catch (Exception e) {
                    if (pdfCallback != null) {
                        pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.OPEN_BUFFER_ERROR, "");
                    }
                    return null;
                }
            } else {
                String path = Uri.decode(uri.getEncodedPath());
                if (path == null)
                    path = uri.toString();
                System.out.println("Trying to open " + path);
                try {
                    core = new KMPDFCore(context, path);
                } catch (Exception e) {
                    if (pdfCallback != null) {
                        pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.CANNOT_OPEN_FILE, "");
                    }
                    return null;
                } catch (OutOfMemoryError e) {
                    //  out of memory is not an Exception, so we catch it separately.
                    System.out.println(e);
                    return null;
                }
            }
        } else {
            String path = Uri.decode(uri.getEncodedPath());
            if (path == null)
                path = uri.toString();
            System.out.println("Trying to open " + path);
            try {
                core = new KMPDFCore(context, path);
            } catch (Exception e) {
                if (pdfCallback != null) {
                    pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.CANNOT_OPEN_FILE, "");
                }
                return null;
            } catch (OutOfMemoryError e) {
                //  out of memory is not an Exception, so we catch it separately.
                System.out.println(e);
                return null;
            }
        }
        return core;
    }

    /**
     * 获取PDF某页缩略图
     */
    public static Bitmap getFirstPageBitmap(Context context, Uri uri, String password, int pageNum, int bitmapWidth, int flag, boolean drawAnnot) {
        KMPDFCore core = getCore(context, uri, password);
        if (core == null) {
            return null;
        }
        try {
            PointF pointF = core.getPageSize(pageNum);
            int bitmapHeight = (int) (bitmapWidth * pointF.y / pointF.x);
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);

            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14)
                bitmap.eraseColor(0);

            return core.drawPage(bitmap, pageNum, bitmapWidth, bitmapHeight, 0, 0, bitmapWidth, bitmapHeight, flag, drawAnnot, core.new Cookie());
        } catch (Exception e) {
            KMPDFDocumentMessageCallback pdfCallback;
            if (context instanceof KMPDFDocumentMessageCallback) {
                pdfCallback = (KMPDFDocumentMessageCallback) context;
            } else {
                pdfCallback = null;
            }
            if (pdfCallback != null) {
                pdfCallback.onDocumentLoadError(KMPDFDocumentMessageCallback.ERROR_CODE.CANNOT_GET_BITMAP, "");
            }
        } finally {
            core.onDestroy();
        }
        return null;
    }

    /**
     * 判断是否为加密文档
     */
    public static boolean needPassWord(Context context, Uri uri, String password) {
        KMPDFCore core = getCore(context, uri, password);
        if (core == null) {
            return false;
        }
        boolean needsPassword = core.needsPassword();
        core.onDestroy();
        return needsPassword;
    }

    /**
     * 验证PDF文档密码是否正确
     */
    public static boolean verifyPDFPassWord(Context context, Uri uri, String oldPassword, String inputPassword) {
        KMPDFCore core = getCore(context, uri, oldPassword);
        if (core == null) {
            return false;
        }
        boolean verified = true;
        if (core.needsPassword()) {
            verified = core.authenticatePassword(inputPassword);
        }
        core.onDestroy();
        return verified;
    }


    /**
     * 合并文档
     *
     * @param outputPath   输出文档路径
     * @param inputPaths   输入文档路径
     * @param passwordList 文档密码
     */
    public static boolean mergeMultiPDF(String outputPath, String[] inputPaths, String[] passwordList) {
        KMPDFCore core = new KMPDFCore();
        return core.mergePDF(outputPath, inputPaths, passwordList);
    }

}
