/*
 * Checks whether newer firmware is available for one device type, then either starts its download
 * or broadcasts the outcome. A caller uses startFirmwareDetailsService to queue an intent carrying
 * the current version and the serial prefix for the type; onHandleIntent runs on the IntentService
 * worker thread, copies both into fields and calls handleActionFirmwareDetail, which fetches the
 * records synchronously when the network is up. addDataToDatabase turns the JSON into Firmware
 * objects, and downloadFile acts on the first record whose prefix equals the requested one. The
 * fields carry state for one intent at a time, since IntentService handles queued intents one
 * after another.
 */
package com.lanratro.dfu.dfuuploadchecker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.lanratro.common.Utils;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.HttpTaskSynchronized;
import com.zendeto.configuration.SPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass that checks firmware details for a smart device
 * on a separate handler thread.
 */
public class FirmwareDetailsService extends IntentService {
    private static final String TAG = FirmwareDetailsService.class.getSimpleName();

    /**
     * Serial number prefixes of the four device types handled here; the starter maps a numeric
     * type onto one of them, and the parser keeps only records whose prefix contains one of them.
     */
    public static final String SERIAL_NUMBER_PREFIX_LANRATRO_CMD_DEVICE = "EMD-CD0111";
    public static final String SERIAL_NUMBER_PREFIX_LANRATRO_HUB_DEVICE = "IMB-SH0111";
    public static final String SERIAL_NUMBER_PREFIX_SOLLATEK_EMD_DEVICE = "EMD-CD0211";
    public static final String SERIAL_NUMBER_PREFIX_SOLLATEK_FFA_DEVICE = "FFA-CD0211";

    /**
     * onHandleIntent ignores any intent whose action differs from this string.
     */
    private static final String ACTION_FIRMWARE_DETAILS = "com.lanratro.main.action.FIRMWARE_DETAILS";

    /**
     * Despite its name, KEY_DEVICE_TYPE carries a serial number prefix, not the numeric device
     * type.
     */
    private static final String CURRENT_FIRMWARE_VERSION = "current_firmware_version";
    private static final String KEY_DEVICE_TYPE = "key_device_type";
    private Context context;
    private LanratroApplication lanratroApplication;
    /**
     * Kept across intents so that a new download task is created only when none exists or the
     * previous one has finished.
     */
    private NotificationTask notificationTask = null;
    private String deviceSerialNumber = "";

    /**
     * Read from the intent, defaulting to 0 when the extra is absent, and compared with each
     * matching record's LatestFirmware.
     */
    private float currentFirmwareVersion;

    public FirmwareDetailsService() {
        super("FirmwareDetailsService");
    }

