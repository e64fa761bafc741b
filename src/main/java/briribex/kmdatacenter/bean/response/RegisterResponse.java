/*
 * Maps the created member resource. id and type sit at the top, and the member fields are in the
 * shared MemberBean rather than a nested class.
 */
package briribex.kmdatacenter.bean.response;

import briribex.kmdatacenter.bean.common.MemberBean;

/**
 * The member created by POST members.
 */
public class RegisterResponse {
    private String id;
    private String type;
    /**
     * Typed as the common MemberBean, so any change there alters this parsing and that of
     * UpdateUserNameResponse.
     */
    private MemberBean attributes;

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

    public MemberBean getAttributes() {
        return attributes;
    }

    public void setAttributes(MemberBean attributes) {
        this.attributes = attributes;
    }
}
