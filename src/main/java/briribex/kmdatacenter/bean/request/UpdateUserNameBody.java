/*
 * Request bean for renaming the member, nested as data, then type and attributes, filled through
 * setters because there is no constructor.
 */
package briribex.kmdatacenter.bean.request;

/**
 * Body of PUT members/{id}: {"data": {"type": "members", "attributes": {"name": "..."}}}.
 */
public class UpdateUserNameBody {
    /**
     * Null until set; the caller must build DataBean and AttributesBean and link them.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Resource type; "members" in the shape the class comment shows.
         */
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

        public static class AttributesBean {
            /**
             * The new user name, the only attribute this body can carry.
             */
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
