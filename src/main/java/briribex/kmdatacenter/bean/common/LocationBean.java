/*
 * A plain bean for the location relationship: the outer object holds only data, which holds a type
 * and the address attributes. LoginBody and ThirdLoginBody send it with the device, and
 * DevicesBody sends it beside the device; all three take it from DeviceInfoHelper.defaultLocation.
 */
package briribex.kmdatacenter.bean.common;

/**
 * The location as a JSON:API relationship: {"data": {"type": "locations", "attributes": {...}}}.
 */
public class LocationBean {
    /**
     * The only member; stays null until set or filled from JSON.
     */
    private LocationInfoBase data;

    public LocationInfoBase getData() {
        return data;
    }

    public void setData(LocationInfoBase data) {
        this.data = data;
    }

    public static class LocationInfoBase {
        /**
         * Resource type; "locations" in the shape the class comment shows.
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
         * Address parts and coordinates, each a String, so any part may be absent as null.
         */
        public static class AttributesEntity {
            private String street;
            /**
             * Longitude and latitude are Strings, not numbers, so a caller that needs to compute
             * with them must parse them first.
             */
            private String longitude;
            private String latitude;
            private String zip;
            private String district;
            private String country;
            private String state;
            /**
             * City, like every other part here, is free text and is not checked against country or
             * state.
             */
            private String city;

            public String getStreet() {
                return street;
            }

            public void setStreet(String street) {
                this.street = street;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getZip() {
                return zip;
            }

            public void setZip(String zip) {
                this.zip = zip;
            }

            public String getDistrict() {
                return district;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }
        }
    }
}
