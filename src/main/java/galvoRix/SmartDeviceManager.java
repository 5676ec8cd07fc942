/*
 * Keeps one Bluetooth LE GATT connection to a smart device and runs a command-and-reply protocol
 * over it. connect opens a GATT client, and onConnectionStateChange starts service discovery 600
 * ms after the link comes up. Discovery enables notifications on the notify characteristic, and
 * the descriptor-write callback then finds the write characteristic and sends the password
 * command. sendCommand frames each request and replaces mLastCommand, so replies are tracked for
 * one command at a time. onData treats the first reply packet as a header that sets success and an
 * expected packet total, then collects later packets until count reaches totalCount. Timeouts and
 * a bounded reconnect counter run on a main-looper Handler, and results go to SmartDeviceCallback.
 */
package galvoRix;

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
import android.os.Handler;
import android.os.Looper;
import android.support.bugfender.MyBugfender.Log;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.CommandResponds;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.AppConfig;
import com.zendeto.configuration.Commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SmartDeviceManager {

    public static final String TAG = "SmartDeviceManager";
    /**
     * Compared against the status argument of onConnectionStateChange. When this status arrives,
     * the state becomes disconnected and disconnectCallback runs, and no reconnect is scheduled.
     */
    public static final int CONNECTED_AND_DISCONNECTED = 19;
    /**
     * Limit on Reconnect retries. Setting ReconnectAttempts to this value, as close,
     * disconnectCallback and disconnectTimeout do, makes the next Reconnect give up instead of
     * retrying.
     */
    private static final int MAX_ATTEMPTS = 2;


    /**
     * Values held in mConnectionState and returned by getConnectionState.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    private SmartDeviceCallback mSmartDeviceCallback;
    /**
     * Bound to the context's main looper in the constructor. The timeout runnables are posted to
     * and removed from this handler, so removeCallbacks only cancels what was posted here.
     */
    private final Handler mHandler;
    private final Context mContext;
    /**
     * Set only when a new GATT client is created. Reconnect reconnects to this address, and
     * connect(String) reuses the existing client when the requested address matches it.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Found in onDescriptorWrite after notifications are enabled. sendCommand returns false while
     * this is null.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private SmartDevice mDevice;

    /**
     * Holds the SET_VALIDATE_PASSWORD reply while the multiple-password sequence runs, so the
     * final onCommandData can still report it.
     */
    private byte[] responseData;
    private byte[] clockData;
    private byte[] readEventData;
    private boolean isLanratroHubCount = false;
    /**
     * Set to STATE_CONNECTED only by the GATT connected callback. Connect paths set
     * STATE_CONNECTING, and every failure or teardown path sets STATE_DISCONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * 20 s. Armed when a connection attempt starts; if the link is still not connected when it
     * fires, disconnectTimeout calls Reconnect.
     */
    private long disconnectTimeOutValue = 20000;
    /**
     * 20 s between calling discoverServices and onServicesDiscovered; if it runs out,
     * bleDiscoverServicesTimeout closes everything.
     */
    private long bleDiscoverServicesTimeOutValue = 20000;
    /**
     * Gate for retries: Reconnect retries only while this is below MAX_ATTEMPTS. It is forced to
     * MAX_ATTEMPTS on a successful link and on teardown, so retries only happen before the first
     * connection of a session.
     */
    private int ReconnectAttempts = 0;
    /**
     * Counts retries that were actually started. Unlike ReconnectAttempts it is never forced up,
     * so Reconnect uses it to tell real exhausted retries from a forced stop.
     */
    private int ReconnectAttemptsCount = 0;
    /**
     * mConnected tracks the link; mReady becomes true only after the password replies succeed.
     * isReady needs both.
     */
    private boolean mConnected = false;
    private boolean mReady = false;
    private Commands command = null;
    /**
     * Lazily loaded by getHardwareRevisionInfo and cleared in connect(SmartDevice), so a new
     * device gets its own lookup.
     */
    private SqLiteSmartDeviceTypeModel mHardwareRevisionInfo;
    /**
     * major + minor / 100 from the password or firmware reply. For example, bytes 2 and 5 give
     * 2.05.
     */
    private float mFirmwareNumber = 0;
    /**
     * Becomes true on the first onServicesDiscovered of a session, even if that discovery failed.
     * After that, the catch in connect, the service-discovery timeout and Reconnect stop reporting
     * "Connection Failed".
     */
    private boolean IsOneTimeConnected = false;
    /**
     * Counts verified multiple-password replies. It starts at -1 so the first verified reply makes
     * it 0.
     */
    private int passwordCount = -1;
    /**
     * The SET_VALIDATE_PASSWORD CommandData, saved so its isSuccess and rawData decide the final
     * result after the later password groups.
     */
    private CommandData commandData;

    /**
     * The Handler uses the context's main looper, so every posted runnable, including timeouts and
     * retries, runs on the main thread.
     */
    public SmartDeviceManager(Context context, SmartDeviceCallback callback) {
        this.mSmartDeviceCallback = callback;
        mContext = context;
        this.mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Most callback uses check for null, so once this clears the callback, later events are
     * dropped for that path instead of delivered.
     */
    public void onDestroy() {
        this.mSmartDeviceCallback = null;
    }

    public SmartDevice getDevice() {
        return this.mDevice;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    /**
     * Does nothing once connected. Otherwise it reports "Disconnected" and, on the main thread,
     * either retries or gives up. From a fresh connect(SmartDevice), with both counters at 0, the
     * first call retries with attempt 1 and the second retries with attempt 2. The third finds
     * ReconnectAttempts equal to 2, reports "Connection Failed" if services were never discovered,
     * and closes.
     */
    private synchronized void Reconnect(BluetoothGatt gatt) {

        if (mConnectionState == STATE_CONNECTED) return;
        mConnectionState = STATE_DISCONNECTED;
        Log.e(TAG, "Reconnect Disconnected from GATT server.");
        // isErr is false here, so updateConnectionState does not call disconnect again.
        updateConnectionState("Disconnected", false);
        mConnected = false;

        // The retry decision is posted so it reads and updates the counters on the main thread,
        // after the current callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ReconnectAttempts < MAX_ATTEMPTS) {
                    ReconnectAttemptsCount++;
                    ReconnectAttempts++;
                    // Without a callback or a stored address there is nothing to retry or report
                    // to, so it closes instead.
                    if (mSmartDeviceCallback != null && mBluetoothDeviceAddress != null) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onUpdate("Connection Retry " + ReconnectAttempts + " Time");
                        }
                        mConnectionState = STATE_CONNECTING;
                        Log.e(TAG, "Connect ReconnectAttempts => " + ReconnectAttempts);
                        connect(mBluetoothDeviceAddress);
                    } else {
                        close();
                    }
                } else {
                    // ReconnectAttemptsCount reaches MAX_ATTEMPTS only after real retries, so a
                    // give-up caused by close or a successful link does not report failure here.
                    if (ReconnectAttemptsCount >= MAX_ATTEMPTS && !IsOneTimeConnected) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onUpdate("Connection Failed");
                        }
                    }
                    close();
                }
            }
        });
    }

    /**
     * Public entry point that starts a fresh session. It drops any previous link, clears
     * per-device state such as readiness, the pending command and cached hardware info, resets
     * both retry counters, and then starts the attempt by address.
     */
    public void connect(SmartDevice device) {

        // Marks the old link disconnected and resets passwordCount before new state is set. The
        // old client itself is closed later by normalClose, unless connect(String) reuses it.
        disconnect("void connect");
        mDevice = device;
        mReady = false;
        IsOneTimeConnected = false;
        mLastCommand = null;
        mHardwareRevisionInfo = null;
        // A failure here is only logged. connect(String) initializes again and reports "Connection
        // Failed" if the adapter is still null.
        if (!initialize()) {
            Log.e(TAG, "Unable to initialize Bluetooth");
        }
        ReconnectAttemptsCount = 0;
        ReconnectAttempts = 0;
        connect(device.getAddress());
    }

    /**
     * Returns true once a connection attempt is under way, not when it succeeds. Both success
     * paths arm disconnectTimeout for disconnectTimeOutValue. Every failure path reports where
     * allowed and closes.
     */
    private boolean connect(String address) {

        try {
            initialize();
            Log.e(TAG, "connect:bool address " + address);
            Log.e(TAG, "connect: mBluetoothAdapter " + (this.mBluetoothAdapter == null));
            if (this.mBluetoothAdapter == null || address == null) {
                Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
                if (mSmartDeviceCallback != null) {
                    Log.e(TAG, "connect:bool Connection Failed ");
                    mSmartDeviceCallback.onUpdate("Connection Failed");
                }
                close();
                return false;
            }

            // Same address with a live client: it reconnects the existing client instead of
            // creating a new one. If connect() returns false, it falls through and builds a new
            // client.
            if (this.mBluetoothDeviceAddress != null && address.equals(this.mBluetoothDeviceAddress) && this.mBluetoothGatt != null) {
                Log.e(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (this.mBluetoothGatt.connect()) {
                    mConnectionState = STATE_CONNECTING;
                    mHandler.postDelayed(disconnectTimeout, disconnectTimeOutValue);
                    return true;
                }
            }

            BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.e(TAG, "Device not found.  Unable to connect.");
                if (mSmartDeviceCallback != null) {
                    mSmartDeviceCallback.onUpdate("Connection Failed");
                }
                close();
                return false;
            }

            // Closes any previous client and cancels its pending link timeout before the
            // replacement is created.
            normalClose();
            // Events for the new client arrive in mGattCallback, which drives discovery,
            // notification setup and the password exchange.
            this.mBluetoothGatt = new BleConnectionCompat(this.mContext).connectGatt(device, false, this.mGattCallback);
            Log.e(TAG, "Trying to create a new connection.");
            this.mBluetoothDeviceAddress = address;
            mConnectionState = STATE_CONNECTING;
            // If STATE_CONNECTED does not arrive within disconnectTimeOutValue, disconnectTimeout
            // runs and calls Reconnect.
            mHandler.postDelayed(disconnectTimeout, disconnectTimeOutValue);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, ex);
            mConnectionState = STATE_DISCONNECTED;
            Log.e(TAG, "connect: IsOneTimeConnected => " + IsOneTimeConnected);
            if (mSmartDeviceCallback != null && !IsOneTimeConnected) {
                mSmartDeviceCallback.onUpdate("Connection Failed");
            }
            close();
            return false;
        }
    }

    /**
     * Forwards every progress message to onConnectStateChange together with mDevice. When isErr is
     * true it also disconnects, and the resulting GATT disconnected event takes the reconnect
     * path.
     */
    private void updateConnectionState(String msg, Boolean isErr) {
        Log.d(TAG, " updateConnectionState " + msg + " error " + isErr);
        if (mSmartDeviceCallback != null) {
            mSmartDeviceCallback.onConnectStateChange(mDevice, msg, isErr);
        }
        if (isErr) {
            disconnect("updateConnectionState error");
        }
    }

    /**
     * Drives the connection sequence from Bluetooth stack events. Timeout changes are posted to
     * mHandler so they happen on the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG, "onConnectionStateChange => Status : " + status + " newState : " + newState);

            try {
                // Cases are chosen by the status code first and by newState second. Only a
                // disconnected newState is handled for statuses other than success and 19.
                switch (status) {
                    case BluetoothGatt.GATT_SUCCESS:
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.e(TAG, "onConnectionStateChange: Status " + newState);
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Cancels the link timeout armed by connect, now that the
                                        // link is up.
                                        mHandler.removeCallbacks(disconnectTimeout);
                                    }
                                });
                            }
                            // Set to MAX_ATTEMPTS so a later drop of an established link makes
                            // Reconnect close instead of retrying.
                            ReconnectAttempts = 2; //MAX ATTEMPTS
                            mConnectionState = STATE_CONNECTED;
                            mConnected = true;
                            // Readiness waits for the password reply in onData.
                            mReady = false;

                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onUpdate("Connected");
                            }

                            // Attempts to discover services after successful connection.
                            updateConnectionState("Connected", false);
                            Log.d(TAG, "Connected to GATT server.");
                            Log.d(TAG, "Attempting to start service discovery mBluetoothGatt " + (mBluetoothGatt == null));

                                // Discovery starts 600 ms after the link comes up. The services
                                // timeout is re-armed just before discoverServices, so it measures
                                // from the actual call.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mBluetoothGatt != null) {
                                            if (mHandler != null) {
                                                mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                                                mHandler.postDelayed(bleDiscoverServicesTimeout, bleDiscoverServicesTimeOutValue);
                                            }
                                            boolean temp = mBluetoothGatt.discoverServices();
                                            Log.d(TAG, "DiscoverServices Status : " + temp);
                                        }
                                    }
                                }, 600);


                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // disconnected
                            Log.e(TAG, "onConnectionStateChange: Status " + newState + " ReconnectAttempts " + ReconnectAttempts);
                            // A drop on a successful status: the link is disconnected without
                            // closing the client, and Reconnect runs 500 ms later.
                            mConnectionState = STATE_DISCONNECTED;
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disconnectKeepingGatt();
                                    }
                                });
                            }
                            // delay in reconnecting
                            final Handler mHandler = new Handler(mContext.getMainLooper());
                            // This local Handler hides the field of the same name, so this delayed
                            // Reconnect is not removed by any mHandler.removeCallbacks call.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Reconnect(gatt);
                                }
                            }, 500);
                        }
                        break;
                    // For status 19 the link timeout is cancelled and the disconnect is reported.
                    // disconnectCallback then sets ReconnectAttempts to MAX_ATTEMPTS, so no retry
                    // follows.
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
                        Log.d(TAG, "19 Disconnected Automatically");
                        updateConnectionState("Disconnected Automatically", false);
                        disconnectCallback();
                        break;
                    // Any other status is treated like a drop only when newState is disconnected;
                    // other states with an error status are logged and ignored.
                    default:
                        Log.e(TAG, "onConnectionStateChange:default STATE_DISCONNECTED status " + status + " newState " + newState);
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // disconnected
                            mConnectionState = STATE_DISCONNECTED;
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disconnectKeepingGatt();
                                    }
                                });
                            }
                            // delay in reconnecting
                            final Handler mHandler = new Handler(mContext.getMainLooper());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Reconnect(gatt);
                                }
                            }, 500);
                        }
                        break;
                }
            } catch (Exception ex) {
                Log.e(TAG, " onConnectionStateChange " + ex);
                ex.printStackTrace();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered " + status);

            try {
                IsOneTimeConnected = true;
                mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    updateConnectionState("Services discovered", false);
                    if (!enableNotification()) {
                        updateConnectionState("Notification could not be enabled", true);
                    }
                } else {
                    updateConnectionState("Service discovery failed", true);
                }
            } catch (Exception ex) {
                Log.e(TAG, " onServicesDiscovered " + ex);
                ex.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            // A failed read disconnects. A successful read goes through onData like a
            // notification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onData(characteristic.getUuid().toString(), characteristic.getValue());
            } else {
                disconnect("onCharacteristicRead");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification is routed to onData, which filters by the notify characteristic's
            // UUID.
            onData(characteristic.getUuid().toString(), characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "onDescriptorWrite: " + descriptor.getUuid() + " Status: " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                updateConnectionState("Notification enabled", false);
                BluetoothGattService service = getGattService(SmartDeviceUtils.CommandService);
                if (service == null) {
                    updateConnectionState("Command service not found", true);
                } else {
                    // If this lookup fails, an error is reported and the link disconnects. The
                    // sendCommand below then returns false, because mWriteCharacteristic is null
                    // or mConnected is false.
                    mWriteCharacteristic = service.getCharacteristic(SmartDeviceUtils.CommandCharacteristic);
                    if (mWriteCharacteristic == null) {
                        updateConnectionState("Command service not found", true);
                    }
                }

                updateConnectionState("Validating password", false);
                // sendCommand pads this payload to 16 bytes. The reply is handled by the
                // SET_VALIDATE_PASSWORD branch of onData.
                sendCommand(Commands.SET_VALIDATE_PASSWORD, mDevice.getPassword().getBytes());
            } else {
                Log.d(TAG, "Descriptor write failure");
                updateConnectionState("Descriptor write failure", true);
            }
        }
    };

    /**
     * A value of zero or less writes the descriptor at once in enableNotification.
     */
    private int notificationEnableDelay = 50; // Set to higher than zero to specify a delay in milliseconds for enabling notification
    /**
     * Reply state for one sent command, created by sendCommand and filled in by onData.
     * requestData holds the framed bytes that were written.
     */
    public class CommandData {
        private Commands command;
        private byte[] requestData;
        private ArrayList<BLETagModel> dataList;
        private ByteArrayOutputStream rawData = null;
        /**
         * Set from the first byte of a header. Data packets are accepted only after a header whose
         * first byte was 1.
         */
        private Boolean isSuccess = false;
        /**
         * totalCount is the number of data packets the header announced; count is how many have
         * arrived. onData delivers the results when they are equal.
         */
        private int totalCount = 0;
        private int count = 0;
        /**
         * Used only by the image commands: packetCount comes from their header, and packetId
         * counts the packets after it.
         */
        private int packetCount = 0;
        /**
         * Number of headers seen. While it is 0 every packet is parsed as a header; once it is
         * above 0, with isSuccess set, packets go to the data branch.
         */
        private int responseIndex = 0;
        private int packetId = 0;

        public CommandData(Commands command, byte[] requestData) {
            this.command = command;
            this.dataList = new ArrayList<>();
            // Accumulates payload bytes across packets. How many bytes each packet contributes
            // depends on the command.
            rawData = new ByteArrayOutputStream();
            this.requestData = requestData;
        }

        public ArrayList<BLETagModel> getDataList() {
            return this.dataList;
        }

        public ByteArrayOutputStream getRawData() {
            return rawData;
        }

        public byte[] getRequestData() {
            return this.requestData;
        }

        public int getTotalCount() {
            return this.totalCount;
        }
    }

    /**
     * TimerTask that writes the notification enable value to the given descriptor when it runs,
     * reporting through the callback first.
     */
    class DelayedNotificationEnabler extends TimerTask {

        private BluetoothGattDescriptor descriptor;

        public DelayedNotificationEnabler(BluetoothGattDescriptor descriptor) {

            this.descriptor = descriptor;
        }

        public void run() {

            if (mSmartDeviceCallback != null) mSmartDeviceCallback.onUpdate("Enabling notification - after delay");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            writeDescriptor(descriptor);
        }
    }

    /**
     * Returns true once the descriptor write has been scheduled or issued, not when it completes;
     * completion arrives in onDescriptorWrite. Returns false when the command service, the notify
     * characteristic or its descriptor is missing, and onServicesDiscovered then disconnects.
     */
    private Boolean enableNotification() {
        BluetoothGattService service = getGattService(SmartDeviceUtils.CommandService);
        if (service == null) return false;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(SmartDeviceUtils.NotifyCharacteristic);
        if (characteristic == null) return false;

        // Turns on local delivery of notifications; the descriptor write below tells the device to
        // send them.
        setCharacteristicNotification(characteristic, true);
        // Only the client configuration descriptor of the notify characteristic is written. Without
        // it this returns false.
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {

            if (notificationEnableDelay > 0) {

                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onUpdate("Delaying " + notificationEnableDelay + "ms");
                // Writes after notificationEnableDelay ms on the main looper. Inside, the write is
                // skipped when the callback has been cleared, so setup stops there.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onUpdate("Enabling notification - after delay");
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                writeDescriptor(descriptor);
                            } else {
                                Log.d(TAG, "run: descriptor not able to Enabling notification - after delay");
                            }
                        } else {
                            Log.d(TAG, "run: mSmartDeviceCallback not able to Enabling notification - after delay");
                        }
                    }
                }, notificationEnableDelay);
            } else {
                mSmartDeviceCallback.onUpdate("Enabling notification - No delay specified");
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writeDescriptor(descriptor);
            }

            return true;
        }

        return false;
    }

    public int getNotificationEnableDelay() {
        return this.notificationEnableDelay;
    }

    public void setNotificationEnableDelay(int delay) {
        notificationEnableDelay = delay;
    }

    /**
     * True only between a successful password reply and the next disconnect or failure.
     */
    public Boolean isReady() {
        return mConnected && mReady;
    }

    public CommandData getLastCommandData() {
        return this.mLastCommand;
    }

    /**
     * Reflects the first byte of the latest multiple-password reply.
     */
    private boolean isPasswordProvided = false;
    /**
     * These three come from the SET_VALIDATE_PASSWORD reply and are exposed through their getters.
     */
    private int currentEventIndex = 0;
    private int lastReadEventIndex = 0;
    private long currentCommandSequence = 0;
    private CommandData mLastCommand = null;
    /**
     * Passed to SmartDevice.processListData and processSmartHubListData to decode list packets.
     */
    private IDataParser mDataParser = new DataParserV2();

    /**
     * Float built by parseDeviceData from the password reply and used to decide whether the
     * multiple-password sequence runs.
     */
    private float fwVersion = 0;
    /**
     * Ignored unless a command is pending, the packet came from the notify characteristic and it
     * has bytes. Packets are split into data packets, which append to rawData and count toward
     * totalCount, and header packets, which are parsed per command to set isSuccess, totalCount
     * and responseIndex.
     */
    private void onData(String uuid, byte[] data) {

        if (mLastCommand == null) return;
        if (!uuid.equals(SmartDeviceUtils.NotifyCharacteristic.toString())) return;

        if (data == null || data.length == 0) return;

        // Work on the command that was active when this packet arrived
        CommandData mLastCommand = this.mLastCommand;
        // Setting this.mLastCommand to null on completion does not affect this local copy, which
        // is still used to deliver dataList and rawData.
        int count = mLastCommand.responseIndex;

        // A header whose first byte is not 1 keeps isSuccess false, so every later packet for that
        // command is parsed as a header again.
        if (count > 0 && mLastCommand.isSuccess) {
            // normal data

            if (mLastCommand.command.equals(Commands.READ_ALL_SAVED_EVENT_LANRATRO)) {
                if (data.length > 3) {
                    mLastCommand.rawData.write(data, 3, data.length - 3);
                }
            } else if (mLastCommand.command.equals(Commands.READ_FFA_PARAMETER)) {
                mLastCommand.rawData.write(data, 0, Math.min(data.length, 20));
            } else {
                mLastCommand.rawData.write(data, 0, Math.min(data.length, 16));
            }
            mLastCommand.count += 1;
            // The second byte of each data packet is a record type: 8 and 9 are list records, with
            // 8 marking the ping list, and 1 and 2 carry a 17-byte string appended to
            // Utils.shApnResponseString.
            if (mLastCommand.command == Commands.GET_SH_APN) {
                BinaryReader reader = new BinaryReader(data);
                reader.read();
                int recordType = reader.read();
                if (recordType == 8 || recordType == 9) {
                    SmartDevice.processSmartHubListData(data, mLastCommand.dataList, mDataParser, recordType == 8);
                    Utils.smartHubListResponse = true;
                    Utils.smartHubPingListDataResponse = recordType == 8;
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onDataProgress(mLastCommand.count, mLastCommand.totalCount);
                    // mLastCommand is cleared before delivery, so any extra packets are dropped by
                    // the first check in onData.
                    if (mLastCommand.totalCount == mLastCommand.count) {
                        this.mLastCommand = null;
                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onData(mLastCommand.dataList, mLastCommand.rawData);
                    }
                } else if (recordType == 1 || recordType == 2) {
                    reader.read();
                    try {
                        String apn = reader.readString(17);
                        Utils.shApnResponseString += apn;
                        // String records are reported once count equals totalCount; unlike the
                        // list case, mLastCommand is not cleared here.
                        if (mLastCommand.count == mLastCommand.totalCount)
                            if (mSmartDeviceCallback != null)
                                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                    } catch (IOException e) {
                        Log.e(TAG, "onData " + e);
                        e.printStackTrace();
                    }
                }
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "onData " + ex);
                    ex.printStackTrace();

                }

            } else {
                // For devices other than EmberaDevices, each packet is decoded into dataList
                // unless the callback's class is named UploadDataService. In that case, as for
                // EmberaDevices, one empty BLETagModel is added per packet.
                if (mDevice.getDeviceType() != SmartDeviceType.EmberaDevices) {
                    if (mSmartDeviceCallback != null && !mSmartDeviceCallback.getClass().getSimpleName().equals("UploadDataService"))
                        SmartDevice.processListData(data, mLastCommand.dataList, mDataParser);
                    else
                        mLastCommand.dataList.add(new BLETagModel());
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onDataProgress(mLastCommand.count, mLastCommand.totalCount);
                } else {
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onDataProgress(mLastCommand.count, mLastCommand.totalCount);
                    mLastCommand.dataList.add(new BLETagModel());
                }

                // Finished when the announced number of data packets has arrived. For example, a
                // header announcing 4 packets is delivered after the fourth.
                if (mLastCommand.totalCount == mLastCommand.count) {
                    this.mLastCommand = null;

                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onData(mLastCommand.dataList, mLastCommand.rawData);
                }
            }

        } else {
            // header
            if (mLastCommand.command == Commands.READ_IMAGE_FILE_TABLE) {
                // The file table is counted in manager fields, not in CommandData. The first
                // packet's word after the status byte gives the entry count. The buffer is
                // delivered after entry count + 1 packets; for example, 3 entries are delivered on
                // the fourth packet, and then both counters reset.
                imageFileCount++;
                if (imageFileCount == 1) {
                    BinaryReader reader = new BinaryReader(data);
                    reader.read();
                    totalImageFileCount = reader.readWordReverse();
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        Log.e(TAG, "onData " + ex);
                        ex.printStackTrace();
                    }

                }
                mLastCommand.rawData.write(data, 0, data.length);
                if (imageFileCount == totalImageFileCount + 1) {
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(mLastCommand.rawData.toByteArray(), mLastCommand.command, 0), mLastCommand.rawData);
                    imageFileCount = 0;
                    totalImageFileCount = 0;
                }

            } else if (mLastCommand.command == Commands.READ_IMAGE_DATA || mLastCommand.command == Commands.READ_IMAGE_SPECIFIC_SEQUENCE) {

                // These commands never advance responseIndex, so every packet arrives here. While
                // packetCount is 0 the packet is read as a header; after that each packet is
                // appended and counted. With packetCount 5, the fifth following packet is reported
                // as complete. A failed header leaves packetCount 0, so the next packet is read as
                // a header again.
                if (mLastCommand.packetCount == 0) {
                    BinaryReader reader = new BinaryReader(data);
                    mLastCommand.isSuccess = reader.read() == 1;
                    mLastCommand.packetCount = mLastCommand.isSuccess ? reader.readWordReverse() : 0;
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        Log.e(TAG, "onData " + ex);
                        ex.printStackTrace();
                    }
                } else {
                    mLastCommand.packetId += 1;
                    mLastCommand.rawData.write(data, 0, data.length);
                }
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onImageDownload(mLastCommand.rawData, mLastCommand.packetId == mLastCommand.packetCount, mLastCommand.packetId, mLastCommand.packetCount);

            } else if (mLastCommand.command == Commands.PROVIDE_MULTIPLE_PASSWORD) {

                // passwordCount starts at -1 and is reset to -1 by disconnect, close and both
                // timeouts. Each verified reply advances it: 0 sends group two, 1 finishes for
                // LanratroHub or sends group four, and any higher value finishes.
                isPasswordProvided = (data[0] == 1);

                // A refused password ends the session by disconnecting, which also resets
                // passwordCount.
                if (!isPasswordProvided) {
                    Log.e(TAG, "Password Not Verified. " + data[1]);
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onUpdate("Password Not Verified.");
                    disconnect("Password is not verified.");

                } else {
                    passwordCount++;
                    Log.e(TAG, "Password is Verified. passwordCount " + passwordCount);

                    // Each following group is sent 100 ms after the reply, on the main looper. The
                    // final result reuses responseData and commandData saved from the
                    // SET_VALIDATE_PASSWORD reply.
                    if (passwordCount == 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendCommand(Commands.PROVIDE_MULTIPLE_PASSWORD, executePasswordCommand(PasswordType.PWD_GROUP_TWO));
                            }
                        },100);

                    } else if (passwordCount == 1) {
                        if(mDevice.getDeviceType() == SmartDeviceType.LanratroHub){
                            if (mSmartDeviceCallback != null)
                                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(responseData, commandData.command, 0), commandData.rawData);

                            if (commandData.isSuccess) {
                                mReady = true;

                                if (mSmartDeviceCallback != null)
                                    mSmartDeviceCallback.onConnect(mDevice);
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendCommand(Commands.PROVIDE_MULTIPLE_PASSWORD, executePasswordCommand(PasswordType.PWD_GROUP_FOUR));
                                }
                            },100);
                        }

                    } else  {
                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(responseData, commandData.command, 0), commandData.rawData);

                        if (commandData.isSuccess) {
                            mReady = true;

                            if (mSmartDeviceCallback != null)
                                mSmartDeviceCallback.onConnect(mDevice);
                        }
                    }
                }

            } else if (mLastCommand.command == Commands.SET_VALIDATE_PASSWORD) {

                // Reply layout read in order: status, firmware major and minor, a second major and
                // minor pair (0xFF means absent and keeps the previous value), a current event
                // index word, a last-read event index word, and a three-byte command sequence.
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;
                // Firmware number = major + minor / 100; for example, 1 and 12 give 1.12.
                Integer firmwareMajor = reader.read();
                Integer firmwareMinor = reader.read();
                if (Integer.toString(firmwareMinor).length() == 1) {
                    mFirmwareNumber = (float) (firmwareMajor + (firmwareMinor / 100.0));
                } else {
                    mFirmwareNumber = (float) (firmwareMajor + (firmwareMinor / 100.0));
                }
                Integer firmwareMajorSTM = reader.read();
                Integer firmwareMinorSTM = reader.read();
                if (firmwareMajorSTM != 0xFF && firmwareMinorSTM != 0xFF) {
                    mSTMFirmwareNumber = (float) (firmwareMajorSTM + (firmwareMinorSTM / 100.0));
                }
                currentEventIndex = reader.readWord();
                lastReadEventIndex = reader.readWord();
                long cs1 = reader.readWord();
                // The third sequence byte is the high part. A word of 4660 and a byte of 2 give
                // 4660 + 2 × 65536 = 135732.
                long cs2 = (long) reader.read() * 256 * 256;
                currentCommandSequence = cs1 + cs2;

                // Builds the version from the same bytes again; it is 0 when the status byte is
                // not 1.
                fwVersion = parseDeviceData(data);

                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "onData " + ex);
                    ex.printStackTrace();
                }

                boolean isMultiplePasswordSupported = Utils.isNewFirmware(mDevice.getDeviceType(), fwVersion);

                Log.d(TAG, "isMultiplePasswordSupported " + isMultiplePasswordSupported);

                if (isMultiplePasswordSupported) {

                    // Saved because mLastCommand is replaced when the next password group is sent.
                    commandData = mLastCommand;
                    responseData =data;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(Commands.PROVIDE_MULTIPLE_PASSWORD, executePasswordCommand(PasswordType.PWD_GROUP_ZERO));
                        }},100);

                } else {
                    // Firmware without multiple-password support: the reply is reported now and a
                    // success byte of 1 marks the session ready.
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);

                    if (mLastCommand.isSuccess) {
                        mReady = true;

                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onConnect(mDevice);
                    }

                }

            } else if (mLastCommand.command == Commands.FIRMWARE_DETAIL) {
                // Bytes are masked to 0..255 before use; bytes 3 and 10 give 3.10.
                Integer firmwareMajor = (data[1] & 0xFF);
                Integer firmwareMinor = ((int) data[2] & 0xFF);
                mFirmwareNumber = (float) (firmwareMajor + (firmwareMinor / 100.0));
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
            } else if (mLastCommand.command == Commands.READ_CONFIGURATION_PARAMETER) {
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "onData " + ex);
                    ex.printStackTrace();
                }
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
            } else if (mLastCommand.command == Commands.READ_ENERGY_METER_ALL_PARAMETER) {
                // Each reply adds up to 20 bytes. After the fifth reply the joined buffer is
                // decoded with 5 as the index argument, and the counter resets for the next read.
                responseCount++;
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "onData " + ex);
                    ex.printStackTrace();
                }

                mLastCommand.rawData.write(data, 0, Math.min(data.length, 20));

                if (responseCount == 5 && mSmartDeviceCallback != null) {
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(mLastCommand.rawData.toByteArray(), mLastCommand.command, responseCount), mLastCommand.rawData);
                    responseCount = 0;
                }

            } else if (mLastCommand.command == Commands.SET_ENERGY_METER_CALIBRATION) {
                // Both request ids are reported. A nonzero id also advances responseIndex, so
                // after a successful header later packets go to the data branch.
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;
                int requestId = reader.read();
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "onData " + ex);
                    ex.printStackTrace();
                }

                if (requestId == 0) {
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                } else {
                    mLastCommand.responseIndex++;
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                }

            } else if (mLastCommand.command == Commands.GET_SH_APN) {
                // Every record type advances responseIndex. Types 8 and 9 and unknown types report
                // the header; types 1 and 2 only store the packet count byte.
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;
                int recordType = reader.read();

                if (recordType == 8 || recordType == 9) {
                    mLastCommand.responseIndex++;
                    mLastCommand.totalCount = reader.read();
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                } else if (recordType == 1 || recordType == 2) {
                    mLastCommand.responseIndex++;
                    mLastCommand.totalCount = reader.read();
                } else {
                    // Unknown record types read a third byte as the status, replacing the first,
                    // and a word as the packet count.
                    mLastCommand.responseIndex++;
                    mLastCommand.isSuccess = reader.read() == 1;
                    mLastCommand.totalCount = reader.readWord();
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                }
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, "onData reader" + ex);
                    ex.printStackTrace();
                }


            } else if (mLastCommand.command == Commands.READ_ALL_SAVED_EVENT_LANRATRO) {
                mLastCommand.responseIndex++;

                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;

                // The word is multiplied by 3 to get the expected data packets, so a word of 10
                // expects 30 packets.
                mLastCommand.totalCount = reader.readWord() * 3;
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, ex);
                    ex.printStackTrace();
                }

                // Nothing to read: the command is cleared and an empty list with null raw data is
                // delivered at once.
                if (mLastCommand.totalCount == 0) {
                    this.mLastCommand = null;
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onData(mLastCommand.dataList, null);
                }
            } else if (mLastCommand.command == Commands.READ_FFA_PARAMETER) {
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.responseIndex++;
                mLastCommand.isSuccess = reader.read() == 1;

                // The header's first 17 payload bytes go straight into rawData; 17 is also
                // subtracted from the length word before totalCount counts the 20-byte packets.
                int totalLength = reader.readWord() - 17;

                mLastCommand.totalCount = totalLength % 20 > 0 ? totalLength / 20 + 1 : totalLength / 20;
                try {
                    mLastCommand.rawData.write(reader.readByteArray(17));
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            } else {
                // Default header: a status byte then a word with the number of data packets to
                // expect, reported at once.
                mLastCommand.responseIndex++;
                BinaryReader reader = new BinaryReader(data);
                mLastCommand.isSuccess = reader.read() == 1;
                mLastCommand.totalCount = reader.readWord();
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(TAG, ex);
                }
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
            }

        }
    }

    /**
     * Payload = the group's sub-command id byte followed by the group's password text. It returns
     * null on an exception, and sendCommand then sends the command byte alone.
     */
    private byte[] executePasswordCommand(PasswordType passwordType) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(Utils.getSubCommandId(passwordType));
            byteArrayOutputStream.write(passwordType.getPassword().getBytes());
            Log.d(TAG, "executePasswordCommand " + Utils.byteArrayToHex(byteArrayOutputStream.toByteArray()));
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return null;
    }

    /**
     * Builds the version as text before parsing it. A minor below 10 gets a leading zero, so 2 and
     * 5 give "2.05", while 2 and 0 give "2.0" and 2 and 12 give "2.12". It returns 0 unless the
     * first byte is 1.
     */
    private float parseDeviceData(byte[] data) {

        float fwVersion = 0;
        String firmwareVersion = "";
        if (data[0] != 1) return fwVersion;
        int firmwareMajor = data[1] & 0xFF;
        int firmwareMinor = data[2] & 0xFF;

        if (firmwareMinor < 10) {
            if (firmwareMinor == 0) {
                firmwareVersion = firmwareMajor + "." + "0";
            } else {
                firmwareVersion = firmwareMajor + "." + "0" + firmwareMinor;
            }
        } else {
            firmwareVersion = firmwareMajor + "." + String.valueOf(firmwareMinor);
        }

        Log.d(TAG, "parseDeviceData: firmwareVersion " + firmwareVersion);
        fwVersion = Float.parseFloat(firmwareVersion);
        return fwVersion;
    }

    /**
     * Returns false without writing unless the link is up and the write characteristic is known.
     * Otherwise it returns true even if the stack refuses the write, in which case
     * writeCharacteristic disconnects. Replies to any earlier command are then attributed to the
     * new mLastCommand.
     */
    public Boolean sendCommand(Commands command, byte[] data) {

        Log.d(TAG, "sendCommand: " + command.name() + " mConnected " + mConnected);
        if (!mConnected || mWriteCharacteristic == null)
            return false;
        int dataIndex = 0;
        int index = 0;
        if (data == null) {
            data = new byte[0];
        }

        if (command == Commands.SET_VALIDATE_PASSWORD) {
            // Shorter passwords are zero-filled to 16 bytes; longer ones are sent as they are.
            if (data.length < 16) {
                byte[] temp = new byte[16];
                System.arraycopy(data, 0, temp, dataIndex, data.length);
                data = temp;
            }
        }

        // Create a temporary byte array to add command and data
        byte[] cmdData = new byte[data.length + 1];
        // Add Command in first byte..
        BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
        // Frame = one command byte + payload; a 3-byte payload makes a 4-byte write.
        cmdData[index] = command.getByte();
        index++;

        // Check for data and its length. Add data if present.
        if (data != null && data.length > 0) {
            System.arraycopy(data, dataIndex, cmdData, index, data.length);
        }

        Log.d(TAG, "Command Name => " + command.name() + " Command Request => " + Utils.byteArrayToHex(cmdData));
        mLastCommand = new CommandData(command, cmdData);

        // With more than one payload byte, STM_DFU writes the payload without the command byte,
        // while mLastCommand still records the framed bytes.
        if (command == Commands.STM_DFU && data.length > 1) {
            writeCharacteristic(characteristic, data);
        } else {
            writeCharacteristic(characteristic, cmdData);
        }

        return true;
    }

    /**
     * Returns false when no adapter can be obtained or the lookup throws. connect(String) calls it
     * on each attempt.
     */
    public boolean initialize() {
        try {
            mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this.mContext, true);

            if (this.mBluetoothAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                this.mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this.mContext, true);
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resets passwordCount, mConnected and the state even when there is no client. It only asks
     * the link to drop and keeps the client open; the resulting disconnected event leads to
     * Reconnect.
     */
    public void disconnect(String callingMethod) {
        passwordCount = -1;
        Log.d(TAG, "callingMethod => " + callingMethod);
        mConnected = false;
        mConnectionState = STATE_DISCONNECTED;

        if (mBluetoothGatt == null) {
            Log.d(TAG, "BluetoothGatt is not initialized (disconnect)");
            return;
        }
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        } catch (Exception ex) {
            Log.e(TAG, "disconnect => " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Closes the client and cancels the link timeout without notifying the callback or changing
     * the retry counters, so a new client can replace it quietly.
     */
    private void normalClose() {
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(disconnectTimeout);
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mHandler " + ex);
            ex.printStackTrace();
        }
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mBluetoothGatt " + ex);
            ex.printStackTrace();

        }
    }

    /**
     * Drops the link but keeps the client object, so the connect(String) reuse path can call
     * connect() on it again.
     */
    public void disconnectKeepingGatt() {
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mBluetoothGatt " + ex);
            ex.printStackTrace();

        }
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(disconnectTimeout);
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mHandler " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Full teardown: blocks further retries, cancels the link timeout, closes and forgets the
     * client, reports onDisconnect and resets passwordCount.
     */
    public void close() {
        ReconnectAttempts = MAX_ATTEMPTS;
        mConnectionState = STATE_DISCONNECTED;
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(disconnectTimeout);
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mHandler " + ex);
            ex.printStackTrace();
        }

        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mBluetoothGatt " + ex);
            ex.printStackTrace();
        }

        try {
            if (mSmartDeviceCallback != null) {
                mSmartDeviceCallback.onDisconnect(mDevice);
            }
        } catch (Exception ex) {
            Log.e(TAG, "close mSmartDeviceCallback " + ex);
            ex.printStackTrace();
        }

        passwordCount = -1;
    }

    /**
     * Runs disconnectTimeOutValue after a connection attempt. If the link is still not connected
     * it retries through Reconnect; if it is, it only blocks further retries.
     */
    private Runnable disconnectTimeout = new Runnable() {
        @Override
        public void run() {
            // Handle any necessary behavior on a callback timeout here..
            Log.d(TAG, "BLE Disconnect Timeout.");
            if (mConnectionState != STATE_CONNECTED) {
                passwordCount = -1;
                Reconnect(mBluetoothGatt);
            } else {
                ReconnectAttempts = MAX_ATTEMPTS;
            }
        }
    };

    /**
     * Runs when onServicesDiscovered does not arrive in time. The session is then closed with no
     * retry, because close sets ReconnectAttempts to MAX_ATTEMPTS.
     */
    private Runnable bleDiscoverServicesTimeout = new Runnable() {
        @Override
        public void run() {
            // Handle any necessary behavior on a callback timeout here..
            passwordCount = -1;
            Log.e(TAG, "bleDiscoverServicesTimeout: Connection Failed");
            if (mSmartDeviceCallback != null && !IsOneTimeConnected) {
                mSmartDeviceCallback.onUpdate("Connection Failed");
            }
            close();
        }
    };

    /**
     * These GATT helpers do nothing when the adapter or the client is missing.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "readCharacteristic BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeDescriptor(BluetoothGattDescriptor descriptor) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "writeDescriptor BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "writeCharacteristic 1 BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * A refused write disconnects, which sends the session through the reconnect handling.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "writeCharacteristic 2 BluetoothAdapter not initialized");
            return;
        }
        characteristic.setValue(data);
        boolean isWrite = mBluetoothGatt.writeCharacteristic(characteristic);
        Log.d(TAG, "writeCharacteristic: isWrite " + isWrite);
        if (!isWrite)
            disconnect("writeCharacteristic ");
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "setCharacteristicNotification BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Null when no client exists, which callers must handle.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    public BluetoothGattService getGattService(UUID uuid) {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getService(uuid);
    }

    /**
     * These wrappers send their command with an empty payload, so each write is the single command
     * byte; the return value of sendCommand is dropped.
     */
    public void restartDevice() {
        sendCommand(Commands.RESTART_DEVICE, null);
    }

    public void resetDevice() {
        sendCommand(Commands.RESET_DEVICE, null);
    }

    public void readEventCount() {
        sendCommand(Commands.EVENT_COUNT, null);
    }

    public void readFirmware() {
        sendCommand(Commands.FIRMWARE_DETAIL, null);
    }

    public void readCurrentSensorData() {
        sendCommand(Commands.CURRENT_SENSOR_DATA, null);
    }

    public void readAllData() {
        sendCommand(Commands.FETCH_DATA, null);
    }

    public void readCurrentTime() {
        sendCommand(Commands.CURRENT_TIME, null);
    }

    public void readGyroscopeData() {
        sendCommand(Commands.READ_GYROSCOPE_DATA, null);
    }

    public void readConfigurationParameters() {
        sendCommand(Commands.READ_CONFIGURATION_PARAMETER, null);
    }

    public void eraseAllData() {
        sendCommand(Commands.ERASE_EVENT_DATA, null);
    }

    public void soundBuzzer() {
        sendCommand(Commands.SOUND_BUZZER, null);
    }

    public void setDeviceInDFU() {
        sendCommand(Commands.SET_DEVICE_IN_DFU, null);
    }

    /**
     * One payload byte: 1 to enable, 0 to disable.
     */
    public void setStandByMode(boolean boolEnable) {
        sendCommand(Commands.SET_STANDBY_MODE, boolEnable ? new byte[]{0x01} : new byte[]{0x00});
    }

    public void setStandByMode(byte [] bytes) {
        sendCommand(Commands.SET_STANDBY_MODE, bytes);
    }

    public void setDeepSleepMode() {
        sendCommand(Commands.SET_DEEP_SLEEP, new byte[]{0x00});
    }

    public void setRealTimeClock() {
        sendCommand(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc());
    }

    /**
     * Uses the same command as the connection sequence, so its reply goes through the password
     * branch of onData and can start the multiple-password sequence again.
     */
    public void setPassword(byte[] bytes) {
        sendCommand(Commands.SET_VALIDATE_PASSWORD, bytes);
    }

    /**
     * Concatenates the label passed through Utils.padRight with width 8, both currents as decimal
     * text without fixed width, and the model name passed through Utils.padLeft with width 8. The
     * length therefore varies: currents 5 and 10 add the three bytes "5" and "10".
     */
    public static byte[] toSerialNumber(String firmLabel, int sensor1MaxCurrent,
                                        int sensor2MaxCurrent, String modelName) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(Utils.padRight(firmLabel, 8).getBytes());
        output.write(Integer.toString(sensor1MaxCurrent).getBytes());
        output.write(Integer.toString(sensor2MaxCurrent).getBytes());
        output.write(Utils.padLeft(modelName, 8).getBytes());
        return output.toByteArray();
    }

    public void setMajorMinor(short major, short minor, byte uv7) {
        // Five bytes: two bytes for each short from BinaryReader.toUshortLe, then uv7. Putting a
        // byte array is not affected by the buffer's byte order.
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(BinaryReader.toUshortLe(major));
        buffer.put(BinaryReader.toUshortLe(minor));
        buffer.put(uv7);

        sendCommand(Commands.SET_MAJOR_MINOR_VERSION, buffer.array());
    }

    public int getCurrentEventIndex() {
        return currentEventIndex;
    }

    public int getLastReadEventIndex() {
        return lastReadEventIndex;
    }

    public long getCurrentCommandSequence() {
        return currentCommandSequence;
    }

    public float getFirmwareNumber() {
        return mFirmwareNumber;
    }

    private float mSTMFirmwareNumber = 0;

    public float getSTMFirmwareNumber() {
        return mSTMFirmwareNumber;
    }

    /**
     * Both this and isFirmwareUpgradeAvailable compare mFirmwareNumber with the cached hardware
     * info's latest firmware, loading that info on first use.
     */
    public Boolean getFirmwareMustUpgrade() {
        return mFirmwareNumber < getHardwareRevisionInfo().getLatestFirmware();
    }

    public Boolean isFirmwareUpgradeAvailable() {
        return mFirmwareNumber < getHardwareRevisionInfo().getLatestFirmware();
    }

    /**
     * Loaded once per device through AppConfig, using mDevice at the time of the first call.
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo() {
        if (mHardwareRevisionInfo == null)
            mHardwareRevisionInfo = new AppConfig().getHardwareRevisionInfo(this.mDevice);

        return mHardwareRevisionInfo;
    }

    /**
     * Used for status 19. It marks the link down, blocks retries, cancels the link timeout and
     * reports onDisconnect, but leaves the client open.
     */
    private synchronized void disconnectCallback() {
        mConnected = false;
        ReconnectAttempts = MAX_ATTEMPTS;
        mConnectionState = STATE_DISCONNECTED;
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(disconnectTimeout);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        try {
            if (mSmartDeviceCallback != null) {
                mSmartDeviceCallback.onDisconnect(mDevice);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }

    }

    /**
     * Looks up a method named refresh on the client by reflection. getMethod throws when the
     * method is missing, so the catch returns false, as it does when the call fails.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean refreshed = ((Boolean) refresh.invoke(gatt)).booleanValue();
                Log.e(TAG, "refreshDeviceCache => " + refreshed);
                return refreshed;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return false;
    }

    /**
     * Number of READ_ENERGY_METER_ALL_PARAMETER replies collected; reset after every fifth.
     */
    private int responseCount = 0;
    /**
     * Packets counted and entries expected for READ_IMAGE_FILE_TABLE; both reset to 0 when the
     * table is delivered.
     */
    private int imageFileCount = 0;
    private int totalImageFileCount = 0;
    private Commands LastCommands = null;
}
