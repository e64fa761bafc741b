/*
 * Groups a member's type string, a MemberBean of attributes and two pricing lists, one of
 * MemberPayPackageBean and one of MemberPayPointsAndSpacesBean, each with a plain getter and
 * setter and no checks.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.bean.common.MemberPayPointsAndSpacesBean;

public class MemberResponse {

    private String type;
    private MemberBean attributes;
    /**
     * The two lists hold different element types and are set separately; either stays null until
     * its own setter is called.
     */
    private List<MemberPayPackageBean> subs_set_pricings;
    private List<MemberPayPointsAndSpacesBean> subs_pricings;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MemberBean getAttributes() {
        return attributes;
    }

    public void setAttributes(MemberBean attributes) {
        this.attributes = attributes;
    }

    public List<MemberPayPackageBean> getSubs_set_pricings() {
        return subs_set_pricings;
    }

    public void setSubs_set_pricings(List<MemberPayPackageBean> subs_set_pricings) {
        this.subs_set_pricings = subs_set_pricings;
    }

    public List<MemberPayPointsAndSpacesBean> getSubs_pricings() {
        return subs_pricings;
    }

    public void setSubs_pricings(List<MemberPayPointsAndSpacesBean> subs_pricings) {
        this.subs_pricings = subs_pricings;
    }

}
