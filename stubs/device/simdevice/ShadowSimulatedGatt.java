/*
 * Stand-in for the GATT link to a SimulatedDevice in Robolectric runs and tests, not a Bluetooth
 * stack: a Robolectric shadow of BluetoothGatt, registered for every test by the "shadows" line of
 * src/test/resources/robolectric.properties (or by @Config(shadows = ShadowSimulatedGatt.class)).
 * For an address with an installed SimulatedDevice, connectGatt connects, discovery offers its
 * command service, a CCCD write switches its notifications on, and each write to the command
 * characteristic goes to SimulatedDevice.answer, whose replies come back as notifications. All
 * callbacks run on the main looper, a few milliseconds apart. Other addresses get Robolectric's
 * plain ShadowBluetoothGatt.
 */
package simdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;

@Implements(BluetoothGatt.class)
public class ShadowSimulatedGatt extends ShadowBluetoothGatt {
    private static final long STEP_MS = 10;

    @RealObject
    private BluetoothGatt gatt;
    private SimulatedDevice device;
    private BluetoothGattCharacteristic notify;
    private volatile boolean notifying;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Called by connectGatt: an awake device in range accepts the connection. */
    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        final String address = gatt.getDevice().getAddress();
        device = SimulatedDevice.at(address);
        if (device == null) return;
        if (!device.dfu) {
            BluetoothGattService service = device.newService();
            notify = service.getCharacteristic(SimulatedDevice.NOTIFY_CHARACTERISTIC);
            addDiscoverableService(service);
            allowCharacteristicNotification(notify);
        }
        if (!device.asleep) main.postDelayed(() -> notifyConnection(address), STEP_MS);
    }

    /** A reconnect on the same BluetoothGatt reaches the device only while it is awake. */
    @Implementation
    @Override
    protected boolean connect() {
        if (device == null) return super.connect();
        final String address = gatt.getDevice().getAddress();
        if (!device.asleep) main.postDelayed(() -> notifyConnection(address), STEP_MS);
        return true;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (device == null) return super.discoverServices();
        main.postDelayed(() -> super.discoverServices(), STEP_MS);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (device == null) return super.writeDescriptor(descriptor);
        if (descriptor.getCharacteristic() == null || descriptor.getCharacteristic().getService() == null) return false;
        final boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        main.postDelayed(() -> {
            notifying = enable && descriptor.getCharacteristic() == notify;
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        }, STEP_MS);
        return true;
    }

    /** Both writeCharacteristic forms end here. */
    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (device == null) return super.writeIncomingCharacteristic(characteristic);
        if (!isConnected() || characteristic.getService() == null
                || !SimulatedDevice.COMMAND_CHARACTERISTIC.equals(characteristic.getUuid())) return false;
        final byte[] frame = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
        main.postDelayed(() -> {
            getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            List<byte[]> replies = device.answer(frame);
            for (int i = 0; i < replies.size(); i++) {
                final byte[] packet = replies.get(i);
                main.postDelayed(() -> notifyApp(packet), STEP_MS * (i + 1));
            }
        }, STEP_MS);
        return true;
    }

    private void notifyApp(byte[] packet) {
        if (!isConnected() || !notifying) return;
        notify.setValue(packet);
        getGattCallback().onCharacteristicChanged(gatt, notify, packet);
    }
}
