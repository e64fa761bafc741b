package briribex.kmdatacenter.bean.common;

/**
 * One file of a cloud listing. size arrives in KiB, like UploadFileResponse; getSize gives bytes.
 * last_modified_time is in milliseconds. is_deleted marks a file removed since the last refresh
 * time.
 */
public class CloudFileBean {
    private String id;
    private String filename;
    private String folder;
    private float size;
    private String download_link;
    private long last_modified_time;
    private boolean is_deleted;

    /**
     * Bytes: the stored KiB value times 1024.
     */
    public float getSize() {
        return size * 1024;
    }

    public void setSize(float size) {
        this.size = (float) (size / 1024.0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public long getLast_modified_time() {
        return last_modified_time;
    }

    public void setLast_modified_time(long last_modified_time) {
        this.last_modified_time = last_modified_time;
    }

    public boolean isIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }
}
