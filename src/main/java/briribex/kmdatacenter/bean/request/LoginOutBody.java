/*
 * Request bean naming the device that signs out, built from a Context at construction.
 */
package briribex.kmdatacenter.bean.request;

import android.content.Context;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.DeviceBean;

/**
 * Body of auth_tokens/logout: the device that signs out.
 */
public class LoginOutBody {
    private DeviceBean device;

    public LoginOutBody(Context context) {
        // Built when the body is made, so it reflects the device as DeviceInfoHelper reads it at
        // that moment.
        device = DeviceInfoHelper.buildDeviceBean(context);
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }
}
