/*
 * Shows the user's cloud files in a pull-to-refresh list, with a breadcrumb bar of folder levels
 * above it. A CloudFilesPresenter, made by createCloudPresenter, does the loading and selection
 * work, and the fragment casts its presenter to that type wherever it calls it. showFolder,
 * showCloudFiles, showEmptyState and the loading methods are the public ways to update the screen.
 * The open folder is kept in currentPath: showFolder builds it and onLoadReset reads it to find
 * the parent folder. selectMode mirrors the select-all toggle and is reset whenever the folder
 * changes. Bus events with a tag go to the presenter between onCreate and onDestroy.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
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
import com.briribex.pdfreader.app.callback.ValueListener;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.contract.CloudFilesContract;
import com.briribex.pdfreader.screen.home.presenter2.CloudFilesPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.utils.SpaceItemDecoration;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.briribex.pdfreader.widget.recyclerview.adapter.AnimationAdapter;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.io.File;
import java.util.List;

import briribex.kmdatacenter.bean.response.CloudFilesResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudFileFragment extends MvpFragment implements
        CloudFilesContract.CloudFilesPresenter {

    private TextView selectPdfTextView;
    private PullLoadMoreRecyclerView recyclerView;
    private ViewStub kdanfileNullViewStub;
    public ViewStub emptyViewStub;
    private HorizontalScrollView pathScrollView;
    private LinearLayout pathLayout;
    private TextView registerTextView;
    private TextView reRegisterTextView;
    public SpaceItemDecoration itemDecoration;

    /**
     * Select-all state, flipped locally and passed to the presenter, so it has to go back to false
     * wherever the presenter's selection is cleared.
     */
    private boolean selectMode;
    /**
     * Open folder, ending with the separator, e.g. "/a/b/"; rebuilt by showFolder and read by
     * onLoadReset to work out the parent folder.
     */
    private String currentPath = "";

    /**
     * Set only when the host is ChooseFilesActivity; under any other host it stays null.
     */
    public ValueListener<List<LocalFileBean>> fileListCallback;

    @Override
    protected BasePresenter loadDataIfVisible() {
        // Hands the base class a new presenter from the overridable factory below.
        return createCloudPresenter();
    }

    /**
     * Protected so a subclass can supply its own CloudFilesPresenter; the rest of the fragment
     * casts to this type.
     */
    protected CloudFilesPresenter createCloudPresenter() {
        return new CloudFilesPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChooseFilesActivity) {
            fileListCallback = (ValueListener<List<LocalFileBean>>) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onMessageEvent receives bus events for
        // the fragment's whole life.
        EventBusHelper.getInstance().register(CloudFileFragment.this);
        setHasOptionsMenu(true);
    }

    @Override
    public void initView() {
        kdanfileNullViewStub = (ViewStub) getView().findViewById(R.id.kdanfile_null_viewstub);
        emptyViewStub = (ViewStub) getView().findViewById(R.id.document_path_null_viewstub);
        pathScrollView = (HorizontalScrollView) getView().findViewById(R.id.id_layout_path_enter_hz);
        pathLayout = (LinearLayout) getView().findViewById(R.id.id_layout_path_enter_ll);
        selectPdfTextView = (TextView) getView().findViewById(R.id.choose_17Pdf_tv_pdf_select);
        recyclerView = (PullLoadMoreRecyclerView) getView().findViewById(R.id.id_layout_recyclerview);

        // Starts in the empty state until files arrive; making a ViewStub visible also inflates
        // its layout.
        showEmptyState(true);
        selectPdfTextView.setOnClickListener(this::onSelectPdfClick);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        // Pull-down and scroll-to-end are passed to the presenter; both do nothing while no
        // presenter exists.
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {

            @Override
            public void onRefresh() {
                if (presenter != null) {
                    ((CloudFilesPresenter) presenter).refresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    ((CloudFilesPresenter) presenter).loadNextPage();
                }
            }
        });
        // Moves the refresh spinner's end position 48 dp down, converted to pixels for this
        // screen's density.
        recyclerView.getSwipeRefreshLayout().setProgressViewOffset(
                false, 0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
                                .getDisplayMetrics()));

        hideLoading();
    }

    /**
     * Each tap flips selectMode and passes the new value, so taps alternate between selecting all
     * and clearing.
     */
    private void onSelectPdfClick(View v) {
        selectMode = !selectMode;
        ((CloudFilesPresenter) presenter).selectAll(selectMode);
    }

    @Override
    public void showLoading() {
        if (recyclerView != null) {
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (recyclerView != null) {
            recyclerView.stopRefresh();
        }
    }

    public void setSelectPdfText(String text) {
        selectPdfTextView.setText(text);
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    public void showCloudFiles(final CloudFilesResponse response) {
        // Wraps the presenter's adapter so rows animate in over 1000 ms with a mild overshoot
        // (tension 0.5); each call sets a new wrapper on the list.
        AnimationAdapter animAdapter = new AnimationAdapter(((CloudFilesPresenter) presenter).getAdapter());
        animAdapter.setFirstOnly(true);
        animAdapter.setDuration(1000);
        animAdapter.setInterpolator(new OvershootInterpolator(.5f));
        recyclerView.getRecyclerView().setAdapter(animAdapter);
    }

    public void setupRecyclerView(int currentOrientation) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false);

        // Removing the old decoration first keeps repeated calls from stacking the 3 dp spacing.
        if (itemDecoration != null) {
            recyclerView.getRecyclerView().removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpaceItemDecoration(0, 0,
                ScreenUtils.dpToPx(getContext(), 3), ScreenUtils.dpToPx(getContext(), 3));
        recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
    }

    // Rebuilds the breadcrumb bar, one clickable item per path segment
    @Override
    public void showFolder(String prefix) {
        pathLayout.removeAllViews();
        // The bare separator becomes a single empty segment, i.e. only the root item; otherwise
        // split drops trailing empty parts, so "/a/b/" gives "", "a", "b".
        String[] split = !File.separator.equalsIgnoreCase(prefix) ? prefix.split(File.separator) : new String[]{""};
        for (int i = 0; i < split.length; i++) {
            String name = split[i];
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_folder_path_item, null);
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            // An empty first segment resets currentPath to the separator and labels the root item;
            // "/a/b/" then builds "/a/" and "/a/b/". If the first segment is not empty, segments
            // are added to whatever currentPath already held.
            if (TextUtils.isEmpty(name) && i == 0) {
                currentPath = File.separator;
                nameTextView.setText(getString(R.string.explore_cloud));
            } else if (!TextUtils.isEmpty(name) || i != split.length - 1) {
                currentPath += name + File.separator;
                nameTextView.setText(name);
            }

            // The tag keeps a copy of currentPath as it stands at this segment, so each item holds
            // the path up to itself even though currentPath keeps growing.
            view.setTag(currentPath);
            view.setClickable(true);
            view.setOnClickListener(v -> onPathItemClick(view, v));
            pathLayout.addView(view);
        }

        // The last item is the open folder: it is made bold and scrolled into view.
        View tmp = pathLayout.getChildAt(pathLayout.getChildCount() - 1);
        TextView nameView = (TextView) tmp.findViewById(R.id.name);
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);

        pathScrollView.requestChildFocus(tmp, tmp);
    }

    private void onPathItemClick(View view, View v) {
        // Clears the selection and resets selectMode before loading the tapped folder, so a
        // selection never carries over to another folder.
        String targetPath = (String) view.getTag();
        if (presenter != null) {
            ((CloudFilesPresenter) presenter).clearSelection();
            selectMode = false;
        }
        ((CloudFilesPresenter) presenter).search(targetPath);
    }

    public void showEmptyState(boolean empty) {
        // Both stubs first follow the flag; when empty, exactly one is then chosen by login state,
        // and when not empty both stay hidden.
        kdanfileNullViewStub.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyViewStub.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // Signed in: show the empty-folder stub and hide its summary text. Login expired: show
            // the other stub with both register links. The findViewById calls only find these
            // views once the stub has been inflated by being made visible.
            if (!AppPrefs.isLoginExpired()) {
                emptyViewStub.setVisibility(View.VISIBLE);
                kdanfileNullViewStub.setVisibility(View.GONE);
                TextView messageTextView = (TextView) getView().findViewById(R.id.document_path_tv_summary_content);
                if (messageTextView != null) {
                    messageTextView.setVisibility(View.GONE);
                }
            } else {
                emptyViewStub.setVisibility(View.GONE);
                kdanfileNullViewStub.setVisibility(View.VISIBLE);
                registerTextView = (TextView) getView().findViewById(R.id.tv_kdanfile_register);
                reRegisterTextView = (TextView) getView().findViewById(R.id.tv_kdanfile_re_register);
                registerTextView.setVisibility(View.VISIBLE);
                reRegisterTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared on each call, and the search menu is added only while no child
        // fragment is on the back stack.
        menu.clear();
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            inflater.inflate(R.menu.menu_choose_file, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter handles search; the item still goes to super, and its result is returned.
        if (item.getItemId() == R.id.menu_document_search) {
            ((CloudFilesPresenter) presenter).postSearchEvent();
        }
        return super.onOptionsItemSelected(item);
    }

    // Goes up one folder level, or closes the screen when already at the root
    @Override
    public void onLoadReset() {
        // More than one breadcrumb item means a folder below the root is open. E.g. "/a/b/" drops
        // its last character to "/a/b", then is cut at the last slash to "/a", which is searched;
        // "/a/" gives "". At the root the host activity is finished.
        if (pathLayout != null && pathLayout.getChildCount() > 1) {
            String cdir = currentPath.substring(0, currentPath.length() - 1);
            cdir = cdir.substring(0, cdir.lastIndexOf("/"));
            ((CloudFilesPresenter) presenter).search(cdir);
            ((CloudFilesPresenter) presenter).clearSelection();
            selectMode = false;

        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBusHelper.getInstance().unregister(CloudFileFragment.this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Runs on the main thread; only events with a non-empty tag are passed on, and none while
        // no presenter exists.
        if (event != null && !TextUtils.isEmpty(event.getTag())) {
            if (presenter != null) {
                ((CloudFilesPresenter) presenter).onMessage(event);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_km_cloud_file;
    }
}
