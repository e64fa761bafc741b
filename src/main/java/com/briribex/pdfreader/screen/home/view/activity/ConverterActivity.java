/*
 * Lets the user pick a target format from a cover flow, view the files to convert, and start a
 * conversion paid for with credits. It is the view side of an MVP pair. createPresenter supplies a
 * ConverterPresenter, which receives the cover-flow selection, the submit request and every tagged
 * event-bus message. The public setters fill in the file list, the formats, the type name and both
 * credit figures. The convert button's tag, set in updateConvertButton, decides what a click does:
 * "ok" compares needed against held credits, and "subscribe" opens the subscription web page.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.screen.datacloud.adapter.FileTypeAdapter;
import com.briribex.pdfreader.screen.home.contract.HomeCopyView;
import com.briribex.pdfreader.screen.home.presenter2.ConverterPresenter;
import com.briribex.pdfreader.screen.home.view.adapter.ConverterAdapter;
import com.briribex.pdfreader.utils.AppUtils;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.gallery.FancyCoverFlow;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConverterActivity extends MvpActivity implements View.OnClickListener,HomeCopyView{

    private Toolbar toolbar;
    private RecyclerView fileRecycler;
    private FancyCoverFlow coverFlow;
    private TextView typeNameText,needCreditText,saveCreditText;
    private Button convertButton;
    private LinearLayout convertDescLayout;
    private SlidingUpPanelLayout slidingLayout;
    private SpaceItemDecoration itemDecoration;

    /**
     * Credits required for the current selection, set by updateNeedCredit and compared against
     * saveCredit in onClick.
     */
    private int needCredit;
    /**
     * Credits the user holds, parsed in setSaveCredit; 0 until that is first called.
     */
    private int saveCredit;

    @Override
    protected BasePresenter createPresenter() {
        // Whatever createConverterPresenter returns must be a ConverterPresenter, as the casts in
        // showCloudFiles, onClick and onMessageEvent assume.
        return createConverterPresenter();
    }

    protected ConverterPresenter createConverterPresenter() {
        return new ConverterPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paired with the unregister in onDestroy, so bus events reach the presenter only while
        // this activity exists.
        EventBusHelper.getInstance().register(this);

    }

    public void initToolbar(){
        // Toolbar setup failures are printed and ignored so the rest of initView still runs.
        try{
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
                getSupportActionBar().setTitle(getResources().getString(R.string.target_standar));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(v -> onToolbarBack(v));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onToolbarBack(View view){
        finish();
    }

    @Override
    public void initView() {
        // Full width, content height and bottom gravity pin the activity's window to the bottom
        // edge of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowAttributes.gravity = Gravity.BOTTOM;
        window.setAttributes(windowAttributes);

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        coverFlow = (FancyCoverFlow) findViewById(R.id.id_convert_fancyCoverFlow);
        toolbar = (Toolbar) findViewById(R.id.tb_document);
        fileRecycler = (RecyclerView) findViewById(R.id.converter_file_recycleView);
        needCreditText = (TextView)findViewById(R.id.new_converster_need_credit);
        saveCreditText = (TextView)findViewById(R.id.new_converster_saveCredit);
        typeNameText = (TextView)findViewById(R.id.id_tv_converter_type_name);
        convertDescLayout = (LinearLayout) findViewById(R.id.ll_convert_dec);
        convertButton = (Button)findViewById(R.id.id_convert_convert);
        convertButton.setOnClickListener(this);
        initToolbar();
        slidingLayout.setFadeOnClickListener(view -> onCollapseClick(view));
        // 1.0 is the panel library's default anchor point. When it is still set, the anchor is
        // moved to 0.7 and the panel opens there, partly expanded.
        if(slidingLayout.getAnchorPoint() == 1.0f){
            slidingLayout.setAnchorPoint(0.7f);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
    }

    /**
     * Tapping the faded area above the panel collapses it.
     */
    private void onCollapseClick(View view) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void setFileAdapter(ConverterAdapter adapter){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getSelf(),LinearLayoutManager.VERTICAL,false);
        // The previous decoration is removed first; otherwise each new adapter would stack one
        // more set of spacing onto the list.
        if(itemDecoration != null){
            fileRecycler.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(0,0,ScreenUtils.dpToPx(getSelf(),3),ScreenUtils.dpToPx(getSelf(),3));
        fileRecycler.addItemDecoration(itemDecoration);
        fileRecycler.setLayoutManager(layoutManager);
        fileRecycler.setAdapter(adapter);
    }

    /**
     * Exposes bindToLifecycle so callers can tie their Rx streams to this activity's lifecycle.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    public void setSaveCredit(String creditNum){
        // creditNum must be a decimal integer string, or parseInt throws NumberFormatException.
        // The field is set on the calling thread, while the text update is posted to run on the UI
        // thread.
        saveCredit = Integer.parseInt(creditNum);
        saveCreditText.post(() -> showSaveCredit(creditNum));
    }

    private void showSaveCredit(String credit){
        saveCreditText.setText(credit);
    }

    public void updateNeedCredit(SupportConvertFile fileObject, int count) {
        // needCredit is price × count; for example, price 2 and 3 files give 6. The int product
        // wraps on overflow.
        int credit = fileObject.getPrice() * count;
        this.needCredit = credit;
        needCreditText.post(() -> updateConvertButton(fileObject));
    }

    private void updateConvertButton(SupportConvertFile fileObject){
        needCreditText.setText(needCredit + "");
        // A consumer_type of 1 combined with a subscriber_type of 0 turns the button into a
        // subscription offer tagged "subscribe"; every other case tags it "ok" for converting.
        // Until this runs the tag is null and convert clicks do nothing.
        if (fileObject.getConsumer_type() == 1 && AppPrefs.getMemberBean().getSubscriber_type() == 0){
            // setBackground exists only from Jelly Bean on; older versions take the drawable
            // through setBackgroundResource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bt_bg_red_gradient));
            }else{
                convertButton.setBackgroundResource(R.drawable.bt_bg_red_gradient);
            }
            convertButton.setTag("subscribe");
            convertButton.setText(R.string.immediately_meal);
            convertDescLayout.setVisibility(View.VISIBLE);
        }else {
            convertButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_second_color));
            convertButton.setTag("ok");
            convertButton.setText(R.string.convert);
            // INVISIBLE hides the description but keeps its space, so the layout does not shift
            // between the two button states.
            convertDescLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showCloudFiles(FileTypeAdapter coverAdapter,int pos) {
        coverFlow.setAdapter(coverAdapter);
        // pos is treated as one-based: for example, pos 3 selects item 2.
        coverFlow.setSelection(pos - 1);
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection change passes the new position to the presenter.
                ConverterPresenter convertPresenter = (ConverterPresenter) presenter;
                convertPresenter.selectType(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setTypeName(String typeName) {
        typeNameText.setText(typeName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_convert_convert:
                // Repeated clicks reported by AppUtils.isRepeatedClick(400) are dropped, so one
                // tap cannot submit twice.
                if(AppUtils.isRepeatedClick(400)){
                    return;
                }
                // Offline, nothing is submitted or opened; only a toast is shown.
                if(NetworkUtils.isNetworkAvailable(this)){
                    String state = (String)v.getTag();
                    if (state != null && "ok".equals(state)) {
                        // Equal amounts are enough: 6 needed with 6 held submits the tasks.
                        if(needCredit <= saveCredit){
                            if (presenter != null) {
                                ConverterPresenter convertPresenter = (ConverterPresenter) presenter;
                                convertPresenter.submitConvertTasks();
                            }
                        }else{
                            if(needCredit > saveCredit || saveCredit ==0 ) {
                                // Shortfall passed on as points, for example 6 needed − 4 held =
                                // 2.
                                int notEnoughCredits = needCredit - saveCredit;
                                Intent creditNotEnoughTask = new Intent(this,ConvertBalanceActivity.class);
                                // Free users get the "Active" prompt with the balance-shortage
                                // layout; all others get "Expire".
                                if (!AppPrefs.isFreeUser())
                                    creditNotEnoughTask.putExtra("target", "Expire");
                                else creditNotEnoughTask.putExtra("target", "Active");
                                creditNotEnoughTask.putExtra("class", "Convert");
                                creditNotEnoughTask.putExtra("points", notEnoughCredits);
                                startActivity(creditNotEnoughTask);
                            }
                        }
                    }
                    // The tag holds one string, so at most one of the "ok" and "subscribe"
                    // branches runs per click.
                    if (state != null && "subscribe".equals(state)) {
                        Intent intent = new Intent(this, AgentWebActivity.class);
                        intent.putExtra("intent_url", 5);
                        intent.putExtra("className", "ConverterActivity");
                        startActivity(intent);
                    }
                }else{
                    ToastUtils.showToast(getSelf(), R.string.net_work_disable);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msgEvent){
        // Untagged messages are dropped; all tagged ones are forwarded to the presenter, which
        // decides what they mean.
        if(msgEvent == null || TextUtils.isEmpty(msgEvent.getTag())){
            return;
        }
        if(presenter != null){
            ConverterPresenter converterPresenter = (ConverterPresenter)presenter;
            converterPresenter.onMessageEvent(msgEvent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_converter;
    }
    /**
     * Returns this typed as ConverterActivity; used as the Context for the layout manager, dp
     * conversions and toasts.
     */
    public ConverterActivity getSelf() {
        return this;
    }
}
