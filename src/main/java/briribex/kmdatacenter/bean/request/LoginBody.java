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
    private final RequestData<Account> data;
    private final DeviceBean device;
    private final LocationBean location;

    public LoginBody(Context context, String account, String password) {
        data = new RequestData<>("auth_tokens", new Account(account, password));
        device = DeviceInfoHelper.buildDeviceBean(context);
        location = DeviceInfoHelper.defaultLocation();
    }

    /** The attributes of an account and its password, also those of a password reset. */
    static class Account {
        private final String account;
        private final String password;

        Account(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }
}
