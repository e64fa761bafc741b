/*
 * Builds and refreshes the split screen's list. initData registers a header holder type and a
 * file-item holder type on the adapter, seeds one header entry and then calls loadSplitList.
 * loadSplitList queries the local files on an io thread and wraps each one in a SplitListType.
 * Back on the main thread, it replaces the adapter contents with the saved header list followed by
 * the file entries. The refresh indicator is switched on when the subscription starts and off when
 * it completes.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.PdfSplitInfo;
import com.briribex.pdfreader.screen.home.view.activity.PdfSplitActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.holder.FormatConvertHeaderMultiHolder;
import com.briribex.pdfreader.screen.home.view.holder.PdfSplitListMuliHolder;
import com.briribex.pdfreader.screen.home.view.multitype.SplitListType;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.HolderData;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import briribex.kmdatacenter.api.request.GuardedSubscriber;

public class PdfSplitPresenter extends BasePresenter<PdfSplitActivity> {


    private ActivityItemBinder adapter;

    /**
     * Header entries built once in initData and re-added at the front of the adapter on every
     * reload.
     */
    private  List<MultiType> multiTypeList;

    @Override
    public void initData() {
        adapter = new ActivityItemBinder(getView());
        adapter.registerTypeA(new HolderData(FormatConvertHeaderMultiHolder.class, R.layout.split_item_head));

        adapter.registerTypeB(new HolderData<>(PdfSplitListMuliHolder.class, R.layout.pdf_split_item_list));
        getView().setAdapter(adapter);

        multiTypeList = new ArrayList<>();
        MultiType multiType = new MultiType();
        multiTypeList.add(multiType);
        // The returned list, not the seeded one, is kept as the header list that every reload puts
        // first.
        multiTypeList = MultiType.setMultiTypeListA(multiTypeList);
        adapter.addItems(multiTypeList).notifyDataSetChanged();

        loadSplitList();
    }

    /**
     * 分割列表查询
     */
    public void loadSplitList(){
        // buildSplitList never reads this PdfSplitInfo; it only starts the chain so that map runs
        // on the io scheduler.
        io.reactivex.Observable.just(new PdfSplitInfo())
                .map(info -> buildSplitList(info))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(s -> isViewReady(s))
                .compose(getView().bindToLifecycle())// 自动失效
                .doOnSubscribe(disposable -> showLoading(disposable))
                .subscribe(new GuardedSubscriber<List<SplitListType>>(){

                    @Override
                    public void onItem(List<SplitListType> splitListTypes) {

                        super.onItem(splitListTypes);

                        // Clearing first and then re-adding the header keeps repeated loads from
                        // stacking duplicate entries.
                        adapter.clearItems();
                        adapter.addItems(multiTypeList).addItems(splitListTypes).notifyDataSetChanged();
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        getView().setRefreshing(false);
                    }

                });
    }

    private static List<SplitListType> buildSplitList(PdfSplitInfo info) throws Exception {
        List<SplitListType> splitListTypes = new ArrayList<>();
        // Local files are re-queried for the loop bound and again for each element, so index i
        // relies on every query returning the same list in the same order.
        for (int i  = 0; i < PdfSplitInfo.queryLocalFile().size(); i ++){
            SplitListType type = new SplitListType(PdfSplitInfo.queryLocalFile().get(i));
            splitListTypes.add(type);
        }


        List<SplitListType> setMultiTypeList = MultiType.setMultiTypeListB(splitListTypes);

        return  setMultiTypeList;
    }

    /**
     * 检查数据
     */
    private boolean isViewReady(List s) throws Exception{
        // 是否绑定View
        if (!isViewAttached()) {
            return false;
        }
        // 适配器是否正常
        if (adapter == null) {
            return false;
        }
        return true;
    }


    /**
     * 显示加载动画
     */
    private void showLoading(Disposable disposable) throws Exception {
        getView().setRefreshing(true);
    }


}
