package com.lanratro.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanratro.common.Utils;
import com.lanratro.dbhelper.DBHelper;
import com.lanratro.enums.PasswordError;
import com.lanratro.enums.PasswordType;
import com.lanratro.eventpaser.EventDataParser;
import com.lanratro.eventpaser.HubEventParser;
import com.lanratro.main.EventDataActivity;
import com.lanratro.main.HubEventDetailActivity;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.model.CharacteristicsModel;
import com.lanratro.model.EddystoneModel;
import com.lanratro.model.EddystoneRequestModel;
import com.lanratro.model.EddystoneTLMModel;
import com.lanratro.model.EddystoneUIDModel;
import com.lanratro.model.EddystoneURLModel;
import com.lanratro.model.EmdModel;
import com.lanratro.model.IBeaconModel;
import com.lanratro.model.OperationModel;
import com.lanratro.model.SavedEventModel;
import com.lanratro.model.SavedHubEventModel;
import com.lanratro.model.WriteParamaterValueModel;
import com.zendeto.androidlelibrary.BinaryReader;

import galvoRix.BleConnectionCompat;
import galvoRix.BluetoothUtils;
import galvoRix.SmartDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One instance serves one device. run() is the body of the connect thread that startThread
 * creates, and the Activity passed in is used for system services, broadcasts, toasts and the
 * password lookups in Utils.
 */
public class BluetoothDeviceActor implements Runnable {
    /**
     * Command names are matched case-insensitively against commandname and BDACommand.commandName
     * everywhere except READ_EVENT_COUNT, which parseData compares with equals. The same strings
     * are handed to the BDACommand constructor, which supplies the operation lists that
     * processCommand consumes.
     */
    private static final String PROVIDE_PASSWORD = "Provide Password";
    private static final String PROVIDE_MULTIPLE_PASSWORD = "Provide Multiple Password";
    private static final String SET_DATE_TIME = "Set Date Time";
    private static final String GET_DATE_TIME = "Get Date Time";
    private static final String GET_SENSOR_SETTING = "Get Sensor Setting";
    private static final String GET_TEST_CYCLE = "Get Test Cycle";
    private static final String DFU = "DFU";
    private static final String GET_DOOR_STATUS = "GetDoorStatus";
    public static final String READ_EVENT_COUNT = "Read Event Count";
    public static final String READ_ALL_HUB_EVENT = "Read All Hub Event";
    private static final String SET_SENSOR_INTERVAL = "Set Sensor Interval";
    private static final String READ_ALL_EVENT_DATA = "Read All Event Data";
    public static final String READ_AVAILABLE_UNREAD_EVENT_DATA = "Read Available Unread Event Data";
    private static final String PUT_IN_DEEP_SLEEP = "Set Deep Sleep Enable/Disable";
    private static final String DIAGNOSTIC = "Diagnostic";
    private static final String DIAGNOSTIC_COMPRESSOR = "DiagnosticCompressor";
    private static final String DIAGNOSTIC_EVAPORTER = "DiagnosticEvaporter";
    private static final String DIAGNOSTIC_HEATER = "DiagnosticHeater";
    private static final String DIAGNOSTIC_LIGHT = "DiagnosticLight";
    private static final String DIAGNOSTIC_DISPLAY = "DiagnosticDisplay";
    private static final String RESET_DEVICE = "Reset Device";
    private static final String FACTORY_RESET_DEVICE = "Factory Reset Device";
    private static final String SET_SENSOR_THRESOLD = "Set Sensor Thresold";
    private static final String SET_ADVERTISMENT_INTERVAL = "Set Advertisment Interval";
    private static final String SET_STANBY_ON_OFF = "Set Stanby ON/OFF";
    public static final String READ_ALL_EMD_PARAMETERS = "ReadAllEMDParameters";
    public static final String READ_EDDYSTONE_CONF = "read_eddystone_conf";
    private static final String SET_iBEACON_CONFIGURATION = "Set Ibeacon Configuration";
    public static final String READ_GLOBAL_TX_POWER = "Global Power Tx";
    public static final String SET_GLOBAL_POWER_TX = "Set Global Tx power of device";
    /**
     * Static, so one value is shared by every actor. parseData sets it on a DFU reply from device
     * type 1, and the int-valued broadcastUpdate adds it as an extra to each broadcast it sends;
     * it is not cleared in this class.
     */
    public static boolean isDFUCommand;
    private Thread thread;
    /**
     * Both limits are 20 seconds: disconnectTimeout retries a connect that has not reached the
     * connected state by then, and bleDiscoverServicesTimeout closes the session when service
     * discovery gives no answer.
     */
    private long disconnectTimeOutValue = 20 * 1000;
    private long bleDiscoverServicesTimeOutValue = 20 * 1000;

    /**
     * mConnectionState only takes these three values. Reconnect and disconnectTimeout act only
     * while it is not STATE_CONNECTED, which is how they tell a failed attempt from a live link.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Connection status that onConnectionStateChange handles as a final disconnect, with no retry.
     */
    private static final int CONNECTED_AND_DISCONNECTED = 19;
    /**
     * ReconnectAttempts counts retries since connectDevice reset it, and is pushed to MAX_ATTEMPTS
     * once a link comes up so that a later drop closes instead of retrying. ReconnectAttemptsCount
     * grows with each retry, is only reset in connectDevice, and is read to log the final failure.
     */
    private static final int MAX_ATTEMPTS = 2;
    private int ReconnectAttempts = 0;
    private int ReconnectAttemptsCount = 0;

