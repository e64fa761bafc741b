package briribex.kmdatacenter.bean.response;

import java.io.Serializable;

/**
 * What to remind the member of: remind_type "set_pricing" (a plan expired or expires soon) or
 * "space" (cloud space); remind_pricing is the plan concerned. Serializable because it travels in
 * an Intent.
 */
public class PastDueResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private String remind_type;
    private RemindPricingBean remind_pricing;

    public String getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(String remind_type) {
        this.remind_type = remind_type;
    }

    public RemindPricingBean getRemind_pricing() {
        return remind_pricing;
    }

    public void setRemind_pricing(RemindPricingBean remind_pricing) {
        this.remind_pricing = remind_pricing;
    }

    public static class RemindPricingBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String mode;
        private long end_date;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public long getEnd_date() {
            return end_date;
        }

        public void setEnd_date(long end_date) {
            this.end_date = end_date;
        }
    }
}
