/*
 * Builds advertisement and event bytes by hand and runs them through the scanning and parsing
 * code. record lays out flags, manufacturer data and a name as isValid and SmartDevice read them.
 * device gives an address a named Bluetooth device, and field reads private fields of parsed
 * models. The tests go from single checks by SmartDeviceUtils, through LeScanParser with a store
 * and a Found callback, to a timed scan fed results through Robolectric's scanner shadow. The last
 * test has DataParserV2 decode 16-byte event records built by event.
 */
package galvoRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.model.BLETagModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Advertisements and event records laid out as the devices send them, decoded by the service's
 * stack (SmartDeviceUtils, SmartDevice, LeScanParser, BluetoothLeScanner, DataParserV2).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementDecodingTest {
    /**
     * This address matches the first six payload bytes of coolerPayload.
     */
    static final String COOLER_MAC = "1C:CA:E3:20:00:05";
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Type 1 payload: health bit set, door-closed bit set, -5/-20/35/25 °C, alarm byte bit 7 set,
     * door counts month 200, last week 50, this week 10, today 3.
     */
    static byte[] coolerPayload() {
        // 24 bytes: six address bytes, then the device type at index 6, then the status and
        // reading bytes.
        return new byte[]{0x1C, (byte) 0xCA, (byte) 0xE3, 0x20, 0x00, 0x05, 1, 0x11, 0, 0,
                (byte) -5, (byte) -20, 35, 25, (byte) 230, (byte) 0x80, 0, 0, 3, 20, 64, 6, (byte) 144, 1};
    }

    /** Flags, manufacturer data and name, zero-padded to the 62 bytes of advertisement plus scan response. */
    static byte[] record(int companyId, byte[] payload, String name, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Flags structure: length 2, type 1, value 6.
        out.write(2); out.write(1); out.write(6);
        // The length counts the type byte and the two company id bytes, written low byte first;
        // for the 24-byte cooler payload it is 27.
        out.write(payload.length + 3); out.write(0xFF); out.write(companyId & 0xFF); out.write(companyId >> 8);
        out.write(payload, 0, payload.length);
        // Complete local name, type 9; the length counts the type byte, so CMD gives 4.
        out.write(name.length() + 1); out.write(9); out.write(name.getBytes(), 0, name.length());
        // copyOf pads with zeros up to length or cuts at it; the cooler's 3 + 28 + 5 = 36 bytes
        // are padded to 62.
        return Arrays.copyOf(out.toByteArray(), length);
    }

    BluetoothDevice device(String mac, String name) {
        // The parsers read the device name, so it is set through the shadow of the adapter's
        // remote device.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    static Object field(Object model, String name) throws Exception {
        // getDeclaredField looks only in the model's own class, so the named field must be
        // declared there.
        Field f = model.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(model);
    }

    @Test
    public void coolerAndHubAdvertisementsMakeValidSmartDevices() {
        byte[] cooler = record(0x5678, coolerPayload(), "CMD", 62);
        BluetoothDevice coolerDevice = device(COOLER_MAC, "CMD");
        SmartDeviceModel model = new SmartDeviceUtils().isValid(context, coolerDevice, -60, cooler);
        assertTrue(model.isValidDevice());
        assertTrue(model.isEmberaDevice());
        // The first timestamp given here, 1234, comes back unchanged.
        SmartDevice smartDevice = new SmartDevice(context, coolerDevice, -60, cooler, 1234L, model);
        assertEquals(SmartDeviceType.EmberaDevices, smartDevice.getDeviceType());
        assertEquals(COOLER_MAC, smartDevice.getAddress());
        assertEquals(-60, smartDevice.getRssi());
        assertEquals(1234L, smartDevice.getFirstTimestamp());
        assertTrue(smartDevice.getIsHealthEventAvailable());
        assertTrue(smartDevice.getIsDoorOpen());

        byte[] hubPayload = {0x48, (byte) 0xE6, (byte) 0x95, 0, 0, 9, 4, 0x02};
        BluetoothDevice hubDevice = device("48:E6:95:00:00:09", "SHH");
        // The hub has its own company id, name and 8-byte payload, and is classed as a hub rather
        // than a cooler.
        SmartDeviceModel hubModel = new SmartDeviceUtils().isValid(context, hubDevice, -70, record(0x046A, hubPayload, "SHH", 62));
        assertTrue(hubModel.isValidDevice() && hubModel.isLanratroHub());
        SmartDevice hub = new SmartDevice(context, hubDevice, -70, record(0x046A, hubPayload, "SHH", 62), 1L, hubModel);
        assertEquals(SmartDeviceType.LanratroHub, hub.getDeviceType());
        // A hub advertisement carries no health event.
        assertFalse(hub.getIsHealthEventAvailable());
    }

    @Test
    public void advertisementsOutsideTheProtocolAreNotValid() {
        BluetoothDevice cooler = device(COOLER_MAC, "CMD");
        SmartDeviceUtils utils = new SmartDeviceUtils();
        // The 40-byte record still holds flags, manufacturer data and name; only its total length
        // falls short of 62.
        assertFalse("no scan response", utils.isValid(context, cooler, -60, record(0x5678, coolerPayload(), "CMD", 40)).isValidDevice());
        assertFalse("other company", utils.isValid(context, cooler, -60, record(0x004C, coolerPayload(), "CMD", 62)).isValidDevice());
        byte[] otherType = coolerPayload();
        // Index 6 is the device type byte that follows the address.
        otherType[6] = 2;
        assertFalse("device type 2", utils.isValid(context, cooler, -60, record(0x5678, otherType, "CMD", 62)).isValidDevice());
        BluetoothDevice stranger = device("00:11:22:33:44:55", "CMD");
        // The payload is the same, but the device's own address is not the cooler's.
        assertFalse("foreign MAC", utils.isValid(context, stranger, -60, record(0x5678, coolerPayload(), "CMD", 62)).isValidDevice());
    }

    /**
     * Collects every reported device in order; finishedStore stays null until the scan finishes,
     * which the timed test polls for.
     */
    static class Found implements ScannerCallback {
        final List<SmartDevice> found = new ArrayList<>();
        BluetoothLeDeviceStore finishedStore;

        @Override
        public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore store, SmartDevice device, Context context, SmartDeviceModel model) {
            found.add(device);
        }

        @Override
        public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore store, Context context) {
            finishedStore = store;
        }
    }

    @Test
    public void leScanParserStoresAndReportsOnlyDevicesValidForTheScanType() {
        Found callback = new Found();
        BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();
        byte[] cooler = record(0x5678, coolerPayload(), "CMD", 62);
        // Each parser is run directly with run(), so its result is already in the store and the
        // callback when the call returns.
        new LeScanParser(null, store, callback, context, ScanType.SmartDevices, device(COOLER_MAC, "CMD"), -60, cooler, false, false, 1).run();
        // The same record from another address is not reported.
        new LeScanParser(null, store, callback, context, ScanType.SmartDevices, device("00:11:22:33:44:55", "CMD"), -60, cooler, false, false, 1).run();
        // Under DfuDevices, with the same record, the device named SBC-06 is not reported and the
        // one named DFU-07 is.
        new LeScanParser(null, store, callback, context, ScanType.DfuDevices, device("1C:CA:E3:20:00:06", "SBC-06"), -60, cooler, false, false, 1).run();
        new LeScanParser(null, store, callback, context, ScanType.DfuDevices, device("1C:CA:E3:20:00:07", "DFU-07"), -60, cooler, false, false, 1).run();
        // Two of the four runs are reported, and the store holds exactly those two.
        assertEquals(2, callback.found.size());
        assertEquals(COOLER_MAC, callback.found.get(0).getAddress());
        assertEquals("1C:CA:E3:20:00:07", callback.found.get(1).getAddress());
        assertEquals(2, store.getDeviceList().size());
    }

    @Test
    public void timedScanParsesEachResultAndThenReportsTheStore() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Found callback = new Found();
        BluetoothLeScanner scanner = new BluetoothLeScanner("test", context, callback, false, false, 1);
        // Scans for SmartDevices for 10000 ms; this must register exactly one callback with the
        // platform scanner.
        scanner.scanLeDevice(10000, true, ScanType.SmartDevices);

        ShadowBluetoothLeScanner platform = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, platform.getScanCallbacks().size());
        ScanRecord record = ScanRecord.parseFromBytes(record(0x5678, coolerPayload(), "CMD", 62));
        platform.getScanCallbacks().iterator().next().onScanResult(1, new ScanResult(device(COOLER_MAC, "CMD"), record, -55, 0));
        // Two results for the same address, the second stronger at -50.
        platform.getScanCallbacks().iterator().next().onScanResult(1, new ScanResult(device(COOLER_MAC, "CMD"), record, -50, 0));

        // Advancing the main looper by the full 10000 ms lets the scan's timed stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // Waits at most 100 rounds of 20 ms, idling the main looper each time, until
        // onScanFinished has handed over the store.
        for (int i = 0; i < 100 && callback.finishedStore == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopping the scan removed the platform callback.
        assertTrue(platform.getScanCallbacks().isEmpty());
        assertEquals(2, callback.found.size());
        List<SmartDevice> devices = callback.finishedStore.getDeviceList();
        // Both results were reported, but the store keeps one entry per address, holding the later
        // RSSI.
        assertEquals(1, devices.size());
        assertEquals(-50, devices.get(0).getRssi());
    }

    /** 16-byte record: type byte (first argument), id LE2, epoch LE4, device id LE2 + 1, then the body. */
    static byte[] event(int... bytes) {
        // Defaults: type 0; id bytes 7, 0; epoch bytes 0x10 to 0x40, read as 0x40302010; device id
        // bytes 2, 0, 1; and a zero body.
        byte[] r = {0, 7, 0, 0x10, 0x20, 0x30, 0x40, 2, 0, 1, 0, 0, 0, 0, 0, 0};
        // The first argument replaces the type byte; argument i from 1 on goes to index 9 + i, so
        // the body starts at index 10.
        for (int i = 0; i < bytes.length; i++) r[i == 0 ? 0 : 9 + i] = (byte) bytes[i];
        return r;
    }

    @Test
    public void dataParserV2DecodesRecordsByTypeValue() throws Exception {
        // health record with the door bit: -5.5 °C (int16 LE -55), humidity 40, light 300, battery 90
        BLETagModel health = new DataParserV2().parse(new BinaryReader(event(0x10, 0xC9, 0xFF, 40, 0x2C, 0x01, 90)));
        // Id 7 comes from the default id bytes.
        assertEquals(7, health.getId());
        // Type byte 0x10 sets the door flag but still gives record type 0.
        assertEquals(0, health.getRecordType());
        // Bytes 0xC9, 0xFF read as a little-endian int16 are -55, and dividing by 10 gives -5.5.
        assertEquals(-5.5f, (float) field(health, "temperatureValue"), 0.001);
        // 0x2C, 0x01 little-endian is 300.
        assertEquals(300, field(health, "ambientlightValue"));
        assertEquals(true, field(health, "doorStatus"));
        // Bytes 2, 0, 1 give 2 + 1 × 65536 = 65538.
        assertEquals(65538L, field(health, "deviceId"));
        // The epoch 0x40302010 is in seconds and is stored as milliseconds.
        assertEquals(0x40302010L * 1000, ((org.joda.time.DateTime) field(health, "eventTime")).getMillis());

        // power monitor, mode 0: 230 V, 2.5 A, 50 Hz, power factor 0.95
        BLETagModel power = new DataParserV2().parse(new BinaryReader(event(0x02, 230, 0, 25, 50, 95)));
        // Current byte 25 reads as 2.5, and power factor byte 95 reads as 0.95.
        assertEquals(2.5f, (float) field(power, "instantCurrent"), 0.001);
        assertEquals(0.95f, (float) field(power, "powerFactor"), 0.001);

        // Type byte 0x0C gives record type 12.
        assertEquals(12, new DataParserV2().parse(new BinaryReader(event(0x0C))).getRecordType());
        assertNull("no record type 11", new DataParserV2().parse(new BinaryReader(event(0x0B))));
        // Type 14 gives no model either.
        assertNull(new DataParserV2().parse(new BinaryReader(event(0x0E))));
    }
}
