/*
 * Wraps one scanned Bluetooth LE device and fills device-specific fields from a SmartDeviceModel
 * that the caller supplies. The constructor hands the raw scan to the base class and then calls
 * parseSmartDeviceAdvertisement. After that, getters and setters expose the result. Two static
 * helpers turn received byte payloads into BLETagModel entries appended to a caller's list, and
 * processListData keeps one static last-id field shared across all calls. calculateUuidString
 * formats raw bytes as dashed hex.
 */
package galvoRix;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.RecordType;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTimeZone;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.IBeaconDevice;
import uk.co.alt236.bluetoothlelib.util.ByteUtils;
import uk.co.alt236.bluetoothlelib.util.IBeaconUtils;

public class SmartDevice extends BluetoothLeDevice {
    private static final String TAG = "galvoRix.SmartDevice";
    public static final int RecordSize = 16;
    public static final int FFAParameterRecordSize = 20;
    /**
     * Id of the last power-monitor record seen by processListData. It is static, so every caller
     * and every list share it, and 0 means none seen yet.
     */
    private static int previousRecordId = 0;

    public String getName() {
        return deviceName;
    }

    public void setName(final String name){
        // A null or empty name is ignored, so an existing name is kept. Parsing later replaces the
        // name with the serial for Embera and Lanratro models.
        if(!TextUtils.isEmpty(name))
            this.deviceName = name;
    }

    public enum BLETYPE{
        SMART_DEVICE,
        WELLINGTON_DEVICE
    }

    public BLETYPE getBLEType() {
        // Without a model the device counts as SMART_DEVICE.
        if(mSmartDeviceModel == null)
            return BLETYPE.SMART_DEVICE;
        else
            return mSmartDeviceModel.getBletype();
    }

    /**
     * These values match the Bluetooth advertising data type codes for flags, complete 128-bit
     * service UUIDs, complete local name and manufacturer-specific data.
     */
    private final int flagsAdvType = 1;
    private final int UUIDAdvType = 7;
    private final int manufacturerAdvType = 255;
    private final int deviceNameAdvType = 9;
    private String deviceName = null;
    private String serialNumber;
    private int deviceTypeId = 0;
    /**
     * The capability and state flags are Boolean objects that stay null unless a parse branch sets
     * them, so a caller unboxing them to boolean must handle null.
     */
    private Boolean motionEventAvailable;
    private Boolean pictureAvailable;
    private Boolean healthEventAvailable;
    private Boolean takePictureEnable;
    private Boolean doorStatus;
    private Boolean standByControlStatus;
    private String password;
    private int batteryLevel;
    private int gprsStatus;
    private boolean enableGprsField;
    private int hwMajor;
    private int hwMinor;
    private int latsGprsActivityTimeInMinute;
    private SmartDeviceModel mSmartDeviceModel;

    private String smartDeviceIdentifier;
    private SmartDeviceType smartDeviceType;
    private SqLiteSmartDeviceTypeModel modelInfo = null;
    private IBeaconDevice iBeacon;

    /**
     * Tests one bit of b, with bit 0 the lowest. For b = 0x81, bits 0 and 7 are set, so bit 7
     * gives true and bit 1 gives false.
     */
    private static Boolean isBitSet(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }

    public boolean isIBeacon() {
        return iBeacon != null;
    }

    /**
     * Each beacon accessor returns a neutral value (0, an empty string or null) while no iBeacon
     * is held.
     */
    public double getAccuracy() {
        return (iBeacon == null) ? 0 : iBeacon.getAccuracy();
    }

    public int getCalibratedTxPower() {
        return (iBeacon == null) ? 0 : iBeacon.getCalibratedTxPower();
    }

    public int getMajor() {
        return (iBeacon == null) ? 0 : iBeacon.getMajor();
    }

    public int getMinor() {
        return (iBeacon == null) ? 0 : iBeacon.getMinor();
    }

    public String getUUID() {
        return (iBeacon == null) ? "" : iBeacon.getUUID();
    }

    public IBeaconUtils.IBeaconDistanceDescriptor getDistanceDescriptor() {
        return (iBeacon == null) ? null : iBeacon.getDistanceDescriptor();
    }

    public SmartDevice(final Context context, final BluetoothDevice device, final int rssi, final byte[] scanRecord, final long timestamp, final SmartDeviceModel mSmartDeviceModel) {
        // Java runs the field initializers after super returns and before this call, so values set
        // during parsing are not reset by them.
        super(device, rssi, scanRecord, timestamp);
        parseSmartDeviceAdvertisement(context, device, rssi, scanRecord, mSmartDeviceModel);
    }

    private int noOfBottle = 0;
    private int distanceInMM = 0;
    private String uuid = "";

