package com.lanratro.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.lanratro.common.AppInfoUtils;
import com.lanratro.dfu.dfu.DfuService;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.main.VirtualHubActivity;
import com.lanratro.virtualhub.Common;
import com.lanratro.virtualhub.Constants;
import com.lanratro.virtualhub.VirtualHubUpdateData;
import com.lanratro.virtualhub.VirtualHubUpdateType;
import com.torneren.rsaencryption.RSACipher;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.DeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.HttpTask;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.LocalImageModel;
import com.zendeto.androidlelibrary.model.SqLiteAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.model.SqLiteLanratroDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.model.UserGpsLocation;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;
import com.zendeto.configuration.UrlPrefixUtils;
import galvoRix.BluetoothLeDeviceStore;
import galvoRix.BluetoothLeScanner;
import galvoRix.BluetoothUtils;
import galvoRix.HarborCredentials;
import galvoRix.ScanType;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import galvoRix.SmartDeviceModel;
import galvoRix.SmartDeviceType;
import galvoRix.SmartDeviceUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import no.nordicsemi.android.dfu.DfuBaseService;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * Background service that runs a step-driven cycle: scan for smart devices,
 * download their data, upload it and reschedule the next run.
 *
 * Background service that drives device configuration steps, the service lifecycle
 * and Bluetooth connection handling.
 *
 * This background service scans for BLE devices, downloads and saves their event data and images,
 * runs queued commands, and sends STM firmware in packets. Callbacks arrive from the scanner and
 * the device manager, and each records lastActivity.
 */
