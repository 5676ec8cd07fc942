/*
 * Fetches smart device type records from the server on a background worker and stores the records
 * for two serial number prefixes in a local SQLite-backed model, downloading firmware files as
 * needed. onHandleIntent reads the credentials from the intent and publishes them in
 * Common.harborCredentials. It then calls getSmartDeviceTypeResponse for the list and hands a 200
 * response to setSmartDeviceTypeResponse. That method parses the JSON records with Gson into
 * SmartDeviceUtils' shared list. For each matching record it compares modifiedOn with the stored
 * row, then saves and downloads through DownloadFile and STMFileDownloadTask.
 */
package com.lanratro.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.GetHTTPSClient;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.SPreferences;

import galvoRix.HarborCredentials;
import galvoRix.SmartDeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each intent is handled on the IntentService worker thread, one at a time, so the synchronized
 * helpers never run concurrently from this queue.
 */
public class SmartDeviceTypeBackgroundService extends IntentService {
    // Tag.
    private static final String TAG = SmartDeviceTypeBackgroundService.class.getName();
    /**
     * Intent extra keys read in onHandleIntent; a caller must put the username, password, prefix
     * index and enable flag under these keys for a fetch to happen.
     */
    public static final String EXTRA_USERNAME = "extra_UserName";
    public static final String EXTRA_PASSWORD = "extra_Password";
    public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";
    public static final String EXTRA_SMARTDEVICETYPE_ENABLE = "extra_SmartDeviceType_Enable";
    /**
     * Records are kept only when their serial number prefix equals one of these two values,
     * compared ignoring case; every other record is skipped.
     */
    public static final String SERIAL_NUMBER_PREFIX_LANRATRO_CMD_DEVICE = "EMD-CD0111";
    public static final String SERIAL_NUMBER_PREFIX_LANRATRO_HUB_DEVICE = "IMB-SH0111";
    /**
     * Copied from the last handled intent; Prefix_Index selects the base URL through
     * Config.getBaseURL and defaults to 0 when the extra is absent.
     */
    private String UserName = null;
    private String Password = null;
    private int Prefix_Index = 0;
    /**
     * Assigned only in the enabled branch of onHandleIntent; the request, URL building and storage
     * steps all read from it, so they depend on that assignment running first.
     */
    private SPreferences mSPreferences;
    private boolean stopService = false;

    public SmartDeviceTypeBackgroundService() {
        super(SmartDeviceTypeBackgroundService.class.getName());
        // Redelivery means the system re-sends the most recent intent if the process dies before
        // onHandleIntent returns, so the whole fetch and store may run again.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopService = false;
        MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService onCreate!");
    }

    /**
     * A null intent skips all work and goes straight to stopSelf.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService Started!");
        if (intent != null) {
            // Extras are read in their own try so that a failure here still lets the enable check
            // run, with the fields keeping whatever values they already held.
            try {
                UserName = intent.getStringExtra(EXTRA_USERNAME);
                Password = intent.getStringExtra(EXTRA_PASSWORD);
                Prefix_Index = intent.getIntExtra(EXTRA_PREFIX_INDEX, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Defaults to false, so an intent without this extra fetches nothing and the
                // service just stops.
                boolean SmartDeviceType_Enable = intent.getBooleanExtra(EXTRA_SMARTDEVICETYPE_ENABLE, false);
                if (SmartDeviceType_Enable) {
                    mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
                    String token = mSPreferences.getBdToken(getApplicationContext());
                    // getSmartDeviceTypeResponse builds its HttpTaskSynchronized from this shared
                    // field, so this assignment must come before that call.
                    Common.harborCredentials = new HarborCredentials(UserName, Password, Prefix_Index, token);
                    HttpModel response = getSmartDeviceTypeResponse();
                    // Any status other than 200 stops the service without parsing; a false return
                    // from parsing, which means an exception escaped it, stops it the same way.
                    if (response.getStatusCode() == 200) {
                        if (!setSmartDeviceTypeResponse(response)) {
                            stopSelf();
                            return;
                        }
                    } else {
                        stopSelf();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception here, including a null response from the request, is logged, and
                // the method then falls through to the final stopSelf.
                MyBugfender.Log.e(TAG, e);
            }
        }
        MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService Stopping!");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService onDestroy!");
        stopService = true;
    }

    /**
     * Sends one synchronous request with a 60000 ms (60 s) timeout to the base URL plus
     * Controllers/SmartDeviceType.ashx, with the URL-encoded token and username as query values.
     * The query is cut off before logging because it carries the token. Whatever doInBackground
     * returns is handed to onHandleIntent, which reads its status code directly.
     */
    private synchronized HttpModel getSmartDeviceTypeResponse() {
        // Create the request task with the credentials.
        HttpTaskSynchronized mHttpTaskSynchronized = new HttpTaskSynchronized(Common.harborCredentials);
        // Service request timeout.
        mHttpTaskSynchronized.setConnectionTimeout(60000);
        // Add list of the parameters.
        List<NameValuePair> namevalue = new ArrayList<>();
        // Filter the Smart Device Type AsArray = 0.
        namevalue.add(new BasicNameValuePair("AsArray", "0"));
        // Asks for at most 100 records; only this single request is sent, so each run handles at
        // most the records in this one response.
        namevalue.add(new BasicNameValuePair("limit", "100"));
        // Server URL.
        String serverURL;
        //- get base UrL.
        serverURL = Config.getBaseURL(getApplicationContext(), Prefix_Index, mSPreferences);
        //- merge extension.
        serverURL = serverURL + "Controllers/SmartDeviceType.ashx?" + "bdToken=" + Utils.getURLEncode(mSPreferences.getBdToken(getApplicationContext())) + "&userName=" + Utils.getURLEncode(mSPreferences.getUserName(getApplicationContext()));
        // Log the URL without its query, which carries the token.
        Log.e(TAG, "getSmartDeviceTypeResponse: URL => " + serverURL.substring(0, serverURL.indexOf('?')));
        // Collect data sync response.
        return mHttpTaskSynchronized.doInBackground(serverURL, namevalue, "list");
    }

