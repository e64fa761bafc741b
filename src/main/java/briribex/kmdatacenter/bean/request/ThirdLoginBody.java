/*
 * Request bean for signing in through a third-party provider: RequestData of type auth_tokens with
 * provider, access token and open id, plus the device and the default location. It uses the same
 * type string and the same device and location as LoginBody, and differs only in its attributes.
 */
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
    private final RequestData<Attributes> data;
    private final DeviceBean device;
    private final LocationBean location;

    public ThirdLoginBody(Context context, String provider, String access_token, String open_id) {
        // Type auth_tokens, as in LoginBody; only the attribute fields tell the two sign-in bodies
        // apart.
        data = new RequestData<>("auth_tokens", new Attributes(provider, access_token, open_id));
        device = DeviceInfoHelper.buildDeviceBean(context);
        location = DeviceInfoHelper.defaultLocation();
    }

    /**
     * Private with no getters; the field names, underscores included, are the keys it carries.
     */
    private static class Attributes {
        private final String provider;
        private final String access_token;
        private final String open_id;

        Attributes(String provider, String access_token, String open_id) {
            this.provider = provider;
            this.access_token = access_token;
            this.open_id = open_id;
        }
    }
}
