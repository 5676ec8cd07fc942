/*
 * Runs one background job per start Intent that can log in to the server and then upload stored
 * device data, device pings and user locations, in that order, each step only when its Intent flag
 * is true. onHandleIntent drives the steps: each get...Response method builds a request from
 * shared fields (credentials, prefix index, hub MAC bytes, the loaded lists), and the matching
 * set...Response method checks the reply, deletes uploaded rows and may re-send. canStop() is
 * checked between steps and inside every set method, so a stop flag ends the job early. A partial
 * wake lock is held from the start of the job until onDestroy, and a progress dialog on the login
 * screen is driven from this worker thread.
 */
package com.lanratro.services;

import static com.lanratro.main.LoginActivity.loginActivity;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.view.Window;

import com.lanratro.common.AppInfoUtils;
import com.lanratro.location.GetLocationUtils;
import com.lanratro.main.LanratroApplication;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.HarborRequestTypes;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.model.UserGpsLocation;
import com.zendeto.androidlelibrary.server.ServerConfig;
import com.zendeto.androidlelibrary.server.ServerInfoModel;
import com.zendeto.configuration.SPreferences;

import galvoRix.HarborCredentials;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs in and uploads stored device, ping and user location data to the server.
 */
public class VHDataUploadService extends IntentService {

    private static final String TAG = "VHDataUploadService";
    /**
     * Keys for the start Intent extras that onHandleIntent reads; the three below give the login
     * name, password and server prefix index that are sent with the login request.
     */
    public static final String EXTRA_USERNAME = "extra_UserName";
    public static final String EXTRA_PASSWORD = "extra_Password";
    public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";
    /**
     * Each boolean extra defaults to false when absent, so a step runs only if the sender sets its
     * flag to true.
     */
    public static final String EXTRA_SHOW_PROGRESS_DIALOG_ENABLE = "extra_ShowProgressDialog_Enable";
    public static final String EXTRA_LOGIN_ENABLE = "extra_Login_Enable";
    public static final String EXTRA_UPLOAD_DEVICE_DATA_ENABLE = "extra_UploadDeviceData_Enable";
    public static final String EXTRA_UPLOAD_PING_DATA_ENABLE = "extra_UploadPingData_Enable";
    public static final String EXTRA_UPLOAD_USER_LOCATION_DATA_ENABLE = "extra_UploadUserLocationData_Enable";

    private SPreferences mSPreferences;
    /**
     * Filled from the Intent on every job and null when the extras are missing; used for the login
     * form and for the new HarborCredentials after a good login.
     */
    private String UserName = null, Password = null;
    /**
     * Chooses the base URL through Config.getBaseURL and the stored server entry in
     * setLoginResponse; 0 when the extra is absent.
     */
    private int Prefix_Index = 0;
    /**
     * stopService turns true only in onDestroy, and canStop() reads it so loops and retries stop
     * once the service is torn down.
     */
    private boolean showProgressDialog = false, stopService = false;
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, passed as the connection timeout for each request.
     */
    private int ServerTimeOut = 2 * 60 * 1000; // Time Out 2 Min
    private String hubMacAddress = null;
    /**
     * Written first into every upload body; left as an empty array when the MAC text can't be
     * parsed, so bodies then start straight with the command byte.
     */
    private byte[] hubMacAddressHex;
    private String version = null;
    private PowerManager powerManager = null;
    private WakeLock wakeLock = null;
    private ProgressDialog progressDialog = null;
    /**
     * Position in sqLiteDeviceDataList of the record to send next; getUploadDevicesDataResponse
     * reads it and onHandleIntent advances it after each accepted upload.
     */
    private int uploadDeviceDataIndex = 0;
    private List<SqLiteDeviceData> sqLiteDeviceDataList = new ArrayList<>();
    /**
     * The record put into the latest device data request, kept so setUploadDevicesDataResponse can
     * delete exactly that row.
     */
    private SqLiteDeviceData sqLiteDeviceData = null;
    private List<SqLiteSmartDevicePingModel> sqLiteSmartDevicePingModelList = new ArrayList<>();
    private List<UserGpsLocation> sqLiteUserGpsLocationList = new ArrayList<>();

