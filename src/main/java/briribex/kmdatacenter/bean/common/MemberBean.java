/*
 * A plain bean holding the member's account attributes: identity, points balance, storage space,
 * subscription type and expiry. Numeric fields default to 0 when the JSON leaves them out.
 */
package briribex.kmdatacenter.bean.common;

/**
 * Member attributes from internal/members/me. Spaces are in MB; end_date is a Unix time in
 * seconds; subscriber_type 0 means a free user.
 */
public class MemberBean {
    private String id;
    private String name;
    private String email;
    private String phone;
    /**
     * Points balance as a whole number.
     */
    private int points;
    /**
     * Float, so a fractional number of MB is kept.
     */
    private float total_space;
    private float used_space;
    private int subscriber_type;
    /**
     * Seconds since the epoch; multiply by 1000 for a Java millisecond time, e.g. 1,700,000,000
     * becomes 1,700,000,000,000.
     */
    private long end_date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getTotal_space() {
        return total_space;
    }

    public void setTotal_space(float total_space) {
        this.total_space = total_space;
    }

    public float getUsed_space() {
        return used_space;
    }

    public void setUsed_space(float used_space) {
        this.used_space = used_space;
    }

    public int getSubscriber_type() {
        return subscriber_type;
    }

    public void setSubscriber_type(int subscriber_type) {
        this.subscriber_type = subscriber_type;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }
}
