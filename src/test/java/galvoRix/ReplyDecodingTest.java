/*
 * Feeds hand-built device replies to CommandResponds.getCommandResponds and, through Robolectric's
 * BluetoothGatt shadow, to a SmartDeviceManager, then checks the decoded fields and callbacks.
 * Connected tests first call connect(), which builds the command service, fires the connection
 * callback, checks the password frame and answers it. Later reply() calls push notifications
 * through the same characteristic. A Recorder keeps what the manager reports, and JUnit builds a
 * new instance, so a new manager and recorder, for each test.
 */
package galvoRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.zendeto.androidlelibrary.CommandResponds;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.configuration.Commands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Device replies laid out as the devices send them, decoded by CommandResponds and by
 * SmartDeviceManager over a Robolectric GATT connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyDecodingTest {
    /**
     * Keeps the low 8 bits of each int, so replies can be written as unsigned values: 0xFC becomes
     * the byte -4 and 0xFF becomes -1.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void commandRespondsDecodesStatusAndFields() {
        // The reply is status 1 and then 0x2C, 0x01, which read little-endian give 0x012C = 300.
        List<CommandDataModel> events = CommandResponds.getCommandResponds(bytes(1, 0x2C, 0x01), Commands.READ_AVAILABLE_UNREAD_EVENT, 0);
        assertEquals(Commands.READ_AVAILABLE_UNREAD_EVENT, events.get(0).Command);
        assertEquals(1, events.get(0).StatusId);
        assertEquals("300", events.get(1).Data);

        // The password reply is laid out as status, firmware 1 and 5, STM 0xFF 0xFF, word 10, word
        // 4, and a 3-byte sequence 02 01 03; entry 0 is the status.
        List<CommandDataModel> validate = CommandResponds.getCommandResponds(bytes(1, 1, 5, 0xFF, 0xFF, 10, 0, 4, 0, 2, 1, 3), Commands.SET_VALIDATE_PASSWORD, 0);
        assertEquals(5, validate.size());
        assertEquals("1.05", validate.get(1).Data);
        assertEquals("10", validate.get(2).Data);
        assertEquals("4", validate.get(3).Data);
        // Bytes 2, 1, 3 read low byte first give 0x030102.
        assertEquals(String.valueOf(0x030102), validate.get(4).Data);

        // A lone status 0 must yield only the status entry and no data fields.
        List<CommandDataModel> failed = CommandResponds.getCommandResponds(bytes(0), Commands.ERASE_EVENT_DATA, 0);
        assertEquals(1, failed.size());
        assertEquals(0, failed.get(0).StatusId);

        // 0xFC must decode as the signed value -4, not as 252.
        assertEquals("-4", CommandResponds.getCommandResponds(bytes(1, 1, 1, 0xFC), Commands.READ_GLOBAL_TX_POWER, 0).get(1).Data);
        // A 100-byte zero reply with a last argument of 5 must decode into six entries.
        assertEquals(6, CommandResponds.getCommandResponds(new byte[100], Commands.READ_ENERGY_METER_ALL_PARAMETER, 5).size());
    }

    /**
     * Records the manager's callbacks so that tests can assert on them; callbacks that no test
     * checks do nothing.
     */
    static class Recorder implements SmartDeviceCallback {
        final List<String> states = new ArrayList<>();
        final List<ArrayList<CommandDataModel>> replies = new ArrayList<>();
        final List<ArrayList<BLETagModel>> data = new ArrayList<>();
        ByteArrayOutputStream raw;
        boolean connected;

        public void onUpdate(String message) { }
        public void onConnectStateChange(SmartDevice device, String status, Boolean isError) { states.add(status); }
        public void onConnect(SmartDevice device) { connected = true; }
        public void onDisconnect(SmartDevice device) { }
        /**
         * Keeps only the raw stream from the latest onData call.
         */
        public void onData(ArrayList<BLETagModel> list, ByteArrayOutputStream raw) { data.add(list); this.raw = raw; }
        public void onDataProgress(int progress, int total) { }
        public void onCommandData(ArrayList<CommandDataModel> commands, ByteArrayOutputStream raw) { replies.add(commands); }
        public void onImageDownload(ByteArrayOutputStream image, Boolean lastPacket, int packetIndex, int packetCount) { }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final Recorder recorder = new Recorder();
    final SmartDeviceManager manager = new SmartDeviceManager(context, recorder);
    /**
     * Set by connect() and read by reply().
     */
    BluetoothGatt gatt;
    /**
     * The notify characteristic that reply() reuses for every notification.
     */
    BluetoothGattCharacteristic notify;

    /** Connects to a cooler whose GATT holds the command service, and answers the password with firmware 1.5. */
    void connect() {
        String mac = AdvertisementDecodingTest.COOLER_MAC;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        byte[] record = AdvertisementDecodingTest.record(0x5678, AdvertisementDecodingTest.coolerPayload(), "CMD", 62);
        // The validity flag comes from SmartDeviceUtils.isValid on the same record and RSSI.
        SmartDevice smartDevice = new SmartDevice(context, device, -60, record, 0, new SmartDeviceUtils().isValid(context, device, -60, record));
        smartDevice.setPassword("secret");
        manager.connect(smartDevice);

        // The BluetoothGatt that manager.connect opened on this device.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SmartDeviceUtils.CommandService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(SmartDeviceUtils.NotifyCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The standard client configuration descriptor (0x2902), which a client writes to switch
        // notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(SmartDeviceUtils.CommandCharacteristic, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the link as up, which starts the manager's connection steps.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Advances the main looper's clock so that work posted there runs before the written bytes
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The password frame is 0x8A and then the 6 password bytes padded with zeros to 16 bytes,
        // 17 bytes in all.
        assertArrayEquals(bytes(0x8A, 's', 'e', 'c', 'r', 'e', 't', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), shadowOf(gatt).getLatestWrittenBytes());
        // Answers with firmware 1.05, event index 10, last read index 4 and command sequence
        // 0x030102.
        reply(1, 1, 5, 0xFF, 0xFF, 10, 0, 4, 0, 2, 1, 3);
    }

    void reply(int... values) {
        notify.setValue(bytes(values));
        // Delivers the value as if the device had notified it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    @Test
    public void passwordReplyConnectsOnceWithItsFirmware() throws InterruptedException {
        connect();
        // Waits in real time as well as in looper time before checking the connection.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(recorder.connected);
        assertEquals(1.05f, manager.getFirmwareNumber(), 0.0001);
        assertEquals(4, manager.getLastReadEventIndex());
        assertEquals(0x030102, manager.getCurrentCommandSequence());
        // The status must be reported once, even though the looper was idled twice.
        assertEquals(1, recorder.states.stream().filter("Validating password"::equals).count());
    }

    @Test
    public void eventDownloadCountsHeaderThenRecords() {
        connect();
        manager.sendCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null);
        // READ_AVAILABLE_UNREAD_EVENT goes out as the single byte 0x92.
        assertArrayEquals(bytes(0x92), shadowOf(gatt).getLatestWrittenBytes());
        // The header gives a count of 2, low byte first, which the manager reports as data "2".
        reply(1, 2, 0);
        ArrayList<CommandDataModel> header = recorder.replies.get(recorder.replies.size() - 1);
        assertEquals("2", header.get(1).Data);
        reply(0, 1, 0, 1, 2, 3, 4, 5, 0, 0, 0xC9, 0xFF, 40, 0, 0, 90);
        // With only 1 of the 2 announced records received, onData must not fire yet.
        assertTrue(recorder.data.isEmpty());
        reply(0, 2, 0, 1, 2, 3, 4, 5, 0, 0, 0xC9, 0xFF, 40, 0, 0, 90, 0xEE);
        assertEquals(1, recorder.data.size());
        assertEquals(2, recorder.data.get(0).size());
        // The second notification carries one extra byte, 0xEE; the raw stream still holds 16 + 16
        // = 32 bytes.
        assertEquals(32, recorder.raw.size());
    }

    @Test
    public void ffaParameterReadEndsAfterItsTwentyBytePackets() {
        connect();
        manager.sendCommand(Commands.READ_FFA_PARAMETER, null);
        byte[] header = new byte[20];
        header[0] = 1;
        // Byte 1 of the header announces 57 bytes.
        header[1] = 17 + 40;
        notify.setValue(header);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        notify.setValue(new byte[20]);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        // After the header and one 20-byte packet, the read must still be open.
        assertTrue(recorder.data.isEmpty());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        assertEquals(1, recorder.data.size());
        // The raw length equals the 57 that the header announced, not the 60 bytes of the three
        // packets.
        assertEquals(17 + 40, recorder.raw.size());
    }
}
