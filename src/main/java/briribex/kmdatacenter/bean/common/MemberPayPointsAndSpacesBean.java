/*
 * A plain bean for one bought pricing: its id, its mode and the points or space it grants.
 */
package briribex.kmdatacenter.bean.common;

/**
 * One points or space pricing bought by the member ("subs_pricings").
 */
public class MemberPayPointsAndSpacesBean {
    private String id;
    /**
     * Plan mode as a String; read together with points or space, depending on the mode.
     */
    private String mode;
    private int points;
    /**
     * Float, so space need not be a whole number.
     */
    private float space;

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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getSpace() {
        return space;
    }

    public void setSpace(float space) {
        this.space = space;
    }
}
