/*
 * Builds and rebuilds the home screen list for a HomeFragment. Data comes from a
 * HomeAdvertisementProvider: converter/scan items, banner items, recently opened items and two
 * advertisement lists. Each list is passed through a MultiType helper and then added in a fixed
 * order to a freshly built HomeAdapter. initData shows the provider's current data at once and,
 * when online, starts three Rx requests. Their success handlers store results in the provider (the
 * ads also in AdvertisementDao) and rebuild the list through refreshItems. The item-list fields
 * and adapter are shared by refreshItems, refreshRecentlyOpen and bindAdapter, while detachView
 * nulls the provider so later requests and refreshes do nothing.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.AdvertisementDao;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.model.Advertisement;
import com.briribex.pdfreader.screen.home.presenter.HomeAdvertisementProvider;
import com.briribex.pdfreader.screen.home.view.adapter.HomeAdapter;
import com.briribex.pdfreader.screen.home.view.fragment.HomeFragment;
import com.briribex.pdfreader.screen.home.view.holder.AdvertisementMultiHolder;
import com.briribex.pdfreader.screen.home.view.holder.ConverterAndScanHolder;
import com.briribex.pdfreader.screen.home.view.holder.HomeBannerMultiHolder;
import com.briribex.pdfreader.screen.home.view.holder.PulsLoginMultiHolder;
import com.briribex.pdfreader.screen.home.view.holder.RecentlyOpenMultiHolder;
import com.briribex.pdfreader.screen.home.view.multitype.AdvertisementType;
import com.briribex.pdfreader.screen.home.view.multitype.ConverterAndScanType;
import com.briribex.pdfreader.screen.home.view.multitype.HomeBannerType;
import com.briribex.pdfreader.screen.home.view.multitype.RecentlyOpenType;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.HolderData;
import com.briribex.pdfreader.widget.recyclerview.multitype.bean.MultiType;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;
import briribex.kmdatacenter.bean.response.HomeBannerResponse;
import briribex.kmdatacenter.util.NetworkUtils;

/**
 * HomePresenter MVP2
 *
 */

public class HomePresenter extends BasePresenter<HomeFragment> {

    /**
     * Written by refreshItems and refreshRecentlyOpen and read by bindAdapter; each rebuild
     * replaces the list reference rather than editing it.
     */
    private List<ConverterAndScanType> converterAndScanTypes;
    private List<HomeBannerType> homeBannerTypes;
    private List<RecentlyOpenType> recentlyOpenTypes;
    private List<AdvertisementType> advertisementTypes;
    private List<AdvertisementType> secondaryAdvertisementTypes;
    /**
     * Replaced by a new HomeAdapter on every rebuild; while it is still null (no refreshItems has
     * run with a view attached), refreshRecentlyOpen returns without doing anything.
     */
    private HomeAdapter adapter;
    /**
     * Created in initData and set to null in detachView; the load methods, their filters and
     * refreshRecentlyOpen all treat null as "stop".
     */
    private HomeAdvertisementProvider homeRepository;

