/*
 * Checks that BluetoothDeviceActor turns command names into the exact bytes it writes to the
 * device. A shadow GATT with one writable characteristic stands in for the device, and the actor
 * is wired straight to it as already connected. Each send call issues one command, lets the main
 * looper run, and reads back the last bytes written.
 */
package com.lanratro.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.lanratro.model.WriteParamaterValueModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.UUID;

/**
 * Command names go through the command database that LanratroApplication copies from the assets
 * (DBHelper) into the frames BluetoothDeviceActor writes to the device's command characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandFramesTest {
    private BluetoothGatt gatt;
    private BluetoothDeviceActor actor;

    @Before
    public void connect() {
        // A set-up activity supplies the context the actor is built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("1C:CA:E3:20:00:01");
        // Robolectric's shadow GATT records written bytes instead of reaching a radio.
        gatt = ShadowBluetoothGatt.newInstance(device);
        // This primary service with one writable characteristic is the only thing the shadow
        // offers, so any write the test sees went to it.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service only becomes visible to the actor after the discoverServices call below.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        gatt.discoverServices();
        actor = new BluetoothDeviceActor(activity, device, (byte) 1);
        // Setting the field and the connected flag directly skips connecting, service discovery
        // and the password handshake, so commands go out at once.
        actor.mBluetoothGatt = gatt;
        actor.setConnected(true);
    }

    private byte[] send(String command, WriteParamaterValueModel values) {
        actor.deviceIsReadyForCommunication(command, values, false, null);
        // Idling the main looper for 500 ms lets work posted to it, including delayed steps, run
        // before the written bytes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only the most recent write is returned, so a command that writes more than once is
        // judged by its final frame.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    @Test
    public void commandNamesBecomeProtocolFrames() {
        // Each line pairs a command name with its expected frame, for example "Factory Reset
        // Device" gives 0x84 followed by 2. The opcodes and arguments come from the command
        // database, not from the test.
        assertArrayEquals(new byte[]{(byte) 0x82}, send("Get Date Time", null));
        assertArrayEquals(new byte[]{(byte) 0x9E, 1, 1}, send("Global Power Tx", null));
        assertArrayEquals(new byte[]{(byte) 0x84, 2}, send("Factory Reset Device", null));
        WriteParamaterValueModel standby = new WriteParamaterValueModel();
        // The stand-by value 1 set here becomes the second byte of the frame 0x0A 1.
        standby.setStandByOnOff(1);
        assertArrayEquals(new byte[]{0x0A, 1}, send("Set Stanby ON/OFF", standby));
        byte[] clock = send("Set Date Time", null);
        // The clock frame's content changes with the current time, so only its length of 6 and its
        // first byte 0x03 are checked.
        assertEquals(6, clock.length);
        assertEquals(0x03, clock[0]);
        // the beacon read takes the rows of eddystone_conf: 9D <frame> <sub>, starting with 01 01
        assertArrayEquals(new byte[]{(byte) 0x9D, 1, 1}, send("read_eddystone_conf", null));
    }
}
