/*
 * Hosts the document screen: a three-page pager of cloud, document-list and folder pages, a shared
 * search bar, and a bottom bar of file-management actions. The static FileTypes.pickFileRequest
 * ties these together: selecting a tab writes it, and onResume, onLoadReset and the bottom-bar
 * clicks read it to choose the page to show, reset or notify. A page starts a search by posting an
 * RX_* event whose payload is its adapter; this fragment keeps that adapter, shows it in its own
 * result list and filters it after each search. Bottom-bar visibility and look follow the
 * PDF_MASSAGE_MULTI_FILE and PDF_SHOW_MANGE events.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.screen.datacloud.adapter.CloudFileAdapter;
import com.briribex.pdfreader.screen.datacloud.adapter.LocalFileAdapter;
import com.briribex.pdfreader.screen.datacloud.view.fragment.CloudFileFragment;
import com.briribex.pdfreader.screen.datacloud.view.fragment.DocumentListFragment;
import com.briribex.pdfreader.screen.home.view.adapter.CloudPagerAdapter;
import com.briribex.pdfreader.screen.home.view.adapter.LocalFileAdapter3;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.ViewAnimUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.NoScrollViewPager;
import com.briribex.pdfreader.widget.banner.transformer.ScalePageTransformer;
import com.briribex.pdfreader.widget.lsearchview.LSearchView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentFragment extends BaseFragment implements View.OnClickListener {

    public NoScrollViewPager viewPager;
    TabLayout tabLayout;
    CloudPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private LSearchView searchView;
    private RecyclerView recentSearchList;
    private LocalFileAdapter3 recentSearchAdapter;
    private LocalFileAdapter pdfSearchAdapter;
    /**
     * Holds one of the three tags below and is set only by the RX_* search events. It is null
     * until the first such event arrives, and performSearch and sendSearchCancelEvent call methods
     * on it, so a search has to be opened through an event first.
     */
    private String searchType;
    private CloudFileAdapter plusSearchAdapter;
    private View bottomBar;
    private TextView uploadButton, shareButton, convertButton, moveButton, copyButton, renameButton, zipButton, infoButton, deleteButton;

    /**
     * Markers for which adapter the current search uses; they are only compared inside this class.
     */
    private String pdfSearchTag = "ADAPTER_PDF_FILE_SEARCH";
    private String localSearchTag = "ADAPTER_LOCAL_FILE_SEARCH";
    private String plusSearchTag = "ADAPTER_PLUS_FILE_SEARCH";

    /**
     * Builds the fragment with an arguments bundle that holds a single "document" string entry.
     */
    public static DocumentFragment newInstance() {
        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putString("document", "document");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so search and bottom-bar
        // events arrive for the whole fragment lifetime.
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_document, container, false);
    }

    @Override
    protected void initViews() {
        // bindViews must run first, because initToolbar and loadDataIfVisible use the toolbar and
        // searchView fields it assigns.
        super.initViews();
        bindViews();
        initToolbar();
        loadDataIfVisible();
    }

    @Override
    protected void loadData() {
        // The pager and its child fragments are created only here. pagerAdapter stays null until
        // loadData runs, which is why onLoadReset checks it.
        super.loadData();
        setupPager();
    }

    /**
     * Only two request codes post anything. Code 268435489 posts PDF_FILE_MANGE_STATE and
     * 268435491 posts LOCAL_FILE_MANGE_STATE, each with the action string as payload; with
     * 268435490 or any other value nothing is posted. For example, tapping delete while the code
     * is 268435489 posts PDF_FILE_MANGE_STATE with "FileMangeDelete".
     */
    private void sendFileMangeEvent(String type) {
        switch (FileTypes.pickFileRequest) {
            case 268435489:
                EventBusHelper.getInstance().post(new MessageEvent<String>("PDF_FILE_MANGE_STATE", type));
                break;
            case 268435491:
                EventBusHelper.getInstance().post(new MessageEvent<String>("LOCAL_FILE_MANGE_STATE", type));
                break;
        }
    }

    /**
     * Installs the toolbar as the activity's action bar, so the activity must be an
     * AppCompatActivity. The title is cleared on both the toolbar and the action bar so no title
     * text shows.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.primary_tb_text_color));

        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    private void bindViews() {
        toolbar = (Toolbar) getView().findViewById(R.id.tb_document);
        tabLayout = (TabLayout) getView().findViewById(R.id.tl_document);
        viewPager = (NoScrollViewPager) getView().findViewById(R.id.nvp_document);
        // The action buttons live inside the included bottom bar, so they are looked up from it.
        // All of them use this fragment as click listener, and onClick tells them apart by id.
        bottomBar = getView().findViewById(R.id.id_fragment_bottom_include);
        uploadButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_upload);
        uploadButton.setOnClickListener(this);
        shareButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_share);
        shareButton.setOnClickListener(this);
        convertButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_convert);
        convertButton.setOnClickListener(this);
        moveButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_move);
        moveButton.setOnClickListener(this);
        copyButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_copy);
        copyButton.setOnClickListener(this);
        renameButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_rename);
        renameButton.setOnClickListener(this);
        zipButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_zip);
        zipButton.setOnClickListener(this);
        infoButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_info);
        infoButton.setOnClickListener(this);
        deleteButton = (TextView) bottomBar.findViewById(R.id.tv_pdf_file_mange_delete);
        deleteButton.setOnClickListener(this);

        searchView = (LSearchView) getView().findViewById(R.id.searchView);
        // This list shows the results for whichever adapter a page hands over in onMessageEvent.
        recentSearchList = (RecyclerView) getView().findViewById(R.id.lv_recently_search);
        recentSearchList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onClick(View v) {
        // Each button only maps to an action name; sendFileMangeEvent decides which page's event
        // carries it.
        switch (v.getId()) {
            case R.id.tv_pdf_file_mange_upload:
                sendFileMangeEvent("FileMangeUpload");
                break;
            case R.id.tv_pdf_file_mange_share:
                sendFileMangeEvent("FileMangeShare");
                break;
            case R.id.tv_pdf_file_mange_convert:
                sendFileMangeEvent("FileMangeConvert");
                break;
            case R.id.tv_pdf_file_mange_move:
                sendFileMangeEvent("FileMangeMove");
                break;
            case R.id.tv_pdf_file_mange_copy:
                sendFileMangeEvent("FileMangeCopy");
                break;
            case R.id.tv_pdf_file_mange_rename:
                sendFileMangeEvent("FileMangeRename");
                break;
            case R.id.tv_pdf_file_mange_zip:
                sendFileMangeEvent("FileMangeZip");
                break;
            case R.id.tv_pdf_file_mange_info:
                sendFileMangeEvent("FileMangeInfo");
                break;
            case R.id.tv_pdf_file_mange_delete:
                sendFileMangeEvent("FileMangeDelete");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns to the page recorded in the shared request code, with animation; any other value
        // leaves the pager where it is.
        switch (FileTypes.pickFileRequest) {
            case 268435489:
                viewPager.setCurrentItem(0, true);
                break;
            case 268435490:
                viewPager.setCurrentItem(1, true);
                break;
            case 268435491:
                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    private void setupPager() {
        pagerAdapter = new CloudPagerAdapter(getChildFragmentManager());
        // A limit of 2 keeps both neighbours of any page alive, which with three pages means all
        // of them stay created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // false leaves swiping between pages enabled on this custom pager.
        viewPager.setNoScroll(false);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting a tab moves the pager and records the page in the shared request code:
        // position 0 gives 268435489, 1 gives 268435490 and 2 gives 268435491, and position 2 also
        // posts DOCUMENT_LOCAL_REFRESH. PDF_CANCEL_RX is posted on every selection, even when
        // viewPager is null. Reselecting the current tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(tab.getPosition());
                    switch (tab.getPosition()) {
                        case 0:
                            FileTypes.pickFileRequest = 268435489;
                            break;
                        case 1:
                            FileTypes.pickFileRequest = 268435490;
                            break;
                        case 2:
                            FileTypes.pickFileRequest = 268435491;
                            EventBusHelper.getInstance().post(new MessageEvent<>("DOCUMENT_LOCAL_REFRESH", true));
                            break;
                    }
                }
                EventBusHelper.getInstance().post(new MessageEvent<>("PDF_CANCEL_RX", true));
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Closes and clears the search view and hides the keyboard. It then tells the page that owns
     * the active adapter, chosen by searchType, that the search ended.
     */
    public void cancelSearch() {
        searchView.closeSearch();
        searchView.clearSearch();
        KeyboardUtils.hideKeyboard(searchView.getEditSearch());
        sendSearchCancelEvent();
    }

    /**
     * Only wires the search controls: the search button and the keyboard search action both filter
     * after a delay, and the back button cancels the search.
     */
    public void loadDataIfVisible() {
        searchView.getSearchButton().setOnClickListener(this::startSearch);
        searchView.getEditSearch().setOnEditorActionListener(this::onSearchAction);
        searchView.getBackButton().setOnClickListener(this::onBackClicked);
    }

    private void startSearch(View v) {
        // The searching state shows for 1000 ms before endSearch runs the filter; the keyboard is
        // hidden right away.
        searchView.setSearching(true);
        searchView.postDelayed(this::endSearch, 1000L);
        KeyboardUtils.hideKeyboard(searchView.getEditSearch());
    }

    private void endSearch() {
        searchView.setSearching(false);
        performSearch();
    }

    /**
     * Reacts only to IME_ACTION_SEARCH. Returning false reports the action as not consumed, so the
     * editor still applies its default handling.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchView.setSearching(true);
            searchView.postDelayed(this::endSearchFromKeyboard, 1000L);
            KeyboardUtils.hideKeyboard(searchView.getEditSearch());
        }
        return false;
    }

    private void endSearchFromKeyboard() {
        searchView.setSearching(false);
        performSearch();
    }

    private void onBackClicked(View v) {
        cancelSearch();
    }

    /**
     * Resets the page that matches the shared request code. 268435489 resets page 0 as a
     * CloudFileFragment, 268435490 resets page 1 as a DocumentListFragment, and every other value,
     * 268435491 included, resets page 2 as a DocumentFoldFragment. An open search is then
     * cancelled as well.
     */
    @Override
    public void onLoadReset() {
        switch (FileTypes.pickFileRequest) {
            case 268435489:
                if (pagerAdapter != null) {
                    CloudFileFragment fragment = (CloudFileFragment) pagerAdapter.getItem(0);
                    if (fragment != null) {
                        fragment.onLoadReset();
                    }
                }
                break;
            case 268435490:
                if (pagerAdapter != null) {
                    DocumentListFragment fragment = (DocumentListFragment) pagerAdapter.getItem(1);
                    if (fragment != null) {
                        fragment.onLoadReset();
                    }
                }
                break;
            default:
                if (pagerAdapter != null) {
                    DocumentFoldFragment fragment = (DocumentFoldFragment) pagerAdapter.getItem(2);
                    if (fragment != null) {
                        fragment.onLoadReset();
                    }
                }
                break;
        }
        if (searchView.isShown()) {
            cancelSearch();
        }
    }


    /**
     * Returns the trimmed query, or an empty string if reading the field throws.
     */
    public String getSearchText() {
        String searchText = "";
        try {
            searchText = searchView.getSearchEdit().getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchText;
    }

    /**
     * Posts the cancel event that matches the active search type; a type that equals none of the
     * three tags posts nothing.
     */
    public void sendSearchCancelEvent() {
        if (searchType.equals(localSearchTag)) {
            EventBusHelper.getInstance().post(new MessageEvent<>("SEARCH_CANCEL", true));
        } else if (searchType.equals(pdfSearchTag)) {
            EventBusHelper.getInstance().post(new MessageEvent<>("PDF_SEARCH_CANCEL", true));
        } else if (searchType.equals(plusSearchTag)) {
            EventBusHelper.getInstance().post(new MessageEvent<>("PLUS_SEARCH_CANCEL", true));
        }
    }

    /**
     * Filters the adapter of the active search with the current query, using each adapter's own
     * filtering method. The plus-file adapter is skipped while it is still null.
     */
    public void performSearch() {
        if (searchType.equals(localSearchTag)) {
            recentSearchAdapter.filter2(getSearchText());
        } else if (searchType.equals(pdfSearchTag)) {
            pdfSearchAdapter.setFileList(getSearchText());
        } else if (searchType.endsWith(plusSearchTag)) {
            if (plusSearchAdapter != null) {
                plusSearchAdapter.filterByName(getSearchText());
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground, so it doesn't stay open
        // over another screen.
        KeyboardUtils.hideKeyboard(searchView.getEditSearch());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getTag())) {
            String tag = event.getTag();
            // Tags are matched ignoring case. Each RX_* event carries the requesting page's
            // adapter, which becomes the active search adapter. The search view opens, the adapter
            // is shown in the result list, and it is first filtered with an empty query.
            if ("RX_LOCAL_FILE_SEARCH".equalsIgnoreCase(tag)) {
                recentSearchAdapter = (LocalFileAdapter3) event.getEvent();
                searchType = localSearchTag;
                if (searchView != null) {
                    searchView.openSearch();
                }
                recentSearchList.setAdapter(recentSearchAdapter);
                recentSearchAdapter.filter2("");
            } else if ("RX_PDF_SEARCH".equalsIgnoreCase(tag)) {
                searchType = pdfSearchTag;
                if (searchView != null) {
                    searchView.openSearch();
                }
                pdfSearchAdapter = (LocalFileAdapter) event.getEvent();
                recentSearchList.setAdapter(pdfSearchAdapter);
                pdfSearchAdapter.setFileList("");
            } else if ("RX_Plus_SEARCH".equalsIgnoreCase(tag)) {
                searchType = plusSearchTag;
                if (searchView != null) {
                    searchView.openSearch();
                }
                plusSearchAdapter = (CloudFileAdapter) event.getEvent();
                recentSearchList.setAdapter(plusSearchAdapter);
                plusSearchAdapter.filterByName("");
            } else if ("PDF_MASSAGE_MULTI_FILE".equalsIgnoreCase(tag)) {
                int select = (int) event.getEvent();
                if (select == 2) {
                    convertButton.setAlpha(0.4f);
                    shareButton.setAlpha(0.4f);
                    renameButton.setVisibility(View.GONE);
                    infoButton.setVisibility(View.GONE);
                } else {
                    shareButton.setAlpha(1f);
                    convertButton.setAlpha(1f);
                    renameButton.setVisibility(View.VISIBLE);
                    infoButton.setVisibility(View.VISIBLE);
                }
                if (select > 0) {
                    ViewAnimUtils.fadeIn(bottomBar);
                } else {
                    ViewAnimUtils.fadeOut(bottomBar);
                }
            } else if ("PDF_SHOW_MANGE".equalsIgnoreCase(tag)) {
                boolean show = (boolean) event.getEvent();
                if (show) {
                    ViewAnimUtils.fadeIn(bottomBar);
                } else {
                    ViewAnimUtils.fadeOut(bottomBar);
                }
            }
        }
    }
}
