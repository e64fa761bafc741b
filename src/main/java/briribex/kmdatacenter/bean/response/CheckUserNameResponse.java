package briribex.kmdatacenter.bean.response;

import java.util.List;

/**
 * Ids of the members already using the name; empty when the name is free.
 */
public class CheckUserNameResponse {
    private List<String> exists;

    public List<String> getExists() {
        return exists;
    }

    public void setExists(List<String> exists) {
        this.exists = exists;
    }
}
