package galvoRix;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

/**
 * Opens a GATT connection over the LE transport where the platform lets the caller choose it, so
 * that dual-mode phones do not try BR/EDR first.
 */
public class BleConnectionCompat {
    private final Context context;

    public BleConnectionCompat(Context context) {
        this.context = context;
    }

    public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(context, autoConnect, callback);
    }
}
