package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

import uk.co.alt236.bluetoothlelib.util.ByteUtils;
import uk.co.alt236.bluetoothlelib.util.IBeaconUtils.IBeaconDistanceDescriptor;

/**
 * Stand-in for IBeaconDevice of the Bluetooth LE Library for Android (uk.co.alt236), which no
 * registry serves. It reads the iBeacon frame of the scan record: manufacturer data (AD type 0xFF)
 * of company 0x004C that starts 02 15, then a 16-byte UUID, major and minor (big-endian) and the
 * signed transmit power measured at 1 m. A record without that frame leaves 0, "" and UNKNOWN.
 */
public class IBeaconDevice extends BluetoothLeDevice {
    private String mUuid = "";
    private int mMajor, mMinor, mCalibratedTxPower;
    private boolean mIsIBeacon;

    public IBeaconDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        super(device, rssi, scanRecord, timestamp);
        int pos = 0;
        while (scanRecord != null && pos < scanRecord.length && (scanRecord[pos] & 0xFF) > 0) {
            int length = scanRecord[pos] & 0xFF;
            int p = pos + 1;
            if (length >= 26 && p + length <= scanRecord.length && (scanRecord[p] & 0xFF) == 0xFF && scanRecord[p + 1] == 0x4C
                    && scanRecord[p + 2] == 0x00 && scanRecord[p + 3] == 0x02 && scanRecord[p + 4] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    if (i == 4 || i == 6 || i == 8 || i == 10) uuid.append('-');
                    uuid.append(String.format("%02x", scanRecord[p + 5 + i]));
                }
                mUuid = uuid.toString();
                mMajor = ByteUtils.getIntFromByte(scanRecord[p + 21]) << 8 | ByteUtils.getIntFromByte(scanRecord[p + 22]);
                mMinor = ByteUtils.getIntFromByte(scanRecord[p + 23]) << 8 | ByteUtils.getIntFromByte(scanRecord[p + 24]);
                mCalibratedTxPower = scanRecord[p + 25];
                mIsIBeacon = true;
                break;
            }
            pos = p + length;
        }
    }

    /**
     * Estimated distance in metres from the free-space path loss between the power at 1 m and the
     * received power: 10^((tx - rssi) / 20). -1 when the record holds no iBeacon frame.
     */
    public double getAccuracy() {
        return mIsIBeacon ? Math.pow(10, (mCalibratedTxPower - getRssi()) / 20.0) : -1;
    }

    public int getCalibratedTxPower() {
        return mCalibratedTxPower;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public String getUUID() {
        return mUuid;
    }

    /**
     * IMMEDIATE below 0.5 m, NEAR below 3 m, FAR beyond, UNKNOWN without a frame.
     */
    public IBeaconDistanceDescriptor getDistanceDescriptor() {
        double accuracy = getAccuracy();
        if (accuracy < 0) return IBeaconDistanceDescriptor.UNKNOWN;
        if (accuracy < 0.5) return IBeaconDistanceDescriptor.IMMEDIATE;
        return accuracy < 3 ? IBeaconDistanceDescriptor.NEAR : IBeaconDistanceDescriptor.FAR;
    }
}
