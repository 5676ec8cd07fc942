/*
 * Static helpers for a Bluetooth virtual-hub app. They keep two shared in-memory lists, a general
 * log and one row per scanned smart device, and they notify status listeners. They also hold byte
 * and hex converters for device commands, a CRC, a zip writer, text-field validators and dialog
 * builders. The device list is filled by scan records through updateVirtualHubStatus, and later
 * message, data-download and image-download updates only change rows that already exist. When an
 * adapter has been registered, it receives inserts and change notifications; otherwise items go
 * straight into the shared lists. The dp conversion depends on the context that createTableLayout
 * stores, and it caches the scale after the first use.
 */
package com.lanratro.virtualhub;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanratro.adapter.VirtualHubDeviceListAdapter;
import com.lanratro.main.LanratroApplication;
import com.zendeto.androidlelibrary.CustomDateDeserializer;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.model.StockDetailModel;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;

import galvoRix.HarborCredentials;
import galvoRix.SmartDevice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;

public class Common {

    public static final int commandDelay = 0;
    public static final int downloadDeviceDataDelay = 0;
    public static final String marshmallowMacAddress = "02:00:00:00:00:00";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String fileAddressMac = "/sys/class/net/wlan0/";
    public static HarborCredentials harborCredentials;
    public static TelephonyManager telephonyManager;
    public static final int emptyProduct = 18;
    public static String bleTagPassword;
    public static final int scanTime = 10000;
    public static final int scanRepeatTime = 30000;
    /**
     * Shared log list that addToMessageList fills and getLogList hands out; it lives for the whole
     * process.
     */
    private static final MessageList mMessageList = new MessageList(100);
    /**
     * Set by setMessageListAdapter; while it is null, new messages bypass any view and go straight
     * into mMessageList.
     */
    private static MessageListAdapter mMessageListAdapter = null;
    public static String smartDeviceLogFileName = "SmartCoolerApp.log";
    public static String smartDeviceLogFolder = "SmartCooler";
    /**
     * One entry per device MAC address, created only from scan records and then updated in place.
     */
    private static final VirtualHubMessageList mVirtualHubMessageList = new VirtualHubMessageList(100);
    private static VirtualHubDeviceListAdapter mVirtualHubDeviceListAdapter = null;
    /**
     * The most recent plain status string passed to updateVirtualHubStatus(String), kept for views
     * that attach later.
     */
    public static String lastUpdatedMessage = "";
    public static String smartDeviceSerialPrefix = null;
    public static int AndroidAppMustUpdateVersionCode = 0;
    public static int AndroidAppShouldUpdateVersionCode = 0;
    public static int apnPacket = 0;
    public static int stmDfuCommandTimeout = 5000;
    public static ArrayList<String> apnList = new ArrayList<>();

    /**
     * Listeners are called in the order they were registered; addVirtualHubStatusListener keeps
     * each listener at most once.
     */
    private static List<IUpdateMessageListener> virtualHubStatusListeners = new ArrayList<>();

    private static GoogleCloudMessaging gcm;

    /**
     * Zero means "not computed yet"; getScale fills it on first use and never recomputes it, so
     * later density changes are ignored.
     */
    private static float scale = 0;
    /**
     * Assigned only by createTableLayout; getScale dereferences it, so dpToPx must not run before
     * a table has been created.
     */
    private static Context context = null;

    /**
     * mkdir creates only the last folder level, and the path is returned even if creating it
     * fails, so callers still need to handle a missing directory.
     */
    public static String createDefaultLogFolder() {
        String defaultLogPath = "";
        defaultLogPath = Environment.getExternalStorageDirectory() + File.separator + Common.smartDeviceLogFolder;
        File dir = new File(defaultLogPath);
        if (!dir.exists())
            dir.mkdir();
        return defaultLogPath;
    }

    public static MessageList getLogList() {
        return mMessageList;
    }