    /**
     * Only Embera devices and Lanratro hubs get flags, a type and a serial. Any other model leaves
     * them null or 0. An exception, including one from a null model, is printed and swallowed,
     * which can leave the fields partly set.
     */
    public void parseSmartDeviceAdvertisement(final Context context, final BluetoothDevice device, final int rssi, final byte[] scanRecord, final SmartDeviceModel mSmartDeviceModel)
    {
        try{
            setName(device.getName());
            getName();
            this.mSmartDeviceModel = mSmartDeviceModel;
            if(mSmartDeviceModel.isEmberaDevice()){
                // Bit 0 of the advertisement info gives health-event support, and bit 7 of the
                // alarm status gives the door state.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                motionEventAvailable = false;
                pictureAvailable = false;
                takePictureEnable = false;
                doorStatus = isBitSet(mSmartDeviceModel.getAlarmStatus(), 7);
				standByControlStatus = false;
                smartDeviceType = SmartDeviceType.EmberaDevices;
                // Colons are stripped before the serial is derived, so "AA:BB:CC:DD:EE:FF" becomes
                // "AABBCCDDEEFF". A null address gives an empty string.
                String emberaMac = getAddress() == null ? "" : getAddress().replace(":", "");
                // Type id 1 is both stored and passed to the serial derivation. The Lanratro
                // branch passes 4 without storing it, so deviceTypeId stays 0 there.
                deviceTypeId = 1;
                serialNumber = Utils.getDeviceSerialFromMac(emberaMac,deviceTypeId,true);
                setName(serialNumber);
                this.hwMajor = 1;
                this.hwMinor = 2;
            }
            else if(mSmartDeviceModel.isLanratroHub()) {
                // For Lanratro hubs, motionEventAvailable and pictureAvailable stay null.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                takePictureEnable = false;
                doorStatus = false;
				standByControlStatus = false;
				smartDeviceType = SmartDeviceType.LanratroHub;
                serialNumber  = Utils.getDeviceSerialFromMac(getAddress().replace(":", ""), 4, true);
                this.hwMajor = 1;
                this.hwMinor = 2;
                setName(serialNumber);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Boolean getIsHealthEventAvailable() {
        return healthEventAvailable;
    }

    public Boolean getIsPictureAvailable() {
        return pictureAvailable;
    }

    public Boolean getIsMotionEventAvailable() {
        return motionEventAvailable;
    }

    public Boolean getIsDoorOpen() {
        return doorStatus;
    }
    public Boolean getIsStandByControlStatus() { return standByControlStatus; }
    public Boolean getIsTakePictureEnable() {
    	return takePictureEnable;
	}

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(final int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getGprsStatus(){
        return gprsStatus;
    }

    public void setGprsStatus(final int gprsStatus){
        this.gprsStatus = gprsStatus;
    }

    public boolean getEnableGprsField(){
        return enableGprsField;
    }

    public void setEnableGprsField(final boolean enableGprsField){
        this.enableGprsField = enableGprsField;
    }

    public int getLatsGprsActivityTimeInMinute() {
        return latsGprsActivityTimeInMinute;
    }

    public void setLatsGprsActivityTimeInMinute(final int latsGprsActivityTimeInMinute) {
        this.latsGprsActivityTimeInMinute = latsGprsActivityTimeInMinute;
    }

    public byte getAdvertisementInfo() {
        return (mSmartDeviceModel == null) ? 0 : mSmartDeviceModel.getAdvertisementInfo();
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public SmartDeviceType getDeviceType() {
        return smartDeviceType;
    }

    public String getDeviceIdentifier() {
        return smartDeviceIdentifier;
    }

    public Integer getHardwareMajor(){
        return hwMajor;
    }

    public Integer getHardwareMinor(){
        return hwMinor;
    }

    public float getHardwareVersion(){
        // Computes major + minor / 10, so 1 and 2 give 1.2. A minor of 12 would give 2.2, because
        // the minor is not limited to one digit.
        return (float) (hwMajor + hwMinor / 10.0);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getNoOfBottle()
    {
        return noOfBottle;
    }

    public Integer getDistanceInMM()
    {
        return distanceInMM;
    }

    public String getIbeaconUUID()
    {
        return uuid;
    }

    public static String calculateUuidString(byte mUuid[])
    {
        StringBuilder uuidSpacedTemp = new StringBuilder();

        for (int byteIndex = 0; byteIndex < mUuid.length; byteIndex++) {
            if (byteIndex == 4)
                uuidSpacedTemp.append('-');

            if (byteIndex == 6)
                uuidSpacedTemp.append('-');

            if (byteIndex == 8)
                uuidSpacedTemp.append('-');

            if (byteIndex == 10)
                uuidSpacedTemp.append('-');

            final int value = ByteUtils.getIntFromByte(mUuid[byteIndex]);

            // Pads values 0 to 15 with a zero, because toHexString gives them only one digit.
            if (value <= 0x0F)
                uuidSpacedTemp.append('0');

            uuidSpacedTemp.append(Integer.toHexString(value));

        }
        return uuidSpacedTemp.toString();

    }

    /**
     * Parses one record from pData with the given parser and appends it. The exception is a
     * power-monitor record whose id equals the previous power-monitor id: every list entry with
     * that id is removed first. Other types, and power-monitor records with a new id, are appended
     * with no removal. Empty input or a null parse result adds nothing.
     */
    public static void processListData(final byte[] pData, ArrayList<BLETagModel> pListData, IDataParser pDataParser){
        if(pData == null || pData.length == 0)
            return;
        BinaryReader reader = new BinaryReader(pData);

        BLETagModel lDataModel = null;
        lDataModel = pDataParser.parse(reader);
        if(lDataModel != null){
            // The record type is used as an index into RecordType.values(), so a value outside
            // that range throws ArrayIndexOutOfBoundsException.
            if (RecordType.values()[lDataModel.getRecordType()] ==  RecordType.POWER_MONITOR){
                // Only the immediately preceding id is compared. Ids 7, 7 leave one entry, while
                // 7, 8, 7 leave three. While previousRecordId is 0, this first branch is always
                // taken.
                if(previousRecordId == 0 || previousRecordId != lDataModel.getId()){
                    previousRecordId = lDataModel.getId();
                    pListData.add(lDataModel);
                }
                else{
                    new BLETagModel();
                    // Replace earlier records carrying the same id
                    Iterator<BLETagModel> iterator = pListData.iterator();
                    while (iterator.hasNext())
                        if(iterator.next().getId() == lDataModel.getId())
                            iterator.remove();
                    pListData.add(lDataModel);
                    previousRecordId = lDataModel.getId();
                }
            }
            else{
                pListData.add(lDataModel);
            }
        }
    }

    /**
     * Reads one hub payload in this order: a three-byte header, a six-byte MAC, then either
     * heartbeat fields or device-info fields chosen by isHeartBeat. Each non-empty payload appends
     * one new BLETagModel.
     */
    public static void processSmartHubListData(final byte[] pData, final ArrayList<BLETagModel> pListData, final IDataParser pDataParser, final boolean isHeartBeat){
        if(pData == null || pData.length == 0)
            return;

        BinaryReader reader = new BinaryReader(pData);
        BLETagModel lDataModel = new BLETagModel();
        String mac = "";

        // The version, type and length bytes are read to move the reader past the header, and
        // their values are not checked.
        int nVersion = reader.read();
        int nRecordType =  reader.read();
        int nRecordLen =  reader.read();
        String macHex = reader.readHex(6);
        // Format the hex string as a colon-separated MAC address
        StringBuilder stringBuilder = new StringBuilder(macHex);
        // Each pass moves two characters because of the extra increment, so "a1b2c3d4e5f6" becomes
        // "a1:b2:c3:d4:e5:f6".
        for (int i = 0; i < stringBuilder.toString().length(); i++) {
            if (mac.isEmpty())
                mac =  stringBuilder.toString().substring(i, i+2);
            else
                mac =  mac + ":" + stringBuilder.toString().substring(i, i+2);
            i++;
        }


        if(isHeartBeat){
            // The heartbeat layout is RSSI as an unsigned byte, then a battery byte that is read
            // but not stored, then last-seen and first-seen read with readUInt. Both times are
            // converted to dates in the default time zone.
            int rssiValue = reader.readUnsignedByte();
            int batteryLevel = reader.read();
            long lastseen = reader.readUInt();
            long firstseen = reader.readUInt();
            lDataModel.setMacAddress(mac);
            lDataModel.setRssiValue(rssiValue);
            lDataModel.setLastSeen(Utils.getDateFromMilliseconds(lastseen, DateTimeZone.getDefault()));
            lDataModel.setFirstSeen(Utils.getDateFromMilliseconds(firstseen, DateTimeZone.getDefault()));
        }
        else{
            // The device-info layout is seven single bytes. Type codes 0 to 3 map to a name, and
            // any other code keeps "SmartBeacon".
            int deviceType = reader.read();
            int hwVersion = reader.read();
            int hwRevision = reader.read();
            int nordicmaj = reader.read();
            int nordicmin = reader.read();
            int stmmaj = reader.read();
            int stmmin = reader.read();
            String mDeviceName = "SmartBeacon";
            switch (deviceType){
                case 0:
                    mDeviceName = "SmartHub";
                    break;
                case 1:
                    mDeviceName = "SmartTag";
                    break;
                case 2:
                    mDeviceName = "SmartVision";
                    break;
                case 3:
                    mDeviceName = "SmartEnergyMeter";
                    break;
            }
            lDataModel.setMacAddress(mac);
            lDataModel.setSmartDeviceType(mDeviceName);
            lDataModel.setHwVersion(hwVersion);
            lDataModel.setHwRevision(hwRevision);
            lDataModel.setNordicMajor(nordicmaj);
            lDataModel.setNordicMinor(nordicmin);
            lDataModel.setStmMajor(stmmaj);
            lDataModel.setStmMinor(stmmin);
        }

        pListData.add(lDataModel);
    }


}
