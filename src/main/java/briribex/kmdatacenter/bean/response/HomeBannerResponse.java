package briribex.kmdatacenter.bean.response;

import java.util.List;

/**
 * The advertisements of one banner slug, in display order.
 */
public class HomeBannerResponse {
    private List<AdvertisementsBean> advertisements;

    public List<AdvertisementsBean> getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(List<AdvertisementsBean> advertisements) {
        this.advertisements = advertisements;
    }

    /**
     * One banner advertisement: the same resource as a single advertisement.
     */
    public static class AdvertisementsBean extends AdvertisementResponse {
    }
}
