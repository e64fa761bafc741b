/*
 * Shows a small menu near the top-right of the window with share, text-reflow, document-info and
 * print entries. Share and info are not handled here: they post EventBus messages under string
 * keys for other code to act on. Reflow starts TextReflowActivity, and print opens a warning
 * through PrintHelper. Every click closes the menu afterwards; the context must be an Activity for
 * show and an MvpActivity for print.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.screen.activity.reader.TextReflowActivity;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.print.PrintHelper;

import java.io.File;

public class ReaderMenuPopup extends BasePopupWindow implements View.OnClickListener, MarkerPenCallback {
    /**
     * 菜单条目
     */
    private RelativeLayout shareItem;
    private RelativeLayout readerModeItem;
    private RelativeLayout infoItem;
    private RelativeLayout printItem;
    /**
     * Read from dimension resources in the constructor and passed to setWidth and setHeight;
     * menuWidth also sets the horizontal position in show.
     */
    private int menuHeight;
    private int menuWidth;
    //弹窗依附的视图
    private View anchorView;

    public void show(int marginTop) {
        // Dims the host Activity's window to 70% alpha while the menu is up; the cast needs the
        // context to be an Activity.
        setWindowAlpha((Activity) context, 0.7f);
        int paddingEnd = (int) context.getResources().getDimension(R.dimen.qb_px_8);
        // With NO_GRAVITY, x and y count from the window's top-left corner, so x right-aligns the
        // menu with a gap of paddingEnd. For a 1080 px screen, a 600 px menu and a 20 px gap, x is
        // 460. The same gap is used as the top offset.
        int x = ScreenUtils.getScreenWidth(context) - menuWidth - paddingEnd;

        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, paddingEnd);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_reader_menu, null);
    }

    @Override
    protected void findViews() {
        shareItem = (RelativeLayout) contentView.findViewById(R.id.id_dialog_reader_menu_share);
        readerModeItem = (RelativeLayout) contentView.findViewById(R.id.id_dialog_reader_menu_readerMode);
        infoItem = (RelativeLayout) contentView.findViewById(R.id.id_dialog_reader_menu_info);
        printItem = (RelativeLayout) contentView.findViewById(R.id.id_dialog_reader_menu_print);
    }

    @Override
    protected void onViewClicked(View v) {
        File file = new File(ViewerSettings.exportPath);
        KMPDFDocumentController documentController = null;
        // The controller is looked up on each click and stays null if the registry or its
        // controller is missing; the reflow and print branches then do nothing, while share and
        // info still post their events.
        if (ControllerRegistry.getInstance() != null && ControllerRegistry.getInstance().getDocumentController() != null) {
            documentController = ControllerRegistry.getInstance().getDocumentController();
        }
        switch (v.getId()) {
            case R.id.id_dialog_reader_menu_share:
                EventBusHelper.getInstance().post(new MessageEvent<>("pdf_share", "pdf_info"));
                break;
            case R.id.id_dialog_reader_menu_readerMode:
                //打开文字模式
                if (documentController == null) break;
                // TextReflowActivity receives an empty "pwd" string and the page the reader shows
                // at click time.
                Bundle bundle = new Bundle();
                bundle.putString("pwd", "");
                bundle.putInt("page", documentController.getCurrentPageNum());


                Intent intent = new Intent(context, TextReflowActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.id_dialog_reader_menu_info:
                //打开详细信息
                EventBusHelper.getInstance().post(new MessageEvent<>("Open_pdf_info", "pdf_info"));
                break;
            case R.id.id_dialog_reader_menu_print:
                // The warning gets the exported file, the page count from
                // getDocumentPageCount(false) and whether the factory reports a password; the cast
                // requires the context to be an MvpActivity.
                if (documentController != null && ControllerRegistry.getInstance().getFactory() != null) {
                    PrintHelper.getInstance().showPrintWarning(context, ((MvpActivity) context).getSupportFragmentManager(),
                            file, documentController.getDocumentPageCount(false), ControllerRegistry.getInstance().getFactory().needPassWord());
                }
                break;
        }
        // Runs after every branch, including ids not listed, so the menu closes on any click.
        dismiss();
    }

    @Override
    protected void bindListeners() {
        shareItem.setOnClickListener(this);
        readerModeItem.setOnClickListener(this);
        infoItem.setOnClickListener(this);
        printItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    public ReaderMenuPopup(Context context, View target) {
        super(context);
        menuWidth = (int) context.getResources().getDimension(R.dimen.qb_px_215);
        menuHeight = (int) context.getResources().getDimension(R.dimen.qb_px_208);
        setWidth(menuWidth);
        setHeight(menuHeight);
        anchorView = target;
    }

    @Override
    public MarkerPenCallback setAnnotationCallback(AnnotationCallback annotationCallback) {
        return null;
    }
}
