package galvoRix;

import android.content.Context;

/**
 * What a BluetoothLeScanner reports: each valid device as it is found, and the end of a timed scan.
 */
public interface ScannerCallback {
    void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, SmartDevice device, Context context, SmartDeviceModel model);

    void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context);
}
