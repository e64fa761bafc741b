/*
 * Maps only the id and type of the reset resource. Gson ignores any other keys in the reply.
 */
package briribex.kmdatacenter.bean.response;

/**
 * The password reset accepted by POST password_resets.
 */
public class ResetPasswordResponse {
    private String id;
    private String type;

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
}
