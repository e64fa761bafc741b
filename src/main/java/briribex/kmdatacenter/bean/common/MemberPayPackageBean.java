package briribex.kmdatacenter.bean.common;

/**
 * One subscription of the member ("subs_set_pricings"). status is e.g. "actived"; end_date is a
 * Unix time in seconds; target.mode is the plan mode ("free", "space", "points", ...).
 */
public class MemberPayPackageBean {
    private String status;
    private long end_date;
    private int subscriber_type;
    private TargetBean target;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    public int getSubscriber_type() {
        return subscriber_type;
    }

    public void setSubscriber_type(int subscriber_type) {
        this.subscriber_type = subscriber_type;
    }

    public TargetBean getTarget() {
        return target;
    }

    public void setTarget(TargetBean target) {
        this.target = target;
    }

    public static class TargetBean {
        private String mode;

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }
}
