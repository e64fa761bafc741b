/*
 * Request bean for updating device info, built in one go from a Context through DeviceInfoHelper.
 * It holds the device as a bare DeviceBase rather than the wrapper that other bodies use, plus the
 * default location.
 */
package briribex.kmdatacenter.bean.request;

import android.content.Context;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.common.DeviceBean;
import briribex.kmdatacenter.bean.common.LocationBean;

/**
 * Body of PUT devices/update_info: the device (with the push register id) and its location.
 */
public class DevicesBody {
    private DeviceBean.DeviceBase data;
    private LocationBean location;

    public DevicesBody(Context context) {
        // Only the inner DeviceBase is kept, so data here is the device object itself, unlike the
        // device wrapper in LoginOutBody.
        this.data = DeviceInfoHelper.buildDeviceBean(context).getData();
        // Same default location that LoginBody and ThirdLoginBody send.
        this.location = DeviceInfoHelper.defaultLocation();
    }

    public DeviceBean.DeviceBase getData() {
        return data;
    }

    public void setData(DeviceBean.DeviceBase data) {
        this.data = data;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }
}