    /**
     * Returns true for an empty body, a missing or null records field, or a null parsed list, and
     * after processing every record. It returns false only when an exception reaches the outer
     * catch, such as malformed JSON, a bad cast or a failed save, and onHandleIntent then stops
     * the service.
     */
    private synchronized boolean setSmartDeviceTypeResponse(HttpModel result) {
        try {
            // Records array from the response.
            JSONArray jsonArray = null;
            // Nothing to parse when the response is empty.
            if (TextUtils.isEmpty(result.getResponse())) {
                return true;
            }
            // Create Json object from incoming string.
            JSONObject jobj = new JSONObject(result.getResponse());
            // Add result to array.
            if (!jobj.isNull("records") && jobj.has("records"))
                jsonArray = jobj.getJSONArray("records");
            // jsonArray stays null when "records" is absent or JSON null; that counts as nothing
            // to do, not as a failure.
            if (jsonArray == null) {
                return true;
            }
            try {
                // Create gson object.
                Gson gson = Common.getGsonBuilder(false);
                // Create type token.
                Type typeToken = new TypeToken<ArrayList<SqLiteSmartDeviceTypeModel>>() {
                }.getType();

                // Replaces the shared list in SmartDeviceUtils; if Gson throws, the inner catch
                // logs it and the list keeps whatever it held before, and the loop below reads
                // that list.
                SmartDeviceUtils.setSmartDeviceTypeList((ArrayList) gson.fromJson((jsonArray.toString()), typeToken));
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            if (SmartDeviceUtils.getSmartDeviceTypeList() == null) {
                return true;
            }
            // The shared list is re-read on every pass, so the loop walks whatever list
            // SmartDeviceUtils holds at that moment.
            for (int i = 0; i < SmartDeviceUtils.getSmartDeviceTypeList().size(); i++) {
                SqLiteSmartDeviceTypeModel mSqLiteSmartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
                // A record whose serial number prefix is null throws in the filter check, which
                // the outer catch turns into a false return for the whole batch.
                mSqLiteSmartDeviceTypeModel = (SqLiteSmartDeviceTypeModel) SmartDeviceUtils.getSmartDeviceTypeList().get(i);
                // Check filter condition.
                if (mSqLiteSmartDeviceTypeModel.getSerialNumberPrefix().equalsIgnoreCase(SERIAL_NUMBER_PREFIX_LANRATRO_CMD_DEVICE) || mSqLiteSmartDeviceTypeModel.getSerialNumberPrefix().equalsIgnoreCase(SERIAL_NUMBER_PREFIX_LANRATRO_HUB_DEVICE)) {
                    // Read the model fields.
                    int smartDeviceTypeId = mSqLiteSmartDeviceTypeModel.getSmartDeviceTypeId();                                                // Id
                    String modifiedOn = mSqLiteSmartDeviceTypeModel.getModifiedOn();                                                            // modifiedOn
                    String firmwarePrefix = mSqLiteSmartDeviceTypeModel.getSerialNumberPrefix();                                                // firmwarePrefix
                    String fileName = mSqLiteSmartDeviceTypeModel.getFileName();                                                                // fileName
                    String name = mSqLiteSmartDeviceTypeModel.getName();                                                                        // name
                    boolean hasCabinetHealth = mSqLiteSmartDeviceTypeModel.getHasCabinetHealth();                                               // hasCabinetHealth
                    boolean hasPowerSensor = mSqLiteSmartDeviceTypeModel.getHasPowerSensor();                                                   // hasPowerSensor
                    boolean hasGPS = mSqLiteSmartDeviceTypeModel.getHasGPS();                                                                   // hasGPS
                    boolean hasVision = mSqLiteSmartDeviceTypeModel.getHasVision();                                                             // hasVision
                    String reference = mSqLiteSmartDeviceTypeModel.getReference();                                                              // reference
                    int hwMajor = mSqLiteSmartDeviceTypeModel.getHwMajor();                                                                     // hwMajor
                    int hwMinor = mSqLiteSmartDeviceTypeModel.getHwMinor();                                                                     // hwMinor
                    float latestFirmware = mSqLiteSmartDeviceTypeModel.getLatestFirmware();                                                     // latestFirmware
                    String createdOn = mSqLiteSmartDeviceTypeModel.getCreatedOn();                                                              // createdOn
                    String stmFileName = mSqLiteSmartDeviceTypeModel.getSTMFileName();                                                          // stmFileName
                    // Stays 0 unless hasVision is true; a 0 here later suppresses the STM download
                    // and is what gets stored as the STM version.
                    float latestSTMFirmware = 0;
                    if (hasVision) {
                        latestSTMFirmware = mSqLiteSmartDeviceTypeModel.getLatestSTMFirmware();                                                 // latestSTMFirmware
                    }
                    String getMacAddressFrom = mSqLiteSmartDeviceTypeModel.getMacAddressFrom();                                                 // getMacAddressFrom
                    String getMacAddressTo = mSqLiteSmartDeviceTypeModel.getMacAddressTo();                                                     // getMacAddressTo
                    // get base UrL.
                    String mFirmwareUrl = Config.getBaseURL(getApplicationContext(), Prefix_Index, mSPreferences) + "Firmware/" + fileName;
                    // Both URLs are the base URL plus "Firmware/" plus a file name; for example,
                    // fileName "X.hex" gives base + "Firmware/X.hex", and the download methods
                    // take the text after the last '/' back out as the local name.
                    String mStmFileUrl = Config.getBaseURL(getApplicationContext(), Prefix_Index, mSPreferences) + "Firmware/" + stmFileName;
                    SqLiteSmartDeviceTypeModel mModel = new SqLiteSmartDeviceTypeModel();
                    // Looks up any stored row with the same serial number prefix; only the first
                    // match is compared and updated.
                    List<SqLiteSmartDeviceTypeModel> list = mModel.load(this, " SerialNumberPrefix = ?", new String[]{firmwarePrefix});
                    if (list.size() > 0) {
                        SqLiteSmartDeviceTypeModel mSqLiteSmartDeviceTypeModelList = list.get(0);
                        // modifiedOn equality is the change test: an equal timestamp means the
                        // stored metadata is kept and only a missing local firmware file triggers
                        // a download, while a null stored timestamp counts as changed.
                        if (mSqLiteSmartDeviceTypeModelList.getModifiedOn() != null && mSqLiteSmartDeviceTypeModelList.getModifiedOn().equals(modifiedOn)) {
                            // Check whether the firmware file already exists locally.
                            String appFilePath = getExternalFilesDir(null) + getResources().getString(R.string.firmware_folder_name);
                            // Builds the expected local path from the app's external files
                            // directory, the firmware folder name and the modified hex file name.
                            String appFile = appFilePath + "/" + Utils.GetModifiedHexFileName(fileName, true);
                            File file = new File(appFile);
                            if (!file.exists()) {
                                // If the file does not exist then download it.
                                DownloadFile(mFirmwareUrl);
                            }
                        } else {
                            // The record changed, so every stored field is overwritten with the
                            // server values, including the MAC address range, before saving.
                            mSqLiteSmartDeviceTypeModelList.setId(smartDeviceTypeId);
                            mSqLiteSmartDeviceTypeModelList.setName(name);
                            mSqLiteSmartDeviceTypeModelList.setHasCabinetHealth(hasCabinetHealth);
                            mSqLiteSmartDeviceTypeModelList.setHasPowerSensor(hasPowerSensor);
                            mSqLiteSmartDeviceTypeModelList.setHasGPS(hasGPS);
                            mSqLiteSmartDeviceTypeModelList.setHasVision(hasVision);
                            // We have to use reference to print the label for PRE firmware i.e. PRE02-NS00-P4D6
                            mSqLiteSmartDeviceTypeModelList.setReference(reference);
                            mSqLiteSmartDeviceTypeModelList.setSerialNumberPrefix(firmwarePrefix);
                            mSqLiteSmartDeviceTypeModelList.setHwMajor(hwMajor);
                            mSqLiteSmartDeviceTypeModelList.setHwMinor(hwMinor);
                            mSqLiteSmartDeviceTypeModelList.setLatestFirmware(latestFirmware);
                            mSqLiteSmartDeviceTypeModelList.setCreatedOn(createdOn);
                            mSqLiteSmartDeviceTypeModelList.setModifiedOn(modifiedOn);
                            mSqLiteSmartDeviceTypeModelList.setFileName(fileName);
                            // Without vision the STM version is stored as 0 and the STM file name
                            // as empty, whatever the server sent.
                            mSqLiteSmartDeviceTypeModelList.setLatestSTMFirmware(hasVision ? latestSTMFirmware : 0);
                            mSqLiteSmartDeviceTypeModelList.setSTMFileName(hasVision ? stmFileName : "");
                            mSqLiteSmartDeviceTypeModelList.setMacAddressFrom(getMacAddressFrom);
                            mSqLiteSmartDeviceTypeModelList.setMacAddressTo(getMacAddressTo);
                            // The row is saved before the download and the download result is not
                            // checked; on a later run with the same modifiedOn only the main
                            // firmware file's presence is looked at.
                            mSqLiteSmartDeviceTypeModelList.save(this);
                            DownloadFile(mFirmwareUrl);
                            // The STM binary is fetched only when vision is set and the version is
                            // nonzero, matching the zero default above.
                            if (hasVision && latestSTMFirmware != 0) {
                                // If stmFirmware field is available for any smart device type.
                                // Then get that file and save in the file system
                                STMFileDownloadTask(mStmFileUrl);
                            }
                        }
                    } else {
                        // No stored row matched this prefix, so a new model is filled from the
                        // server record with id set to 0 before saving.
                        mModel.setId(0);
                        mModel.setSmartDeviceTypeId(smartDeviceTypeId);
                        mModel.setName(name);
                        mModel.setHasCabinetHealth(hasCabinetHealth);
                        mModel.setHasPowerSensor(hasPowerSensor);
                        mModel.setHasGPS(hasGPS);
                        mModel.setHasVision(hasVision);
                        // We have to use reference to print the label for PRE firmware i.e. PRE02-NS00-P4D6
                        mModel.setReference(reference);
                        mModel.setSerialNumberPrefix(firmwarePrefix);
                        mModel.setHwMajor(hwMajor);
                        mModel.setHwMinor(hwMinor);
                        mModel.setLatestFirmware(latestFirmware);
                        mModel.setCreatedOn(createdOn);
                        mModel.setModifiedOn(modifiedOn);
                        mModel.setFileName(fileName);
                        mModel.setLatestSTMFirmware(hasVision ? latestSTMFirmware : 0);
                        mModel.setSTMFileName(hasVision ? stmFileName : "");
                        // The same order as the update branch applies: save first, then download
                        // the firmware and, if flagged, the STM binary.
                        mModel.save(this);
                        DownloadFile(mFirmwareUrl);
                        if (hasVision && latestSTMFirmware != 0) {
                            // If stmFirmware field is available for any smart device type.
                            // Then get that file and save in the file system
                            STMFileDownloadTask(mStmFileUrl);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            // Any exception above ends processing of the remaining records and reports failure to
            // onHandleIntent.
            return false;
        }
        return true;
    }

    /**
     * Downloads the URL into the firmware folder under the app's external files directory. The
     * local name is the last URL segment passed through Utils.GetModifiedHexFileName with true.
     * Returns true only after a 200 response with an entity has been written to the file.
     */
    private synchronized boolean DownloadFile(String mFirmwareUrl) {
        boolean status = false;
        FileOutputStream outputStream = null;
        DefaultHttpClient httpClient = null;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 90000;
            // 90000 ms gives 90 s to connect and another 90 s as the read timeout between data
            // packets.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 90000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            GetHTTPSClient client = new GetHTTPSClient();
            // A new client is created for every call, and the finally block shuts its connection
            // manager down again.
            httpClient = client.getDefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(mFirmwareUrl);
            HttpResponse response = httpClient.execute(httpGet);

            if (response != null) {
                HttpEntity httpEntity = response.getEntity();
                if (response.getStatusLine().getStatusCode() == 200 && httpEntity != null) {
                    File file = null;
                    try {
                        // Takes everything after the last '/', so "…/Firmware/X.hex" yields
                        // "X.hex".
                        String fileName = mFirmwareUrl.substring(mFirmwareUrl.lastIndexOf('/') + 1, mFirmwareUrl.length());

                        String appFilePath = getExternalFilesDir(null) + getResources().getString(R.string.firmware_folder_name);
                        File aDirectory = new File(appFilePath);
                        // mkdir creates only the last directory level and its result is ignored;
                        // an existing folder is fine.
                        aDirectory.mkdir();
                        file = new File(appFilePath + Utils.GetModifiedHexFileName(fileName, true));
                        outputStream = new FileOutputStream(file);
                        // Streams the whole response body into the file; the file is opened
                        // without append, so an earlier copy is overwritten.
                        httpEntity.writeTo(outputStream);
                        status = true;
                    } catch (Exception e) {
                        status = false;
                        MyBugfender.Log.e(TAG, e);
                        if (file != null && file.exists()) {
                            // Removes a partly written file so that a failed download does not
                            // leave a truncated file behind.
                            file.delete();
                        }
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        } finally {
            try {
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    // Shutting down the connection manager releases this call's connections, since
                    // the client is not reused.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception ex1) {
                MyBugfender.Log.e(TAG, ex1);
            }
        }
        return status;
    }

    /**
     * Follows the same flow as DownloadFile, but status starts true and is set false on each
     * failure path. The file goes under the external storage root plus the firmware folder name.
     * Its name is the URL's last segment through GetModifiedHexFileName with false, plus ".bin".
     */
    private synchronized boolean STMFileDownloadTask(String stmFileUrl) {
        boolean status = true;
        FileOutputStream outputStream = null;
        DefaultHttpClient httpClient = null;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 90000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 90000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            GetHTTPSClient client = new GetHTTPSClient();
            httpClient = client.getDefaultHttpClient(httpParameters);

            HttpGet httpGet = new HttpGet(stmFileUrl);

            HttpResponse response = httpClient.execute(httpGet);

            if (response != null) {
                HttpEntity httpEntity = response.getEntity();
                if (response.getStatusLine().getStatusCode() == 200 && httpEntity != null) {
                    File file = null;
                    try {
                        String fileName = stmFileUrl.substring(stmFileUrl.lastIndexOf('/') + 1, stmFileUrl.length());
                        String appFilePath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.firmware_folder_name);
                        File aDirectory = new File(appFilePath);
                        aDirectory.mkdir();
                        file = new File(appFilePath + Utils.GetModifiedHexFileName(fileName, false) + ".bin");
                        // createNewFile returns false when the file already exists; the
                        // FileOutputStream below truncates it either way.
                        file.createNewFile();
                        outputStream = new FileOutputStream(file);
                        httpEntity.writeTo(outputStream);
                        // Logs the absolute path written, on the success path only.
                        MyBugfender.Log.d(TAG, "STMFileDownloadTask => " + file.getAbsolutePath());
                    } catch (Exception e) {
                        status = false;
                        MyBugfender.Log.e(TAG, e);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                } else {
                    // A non-200 status or a missing entity counts as failure, unlike DownloadFile,
                    // where only the initial false stands.
                    status = false;
                }
            } else {
                // A null response from execute is reported as failure without touching the file
                // system.
                status = false;
            }
        } catch (Exception e) {
            status = false;
            // Network and I/O errors, including a failed close in the inner finally, end here and
            // return false.
            MyBugfender.Log.e(TAG, e);
        } finally {
            try {
                if (httpClient != null) {
                    if (httpClient.getConnectionManager() != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            } catch (Exception ex1) {
                MyBugfender.Log.e(TAG, ex1);
            }
        }
        // Callers in setSmartDeviceTypeResponse do not check this result, so a failed STM download
        // does not change that method's return.
        return status;
    }
}