    /**
     * Sums rows from three stores: executed commands, device data and device pings; stored user
     * locations are not counted. For example 0 commands, 3 data rows and 0 pings gives 3, so it
     * returns true. Static and synchronized on the class, so callers don't overlap.
     */
    public static final synchronized boolean isDataAvailableForUpload(Context context) {
        int dataAvailableCount = 0;
        try {
            // Only commands whose ExecutedAt is above 0 count; a null list from any store adds
            // nothing.
            List<SqLiteDeviceCommand> SqLiteDeviceCommandList = new SqLiteDeviceCommand()
                    .load(context, "ExecutedAt > 0");
            if (SqLiteDeviceCommandList != null) {
                dataAvailableCount += SqLiteDeviceCommandList.size();
            }
            List<SqLiteDeviceData> SqLiteDeviceDataList = new SqLiteDeviceData().list(context);
            if (SqLiteDeviceDataList != null) {
                dataAvailableCount += SqLiteDeviceDataList.size();
            }
            List<SqLiteSmartDevicePingModel> SqLiteSmartDevicePingModelList = new SqLiteSmartDevicePingModel()
                    .list(context);
            if (SqLiteSmartDevicePingModelList != null) {
                dataAvailableCount += SqLiteSmartDevicePingModelList.size();
            }
        } catch (Exception e) {
            // Any failure is only printed; counts added before it still decide the result, and if
            // none were added it returns false.
            e.printStackTrace();
        }
        return (dataAvailableCount > 0);
    }

