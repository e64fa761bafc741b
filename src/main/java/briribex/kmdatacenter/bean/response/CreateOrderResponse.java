/*
 * Maps an order resource. id and type sit at the top, the order fields in AttributesBean, and the
 * payment payload comes in one of two forms. WxpayOrderBean holds the WeChat Pay parameters,
 * reached through getAttributes().getWxpay_order().getWx_android_sign(), while alipay_order is a
 * single string used whole. Either payload is null when its key is absent, so callers null-check
 * the one they read.
 */
package briribex.kmdatacenter.bean.response;

/**
 * An order created by POST internal/subscriptions, unpaid until the payment channel confirms it.
 * wxpay_order holds the parameters of a WeChat Pay request, alipay_order the signed Alipay order
 * string.
 */
public class CreateOrderResponse {
    private String id;
    private String type;
    private AttributesBean attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
        /**
         * Raw status text with no enum, so compare it with the exact string the server sends.
         */
        private String status;
        private String target_type;
        /**
         * An int, so a missing target_id parses as 0. That 0 cannot be told apart from a real id
         * of 0.
         */
        private int target_id;
        /**
         * A String keeps the server's text, e.g. "12.00", with no binary rounding. Parse it with
         * BigDecimal if arithmetic is needed.
         */
        private String price;
        private WxpayOrderBean wxpay_order;
        /**
         * Kept as one string, and it must stay unchanged, since any edit breaks the signature it
         * carries.
         */
        private String alipay_order;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTarget_type() {
            return target_type;
        }

        public void setTarget_type(String target_type) {
            this.target_type = target_type;
        }

        public int getTarget_id() {
            return target_id;
        }

        public void setTarget_id(int target_id) {
            this.target_id = target_id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public WxpayOrderBean getWxpay_order() {
            return wxpay_order;
        }

        public void setWxpay_order(WxpayOrderBean wxpay_order) {
            this.wxpay_order = wxpay_order;
        }

        public String getAlipay_order() {
            return alipay_order;
        }

        public void setAlipay_order(String alipay_order) {
            this.alipay_order = alipay_order;
        }

        public static class WxpayOrderBean {
            /**
             * The field name is the JSON key wx_android_sign. Gson fills it only on an exact
             * match.
             */
            private WxPayInfoBean wx_android_sign;

            public WxPayInfoBean getWx_android_sign() {
                return wx_android_sign;
            }

            public void setWx_android_sign(WxPayInfoBean wx_android_sign) {
                this.wx_android_sign = wx_android_sign;
            }

            /**
             * All six values are strings, timestamp included, so they are read without number
             * conversion. Each is null when its key is absent.
             */
            public static class WxPayInfoBean {
                private String appid;
                private String partnerid;
                private String prepayid;
                private String noncestr;
                private String timestamp;
                private String sign;

                public String getAppid() {
                    return appid;
                }

                public void setAppid(String appid) {
                    this.appid = appid;
                }

                public String getPartnerid() {
                    return partnerid;
                }

                public void setPartnerid(String partnerid) {
                    this.partnerid = partnerid;
                }

                public String getPrepayid() {
                    return prepayid;
                }

                public void setPrepayid(String prepayid) {
                    this.prepayid = prepayid;
                }

                public String getNoncestr() {
                    return noncestr;
                }

                public void setNoncestr(String noncestr) {
                    this.noncestr = noncestr;
                }

                public String getTimestamp() {
                    return timestamp;
                }

                public void setTimestamp(String timestamp) {
                    this.timestamp = timestamp;
                }

                public String getSign() {
                    return sign;
                }

                public void setSign(String sign) {
                    this.sign = sign;
                }
            }
        }
    }
}