public class UploadDataService extends Service implements ScannerCallback,
        SmartDeviceCallback {

    /**
     * Holds the same number as the 1.27f threshold in the SET_REAL_TIME_CLOCK branch of
     * onCommandData, above which an EmberaDevices unit is sent SERVE_UNLOCK_AND_RESET before the
     * visit ends.
     */
    private static final float LANRATRO_FIRMWARE_VERSION_SERVE_COMMNAD = 1.27F;

    private static final String TAG = UploadDataService.class.getSimpleName();

    /**
     * Outcome of the current device's visit, turned into colored status text by updateFinalStatus.
     * Paths store the failure value before starting an action and overwrite it on success, so a
     * device that stops responding keeps the failure: downloadDeviceData stores ConnectionFailed
     * just before connect, and getDeviceData stores DataDownloadFailed before reading events.
     */
    private FinalStatus finalStatus;
    /**
     * Hub MAC address as raw bytes, written at the start of the binary bodies for GPS locations,
     * images, device data and hub data; uploadVHPing and SaveLoadDeviceList convert hubMacAddress
     * again themselves. onCreate falls back to an empty array when conversion throws, so those
     * bodies then begin directly with a request type byte.
     */
    private byte[] hubMacAddressHex;

    /**
     * Position in validDevices of the device being processed. downloadDeviceData reads it, and
     * onConnect, onDisconnect, executeWebCommands and the no-data skip advance it; once it reaches
     * validDevices.size(), downloadDeviceData posts nextStep. Several methods that index
     * validDevices with it first check it against the size and give up when it is out of range.
     */
    private int currentDeviceIndex = 0;
    private int currentWellingtonDeviceIndex = 0;

    /**
     * Device list of the last finished scan, replaced by onScanFinished. Besides feeding
     * validDevices and the ping rows, an empty list makes nextStep jump from updateDeviceList to
     * reschedule after the first continuous run and makes both upload tasks add a hub information
     * block to their requests.
     */
    private List<SmartDevice> scannedDevices = new ArrayList<SmartDevice>();
    /**
     * Subset of scannedDevices chosen by startDownloadDeviceData: smart devices within the RSSI
     * range that either get the fixed password (unsecure sync) or match a stored pairing row with
     * a non-empty password. It is rebuilt as a new list on each download step, so callbacks that
     * look it up by currentDeviceIndex see this cycle's devices.
     */
    private List<SmartDevice> validDevices = new ArrayList<>();

    /**
     * Time of the latest sign of progress. sendUpdate and most callbacks refresh it, and
     * startThread treats ten minutes without a refresh as a stalled step and forces the cycle back
     * to idle.
     */
    private Calendar lastActivity = null;
    private int connectionTimeoutDuration = 10000;

    /**
     * Command timeouts in milliseconds, handed to executeCommand, which posts cancelCommand after
     * that delay; a reply, onDataProgress or a disconnect removes or re-arms it. A timeout of 0
     * arms nothing, as used for the configuration reads, the STM packets and SET_DEVICE_IN_DFU.
     */
    private int imageDownloadTimeout = 5000;
    private int fetchDataTimeout = 15 * 1000;
    private int eraseDataTimeout = 5000;
    private int webCommandTimeout = 3000;
    private int defaultCommandTimeout = 6000;

    /**
     * Connection timeout given to the HttpTask uploads: TimeUnit converts 2 minutes to 120000 ms.
     */
    private int dataUploadTimeout = (int) TimeUnit.MINUTES.toMillis(2);
    /**
     * True between the first scheduled onStartCommand and onDestroy. nextStep, onDisconnect,
     * onDeviceFound and onScanFinished return early when it is false, so clearing it ends the
     * chain of posted steps.
     */
    private Boolean running = false;
    /**
     * Reused for the single foreground notification with id 1 that showUpdateMessage and
     * NotificationProgressUpdate rebuild; notificationCount is the number shown on it and restarts
     * at 0 once it passes 10000.
     */
    private NotificationCompat.Builder mNotificationBuilder = null;
    private int notificationCount = 0;
    /**
     * Encrypts user name, password and token in setHarborCredentials before they are placed in
     * Common.harborCredentials for the HTTP uploads.
     */
    private RSACipher rsaCipher;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Scanner reporting to this service through onDeviceFound and onScanFinished; the scan step
     * runs a 10-second smart-device scan and onDisconnect runs an open-ended DFU scan while
     * isInAutoDfu is set.
     */
    private BluetoothLeScanner mScanner;

    /**
     * Connection to one device at a time, reporting back through the SmartDeviceCallback methods.
     * The idle step replaces it with a new instance each cycle, and reschedule and onDestroy tear
     * it down and set it to null, so callers test it for null before use.
     */
    private SmartDeviceManager connectionManager = null;
    /**
     * Value of the command whose reply should be logged; onCommandData compares the reply's
     * command value with it to tell logged commands from the normal download chain.
     * updateCommandStatus resets it to 0, and when it is already 0 that method saves nothing and
     * posts nextStep instead.
     */
    private int commandId = 0;
    /**
     * Server-side id of the remote command being run, 0 for commands created on the hub itself;
     * cancelCommand logs a timeout as a command failure when this and commandId are both above 0,
     * or when configuration read-back runs.
     */
    private int smartDeviceCommandId = 0;
    /**
     * Local row id of the command being run, written back with the result so the saved result
     * belongs to the same record.
     */
    private int deviceCommandId = 0;

    /**
     * Device currently connected or being connected; cleared by onDisconnect and by nextStep after
     * the download step. showUpdateMessage prefixes messages with its serial number and uses its
     * address as the notification title.
     */
    private SmartDevice activeDevice = null;
    /**
     * Type of the device being downloaded, read in downloadDeviceData; LanratroHub sends event
     * data to saveDataForHubInLocalDb, other types to saveDataInLocalDb.
     */
    private SmartDeviceType smartDeviceType = null;
    private String hubMacAddress = null;
    /**
     * Pending commands for the active device, loaded where ExecutedAt is 0 and the MAC matches
     * without colons. executeWebCommands removes them from the front, so its size tells whether
     * the command just sent was the last one.
     */
    private List<SqLiteDeviceCommand> remoteCommands = null;
    /**
     * Path of the firmware file copied by dfu(), later handed to DfuService by startDfuUpdate.
     */
    private String dfuFilePath = null;
    /**
     * While true, onDisconnect starts a DFU scan instead of moving on, and onDeviceFound hands the
     * first smart device found to startDfuUpdate, which clears the flag.
     */
    private boolean isInAutoDfu = false;
    private String version = null;

    /**
     * True unless QA mode is on, as read in onCreate. When true, every in-range smart device is
     * synced with one fixed password; when false, a device is synced only if a stored pairing row
     * for its MAC has a password.
     */
    private boolean allowUnsecureSync = true;
    /**
     * Counts finished cycles in run-continuously mode and is reset to 0 otherwise. Once above 0, a
     * scan that finds nothing sends the cycle straight from updateDeviceList to reschedule,
     * skipping the download and upload steps.
     */
    private int runCount = 0;
    /**
     * Set when a DFU remote command starts, cleared by mDfuUpdateReceiver on completion, abort or
     * error. While set, reschedule hands over to startThread with a 120000 ms delay instead of
     * starting the next continuous cycle at once.
     */
    private boolean isDfuInProgress = false;

    /**
     * Server time in milliseconds from the last Time block parsed by ParseDeviceList, kept when
     * within ten minutes of the local clock and set to 0 otherwise.
     */
    private long androidDeviceTimeVerifiedOn = 0;

    private PowerManager powerManager = null;
    /**
     * Partial wake lock keeping the CPU running while the service is scheduled; acquired on the
     * first scheduled start and released on later starts and in onDestroy, with release errors
     * ignored.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Time in milliseconds of the last VH ping sent after an empty scan, 0 before the first. It
     * limits such pings: in continuous mode one goes out when more than an hour has passed,
     * otherwise when a day has passed.
     */
    private long lastPingDataSaveTime = 0;
    /**
     * Seconds timestamp set at the start of SavePingData; SaveLoadDeviceList then loads pings
     * whose LastSeen is at or after it, which picks out the rows that SavePingData has just
     * written.
     */
    private long lastScanTime = System.currentTimeMillis() / 1000L;

    /**
     * True while the configuration read-back runs. onConnect and executeWebCommands then leave the
     * event download to the end of the read-back, and cancelCommand treats a timeout as a failed
     * read-back step.
     */
    private boolean isDeviceConfigurationRunning = false;
    /**
     * Set when the last queued remote command is sent; the matching reply in onCommandData clears
     * it and starts the configuration read-back 400 ms later.
     */
    private boolean isConfigurationChanged = false;
    /**
     * Standby and take-picture command outcomes, reported in the two result records saved when the
     * configuration read-back ends and reset there; the latest values hold "true" or "false" as
     * text.
     */
    private boolean standByCommandExecuted = false;
    private boolean takePictureCommandExecuted = false;
    private String latestStandByValue = "";
    private String latestTakePictureValue = "";
    /**
     * STM firmware version read on connect; an STM_DFU command is logged as success without
     * sending when the latest version stored for the device type equals it.
     */
    private float STMFirmwareNumber = 0.0F;
    /**
     * 0 means the STM header packet has not been sent; StartStmDfuProcess sets it to 1 and then
     * sends data packets. Non-zero also mutes the per-command notification in executeCommand so
     * packets do not flood the status line.
     */
    private int STMDfuPacketSequence = 0;
    private File STMDfuFile = null;
    /**
     * Byte offset in STMDfuFile of the next 20-byte packet; reset with the header and advanced
     * after each packet is queued.
     */
    private int STMOffsetPosition = 0;

    /**
     * Set by updateCommandStatus from the last logged result; when it is true, updateFinalStatus
     * shows a success text instead of RemoteCommandExecutionFailed and clears it.
     */
    private boolean isRemoteCommandExecutedSuccessfully = false;
    /**
     * Handler on the main looper; steps, timeouts and most callback work are posted here so they
     * run one at a time.
     */
    private Handler mHandler;
    private SPreferences mSPreferences;

    /**
     * Per-device outcome shown in the hub status list. updateFinalStatus turns the name into text
     * with Utils.properCaseToSentence unless a message is given and picks a color for it.
     */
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
        DataDownloadedSetRTCAndUnlockCIFFailed,
    }
    /**
     * Order of reads after remote commands changed a device's settings.
     * nextStepForDeviceConfiguration chooses the next value and
     * executeCurrentStepForDeviceConfiguration sends the read; camera-2 and gyroscope reads are
     * added for device names containing SV, and the global TX power and Eddystone reads for
     * SmartBeacon devices.
     */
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

    /**
     * Scheduler check: while a step other than idle is current and lastActivity is less than ten
     * minutes old, it re-posts itself after getServiceFrequency(); otherwise it forces idle and
     * starts a new cycle. With a 5-minute frequency it checks every 300000 ms. lastActivity must
     * be non-null here, which onCreate ensures.
     */
    private Runnable startThread = new Runnable() {

        @Override
        public void run() {
            Calendar idleEnd = (Calendar) lastActivity.clone();
            idleEnd.add(Calendar.MINUTE, 10); //  A step without activity for 10 minutes is restarted
            // idleEnd not before now means something happened within the last ten minutes, so the
            // running step is left alone.
            if (currentStep != ProcessStep.idle && !idleEnd.before(Calendar.getInstance())) {
                mHandler.postDelayed(startThread, getServiceFrequency());
            } else {
                currentStep = ProcessStep.idle;
                mHandler.post(executeCurrentStep);
            }
        }
    };

    /**
     * Steps of one cycle; nextStep defines the order, and uploadUserLocation is included only when
     * GPS use is enabled.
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

    /**
     * Step that executeCurrentStep performs; callbacks compare it with the step they expect only
     * to log mismatches, and getDeviceData and executeWebCommands set it back to
     * downloadDeviceData before posting nextStep to leave the device loop.
     */
    private ProcessStep currentStep = ProcessStep.idle;

    // Handles current stage and moves to the next stage
    private Runnable nextStep = new Runnable() {
        @Override
        public void run() {

            // Once the service is stopping nothing more is posted, so the cycle ends here.
            if (!running) {
                return;
            }
            MyBugfender.Log.e(TAG, "run: Current step nextStep " + currentStep.name());
            // Only the step changes in this switch; the new step runs from executeCurrentStep
            // posted at the end.
            switch (currentStep) {
                case idle:
                    currentStep = ProcessStep.scanDevices;
                    break;
                case scanDevices:
                    currentStep = ProcessStep.updateDeviceList;
                    break;
                case updateDeviceList:
                    // After the first continuous run (runCount above 0), an empty scan skips
                    // straight to reschedule. On a first run, or when not continuous, the cycle
                    // still goes through the download and upload steps so that stored data is sent
                    // even without devices nearby.
                    if ((scannedDevices.size() == 0) && (runCount > 0)) {
                        currentStep = ProcessStep.reschedule;
                    } else {
                        currentStep = ProcessStep.downloadDeviceData;
                    }
                    break;
                case downloadDeviceData:
                    // Clears the device so later notifications are no longer prefixed with the
                    // last device's serial number.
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
                    // The location upload step is included only when GPS use is enabled in
                    // preferences.
                    currentStep = mSPreferences.getUseGPSService(getApplicationContext())
                            ? ProcessStep.uploadUserLocation : ProcessStep.checkForUpdate;
                    break;

                case uploadUserLocation:
                    currentStep = ProcessStep.checkForUpdate;
                    break;
                case checkForUpdate:
                    currentStep = ProcessStep.reschedule;
                    // runCount grows by one per finished continuous cycle and drops to 0 when
                    // continuous mode is off, which restores the full cycle on the next run.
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
            mHandler.post(executeCurrentStep);
        }
    };

    /**
     * Performs currentStep. Most cases end, directly or through a callback or background task, by
     * posting nextStep; reschedule instead loops on or hands over to startThread, and idle may
     * stop the service.
     */
    private Runnable executeCurrentStep = new Runnable() {
        @Override
        public void run() {
            // Stamped first so a step starts with a fresh ten-minute window before startThread
            // could treat it as stalled.
            lastActivity = Calendar.getInstance();

            MyBugfender.Log.d(TAG, "run: Current step executeCurrentStep " + currentStep.name());
            sendUpdate("Moving to step: " + currentStep.toString(), true, "executeCurrentStep");
            switch (currentStep) {
                case idle:
                    // A cycle starts only with run-as-service on, a stored user name and password,
                    // and no logout; otherwise the service stops itself. The previous
                    // SmartDeviceManager is disconnected and closed before a new one is made, so
                    // no connection from the last cycle carries over.
                    if (mSPreferences.getRunAsService(UploadDataService.this) && !TextUtils.isEmpty(mSPreferences.getUserName(UploadDataService.this)) && !TextUtils.isEmpty(mSPreferences.getPassword(UploadDataService.this)) && !mSPreferences.getIsLogout(UploadDataService.this)) {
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
                        // Scans 10000 ms for smart devices; onScanFinished stores the list and
                        // posts nextStep.
                        mScanner.scanLeDevice(10000, true, ScanType.SmartDevices);
                    } else {
                        sendUpdate("Skipping " + String.valueOf(currentStep)
                                + ": Bluetooth not available", true, "scanDevices");
                        mHandler.post(nextStep);
                    }
                    break;
                case updateDeviceList:
                    // Empty scan: a VH ping may be sent so the server still hears from the hub. In
                    // continuous mode one goes out when none was sent yet or more than 3600000 ms
                    // (one hour) has passed; otherwise after 86400000 ms (one day). Example:
                    // continuous with the last ping 30 minutes ago skips, 2 hours ago sends.
                    // uploadVHPing posts nextStep on success and on failure.
                    if (scannedDevices.size() == 0) {
                        if (mSPreferences.getRunContinuously(getApplicationContext())) {
                            if ((lastPingDataSaveTime == 0) || (Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) > 3600000)) {
                                lastPingDataSaveTime = System.currentTimeMillis();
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
                        // Devices found: with network, SaveLoadDeviceList uploads the pings and
                        // hub information and parses the server reply into whitelist and commands
                        // before nextStep; without network the pings are saved locally and sent on
                        // a later cycle.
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
                    // Restarts the device loop at the first valid device.
                    if (isBluetoothOn()) {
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
                    // Starts the upload chain from the first stored record; UploadDeviceData hands
                    // over to UploadHubDeviceData, which posts nextStep when it is done.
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
                    // Saves the current fix before uploading so it is part of this upload.
                    SaveUserLocation();
                    uploadUserLocation();
                    break;
                case checkForUpdate:
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                    break;
                case reschedule:
                    // Closes the connection manager; the next idle step creates a fresh one.
                    if (connectionManager != null) {
                        connectionManager.disconnect(TAG + "executeCurrentStep reschedule");
                        connectionManager.onDestroy();
                        connectionManager.close();
                        connectionManager = null;
                    }
                    // Continuous mode with Bluetooth on starts the next cycle right away through
                    // nextStep (reschedule to idle) unless a DFU is running; then startThread
                    // checks after 120000 ms and keeps waiting while there was activity in the
                    // last ten minutes. Otherwise the cycle waits getServiceFrequency() in idle.
                    if (mSPreferences.getRunContinuously(getApplicationContext()) && isBluetoothOn()) {
                        if (isDfuInProgress) {
                            mHandler.postDelayed(startThread, 120000);
                        } else {

                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    } else {
                        currentStep = ProcessStep.idle;
                        mHandler.postDelayed(startThread, getServiceFrequency());
                    }
                    sendUpdate("Waiting for next execution", true, "reschedule");
                    break;
            }
        }
    };

    /**
     * Parse task in flight; callParseDeviceList ignores a new reply while it is set, and its
     * onPostExecute clears it.
     */
    private ParseDeviceList parseDeviceList = null;
    private volatile boolean isParseDeviceListStop = false;
    /**
     * Processes validDevices[currentDeviceIndex]: it connects when the device has pending remote
     * commands or reports a health event, otherwise it marks it SkippedNoData and moves to the
     * next index. Past the last device it posts nextStep. Connection results come back through
     * onConnect and onDisconnect, which post this Runnable again for the next index.
     */
    private Runnable downloadDeviceData = new Runnable() {
        @Override
        public void run() {

            MyBugfender.Log.e(TAG, "run: currentDeviceIndex " + currentDeviceIndex);
            if (connectionManager == null) {
                //  This should not happen.  Return with no further action requested.
                MyBugfender.Log.e(TAG, "run: connectionManager is null");
                return;
            }

            // Drops a connection left from the previous device before connecting the next one.
            if (connectionManager != null && (connectionManager.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED)) {
                connectionManager.disconnect(TAG + "downloadDeviceData");
            }

            SmartDevice validDevice;
            int deviceListSize = validDevices.size();
            if (currentDeviceIndex < deviceListSize) {

                lastActivity = Calendar.getInstance();

                validDevice = validDevices.get(currentDeviceIndex);
                MyBugfender.Log.d(TAG, "downloadDeviceData: validDevice " + validDevice.getSerialNumber() + " rssi " + validDevice.getRssi());
                activeDevice = validDevice;
                if (validDevice != null) {
                    // Connecting is shown first; ConnectionFailed is then stored so it remains if
                    // onConnect never arrives.
                    finalStatus = FinalStatus.Connecting;
                    sendUpdate("Connecting...", true, "downloadDeviceData");
                    updateFinalStatus(validDevice, null);
                    smartDeviceType = validDevice.getDeviceType();
                    finalStatus = FinalStatus.ConnectionFailed;
                    // The command table stores MACs without colons, so AA:BB:CC:DD:EE:FF is
                    // matched as AABBCCDDEEFF.
                    remoteCommands = new SqLiteDeviceCommand()
                            .load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?",
                                    new String[]{validDevice.getAddress().replace(":", "")});

                    if (remoteCommands.size() > 0 || validDevice.getIsHealthEventAvailable()) {
                        if (connectionManager != null) {
                            connectionManager.connect(validDevice);
                        }
                    } else {
                        finalStatus = FinalStatus.SkippedNoData;
                        sendUpdate("Skipping Due To No Relevant Data", true, "downloadDeviceData");
                        updateFinalStatus(validDevice, null);
                        // The skip is posted rather than looped, so other queued handler work runs
                        // between devices.
                        currentDeviceIndex++;
                        MyBugfender.Log.d(TAG, "downloadDeviceData: currentDeviceIndex " + currentDeviceIndex);
                        mHandler.post(downloadDeviceData);
                    }
                    return;
                }
            }
            // Reached once the index has passed the end of validDevices; the loop ends and the
            // cycle moves to uploadDeviceData.
            if (currentStep != ProcessStep.downloadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
        }
    };

    /**
     * Upload cursor for SqLiteDeviceData records: UploadDeviceData sends the record at this index,
     * one per request, and moves on after success or after a second failure.
     */
    private int UploadDeviceIndexForCmd =0;
    /**
     * Filled from the database when empty at the start of an UploadDeviceData run;
     * resetUploadDeviceDataVariable empties it at each upload step so a new snapshot is taken.
     */
    private List<SqLiteDeviceData> uploadDeviceDatalist = new ArrayList<>();

    /**
     * Failed attempts for the current record; above 1 the record is skipped and the count reset to
     * 0.
     */
    private int FailureSkipCount = 0;

    /**
     * Cursor, list and failure count playing the same roles for SqLiteLanratroDeviceData records
     * sent by UploadHubDeviceData.
     */
    private int UploadDeviceIndexForHub = 0;
    private List<SqLiteLanratroDeviceData> uploadHubDeviceDatalist = new ArrayList<>();

    private int FailureSkipCountForHub = 0;
    int imagePacketCount = 0;
    Boolean downloadingImages = true;
    /**
     * Receives passive location updates registered in onCreate and keeps the latest fix in
     * location, which the ping, hub information and GPS uploads read.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            UploadDataService.this.location = location;

            // The location is saved only when getAccuracy() reports less than 50 and GPS use is
            // enabled.
            if (UploadDataService.this.location.getAccuracy() < 50 && mSPreferences.getUseGPSService(getApplicationContext())) {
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

    /**
     * Last command sent by executeCommand; cancelCommand names it in the timeout message and
     * onDisconnect checks it to save a partly read event download.
     */
    private Commands mCurrentCommand = null;
    /**
     * Latest fix, null until the first update; readers use 0.0 coordinates while it is null.
     */
    private Location location;
    /**
     * Timeout for the last command. A tracked remote command or configuration read is logged as
     * failed and the next queued command runs through updateCommandStatus; during configuration
     * the read-back is dropped and events are read instead. Any other command ends the visit by
     * disconnecting, which moves to the next device through onDisconnect.
     */
    private Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            MyBugfender.Log.e(TAG, "cancelCommand " + mCurrentCommand.toString()
                    + ": Timed out");
            sendUpdate(mCurrentCommand.toString() + ": Timed out", true, "cancelCommand");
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

    /**
     * True once event data from this connection has been stored; the clock-set and unlock results
     * use it to tell downloaded from not downloaded.
     */
    private boolean IsEventDataDownloaded = false;
    private ProcessStepForDeviceConfiguration currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
    /**
     * Advances the configuration read-back: start marks it running, and after readDeviceTime the
     * Eddystone reads follow only for SmartBeacon devices. At idle the results are saved and the
     * event download starts; otherwise the read for the new step is posted.
     */
    private Runnable nextStepForDeviceConfiguration = new Runnable() {
        @Override
        public void run() {

            switch (currentStepForDeviceConfiguration) {
                case start:
                    isDeviceConfigurationRunning = true;
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.eventCount;
                    break;

                case eventCount:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readConfigurationParameter;
                    break;

                case readConfigurationParameter:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readCameraSettings;
                    break;

                case readCameraSettings:
                    // Device names containing SV get the two extra camera-2 and gyroscope reads
                    // before the time read.
                    if (connectionManager.getDevice().getName() != null && connectionManager.getDevice().getName().indexOf("SV") > -1) {
                        currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readCamera2Settings;
                    } else {
                        currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readDeviceTime;
                    }
                    break;

                case readCamera2Settings:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readGyroscopeData;
                    break;

                case readGyroscopeData:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readDeviceTime;
                    break;

                case readDeviceTime:

                    // Minimum firmware per device type, left at 0 when the type is not listed.
                    float minFirmware = 0;
                    if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartTag) {
                        minFirmware = 2.65F;
                    } else if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartVision) {
                        minFirmware = 1.77F;
                    } else if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SecondGenerationSmartTag) {
                        minFirmware = 0.01F;
                    }

                    // isBeacon holds only for SmartBeacon, whose minimum stays 0, so a SmartBeacon
                    // with firmware of at least 0 continues into the TX power and Eddystone reads
                    // and other types end the read-back here.
                    boolean isBeacon = connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartBeacon && connectionManager.getDevice().getDeviceType() != SmartDeviceType.SecondGenerationSmartBeacon && connectionManager.getDevice().getDeviceType() != SmartDeviceType.ThirdPartyBeacon;
                    if (connectionManager.getFirmwareNumber() >= minFirmware && isBeacon) {
                        currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readGlobalTxPower;
                    } else {
                        currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.idle;
                    }
                    break;

                case readGlobalTxPower:
                    //Global TX Power
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneFrameType;
                    break;

                case readEddystoneFrameType:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneIbeaconUUID;
                    break;

                case readEddystoneIbeaconUUID:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneIbeaconMajorMinor;
                    break;

                case readEddystoneIbeaconMajorMinor:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneIbeaconBrodcast;
                    break;

                case readEddystoneIbeaconBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUid;
                    break;

                case readEddystoneUid:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUidBrodcast;
                    break;

                case readEddystoneUidBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUrl;
                    break;

                case readEddystoneUrl:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneUrlBrodcast;
                    break;

                case readEddystoneUrlBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.readEddystoneTlmBrodcast;
                    break;

                case readEddystoneTlmBrodcast:
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.idle;
                    break;
            }

            // End of the sequence: the pending read is cancelled, two result records are saved
            // under the same command ids, built by Common.getStandByAndTakePictureStatusData with
            // true and with false as second argument, the standby and picture state is cleared,
            // and the event download starts.
            if (currentStepForDeviceConfiguration == ProcessStepForDeviceConfiguration.idle) {
                mHandler.removeCallbacks(executeCurrentStepForDeviceConfiguration);
                isDeviceConfigurationRunning = false;

                Gson gson = new Gson();
                SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();
                deviceCommand.setId(deviceCommandId);
                deviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
                deviceCommand.setIsSuccess(true);
                deviceCommand.setResult(gson.toJson(Common.getStandByAndTakePictureStatusData(connectionManager.getDevice(), true,
                        standByCommandExecuted, latestStandByValue, takePictureCommandExecuted, latestTakePictureValue)));
                deviceCommand.setExecutedAt(Utils.getUnixTime());
                deviceCommand.setMacAddress(connectionManager.getDevice().getAddress());
                deviceCommand.setModifiedByUserId(0);
                deviceCommand.save(getApplicationContext());

                Gson gson2 = new Gson();
                SqLiteDeviceCommand secondCommand = new SqLiteDeviceCommand();
                secondCommand.setId(deviceCommandId);
                secondCommand.setSmartDeviceCommandId(smartDeviceCommandId);
                secondCommand.setIsSuccess(true);
                secondCommand.setResult(gson2.toJson(Common.getStandByAndTakePictureStatusData(connectionManager.getDevice(), false,
                        standByCommandExecuted, latestStandByValue, takePictureCommandExecuted, latestTakePictureValue)));
                secondCommand.setExecutedAt(Utils.getUnixTime());
                secondCommand.setMacAddress(connectionManager.getDevice().getAddress());
                secondCommand.setModifiedByUserId(0);
                secondCommand.save(getApplicationContext());

                standByCommandExecuted = false;
                takePictureCommandExecuted = false;
                latestStandByValue = "";
                latestTakePictureValue = "";
                getDeviceData();
            } else {
                mHandler.post(executeCurrentStepForDeviceConfiguration);
            }
        }
    };

    /**
     * Sends the read for the current configuration step. commandId is set first so onCommandData
     * recognises the reply, logs it and posts nextStepForDeviceConfiguration. These reads use
     * timeout 0 and arm no cancelCommand, except the global TX power read with 200 ms.
     */
    private Runnable executeCurrentStepForDeviceConfiguration = new Runnable() {
        @Override
        public void run() {
            lastActivity = Calendar.getInstance();
            // A fresh stream per run, so each Eddystone read sends exactly the two bytes written
            // in its case.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            switch (currentStepForDeviceConfiguration) {
                case eventCount:
                    commandId = 134;
                    executeCommand(Commands.EVENT_COUNT, null, 0);
                    break;

                case readConfigurationParameter:
                    commandId = 139;
                    executeCommand(Commands.READ_CONFIGURATION_PARAMETER, null, 0);
                    break;

                case readCameraSettings:
                    commandId = 145;
                    executeCommand(Commands.READ_CAMERA_SETTING, null, 0);
                    break;

                case readCamera2Settings:
                    commandId = 150;
                    executeCommand(Commands.READ_CAMERA2_SETTING, null, 0);
                    break;

                case readGyroscopeData:
                    commandId = 144;
                    executeCommand(Commands.READ_GYROSCOPE_DATA, null, 0);
                    break;

                case readDeviceTime:
                    commandId = 130;
                    executeCommand(Commands.CURRENT_TIME, null, 0);
                    break;

                case readGlobalTxPower:
                    commandId = 158;
                    byte[] inputForGlobalTx = { 0x01, 0x01 };
                    executeCommand(Commands.READ_GLOBAL_TX_POWER, inputForGlobalTx, 200);
                    break;

                case readEddystoneFrameType:
                    commandId = 157;
                    {
                        //eddystone type: 0x01 = eddystone
                        byteArrayOutputStream.write(0x01);
                        byteArrayOutputStream.write(0x01);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneIbeaconUUID:
                    commandId = 157;
                    {
                        //eddystone type: 0x02 = ibeacon
                        //frame type: 0x01 = UUID
                        byteArrayOutputStream.write(0x02);
                        byteArrayOutputStream.write(0x01);
                        final byte[] inputForUUID = byteArrayOutputStream.toByteArray();
                        // The first iBeacon read goes out 2000 ms after the step starts instead of
                        // at once.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                executeCommand(Commands.READ_EDDYSTONE, inputForUUID, 0);
                            }
                        }, 2000);
                    }
                    break;

                case readEddystoneIbeaconMajorMinor:
                    commandId = 157;
                    {
                        //eddystone type: 0x02 = ibeacon
                        //frame type: 0x02 = major minor
                        byteArrayOutputStream.write(0x02);
                        byteArrayOutputStream.write(0x02);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneIbeaconBrodcast:
                    commandId = 157;
                    {
                        //eddystone type: 0x02 = ibeacon
                        //frame type: 0x03 = Get Broadcast Interval
                        byteArrayOutputStream.write(0x02);
                        byteArrayOutputStream.write(0x03);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneUid:
                    commandId = 157;
                    {
                        //eddystone type: 0x03 = eddystone uid
                        //frame type: 0x01 = namespace and instance
                        byteArrayOutputStream.write(0x03);
                        byteArrayOutputStream.write(0x01);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneUidBrodcast:
                    commandId = 157;
                    {
                        //eddystone type: 0x03 = eddystone uid
                        //frame type: 0x03 = Get Broadcast Interval
                        byteArrayOutputStream.write(0x03);
                        byteArrayOutputStream.write(0x03);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneUrl:
                    commandId = 157;
                    {
                        //eddystone type: 0x04 = eddystone url
                        //frame type: 0x01 = url
                        byteArrayOutputStream.write(0x04);
                        byteArrayOutputStream.write(0x01);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneUrlBrodcast:
                    commandId = 157;
                    {
                        //eddystone type: 0x04 = eddystone url
                        //frame type: 0x03 = Get Broadcast Interval
                        byteArrayOutputStream.write(0x04);
                        byteArrayOutputStream.write(0x03);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;

                case readEddystoneTlmBrodcast:
                    commandId = 157;
                    {
                        //eddystone type: 0x05 = eddystone tlm
                        //frame type: 0x03 = Get Broadcast Interval
                        byteArrayOutputStream.write(0x05);
                        byteArrayOutputStream.write(0x03);
                        final byte[] input = byteArrayOutputStream.toByteArray();
                        executeCommand(Commands.READ_EDDYSTONE, input, 0);
                    }
                    break;
            }
        }
    };

    /**
     * Listens to DfuService broadcasts registered in onCreate and clears isDfuInProgress when a
     * transfer ends, letting reschedule run continuous cycles again.
     */
    private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DfuService reports the end of a transfer as completed or aborted progress, or as an error.
            int progress = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
            if (DfuBaseService.BROADCAST_ERROR.equals(intent.getAction()) || progress == DfuBaseService.PROGRESS_COMPLETED || progress == DfuBaseService.PROGRESS_ABORTED) {
                isDfuInProgress = false;
            }
        }
    };

    /**
     * Sets up preferences, the scanner, the first connection manager, hub MAC, app version, wake
     * lock, DFU receiver and passive location updates; the cycle itself starts in onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        // QA mode turns unsecure sync off, so only paired devices with stored passwords are
        // synced.
        allowUnsecureSync = !mSPreferences.getQAMode(getApplicationContext());

        // Logs uncaught exceptions remotely, then hands them to the previous default handler, or
        // exits with code 2 when there was none.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        MyBugfender.Log.e(TAG, "Unhandled excpetion in UploadDataService" + e.getMessage());
                        if (oldHandler != null)
                            oldHandler.uncaughtException(t, e);
                        else
                            System.exit(2);
                    }
                });

        // Main-looper Handler, so posted steps and callbacks run on the main thread one at a time.
        mHandler = new Handler(getApplicationContext().getMainLooper());

        // initialize RSA cipher
        rsaCipher = new RSACipher();

        MyBugfender.Log.e(TAG, "onCreate: isLimitLocation " + mSPreferences.getIsLimitLocation(this));

        Integer userId = mSPreferences.getUserId(this);
        mScanner = new BluetoothLeScanner("UploadDataService", this, this, mSPreferences.getIsLimitLocation(this), mSPreferences.getIsClientRole(this), userId);
        connectionManager = new SmartDeviceManager(this, this);

        lastActivity = Calendar.getInstance();
        currentStep = ProcessStep.idle;

        getSystemService(Context.NOTIFICATION_SERVICE);

        // Hub MAC from Common; if hexToBytes throws, requests carry an empty prefix instead of
        // onCreate failing.
        hubMacAddress = Common.getVHMacAddress(this);
        MyBugfender.Log.d(TAG, "hubMacAddress " + hubMacAddress);
        try {
            hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            hubMacAddressHex = new byte[0];
        }

        try {
            version = AppInfoUtils.getAppVersion(this);
            MyBugfender.Log.d(TAG, "App Version => " + version);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, "Version name not found", ex);
        }

        sendUpdate("Service initialized", true, "onCreate");

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");

        LocalBroadcastManager.getInstance(this).registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());

        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 0, locationListener);
    }

    /**
     * Preference in minutes converted to milliseconds: 15 gives 15 * 60 * 1000 = 900000.
     */
    private Integer getServiceFrequency() {
        return mSPreferences.getServiceFrequency(getApplicationContext()) * 60 * 1000;
    }

    /**
     * Starts the cycle once: the first start with run-as-service on acquires the wake lock, sets
     * running and runs startThread directly, which finds currentStep idle and posts
     * executeCurrentStep. Later starts while running, or with the preference off, release the wake
     * lock instead, ignoring errors if it was not held. START_STICKY asks the system to recreate
     * the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String deviceCode = mSPreferences.getPrefixUserName(getApplicationContext());
        UrlPrefixUtils.getValidPrefixIndex(deviceCode);

        if (mSPreferences.getRunAsService(getApplicationContext()) && !running) {
            wakeLock.acquire();
            running = true;
            sendUpdate("Service scheduled", true, "onStartCommand");
            startThread.run();
        } else {
            try {
                wakeLock.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }
        return START_STICKY;
    }

    /**
     * Shutdown order: release the wake lock, unregister the DFU receiver and the location listener,
     * stop scanning, disconnect and close the manager, then drop all handler callbacks. If any earlier step throws, the outer catch skips
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            try {
                wakeLock.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
            // Cleared before teardown so callbacks still queued return early instead of posting
            // new steps.
            running = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDfuUpdateReceiver);
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            mScanner.stopScan();
            if(connectionManager != null){
                connectionManager.disconnect(TAG + "onDestroy()");
                connectionManager.onDestroy();
                connectionManager.close();
                connectionManager = null;
            }

            // Dropping every pending Runnable stops queued steps, timeouts and notification
            // updates from running after teardown.
            if(mHandler != null){
                mHandler.removeCallbacksAndMessages(null);
            }

            sendUpdate("Service stopped", true, "onDestroy");
            stopForeground(false);
            super.onDestroy();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * caller is only logged. The clock is always set from the current UTC time.
     */
    private void setDeviceTime(String caller) {
        // Sends the current UTC time from SmartDeviceUtils with the 6000 ms default timeout. The
        // reply reaches onCommandData as SET_REAL_TIME_CLOCK, which settles finalStatus and ends
        // the visit; an exception here is only logged, so no command and no timeout are queued.
        MyBugfender.Log.e(TAG, "setDeviceTime: " + caller);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(SmartDeviceUtils.getCurrentTimeUtc());

            sendUpdate("Setting clock", true, "setDeviceTime");
            executeCommand(Commands.SET_REAL_TIME_CLOCK, stream.toByteArray(), defaultCommandTimeout);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Ends the current visit. The pending timeout is removed first so it cannot fire during the
     * disconnect. onDisconnect then moves to the next device; with no manager it is called
     * directly with null so the loop still advances.
     */
    private void disconnect(String callFrom) {
        MyBugfender.Log.d(TAG, "disconnect: "+callFrom);
        try {
            mHandler.removeCallbacks(cancelCommand);

            sendUpdate("Disconnecting..", true, "disconnect");

            if (connectionManager != null) {
                connectionManager.disconnect(TAG + " disconnect");
            } else {
                onDisconnect(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when the hardware supports Bluetooth LE and the adapter is on.
     */
    private Boolean isBluetoothOn() {

        return BluetoothUtils.isBluetoothLeSupported(getApplicationContext()) && BluetoothUtils.isBluetoothOn((getApplicationContext()));
    }

    /**
     * Posts a notification update to the handler, so it runs after current work and reads
     * activeDevice at that time. startForeground is called with id 1 on each update, keeping the
     * service in the foreground and replacing the notification. The text also goes to the hub
     * message list and status line and, with an active device, to its status row; in the idle step
     * the hub status is reset.
     */
    private void showUpdateMessage(final String message, boolean showNotififcation){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: serial 1234 and message Connected give 1234:Connected; with no device
                // the text starts with the colon.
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
        return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Central status reporter. It refreshes lastActivity, so any status message also keeps
     * startThread from treating the step as stalled. The two connection messages Connecting... and
     * Connection Failed also set finalStatus and push it to the active device's row.
     */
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

    /**
     * Builds validDevices from the scan and starts the device loop. Only SMART_DEVICE entries
     * count; those weaker than the RSSI preference are reported SkippedDueToDistance. Example:
     * with a range of -80, a device at -90 is skipped and one at -70 kept. Pairing rows match the
     * MAC with or without colons and need a non-empty password.
     */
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

    /**
     * Starts ParseDeviceList on the thread pool (plain execute before API 11) unless one is
     * already running, in which case nothing is done with this reply. If starting throws, nextStep
     * is posted so the cycle continues.
     */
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
    /**
     * Sets finalStatus to ImageUploaded or ImageUploadFailed when the MAC belongs to a device in
     * this cycle's validDevices; images of other devices leave it unchanged. Nothing is pushed to
     * the status list here, and exceptions are swallowed so the image chain continues.
     */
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

    /**
     * Reports an upload result for the device with this MAC if it is in validDevices: stores
     * DataUploaded or DataUploadFailed, shows the message (or the status text when the message is
     * empty) and updates that device's row. Records stored for devices outside this cycle's list
     * change nothing.
     */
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

    /**
     * Stores the latest fix as a UserGpsLocation record: latitude and longitude as doubles, then
     * the Unix time as a 32-bit value, written by BinaryReader. Fixes with an exact 0.0 coordinate
     * are not stored. uploadUserLocation later sends these records.
     */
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
    /**
     * Uploads stored GPS records in one request: hub MAC, request type UserGpsLocation (17), then
     * each record's bytes. On success the records that were sent are deleted; fixes saved during
     * the request stay for the next cycle. Success, failure, an empty table, an exception and a
     * missing network all post nextStep.
     */
    private void uploadUserLocation()
    {
        lastActivity = Calendar.getInstance();
        if (Utils.isNetworkAvailable(UploadDataService.this)) {
            try {
                final List<UserGpsLocation> list = new UserGpsLocation().list(getApplicationContext());

                if(list.size() > 0) {
                    // Credentials are rebuilt before each request because HttpTask is given the
                    // shared Common.harborCredentials.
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

                    ByteArrayOutputStream locationStream = new ByteArrayOutputStream();
                    locationStream.write(hubMacAddressHex);
                    if (list.size() > 0) {
                        locationStream.write(HarborRequestTypes.UserGpsLocation);
                        for (UserGpsLocation location : list) {
                            locationStream.write(location.getData());
                        }
                    }
                    String url = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";
                    httpTask.executeFromThreadPool(url, locationStream.toByteArray(), "application/octet-stream");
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

    /**
     * Upserts one ping row per scanned smart device, keyed by MAC: an existing row is loaded and
     * updated, otherwise a new one is created. It stores RSSI as a positive number, advertisement
     * info, first seen from the scan timestamp, last seen as now, and the current location or 0.0.
     * The method is synchronized; SaveLoadDeviceList calls it on a background thread and the
     * device-list step on the main thread.
     */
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
                // Milliseconds become seconds by integer division: 125999 ms is stored as 125.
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
    /**
     * Starts UploadDeviceData on the thread pool; if starting throws, nextStep is posted so the
     * upload step is not left waiting.
     */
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

    /**
     * Called at the start of each upload step so the next run reloads records from the database
     * and starts at the first one.
     */
    private void resetUploadDeviceDataVariable()
    {
        uploadDeviceDatalist = new ArrayList<>();
        UploadDeviceIndexForCmd = 0;
        FailureSkipCount = 0;
    }
    /**
     * Starts UploadHubDeviceData, the second half of the upload step; if starting throws, nextStep
     * is posted.
     */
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

    /**
     * Restarts the hub-data cursor; UploadDeviceData calls it before handing over so each hub pass
     * reloads its records.
     */
    private void resetUploadDeviceHubDataVariable()
    {
        uploadHubDeviceDatalist = new ArrayList<>();
        UploadDeviceIndexForHub = 0;
        FailureSkipCountForHub = 0;
    }
    /**
     * Sends all stored factory setup rows as JSON in one form post to DeviceRawData.ashx with hub
     * MAC, token, user name and app version. When the reply's success flag is true the rows are
     * deleted; either way the method then runs again, so the step ends when the table is empty, a
     * request fails or throws, or no network is available.
     */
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

    /**
     * Uploads stored images one per request (list limit 1): hub MAC, request type Image (2), then
     * the image bytes. Success deletes that image, records ImageUploaded for its device and calls
     * this method again for the next; failure records ImageUploadFailed and posts nextStep,
     * leaving the rest for a later cycle. The return after starting the request keeps the lines
     * below from posting nextStep early.
     */
    private void uploadImages() {
        lastActivity = Calendar.getInstance();
        if (Utils.isNetworkAvailable(this)) {
            try {
                sendUpdate("Uploading images", true, "uploadImages");
                LocalImageModel model = new LocalImageModel();
                List<LocalImageModel> imageList = model.list(this, 1);
                if (imageList != null && imageList.size() > 0) {
                    final LocalImageModel imageInfo = imageList.get(0);
                    final String MacAddress = imageInfo.getMacAddress();

                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                    imageStream.write(hubMacAddressHex);
                    imageStream.write(HarborRequestTypes.Image);
                    imageStream.write(imageInfo.getImage());

                    lastActivity = Calendar.getInstance();
                    final UploadDataService context = this;

                    setHarborCredentials();
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {

                        protected void onSuccess(byte[] result) {

                            lastActivity = Calendar.getInstance();
                            try {
                                sendUpdate("Image uploaded", true, "uploadImages");
                                imageInfo.delete(context);
                            } catch (Exception ex) {
                                MyBugfender.Log.e(TAG, ex);
                                ex.printStackTrace();
                            }
                            ImageUploaded(MacAddress, true);
                            uploadImages();
                        }

                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            ImageUploaded(MacAddress, false);
                            MyBugfender.Log.e(TAG, "Upload Image failed", e);
                            sendUpdate("Upload Image failed", false, "uploadImages");
                            if (currentStep != ProcessStep.uploadImages) {
                                MyBugfender.Log.d(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });

                    task.setConnectionTimeout(dataUploadTimeout);

                    String url = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";

                    task.executeFromThreadPool(url, imageStream.toByteArray(), "image/jpeg");
                    return;
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, "Error sending image data", ex);
                sendUpdate("Error sending image. Skipping", false, "uploadImages");
            }
            if (currentStep != ProcessStep.uploadImages) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        } else {
            sendUpdate("Skipping " + currentStep + ": Internet not available", true, "uploadImages");
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Sends a minimal ping: hub MAC followed by the SmartDevicePing type (23) with no device
     * entries, so the server hears from a hub whose scan found nothing. Success and failure both
     * post nextStep, as does an exception while building the request.
     */
    public void uploadVHPing() {
        lastActivity = Calendar.getInstance();
        ByteArrayOutputStream vhPingStream = new ByteArrayOutputStream();
        try {
            vhPingStream.write(Utils.hexToBytes(hubMacAddress));

            vhPingStream.write(HarborRequestTypes.SmartDevicePing);

            setHarborCredentials();

            HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
                protected void onSuccess(byte[] result) {
                    lastActivity = Calendar.getInstance();
                    MyBugfender.Log.d(TAG, "uploadVHPing onSuccess");
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }

                protected void onFailure(Exception e) {
                    lastActivity = Calendar.getInstance();
                    MyBugfender.Log.e(TAG, "Could not save VH ping data", e);
                    sendUpdate("Could not save VH ping data", false, "uploadVHPing");
                    if (currentStep != ProcessStep.updateDeviceList) {
                        MyBugfender.Log.e(TAG, "Invalid step");
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            });

            sendUpdate("Uploading VH ping", true, "uploadVHPing");
            String url = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";

            task.executeFromThreadPool(url, vhPingStream.toByteArray(), "application/octet-stream");
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Could Not Uploading VH ping", e);
            if (currentStep != ProcessStep.updateDeviceList) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }

    }

    /**
     * Runs SaveLoadDeviceList on the thread pool; its upload callbacks or its onPostExecute post
     * nextStep. An exception while starting is only logged.
     */
    private void callSaveLoadDeviceList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SaveLoadDeviceList list = new SaveLoadDeviceList();
                    if (android.os.Build.VERSION.SDK_INT >= 11)
                        list.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SaveLoadDeviceList");
                    else
                        list.execute("SaveLoadDeviceList");
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests image data with the 5000 ms timeout; progress and the finished image arrive through
     * onImageDownload.
     */
    public void downloadImage() {
        lastActivity = Calendar.getInstance();
        downloadingImages = true;
        executeCommand(Commands.READ_IMAGE_DATA, null, imageDownloadTimeout);
    }

    /**
     * Status text from outside the service, routed through sendUpdate so it also refreshes
     * lastActivity.
     */
    public void onUpdate(String message) {
        MyBugfender.Log.d(TAG, "onUpdate: message " + message);
        sendUpdate(message, true, "onUpdate");
    }

    /**
     * LE Library Callbacks
     */
    @Override
    public void onConnect(SmartDevice source) {

        // Called when a device connects: records the active device, reads the main and STM
        // firmware numbers and stores the main firmware on the device's ping row. Pending remote
        // commands run first; with none, beacon types move to the next device without reading
        // events, and other types start the event download unless configuration read-back is
        // running.
        lastActivity = Calendar.getInstance();

        if (connectionManager == null) {

            return;
        }

        activeDevice = source;

        final float firmwareNumber = connectionManager.getFirmwareNumber();
        STMFirmwareNumber = connectionManager.getSTMFirmwareNumber();

        sendUpdate("Connected. Firmware:" + Float.toString(firmwareNumber), true, "onConnect");

        String macAddress = source.getAddress();

        List<SqLiteSmartDevicePingModel> pingModelList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[]{macAddress});

        if (pingModelList.size() > 0) {
            SqLiteSmartDevicePingModel pingModel = pingModelList.get(0);
            pingModel.setFirmwareVersion(firmwareNumber);
            pingModel.save(this);
        }

        // RemoteCommandExecutionFailed stays as status unless updateCommandStatus records a
        // success, which updateFinalStatus then shows instead.
        if (remoteCommands.size() > 0) {
            // Execute web commands
            finalStatus = FinalStatus.RemoteCommandExecutionFailed;
            executeWebCommands();
        } else if (activeDevice.getDeviceType() == SmartDeviceType.SmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
            currentDeviceIndex++;
            mHandler.post(downloadDeviceData);
        } else {
            finalStatus = FinalStatus.DataDownloadFailed;

            if (!isDeviceConfigurationRunning) {
                getDeviceData();
            }
        }
    }

    /**
     * Starts the event read, continued by onData and onCommandData. Without a manager or device it
     * sets currentStep to downloadDeviceData and posts nextStep, which moves the cycle on to
     * uploadDeviceData and leaves the remaining devices for the next cycle.
     */
    private void getDeviceData() {
        if (connectionManager == null) {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        SmartDevice device = connectionManager.getDevice();
        if (device == null) {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        IsEventDataDownloaded = false;

        finalStatus = FinalStatus.DataDownloadFailed;

        // LanratroHub reads all saved events; other devices read only the unread ones.
        if (device.getDeviceType() == SmartDeviceType.LanratroHub) {
            executeCommand(Commands.READ_ALL_SAVED_EVENT_LANRATRO, null, fetchDataTimeout);
        } else {
            executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
        }

    }

    /**
     * Runs the next queued remote command, one per call; updateCommandStatus calls back here after
     * logging each result, so the queue drains one reply at a time. When the queue is empty the
     * visit continues as in onConnect.
     */
    public void executeWebCommands() {

        lastActivity = Calendar.getInstance();
        Commands command = null;

        if (connectionManager == null) {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        if (remoteCommands.size() > 0) {
            SqLiteDeviceCommand smartDeviceCommand = remoteCommands.get(0);

            sendUpdate("Identifying command", true, "executeWebCommands");
            byte[] commandData = smartDeviceCommand.getCommandBytes();

            // Byte 0 is the command value. 0xFF stays -1; other values are read unsigned, e.g.
            // 0xC8 is -56 as a Java byte and -56 & 0xFF gives 200.
            int signed = commandData[0];
            if (signed == -1) {
                commandId = signed;
            } else {
                commandId = signed & 0xFF;
            }

            // The value byte is removed, leaving arguments and trailing sequence bytes; a one-byte
            // command keeps its single byte as data.
            if (commandData.length > 1) {
                commandData = Arrays.copyOfRange(commandData, 1, commandData.length);
            }

            // Looks up the Commands entry with that value; it is taken only when the connection is
            // ready, otherwise command stays null and the command is logged as not available.
            for (int i = 0; i < Commands.values().length; i++) {
                if (Commands.values()[i].getValue() == commandId) {

                    if (connectionManager.isReady()) {
                        command = Commands.values()[i];
                    }

                    break;
                }
            }

            deviceCommandId = (int) smartDeviceCommand.getId();
            smartDeviceCommandId = smartDeviceCommand.getSmartDeviceCommandId();

            if (commandData.length >= 4) {
                // The last three bytes hold a 20-bit sequence number, low byte first, using only
                // the low 4 bits of the last byte. Example: trailing bytes 0x10 0x27 0x00 give
                // 0x2710 = 10000; 0x10 0x27 0x31 give 0x12710 because only 0x1 of 0x31 counts.
                int web_sequence = (commandData[commandData.length - 3] & 0xFF) | ((commandData[commandData.length - 2] & 0xFF) << 8) | ((commandData[commandData.length - 1] & 0xF) << 16);

                // The command leaves the queue before it runs, so a failure or timeout does not
                // retry it during this visit.
                remoteCommands.remove(0);

                // A sequence at or below the device's current sequence is logged as success
                // without sending anything, and the next command runs from updateCommandStatus.
                if (web_sequence <= connectionManager.getCurrentCommandSequence()) {
                    // the device has already executed this sequence, so the command is skipped
                    updateCommandStatus(null, 1, true, "Success : current command sequnce number " + web_sequence + " is less than or equal to sequence set on the device " + connectionManager.getCurrentCommandSequence());
                    return;
                }
            } else {
                remoteCommands.remove(0);
            }

            if (command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                sendUpdate("Modifying last read event index", true, "executeWebCommands");
                // Reads the first two argument bytes as a big-endian index; e.g. 0x01 0x2C gives
                // 300.
                int indexFromCommandData = ((commandData[0] & 0xFF) << 8) | (commandData[1] & 0xFF);
                if (indexFromCommandData < 0) {
                    // A negative index counts back from the device's current event index: -5 with
                    // current index 1000 gives 995, which is logged as success and skipped when it
                    // is not above the last read index. Otherwise the value is re-encoded low byte
                    // first for the device.
                    int dynamicIndex = connectionManager.getCurrentEventIndex() + indexFromCommandData;
                    int lastReadIndex = connectionManager.getLastReadEventIndex();

                    if (dynamicIndex <= connectionManager.getLastReadEventIndex()) {
                        // the device has already read past this index, so the command is skipped
                        updateCommandStatus(null, 1, true, "Success : Dynamic Last Read Event Index " + dynamicIndex + " is less than current Last Read Event Index " + lastReadIndex);
                        return;
                    }

                    byte[] newCommandData = new byte[2];
                    newCommandData[0] = (byte) (indexFromCommandData & 0xFF);
                    newCommandData[1] = (byte) ((indexFromCommandData >> 8) & 0xFF);

                    commandData = newCommandData;
                }
            }

            sendUpdate("Preparing data", true, "executeWebCommands");

            // DFU hands over to dfu(), which copies the firmware and puts the device in DFU mode;
            // isDfuInProgress makes reschedule wait until the DFU service reports an end.
            if (command == Commands.DFU) {
                isInAutoDfu = true;
                isDfuInProgress = true;
                dfu();
            } else if (command == Commands.STM_DFU) {
                SqLiteSmartDeviceTypeModel stmDfuDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
                // The first 10 characters of the device name select the device type row, whose
                // latest STM version is compared with the one read on connect.
                String serialNumberPrefix = connectionManager.getDevice().getName().substring(0, 10);

                List<SqLiteSmartDeviceTypeModel> typeModelList = stmDfuDeviceTypeModel.load(getApplicationContext(), " SerialNumberPrefix = ?", new String[]{serialNumberPrefix});

                SqLiteSmartDeviceTypeModel deviceTypeModel = typeModelList.get(0);

                if (deviceTypeModel.getLatestSTMFirmware() != STMFirmwareNumber) {

                    // The STM image is expected as a .bin file in Constants.BASE_FOLDER under the
                    // name derived from the hardware revision.
                    String fileName = Utils.GetModifiedHexFileName(connectionManager.getHardwareRevisionInfo().getSTMFileName(), false);
                    String filePath = Constants.BASE_FOLDER.toString() + "/" + fileName + ".bin";
                    STMDfuFile = new File(filePath);

                    // STM_DFU is sent without data first; its reply in onCommandData starts
                    // StartStmDfuProcess, which sends the header and then the packets.
                    if (STMDfuFile.exists()) {
                        STMDfuPacketSequence = 0;
                        executeCommand(Commands.STM_DFU, null, Common.stmDfuCommandTimeout);
                    } else {
                        sendUpdate("Firmware file missing", true, "executeWebCommands");
                        updateCommandStatus(null, 0, true, "Fail: Firmware file missing");
                    }
                } else {
                    sendUpdate("Device already have updated STM", true, "executeWebCommands");
                    updateCommandStatus(null, 1, true, "Success: Device already have updated STM");
                }
            } else if (command == null) {
                sendUpdate("Command not available", true, "executeWebCommands");
                updateCommandStatus(null, 0, true, "Fail: Command not available");
            } else {
                sendUpdate("Executing command:" + command.toString().replace("_", " "), true, "executeWebCommands");

                // Sent with the 3000 ms web timeout; the reply reaches onCommandData, which logs
                // it through the commandId match.
                executeCommand(command, commandData, webCommandTimeout);

                // The requested standby and take-picture values are kept for the final report;
                // onCommandData replaces them with the device's state if the command fails.
                if (command == Commands.SET_STANDBY_MODE) {
                    latestStandByValue = (commandData[0] == 1 ? "true" : "false");
                }

                if (command == Commands.ENABLE_TAKE_PICTURE) {
                    latestTakePictureValue = (commandData[0] == 1 ? "true" : "false");
                }

                // After the last queued command the configuration read-back is armed; the reply to
                // this command starts it through isConfigurationChanged.
                if (remoteCommands.size() == 0) {
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
                    isDeviceConfigurationRunning = true;
                    isConfigurationChanged = true;
                }
            }
        } else {

            if (activeDevice.getDeviceType() == SmartDeviceType.SmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
                currentDeviceIndex++;
                MyBugfender.Log.d(TAG, "executeWebCommands: currentDeviceIndex " + currentDeviceIndex);
                mHandler.post(downloadDeviceData);
            } else {
                // While configuration read-back runs, its end calls getDeviceData instead.
                if (!isDeviceConfigurationRunning) {
                    getDeviceData();
                }
            }
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice device, String status, Boolean connected) {
        sendUpdate(status, true, "onConnectStateChange");
    }

    @Override
    public void onDisconnect(SmartDevice device) {
        // Called when the device disconnects, or by disconnect() when there is no manager. It
        // cancels the timeout and clears activeDevice. In auto DFU it scans for devices in DFU
        // mode; otherwise it saves a partly read event download if there is one and reconnects the
        // same device, or moves to the next device while the download step is current.
        try {

            mHandler.removeCallbacks(cancelCommand);
            if (device != null) {
                MyBugfender.Log.d(TAG, "onDisconnect " + device.getName());

                sendUpdate("Disconnected", true, "onDisconnect");
            }

            activeDevice = null;

            if (!running) {
                return;
            }

            if (isInAutoDfu) {
                // Duration -1 scans without a fixed end; onDeviceFound stops it when a smart
                // device appears.
                mScanner.scanLeDevice(-1, true, ScanType.DfuDevices);
            } else {
                if (mCurrentCommand == Commands.READ_AVAILABLE_UNREAD_EVENT && connectionManager != null && device != null) {
                    // save the events read before the disconnect and queue a last read event index update
                    SmartDeviceManager.CommandData commandData = connectionManager.getLastCommandData();

                    if (commandData != null && commandData.getDataList().size() > 0) {
                        int totalCount = commandData.getTotalCount();

                        ArrayList<BLETagModel> dataList = commandData.getDataList();
                        int lastEventIndex = dataList.get(dataList.size() - 1).getId();
                        // Estimates the device's current event index from the total and the last
                        // received id. Example: total 500, 200 received, last id 65530 gives 300 +
                        // 65530 = 65830; 65830 % 65535 is 295, below 65530, so the saved last-read
                        // index becomes 0.
                        int currentEventIndex = totalCount - dataList.size() + lastEventIndex;

                        if (currentEventIndex % 65535 < lastEventIndex) {
                            lastEventIndex = 0;
                        }

                        if (smartDeviceType == SmartDeviceType.LanratroHub) {
                            MyBugfender.Log.d(TAG, "Saving Lanratro HUB data");
                            saveDataForHubInLocalDb(dataList, commandData.getRawData());
                        } else {
                            MyBugfender.Log.d(TAG, "Saving Lanratro CMD data");
                            saveDataInLocalDb(dataList, commandData.getRawData());
                        }

                        // Command bytes: the MODIFY_LAST_READ_EVENT_INDEX value, the index low
                        // byte first, then three zero bytes in the position executeWebCommands
                        // reads as sequence number.
                        int commandId = Commands.MODIFY_LAST_READ_EVENT_INDEX.getValue();
                        byte[] commandByte = new byte[6];
                        commandByte[0] = (byte) commandId;
                        commandByte[1] = (byte) (lastEventIndex & 255);
                        commandByte[2] = (byte) ((lastEventIndex >> 8) & 255);
                        commandByte[3] = (byte) 0;
                        commandByte[4] = (byte) 0;
                        commandByte[5] = (byte) 0;

                        String MacAddress = device.getAddress().replace(":", "");
                        SqLiteDeviceCommand command = new SqLiteDeviceCommand();
                        // Earlier copies of this hub-created command for the MAC are deleted so
                        // only one is queued.
                        command.delete(this, "MacAddress = ? AND SmartDeviceCommandId = 0 AND SmartDeviceTypeCommandId = ?", new String[]{MacAddress, Integer.toString(commandId)});

                        command.setMacAddress(MacAddress);
                        command.setSmartDeviceTypeCommandId(commandId);
                        command.setCommandBytes(commandByte);
                        command.save(this);
                        // Reloads pending commands and reruns downloadDeviceData without advancing
                        // currentDeviceIndex, so the same device is connected again with the new
                        // command pending.
                        remoteCommands = new SqLiteDeviceCommand().load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?", new String[]{MacAddress});
                        mHandler.postDelayed(downloadDeviceData, 0);
                        return;
                    }
                }
                // Normal end of a visit: the next device is processed only while the download step
                // is current, then the device row shows finalStatus.
                if (currentStep == ProcessStep.downloadDeviceData) {
                    currentDeviceIndex++;
                    mHandler.post(downloadDeviceData);
                }
                updateFinalStatus(device, null);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, "onDisconnect: exeception occured ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Queues a command to the connection manager. The Runnable runs after work already posted,
     * sets mCurrentCommand, replaces any pending timeout with a new one of value milliseconds
     * (none when 0), and sends. While STM packets are being sent the per-command notification is
     * skipped.
     */
    private void executeCommand(final Commands command, final byte[] data, final Integer value) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mCurrentCommand = command;

                mHandler.removeCallbacks(cancelCommand);

                if (value > 0) {
                    mHandler.postDelayed(cancelCommand, value);
                }

                String commandName = command.toString().replace("_", " ");

                if (STMDfuPacketSequence == 0) {
                    sendUpdate("Executing command:" + commandName + "-" + smartDeviceCommandId, true, "executeCommand");
                }

                connectionManager.sendCommand(command, data);
            }
        }, 0);

    }

    /**
     * Records a command result and, when nextCommand is set, runs the next queued command.
     * statusId 1 means success; the result text is the JSON of the reply models, or nullResult
     * when there are none. With no current device or commandId 0, nothing is saved and nextStep is
     * posted instead. The ids are reset afterwards so a later reply is not matched to this
     * command.
     */
    private void updateCommandStatus(ArrayList<CommandDataModel> commands, int statusId, boolean nextCommand, String nullResult) {
        mHandler.removeCallbacks(cancelCommand);
        if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size() || commandId == 0) {
            if (currentStep != ProcessStep.uploadFactorySetupData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }
        SmartDevice device = validDevices.get(currentDeviceIndex);
        String result = null;
        if (commands != null) {
            result = new Gson().toJson(commands);
            if (commandId == 0) {
                commandId = commands.get(0).Command.getValue();
            }
        } else if (nullResult != null) {
            result = nullResult;
        }
        SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();
        deviceCommand.setId(deviceCommandId);
        deviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
        deviceCommand.setIsSuccess(statusId == 1);
        deviceCommand.setResult(result);
        deviceCommand.setExecutedAt(Utils.getUnixTime());
        deviceCommand.setMacAddress(device.getAddress());
        // Commands created on the hub have no server id, so the command value is stored as the
        // type command id for the upload.
        if (smartDeviceCommandId == 0) {
            deviceCommand.setSmartDeviceTypeCommandId(commandId);
        }
        deviceCommand.setModifiedByUserId(0);

        deviceCommand.save(this);
        sendUpdate("Command Log successfully....Updating - " + smartDeviceCommandId, true, "updateCommandStatus");
        smartDeviceCommandId = 0;
        deviceCommandId = 0;
        commandId = 0;
        if (nextCommand) {
            isRemoteCommandExecutedSuccessfully = statusId == 1;
            executeWebCommands();
        }
    }

    /**
     * Receives downloaded event records. With records, they are saved by device type and
     * ERASE_EVENT_DATA is sent with a 5000 ms timeout; the erase reply then sets the clock. With
     * none, the clock is set directly. Both paths end in the SET_REAL_TIME_CLOCK handling of
     * onCommandData.
     */
    @Override
    public void onData(ArrayList<BLETagModel> commands, ByteArrayOutputStream data) {
        lastActivity = Calendar.getInstance();
        // Reset first; the save methods set it back to true once records are stored.
        IsEventDataDownloaded = false;
        mHandler.removeCallbacks(cancelCommand);

        if (commands.size() > 0) {
            if (smartDeviceType == SmartDeviceType.LanratroHub) {
                saveDataForHubInLocalDb(commands, data);
            } else {
                saveDataInLocalDb(commands, data);
            }

            sendUpdate("Executing erase data command", true, "onData");
            MyBugfender.Log.d(TAG, "Executing erase data command ");

            executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);
        } else {
            MyBugfender.Log.d(TAG, "No data found.");
            sendUpdate("No data found.", true, "onData");
            setDeviceTime("onData");
        }
    }

    /**
     * Stores the raw event bytes with the current device's MAC as one SqLiteDeviceData record,
     * later sent by UploadDeviceData with request type Data (1). It returns without saving when
     * currentDeviceIndex is outside validDevices.
     */
    private void saveDataInLocalDb(ArrayList<BLETagModel> commands, ByteArrayOutputStream data) {
        if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
            return;
        }
        SmartDevice device = validDevices.get(currentDeviceIndex);
        sendUpdate(commands.size() + " records. Saving in local DB", true, "saveDataInLocalDb");
        MyBugfender.Log.d(TAG, commands.size() + " records. Saving in local DB");
        SqLiteDeviceData deviceData = new SqLiteDeviceData();
        deviceData.setMacAddress(device.getAddress());
        deviceData.setData(data.toByteArray());
        deviceData.save(this);
        sendUpdate("Device data saved", true, "saveDataInLocalDb");
        IsEventDataDownloaded = true;
    }

    /**
     * Stores hub event bytes as one SqLiteLanratroDeviceData record for the current device, later
     * sent by UploadHubDeviceData after type byte 20.
     */
    private void saveDataForHubInLocalDb(ArrayList<BLETagModel> commands, ByteArrayOutputStream data) {
        lastActivity = Calendar.getInstance();
        SmartDevice device = validDevices.get(currentDeviceIndex);
        sendUpdate(commands.size() + " records. Saving in local DB", true, "saveDataForHubInLocalDb");
        MyBugfender.Log.d(TAG, commands.size() + " records. Saving in local DB");
        SqLiteLanratroDeviceData mDeviceData = new SqLiteLanratroDeviceData();
        mDeviceData.setData(data.toByteArray());
        mDeviceData.setMacAddress(device.getAddress());
        mDeviceData.save(this);
        sendUpdate("Device data saved", true, "saveDataForHubInLocalDb");
        IsEventDataDownloaded = true;
    }

    /**
     * Sends the STM firmware one step per device reply. With sequence 0 it sends a 20-byte header:
     * 4-byte big-endian file size, 2-byte big-endian packet count, 2-byte big-endian CRC from
     * Common.getCRC seeded with 0xFFFF, and 12 zero bytes. Each later call sends the next 20 bytes
     * from STMOffsetPosition; after the last byte it logs success and runs the next remote
     * command. An exception logs failure and moves on the same way.
     */
    private void StartStmDfuProcess() {
        lastActivity = Calendar.getInstance();
        int stmFileSize = (int) STMDfuFile.length();
        FileInputStream in = null;
        try {
            File file = new File(STMDfuFile.getAbsolutePath());
            in = new FileInputStream(file);
            if (STMDfuPacketSequence == 0) {
                STMDfuPacketSequence = 1;
                STMOffsetPosition = 0;

                byte[] fileInByteArray = new byte[stmFileSize];
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                in.read(fileInByteArray);
                in.close();

                ByteBuffer firmwareLengthBuffer = ByteBuffer.allocate(4);
                firmwareLengthBuffer.order(ByteOrder.BIG_ENDIAN);
                firmwareLengthBuffer.putInt(stmFileSize);
                byteOutputStream.write(firmwareLengthBuffer.array());

                short fileSizeInShort = (short) Math.ceil(stmFileSize / 20);

                ByteBuffer numberOfPacketsBuffer = ByteBuffer.allocate(2);

                // Number of 20-byte packets, rounded up
                if (stmFileSize / 20f % 1f != 0f) {
                    // The packet count rounds up when the size is not a multiple of 20: 1005 bytes
                    // gives 1005 / 20 = 50 plus 1 = 51 packets, while 1000 bytes gives 50.
                    numberOfPacketsBuffer.order(ByteOrder.BIG_ENDIAN);
                    numberOfPacketsBuffer.putShort((short) (Math.round(stmFileSize / 20) + 1));
                } else {
                    numberOfPacketsBuffer.order(ByteOrder.BIG_ENDIAN);
                    numberOfPacketsBuffer.putShort(fileSizeInShort);
                }
                byteOutputStream.write(numberOfPacketsBuffer.array());

                // CRC over the whole file; the short cast keeps its low 16 bits for the header.
                int crc16 = Common.getCRC(0xFFFF, fileInByteArray);
                short crc16ConvertToShort = (short) crc16;
                ByteBuffer crcBuffer = ByteBuffer.allocate(2);
                crcBuffer.order(ByteOrder.BIG_ENDIAN);
                crcBuffer.putShort(crc16ConvertToShort);

                byteOutputStream.write(crcBuffer.array());

                byteOutputStream.write(new byte[12]);
                executeCommand(Commands.STM_DFU, byteOutputStream.toByteArray(), 0);
            } else {
                int numberOfBytesToReadForOnePacket = 20;
                // The last packet takes what is left: size 1005 at offset 1000 reads 5 bytes and
                // adds 15 zero bytes.
                if (stmFileSize - STMOffsetPosition <= 20) {
                    numberOfBytesToReadForOnePacket = stmFileSize - STMOffsetPosition;
                }

                if (numberOfBytesToReadForOnePacket > 0) {
                    byte[] fileInByteArray = new byte[numberOfBytesToReadForOnePacket];

                    // The file is reopened on each call, so skip moves to the offset before
                    // reading.
                    in.skip(STMOffsetPosition);
                    in.read(fileInByteArray, 0, fileInByteArray.length);
                    in.close();

                    // Pad the last packet with zeros up to 20 bytes
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    if (fileInByteArray.length < 20) {
                        byteOutputStream.write(fileInByteArray);
                        byteOutputStream.write(new byte[20 - numberOfBytesToReadForOnePacket]);
                    } else {
                        byteOutputStream.write(fileInByteArray);
                    }
                    executeCommand(Commands.STM_DFU, byteOutputStream.toByteArray(), 0);
                    // The offset advances once the packet is queued; the device's reply triggers
                    // the next call through onCommandData.
                    STMOffsetPosition += numberOfBytesToReadForOnePacket;
                    sendUpdate("Uploading STM firmware file:" + STMOffsetPosition +"/" + stmFileSize,true,"StartStmDfuProcess");
                } else {
                    // Offset equal to the size means the whole file was sent.
                    updateCommandStatus(null, 1, true, "Success: STM successfully uploaded");
                    sendUpdate("STM successfully uploaded",true,"StartStmDfuProcess");
                    STMDfuPacketSequence = 0;
                    executeWebCommands();
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Fail: Error upgrading STM", e);
            updateCommandStatus(null, 0, true, "Fail: Error upgrading STM");
            sendUpdate("Error upgrading STM",true,"StartStmDfuProcess");
            STMDfuPacketSequence = 0;
            executeWebCommands();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles command replies; commands.get(0) is the reply for the command sent.
     * SET_DEVICE_IN_DFU disconnects so onDisconnect starts the DFU scan. An STM_DFU reply with
     * non-zero status sends the next packet. A reply matching commandId is logged and may advance
     * the configuration read-back; other replies drive the download chain: password check, event
     * read, erase, clock set, unlock and disconnect.
     */
    @Override
    public void onCommandData(ArrayList<CommandDataModel> commands, ByteArrayOutputStream data) {
        lastActivity = Calendar.getInstance();
        CommandDataModel command = commands.get(0);
        if (command.Command == Commands.SET_DEVICE_IN_DFU) {
            if (connectionManager != null) {
                connectionManager.disconnect(TAG + " onCommandData");
            }
            return;
        }

        if (command.Command == Commands.SET_STANDBY_MODE) {
            standByCommandExecuted = true;
            // A failed standby command (status not 1) reports the device's current standby state
            // instead of the requested one.
            latestStandByValue = (command.StatusId == 1) ? latestStandByValue : connectionManager.getDevice().getIsStandByControlStatus().toString();
        }

        if (command.Command == Commands.ENABLE_TAKE_PICTURE) {
            takePictureCommandExecuted = true;
            latestTakePictureValue = (command.StatusId == 1) ? latestTakePictureValue : connectionManager.getDevice().getIsTakePictureEnable().toString();
        }

        if (command.Command == Commands.STM_DFU && command.StatusId != 0) {
            if (command.StatusId == 0) {
                updateCommandStatus(commands, command.StatusId, true, null);
                getDeviceData();
            } else {
                StartStmDfuProcess();
            }
            return;
        }

        if (command.Command.getValue() == commandId) {
            //if command is equal to commandId
            updateCommandStatus(commands, command.StatusId, true, null);
            // Read replies advance the configuration sequence; a failed global TX power read stops
            // it and starts the event download.
            boolean step = false;
            if (isDeviceConfigurationRunning) {
                if (command.Command == Commands.EVENT_COUNT) {
                    step = true;
                } else if (command.Command == Commands.READ_CONFIGURATION_PARAMETER) {
                    step = true;
                } else if (command.Command == Commands.CURRENT_TIME) {
                    step = true;
                } else if (command.Command == Commands.READ_CAMERA_SETTING) {
                    step = true;
                } else if (command.Command == Commands.READ_CAMERA2_SETTING) {
                    step = true;
                } else if (command.Command == Commands.READ_GLOBAL_TX_POWER) {
                    step = true;
                } else if (command.Command == Commands.READ_GYROSCOPE_DATA) {
                    step = true;
                } else if (command.Command == Commands.READ_EDDYSTONE) {
                    step = true;
                }

                if (step) {
                    if (command.Command == Commands.READ_GLOBAL_TX_POWER && command.StatusId == 0) {
                        mHandler.removeCallbacks(executeCurrentStepForDeviceConfiguration);
                        isDeviceConfigurationRunning = false;
                        getDeviceData();
                    } else {
                        mHandler.post(nextStepForDeviceConfiguration);
                    }
                }
            }
            // Set when the last queued command went out; its reply starts the read-back 400 ms
            // later.
            if (isConfigurationChanged) {
                isConfigurationChanged = false;
                //call next step of lanratroConfiguration
                mHandler.postDelayed(nextStepForDeviceConfiguration, 400);
                return;
            }
        } else {
            if (command.Command == Commands.TAKE_PICTURE) {
                sendUpdate("Picture command result:" + command.StatusId, true, "onCommandData");
            }

            // These replies belong to the device at currentDeviceIndex; without one the visit ends
            // by disconnecting.
            if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
                MyBugfender.Log.d(TAG, "onCommandData currentDeviceIndex : " + currentDeviceIndex);
                disconnect("validDevices onCommandData");
                return;
            }
            lastActivity = Calendar.getInstance();
            SmartDevice device = validDevices.get(currentDeviceIndex);
            String deviceSerial = device.getSerialNumber();
            if (command.Command == Commands.SET_VALIDATE_PASSWORD) {
                Boolean b = (command.StatusId == 1) ? true : false;
                sendUpdate(b ? "Verified" : "Incorrect. Moving to next device", true, "onCommandData");
                // A wrong password ends the visit; the next device follows through onDisconnect.
                if (b == false) {
                    disconnect("SET_VALIDATE_PASSWORD onCommandData");
                }
            } else if (command.Command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                // After the last read index changes, the unread events are read with the 15000 ms
                // fetch timeout.
                finalStatus = FinalStatus.DataDownloadFailed;
                executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
            } else if (command.Command == Commands.ERASE_EVENT_DATA) {
                mHandler.removeCallbacks(cancelCommand);
                sendUpdate(deviceSerial + " : Data erased. Setting clock", true, "onCommandData");
                // Status 0 means the erase failed; in both cases the clock is set next.
                if (command.StatusId == 0) {
                    finalStatus = FinalStatus.EraseDataFailed;
                } else {
                    finalStatus = FinalStatus.EraseData;
                }
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "onCommandData");
                updateFinalStatus(activeDevice, null);
                setDeviceTime("ERASE_EVENT_DATA");
            } else if (command.Command == Commands.READ_AVAILABLE_UNREAD_EVENT || command.Command == Commands.READ_OLDEST_N_EVENT) {
                // commands[1] carries the record count as text. 0 records goes to the clock;
                // otherwise the records follow through onDataProgress and onData. A failed or
                // short reply also goes to the clock.
                if (command.StatusId == 1 && commands.size() > 1) {
                    CommandDataModel dataModel = commands.get(1);
                    int recordCount = Integer.parseInt(dataModel.Data);
                    MyBugfender.Log.e(TAG, "recordCount::" + recordCount);
                    if (recordCount == 0) {
                        IsEventDataDownloaded = false;
                        mHandler.removeCallbacks(cancelCommand);
                        sendUpdate(deviceSerial + ": No record found.", true, "onCommandData");
                        setDeviceTime("READ_AVAILABLE_UNREAD_EVENT");
                    } else {
                        sendUpdate(String.format(deviceSerial + " : Fetching %d records...", recordCount), true, "onCommandData");
                    }
                } else {
                    mHandler.removeCallbacks(cancelCommand);
                    sendUpdate(deviceSerial + " : Fetch command failed.", true, "onCommandData");
                    setDeviceTime("READ_AVAILABLE_UNREAD_EVENT else");
                }
            } else if (command.Command == Commands.SET_REAL_TIME_CLOCK) {
                // Result of setting the device clock
                Vibrate();
                sendUpdate("Set Clock: " + command.StatusId, true, "onCommandData");

                // Outcome table: clock failed with data saved gives DataDownloadedButClockNotSet,
                // clock failed without data SkippedNoData, clock set with data
                // DataDownloadedAndClockSet, clock set without data DataNotDownloadedButClockSet.
                if (command.StatusId == 0) {
                    if (IsEventDataDownloaded) {
                        finalStatus = FinalStatus.DataDownloadedButClockNotSet;
                    } else {
                        finalStatus = FinalStatus.SkippedNoData;
                    }
                } else {
                    if (IsEventDataDownloaded) {
                        finalStatus = FinalStatus.DataDownloadedAndClockSet;
                    } else {
                        finalStatus = FinalStatus.DataNotDownloadedButClockSet;
                    }
                }
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "onCommandData");

                if (activeDevice != null) {
                    if (activeDevice.getDeviceType() == SmartDeviceType.EmberaDevices) {
                        // EmberaDevices units with firmware above 1.27 are sent
                        // SERVE_UNLOCK_AND_RESET with argument byte 0x04 before disconnecting;
                        // other cases disconnect now.
                        if (connectionManager.getFirmwareNumber() > 1.27f) {
                            //execute command to reset and unlock device
                            byte[] unlockData = new byte[1];
                            unlockData[0] = 0x04;
                            executeCommand(Commands.SERVE_UNLOCK_AND_RESET, unlockData, 0);
                        } else {
                            updateFinalStatus(activeDevice, null);
                            disconnect("SET_REAL_TIME_CLOCK");
                        }
                    } else {
                        updateFinalStatus(activeDevice, null);
                        disconnect("SET_REAL_TIME_CLOCK");
                    }
                } else {
                    updateFinalStatus(activeDevice, null);
                    disconnect("SET_REAL_TIME_CLOCK");
                }
            } else if (command.Command == Commands.SERVE_UNLOCK_AND_RESET) {
                MyBugfender.Log.d(TAG, "onCommandData: SERVE_UNLOCK_AND_RESET " + command.StatusId);
                String msg = "";
                //when serveUnlockAndReset command executed successfully
                if (command.StatusId == 1) {
                    // Status 1 gives DataDownloadedSetRTCAndUnlockCIF and other statuses the
                    // failed variant; the message also says whether data was downloaded.
                    if (!IsEventDataDownloaded) {
                        msg = "Set RTC and Unlock CIF";
                    } else {
                        msg = "Data Downloaded, Set RTC and Unlock CIF";
                    }
                    finalStatus = FinalStatus.DataDownloadedSetRTCAndUnlockCIF;
                } else {
                    if (!IsEventDataDownloaded) {
                        msg = "Set RTC and Unlock CIF failed";
                    } else {
                        msg = "Data Downloaded, Set RTC and Unlock CIF failed";
                    }
                    finalStatus = FinalStatus.DataDownloadedSetRTCAndUnlockCIFFailed;
                }
                sendUpdate(msg, true, "onCommandData");
                updateFinalStatus(activeDevice, msg);
                disconnect("SERVE_UNLOCK_AND_RESET");
            }
        }
        // A reset reply ends the visit whichever branch above ran.
        if (command.Command == Commands.RESET_DEVICE) {
            disconnect("RESET_DEVICE");
        }
    }

    /**
     * Receives image download progress and the finished image. Progress is shown at multiples of
     * 100 and at the last index, re-arming the 5000 ms timeout while not finished. A finished
     * image with totalImage above 0 is saved as LocalImageModel for uploadImages; then another
     * image is requested when the image download count preference equals 1, else unread events are
     * read.
     */
    @Override
    public void onImageDownload(ByteArrayOutputStream bytesImage, Boolean isDeviceImageDownloaded, int pictureIndex, int totalImage) {
        lastActivity = Calendar.getInstance();
        // Without a current device the download step is left by posting nextStep.
        if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
            if (currentStep != ProcessStep.downloadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        SmartDevice device = validDevices.get(currentDeviceIndex);
        String statusString = pictureIndex + "/" + totalImage;
        // Example: with totalImage 250, updates appear at indexes 0, 100, 200 and 250.
        if (pictureIndex % 100 == 0 || pictureIndex == totalImage) {
            mHandler.removeCallbacks(cancelCommand);
            if (!isDeviceImageDownloaded) {
                mHandler.postDelayed(cancelCommand, imageDownloadTimeout);
            }

            sendUpdate("Image Download:" + statusString, true, "onCommandData");
            updateVirtualHubImageStatus(device, statusString);
        }

        if (isDeviceImageDownloaded) {
            mHandler.removeCallbacks(cancelCommand);

            if (totalImage > 0) {
                byte[] imageByteArray = bytesImage.toByteArray();
                LocalImageModel capturedFullImage = new LocalImageModel();
                capturedFullImage.setMacAddress(device.getAddress());
                capturedFullImage.setImage(imageByteArray);
                capturedFullImage.save(this);
                sendUpdate("Image saved", true, "onCommandData");
                if (mSPreferences.getImageDownloadCount(this) == 1) {
                    downloadImage();
                } else {
                    finalStatus = FinalStatus.DataDownloadFailed;
                    executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
                }
            } else {
                finalStatus = FinalStatus.DataDownloadFailed;
                executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
            }
        }
    }

    /**
     * Scanner callback, posted to the handler. In auto DFU the first smart device found stops the
     * scan and gets the firmware through startDfuUpdate; otherwise the found count and latest
     * device are shown and the scan record goes to the hub list.
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, SmartDevice mSmartDevice, Context context, SmartDeviceModel mSmartDeviceModel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (running == false) {
                    return;
                }
                lastActivity = Calendar.getInstance();
                if (mSmartDevice != null && mDeviceStore != null) {
                    if (mSmartDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE && isInAutoDfu == true) {
                        if (mScanner != null) {
                            mScanner.stopScan();
                        }
                        startDfuUpdate(mSmartDevice);
                    } else {
                        sendUpdate("Found " + mDeviceStore.getDeviceList().size() + " devices. Latest: " + mSmartDevice.getName() + " " + mSmartDevice.getAddress(), true, "onDeviceFound");
                        updateVirtualHubStatus(mSmartDevice, VirtualHubUpdateType.ScanRecord, null);
                    }
                }
            }
        });
    }

    /**
     * Ends the scan step: keeps the store's list as scannedDevices and posts nextStep. A null
     * store keeps the previous list.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context) {
        if (running == false) {
            return;
        }
        lastActivity = Calendar.getInstance();
        if (deviceStore != null) {
            scannedDevices = deviceStore.getDeviceList();
            if (currentStep != ProcessStep.scanDevices) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
        }
        mHandler.post(nextStep);
        MyBugfender.Log.d(TAG, "Next Step Execute");
    }

    /**
     * The service is started, not bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Shows data download progress at multiples of 100 and at the end. Example: count 350 updates
     * at indexes 0, 100, 200, 300 and 350.
     */
    public void updateVirtualHubDataStatus(SmartDevice device, int count, int index) {
        if (device == null) {
            return;
        }

        if (index % 100 == 0 || index == count) {
            String message = "Data Download" + ":" + index + "/" + count;
            String deviceName = device.getAddress();
            NotificationProgressUpdate("" + deviceName, "Data Download", message, device, index, count);
        }
    }

    /**
     * Only refreshes lastActivity, so progress keeps startThread from treating the step as
     * stalled.
     */
    private void updateProgressBar(int accumulator, int total, int percentComplete, boolean isDfuResponse) {
        lastActivity = Calendar.getInstance();
    }

    /**
     * Progress and error broadcasts of the DFU library, the two kinds mDfuUpdateReceiver checks.
     */
    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DfuBaseService.BROADCAST_PROGRESS);
        intentFilter.addAction(DfuBaseService.BROADCAST_ERROR);
        return intentFilter;
    }

    private void startDfuUpdate(SmartDevice device) {
        lastActivity = Calendar.getInstance();
        // Cleared first so the disconnect after the transfer follows the normal path in
        // onDisconnect.
        isInAutoDfu = false;
        // Sends the file that dfu() copied, as HomeActivity does: a zip with the automatic type,
        // anything else as an application image.
        final Intent service = new Intent(this, DfuService.class);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, device.getAddress());
        service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, device.getName());
        service.putExtra(DfuBaseService.EXTRA_FILE_PATH, dfuFilePath);
        service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, dfuFilePath.indexOf(".zip") > -1 ? DfuBaseService.TYPE_AUTO : DfuBaseService.TYPE_APPLICATION);
        startService(service);
    }

    /**
     * Updates the foreground notification with a progress bar and pushes the message to the hub
     * lists. Index 0 is counted as 1 for the percentage: count 250 gives 0% at index 0 and 50% at
     * 125. At or past the count the text reads Complete and the bar is removed. The data-download
     * update to the hub list is sent only when index or count is non-zero.
     */
    private void NotificationProgressUpdate(final String ContentTitle, final String ContentText, final String Message, final SmartDevice device, final int dataIndex, final int dataCount) {
        lastActivity = Calendar.getInstance();

        if (device == null && dataCount == 0) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mNotificationBuilder == null) {
                        mNotificationBuilder = new NotificationCompat.Builder(UploadDataService.this);
                        mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    }
                    mNotificationBuilder.setContentTitle(ContentTitle);
                    int index1 = dataIndex;
                    if (dataIndex == 0) {
                        index1++;
                    }
                    int percentage = (int) (((float) index1 / dataCount) * 100f);
                    MyBugfender.Log.d(TAG, "Index : " + dataIndex + ", Count : " + dataCount + ", Percentage : " + percentage);

                    if (dataIndex >= dataCount) {
                        mNotificationBuilder.setContentText(String.format("%s Complete", ContentText));
                        mNotificationBuilder.setNumber(++notificationCount);
                        mNotificationBuilder.setProgress(0, 0, false);
                        mNotificationBuilder.setContentIntent(getHomePendingIntent());
                        UploadDataService.this.startForeground(1, mNotificationBuilder.build());
                    } else {
                        mNotificationBuilder.setContentText(String.format("%s (" + percentage + "%%)", ContentText));
                        mNotificationBuilder.setNumber(++notificationCount);
                        mNotificationBuilder.setProgress(dataCount, dataIndex, false);
                        mNotificationBuilder.setContentIntent(getHomePendingIntent());
                        UploadDataService.this.startForeground(1, mNotificationBuilder.build());
                    }

                    if (notificationCount > 10000) {
                        notificationCount = 0;
                    }

                    Date currentTime = Calendar.getInstance().getTime();
                    Common.addToMessageList(TAG, currentTime, Message);
                    String message = dateFormatter.format(currentTime) + " " + Message;
                    Common.updateVirtualHubStatus(message);

                    if (device != null) {
                        updateVirtualHubStatus(device, Message);
                    }

                    if (currentStep == ProcessStep.idle) {
                        Common.resetVirtualHubStatus();
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });

        VirtualHubUpdateData updateData = new VirtualHubUpdateData();
        updateData.DataIndex = dataIndex;
        updateData.DataCount = dataCount;
        if (dataIndex != 0 || dataCount != 0) {
            updateVirtualHubStatus(device, VirtualHubUpdateType.DataDownload, updateData);
        }
    }

    /**
     * Sends image progress text, such as 100/250, to the device's hub row.
     */
    public void updateVirtualHubImageStatus(SmartDevice device, String text) {
        VirtualHubUpdateData updateData = new VirtualHubUpdateData();
        updateData.ImageStatus = text;
        updateVirtualHubStatus(device, VirtualHubUpdateType.ImageDownload, updateData);

    }

    public void updateVirtualHubStatus(SmartDevice device, String text) {
        VirtualHubUpdateData updateData = new VirtualHubUpdateData();
        updateData.DeviceStatus = text;
        updateVirtualHubStatus(device, VirtualHubUpdateType.Message, updateData);
    }

    /**
     * Posted so Common's hub list changes on the main thread.
     */
    private void updateVirtualHubStatus(final SmartDevice device, final VirtualHubUpdateType updateType, final VirtualHubUpdateData updateData) {
        mHandler.post(new Runnable() {
            public void run() {
                Common.updateVirtualHubStatus(device, updateType, updateData);
            }
        });
    }

    /**
     * Shows finalStatus on the device's hub row: the message when given, else the status name as a
     * sentence, with a color per status and black for statuses not listed. Does nothing while
     * finalStatus is null.
     */
    private void updateFinalStatus(SmartDevice device, String message) {
        if (finalStatus == null) {
            return;
        }

        VirtualHubUpdateData update = new VirtualHubUpdateData();
        update.DeviceStatus = TextUtils.isEmpty(message) ? Utils.properCaseToSentence(finalStatus.toString()) : message;
        update.Color = "#000000";
        switch (finalStatus) {
            case Connecting:
                update.Color = "#0000FF";
                break;
            case SkippedDueToDistance:
                update.Color = "#FF06E4";
                break;
            case ConnectionFailed:
                update.Color = "#FF0000";
                break;
            case DataDownloadFailed:
                update.Color = "#FF0000";
                break;
            case EraseData:
                update.Color = "#FF6D01";
                break;
            case EraseDataFailed:
                update.Color = "#FF0000";
                break;
            case ImageUploaded:
                update.Color = "#0000FF";
                break;
            case ImageUploadFailed:
                update.Color = "#FF0000";
                break;
            case DataDownloadedImageFailed:
                update.Color = "#FF0000";
                break;
            case ImageDownloadFailed:
                update.Color = "#FF0000";
                break;
            case DataDownloaded:
                update.Color = "#FF6D01";
                break;
            case DataUploaded:
                update.Color = "#0000FF";
                break;
            case DataUploadFailed:
                update.Color = "#FF0000";
                break;
            case RemoteCommandExecutionFailed:
                update.Color = "#FF0000";
                break;
            case SkippedNoData:
                update.Color = "#FF06E4";
                break;
            case DataDownloadedAndClockSet:
                update.Color = "#FF6D01";
                break;
            case DataDownloadedButClockNotSet:
                update.Color = "#00CCFF";
                break;
            case DataNotDownloadedButClockSet:
                update.Color = "#00CCFF";
                break;
            case DataDownloadedSetRTCAndUnlockCIF:
                update.Color = "#0909EF";
                break;
            case DataDownloadedSetRTCAndUnlockCIFFailed:
                update.Color = "#0909EF";
                break;
            default:
                break;
        }

        // A successful remote command replaces the failure text once; the flag is cleared so the
        // next device starts fresh.
        if (finalStatus == FinalStatus.RemoteCommandExecutionFailed && isRemoteCommandExecutedSuccessfully) {
            update.DeviceStatus = "Remote command executed successfully";
            update.Color = "#D201FF";
            isRemoteCommandExecutedSuccessfully = false;
        }
        updateVirtualHubStatus(device, VirtualHubUpdateType.Message, update);
    }

    /**
     * Progress during an event read: updates the notification and, while records remain, restarts
     * the 15000 ms fetch timeout so a long download is measured per progress step rather than as a
     * whole.
     */
    @Override
    public void onDataProgress(int progress, int count) {
        updateVirtualHubDataStatus(activeDevice, count, progress);

        // Still downloading: restart the fetch timeout
        if (progress < count) {
            mHandler.removeCallbacks(cancelCommand);
            mHandler.postDelayed(cancelCommand, fetchDataTimeout);
        }
    }

    /**
     * Feedback after a clock set, on a new thread: a 30 ms vibration and the default notification
     * sound, each when its preference is on and the device supports it; errors are logged.
     */
    private void Vibrate() {
        MyBugfender.Log.d(TAG, "Vibrate");

        new Thread(new Runnable() {
            public void run() {
                if (mSPreferences.getUseNotificationVibration(UploadDataService.this.getApplicationContext())) {
                    try {
                        Vibrator v = (Vibrator) UploadDataService.this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null && v.hasVibrator()) {
                            v.vibrate(30);
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, ex);
                    }
                }

                if (mSPreferences.getUseNotificationSound(UploadDataService.this.getApplicationContext())) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (notification != null) {
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds Common.harborCredentials from preferences: user name without its prefix, password and
     * token, each RSA-encrypted, plus the prefix index. HttpTask instances created afterwards
     * receive these. If encryption throws, the previous credentials stay in place.
     */
    private void setHarborCredentials() {
        try {
            if (mSPreferences != null) {
                String userName = mSPreferences.getUserName(getApplicationContext());
                userName = UrlPrefixUtils.getUserNameWithoutPrefix(userName);
                String password = mSPreferences.getPassword(getApplicationContext());
                String bdToken = mSPreferences.getBdToken(getApplicationContext());
                int prefixIndex = mSPreferences.getPrefix_Index(getApplicationContext());
                Common.harborCredentials = new HarborCredentials(rsaCipher.encrypt(userName), rsaCipher.encrypt(password), prefixIndex, rsaCipher.encrypt(bdToken));
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Turns the adapter off and, 200 ms later, back on through a Handler on the calling thread's
     * looper; the logged state is read right after disable.
     */
    private void turnOnOffBluetooth() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.isEnabled();
            mBluetoothAdapter.disable();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.enable();
                }
            }, 200);
            Log.e(TAG, "turnOnOffBluetooth: => " + mBluetoothAdapter.isEnabled());
        }
    }

    /**
     * Prepares a DFU: finds the firmware name from the hardware revision, copies the raw resource
     * with the derived name to a folder on external storage with the original extension, and sends
     * SET_DEVICE_IN_DFU. Its reply disconnects, onDisconnect scans for DFU devices and
     * startDfuUpdate sends this file. A missing name or file logs a failed command and runs the
     * next one.
     */
    private void dfu() {
        lastActivity = Calendar.getInstance();

        String newFirmwareFileName = null;
        final String dfuFileName;

        try {
            newFirmwareFileName = connectionManager.getHardwareRevisionInfo().getFileName();
            dfuFileName = Utils.GetModifiedHexFileName(newFirmwareFileName, false);

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "No compataible Firmware file found with your device config", e);
            sendUpdate("No compataible Firmware file found with your device config", false, "dfu");
            updateCommandStatus(null, 0, true, "No compataible Firmware file found with your device config");
            return;
        }

        String parentPath = Environment.getExternalStorageDirectory().toString() + "/SmartCooler";
        File newfile = new File(parentPath);
        if (!newfile.exists()) {
            newfile.mkdirs();
        }

        // Example: a firmware name fw_1.zip keeps .zip, which startDfuUpdate later uses to pick
        // the automatic file type.
        String newFirmwareFileNameExt = newFirmwareFileName.substring(newFirmwareFileName.lastIndexOf('.'), newFirmwareFileName.length());
        dfuFilePath = newfile.toString() + "/" + dfuFileName + newFirmwareFileNameExt;

        // Copy the bundled firmware from the raw resources to external storage
        int resId = getResources().getIdentifier(dfuFileName, "raw", getPackageName());
        if (resId != 0) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = getResources().openRawResource(resId);
                out = new FileOutputStream(dfuFilePath);
                Utils.copy(in, out);
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // If the resource was absent or the copy failed, a file already present at the same path
        // from an earlier copy is still used.
        if (!new File(dfuFilePath).exists()) {
            String message = "Firmware file missing";
            sendUpdate(message, true, "dfu");
            updateCommandStatus(null, 0, true, message);
            return;
        }

        isInAutoDfu = true;
        executeCommand(Commands.SET_DEVICE_IN_DFU, null, 0);
    }

    /**
     * Numeric codes 1 to 6 for command argument types, read through getCommandDataType.
     */
    public enum CommandDataType {
        Byte(1), Short(2), DateTime(3), Integer(4), String(5), Float(6);
        private final int dataTypeCode;

        CommandDataType(int code) {
            this.dataTypeCode = code;
        }

        public int getCommandDataType() {
            return this.dataTypeCode;
        }
    }

    /**
     * Background upload of the hub's scan report. doInBackground saves pings and builds the body;
     * onPostExecute sends it to DataUploader.ashx, deletes the sent ping rows on success and
     * parses the reply through callParseDeviceList, or posts nextStep on failure or without
     * network.
     */
    private class SaveLoadDeviceList extends AsyncTask<String, String, Boolean> {

        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        private List<SqLiteSmartDevicePingModel> smartDevicePingList = null;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean prepared = false;
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try {
                    double longitude = location == null ? 0 : location.getLongitude();
                    double latitude = location == null ? 0 : location.getLatitude();

                    String deviceManufacturer = android.os.Build.MODEL;
                    String deviceOSVersion = android.os.Build.VERSION.RELEASE;

                    String userEmailAddressOrMobileNumber = mSPreferences.getUserName(UploadDataService.this);

                    // Pings are saved first so the load below includes this scan, through LastSeen
                    // at or after lastScanTime.
                    SavePingData();

                    smartDevicePingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "LastSeen >= " + lastScanTime);

                    toUpload.write(Utils.hexToBytes(hubMacAddress));
                    // hub info command
                    toUpload.write(4);
                    // 0x0c equals HarborRequestTypes.HubInfo (12); version, position, user name,
                    // model, OS version, battery level and charger state follow.
                    toUpload.write(0x0c);
                    BinaryReader.writeString(toUpload, version);
                    BinaryReader.writeDouble(toUpload, latitude);
                    BinaryReader.writeDouble(toUpload, longitude);
                    BinaryReader.writeString(toUpload, userEmailAddressOrMobileNumber);
                    BinaryReader.writeString(toUpload, deviceManufacturer);
                    BinaryReader.writeString(toUpload, deviceOSVersion);
                    toUpload.write(Common.getBatteryLevel(UploadDataService.this));
                    toUpload.write(Common.isChargerConnected(UploadDataService.this));

                    //START Ping Data Serialization
                    // device list command
                    toUpload.write(HarborRequestTypes.SmartDevicePing);

                    // Each ping entry: 6-byte MAC, RSSI and advertisement bytes, last and first
                    // seen as 32-bit values, latitude, longitude and firmware as doubles, and a
                    // closing 0 byte. The byte casts keep the low 8 bits, so an RSSI of 67 is sent
                    // as 67.
                    if (smartDevicePingList.size() > 0) {
                        for (SqLiteSmartDevicePingModel pingModel : smartDevicePingList) {
                            toUpload.write(Utils.hexToBytes(pingModel.getDeviceMacAddress()));
                            toUpload.write((byte) pingModel.getRSSI());
                            toUpload.write((byte) pingModel.getAdvertisementInfo());
                            BinaryReader.writeUInt32(toUpload, pingModel.getLastSeen());
                            BinaryReader.writeUInt32(toUpload, pingModel.getFirstSeen());
                            BinaryReader.writeDouble(toUpload, pingModel.getLatitude());
                            BinaryReader.writeDouble(toUpload, pingModel.getLongitude());
                            BinaryReader.writeDouble(toUpload, pingModel.getFirmwareVersion());
                            toUpload.write(0);
                        }

                        // Hex dump of the whole body for the remote log.
                        final StringBuilder builder = new StringBuilder();
                        for (byte b : toUpload.toByteArray()) {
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
                SavePingData();
                return prepared;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            // result is false when there was no network or building the body threw.
            if (result == true) {
                try {

                    setHarborCredentials();
                    HttpTask uploadTask = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
                        @Override
                        protected void onFailure(Exception ex) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Ping Data upload failure.", ex);
                            sendUpdate("Could not download device list", false, "SaveLoadDeviceList");
                            if (currentStep != ProcessStep.updateDeviceList) {
                                MyBugfender.Log.d(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }

                        @Override
                        protected void onSuccess(byte[] data) {

                            MyBugfender.Log.d(TAG, "Ping Data uploaded successfully.");
                            lastActivity = Calendar.getInstance();

                            // Only the rows loaded for this request are deleted; pings written
                            // later stay.
                            if (smartDevicePingList != null) {
                                for (SqLiteSmartDevicePingModel pingModel : smartDevicePingList) {
                                    pingModel.delete(getApplicationContext());
                                }
                            }
                            lastActivity = Calendar.getInstance();
                            sendUpdate("Parsing device list", true, "SaveLoadDeviceList");

                            callParseDeviceList(data);
                        }
                    });

                    sendUpdate("Uploading device list", true, "SaveLoadDeviceList");
                    uploadTask.setConnectionTimeout(dataUploadTimeout);
                    String newUrl_DataUploader = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";

                    MyBugfender.Log.e(TAG, "SaveLoadDeviceList New URL => " + newUrl_DataUploader);
                    uploadTask.executeFromThreadPool(newUrl_DataUploader, toUpload.toByteArray(), "application/octet-stream");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } else {
                sendUpdate("Skipping " + currentStep + ": Internet not available", true, "SaveLoadDeviceList");
                mHandler.post(nextStep);

                MyBugfender.Log.d(TAG, "Next Step Execute");
            }

        }

    }

    /**
     * Second half of the upload step, for hub event records. Each run sends hub MAC, stored
     * assets, hub information when the scan was empty, executed command results, and at most one
     * SqLiteLanratroDeviceData record at UploadDeviceIndexForHub. Success deletes what was sent
     * and moves to the next record; the run after the last record sends no record and then posts
     * nextStep.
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

                    // Loaded only when the cursor list is empty, so one pass walks a fixed
                    // snapshot; records saved meanwhile wait for the next cycle.
                    if (uploadHubDeviceDatalist != null && uploadHubDeviceDatalist.size() == 0) {
                        uploadHubDeviceDatalist = new SqLiteLanratroDeviceData().list(context);
                    }
                    // Results of executed commands (ExecutedAt above 0) go with each request and
                    // are deleted after success.
                    commandResponse = new SqLiteDeviceCommand().load(context, "ExecutedAt > 0");

                    //START Load Device assets from db
                    deviceAsset = new SqLiteDeviceAssetModel().list(getApplicationContext());
                    //END

                    MyBugfender.Log.d(TAG, "UploadHubDeviceData: hubMacAddress " + hubMacAddress);
                    toUpload.write(hubMacAddressHex);

                    //START Serialize Hub Assets here
                    int deviceAssetListSize = deviceAsset.size();
                    if (deviceAssetListSize > 0) {
                        sendUpdate("Uploading data", true, "UploadHubDeviceData");
                        // device asset list command
                        toUpload.write(HarborRequestTypes.DeviceAssetData);
                        // Asset block: count as a 16-bit value, then per asset the asset serial
                        // string and the smart device serial parsed as a 32-bit integer.
                        BinaryReader.writeUInt16(toUpload, deviceAssetListSize);
                        for (int assetCounter = 0; assetCounter < deviceAssetListSize; ++assetCounter) {
                            SqLiteDeviceAssetModel deviceAssetModel = deviceAsset.get(assetCounter);
                            BinaryReader.writeString(toUpload, deviceAssetModel.getAssetSerialNo());
                            BinaryReader.writeUInt32(toUpload, Integer.parseInt(deviceAssetModel.getSmartDeviceSerialNo()));
                        }
                    }
                    //END Serialize Hub Assets here

                    // With Ping
                    //START Ping Data Serialization
                    if (scannedDevices.size() == 0) {
                        // Hub information block in the SaveLoadDeviceList layout, added only when
                        // the scan found no devices.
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
                        toUpload.write(HarborRequestTypes.CommandResponse);
                        // Command result block: count, then per result the MAC (all zeros when
                        // empty), server and type command ids, success byte, execution time, the
                        // command value for hub-created commands, the result text and the user id.
                        BinaryReader.writeUInt16(toUpload, hubDeviceCommandResponsesLength);
                        for (SqLiteDeviceCommand hubDeviceCommand : commandResponse) {
                            String macAddress = hubDeviceCommand.getMacAddress();
                            if (macAddress == null || macAddress.length() == 0) {
                                macAddress = "00:00:00:00:00:00";
                            }
                            toUpload.write(Utils.hexToBytes(macAddress));
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getSmartDeviceCommandId());
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getSmartDeviceTypeCommandId());
                            toUpload.write(hubDeviceCommand.getIsSuccess() ? 1 : 0);
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getExecutedAt());
                            BinaryReader.writeString(toUpload, hubDeviceCommand.getSmartDeviceCommandId() <= 0 ? hubDeviceCommand.getValue() : null);
                            BinaryReader.writeString(toUpload, hubDeviceCommand.getResult());
                            BinaryReader.writeUInt32(toUpload, hubDeviceCommand.getModifiedByUserId());
                        }
                    }

                    // One record per request, written after type byte 20.
                    if (uploadHubDeviceDatalist.size() > 0 && UploadDeviceIndexForHub < uploadHubDeviceDatalist.size()) {
                        SqLiteLanratroDeviceData deviceData = uploadHubDeviceDatalist.get(UploadDeviceIndexForHub);
                        this.sqLiteLanratroDeviceData = deviceData;
                        sendUpdate("Uploading Data ID :" + deviceData.getId() + " MacAddress : " + deviceData.getMacAddress(), true, "UploadHubDeviceData");

                        // log data command
                        toUpload.write(20);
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
            if (result == true) {
                if (Utils.isNetworkAvailable(UploadDataService.this)) {
                    try {

                        // A request goes out when records, command results or assets exist;
                        // otherwise the code below posts nextStep.
                        if (uploadHubDeviceDatalist.size() > 0 || commandResponse.size() > 0 || deviceAsset.size() > 0) {
                            setHarborCredentials();
                            HttpTask uploadTask = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
                                @Override
                                protected void onFailure(Exception ex) {
                                    lastActivity = Calendar.getInstance();
                                    MyBugfender.Log.e(TAG, "Upload data failed", ex);
                                    FailureSkipCountForHub++;
                                    MyBugfender.Log.d(TAG, "Failure Skip Count : " + FailureSkipCountForHub);

                                    // Retry rule: the first failure resends the same record (count
                                    // 1); the second marks it failed, resets the count and
                                    // advances. Past the last record a second failure posts
                                    // nextStep.
                                    if (FailureSkipCountForHub > 1) {
                                        if (uploadHubDeviceDatalist.size() > 0 && UploadDeviceIndexForHub < uploadHubDeviceDatalist.size()) {
                                            if (sqLiteLanratroDeviceData != null) {
                                                DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                                            }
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
                                        UploadingHubData();
                                    }
                                }

                                @Override
                                protected void onSuccess(byte[] data) {
                                    try {
                                        MyBugfender.Log.d(TAG, "Lanratro Hub data uploaded successfully.");
                                        lastActivity = Calendar.getInstance();
                                        sendUpdate("Deleting data", true, "UploadHubDeviceData");
                                        // Deletes the record, command results and assets sent in
                                        // this request.
                                        if (sqLiteLanratroDeviceData != null) {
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
                    // Reached when there was nothing to send or starting the request threw.
                    MyBugfender.Log.d(TAG, "Next Step Execute " + currentStep.name());
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");

                } else {

                    if (sqLiteLanratroDeviceData != null) {
                        DataUploaded(sqLiteLanratroDeviceData.getMacAddress(), false, null);
                    }

                    sendUpdate("Skipping " + currentStep + ": Internet not available", true, "UploadHubDeviceData");
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } else {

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

    /**
     * First half of the upload step, for SqLiteDeviceData records, built like UploadHubDeviceData
     * but with request type Data (1) and the HubInfo constant. When records, results and assets
     * are all empty it goes straight to UploadingHubData; after the last record, after a skipped
     * last record, or on an error it also hands over to the hub upload, which ends the step.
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
                    if (uploadDeviceDatalist != null && uploadDeviceDatalist.size() == 0) {
                        uploadDeviceDatalist = new SqLiteDeviceData().list(context);
                    }
                    commandResponse = new SqLiteDeviceCommand().load(context, "ExecutedAt > 0");
                    deviceAsset = new SqLiteDeviceAssetModel().list(getApplicationContext());

                    // Hub MAC first, as in the other binary bodies; blocks follow only when they
                    // have content.
                    toUpload.write(hubMacAddressHex);

                    // Asset serial numbers linked to smart device serial numbers
                    int assetCount = deviceAsset.size();
                    if (assetCount > 0) {
                        sendUpdate("Uploading data", true, "UploadDeviceData");
                        toUpload.write(HarborRequestTypes.DeviceAssetData);
                        BinaryReader.writeUInt16(toUpload, assetCount);
                        for (int index = 0; index < assetCount; index++) {
                            SqLiteDeviceAssetModel assetModel = deviceAsset.get(index);
                            BinaryReader.writeString(toUpload, assetModel.getAssetSerialNo());
                            BinaryReader.writeUInt32(toUpload, Integer.parseInt(assetModel.getSmartDeviceSerialNo()));
                        }
                    }

                    // Hub information is only sent when no devices were scanned
                    if (scannedDevices.size() == 0) {
                        double longitude = location == null ? 0 : location.getLongitude();
                        double latitude = location == null ? 0 : location.getLatitude();
                        String deviceModel = Build.MODEL;
                        String osVersion = Build.VERSION.RELEASE;
                        String userName = mSPreferences.getUserName(context);

                        toUpload.write(HarborRequestTypes.HubInfo);
                        BinaryReader.writeString(toUpload, version);
                        BinaryReader.writeDouble(toUpload, latitude);
                        BinaryReader.writeDouble(toUpload, longitude);
                        BinaryReader.writeString(toUpload, userName);
                        BinaryReader.writeString(toUpload, deviceModel);
                        BinaryReader.writeString(toUpload, osVersion);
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
                    return true;
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, "Error uploading data", ex);
                    sendUpdate("Error uploading data " + ex.toString(), false, "UploadDeviceData");
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            lastActivity = Calendar.getInstance();
            // aBoolean is false without network or when building threw; the hub upload still runs
            // then.
            if (aBoolean) {
                if (Utils.isNetworkAvailable(UploadDataService.this)) {
                    try {
                        if (uploadDeviceDatalist.size() <= 0 && commandResponse.size() <= 0
                                && deviceAsset.size() <= 0) {
                            MyBugfender.Log.d(TAG, "Next Step Execute Uploading Hub data start");
                            resetUploadDeviceHubDataVariable();
                            UploadingHubData();
                            return;
                        }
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
                                // Moves to the next record while the cursor is inside the list;
                                // the run at the end sends no record and then hands over to the
                                // hub upload.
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
                                UploadDataService.this.FailureSkipCount++;
                                MyBugfender.Log.d(UploadDataService.TAG,
                                        "Failure Skip Count : " + UploadDataService.this.FailureSkipCount);
                                // The current record is retried once before it is skipped
                                if (UploadDataService.this.FailureSkipCount > 1) {
                                    // Second failure: past the last record the hub upload starts;
                                    // otherwise the record is marked failed, skipped and the next
                                    // one sent.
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
                                    // First failure resends the same record.
                                    UploadDataService.this.callUploadDeviceData();
                                }
                            }
                        });
                        task.setConnectionTimeout(dataUploadTimeout);
                        task.executeFromThreadPool(Config.getBaseURL(getApplicationContext(),
                                mSPreferences.getPrefix_Index(getApplicationContext()),
                                mSPreferences) + "Controllers/DataUploader.ashx",
                                toUpload.toByteArray(), "application/octet-stream");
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
                if (sqLiteDeviceData != null) {
                    DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                }
                sendUpdate("Skipping " + String.valueOf(currentStep) + ": Internet not available", true,
                        "UploadDeviceData");
                resetUploadDeviceHubDataVariable();
                UploadingHubData();
                return;
            }
            if (sqLiteDeviceData != null) {
                DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
            }
            if (currentStep != ProcessStep.uploadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            resetUploadDeviceHubDataVariable();
            UploadingHubData();
        }
    }

    /**
     * Type bytes that start each block of a binary request after the hub MAC.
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
     * Type bytes of the blocks in the server's reply, read by ParseDeviceList.
     */
    private class HarborResponseTypes {
        public static final byte WhitelistDevices = 1;
        public static final byte Commands = 2;

        public static final byte Time = 5;
        public static final byte AndroidVersion = 6;
    }

    /**
     * Parses the server's reply to the scan report on a background thread. Stored asset passwords
     * are cleared first, then blocks are read until no bytes remain: whitelist entries are saved
     * as asset rows with passwords, command entries are written in one database transaction, and a
     * Time block sets androidDeviceTimeVerifiedOn. onPostExecute posts nextStep whatever the
     * result.
     */
    private class ParseDeviceList extends AsyncTask<String, String, Boolean> {

        private byte[] output = null;

        ParseDeviceList(byte[] output) {
            this.output = output;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Passwords are cleared before reading so only devices in this whitelist keep one
                // for secure sync.
                SqLiteAssetModel.clearPasswords(UploadDataService.this);

                BinaryReader reader = new BinaryReader(output);
                MyBugfender.Log.d(TAG, "ParseDeviceList Record available = " + reader.available());
                while (reader.available() > 0) {
                    int numMac;
                    int numCmd;

                    int messageType = reader.read();
                    switch (messageType) {
                        case HarborResponseTypes.WhitelistDevices:
                            // Whitelist block: 1-byte count, then per entry a 6-byte MAC as hex,
                            // three big-endian 32-bit ids of which the third is stored as asset
                            // id, and a password read with readByteSizedString.
                            numMac = reader.read();
                            for (int index = 0; index < numMac; index++) {
                                // Mac address
                                SqLiteAssetModel sqLiteAssetModel = new SqLiteAssetModel();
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
                        case HarborResponseTypes.Commands:
                            // Commands block: 16-bit count from readWord, then per command a
                            // 32-bit server id, a 6-byte MAC, a 1-byte length and that many
                            // command bytes.
                            numCmd = reader.readWord();

                            SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(getApplicationContext());
                            db.beginTransaction();
                            try {

                                for (int index = 0; index < numCmd; index++) {
                                    SqLiteDeviceCommand command = new SqLiteDeviceCommand();
                                    int smartDeviceCommandId = reader.readInt32BE();
                                    // A row already holding this server id keeps its local id, so
                                    // the save targets that row instead of adding another.
                                    List<SqLiteDeviceCommand> list = command.load(getApplicationContext(), " SmartDeviceCommandId = ?", new String[]{Integer.toString(smartDeviceCommandId)});
                                    SqLiteDeviceCommand devicecommand = null;
                                    if (list.size() > 0) devicecommand = list.get(0);
                                    long commandId = 0, ExecutedAt = 0;
                                    if (devicecommand != null) commandId = devicecommand.getId();
                                    if (devicecommand != null)
                                        ExecutedAt = devicecommand.getExecutedAt();
                                    // Both branches and the new-row case read the same fields in
                                    // the same order; ExecutedAt is set to 0 only when the stored
                                    // row had none.
                                    if (devicecommand != null) {

                                        if (ExecutedAt > 0) {
                                            command.setSmartDeviceCommandId(smartDeviceCommandId);
                                            command.setMacAddress(reader.readHex(6));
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
                                // The transaction commits only when every command in the block was
                                // read; an exception rolls back this block and reading continues
                                // with the next byte.
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }

                            break;
                        case HarborResponseTypes.Time:
                            // Example: a server time 5 minutes off the local clock is within
                            // 600000 ms and kept, 15 minutes off gives 0.
                            long time = reader.readLong();
                            long diff = Math.abs(System.currentTimeMillis() - time);
                            // Time is accepted as verified if it is within 10 minutes
                            if (diff < (1000 * 60 * 10)) {
                                androidDeviceTimeVerifiedOn = time;
                            } else {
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
            // Cleared so the next reply can be parsed; nextStep follows even when parsing failed.
            parseDeviceList = null;
            mHandler.post(nextStep);

        }
    }
}
