/*
 * Request bean that forwards a Google Play purchase for checking: the order id, the signed
 * purchase data and its signature, all set through setters.
 */
package briribex.kmdatacenter.bean.request;

/**
 * Body of internal/subscriptions/play_receipt: the Play order id, the signed purchase data and its
 * signature.
 */
public class GooglePayBody {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The Play order id of the purchase.
         */
        private String order_id;
        /**
         * The signed purchase data as one String; it should reach the server unaltered, since the
         * signature covers it.
         */
        private String purchase_data;
        /**
         * The signature that goes with purchase_data.
         */
        private String data_signature;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getPurchase_data() {
            return purchase_data;
        }

        public void setPurchase_data(String purchase_data) {
            this.purchase_data = purchase_data;
        }

        public String getData_signature() {
            return data_signature;
        }

        public void setData_signature(String data_signature) {
            this.data_signature = data_signature;
        }
    }
}
