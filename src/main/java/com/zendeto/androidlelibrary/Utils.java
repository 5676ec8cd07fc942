package com.zendeto.androidlelibrary;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.SPreferences;

import galvoRix.PasswordType;
import galvoRix.SmartDeviceType;
import galvoRix.SmartDeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static helpers of the library: network state, hex and text conversions, dates, firmware
 * lookups and the serial number a device shows for its MAC address.
 */
public class Utils {

    /** Date and time as DateUtils writes and parses them. */
    public static String defaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /** Date and time of the event screens; R.string.date_format must match it. */
    public static final String displayDateTimeFormat = "dd/MM/yyyy hh:mm:ss a";
    /** Name prefix of a device in its DFU bootloader ("DFU-..."), compared without case. */
    public static String dfuDeviceName = "DFU";

    /** Hub replies gathered by the SmartDeviceManager. */
    public static boolean smartHubListResponse = false;
    public static boolean smartHubPingListDataResponse = false;
    public static String shApnResponseString = "";

    private static boolean notificationEnabled = true;

    /** Firmware from which a device takes the multi-password handshake. */
    private static final float EMBERA_MULTI_PASSWORD_FIRMWARE = 1.32f;
    private static final float HUB_MULTI_PASSWORD_FIRMWARE = 1.04f;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static String getTextFromAssets(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readStringFromStream(in);
        }
    }

    public static String readStringFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }

    /** Upper-case hex with no separators: {0x0A, 0xFF} gives "0AFF". */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Lower-case hex with no separators; null gives "". */
    public static String byteArrayToHex(byte[] bytes) {
        return bytes == null ? "" : bytesToHex(bytes).toLowerCase(Locale.US);
    }

    /** Colons are dropped first, so "AA:BB" and "AABB" give the same bytes. */
    public static byte[] hexToBytes(String s) {
        s = s.replace(":", "");
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    public static String getURLEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * MAC address of this hub as "aa:bb:cc:dd:ee:ff": the stored gateway address, else the one of
     * the Wi-Fi adapter.
     */
    public static String getWIFIMacAddress(Context context, SPreferences sPreferences) {
        String mac = sPreferences.getGatewayMacAddress(context);
        if (!TextUtils.isEmpty(mac))
            return mac;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress().toLowerCase(Locale.US);
    }

    /** className must be the service's fully qualified class name. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (service.service.getClassName().equals(className))
                return true;
        return false;
    }

    /** Seconds since 1970. */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /** "SkippedDueToDistance" gives "Skipped due to distance". */
    public static String properCaseToSentence(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (i > 0 && Character.isUpperCase(c))
                sb.append(' ').append(Character.toLowerCase(c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Turns a firmware file name into a raw-resource name: lower case, every character other than
     * a letter, digit or '_' becomes '_'. keepExtension keeps the part from the last '.' as it is.
     * "EMD-CD0111.1.40.hex" gives "emd_cd0111_1_40" or "emd_cd0111_1_40.hex"; null gives "".
     */
    public static String GetModifiedHexFileName(String fileName, boolean keepExtension) {
        if (fileName == null)
            return "";
        int dot = fileName.lastIndexOf('.');
        String base = dot < 0 ? fileName : fileName.substring(0, dot);
        String name = base.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        return keepExtension && dot >= 0 ? name + fileName.substring(dot) : name;
    }

    /**
     * The stored device type with this serial-number prefix, or an empty model when there is none.
     */
    public static SqLiteSmartDeviceTypeModel getFirmwareInfo(Context context, String serialNumberPrefix) {
        List<SqLiteSmartDeviceTypeModel> list = new SqLiteSmartDeviceTypeModel().load(context,
                "SerialNumberPrefix = ?", new String[]{serialNumberPrefix});
        return list.isEmpty() ? new SqLiteSmartDeviceTypeModel() : list.get(0);
    }

    /** True when the stored type for this prefix carries a newer firmware than the device runs. */
    public static boolean getFirmwareMustUpgrade(Context context, float currentFirmware, String serialNumberPrefix) {
        return getFirmwareInfo(context, serialNumberPrefix).getLatestFirmware() > currentFirmware;
    }

    /** Whether the device's firmware takes the multi-password handshake. */
    public static boolean isNewFirmware(SmartDeviceType deviceType, float firmware) {
        if (deviceType == SmartDeviceType.EmberaDevices)
            return firmware >= EMBERA_MULTI_PASSWORD_FIRMWARE;
        if (deviceType == SmartDeviceType.LanratroHub)
            return firmware > HUB_MULTI_PASSWORD_FIRMWARE;
        return false;
    }

    /** Index of the password group: PWD_GROUP_ZERO gives 0 up to PWD_GROUP_FOUR 4. */
    public static int getSubCommandId(PasswordType passwordType) {
        return passwordType.ordinal() - PasswordType.PWD_GROUP_ZERO.ordinal();
    }

    public static String getDeviceSerial(String mac) {
        return getDeviceSerialFromMac(mac, 1, false);
    }

    /**
     * Serial number that a device of the 1C:CA:E3 or 48:E6:95 ranges carries, from its MAC
     * address: 1C:CA:E3:20:00:00 gives "90000", 48:E6:95:00:00:00 gives "1138575". Another address
     * is returned as given. isPlainHex tells that the address comes without colons.
     */
    public static String getDeviceSerialFromMac(String mac, int deviceType, boolean isPlainHex) {
        if (TextUtils.isEmpty(mac))
            return mac;
        String hex = (isPlainHex ? mac : mac.replace(":", "")).toUpperCase(Locale.US);
        if (hex.length() != 12)
            return mac;
        if (hex.startsWith(SmartDeviceUtils.MAC_1C_CA_E3_PREFIX.replace(":", "")))
            return String.valueOf(Long.parseLong(hex, 16) - SmartDeviceUtils.MAC_1C_CA_E3_DECIMAL);
        if (hex.startsWith(SmartDeviceUtils.MAC_48_E6_95_PREFIX_WITHOUT_COLON))
            return String.valueOf(Long.parseLong(hex, 16) - SmartDeviceUtils.MAC_48_E6_95_SERIAL_INTO_DECIMAL
                    + SmartDeviceUtils.MAC_48_E6_95_SERIAL);
        return mac;
    }

    /** The time of epochSeconds in the given zone. */
    public static DateTime getDateFromMilliseconds(long epochSeconds, DateTimeZone timeZone) {
        return new DateTime(epochSeconds * 1000L, timeZone);
    }

    public static String getDateToString(Date date) {
        return new SimpleDateFormat(displayDateTimeFormat, Locale.ENGLISH).format(date);
    }

    public static String getLogDateToString(Date date) {
        return new SimpleDateFormat(defaultDateTimeFormat, Locale.ENGLISH).format(date);
    }

    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public static String padRight(String value, int length) {
        return String.format("%-" + length + "s", value);
    }

    public static String padLeft(String value, int length) {
        return String.format("%" + length + "s", value);
    }
}
