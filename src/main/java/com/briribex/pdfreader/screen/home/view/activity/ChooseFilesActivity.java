/*
 * Runs the file-picking screen: a tabbed pager of file-list fragments plus a shared search panel,
 * linked to those fragments mostly through EventBus messages. The TYPE extra read in onCreate sets
 * the static chooseType. That value decides whether the middle page exists, what the next button
 * says and what onResult does with the chosen files. Selecting a tab stores one of three codes in
 * the static FileTypes.pickImageRequest and announces the tab, and onResume and onClick read that
 * code back. A fragment opens search by posting its adapter under a search tag; searchKeyword then
 * routes search, cancel and selection clearing to that adapter.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.google.gson.reflect.TypeToken;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.app.callback.ValueListener;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.activity.PdfMergePathActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.view.adapter.CloudFileAdapter;
import com.briribex.pdfreader.screen.home.view.adapter.HomePagerAdapter;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter2;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertPageFragment;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.ZoomOutPageTransformer;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.NoScrollViewPager;
import com.briribex.pdfreader.widget.lsearchview.LSearchView;

import java.util.List;

import briribex.kmdatacenter.util.GsonUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the chosen file list through the ValueListener callback onResult, while View clicks
 * arrive through onClick.
 */
public class ChooseFilesActivity extends BaseActivity implements View.OnClickListener,
        ValueListener<List<LocalFileBean>> {

    /**
     * Static, so it is shared across instances and survives this activity. onCreate overwrites it
     * on each launch and onStop puts it back to "none" once the activity is finishing.
     */
    public static String chooseType = "none";
    TabLayout tabLayout;
    NoScrollViewPager viewPager;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LSearchView searchView;
    private HomePagerAdapter pagerAdapter;

    private String searchKeyword;
    private LocalFileAdapter pdfSearchAdapter;
    private LocalFileAdapter2 localSearchAdapter;
    private CloudFileAdapter plusSearchAdapter;
    /**
     * False in pdf_merge and pdf_split modes. It is passed to HomePagerAdapter and also used to
     * turn tab positions into codes and codes back into page indexes.
     */
    private boolean showLocalTab = true;
    private Button nextButton;
    /**
     * Non-null only while a ConvertPageFragment made by onResult is on screen, so that back closes
     * it before anything else.
     */
    private ConvertPageFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.fragment_choose_file);
        // Paired with the unregister in onDestroy; until then onMessageEvent receives tab, search
        // and isCheck events.
        EventBusHelper.getInstance().register(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing TYPE extra or missing extras both yield "none", which takes the default
            // branch of onResult.
            chooseType = getIntent().getExtras().getString("TYPE", "none");
        } else {
            chooseType = "none";
        }
        // When false the pager is built with one page fewer, which the index mapping in
        // onTabSelected and onResume assumes.
        showLocalTab = !chooseType.equals("pdf_merge") && !chooseType.equals("pdf_split");
        initView();
    }


    /**
     * 初始化工具栏
     */
    public void initToolbar() {
        // Any failure while setting up the toolbar is only logged, so the screen still opens.
        try {
            toolbar = (Toolbar) findViewById(R.id.tb_document);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
                getSupportActionBar().setTitle(getResources().getString(R.string.choose_file_to_conversion));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(this::onToolbarNavClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void onToolbarNavClick(View view) {
        finish();
    }

    /**
     * The toolbar and next button are bound first and the pager next; initSearchListeners comes
     * last because it uses the searchView found here.
     */
    public void initView() {
        initToolbar();
        nextButton = (Button) findViewById(R.id.chooseFile_btn_next);
        nextButton.setOnClickListener(this);
        // The button keeps its layout label unless the mode is merge or split.
        if (chooseType.equals("pdf_merge")) {
            nextButton.setText(R.string.merge_pdf);
        }
        if (chooseType.equals("pdf_split")) {
            nextButton.setText(R.string.menu_export);

        }
        tabLayout = (TabLayout) findViewById(R.id.tl_document);
        viewPager = (NoScrollViewPager) findViewById(R.id.nvp_document);
        recyclerView = (RecyclerView) findViewById(R.id.lv_recently_search);
        searchView = (LSearchView) findViewById(R.id.searchView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), showLocalTab);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // A limit of 2 keeps up to two pages on each side alive, so with three pages none is
        // destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (ChooseFilesActivity.this.viewPager != null) {
                    // The pager is moved here on each tab tap, before the tab's code is stored.
                    ChooseFilesActivity.this.viewPager.setCurrentItem(tab.getPosition());
                    int position = tab.getPosition();

                    // remember the selected tab so onResume can restore it
                    if (position == 0) {
                        // Position 0 always maps to the first code, whatever the mode.
                        FileTypes.pickImageRequest = 268435505;

                        EventBusHelper.getInstance()
                                .post(new MessageEvent<>("CHOOSER_TAB_SELECTED_17", true));
                    } else if (ChooseFilesActivity.this.showLocalTab && 1 == position) {
                        FileTypes.pickImageRequest = 268435506;

                        EventBusHelper.getInstance()
                                .post(new MessageEvent<>("CHOOSER_TAB_SELECTED_PULS", true));
                    } else {
                        FileTypes.pickImageRequest = 268435507;
                        EventBusHelper.getInstance()
                                .post(new MessageEvent<>("CHOOSER_TAB_SELECTED_LOCAL", true));
                    }

                    // Any tab switch hides the next button; it only comes back when an isCheck
                    // event carrying true arrives.
                    if (ChooseFilesActivity.this.nextButton != null && ChooseFilesActivity.this.nextButton.getVisibility() == View.VISIBLE) {
                        ChooseFilesActivity.this.nextButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initSearchListeners();
    }


    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: the results fragment first, then the search panel,
        // then onLoadReset on the current page's fragment. finish is reached only when
        // pagerAdapter or viewPager is null, which initView normally prevents; the toolbar arrow
        // finishes directly.
        if (resultFragment != null) {
            resultFragment.closeFragment();
            resultFragment = null;
        } else if (searchView.isShown())
            closeSearch();
        else if (pagerAdapter != null && viewPager != null)
            ((BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).onLoadReset();
        else
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the page from the code left by the last tab selection; being static, it
        // persists while other screens are open. Any other value leaves the page where it is.
        switch (FileTypes.pickImageRequest) {
            case 268435505:
                viewPager.setCurrentItem(0, true);
                break;
            case 268435506:
                viewPager.setCurrentItem(1, true);
                break;
            case 268435507:
                // The third code means page 2 when three pages exist, otherwise page 1.
                viewPager.setCurrentItem(showLocalTab ? 2 : 1, true);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing stop resets the mode, so a stop caused by opening another screen keeps
        // it for the return.
        if (this.isFinishing()) {
            chooseType = "none";
        }
    }

    /**
     * Only the adapter that matches the current searchKeyword has its selection cleared. The
     * matching cancel event is posted after that clearing.
     */
    public void closeSearch() {
        searchView.hideSearchView();
        searchView.clearSearchText();
        KeyboardUtils.hideKeyboardFromActivity(this);
        if (localSearchAdapter != null && "RX_CHOOSE_LOCAL_FILE_SEARCH".equals(searchKeyword)) {
            localSearchAdapter.clearSelection();
        }
        if (pdfSearchAdapter != null && "RX_CHOOSE_PDF_SEARCH".equals(searchKeyword)) {
            pdfSearchAdapter.clearSelection();
        }
        if (plusSearchAdapter != null && "RX_CHOOSE_Plus_SEARCH".equals(searchKeyword)) {
            plusSearchAdapter.clearSelection();
        }


        postSearchCancelEvent();
    }

    /**
     * Nothing is posted when searchKeyword is null or holds none of the three tags.
     */
    public void postSearchCancelEvent() {

        if ("RX_CHOOSE_LOCAL_FILE_SEARCH".equals(searchKeyword)) {
            EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_SEARCH_CANCEL", true));
        } else if ("RX_CHOOSE_PDF_SEARCH".equals(searchKeyword)) {
            EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_PDF_SEARCH_CANCEL", true));
        } else if ("RX_CHOOSE_Plus_SEARCH".equals(searchKeyword)) {
            EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_Plus_SEARCH_CANCEL", true));
        }
    }

    /**
     * The PDF adapter filters with filterByName while the other two use search. Passing an empty
     * string, as onMessageEvent does, shows the full list.
     */
    public void performSearch() {
        if ("RX_CHOOSE_LOCAL_FILE_SEARCH".equals(searchKeyword)) {
            if (localSearchAdapter != null) {
                localSearchAdapter.search(getSearchText());
            }
        } else if ("RX_CHOOSE_PDF_SEARCH".equals(searchKeyword)) {
            if (pdfSearchAdapter != null) {
                pdfSearchAdapter.filterByName(getSearchText());
            }
        } else if ("RX_CHOOSE_Plus_SEARCH".equals(searchKeyword)) {
            if (plusSearchAdapter != null) {
                plusSearchAdapter.search(getSearchText());
            }
        }
    }

    public String getSearchText() {
        // The text is trimmed, so "  report " searches for "report"; a null searchView gives an
        // empty string.
        return searchView == null ? "" : searchView.getSearchEdit().getText().toString().trim();
    }

    public void initSearchListeners() {
        final ChooseFilesActivity activity = ChooseFilesActivity.this;
        searchView.getSearchButton().setOnClickListener(activity::onSearchButtonClick);
        searchView.getEditSearch().setOnEditorActionListener(activity::onSearchEditorAction);
        searchView.getBackButton().setOnClickListener(activity::onSearchBackClick);
    }
    
    /**
     * Shows the busy state and hides the keyboard, then runs the search one second later on the UI
     * thread through postDelayed. Each tap schedules its own delayed search.
     */
    private void onSearchButtonClick(View view) {
        this.searchView.setSearching(true);
        ChooseFilesActivity activity = ChooseFilesActivity.this;
        this.searchView.postDelayed(activity::runDelayedSearch, 1000L);
        KeyboardUtils.hideKeyboard(this.searchView.getEditSearch());
    }
    
    private void runDelayedSearch() {
        this.searchView.setSearching(false);
        performSearch();
    }
    
    private boolean onSearchEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // Action id 3 is EditorInfo.IME_ACTION_SEARCH; other editor actions do nothing. Returning
        // false leaves the event to the view's default handling.
        if (i == 3) {
            this.searchView.setSearching(true);
            ChooseFilesActivity activity = ChooseFilesActivity.this;
            this.searchView.postDelayed(activity::runDelayedEditSearch, 1000L);
            KeyboardUtils.hideKeyboard(this.searchView.getEditSearch());
        }
        return false;
    }
    
    /**
     * Same delayed step as runDelayedSearch, scheduled from the keyboard's search action instead
     * of the button.
     */
    private void runDelayedEditSearch() {
        this.searchView.setSearching(false);
        performSearch();
    }
    
    private void onSearchBackClick(View view) {
        closeSearch();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When logged in, posts one request whose tag names the tab stored by onTabSelected. If
        // the code holds none of the three values, nothing is posted.
        if (id == R.id.chooseFile_btn_next) {
            // An expired login opens LoginActivity instead of posting any request.
            if (!AppPrefs.isLoginExpired()) {
                if (FileTypes.pickImageRequest == 268435505) {
                    FileTypes.pickImageRequest = 268435505;
                    EventBusHelper.getInstance()
                            .post(new MessageEvent<>("ChooseFilesActivity_child_17PDF", true));
                }

                if (FileTypes.pickImageRequest == 268435506) {
                    FileTypes.pickImageRequest = 268435506;
                    EventBusHelper.getInstance()
                            .post(new MessageEvent<>("ChooseFilesActivity_child_PLUS", true));
                }

                if (FileTypes.pickImageRequest == 268435507) {
                    FileTypes.pickImageRequest = 268435507;
                    EventBusHelper.getInstance()
                            .post(new MessageEvent<>("ChooseFilesActivity_child_LOCAL", true));
                }
            } else {
                openActivity(LoginActivity.class);
            }
        }
    }

    @Override
    public void onResult(List<LocalFileBean> result) {
        // Merge mode serialises the list to JSON with Gson and passes it under json_datas; the
        // TypeToken keeps the generic element type. Split mode does nothing. Every other mode
        // shows ConvertPageFragment in the content frame and keeps it for back handling.
        switch (chooseType) {
            case "pdf_merge":
                String jsonDatas = GsonUtil.objectToJson(result, new TypeToken<List<LocalFileBean>>() {
                }.getType());
                Bundle bundle = new Bundle();
                bundle.putString("json_datas", jsonDatas);
                openActivity(PdfMergePathActivity.class, bundle);
                break;
            case "pdf_split":
                break;
            default:
                resultFragment = ConvertPageFragment.newInstance(getSupportFragmentManager(), R.id.id_fl_three_content, result);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no further posts reach this activity.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }


    /**
     * Delivered on the main thread, so views are changed directly. Events without a tag are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            String tag = event.getTag();
            if (TextUtils.isEmpty(tag))
                return;
            // Tags are matched ignoring case, but searchKeyword is always stored in the fixed
            // spelling that closeSearch, performSearch and postSearchCancelEvent compare with
            // equals.
            if ("RX_CHOOSE_PDF_SEARCH".equalsIgnoreCase(tag)) {
                searchKeyword = "RX_CHOOSE_PDF_SEARCH";
                if (searchView != null)
                    searchView.showSearchView();
                // The payload must be the fragment's adapter. It is put into the search list,
                // reset to show all items with an empty query and cleared of selection. A payload
                // of another type still opens the panel but keeps the previous adapter.
                if (event.getEvent() instanceof LocalFileAdapter) {
                    pdfSearchAdapter = (LocalFileAdapter) event.getEvent();
                    recyclerView.setAdapter(pdfSearchAdapter);
                    pdfSearchAdapter.filterByName("");
                    pdfSearchAdapter.clearSelection();
                }
            } else if ("RX_CHOOSE_LOCAL_FILE_SEARCH".equalsIgnoreCase(tag)) {
                searchKeyword = "RX_CHOOSE_LOCAL_FILE_SEARCH";
                if (searchView != null)
                    searchView.showSearchView();
                if (event.getEvent() instanceof LocalFileAdapter2) {
                    localSearchAdapter = (LocalFileAdapter2) event.getEvent();
                    recyclerView.setAdapter(localSearchAdapter);
                    localSearchAdapter.search("");
                    localSearchAdapter.clearSelection();
                }
            } else if ("RX_CHOOSE_Plus_SEARCH".equalsIgnoreCase(tag)) {
                searchKeyword = "RX_CHOOSE_Plus_SEARCH";
                if (searchView != null)
                    searchView.showSearchView();
                if (event.getEvent() instanceof CloudFileAdapter) {
                    plusSearchAdapter = (CloudFileAdapter) event.getEvent();
                    recyclerView.setAdapter(plusSearchAdapter);
                    plusSearchAdapter.search("");
                    plusSearchAdapter.clearSelection();
                }
            } else if ("isCheck".equalsIgnoreCase(tag)) {
                boolean isCheck;
                // The payload is cast to boolean, so a non-Boolean payload throws
                // ClassCastException and a null payload throws NullPointerException.
                if ((isCheck = ((boolean) event.getEvent()))) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }

    }
}
