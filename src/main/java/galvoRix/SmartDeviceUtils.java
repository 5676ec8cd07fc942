/*
 * Classifies Bluetooth LE advertisements and holds shared device constants and state. isValid
 * parses a raw scan record, checks the manufacturer identifier and the device-type byte of the
 * manufacturer-specific data, then accepts a device only if its address passes the prefix check.
 * It returns a SmartDeviceModel carrying whatever was found. getCurrentTimeUtc encodes the current
 * time as bytes, and a static list of device types is shared across callers through a plain setter
 * and getter.
 */
package galvoRix;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

public final class SmartDeviceUtils {

    /**
     * GATT identifiers for the command service and its notify and command characteristics; the
     * three differ only in their first group.
     */
    public static final UUID CommandService = UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID NotifyCharacteristic = UUID.fromString("8146c201-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID CommandCharacteristic = UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea");
    public static final String MAC_1C_CA_E3_20_00_01 = "1C:CA:E3:20:00:01";
    /**
     * Bounds of an address block under the 1C:CA:E3 prefix, running from 20:00:00 to 2F:FF:FF in
     * the last three octets.
     */
    public static final String MAC_1C_CA_E3_BEGIN = "1C:CA:E3:20:00:00";
    public static final String MAC_1C_CA_E3_END = "1C:CA:E3:2F:FF:FF";
    public static final String MAC_1C_CA_E3_PREFIX = "1C:CA:E3";
    public static final String MAC_48_E6_95_PREFIX = "48:E6:95";
    public static final String MAC_48_E6_95_PREFIX_WITHOUT_COLON = "48E695";
    public static final String MAC_6C_19_8F_0D_59_2A = "6C:19:8F:0D:59:2A";
    public static final long MAC_48_E6_95_SERIAL = 1138575L;
    public static final long MAC_1C_CA_E3_DECIMAL = 31657719406704L;
    public static final long MAC_48_E6_95_SERIAL_INTO_DECIMAL = 80155179483136L;

    /**
     * isValid goes on only if the parsed manufacturer identifier equals one of these or
     * newLanratroHUBDeviceCompanyIdentifier.
     */
    public static final int LanratroDeviceCompanyIdentifier = 0x5678; // original Lanratro
    public static final int NewLanratroDeviceCompanyIdentifier = 0x0437;
    private static final String TAG = "SmartDeviceUtils";
    /**
     * Values of byte 6 of the manufacturer-specific data; only these two types can reach the
     * address check in isValid.
     */
    public static final int LanratroDeviceTypeId = 0x01;
    public static final int LanratroHub = 0x04;
    /**
     * Read by isValid; while true, an address is accepted only if it starts with one of the two
     * prefixes or equals MAC_6C_19_8F_0D_59_2A ignoring case.
     */
    private static Boolean enableMacAddressPrefixCheck = true;
    public static int newLanratroHUBDeviceCompanyIdentifier = 0x046a; // hub

    /**
     * Casting to int keeps only the low 32 bits of the seconds count; a time of 0x01020304 yields
     * the bytes 04 03 02 01.
     */
    public static byte[] getCurrentTimeUtc() {
        int unixTime = (int) (System.currentTimeMillis() / 1000L);
        ByteBuffer bbUnixTime = ByteBuffer.allocate(4);
        bbUnixTime.order(ByteOrder.LITTLE_ENDIAN);
        bbUnixTime.putInt(unixTime);
        return bbUnixTime.array();


    }


    /**
     * Returns a model in every case, so callers must read its valid flag rather than test for
     * null. setValidDevice(true) is called only when every check passes. An exception while
     * parsing is caught, leaving the model filled as far as it got.
     */
    public SmartDeviceModel isValid(Context context, BluetoothDevice device, int rssi, byte[] scanRecord) {
        SmartDeviceModel smartDeviceModel = new SmartDeviceModel();
        try {

            ScanRecordParsing parseFromBytes = ScanRecordParsing.parseFromBytes(scanRecord);
            smartDeviceModel.setScanRecordParsing(parseFromBytes);
            String address = device.getAddress();
            // Records shorter than 56 bytes skip classification and come back with only the parsed
            // scan record set.
            if (scanRecord.length >= 56) {
                try {
                    int manufacturerId = parseFromBytes.getManufacturerId();
                    if (manufacturerId == LanratroDeviceCompanyIdentifier || manufacturerId == NewLanratroDeviceCompanyIdentifier || manufacturerId == newLanratroHUBDeviceCompanyIdentifier) {
                        byte[] manufactureSpecificData = parseFromBytes.getManufacturerSpecificData(manufacturerId);
                        boolean isMac_1C_CA_E3_XX_Device = false;
                        if (manufactureSpecificData.length > 7) {
                            // Byte 15 is read for type 1, so data of 8 to 15 bytes throws there
                            // and the inner catch logs it.
                            int deviceTypeId = manufactureSpecificData[6] & 0xFF;
                            switch (deviceTypeId) {
                                case LanratroDeviceTypeId:
                                    smartDeviceModel.setEmberaDevice(true);
                                    smartDeviceModel.setAlarmStatus(manufactureSpecificData[15]);
                                    isMac_1C_CA_E3_XX_Device = true;
                                    break;

                                case LanratroHub:
                                    smartDeviceModel.setLanratroHub(true);
                                    isMac_1C_CA_E3_XX_Device = true;
                                    break;
                            }
                            // Both branches store byte 7, which the length check above guarantees
                            // exists.
                            if(deviceTypeId != LanratroHub)
                            smartDeviceModel.setAdvertisementInfo(manufactureSpecificData[7]);
                       else if(manufactureSpecificData.length > 7)
                            smartDeviceModel.setAdvertisementInfo(manufactureSpecificData[7]);


                        }
                        // Type values other than the two cases leave the flag false, so those
                        // devices are returned without the valid flag.
                        if (TextUtils.isEmpty(address) == false && isMac_1C_CA_E3_XX_Device) {

                            boolean countryValid = false;
                            if (enableMacAddressPrefixCheck)  // when disabled, any address is accepted
                            {
                                if (
                                        address.startsWith(MAC_1C_CA_E3_PREFIX) ||
                                        address.compareToIgnoreCase(MAC_6C_19_8F_0D_59_2A) == 0 ||
                                                address.startsWith(MAC_48_E6_95_PREFIX))
                                    countryValid = true;

                            } else countryValid = true;

                            if (countryValid )
                                smartDeviceModel.setValidDevice(true);

                            // Returns the same model as the end of the method; outcomes differ
                            // only in the flags set on it.
                            return smartDeviceModel;
                        }
                    }
                } catch (Exception e) {
                    // Failures here go to the remote log as well; failures in the outer block are
                    // only printed.
                    MyBugfender.Log.e(TAG, e);
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return smartDeviceModel;
    }


    /**
     * Static and shared by every caller; the setter stores the given list itself, not a copy, and
     * the getter returns that same instance, so changes through either reference are seen
     * everywhere.
     */
    private static ArrayList<SqLiteSmartDeviceTypeModel> smartDeviceTypeList = new ArrayList<>();

    public static void setSmartDeviceTypeList(ArrayList<SqLiteSmartDeviceTypeModel> smartDeviceTypeList) {
        SmartDeviceUtils.smartDeviceTypeList = smartDeviceTypeList;
    }

    public static ArrayList<SqLiteSmartDeviceTypeModel> getSmartDeviceTypeList() {
        return smartDeviceTypeList;
    }


}
