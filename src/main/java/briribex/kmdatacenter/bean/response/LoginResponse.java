/*
 * Maps a sign-in answer with two independent branches. attributes carries the token pair that
 * forms the Authorization header. relationships leads through member and data to the signed-in
 * member's id and profile. Either branch can be present without the other. Each level is a static
 * nested bean that Gson fills when its field name equals the JSON key.
 */
package briribex.kmdatacenter.bean.response;

/**
 * An auth token. The Authorization header is token_type, a space, then access_token.
 * relationships.member holds the signed-in member.
 */
public class LoginResponse {
    /**
     * The id of the token resource, not of the member; the member's id is in
     * relationships.member.data.id.
     */
    private String id;
    private String type;
    private AttributesBean attributes;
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

    public AttributesBean getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributesBean attributes) {
        this.attributes = attributes;
    }

    public RelationshipsBean getRelationships() {
        return relationships;
    }

    public void setRelationships(RelationshipsBean relationships) {
        this.relationships = relationships;
    }

    /**
     * A different class from the profile AttributesBean inside DataBean, though both share a
     * simple name. Qualify them by enclosing class.
     */
    public static class AttributesBean {
        private String access_token;
        /**
         * Example: token_type "Bearer" and access_token "abc" give the header value "Bearer abc".
         * Keep that order and the single space.
         */
        private String token_type;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getToken_type() {
            return token_type;
        }

        public void setToken_type(String token_type) {
            this.token_type = token_type;
        }
    }

    public static class RelationshipsBean {
        /**
         * Null when the key is missing, which also hides the member id and profile below it.
         */
        private MemberBean member;

        public MemberBean getMember() {
            return member;
        }

        public void setMember(MemberBean member) {
            this.member = member;
        }

        /**
         * A nested class distinct from briribex.kmdatacenter.bean.common.MemberBean used by
         * RegisterResponse. Importing both by simple name clashes.
         */
        public static class MemberBean {
            /**
             * data wraps the member resource, so the profile sits at member.data.attributes.
             */
            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public static class DataBean {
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
                    private String name;
                    private String email;
                    /**
                     * A String, so leading zeros and a plus sign survive; a numeric type would
                     * drop them.
                     */
                    private String phone;
                    /**
                     * Same shape as the avatar bean in RequestUserImageResponse but a separate
                     * class, so values move between them field by field.
                     */
                    private AvatarUrlsBean avatar_urls;

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getEmail() {
                        return email;
                    }

                    public void setEmail(String email) {
                        this.email = email;
                    }

                    public String getPhone() {
                        return phone;
                    }

                    public void setPhone(String phone) {
                        this.phone = phone;
                    }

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
        }
    }
}
