package com.lanratro.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanratro.main.R;
import com.lanratro.main.VirtualHubActivity;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.DeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.HttpTask;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.model.SqLiteLanratroDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.UserGpsLocation;
import com.zendeto.configuration.SPreferences;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadDataService extends Service  implements ScannerCallback, SmartDeviceCallback{
    private static final String TAG = UploadDataService.class.getSimpleName()+" ";
    private SPreferences mSPreferences;
    private Handler mHandler;
    private Location location;
    private List<SmartDevice> scannedDevices = new ArrayList<>();
    private List<SmartDevice> validDevices = new ArrayList<>();
    private byte[] hubMacAddressHex;
    private Calendar lastActivity = null;
    private int dataUploadTimeout = 120000;
    private NotificationCompat.Builder mNotificationBuilder = null;
    private int notificationCount = 0;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
    private SmartDevice activeDevice = null;
    private String hubMacAddress = null;
    private String version = null;
    private boolean allowUnsecureSync = true;
    private long lastScanTime = System.currentTimeMillis() / 1000L;
    private ProcessStep currentStep = ProcessStep.idle;
    private ParseDeviceList parseDeviceList = null;

    private FinalStatus finalStatus;

    private enum FinalStatus{
        Connecting,

        EraseDataFailed,
        DataDownloadedAndClockSet,
        RemoteCommandExecutionFailed,
        DataDownloaded,
        DataDownloadFailed,
        DataUploaded,
        DataUploadFailed,
        ConnectionFailed,
        SkippedDueToDistance,
        SkippedNoData,
        ImageUploaded,
        ImageUploadFailed,
        DataDownloadedImageFailed,
        ImageDownloadFailed,
        EraseData,
        DataDownloadedButClockNotSet,
        DataNotDownloadedButClockSet,
        DataDownloadedSetRTCAndUnlockCIF,
        DataDownloadedSetRTCAndUnlockCIFFailed,
    }

    private enum ProcessStep{
        idle,
        updateDeviceList,
        scanDevices,
        downloadDeviceData,
        uploadDeviceData,
        uploadImages,
        uploadFactorySetupData,
        uploadUserLocation,
        checkForUpdate,
        reschedule,
    }


    private void showUpdateMessage(final String message, boolean showNotififcation){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String sn = activeDevice == null ? "" : activeDevice.getSerialNumber();
                String messageToShowToUser = sn + ":" + message;
                if (mNotificationBuilder == null){
                    mNotificationBuilder = new NotificationCompat.Builder(UploadDataService.this).setSmallIcon(R.mipmap.ic_launcher);
                }
                if (activeDevice != null) {
                    mNotificationBuilder.setContentTitle(""+activeDevice.getAddress());
                } else {
                    mNotificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name) + " VH Service");
                }

                Date time = Calendar.getInstance().getTime();
                mNotificationBuilder.setContentText(dateFormatter.format(time) + " " + messageToShowToUser).setNumber(++notificationCount);

                if (notificationCount > 10000) notificationCount = 0;
                mNotificationBuilder.setProgress(0,0,false);

                mNotificationBuilder.setContentIntent(getHomePendingIntent());
                startForeground(1, mNotificationBuilder.build());
                Common.addToMessageList(TAG, time, messageToShowToUser);
                Common.updateVirtualHubStatus(dateFormatter.format(time)+  " " + messageToShowToUser);

                if(activeDevice != null) {
                    updateVirtualHubStatus(activeDevice , message);
                } if(currentStep == ProcessStep.idle){
                    Common.resetVirtualHubStatus();
                }
            }
        });

    }

    private PendingIntent getHomePendingIntent(){
        Intent intent = new Intent(getApplicationContext(), VirtualHubActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_vh", true);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }
    private void sendUpdate(String message, boolean showNotification, String callingMethod) {
        Log.e(TAG, "sendUpdate: message => "+message+" callingMethod => "+ callingMethod);
        lastActivity = Calendar.getInstance();
            if (!TextUtils.isEmpty(message)) {
                if (message.equals("Connecting...")) {
                    finalStatus = FinalStatus.Connecting;
                    showUpdateMessage(message, showNotification);
                    updateFinalStatus(activeDevice, null);
                    return;
                }else if (message.equals("Connection Failed")) {
                    finalStatus = FinalStatus.ConnectionFailed;
                    showUpdateMessage(message, showNotification);
                    updateFinalStatus(activeDevice, null);
                    return;
                }
            }
            showUpdateMessage(message, showNotification);

    }

    private void startDownloadDeviceData() {
        List<SqLiteAssetModel> listPairing = new SqLiteAssetModel().list(UploadDataService.this);
        validDevices = new ArrayList<>();
            for (SmartDevice device : scannedDevices) {
            if (device.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE) {
                if (device.getRssi() < (mSPreferences.getRSSIRange(UploadDataService.this))) {
                    finalStatus = FinalStatus.SkippedDueToDistance;
                    sendUpdate("Skipping due to distance", true, "startDownloadDeviceData");
                    updateFinalStatus(device, null);
                    continue;
                }
                if (allowUnsecureSync) {
                    device.setPassword("DEVICE_PASSWORD_PLACEHOLDER");
                    validDevices.add(device);
                }else {
                    // only devices paired with a stored password are synced
                    for (SqLiteAssetModel sqLiteSmartPairingModel : listPairing) {
                        if (sqLiteSmartPairingModel.getId() != 0) {
                            if ((sqLiteSmartPairingModel.getMacAddress().equals(device.getAddress()) || sqLiteSmartPairingModel.getMacAddress().equals(device.getAddress().replace(":", ""))) && (sqLiteSmartPairingModel.getPassword() != null && sqLiteSmartPairingModel.getPassword().length() > 0)) {
                                device.setPassword(sqLiteSmartPairingModel.getPassword());
                                validDevices.add(device);
                                break;
                            }
                        }
                    }
                }
            }
        }
        mHandler.post(downloadDeviceData);
    }

    private void callParseDeviceList(final byte[] outputResponse) {
        mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (parseDeviceList == null) {
                            parseDeviceList = new ParseDeviceList(outputResponse);
                            if (android.os.Build.VERSION.SDK_INT >= 11)
                                parseDeviceList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Parsing device list");
                            else
                                parseDeviceList.execute("Parsing device list");
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                }
        });
    }
    private synchronized void ImageUploaded(String macAddress, boolean success){
        try {
            if (success) {
                if (TextUtils.isEmpty(macAddress)) {
                }else {
                    if (validDevices == null) {
                    } else {
                        for (SmartDevice sd : validDevices) {
                            if (macAddress.equals(sd.getAddress())) {
                                finalStatus = FinalStatus.ImageUploaded;
                                break;
                            }
                        }
                    }
                }
            } else {
                if (TextUtils.isEmpty(macAddress)) {
                }else {
                    if (validDevices == null) {
                    } else {
                        for (SmartDevice sd : validDevices) {
                            if (macAddress.equals(sd.getAddress())) {
                                finalStatus = FinalStatus.ImageUploadFailed;
                                break;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private synchronized void DataUploaded(String macAddress, boolean success, String message) {
        try {
            if (TextUtils.isEmpty(macAddress)) {
                return;
            }
            if (validDevices == null) {
            }
            else {
                for (SmartDevice sd : validDevices) {
                    if (macAddress.equals(sd.getAddress())) {
                        if (success) {
                            finalStatus = FinalStatus.DataUploaded;
                            if (TextUtils.isEmpty(message))
                                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "DataUploaded");
                            else
                                sendUpdate(message, true, "DataUploaded");
                            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "DataUploaded");
                        } else {
                            finalStatus = FinalStatus.DataUploadFailed;
                            if (TextUtils.isEmpty(message))
                                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "DataUploaded");
                            else
                                sendUpdate(message, true, "DataUploaded");
                        }
                        updateFinalStatus(sd, message);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private void SaveUserLocation()
    {
        try {
            double longitude = location == null ? 0.0 : location.getLongitude();
            double latitude = location == null ? 0.0 : location.getLatitude();
            if(location != null && longitude != 0.0 && latitude != 0.0)
            {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BinaryReader.writeDouble(out, latitude);
                BinaryReader.writeDouble(out, longitude);
                BinaryReader.writeUInt32(out, Utils.getUnixTime());

                UserGpsLocation userGpsLocation = new UserGpsLocation();
                userGpsLocation.setData(out.toByteArray());
                userGpsLocation.save(this);
            }
        }catch (Exception e)
        {
            MyBugfender.Log.e(TAG, e);
            e.printStackTrace();
        }
    }
    private void uploadUserLocation()
    {
        lastActivity = Calendar.getInstance();
        if (Utils.isNetworkAvailable(UploadDataService.this)) {
            try {
                final List<UserGpsLocation> list = new UserGpsLocation().list(getApplicationContext());

                if(list.size() > 0) {
                    setHarborCredentials();
                    HttpTask httpTask = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
                        @Override
                        protected void onSuccess(byte[] outputResponse) {
                            try {
                                lastActivity = Calendar.getInstance();
                                sendUpdate("Deleting location data", true, "uploadUserLocation");
                                for (UserGpsLocation location : list) {
                                    location.delete(getApplicationContext());
                                }

                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                                e.printStackTrace();
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Upload user location data failed", e);
                            sendUpdate("Upload user location data failed", false, "uploadUserLocation");
                            if (UploadDataService.this.currentStep != ProcessStep.uploadUserLocation) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });
                    httpTask.setConnectionTimeout(dataUploadTimeout);

                    ByteArrayOutputStream localBOS = new ByteArrayOutputStream();
                    localBOS.write(hubMacAddressHex);
                    if (list.size() > 0) {
                        localBOS.write(17);
                        for (UserGpsLocation location : list) {
                            localBOS.write(location.getData());
                        }
                    }
                    String url = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";
                    httpTask.executeFromThreadPool(url, localBOS.toByteArray(), "application/octet-stream");
                    lastActivity = Calendar.getInstance();
                } else {
                    if (currentStep != ProcessStep.uploadUserLocation) {
                        MyBugfender.Log.e(TAG, "Invalid step");
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, "Error uploading user location data", e);
                sendUpdate("Error uploading user location data " + e.toString(), false, "uploadUserLocation");
                if (currentStep != ProcessStep.uploadUserLocation) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        } else{
            sendUpdate("Skipping " + currentStep + ": Internet not available", true, "uploadUserLocation");
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    private synchronized void SavePingData() {
        lastScanTime = System.currentTimeMillis() / 1000L;
        double longitude = location == null ? 0.0 : location.getLongitude();
        double latitude = location == null ? 0.0 : location.getLatitude();
        for (SmartDevice smartDevice : scannedDevices){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if(smartDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE)
            {
                String newAddress = smartDevice.getAddress();
                SqLiteSmartDevicePingModel sqLiteSmartDevicePing = new SqLiteSmartDevicePingModel();

                List<SqLiteSmartDevicePingModel> listSqLiteSmartDevicePing = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[]{newAddress});
                if(listSqLiteSmartDevicePing.size() > 0) {
                    sqLiteSmartDevicePing = listSqLiteSmartDevicePing.get(0);
                }
                sqLiteSmartDevicePing.setRSSI(-smartDevice.getRssi()); //The RSSI will be a positive value after multiplying by -1
                MyBugfender.Log.d(TAG, "isValid: AdvertisementInfo SavePingData => "+ String.format("%02X",smartDevice.getAdvertisementInfo()));
                sqLiteSmartDevicePing.setAdvertisementInfo(smartDevice.getAdvertisementInfo());
                sqLiteSmartDevicePing.setFirstSeen(smartDevice.getFirstTimestamp()/1000L);
                sqLiteSmartDevicePing.setLastSeen(System.currentTimeMillis()/1000L);
                sqLiteSmartDevicePing.setData(out.toByteArray());
                sqLiteSmartDevicePing.setLatitude(latitude);
                sqLiteSmartDevicePing.setLongitude(longitude);
                sqLiteSmartDevicePing.setDeviceMacAddress(newAddress);
                sqLiteSmartDevicePing.save(this);
            }
        }
    }
    private void callUploadDeviceData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadDeviceData uploadDeviceData = new UploadDeviceData();
                    if (android.os.Build.VERSION.SDK_INT >= 11)
                        uploadDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadDeviceData");
                    else
                        uploadDeviceData.execute("uploadDeviceData");
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                    e.printStackTrace();
                }
            }
        });
    }
    private List<SqLiteDeviceData> uploadDeviceDatalist = new ArrayList<>();
    private int UploadDeviceIndexForCmd = 0, FailureSkipCount = 0;

    private void resetUploadDeviceDataVariable()
    {
        uploadDeviceDatalist = new ArrayList<>();
        UploadDeviceIndexForCmd = 0;
        FailureSkipCount = 0;
    }
    private void UploadingHubData()
    {
        MyBugfender.Log.e(TAG, "UploadingHubData: UploadHubDeviceData");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadHubDeviceData uploadHubDeviceData = new UploadHubDeviceData();
                    if (android.os.Build.VERSION.SDK_INT >= 11)
                        uploadHubDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadHubDeviceData");
                    else
                        uploadHubDeviceData.execute("UploadHubDeviceData");
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "error in UploadingHubData ", e);
                    mHandler.post(nextStep);
                    e.printStackTrace();
                }
            }
        });
    }
    private List<SqLiteLanratroDeviceData> uploadHubDeviceDatalist = new ArrayList<>();
    private int UploadDeviceIndexForHub = 0, FailureSkipCountForHub = 0;

    private void resetUploadDeviceHubDataVariable()
    {
        uploadHubDeviceDatalist = new ArrayList<>();
        UploadDeviceIndexForHub = 0;
        FailureSkipCountForHub = 0;
    }
    private void uploadFactorySetupData() {
        lastActivity = Calendar.getInstance();
        if (Utils.isNetworkAvailable(UploadDataService.this)) {
            try {
                final List<SqLiteFactorySetupModel> list = new SqLiteFactorySetupModel().list(UploadDataService.this);
                if (list != null && list.size() != 0) {
                    setHarborCredentials();

                    final UploadDataService context = this;
                    HttpTask m_oHttpTask = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(UploadDataService.this) {
                        @Override
                        protected void onSuccess(JSONObject output) {
                            lastActivity = Calendar.getInstance();
                            try {
                                boolean res = output.getBoolean("success");

                                if (res) {
                                    sendUpdate("Deleting Factory Setup data", true, "uploadFactorySetupData");
                                    for (SqLiteFactorySetupModel obj : list) {

                                        obj.delete(context);
                                    }
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                                e.printStackTrace();
                            }
                            // continue with any remaining factory setup data
                            uploadFactorySetupData();
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Upload data failed", e);
                            sendUpdate("Upload data failed", false, "uploadFactorySetupData");
                            if (UploadDataService.this.currentStep != ProcessStep.uploadFactorySetupData) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }

                    });
                    m_oHttpTask.setConnectionTimeout(dataUploadTimeout);
                    sendUpdate("Uploading Factory Setup Data " + list.get(0).getId(), true, "uploadFactorySetupData");
                    List<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("macAddress", hubMacAddress));
                    params.add(new BasicNameValuePair("bdToken", mSPreferences.getBdToken(UploadDataService.this)));
                    params.add(new BasicNameValuePair("userName", mSPreferences.getUserName(UploadDataService.this)));
                    Gson gson = new Gson();
                    params.add(new BasicNameValuePair("FactorySetupData", gson.toJson(list)));
                    if (version != null){
                        params.add(new BasicNameValuePair("version", version));
                    }
                    String urlBase = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences);
                    m_oHttpTask.executeFromThreadPool(urlBase + "Controllers/DeviceRawData.ashx", params, "uploadFactorySetupData");
                    lastActivity = Calendar.getInstance();
                } else {
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUpdate("Upload FactorySetupData failed", true, "uploadFactorySetupData");
                if (UploadDataService.this.currentStep != ProcessStep.uploadFactorySetupData) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        } else{
            sendUpdate("Skipping " + currentStep + ": Internet not available", true, "uploadFactorySetupData");
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }
}
