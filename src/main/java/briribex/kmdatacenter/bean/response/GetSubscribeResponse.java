/*
 * Maps the list of pricing plans. Each PricingsBean holds a numeric id, a mode string, the price
 * text, a slogan and a product_code, filled by matching field names to JSON keys.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

/**
 * Pricing plans. mode tells points plans from space plans; price is shown as sent; product_code is
 * the Play product id.
 */
public class GetSubscribeResponse {
    /**
     * Null when the key is missing and empty when no plans are sent. Check both before building a
     * list.
     */
    private List<PricingsBean> pricings;

    public List<PricingsBean> getPricings() {
        return pricings;
    }

    public void setPricings(List<PricingsBean> pricings) {
        this.pricings = pricings;
    }

    public static class PricingsBean {
        /**
         * An int, so a missing id parses as 0.
         */
        private int id;
        private String mode;
        /**
         * Kept as text, e.g. "30.00", so no floating-point rounding reaches the shown price.
         */
        private String price;
        private String slogan;
        private String product_code;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSlogan() {
            return slogan;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public String getProduct_code() {
            return product_code;
        }

        public void setProduct_code(String product_code) {
            this.product_code = product_code;
        }
    }
}
