package briribex.kmdatacenter.bean.response;

/**
 * The member after an avatar upload; attributes.avatar_urls.jpg is the new avatar.
 */
public class UploadUserImageResponse {
    private String id;
    private String type;
    private AttributesBean attributes;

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

    public AttributesBean getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributesBean attributes) {
        this.attributes = attributes;
    }

    public static class AttributesBean {
        private AvatarUrlsBean avatar_urls;

        public AvatarUrlsBean getAvatar_urls() {
            return avatar_urls;
        }

        public void setAvatar_urls(AvatarUrlsBean avatar_urls) {
            this.avatar_urls = avatar_urls;
        }

        public static class AvatarUrlsBean {
            private String jpg;

            public String getJpg() {
                return jpg;
            }

            public void setJpg(String jpg) {
                this.jpg = jpg;
            }
        }
    }
}
