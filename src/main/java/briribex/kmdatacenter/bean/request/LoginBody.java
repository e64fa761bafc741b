package briribex.kmdatacenter.bean.request;

import android.content.Context;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.DeviceBean;
import briribex.kmdatacenter.bean.common.LocationBean;

/**
 * Body of POST auth_tokens for an account (e-mail or phone) and password, with the device and its
 * location.
 */
public class LoginBody {
    private DataBean data;
    private DeviceBean device;
    private LocationBean location;

    public LoginBody(Context context, String account, String password) {
        DataBean.AttributesBean attributes = new DataBean.AttributesBean();
        attributes.setAccount(account);
        attributes.setPassword(password);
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
            private String account;
            private String password;

            public String getAccount() {
                return account;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }
        }
    }
}
