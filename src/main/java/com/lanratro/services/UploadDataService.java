package com.lanratro.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import com.lanratro.virtualhub.Common;
import com.torneren.rsaencryption.RSACipher;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteLanratroDeviceData;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;
import galvoRix.BluetoothLeScanner;
import galvoRix.ScanType;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import galvoRix.SmartDeviceType;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * Background service that runs a step-driven cycle: scan for smart devices,
 * download their data, upload it and reschedule the next run.
 */
public class UploadDataService extends Service implements ScannerCallback,
        SmartDeviceCallback {

    private static final float LANRATRO_FIRMWARE_VERSION_SERVE_COMMNAD = 1.27F;
    private static final String TAG;

    private FinalStatus finalStatus;
    private byte[] hubMacAddressHex;

    private int currentDeviceIndex = 0;
    private int currentWellingtonDeviceIndex = 0;

    private List<SmartDevice> scannedDevices = new ArrayList<>();
    private List<SmartDevice> validDevices = new ArrayList<>();

    private Calendar lastActivity = null;
    private int connectionTimeoutDuration = 10000;
    private int imageDownloadTimeout = 5000;
    private int fetchDataTimeout = 15000;
    private int eraseDataTimeout = 5000;
    private int webCommandTimeout = 3000;
    private int defaultCommandTimeout = 6000;
    private int dataUploadTimeout = 120000;
    private Boolean running = false;
    private NotificationCompat.Builder mNotificationBuilder = null;
    private int notificationCount = 0;
    private RSACipher rsaCipher;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
    private BluetoothLeScanner mScanner;

    private SmartDeviceManager connectionManager = null;
    private int commandId = 0;
    private int smartDeviceCommandId = 0;
    private int deviceCommandId = 0;

    private SmartDevice activeDevice = null;
    private SmartDeviceType smartDeviceType = null;
    private String hubMacAddress = null;
    private List<SqLiteDeviceCommand> remoteCommands = null;
    private String dfuFilePath = null;
    private boolean isInAutoDfu = false;
    private String version = null;

    private boolean allowUnsecureSync = true;
    private int runCount = 0;
    private boolean isDfuInProgress = false;
    private long androidDeviceTimeVerifiedOn = 0L;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private long lastPingDataSaveTime = 0;
    /**
     * Kept in seconds, unlike lastPingDataSaveTime, which is in milliseconds.
     */
    private long lastScanTime = System.currentTimeMillis() / 1000L;

    private boolean isDeviceConfigurationRunning = false;
    private boolean isConfigurationChanged = false;
    private boolean standByCommandExecuted = false;
    private boolean takePictureCommandExecuted = false;
    private String latestStandByValue = "";
    private String latestTakePictureValue = "";
    private float STMFirmwareNumber = 0.0F;
    private int STMDfuPacketSequence = 0;
    private File STMDfuFile = null;
    private int STMOffsetPosition = 0;

    private boolean isRemoteCommandExecutedSuccessfully = false;
    private Handler mHandler;
    private SPreferences mSPreferences;

    private enum FinalStatus {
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
        DataDownloadedSetRTCAndUnlockCIFFailed
    }

    private enum ProcessStepForDeviceConfiguration {
        start,
        eventCount,
        readConfigurationParameter,
        readCameraSettings,
        readCamera2Settings,
        readGyroscopeData,
        readDeviceTime,
        readGlobalTxPower,
        readEddystoneFrameType,
        readEddystoneIbeaconUUID,
        readEddystoneIbeaconMajorMinor,
        readEddystoneIbeaconBrodcast,
        readEddystoneUid,
        readEddystoneUidBrodcast,
        readEddystoneUrl,
        readEddystoneUrlBrodcast,
        readEddystoneTlmBrodcast,
        idle
    }

    private Runnable startThread = new Runnable() {

        @Override
        public void run() {
            // Assumes lastActivity was already set by executeCurrentStep or downloadDeviceData;
            // clone() on a null value would throw.
            Calendar idleEnd = (Calendar) lastActivity.clone();
            idleEnd.add(Calendar.MINUTE, 10); //  A step without activity for 10 minutes is restarted
            // Watchdog: while a step is active and saw activity within 10 minutes, check again
            // after the service frequency. For example, with last activity at 12:00, a check at
            // 12:05 reposts, while a check at 12:11 forces the cycle back to idle and restarts it.
            if (currentStep != ProcessStep.idle && !idleEnd.before(Calendar.getInstance())) {
                mHandler.postDelayed(startThread, getServiceFrequency());
            } else {
                currentStep = ProcessStep.idle;
                mHandler.post(executeCurrentStep);
            }
        }
    };

    // Each distinct state in the process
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

    /**
     * The cycle always begins at idle, which checks login state and creates the connection
     * manager.
     */
    private ProcessStep currentStep = ProcessStep.idle;

    // Handles current stage and moves to the next stage
    private Runnable nextStep = new Runnable() {
        @Override
        public void run() {

            if (!running) {
                return;
            }
            MyBugfender.Log.e(TAG, "run: Current step nextStep " + currentStep.name());
            switch (currentStep) {
                case idle:
                    currentStep = ProcessStep.scanDevices;
                    break;
                case scanDevices:
                    currentStep = ProcessStep.updateDeviceList;
                    break;
                case updateDeviceList:
                    // After the first pass (runCount > 0), an empty scan skips straight to
                    // rescheduling. On the first pass the download and upload steps still run, so
                    // stored data is uploaded even when no device is in range.
                    if ((scannedDevices.size() == 0) && (runCount > 0)) {
                        currentStep = ProcessStep.reschedule;
                    } else {
                        currentStep = ProcessStep.downloadDeviceData;
                    }
                    break;
                case downloadDeviceData:
                    // Cleared here so later upload steps do not see the last device handled during
                    // download.
                    activeDevice = null;
                    currentStep = ProcessStep.uploadDeviceData;
                    // execute upload data.
                    break;
                case uploadDeviceData:
                    currentStep = ProcessStep.uploadImages;
                    // execute UploadImages
                    break;
                case uploadImages:
                    currentStep = ProcessStep.uploadFactorySetupData;
                    break;
                case uploadFactorySetupData:
                    // The location step is visited only when GPS use is enabled in preferences.
                    currentStep = mSPreferences.getUseGPSService(getApplicationContext())
                            ? ProcessStep.uploadUserLocation : ProcessStep.checkForUpdate;
                    break;

                case uploadUserLocation:
                    currentStep = ProcessStep.checkForUpdate;
                    break;
                case checkForUpdate:
                    currentStep = ProcessStep.reschedule;
                    // runCount counts back-to-back continuous cycles. Resetting it when not
                    // running continuously makes the next empty scan still go through the full
                    // pipeline.
                    if (mSPreferences.getRunContinuously(getApplicationContext())) {
                        runCount++;
                    } else {
                        runCount = 0;
                    }
                    break;
                case reschedule:
                    currentStep = ProcessStep.idle;
                    break;
            }
            // Posted rather than called directly, so each step runs as its own handler message
            // instead of nesting inside the previous step.
            mHandler.post(executeCurrentStep);
        }
    };

    private Runnable executeCurrentStep = new Runnable() {
        @Override
        public void run() {
            // Refreshes the watchdog timestamp that startThread checks.
            lastActivity = Calendar.getInstance();

            MyBugfender.Log.d(TAG, "run: Current step executeCurrentStep " + currentStep.name());
            sendUpdate("Moving to step: " + currentStep.toString(), true, "executeCurrentStep");
            switch (currentStep) {
                case idle:
                    // The service keeps running only when it is enabled as a service, has a stored
                    // user name and password, and is not logged out; otherwise it stops itself.
                    if (mSPreferences.getRunAsService(UploadDataService.this) && !TextUtils.isEmpty(mSPreferences.getUserName(UploadDataService.this)) && !TextUtils.isEmpty(mSPreferences.getPassword(UploadDataService.this)) && !mSPreferences.getIsLogout(UploadDataService.this)) {
                        // Any previous manager is torn down first, so each cycle starts with one
                        // fresh connection manager.
                        if (connectionManager != null) {
                            connectionManager.disconnect(TAG + "executeCurrentStep idle");
                            connectionManager.onDestroy();
                            connectionManager.close();
                            connectionManager = null;
                        }
                        connectionManager = new SmartDeviceManager(UploadDataService.this,
                                UploadDataService.this);
                        mHandler.post(nextStep);
                    } else {
                        MyBugfender.Log.d(TAG, "stopSelf");
                        stopSelf();
                        return;
                    }
                    break;
                case scanDevices:
                    //Clear vh list data
                    Common.clearVirtualHubList();
                    if (isBluetoothOn()) {
                        // No nextStep is posted here once a scan starts. Unless something else
                        // advances the cycle, the 10-minute watchdog in startThread restarts it.
                        mScanner.scanLeDevice(10000, true, ScanType.SmartDevices);
                    } else {
                        sendUpdate("Skipping " + String.valueOf(currentStep)
                                + ": Bluetooth not available", true, "scanDevices");
                        mHandler.post(nextStep);
                    }
                    break;
                case updateDeviceList:
                    if (scannedDevices.size() == 0) {
                        if (mSPreferences.getRunContinuously(getApplicationContext())) {
                            // Continuous mode pings at most once an hour (3600000 ms), or right
                            // away if it has never pinged. Math.abs also counts a clock moved
                            // backwards as elapsed time.
                            if ((lastPingDataSaveTime == 0) || (Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) > 3600000)) {
                                lastPingDataSaveTime = System.currentTimeMillis();
                                // uploadVHPing is called without posting nextStep here.
                                uploadVHPing();
                            } else if ((lastPingDataSaveTime != 0) && (Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) < 86400000)) {
                                sendUpdate("Skipping " + String.valueOf(currentStep)
                                        + ": No device found in scanning.", true, "updateDeviceList");
                                mHandler.post(nextStep);
                                MyBugfender.Log.d(TAG, "Next Step Execute");
                            } else {
                                lastPingDataSaveTime = System.currentTimeMillis();
                                uploadVHPing();
                            }
                        } else {
                            // Outside continuous mode, the ping is sent at most once per 24 hours
                            // (86400000 ms).
                            if ((lastPingDataSaveTime != 0) && (Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) < 86400000)) {
                                sendUpdate("Skipping " + String.valueOf(currentStep)
                                        + ": No device found in scanning.", true, "updateDeviceList");
                                mHandler.post(nextStep);
                                MyBugfender.Log.d(TAG, "Next Step Execute");
                            } else {
                                lastPingDataSaveTime = System.currentTimeMillis();
                                uploadVHPing();
                            }
                        }
                    } else {
                        // Devices were found but there is no network, so ping data is saved
                        // locally and the device list step is skipped.
                        if (Utils.isNetworkAvailable(getApplicationContext())) {
                            callSaveLoadDeviceList();
                        } else {
                            SavePingData();
                            sendUpdate("Skipping " + String.valueOf(currentStep)
                                    + ": Internet not available", true, "updateDeviceList");
                            mHandler.post(nextStep);
                        }
                    }
                    break;
                case downloadDeviceData:
                    if (isBluetoothOn()) {
                        // The index restarts at the first valid device on every pass.
                        currentDeviceIndex = 0;
                        startDownloadDeviceData();
                    } else {
                        sendUpdate("Skipping " + String.valueOf(currentStep)
                                + ": Bluetooth not available", true, "downloadDeviceData");
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                    break;
                case uploadDeviceData:
                    resetUploadDeviceDataVariable();

                    callUploadDeviceData();

                    break;

                case uploadImages:
                    uploadImages();

                    break;

                case uploadFactorySetupData:
                    uploadFactorySetupData();
                    break;
                case uploadUserLocation:
                    SaveUserLocation();
                    uploadUserLocation();
                    break;
                case checkForUpdate:
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                    break;
                case reschedule:
                    if (connectionManager != null) {
                        connectionManager.disconnect(TAG + "executeCurrentStep reschedule");
                        connectionManager.onDestroy();
                        connectionManager.close();
                        connectionManager = null;
                    }
                    // In continuous mode with Bluetooth on, the next cycle starts at once. During
                    // DFU the step stays at reschedule, so startThread keeps reposting itself
                    // until the 10-minute watchdog window has passed since lastActivity.
                    if (mSPreferences.getRunContinuously(getApplicationContext()) && isBluetoothOn()) {
                        if (isDfuInProgress) {
                            mHandler.postDelayed(startThread, 120000);
                        } else {

                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    } else {
                        // Set to idle before scheduling so that startThread restarts the cycle on
                        // its first check.
                        currentStep = ProcessStep.idle;
                        mHandler.postDelayed(startThread, getServiceFrequency());
                    }
                    sendUpdate("Waiting for next execution", true, "reschedule");
                    break;
            }
        }
    };

    private ParseDeviceList parseDeviceList = null;
    /**
     * Volatile because this flag is read and written across threads.
     */
    private volatile boolean isParseDeviceListStop = false;
    private Runnable downloadDeviceData = new Runnable() {
        @Override
        public void run() {

            MyBugfender.Log.e(TAG, "run: currentDeviceIndex " + currentDeviceIndex);
            if (connectionManager == null) {
                //  This should not happen.  Return with no further action requested.
                MyBugfender.Log.e(TAG, "run: connectionManager is null");
                return;
            }

            // Any connection left from the previous device is dropped before the next one is
            // handled.
            if (connectionManager != null && (connectionManager.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED)) {
                connectionManager.disconnect(TAG + "downloadDeviceData");
            }

            SmartDevice validDevice;
            int deviceListSize = validDevices.size();
            // Once the index passes the end of validDevices, the step ends by posting nextStep.
            if (currentDeviceIndex < deviceListSize) {

                // Refreshed per device so that a long list of devices does not trip the watchdog.
                lastActivity = Calendar.getInstance();

                validDevice = validDevices.get(currentDeviceIndex);
                MyBugfender.Log.d(TAG, "downloadDeviceData: validDevice " + validDevice.getSerialNumber() + " rssi " + validDevice.getRssi());
                activeDevice = validDevice;
                if (validDevice != null) {
                    finalStatus = FinalStatus.Connecting;
                    sendUpdate("Connecting...", true, "downloadDeviceData");
                    updateFinalStatus(validDevice, null);
                    smartDeviceType = validDevice.getDeviceType();
                    // Preset to ConnectionFailed. If nothing later replaces it, this device is
                    // reported as a failed connection.
                    finalStatus = FinalStatus.ConnectionFailed;
                    // Pending commands are those with ExecutedAt = 0 for this device. The MAC
                    // address is matched without colons, for example "00:11:22:33:44:55" becomes
                    // "001122334455".
                    remoteCommands = new SqLiteDeviceCommand()
                            .load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?",
                                    new String[]{validDevice.getAddress().replace(":", "")});

                    // A device is connected only when it has pending remote commands or a health
                    // event. Otherwise it is marked SkippedNoData and the loop moves to the next
                    // index by reposting itself.
                    if (remoteCommands.size() > 0 || validDevice.getIsHealthEventAvailable()) {
                        if (connectionManager != null) {
                            connectionManager.connect(validDevice);
                        }
                    } else {
                        finalStatus = FinalStatus.SkippedNoData;
                        sendUpdate("Skipping Due To No Relevant Data", true, "downloadDeviceData");
                        updateFinalStatus(validDevice, null);
                        currentDeviceIndex++;
                        MyBugfender.Log.d(TAG, "downloadDeviceData: currentDeviceIndex " + currentDeviceIndex);
                        mHandler.post(downloadDeviceData);
                    }
                    // After connect() this runnable returns without advancing, so handling of the
                    // next device has to be triggered from elsewhere.
                    return;
                }
            }
            if (currentStep != ProcessStep.downloadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
        }
    };

    private int UploadDeviceIndexForCmd = 0;
    private List<SqLiteDeviceData> uploadDeviceDatalist = new ArrayList<>();

    private int FailureSkipCount = 0;

    private int UploadDeviceIndexForHub = 0;
    private List<SqLiteLanratroDeviceData> uploadHubDeviceDatalist = new ArrayList<>();

    private int FailureSkipCountForHub = 0;
    int imagePacketCount = 0;
    Boolean downloadingImages = true;
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            UploadDataService.this.location = location;

            // The location is saved only when getAccuracy() reports 50 or more and GPS use is
            // enabled.
            if (UploadDataService.this.location.getAccuracy() >= 50 && mSPreferences.getUseGPSService(getApplicationContext())) {
                SaveUserLocation();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private Commands mCurrentCommand = null;
    private Location location;
    /**
     * Assumes mCurrentCommand was set before this timeout was scheduled.
     */
    private Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            MyBugfender.Log.e(TAG, "cancelCommand " + mCurrentCommand.toString()
                    + ": Timed out");
            sendUpdate(mCurrentCommand.toString() + ": Timed out", true, "cancelCommand");
            // When a remote command is tracked (both ids > 0) or configuration is being read, a
            // timeout marks the command as failed instead of disconnecting. A timed-out
            // configuration read also falls back to getDeviceData.
            if ((smartDeviceCommandId > 0 && commandId > 0) || isDeviceConfigurationRunning) {
                updateCommandStatus(null, 0, true, "FAIL : "
                        + mCurrentCommand.toString() + ": Timed out");
                if (isDeviceConfigurationRunning) {
                    getDeviceData();
                    isDeviceConfigurationRunning = false;
                }
            } else {

                MyBugfender.Log.d(TAG, "cancelCommand disconnect");
                disconnect("cancelCommand");
            }
        }
    };

    private boolean IsEventDataDownloaded = false;
    private ProcessStepForDeviceConfiguration currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;

}