    public static void setMessageListAdapter(MessageListAdapter listAdapter) {
        mMessageListAdapter = listAdapter;
    }

    /**
     * Index 0 keeps the newest message first; with an adapter set, the insert goes through it so
     * the list view can see the change.
     */
    public static void addToMessageList(String macAddress, Date date, String message) {
        Message msg = new Message(macAddress, date, message);
        if (mMessageListAdapter != null)
            mMessageListAdapter.insert(msg, 0);
        else
            mMessageList.add(0, msg);
    }

    public static VirtualHubMessageList getVirtualHubMessageList() {
        return mVirtualHubMessageList;
    }

    public static void setVirtualHubListAdapter(VirtualHubDeviceListAdapter virtualHubDeviceListAdapter) {
        mVirtualHubDeviceListAdapter = virtualHubDeviceListAdapter;
    }

    /**
     * The adapter is notified after clearing so the list view does not keep showing rows that no
     * longer exist.
     */
    public static void clearVirtualHubList() {
        mVirtualHubMessageList.clear();
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    public static void addVirtualHubStatusListener(IUpdateMessageListener listener) {
        // Duplicate registrations are ignored, so a listener gets each update once.
        if (!virtualHubStatusListeners.contains(listener))
            virtualHubStatusListeners.add(listener);
    }

    public static void removeVirtualHubStatusListener(IUpdateMessageListener listener) {
        virtualHubStatusListeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister from inside update(), because the loop iterates
     * the live list and would throw ConcurrentModificationException.
     */
    public static void updateVirtualHubStatus(String message) {
        //Notify the registered status listeners
        for (IUpdateMessageListener listener : virtualHubStatusListeners)
            listener.update(message);
        // Set only after every listener has run, so a listener that throws leaves the previous
        // message in place.
        lastUpdatedMessage = message;
    }

    /**
     * Clears the "updating" highlight on every row, for example once a scan cycle ends.
     */
    public static void resetVirtualHubStatus() {
        int listSize = mVirtualHubMessageList.size();
        for (int i = 0; i < listSize; i++)
            mVirtualHubMessageList.get(i).setUpdating(false);
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the virtual hub list entry of the given device; a new entry is only added for scan records.
     */
    public static void updateVirtualHubStatus(SmartDevice smartDevice, VirtualHubUpdateType updateType, VirtualHubUpdateData updateData) {
        // A null device is ignored outright; any other exception is logged, so callers never see a
        // failure.
        if (smartDevice == null)
            return;
        try {
            String currentDeviceName = smartDevice.getName();
            String currentDeviceId = smartDevice.getAddress();
            VirtualHubMessage vhMessage = null;
            int listSize = mVirtualHubMessageList.size();
            boolean addMessage = false;
            for (int i = 0; i < listSize; i++) {
                // Addresses are compared without colons and ignoring case, so "AA:BB:CC:DD:EE:FF"
                // matches "aabbccddeeff". Every non-matching row loses its updating flag, leaving
                // at most one highlighted row; if the list held the same address twice, the later
                // entry would win.
                if (mVirtualHubMessageList.get(i).getMacAddress().replaceAll(":", "").equalsIgnoreCase(currentDeviceId.replaceAll(":", "")))
                    vhMessage = mVirtualHubMessageList.get(i);
                else
                    mVirtualHubMessageList.get(i).setUpdating(false);
            }
            if (vhMessage == null) {
                // Only a scan record may create a row; other update types for an unknown device
                // return here, after the loop has already cleared the other rows' flags.
                if (updateType != VirtualHubUpdateType.ScanRecord)
                    return;
                vhMessage = new VirtualHubMessage();
                vhMessage.setDeviceName(currentDeviceName);
                vhMessage.setMacAddress(smartDevice.getAddress());
                addMessage = true;
            }
            vhMessage.setUpdating(true);
            switch (updateType) {
                // A fresh scan resets the image and data progress fields, so a rescanned device
                // starts with empty download status. updateData is not read here and may be null.
                case ScanRecord:
                    vhMessage.setTags(getTags(smartDevice));
                    vhMessage.setRssi(Integer.toString(smartDevice.getRssi()));
                    vhMessage.setDeviceImage("");
                    vhMessage.setDeviceData("");
                    vhMessage.setDeviceDataStatus("");
                    vhMessage.setDeviceImageStatus("");
                    break;
                case Message:
                    // For the other three cases updateData must be non-null; a null one is caught
                    // and logged by the outer handler.
                    vhMessage.setDeviceStatus(updateData.DeviceStatus);
                    // A null colour keeps whatever colour the row already had.
                    if (updateData.Color != null)
                        vhMessage.setColor(updateData.Color);
                    break;
                case DataDownload:
                    // Both the total count and the current index are stored as strings, for
                    // example 40 and 7 become "40" and "7".
                    vhMessage.setDeviceData(Integer.toString(updateData.DataCount));
                    vhMessage.setDeviceDataStatus(Integer.toString(updateData.DataIndex));
                    break;
                case ImageDownload:
                    vhMessage.setDeviceImageStatus(updateData.ImageStatus);
                    break;
            }
            // A new row goes through the adapter when one is registered, otherwise straight into
            // the shared list.
            if (addMessage) {
                if (mVirtualHubDeviceListAdapter != null)
                    mVirtualHubDeviceListAdapter.add(vhMessage);
                else
                    mVirtualHubMessageList.add(vhMessage);
            }
            if (mVirtualHubDeviceListAdapter != null)
                mVirtualHubDeviceListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            MyBugfender.Log.e("updateVirtualHubStatus", ex);
        }

    }

    /**
     * Builds a one-element command list. For the standby command, Data is the device's stored
     * standby status unless blnIsStandBy is true, in which case the given standBy text is used.
     * The take-picture command follows the same pattern with enableOrDisable and
     * enableOrDisableString. StatusId is always 1.
     */
    public static ArrayList<CommandDataModel> getStandByAndTakePictureStatusData(SmartDevice smartDevice, boolean isStandByCommand,
                                                                                 boolean blnIsStandBy, String standBy, boolean enableOrDisable, String enableOrDisableString) {
        ArrayList<CommandDataModel> list = new ArrayList<>();
        CommandDataModel dataModel = new CommandDataModel();
        dataModel.Command = isStandByCommand ? Commands.READ_STANDBY_STATUS : Commands.READ_TAKE_PICTURE_STATUS;
        dataModel.Data = isStandByCommand ? (!blnIsStandBy ? smartDevice.getIsStandByControlStatus().toString() : standBy) :
                (!enableOrDisable ? smartDevice.getIsTakePictureEnable().toString() : enableOrDisableString);
        dataModel.Title = isStandByCommand ? "StandBy Status" : "Take Picture Status";
        dataModel.StatusId = 1;
        list.add(dataModel);
        return list;
    }

    /**
     * Produces "Health,Open" when a health event is present and the door is open, and just "Close"
     * when there is no health event and the door is closed.
     */
    private static String getTags(SmartDevice smartDevice) {
        boolean isHealthEventAvailable = smartDevice.getIsHealthEventAvailable();
        String doorStatus = smartDevice.getIsDoorOpen() ? "Open" : "Close";
        String tag = "";
        tag += isHealthEventAvailable ? "Health," : "";
        tag += doorStatus;
        return tag;
    }

    //Gson with the DateTime deserializer
    public static Gson getGsonBuilder(boolean excludeTransientAnnotation) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(DateTime.class, new CustomDateDeserializer());
        if (excludeTransientAnnotation)
            return builder.excludeFieldsWithModifiers(Modifier.TRANSIENT).create();
        return builder.create();
    }

    /**
     * Uses 160 dpi as the baseline density: a 320 dpi screen gives a scale of 2, and a 480 dpi
     * screen gives 3.
     */
    private static float getScale() {
        if (scale == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            scale = metrics.densityDpi / 160.0f;
        }
        return scale;
    }

    public static InputFilter[] getFilter(int length) {
        return new InputFilter[]{
                new InputFilter.LengthFilter(length)
        };
    }

    /**
     * Copies the password bytes (platform default charset) into a zero-padded 16-byte array; a
     * password encoding to more than 16 bytes makes arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] getPassword(String password) {
        byte[] passwordEncrypter = new byte[16];
        byte[] passArray = password.getBytes();
        System.arraycopy(passArray, 0, passwordEncrypter, 0, passArray.length);
        return passwordEncrypter;
    }

    /**
     * Same fixed-width padding with 6 bytes: "12.34" becomes five text bytes followed by one zero
     * byte, and anything longer than 6 bytes throws.
     */
    public static byte[] getLatLong(String latLong) {
        byte[] lat = new byte[6];
        byte[] latArray = latLong.getBytes();
        System.arraycopy(latArray, 0, lat, 0, latArray.length);
        return lat;
    }

    /**
     * ByteBuffer writes big-endian by default, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] getIntBytes(int myInteger) {
        return ByteBuffer.allocate(4).putInt(myInteger).array();
    }

    /**
     * Reads two hex digits per byte, high nibble first: "1A2b" gives {0x1A, 0x2B}. The input must
     * have an even length, or the last charAt(i + 1) throws.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * For example, on a 320 dpi screen 10 dp becomes 20 px; see the context precondition on
     * getScale.
     */
    public static float dpToPx(float dp) {
        return dp * getScale();
    }

    /**
     * Passing a null receiver just reads the sticky battery broadcast without registering
     * anything. Only AC and USB count as connected (1), so wireless charging or no extra at all
     * gives 0.
     */
    public static byte isChargerConnected(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return (byte) (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0);
    }

    public static byte getBatteryLevel(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing level or scale extras default to 50. Otherwise the level becomes a percentage
        // truncated to an int, e.g. level 45 of scale 100 gives 45, and level 3 of scale 4 gives
        // 75.
        return level == -1 || scale == -1 ? (byte) 50 : (byte) (((float) level / (float) scale) * 100.0f);
    }

    public static String getVHMacAddress(Context context) {
        SPreferences sPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        String macAddress = "";
        try {
            // A previously stored gateway address takes priority, so the interface lookup runs
            // only until one is saved.
            macAddress = sPreferences.getGatewayMacAddress(context);
            if (!TextUtils.isEmpty(macAddress))
                return macAddress;
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is used; if none exists, the loop ends and the
                // empty preference value is returned.
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        MyBugfender.Log.d("getVHMacAddress", "Mac array is null");
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Masking with 0xFF avoids sign extension, and single digits are
                        // zero-padded, so bytes {0x0A, 0xFF} become "0a:ff" once the trailing
                        // colon is removed.
                        String hex = Integer.toHexString(aMac & 0xFF);
                        if (hex.length() == 1)
                            hex = '0' + hex;
                        buf.append(hex).append(":");
                    }
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    // The formatted address is saved so later calls return it from preferences.
                    sPreferences.setGatewayMacAddress(context, buf.toString());
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e("getVHMacAddress", e);
        }
        return macAddress;
    }

    /**
     * Emits two lowercase hex digits per byte with no separator: {0x0F, 0xA0} gives "0fa0", and an
     * empty array gives "".
     */
    public static String bytesToHexString(byte[] array) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : array) {
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Each entry is named after the text following the last '/' of its path. Two inputs with the
     * same file name therefore collide, and putNextEntry throws, which ends the loop. Any
     * exception is only printed, so callers cannot tell a partial archive from a complete one.
     */
    public static void zip(String[] _files, String zipFile) {
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[2048];

            for (String file : _files) {
                FileInputStream fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi, 2048);

                // An entry is named after the text following the last '/' of its path; a second
                // file with the same name makes putNextEntry throw, which ends the loop.
                ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream of a file that was being copied when an error hit; closing one
            // already closed in the loop is harmless.
            try {
                if (origin != null)
                    origin.close();
            } catch (Exception ignored) {
            }
            try {
                // Closing the zip stream also closes the wrapped file stream, so dest is closed
                // directly only when the zip stream was never created.
                if (out != null)
                    out.close();
                else if (dest != null)
                    dest.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reflected CRC-16 with initial value 0xFFFF and polynomial 0xA001, one bit at a time, low bit
     * first. An empty array returns 0xFFFF, and the result always fits in 16 bits.
     */
    public static int getCRC(int crc, byte[] bytes) {
        crc = 0xFFFF;
        int j;
        for (byte aByte : bytes) {
            // Masking with 0xff treats the byte as unsigned; without it, negative bytes would set
            // the upper bits of crc.
            crc ^= aByte & 0xff;
            for (j = 8; j != 0; j--) {
                if ((crc & 0x0001) != 0) {
                    crc >>= 1;
                    crc ^= 0xA001;
                } else
                    crc >>= 1;
            }
        }
        return crc;
    }

    /**
     * Limits input to 32 characters and wipes the whole field as soon as any character is not a
     * hex digit, rather than removing only that character.
     */
    public static void HexValidator(final TextView textView) {
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] strings = new String[]{"A", "a",
                        "B", "b", "C", "c", "D", "d", "E",
                        "e", "F", "f", "0", "1", "2", "3", "4",
                        "5", "6", "7", "8", "9"};
                List<String> wordList = Arrays.asList(strings);
                for (int i = 0; i < s.length(); i++) {
                    if (!wordList.contains(Character.toString(s.charAt(i)))) {
                        // Clearing the text fires this watcher again with an empty string, which
                        // passes the check, so there is no endless loop.
                        textView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public static void locationServiceStatusCheck(Context mContext) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        // The prompt appears only when the GPS provider is off and the API level is above 21;
        // other location providers are not checked.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && sdk > 21)
            buildAlertMessageNoGps(mContext);
    }

    private static void buildAlertMessageNoGps(final Context mContext) {
        final String androidVer = Build.VERSION.RELEASE;
        final StringBuilder builder = new StringBuilder();
        builder.append("Your location service seems to be disabled, might fail to scan devices.\n\n");
        builder.append("Android ").append(androidVer).append(" devices need to turn on location service for scanning.\n\n");
        builder.append("do you want to enable it?");
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        // The Yes button casts the context to Activity, so this dialog must be shown from an
        // Activity; request code 1000 comes back in its onActivityResult.
        dialog.setMessage(builder).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) mContext).startActivityForResult(callGPSSettingIntent, 1000);
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Turns a date-time string ending in AM or PM into "hh:mm AM/PM". For example, an input ending
     * in "03:45:00 PM" parses to hour 15, and 15 - 12 = 3 becomes "03", giving "03:45 PM". Hours
     * 12 and 0 stay "12" and "00".
     */
    public static String getFormattedTimeString(String dateString) {
        Date date = null;
        try{
            date = new Date(dateString);
        }catch (Exception ex){
            // On a parse failure the time comes from this fixed fallback, but the AM/PM suffix is
            // still taken from the caller's string.
            date = new Date("01/01/1970 05:30:00 AM");
        }
        // The last two characters of the input are used as the suffix as they stand, so the input
        // must end in the marker.
        String ending = dateString.substring(dateString.length()-2).trim();
        String hours = "";
        if(date.getHours() > 12)
            hours = String.valueOf(date.getHours() - 12).length() == 1 ? "0"+String.valueOf(date.getHours() - 12): String.valueOf(date.getHours() - 12);
        else
            hours = String.valueOf(date.getHours()).length() == 1 ? "0"+String.valueOf(date.getHours()): String.valueOf(date.getHours());
        String minutes = String.valueOf(date.getMinutes()).length() == 1 ? "0"+String.valueOf(date.getMinutes()):String.valueOf(date.getMinutes());
        return hours + ":" + minutes + " " + ending;
    }

    /**
     * Returns {hour, minute} in 24-hour form, e.g. {15, 45} for 3:45 PM. Unlike
     * getFormattedTimeString, there is no fallback, so an unparsable string throws
     * IllegalArgumentException.
     */
    public static int[] getMinMaxValueForTimeValidation(String dateString) {
        int[] output = new int[2];
        Date date = new Date(dateString);
        output[0] = date.getHours();
        output[1] = date.getMinutes();
        return output;
    }

    /**
     * Same whole-field hex check as HexValidator, but with a length limit chosen by the caller.
     */
    public static void CustomHexValidator(final TextView textView, final int stringLength) {
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(stringLength)});
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] strings = new String[]{"A", "a",
                        "B", "b", "C", "c", "D", "d", "E",
                        "e", "F", "f", "0", "1", "2", "3", "4",
                        "5", "6", "7", "8", "9"};
                List<String> wordList = Arrays.asList(strings);
                for (int i = 0; i < s.length(); i++) {
                    if (!wordList.contains(Character.toString(s.charAt(i)))) {
                        textView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Holds the text and image views of one cooler summary row, so a list adapter can reuse them
     * instead of looking them up again.
     */
    public static class CoolerItemViewHolder {
        TextView tempratureTextView, lightTextView, summary_stock_txt, summary_purity_txt,
                summary_stock_txt_row2, summary_purity_txt_row2, summary_light_txt_row2, tempratureTextView_row2;
        ImageView tempImageView, lightImageView, summary_stock_img, summary_purity_img;
    }

    /**
     * Builds a rows-by-columns grid of product name cells, each with a coloured dot underneath,
     * filled row by row from values. values must hold at least rows * columns items: with 2 rows
     * and 3 columns, the cell at row 1, column 2 reads index 5.
     */
    public static TableLayout createTableLayout(List<StockDetailModel> values, int rows, int columns, String[] headers,
                                                int[] colWidth, Context context) {
        // Must run before the dpToPx calls below, because getScale reads this context on first
        // use.
        Common.context = context;
        TableLayout.LayoutParams trParams = new TableLayout.LayoutParams();
        trParams.width = TableLayout.LayoutParams.MATCH_PARENT;
        trParams.height = TableLayout.LayoutParams.WRAP_CONTENT;

        final TableLayout tblLayout = new TableLayout(context);
        tblLayout.setBackgroundColor(Color.WHITE);
        tblLayout.setStretchAllColumns(true);
        tblLayout.setPadding(4, 0, 4, 10);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // A single params object, 70 pixels high, is shared by every cell in the table.
        params.height = 70;
        int temp = 0;
        for (int i = 0; i < rows; i++) {
            TableRow tr = new TableRow(context);
            for (int j = 0; j < columns; j++) {
                StockDetailModel stockModel = values.get(temp);
                TextView tView = new TextView(context);
                tView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tView.setText(stockModel.Name);
                // Foreign products are shown in blue, all others in black.
                tView.setTextColor(stockModel.IsForeignProduct ? Color.BLUE : Color.BLACK);
                tView.setPadding(5, 2, 5, 2);
                tView.setGravity(Gravity.CENTER);
                tView.setTextSize(6.0f);

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                // An empty GraphColor falls back to red; any other value must be a colour string
                // that Color.parseColor accepts, or it throws IllegalArgumentException.
                String colorCode = stockModel.GraphColor.equalsIgnoreCase("") ? "#FF0000" : stockModel.GraphColor;
                drawable.getPaint().setColor(Color.parseColor(colorCode));
                drawable.getPaint().setStyle(Paint.Style.FILL);
                drawable.getPaint().setAntiAlias(true); // set anti alias so it smooths
                drawable.setIntrinsicHeight((int) dpToPx(10));
                drawable.setIntrinsicWidth((int) dpToPx(10));

                ImageView gf = new ImageView(context);
                gf.setImageDrawable(drawable);
                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                gf.setLayoutParams(parentParams);

                linearLayout.addView(tView);
                linearLayout.addView(gf);

                tr.addView(linearLayout, params);
                temp = temp + 1;
            }
            tblLayout.addView(tr, trParams);
        }
        return tblLayout;
    }

    /**
     * Returns true below Android 6 or when the app is already exempt from battery optimisation.
     * Otherwise it opens the system exemption request and returns false at once, without waiting
     * for the user's choice, so callers need to check again later. Exceptions are logged and also
     * give false.
     */
    public static boolean isDozeWhiteListing(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            Intent intent = new Intent();
            String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return true;
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyBugfender.Log.e("isDozeWhiteListing", e);
        }
        return false;
    }

    /**
     * Saves a device-to-cooler link locally with zero smart-device and store ids. The timestamp
     * uses a 12-hour "MM/dd/yyyy hh:mm:ss a" format in GMT; an unrecognised zone id also falls
     * back to GMT.
     */
    public static void CreateOfflineAssociation(String macAddress, String coolerId, Context context) {
        SqLiteAssignedDeviceModel model = new SqLiteAssignedDeviceModel();
        model.setCoolerId(coolerId);
        model.setMacAddress(macAddress);
        model.setSmartDeviceId(0);
        String pattern = "MM/dd/yyyy hh:mm:ss a";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        TimeZone tz = TimeZone.getTimeZone("gmt");
        simpleDateFormat.setTimeZone(tz);
        String date = simpleDateFormat.format(new Date());
        model.setAssociatedOn(date);
        model.setStoreId(0);
        model.save(context);
    }

    /**
     * Synchronized on the class and posted to the UI thread, so it can be called from a background
     * thread. The finishing check is repeated inside the runnable because the activity may finish
     * before the runnable runs. A null button text becomes "OK".
     */
    public static synchronized void showAlertDialog(final Activity activity, final String message, final String buttontext) {
        try {
            if (activity == null || activity.isFinishing())
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing())
                        return;
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                    mBuilder.setMessage(message);
                    mBuilder.setCancelable(true);
                    mBuilder.setPositiveButton(buttontext == null ? "OK" : buttontext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (dialog != null)
                                try {
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    MyBugfender.Log.e("showAlertDialog", ex);
                                }
                        }
                    });
                    AlertDialog alertDialog = mBuilder.create();
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            MyBugfender.Log.e("showAlertDialog", e);
        }
    }

    /**
     * The context must be an Activity, because the Settings button casts it in order to request
     * Bluetooth enabling; it uses the same request code 1000 as the location prompt.
     */
    public static void showBluetoothDialog(String title, String message, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableIntent, 1000);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Like the three-argument version, but with an optional title and a caller-supplied click
     * listener. When isCancellable is true the back key can close the dialog, but a touch outside
     * it never does.
     */
    public static final synchronized void showAlertDialog(final Activity activity, final String title, final String message, final String buttontext, final boolean isCancellable, final DialogInterface.OnClickListener onClickListener) {
        try {
            if (activity == null || activity.isFinishing())
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing())
                        return;
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                    if (!TextUtils.isEmpty(title))
                        mBuilder.setTitle(title);
                    mBuilder.setMessage("" + message);
                    if (isCancellable)
                        mBuilder.setCancelable(true);
                    else
                        mBuilder.setCancelable(false);
                    // If onClickListener is null, the button only dismisses the dialog.
                    mBuilder.setPositiveButton(buttontext == null ? "OK" : buttontext, onClickListener);
                    AlertDialog alertDialog = mBuilder.create();
                    if (isCancellable) {
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(true);
                    } else {
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                    }
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            MyBugfender.Log.e("showAlertDialog", e);
        }
    }
}
