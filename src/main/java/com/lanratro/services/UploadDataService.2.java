package com.lanratro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.bugfender.MyBugfender;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lanratro.common.AppInfoUtils;
import com.lanratro.main.LanratroApplication;
import com.lanratro.virtualhub.Common;
import com.torneren.rsaencryption.RSACipher;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;
import com.zendeto.configuration.UrlPrefixUtils;
import galvoRix.BluetoothLeScanner;
import galvoRix.BluetoothUtils;
import galvoRix.ScannerCallback;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import galvoRix.SmartDeviceType;
import galvoRix.SmartDeviceUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * Background service that drives device configuration steps, the service lifecycle
 * and Bluetooth connection handling.
 */
public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback {


    private static final String TAG = UploadDataService.class.getCanonicalName();
    private Calendar lastActivity = null;
    private int defaultCommandTimeout = 6000;
    private Boolean running = false;
    private Handler mHandler;
    private SmartDeviceManager connectionManager = null;
    private int commandId = 0;
    private int smartDeviceCommandId = 0;
    private int deviceCommandId = 0;
    private BluetoothLeScanner mScanner;
    private SPreferences mSPreferences;
    private String hubMacAddress = null;
    private byte[] hubMacAddressHex;
    private RSACipher rsaCipher;
    private String version = null;
    private boolean allowUnsecureSync = true;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private boolean isDeviceConfigurationRunning = false;
    private boolean standByCommandExecuted = false;
    private boolean takePictureCommandExecuted = false;
    private String latestStandByValue = "";
    private String latestTakePictureValue = "";
    private ProcessStepForDeviceConfiguration currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
    /**
     * Advances the configuration state machine one step per call. Transitions come from this
     * switch, not from enum order. The path is start, eventCount, readConfigurationParameter,
     * readCameraSettings, then camera2 and gyroscope (SV devices only), then readDeviceTime.
     * Beacons continue through the Eddystone reads; every other device goes to idle. Any step
     * other than idle posts the executor.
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
                    // A device whose name contains "SV" also reads camera2 and gyroscope data. A
                    // null name skips both reads.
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

                    // Any device type not listed keeps 0 here, so the firmware comparison passes
                    // for it whenever the firmware number is not negative.
                    float minFirmware = 0;
                    if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartTag) {
                        minFirmware = 2.65F;
                    } else if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartVision) {
                        minFirmware = 1.77F;
                    } else if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SecondGenerationSmartTag) {
                        minFirmware = 0.01F;
                    }

                    // isBeacon is true only when the type is SmartBeacon, and the two inequality
                    // checks cannot change that result. A SmartBeacon never sets minFirmware, so
                    // it stays 0 and the Eddystone reads run whenever the firmware number is not
                    // negative.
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

            // The run finishes here. This removes the pending executor, clears the running flag,
            // saves two command records, resets the stand-by and picture state, and then requests
            // device data.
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
                // This second record uses the same ids as the first. It differs only in the
                // boolean passed to getStandByAndTakePictureStatusData.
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

                // Reset so that the next configuration run does not report stand-by or picture
                // results from this run.
                standByCommandExecuted = false;
                takePictureCommandExecuted = false;
                latestStandByValue = "";
                latestTakePictureValue = "";
                getDeviceData();
            } else {
                // Posted rather than called directly, so the command is sent on the handler's
                // looper after this runnable returns.
                mHandler.post(executeCurrentStepForDeviceConfiguration);
            }
        }
    };

    /**
     * Sends the command for the current step. start and idle have no case, so running the executor
     * in those states only updates lastActivity. All Eddystone reads share commandId 157 and
     * differ only in their two input bytes.
     */
    private Runnable executeCurrentStepForDeviceConfiguration = new Runnable() {
        @Override
        public void run() {
            lastActivity = Calendar.getInstance();
            // A new stream on each run keeps every input at exactly two bytes.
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
                    // This is the only configuration read sent with a non-zero timeout (200). The
                    // other reads pass 0.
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
                        // The UUID read waits 2000 ms after this step starts. The delayed runnable
                        // is anonymous, so
                        // removeCallbacks(executeCurrentStepForDeviceConfiguration) does not
                        // cancel it. Only removeCallbacksAndMessages(null) in onDestroy clears it.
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
     * Steps are listed in their normal order, but the transitions in
     * nextStepForDeviceConfiguration decide the actual sequence and may skip entries.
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

    private ProcessStep currentStep = ProcessStep.idle;

    /**
     * The service starts in idle (see onCreate).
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

    private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        // Unsecure sync is allowed only when QA mode is off.
        allowUnsecureSync = !mSPreferences.getQAMode(getApplicationContext());

        // Replaces the process-wide default handler, so it applies to every thread, not only this
        // service. It logs the error and then delegates to the previous handler. If there was no
        // previous handler, the process exits with status 2.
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


        // Bound to the main looper, so every posted runnable runs on the main thread, one at a
        // time, alongside the service callbacks.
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

        hubMacAddress = Common.getVHMacAddress(this);
        MyBugfender.Log.d(TAG, "hubMacAddress " + hubMacAddress);
        // If the hub address cannot be parsed, an empty array is used instead, so hubMacAddressHex
        // is never null after onCreate.
        try {
            hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            hubMacAddressHex = new byte[0];
        }

        // version stays null if the lookup throws.
        try {
            version = AppInfoUtils.getAppVersion(this);
            MyBugfender.Log.d(TAG, "App Version => " + version);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, "Version name not found", ex);
        }

        sendUpdate("Service initialized", true, "onCreate");

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is acquired in
        // onStartCommand and released in onDestroy or on a start request that does not run the
        // service.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");


        LocalBroadcastManager.getInstance(this).registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());



        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 0, locationListener);
    }


    /**
     * Converts minutes to milliseconds, e.g. 15 becomes 15 * 60 * 1000 = 900000. With int
     * arithmetic, values above 35791 minutes exceed Integer.MAX_VALUE.
     */
    private Integer getServiceFrequency() {
        return mSPreferences.getServiceFrequency(getApplicationContext()) * 60 * 1000;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String deviceCode = mSPreferences.getPrefixUserName(getApplicationContext());
        UrlPrefixUtils.getValidPrefixIndex(deviceCode);

        // running prevents a second start while the service is already active. Start requests that
        // do not run the service release the wake lock instead.
        if (mSPreferences.getRunAsService(getApplicationContext()) && !running) {
            wakeLock.acquire();
            running = true;
            sendUpdate("Service scheduled", true, "onStartCommand");
            // run() executes synchronously on the calling (main) thread; it does not start a new
            // thread.
            startThread.run();
        } else {
            try {
                // Releasing a wake lock that is not held throws a RuntimeException, which is why
                // this is wrapped.
                wakeLock.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // then null, and this method does not read it.
        return START_STICKY;
    }

    /**
     * Shutdown order: release the wake lock, stop scanning, disconnect and close the manager, then
     * drop all handler callbacks. If any earlier step throws, the outer catch skips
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
            running = false;
            mScanner.stopScan();
            if(connectionManager != null){
                connectionManager.disconnect(TAG + "onDestroy()");
                connectionManager.onDestroy();
                connectionManager.close();
                // Once the manager is null, disconnect() falls back to calling onDisconnect(null)
                // directly.
                connectionManager = null;
            }

            if(mHandler != null){
                // A null token removes every pending runnable and message, including the delayed
                // UUID read and the configuration steps.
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
     * Sfield is only logged. The clock is always set from the current UTC time.
     */
    private void setDeviceTime(String Sfield) {
        MyBugfender.Log.e(TAG, "setDeviceTime: " + Sfield);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(SmartDeviceUtils.getCurrentTimeUtc());

            sendUpdate("Setting clock", true, "setDeviceTime");
            // Uses defaultCommandTimeout (6000 ms), unlike the configuration reads.
            executeCommand(Commands.SET_REAL_TIME_CLOCK, stream.toByteArray(), defaultCommandTimeout);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }


    private void disconnect(String callFrom) {
        MyBugfender.Log.d(TAG, "disconnect: "+callFrom);
        try {
            // Cancels any pending command timeout before disconnecting, so it cannot fire
            // afterward.
            mHandler.removeCallbacks(cancelCommand);

            sendUpdate("Disconnecting..", true, "disconnect");

            if (connectionManager != null) {
                connectionManager.disconnect(TAG + " disconnect");
            } else {
                // With no manager there is no connection to close, so the disconnect callback is
                // triggered locally with a null argument.
                onDisconnect(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Boolean isBluetoothOn() {

        // isBluetoothOn is only checked when Bluetooth LE is supported.
        return BluetoothUtils.isBluetoothLeSupported(getApplicationContext()) && BluetoothUtils.isBluetoothOn((getApplicationContext()));
    }

}
