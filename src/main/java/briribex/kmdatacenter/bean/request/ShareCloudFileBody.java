/*
 * Request bean asking to share one cloud file, given by its uuid.
 */
package briribex.kmdatacenter.bean.request;

/**
 * Body of files/share: the cloud file id.
 */
public class ShareCloudFileBody {
    private String uuid;
    /**
     * int, left at 0 unless setVersion_code is called; ConvertFileBody keeps a long.
     */
    private int version_code;

    public ShareCloudFileBody(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