    /**
     * Every broadcast, toast and resource string goes through this activity; setContext can
     * replace it, and later broadcasts then use the new one.
     */
    private Activity mContext;
    /**
     * Replaced by each connect and set to null by close(); the send paths check it for null before
     * writing.
     */
    public BluetoothGatt mBluetoothGatt;
    private int mConnectionState = STATE_DISCONNECTED;
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Variable declaration for BLE Device
     */
    private DBHelper dbhelper;
    /**
     * Address used for each retry in Reconnect, for rebuilding mDevice in checkAndPerformCommand
     * and as the key for the stored single and group passwords in Utils.
     */
    private String deviceMacAddress;
    private BluetoothDevice mDevice;
    private BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }
    public BluetoothDevice getmDevice() {
        return this.mDevice;
    }
    private void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    /**
     * Set true when the link comes up and false by close, Reconnect and disconnectCallback.
     * checkAndPerformCommand sends only when this is true and mBluetoothGatt is set; otherwise it
     * starts a connect.
     */
    private boolean isConnected = false;

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Picks the reply handling in parseData (types 1 and 4), the extras of progress broadcasts
     * (types 1, 2 and 5), the group password count and the hub-only steps for DFU and date.
     */
    private byte deviceType;
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setContext(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Notification descriptors still to be enabled. The head is the write in flight;
     * onDescriptorWrite pops it and starts the next, because the GATT client accepts one operation
     * at a time.
     */
    private Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<>();
    /**
     * Only descriptors with this UUID are queued for enabling on each observable characteristic.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String TAG = BluetoothDeviceActor.class.getSimpleName();
    /**
     * The command in progress sits at index 0. performCommand only adds to an empty list, so it
     * never holds more than one command; a step finishing removes it, and
     * deviceIsReadyForCommunication drops it to make room for a new one.
     */
    private ArrayList<BDACommand> bdaCommandQueue;
    /**
     * Values for the current write command, read by makeRequestByte. Several chained calls pass
     * null or a fresh model, so only the cases reached by writes with a model may read it.
     */
    private WriteParamaterValueModel writeParamModel;
    /**
     * When true, some replies in parseData start the next command of a chain: date leads to sensor
     * settings, and each diagnostic step switches the next component. parseDeviceData clears it
     * for hub firmware at or below 1.03.
     */
    private boolean isReadNext = false;
    /**
     * Hub records, each the concatenation of three notifications; emptied when a new read starts.
     */
    private ArrayList<byte[]> arrListOfHubEventData = new ArrayList<>();
    /**
     * Raw saved-event records, one per notification, filled while isEventDataAvailable is set and
     * cleared when a new count reply arrives or close() runs.
     */
    public ArrayList<byte[]> arrListOfEventData = new ArrayList<>();
    /**
     * Bytes of the hub record being assembled; hubPacketCount counts its notifications up to 3 and
     * both are reset when the record is moved to arrListOfHubEventData.
     */
    private ByteArrayOutputStream hubEventByte = new ByteArrayOutputStream();
    private int hubPacketCount = 0;
    /**
     * Records expected in the current stream, from the count reply; zeroed when the stream
     * completes, when the timer ends it, or on close().
     */
    public int savedEventCount = 0;
    /**
     * Hub records expected, as the hub reported them in parseSavedEventResponseForHub.
     */
    private int savedEventCountForHub = 0;
    /**
     * While true, every notification is stored as an event record, ahead of all other reply
     * handling, including the status-byte checks.
     */
    public boolean isEventDataAvailable = false;
    private boolean isHubEventDataAvailable = false;
    /**
     * Only set when a hub (device type 4) reports firmware at or below 1.03, so it is either 0 or
     * such a version. It rides along in hub date broadcasts and gates the delayed DFU broadcast in
     * processCurrentModel.
     */
    private float hubFWVersion = 0.0f;
    private float firmwareVersion = 0.0f;
    private Timer eventDataTimer;
    private EventTimerTask eventTimerTask;
    private Context eventContext;
    private Context hubEventContext;
    /**
     * Ends a saved-event stream that stopped early. startEventTimer schedules it 4 s after the
     * latest record; when it runs it cancels itself and its Timer, so the 15 s period never
     * repeats, and hands the partial list to parseSavedEventDataList. Example: 10 records
     * expected, 7 received and then 4 s of silence gives a parsed list of 7. It runs on the
     * Timer's own thread.
     */
    class EventTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                isEventDataAvailable = false;
                if (eventDataTimer != null) {
                    eventDataTimer.cancel();
                }
                if (eventTimerTask != null) {
                    eventTimerTask.cancel();
                }
                isEventDataAvailable = false;
                savedEventCount = 0;
                if (arrListOfEventData != null && arrListOfEventData.size() > 0) {
                    parseSavedEventDataList(arrListOfEventData);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * The operation step taken last by processCommand. parseData copies its fields into each
     * EmdModel, and processEddystoneModel takes its service and characteristic UUIDs.
     */
    private OperationModel model = null;
    /**
     * Name of the command asked for last. It outlives connect cycles, which lets the password
     * reply re-issue it after a reconnect, and processEddystoneSetCommand sets it so the set reply
     * is routed to parseDataForEddystone.
     */
    private String commandname;
    /**
     * Expected number of EMD parameters, fetched from the database on the first
     * READ_ALL_EMD_PARAMETERS request and kept while non-zero; progress broadcasts are sent only
     * when it is positive.
     */
    private int totalEMDParameterCount = 0;
    /**
     * EmdModel results of the current parameter read, in reply order; cleared on a new read and
     * when the device reports the status bytes 0x02 or 0x03.
     */
    private ArrayList<EmdModel> emdParamlist = new ArrayList<>();
    /**
     * Built on the first Eddystone reply and kept for the life of the actor. Each reply fills part
     * of it, and parseEddystoneData broadcasts the whole accumulated model as JSON.
     */
    private EddystoneModel eddystoneModel = null;
    /**
     * Group password for groupPasswordIndex, fetched from Utils before each
     * PROVIDE_MULTIPLE_PASSWORD send; when it is empty, makeRequestByte returns null for that
     * step.
     */
    private String multiPassword = "";
    /**
     * Index of the group password being sent; reset to -1 on connection timeouts and to 0 when
     * every group password has been accepted.
     */
    private int groupPasswordIndex = 0;
    /**
     * How many group passwords must be accepted before ACTION_PROVIDE_MULTIPLE_PASSWORD is
     * broadcast; fixed in the constructor from deviceType.
     */
    private int groupPasswordCount;

    /**
     * groupPasswordCount is four group passwords for device type 4 and five for any other type.
     * mHandler is bound to the main looper, so all timeouts and delayed steps run on the main
     * thread.
     */
    public BluetoothDeviceActor(Activity context, BluetoothDevice mDevice, byte deviceType) {
        this.mContext = context;
        // The adapter taken here is replaced by initialize() before each connect attempt.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();
        LanratroApplication mLanratroApplication = LanratroApplication.get();
        this.bdaCommandQueue = new ArrayList<>();
        this.dbhelper = mLanratroApplication.getDbhelper();
        this.mDevice = mDevice;
        this.deviceType = deviceType;
        MyBugfender.Log.d(TAG, "BluetoothDeviceActor: deviceType => " + this.deviceType);
        mHandler = new Handler(Looper.getMainLooper());
        groupPasswordCount = this.deviceType != 4 ? 5 : 4;
    }

    /**
     * Refreshes mBluetoothAdapter through BluetoothUtils and reports whether one was found. On
     * null it asks a second time but returns false whatever that gives, so the field can be set
     * while the result is false; connect ignores the result and checks the field itself.
     */
    private boolean initialize() {
        try {
            mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(mContext,true);
            if (mBluetoothAdapter == null) {
                MyBugfender.Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(mContext,true);
                return false;
            }
            return true;
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return false;
    }

    /**
     * Armed in onConnectionStateChange just before discoverServices is called and removed in
     * onServicesDiscovered. If it runs, the group password index is set to -1 and close() ends the
     * session with a disconnected broadcast.
     */
    private Runnable bleDiscoverServicesTimeout = new Runnable() {
        @Override
        public void run() {
            groupPasswordIndex = -1;
            MyBugfender.Log.e(TAG, "bleDiscoverServicesTimeout: Connection Failed");
            close();
        }
    };

    /**
     * Starts a fresh connect on a new thread. Used by checkAndPerformCommand when the link is
     * down; the command that caused it is not queued here.
     */
    private void connectedDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
        setDeviceMacAddress(mDevice.getAddress());
        startThread();
    }

    /**
     * Body of the thread from startThread; the connect work runs off the caller's thread.
     */
    @Override
    public void run() {
        connectDevice(mDevice);
    }

    /**
     * Each call creates and starts a new thread running run().
     */
    private void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * The field is cleared before interrupting so a later startThread builds a new thread. Called
     * when the link comes up and in close().
     */
    private void stopThread() {
        if (thread != null) {
            Thread th = thread;
            thread = null;
            th.interrupt();
        }
    }

    /**
     * Runs disconnectTimeOutValue after connect starts an attempt. If the link is still not up,
     * the group password index is set to -1 and Reconnect retries or closes; if it is up, it only
     * marks the retries as used up.
     */
    private Runnable disconnectTimeout = new Runnable() {

        @Override
        public void run() {
            MyBugfender.Log.d(TAG, "BLE Disconnect Timeout.");
            if (mConnectionState != STATE_CONNECTED) {
                groupPasswordIndex = -1;
                Reconnect(mBluetoothGatt);
            } else {
                ReconnectAttempts = MAX_ATTEMPTS;
            }
        }
    };

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Three paths: status 19 ends the session without retry, any other failure status retries
        // only when the new state is disconnected, and success either starts service discovery or,
        // on disconnect, goes to Reconnect. Each path cancels disconnectTimeout by posting the
        // removal to the main handler, so it runs after the post in connect that armed the timeout
        // even when this callback arrives first.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            MyBugfender.Log.e(TAG, "onConnectionStateChange: time => " + System.currentTimeMillis() + " status => " + status + " newState => " + newState);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                switch (status) {
                    // This status is taken as a disconnect that needs no retry. State is cleared,
                    // the timeout removed and retries stopped through disconnectCallback. The GATT
                    // client is closed here without calling close().
                    case CONNECTED_AND_DISCONNECTED:
                        mConnectionState = STATE_DISCONNECTED;
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.removeCallbacks(disconnectTimeout);
                                }
                            });

                        }
                        MyBugfender.Log.d(TAG, "Status => 19 Disconnected Automatically");
                        gatt.close();
                        disconnectCallback();
                        break;
                    default:
                        MyBugfender.Log.e(TAG, "onConnectionStateChange case default: STATE_DISCONNECTED status => " + status + " newState => " + newState);
                        // A failure status with any state other than disconnected is only logged,
                        // with no state change.
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            mConnectionState = STATE_DISCONNECTED;
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.removeCallbacks(disconnectTimeout);
                                    }
                                });
                            }
                            Reconnect(gatt);
                        }
                        break;
                }
            } else {
                try {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        MyBugfender.Log.d(TAG, "Connect from GATT server => " + status);
                        // The connect thread has nothing left to do once the link is up, so it is
                        // stopped here.
                        setConnected(true);
                        stopThread();

                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.removeCallbacks(disconnectTimeout);
                                }
                            });

                        }
                        // Retries are spent as soon as the link is up, so a later disconnect makes
                        // Reconnect go straight to close().
                        ReconnectAttempts = MAX_ATTEMPTS;
                        mConnectionState = STATE_CONNECTED;
                        MyBugfender.Log.e(TAG, "Attempting to start service discovery");
                        // Service discovery starts 600 ms after the connection, on the main
                        // handler, with its own 20 s timeout armed first. If close() has cleared
                        // mBluetoothGatt in the meantime, nothing is started.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothGatt != null) {
                                    if (mHandler != null) {
                                        mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                                        mHandler.postDelayed(bleDiscoverServicesTimeout, bleDiscoverServicesTimeOutValue);
                                    }

                                    boolean discSrvReq = mBluetoothGatt.discoverServices();
                                    MyBugfender.Log.d(TAG, "DiscoverServices Status => " + discSrvReq);
                                }
                            }
                        }, 600);

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mConnectionState = STATE_DISCONNECTED;
                        MyBugfender.Log.e(TAG, "onConnectionStateChange: newState => " + newState + " ReconnectAttempts => " + ReconnectAttempts);
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.removeCallbacks(disconnectTimeout);
                                }
                            });
                        }
                        Reconnect(gatt);
                    }
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        }

        // The status is not checked; whatever service list the GATT object holds is passed to
        // discoverServices, which also cancels the discovery timeout path by moving on.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            MyBugfender.Log.d(TAG, "onServicesDiscovered => " + status);
            try {
                mHandler.removeCallbacks(bleDiscoverServicesTimeout);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }

            discoverServices(gatt.getServices());
        }

        // A read step advances here: while the head command has steps left the next one is sent,
        // otherwise the command is removed. The value read is not passed to parseData on this
        // path.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            MyBugfender.Log.d(TAG, "onCharacteristicRead called");
            BDACommand bdaCommand = null;
            if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                bdaCommand = bdaCommandQueue.get(0);
            }

            if (bdaCommand != null) {
                if (bdaCommand.operationSequenceList != null && bdaCommand.operationSequenceList.size() > 0) {
                    processCommand(bdaCommand);
                } else {
                    bdaCommandQueue.remove(0);
                }
            }
        }

        // Writes do not advance the sequence; the next step waits for the device's notification in
        // onCharacteristicChanged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Handles every notification in a fixed order: group password failure, saved-event stream,
        // hub-event stream, the status bytes 0x02 and 0x03, the set reply for
        // SET_iBEACON_CONFIGURATION, Eddystone reads, and finally the operation sequence of the
        // head command. The two stream checks come before the status-byte checks, so a record
        // starting with 0x02 or 0x03 is still stored as a record.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            BDACommand bdaCommand = null;
            if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                bdaCommand = bdaCommandQueue.get(0);
            }

            byte[] bytes;
            if (characteristic.getValue() != null) {
                bytes = characteristic.getValue();
                MyBugfender.Log.d(TAG, "onCharacteristicChanged command name => " + commandname + " Response => " + Utils.byteArrayToHex(bytes));
                // A group password reply that starts with 0x00 carries the error code in byte 1,
                // for example 00 03 sends the authorization failure message. Both stream flags are
                // cleared so packets that follow are not taken as event records.
                if (bdaCommand != null && bdaCommand.commandName.equalsIgnoreCase(PROVIDE_MULTIPLE_PASSWORD) && bytes.length > 1 && bytes[0] == 0x00) {
                    showPasswordFailedAction(bytes[1]);
                    isEventDataAvailable = false;
                    isHubEventDataAvailable = false;
                    return;
                }

                // While saved events are streaming, one notification is one record. Each packet
                // restarts the 4 s inactivity timer, and the read ends either when savedEventCount
                // records have arrived or when the timer fires. The list is emptied when a new
                // read starts and by close().
                if (isEventDataAvailable) {
                    stopEventimer();
                    startEventTimer();
                    arrListOfEventData.add(characteristic.getValue());
                    // eventContext must be an EventDataActivity for this cast;
                    // EventDataActivity.MAX is set to the expected count on every packet before
                    // the progress update.
                    if (eventContext != null && savedEventCount > 0) {
                        EventDataActivity.MAX = savedEventCount;
                        EventDataActivity activity;
                        if (arrListOfEventData != null) {
                            activity = (EventDataActivity) eventContext;
                            if (activity != null) {
                                activity.updateProgress(arrListOfEventData.size(), savedEventCount);
                            }
                        }
                    }

                    // Example: with savedEventCount 3, the third packet makes the size 3, so the
                    // timer is stopped before parsing and EventTimerTask cannot parse the same
                    // list again. The list itself is kept until the next count reply or close().
                    if (arrListOfEventData != null && arrListOfEventData.size() == savedEventCount) {
                        stopEventimer();
                        isEventDataAvailable = false;
                        savedEventCount = 0;
                        parseSavedEventDataList(arrListOfEventData);
                    }
                    return;
                }

                if (isHubEventDataAvailable) {
                    // Three notifications make one hub record. The buffer is flushed as soon as
                    // the third packet is in, and the read ends when the list holds the
                    // reported count.
                    try {
                        hubPacketCount++;
                        hubEventByte.write(characteristic.getValue());
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, ex);
                    }
                    // Example: savedEventCountForHub 2 takes six notifications; packets 3 and 6
                    // each close a record, and after the sixth the list size reaches 2 and the
                    // records are parsed. The size check below runs on every packet but can only
                    // match after a record is added.
                    if (hubPacketCount == 3) {
                        arrListOfHubEventData.add(hubEventByte.toByteArray());
                        hubEventByte.reset();
                        hubPacketCount = 0;
                        // hubEventContext must be a HubEventDetailActivity for this cast.
                        if (hubEventContext != null && (savedEventCountForHub > 0 && arrListOfHubEventData != null)) {
                            HubEventDetailActivity activity = (HubEventDetailActivity) hubEventContext;
                            if (activity != null) {
                                activity.updateProgress(arrListOfHubEventData.size(), savedEventCountForHub);
                            }
                        }
                    }
                    if (arrListOfHubEventData != null && arrListOfHubEventData.size() == savedEventCountForHub) {
                        isHubEventDataAvailable = false;
                        savedEventCountForHub = 0;
                        parseHubEventDataList(arrListOfHubEventData);
                    }
                    return;
                }

                // Outside the streams, a first byte of 0x02 or 0x03 ends the head command whatever
                // it is, empties any partial EMD list and broadcasts the matching state instead of
                // parsing the reply.
                if (bytes != null && bytes.length > 0 && bytes[0] == 0x02) {
                    if (emdParamlist != null && emdParamlist.size() > 0) {
                        emdParamlist.clear();
                    }
                    if (bdaCommandQueue.size() > 0) {
                        bdaCommandQueue.remove(0);
                    }
                    broadcastUpdateForString("com.lanratro.common.ACTION_EMD_NOT_ATTACHED", "");
                    return;
                }

                if (bytes != null && bytes.length > 0 && bytes[0] == 0x03) {
                    if (emdParamlist != null && emdParamlist.size() > 0) {
                        emdParamlist.clear();
                    }
                    if (bdaCommandQueue.size() > 0) {
                        bdaCommandQueue.remove(0);
                    }
                    broadcastUpdateForString("com.lanratro.common.ACTION_EMD_IN_DIAGNOSTICMODE", "");
                    return;
                }

                // processEddystoneSetCommand sets commandname, so its reply arrives here; a first
                // byte of 0x01 is reported as success and anything else as failure. The command
                // queue is not touched on this path.
                if (commandname.equalsIgnoreCase(SET_iBEACON_CONFIGURATION)) {
                    parseDataForEddystone(bytes != null && bytes.length > 0 && bytes[0] == 0x01);
                    return;
                }

                // While Eddystone requests remain, each reply is parsed and the next request is
                // written 100 ms later. The reply to the last request removes the command before
                // parsing, which leaves the queue free for the next command.
                if (bdaCommand != null && !TextUtils.isEmpty(bdaCommand.commandName) && bdaCommand.commandName.equalsIgnoreCase(READ_EDDYSTONE_CONF)) {
                    if (bdaCommand.eddystoneOperationList != null && bdaCommand.eddystoneOperationList.size() > 0) {
                        parseData(bdaCommand, characteristic.getValue());
                        final BDACommand finalBdacommand = bdaCommand;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processCommand(finalBdacommand);
                            }
                        }, 100);
                    } else {
                        if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                            if (bdaCommandQueue.size() > 0) {
                                bdaCommandQueue.remove(0);
                            }
                        }
                        parseData(bdaCommand, characteristic.getValue());
                    }
                    return;
                }

                // With steps left, the reply is parsed while the command is still at the head and
                // the next step is sent. After the last step, the command is removed before
                // parsing, so a follow-up command started inside parseData finds the empty queue
                // that performCommand needs. With an empty queue, parseData receives null and does
                // nothing.
                if (bdaCommand != null && bdaCommand.operationSequenceList != null && bdaCommand.operationSequenceList.size() > 0) {
                    parseData(bdaCommand, characteristic.getValue());
                    processCommand(bdaCommand);
                } else {
                    if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                        if (bdaCommandQueue.size() > 0) {
                            bdaCommandQueue.remove(0);
                        }
                    }
                    parseData(bdaCommand, characteristic.getValue());
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // The status of each descriptor write is not checked. When the queue drains, the actor is
        // registered with Utils, the connected broadcast goes out, and the first password is sent
        // 100 ms later.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            descriptorWriteQueue.remove();  //pop the item that we just finishing writing
            //if there is more to write, do it!
            if (descriptorWriteQueue.size() > 0)
                writeGattDescriptor(descriptorWriteQueue.element());
            else {
                Utils.setBDA(BluetoothDeviceActor.this);
                broadcastUpdate("com.lanratro.common.ACTION_DEVICE_CONNECTED", 0);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndPerformCommand(PROVIDE_PASSWORD, null);
                    }
                }, 100);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }
    };

    /**
     * Does nothing while the state is STATE_CONNECTED. Otherwise it marks the link down and, on
     * the main thread, either starts another connect to deviceMacAddress or closes. Example: after
     * connectDevice sets ReconnectAttempts to 0, two failed attempts give two retries (counter 1,
     * then 2) and a third reaches close(); once a link has come up the counter is already 2, so
     * the next drop closes at once.
     */
    private synchronized void Reconnect(BluetoothGatt gatt) {
        MyBugfender.Log.e(TAG, "Reconnect => " + ReconnectAttempts + " MAX_ATTEMPTS => " + MAX_ATTEMPTS + " mConnectionState => " + mConnectionState);
        if (mConnectionState != STATE_CONNECTED) {
            mConnectionState = STATE_DISCONNECTED;
            MyBugfender.Log.d(TAG, "Reconnect Disconnected from GATT server.");
            isConnected = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ReconnectAttempts < MAX_ATTEMPTS) {
                        ReconnectAttemptsCount = ReconnectAttemptsCount + 1;
                        ReconnectAttempts++;
                        if (deviceMacAddress != null) {
                            MyBugfender.Log.d(TAG, "Connection Retry " + ReconnectAttempts + " Time");
                            mConnectionState = STATE_CONNECTING;
                            MyBugfender.Log.d(TAG, "Connect ReconnectAttempts => " + ReconnectAttempts);
                            BluetoothDeviceActor.this.connect(deviceMacAddress);
                        } else
                            close();
                    } else {
                        if (ReconnectAttemptsCount >= MAX_ATTEMPTS) {
                            MyBugfender.Log.d(TAG, "Reconnect Connection Failed");
                        }
                        close();
                    }
                }
            });
        }
    }

    /**
     * Runs on the connect thread. Both retry counters are reset so a fresh request gets the full
     * MAX_ATTEMPTS retries; an initialize failure is only logged, since connect checks the adapter
     * again.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }

        if (!initialize()) {
            MyBugfender.Log.e(TAG, "Unable to initialize Bluetooth");
        }
        this.mDevice = device;
        setDeviceMacAddress(mDevice.getAddress());
        ReconnectAttemptsCount = 0;
        ReconnectAttempts = 0;
        connect(device.getAddress());
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    private boolean connect(final String address) {
        // Used for the first attempt and for each retry from Reconnect. Each failure path calls
        // close(), which broadcasts a disconnect, and returns false.
        try {
            initialize();

            MyBugfender.Log.e(TAG, "connect:bool address => " + address);
            MyBugfender.Log.d(TAG, "connect: mBluetoothAdapter => " + (mBluetoothAdapter == null));

            if (mBluetoothAdapter == null || address == null) {
                MyBugfender.Log.d(TAG, "BluetoothAdapter not initialized or unspecified address. Connection Failed");
                close();
                return false;
            }

            // Close any previous connection before creating a new one.
            if (mBluetoothGatt != null) {
                // The previous client is closed first so only one client at a time reports to
                // mGattCallback.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }

            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                MyBugfender.Log.e(TAG, "Device not found.  Unable to connect Connection Failed.");
                close();
                return false;
            }
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            BleConnectionCompat bleConnectionCompat = new BleConnectionCompat(mContext);
            mBluetoothGatt = bleConnectionCompat.connectGatt(device, false, mGattCallback);
            MyBugfender.Log.e(TAG, "Trying to create a new connection.");
            deviceMacAddress = address;
            mConnectionState = STATE_CONNECTING;

            // The 20 s disconnectTimeout is re-armed from the main thread; removing it first keeps
            // a single pending copy across retries.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(disconnectTimeout);
                        mHandler.postDelayed(disconnectTimeout, disconnectTimeOutValue);
                    }
                });

            }
            return true;
        } catch (Exception ex) {
            mConnectionState = STATE_DISCONNECTED;
            MyBugfender.Log.e(TAG, ex);
            close();
            return false;
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public synchronized void disconnect(boolean isConnectInCrono) {
        // The result of the disconnect arrives in onConnectionStateChange, which goes to
        // Reconnect; once retries are spent that ends in close(). The GATT client is kept until
        // then.
        MyBugfender.Log.d(TAG, "disconnect()");
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        try {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(disconnectTimeout);
                    }
                });
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public synchronized void close() {
        // Each step checks for null and catches its own exception, so one failure does not stop
        // the later steps or the disconnected broadcast. Saved-event state is cleared here; hub
        // records are only stopped through their flag and keep their list.
        isConnected = false;
        MyBugfender.Log.d(TAG, "close()");
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(disconnectTimeout);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, "close mHandler " + ex);
        }

        try {
            stopThread();
            setConnected(false);
            isEventDataAvailable = false;
            isHubEventDataAvailable = false;
            savedEventCount = 0;
            if (arrListOfEventData != null && arrListOfEventData.size() > 0) {
                arrListOfEventData.clear();
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        MyBugfender.Log.d(TAG, "Before Action Disconnected !");

        broadcastUpdate("com.lanratro.common.ACTION_DEVICE_DISCONNECTED", 0);
    }

    /**
     * Used for status 19: like close() it reports the disconnect and spends the retries, but
     * mBluetoothGatt, the thread and the event data are left as they are.
     */
    private synchronized void disconnectCallback() {
        isConnected = false;
        ReconnectAttempts = MAX_ATTEMPTS;

        mConnectionState = STATE_DISCONNECTED;
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(disconnectTimeout);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        try {
            broadcastUpdate("com.lanratro.common.ACTION_DEVICE_DISCONNECTED", 0);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Reports the set result of a beacon configuration write as a boolean extra.
     */
    private void parseDataForEddystone(boolean isActionComplete) {
        broadcastSetEddystoneUpdate("com.lanratro.common.ACTION_BEACON_FRAME_TYPE", isActionComplete);
    }

    /**
     * Error codes 0x01 to 0x05 map to PasswordError messages; any other code still sends the
     * failed broadcast, with an empty message.
     */
    private void showPasswordFailedAction(byte errorCode) {
        String message = "";
        switch (errorCode) {
            case 0x01:
                message = PasswordError.INVALID_PASSWORD.getErrorMessage();
                break;
            case 0x02:
                message = PasswordError.INVALID_LEVEL.getErrorMessage();
                break;
            case 0x03:
                message = PasswordError.AUTHORIZATION_FAIL.getErrorMessage();
                break;
            case 0x04:
                message = PasswordError.INVALID_COMMAND.getErrorMessage();
                break;
            case 0x05:
                message = PasswordError.INVALID_COMMAND_SQN_NUM.getErrorMessage();
                break;
            default:
                break;
        }

        broadcastUpdate("com.lanratro.common.ACTION_MULTIPLE_PASSWORD_FAILED", message);
    }

    /**
     * Enables notifications for the characteristics that the database lists for a known service
     * and marks as observable (isObservable() == 1). Services not in the database (-1) and
     * unlisted characteristics are skipped. Only the client configuration descriptor of such a
     * characteristic is queued, and it gets ENABLE_NOTIFICATION_VALUE. The
     * connected broadcast and the first password command wait until the queue drains in
     * onDescriptorWrite; with nothing queued, they happen here at once.
     */
    private void discoverServices(List<BluetoothGattService> gattServices) {
        // Known services and characteristics come from the database, so a characteristic the
        // device exposes but the database lacks never gets notifications.
        MyBugfender.Log.d(TAG, "discoverServices: " + gattServices.size());
        // Cleared so descriptors left from an earlier discovery are not written again.
        descriptorWriteQueue.clear();
        for (int i = 0; i < gattServices.size(); i++) {
            // The database returns -1 for a service it does not know.
            int serviceReferenceId = dbhelper.getServiceIdFromUUIDAndDeviceId(gattServices.get(i).getUuid());
            if (serviceReferenceId != -1) {
                Hashtable<String, CharacteristicsModel> hashtable = dbhelper.getCharacteristicsOfService(serviceReferenceId);
                ArrayList<BluetoothGattCharacteristic> gattCharacteristics = (ArrayList<BluetoothGattCharacteristic>) gattServices.get(i).getCharacteristics();
                for (int j = 0; j < gattCharacteristics.size(); j++) {
                    String cUUID = gattCharacteristics.get(j).getUuid().toString().trim();
                    if (hashtable != null && hashtable.containsKey(cUUID)) {
                        String uuid = gattCharacteristics.get(j).getUuid().toString().trim();
                        CharacteristicsModel characteristicsModel = hashtable.get(uuid);
                        boolean isObserable = characteristicsModel.isObservable() == 1;
                        if (isObserable) {
                            boolean result = getmBluetoothGatt().setCharacteristicNotification(gattCharacteristics.get(j), true);
                            MyBugfender.Log.d(TAG, "discoverServices Notification enabled " + result);
                            List<BluetoothGattDescriptor> descriptors = gattCharacteristics.get(j).getDescriptors();
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid()))
                                    descriptorWriteQueue.add(descriptor);
                            }
                        }
                    }
                }
            }
        }

        // Only the head is written here; onDescriptorWrite starts each following write.
        if (descriptorWriteQueue.size() > 0)
            writeGattDescriptor(descriptorWriteQueue.element());
        else {
            Utils.setBDA(this);
            broadcastUpdate("com.lanratro.common.ACTION_DEVICE_CONNECTED", 0);
            checkAndPerformCommand(PROVIDE_PASSWORD, null);
        }
    }

    /**
     * SET_iBEACON_CONFIGURATION sends the bytes stored by setEddystoneData straight away, so
     * setEddystoneData must have run first; any other name goes through
     * deviceIsReadyForCommunication with no image URL.
     */
    public void applyPassword(PasswordType passwordType, WriteParamaterValueModel writeParamModel, boolean isReadNext, String commandname) {
        if (commandname.equalsIgnoreCase(SET_iBEACON_CONFIGURATION))
            processEddystoneSetCommand(outputStream.toByteArray());
        else
            deviceIsReadyForCommunication(commandname, writeParamModel, isReadNext, null);

    }

    /**
     * Enables notifications, not indications, on the descriptor; completion is reported in
     * onDescriptorWrite.
     */
    private void writeGattDescriptor(BluetoothGattDescriptor d) {
        //set value here
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        getmBluetoothGatt().writeDescriptor(d);
    }

    private void broadcastEddystoneUpdate(final String action, String dataValue) {
        final Intent intent = new Intent(action);
        intent.putExtra("extra_eddystone_parameter", dataValue);
        mContext.sendBroadcast(intent);
    }

    /**
     * The broadcastUpdate overloads differ by extras: this one carries the group password error
     * text, the int one carries intValue and isDFUCommand, the three-int one carries progress and
     * the byte-array one a serial number.
     */
    private void broadcastUpdate(final String action, String multiplepasswordMessage) {
        final Intent intent = new Intent(action);
        intent.putExtra("extra_multiple_password_error_message", multiplepasswordMessage);
        mContext.sendBroadcast(intent);
    }

    private void broadcastSetEddystoneUpdate(final String action, boolean isSuccess) {
        final Intent intent = new Intent(action);
        intent.putExtra("extra_set_eddystone_message", isSuccess);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, int value) {
        final Intent intent = new Intent(action);
        intent.putExtra("intValue", value);
        intent.putExtra("isDFUCommand", isDFUCommand);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdateNoMessage(final String action) {
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Progress extras are named by device type: 5, 1 and 2 each get their own keys, and any other
     * type gets a broadcast with no extras.
     */
    private void broadcastUpdate(final String action, int currentValue, int totalParameterValue) {
        final Intent intent = new Intent(action);
        if (deviceType == 5) {
            intent.putExtra("extra_ffa_current_parameter_value", currentValue);
            intent.putExtra("extra_ffa_total_parameter_value", totalParameterValue);
        } else if (deviceType == 1) {
            intent.putExtra("extra_emd_current_parameter_value", currentValue);
            intent.putExtra("extra_emd_total_parameter_value", totalParameterValue);
        } else if (deviceType == 2) {
            intent.putExtra("extra_gbr_current_parameter_value", currentValue);
            intent.putExtra("extra_gbr_total_parameter_value", totalParameterValue);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Hub date broadcast, with hubFWVersion sent beside it; that value is 0 unless the hub
     * reported old firmware.
     */
    private void broadcastUpdateForHub(final String action, String dateValue, float firmwareVal) {
        final Intent intent = new Intent(action);
        intent.putExtra("extra_hub_date_type", dateValue);
        intent.putExtra("extra_hub_firmware_version", firmwareVal);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, byte[] serialNumber) {
        final Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putByteArray("extra_serial_number_byte_array", serialNumber);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    private void broadcastInterval(final String action, String data, String macAddress) {
        final Intent intent = new Intent(action);
        intent.putExtra("StringValue", data);
        intent.putExtra("extra_mac_address", macAddress);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdateForString(final String action, String data) {
        final Intent intent = new Intent(action);
        intent.putExtra("StringValue", data);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdateTx(final String action, String data) {
        final Intent intent = new Intent(action);
        intent.putExtra("extra_read_global_power_tx", data);
        mContext.sendBroadcast(intent);
    }

    /**
     * Carries the two indexes decoded by parseEventCount.
     */
    private void broadcastUpdateEventCount(final String action, int currentIndex,int lastIndex) {
        final Intent intent = new Intent(action);
        intent.putExtra("extra_current_index_count",currentIndex);
        intent.putExtra("extra_last_index_count",lastIndex);
        mContext.sendBroadcast(intent);
    }
    /**
     * @param commandname             Command Name
     * @param writeParamaterValueModel WriteParamaterValueModel Object
     * @param isReadNext              Boolean Value
     */
    public void deviceIsReadyForCommunication(String commandname, WriteParamaterValueModel writeParamaterValueModel, boolean isReadNext, String imageURL) {
        // Stores the name, write values and chain flag in fields, drops any command still at the
        // head of the queue and sends the new one. The name is dereferenced before the empty
        // check, so it must not be null. The stored fields let a later password reply re-issue the
        // same command.
        this.commandname = commandname;

        // Counted once; later calls keep the stored total while it is non-zero. A new read
        // starts an empty list.
        if (this.commandname.equalsIgnoreCase(READ_ALL_EMD_PARAMETERS))
            emdParamlist.clear();
        if (this.commandname.equalsIgnoreCase(READ_ALL_EMD_PARAMETERS) && totalEMDParameterCount == 0)
            totalEMDParameterCount = dbhelper.getEMDParameterCount(READ_ALL_EMD_PARAMETERS);
        this.writeParamModel = writeParamaterValueModel;
        this.isReadNext = isReadNext;
        // Dropping the head lets performCommand accept the new command, since it only queues into
        // an empty list; whatever the old command was doing is abandoned.
        if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
            bdaCommandQueue.remove(0);
        }

        if (TextUtils.isEmpty(commandname) || commandname.equalsIgnoreCase("")) {
            return;
        }
        if (this.commandname.equalsIgnoreCase(GET_DATE_TIME) || this.commandname.equalsIgnoreCase(GET_SENSOR_SETTING) || this.commandname.equalsIgnoreCase(GET_TEST_CYCLE)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task reads the field when it runs, so another call within 100 ms
                    // changes which command is sent.
                    checkAndPerformCommand(BluetoothDeviceActor.this.commandname, imageURL);
                }
            }, 100);
        } else {
            checkAndPerformCommand(this.commandname, imageURL);
        }
    }

    /**
     * @param commandName Command Name
     */
    private void checkAndPerformCommand(String commandName, String frameType) {

        // Sends when the link is up; otherwise starts a connect and drops this request, leaving
        // commandname for the password reply to re-issue on device type 1. With neither a device
        // nor an address, a toast is shown. frameType is passed to BDACommand as its fourth
        // argument.
        MyBugfender.Log.d(TAG, "checkAndPerformCommand Command Fire => " + commandName + " deviceMacAddress => " + deviceMacAddress);

        // Rebuilds the device from the stored address when only the address is known.
        if (mDevice == null && deviceMacAddress != null) {
            mDevice = mBluetoothAdapter.getRemoteDevice(deviceMacAddress);
        }

        if (mBluetoothGatt != null && isConnected) {
            performCommand(commandName, frameType);
        } else if (mDevice != null) {
            connectedDevice(mDevice);
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Unable to connect, Please try again",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * @param commandName Command Name
     */
    private void performCommand(String commandName, String frameType) {
        try {
            // Each send in the group password chain is a new command, so the previous attempt is
            // removed from the head first.
            if (commandName.equalsIgnoreCase(PROVIDE_MULTIPLE_PASSWORD) &&
                    bdaCommandQueue != null &&
                    bdaCommandQueue.size() > 0) {
                bdaCommandQueue.remove(0);
            }

            // Any other command still at the head makes this call do nothing.
            if (bdaCommandQueue == null || bdaCommandQueue.size() == 0) {
                BDACommand mBDACommand = new BDACommand(mContext, commandName, deviceType, frameType);
                bdaCommandQueue.add(mBDACommand);
                if (bdaCommandQueue.size() == 1) {
                    processCommand(mBDACommand);
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Sends the next step of a command by taking the head of its list. Eddystone requests run only
     * while commandname is READ_EDDYSTONE_CONF and are written at once; operation steps are stored
     * in model and sent 100 ms later on the main thread. A null command clears the queue.
     */
    private void processCommand(BDACommand bdacommand) {
        if (bdacommand != null) {
            if (bdacommand.eddystoneOperationList != null && bdacommand.eddystoneOperationList.size() > 0) {
                if (commandname.equalsIgnoreCase(READ_EDDYSTONE_CONF)) {
                    EddystoneRequestModel eddystoneRequestModel = bdacommand.eddystoneOperationList.get(0);
                    bdacommand.eddystoneCommand = eddystoneRequestModel.getOperationName();
                    bdacommand.eddystoneOperationList.remove(0);
                    processEddystoneModel(eddystoneRequestModel);
                }
            } else if (bdacommand.operationSequenceList != null && bdacommand.operationSequenceList.size() > 0) {
                model = bdacommand.operationSequenceList.get(0);
                bdacommand.operationSequenceList.remove(0);
                MyBugfender.Log.d(TAG, "processCommand => " + bdacommand.commandName);
                // The delayed task reads the field model when it runs, not a copy of the step
                // taken here.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processCurrentModel(model);
                    }
                }, 100);
            }
        } else {
            if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                bdaCommandQueue.clear();
            }
        }
    }

    /**
     * Writes a three-byte Eddystone request to the service and characteristic of model, the
     * operation step taken last, since the request carries no UUIDs. A failed write start drops
     * the command and broadcasts ACTION_FAILED; a missing service or characteristic is only logged
     * and leaves the command at the head.
     */
    private void processEddystoneModel(EddystoneRequestModel eddystoneRequestModel) {
        UUID serviceUUID = UUID.fromString(model.getServiceUUID());
        if (getmBluetoothGatt() != null) {
            BluetoothGattService gattService = getmBluetoothGatt().getService(serviceUUID);
            BluetoothGattCharacteristic gattCharacteristic = null;
            UUID characteristicUUID = UUID.fromString(model.getCharUUID());
            if (gattService != null)
                gattCharacteristic = gattService.getCharacteristic(characteristicUUID);
            if (gattCharacteristic != null) {
                if (eddystoneRequestModel != null) {
                    byte[] commandByteArray = makeEddystoneRequestByte(commandname, eddystoneRequestModel);
                    gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    String hexValue = null;
                    if (commandByteArray != null) {
                        hexValue = Utils.byteArrayToHex(commandByteArray);
                        MyBugfender.Log.d(TAG, "processEddystoneModel request hex => " + hexValue);
                    }
                    gattCharacteristic.setValue(commandByteArray);
                    if (mBluetoothGatt != null) {
                        boolean isSuccess = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                        MyBugfender.Log.d(TAG, "processEddystoneModel write => " + isSuccess);
                        if (!isSuccess) {
                            if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                                bdaCommandQueue.remove(0);
                            }
                            MyBugfender.Log.d(TAG, "processEddystoneModel: write failed");
                            broadcastUpdateForString("com.lanratro.common.ACTION_FAILED", "");
                            return;
                        }
                    }
                } else
                    MyBugfender.Log.d(TAG, "processEddystoneModel: eddystoneRequestModel is null");
            } else
                MyBugfender.Log.d(TAG, "processEddystoneModel characteristic is null");
        } else
            MyBugfender.Log.d(TAG, "processEddystoneModel getmBluetoothGatt() is null");
    }

    /**
     * Performs one operation step. Read starts readCharacteristic, whose result advances the
     * command in onCharacteristicRead; Write builds the bytes with makeRequestByte and writes them
     * on the main thread. Any other operation, or a missing service or characteristic, is only
     * logged and the command stays at the head. Exceptions from building the bytes are caught
     * below, so nothing is written for that step.
     */
    private void processCurrentModel(OperationModel model) {
        try {
            BluetoothGattService gattService = null;
            BluetoothGattCharacteristic gattCharacteristic = null;
            UUID serviceUUID = UUID.fromString(model.getServiceUUID());
            if (getmBluetoothGatt() != null) {
                gattService = getmBluetoothGatt().getService(serviceUUID);
                UUID characteristicUUID = UUID.fromString(model.getCharUUID());
                if (gattService != null)
                    gattCharacteristic = gattService.getCharacteristic(characteristicUUID);

                if (gattCharacteristic != null) {
                    if (model.getOperation().equalsIgnoreCase("Read")) {
                        getmBluetoothGatt().readCharacteristic(gattCharacteristic);
                    } else if (model.getOperation().equalsIgnoreCase("Write")) {
                        byte[] commandByteArray;
                        // EMD reads are keyed by the step's EMD ID and all other steps by its
                        // operation reference ID; the key picks the case in makeRequestByte.
                        if (commandname != null && commandname.equalsIgnoreCase(READ_ALL_EMD_PARAMETERS)) {
                            commandByteArray = makeRequestByte(commandname, model.getEmdID(), model);
                        } else {
                            commandByteArray = makeRequestByte(commandname, model.getOperationRefId(), model);
                        }

                        // Password requests are not written to the log
                        boolean isPasswordCommand = model.getOperationRefId() == 92 || model.getOperationRefId() == 125;
                        MyBugfender.Log.d(TAG, "processCurrentModel: request command hex => " + (isPasswordCommand ? "<hidden>" : Utils.byteArrayToHex(commandByteArray)));
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        gattCharacteristic.setValue(commandByteArray);
                        final BluetoothGattCharacteristic finalGattCharacteristic = gattCharacteristic;
                        if (mBluetoothGatt != null) {
                            // A failed write start removes the command and broadcasts
                            // ACTION_FAILED; success waits for the device's notification.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(finalGattCharacteristic);
                                    MyBugfender.Log.d(TAG, "processCurrentModel write => " + isSuccess);
                                    if (!isSuccess) {
                                        if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                                            bdaCommandQueue.remove(0);
                                        }
                                        MyBugfender.Log.d(TAG, "processCurrentModel: write failed");
                                        broadcastUpdateForString("com.lanratro.common.ACTION_FAILED", "");
                                        return;
                                    }

                                    if (isSuccess) {
                                        // For hub DFU, ACTION_DFU is broadcast 2 s after the write
                                        // only when hubFWVersion is set, which parseDeviceData
                                        // does only for firmware at or below 1.03; newer hubs get
                                        // the broadcast from the reply in parseData.
                                        if (deviceType == 4 && commandname.equalsIgnoreCase(DFU)) {
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (hubFWVersion != 0.0 && hubFWVersion <= 1.03)
                                                        broadcastUpdate("com.lanratro.common.ACTION_DFU", 0);
                                                }
                                            }, 2000);
                                        }
                                    }
                                }
                            });

                        }
                    }
                } else
                    MyBugfender.Log.d(TAG, "processCurrentModel characteristic is null");
            } else
                MyBugfender.Log.d(TAG, "processCurrentModel getmBluetoothGatt() is null");
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Writes caller-built beacon configuration bytes to a fixed service and characteristic,
     * outside the command queue. commandname is set first so the reply is routed to
     * parseDataForEddystone; nothing is written unless the link is up.
     */
    private void processEddystoneSetCommand(byte[] setCommandByte) {
        if (setCommandByte != null) {
            String hexValue = Utils.byteArrayToHex(setCommandByte);
            MyBugfender.Log.d(TAG, "processEddystoneSetCommand: request command hex => " + hexValue);
            commandname = SET_iBEACON_CONFIGURATION;
            if (mBluetoothGatt != null && isConnected) {
                BluetoothGattService gattService = null;
                BluetoothGattCharacteristic gattCharacteristic = null;
                UUID serviceUUID = UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea");
                if (getmBluetoothGatt() != null) {
                    gattService = getmBluetoothGatt().getService(serviceUUID);
                    UUID characteristicUUID = UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea");
                    if (gattService != null)
                        gattCharacteristic = gattService.getCharacteristic(characteristicUUID);

                    if (gattCharacteristic != null) {
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        gattCharacteristic.setValue(setCommandByte);
                        if (mBluetoothGatt != null) {
                            boolean isSuccess = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                            MyBugfender.Log.d(TAG, "processEddystoneSetCommand write => " + isSuccess);
                            if (!isSuccess) {
                                if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                                    bdaCommandQueue.remove(0);
                                }
                                MyBugfender.Log.d(TAG, "processCurrentModel: write failed");
                                broadcastUpdateForString("com.lanratro.common.ACTION_FAILED", "");
                                return;
                            }
                        }
                    } else
                        MyBugfender.Log.d(TAG, "processEddystoneSetCommand: characteristic");
                }
            }
        }
    }

    /**
     * Three bytes, the command, sub-command and parameter IDs, each converted by Utils; a null
     * request gives an empty array.
     */
    private byte[] makeEddystoneRequestByte(String eddystoneCommand, EddystoneRequestModel eddystoneRequestModel) {
        MyBugfender.Log.d(TAG, "makeEddystoneRequestByte");
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (eddystoneRequestModel != null) {
            eddystoneRequestModel.getOperationId();
            byteStream.write(Utils.getCommandByte(eddystoneRequestModel.getCommandId()));

            byteStream.write(Utils.getSubCommandByte(eddystoneRequestModel.getSubCommandId()));

            byteStream.write(Utils.getParameterByte(eddystoneRequestModel.getParameterId()));
        }

        return byteStream.toByteArray();
    }

    /**
     * Builds the write payload for one step from the operation reference ID, the step's address
     * text and writeParamModel. Most device commands start with the address parsed as hex and
     * written as one byte, as ByteArrayOutputStream.write keeps the low 8 bits; EMD parameter
     * writes go through setEmdParametersValue with the address parsed as decimal. Unknown IDs
     * return null.
     */
    private byte[] makeRequestByte(String commandName, int operationRefId, OperationModel model) throws IOException {
        MyBugfender.Log.d(TAG, "makeRequestByte: commandName => " + commandName + ", operationRefId => " + operationRefId + " model.getAddress() => " + model.getAddress() + " Operation Name => " + model.getOperationName());
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] commandWithValue;
        int upDateDataValue;
        switch (operationRefId) {
            // The value is scaled by 10 and truncated, matching the division by 10 in
            // parseEmdData: "4.57" becomes 45.7 and then 45, "-2.5" becomes -25.
            case 23:
                upDateDataValue = (int) (Float.valueOf(writeParamModel.getEmdValue()) * 10);
                setEmdParametersValue(Integer.parseInt(model.getAddress()), upDateDataValue, byteStream);
                break;
            // Here the address is parsed as decimal and written as a single byte, with no value.
            case 1:
                upDateDataValue = Integer.parseInt(model.getAddress());
                byteStream.write(upDateDataValue);
                break;

            // Address parsed as decimal; the value comes from writeParamModel.getTemperturebyte()
            // rather than from the text value.
            case 2:
                upDateDataValue = Integer.parseInt(model.getAddress());
                setEmdParametersValue(upDateDataValue, writeParamModel.getTemperturebyte(), byteStream);
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 29:
            case 30:
                upDateDataValue = (int) (Float.valueOf(writeParamModel.getEmdValue()) * 10);
                setEmdParametersValue(Integer.parseInt(model.getAddress()), upDateDataValue, byteStream);
                break;

            // Whole numbers with no scaling, for example "230" is written as 230.
            case 38:
            case 39:
            case 40:
            case 41:
                upDateDataValue = Integer.parseInt(writeParamModel.getEmdValue());
                setEmdParametersValue(Integer.parseInt(model.getAddress()), upDateDataValue, byteStream);
                break;

            // The text value goes through getEmdValue, two bytes high first: "300" gives 01 2C.
            case 46:
            case 47:
            case 48:
                commandWithValue = getEmdValue(writeParamModel.getEmdValue());
                setEmdParametersValue(Integer.parseInt(model.getAddress()), commandWithValue, byteStream);
                break;

            case 49:
            case 50:
                commandWithValue = getEmdValue(writeParamModel.getEmdValue());
                setEmdParametersValue(Integer.parseInt(model.getAddress()), commandWithValue, byteStream);
                break;

            case 65:
                commandWithValue = getEmdValue(writeParamModel.getEmdValue());
                setEmdParametersValue(Integer.parseInt(model.getAddress()), commandWithValue, byteStream);
                break;

            case 66:
            case 67:
            case 68:
            case 69:
                commandWithValue = getEmdValue(writeParamModel.getEmdValue());
                setEmdParametersValue(Integer.parseInt(model.getAddress()), commandWithValue, byteStream);
                break;

            // Scaled by 10 before the two-byte conversion: "-2.5" becomes -25, then FF E7.
            case 70:
            case 71:
                upDateDataValue = (int) (Float.parseFloat(writeParamModel.getEmdValue()) * 10);
                String newEmdVlaue = String.valueOf(upDateDataValue);
                commandWithValue = getEmdValue(newEmdVlaue);
                setEmdParametersValue(Integer.parseInt(model.getAddress()), commandWithValue, byteStream);
                break;

            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
                commandWithValue = getEmdValue(writeParamModel.getEmdValue());
                setEmdParametersValue(Integer.parseInt(model.getAddress()), commandWithValue, byteStream);
                break;

            // Fixed A3 01 header, then the decimal address byte, then the step's getBytes() value.
            case 91:
                byteStream.write(0xA3);
                byteStream.write(0x01);
                upDateDataValue = Integer.parseInt(model.getAddress());
                byteStream.write(upDateDataValue);
                byteStream.write(model.getBytes());
                break;

            // Address parsed as hex, then the stored default password for this device address as
            // platform-default bytes; processCurrentModel keeps this request out of the log.
            case 92:
                String password = Utils.getDefaultBLEPassword(mContext, deviceMacAddress);
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(password.getBytes());
                break;

            case 93:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            case 94:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            // Clock set: address byte, the current time in whole seconds as a 32-bit value from
            // BinaryReader, then the time zone offset from Utils.
            case 95:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                BinaryReader.writeUInt32(byteStream, System.currentTimeMillis() / 1000);
                byteStream.write(Utils.getTimeZoneOffSet());
                break;

            // Address byte, then the health and environment intervals, each as one byte.
            case 96:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(writeParamModel.getHealthInterval());
                byteStream.write(writeParamModel.getEnvironmentInterval());
                break;

            case 97:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(writeParamModel.getStandByOnOff());
                break;

            // Diagnostic mode: address, 0x02, then 1 for on or 0 for off.
            case 98:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x02);
                upDateDataValue = writeParamModel.isDiagnostic() ? 0x01 : 0x00;
                byteStream.write(upDateDataValue);
                break;

            // Component diagnostics share address, 0x03, a component number from 1 (compressor) to
            // 5 (display) and an on or off byte.
            case 99:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x03);
                byteStream.write(0x01);
                upDateDataValue = writeParamModel.isDiagnosticCompressor() ? 0x01 : 0x00;
                byteStream.write(upDateDataValue);
                break;

            case 100:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x03);
                byteStream.write(0x02);
                upDateDataValue = writeParamModel.isDiagnosticEvaporter() ? 0x01 : 0x00;
                byteStream.write(upDateDataValue);
                break;

            case 101:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x03);
                byteStream.write(0x03);
                upDateDataValue = writeParamModel.isDiagnosticHeater() ? 0x01 : 0x00;
                byteStream.write(upDateDataValue);
                break;

            case 102:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x03);
                byteStream.write(0x04);
                upDateDataValue = writeParamModel.isDiagnosticLight() ? 0x01 : 0x00;
                byteStream.write(upDateDataValue);
                break;

            case 103:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x03);
                byteStream.write(0x05);
                upDateDataValue = writeParamModel.isDiagnosticDisplay() ? 0x01 : 0x00;
                byteStream.write(upDateDataValue);
                break;

            case 104:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            case 105:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x02);
                break;

            case 106:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            // The interval is written as a 16-bit value by BinaryReader after the address byte.
            case 107:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                BinaryReader.writeUInt16(byteStream, writeParamModel.getAdvertismentInterval());
                break;

            case 108:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            case 109:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            // Address byte, then motion threshold and motion pin time, one byte each.
            case 110:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(writeParamModel.getMotionThresold());
                byteStream.write(writeParamModel.getMotionPinTime());
                break;

            // Fixed three-byte requests A5 01 nn with nn from 1 to 6, built without the address.
            case 111:
                byteStream.write(0xA5);
                byteStream.write(0x01);
                byteStream.write(0x01);
                break;

            case 112:
                byteStream.write(0xA5);
                byteStream.write(0x01);
                byteStream.write(0x02);
                break;

            case 113:
                byteStream.write(0xA5);
                byteStream.write(0x01);
                byteStream.write(0x03);
                break;

            case 114:
                byteStream.write(0xA5);
                byteStream.write(0x01);
                byteStream.write(0x04);
                break;

            case 115:
                byteStream.write(0xA5);
                byteStream.write(0x01);
                byteStream.write(0x05);
                break;

            case 116:
                byteStream.write(0xA5);
                byteStream.write(0x01);
                byteStream.write(0x06);
                break;

            case 118:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x03);
                break;

            // Address byte, then the test cycle, RSSI and temperature offset values packed by
            // BinaryReader.writeIntArray.
            case 119:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byte[] dataByte = BinaryReader.writeIntArray(writeParamModel.getTestCycleRSSITempOffset());
                byteStream.write(dataByte);
                break;

            case 120:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x00);
                break;

            case 121:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            case 122:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            // 0x0F followed by the new MAC ID from Utils, converted from hex text to bytes.
            case 124:
                byteStream.write(0x0F);
                byteStream.write(Utils.hexToByteArray(Utils.getNewMacId()));
                break;

            // Group password frame: 0xAA, the group index as one byte, then the password bytes; an
            // index of -1 is written as 0xFF because only the low 8 bits are kept. With no
            // password, null is returned.
            case 125:
                MyBugfender.Log.d(TAG, "multiPassword available => " + !TextUtils.isEmpty(multiPassword));
                if (!TextUtils.isEmpty(multiPassword)) {
                    try {
                        byteStream.write(0xAA);
                        byteStream.write(groupPasswordIndex);
                        byteStream.write(multiPassword.getBytes());
                        MyBugfender.Log.d(TAG, "Multi Password Bytes length => " + byteStream.size());
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, ex);
                    }
                } else {
                    return null;
                }
                break;

            // Returns a one-byte array at once, bypassing the stream; for example address "0C"
            // gives {0x0C}.
            case 126:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byte[] data = new byte[1];
                data[0] = (byte) (upDateDataValue & 0xff);
                return data;

            case 127:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                byteStream.write(0x01);
                byteStream.write(0x01);
                break;

            case 128:
                upDateDataValue = Integer.parseInt(model.getAddress(), 16);
                byteStream.write(upDateDataValue);
                break;

            // Global TX power frame 1B 01 01 followed by the power value from writeParamModel.
            case 129:
                byteStream.write(0x1B);
                byteStream.write(0x01);
                byteStream.write(0x01);
                byteStream.write(writeParamModel.getGloblePowerTx());
                break;

            case 139:
                byteStream.write(0xA4);
                break;

            case 140:
                byteStream.write(0xA5);
                byteStream.write(0x04);
                break;

            // 1F 02, then the value parsed as a decimal integer, of which only the low 8 bits are
            // written.
            case 141:
                byteStream.write(0x1F);
                byteStream.write(0x02);
                byteStream.write(Integer.parseInt(writeParamModel.getEmdValue()));
                break;

            case 806:
                byteStream.write(0xA5);
                byteStream.write(0x03);
                break;

            default:
                return null;
        }
        return byteStream.toByteArray();
    }

    /**
     * EMD write frame: 1E 01, the address, length 2, 01 01, then the value as an unsigned 16-bit
     * number written by BinaryReader. Example: address 5 and value 45 give 1E 01 05 02 01 01
     * followed by the two bytes of 45. A stream error is only logged.
     */
    private void setEmdParametersValue(int emdAddress, int updateDataValue, ByteArrayOutputStream byteStream) {
        try {
            int operationId = 0x1E;
            int commandId = 0x01;
            int subCommandId = 0x01;
            int parameterId = 0x01;
            int dataLength = 2;
            int upDateDataValue = emdAddress;
            byteStream.write(operationId);
            byteStream.write(commandId);
            byteStream.write(upDateDataValue);
            byteStream.write(dataLength);
            byteStream.write(subCommandId);
            byteStream.write(parameterId);
            BinaryReader.writeUnInt16(byteStream, updateDataValue);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Same six-byte header, with the two value bytes given ready-made, high byte first from
     * getEmdValue.
     */
    private void setEmdParametersValue(int emdAddressType, byte[] updateDataValue, ByteArrayOutputStream byteStream) {
        try {
            int operationId = 0x1E;
            int commandId = 0x01;
            int subCommandId = 0x01;
            int parameterId = 0x01;
            int dataLength = 2;
            byteStream.write(operationId);
            byteStream.write(commandId);
            byteStream.write(emdAddressType);
            byteStream.write(dataLength);
            byteStream.write(subCommandId);
            byteStream.write(parameterId);
            byteStream.write(updateDataValue);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Encodes a URL into a 19-byte frame: 0x04, 0x01, a scheme code, the host text, an optional
     * domain code byte and the text after the domain. Scheme prefixes come from
     * Utils.urlSchemePrefix and domain codes from Utils.urlDomainCode, both matched by index; host
     * and suffix are each cut to the room left in the frame, and unused bytes stay zero.
     */
    private byte[] getURLBytes(String data) {
        int i, domainIndex, serviceDataLength = 19, schemeLength = 3;
        String urlSuffix = "";

        String urlWithSuffix = data;
        byte[] serviceData = new byte[serviceDataLength];
        serviceData[0] = (byte) 0x04;
        serviceData[1] = (byte) 0x01;

        //Schema Prefix
        byte schemeByte = 0;
        // The loop does not stop at a match, so every matching prefix is removed and the highest
        // matching index becomes the scheme code.
        for (i = 0; i < Utils.urlSchemePrefix.length; i++) {
            if (urlWithSuffix.indexOf(Utils.urlSchemePrefix[i]) > -1) {
                schemeByte = (byte) i;
                urlWithSuffix = urlWithSuffix.replace(Utils.urlSchemePrefix[i], "");
            }
        }

        domainIndex = -1;
        for (i = 0; i < Utils.urlDomainCode.length; i++) {
            int cindex = urlWithSuffix.indexOf(Utils.urlDomainCode[i]);
            if (cindex > -1) {
                domainIndex = i;
                urlSuffix = urlWithSuffix.substring(cindex + Utils.urlDomainCode[i].length(), urlWithSuffix.length());
                urlWithSuffix = urlWithSuffix.substring(0, cindex);
                break;
            }
        }

        serviceData[schemeLength - 1] = schemeByte;
        // For one particular host string, the path after '/' is replaced by Utils.encodeSerial of
        // that path.
        if (urlWithSuffix.indexOf("eiot.co") > -1) {
            if (urlWithSuffix.indexOf('/') > -1) {
                String sr = urlWithSuffix.substring(urlWithSuffix.indexOf('/') + 1);
                if (!sr.equalsIgnoreCase(""))
                    urlWithSuffix = urlWithSuffix.replace(sr, String.valueOf(Utils.encodeSerial(urlWithSuffix.substring(urlWithSuffix.indexOf('/') + 1).trim())));
            }
        }

        byte[] urlBytes = urlWithSuffix.getBytes();
        // At most 16 bytes of host text fit, serviceData.length - 3.
        int urlBytesLength = urlBytes.length > (serviceData.length - 3) ? (serviceData.length - 3) : urlBytes.length;
        System.arraycopy(urlBytes, 0, serviceData, 3, urlBytesLength);
        i = urlBytesLength;
        // A domain with nothing after it and index 0 is sent as code 7 instead.
        if (domainIndex > -1) {
            if (urlSuffix.isEmpty() || urlSuffix.equalsIgnoreCase("") || urlSuffix.length() == 0)
                if (domainIndex == 0)
                    domainIndex = 7;
            serviceData[i + 3] = (byte) domainIndex;
            i += 1;
        }

        // The three tests are equivalent, so the suffix is copied only when non-empty, cut to the
        // bytes left after the host and the domain code.
        if (!urlSuffix.isEmpty() || !urlSuffix.equalsIgnoreCase("") || urlSuffix.length() > 0) {
            if (urlWithSuffix.indexOf("eiot.co") > -1)
                urlSuffix = String.valueOf(Utils.encodeSerial(urlSuffix));

            urlBytes = urlSuffix.getBytes();
            urlBytesLength = urlBytes.length > (serviceData.length - (i + 3)) ? (serviceData.length - (i + 3)) : urlBytes.length;
            System.arraycopy(urlBytes, 0, serviceData, i + 3, urlBytesLength);
        }
        return serviceData;
    }

    /**
     * Hex text of the value with no separators, since each "%02X " piece is trimmed: {0x01, 0xAB}
     * gives "01AB", and a null or empty value gives "".
     */
    public String convertCharacteristicsValue(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        StringBuilder stringBuilder = null;
        if (data != null && data.length > 0) {
            stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar).trim());
        }

        String hexValue = "";
        if (stringBuilder != null) {
            hexValue = stringBuilder.toString().trim();
        }
        MyBugfender.Log.d(TAG, "Response Value => " + hexValue);
        return hexValue;
    }

    /**
     * Decodes a reply for the named command and starts whatever the reply chains to. The group
     * password block runs for every device type and then falls through to the type branches, where
     * PROVIDE_MULTIPLE_PASSWORD reaches the last else, so an accepted group password also
     * broadcasts ACTION_SUCCESS. Only device types 1 and 4 are decoded beyond that block.
     */
    private void parseData(BDACommand bdacommand, byte[] responseValue) {
        if (bdacommand != null && bdacommand.commandName != null) {
            if (bdacommand.commandName.equalsIgnoreCase(PROVIDE_MULTIPLE_PASSWORD)) {
                if (responseValue == null || responseValue.length == 0) {
                    return;
                }

                // 0x01 means success. On success the next group password is fetched and sent 100
                // ms later, until groupPasswordCount passwords have been accepted; then
                // ACTION_PROVIDE_MULTIPLE_PASSWORD is broadcast. With 5 groups and the index
                // starting at 0, the replies for indices 0 to 4 raise the index to 5 and trigger
                // the broadcast; the index then goes back to 0 for the next chain.
                if (responseValue[0] != 0x01) {
                    showPasswordFailedAction(responseValue.length > 1 ? responseValue[1] : 0);
                    return;
                } else {
                    groupPasswordIndex = groupPasswordIndex + 1;
                    multiPassword = Utils.getMultiBLEPassword(mContext, deviceMacAddress, groupPasswordIndex);
                    if (groupPasswordIndex < 0 || groupPasswordIndex >= groupPasswordCount) {
                        broadcastUpdateNoMessage("com.lanratro.common.ACTION_PROVIDE_MULTIPLE_PASSWORD");
                        groupPasswordIndex = 0;
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkAndPerformCommand(PROVIDE_MULTIPLE_PASSWORD, null);
                            }
                        }, 100);
                    }
                }
            }

            // Device type 1: the password reply re-sends the stored commandname with isReadNext
            // true, so a command asked for before the link was up runs after authentication. A
            // date reply can lead to sensor settings, whose reply starts the group password chain.
            if (deviceType == 1) {
                if (bdacommand.commandName.equalsIgnoreCase(PROVIDE_PASSWORD)) {
                    parseDeviceData(responseValue);

                    if (commandname != null && !commandname.equalsIgnoreCase("")) {
                        deviceIsReadyForCommunication(commandname, writeParamModel, true, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(READ_ALL_EVENT_DATA) || bdacommand.commandName.equalsIgnoreCase(READ_AVAILABLE_UNREAD_EVENT_DATA)) {
                    parseSavedEventResponse(responseValue);
                } else if (bdacommand.commandName.equalsIgnoreCase(GET_DATE_TIME)) {
                    parseDateTime(responseValue);
                    if (isReadNext) {
                        MyBugfender.Log.d(TAG, "parseData: isReadNext => " + isReadNext);
                        deviceIsReadyForCommunication(GET_SENSOR_SETTING, null, false, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(GET_SENSOR_SETTING)) {
                    parseDeviceSettings(responseValue);
                    // The password for the current index is fetched just before the chain starts;
                    // each accepted reply fetches the next one.
                    multiPassword = Utils.getMultiBLEPassword(mContext, deviceMacAddress, groupPasswordIndex);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkAndPerformCommand(PROVIDE_MULTIPLE_PASSWORD, null);
                        }
                    }, 100);
                } else if (bdacommand.commandName.equalsIgnoreCase(DIAGNOSTIC)) {
                    if (writeParamModel != null && writeParamModel.isDiagnostic()) {
                        broadcastUpdate("com.lanratro.common.ACTION_DIAGNOSTIC_ON", 0);
                    } else if (writeParamModel != null && !writeParamModel.isDiagnostic()) {
                        broadcastUpdate("com.lanratro.common.ACTION_DIAGNOSTIC_OFF", 0);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(DIAGNOSTIC_COMPRESSOR)) {
                    // With isReadNext, each component reply switches the next one off: compressor,
                    // evaporator, heater, light, then display with isReadNext false, whose reply
                    // broadcasts ACTION_DIAGNOSTIC_ALL_MODE_OFF.
                    if (isReadNext) {
                        WriteParamaterValueModel writeParamaterValueModel = new WriteParamaterValueModel();
                        writeParamaterValueModel.setDiagnosticEvaporter(false);
                        deviceIsReadyForCommunication(DIAGNOSTIC_EVAPORTER, writeParamaterValueModel, true, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(DIAGNOSTIC_EVAPORTER)) {
                    if (isReadNext) {
                        WriteParamaterValueModel writeParamaterValueModel = new WriteParamaterValueModel();
                        writeParamaterValueModel.setDiagnosticEvaporter(false);
                        deviceIsReadyForCommunication(DIAGNOSTIC_HEATER, writeParamaterValueModel, true, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(DIAGNOSTIC_HEATER)) {
                    if (isReadNext) {
                        WriteParamaterValueModel writeParamaterValueModel = new WriteParamaterValueModel();
                        writeParamaterValueModel.setDiagnosticEvaporter(false);
                        deviceIsReadyForCommunication(DIAGNOSTIC_LIGHT, writeParamaterValueModel, true, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(DIAGNOSTIC_LIGHT)) {
                    if (isReadNext) {
                        WriteParamaterValueModel writeParamaterValueModel = new WriteParamaterValueModel();
                        writeParamaterValueModel.setDiagnosticEvaporter(false);
                        deviceIsReadyForCommunication(DIAGNOSTIC_DISPLAY, writeParamaterValueModel, false, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(DIAGNOSTIC_DISPLAY)) {
                    broadcastUpdate("com.lanratro.common.ACTION_DIAGNOSTIC_ALL_MODE_OFF", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(DFU)) {
                    isDFUCommand = true;
                    broadcastUpdate("com.lanratro.common.ACTION_DFU", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(GET_DOOR_STATUS)) {
                    parseResponseForDoorStatus(responseValue);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_DATE_TIME)) {
                    deviceIsReadyForCommunication(GET_DATE_TIME, null, false, null);
                } else if (bdacommand.commandName.equalsIgnoreCase(PUT_IN_DEEP_SLEEP)) {
                    if (getmBluetoothGatt() != null)
                        getmBluetoothGatt().disconnect();
                    broadcastUpdate("com.lanratro.common.ACTION_PUT_IN_DEEP_SLEEP", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_SENSOR_INTERVAL)) {
                    broadcastUpdate("com.lanratro.common.ACTION_SET_INTERVAL", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(RESET_DEVICE)) {
                    broadcastUpdate("com.lanratro.common.ACTION_RESET_DEVICE", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(FACTORY_RESET_DEVICE)) {
                    broadcastUpdate("com.lanratro.common.ACTION_FACTORY_RESET_DEVICE", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_SENSOR_THRESOLD)) {
                    broadcastUpdate("com.lanratro.common.ACTION_SENSOR_THRESOLD", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_ADVERTISMENT_INTERVAL)) {
                    broadcastUpdate("com.lanratro.common.ACTION_SET_ADVERTISMENT_INTERVAL", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_STANBY_ON_OFF)) {
                    broadcastUpdate("com.lanratro.common.ACTION_SET_STANDBY_ONOFF", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(READ_ALL_EMD_PARAMETERS)) {
                    EmdModel emdModel = new EmdModel();
                    emdModel.setOperationName(model.getOperationName());
                    emdModel.setOperationId(model.getOperationRefId());
                    emdModel.setAddress(model.getAddress());
                    emdModel.setBytes(model.getBytes());
                    emdModel.setMinValue(model.getMinValue());
                    emdModel.setMaxValue(model.getMaxValue());
                    emdModel.setDefaultValue(model.getDefaultValue());
                    emdModel.setUnit(model.getUnit());
                    String resultVal = parseEmdData(model.getOperationRefId(), responseValue, emdModel);
                    MyBugfender.Log.e(TAG, "EMD Device model response from device => : " + Utils.byteArrayToHex(responseValue));
                    emdModel.setDisplayValue(resultVal);
                    if (emdParamlist != null) {
                        emdParamlist.add(emdModel);
                        if (totalEMDParameterCount > 0) {
                            broadcastUpdate("com.lanratro.common.ACTION_EMD_PARAMETER_PROGRESS_UPDATE", emdParamlist.size(), totalEMDParameterCount);
                        }
                    }

                    if (bdacommand.operationSequenceList == null || bdacommand.operationSequenceList.size() == 0) {
                        broadcastUpdateForArrayList("com.lanratro.common.ACTION_EMD_LIST", emdParamlist);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(READ_EDDYSTONE_CONF)) {
                    parseEddystoneData(responseValue, bdacommand.eddystoneCommand);
                } else if (bdacommand.commandName.equals(READ_EVENT_COUNT)) {
                    parseEventCount(responseValue);
                } else if (bdacommand.commandName.equalsIgnoreCase(READ_GLOBAL_TX_POWER)) {
                    parseGlobalPowerTx(responseValue);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_GLOBAL_POWER_TX)) {
                    broadcastUpdateNoMessage("com.lanratro.common.ACTION_WRITE_GLOBAL_POWER_TX");
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_iBEACON_CONFIGURATION)) {
                    broadcastUpdateNoMessage("com.lanratro.common.ACTION_BEACON_FRAME_TYPE");
                } else {
                    if (responseValue != null && responseValue.length > 0 && responseValue[0] == 0x01)
                        broadcastUpdateForString("com.lanratro.common.ACTION_SUCCESS", "");
                }
            } else if (deviceType == 4) {
                if (bdacommand.commandName.equalsIgnoreCase(PROVIDE_PASSWORD)) {
                    parseDeviceData(responseValue);

                    if (isReadNext && commandname != null && !commandname.equalsIgnoreCase("")) {
                        deviceIsReadyForCommunication(GET_DATE_TIME, writeParamModel, false, null);
                    }
                } else if (bdacommand.commandName.equalsIgnoreCase(GET_DATE_TIME)) {
                    parseDateTime(responseValue);
                    multiPassword = Utils.getMultiBLEPassword(mContext, deviceMacAddress, groupPasswordIndex);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkAndPerformCommand(PROVIDE_MULTIPLE_PASSWORD, null);
                        }
                    }, 100);
                } else if (bdacommand.commandName.equalsIgnoreCase(DFU)) {
                    broadcastUpdate("com.lanratro.common.ACTION_DFU", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(SET_DATE_TIME)) {
                    deviceIsReadyForCommunication(GET_DATE_TIME, null, false, null);
                } else if (bdacommand.commandName.equalsIgnoreCase(RESET_DEVICE)) {
                    broadcastUpdate("com.lanratro.common.ACTION_RESET_DEVICE", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(FACTORY_RESET_DEVICE)) {
                    broadcastUpdate("com.lanratro.common.ACTION_FACTORY_RESET_DEVICE", 0);
                } else if (bdacommand.commandName.equalsIgnoreCase(READ_ALL_HUB_EVENT)) {
                    parseSavedEventResponseForHub(responseValue);
                } else if (bdacommand.commandName.equals(READ_EVENT_COUNT)) {
                    parseEventCount(responseValue);
                } else {
                    if (responseValue != null && responseValue.length > 0 && responseValue[0] == 0x01)
                        broadcastUpdateForString("com.lanratro.common.ACTION_SUCCESS", "");
                }
            }
        }
    }

    /**
     * Needs at least four bytes and a non-zero status; byte 3 is the power, read as a signed value
     * by readUnsignedByte, so 0xF4 is reported as "-12".
     */
    private void parseGlobalPowerTx(byte[] responseValue) {
        if (responseValue != null && responseValue.length > 3) {
            if (responseValue[0] != 0x00) {
                String txPower = Integer.toString(readUnsignedByte(responseValue[3]));
                MyBugfender.Log.d(TAG, "parseGlobalPowerTx txValue => " + txPower);
                broadcastUpdateTx("com.lanratro.common.ACTION_READ_GLOBAL_POWER_TX", txPower);
            }
        }
    }

    /**
     * With hex text of two characters per byte, reply 01 05 00 0A 00 gives current index 0x0005 =
     * 5 and last index 0x000A = 10; each pair is swapped because the device sends the low byte
     * first. A zero status or a reply under five bytes sends nothing.
     */
    private void parseEventCount(byte[] responseValue) {
        if (responseValue != null) {
            String hex = Utils.byteArrayToHex(responseValue);
            MyBugfender.Log.e(TAG, "parseEventCount: response hex => " + hex);
            if (responseValue.length > 0 && responseValue[0] != 0x00) {
                if (!TextUtils.isEmpty(hex) && hex.length() >= 10) {
                    String currentIndexLow = hex.substring(2, 4);
                    String currentIndexHex = hex.substring(4, 6);
                    currentIndexHex = currentIndexHex + currentIndexLow;
                    String lastIndexLow = hex.substring(6, 8);
                    String lastIndexHex = hex.substring(8, 10);
                    lastIndexHex = lastIndexHex + lastIndexLow;

                    broadcastUpdateEventCount("com.lanratro.common.ACTION_READ_EVENT_COUNT",Integer.parseInt(currentIndexHex, 16), Integer.parseInt(lastIndexHex, 16));
                }
            }
        }
    }

    /**
     * Returns the byte as a signed value: bb.get(0) yields a byte that widens with its sign, so
     * 0xF4 gives -12; the byte order has no effect on a single byte.
     */
    private int readUnsignedByte(byte data) {
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(data);
        return bb.get(0);
    }

    /**
     * Byte 1 selects the frame (1 support flags or global power, 2 IBeaconModel, 3
     * EddystoneUIDModel, 4 EddystoneURLModel, 5 EddystoneTLMModel) and byte 2 the sub-frame.
     * Sub-frame 3 always carries power and intervals. Replies too short for their layout throw
     * inside the try and are only logged, with no broadcast.
     */
    private void parseEddystoneData(byte[] responseValue, String eddystoneRequestName) {
        if (eddystoneModel == null) {
            eddystoneModel = new EddystoneModel();
        }

        try {
            if (responseValue != null) {
                // A zero status skips decoding, but the model as it stands is still broadcast.
                if (responseValue[0] != 0x00) {
                    byte lastFrameType = responseValue[1];
                    byte subFrameType = responseValue[2];
                    if (lastFrameType == 0x01) {
                        if (subFrameType == 0x01) {
                            // Global power is stored without a broadcast; it goes out with the
                            // model on the next reply.
                            if (eddystoneRequestName.equalsIgnoreCase(READ_GLOBAL_TX_POWER)) {
                                String txPower = Integer.toString(readUnsignedByte(responseValue[3]));
                                eddystoneModel.setGlobalTx(txPower);
                                return;
                            } else {
                                if (responseValue.length >= 7) {
                                    boolean isIBeaconSupport = responseValue[3] == (byte) 0x01;
                                    boolean isUidSupport = responseValue[4] == (byte) 0x01;
                                    boolean isUrlSupport = responseValue[5] == (byte) 0x01;
                                    boolean isTlMSupport = responseValue[6] == (byte) 0x01;
                                    eddystoneModel.setIBeaconEnabled(isIBeaconSupport);
                                    eddystoneModel.setEddystoneUIDEnabled(isUidSupport);
                                    eddystoneModel.setEddystoneURLEnabled(isUrlSupport);
                                    eddystoneModel.setEddystoneTLMEnabled(isTlMSupport);
                                }
                            }
                        }
                    } else if (lastFrameType == 0x02) {
                        if (subFrameType == 0x01) {
                            byte[] uuidByte = new byte[16];
                            System.arraycopy(responseValue, 3, uuidByte, 0, 16);
                            if (eddystoneModel.getIBeaconModel() == null) {
                                IBeaconModel iBeaconModel = new IBeaconModel();
                                eddystoneModel.setIBeaconModel(iBeaconModel);
                            }
                            String uuid = SmartDevice.calculateUuidString(uuidByte);
                            eddystoneModel.getIBeaconModel().setBeaconUUID(uuid);
                            MyBugfender.Log.d(TAG, "parseEddystoneData: getIBeaconModel => " + uuid);
                        } else if (subFrameType == 0x02) {
                            // Major and minor arrive low byte first, so each pair is reversed so
                            // the high byte comes first before Utils.readUInt; byte 7 is the RSSI
                            // as a signed byte.
                            int major = Utils.readUInt(new byte[]{0x00, 0x00, responseValue[4], responseValue[3]});
                            int minor = Utils.readUInt(new byte[]{0x00, 0x00, responseValue[6], responseValue[5]});
                            MyBugfender.Log.d(TAG, "parseEddystoneData: getIBeaconModel major " + major + " minor " + minor + " RSSZI " + responseValue[7]);
                            eddystoneModel.getIBeaconModel().setMajor(String.valueOf(major));
                            eddystoneModel.getIBeaconModel().setMinor(String.valueOf(minor));
                            eddystoneModel.getIBeaconModel().setRssi(responseValue[7]);
                        } else if (subFrameType == 0x03) {
                            if (eddystoneModel.getIBeaconModel() != null) {
                                byte broadcastPowerTx = responseValue[3];
                                eddystoneModel.getIBeaconModel().setBroadcastPowerTx(broadcastPowerTx);
                                // Layout: byte 3 power, bytes 4 and 5 the interval low byte first,
                                // byte 6 energy-saving power, bytes 7 and 8 the energy-saving
                                // interval. The UID, URL and TLM frames decode sub-frame 3 the
                                // same way.
                                short advertisementInterval = Utils.readShort(new byte[]{responseValue[5], responseValue[4]}, 0);
                                eddystoneModel.getIBeaconModel().setAdversitementInterval(advertisementInterval);
                                byte energySavingPowerTx = responseValue[6];
                                eddystoneModel.getIBeaconModel().setEnergySavingPowerTx(energySavingPowerTx);
                                short energySavingInterval = Utils.readShort(new byte[]{responseValue[8], responseValue[7]}, 0);
                                eddystoneModel.getIBeaconModel().setEnergySavingInterval(energySavingInterval);
                            } else {
                                MyBugfender.Log.d(TAG, "parseEddystoneData: IBeaconModel model is null ");
                            }
                        }
                    } else if (lastFrameType == 0x03) {
                        if (eddystoneModel.getEddystoneUIDModel() == null) {
                            EddystoneUIDModel eddystoneUIDModel = new EddystoneUIDModel();
                            eddystoneModel.setEddystoneUIDModel(eddystoneUIDModel);
                        }
                        if (subFrameType == 0x01) {
                            // Namespace is bytes 3 to 12 (10 bytes) and instance bytes 13 to 18 (6
                            // bytes), each turned into text by SmartDevice.calculateUuidString.
                            byte[] namespaceByte = Arrays.copyOfRange(responseValue, 3, 13);
                            String namespace = SmartDevice.calculateUuidString(namespaceByte);
                            byte[] instanceByte = Arrays.copyOfRange(responseValue, 13, 19);
                            String instance = SmartDevice.calculateUuidString(instanceByte);
                            eddystoneModel.getEddystoneUIDModel().setUidNamespace(namespace);
                            eddystoneModel.getEddystoneUIDModel().setUidInstance(instance);
                        } else if (subFrameType == 0x03) {
                            byte broadcastPowerTx = responseValue[3];
                            eddystoneModel.getEddystoneUIDModel().setBroadcastPowerTx(broadcastPowerTx);
                            short advertisementInterval = Utils.readShort(new byte[]{responseValue[5], responseValue[4]}, 0);
                            eddystoneModel.getEddystoneUIDModel().setAdversitementInterval(advertisementInterval);
                            byte energySavingPowerTx = responseValue[6];
                            eddystoneModel.getEddystoneUIDModel().setEnergySavingPowerTx(energySavingPowerTx);
                            short energySavingInterval = Utils.readShort(new byte[]{responseValue[8], responseValue[7]}, 0);
                            eddystoneModel.getEddystoneUIDModel().setEnergySavingInterval(energySavingInterval);
                        }
                    } else if (lastFrameType == 0x04) {
                        if (eddystoneModel.getEddystoneURLModel() == null) {
                            EddystoneURLModel eddystoneURLModel = new EddystoneURLModel();
                            eddystoneModel.setEddystoneURLModel(eddystoneURLModel);
                        }
                        if (subFrameType == 0x01) {
                            // Byte 3 is the scheme index and bytes 4 to 19 the encoded URL;
                            // lastindex ends at the last non-zero byte, so trailing zero padding
                            // is dropped.
                            int schemeIndex = responseValue[3];
                            int lastindex;
                            byte[] urlByte = Arrays.copyOfRange(responseValue, 4, 20);
                            lastindex = urlByte.length;
                            for (int j = 0; j < urlByte.length; j++) {
                                if (urlByte[j] != 0x00)
                                    lastindex = j;
                            }
                            byte[] urlSchemePrefixByte = Arrays.copyOfRange(urlByte, 0, lastindex + 1);
                            int domainByte = -1;
                            int encodedUrlIndex = -1;
                            // Searches domain codes from the lowest up for a URL byte equal to the
                            // code; the first code found, not the first position, splits the URL
                            // into host text and the part from that byte on.
                            outerloop:
                            for (int i = 0; i < Utils.urlDomainCode.length; i++) {
                                for (int j = 0; j < urlSchemePrefixByte.length; j++) {
                                    if (i == urlSchemePrefixByte[j]) {
                                        domainByte = i;
                                        encodedUrlIndex = j;
                                        break outerloop;
                                    }
                                }
                            }

                            byte[] endodeURL = Arrays.copyOfRange(urlSchemePrefixByte, encodedUrlIndex == -1 ? urlSchemePrefixByte.length : encodedUrlIndex, urlSchemePrefixByte.length);
                            byte[] remainingECodeURL = Arrays.copyOfRange(urlSchemePrefixByte, 0, encodedUrlIndex == -1 ? urlSchemePrefixByte.length : encodedUrlIndex);
                            String remainingEncodedUR = new String(remainingECodeURL);
                            // trim() also removes the domain code byte at the front when its value
                            // is 0x20 or less, since String.trim strips those characters, leaving
                            // only the path.
                            String encodedUR = new String(endodeURL).trim();
                            String endingEncodeUrl = domainByte == -1 ? "" : Utils.urlDomainCode[domainByte];
                            // With no domain code, no slash, no bcn.example host and no path, ".com"
                            // is appended.
                            if (domainByte == -1 && remainingEncodedUR.indexOf("/") == -1 && remainingEncodedUR.indexOf("bcn.example") == -1) {
                                if (encodedUR.isEmpty() || encodedUR.equalsIgnoreCase("")) {
                                    endingEncodeUrl = ".com";
                                }
                            }

                            // For bcn.example hosts, the number after '/' is a serial encoded with
                            // Utils.encodeSerial and is decoded here. Non-numeric text throws; the
                            // catch below logs it, and no update is broadcast for that reply.
                            if (remainingEncodedUR.indexOf("bcn.example") > -1) {
                                if (remainingEncodedUR.indexOf('/') > -1) {
                                    String sr = remainingEncodedUR.substring(remainingEncodedUR.indexOf('/') + 1);
                                    if (!sr.equalsIgnoreCase("")) {
                                        String decodedSerial = Utils.decodeSerial(Long.parseLong(remainingEncodedUR.substring(remainingEncodedUR.indexOf('/') + 1)));
                                        remainingEncodedUR = remainingEncodedUR.replace(sr, decodedSerial);
                                    }
                                }
                            }

                            // Result: scheme prefix, host, domain text, then the path when there
                            // is one. Example: scheme index 0, host bytes "abc", domain code i and
                            // no path give urlSchemePrefix[0] + "abc" + urlDomainCode[i].
                            String encodeUrl = Utils.urlSchemePrefix[schemeIndex] + remainingEncodedUR + endingEncodeUrl;
                            if (encodedUR.isEmpty() || encodedUR.equalsIgnoreCase("")) {
                            } else {
                                // The path of a bcn.example URL is decoded the same way.
                                if (encodeUrl.indexOf("bcn.example") > -1) {
                                    encodedUR = String.valueOf(Utils.decodeSerial(Long.parseLong(encodedUR)));
                                }
                                encodeUrl = encodeUrl + encodedUR;
                            }
                            eddystoneModel.getEddystoneURLModel().setEddyStoneUrl(encodeUrl);
                        } else if (subFrameType == 0x03) {
                            byte broadcastPowerTx = responseValue[3];
                            eddystoneModel.getEddystoneURLModel().setBroadcastPowerTx(broadcastPowerTx);
                            short advertisementInterval = Utils.readShort(new byte[]{responseValue[5], responseValue[4]}, 0);
                            eddystoneModel.getEddystoneURLModel().setAdversitementInterval(advertisementInterval);
                            byte energySavingPowerTx = responseValue[6];
                            eddystoneModel.getEddystoneURLModel().setEnergySavingPowerTx(energySavingPowerTx);
                            short energySavingInterval = Utils.readShort(new byte[]{responseValue[8], responseValue[7]}, 0);
                            eddystoneModel.getEddystoneURLModel().setEnergySavingInterval(energySavingInterval);
                        }
                    } else if (lastFrameType == 0x05) {
                        if (subFrameType == 0x03) {
                            if (eddystoneModel.getEddystoneTLMModel() == null) {
                                EddystoneTLMModel eddystoneTLMModel = new EddystoneTLMModel();
                                eddystoneModel.setEddystoneTLMModel(eddystoneTLMModel);
                            }
                            byte broadcastPowerTx = responseValue[3];
                            eddystoneModel.getEddystoneTLMModel().setBroadcastPowerTx(broadcastPowerTx);
                            short advertisementInterval = Utils.readShort(new byte[]{responseValue[5], responseValue[4]}, 0);
                            eddystoneModel.getEddystoneTLMModel().setAdversitementInterval(advertisementInterval);
                            byte energySavingPowerTx = responseValue[6];
                            eddystoneModel.getEddystoneTLMModel().setEnergySavingPowerTx(energySavingPowerTx);
                            short energySavingInterval = Utils.readShort(new byte[]{responseValue[8], responseValue[7]}, 0);
                            eddystoneModel.getEddystoneTLMModel().setEnergySavingInterval(energySavingInterval);
                        }
                    }
                }

                // Gson serializes the whole accumulated model, not only the part this reply
                // changed.
                String eddystone = new Gson().toJson(eddystoneModel);
                MyBugfender.Log.d(TAG, "parseBeaconFrameType: " + eddystone);
                broadcastEddystoneUpdate("com.lanratro.common.ACTION_READ_EDDYSTONE_PARAMETER", eddystone);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Sends 1 when byte 1 is 0x01 and 0 for anything else, including null or one-byte replies.
     */
    private void parseResponseForDoorStatus(byte[] responseValue) {
        if (responseValue != null && responseValue.length > 1 && responseValue[1] == 0x01) {
            broadcastUpdate("com.lanratro.common.ACTION_DOOR_STATUS", 1);
        } else {
            broadcastUpdate("com.lanratro.common.ACTION_DOOR_STATUS", 0);
        }
    }

    /**
     * Turns each raw record into a SavedEventModel through EventDataParser with the device type,
     * and hands the list to the event screen only when eventContext is an EventDataActivity. When
     * the timer ends the stream, this runs on the Timer thread.
     */
    private void parseSavedEventDataList(ArrayList<byte[]> arrMainEvent) {
        MyBugfender.Log.d(TAG, "parseSavedEventDataList: ");
        EventDataParser eventDataParser = new EventDataParser(mContext);
        SavedEventModel eventModel;
        ArrayList<SavedEventModel> arrListOfEventModel = new ArrayList<>();
        for (int i = 0; i < arrMainEvent.size(); i++) {
            eventModel = eventDataParser.getEventModel(arrMainEvent.get(i), deviceType);
            arrListOfEventModel.add(eventModel);
        }

        if (eventContext != null && eventContext instanceof EventDataActivity) {
            EventDataActivity eventDataActivity = ((EventDataActivity) eventContext);
            eventDataActivity.updateEventUI(arrListOfEventModel);
        }
    }


    /**
     * Same as parseSavedEventDataList for hub records, using HubEventParser without a device type
     * and delivering to HubEventDetailActivity.
     */
    private void parseHubEventDataList(ArrayList<byte[]> arrMainEvent) {
        MyBugfender.Log.d(TAG, "parseSavedEventDataList: ");
        HubEventParser parser = new HubEventParser(mContext);
        SavedHubEventModel eventModel;
        ArrayList<SavedHubEventModel> arrListOfEventModel = new ArrayList<>();
        for (int i = 0; i < arrMainEvent.size(); i++) {
            eventModel = parser.getEventModel(arrMainEvent.get(i));
            arrListOfEventModel.add(eventModel);
        }

        if (hubEventContext != null && hubEventContext instanceof HubEventDetailActivity) {
            HubEventDetailActivity eventDataActivity = ((HubEventDetailActivity) hubEventContext);
            eventDataActivity.updateEventUI(arrListOfEventModel);
        }
    }


    private void broadcastUpdateForArrayList(final String action, String data) {
        final Intent intent = new Intent(action);
        intent.putExtra("key_sollatek_emd_parameter", data);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdateForSavedEventData(final String action, ArrayList<SavedEventModel> arrMainEvent) {
        try {
            final Intent intent = new Intent(action);
            intent.putParcelableArrayListExtra("arrayList", arrMainEvent);
            mContext.sendBroadcast(intent);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * The EMD list travels as a parcelable list under the key "arrayList".
     */
    private void broadcastUpdateForArrayList(final String action, ArrayList<EmdModel> arrList) {
        final Intent intent = new Intent(action);
        intent.putParcelableArrayListExtra("arrayList", arrList);
        mContext.sendBroadcast(intent);
    }

    /**
     * Needs at least 12 bytes with status 0x01. The string lists health interval, environment
     * interval (byte 11), the 16-bit value from bytes 4 and 5 low byte first, motion threshold and
     * motion pin time; for example bytes 1 to 3 = 0A 05 02 and byte 11 = 1E give "10,30,<bytes
     * 4-5>,5,2".
     */
    private void parseDeviceSettings(byte[] inputValue) {
        if (inputValue != null && inputValue.length > 11 && inputValue[0] == 0x01) {
            int healthInterval = (inputValue[1] & 0xff);
            int motionThreshold = (inputValue[2] & 0xff);
            int motionPinTime = (inputValue[3] & 0xff);
            int environmentInterval = (inputValue[11] & 0xff);
            String intervals = "" + healthInterval +
                    "," + environmentInterval +
                    "," + Utils.readShort(new byte[]{inputValue[5], inputValue[4]}, 0) +
                    "," + motionThreshold +
                    "," + motionPinTime;

            broadcastInterval("com.lanratro.common.ACTION_INTERVAL", intervals, (mDevice != null ? mDevice.getAddress() : ""));
        }
    }

    /**
     * Order in the string: test cycle time (byte 3), RSSI (byte 2, signed), temperature offset
     * (byte 4) and test temperature (byte 5). Example: bytes 2 to 5 = C4 0F 02 19 give
     * "15,-60,2,25".
     */
    private void parseCycleTime(byte[] inputValue) {
        if (inputValue != null && inputValue.length > 5 && inputValue[0] == 0x01) {
            int testCycleTime = (inputValue[3] & 0xff);
            int rssi = inputValue[2];
            int tempOffset = (inputValue[4] & 0xff);
            int testTemp = (inputValue[5] & 0xff);
            String cycleSettings = "" + testCycleTime +
                    "," + rssi +
                    "," + tempOffset +
                    "," + testTemp;

            broadcastUpdateForString("com.lanratro.common.ACTION_CYCLE_RSSI_TEMPOFFSET", cycleSettings);
        }
    }

    /**
     * Builds the version as major "." minor with the minor padded to two digits: 01 01 03 gives
     * "1.03", 01 02 0C gives "2.12", and a zero minor gives "1.0". A hub at or below 1.03 gets the
     * old-firmware broadcast, stores hubFWVersion and stops the read chain by clearing isReadNext.
     */
    private void parseDeviceData(byte[] inputValue) {

        if (inputValue != null && inputValue.length > 2 && inputValue[0] == 0x01) {
            int firmwareV1 = (inputValue[1] & 0xff);
            int firmwareV2 = (inputValue[2] & 0xff);

            String firmwareV2Str;
            firmwareV2Str = String.valueOf(firmwareV2);
            if (firmwareV2 < 10) {
                firmwareV2Str = firmwareV2 == 0 ? "0" : "0" + String.valueOf(firmwareV2);
            }
            String firmwareText = firmwareV1 + "." + firmwareV2Str;
            firmwareVersion = Float.parseFloat(firmwareText);
            MyBugfender.Log.d(TAG, "parseDeviceData: firmwareVersion " + firmwareVersion);
            if (deviceType == 4) {
                if (Float.parseFloat(firmwareText) <= 1.03) {
                    isReadNext = false;
                    hubFWVersion = Float.valueOf(firmwareText);
                    broadcastUpdateForString("com.lanratro.common.ACTION_HUB_FIRMWARE_OLD", firmwareText);
                } else
                    broadcastUpdateForString("com.lanratro.common.ACTION_FIRMWARE_VERSION", firmwareText);
            } else
                broadcastUpdateForString("com.lanratro.common.ACTION_FIRMWARE_VERSION", firmwareText);
        }
    }

    /**
     * Runs READ_EVENT_COUNT through the normal command path; parseEventCount then broadcasts the
     * two indexes.
     */
    private void fetchEventIndex() {
        applyPassword(PasswordType.PWD_GROUP_TWO, null, false, READ_EVENT_COUNT);
    }

    /**
     * Bytes 1 to 4 hold seconds, low byte first; they are reversed into hex text and parsed.
     * Example: 01 10 00 00 00 gives "00000010", 16 seconds, 16000 ms. The date is formatted in the
     * default time zone with a 12-hour clock.
     */
    private void parseDateTime(byte[] inputValue) {
        if (inputValue != null && inputValue.length > 4 && inputValue[0] == 0x01) {
            byte[] bytes = new byte[]{inputValue[4], inputValue[3], inputValue[2], inputValue[1]};
            String byteString = Utils.byteArrayToHex(bytes);

            Long value = Long.parseLong(byteString, 16);
            value = value * 1000;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
            String date = simpleDateFormat.format(new Date(value));
            MyBugfender.Log.d(TAG, "parseDateTime: date " + date + " hubFWVersion " + hubFWVersion);
            if (deviceType == 4)
                broadcastUpdateForHub("com.lanratro.common.ACTION_DATE", date, hubFWVersion);
            else
                broadcastUpdateForString("com.lanratro.common.ACTION_DATE", date);
        }
    }

    /**
     * Bytes 1 and 2 give the count, with byte 2 placed as the higher byte. A positive count
     * switches notifications to event records; zero broadcasts ACTION_NO_EVENT_FOUND. The old
     * record list is cleared in both cases.
     */
    private void parseSavedEventResponse(byte[] inputValue) {
        if (inputValue != null && inputValue.length > 2 && inputValue[0] == 0x01) {
            byte[] eventCountBytes = new byte[]{0x00, 0x00, inputValue[2], inputValue[1]};
            savedEventCount = Utils.byteArrayToInt(eventCountBytes);
            arrListOfEventData.clear();
            MyBugfender.Log.d("parseSavedEventResponse", "savedEventCount : " + savedEventCount);
            if (savedEventCount > 0) {
                isEventDataAvailable = true;
            } else
                broadcastUpdateForString("com.lanratro.common.ACTION_NO_EVENT_FOUND", "");
        }
    }

    /**
     * Same count decoding as parseSavedEventResponse, but the previous record list is left in
     * place.
     */
    private void parseUnreadEventResponse(byte[] inputValue) {
        if (inputValue != null && inputValue.length > 2 && inputValue[0] == 0x01) {
            byte[] eventCountBytes = new byte[]{0x00, 0x00, inputValue[2], inputValue[1]};
            savedEventCount = Utils.byteArrayToInt(eventCountBytes);
            MyBugfender.Log.d(TAG, "parseUnreadEventResponse savedEventCount : " + savedEventCount);
            if (savedEventCount > 0) {
                isEventDataAvailable = true;
            } else {
                broadcastUpdateForString("com.lanratro.common.ACTION_NO_EVENT_FOUND", "");
            }
        }
    }

    /**
     * Hub version of the count reply: a positive count switches notifications to three-packet hub
     * records and clears the old hub list.
     */
    private void parseSavedEventResponseForHub(byte[] inputValue) {
        if (inputValue != null && inputValue.length > 2 && inputValue[0] == 0x01) {
            byte[] eventCountBytes = new byte[]{0x00, 0x00, inputValue[2], inputValue[1]};
            savedEventCountForHub = Utils.byteArrayToInt(eventCountBytes);
            arrListOfHubEventData.clear();
            MyBugfender.Log.d(TAG, "parseSavedEventResponseForHub : " + savedEventCountForHub);
            if (savedEventCountForHub > 0) {
                isHubEventDataAvailable = true;
            } else {
                broadcastUpdateForString("com.lanratro.common.ACTION_NO_EVENT_FOUND", "");
            }
        }
    }

    /**
     * Turns an EMD reply into display text: byte 0 must be 0x01 and byte 1, the value length, is
     * skipped. Each operation ID picks a decoding; IDs not listed, other status bytes and readers
     * that throw give whatever text was built so far, usually "".
     */
    private String parseEmdData(int operationRefId, byte[] responseValue, EmdModel model) {
        String emdDataStr = "";
        MyBugfender.Log.d(TAG, "parseEmdData: operationRefId = " + operationRefId + "responseValue => " + Utils.byteArrayToHex(responseValue));
        if (responseValue != null) {
            try {
                long dataReadValue;
                BinaryReader binaryReader = new BinaryReader(responseValue);
                int statusByte = binaryReader.read();
                if (statusByte == 0x01) {
                    binaryReader.read(); // value length
                    int i;
                    switch (operationRefId) {
                        case 1:
                            // Device text of 18 characters read by BinaryReader.
                            emdDataStr = binaryReader.readString(18);
                            break;

                        // Example: 01 0A gives "v1.a", since Integer.toHexString is lower case and
                        // unpadded.
                        case 3: //Hex version high and low
                            emdDataStr = "v";
                            emdDataStr = emdDataStr + Integer.toHexString(binaryReader.read());
                            emdDataStr = emdDataStr + ".";
                            emdDataStr = emdDataStr + Integer.toHexString(binaryReader.read());
                            break;

                        case 4:
                            // Two bytes as hex text; only three codes have names, and other codes
                            // give an empty string.
                            String mnTypeStr = binaryReader.readHex(2);
                            emdDataStr = "";
                            if (mnTypeStr.equalsIgnoreCase("006E")) {
                                emdDataStr = "CIR EVO";
                            } else if (mnTypeStr.equalsIgnoreCase("006F")) {
                                emdDataStr = "CIR CARD4";
                            } else if (mnTypeStr.equalsIgnoreCase("00AB")) {
                                emdDataStr = "Other";
                            }
                            break;

                        case 2: //Temperature Mode
                            int degreeModel = binaryReader.read();
                            // Kept whole, so a unit write changes bit 7 alone.
                            Utils.temperatyreData = new byte[]{(byte) degreeModel, (byte) binaryReader.read()};
                            boolean isCelsius = IsBitSet((byte) degreeModel, 7);
                            emdDataStr = isCelsius ? mContext.getResources().getString(R.string.celsius) : mContext.getResources().getString(R.string.fernhit);
                            break;

                        // Each of the two bytes is a display symbol code; for example 0A 01 gives
                        // "P1".
                        case 5:
                            emdDataStr = "";
                            int h = binaryReader.read();
                            int l = binaryReader.read();
                            String numVal1 = getModelDeployedVal(h);
                            String numVal2 = getModelDeployedVal(l);
                            emdDataStr = numVal1 + numVal2;
                            break;

                        // Example: 13 11 gives "DIGIT OFF - 220V"; an unknown digit code gives " -
                        // 220V", and an unknown phase code leaves nothing after the dash.
                        case 6:
                            emdDataStr = "";
                            String digitHex = "";
                            String phaseHex = "";
                            String phaseStr = "";
                            int digitCode = binaryReader.read();
                            int phaseCode = binaryReader.read();
                            digitHex = Integer.toHexString(digitCode);
                            phaseHex = Integer.toHexString(phaseCode);
                            if (digitHex.equalsIgnoreCase("13")) {
                                emdDataStr = "DIGIT OFF";
                            }
                            if (phaseHex.equalsIgnoreCase("5")) {
                                phaseStr = "Solar";
                            } else if (phaseHex.equalsIgnoreCase("11")) {
                                phaseStr = "220V";
                            } else if (phaseHex.equalsIgnoreCase("14")) {
                                phaseStr = "115V";
                            }
                            emdDataStr = emdDataStr + " - " + phaseStr;
                            break;

                        case 7:
                            String mnIdHex = binaryReader.readHex(2);
                            emdDataStr = "0x" + mnIdHex;
                            break;
                        // Temperatures arrive multiplied by 10: a raw 245 becomes "24.5", a space
                        // and the celsius string. The same model is flagged as a temperature.
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            model.setTemprature(true);
                            dataReadValue = binaryReader.readShortValue();
                            emdDataStr = (dataReadValue / 10.0F) + " " + mContext.getResources().getString(R.string.celsius);
                            break;

                        case 23:
                        case 29:
                        case 30:
                            model.setTemprature(true);
                            dataReadValue = binaryReader.readShortValue();
                            emdDataStr = (dataReadValue / 10.0F) + " " + mContext.getResources().getString(R.string.celsius);
                            break;

                        // Voltage shown as the whole number followed by " V".
                        case 38:
                        case 39:
                        case 40:
                        case 41:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = String.valueOf(dataReadValue) + " V";
                            break;

                        case 46:
                        case 47:
                        case 48:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = String.valueOf(dataReadValue);
                            break;

                        // Codes not listed give an empty string.
                        case 49:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = "";
                            i = (int) dataReadValue;
                            switch (i) {
                                case 0:
                                    emdDataStr = "NORMAL";
                                    break;
                                case 1:
                                    emdDataStr = "ES1";
                                    break;
                                case 2:
                                    emdDataStr = "ES2";
                                    break;
                            }
                            break;

                        case 50:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = "";
                            i = (int) dataReadValue;
                            switch (i) {
                                case 0:
                                    emdDataStr = "NORMAL";
                                    break;
                                case 1:
                                    emdDataStr = "ES1";
                                    break;
                            }
                            break;

                        case 65:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = "";
                            i = (int) dataReadValue;
                            switch (i) {
                                case 0:
                                    emdDataStr = "melting of 1 phase";
                                    break;
                                case 1:
                                    emdDataStr = "melting of 3 phase";
                                    break;
                            }
                            break;

                        case 66:
                        case 67:
                        case 68:
                        case 69:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = String.valueOf(dataReadValue);
                            break;

                        // Same scaling by 10 as the temperature cases, but with no space before
                        // the unit.
                        case 70:
                        case 71:
                            dataReadValue = binaryReader.readShortValue();
                            emdDataStr = (dataReadValue / 10.0F) + mContext.getResources().getString(R.string.celsius);
                            break;

                        case 76:
                        case 77:
                        case 78:
                        case 79:
                        case 80:
                        case 81:
                            dataReadValue = binaryReader.readWordReverse();
                            emdDataStr = String.valueOf(dataReadValue);
                            break;
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
        return emdDataStr;
    }

    /**
     * Parses a signed 16-bit decimal and returns it high byte first: "300" gives 01 2C and "-1"
     * gives FF FF. Text outside -32768 to 32767 throws NumberFormatException, which
     * processCurrentModel catches and logs, so nothing is written.
     */
    private byte[] getEmdValue(String data) {
        MyBugfender.Log.d(TAG, "getEmdValue: " + data);
        short value = Short.parseShort(data);
        byte[] buffer = new byte[2];
        buffer[0] = (byte) ((value >> 8) & 0xFF);
        buffer[1] = (byte) (value & 0xFF);
        return buffer;
    }


    /**
     * Upper-case hex with no padding, built from the lowest digit up: 26 gives "1A" and 255 gives
     * "FF"; zero and negative input give "0".
     */
    private String decimal2hex(int decimal) {
        if (decimal <= 0)
            return "0";
        String digits = "0123456789ABCDEF";
        String hex = "";
        while (decimal > 0) {
            int digit = decimal % 16;
            hex = digits.charAt(digit) + hex;
            decimal = decimal / 16;
        }
        return hex;
    }

    /**
     * The screen that receives event progress and parsed records; it must be an EventDataActivity
     * for the progress cast in onCharacteristicChanged.
     */
    public void setEventDataContext(Context _context) {
        eventContext = _context;
    }

    /**
     * The screen for hub progress and parsed hub records; it must be a HubEventDetailActivity for
     * the progress cast.
     */
    public void setHubEventDataContext(Context _context) {
        hubEventContext = _context;
    }

    /**
     * Creates a new Timer, and so a new thread, for every record; onCharacteristicChanged stops
     * the previous one first. The task first runs 4 s later and cancels itself then, so the 15 s
     * period is never reached.
     */
    private void startEventTimer() {
        try {
            eventDataTimer = new Timer();
            eventTimerTask = new EventTimerTask();
            eventDataTimer.schedule(eventTimerTask, 4000, 15000);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Cancels both the Timer and its task; calling it with nothing scheduled does no harm.
     */
    private void stopEventimer() {
        try {
            if (eventDataTimer != null)
                eventDataTimer.cancel();
            if (eventTimerTask != null)
                eventTimerTask.cancel();
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Bytes of a beacon configuration written as they are by applyPassword.
     */
    private ByteArrayOutputStream outputStream;

    /**
     * Stores the bytes and sends them at once through the SET_iBEACON_CONFIGURATION path.
     */
    public void setEddystoneData(ByteArrayOutputStream outputStream) {
        this.outputStream = outputStream;
        applyPassword(PasswordType.PWD_GROUP_ZERO, null, false, SET_iBEACON_CONFIGURATION);
    }

    /**
     * Tests one bit of the byte: (byte) 0x85 with pos 7 gives true, with pos 1 false; parseEmdData
     * uses bit 7 to choose the temperature unit.
     */
    private boolean IsBitSet(byte b, int pos) {
        return (b & (1 << pos)) != 0;
    }

    /**
     * Codes 0 to 9 map to their digit and 10 to 30 to display symbols; any other code gives an
     * empty string.
     */
    private String getModelDeployedVal(int modelDeployedVal) {
        String retValue = "";

        if (modelDeployedVal == 0) {
            retValue = "0";
        } else if (modelDeployedVal == 1) {
            retValue = "1";
        } else if (modelDeployedVal == 2) {
            retValue = "2";
        } else if (modelDeployedVal == 3) {
            retValue = "3";
        } else if (modelDeployedVal == 4) {
            retValue = "4";
        } else if (modelDeployedVal == 5) {
            retValue = "5";
        } else if (modelDeployedVal == 6) {
            retValue = "6";
        } else if (modelDeployedVal == 7) {
            retValue = "7";
        } else if (modelDeployedVal == 8) {
            retValue = "8";
        } else if (modelDeployedVal == 9) {
            retValue = "9";
        } else if (modelDeployedVal == 10) {
            retValue = "P";
        } else if (modelDeployedVal == 11) {
            retValue = "U";
        } else if (modelDeployedVal == 12) {
            retValue = "C";
        } else if (modelDeployedVal == 13) {
            retValue = "H";
        } else if (modelDeployedVal == 14) {
            retValue = "F";
        } else if (modelDeployedVal == 15) {
            retValue = "d";
        } else if (modelDeployedVal == 16) {
            retValue = "n";
        } else if (modelDeployedVal == 17) {
            retValue = "A";
        } else if (modelDeployedVal == 18) {
            retValue = "Indent";
        } else if (modelDeployedVal == 19) {
            retValue = "OFF";
        } else if (modelDeployedVal == 20) {
            retValue = "b";
        } else if (modelDeployedVal == 21) {
            retValue = "c";
        } else if (modelDeployedVal == 22) {
            retValue = "t";
        } else if (modelDeployedVal == 23) {
            retValue = "r";
        } else if (modelDeployedVal == 24) {
            retValue = "E";
        } else if (modelDeployedVal == 25) {
            retValue = "L";
        } else if (modelDeployedVal == 26) {
            retValue = "or";
        } else if (modelDeployedVal == 27) {
            retValue = "G";
        } else if (modelDeployedVal == 28) {
            retValue = "J";
        } else if (modelDeployedVal == 29) {
            retValue = "q";
        } else if (modelDeployedVal == 30) {
            retValue = "AND";
        }
        return retValue;
    }
}
