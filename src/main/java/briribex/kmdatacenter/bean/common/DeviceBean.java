/*
 * A plain bean for the device relationship: the outer object holds only data, which holds a type
 * and the device attributes, all as Strings. LoginBody, ThirdLoginBody and LoginOutBody send the
 * whole wrapper, while DevicesBody keeps just the inner DeviceBase.
 */
package briribex.kmdatacenter.bean.common;

/**
 * The device as a JSON:API relationship: {"data": {"type": "devices", "attributes": {...}}}.
 */
public class DeviceBean {
    /**
     * The only member; stays null until set or filled from JSON.
     */
    private DeviceBase data;

    public DeviceBase getData() {
        return data;
    }

    public void setData(DeviceBase data) {
        this.data = data;
    }

    public static class DeviceBase {
        /**
         * Resource type; "devices" in the shape the class comment shows.
         */
        private String type;
        private AttributesEntity attributes;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AttributesEntity getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesEntity attributes) {
            this.attributes = attributes;
        }

        /**
         * Device attributes, every one a String, so app_version and time_zone carry no numeric
         * type.
         */
        public static class AttributesEntity {
            private String uuid;
            private String os;
            private String language;
            private String time_zone;
            private String model;
            private String app_version;
            /**
             * Push register id; DevicesBody sends it with the device to devices/update_info.
             */
            private String register_id;

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getOs() {
                return os;
            }

            public void setOs(String os) {
                this.os = os;
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public String getTime_zone() {
                return time_zone;
            }

            public void setTime_zone(String time_zone) {
                this.time_zone = time_zone;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getApp_version() {
                return app_version;
            }

            public void setApp_version(String app_version) {
                this.app_version = app_version;
            }

            public String getRegister_id() {
                return register_id;
            }

            public void setRegister_id(String register_id) {
                this.register_id = register_id;
            }
        }
    }
}
