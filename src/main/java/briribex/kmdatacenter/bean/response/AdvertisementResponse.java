/*
 * Holds one advertisement resource read from JSON. id and type sit at the top level. The shown
 * content lives in AttributesBean, and the picture link sits one level deeper in ImageUrlsBean. A
 * caller reaches it through getAttributes().getImage_urls().getJpg(), and each step of that chain
 * is null when its key is absent.
 */
package briribex.kmdatacenter.bean.response;

/**
 * One advertisement fetched by slug. attributes is null when no advertisement is running for the
 * slug.
 */
public class AdvertisementResponse {
    private String id;
    private String type;
    /**
     * Gson also leaves this null when the attributes key is missing, so null-check it before any
     * chained getter.
     */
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

    /**
     * Static so Gson can build it without an enclosing AdvertisementResponse. A non-static inner
     * class would need an outer instance that Gson cannot supply.
     */
    public static class AttributesBean {
        private String slug;
        private String title;
        private String description;
        private String dimension;
        /**
         * Snake-case names equal the JSON keys. Through GsonUtil's default Gson, renaming
         * link_text or link_url leaves them unfilled.
         */
        private String link_text;
        private String link_url;
        /**
         * An object rather than a string, so the image_urls key must hold an object with a jpg
         * key.
         */
        private ImageUrlsBean image_urls;

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDimension() {
            return dimension;
        }

        public void setDimension(String dimension) {
            this.dimension = dimension;
        }

        public String getLink_text() {
            return link_text;
        }

        public void setLink_text(String link_text) {
            this.link_text = link_text;
        }

        public String getLink_url() {
            return link_url;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public ImageUrlsBean getImage_urls() {
            return image_urls;
        }

        public void setImage_urls(ImageUrlsBean image_urls) {
            this.image_urls = image_urls;
        }

        public static class ImageUrlsBean {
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
