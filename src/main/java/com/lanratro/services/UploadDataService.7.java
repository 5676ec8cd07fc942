package com.lanratro.services;
import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.DeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.HttpTask;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteDeviceAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteLanratroDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.configuration.SPreferences;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback {

    private static final String TAG;
    private int dataUploadTimeout = 120000; // 2 minutes
    private String version = null;

    private byte[] hubMacAddressHex;
    private Handler mHandler;
    private Location location;


    private SPreferences mSPreferences;
    private List<SmartDevice> scannedDevices = new ArrayList<SmartDevice>();
    /**
     * Unix time in seconds, the same unit as the LastSeen column it is compared with.
     */
    private long lastScanTime = System.currentTimeMillis() / 1000L;

    private Calendar lastActivity = null;


    /**
     * Stages of one processing round; currentStep is checked in the callbacks only to log an
     * unexpected step.
     */
    private enum ProcessStep {
        idle,
        updateDeviceList,
        scanDevices,
        downloadDeviceData,
        uploadDeviceData,
        uploadImages,
        uploadFactorySetupData,
        uploadUserLocation,
        checkForUpdate,
        reschedule

    }

    private String hubMacAddress = null;


    private ProcessStep currentStep = ProcessStep.idle;

    /**
     * Builds the hub info and ping payload in the background, then uploads it on the main thread.
     * Every path ends by posting nextStep.
     */
    private class SaveLoadDeviceList extends AsyncTask<String, String, Boolean> {

        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        private List<SqLiteSmartDevicePingModel> smartDevicePingList = null;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean prepared = false;
            // lastActivity is refreshed at each stage so it reflects the latest progress of the
            // round.
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try {
                    // With no location fix, 0, 0 is sent as the coordinates.
                    double longitude = location == null ? 0 : location.getLongitude();
                    double latitude = location == null ? 0 : location.getLatitude();

                    String deviceManufacturer = android.os.Build.MODEL;
                    String deviceOSVersion = android.os.Build.VERSION.RELEASE;

                    String userEmailAddressOrMobileNumber = mSPreferences.getUserName(UploadDataService.this);

                    SavePingData();

                    // SavePingData runs first so the current scan is stored before this query
                    // reads it back. LastSeen is compared against lastScanTime in seconds.
                    smartDevicePingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "LastSeen >= " + lastScanTime);

                    // The payload starts with the hub MAC bytes; every record after it begins with
                    // a one-byte command code.
                    toUpload.write(Utils.hexToBytes(hubMacAddress));
                    // hub info command
                    toUpload.write(4);
                    // From here on the field order is the binary layout of the hub info record, so
                    // any reordering changes the payload.
                    toUpload.write(0x0c);
                    BinaryReader.writeString(toUpload, version);
                    BinaryReader.writeDouble(toUpload, latitude);
                    BinaryReader.writeDouble(toUpload, longitude);
                    BinaryReader.writeString(toUpload, userEmailAddressOrMobileNumber);
                    BinaryReader.writeString(toUpload, deviceManufacturer);
                    BinaryReader.writeString(toUpload, deviceOSVersion);
                    // ByteArrayOutputStream.write(int) keeps only the low 8 bits of the value.
                    toUpload.write(Common.getBatteryLevel(UploadDataService.this));
                    toUpload.write(Common.isChargerConnected(UploadDataService.this));

                    //START Ping Data Serialization
                    // device list command
                    toUpload.write(23);

                    // With an empty list only the 23 marker follows the hub info and nothing is
                    // logged, but prepared still becomes true and the upload still runs.
                    if (smartDevicePingList.size() > 0) {
                        for (SqLiteSmartDevicePingModel pingModel : smartDevicePingList) {
                            toUpload.write(Utils.hexToBytes(pingModel.getDeviceMacAddress()));
                            // RSSI and advertisement info are narrowed to one byte each.
                            toUpload.write((byte) pingModel.getRSSI());
                            toUpload.write((byte) pingModel.getAdvertisementInfo());
                            BinaryReader.writeUInt32(toUpload, pingModel.getLastSeen());
                            BinaryReader.writeUInt32(toUpload, pingModel.getFirstSeen());
                            BinaryReader.writeDouble(toUpload, pingModel.getLatitude());
                            BinaryReader.writeDouble(toUpload, pingModel.getLongitude());
                            BinaryReader.writeDouble(toUpload, pingModel.getFirmwareVersion());
                            // One zero byte closes each ping entry.
                            toUpload.write(0);
                        }

                        final StringBuilder builder = new StringBuilder();
                        for (byte b : toUpload.toByteArray()) {
                            // Hex dump of the whole payload built so far, hub info included.
                            builder.append(String.format("%02X", b));
                        }
                        MyBugfender.Log.d(TAG, "SaveLoadDeviceList Ping Data => " + builder.toString() + "\ndata size => " + toUpload.toByteArray().length);
                    }
                    //END Ping Data
                    prepared = true;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not SaveLoadDeviceList", e);
                }

                return prepared;
            } else {
                // Offline, pings are still saved so they can go out in a later round; returning
                // false makes onPostExecute skip the upload.
                SavePingData();
                return prepared;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            if (result == true) {
                try {

                    setHarborCredentials();
                    // Credentials are set just before the request is created.
                    HttpTask uploadTask = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
                        @Override
                        protected void onFailure(Exception ex) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Ping Data upload failure.", ex);
                            sendUpdate("Could not download device list", false, "SaveLoadDeviceList");
                            // Only logged; the step sequence continues either way.
                            if (currentStep != ProcessStep.updateDeviceList) {
                                MyBugfender.Log.d(TAG, "Invalid step");
                            }
                            // Failure still moves the sequence on; the ping rows are kept and go
                            // out with a later upload.
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }

                        @Override
                        protected void onSuccess(byte[] data) {

                            MyBugfender.Log.d(TAG, "Ping Data uploaded successfully.");
                            lastActivity = Calendar.getInstance();

                            // Only the rows loaded before this upload are deleted, so pings stored
                            // after the payload was built survive for the next round.
                            if (smartDevicePingList != null) {
                                for (SqLiteSmartDevicePingModel pingModel : smartDevicePingList) {
                                    pingModel.delete(getApplicationContext());
                                }
                            }
                            lastActivity = Calendar.getInstance();
                            sendUpdate("Parsing device list", true, "SaveLoadDeviceList");

                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });

                    sendUpdate("Uploading device list", true, "SaveLoadDeviceList");
                    uploadTask.setConnectionTimeout(dataUploadTimeout);
                    String newUrl_DataUploader = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";

                    MyBugfender.Log.e(TAG, "SaveLoadDeviceList New URL => " + newUrl_DataUploader);
                    // The body is the raw binary payload, sent as octet-stream.
                    uploadTask.executeFromThreadPool(newUrl_DataUploader, toUpload.toByteArray(), "application/octet-stream");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } else {
                // False covers both no network and an exception while building the payload, but
                // both are reported as no Internet.
                sendUpdate("Skipping " + currentStep + ": Internet not available", true, "SaveLoadDeviceList");
                mHandler.post(nextStep);

                MyBugfender.Log.d(TAG, "Next Step Execute");
            }

        }

    }

    /**
     * Position in uploadHubDeviceDatalist and the consecutive-failure count for the current
     * record.
     */
    private int UploadDeviceIndexForHub = 0;
    private List<SqLiteLanratroDeviceData> uploadHubDeviceDatalist = new ArrayList();
    private int FailureSkipCountForHub = 0;

    /**
     * Builds one upload from hub assets, command responses and one stored device record. The index
     * and failure counter live outside the task so they survive from one instance to the next.
     */
    private class UploadHubDeviceData extends AsyncTask<String, String, Boolean> {

        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();

        private List<SqLiteDeviceCommand> commandResponse = new ArrayList<SqLiteDeviceCommand>();
        private List<SqLiteDeviceAssetModel> deviceAsset = new ArrayList<SqLiteDeviceAssetModel>();
        private Context context = UploadDataService.this;
        private String MacAddress = null;
        private SqLiteLanratroDeviceData sqLiteLanratroDeviceData = null;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean prepared = false;
            MyBugfender.Log.d(TAG, "UploadHubDeviceData doInBackground: params[0] " + params[0]);
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try {

                    // The list is reloaded only when it is empty, so the index keeps walking the
                    // same snapshot across task instances until the list is replaced.
                    if (uploadHubDeviceDatalist != null && uploadHubDeviceDatalist.size() == 0) {
                        uploadHubDeviceDatalist = new SqLiteLanratroDeviceData().list(context);
                    }
                    commandResponse = new SqLiteDeviceCommand().load(context, "ExecutedAt > 0");

                    //START Load Device assets from db
                    deviceAsset = new SqLiteDeviceAssetModel().list(getApplicationContext());
                    //END

                    MyBugfender.Log.d(TAG, "UploadHubDeviceData: hubMacAddress " + hubMacAddress);
                    // The raw MAC bytes are written here, while hubMacAddress is used only for the
                    // log line above.
                    toUpload.write(hubMacAddressHex);

                    //START Serialize Hub Assets here
                    int deviceAssetListSize = deviceAsset.size();
                    if (deviceAssetListSize > 0) {
                        sendUpdate("Uploading data", true, "UploadHubDeviceData");
                        // device asset list command
                        toUpload.write(7);
                        BinaryReader.writeUInt16(toUpload, deviceAssetListSize);
                        for (int assetCounter = 0; assetCounter < deviceAssetListSize; ++assetCounter) {
                            SqLiteDeviceAssetModel deviceAssetModel = deviceAsset.get(assetCounter);
                            BinaryReader.writeString(toUpload, deviceAssetModel.getAssetSerialNo());
                            // Integer.parseInt throws on a non-numeric serial; the catch below
                            // then leaves prepared false and nothing is uploaded.
                            BinaryReader.writeUInt32(toUpload, Integer.parseInt(deviceAssetModel.getSmartDeviceSerialNo()));
                        }
                    }
                    //END Serialize Hub Assets here

                    // With Ping
                    //START Ping Data Serialization
                    if (scannedDevices.size() == 0) {
                        double longitude = location == null ? 0 : location.getLongitude();
                        double latitude = location == null ? 0 : location.getLatitude();
                        String deviceManufacturer = android.os.Build.MODEL;
                        String deviceOSVersion = android.os.Build.VERSION.RELEASE;

                        String userEmailAddressOrMobileNumber = mSPreferences.getUserName(getApplicationContext());

                        toUpload.write(0x0c);
                        BinaryReader.writeString(toUpload, version);
                        BinaryReader.writeDouble(toUpload, latitude);
                        BinaryReader.writeDouble(toUpload, longitude);
                        BinaryReader.writeString(toUpload, userEmailAddressOrMobileNumber);
                        BinaryReader.writeString(toUpload, deviceManufacturer);
                        BinaryReader.writeString(toUpload, deviceOSVersion);
                        toUpload.write(Common.getBatteryLevel(getApplicationContext()));
                        toUpload.write(Common.isChargerConnected(getApplicationContext()));
                    }

                    //END Ping Data

                    int hubDeviceCommandResponsesLength = commandResponse.size();
                    if (hubDeviceCommandResponsesLength > 0) {

                        sendUpdate("Uploading command execution data", true, "UploadHubDeviceData");
                        // command responses command
                        toUpload.write(3);
                        BinaryReader.writeUInt16(toUpload, hubDeviceCommandResponsesLength);
                        for (SqLiteDeviceCommand hubDeviceCommand : commandResponse) {
                            String macAddress = hubDeviceCommand.getMacAddress();
                            // Commands without a MAC get an all-zero MAC so every record still
                            // starts with a MAC field.
                            if (macAddress == null || macAddress.length() == 0) {
                                macAddress = "00:00:00:00:00:00";
                            }
                            toUpload.write(Utils.hexToBytes(macAddress));
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getSmartDeviceCommandId());
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getSmartDeviceTypeCommandId());
                            toUpload.write(hubDeviceCommand.getIsSuccess() ? 1 : 0);
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getExecutedAt());
                            // The command value is sent only for ids of zero or below; for
                            // positive ids a null string is written instead.
                            BinaryReader.writeString(toUpload, hubDeviceCommand.getSmartDeviceCommandId() <= 0 ? hubDeviceCommand.getValue() : null);
                            BinaryReader.writeString(toUpload, hubDeviceCommand.getResult());
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getModifiedByUserId());
                        }
                    }

                    // Each request carries at most one stored device record, chosen by
                    // UploadDeviceIndexForHub; the callbacks advance the index and call
                    // UploadingHubData for the next one.
                    if (uploadHubDeviceDatalist.size() > 0 && UploadDeviceIndexForHub < uploadHubDeviceDatalist.size()) {
                        SqLiteLanratroDeviceData deviceData = uploadHubDeviceDatalist.get(UploadDeviceIndexForHub);
                        this.sqLiteLanratroDeviceData = deviceData;
                        sendUpdate("Uploading Data ID :" + deviceData.getId() + " MacAddress : " + deviceData.getMacAddress(), true, "UploadHubDeviceData");

                        // log data command
                        toUpload.write(20);
                        // The stored record bytes are appended unchanged after the log-data code.
                        toUpload.write(deviceData.getData());


                        //START Lanratro

                        if (toUpload != null) {
                            if (toUpload.toByteArray() != null) {
                                String hubEventDataInHex = Utils.byteArrayToHex(toUpload.toByteArray());
                                MyBugfender.Log.d(TAG, "UploadHubDeviceData => " + hubEventDataInHex + "\nUploadHubDeviceData size => " + toUpload.toByteArray().length);
                            } else {
                                MyBugfender.Log.d(TAG, "UploadHubDeviceData bytes are null");
                            }

                        }
                        //END
                    }

                    String hubEventDataInHex = Utils.byteArrayToHex(toUpload.toByteArray());
                    MyBugfender.Log.d(TAG, "UploadHubDeviceData hubEventDataToUpload: " + hubEventDataInHex);
                    prepared = true;

                    lastActivity = Calendar.getInstance();
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Error uploading data for hub", e);
                    sendUpdate("Error uploading data for hub " + e.toString(), false, "UploadHubDeviceData");
                }
                return prepared;

            } else {
                return prepared;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            // A true result means the payload was built; the network is checked again before
            // sending.
            if (result == true) {
                if (Utils.isNetworkAvailable(UploadDataService.this)) {
                    try {

                        // A request is sent only if there is a device record, a command response
                        // or an asset. Hub info alone never triggers an upload and falls through
                        // to nextStep.
                        if (uploadHubDeviceDatalist.size() > 0 || commandResponse.size() > 0 || deviceAsset.size() > 0) {
                            setHarborCredentials();
                            HttpTask uploadTask = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
                                @Override
                                protected void onFailure(Exception ex) {
                                    lastActivity = Calendar.getInstance();
                                    MyBugfender.Log.e(TAG, "Upload data failed", ex);
                                    FailureSkipCountForHub++;
                                    MyBugfender.Log.d(TAG, "Failure Skip Count : " + FailureSkipCountForHub);

                                    // First failure (count 1) retries the same record with the
                                    // index unchanged; a second consecutive failure (count 2)
                                    // reports the record as failed, resets the count and moves on
                                    // to the next record.
                                    if (FailureSkipCountForHub > 1) {
                                        if (uploadHubDeviceDatalist.size() > 0 && UploadDeviceIndexForHub < uploadHubDeviceDatalist.size()) {
                                            if (sqLiteLanratroDeviceData != null) {
                                                DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                                            }
                                            // Reset so the next record gets its own single retry
                                            // rather than inheriting this record's failures.
                                            FailureSkipCountForHub = 0;
                                            UploadDeviceIndexForHub++;
                                            UploadingHubData();
                                        } else {
                                            if (sqLiteLanratroDeviceData != null) {
                                                DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                                            }
                                            mHandler.post(nextStep);
                                            MyBugfender.Log.d(TAG, "Next Step Execute");
                                        }
                                    } else {
                                        if (sqLiteLanratroDeviceData != null) {
                                            DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, "Upload Failure Retry " + FailureSkipCountForHub + " Time");
                                        }
                                        // Retry path: the index is not advanced, so
                                        // UploadingHubData is called again for the same record.
                                        UploadingHubData();
                                    }
                                }

                                @Override
                                protected void onSuccess(byte[] data) {
                                    try {
                                        MyBugfender.Log.d(TAG, "Lanratro Hub data uploaded successfully.");
                                        lastActivity = Calendar.getInstance();
                                        sendUpdate("Deleting data", true, "UploadHubDeviceData");
                                        if (sqLiteLanratroDeviceData != null) {
                                            // On success the sent record, command responses and
                                            // assets are deleted so they are not sent again; on
                                            // failure they stay in the database.
                                            boolean delete = sqLiteLanratroDeviceData.delete(UploadHubDeviceData.this.context);
                                            MyBugfender.Log.d(TAG, "Hub Data deleted ---> " + delete);
                                        }
                                        for (SqLiteDeviceCommand hubDeviceCommandResponse : commandResponse) {
                                            hubDeviceCommandResponse.delete(UploadHubDeviceData.this.context);
                                        }
                                        for (SqLiteDeviceAssetModel hubDeviceAssetModel : deviceAsset) {
                                            hubDeviceAssetModel.delete(UploadHubDeviceData.this.context);
                                        }
                                    } catch (Exception ex2) {
                                        MyBugfender.Log.e(TAG, ex2);
                                        ex2.printStackTrace();
                                    }
                                    if (sqLiteLanratroDeviceData != null) {
                                        sendUpdate("Uploading Data ID :" + sqLiteLanratroDeviceData.getId() + " MacAddress : " + sqLiteLanratroDeviceData.getMacAddress() + " Successfully", true, "UploadHubDeviceData");

                                        DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), true, null);
                                    }
                                    // The index is advanced only while it is inside the list;
                                    // otherwise the round moves to the next step.
                                    if (uploadHubDeviceDatalist.size() > 0 && UploadDeviceIndexForHub < uploadHubDeviceDatalist.size()) {
                                        UploadDeviceIndexForHub++;
                                        UploadingHubData();
                                    } else {
                                        mHandler.post(nextStep);
                                        MyBugfender.Log.d(TAG, "Next Step Execute");
                                    }
                                }
                            });

                            uploadTask.setConnectionTimeout(dataUploadTimeout);

                            uploadTask.executeFromThreadPool(Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx", toUpload.toByteArray(), "application/octet-stream");
                            lastActivity = Calendar.getInstance();
                            // Return here so the nextStep post below does not fire while the
                            // upload is pending; the HTTP callbacks post nextStep themselves.
                            return;
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, "Error uploading data", ex);
                        sendUpdate("Error uploading data " + ex.toString(), false, "UploadHubDeviceData");
                        if (sqLiteLanratroDeviceData != null) {
                            DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                        }
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                    MyBugfender.Log.d(TAG, "Next Step Execute " + currentStep.name());
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");

                } else {

                    // Offline after a successful build: the record is reported as failed and left
                    // in the database.
                    if (sqLiteLanratroDeviceData != null) {
                        DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                    }

                    sendUpdate("Skipping " + currentStep + ": Internet not available", true, "UploadHubDeviceData");
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } else {

                // A failed or skipped build still reports the current record as not uploaded
                // before the next step.
                if (sqLiteLanratroDeviceData != null) {
                    DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                }

                if (currentStep != ProcessStep.uploadDeviceData) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }

        }
    }

}
