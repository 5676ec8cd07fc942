package galvoRix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class BluetoothUtils {
    /**
     * The request code of the enable prompt; ScanActivity restarts its scan on it
     * (common.Utils.REQUEST_ENABLE_BT).
     */
    public static final int REQUEST_ENABLE_BT = 1001;

    /**
     * The adapter through BluetoothManager when fromManager is set and the service exists,
     * otherwise the default adapter. Null when the device has no Bluetooth.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context, boolean fromManager) {
        if (fromManager) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context, true);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothLeSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Asks the user to turn Bluetooth on when the phone supports LE and Bluetooth is off. The
     * answer comes back to the activity's onActivityResult with REQUEST_ENABLE_BT.
     */
    public static void askUserToEnableBluetoothIfNeeded(Activity activity) {
        if (isBluetoothLeSupported(activity) && !isBluetoothOn(activity)) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
