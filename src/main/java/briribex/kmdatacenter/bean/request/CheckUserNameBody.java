/*
 * A one-field bean carrying the user name whose existence is checked.
 */
package briribex.kmdatacenter.bean.request;

/**
 * Body of internal/members/check_exists: {"name": "..."}.
 */
public class CheckUserNameBody {
    private String name;

    public CheckUserNameBody(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
