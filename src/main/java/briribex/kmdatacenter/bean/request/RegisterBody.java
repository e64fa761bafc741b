/*
 * Request bean for creating an account: RequestData of type members holding e-mail, phone and
 * password, plus the device. All fields are final and set only in the constructor.
 */
package briribex.kmdatacenter.bean.request;

import android.content.Context;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.DeviceBean;

/**
 * Body of POST members. One of email and phone is empty, the other is the new account.
 */
public class RegisterBody {
    private final RequestData<Attributes> data;
    private final DeviceBean device;

    public RegisterBody(Context context, String email, String phone, String password) {
        // The caller leaves one of email and phone empty, and this body does not check that.
        data = new RequestData<>("members", new Attributes(email, phone, password));
        device = DeviceInfoHelper.buildDeviceBean(context);
    }

    /**
     * Private and getter-free, so its values reach the request only through serialization of the
     * fields.
     */
    private static class Attributes {
        private final String email;
        private final String phone;
        private final String password;

        Attributes(String email, String phone, String password) {
            this.email = email;
            this.phone = phone;
            this.password = password;
        }
    }
}
