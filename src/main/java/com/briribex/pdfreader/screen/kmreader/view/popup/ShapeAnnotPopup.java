/*
 * Bottom popup that edits stroke and fill settings for shape annotations and broadcasts each
 * change. All values live in static fields of AnnotDefaultConfig: the constructor and initData
 * read them, and every seek bar, color or shape change writes back there and then calls
 * dispatchAnnotationChange. That method builds a bean for the current shape from those statics and
 * posts it on the event bus. findViews must run before initData and bindListeners, since both use
 * the views, adapter and shape list it creates. A two-tab layout switches between the stroke and
 * fill menus, and selectedTab decides which color slot a palette tap changes.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFArrowAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFCircleAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFLineAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFSquareAnnotationBean;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;
import com.briribex.pdfreader.screen.kmreader.view.adapter.ColorListAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.SimpleSeekBarListener;
import com.briribex.pdfreader.screen.kmreader.view.listener.TabSelectedListener;
import com.briribex.pdfreader.screen.kmreader.widget.SelectableImageView;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.ArrayList;

/**
 * Popup to change shape annotation attributes.
 */
public class ShapeAnnotPopup extends BasePopupWindow implements MarkerPenCallback {

    /**
     * The selected shape.
     */
    private AnnotDefaultConfig.ShapeAnnotationType selectedShape;

    /**
     * The annotation stroke opacity, 0-255.
     */
    private int strokeColor;
    /**
     * The annotation stroke width.
     */
    private float strokeWidth;
    /**
     * The annotation fill opacity, 0-255.
     */
    private int fillAlpha;

    /**
     * Stroke color picked from the palette.
     */
    private int strokeColorValue;
    /**
     * Fill color value.
     */
    private int fillColorValue;

    /**
     * Anchor view for the popup.
     */
    private View anchorView;

    private TabLayout tabLayout;
    private RecyclerView colorList;
    private RelativeLayout strokeMenu;
    private SeekBar alphaBar, sizeBar, fillAlphaBar;
    private TextView alphaValueText, sizeValueText, fillAlphaValueText;
    private LinearLayout typeLayout, fillMenu;
    private SelectableImageView circleView, rectangleView, arrowView, lineView;

    /**
     * Selected tab number within the tabLayout.
     */
    private int selectedTab;

    private ColorListAdapter colorAdapter;

    /**
     * Holds the four shape buttons in the order circle, rectangle, arrow, line; selectShape walks
     * this list so that exactly one button is framed.
     */
    private ArrayList<SelectableImageView> shapeViews;

