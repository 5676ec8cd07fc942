/*
 * Scans for Bluetooth LE advertisements, keeps those from a few MAC address ranges, decodes their
 * manufacturer data into LanratroDeviceModel objects and reports them to the ScanInterface
 * implemented by the constructing Context. Scan callbacks update a per-MAC map of decoded devices
 * and append changed or unknown advertisements to a queue, which decodescan drains one entry at a
 * time on the main looper. parseDeviceManufactureData maps a device and calls addScanDevice when
 * it is not yet mapped. A timer task then averages each mapped device's RSSI samples every 1.5
 * seconds and reports them through updateScanDevice. stopScan stops scan and timer and clears
 * queue and map; callbacks, timer and parser synchronize on this instance.
 */
package com.lanratro.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.util.Log;

import com.lanratro.common.Utils;
import com.lanratro.listener.ScanInterface;
import com.lanratro.main.LanratroApplication;
import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.BitFieldModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.LanratroDeviceModel;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.configuration.SPreferences;

import galvoRix.BluetoothUtils;
import galvoRix.ScanRecordParsing;
import galvoRix.SmartDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ScanDevice {
    private static final String TAG = "ScanDevice";

    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Queue of models waiting for decodescan; entries are appended by the scan callbacks and
     * removed from index 0 only.
     */
    private ArrayList<LanratroDeviceModel> mFilterBluetoothDevice = new ArrayList<LanratroDeviceModel>();
    private SPreferences mSPreferences;
    protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    //timer for update rssi
    private Timer rssiTimer;
    private RSSITimerTask RssiTimerTask;

    private List<ScanFilter> filters = new ArrayList<>();
    private BluetoothLeScanner mLEScanner;
    private ScanCallback mScanCallback;
    /**
     * True while a decodescan chain is working through the queue, so the callbacks do not start a
     * second chain.
     */
    boolean isDecordScanRunning = false;

    private ScanInterface scanInterface;
    /**
     * Decoded devices keyed by MAC address in insertion order; a MAC becomes a key only after
     * parseDeviceManufactureData yields a bit field model, and the callbacks use this map to tell
     * known devices from new ones.
     */
    private LinkedHashMap<String, LanratroDeviceModel> hasmap = new LinkedHashMap<String, LanratroDeviceModel>();


    public ScanDevice(Context context) {
        this.context = context;
        mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this.context, true);
        // The Context must implement ScanInterface, or this cast throws ClassCastException.
        scanInterface = (ScanInterface) context;
        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
    }

    @SuppressLint("NewApi")
    public void startScan() {
        // Below API 21 the legacy startLeScan callback is used; newer systems use
        // BluetoothLeScanner in low-latency mode.
        if (Build.VERSION.SDK_INT < 21) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            ScanSettings.Builder scanSettings = new ScanSettings.Builder();
            scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            ScanSettings mScanSettings = scanSettings.build();
            mLEScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            registerCallBack();
            if (mLEScanner != null) {
                // No entries are added to filters in this class, so all advertisements reach the
                // callback, which does its own MAC check; when no LE scanner is available the scan
                // is not started but the timer below still runs.
                mLEScanner.startScan(filters, mScanSettings, mScanCallback);
            }
        }

        rssiTimer = new Timer();
        RssiTimerTask = new RSSITimerTask();
        // The first RSSI averaging runs after 1000 ms, then every 1500 ms; each startScan creates
        // a new Timer, which stopScan cancels.
        rssiTimer.schedule(RssiTimerTask, 1000, 1500);
    }

    public void stopScan() {
        try {
            if (rssiTimer != null && RssiTimerTask != null) {
                RssiTimerTask.cancel();
                rssiTimer.cancel();
            }
            // Clearing the flag and the queue together lets the next advertisement start a fresh
            // decodescan chain.
            isDecordScanRunning = false;
            if (mFilterBluetoothDevice != null && mFilterBluetoothDevice.size() > 0)
                mFilterBluetoothDevice.clear();

            if (Build.VERSION.SDK_INT < 21) {
                if (mBluetoothAdapter != null) {
                    if (mLeScanCallback != null) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            } else {
                if (mLEScanner != null && mScanCallback != null)
                    mLEScanner.stopScan(mScanCallback);
            }
            if (hasmap != null && hasmap.size() > 0) {
                synchronized (this) {
                    hasmap.clear();
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    @SuppressLint("NewApi")
    private void registerCallBack() {
        if (Build.VERSION.SDK_INT >= 21) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Accepts only addresses with the listed prefixes or the single listed
                    // address; all others are logged and dropped.
                    if (result != null && result.getDevice() != null && !TextUtils.isEmpty(result.getDevice().getAddress())) {
                        String mac = result.getDevice().getAddress();
                        boolean isValid = (mac.startsWith("1C:CA:E3") ||
                                mac.equalsIgnoreCase("6C:19:8F:0D:59:2A")
                                || mac.startsWith("48:E6:95"));

                        if (isValid) {
                            scanParserLollipop(result);
                        } else {
                            MyBugfender.Log.d(TAG, "Mac address is not in our range");
                        }
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }

            };
        }
    }

    private synchronized void scanParserLollipop(ScanResult result) {
        // Known MAC: the model is refreshed, this reading is added to the RSSI sum and sample list
        // that RSSITimerTask averages, and the model is queued only when the advertisement bytes
        // differ from those last stored.
        if (hasmap != null && hasmap.containsKey(result.getDevice().getAddress().trim())) {
            LanratroDeviceModel startStopModel = hasmap.get(result.getDevice().getAddress());
            startStopModel.setMdevice(result.getDevice());
            startStopModel.setRssi(result.getRssi());
            startStopModel.setDeviceMac(result.getDevice().getAddress());
            startStopModel.setDeviceName(result.getScanRecord().getDeviceName());

            startStopModel.setSumOfRssi(startStopModel.getSumOfRssi() + result.getRssi());
            startStopModel.getRssilist().add(result.getRssi());
            startStopModel.setLastSeenTime(System.currentTimeMillis());

            // Unchanged bytes skip decoding, since the decoded fields would come out the same.
            if (Arrays.equals(startStopModel.getScanRecord(), result.getScanRecord().getBytes())) {
                startStopModel.setScanRecord(result.getScanRecord().getBytes());
            } else {
                startStopModel.setScanRecord(result.getScanRecord().getBytes());
                mFilterBluetoothDevice.add(startStopModel);
                // The decoder is started only when this entry is alone in the queue and no chain
                // is running; otherwise the running chain reaches it.
                if (mFilterBluetoothDevice.size() == 1 && !isDecordScanRunning) {
                    decodescan();
                }
            }
        } else {
            // Unknown MAC: a new model is seeded with this reading as both sum and single sample
            // and always queued; until decoding maps the device, each advertisement from it
            // creates another model.
            LanratroDeviceModel bleDeviceModel = new LanratroDeviceModel();
            bleDeviceModel.setScanRecord(result.getScanRecord().getBytes());
            bleDeviceModel.setMdevice(result.getDevice());
            bleDeviceModel.setRssi(result.getRssi());
            bleDeviceModel.setDeviceMac(result.getDevice().getAddress());
            bleDeviceModel.setSumOfRssi(result.getRssi());

            ArrayList<Integer> mRssiList = new ArrayList<>();
            mRssiList.add(bleDeviceModel.getRssi());
            bleDeviceModel.setRssilist(mRssiList);
            bleDeviceModel.setDeviceName(result.getScanRecord().getDeviceName());
            bleDeviceModel.setLastSeenTime(System.currentTimeMillis());

            mFilterBluetoothDevice.add(bleDeviceModel);
            if (mFilterBluetoothDevice.size() == 1 && !isDecordScanRunning) {
                decodescan();
            }
        }
    }

    /**
     * Walks the advertisement's AD structures, each a length byte counting the type byte plus
     * data, then a type byte, then the data; type 0x03 blocks are split into 2-byte service UUIDs.
     */
    private void getServiceUUIDFromScanRecord(ScanRecord scanRecord) {
        byte[] data = scanRecord.getBytes();
        ArrayList<ParcelUuid> uuids = new ArrayList<>();
        int currentPos = 0;
        int data_length = 2;
        try {
            while (currentPos < data.length) {
                int length = data[currentPos++] & 0xFF; // block length
                if (length == 0) break;

                // The length byte includes the type byte, so one is subtracted to get the data
                // length.
                length -= 1;
                int advertisementType = data[currentPos++] & 0xFF;// found the advertising type

                if (advertisementType == 0x03)// complete list of 16-bit service UUIDs
                {
                    parseServiceUuid(data, currentPos, length,
                            data_length, uuids);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits dataLength bytes starting at currentPos into uuidLength-byte UUIDs and returns the
     * position after the last; for example dataLength 4 with uuidLength 2 yields two UUIDs and
     * advances the position by 4.
     */
    private static int parseServiceUuid(byte[] scanRecord, int currentPos,
                                        int dataLength, int uuidLength, List<ParcelUuid> serviceUuids) {
        while (dataLength > 0) {
            byte[] uuidBytes = extractBytes(scanRecord, currentPos, uuidLength);
            serviceUuids.add(BluetoothUuid.parseUuidFrom(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }

    private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, start, bytes, 0, length);
        return bytes;
    }

    /**
     * Returns the text of the last shortened (0x08) or complete (0x09) local name block, built
     * with the platform default charset, or an empty string if none is found or parsing throws.
     * For example a block 05 09 'A' 'B' 'C' 'D' has length 5, type 0x09 and four name bytes giving
     * "ABCD".
     */
    private String getNameFromScanRecord(byte[] peripheralDataBytes) {
        String DeviceName = "";
        try {
            int index = 0;
            while (index < peripheralDataBytes.length) {
                // Block length (of this block)
                int blockLength = peripheralDataBytes[index++] & 0xFF;
                // A zero length byte marks the end of the significant data, so the name found so
                // far is returned.
                if (blockLength == 0) {
                    return DeviceName;
                }
                // BLE advertisement Major (AD) type
                int majorType = peripheralDataBytes[index++] & 0xFF;
                switch (majorType) {
                    // shortened or complete local name
                    case 0x08:
                    case 0x09:
                        DeviceName = new String(extractBytes(peripheralDataBytes, index, blockLength - 1));
                        break;
                    default:

                        break;
                }

                // Skips the data bytes, the block length minus the type byte, to reach the next
                // block's length byte.
                index += blockLength - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceName = "";
        }
        return DeviceName;
    }


    /**
     * Callback of the legacy device scan
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Same MAC range check as the API 21+ callback.
            if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                String mac = device.getAddress();
                boolean isValid = (mac.startsWith("1C:CA:E3") ||
                        mac.equalsIgnoreCase("6C:19:8F:0D:59:2A")
                        || mac.startsWith("48:E6:95"));
                if (isValid) {
                    scanResponse(device, rssi, scanRecord);
                } else {
                    MyBugfender.Log.d(TAG, "Mac address is not in our range");
                }
            }
        }
    };

    //calculating average of rssi
    class RSSITimerTask extends TimerTask {
        /**
         * Each run replaces every mapped device's RSSI with the integer mean of the samples since
         * the last run; for example sum -151 over 2 samples gives -75, because Java division
         * truncates toward zero. Sum and samples are then reset and the value is reported; devices
         * with no new samples keep their RSSI and are not reported.
         */
        @Override
        public void run() {
            // Locks the same monitor as the scan callbacks, so sums and sample lists do not change
            // mid-average.
            synchronized (ScanDevice.this) {
            if (hasmap != null && hasmap.size() > 0) {
                try {
                    Iterator hmIterator = hasmap.entrySet().iterator();
                    while (hmIterator.hasNext()) {
                        Map.Entry mapElement = (Map.Entry) hmIterator.next();
                        LanratroDeviceModel startStopModelForRssiAvg = (LanratroDeviceModel) mapElement.getValue();
                        if (startStopModelForRssiAvg != null) {
                            ArrayList<Integer> rssilist = startStopModelForRssiAvg.getRssilist();
                            if (rssilist != null && rssilist.size() > 0) {
                                int avgRssi = startStopModelForRssiAvg.getSumOfRssi() / rssilist.size();
                                startStopModelForRssiAvg.setRssi(avgRssi);
                                startStopModelForRssiAvg.setSumOfRssi(0);
                                startStopModelForRssiAvg.getRssilist().clear();
                                if (scanInterface != null)
                                    scanInterface.updateScanDevice(startStopModelForRssiAvg, avgRssi);
                            }
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG,e);
                }
            }
            }
        }
    }

    /**
     * Legacy counterpart of scanParserLollipop: known devices take their name from
     * getNameFromScanRecord, new devices start with an empty name, and RSSI sums, sample lists and
     * queuing follow the same rules.
     */
    private synchronized void scanResponse(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String dName;
        if (hasmap != null && hasmap.containsKey(device.getAddress().trim())) {
            if (scanRecord != null) {
                dName = getNameFromScanRecord(scanRecord);
            } else {
                dName = "";
            }
            LanratroDeviceModel startStopModel = (LanratroDeviceModel) hasmap.get(device.getAddress());
            startStopModel.setMdevice(device);
            startStopModel.setRssi(rssi);
            startStopModel.setDeviceMac(device.getAddress());
            startStopModel.setSumOfRssi(startStopModel.getSumOfRssi() + rssi);
            startStopModel.getRssilist().add(rssi);
            startStopModel.setLastSeenTime(System.currentTimeMillis());
            if (!TextUtils.isEmpty(dName)) {
                startStopModel.setDeviceName(dName);
            } else {
                startStopModel.setDeviceName("");
            }
            // Arrays.equals also treats two null records as equal, so a device without a record is
            // queued only when its record changes.
            if (Arrays.equals(startStopModel.getScanRecord(), scanRecord)) {
                startStopModel.setScanRecord(scanRecord); //Replace the new data
            } else {
                //Queue the changed advertisement for decoding
                startStopModel.setScanRecord(scanRecord);
                mFilterBluetoothDevice.add(startStopModel);
                if (mFilterBluetoothDevice.size() == 1 && !isDecordScanRunning) {
                    decodescan();
                }
            }

        } else {
            String scanNew = "";
            LanratroDeviceModel startStopModel = new LanratroDeviceModel();
            startStopModel.setScanRecord(scanRecord);
            startStopModel.setMdevice(device);
            startStopModel.setRssi(rssi);
            startStopModel.setDeviceMac(device.getAddress());
            startStopModel.setSumOfRssi(rssi);
            ArrayList<Integer> mRssiList = new ArrayList<>();
            mRssiList.add(startStopModel.getRssi());
            startStopModel.setRssilist(mRssiList);
            startStopModel.setLastSeenTime(System.currentTimeMillis());

            String dNamenew;
            if (!TextUtils.isEmpty(scanNew)) {
                dNamenew = scanNew;
            } else {
                dNamenew = "";
            }

            startStopModel.setDeviceName(dNamenew);

            mFilterBluetoothDevice.add(startStopModel);
            if (mFilterBluetoothDevice.size() == 1 && !isDecordScanRunning) {
                decodescan();
            }
        }
    }

    /**
     * Names whose first three characters, trimmed, appear in SmartDeviceType.getValidDevice() are
     * skipped; otherwise only manufacturer ids 22136, 1079 and 1130 are parsed. The head entry is
     * then removed and, if more remain, the next call is posted to the main looper so each entry
     * runs as a separate message; when the queue empties the running flag is cleared.
     */
    public void decodescan() {
        try {
            //decode the queued advertisements one at a time
            if (mFilterBluetoothDevice != null && mFilterBluetoothDevice.size() > 0) {
                isDecordScanRunning = true;
                LanratroDeviceModel bleDeviceModel = mFilterBluetoothDevice.get(0);
                boolean isValidDevice = true;
                if (bleDeviceModel != null && bleDeviceModel.getScanRecord() != null) {
                    ScanRecordParsing scanRecordParsing = ScanRecordParsing.parseFromBytes(bleDeviceModel.getScanRecord());
                    String name_valid = bleDeviceModel.getDeviceName();
                    if (!TextUtils.isEmpty(name_valid)) {
                        // For example "AB" stays "AB" and "XYZ-1" becomes "XYZ".
                        if (name_valid.length() < 3) {
                            name_valid = name_valid.trim();
                        } else {
                            name_valid = name_valid.substring(0, 3).trim();
                        }
                        if (Arrays.asList(SmartDeviceType.getValidDevice()).indexOf(name_valid) != -1) {
                            isValidDevice = false;
                        }
                    }
                    if (isValidDevice) {
                        int type = scanRecordParsing.getManufacturerId();
                        if (type == 22136 || type == 1079 || type == 1130) {
                            parseDeviceManufactureData(type, scanRecordParsing, bleDeviceModel);
                        }
                    }
                    mFilterBluetoothDevice.remove(0);
                    if (mFilterBluetoothDevice.size() > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                decodescan();
                            }
                        });
                    } else {
                        isDecordScanRunning = false;
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the failing head entry is dropped and the next one is decoded
            // directly rather than posted.
            e.printStackTrace();
            if (mFilterBluetoothDevice != null && mFilterBluetoothDevice.size() > 0) {
                mFilterBluetoothDevice.remove(0);
                if (mFilterBluetoothDevice.size() > 0) {
                    decodescan();
                } else {
                    isDecordScanRunning = false;
                }
            }
        }
    }

    /**
     * Reads the manufacturer payload in order: six bytes as the hex MAC that replaces the scanned
     * one, one device-type byte, then a layout chosen by type. Type 1 carries a bit-field byte, an
     * event word, cooler, evaporator, condenser and environment temperatures as shorts, a voltage
     * byte, three reversed alarm bytes and six door-counter bytes; type 4 carries only an optional
     * bit-field byte. Only types 1 and 4 set the bit field model that mapping and reporting
     * require.
     */
    private synchronized void parseDeviceManufactureData(int manufecturerId, ScanRecordParsing scanRecord, LanratroDeviceModel bleDeviceModel) {
        try {
            if (scanRecord != null) {
                byte[] mAdvValue = scanRecord.getManufacturerSpecificData(manufecturerId);
                Log.e(TAG, "parseDeviceManufactureData: => "+ Utils.byteArrayToHex(mAdvValue));
                BinaryReader binaryReader = new BinaryReader(mAdvValue);
                bleDeviceModel.setDeviceMac(binaryReader.readHex(6));
                int deviceType = binaryReader.read();
                bleDeviceModel.setDeviceType((byte) deviceType);
                // A type of -1 leaves all sensor fields unset and no bit field model, so the
                // device is neither reported nor mapped.
                if (deviceType != -1) {
                    if (deviceType == 1) {// full sensor payload
                        byte bValue = (byte) binaryReader.read();

                        BitFieldModel b = new BitFieldModel(bValue, deviceType);
                        bleDeviceModel.setBitFieldModel(b);

                        int eventBit2 = binaryReader.readWord();
                        bleDeviceModel.setEventBitModel(new EventBitModel(eventBit2));

                        int cooler_temp = binaryReader.readShort();
                        bleDeviceModel.setCoolerTemp(cooler_temp);

                        int evaporator_temp = binaryReader.readShort();
                        bleDeviceModel.setEvaPoratorTemp(evaporator_temp);

                        int condenser_temp = binaryReader.readShort();
                        bleDeviceModel.setCondensorTemp(condenser_temp);

                        int enviroment_temp = binaryReader.readShort();
                        bleDeviceModel.setEnvironmentTemp(enviroment_temp);

                        int voltage = binaryReader.read();
                        bleDeviceModel.setCoolerVoltage(voltage);

                        int alarmBit = binaryReader.readThreeByteReverse();
                        AlarmBitModel alarmBitModel = new AlarmBitModel(alarmBit);
                        bleDeviceModel.setAlarmBitModel(alarmBitModel);
                        bleDeviceModel.setDoorOpen(alarmBitModel.isDoorStatus());

                        byte byte1 = (byte) binaryReader.read();
                        byte byte2 = (byte) binaryReader.read();
                        byte byte3 = (byte) binaryReader.read();
                        byte byte4 = (byte) binaryReader.read();
                        byte byte5 = (byte) binaryReader.read();
                        byte byte6 = (byte) binaryReader.read();

                        // door counters packed as month(15) / last week(12) / current week(12) / today bits
                        String bitDoor = Utils.toBinary(new byte[]{ byte6,byte5, byte4, byte3,byte2, byte1});
                        // The bytes are reversed so the sixth byte supplies the leading bits; each
                        // field is parsed as base 2, and today's count takes every bit after
                        // position 39.
                        String monthDoor =   bitDoor.substring(0, 15);
                        String lastWeekDoor =   bitDoor.substring(15, 27);
                        String currentWeekDoor =   bitDoor.substring(27, 39);
                        String todayDoor =   bitDoor.substring(39, bitDoor.length());

                        bleDeviceModel.setDoorMonthCount(Integer.parseInt(monthDoor,2));
                        bleDeviceModel.setDoorLastWeekCount(Integer.parseInt(lastWeekDoor,2));
                        bleDeviceModel.setDoorTodayCount(Integer.parseInt(todayDoor,2));
                        bleDeviceModel.setDoorCurrentWeekCount(Integer.parseInt(currentWeekDoor,2));

                    } else if (deviceType == 4) {// short payload with optional bit field byte
                        byte bValue = 0;
                        // The bit-field byte is read only when the payload is longer than 19
                        // bytes; shorter payloads get a zero bit field.
                        if(mAdvValue.length > 19) {
                            bValue = (byte) binaryReader.read();
                        }
                        BitFieldModel b = new BitFieldModel(bValue,deviceType);
                        bleDeviceModel.setBitFieldModel(b);
                    }
                }
            }

            // Reports and maps a device only on its first successful decode; addScanDevice runs
            // before the put, and later advertisements from that MAC take the known-device path
            // and are reported through updateScanDevice instead.
            if (hasmap != null && bleDeviceModel.getBitFieldModel() != null && !hasmap.containsKey(bleDeviceModel.getMdevice().getAddress().trim())) {
                scanInterface.addScanDevice(bleDeviceModel, bleDeviceModel.getRssi());
                hasmap.put(bleDeviceModel.getMdevice().getAddress(), bleDeviceModel);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    //Clears the list of devices found so far
    public void clearDeviceList() {
        // Emptying the map makes every device count as new again, so its next decoded
        // advertisement calls addScanDevice once more.
        if (hasmap != null && hasmap.size() > 0) {
            synchronized (this) {
                hasmap.clear();
            }
        }
    }
}
