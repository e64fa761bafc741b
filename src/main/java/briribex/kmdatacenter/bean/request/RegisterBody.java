package briribex.kmdatacenter.bean.request;

import android.content.Context;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.DeviceBean;

/**
 * Body of POST members. One of email and phone is empty, the other is the new account.
 */
public class RegisterBody {
    private DataBean data;
    private DeviceBean device;

    public RegisterBody(Context context, String email, String phone, String password) {
        DataBean.AttributesBean attributes = new DataBean.AttributesBean();
        attributes.setEmail(email);
        attributes.setPhone(phone);
        attributes.setPassword(password);
        data = new DataBean();
        data.setType("members");
        data.setAttributes(attributes);
        device = DeviceInfoHelper.buildDeviceBean(context);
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
            private String email;
            private String phone;
            private String password;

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

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }
        }
    }
}
