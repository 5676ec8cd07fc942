package com.lanratro.services;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import com.zendeto.androidlelibrary.model.SqLiteAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.configuration.SPreferences;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UploadDataService extends Service
    implements ScannerCallback, SmartDeviceCallback {
    private static final String TAG = UploadDataService.class.getSimpleName();

    /**
     * When this list is empty, each upload request also carries a HubInfo section.
     */
    private List<SmartDevice> scannedDevices = new ArrayList<SmartDevice>();

    /**
     * This is refreshed at each stage of an upload and of list parsing.
     */
    private Calendar lastActivity = null;

    private byte[] hubMacAddressHex;

    /**
     * 2 minutes in milliseconds, which is 120000. It is used as the HTTP connection timeout.
     */
    private int dataUploadTimeout = (int) TimeUnit.MINUTES.toMillis(2);

    private Location location;

    private Handler mHandler;

    private SPreferences mSPreferences;

    private String version = null;

    /**
     * 0 means the device time has not been verified against the server.
     */
    private long androidDeviceTimeVerifiedOn = 0;

    private ProcessStep currentStep = ProcessStep.idle;


    /**
     * This is the index into uploadDeviceDatalist of the record sent in the next request.
     */
    private int UploadDeviceIndexForCmd =0;
    private List<SqLiteDeviceData> uploadDeviceDatalist = new ArrayList<>();

    private int FailureSkipCount = 0;

    /**
     * Builds and sends one binary request per run and chains itself through callUploadDeviceData.
     * It ends by calling UploadingHubData when the records are done or a failure stops the phase.
     */
    private class UploadDeviceData extends AsyncTask<String, String, Boolean> {
        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        private List<SqLiteDeviceCommand> commandResponse = new ArrayList<>();
        private List<SqLiteDeviceAssetModel> deviceAsset = new ArrayList<>();
        private Context context = UploadDataService.this;
        private String MacAddress = null;
        private SqLiteDeviceData sqLiteDeviceData = null;

        @Override
        protected Boolean doInBackground(String... strings) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try {
                    // The list is loaded only while it is empty. This keeps it stable while
                    // UploadDeviceIndexForCmd walks through it across chained requests, because
                    // reloading would shift which record an index points to.
                    if (uploadDeviceDatalist != null && uploadDeviceDatalist.size() == 0) {
                        uploadDeviceDatalist = new SqLiteDeviceData().list(context);
                    }
                    // Only executed commands are reported. Every request resends all of them until
                    // a successful upload deletes them.
                    commandResponse = new SqLiteDeviceCommand().load(context, "ExecutedAt > 0");
                    deviceAsset = new SqLiteDeviceAssetModel().list(getApplicationContext());

                    // The hub MAC always opens the request. Every later section is optional and
                    // starts with its HarborRequestTypes byte.
                    toUpload.write(hubMacAddressHex);

                    // Asset serial numbers linked to smart device serial numbers
                    int assetCount = deviceAsset.size();
                    if (assetCount > 0) {
                        sendUpdate("Uploading data", true, "UploadDeviceData");
                        toUpload.write(HarborRequestTypes.DeviceAssetData);
                        // The count is written as 16 bits, so a section holds at most 65535
                        // entries.
                        BinaryReader.writeUInt16(toUpload, assetCount);
                        for (int index = 0; index < assetCount; index++) {
                            SqLiteDeviceAssetModel assetModel = deviceAsset.get(index);
                            BinaryReader.writeString(toUpload, assetModel.getAssetSerialNo());
                            // A serial number that is not numeric throws NumberFormatException.
                            // The catch below then abandons the whole request, not just this
                            // asset.
                            BinaryReader.writeUInt32(toUpload, Integer.parseInt(assetModel.getSmartDeviceSerialNo()));
                        }
                    }

                    // Hub information is only sent when no devices were scanned
                    if (scannedDevices.size() == 0) {
                        // A missing location is sent as 0,0.
                        double longitude = location == null ? 0 : location.getLongitude();
                        double latitude = location == null ? 0 : location.getLatitude();
                        String deviceModel = Build.MODEL;
                        String osVersion = Build.VERSION.RELEASE;
                        String userName = mSPreferences.getUserName(context);

                        toUpload.write(HarborRequestTypes.HubInfo);
                        // The server reads these fields in this fixed order, with latitude before
                        // longitude.
                        BinaryReader.writeString(toUpload, version);
                        BinaryReader.writeDouble(toUpload, latitude);
                        BinaryReader.writeDouble(toUpload, longitude);
                        BinaryReader.writeString(toUpload, userName);
                        BinaryReader.writeString(toUpload, deviceModel);
                        BinaryReader.writeString(toUpload, osVersion);
                        // write(int) keeps only the low 8 bits, so each of these two values goes
                        // out as a single byte.
                        toUpload.write(Common.getBatteryLevel(context));
                        toUpload.write(Common.isChargerConnected(context));
                    }

                    int commandCount = commandResponse.size();
                    if (commandCount > 0) {
                        sendUpdate("Uploading command execution data", true, "UploadDeviceData");
                        toUpload.write(HarborRequestTypes.CommandResponse);
                        BinaryReader.writeUInt16(toUpload, commandCount);
                        for (SqLiteDeviceCommand command : commandResponse) {
                            String macAddress = command.getMacAddress();
                            if (macAddress == null || macAddress.length() == 0) {
                                // The all-zero placeholder keeps the MAC field a fixed 6 bytes
                                // when none is stored.
                                macAddress = "00:00:00:00:00:00";
                            }
                            toUpload.write(Utils.hexToBytes(macAddress));
                            BinaryReader.writeUInt32(toUpload, command.getSmartDeviceCommandId());
                            BinaryReader.writeUInt32(toUpload, command.getSmartDeviceTypeCommandId());
                            toUpload.write((byte) (command.getIsSuccess() ? 1 : 0));
                            BinaryReader.writeUInt32(toUpload, command.getExecutedAt());
                            // The value is only sent for commands not created by the server
                            BinaryReader.writeString(toUpload,
                                    command.getSmartDeviceCommandId() > 0 ? null : command.getValue());
                            BinaryReader.writeString(toUpload, command.getResult());
                            BinaryReader.writeUInt32(toUpload, command.getModifiedByUserId());
                        }
                    }

                    // One stored device data record is uploaded per request
                    if (uploadDeviceDatalist.size() > 0
                            && UploadDeviceIndexForCmd < uploadDeviceDatalist.size()) {
                        // Once the index reaches the list size, no Data section is added and
                        // sqLiteDeviceData stays null.
                        sqLiteDeviceData = uploadDeviceDatalist.get(UploadDeviceIndexForCmd);
                        sendUpdate("Uploading Data ID :" + sqLiteDeviceData.getId()
                                + " MacAddress : " + sqLiteDeviceData.getMacAddress(), true, "UploadDeviceData");
                        toUpload.write(HarborRequestTypes.Data);
                        toUpload.write(sqLiteDeviceData.getData());
                    }

                    if (toUpload != null) {
                        if (toUpload.toByteArray() != null) {
                            String hex = Utils.byteArrayToHex(toUpload.toByteArray());
                            MyBugfender.Log.d(TAG, MacAddress + " UploadDeviceData => :  " + hex
                                    + "\nUploadDeviceData Bytes length => " + toUpload.toByteArray().length);
                        } else {
                            MyBugfender.Log.e(TAG, "UploadDeviceData request bytes are null.");
                        }
                    }
                    // The method returns true even when only the hub MAC was written.
                    // onPostExecute decides whether a request is sent at all.
                    return true;
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, "Error uploading data", ex);
                    sendUpdate("Error uploading data " + ex.toString(), false, "UploadDeviceData");
                    return false;
                }
            }
            // With no network the method returns false, and onPostExecute moves straight to the
            // hub data step.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            lastActivity = Calendar.getInstance();
            if (aBoolean) {
                if (Utils.isNetworkAvailable(UploadDataService.this)) {
                    try {
                        // Nothing is sent when there are no records, executed commands or asset
                        // links, even if a HubInfo section was written. A request holding only the
                        // hub MAC is never uploaded.
                        if (uploadDeviceDatalist.size() <= 0 && commandResponse.size() <= 0
                                && deviceAsset.size() <= 0) {
                            MyBugfender.Log.d(TAG, "Next Step Execute Uploading Hub data start");
                            resetUploadDeviceHubDataVariable();
                            UploadingHubData();
                            return;
                        }
                        // Credentials are set before HttpTask reads Common.harborCredentials.
                        setHarborCredentials();
                        HttpTask task = new HttpTask(Common.harborCredentials,
                                new DeviceDataBinaryUploadTask(UploadDataService.this) {
                            @Override
                            protected void onSuccess(byte[] response) {
                                try {
                                    MyBugfender.Log.d(UploadDataService.TAG,
                                            "Device data has been uploaded successfully.");
                                    UploadDataService.this.lastActivity = Calendar.getInstance();
                                    UploadDataService.this.sendUpdate("Deleting data", true, "UploadDeviceData");
                                    // Rows are deleted only after the server accepted the request.
                                    // A row whose delete throws stays stored and is loaded and
                                    // sent again by the next request.
                                    if (UploadDeviceData.this.sqLiteDeviceData != null) {
                                        UploadDeviceData.this.sqLiteDeviceData.delete(UploadDeviceData.this.context);
                                    }
                                    for (SqLiteDeviceCommand command : UploadDeviceData.this.commandResponse) {
                                        command.delete(UploadDeviceData.this.context);
                                    }
                                    for (SqLiteDeviceAssetModel assetModel : UploadDeviceData.this.deviceAsset) {
                                        assetModel.delete(UploadDeviceData.this.context);
                                    }
                                } catch (Exception ex) {
                                    MyBugfender.Log.e(UploadDataService.TAG, ex);
                                    ex.printStackTrace();
                                }
                                if (UploadDeviceData.this.sqLiteDeviceData != null) {
                                    UploadDataService.this.sendUpdate("Uploading Data ID :"
                                            + UploadDeviceData.this.sqLiteDeviceData.getId() + " MacAddress : "
                                            + UploadDeviceData.this.sqLiteDeviceData.getMacAddress() + " Successfully",
                                            true, "UploadDeviceData");
                                    UploadDataService.this.DataUploaded(
                                            UploadDeviceData.this.sqLiteDeviceData.getMacAddress(), true, null);
                                }
                                // The index is checked before it is incremented, so after the last
                                // record one more request goes out with the index equal to the
                                // list size and no Data section. For example, with 3 records,
                                // requests carry records 0, 1 and 2, then one request carries
                                // none. Only that request's success reaches the hub data step
                                // below.
                                if (UploadDataService.this.uploadDeviceDatalist.size() > 0
                                        && UploadDataService.this.UploadDeviceIndexForCmd
                                        < UploadDataService.this.uploadDeviceDatalist.size()) {
                                    UploadDataService.this.UploadDeviceIndexForCmd++;
                                    UploadDataService.this.callUploadDeviceData();
                                    return;
                                }
                                UploadDataService.this.resetUploadDeviceHubDataVariable();
                                UploadDataService.this.UploadingHubData();
                            }

                            @Override
                            protected void onFailure(Exception ex) {
                                UploadDataService.this.lastActivity = Calendar.getInstance();
                                MyBugfender.Log.e(UploadDataService.TAG, "Device data has been upload failure.", ex);
                                // This counts consecutive failures of the current record and is
                                // reset to 0 when that record is skipped.
                                UploadDataService.this.FailureSkipCount++;
                                MyBugfender.Log.d(UploadDataService.TAG,
                                        "Failure Skip Count : " + UploadDataService.this.FailureSkipCount);
                                // The current record is retried once before it is skipped
                                if (UploadDataService.this.FailureSkipCount > 1) {
                                    // The index is already past the list, so there is no record
                                    // left to skip to and the data phase ends.
                                    if (UploadDataService.this.uploadDeviceDatalist.size() <= 0
                                            || UploadDataService.this.UploadDeviceIndexForCmd
                                            >= UploadDataService.this.uploadDeviceDatalist.size()) {
                                        if (UploadDeviceData.this.sqLiteDeviceData != null) {
                                            UploadDataService.this.DataUploaded(
                                                    UploadDeviceData.this.sqLiteDeviceData.getMacAddress(), false, null);
                                        }
                                        UploadDataService.this.resetUploadDeviceHubDataVariable();
                                        UploadDataService.this.UploadingHubData();
                                        return;
                                    }
                                    if (UploadDeviceData.this.sqLiteDeviceData != null) {
                                        UploadDataService.this.DataUploaded(
                                                UploadDeviceData.this.sqLiteDeviceData.getMacAddress(), false, null);
                                    }
                                    UploadDataService.this.FailureSkipCount = 0;
                                    UploadDataService.this.UploadDeviceIndexForCmd++;
                                    UploadDataService.this.callUploadDeviceData();
                                } else {
                                    if (UploadDeviceData.this.sqLiteDeviceData != null) {
                                        UploadDataService.this.DataUploaded(
                                                UploadDeviceData.this.sqLiteDeviceData.getMacAddress(), false,
                                                "Upload Failure Retry " + UploadDataService.this.FailureSkipCount
                                                + " Time");
                                    }
                                    UploadDataService.this.callUploadDeviceData();
                                }
                            }
                        });
                        // 2 minutes, which is 120000 ms.
                        task.setConnectionTimeout(dataUploadTimeout);
                        task.executeFromThreadPool(Config.getBaseURL(getApplicationContext(),
                                mSPreferences.getPrefix_Index(getApplicationContext()),
                                mSPreferences) + "Controllers/DataUploader.ashx",
                                toUpload.toByteArray(), "application/octet-stream");
                        // executeFromThreadPool returns before the response arrives. The next step
                        // is driven only by onSuccess or onFailure.
                        lastActivity = Calendar.getInstance();
                        return;
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, "Error uploading data", ex);
                        sendUpdate("Error uploading data " + ex.toString(), false, "UploadDeviceData");
                        if (sqLiteDeviceData != null) {
                            DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                        }
                        resetUploadDeviceHubDataVariable();
                        UploadingHubData();
                        return;
                    }
                }
                // The network was lost between building and sending the request. The record is
                // reported as failed and the step is skipped.
                if (sqLiteDeviceData != null) {
                    DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                }
                sendUpdate("Skipping " + String.valueOf(currentStep) + ": Internet not available", true,
                        "UploadDeviceData");
                resetUploadDeviceHubDataVariable();
                UploadingHubData();
                return;
            }
            // doInBackground failed or had no network, so the data phase ends without sending
            // anything.
            if (sqLiteDeviceData != null) {
                DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
            }
            // The step check only logs; the service continues to hub data either way.
            if (currentStep != ProcessStep.uploadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            resetUploadDeviceHubDataVariable();
            UploadingHubData();
        }
    }

    private enum ProcessStep {idle, updateDeviceList, scanDevices, downloadDeviceData, uploadDeviceData, uploadImages, uploadFactorySetupData, uploadUserLocation, checkForUpdate, reschedule}


    /**
     * These are the section tags written into requests; their values must match what the server
     * expects.
     */
    private class HarborRequestTypes {
        public static final byte CommandResponse = 3;


        public static final byte WhitelistDevices = 4;
        public static final byte Data = 1;
        public static final byte Image = 2;
        public static final byte HubInfo = 12;
        public static final byte UserGpsLocation = 17;
        public static final byte ListRemoteCommands = 11;
        public static final byte SmartDevicePing = 23;
        public static final byte GetLanratroHubRequest = 20;
        public static final byte GetAndroidVersion = 18;


        public static final byte DeviceAssetData = 7;
    }


    /**
     * These values match the message types handled by ParseDeviceList: 1 for the whitelist, 2 for
     * commands and 5 for time.
     */
    private class HarborResponseTypes {
        public static final byte WhitelistDevices = 1;
        public static final byte Commands = 2;

        public static final byte Time = 5;
        public static final byte AndroidVersion = 6;
    }

    private class ParseDeviceList extends AsyncTask<String, String, Boolean> {


        private byte[] output = null;

        ParseDeviceList(byte[] output) {
            this.output = output;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // This runs before any section is read, including when the response holds no
                // whitelist section.
                SqLiteAssetModel.clearPasswords(UploadDataService.this);

                BinaryReader reader = new BinaryReader(output);
                MyBugfender.Log.d(TAG, "ParseDeviceList Record available = " + reader.available());
                // Each section starts with a type byte followed by its payload, and sections are
                // read until the buffer is exhausted.
                while (reader.available() > 0) {
                    int numMac;
                    int numCmd;

                    int messageType = reader.read();
                    switch (messageType) {
                        case 1:
                            // The whitelist count is a single byte, while the command count below
                            // is read as a word.
                            numMac = reader.read();
                            for (int index = 0; index < numMac; index++) {
                                // Mac address
                                SqLiteAssetModel sqLiteAssetModel = new SqLiteAssetModel();
                                // Each entry holds a 6-byte MAC, three big-endian 32-bit ints and
                                // a byte-sized string. Only the third int is kept, as the asset
                                // id; the other two are read to advance the reader.
                                String macAddressStr = reader.readHex(6);
                                sqLiteAssetModel.setMacAddress(macAddressStr);
                                // BldCtl Id
                                reader.readInt32BE();
                                // Floor Id
                                reader.readInt32BE();
                                // Room Id
                                int roomId = reader.readInt32BE();
                                sqLiteAssetModel.setAssetId(roomId);
                                // Asset password
                                sqLiteAssetModel.setPassword(reader.readByteSizedString());
                                sqLiteAssetModel.save(UploadDataService.this);
                            }
                            break;
                        case 2:
                            numCmd = reader.readWord();

                            // All command saves go through one transaction on the shared database.
                            SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(getApplicationContext());
                            db.beginTransaction();
                            try {


                                for (int index = 0; index < numCmd; index++) {
                                    SqLiteDeviceCommand command = new SqLiteDeviceCommand();
                                    int smartDeviceCommandId = reader.readInt32BE();
                                    // An existing command is looked up by SmartDeviceCommandId.
                                    // Its row id is reused so save updates that row, while a new
                                    // command keeps id 0.
                                    List<SqLiteDeviceCommand> list = command.load(getApplicationContext(), " SmartDeviceCommandId = ?", new String[]{Integer.toString(smartDeviceCommandId)});
                                    SqLiteDeviceCommand devicecommand = null;
                                    if (list.size() > 0) devicecommand = list.get(0);
                                    long commandId = 0, ExecutedAt = 0;
                                    if (devicecommand != null) commandId = devicecommand.getId();
                                    if (devicecommand != null)
                                        ExecutedAt = devicecommand.getExecutedAt();
                                    if (devicecommand != null) {

                                        if (ExecutedAt > 0) {
                                            command.setSmartDeviceCommandId(smartDeviceCommandId);
                                            command.setMacAddress(reader.readHex(6));
                                            // The command bytes are preceded by a one-byte length.
                                            byte[] bytes = new byte[reader.read()];
                                            reader.read(bytes);
                                            command.setCommandBytes(bytes);
                                            command.setModifiedByUserId(0);
                                            if (ExecutedAt == 0) command.setExecutedAt(0);
                                            command.setId(commandId);
                                            command.save(UploadDataService.this, db);
                                        } else {
                                            command.setSmartDeviceCommandId(smartDeviceCommandId);
                                            command.setMacAddress(reader.readHex(6));
                                            byte[] bytes = new byte[reader.read()];
                                            reader.read(bytes);
                                            command.setCommandBytes(bytes);
                                            command.setModifiedByUserId(0);
                                            if (ExecutedAt == 0) command.setExecutedAt(0);
                                            command.setId(commandId);
                                            command.save(UploadDataService.this, db);

                                        }
                                    } else {

                                        command.setSmartDeviceCommandId(smartDeviceCommandId);
                                        command.setMacAddress(reader.readHex(6));
                                        byte[] bytes = new byte[reader.read()];
                                        reader.read(bytes);
                                        command.setCommandBytes(bytes);
                                        command.setModifiedByUserId(0);
                                        if (ExecutedAt == 0) command.setExecutedAt(0);
                                        command.setId(commandId);
                                        command.save(UploadDataService.this, db);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }


                            break;
                        case 5:
                            long time = reader.readLong();
                            // The server time is compared in milliseconds. Ten minutes is 600000
                            // ms.
                            long diff = Math.abs(System.currentTimeMillis() - time);
                            // Time is accepted as verified if it is within 10 minutes
                            if (diff < (1000 * 60 * 10)) {
                                androidDeviceTimeVerifiedOn = time;
                            } else {
                                // 0 marks the device time as unverified.
                                androidDeviceTimeVerifiedOn = 0;
                            }
                            break;
                    }
                }

            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            lastActivity = Calendar.getInstance();
            if (currentStep != ProcessStep.updateDeviceList) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            // The next step is posted whether parsing succeeded or not.
            mHandler.post(nextStep);


        }
    }
}
