/*
 * Fills the format-convert screen with a two-type list. The first part is a single header item
 * built in initData. The rest is up to 10 successful non-OCR tasks fetched by loadFormats. items
 * keeps the header list, and each successful load clears the adapter and adds the header and then
 * the tasks, so the header stays first.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.ConvertTaskBean;
import com.briribex.pdfreader.screen.home.presenter.ConvertTaskManager;
import com.briribex.pdfreader.screen.home.view.activity.FormatConvertActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.holder.FormatConvertHeaderMultiHolder;
import com.briribex.pdfreader.screen.home.view.holder.FormatConvertListMultiHolder;
import com.briribex.pdfreader.screen.home.view.multitype.FormatConvertListType;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.HolderData;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;

public class FormatConvertPresenter extends BasePresenter<FormatConvertActivity> {

    private ActivityItemBinder adapter;
    private ConvertTaskManager model;
    private List<MultiType> items;

    public FormatConvertPresenter() {
    }

    @Override
    public void initData() {
        model = new ConvertTaskManager();
        adapter = new ActivityItemBinder(getView());

        // Type A rows use the header holder and type B rows use the task-list holder. The tagging
        // done by setMultiTypeListA and setMultiTypeListB must match these registrations.
        adapter.registerTypeA(new HolderData(FormatConvertHeaderMultiHolder.class, R.layout.format_convert_item_head));
        adapter.registerTypeB(new HolderData<>(FormatConvertListMultiHolder.class, R.layout.format_convert_item_list));
        getView().setAdapter(adapter);

        items = new ArrayList<>();
        items.add(new MultiType());
        // items is reassigned to the tagged list that setMultiTypeListA returns, and that list is
        // what later reloads re-add.
        items = MultiType.setMultiTypeListA(items);
        adapter.addItems(items).notifyDataSetChanged();

        loadFormats();
    }

    public void loadFormats() {
        Observable.just(model)
                .filter(convertTaskManager -> model != null && isViewAttached())
                .flatMap(convertTaskManager -> convertTaskManager.getTaskList(1, "success", 10, false))
                .observeOn(Schedulers.io())
                .map(o -> {
                    List<FormatConvertListType> type = new ArrayList<>();
                    List<ConvertTaskBean> task = (List<ConvertTaskBean>) o;
                    for (ConvertTaskBean bean : task) type.add(new FormatConvertListType(bean));
                    return MultiType.setMultiTypeListB(type);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(o -> isViewAttached() && adapter != null)
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(disposable -> getView().setRefreshing(true))
                .subscribe(new BaseResponseSubscriber<List<FormatConvertListType>>(mContext) {
                    @Override
                    protected void onSuccess(List<FormatConvertListType> object) {
                        // Clearing first keeps reloads from duplicating rows. Re-adding items puts
                        // the single header back at the top.
                        adapter.clearItems();
                        adapter.addItems(items).addItems(object).notifyDataSetChanged();
                    }

                    @Override
                    protected void markFinished() {
                        super.markFinished();
                        getView().setRefreshing(false);
                    }
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        model = null;
    }
}