    /**
     * Starts this service to perform action Firmware details. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startFirmwareDetailsService(Context context, float currentFirmwareVersion, int smartDeviceType) {
        Intent intent = new Intent(context, FirmwareDetailsService.class);
        intent.putExtra(CURRENT_FIRMWARE_VERSION, currentFirmwareVersion);

        //setting current device type
        if (smartDeviceType == 1) {

            intent.putExtra(KEY_DEVICE_TYPE, FirmwareDetailsService.SERIAL_NUMBER_PREFIX_LANRATRO_CMD_DEVICE);

        } else if (smartDeviceType == 2) {

            intent.putExtra(KEY_DEVICE_TYPE, FirmwareDetailsService.SERIAL_NUMBER_PREFIX_SOLLATEK_EMD_DEVICE);

        }else if (smartDeviceType == 5) {

            intent.putExtra(KEY_DEVICE_TYPE, FirmwareDetailsService.SERIAL_NUMBER_PREFIX_SOLLATEK_FFA_DEVICE);

        } else if (smartDeviceType == 4) {

            intent.putExtra(KEY_DEVICE_TYPE, FirmwareDetailsService.SERIAL_NUMBER_PREFIX_LANRATRO_HUB_DEVICE);

        }

        // The action lets onHandleIntent recognise the intent; startService queues it behind any
        // intent still being handled.
        intent.setAction(ACTION_FIRMWARE_DETAILS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Context and application are taken on each intent because downloadFile and
            // broadCastStatus use them later in the same call chain.
            context = getApplicationContext();
            lanratroApplication = (LanratroApplication) context.getApplicationContext();

            final String action = intent.getAction();
            if (ACTION_FIRMWARE_DETAILS.equals(action)) {

                // The path is the external files directory with the string resource appended as
                // text, so the resource needs a leading separator for the folder to sit inside
                // that directory; mkdir creates only the last level.
                File directoryFile = new File(context.getExternalFilesDir(null) + context.getResources().getString(R.string.firmware_store_file_name));
                if (!directoryFile.exists()) {
                    directoryFile.mkdir();
                }

                currentFirmwareVersion = intent.getFloatExtra(CURRENT_FIRMWARE_VERSION, 0);
                deviceSerialNumber = intent.getStringExtra(KEY_DEVICE_TYPE);

                MyBugfender.Log.d(TAG, "onHandleIntent: currentFirmwareVersion " + currentFirmwareVersion);
                handleActionFirmwareDetail();

            }
        }
    }

    /**
     * Handle action Firmware details: the device types' firmware records are fetched from the
     * logged-in server and passed on.
     */
    private void handleActionFirmwareDetail() {
        if (Utils.isNetworkAvailable(getApplicationContext())) {
            SPreferences preferences = (SPreferences) lanratroApplication.getSecurePreferences();
            // doInBackground is called directly, so the request runs on this worker thread and
            // blocks until the response arrives; the token and user name are URI-encoded into the
            // query string.
            HttpModel response = new HttpTaskSynchronized(null).doInBackground(Config.getBaseURL(context, preferences.getPrefix_Index(context), preferences)
                    + "Controllers/SmartDeviceType.ashx?bdToken=" + Uri.encode(preferences.getBdToken(context)) + "&userName=" + Uri.encode(preferences.getUserName(context)));
            // Any status other than success ends the check with no broadcast and no download.
            if (response.getStatusCode() == Utils.WEB_RESPONSE_SUCCESS) {
                addDataToDatabase(response.getResponse());
            }
        }
    }

