/*
 * Search screen for the open PDF document, offering a text tab and a page tab over the document
 * controller taken from the shared registry. Text search walks every page on a background task and
 * collects the words that hold each match. It posts one header plus its match rows per page to the
 * main thread, appending them to both the results list and the list adapter, which must stay
 * position-aligned. Page search parses the typed number, jumps the controller to that page and
 * closes the screen. Any edit, tab switch or clear cancels the running task and empties both
 * lists; a new text search starts only from the editor's search action.
 */
package com.briribex.pdfreader.screen.kmreader.view.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.pdfcommon.TextWord;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.model.SearchResult;
import com.briribex.pdfreader.screen.kmreader.utils.ActivityHelper;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.utils.DelayedRunner;
import com.briribex.pdfreader.screen.kmreader.view.adapter.SearchResultAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.TabSelectedListener;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.SimpleTextWatcher;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * ProReaderSearchActivity
 *
 * Notice(s):
 *
 * 1. onEditorAction(): 點了搜尋鈕
 * 2. 要搜尋的頁數<7位 && 大於0 && 小於總頁數
 */
public class ProReaderSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Total page count read once in onCreate; it bounds the page loop in text search and the
     * accepted range in page search.
     */
    private int pageCount;
    // <editor-fold defaultstate="collapsed" desc="widget field">
    private ImageButton backButton;//返回的按钮
    private EditText searchInput;//搜索的edit框
    private ImageButton cleanButton;//清空搜索的edit框按钮
    private TabLayout tabLayout;//搜索类型的标签
    private RecyclerView resultList;
    private RelativeLayout emptyView;
    private TextView emptyText;
    private final int maxTextLength = 7;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TabLayout field">
    private final String[] tabTitles = {MyApplication.getAppContext().getString(R.string.search_text_tab), MyApplication.getAppContext().getString(R.string.search_page_tab)};

    /**
     * Mode values are only compared against searchMode to pick the branch in performSearch.
     */
    private final int TEXT_SEARCH_MODE = 1001;
    private final int PAGE_SEARCH_MODE = 1002;
    // </editor-fold>


    //SearchMode 文本搜索/页码搜索
    private int searchMode = TEXT_SEARCH_MODE;

    // <editor-fold defaultstate="collapsed" desc="controller field">
    private KMPDFDocumentController documentController;
    /**
     * Holds page headers and match rows in the exact order the adapter shows them, so
     * appendResultGroup can compute adapter positions from its size.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private SearchResultAdapter resultAdapter;
    /**
     * Upper limit on stored entries, headers included. Reaching it sets resultsFull, which stops
     * the page loop.
     */
    private final int maxResults = 10000;
    /**
     * Set by collectMatches or the page loop when the cap is hit; reset in onPostExecute so the
     * next search starts unbounded.
     */
    private boolean resultsFull = false;
    /**
     * Raised by clearFragments when input changes and lowered just before a new search; the
     * background loop checks it before posting each page.
     */
    private boolean searchCancelled = false;
    // </editor-fold>

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate. With smoothLines off it follows the
        // sensor; with it on, portrait when bulletChar equals 8228, otherwise landscape.
        if (ViewerSettings.smoothLines) {
            if (ViewerSettings.bulletChar == 8228) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; it is needed for the finish
        // event handled in onEventMainThread.
        EventBusHelper.getInstance().register(this);

        // The controller must be fetched before getDocumentPageCount below, which reads from it.
        documentController = ControllerRegistry.getInstance().getDocumentController();

        setContentView(R.layout.activity_reader_search);//设置布局文件

        //find view
        pageCount = documentController.getDocumentPageCount(false);//获取文档总页数
        backButton = (ImageButton) findViewById(R.id.id_reader_search_back);
        searchInput = (EditText) findViewById(R.id.id_reader_search_content);
        cleanButton = (ImageButton) findViewById(R.id.reader_search_clean);
        // Starts hidden because the input is empty; the text watcher toggles it afterwards.
        cleanButton.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.id_reader_search_tab_layout);
        emptyView = (RelativeLayout) findViewById(R.id.id_reader_search_dis);
        emptyText = (TextView) findViewById(R.id.id_reader_search_dis_text);
        resultList = (RecyclerView) findViewById(R.id.id_reader_search_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(resultList.getContext());
        resultList.setLayoutManager(layoutManager);
        //附加搜索edit的框内容提示
        searchInput.setHint(R.string.search_text_hint);


        // <editor-fold defaultstate="collapsed" desc="TabLayout init">

        for (int position = 0; position < tabTitles.length; position++) {
            // Tab order matters: position 0 is text search and position 1 is page search in
            // onTabSelected.
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[position]));
        }
        // </editor-fold>

        //bind listeners to the above widgets
        bindListeners();

        // Created after bindListeners. clearSearchResults checks it for null, so a clear that runs
        // before this line does not touch the adapter.
        resultAdapter = new SearchResultAdapter(resultList);

        resultList.setAdapter(resultAdapter);
        //开始设置 默认显示键盘
        setKeyboardVisible(true);

    }

    /**
     * bind frame related listeners
     */
    private void bindListeners() {
        //返回监听
        backButton.setOnClickListener(this);
        //清除按钮监听
        cleanButton.setOnClickListener(this);
        //点击搜索框监听
        searchInput.setOnClickListener(this);

        // <editor-fold defaultstate="collapsed" desc="TabLayout OnTabSelectedListener">
        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {//标签切换监听
            /**
             * Called when a tab enters the selected state.
             * @param tab The tab that was selected
             */
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing the text here also fires the text watcher, which cancels any running
                // search. Resetting lastQuery lets the same term be searched again in the new
                // mode.
                super.onTabSelected(tab);
                searchInput.setText("");
                lastQuery = "";
                //设置显示键盘
                setKeyboardVisible(true);

                //清空搜索结果
                clearFragments();

                // Each branch sets the mode, which list is visible, the keyboard type, the hint
                // and the empty-view message for that tab.
                switch (tab.getPosition()) {//获取到点击的tab页的标记
                    case 0://文本搜索
                        //设置搜索的模式为文本搜索
                        searchMode = TEXT_SEARCH_MODE;
                        resultList.setVisibility(View.VISIBLE);//显示搜索结果列表
                        emptyView.setVisibility(View.GONE);
                        //设置搜索的搜索通常 搜索edit 的文本输入类型  为 / 文本类型
                        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        searchInput.setHint(R.string.search_text_hint);
                        emptyText.setText(R.string.search_text_dis);
                        break;
                    case 1://页码搜索

                        //设置搜索的模式为页码搜索
                        searchMode = PAGE_SEARCH_MODE;
                        resultList.setVisibility(View.GONE);//隐藏搜索结果列表
                        emptyView.setVisibility(View.GONE);
                        //设置搜索的搜索通常 搜索edit 的文本输入类型  为 / 数值类型
                        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Hint shows the valid range, e.g. "1 - 25" for a 25-page document, or
                        // just "1" for a single page.
                        if (pageCount == 1) {//如果此页面的总页码数 为1页  则提示框内容为1
                            searchInput.setHint("1");
                        } else {//不是一页  则提示1-总页码
                            searchInput.setHint("1 - " + String.valueOf(pageCount));
                        }
                        emptyText.setText(R.string.search_page_dis);
                        break;

                }
            }
        });
        // </editor-fold>

        // <editor-fold desc="searchInput OnEditorActionListener">

        searchInput.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;
            // Runs only when a key event accompanies the action. The listener returns false, so
            // the default editor handling still proceeds.
            if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_SEARCH) &&
                    event != null) {
                searchInput.setFocusableInTouchMode(false);
                // close keyboard
                KeyboardUtils.hideKeyboard(searchInput);
                // start search
                searchCancelled = false;
                // Shows the list before searching; performSearch may switch to the empty view if
                // the page number is out of range or the text search finds nothing.
                showResults(true);
                performSearch();
                // Recorded after performSearch so the equality check inside it compares against
                // the previous query, not this one.
                lastQuery = searchInput.getText().toString();
            }
            return handled;
        });
        // </editor-fold>

        // <editor-fold desc="searchInput TextChangedListener">
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke cancels the current task and wipes shown results, so results
                // never belong to text other than what is typed.
                super.onTextChanged(s, start, before, count);
                //根据搜索内容 显示是否要显示清空搜索内容的按钮
                if (TextUtils.isEmpty(s)) {
                    cleanButton.setVisibility(View.GONE);
                } else {
                    cleanButton.setVisibility(View.VISIBLE);
                }
                /*
                当搜索内容被改变的时候, 取消搜索并清除之前的搜索结果
                 */
                clearFragments();
            }
        });
        // </editor-fold>


    }// end bindListeners()

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reader_search_back://返回
                // Keyboard is hidden after leaving so it does not stay up over the reader.
                onBackPressed();
                setKeyboardVisible(false);
                break;
            case R.id.id_reader_search_content://当点击edit框内容的时候 开启键盘显示
                setKeyboardVisible(true);
                break;
            case R.id.reader_search_clean://清空按钮

                // setText("") already triggers the watcher's clear. Resetting lastQuery allows
                // retyping the same query to search again.
                searchInput.setText("");
                setKeyboardVisible(true);
                clearFragments();
                lastQuery = "";
                break;
        }
    }

    private String lastQuery = "";
    BackgroundTask searchTask;

    /**
     * Stops an identical repeat of the last submitted query and ignores empty input.
     */
    @SuppressLint("StaticFieldLeak")
    private void performSearch() {
        //得到搜索的关键字
        final String query = searchInput.getText().toString();
        //如果和上一次的搜索的关键字一样, 则不搜索
        if (query.equals(lastQuery)) {
            return;
        }

        if (query.length() <= 0) {
            return;
        }

        //如果搜索模式是 页码搜索
        //例如总页码2页 搜索内容长度==1 大于0 小于总页码 查找成功 否则 false
        if (searchMode == PAGE_SEARCH_MODE) {
            //直接搜索
            //筛选搜索的内容
            if (query.length() < 7) {
                //0-总页码-1
                int pageNumber = Integer.parseInt(query) - 1;
                // Input is 1-based and the controller is 0-based. With pageCount 2, "2" gives
                // index 1 and jumps there, while "0" gives -1 and "3" gives 2, which both show the
                // empty view. The length check before it keeps the parse to at most six digits.
                if (pageNumber >= 0 && pageNumber < pageCount) {

                    documentController.gotoPage(pageNumber);
                    setKeyboardVisible(false);
                    finish();
                } else {
                    //没有搜索到结果 则 显示搜索为空页
                    showResults(false);
                }
            } else {
                //没有搜索到结果 则 显示搜索为空页
                showResults(false);
            }
        } else {
            // Text search shows a progress dialog and drops previous results before starting a new
            // background task.
            showDialog(getString(R.string.edit_page_search_word), true, false);
            clearSearchResults();
            //开启后台线程搜索
            searchTask = new BackgroundTask<Object>(this) {

                @Override
                protected Object doInBackground() {
                    // Pages are scanned in order, so headers appear in ascending page order. The
                    // loop stops early once resultsFull is set.
                    for (int index = 0; index < pageCount; index++) {
                        if (resultsFull) {
                            break;
                        }
                        //获取到当前页所有匹配关键字的RectF
                        RectF[] rectF = documentController.searchPage(index, query);
                        if (rectF != null && rectF.length > 0) {
                            //查找所有的文字对象 的行坐标数组
                            TextWord[][] textLines = documentController.textLines(index);
                            //收集每一页里面每一个符合的关键字 到一个list 里面
                            final List<SearchResult> pageResults = collectMatches(textLines, rectF, query, index);
                            //如果搜索到了 result
                            if (pageResults.size() > 0) {
                                //如果取消搜索 则返回
                                if (searchCancelled || isCancelled()) {
                                    // A cancel between collecting and posting drops this page and
                                    // ends the task without reaching onPostExecute's empty-view
                                    // logic.
                                    return null;
                                }
                                //在主线程中添加这一页的结果
                                int finalIndex = index;
                                // Adapter and list changes must happen on the main thread, so the
                                // page's batch is posted there; finalIndex gives the lambda a
                                // fixed copy of the loop index.
                                DelayedRunner.getInstance().post(ProReaderSearchActivity.this,
                                        () -> appendResultGroup(finalIndex, query, pageResults));
                                // The dialog closes once the first page with matches is posted,
                                // letting later pages stream in without it.
                                dismissDialog();
                            }
                            // Counts the page's rows against entries already posted, so the loop
                            // stops once the cap would be reached.
                            if (results.size() + pageResults.size() >= maxResults) {
                                resultsFull = true;
                            }
                        }
                    }
                    return null;
                }

                private void appendResultGroup(int index, String query, List<SearchResult> pageResults) {
                    // A task cancelled after posting still has queued batches; this check drops
                    // them so stale results do not land in a cleared list.
                    if (isCancelled()) {
                        return;
                    }
                    // Header entry for the page: no rectangles or line, with the flag set to true.
                    final SearchResult resultGroup = new SearchResult(index, query, null, null, true);
                    results.add(resultGroup);
                    results.addAll(pageResults);
                    resultAdapter.addGroup(resultGroup);
                    resultAdapter.addResults(pageResults);
                    // Points at the header just added. With 5 prior entries and 3 new rows, size
                    // becomes 9 and start is 9-3-1=5, so the notified range 5..8 covers the header
                    // and its rows.
                    int startIndex = results.size() - pageResults.size() - 1;
                    resultAdapter.notifyItemRangeChanged(startIndex, pageResults.size() + 1);
                }

                @Override
                protected void onPostExecute(Object o) {
                    // With no results at all, the empty view replaces the list and the dialog is
                    // closed here, since no page posting closed it.
                    if (results.size() < 1) {
                        showResults(false);
                        dismissDialog();
                    }
                    resultsFull = false;
                }
            };
            searchTask.execute();
        }
    }

    /**
     * 取消搜索并清除搜索结果
     */
    private void clearFragments() {
        // Raising the flag first makes a running loop stop posting even if it is between pages
        // when cancel is requested.
        searchCancelled = true;
        clearSearchResults();
    }

    /**
     * clear search results
     */
    private void clearSearchResults() {// 清除搜索的结果
        // cancel(true) requests interruption of the background loop. Nulling the field lets the
        // next search create a fresh task.
        if (searchTask != null && !searchTask.isCancelled()) {//任务不为空且尚未取消时 取消任务
            searchTask.cancel(true);
        }
        searchTask = null;
        if (results != null) {
            results.clear();//清空之前的集合的数据结果
        }
        if (resultAdapter != null) {
            resultAdapter.clear();//清空适配器里面的数据
            // Full refresh because every row was removed at once.
            resultAdapter.notifyDataSetChanged();//通知 改变
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels any running task before the activity goes away, so no batches post to a dead
        // screen.
        clearSearchResults();//清除之前的搜索结果
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();

    }

    /**
     * Collect matches within each page to a list of match results.
     *
     * @param textWords text words with coordinate
     * @param rectFs    found rectangles
     * @param query     query
     * @param pageIndex page index
     * @return list of match results
     */
    private List<SearchResult> collectMatches(TextWord[][] textWords, RectF[] rectFs, String query, int pageIndex) {//收集每一个页码里面所有符合的内容
        // A null word table or rectangle array yields an empty list, which the page loop treats as
        // no matches.
        final List<SearchResult> list = new ArrayList<>();
        if (textWords == null || rectFs == null) {
            return list;
        }
        //循环文字数组 的字符对象数组  查找是否包含 关键字
        for (int l = 0; l < textWords.length; l++) {
            // Adds one entry for each word/rectangle pair where the word contains the rectangle. A
            // word holding two match rectangles yields two rows, each carrying the full rectangle
            // array and the whole line.
            for (int w = 0; w < textWords[l].length; w++) {
                for (int r = 0; r < rectFs.length; r++) {
                    if (textWords[l][w].contains(rectFs[r])) {//如果这样的文字对象 包含了 关键字
                        list.add(new SearchResult(pageIndex, query, rectFs, textWords[l], false));
                        // The cap counts already-posted entries plus this page's, e.g. 9,998
                        // stored plus 2 here reaches 10,000 and returns early with resultsFull
                        // set.
                        if (results.size() + list.size() >= maxResults) {
                            resultsFull = true;
                            return list;
                        }
                    }
                }
            }
        }
        return list;
    }

    // <editor-fold defaultstate="collapsed" desc="KeyBoard & ShowResults">

    /**
     * 显示搜索到的结果
     *
     * @param isShown is shown
     */
    private void showResults(boolean isShown) {
        // The list and the empty view are always toggled as a pair, so exactly one of them is
        // visible.
        if (isShown) {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置键盘是否显示
     *
     * @param isVisible the keyboard is or not visible
     */
    public void setKeyboardVisible(boolean isVisible) {
        if (isVisible) {
            //delay the keyboard appear
            KeyboardUtils.showKeyboardDelayed(searchInput);
        } else {
            KeyboardUtils.hideKeyboard(searchInput);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press starts the keyboard check; the press itself still goes through normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();


            // 点击的位置不在EditText上时隐藏键盘
            if (isOutsideEditText(v, ev)) {
                KeyboardUtils.hideKeyboard(searchInput);
            }
            return super.dispatchTouchEvent( ev );
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * Compares raw event coordinates with the focused view's window position. Returns true only
     * for a focused EditText touched outside its bounds; a point exactly on an edge counts as
     * outside. Any other focus, or none, returns false.
     */
    public  boolean isOutsideEditText(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int left = 0, top = 0, right, bottom;
            int[] locationInWindow = new int[]{0, 0};
            view.getLocationInWindow(locationInWindow);
            left = locationInWindow[0];
            top = locationInWindow[1];
            bottom = top + view.getHeight();
            right = left + view.getWidth();
            if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top)
                    && (event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="EventBus Area">

    @Subscribe
    public void onEventMainThread(MessageEvent<String> event) {
        // Finishes this screen when another component posts the "Reader_SearchText" tag; other
        // tags are ignored.
        switch (event.getTag()) {
            case "Reader_SearchText":
                finish();
                break;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lifecycle override method">

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        // Registers this screen as the current activity before super.onResume runs.
        ActivityHelper.setCurrentActivity(this);
        super.onResume();
        //delay the keyboard appear
        KeyboardUtils.showKeyboardDelayed(searchInput);
    }

    /**
     * On Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying open over the next screen.
        KeyboardUtils.hideKeyboard(searchInput);
    }
    // </editor-fold>
}
