/*
 * Holds the home screen's banner and its two advertisement slots, and builds the list items the
 * home adapter shows. Network responses come in through setBanners, setSketchpiAd and setWelikeAd,
 * which turn them into single-element lists of view types; the getters return those lists. When no
 * network is available, the ad getters rebuild their list from the ad cached locally under a fixed
 * slug. The request methods only build repository Observables and leave subscribing and threading
 * to the caller, and one currentAd field is shared by all ad builders, pointing at whichever ad
 * was built last.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.content.Context;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.app.dao.AdvertisementDao;
import com.briribex.pdfreader.model.Advertisement;
import com.briribex.pdfreader.screen.home.view.activity.RecentlyOpenActivity;
import com.briribex.pdfreader.screen.home.view.multitype.AdvertisementType;
import com.briribex.pdfreader.screen.home.view.multitype.ConverterAndScanType;
import com.briribex.pdfreader.screen.home.view.multitype.HomeBannerType;
import com.briribex.pdfreader.screen.home.view.multitype.RecentlyOpenType;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.AdvertisementRepository;
import briribex.kmdatacenter.action.HomeBannerRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;
import briribex.kmdatacenter.bean.response.HomeBannerResponse;
import briribex.kmdatacenter.util.NetworkUtils;

public final class HomeAdvertisementProvider {
    /**
     * Null until setBanners runs, so getBannerItems returns null before the first banner response
     * is stored.
     */
    private List<HomeBannerType> banners;
    private List<AdvertisementType> sketchpiAds;
    private AdvertisementType currentAd;
    private List<AdvertisementType> welikeAds;

    /**
     * Returns a list with one placeholder item made of an empty string, null and two zeros.
     */
    public List<ConverterAndScanType> getConverterItems(Context context){
        List<ConverterAndScanType> converterAndScanTypes = new ArrayList<>();
        converterAndScanTypes.add(new ConverterAndScanType("",null,0,0));
        return converterAndScanTypes;
    }
    public List<HomeBannerType> getBannerItems(){
        return banners;
    };
    public void setBanners(List<HomeBannerResponse.AdvertisementsBean> bannerResponseAdvertisementsBeans){
        banners = new ArrayList<>();
        // The whole banner array goes into a single HomeBannerType, so the list has exactly one
        // entry however many banners arrived, zero included.
        HomeBannerType bannerType = new HomeBannerType(bannerResponseAdvertisementsBeans);
        banners.add(bannerType);
    }

    public List<RecentlyOpenType> getRecentlyOpenItems(){
        List<RecentlyOpenType> rotList = new ArrayList<>();
        // One item carrying the recent files read from RecentAndScanDao at call time, with
        // RecentlyOpenActivity as its target.
        rotList.add(new RecentlyOpenType("",RecentlyOpenActivity.class, RecentAndScanDao.getInstance().getRecentFiles()));
        return rotList;
    }
    public Observable<BaseResponse<AdvertisementResponse>> requestAdvertisement(String sketchpiSlug){
        // Sends a fixed image size and a fixed client identifier along with the caller's slug; no
        // scheduler is set on the returned Observable.
        return AdvertisementRepository.getInstance(MyApplication.getInstance()).getAdvertisement(sketchpiSlug, "1600x512","17PDF_xiaomi_4.5.0");
    };
    public Observable<BaseResponse<HomeBannerResponse>> requestHomeBanner(String slug){
        return HomeBannerRepository.getInstance(MyApplication.getInstance()).getHomeBanner(slug,"1600x512","17PDF_xiaomi_4.5.0");
    };
    public List<AdvertisementType> getSketchpiAds(Context context){
        // Online, this returns whatever setSketchpiAd last stored, which is null if no response
        // has been stored yet.
        if(NetworkUtils.isNetworkAvailable(context)){
            return sketchpiAds;
        }else {
            // Offline, a cached ad replaces the list; if the cache has nothing under this slug,
            // the previous list, possibly null, is returned unchanged.
            Advertisement cacheAdvertisement = AdvertisementDao.findBySlug("17pdf_reader_sketchpi");
            if (cacheAdvertisement != null) {
                sketchpiAds = new ArrayList<>();
                currentAd = new AdvertisementType();
                currentAd.setDescription(cacheAdvertisement.getDescription());
                currentAd.setDimension(cacheAdvertisement.getDimension());
                currentAd.setImage_url(cacheAdvertisement.getImage_url());
                currentAd.setLink_text(cacheAdvertisement.getLink_text());
                currentAd.setTitle(cacheAdvertisement.getTitle());
                currentAd.setLink_url(cacheAdvertisement.getLink_url());
                sketchpiAds.add(currentAd);
            }
        }
        return sketchpiAds;
    }
    /**
     * Follows the same online and offline rules as getSketchpiAds, for the other slot and its own
     * cache slug.
     */
    public List<AdvertisementType> getWelikeAds(Context context){
        if(NetworkUtils.isNetworkAvailable(context)) {
            return welikeAds;
        }else {
            Advertisement cacheAdvertisement = AdvertisementDao.findBySlug("17pdf_reader_welike");
            if (cacheAdvertisement != null) {
                welikeAds = new ArrayList<>();
                currentAd = new AdvertisementType();
                currentAd.setDescription(cacheAdvertisement.getDescription());
                currentAd.setDimension(cacheAdvertisement.getDimension());
                currentAd.setImage_url(cacheAdvertisement.getImage_url());
                currentAd.setLink_text(cacheAdvertisement.getLink_text());
                currentAd.setTitle(cacheAdvertisement.getTitle());
                currentAd.setLink_url(cacheAdvertisement.getLink_url());
                welikeAds.add(currentAd);
            }
        }
        return welikeAds;
    }
    /**
     * Replaces the slot with a one-element list; the image comes from the jpg entry of image_urls,
     * which is dereferenced and so has to be present.
     */
    public void setSketchpiAd(AdvertisementResponse.AttributesBean sketchpiAd){
        sketchpiAds = new ArrayList<>();
        currentAd = new AdvertisementType();
        currentAd.setDescription(sketchpiAd.getDescription());
        currentAd.setDimension(sketchpiAd.getDimension());
        currentAd.setImage_url(sketchpiAd.getImage_urls().getJpg());
        currentAd.setLink_text(sketchpiAd.getLink_text());
        currentAd.setTitle(sketchpiAd.getTitle());
        currentAd.setLink_url(sketchpiAd.getLink_url());
        sketchpiAds.add(currentAd);
    };
    public void setWelikeAd(AdvertisementResponse.AttributesBean welikeAd){
        welikeAds = new ArrayList<>();
        currentAd = new AdvertisementType();
        currentAd.setDescription(welikeAd.getDescription());
        currentAd.setDimension(welikeAd.getDimension());
        currentAd.setImage_url(welikeAd.getImage_urls().getJpg());
        currentAd.setLink_text(welikeAd.getLink_text());
        currentAd.setTitle(welikeAd.getTitle());
        currentAd.setLink_url(welikeAd.getLink_url());
        welikeAds.add(currentAd);
    }
}