    /**
     * @param context context
     * @param anchor  anchor view
     */
    public ShapeAnnotPopup(Context context, View anchor) {
        // Copies the current shared defaults into the fields, so a new popup starts from whatever
        // values the last popup left in AnnotDefaultConfig.
        super(context);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        selectedShape = AnnotDefaultConfig.shapeType;
        strokeColor = AnnotDefaultConfig.shapeStrokeAlpha;
        strokeWidth = AnnotDefaultConfig.shapeStrokeWidth;
        fillAlpha = AnnotDefaultConfig.shapeFillAlpha;
        strokeColorValue = AnnotDefaultConfig.shapeStrokeColor;
        fillColorValue = AnnotDefaultConfig.shapeFillColor;

        anchorView = anchor;

    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_shape_annot, null);
    }

    @Override
    protected void initData() {
        // Tab 0 is stroke and tab 1 is fill; the tab listener and updateColorPalette both depend
        // on that order.
        String[] tabTitles = {context.getString(R.string.shape_stroke_tab),
                context.getString(R.string.shape_fill_tab)};
        int tabLen = tabTitles.length;
        for (int j = 0; j < tabLen; j++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[j]));
        }
        // Alpha is stored as 0-255 and shown as a percentage
        alphaBar.setMax(100);
        // 0.39215686274509803 is 100/255, and the +0.5 rounds the result. Alpha 255 gives 100.5,
        // which is cut to 100; alpha 128 gives 50.70, which is cut to 50.
        alphaBar.setProgress((int) (AnnotDefaultConfig.shapeStrokeAlpha * 0.39215686274509803 + 0.5));
        alphaValueText.setText((int) (AnnotDefaultConfig.shapeStrokeAlpha * 0.39215686274509803 + 0.5) + "%");
        // Progress 0-9 maps to widths 1-10
        sizeBar.setMax(9);
        // The width is truncated to an int. Width 5.0 sets progress 4 and shows "5"; width 2.7
        // shows "2" with progress 1.
        sizeBar.setProgress((int) AnnotDefaultConfig.shapeStrokeWidth - 1);
        sizeValueText.setText("" + (int) AnnotDefaultConfig.shapeStrokeWidth);
        fillAlphaBar.setMax(100);
        fillAlphaBar.setProgress((int) (AnnotDefaultConfig.shapeFillAlpha * 0.39215686274509803 + 0.5));
        fillAlphaValueText.setText((int) (AnnotDefaultConfig.shapeFillAlpha * 0.39215686274509803 + 0.5) + "%");
        // Highlights the palette entry for whichever tab selectedTab names.
        updateColorPalette();
    }

    /**
     * Only sets the adapter's index. Callers that need the list redrawn must call
     * notifyDataSetChanged afterwards, as the tab listener does.
     */
    private void updateColorPalette() {
        if (selectedTab == 0) {
            colorAdapter.setSelectedIndex(AnnotDefaultConfig.shapeStrokeColorIndex);
        } else {
            colorAdapter.setSelectedIndex(AnnotDefaultConfig.shapeFillColorIndex);
        }
    }

    @Override
    protected void bindListeners() {
        tabLayout.setOnClickListener(this);
        // Swaps menu visibility and updates selectedTab, then re-marks the palette so the
        // highlighted swatch matches the color of the now active target.
        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                TabLayout.Tab currentTab = tab;
                switch (currentTab.getPosition()) {
                    case 0:
                        strokeMenu.setVisibility(View.VISIBLE);
                        fillMenu.setVisibility(View.GONE);
                        selectedTab = 0;
                        break;
                    case 1:
                        strokeMenu.setVisibility(View.GONE);
                        fillMenu.setVisibility(View.VISIBLE);
                        selectedTab = 1;
                        break;
                }
                updateColorPalette();
                colorAdapter.notifyDataSetChanged();
            }
        });
        bindShapeClicks(shapeViews);
        // The adapter reports the tapped position, which indexes AnnotDefaultConfig.colors, the
        // same array the adapter was built from in findViews.
        colorAdapter.setListener(subPosition -> onColorPicked(subPosition));
        alphaBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
                super.onProgressChanged(seekBar, percent, fromUser);
                alphaValueText.setText(percent + "%");
                // Reverses the initData mapping: 50% gives 127.5 + 0.5 = 128, and 128 shows again
                // as 50%, so round trips stay stable. The result is stored in strokeColor, which
                // receives this alpha rather than a color.
                strokeColor = (int) (percent * 2.55 + 0.5);
                AnnotDefaultConfig.shapeStrokeAlpha = strokeColor;
                dispatchAnnotationChange();
            }
        });
        sizeBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int lineWidth, boolean fromUser) {
                super.onProgressChanged(seekBar, lineWidth, fromUser);
                // Progress starts at 0, so one is added. Progress 0 gives width 1 and progress 9
                // gives width 10, the reverse of the initData mapping.
                lineWidth = lineWidth + 1;
                sizeValueText.setText(lineWidth + "");
                strokeWidth = lineWidth;
                AnnotDefaultConfig.shapeStrokeWidth = strokeWidth;
                dispatchAnnotationChange();
            }
        });
        fillAlphaBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
                super.onProgressChanged(seekBar, percent, fromUser);
                fillAlphaValueText.setText(percent + "%");
                // Uses the same percent-to-0-255 mapping as the stroke alpha bar: 100% gives
                // 255.5, which is cut to 255.
                fillAlpha = (int) (percent * 2.55 + 0.5);
                AnnotDefaultConfig.shapeFillAlpha = fillAlpha;
                dispatchAnnotationChange();
            }
        });

    }

    /**
     * The active tab decides which slot the color goes to. Both the value and its index are stored
     * so that updateColorPalette can re-highlight the swatch later.
     */
    private void onColorPicked(int position) {
        if (selectedTab == 0) {
            strokeColorValue = AnnotDefaultConfig.colors[position];
            AnnotDefaultConfig.shapeStrokeColor = strokeColorValue;
            AnnotDefaultConfig.shapeStrokeColorIndex = position;
        } else {
            fillColorValue = AnnotDefaultConfig.colors[position];
            AnnotDefaultConfig.shapeFillColor = fillColorValue;
            AnnotDefaultConfig.shapeFillColorIndex = position;
        }
        dispatchAnnotationChange();
    }

    @Override
    protected void findViews() {
        tabLayout = (TabLayout) contentView.findViewById(R.id.id_shape_menu_tablayout);
        colorList = (RecyclerView) contentView.findViewById(R.id.id_shape_color_choose_lv);
        strokeMenu = (RelativeLayout) contentView.findViewById(R.id.id_shape_include_stroke_menu_layout);
        alphaBar = (SeekBar) contentView.findViewById(R.id.id_shape_alpha_bar);
        alphaValueText = (TextView) contentView.findViewById(R.id.id_shape_alpha_value);
        sizeBar = (SeekBar) contentView.findViewById(R.id.id_shape_size_bar);
        sizeValueText = (TextView) contentView.findViewById(R.id.id_shape_size_value);
        typeLayout = (LinearLayout) contentView.findViewById(R.id.id_shape_type_layout);
        circleView = (SelectableImageView) contentView.findViewById(R.id.id_shape_select_circle);
        rectangleView = (SelectableImageView) contentView.findViewById(R.id.id_shape_select_rectangle);
        arrowView = (SelectableImageView) contentView.findViewById(R.id.id_shape_select_arrow);
        lineView = (SelectableImageView) contentView.findViewById(R.id.id_shape_select_line);

        // The types are set here so that selectShape can read them back with getType when a button
        // is tapped.
        circleView.setType(AnnotDefaultConfig.ShapeAnnotationType.CIRCLE);
        rectangleView.setType(AnnotDefaultConfig.ShapeAnnotationType.SQUARE);
        arrowView.setType(AnnotDefaultConfig.ShapeAnnotationType.ARROW);
        lineView.setType(AnnotDefaultConfig.ShapeAnnotationType.LINE);

        // Frames the button that matches the shared shape type, so the popup opens with the
        // current shape already selected.
        switch (AnnotDefaultConfig.shapeType) {
            case CIRCLE:
                circleView.setIsDrawRect(true);
                break;

            case LINE:
                lineView.setIsDrawRect(true);
                break;

            case SQUARE:
                rectangleView.setIsDrawRect(true);
                break;

            case ARROW:
                arrowView.setIsDrawRect(true);
                break;
        }

        fillMenu = (LinearLayout) contentView.findViewById(R.id.id_shape_include_fill_menu_layout);
        fillAlphaBar = (SeekBar) contentView.findViewById(R.id.id_shape_fill_alpha_bar);
        fillAlphaValueText = (TextView) contentView.findViewById(R.id.id_shape_fill_alpha_value);

        // Builds a horizontal strip of swatches from AnnotDefaultConfig.colors.
        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setItemAnimator(new DefaultItemAnimator());
        colorAdapter = new ColorListAdapter(AnnotDefaultConfig.colors);
        colorList.setAdapter(colorAdapter);

        // The list is filled only after the four views are found; bindListeners passes it to
        // bindShapeClicks.
        shapeViews = new ArrayList<>();
        shapeViews.add(circleView);
        shapeViews.add(rectangleView);
        shapeViews.add(arrowView);
        shapeViews.add(lineView);
    }

    public void show(int viewId, int activeTab) {
        // Shape type choices are only shown for mode 4113
        if (viewId == 4113) {
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeLayout.setVisibility(View.GONE);
        }
        // activeTab must be 0 or 1, or getTabAt returns null. selectedTab is set directly because
        // select() on a tab that is already selected fires onTabReselected rather than
        // onTabSelected, so the listener alone would not update it.
        selectedTab = activeTab;
        tabLayout.getTabAt(activeTab).select();
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public MarkerPenCallback setPopupHost(AnnotationCallback callback) {
        // Ignores the callback; changes leave this popup only through the event bus.
        return null;
    }

    private void bindShapeClicks(ArrayList<SelectableImageView> views) {
        for (SelectableImageView view : views) {
            // Each lambda captures its own view and the whole list, so a tap knows both which
            // button was hit and which others to clear.
            view.setOnClickListener(v -> selectShape(views, view, v));
        }
    }

    private void selectShape(ArrayList views, SelectableImageView view, View v) {
        for (SelectableImageView shape : (ArrayList<SelectableImageView>) views) {
            if (shape == view) {
                shape.setIsDrawRect(true);
                selectedShape = shape.getType();
                AnnotDefaultConfig.shapeType = selectedShape;
            } else {
                shape.setIsDrawRect(false);
            }
            // Every button is redrawn, not only the clicked one, so the frame on the previous
            // choice disappears.
            shape.invalidate();
        }
        // Posts a bean for the newly chosen shape, using the current stroke and fill defaults.
        dispatchAnnotationChange();
    }

    @Override
    protected void onViewClicked(View view) {
    }

    /**
     * Builds an annotation bean for the selected shape from the current defaults
     * and posts it as a message event.
     */
    private void dispatchAnnotationChange() {
        // Reads the statics rather than this popup's fields; the listeners write both before
        // calling here. Circle and square beans carry fill color and fill alpha, while line and
        // arrow beans take only stroke color, width and alpha. Any other shape type returns
        // without posting.
        KMPDFAnnotationBean bean = null;
        switch (AnnotDefaultConfig.shapeType) {
            case CIRCLE:
                bean = new KMPDFCircleAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth, AnnotDefaultConfig.shapeStrokeAlpha, AnnotDefaultConfig.shapeFillColor, AnnotDefaultConfig.shapeFillAlpha);
                break;
            case LINE:
                bean = new KMPDFLineAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth, AnnotDefaultConfig.shapeStrokeAlpha);
                break;
            case SQUARE:
                bean = new KMPDFSquareAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth, AnnotDefaultConfig.shapeStrokeAlpha, AnnotDefaultConfig.shapeFillColor, AnnotDefaultConfig.shapeFillAlpha);
                break;
            case ARROW:
                bean = new KMPDFArrowAnnotationBean("", AnnotDefaultConfig.shapeStrokeColor, AnnotDefaultConfig.shapeStrokeWidth, AnnotDefaultConfig.shapeStrokeAlpha);
                break;
            default:
                return;
        }
        EventBusHelper.getInstance().post(new MessageEvent<KMPDFAnnotationBean>("Set_Annotation_Attr", bean));
    }
}
