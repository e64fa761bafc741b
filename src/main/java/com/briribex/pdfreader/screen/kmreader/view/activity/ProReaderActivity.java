/*
 * Opens the PDF named in the launching intent, asks for a password while the kit requires one, and
 * embeds the kit's reader view once the document initialises. After that the factory's controllers
 * are registered in the shared ControllerRegistry, and lifecycle calls, clicks and most kit calls
 * act only while documentOpen is true. Toolbar buttons start other screens or popups, whose
 * answers return through onActivityResult or EventBus MessageEvents; events are handled only while
 * this reader still owns the registry. Annotation tools are switched through startTool and
 * finishAnnotating, which keep currentTool, the kit's edit mode and the bars in step. On destroy,
 * pending changes are saved and the shared registry and search result are cleared if this reader
 * still owns them.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFArrowAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFCircleAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFFreetextAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFHighlightAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFInkAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFLineAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFSignatureAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFSquareAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFStrikeoutAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFUnderlineAnnotationBean;
import com.briribex.kmpdfkit.globaldata.Config;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.manager.listener.KMPDFDocumentMessageCallback;
import com.briribex.kmpdfkit.manager.listener.KMPDFErrorMessageCallback;
import com.briribex.kmpdfkit.pdfcommon.KMPDFPageAdapter;
import com.briribex.kmpdfkit.pdfcommon.KMPDFReaderView;
import com.briribex.kmpdfkit.pdfcommon.SearchTaskResult;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.screen.dialog.DialogAddBookmarkActivity;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.model.SearchResult;
import com.briribex.pdfreader.screen.kmreader.presenter.PageEditPresenter;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.utils.ReviewHintManager;
import com.briribex.pdfreader.screen.kmreader.view.popup.FreeTextPopupWindow;
import com.briribex.pdfreader.screen.kmreader.view.popup.MarkerPenPopup;
import com.briribex.pdfreader.screen.kmreader.view.popup.PdfInfoPopup;
import com.briribex.pdfreader.screen.kmreader.view.popup.ReaderMenuPopup;
import com.briribex.pdfreader.screen.kmreader.view.popup.ReaderSettingsPopup;
import com.briribex.pdfreader.screen.kmreader.view.popup.ShapeAnnotPopup;
import com.briribex.pdfreader.screen.kmreader.view.popup.SharePopup;
import com.briribex.pdfreader.screen.kmreader.widget.EditTextFragmentDialog;
import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The PDF reader. It opens the file through KMPDFFactory (which refuses while the kit's licence is
 * not verified), shows the kit's reader view and hosts the reader's tools: the popups, the search,
 * outline and bookmark screens, signature, stamp and page editing. Those talk back through
 * EventBus tags and activity results, and the reader applies them to the document through the
 * kit's controllers. Changes are written to the file when the reader closes.
 */
