package com.lanratro.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.lanratro.main.R;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Utility class to get app and devices common informations
 */
public final class AppInfoUtils {

    /**
     * Every method is static synchronized on this class, so calls from different threads run one
     * at a time. Nested calls, such as getJsonString calling the getters, re-enter the same lock.
     */
    private static final String TAG = AppInfoUtils.class.getName();

    /**
     * Class is created for only utility so define private constructor
     */
    private AppInfoUtils() {

    }

    /**
     * Return String with capitalized first letter
     *
     * @param str String to capitalized Letter
     * @return string with capitalized first letter. Return empty string in case of any error
     */
    private static synchronized String capitalize(String str) {
        // Starts empty so that null or empty input, or any exception, returns "".
        String capStr = "";
        try {
            if (!TextUtils.isEmpty(str)) {
                char first = str.charAt(0);
                if (Character.isUpperCase(first)) {
                    capStr = str;
                } else {
                    // Only the first character changes, for example "abc" becomes "Abc". Input
                    // already starting in upper case is returned unchanged.
                    capStr = Character.toUpperCase(first) + str.substring(1);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return capStr;
    }

    /**
     * Return current running version of app
     *
     * @param context Context of current activity or service class object
     * @return Return running application version. return empty string in case of any error
     */
    public static synchronized String getAppVersion(Context context) {
        String version;
        try {
            // Flag 0 asks for basic package info only, which already holds versionName and
            // versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            version = "";
            MyBugfender.Log.e(TAG, e);
        }
        return version;
    }

    /**
     * Return code of current running version of app
     *
     * @param context Context of current activity or service class object
     * @return Return running application version code. return 0 in case of any error
     */
    public static synchronized int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return versionCode;
    }

    /**
     * Return android id of device
     *
     * @param context Context of current activity or service class object
     * @return Return android id of device. return empty string in case of any error
     */
    public static synchronized String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // String concatenation turns a null lookup result into the text "null" rather than a
            // null reference.
            androidId = "" + androidId;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            androidId = "";
        }
        return androidId;
    }

    /**
     * Return wifi Mac Address of device
     *
     * @return Return wifi Mac Address of device. return empty string if wlan0 has no hardware address,
     * "02:00:00:00:00:00" if no wlan0 interface is found or in case of any error
     */
    public static synchronized String getWifiMacAddress() {
        try {
            // Only the interface named wlan0, case-insensitive, is used. The first match returns,
            // whatever follows.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two upper-case hex digits and a colon, for example {0x0A,
                    // 0xFF} gives "0A:FF:" before trimming. Negative bytes print as two digits,
                    // e.g. -1 as "FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    // Drops the trailing colon. An empty address array skips this and returns "".
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        // Reached when no wlan0 interface exists or the lookup throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Return name of OS version code taken from the fields of Build.VERSION_CODES
     *
     * @return Return name of OS version code. empty string in case of any error
     */
    public static synchronized String getOSName() {
        String name = "";
        try {
            Field[] fields = Build.VERSION_CODES.class.getFields();
            // Reads the field at index SDK_INT + 1 of the public VERSION_CODES fields. The length
            // check keeps the index in range; otherwise the name stays "".
            if (fields != null && fields.length > Build.VERSION.SDK_INT + 1) {
                name = fields[Build.VERSION.SDK_INT + 1].getName();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return name;
    }

    /**
     * Return OS api level like 15, 16, 17, 18 And so on
     *
     * @return Return OS api level like 15, 16, 17, 18 And so on.
     */
    public static synchronized String getOSAPILevel() {
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * Return OS Version of android
     *
     * @return Return OS Version of android.
     */
    public static synchronized String getOSVersion() {
        return "" + Build.VERSION.RELEASE;
    }

    /**
     * Return model of device
     *
     * @return Return model of device. return empty string in case of any error
     */
    public static synchronized String getDeviceModel() {
        try {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                return capitalize(model);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return "";
    }

    /**
     * Return manufacturer of device
     *
     * @return Return manufacturer of device. return empty string in case of any error
     */
    public static synchronized String getDeviceManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                return capitalize(manufacturer);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return "";
    }

    /**
     * Return all above common informations in json format
     *
     * @param context Context of current activity or service class object
     * @return Return all above common informations in json format
     */
    public static final synchronized String getJsonString(Context context, String latitude, String longitude) {
        // An exception stops filling at that key. Keys already put are kept, and the partial
        // object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppName", context.getString(R.string.app_name));
            jsonObject.put("AppVersion", AppInfoUtils.getAppVersion(context));
            // The version code is stored as a JSON string, not a number.
            jsonObject.put("AppVersionCode", "" + AppInfoUtils.getAppVersionCode(context));
            // Latitude and Longitude are left out entirely when null, rather than written as JSON
            // null.
            if(latitude!=null)
                jsonObject.put("Latitude", latitude);
            if(longitude!=null)
                jsonObject.put("Longitude", longitude);
            jsonObject.put("AndroidId", AppInfoUtils.getAndroidId(context));
            jsonObject.put("WifiMacAddress", AppInfoUtils.getWifiMacAddress());
            jsonObject.put("OSName", AppInfoUtils.getOSName());
            jsonObject.put("OSAPILevel", AppInfoUtils.getOSAPILevel());
            jsonObject.put("OSVersion", AppInfoUtils.getOSVersion());
            jsonObject.put("DeviceModel", AppInfoUtils.getDeviceModel());
            jsonObject.put("DeviceManufacturer", AppInfoUtils.getDeviceManufacturer());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return jsonObject.toString();
    }
    /**
     * Same keys as the other overload, except Latitude and Longitude are never included.
     */
    public static final synchronized String getJsonString(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppName", context.getString(R.string.app_name));
            jsonObject.put("AppVersion", AppInfoUtils.getAppVersion(context));
            jsonObject.put("AppVersionCode", "" + AppInfoUtils.getAppVersionCode(context));
            jsonObject.put("AndroidId", AppInfoUtils.getAndroidId(context));
            jsonObject.put("WifiMacAddress", AppInfoUtils.getWifiMacAddress());
            jsonObject.put("OSName", AppInfoUtils.getOSName());
            jsonObject.put("OSAPILevel", AppInfoUtils.getOSAPILevel());
            jsonObject.put("OSVersion", AppInfoUtils.getOSVersion());
            jsonObject.put("DeviceModel", AppInfoUtils.getDeviceModel());
            jsonObject.put("DeviceManufacturer", AppInfoUtils.getDeviceManufacturer());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return jsonObject.toString();
    }
}