    @Override
    public void initData() {
        // Created only when absent, so calling initData again keeps any banners or ads the
        // provider already holds.
        if (homeRepository == null) {
            homeRepository = new HomeAdvertisementProvider();
        }
        // First rebuild uses whatever the provider holds before any network reply, so the list
        // appears without waiting for the requests.
        refreshItems();
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // The three requests run asynchronously; each successful reply calls refreshItems
            // again, so the list can be rebuilt up to three more times after this.
            loadSketchpadAd();
            loadWelikeAd();
            loadHomeBanner();
        } else {
            // Offline path rebuilds a second time from the same provider data; no network request
            // is made.
            refreshItems();
        }
    }

    /**
     * 依據各種條件 更新各項Type 與資料綁定
     */
    public synchronized void refreshItems() {
        // Without an attached view there is no activity to build the adapter with, so all fields
        // keep the values of the previous rebuild.
        if (!isViewAttached()) {
            return;
        }

        getView().stopRefreshLater();
        // A fresh adapter on every call means bindAdapter fills an adapter that holds only this
        // rebuild's items.
        adapter = new HomeAdapter(getView().getActivity());
        // One holder class and layout per item kind; both advertisement slots share
        // AdvertisementMultiHolder and the same layout.
        adapter.registerConverterAndScanHolder(new HolderData(ConverterAndScanHolder.class, R.layout.home_item_recycler))
                .registerHomeBannerHolder(new HolderData<>(HomeBannerMultiHolder.class, R.layout.home_item_banner))
                .registerRecentlyOpenHolder(new HolderData<>(RecentlyOpenMultiHolder.class,
                        R.layout.home_item_recently_open))
                .registerPulsLoginHolder(new HolderData<>(PulsLoginMultiHolder.class, R.layout.home_item_puls_login))
                .registerAdvertisementHolder(new HolderData<>(AdvertisementMultiHolder.class, R.layout.home_item_advertisement))
                .registerSecondaryAdvertisementHolder(new HolderData<>(AdvertisementMultiHolder.class, R.layout.home_item_advertisement));

        // Contents reflect what the provider holds at this moment, including data stored by the
        // success handlers further down.
        converterAndScanTypes = homeRepository.getConverterItems(mContext);
        homeBannerTypes = homeRepository.getBannerItems();
        recentlyOpenTypes = homeRepository.getRecentlyOpenItems();

        // Each kind goes through its own MultiType helper (A, B, C, E, F), all with the same
        // argument 12, and the returned list replaces the field.
        converterAndScanTypes = MultiType.setMultiTypeListA(converterAndScanTypes,
                12);
        homeBannerTypes = MultiType.setMultiTypeListB(homeBannerTypes,
                12);
        recentlyOpenTypes = MultiType.setMultiTypeListC(recentlyOpenTypes,
                12);

        advertisementTypes = homeRepository.getSketchpiAds(mContext);
        secondaryAdvertisementTypes = homeRepository.getWelikeAds(mContext);
        advertisementTypes = MultiType.setMultiTypeListE(advertisementTypes,
                12);
        secondaryAdvertisementTypes = MultiType.setMultiTypeListF(secondaryAdvertisementTypes,
                12);

        bindAdapter();
    }

    private void bindAdapter() {
        // Guards calls made before any adapter exists.
        if (adapter == null) {
            return;
        }
        // Converter and recently-open lists are added without a null check, unlike the banner and
        // both ad lists.
        adapter.addItems(converterAndScanTypes);
        // Banner row is shown only if the list is non-null, its first element has attributes and
        // the network is available now; a non-null but empty list reaching this check makes get(0)
        // throw IndexOutOfBoundsException.
        if (homeBannerTypes != null && homeBannerTypes.get(0).attributes.size() != 0
                && NetworkUtils.isNetworkAvailable(mContext)) {
            adapter.addItems(homeBannerTypes);
        }
        //在此處先放最近開啟入口
        adapter.addItems(recentlyOpenTypes);

        if (advertisementTypes != null) {
            adapter.addItems(advertisementTypes);
        }

        if (secondaryAdvertisementTypes != null) {
            adapter.addItems(secondaryAdvertisementTypes);
        }

        // The adapter is handed to the view only while attached, but notifyDataSetChanged runs
        // either way.
        if (isViewAttached()) {
            getView().setRecyclerAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the adapter but re-reads only the recently-open and both ad lists; converter and
     * banner items reuse the lists from the last refreshItems. Unlike refreshItems, it does not
     * call stopRefreshLater.
     */
    public void refreshRecentlyOpen() {
        if (adapter == null || !isViewAttached() || homeRepository == null) {
            return;
        }
        adapter = new HomeAdapter(getView().getActivity());
        adapter.registerConverterAndScanHolder(new HolderData(ConverterAndScanHolder.class, R.layout.home_item_recycler))
                .registerHomeBannerHolder(new HolderData<>(HomeBannerMultiHolder.class, R.layout.home_item_banner))
                .registerRecentlyOpenHolder(new HolderData<>(RecentlyOpenMultiHolder.class,
                        R.layout.home_item_recently_open))
                .registerPulsLoginHolder(new HolderData<>(PulsLoginMultiHolder.class, R.layout.home_item_puls_login))
                .registerAdvertisementHolder(new HolderData<>(AdvertisementMultiHolder.class, R.layout.home_item_advertisement))
                .registerSecondaryAdvertisementHolder(new HolderData<>(AdvertisementMultiHolder.class, R.layout.home_item_advertisement));

        recentlyOpenTypes = homeRepository.getRecentlyOpenItems();
        recentlyOpenTypes = MultiType.setMultiTypeListC(recentlyOpenTypes,
                12);

        advertisementTypes = homeRepository.getSketchpiAds(mContext);
        secondaryAdvertisementTypes = homeRepository.getWelikeAds(mContext);
        advertisementTypes = MultiType.setMultiTypeListE(advertisementTypes,
                12);
        secondaryAdvertisementTypes = MultiType.setMultiTypeListF(secondaryAdvertisementTypes,
                12);

        bindAdapter();
    }

    public void loadHomeBanner() {
        if (isViewAttached() && homeRepository != null) {
            // throttleFirst lets the first reply through and drops further ones from this stream
            // for five minutes; replies are then moved to the main thread, dropped by the filter
            // once the view or provider is gone, and tied to the fragment lifecycle by
            // bindToLifecycle.
            homeRepository.requestHomeBanner("home_banner_ads")
                    .throttleFirst(5, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(response -> {
                        return canLoadBanner(response);
                    })
                    .compose(getView().bindToLifecycle())
                    .subscribe(new BaseResponseSubscriber<BaseResponse<HomeBannerResponse>>(
                            mContext) {
                        @Override
                        protected void onSuccess(
                                BaseResponse<HomeBannerResponse> response) {
                            // Code string is parsed and integer-divided by 100, so 200 to 299
                            // pass; for example "204" gives 2 and "304" gives 3. A non-2xx banner
                            // reply changes nothing, and a non-numeric code throws
                            // NumberFormatException.
                            if (Integer.parseInt(response.getCode()) / 100 == 2) {
                                homeRepository.setBanners(response.getData().getAdvertisements());
                                refreshItems();
                            }
                        }

                        @Override
                        protected void markFinished() {
                            // Besides the base class bookkeeping, stops the refresh indicator
                            // whatever the outcome.
                            super.markFinished();
                            if (isViewAttached()) {
                                getView().stopRefreshLater();
                            }
                        }
                    });
        }
    }

    /**
     * The response is not inspected; the throws clause fits the RxJava Predicate that the filter
     * lambda implements.
     */
    private boolean canLoadBanner(BaseResponse response) throws Exception {

        return isViewAttached() && homeRepository != null;
    }

    public void loadSketchpadAd() {
        if (isViewAttached() && homeRepository != null) {
            // Same pipeline as the banner request, keyed by the sketchpi slug.
            homeRepository.requestAdvertisement("17pdf_reader_sketchpi")
                    .throttleFirst(5, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(response -> {
                        return canLoadSketchpadAd(response);
                    })
                    .compose(getView().bindToLifecycle())
                    .subscribe(
                            new BaseResponseSubscriber<BaseResponse<AdvertisementResponse>>(
                                    mContext) {
                                @Override
                                protected void onSuccess(
                                        BaseResponse<AdvertisementResponse> response) {
                                    // A non-2xx reply rebuilds the list from existing data and
                                    // leaves the stored row for this slug untouched.
                                    if (Integer.parseInt(response.getCode()) / 100 != 2) {
                                        refreshItems();
                                        return;
                                    }
                                    AdvertisementResponse data = response.getData();
                                    if (data.getAttributes() != null) {

                                        AdvertisementResponse.AttributesBean attributes
                                                = data.getAttributes();
                                        // The attributes go to the provider, then are copied into
                                        // an Advertisement row keyed by the slug, taking the jpg
                                        // image URL.
                                        homeRepository.setSketchpiAd(attributes);
                                        Advertisement advertisement = new Advertisement();
                                        advertisement.setSlug("17pdf_reader_sketchpi");
                                        advertisement.setDescription(attributes.getDescription());
                                        advertisement.setDimension(attributes.getDimension());
                                        advertisement.setImage_url(
                                                attributes.getImage_urls().getJpg());
                                        advertisement.setLink_text(attributes.getLink_text());
                                        advertisement.setTitle(attributes.getTitle());
                                        advertisement.setLink_url(attributes.getLink_url());
                                        // Deleting first leaves no row for this slug, so the row
                                        // saved next is the one just built.
                                        AdvertisementDao.deleteBySlug("17pdf_reader_sketchpi");
                                        AdvertisementDao.saveIfUnsaved(advertisement);
                                        if (response != null) {
                                            refreshItems();
                                        }
                                    } else {
                                        // A reply without attributes removes the stored row for
                                        // this slug; what the provider was given earlier by
                                        // setSketchpiAd is left as it was.
                                        AdvertisementDao.deleteBySlug("17pdf_reader_sketchpi");
                                        refreshItems();
                                    }
                                }

                                @Override
                                protected void markFinished() {
                                    super.markFinished();
                                    if (isViewAttached()) {
                                        getView().stopRefreshLater();
                                    }
                                }
                            });
        }
    }

    private boolean canLoadSketchpadAd(BaseResponse response) throws Exception {
        return isViewAttached() && homeRepository != null;
    }

    public void loadWelikeAd() {
        if (isViewAttached() && homeRepository != null) {
            // Here observeOn comes before throttleFirst, so the five-minute window is measured
            // after the switch to the main thread; otherwise it matches loadSketchpadAd.
            homeRepository.requestAdvertisement("17pdf_reader_welike")
                    .observeOn(AndroidSchedulers.mainThread())
                    .throttleFirst(5, TimeUnit.MINUTES)
                    .filter(response -> {
                        return canLoadWelikeAd(response);
                    })
                    .compose(getView().bindToLifecycle())
                    .subscribe(
                            new BaseResponseSubscriber<BaseResponse<AdvertisementResponse>>(
                                    mContext) {
                                @Override
                                protected void onSuccess(
                                        BaseResponse<AdvertisementResponse> response) {
                                    if (Integer.parseInt(response.getCode()) / 100 != 2) {
                                        refreshItems();
                                        return;
                                    }
                                    AdvertisementResponse data = response.getData();
                                    if (data.getAttributes() != null) {
                                        AdvertisementResponse.AttributesBean attributes
                                                = data.getAttributes();
                                        homeRepository.setWelikeAd(attributes);
                                        Advertisement advertisement = new Advertisement();
                                        advertisement.setSlug("17pdf_reader_welike");
                                        advertisement.setDescription(attributes.getDescription());
                                        advertisement.setDimension(attributes.getDimension());
                                        advertisement.setImage_url(
                                                attributes.getImage_urls().getJpg());
                                        advertisement.setLink_text(attributes.getLink_text());
                                        advertisement.setTitle(attributes.getTitle());
                                        advertisement.setLink_url(attributes.getLink_url());
                                        AdvertisementDao.deleteBySlug("17pdf_reader_welike");
                                        AdvertisementDao.saveIfUnsaved(advertisement);
                                        // Unlike the sketchpi handler, also checks that the view
                                        // is attached before rebuilding, although refreshItems
                                        // checks again itself.
                                        if (isViewAttached() && response != null) {
                                            refreshItems();
                                        }
                                    } else {
                                        // Removes the stored welike row when the reply carries no
                                        // attributes; the provider's welike ad is not cleared
                                        // here.
                                        AdvertisementDao.deleteBySlug("17pdf_reader_welike");
                                        refreshItems();
                                    }

                                }

                                @Override
                                protected void markFinished() {
                                    super.markFinished();
                                    if (isViewAttached()) {
                                        getView().stopRefreshLater();
                                    }

                                }
                            });
        }
    }

    private boolean canLoadWelikeAd(BaseResponse response) throws Exception {
        // Same check as the other filters, in reverse order.
        return homeRepository != null && isViewAttached();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Pending filters now drop replies and refreshRecentlyOpen returns early; a later initData
        // creates a new provider.
        homeRepository = null;
    }

    public void onHomeEvent(MessageEvent event) {
        // Tag match ignores case, so "home_init_data" also triggers it; calling equalsIgnoreCase
        // on the literal makes a null tag simply fail the match. This event refreshes only the
        // recently-open and ad items and makes no network request.
        if ("HOME_INIT_DATA".equalsIgnoreCase(event.getTag())) {
            refreshRecentlyOpen();
        }
    }

}