    public VHDataUploadService() {
        super(VHDataUploadService.class.getName());
        // With redelivery off, a start Intent is not handed back if the process dies during the
        // job.
        setIntentRedelivery(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopService = false;
        MyBugfender.Log.e(TAG, "VHDataUploadService onCreate!");
        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Partial wake lock keeps the CPU on while the screen may turn off, so long uploads can
        // finish.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "VHDataUploadService");
        // Not reference counted, so the single release in onDestroy frees it however many jobs
        // called acquire.
        wakeLock.setReferenceCounted(false);
        hubMacAddress = Utils.getWIFIMacAddress(this, mSPreferences);
        try {
            // hexToBytes turns the MAC text into raw bytes for the request bodies; any parse
            // failure falls back to an empty array.
            hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            hubMacAddressHex = new byte[0];
        }
        try {
            // versionName is sent in the ping payload; if the lookup throws, version stays null.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Version name not found", e);
        }

    }

    private void showProgress() {
        try {
            // The dialog is created on the login activity's UI thread; the check is repeated
            // inside run() because the activity may finish between posting and running.
            if (loginActivity != null && !loginActivity.isFinishing()) {
                loginActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loginActivity != null && !loginActivity.isFinishing()) {
                                progressDialog = new ProgressDialog(loginActivity);
                                progressDialog.setMessage("Please wait");
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                progressDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread, one Intent at a time. Login, device data, ping data and location
     * data run in that order; a failure in any step returns early after stopSelf(), and canStop()
     * between steps lets a stop request end the job. Without the login step, requests use whatever
     * Common.harborCredentials and stored token already hold.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        MyBugfender.Log.e(TAG, "VHDataUploadService Started!");
        try {
            if (wakeLock != null) {
                // Acquired per job and released only in onDestroy, which is needed because the
                // lock is not reference counted.
                wakeLock.acquire();
                MyBugfender.Log.e(TAG, "VHDataUploadService wakeLock.acquire!");
            }
            if (intent != null) {

                // The flag is stored in a field because showProgressMessage and dismissProgress
                // check it later; without it all dialog calls and alerts are skipped.
                showProgressDialog = intent.getBooleanExtra(EXTRA_SHOW_PROGRESS_DIALOG_ENABLE, false);
                if (showProgressDialog) {
                    showProgress();
                }
                try {
                    UserName = intent.getStringExtra(EXTRA_USERNAME);
                    Password = intent.getStringExtra(EXTRA_PASSWORD);
                    Prefix_Index = intent.getIntExtra(EXTRA_PREFIX_INDEX, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A 200 reply still fails if setLoginResponse rejects the body (for example
                // success false), and then the job stops before any upload.
                if (intent.getBooleanExtra(EXTRA_LOGIN_ENABLE, false)) {
                    HttpModel loginResponse = getLoginResponse();
                    if (loginResponse.getStatusCode() == 200) {
                        if (!setLoginResponse(loginResponse)) {
                            dismissProgress();
                            stopSelf();
                            return;
                        }
                    } else {
                        if (showProgressDialog) {
                            dismissProgress();
                            // 401 is reported as unknown credentials; any other non-200 code,
                            // including a failed connection, gets the generic server message.
                            if (loginResponse.getStatusCode() == 401) {
                                Common.showAlertDialog(loginActivity,
                                        "Username and password does not exist", null);
                            } else {
                                Common.showAlertDialog(loginActivity,
                                        "Cannot connect to server, please try again.", null);
                            }

                        }
                        stopSelf();
                        return;
                    }
                }
                // Checked after login so a stop flag raised meanwhile ends the job before any
                // upload.
                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }
                // Device data goes one record per request: the first send uses index 0, then each
                // accepted reply moves the index on. With 3 stored rows, indexes 0, 1 and 2 are
                // sent and the loop ends at 3.
                if (intent.getBooleanExtra(EXTRA_UPLOAD_DEVICE_DATA_ENABLE, false)) {
                    uploadDeviceDataIndex = 0;
                    sqLiteDeviceDataList = new SqLiteDeviceData().list(this);
                    if (sqLiteDeviceDataList.size() > 0) {
                        HttpModel uploadDevicesDataResponse = getUploadDevicesDataResponse();
                        // A null reply skips device data and moves on to pings.
                        if (uploadDevicesDataResponse != null) {
                            if (setUploadDevicesDataResponse(uploadDevicesDataResponse)) {
                                uploadDeviceDataIndex += 1;
                                // Each pass builds a request for the current index; a false result
                                // from the set method, whether a failed send or a stop, ends the
                                // whole job.
                                while (uploadDeviceDataIndex < sqLiteDeviceDataList.size() && sqLiteDeviceDataList.size() > 0) {
                                    HttpModel uploadDevicesDataResponse1 = this.getUploadDevicesDataResponse();
                                    if (setUploadDevicesDataResponse(uploadDevicesDataResponse1)) {
                                        uploadDeviceDataIndex += 1;
                                    } else {
                                        if (showProgressDialog) {
                                            dismissProgress();
                                            Common.showAlertDialog(loginActivity,
                                                    "Issue occur while upload device data", null);
                                        }
                                        stopSelf();
                                        return;
                                    }
                                }

                            } else {
                                if (showProgressDialog) {
                                    dismissProgress();
                                    Common.showAlertDialog(loginActivity,
                                            "Issue occur while upload device data", null);
                                }
                                stopSelf();
                                return;
                            }
                        }
                    }
                }
                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }
                // All stored pings go in one request, and the whole list is cleared only after a
                // 200 reply.
                if (intent.getBooleanExtra(EXTRA_UPLOAD_PING_DATA_ENABLE, false)) {
                    sqLiteSmartDevicePingModelList = new SqLiteSmartDevicePingModel()
                            .list(this);
                    if (sqLiteSmartDevicePingModelList.size() > 0) {
                        HttpModel uploadPingDataResponse = this.getUploadPingDataResponse();
                        if (uploadPingDataResponse.getStatusCode() == 200) {
                            // Success needs no action here; the job simply goes on to the location
                            // step.
                            if (setUploadPingDataResponse(uploadPingDataResponse)) {

                            } else {
                                dismissProgress();
                                stopSelf();
                                return;
                            }
                        } else {
                            if (showProgressDialog) {
                                dismissProgress();
                                Common.showAlertDialog(loginActivity,
                                        "Issue occur while upload ping data", null);
                            }
                            stopSelf();
                            return;
                        }
                    }
                }
                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }
                // All stored user locations are sent together in a single request, as with pings.
                if (intent.getBooleanExtra(EXTRA_UPLOAD_USER_LOCATION_DATA_ENABLE, false)) {
                    sqLiteUserGpsLocationList = new UserGpsLocation().list(this);
                    if (sqLiteUserGpsLocationList.size() > 0) {
                        HttpModel uploadUserLocationDataResponse = this.getUploadUserLocationDataResponse();
                        if (uploadUserLocationDataResponse.getStatusCode() == 200) {
                            if (setUploadUserLocationDataResponse(uploadUserLocationDataResponse)) {

                            } else {
                                dismissProgress();
                                stopSelf();
                                return;
                            }
                        } else {
                            if (showProgressDialog) {
                                dismissProgress();
                                Common.showAlertDialog(loginActivity,
                                        "Issue occur while upload user location data", null);
                            }
                            stopSelf();
                            return;
                        }
                    }
                }
                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }
            }
        } catch (Exception e) {
            // Any unexpected exception ends the job; the alert is shown only when the dialog was
            // requested.
            MyBugfender.Log.e(TAG, e);
            if (showProgressDialog) {
                dismissProgress();
                Common.showAlertDialog(loginActivity,
                        "Cannot connect to server, please try again.", null);
            }
        }
        // Reached after the last step or after an exception; all early exits call stopSelf
        // themselves.
        stopSelf();
    }

    /**
     * True once onDestroy has run or the stored stop flag is set; setLoginResponse clears that
     * stored flag on a successful login.
     */
    private boolean canStop() {
        return (stopService || mSPreferences.getIsStop(this)) ? true : false;
    }

    @Override
    public void onDestroy() {
        // The wake lock is released here rather than at the end of onHandleIntent, so it is held
        // until the service is destroyed.
        super.onDestroy();
        MyBugfender.Log.e(TAG, "VHDataUploadService onDestroy!");

        try {
            if (wakeLock != null) {
                wakeLock.release();
                MyBugfender.Log.e(TAG, "VHDataUploadService wakeLock.release()!");
            }
        } catch (Throwable th) {

        }
        // Any retry loop still running sees this through canStop() and returns false.
        stopService = true;
        dismissProgress();
    }

    /**
     * Does nothing for an empty message, a missing or finishing activity, or a job started without
     * the dialog flag; the text is set on the UI thread only while the dialog is showing.
     */
    private synchronized void showProgressMessage(final String Message) {
        if (!TextUtils.isEmpty(Message) && loginActivity != null && showProgressDialog && !loginActivity.isFinishing()) {
            loginActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            MyBugfender.Log.d(TAG, "" + Message);
                            progressDialog.setMessage(Message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }


    private synchronized void dismissProgress() {
        // A no-op unless this job asked for the dialog, which is why callers can invoke it on
        // every exit path.
        if (loginActivity != null && showProgressDialog && !loginActivity.isFinishing()) {
            loginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends a form POST with the login name, password and this device's gateway MAC, plus an
     * AppInfo JSON built from the current latitude and longitude text. The returned HttpModel's
     * status code decides the branch in onHandleIntent.
     */
    private synchronized HttpModel getLoginResponse() {
        showProgressMessage("Request for Login.");
        HttpTaskSynchronized hts = new HttpTaskSynchronized(Common.harborCredentials);
        hts.setConnectionTimeout(ServerTimeOut);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("bdId", UserName));
        params.add(new BasicNameValuePair("password", Password));
        params.add(new BasicNameValuePair("gwMAC", Common.getVHMacAddress(this)));
        params.add(new BasicNameValuePair("gwRegFlag", "false"));
        params.add(new BasicNameValuePair("limit", "1"));
        params.add(new BasicNameValuePair("AppInfo", AppInfoUtils.getJsonString(this,
                GetLocationUtils.getLatitudeText(this),
                GetLocationUtils.getLongitudeText(this))));
        // The base URL depends on Prefix_Index, so the chosen server receives the login.
        return hts.doInBackground(Config.getBaseURL(this, Prefix_Index, mSPreferences)
                + "Controllers/mobilev2/bd/login2", params, "");
    }

    /**
     * Returns true only when the body is non-empty JSON whose success field is true; a missing
     * body, a false success, or any exception while reading it gives false. On success it stores
     * the session values, rebuilds the device type config table and records the server name and
     * URL.
     */
    private synchronized boolean setLoginResponse(HttpModel loginResponse) {
        int AppVersionCode = AppInfoUtils.getAppVersionCode(this);
        try {
            if (!TextUtils.isEmpty(loginResponse.getResponse())) {
                JSONObject jsonObject = new JSONObject(loginResponse.getResponse());
                if (jsonObject.has("success")) {
                    if (jsonObject.optBoolean("success")) {
                        // Clearing the stored stop flag lets canStop() pass for the uploads that
                        // follow.
                        mSPreferences.setIsStop(this, false);
                        // One flag from the reply grants or denies all three module access
                        // settings below.
                        boolean HasConfigurationModule = (jsonObject.has("HasConfigurationModule")) ? jsonObject.optBoolean("HasConfigurationModule") : false;
                        Integer BDId = 0;
                        if (jsonObject.has("userId")) {
                            BDId = jsonObject.optInt("userId");
                            if (BDId == null) {
                                BDId = 0;
                            }
                        }
                        String BDToken = "";
                        if (jsonObject.has("bdToken")) {
                            BDToken = jsonObject.optString("bdToken");
                        }
                        mSPreferences.setUserId(this, BDId);
                        mSPreferences.setFactorySetupModuleAccess(this,
                                HasConfigurationModule);
                        mSPreferences.setProvisionDeviceModuleAccess(
                                this, HasConfigurationModule);
                        mSPreferences.setDeviceDiagnosticsModuleAccess(
                                this, HasConfigurationModule);
                        mSPreferences.setLastLogin(this);
                        mSPreferences.setBdToken(this, BDToken);
                        // Later requests in this job use these credentials with the new token.
                        Common.harborCredentials = new HarborCredentials(UserName, Password,
                                Prefix_Index, BDToken);
                        if (jsonObject.has("isLimitLocation")) {
                            boolean LimitLocation = jsonObject.optBoolean("isLimitLocation");
                            mSPreferences.setIsLimitLocation(this, LimitLocation);
                        }
                        SqLiteSmartDeviceTypeConfigModel SqLiteSmartDeviceTypeConfigModel_ = new SqLiteSmartDeviceTypeConfigModel();
                        // Every stored type config row is removed first, so when the reply has no
                        // smartDeviceTypeConfig array or it is null, the table stays empty.
                        SqLiteSmartDeviceTypeConfigModel_.delete(this);
                        if (jsonObject.has("smartDeviceTypeConfig") && !jsonObject.isNull("smartDeviceTypeConfig")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("smartDeviceTypeConfig");
                            // Each entry adds one row keyed by type id and client id.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                int SmartDeviceTypeId = jsonObject1.optInt("SmartDeviceTypeId");
                                String SmartDeviceTypeStr = jsonObject1.optString("SmartDeviceType");
                                int ClientId = jsonObject1.optInt("ClientId");
                                String Client = jsonObject1.optString("Client");
                                String Reference = jsonObject1.optString("Reference");
                                String SerialNumberPrefix = jsonObject1.optString("SerialNumberPrefix");
                                int HwMajor = jsonObject1.optInt("HwMajor");
                                int HwMinor = jsonObject1.optInt("HwMinor");
                                // parseFloat throws on a missing or non-numeric LatestFirmware;
                                // the outer catch then returns false, with earlier rows and
                                // preference writes already stored.
                                float LatestFirmware = Float.parseFloat(jsonObject1.optString("LatestFirmware"));
                                // toString() on a missing nested object throws, which also ends in
                                // the outer catch and a false result.
                                String SmartDeviceTypeConfigStr = jsonObject1.optJSONObject("SmartDeviceTypeConfig").toString();
                                SqLiteSmartDeviceTypeConfigModel_ = new SqLiteSmartDeviceTypeConfigModel();
                                String typeAndClient = " SmartDeviceTypeId = ?  AND ClientId = ?";
                                String[] typeAndClientArgs = new String[]{
                                        Integer.toString(SmartDeviceTypeId),
                                        Integer.toString(ClientId)};
                                List<SqLiteSmartDeviceTypeConfigModel> sqLiteSmartDeviceTypeConfigModelList = SqLiteSmartDeviceTypeConfigModel_
                                        .load(this, typeAndClient, typeAndClientArgs);
                                // The table was cleared above, so a match here can only come from
                                // an earlier entry in this same array. The later entry replaces
                                // it, leaving one row per type and client pair. A loaded row has no
                                // rowid, so the pair itself selects the row to delete.
                                if (sqLiteSmartDeviceTypeConfigModelList.size() > 0) {
                                    SqLiteSmartDeviceTypeConfigModel_.delete(this, typeAndClient, typeAndClientArgs);
                                }
                                SqLiteSmartDeviceTypeConfigModel_ = new SqLiteSmartDeviceTypeConfigModel();
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setSmartDeviceTypeId(SmartDeviceTypeId);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setSmartDeviceType(SmartDeviceTypeStr);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setClientId(ClientId);
                                SqLiteSmartDeviceTypeConfigModel_.setClient(Client);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setReference(Reference);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setSerialNumberPrefix(SerialNumberPrefix);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setHwMajor(HwMajor);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setHwMinor(HwMinor);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setLatestFirmware(LatestFirmware);
                                SqLiteSmartDeviceTypeConfigModel_
                                        .setConfiguration(SmartDeviceTypeConfigStr);
                                SqLiteSmartDeviceTypeConfigModel_.save(this);
                            }
                        }
                        // Empty or null values don't overwrite the stored name or password.
                        if (!TextUtils.isEmpty(UserName)) {
                            mSPreferences.setUserName(this, UserName);
                        }
                        if (!TextUtils.isEmpty(Password)) {
                            mSPreferences.setPassword(this, Password);
                        }
                        mSPreferences.setPrefix_Index(this, Prefix_Index);
                        // Finds the first offline server entry whose id equals Prefix_Index; if
                        // none match, the stored name and URL stay as they were.
                        List<ServerInfoModel> serverInfoModelList = ServerConfig.getOfflineList(this, mSPreferences);
                        if (serverInfoModelList != null) {
                            for (ServerInfoModel ServerInfoModel_ : serverInfoModelList) {
                                if (ServerInfoModel_.getId() == Prefix_Index) {
                                    // Joining with "" turns a null name or URL into the text
                                    // "null" rather than failing.
                                    mSPreferences.setServerName(this,
                                            "" + ServerInfoModel_.getName());
                                    mSPreferences.setServerURL(this,
                                            "" + ServerInfoModel_.getUrl());
                                    break;
                                }
                            }
                        }
                        showProgressMessage("Login Successful, Downloading other things now.");
                        return true;
                    } else {
                        // A reply with success false shows the generic message only when the
                        // dialog is in use; the method then falls through to return false.
                        if (showProgressDialog) {
                            dismissProgress();
                            Common.showAlertDialog(loginActivity,
                                    "Cannot connect to server, please try again.", null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }


    /**
     * Body is the hub MAC bytes, then the data command byte, then the stored bytes of the record
     * at uploadDeviceDataIndex. If the index is past the end, only the hub MAC bytes are sent. The
     * progress text shows the zero-based index, so the first of three reads 0/3.
     */
    private synchronized HttpModel getUploadDevicesDataResponse() {
        showProgressMessage("Request for Device Data " + uploadDeviceDataIndex + "/" + sqLiteDeviceDataList.size());
        HttpTaskSynchronized hts = new HttpTaskSynchronized(Common.harborCredentials);
        hts.setConnectionTimeout(ServerTimeOut);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(hubMacAddressHex);
            if (sqLiteDeviceDataList.size() > 0 && uploadDeviceDataIndex < sqLiteDeviceDataList.size()) {
                // Setting this field ties the following reply to this record for deletion.
                sqLiteDeviceData = sqLiteDeviceDataList.get(uploadDeviceDataIndex);
                showProgressMessage("Uploading Data ID :" + sqLiteDeviceData.getId() + " MacAddress : " + sqLiteDeviceData.getMacAddress());
                // sensor data command
                stream.write(HarborRequestTypes.Data);
                stream.write(sqLiteDeviceData.getData());
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        // The token and user name come from stored preferences, not the Intent, and are
        // URL-encoded into the query string.
        String url = Config.getBaseURL(getApplicationContext(), Prefix_Index, mSPreferences) + "Controllers/DataUploader.ashx?bdToken="
                + Utils.getURLEncode(mSPreferences.getBdToken(this)) + "&userName=" + Utils.getURLEncode(mSPreferences.getUserName(this));
        return hts.doInBackground(url, stream.toByteArray(), "application/octet-stream");
    }


    /**
     * Deletes the uploaded row only when the status is 200 and no exception was recorded. It
     * returns true either way on 200. On a non-200 reply that carries an exception while the
     * network is up, it re-sends the record again. This repeats until a send succeeds, the
     * reply changes, or canStop() turns true.
     */
    private synchronized boolean setUploadDevicesDataResponse(HttpModel loginResponse) {
        if (canStop()) {
            return false;
        }
        try {
            // A 200 reply that still carries an exception counts as success, but the row is kept.
            if (loginResponse != null && loginResponse.getStatusCode() == 200) {
                if (sqLiteDeviceData != null) {
                    showProgressMessage("Successfully Uploaded Device Data : " + sqLiteDeviceData.getMacAddress());
                    if (loginResponse.getException() == null) {
                        sqLiteDeviceData.delete(this);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // Any exception while handling the reply re-sends the same record, since the index
            // hasn't moved, and handles the new reply recursively.
            return setUploadDevicesDataResponse(getUploadDevicesDataResponse());
        }

        // Reached for a null or non-200 reply. A non-200 reply without an exception, or no
        // network, fails at once. For example a reply with an exception while online is re-sent;
        // if the next reply is 200 it goes through the success path.
        while (loginResponse != null && Utils.isNetworkAvailable(this) && loginResponse.getException() != null) {
            if (canStop()) {
                return false;
            }
            loginResponse = getUploadDevicesDataResponse();
            if (loginResponse != null && loginResponse.getStatusCode() == 200) {
                return setUploadDevicesDataResponse(loginResponse);
            }
        }
        return false;
    }


    /**
     * The ping payload is laid out as follows. It starts with the hub MAC bytes and command 12.
     * Next come version, latitude, longitude, user name, device model and OS release. It ends with
     * one battery byte and one charger byte. Each stored ping with a readable MAC adds another section, described
     * below.
     */
    private synchronized HttpModel getUploadPingDataResponse() {
        // Builds one request that holds both the phone's own status and every loaded device ping,
        // sent with the same query string as the other uploads.
        showProgressMessage("Request for Ping Data");
        HttpTaskSynchronized hts = new HttpTaskSynchronized(Common.harborCredentials);
        hts.setConnectionTimeout(ServerTimeOut);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(hubMacAddressHex);
            // Latitude and longitude are read at send time, not stored with the job.
            double latitude = GetLocationUtils.getLatitude(this);
            double longitude = GetLocationUtils.getLongitude(this);
            String model = Build.MODEL;
            String systemVersion = Build.VERSION.RELEASE;
            String userName = mSPreferences.getUserName(this);
            // app ping command
            stream.write(HarborRequestTypes.HubInfo);
            BinaryReader.writeString(stream, version);
            BinaryReader.writeDouble(stream, latitude);
            BinaryReader.writeDouble(stream, longitude);
            BinaryReader.writeString(stream, userName);
            BinaryReader.writeString(stream, model);
            BinaryReader.writeString(stream, systemVersion);
            // Battery level and charger state go out one byte each, as write(int) keeps only the
            // low 8 bits.
            stream.write(Common.getBatteryLevel(this));
            stream.write(Common.isChargerConnected(this));
            // The device ping command byte is written once, before all device sections.
            if (sqLiteSmartDevicePingModelList.size() > 0) {
                // device ping command
                stream.write(HarborRequestTypes.SmartDevicePing);
                for (SqLiteSmartDevicePingModel model1 : sqLiteSmartDevicePingModelList) {
                    byte[] deviceMac;
                    try {
                        // A ping whose MAC text can't be parsed is logged and left out of the
                        // body, and the loop goes on with the next one.
                        deviceMac = Utils.hexToBytes(model1.getDeviceMacAddress());
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        continue;
                    }
                    stream.write(deviceMac);
                    // The casts keep the low 8 bits; an RSSI of -70 is sent as the byte 0xBA.
                    stream.write((byte) model1.getRSSI());
                    stream.write((byte) model1.getAdvertisementInfo());
                    // Last seen comes before first seen, both as 32-bit unsigned values, followed
                    // by latitude, longitude and firmware version as doubles.
                    BinaryReader.writeUInt32(stream, model1.getLastSeen());
                    BinaryReader.writeUInt32(stream, model1.getFirstSeen());
                    BinaryReader.writeDouble(stream, model1.getLatitude());
                    BinaryReader.writeDouble(stream, model1.getLongitude());
                    BinaryReader.writeDouble(stream, model1.getFirmwareVersion());
                    // Every device section ends with a single zero byte.
                    stream.write(0);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        String url = Config.getBaseURL(getApplicationContext(), Prefix_Index, mSPreferences) + "Controllers/DataUploader.ashx?bdToken="
                + Utils.getURLEncode(mSPreferences.getBdToken(this)) + "&userName=" + Utils.getURLEncode(mSPreferences.getUserName(this));
        return hts.doInBackground(url, stream.toByteArray(), "application/octet-stream");
    }


    /**
     * Same reply rules as the device data method, but a clean 200 deletes each row in the list
     * loaded before the send, because all of them went in one request.
     */
    private synchronized boolean setUploadPingDataResponse(HttpModel loginResponse) {
        if (canStop()) {
            return false;
        }
        try {
            if (loginResponse != null && loginResponse.getStatusCode() == 200) {
                showProgressMessage("Successfully Uploaded Ping Data");
                if (loginResponse.getException() == null) {
                    for (SqLiteSmartDevicePingModel model : sqLiteSmartDevicePingModelList) {
                        model.delete(this);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // An exception while handling the reply rebuilds the whole ping payload from the same
            // list and sends it again.
            return setUploadPingDataResponse(getUploadPingDataResponse());
        }

        // Only a reply that carries an exception while the network is up is retried; other non-200
        // replies return false right away.
        while (loginResponse != null && Utils.isNetworkAvailable(this) && loginResponse.getException() != null) {
            if (canStop()) {
                return false;
            }
            loginResponse = getUploadPingDataResponse();
            if (loginResponse != null && loginResponse.getStatusCode() == 200) {
                return setUploadPingDataResponse(loginResponse);
            }
        }
        return false;
    }


    /**
     * Body is the hub MAC bytes, the user location command byte, then each stored row's bytes
     * joined in list order with no separator between rows.
     */
    private synchronized HttpModel getUploadUserLocationDataResponse() {
        showProgressMessage("Request for User Location Data");
        HttpTaskSynchronized hts = new HttpTaskSynchronized(Common.harborCredentials);
        hts.setConnectionTimeout(ServerTimeOut);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(hubMacAddressHex);
            if (sqLiteUserGpsLocationList.size() > 0) {
                // user location command
                stream.write(HarborRequestTypes.UserGpsLocation);
                for (UserGpsLocation model : sqLiteUserGpsLocationList) {
                    // Each row supplies its own encoded bytes, so this method adds no per-row
                    // framing.
                    stream.write(model.getData());
                }

            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        String url = Config.getBaseURL(getApplicationContext(), Prefix_Index, mSPreferences) + "Controllers/DataUploader.ashx?bdToken="
                + Utils.getURLEncode(mSPreferences.getBdToken(this)) + "&userName=" + Utils.getURLEncode(mSPreferences.getUserName(this));
        return hts.doInBackground(url, stream.toByteArray(), "application/octet-stream");
    }


    /**
     * A 200 reply without an exception deletes every location row that was loaded before the send;
     * rows stored after loading stay for a later job.
     */
    private synchronized boolean setUploadUserLocationDataResponse(HttpModel loginResponse) {
        if (canStop()) {
            return false;
        }
        try {
            if (loginResponse != null && loginResponse.getStatusCode() == 200) {
                showProgressMessage("Successfully Uploaded User Location Data");
                if (loginResponse.getException() == null) {
                    for (UserGpsLocation model : sqLiteUserGpsLocationList) {
                        model.delete(this);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return setUploadUserLocationDataResponse(getUploadUserLocationDataResponse());
        }

        // Retries the whole location request while replies carry an exception and the network is
        // up, stopping when canStop() turns true.
        while (loginResponse != null && Utils.isNetworkAvailable(this) && loginResponse.getException() != null) {
            if (canStop()) {
                return false;
            }
            loginResponse = getUploadUserLocationDataResponse();
            if (loginResponse != null && loginResponse.getStatusCode() == 200) {
                return setUploadUserLocationDataResponse(loginResponse);
            }
        }
        return false;
    }

}
