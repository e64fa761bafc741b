/*
 * Shows the cloud-drive file list with a breadcrumb path bar above it, and leaves loading, paging
 * and file operations to CloudFilesPresenter. The presenter calls back into this view.
 * setCurrentPage installs the layout manager, showFiles attaches the presenter's adapter,
 * setCurrentPath rebuilds the breadcrumb and setRefreshing picks the empty-state stub from the
 * login state. Taps on breadcrumb items, the rename dialog result, the menu and EventBus messages
 * all go back through the presenter, often as openPath calls. The fragment is subscribed to
 * EventBus from onCreate until onDestroy.
 */
package com.briribex.pdfreader.screen.datacloud.view.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.BackPressedManager;
import com.briribex.pdfreader.screen.datacloud.contract.CloudFileListContract;
import com.briribex.pdfreader.screen.datacloud.presenter.CloudFilesPresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.RegisterActivity;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.home.view.activity.TaskManagementActivity;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.File;

import briribex.kmdatacenter.bean.response.CloudFilesResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 展示在线云盘文件列表
 */
public class DocumentListFragment extends MvpFragment implements View.OnClickListener, CloudFileListContract.View2 {

    /**
     * 下面两个控件用于展示当前的访问文件路径
     */
    private HorizontalScrollView pathScrollView;
    /**
     * Holds one inflated item per path segment; each item's tag is the path accumulated up to that
     * segment.
     */
    private LinearLayout pathLayout;
    //该控件用于展示在线云盘文件列表
    private PullLoadMoreRecyclerView listView;

    /**
     * 当前的文件访问路径
     */
    private String currentPath = "";

    /**
     * Empty-state stub that setRefreshing shows when the login has expired; it contains the
     * register links.
     */
    private ViewStub fileNullViewStub;
    /**
     * Empty-state stub that setRefreshing shows while refreshing with a login that has not
     * expired.
     */
    private ViewStub pathNullViewStub;

    /**
     * Kept in a field so setCurrentPage can remove the previous decoration before adding a new
     * one, which stops spacing from stacking on repeated calls.
     */
    public SpaceItemDecoration itemDecoration;

    /**
     * These views live inside fileNullViewStub, so they are looked up only after the stub has been
     * made visible and therefore inflated.
     */
    private TextView registerView ;
    private TextView reRegisterView ;

