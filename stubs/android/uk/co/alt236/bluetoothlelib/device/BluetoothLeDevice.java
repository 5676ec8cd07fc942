package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for BluetoothLeDevice of the Bluetooth LE Library for Android (uk.co.alt236), which no
 * registry serves: one sighting of a device, with the members galvoRix.SmartDevice uses.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final long mFirstTimestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mRssi = rssi;
        mFirstTimestamp = timestamp;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }

    /**
     * When the device was seen, in milliseconds since the epoch.
     */
    public long getFirstTimestamp() {
        return mFirstTimestamp;
    }
}
