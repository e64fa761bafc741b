/*
 * Maps the member edit resource down to one value, the upload token. The token is reached through
 * relationships, uptoken, data and attributes, each level its own static nested bean. Any level is
 * null when its key is absent, so
 * getRelationships().getUptoken().getData().getAttributes().getToken() needs a null check at every
 * step.
 */
package briribex.kmdatacenter.bean.response;

/**
 * The member edit resource; relationships.uptoken carries the upload token for a new avatar.
 */
public class GetUpTokenResponse {
    private String id;
    private String type;
    private RelationshipsBean relationships;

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

    public RelationshipsBean getRelationships() {
        return relationships;
    }

    public void setRelationships(RelationshipsBean relationships) {
        this.relationships = relationships;
    }

    public static class RelationshipsBean {
        private UptokenBean uptoken;

        public UptokenBean getUptoken() {
            return uptoken;
        }

        public void setUptoken(UptokenBean uptoken) {
            this.uptoken = uptoken;
        }

        public static class UptokenBean {
            /**
             * data wraps the related resource, so the token sits in data.attributes rather than on
             * uptoken itself.
             */
            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public static class DataBean {
                private String type;
                private AttributesBean attributes;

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
                 * Shares its simple name with the other AttributesBean classes but is a separate
                 * type. Refer to it by its nested name to avoid a clash.
                 */
                public static class AttributesBean {
                    /**
                     * A plain string, null when the token key is absent.
                     */
                    private String token;

                    public String getToken() {
                        return token;
                    }

                    public void setToken(String token) {
                        this.token = token;
                    }
                }
            }
        }
    }
}
