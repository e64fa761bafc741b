/*
 * Maps a cloud file's id and filename plus a nested SharingBean that holds the share link and its
 * password.
 */
package briribex.kmdatacenter.bean.response;

/**
 * A share link for one cloud file; sharing.secret is the password of the link (may be empty).
 */
public class ShareCloudFileResponse {
    private String id;
    private String filename;
    /**
     * Null when the sharing key is missing, so check it before reading share_link.
     */
    private SharingBean sharing;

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

    public SharingBean getSharing() {
        return sharing;
    }

    public void setSharing(SharingBean sharing) {
        this.sharing = sharing;
    }

    public static class SharingBean {
        private String share_link;
        /**
         * TextUtils.isEmpty covers both null and "" when deciding whether to show a password.
         */
        private String secret;

        public String getShare_link() {
            return share_link;
        }

        public void setShare_link(String share_link) {
            this.share_link = share_link;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
    }
}
