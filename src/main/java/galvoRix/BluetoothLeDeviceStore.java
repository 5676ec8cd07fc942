package galvoRix;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices found by one scan, keyed by MAC address in order of first sighting. A newer sighting
 * of a device replaces the older one.
 */
public class BluetoothLeDeviceStore {
    private final Map<String, SmartDevice> mDeviceMap = new LinkedHashMap<>();

    public synchronized void addDevice(Context context, SmartDevice device, SmartDeviceModel model) {
        mDeviceMap.put(device.getAddress(), device);
    }

    public synchronized List<SmartDevice> getDeviceList() {
        return new ArrayList<>(mDeviceMap.values());
    }

    public synchronized void clear() {
        mDeviceMap.clear();
    }
}
