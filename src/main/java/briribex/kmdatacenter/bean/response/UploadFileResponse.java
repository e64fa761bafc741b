/*
 * Holds the details of one uploaded file through plain getters and setters, with the size as the
 * only transformed value: setSize stores it divided by 1024 and getSize multiplies it back.
 */
package briribex.kmdatacenter.bean.response;

public class UploadFileResponse {

    private String id;
    private String access_type;
    private String filename;
    /**
     * Holds the size scaled down by 1024 when set through setSize; for example, setSize(5120)
     * stores 5.0 and getSize returns 5120.0. A value placed here by other means is returned
     * multiplied by 1024.
     */
    private float size;
    private String download_link;
    /**
     * Typed as Object, so any value can be stored and callers must check its type before use.
     */
    private Object thumbnail;
    private String content_type;
    private String folder;
    /**
     * created_at and updated_at are int, while last_modified_time is long; each defaults to 0 when
     * unset.
     */
    private int created_at;
    private int updated_at;
    private long last_modified_time;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccess_type() {
        return access_type;
    }

    public void setAccess_type(String access_type) {
        this.access_type = access_type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public float getSize() {
        return size * 1024;
    }

    public void setSize(float size) {
        this.size = (float) (size / 1024.0);
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public Object getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Object thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public long getLast_modified_time() {
        return last_modified_time;
    }

    public void setLast_modified_time(long last_modified_time) {
        this.last_modified_time = last_modified_time;
    }
}
