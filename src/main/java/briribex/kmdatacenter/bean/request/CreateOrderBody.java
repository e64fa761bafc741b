/*
 * Request bean for creating an order, nested as data, then type and attributes, all filled through
 * setters because there is no constructor. Every part starts null, and target_id starts at 0.
 */
package briribex.kmdatacenter.bean.request;

/**
 * Body of POST internal/subscriptions: {"data": {"type": "subscriptions", "attributes": {...}}}.
 */
public class CreateOrderBody {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Resource type; "subscriptions" for this body, as the class comment shows.
         */
        private String type;
        private AttributesBean attributes;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AttributesBean getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesBean attributes) {
            this.attributes = attributes;
        }

        public static class AttributesBean {
            private String client;
            /**
             * int id of the pricing being ordered; stays 0 if never set.
             */
            private int target_id;
            /**
             * Names what target_id points to; the caller must set both for the id to mean
             * anything.
             */
            private String target_type;

            public String getClient() {
                return client;
            }

            public void setClient(String client) {
                this.client = client;
            }

            public int getTarget_id() {
                return target_id;
            }

            public void setTarget_id(int target_id) {
                this.target_id = target_id;
            }

            public String getTarget_type() {
                return target_type;
            }

            public void setTarget_type(String target_type) {
                this.target_type = target_type;
            }
        }
    }
}