public class ProReaderActivity extends MvpActivity implements View.OnClickListener,
        KMPDFDocumentMessageCallback, KMPDFErrorMessageCallback {

    /**
     * Extra that start() writes and openDocument reads; a missing or empty value closes the reader
     * through onDocumentLoadError.
     */
    private static final String EXTRA_FILE_PATH = "filePath";
    /**
     * Bundle key for currentPage; onCreate reads it back into restorePage before the document
     * opens.
     */
    private static final String STATE_PAGE = "page";
    /**
     * Request codes that onActivityResult uses to tell the bookmark dialog's answer from the
     * signature screen's.
     */
    private static final int REQUEST_ADD_BOOKMARK = 0x2001;
    private static final int REQUEST_SIGNATURE = 0x2002;
    /** ViewerSettings.bulletChar for a rotation lock taken in portrait; anything else is landscape. */
    private static final int LOCKED_PORTRAIT = 8228;
    /**
     * Written by onMessageEvent when the lock is taken in landscape; onCreate only compares
     * against LOCKED_PORTRAIT.
     */
    private static final int LOCKED_LANDSCAPE = 8229;

    /**
     * Set by SharePopup while the share panel or page is up; taps on the document then leave the
     * bars alone.
     */
    public static boolean isPopupShown = false;
    /**
     * Static like isPopupShown, so it is shared by every reader instance; onDocumentTapped and
     * onDestroy set it back to true.
     */
    public static boolean isTouchEnabled = true;

    /**
     * Zero-based page on screen; SharePageFragment renders it.
     */
    public int currentPage = 0;

    /**
     * Path from the intent; it is also handed to ViewerSettings.exportPath and the recent-file
     * list.
     */
    private String filePath;
    /**
     * Null until openFactory succeeds, and set back to null in onDestroy; PasswordCallback checks
     * it, so a dialog answer arriving after destruction does nothing.
     */
    private KMPDFFactory factory;
    private KMPDFReaderView readerView;
    /**
     * True only after showDocument has completed factory.init and registered the controllers; it
     * guards every later kit call.
     */
    private boolean documentOpen = false;
    /**
     * Mirrors onStart and onStop, so that showDocument can forward the onStart the factory missed
     * when the password dialog delayed opening.
     */
    private boolean started = false;
    /**
     * Page from the saved state; showDocument applies it only when it lies between 1 and the page
     * count minus one.
     */
    private int restorePage = 0;

    private View rootView;
    private FrameLayout docContainer;
    private View topBar;
    private View bottomBar;
    private View annotBar;
    private TextView titleView;
    private TextView pageNumView;
    /**
     * Toggled by each tap on the document; showAnnotBar sets it back to true.
     */
    private boolean barsVisible = true;
    /**
     * True while the annotation bar replaces the bottom bar; taps then leave the bars alone and
     * back ends annotating first.
     */
    private boolean annotating = false;
    /**
     * Edit mode last given to the kit; NULL when no tool is active.
     */
    private KMPDFAnnotationBean.AnnotationType currentTool = KMPDFAnnotationBean.AnnotationType.NULL;
    /**
     * Kept so that isShareShown and onDestroy can check the share panel this reader opened.
     */
    private SharePopup sharePopup;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK for a non-activity context, which Android requires to start an
     * activity from outside one.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ProReaderActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Same orientation rule as the reader's other screens.
        if (ViewerSettings.smoothLines) {
            if (ViewerSettings.bulletChar == LOCKED_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        ActivityHelper.init(this);
        super.onCreate(savedInstanceState);
        // Read before openDocument, because showDocument may run during this call and needs the
        // page.
        if (savedInstanceState != null) {
            restorePage = savedInstanceState.getInt(STATE_PAGE, 0);
        }
        // Registered before opening, so that events posted by the popups and screens reach
        // onMessageEvent.
        EventBusHelper.getInstance().register(this);
        // openDocument uses titleView and docContainer, which initView assigns; it relies on them
        // being set by this point.
        openDocument();
    }

    /**
     * The reader has no presenter; isPresenterDisabled returning true goes with createPresenter
     * returning null.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean isPresenterDisabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pro_reader;
    }

    @Override
    public void initView() {
        // An edge swipe would close the reader instead of turning the page.
        setSwipeEnabled(false);

        rootView = findViewById(R.id.id_reader_root);
        docContainer = findViewById(R.id.id_reader_doc_container);
        topBar = findViewById(R.id.id_reader_top_bar);
        bottomBar = findViewById(R.id.id_reader_bottom_bar);
        annotBar = findViewById(R.id.id_reader_annot_bar);
        titleView = findViewById(R.id.id_reader_title);
        pageNumView = findViewById(R.id.id_reader_page_num);

        // Every id here routes to onClick. Each one must exist in the layout, or findViewById
        // returns null and setOnClickListener throws.
        int[] clickable = {
                R.id.id_reader_back, R.id.id_reader_search, R.id.id_reader_outline,
                R.id.id_reader_bookmark, R.id.id_reader_menu,
                R.id.id_reader_annotate, R.id.id_reader_signature, R.id.id_reader_stamp,
                R.id.id_reader_edit_page, R.id.id_reader_settings,
                R.id.id_reader_annot_highlight, R.id.id_reader_annot_underline,
                R.id.id_reader_annot_strikeout, R.id.id_reader_annot_ink,
                R.id.id_reader_annot_shape, R.id.id_reader_annot_freetext, R.id.id_reader_annot_done
        };
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    // ------------------------------------------------------------------ opening

    private void openDocument() {
        // A null intent and a missing extra both give null, which takes the same error path as an
        // empty path.
        filePath = getIntent() != null ? getIntent().getStringExtra(EXTRA_FILE_PATH) : null;
        if (TextUtils.isEmpty(filePath)) {
            // documentOpen is still false here, so the callback shows the open-failure toast and
            // finishes.
            onDocumentLoadError(ERROR_CODE.OPEN_FILE_ERROR, "");
            return;
        }
        File file = new File(filePath);
        // The share, print and info tools work on the file named here.
        ViewerSettings.exportPath = filePath;
        ViewerSettings.authorName = file.getName();
        titleView.setText(file.getName());

        // The factory reports a refusal (licence, unreadable file) through onDocumentLoadError.
        factory = openFactory(Uri.fromFile(file));
        if (factory == null) {
            return;
        }
        // For an encrypted file, showDocument waits until PasswordCallback gets a password that
        // authenticatePassword accepts.
        if (factory.needPassWord()) {
            askPassword();
        } else {
            showDocument();
        }
    }

    /**
     * The kit's factory for the file; tests override it to begin behind the licence check.
     */
    protected KMPDFFactory openFactory(Uri uri) {
        // Protected so that a subclass can supply the factory; a null return ends openDocument
        // without showing anything.
        return KMPDFFactory.open(this, uri, "");
    }

    /**
     * Called again after each wrong password, so the dialog can appear many times. If showing it
     * throws, the reader finishes, because no document can be shown.
     */
    private void askPassword() {
        try {
            EditTextFragmentDialog.newInstance(4097, getString(R.string.dialog_enter_password_title),
                    new PasswordCallback(this)).show(getSupportFragmentManager(), "ProReaderActivity:password");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The dialog keeps its callback in its arguments, so the activity is not serialized with it.
     */
    private static class PasswordCallback implements EditTextFragmentDialog.ICallBack {
        private transient ProReaderActivity activity;

        PasswordCallback(ProReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositive(String password) {
            // Both can be null after onDestroy; the answer is then dropped.
            if (activity == null || activity.factory == null) {
                return;
            }
            if (activity.factory.authenticatePassword(password)) {
                activity.showDocument();
            } else {
                // A wrong password asks again, so the loop ends only on success, decline or
                // cancel.
                ToastUtils.showToast(activity, R.string.password_miss);
                activity.askPassword();
            }
        }

        /**
         * Declining or cancelling closes the reader, since nothing has been shown yet.
         */
        @Override
        public void onNegative() {
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onCancel() {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private void showDocument() {
        // A document without pages is refused here, through onDocumentLoadError.
        if (!factory.init()) {
            return;
        }
        // The subclass routes taps and page moves from the kit's view to the activity.
        readerView = new KMPDFReaderView(this) {
            @Override
            protected void onTapMainDocArea() {
                onDocumentTapped();
            }

            @Override
            protected void onMoveToChild(int i) {
                // The kit's own handling runs first; the page label follows it.
                super.onMoveToChild(i);
                onPageChanged(i);
            }
        };
        docContainer.addView(readerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        factory.setReaderView(readerView);
        // Makes this factory the registry's current one, which isActiveReader, onResume and
        // onDestroy compare against.
        ControllerRegistry.getInstance().initControllers(factory);
        // From here on, load errors no longer finish the reader, and lifecycle calls reach the
        // factory.
        documentOpen = true;

        applyViewerSettings();
        // If opening was delayed by the password dialog past onStart, the factory gets that call
        // here instead.
        if (started) {
            factory.onStart();
        }
        RecentFileList.addRecent(filePath);

        // For example, restorePage 5 in a 3-page document is ignored and the view keeps its
        // default page; restorePage 0 needs no move.
        int count = documentController().getDocumentPageCount(false);
        if (restorePage > 0 && restorePage < count) {
            readerView.setDisplayedViewIndex(restorePage);
        }
        // Sets currentPage and the label for whatever page ended up displayed.
        onPageChanged(readerView.getDisplayedViewIndex());
    }

    /**
     * Trim, colour and scroll mode as the settings popup stored them.
     */
    private void applyViewerSettings() {
        KMPDFDocumentController documentController = documentController();
        documentController.setCropMode(ReviewHintManager.getInstance().isTrimEnabled(this));
        documentController.setReadMode(ReviewHintManager.getInstance().getReadMode(this));
        // 4099 is the horizontal choice of ReaderSettingsPopup; anything else scrolls vertically.
        if (ViewerSettings.penColorIndex == 4099) {
            documentController.setPDFViewMode(Config.PDFViewMode.HORIZONTAL_SINGLE_PAGE);
        } else {
            documentController.setPDFViewMode(Config.PDFViewMode.VERTICAL_SINGLE_PAGE_CONTINUES);
        }
    }

    private KMPDFDocumentController documentController() {
        return (KMPDFDocumentController) factory.getController(KMPDFFactory.ControllerType.DOCUMENT);
    }

    /**
     * The shared registry and the popups serve the reader in front; a reader left behind another
     * one does not act on their events.
     */
    private boolean isActiveReader() {
        return documentOpen && factory != null && ControllerRegistry.getInstance().getFactory() == factory;
    }

    // ------------------------------------------------------------------ kit callbacks

    @Override
    public void onDocumentLoadError(final ERROR_CODE errorCode, String message) {
        // Also called from background threads, e.g. when SharePageFragment renders a page.
        runOnUiThread(() -> {
            // A page that fails to render only shows a toast; the reader stays open.
            if (errorCode == ERROR_CODE.CANNOT_GET_BITMAP) {
                ToastUtils.showToast(this, R.string.reader_render_failed);
                return;
            }
            // Once the document is open, other errors are ignored rather than closing it.
            if (documentOpen) {
                return;
            }
            // A licence refusal gets its own message; every other error uses the generic
            // open-failure text.
            if (errorCode == ERROR_CODE.VERIFY_LICENSE_ERROR) {
                ToastUtils.showToast(this, R.string.reader_license_refused);
            } else {
                ToastUtils.showToast(this, R.string.reader_open_failed);
            }
            finish();
        });
    }

    @Override
    public void onDocumentCanProof(boolean canProof) {
    }

    @Override
    public void onDocumentIsProofing(boolean isProofing) {
    }

    @Override
    public void onError(ErrorId errorId) {
        // Error ids other than these two are ignored.
        switch (errorId) {
            case CROPMODE_DISABLE_ANNOTATION:
                ToastUtils.showToast(this, R.string.reader_crop_no_annotation);
                break;
            case ONLY_SUPPORT_VIEWING:
                ToastUtils.showToast(this, R.string.reader_only_viewing);
                break;
        }
    }

    // ------------------------------------------------------------------ page and bars

    private void onPageChanged(int page) {
        // Stored even before the document opens; the label needs the controller, so it is written
        // only once documentOpen is set. For example, page 0 of 12 is shown as 1 and 12.
        currentPage = page;
        if (documentOpen) {
            pageNumView.setText(getString(R.string.reader_page_number, page + 1,
                    documentController().getDocumentPageCount(false)));
        }
    }

    private void onDocumentTapped() {
        // While touch is disabled, a tap that arrives while the share panel or page is still up is
        // ignored completely.
        if (!isTouchEnabled) {
            if (isShareShown()) {
                return;
            }
            // SharePopup sets the flags and leaves them; they end with the share screens.
            isPopupShown = false;
            isTouchEnabled = true;
        }
        // While annotating, taps belong to the tool, so the bars do not toggle.
        if (annotating) {
            return;
        }
        barsVisible = !barsVisible;
        int visibility = barsVisible ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        pageNumView.setVisibility(visibility);
    }

    private boolean isShareShown() {
        // Any fragment on the back stack counts as the share page being shown.
        return (sharePopup != null && sharePopup.isShowing())
                || getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Whether the bar is shown or hidden, the top bar and page label are forced visible and
     * barsVisible is reset, so the next tap hides them.
     */
    private void showAnnotBar(boolean show) {
        annotating = show;
        annotBar.setVisibility(show ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(show ? View.GONE : View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        pageNumView.setVisibility(View.VISIBLE);
        barsVisible = true;
    }

    // ------------------------------------------------------------------ clicks

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back works even before the document opens; the other buttons are ignored until it does.
        if (id == R.id.id_reader_back) {
            onBackPressed();
            return;
        }
        if (!documentOpen) {
            return;
        }
        switch (id) {
            case R.id.id_reader_search:
                startActivity(new Intent(this, ProReaderSearchActivity.class));
                break;
            case R.id.id_reader_outline:
                startActivity(new Intent(this, OutLineAndBookmarkActivity.class));
                break;
            case R.id.id_reader_bookmark:
                Intent bookmarkIntent = new Intent(this, DialogAddBookmarkActivity.class);
                // The dialog gets a one-based page; the result is stored against the zero-based
                // currentPage.
                bookmarkIntent.putExtra("page", currentPage + 1);
                startActivityForResult(bookmarkIntent, REQUEST_ADD_BOOKMARK);
                break;
            case R.id.id_reader_menu:
                // Print, share, reflow and info read the file, so it is brought up to date first.
                saveChanges();
                new ReaderMenuPopup(this, rootView).show(0);
                break;
            case R.id.id_reader_annotate:
                showAnnotBar(true);
                break;
            case R.id.id_reader_signature:
                // An annotation being edited is committed through saveModifingAnnot before another
                // screen takes over.
                documentController().saveModifingAnnot();
                startActivityForResult(new Intent(this, SignatureEditActivity.class), REQUEST_SIGNATURE);
                break;
            case R.id.id_reader_stamp:
                documentController().saveModifingAnnot();
                startActivity(new Intent(this, StampAnnotActivity.class));
                break;
            case R.id.id_reader_edit_page:
                // Edit mode is turned off before the page editor can move or remove pages.
                finishAnnotating();
                startActivity(new Intent(this, EditPageActivity.class));
                break;
            case R.id.id_reader_settings:
                new ReaderSettingsPopup(this, rootView).show(0);
                break;
            case R.id.id_reader_annot_highlight:
                selectMarkerTool(AnnotDefaultConfig.MarkerPenType.HIGH_LIGHT);
                break;
            case R.id.id_reader_annot_underline:
                selectMarkerTool(AnnotDefaultConfig.MarkerPenType.UNDER_LINE);
                break;
            case R.id.id_reader_annot_strikeout:
                selectMarkerTool(AnnotDefaultConfig.MarkerPenType.STRIK_EOUT);
                break;
            case R.id.id_reader_annot_ink:
                selectMarkerTool(AnnotDefaultConfig.MarkerPenType.INK);
                break;
            case R.id.id_reader_annot_shape:
                selectShapeTool();
                break;
            case R.id.id_reader_annot_freetext:
                selectFreeTextTool();
                break;
            case R.id.id_reader_annot_done:
                finishAnnotating();
                break;
        }
    }

    // ------------------------------------------------------------------ annotation tools

    /**
     * Gives the kit the tool's attributes and turns its edit mode on; the tool used before is
     * finished (and written into the document) first.
     */
    private void startTool(KMPDFAnnotationBean bean) {
        // Switching goes through NULL first, so the kit closes the previous tool before it gets
        // the new attributes.
        if (currentTool != KMPDFAnnotationBean.AnnotationType.NULL) {
            factory.setAnnotationEditMode(KMPDFAnnotationBean.AnnotationType.NULL);
        }
        factory.setAnnotationAttribute(bean);
        factory.setAnnotationEditMode(bean.type);
        currentTool = bean.type;
        // A tool started from elsewhere, such as a signature or stamp, also brings up the
        // annotation bar.
        if (!annotating) {
            showAnnotBar(true);
        }
    }

    private void finishAnnotating() {
        // Without an open document only the local state is reset; the kit is not called.
        if (factory != null && documentOpen) {
            factory.setAnnotationEditMode(KMPDFAnnotationBean.AnnotationType.NULL);
        }
        currentTool = KMPDFAnnotationBean.AnnotationType.NULL;
        if (annotating) {
            showAnnotBar(false);
        }
    }

    /**
     * Markup and ink start from the values MarkerPenPopup keeps in AnnotDefaultConfig; the popup
     * posts every change it makes.
     */
    private void selectMarkerTool(AnnotDefaultConfig.MarkerPenType type) {
        AnnotDefaultConfig.t = type;
        KMPDFAnnotationBean bean;
        switch (type) {
            case HIGH_LIGHT:
                bean = new KMPDFHighlightAnnotationBean("", AnnotDefaultConfig.v, AnnotDefaultConfig.w);
                break;
            case UNDER_LINE:
                bean = new KMPDFUnderlineAnnotationBean("", AnnotDefaultConfig.x, AnnotDefaultConfig.y);
                break;
            case STRIK_EOUT:
                bean = new KMPDFStrikeoutAnnotationBean("", AnnotDefaultConfig.z, AnnotDefaultConfig.A);
                break;
            // Every type other than the three markup types gets an ink bean, INK included.
            default:
                bean = new KMPDFInkAnnotationBean("", AnnotDefaultConfig.B, AnnotDefaultConfig.D, AnnotDefaultConfig.C);
                break;
        }
        startTool(bean);
        // The popup is given the root view's width at the moment of the click.
        new MarkerPenPopup(this, rootView).show(rootView.getWidth());
    }

    private void selectShapeTool() {
        KMPDFAnnotationBean bean;
        // Any shape other than circle, line or arrow becomes a square. Lines and arrows carry no
        // fill values.
        switch (AnnotDefaultConfig.shapeType) {
            case CIRCLE:
                bean = new KMPDFCircleAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth,
                        AnnotDefaultConfig.shapeStrokeAlpha, AnnotDefaultConfig.shapeFillColor, AnnotDefaultConfig.shapeFillAlpha);
                break;
            case LINE:
                bean = new KMPDFLineAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth,
                        AnnotDefaultConfig.shapeStrokeAlpha);
                break;
            case ARROW:
                bean = new KMPDFArrowAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth,
                        AnnotDefaultConfig.shapeStrokeAlpha);
                break;
            default:
                bean = new KMPDFSquareAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth,
                        AnnotDefaultConfig.shapeStrokeAlpha, AnnotDefaultConfig.shapeFillColor, AnnotDefaultConfig.shapeFillAlpha);
                break;
        }
        startTool(bean);
        // 4113 shows the choice of shapes.
        new ShapeAnnotPopup(this, rootView).show(4113, 0);
    }

    private void selectFreeTextTool() {
        startTool(new KMPDFFreetextAnnotationBean("", AnnotDefaultConfig.freetextColor, AnnotDefaultConfig.freetextSize,
                AnnotDefaultConfig.freetextAlpha, AnnotDefaultConfig.freetextFontName,
                AnnotDefaultConfig.freetextBold, AnnotDefaultConfig.freetextItalic));
        new FreeTextPopupWindow(this, rootView).showAtTab(0);
    }

    // ------------------------------------------------------------------ results of other screens

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results without data, and results arriving after the document has
        // closed are all dropped.
        if (resultCode != RESULT_OK || data == null || !documentOpen) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_BOOKMARK:
                String name = data.getStringExtra("result");
                // An empty name and a refused add both show the failure toast.
                if (!TextUtils.isEmpty(name) && documentController().addBookmark(name, currentPage)) {
                    ToastUtils.showToast(this, R.string.reader_bookmark_added);
                } else {
                    ToastUtils.showToast(this, R.string.reader_bookmark_add_failed);
                }
                break;
            case REQUEST_SIGNATURE:
                // Leaving the signature screen without saving returns an empty path.
                String imagePath = data.getStringExtra("saveSignPicturePath");
                if (!TextUtils.isEmpty(imagePath)) {
                    // The tool carries the saved image path; its callback only reports failure.
                    startTool(new KMPDFSignatureAnnotationBean("", imagePath, success -> {
                        if (!success) {
                            ToastUtils.showToast(this, R.string.reader_sign_image_failed);
                        }
                    }));
                }
                break;
        }
    }

    // ------------------------------------------------------------------ events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with no tag are dropped, and the rest act only on the active reader.
        if (event == null || event.getTag() == null || !isActiveReader()) {
            return;
        }
        Object value = event.getEvent();
        switch (event.getTag()) {
            case "pdf_share":
                // Saved first, so that sharing works on the current state of the file.
                saveChanges();
                sharePopup = new SharePopup(this, rootView);
                sharePopup.show(0);
                break;
            case "Open_pdf_info":
                new PdfInfoPopup(this, rootView).show(0);
                break;
            case "KMReaderConfigs_ISLOCKED":
                // The popup has set ViewerSettings.smoothLines; the orientation it locks is kept.
                if (ViewerSettings.smoothLines) {
                    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    ViewerSettings.bulletChar = landscape ? LOCKED_LANDSCAPE : LOCKED_PORTRAIT;
                }
                ViewerSettings.saveSettings(this);
                break;
            case "activity_light_mode":
                // Light mode keeps the screen on, here and in the reader's other screens.
                ActivityHelper.applyTheme(this);
                // ViewerSettings.showRulers is copied into the "screen_lock" preference before the
                // settings are saved.
                AppDirectories.getPreferences().edit().putBoolean("screen_lock", ViewerSettings.showRulers).apply();
                ViewerSettings.saveSettings(this);
                break;
            case "Set_Markup_Annotation_Attr":
                // This tag only updates attributes; it never switches the tool.
                if (value instanceof KMPDFAnnotationBean) {
                    factory.setAnnotationAttribute((KMPDFAnnotationBean) value);
                }
                break;
            case "Set_Annotation_Attr":
                if (value instanceof KMPDFAnnotationBean) {
                    KMPDFAnnotationBean bean = (KMPDFAnnotationBean) value;
                    // A bean of the active type updates it in place. Any other type switches tools
                    // through startTool, which ends the current tool first.
                    if (bean.type == currentTool) {
                        factory.setAnnotationAttribute(bean);
                    } else {
                        startTool(bean);
                    }
                }
                break;
            case "Set_Stamp_Annotation_Attr":
                // The stamp screen posts null when it is left without a choice.
                if (value instanceof KMPDFAnnotationBean) {
                    startTool((KMPDFAnnotationBean) value);
                }
                break;
            case "PageEdit_goto_page":
                // A page tapped in the page editor; its changes are shown first.
                if (PageEditPresenter.documentModified) {
                    refreshDocument();
                }
                if (value instanceof Integer) {
                    documentController().gotoPage((Integer) value);
                }
                break;
            case "Refresh_Document":
                refreshDocument();
                break;
            case "Reader_SearchText":
                if (value instanceof SearchResult) {
                    showSearchResult((SearchResult) value);
                }
                break;
        }
    }

    /**
     * Lays the pages out again after the page editor moved, turned or removed some.
     */
    private void refreshDocument() {
        KMPDFDocumentController documentController = documentController();
        int count = documentController.getDocumentPageCount(true);
        // A new adapter makes the view drop the pages it laid out in the old order.
        readerView.setAdapter(new KMPDFPageAdapter(this, null, factory));
        // Clamped to the new page count. For example, currentPage 9 with 6 pages gives index 5;
        // with 0 pages, max(0, -1) gives 0.
        readerView.setDisplayedViewIndex(Math.max(0, Math.min(currentPage, count - 1)));
        onPageChanged(readerView.getDisplayedViewIndex());
    }

    private void showSearchResult(SearchResult result) {
        // The reader view marks the boxes while the hit's page is shown.
        SearchTaskResult.set(new SearchTaskResult(result.query, result.page, result.rects));
        documentController().gotoPage(result.page);
        readerView.resetupChildren();
    }

    /**
     * Writes annotations and page changes into the file.
     */
    private void saveChanges() {
        KMPDFDocumentController documentController = documentController();
        // Committed first, so that hasChanges also sees an annotation that is still being edited.
        documentController.saveModifingAnnot();
        // Saves only when something changed. The toast uses the application context because this
        // also runs from onDestroy.
        if (documentController.hasChanges() && !documentController.save()) {
            ToastUtils.showToast(getApplicationContext(), R.string.reader_save_failed);
        }
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onBackPressed() {
        // The share page goes first, then annotating; the reader closes after that.
        if (annotating && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishAnnotating();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        if (documentOpen) {
            factory.onStart();
        }
    }

    @Override
    protected void onResume() {
        ActivityHelper.applyTheme(this);
        super.onResume();
        if (documentOpen) {
            // Another reader opened meanwhile has taken the shared registry.
            if (ControllerRegistry.getInstance().getFactory() != factory) {
                ControllerRegistry.getInstance().initControllers(factory);
            }
            factory.onResume();
            // The page may have moved while another screen was in front, so the label is
            // refreshed.
            onPageChanged(readerView.getDisplayedViewIndex());
        }
    }

    @Override
    protected void onPause() {
        if (documentOpen) {
            factory.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        started = false;
        if (documentOpen) {
            factory.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when no document is open; onCreate reads it back into restorePage.
        outState.putInt(STATE_PAGE, currentPage);
        if (documentOpen) {
            factory.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so that no event reaches the reader while it is torn down.
        EventBusHelper.getInstance().unregister(this);
        if (factory != null) {
            if (documentOpen) {
                // Changes are written before the factory is destroyed, since the file is only
                // brought up to date here or on demand.
                saveChanges();
                // Released only while this factory still owns the registry; otherwise another open
                // reader's controllers would be dropped.
                if (ControllerRegistry.getInstance().getFactory() == factory) {
                    ControllerRegistry.release();
                    SearchTaskResult.set(null);
                }
            }
            factory.onDestroy();
            factory = null;
        }
        documentOpen = false;
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        // The static flags outlive this instance, so they are reset for the next reader.
        isPopupShown = false;
        isTouchEnabled = true;
        super.onDestroy();
    }
}
