package briribex.kmdatacenter.bean.request;

import android.content.Context;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.DeviceBean;
import briribex.kmdatacenter.bean.common.LocationBean;

/**
 * Body of POST auth_tokens for a third-party account: the provider, its access token and the open
 * id it gave.
 */
public class ThirdLoginBody {
    private DataBean data;
    private DeviceBean device;
    private LocationBean location;

    public ThirdLoginBody(Context context, String provider, String access_token, String open_id) {
        DataBean.AttributesBean attributes = new DataBean.AttributesBean();
        attributes.setProvider(provider);
        attributes.setAccess_token(access_token);
        attributes.setOpen_id(open_id);
        data = new DataBean();
        data.setType("auth_tokens");
        data.setAttributes(attributes);
        device = DeviceInfoHelper.buildDeviceBean(context);
        location = DeviceInfoHelper.defaultLocation();
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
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

        public static class AttributesBean {
            private String provider;
            private String access_token;
            private String open_id;

            public String getProvider() {
                return provider;
            }

            public void setProvider(String provider) {
                this.provider = provider;
            }

            public String getAccess_token() {
                return access_token;
            }

            public void setAccess_token(String access_token) {
                this.access_token = access_token;
            }

            public String getOpen_id() {
                return open_id;
            }

            public void setOpen_id(String open_id) {
                this.open_id = open_id;
            }
        }
    }
}
