/*
 * Builds a bottom popup for tuning annotation pen settings: a color list, an opacity bar and, for
 * the INK case, a width bar, a two-button pen style choice and a sine-curve preview. Settings live
 * in static fields of AnnotDefaultConfig, and which fields are read or written is picked by
 * switching on AnnotDefaultConfig.t (and on AnnotDefaultConfig.u for width). findViews wires the
 * views and seeds them from that config, bindListeners attaches the handlers, and showAtLocation
 * re-syncs the controls before each display. Each change writes the config, notifies the optional
 * PenChangeListener, then posts an annotation bean on the event bus.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.bean.KMPDFAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFHighlightAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFInkAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFStrikeoutAnnotationBean;
import com.briribex.kmpdfkit.annotation.bean.KMPDFUnderlineAnnotationBean;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;
import com.briribex.pdfreader.screen.kmreader.view.adapter.ColorListAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.PenChangeListener;
import com.briribex.pdfreader.screen.kmreader.view.listener.SimpleSeekBarListener;
import com.briribex.pdfreader.screen.kmreader.widget.SineCurveView;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

public class MarkerPenPopup extends BasePopupWindow implements MarkerPenCallback {

    /**
     * Field initializers run after super(context) but before the rest of the constructor body, so
     * this color is ready when the background drawable is built below.
     */
    private final int backgroundColor = ContextCompat.getColor(
            MyApplication.getInstance().getBaseContext(), R.color.makeup_bg);

    /**
     * Stays null until setCallback is called; every notification site checks for null first.
     */
    private PenChangeListener callback;

    private SineCurveView sineCurveView;

    private RecyclerView colorList;
    private ColorListAdapter colorAdapter;

    private TextView alphaValue;
    private SeekBar alphaBar;
    private TextView sizeValue;
    private SeekBar sizeBar;

    private ImageView normalPenButton;
    private ImageView markerPenButton;

    private LinearLayout sizeLayout;
    private ImageView normalPenArrow;
    private ImageView markerPenArrow;
    private LinearLayout styleArrowLayout;
    private LinearLayout styleIconLayout;

    /**
     * Kept from construction so show can position the popup without the caller passing a view
     * again.
     */
    private View anchorView;

    public MarkerPenPopup(Context context, View anchorView) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(backgroundColor);
        setBackgroundDrawable(cd);
        setAnimationStyle(R.style.popwindow_anim_style);
        this.anchorView = anchorView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_markerpen, null);
    }

    /**
     * Uses colorAdapter, both seek bars and both pen buttons, so it needs findViews to have
     * assigned them first or these calls throw NullPointerException.
     */
    @Override
    protected void bindListeners() {
        colorAdapter.setListener(this::selectColor);

        // fromUser is not checked, so the setProgress call in syncSizeAndAlphaUi also runs this
        // body whenever it moves the bar, writing the alpha back to the config and publishing.
        alphaBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                alphaValue.setText(progress + "%");
                // Convert the 0-100 percentage to a 0-255 alpha value
                int newAlpha = (int) (progress * 255d / 100 + 0.5d);
                sineCurveView.setLineAlpha(newAlpha);
                sineCurveView.invalidate();
                // Only the alpha field for the current case changes; a value outside the four
                // cases still updates the preview but writes no config field.
                switch(AnnotDefaultConfig.t) {
                    case HIGH_LIGHT:
                        AnnotDefaultConfig.w = newAlpha;
                        break;
                    case UNDER_LINE:
                        AnnotDefaultConfig.y = newAlpha;
                        break;
                    case STRIK_EOUT:
                        AnnotDefaultConfig.A = newAlpha;
                        break;
                    case INK:
                        AnnotDefaultConfig.C = newAlpha;
                        break;
                    default:
                        break;
                }
                if (callback != null)
                    callback.onPenChanged();
                publishAnnotation();
            }
        });

        sizeBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                sizeValue.setText("" + (progress + 1));
                // Stays 1 if AnnotDefaultConfig.u matches neither pen case.
                float lineWidth = 1;
                // The bar's range 0..9 maps to 2..20 for NORMAL_PEN (steps of 2) and 20..65 for
                // MARKER_PEN (steps of 5 from 15); for example, progress 3 gives 8 or 35.
                switch (AnnotDefaultConfig.u) {
                    case NORMAL_PEN:
                        lineWidth = 2 * (sizeBar.getProgress() + 1);
                        break;
                    case MARKER_PEN:
                        lineWidth = 15 + 5 * (progress + 1);
                        break;
                }
                sineCurveView.setLineWidth(lineWidth);
                sineCurveView.invalidate();

                sizeValue.setText("" + AnnotDefaultConfig.D);
                // Only the INK case stores the width; in the other cases the bar just redraws the
                // preview.
                switch (AnnotDefaultConfig.t) {
                    case INK:
                        AnnotDefaultConfig.D = (int)lineWidth;
                        break;
                    default:
                        break;
                }
                if (callback != null)
                    callback.onPenChanged();
                publishAnnotation();
            }
        });

        normalPenButton.setOnClickListener(this);
        markerPenButton.setOnClickListener(this);
    }

    /**
     * Stores both the color value and its index, so restoreColorSelection can later highlight the
     * same swatch from the index alone.
     */
    private void selectColor(int position) {
        // position must be a valid index into AnnotDefaultConfig.colors, the same array the adapter was
        // built from.
        sineCurveView.setLineColor(AnnotDefaultConfig.colors[position]);
        sineCurveView.invalidate();
        switch (AnnotDefaultConfig.t) {
            case HIGH_LIGHT:
                AnnotDefaultConfig.v = AnnotDefaultConfig.colors[position];
                AnnotDefaultConfig.F = position;
                sineCurveView.setLineAlpha(AnnotDefaultConfig.w);
                break;
            case UNDER_LINE:
                AnnotDefaultConfig.x = AnnotDefaultConfig.colors[position];
                AnnotDefaultConfig.G = position;
                sineCurveView.setLineAlpha(AnnotDefaultConfig.y);
                break;
            case STRIK_EOUT:
                AnnotDefaultConfig.z = AnnotDefaultConfig.colors[position];
                AnnotDefaultConfig.H = position;
                sineCurveView.setLineAlpha(AnnotDefaultConfig.A);
                break;
            case INK:
                AnnotDefaultConfig.B = AnnotDefaultConfig.colors[position];
                AnnotDefaultConfig.E = position;
                sineCurveView.setLineAlpha(AnnotDefaultConfig.C);
                break;
            default:
                break;
        }
        if (callback != null)
            callback.onPenChanged();
        publishAnnotation();
    }

    @Override
    protected void initData() {
    }

    /**
     * Order matters: sineCurveView is assigned before restoreColorSelection, which draws on it for
     * INK, and the selection index is set before the adapter is attached.
     */
    @Override
    protected void findViews() {
        sineCurveView = contentView.findViewById(R.id.id_markerpen_pop_sineCurve);

        colorList = contentView.findViewById(R.id.id_markerpen_pop_color_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorList.setItemAnimator(new DefaultItemAnimator());
        colorAdapter = new ColorListAdapter(AnnotDefaultConfig.colors);
        restoreColorSelection();
        colorList.setAdapter(colorAdapter);

        alphaValue = contentView.findViewById(R.id.id_markerpen_pop_alpha_value);
        alphaBar = contentView.findViewById(R.id.id_markerpen_pop_alpha_bar);
        // A max of 100 makes the alpha bar's progress a percentage, which both alpha conversions
        // in this class assume.
        alphaBar.setMax(100);
        sizeValue = contentView.findViewById(R.id.id_markerpen_pop_size_value);
        sizeBar = contentView.findViewById(R.id.id_markerpen_pop_size_bar);
        // A max of 9 gives ten size steps, 0 to 9, which the width formulas turn into widths.
        sizeBar.setMax(9);

        normalPenButton = contentView.findViewById(R.id.id_markerpen_pop_normal_pen);
        markerPenButton = contentView.findViewById(R.id.id_markerpen_pop_marker_pen);

        sizeLayout = contentView.findViewById(R.id.id_markerpen_pop_size_layout);
        normalPenArrow = contentView.findViewById(R.id.id_markerpen_pop_normal_pen_arrow);
        markerPenArrow = contentView.findViewById(R.id.id_markerpen_pop_marker_pen_arrow);
        styleArrowLayout = contentView.findViewById(R.id.id_markerpen_pop_style_arrow_layout);
        styleIconLayout = contentView.findViewById(R.id.id_markerpen_pop_style_iv_layout);

        updateArrowVisibility();
        updateStyleVisibility();
        syncSizeAndAlphaUi();
    }

    /**
     * Only the INK case also pushes the stored color and alpha into the preview, because the
     * preview is visible only for INK.
     */
    private void restoreColorSelection() {
        switch (AnnotDefaultConfig.t) {
            case HIGH_LIGHT:
                colorAdapter.setSelectedIndex(AnnotDefaultConfig.F);
                break;
            case UNDER_LINE:
                colorAdapter.setSelectedIndex(AnnotDefaultConfig.G);
                break;
            case STRIK_EOUT:
                colorAdapter.setSelectedIndex(AnnotDefaultConfig.H);
                break;
            case INK:
                colorAdapter.setSelectedIndex(AnnotDefaultConfig.E);
                sineCurveView.setLineColor(AnnotDefaultConfig.B);
                sineCurveView.setLineAlpha(AnnotDefaultConfig.C);
                break;
            default:
                break;
        }
    }

    /**
     * Converts stored alphas back to percentages: 128 / 255 * 100 = 50.2, plus 0.5 truncates to
     * 50. Cases outside the four leave the bar at 0.
     */
    private void syncSizeAndAlphaUi() {
        int alphaProgress = 0;
        switch (AnnotDefaultConfig.t) {
            case HIGH_LIGHT:
                alphaProgress = (int) (AnnotDefaultConfig.w / 255d * 100 + 0.5d);
                break;
            case UNDER_LINE:
                alphaProgress = (int) (AnnotDefaultConfig.y / 255d * 100 + 0.5d);
                break;
            case STRIK_EOUT:
                alphaProgress = (int) (AnnotDefaultConfig.A / 255d * 100 + 0.5d);
                break;
            case INK:
                alphaProgress = (int) (AnnotDefaultConfig.C / 255d * 100 + 0.5d);
                // Inverts the width formulas with integer division: NORMAL_PEN width 20 gives 20 /
                // 2 - 1 = 9, and MARKER_PEN width 40 gives (40 - 15) / 5 - 1 = 4, matching 15 + 5
                // * (4 + 1) = 40.
                if (AnnotDefaultConfig.u == AnnotDefaultConfig.DrawType.NORMAL_PEN) {
                    sizeBar.setProgress(AnnotDefaultConfig.D / 2 - 1);
                } else {
                    sizeBar.setProgress((AnnotDefaultConfig.D - 15) / 5 - 1);
                }
                sizeValue.setText("" + AnnotDefaultConfig.D);
                break;
            default:
                break;
        }
        alphaBar.setProgress(alphaProgress);
        alphaValue.setText(alphaProgress + "%");
    }

    /**
     * Highlight, underline and strikeout have no width or pen style, so their rows and the preview
     * are hidden; any other value leaves visibility as it was.
     */
    private void updateStyleVisibility() {
        switch (AnnotDefaultConfig.t) {
            case HIGH_LIGHT:
            case UNDER_LINE:
            case STRIK_EOUT:
                sineCurveView.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                styleIconLayout.setVisibility(View.GONE);
                styleArrowLayout.setVisibility(View.GONE);
                break;
            case INK:
                sineCurveView.setVisibility(View.VISIBLE);
                sizeLayout.setVisibility(View.VISIBLE);
                styleIconLayout.setVisibility(View.VISIBLE);
                styleArrowLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The arrow marks the chosen pen style and appears only for INK, under whichever of the two
     * buttons matches AnnotDefaultConfig.u.
     */
    private void updateArrowVisibility() {
        if (AnnotDefaultConfig.t == AnnotDefaultConfig.MarkerPenType.INK) {
            if (AnnotDefaultConfig.u == AnnotDefaultConfig.DrawType.NORMAL_PEN) {
                normalPenArrow.setVisibility(View.VISIBLE);
                markerPenArrow.setVisibility(View.GONE);
            } else {
                normalPenArrow.setVisibility(View.GONE);
                markerPenArrow.setVisibility(View.VISIBLE);
            }
        } else {
            normalPenArrow.setVisibility(View.GONE);
            markerPenArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Any id other than the two pen buttons returns before changing or publishing anything.
     */
    @Override
    protected void onViewClicked(View v) {
        float lineWidth;
        switch (v.getId()) {
            case R.id.id_markerpen_pop_normal_pen:
                // Both branches reuse the current bar position, so switching style keeps the step:
                // progress 3 becomes width 8 for NORMAL_PEN or 35 for MARKER_PEN.
                lineWidth = 2 * (sizeBar.getProgress() + 1);
                AnnotDefaultConfig.u = AnnotDefaultConfig.DrawType.NORMAL_PEN;
                break;
            case R.id.id_markerpen_pop_marker_pen:
                lineWidth = 15 + 5 * (sizeBar.getProgress() + 1);
                AnnotDefaultConfig.u = AnnotDefaultConfig.DrawType.MARKER_PEN;
                break;
            default:
                return;
        }

        sineCurveView.setLineWidth(lineWidth);
        sineCurveView.invalidate();
        updateArrowVisibility();

        sizeValue.setText("" + AnnotDefaultConfig.D);
        // As with the size bar, only INK persists the width.
        switch (AnnotDefaultConfig.t) {
            case INK:
                AnnotDefaultConfig.D = (int) lineWidth;
                break;
            default:
                break;
        }

        if (callback != null) {
            callback.onPenChanged();
        }
        publishAnnotation();
    }

    /**
     * Cases outside the four return before posting, so no event is sent for them.
     */
    private void publishAnnotation() {
        KMPDFAnnotationBean annotationBean;
        switch (AnnotDefaultConfig.t) {
            case HIGH_LIGHT:
                annotationBean = new KMPDFHighlightAnnotationBean("", AnnotDefaultConfig.v, AnnotDefaultConfig.w);
                break;
            case UNDER_LINE:
                annotationBean = new KMPDFUnderlineAnnotationBean("", AnnotDefaultConfig.x, AnnotDefaultConfig.y);
                break;
            case STRIK_EOUT:
                annotationBean = new KMPDFStrikeoutAnnotationBean("", AnnotDefaultConfig.z, AnnotDefaultConfig.A);
                break;
            case INK:
                annotationBean = new KMPDFInkAnnotationBean("", AnnotDefaultConfig.B, AnnotDefaultConfig.D, AnnotDefaultConfig.C);
                break;
            default:
                return;
        }
        // Listeners must subscribe for this "Set_Markup_Annotation_Attr" tag to receive the bean
        // built from the current config values.
        EventBusHelper.getInstance().post(new MessageEvent<KMPDFAnnotationBean>(
                "Set_Markup_Annotation_Attr", annotationBean));
    }

    /**
     * The static config can be changed elsewhere while the popup is hidden, so visibility, bar
     * positions, arrows and the color selection are re-read, and the adapter is redrawn, before
     * each display.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        updateStyleVisibility();
        syncSizeAndAlphaUi();
        updateArrowVisibility();
        restoreColorSelection();
        colorAdapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The cast throws ClassCastException if the given callback does not also implement
     * PenChangeListener.
     */
    @Override
    public MarkerPenCallback setCallback(AnnotationCallback callback) {
        this.callback = (PenChangeListener) callback;
        return null;
    }

    /**
     * Always anchors at the bottom of the view given to the constructor with zero offsets, and
     * goes through the override above so the controls are refreshed first.
     */
    public void show(int parentWidth) {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }
}
