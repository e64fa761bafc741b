/*
 * Builds the device and location payloads that API requests carry. The DeviceBean gets an
 * identifier derived from telephony and Android ID values, the OS release, a language tag, the
 * default time zone, the model, a fixed app version and a register id. The identifier comes from
 * getHardwareUuid, or from getAndroidIdUuid when that returns empty, which happens when reading
 * telephony data throws. registerId is shared static state that callers set before building; until
 * then a fixed default is sent.
 */
package briribex.kmdatacenter.api.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

import briribex.kmdatacenter.bean.common.DeviceBean;
import briribex.kmdatacenter.bean.common.LocationBean;

public class DeviceInfoHelper {
    /**
     * Static and mutable, so a value set once applies to every later buildDeviceBean call in the
     * process.
     */
    public static String registerId;

    /**
     * Location with every attribute set to an empty string rather than left null, for requests
     * where no position is known.
     */
    public static LocationBean defaultLocation() {
        LocationBean locationBean = new LocationBean();
        LocationBean.LocationInfoBase data = new LocationBean.LocationInfoBase();
        data.setType("locations");
        LocationBean.LocationInfoBase.AttributesEntity attr = new LocationBean.LocationInfoBase.AttributesEntity();
        attr.setStreet("");
        attr.setLongitude("");
        attr.setLatitude("");
        attr.setZip("");
        attr.setDistrict("");
        attr.setCountry("");
        attr.setState("");
        attr.setCity("");
        data.setAttributes(attr);
        locationBean.setData(data);
        return locationBean;
    }

    public static DeviceBean buildDeviceBean(Context context) {
        DeviceBean deviceBean = new DeviceBean();
        DeviceBean.DeviceBase deviceInfo = new DeviceBean.DeviceBase();
        deviceInfo.setType("devices");
        DeviceBean.DeviceBase.AttributesEntity attributesEntity = new DeviceBean.DeviceBase.AttributesEntity();
        // getHardwareUuid is evaluated up to twice here: once for the emptiness check and again
        // for the value.
        attributesEntity.setUuid(TextUtils.isEmpty(getHardwareUuid(context)) ? getAndroidIdUuid(context) : getHardwareUuid(context));
        attributesEntity.setOs("Android " + Build.VERSION.RELEASE);
        attributesEntity.setLanguage(isChineseLocale() ? "zh-CN" : "en");
        attributesEntity.setTime_zone(java.util.TimeZone.getDefault().getID());
        attributesEntity.setModel(Build.MODEL);
        attributesEntity.setApp_version("4.5.0");
        // A null or empty registerId falls back to a fixed default id.
        if (TextUtils.isEmpty(registerId)) {
            attributesEntity.setRegister_id("17pdf");
        } else {
            attributesEntity.setRegister_id(registerId);
        }
        deviceInfo.setAttributes(attributesEntity);
        deviceBean.setData(deviceInfo);
        return deviceBean;
    }

    public static String getHardwareUuid(Context context) {
        String uniqueID = "";
        try {
            // A missing phone-state permission or an unavailable telephony service makes this or
            // the calls below throw; the catch leaves an empty string, which buildDeviceBean takes
            // as the cue to use getAndroidIdUuid.
            final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Prefixing with an empty string turns a null return into the text "null", so hashCode
            // below never runs on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // The most significant 64 bits come from the Android ID hash; the least significant
            // half puts the device ID hash in its upper 32 bits and ORs in the SIM serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueID = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueID;
    }

    public static String getAndroidIdUuid(Context context) {
        final String androidId;
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Both halves come from the same hash, and the shift leaves the low 32 bits at zero, so
        // the result depends on the Android ID alone.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32));
        return deviceUuid.toString();
    }

    /**
     * 判断当前界面语言是否为中文
     *
     * @return true是,false不是
     */
    public static boolean isChineseLocale() {
        try {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            String lang = locale.getLanguage();

            // Both checks must hold, so zh with TW, or en with CN, returns false and maps to en.
            if (("cn").equalsIgnoreCase(country.toLowerCase().trim().toString())
                    && ("zh".equalsIgnoreCase(lang.toLowerCase().trim().toString()))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前语言环境
     *
     * @return 语言环境(zh-CN || en)
     */
    public static String getLanguageTag () {
        // Same rule as the language field that buildDeviceBean sets.
        return isChineseLocale() ? "zh-CN" : "en";
    }
}
