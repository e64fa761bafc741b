package briribex.kmdatacenter.bean.common;

/**
 * A sub-folder of a cloud listing; name is the last path segment.
 */
public class CloudFolderBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
