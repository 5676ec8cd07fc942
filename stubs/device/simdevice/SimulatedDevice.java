/*
 * Stand-in for a Bluetooth LE smart device (a cooler, type 1, or a hub, type 4) in Robolectric
 * runs and tests. It is not a rebuilt device: it keeps a plain state that a run sets through its
 * public fields, advertises it to the app's scans through Robolectric's Bluetooth shadows, and
 * answers the app's command frames as notifications of at most 20 bytes,
 * through ShadowSimulatedGatt. Every frame written to it is kept in written().
 *
 * Load: src/test/resources/robolectric.properties registers ShadowSimulatedGatt for every test (a
 * single test may instead name it in @Config(shadows = ...)); then new SimulatedDevice(mac, 1).install().
 */
package simdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimulatedDevice {
    public static final UUID COMMAND_SERVICE = UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID COMMAND_CHARACTERISTIC = UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("8146c201-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** One advertisement goes out every this many milliseconds of the main looper's clock. */
    public static final long ADVERTISING_PERIOD_MS = 100;

    private static final Map<String, SimulatedDevice> installed = new HashMap<>();
    private static Application owner;

    public final String mac;
    public final int type;
    public final int serial;
    public String name;
    public int companyId;
    public int rssi = -60;
    // Advertisement: bit field, event bits, temperatures in whole degrees C, voltage,
    // alarm bits (bit 7: door open) and door counters.
    public int bitField = 0x19, eventBits, alarmBits;
    public int coolerTemp = 4, evaporatorTemp = -10, condenserTemp = 35, environmentTemp = 25, voltage = 230;
    public int doorMonth, doorLastWeek, doorThisWeek, doorToday;
    // Identity and settings that the commands read and write.
    public int firmwareMajor = 1, firmwareMinor = 40, stmMajor = 0xFF, stmMinor = 0xFF;
    /** Passwords the device checks; null accepts any. */
    public String password;
    public final String[] groupPasswords = new String[5];
    public int healthInterval, environmentInterval, motionThreshold, motionPinTime, advertisingInterval, txPower;
    public long clockOffsetSeconds;
    public int timeZone, lastReadIndex, eventIndex, commandSequence;
    public String latitude = "0", longitude = "0";
    public boolean emdAttached = true, diagnosticMode, asleep, dfu;
    /** Bits 1 to 5: the controller outputs switched on by the diagnostic commands. */
    public int diagnosticOutputs;
    public int resets, factoryResets;
    /** Controller (EMD) registers by address, values high byte first. */
    public final Map<Integer, byte[]> emdRegisters = new HashMap<>();
    /** Beacon frame settings by (frame << 8 | sub-frame). */
    public final Map<Integer, byte[]> beacon = new HashMap<>();
    /** 16-byte event records, and 44-byte hub records. */
    public final List<byte[]> events = new ArrayList<>(), hubEvents = new ArrayList<>();
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Handler main = new Handler(Looper.getMainLooper());

    public SimulatedDevice(String mac, int type) {
        this.mac = mac;
        this.type = type;
        long value = Long.parseLong(mac.replace(":", ""), 16);
        serial = (int) (mac.startsWith("1C:CA:E3") ? value - 0x1CCAE31EA070L : value & 0xFFFFFF);
        name = (type == 4 ? "HUB-" : "CMD-") + serial;
        companyId = type == 4 ? 0x046A : 0x5678;
        factoryDefaults();
    }

    private void factoryDefaults() {
        healthInterval = 15;
        environmentInterval = 30;
        motionThreshold = 10;
        motionPinTime = 5;
        advertisingInterval = 1000;
        txPower = 4;
        emdRegisters.clear();
        emdRegisters.put(0, Arrays.copyOf(("CIR" + serial).getBytes(), 18));
        emdRegisters.put(18, new byte[]{(byte) 0x80, 0});
        emdRegisters.put(20, new byte[]{1, 0x0A});
        emdRegisters.put(22, new byte[]{0, 0x6E});
        emdRegisters.put(26, new byte[]{0x13, 0x11});
        beacon.clear();
    }

    /** Switches the phone's Bluetooth on, puts the device in range and starts its advertising. */
    public SimulatedDevice install() {
        synchronized (installed) {
            current().put(mac, this);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (at(mac) != SimulatedDevice.this) return;
                if (!asleep) advertise();
                main.postDelayed(this, ADVERTISING_PERIOD_MS);
            }
        });
        return this;
    }

    /** The device installed at this address in the current run, or null. */
    public static SimulatedDevice at(String mac) {
        synchronized (installed) {
            return current().get(mac);
        }
    }

    /** Devices belong to the application of the run that installed them. */
    private static Map<String, SimulatedDevice> current() {
        if (owner != RuntimeEnvironment.getApplication()) {
            installed.clear();
            owner = RuntimeEnvironment.getApplication();
        }
        return installed;
    }

    /** Every frame written to the command characteristic, oldest first. */
    public List<byte[]> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    // ---- advertising ----

    /** The 24-byte manufacturer data after the company id. */
    public byte[] manufacturerData() {
        byte[] d = new byte[24];
        for (int i = 0; i < 6; i++) d[i] = (byte) Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
        long doors = (long) doorMonth << 33 | (long) doorLastWeek << 21 | (long) doorThisWeek << 9 | doorToday;
        put(d, 6, type, bitField, eventBits, eventBits >> 8, coolerTemp, evaporatorTemp, condenserTemp,
                environmentTemp, voltage, alarmBits, alarmBits >> 8, alarmBits >> 16);
        for (int i = 0; i < 6; i++) d[18 + i] = (byte) (doors >> (8 * i));
        return d;
    }

    /**
     * Advertisement (flags, manufacturer data) and scan response (complete local name), padded to
     * the 62 bytes of a legacy scan. In DFU mode only the bootloader's name "DFU-..." is sent.
     */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(1);
        out.write(6);
        if (!dfu) {
            byte[] data = manufacturerData();
            out.write(data.length + 3);
            out.write(0xFF);
            out.write(companyId);
            out.write(companyId >> 8);
            out.write(data, 0, data.length);
        }
        byte[] text = advertisedName().getBytes();
        out.write(text.length + 1);
        out.write(9);
        out.write(text, 0, text.length);
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    public String advertisedName() {
        return dfu ? "DFU-" + serial : name;
    }

    /** Hands one advertisement to every running LE scan and legacy startLeScan of the adapter. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) return;
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(advertisedName());
        byte[] record = scanRecord();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            callback.onLeScan(device, rssi, record);
    }

    // ---- GATT ----

    /** The command service of one connection: the command characteristic and the notify one with its single CCCD. */
    BluetoothGattService newService() {
        BluetoothGattService service = new BluetoothGattService(COMMAND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    // ---- commands ----

    /** Keeps the frame and returns the notifications that answer it; none once in DFU mode. */
    public List<byte[]> answer(byte[] frame) {
        written.add(frame);
        List<byte[]> replies = new ArrayList<>();
        if (dfu || frame.length == 0) return replies;
        switch (frame[0] & 0xFF) {
            case 0x8A: // validate password: status, firmware, STM firmware, event indexes, command sequence
                if (!accepts(password, frame, 1)) return reply(replies, 0, 1);
                return reply(replies, 1, firmwareMajor, firmwareMinor, stmMajor, stmMinor, eventIndex, eventIndex >> 8,
                        lastReadIndex, lastReadIndex >> 8, commandSequence, commandSequence >> 8, commandSequence >> 16);
            case 0xAA: // group password: group index, password
                int group = frame.length > 1 ? frame[1] : -1;
                if (group < 0 || group >= groupPasswords.length) return reply(replies, 0, 2);
                return accepts(groupPasswords[group], frame, 2) ? reply(replies, 1) : reply(replies, 0, 1);
            case 0x82:
                long now = System.currentTimeMillis() / 1000 + clockOffsetSeconds;
                return reply(replies, 1, (int) now, (int) (now >> 8), (int) (now >> 16), (int) (now >> 24));
            case 0x03:
                clockOffsetSeconds = (word(frame, 1) | (long) word(frame, 3) << 16) - System.currentTimeMillis() / 1000;
                if (frame.length > 5) timeZone = frame[5];
                break;
            case 0x8B: // settings: health, motion threshold, pin time, advertising interval LE, ..., environment
                return reply(replies, 1, healthInterval, motionThreshold, motionPinTime, advertisingInterval,
                        advertisingInterval >> 8, 0, 0, 0, 0, 0, environmentInterval);
            case 0x02:
                healthInterval = at(frame, 1);
                environmentInterval = at(frame, 2);
                break;
            case 0x09:
                motionThreshold = at(frame, 1);
                motionPinTime = at(frame, 2);
                break;
            case 0x08:
                advertisingInterval = word(frame, 1);
                break;
            case 0x0A: // standby: bit 5 of the advertised bit field
                bitField = at(frame, 1) == 1 ? bitField | 0x20 : bitField & ~0x20;
                break;
            case 0x86:
                return reply(replies, 1, eventIndex, eventIndex >> 8, lastReadIndex, lastReadIndex >> 8);
            case 0x80:
            case 0x95:
                return stream(replies, events, 0, events.size());
            case 0x92: // unread events, which are read from then on
                int unread = 0;
                while (unread < events.size() && word(events.get(events.size() - 1 - unread), 1) > lastReadIndex) unread++;
                lastReadIndex = eventIndex;
                return stream(replies, events, events.size() - unread, events.size());
            case 0xA4:
                return stream(replies, hubEvents, 0, hubEvents.size());
            case 0x88:
                events.clear();
                hubEvents.clear();
                lastReadIndex = eventIndex;
                break;
            case 0x93: // last read index LE, then a 3-byte command sequence
                lastReadIndex = word(frame, 1);
                if (frame.length >= 6) commandSequence = word(frame, frame.length - 3) | at(frame, frame.length - 1) << 16;
                break;
            case 0x9E:
                return reply(replies, 1, 1, 1, txPower);
            case 0x1B:
                txPower = at(frame, 3);
                break;
            case 0x9D: // beacon frame read: status, frame, sub-frame, settings
                byte[] settings = beaconSettings(at(frame, 1), at(frame, 2));
                return reply(replies, concat(new byte[]{1, frame[1], frame[2]}, settings));
            case 0x19: // beacon frame write: frame, sub-frame, settings
                byte[] target = beaconSettings(at(frame, 1), at(frame, 2));
                System.arraycopy(frame, 3, target, 0, Math.max(0, Math.min(target.length, frame.length - 3)));
                break;
            case 0xA3: // controller register read: 01, address, length
                if (!emdAttached) return reply(replies, 2);
                if (diagnosticMode) return reply(replies, 3);
                int length = at(frame, 3);
                byte[] value = emdRegisters.containsKey(at(frame, 2)) ? emdRegisters.get(at(frame, 2)) : new byte[0];
                return reply(replies, concat(new byte[]{1, (byte) length}, Arrays.copyOf(value, length)));
            case 0x1E:
                int sub = at(frame, 1);
                if (sub == 1) { // controller register write: 01, address, 02 01 01, value
                    if (!emdAttached) return reply(replies, 2);
                    if (diagnosticMode) return reply(replies, 3);
                    emdRegisters.put(at(frame, 2), Arrays.copyOfRange(frame, Math.min(6, frame.length), frame.length));
                } else if (sub == 2) {
                    diagnosticMode = at(frame, 2) == 1;
                } else if (sub == 3) {
                    int bit = 1 << at(frame, 2);
                    diagnosticOutputs = at(frame, 3) == 1 ? diagnosticOutputs | bit : diagnosticOutputs & ~bit;
                } else if (sub == 4) { // unlock and reset
                    resets++;
                }
                break;
            case 0xA0:
                return reply(replies, 1, (alarmBits & 0x80) != 0 ? 1 : 0);
            case 0x83:
                resets++;
                break;
            case 0x84:
                factoryResets++;
                factoryDefaults();
                events.clear();
                hubEvents.clear();
                break;
            case 0x11: // deep sleep: no advertising or connection until a run sets asleep = false
                asleep = true;
                break;
            case 0x8E: // DFU: the bootloader advertises as "DFU-..." and answers no command
                reply(replies, 1, 0, 0);
                dfu = true;
                return replies;
            default:
                break;
        }
        return reply(replies, 1, 0, 0);
    }

    private static boolean accepts(String expected, byte[] frame, int from) {
        int end = frame.length;
        while (end > from && frame[end - 1] == 0) end--; // the service pads passwords with zeros
        return expected == null || expected.equals(new String(frame, from, Math.max(0, end - from)));
    }

    private byte[] beaconSettings(int frame, int sub) {
        int size = sub == 3 ? 6 : frame == 1 ? 4 : frame == 2 && sub == 2 ? 5 : frame == 4 ? 17 : 16;
        byte[] settings = beacon.get(frame << 8 | sub);
        if (settings == null) beacon.put(frame << 8 | sub, settings = new byte[size]);
        return settings;
    }

    /** Header [01][count LE], then one notification per record; a record longer than 20 bytes goes in 3-byte-headed parts. */
    private static List<byte[]> stream(List<byte[]> replies, List<byte[]> records, int from, int to) {
        reply(replies, 1, to - from, (to - from) >> 8);
        for (int i = from; i < to; i++) {
            byte[] record = records.get(i);
            if (record.length <= 20) {
                replies.add(record.clone());
                continue;
            }
            byte[] packets = concat(new byte[]{(byte) i, (byte) (i >> 8), 3}, record);
            for (int p = 0; p < packets.length; p += 20)
                replies.add(Arrays.copyOfRange(packets, p, Math.min(packets.length, p + 20)));
        }
        return replies;
    }

    private static List<byte[]> reply(List<byte[]> replies, int... values) {
        byte[] packet = new byte[values.length];
        put(packet, 0, values);
        replies.add(packet);
        return replies;
    }

    private static List<byte[]> reply(List<byte[]> replies, byte[] packet) {
        replies.add(packet);
        return replies;
    }

    private static void put(byte[] target, int offset, int... values) {
        for (int i = 0; i < values.length; i++) target[offset + i] = (byte) values[i];
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int at(byte[] frame, int index) {
        return index < frame.length ? frame[index] & 0xFF : 0;
    }

    private static int word(byte[] frame, int index) {
        return at(frame, index) | at(frame, index + 1) << 8;
    }

    // ---- events ----

    /** Adds a 16-byte record: type and flags, next event id LE, epoch seconds LE, serial (24 bits), body. */
    public SimulatedDevice addEvent(int typeAndFlags, long epochSeconds, int... body) {
        eventIndex++;
        byte[] record = new byte[16];
        put(record, 0, typeAndFlags, eventIndex, eventIndex >> 8, (int) epochSeconds, (int) (epochSeconds >> 8),
                (int) (epochSeconds >> 16), (int) (epochSeconds >> 24), serial, serial >> 8, serial >> 16);
        put(record, 10, body);
        events.add(record);
        return this;
    }

    /** Temperatures in tenths of a degree C. */
    public SimulatedDevice addHealthEvent(long epochSeconds, int cooler, int evaporator, int condenser) {
        return addEvent(0, epochSeconds, cooler, cooler >> 8, evaporator, evaporator >> 8, condenser, condenser >> 8);
    }

    public SimulatedDevice addDoorEvent(long epochSeconds, boolean open, long lastOpenSeconds) {
        int last = (int) lastOpenSeconds;
        return addEvent(open ? 0x14 : 0x04, epochSeconds, last, last >> 8, last >> 16, last >> 24);
    }

    /** Temperature in tenths of a degree C, voltage in tenths of a volt. */
    public SimulatedDevice addEnvironmentEvent(long epochSeconds, int temperature, int voltage) {
        return addEvent(10, epochSeconds, temperature, temperature >> 8, 0, voltage, voltage >> 8);
    }

    public SimulatedDevice addPowerEvent(long epochSeconds, boolean mains) {
        return addEvent(mains ? 0x2C : 0x0C, epochSeconds);
    }

    public SimulatedDevice addAlarmEvent(long epochSeconds, int eventBits, int alarmBits) {
        return addEvent(13, epochSeconds, eventBits, eventBits >> 8, alarmBits, alarmBits >> 8, alarmBits >> 16);
    }

    /**
     * Adds a hub record (type 1) of what the hub saw in a cooler's advertisement: id LE, MAC, type,
     * bit field, event bits, temperatures, voltage, alarm bits, door counters, the hub's latitude
     * and longitude (6 ASCII bytes each), epoch seconds LE and RSSI.
     */
    public SimulatedDevice addHubEvent(SimulatedDevice seen, long epochSeconds) {
        eventIndex++;
        byte[] advertised = seen.manufacturerData();
        byte[] record = new byte[44];
        put(record, 0, 1, eventIndex, eventIndex >> 8);
        System.arraycopy(advertised, 0, record, 3, 24);
        System.arraycopy(Arrays.copyOf(latitude.getBytes(), 6), 0, record, 27, 6);
        System.arraycopy(Arrays.copyOf(longitude.getBytes(), 6), 0, record, 33, 6);
        put(record, 39, (int) epochSeconds, (int) (epochSeconds >> 8), (int) (epochSeconds >> 16),
                (int) (epochSeconds >> 24), seen.rssi);
        hubEvents.add(record);
        return this;
    }
}