    protected CloudFilesPresenter createPresenter() {
        return new CloudFilesPresenter();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Each call builds a new CloudFilesPresenter through createPresenter.
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_document_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBusHelper.getInstance().register(this);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView() {

        pathScrollView = (HorizontalScrollView) getView().findViewById(R.id.id_layout_path_enter_hz);
        pathLayout = (LinearLayout) getView().findViewById(R.id.id_layout_path_enter_ll);
        listView = (PullLoadMoreRecyclerView) getView().findViewById(R.id.id_layout_recyclerview);
        fileNullViewStub = (ViewStub) getView().findViewById(R.id.kdanfile_null_viewstub);
        pathNullViewStub = (ViewStub) getView().findViewById(R.id.document_path_null_viewstub);

        // Must come after the stubs are looked up above, because it changes their visibility
        // straight away to show the empty state that fits the login state.
        setRefreshing(true);

        //设置下拉刷新和上拉加载更多的监听器
        listView.getRecyclerView().setHasFixedSize(true);
        // Pull-down maps to refreshFiles and pull-up to loadNextPage; while no presenter exists
        // the gesture does nothing.
        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                if(presenter != null){
                    ((CloudFilesPresenter) presenter).refreshFiles();
                }
            }

            @Override
            public void onLoadMore() {
                if(presenter != null){
                    ((CloudFilesPresenter) presenter).loadNextPage();
                }

            }
        });
        // Moves the refresh spinner's end position 48dp down, converted to pixels for the screen
        // (for example 144 px at density 3).
        listView.getSwipeRefreshLayout().setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));

        // Ends any pull or load-more indicator so the list does not start in a loading state.
        hideLoading();
    }

    @Override
    public void showLoading() {
        if (listView != null) {
            listView.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (listView != null) {
            listView.setPullLoadMoreCompleted();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Requests bound through this transformer are disposed when the fragment pauses, not when
        // it is destroyed.
        return bindUntilEvent(FragmentEvent.PAUSE);
    }

    @Override
    public void showFiles(CloudFilesResponse cloudFilesResponse) {

        // Each call wraps the presenter's adapter in a new AnimationAdapter. setFirstOnly(true)
        // animates a row only the first time it appears, using a 1000 ms overshoot with tension
        // 0.5.
        AnimationAdapter animationAdapter = new AnimationAdapter(((CloudFilesPresenter) presenter).getAdapter());
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(1000);
        animationAdapter.setInterpolator(new OvershootInterpolator(.5f));
        listView.getRecyclerView().setAdapter(animationAdapter);

    }

    @Override
    public void setCurrentPage(int currentPage) {

        // Each call replaces the layout manager with a new vertical, non-reversed
        // LinearLayoutManager and swaps the item decoration.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        if (itemDecoration != null) {
            listView.getRecyclerView().removeItemDecoration(itemDecoration);
        }

        itemDecoration = new SpaceItemDecoration(0, 0, ScreenUtils.dp2px(getContext(), 0), ScreenUtils.dp2px(getContext(), 0));
        listView.getRecyclerView().addItemDecoration(itemDecoration);

        listView.getRecyclerView().setLayoutManager(layoutManager);

    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    @Override
    public void setCurrentPath(String path) {

        // The old breadcrumb is cleared first, because every segment is re-added below.
        pathLayout.removeAllViews();
        String[] paths;
        // In Java, "/".split("/") returns an empty array because trailing empty strings are
        // dropped, so the root path is replaced by a single empty segment that becomes the root
        // item.
        if(File.separator.equalsIgnoreCase(path)){
            paths = new String[1];
            paths[0] = "";
        }else {
             // For example, "/Docs/A" splits into ["", "Docs", "A"], and the leading empty string
             // stands for the root.
             paths = path.split(File.separator);
        }

        for (int i = 0; i < paths.length; i++) {
            String name = paths[i];
            //将路径项加到路径列表中
            View pathItem = LayoutInflater.from(getContext()).inflate(R.layout.layout_folder_path_item, null);
            TextView nameTv = (TextView) pathItem.findViewById(R.id.name);

            // Tracing "/Docs/A": i=0 sets currentPath to "/" with the cloud label, i=1 gives
            // "/Docs/", and i=2 gives "/Docs/A/". Each item's tag is the path up to and including
            // that item.
            if (TextUtils.isEmpty(name) && i == 0) {
                //根目录
                currentPath = File.separator;
                nameTv.setText(getString(R.string.explore_cloud));
            } else if (!TextUtils.isEmpty(name) || i != paths.length - 1) {
                currentPath += (name + File.separator);
                nameTv.setText(name);
            }
            // onPathItemClick reads this tag back to open the folder this item stands for.
            pathItem.setTag(currentPath);
            pathItem.setClickable(true);
            pathItem.setOnClickListener(v -> {
                onPathItemClick(pathItem, v);
            });

            pathLayout.addView(pathItem);
        }

        // The last item is the current folder. It is made bold, and requestChildFocus scrolls the
        // horizontal bar so that it is visible.
        View lastChild = pathLayout.getChildAt(pathLayout.getChildCount() - 1);
        TextView nameTv = (TextView) lastChild.findViewById(R.id.name);
        nameTv.setTypeface(nameTv.getTypeface(), Typeface.BOLD);
        pathScrollView.requestChildFocus(lastChild, lastChild);
    }

    private void onPathItemClick(View pathItem, View view) {
        // The tag is an accumulated path such as "/Docs/", as set in setCurrentPath.
        String path = (String) pathItem.getTag();

        if (presenter != null) {
            ((CloudFilesPresenter) presenter).openPath(path);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Both stubs first take the same visibility. When refreshing, exactly one is then switched
        // on: the path stub if the login has not expired, otherwise the file stub with its
        // register links. When not refreshing, both stay hidden.
        fileNullViewStub.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        pathNullViewStub.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing){
            if(!AppPrefs.isLoginExpired()) {
                pathNullViewStub.setVisibility(View.VISIBLE);
                fileNullViewStub.setVisibility(View.GONE);
            }else {
                pathNullViewStub.setVisibility(View.GONE);
                fileNullViewStub.setVisibility(View.VISIBLE);
                // The stub visibility has already changed at this point; only the lookups inside
                // the inflated stub need a view.
                if (getView() == null) {
                    return;
                }
                registerView = (TextView)getView().findViewById(R.id.tv_kdanfile_register) ;
                reRegisterView = (TextView)getView().findViewById(R.id.tv_kdanfile_re_register) ;
                registerView.setVisibility(View.VISIBLE);
                reRegisterView.setVisibility(View.VISIBLE);
                registerView.setOnClickListener(this);
            }
        }
    }

    /**
     * Remembers the row being renamed until the dialog's result reaches onActivityResult.
     */
    private int position;
    @Override
    public void setPathAndPage(String path,int position) {
        // Passes the current name under "name". Request code 257 is the one matched in
        // onActivityResult.
        Intent intent = new Intent(getActivity(), DialogRenameActivity.class);
        intent.putExtra("name", path);
        this.position = position;
        startActivityForResult(intent, 257);
    }

    @Override
    public void onLoadReset() {

        // Acts as "go up one level" when more than one breadcrumb exists. For example, "/Docs/A/"
        // drops its trailing separator to become "/Docs/A", then is cut at the last "/" to give
        // "/Docs".
        if(pathLayout!= null && pathLayout.getChildCount() >1) {
            String substring = currentPath.substring(0, currentPath.length() - 1);
            String fileParent = substring.substring(0, substring.lastIndexOf("/"));
            ((CloudFilesPresenter) presenter).openPath(fileParent);
        }else {
            // At the root, back handling goes to a BackPressedManager keyed by this class.
            // onFirstPress shows a hint toast, and onSecondPress moves the task to the background
            // instead of finishing it.
            BackPressedManager backPressedManager = BackPressedManager.getInstance(getClass(), BackPressedManager.Mode.BACK, new BackPressedManager.BackCallback() {
                @Override
                public void onFirstPress() {
                    ToastUtils.showToast(getActivity(), R.string.back_tishi);
                }

                @Override
                public void onSecondPress() {
                    if (getActivity() != null) {
                        getActivity().moveTaskToBack(true);
                    }
                }
            });
            backPressedManager.onBackPressed(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached from the register link inside the expired-login empty state.
            case R.id.tv_kdanfile_register:
                Intent registerIntent = new Intent(getContext(), RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.btn_refresh:
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are handled; a cancelled rename dialog leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                    // The new name comes back under "result" and is applied together with the row
                    // position saved in setPathAndPage.
                    String result = data.getStringExtra("result");
                    ((CloudFilesPresenter) presenter).filterFiles(result,position);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name",result);
                    break;
            }
        }

    }

    public void openTaskManagement() {
        // Opens task management while the login has not expired, and the login screen otherwise.
        Intent intent = new Intent( getActivity(), !AppPrefs.isLoginExpired() ? TaskManagementActivity.class : LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items are not duplicated. The cloud menu is inflated only
        // while no child fragment is on the back stack.
        menu.clear();
        if(getChildFragmentManager().getBackStackEntryCount() == 0) {
            inflater.inflate(R.menu.menu_km_cloud, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_document_manage:
                //文件操作管理
                openTaskManagement();
                break;
            case R.id.menu_document_search:
                //文件搜索
                ((CloudFilesPresenter) presenter).postSearchResult();
                break;
                default:
                    break;
        }
        // Every item, whether handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Events with no tag are ignored.
        if (messageEvent == null || TextUtils.isEmpty(messageEvent.getTag())) {
            return;
        }

        String tag = messageEvent.getTag();

        // The payload is cast and unboxed, so it must be a non-null Boolean. True reopens the root
        // through the presenter. False resets the breadcrumb to the root, clears the adapter with
        // an empty response and shows the empty state.
        if ("refreshCloud".equalsIgnoreCase(tag)) {
            boolean isPdfReader = (boolean) messageEvent.getEvent();
            if(presenter != null){
                if (isPdfReader) {
                    currentPath = File.separator;
                    ((CloudFilesPresenter) presenter).openPath(currentPath);
                } else {

                    currentPath = File.separator;
                    // With "/", the split yields a single empty segment, so the breadcrumb shows
                    // only the root item and currentPath stays "/".
                    setCurrentPath(currentPath);
                    ((CloudFilesPresenter) presenter).getAdapter().setResponse(new CloudFilesResponse());
                    setRefreshing(true);
                }
            }
        } else if ("CONCERT_DIRECTORY".equalsIgnoreCase(tag)) {
            boolean isPdfReader = (boolean) messageEvent.getEvent();
            if(presenter != null){
                // The Boolean payload chooses the folder: true opens "/OCR" and false opens
                // "/Converted".
                String path = isPdfReader ? "/OCR" : "/Converted";
                ((CloudFilesPresenter) presenter).openPath(path);
            }
        } else {
            // Any other tag is handed to the presenter.
            if(presenter != null){
                ((CloudFilesPresenter) presenter).onMessageEvent(messageEvent);
            }
        }

    }

}
