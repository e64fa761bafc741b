/*
 * Dialog that walks the user through three swipeable guide pages with dot indicators, and whose
 * title depends on the tag it was created with. newInstance only stores a listener; BaseDialog
 * calls it later, and createDialog then builds the view using the Activity saved in onAttach. OK
 * dismisses the dialog and opens AgentWebActivity, while close only dismisses it.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ViewPagerAdapter;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SubscribeGuideDialog extends BaseDialog implements View.OnClickListener {

    public static final String DIALOG_TAG = HomeHintDialog.class.getSimpleName() + ":home_dialog_tag";

    private TextView title, ok;

    private ImageView close;

    private LinearLayout indicatorViewContainer;
    private ViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    private List<View> viewList;
    private View view1, view2, view3;
    /**
     * Set in onAttach and used by createDialog, addIndicators and onClick; cleared in onDestroy.
     */
    private Activity activity;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (Activity) activity;
    }


    public static SubscribeGuideDialog newInstance(boolean showCloseView, String tag) {
        SubscribeGuideDialog dialog = new SubscribeGuideDialog();
        // Whether the dialog can be cancelled follows showCloseView.
        dialog.setCancelable(showCloseView);
        // The lambda captures tag. The context that BaseDialog passes in is not used; inflation
        // uses the attached activity instead.
        dialog.setOnCreateDialogListener(mActivity -> buildDialog(dialog, tag, mActivity));
        return dialog;
    }

    private static Dialog buildDialog(SubscribeGuideDialog dialog, String tag, Context mActivity) {
        return dialog.createDialog(tag);
    }

    private Dialog createDialog(String tag) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.fragment_page_edit_member_dialog, null, false);
        title = inflate.findViewById(R.id.model_page_edit_dialog_title);
        // The tag is compared with the rotate, delete and export strings to pick a matching title;
        // any other tag gets the generic title. A null tag throws here, because equals is called
        // on it.
        String titleText = tag.equals(getResources().getString(R.string.eidt_page_rorate)) ?
                getResources().getString(R.string.model_page_edit_member_dialog_title_roate) :
                tag.equals(getResources().getString(R.string.eidt_page_delete)) ?
                        getResources().getString(R.string.model_page_edit_member_dialog_title_delete) :
                        tag.equals(getResources().getString(R.string.menu_export)) ?
                                getResources().getString(R.string.model_page_edit_member_dialog_title_export) :
                                getResources().getString(R.string.model_page_edit_member_dialog_title);
        title.setText(titleText);
        viewPager = (ViewPager) inflate.findViewById(R.id.model_page_edit_vp);
        indicatorViewContainer = (LinearLayout) inflate.findViewById(R.id.model_page_edit__container);
        ok = (TextView) inflate.findViewById(R.id.bt_page_edit_ok);
        close = (ImageView) inflate.findViewById(R.id.update_hint_dialog_close);

        LayoutInflater inflater1 = activity.getLayoutInflater();
        view1 = inflater1.inflate(R.layout.model_member_expired_viewpager_item1, null);
        view2 = inflater1.inflate(R.layout.model_member_expired_viewpager_item2, null);
        view3 = inflater1.inflate(R.layout.model_member_expired_viewpager_item3, null);

        // The order of viewList is the page order of the pager, and pages 0 to 2 match dots 0 to
        // 2.
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        mAdapter = new ViewPagerAdapter(viewList);

        viewPager.setAdapter(mAdapter);//设置适配器

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost page in view, so while dragging from page 0 to page 1
                // it stays 0, and the highlight moves only once page 1 settles. Each branch
                // highlights dot position and resets the other two; the else branch covers page 2.
                if (position == 0) {
                    indicatorViewContainer.getChildAt(position).setBackgroundResource(R.drawable.ad_indicator_subscribe);
                    indicatorViewContainer.getChildAt(1).setBackgroundResource(R.drawable.ad_indicator_press);
                    indicatorViewContainer.getChildAt(2).setBackgroundResource(R.drawable.ad_indicator_press);
                } else if (position == 1) {
                    indicatorViewContainer.getChildAt(position).setBackgroundResource(R.drawable.ad_indicator_subscribe);
                    indicatorViewContainer.getChildAt(0).setBackgroundResource(R.drawable.ad_indicator_press);
                    indicatorViewContainer.getChildAt(2).setBackgroundResource(R.drawable.ad_indicator_press);
                } else {
                    indicatorViewContainer.getChildAt(position).setBackgroundResource(R.drawable.ad_indicator_subscribe);
                    indicatorViewContainer.getChildAt(0).setBackgroundResource(R.drawable.ad_indicator_press);
                    indicatorViewContainer.getChildAt(1).setBackgroundResource(R.drawable.ad_indicator_press);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The scroll listener reads children 0 to 2, which exist only once this call has added
        // them.
        addIndicators();
        //    添加Tab点view
        ok.setOnClickListener(this);
        close.setOnClickListener(this);

        Dialog dialog = new AlertDialog.Builder(inflate.getContext(), R.style.Update_Message_Dialog)
                .setView(inflate).create();
        return dialog;
    }

    private void addIndicators() {
        ImageView[] tips = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are in raw pixels, unlike the bottom padding, which is converted from
            // dp.
            lp.setMargins(10, 0, 10, 0);
            tips[i] = imageView;
            // The first dot starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.ad_indicator_subscribe);
            } else {
                tips[i].setBackgroundResource(R.drawable.ad_indicator_press);
            }
            tips[i].setLayoutParams(lp);
            indicatorViewContainer.addView(tips[i]);
            // The same padding is applied on each pass, so the result equals a single call.
            indicatorViewContainer.setPadding(0, 0, 0, ScreenUtils.dp2px(activity, 10));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_page_edit_ok:
                // The dialog is dismissed first; the web activity is then started from the
                // activity kept in the field.
                dismiss();
                activity.startActivity(new Intent(getContext(), AgentWebActivity.class));
                break;
            case R.id.update_hint_dialog_close:
                dismiss();
                break;
        }
    }


}