    /**
     * Parses the firmware records for the supported devices and passes them on for download.
     *
     * @param firmwareDetails firmwareDetails
     */
    private void addDataToDatabase(String firmwareDetails) {
        List<Firmware> firmwares = new ArrayList<>();
        // A null or empty body skips both parsing and downloadFile.
        if (!TextUtils.isEmpty(firmwareDetails)) {
            try {
                JSONObject firmwareObject = new JSONObject(firmwareDetails);
                JSONArray array = firmwareObject.getJSONArray("records");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // contains rather than equals admits a record whose prefix merely includes a
                    // known one, e.g. "EMD-CD0111-A"; downloadFile later needs exact equality, so
                    // such a record is parsed but never acted on.
                    if (object.optString(Firmware.KEY_SERIAL_NUMBER_PREFIX).contains(SERIAL_NUMBER_PREFIX_LANRATRO_CMD_DEVICE)
                        ||object.optString(Firmware.KEY_SERIAL_NUMBER_PREFIX).contains(SERIAL_NUMBER_PREFIX_LANRATRO_HUB_DEVICE)
                        ||object.optString(Firmware.KEY_SERIAL_NUMBER_PREFIX).contains(SERIAL_NUMBER_PREFIX_SOLLATEK_EMD_DEVICE)
                        ||object.optString(Firmware.KEY_SERIAL_NUMBER_PREFIX).contains(SERIAL_NUMBER_PREFIX_SOLLATEK_FFA_DEVICE)) {

                        Firmware firmware = new Firmware();
                        firmware.setRowNumber(object.optInt(Firmware.KEY_ROW_NUMBER));
                        firmware.setSmartDeviceTypeId(object.optInt(Firmware.KEY_SMART_DEVICE_TYPE_ID));
                        firmware.setName(object.optString(Firmware.KEY_NAME));
                        firmware.setManufacturer(object.optString(Firmware.KEY_MANUFACTURER));
                        firmware.setFileName(object.optString(Firmware.KEY_FILE_NAME));
                        firmware.setSerialNumberPrefix(object.optString(Firmware.KEY_SERIAL_NUMBER_PREFIX));
                        // optString gives "" for a missing key, and parseFloat then throws. Such a
                        // record is skipped and the loop goes on with the rest.
                        try {
                            firmware.setLatestFirmware(Float.parseFloat(object.optString(Firmware.KEY_LATEST_FIRMWARE)));
                        } catch (NumberFormatException e) {
                            MyBugfender.Log.e(TAG, e);
                            continue;
                        }
                        firmware.setModifiedOn(object.optString(Firmware.KEY_MODIFIED_ON));

                        MyBugfender.Log.d(TAG, "addDataToDatabase: Serial Prefix " + firmware.getSerialNumberPrefix());
                        firmwares.add(firmware);
                    }
                }
                MyBugfender.Log.d(TAG, "addDataToDatabase: firmwares size : " + firmwares.size());


            } catch (Exception e) {
                // A malformed body or a missing records array lands here; records parsed before
                // the failure are still passed to downloadFile below.
                MyBugfender.Log.e(TAG, e);
            }

            downloadFile(firmwares);
        }
    }

    /**
     * download file
     *
     * @param firmwares firmware
     */
    private void downloadFile(List<Firmware> firmwares) {
        MyBugfender.Log.d(TAG, "downloadFile: deviceSerialNumber " + deviceSerialNumber);
        lanratroApplication.getDbhelper().getLatestModifiedDate(deviceSerialNumber);
        lanratroApplication.getDbhelper().getLatestFirmwareId(deviceSerialNumber);
        for (Firmware firmware : firmwares) {
            // Every branch breaks, so only the first matching record is acted on.
            if (firmware.getSerialNumberPrefix().equals(deviceSerialNumber)) {

                // Only exact float equality stops the check here: a matching version broadcasts
                // false and breaks, while any other version, higher or lower, goes on to the file
                // check.
                if (firmware.getLatestFirmware() == currentFirmwareVersion) {

                    broadCastStatus(false);

                    MyBugfender.Log.d(TAG, "downloadFile: versions are same!");
                    break;
                }

                // The record is stored before the file check, so it is inserted both when a
                // download starts and when the file already exists.
                lanratroApplication.getDbhelper().insertFirmwareDetails(firmware);

                File directoryFile = new File(context.getExternalFilesDir(null) + context.getResources().getString(R.string.firmware_store_file_name));
                if (!directoryFile.exists()) {
                    directoryFile.mkdir();
                }

                // The file takes the record's FileName inside the firmware directory; its
                // existence, not the version, decides the next step.
                File fileName = new File(context.getExternalFilesDir(null) + context.getResources().getString(R.string.firmware_store_file_name), firmware.getFileName());

                MyBugfender.Log.d(TAG, "downloadFile: fileName " + fileName.getAbsolutePath());
                if (!fileName.exists()) {


                    // If the previous task is still pending or running, this record starts
                    // nothing, yet the loop still breaks below.
                    if (notificationTask == null || notificationTask.getStatus() == AsyncTask.Status.FINISHED) {
                        String notificationText = context.getResources().getString(R.string.firmware_download);
                        this.notificationTask = new NotificationTask(context, notificationText, 1, fileName, deviceSerialNumber);
                        // From API 11 the task runs on the shared thread pool instead of the
                        // serial executor; the empty Integer array is its parameter list.
                        if (Build.VERSION.SDK_INT >= 11) {
                            notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
                        } else {
                            notificationTask.execute(new Integer[0]);
                        }
                    }
                    break;

                } else {

                    // The existing file's name is saved under the device prefix before success is
                    // reported.
                    Utils.setFirmWareFileNameToPref(getApplicationContext(), fileName.getName(), deviceSerialNumber);

                    MyBugfender.Log.d(TAG, "downloadFile: file exists : "+fileName.getAbsolutePath());
                    broadCastStatus(true);
                    break;

                }
            }
        }
    }

    private void broadCastStatus(boolean isFileExists){

        // The extra is true when the firmware file already exists and false when the versions
        // match; receivers tell the two cases apart only by this flag.
        Intent downloadingError = new Intent("com.lanratro.common.ACTION_ERROR_IN_DOWNLOADING_FIRMWARE");

        downloadingError.putExtra("key_downloading_error_status", isFileExists);
        context.sendBroadcast(downloadingError);

    }

}
