/*
 * Holds one firmware record for a device type as plain data: each JSON key has a public KEY_
 * constant and a matching private field carrying Gson's @SerializedName and @Expose, with a getter
 * and setter per field. FirmwareDetailsService fills instances by hand from org.json objects
 * through the KEY_ constants and the setters, then reads the serial prefix, file name and latest
 * version back to choose what to download. Fields the service does not set keep Java defaults:
 * null for strings, 0 for numbers, false for flags. Every field is a primitive or a String, so
 * Java serialization can write an instance as it is.
 */
package com.lanratro.dfu.dfuuploadchecker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Firmware implements Serializable {

    public static final String KEY_ROW_NUMBER = "RowNumber";
    public static final String KEY_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_MANUFACTURER = "Manufacturer";
    public static final String KEY_CLIENT_ID = "ClientId";
    public static final String KEY_REFERENCE = "Reference";
    public static final String KEY_SERIAL_NUMBER_PREFIX = "SerialNumberPrefix";
    public static final String KEY_NOTES = "Notes";
    public static final String KEY_CREATED_ON = "CreatedOn";
    public static final String KEY_MODIFIED_ON = "ModifiedOn";
    public static final String KEY_MODIFIED_BY_USER = "ModifiedByUser";
    public static final String KEY_CREATED_BY_USER = "CreatedByUser";
    public static final String KEY_FILE_NAME = "FileName";
    public static final String KEY_STM_FILENAME = "STMFileName";
    public static final String KEY_MAC_ADDRESS_FROM = "MacAddressFrom";
    public static final String KEY_MAC_ADDRESS_TO = "MacAddressTo";
    public static final String KEY_HW_MAJOR = "HwMajor";
    public static final String KEY_HW_MINOR = "HwMinor";
    public static final String KEY_LATEST_STM_FIRMWARE = "LatestSTMFirmware";
    public static final String KEY_FIRMWARE_FILE_TYPE_ID = "FirmwareFileTypeId";
    public static final String KEY_HAS_CABINET_HEALTH = "HasCabinetHealth";
    public static final String KEY_HAS_POWER_SENSOR = "HasPowerSensor";
    public static final String KEY_HAS_GPS = "HasGPS";
    public static final String KEY_HAS_VISION = "HasVision";
    public static final String KEY_IS_GATEWAY = "IsGateway";
    public static final String KEY_LATEST_FIRMWARE = "LatestFirmware";

    @SerializedName("RowNumber")
    @Expose
    private int RowNumber;

    @SerializedName("SmartDeviceTypeId")
    @Expose
    private int SmartDeviceTypeId;

    @SerializedName("Name")
    @Expose
    private String Name;

    @SerializedName("Manufacturer")
    @Expose
    private String Manufacturer;

    @SerializedName("ClientId")
    @Expose
    private String ClientId;

    @SerializedName("Reference")
    @Expose
    private String Reference;

    /**
     * FirmwareDetailsService keeps a record only when this contains one of its four device
     * prefixes, and acts on it only when it also equals the requested prefix exactly; a record
     * without the key holds an empty string here, because optString returns "" for a missing key.
     */
    @SerializedName("SerialNumberPrefix")
    @Expose
    private String SerialNumberPrefix;

    @SerializedName("Notes")
    @Expose
    private String Notes;

    /**
     * Kept as the raw JSON text, like ModifiedOn; nothing in this class parses it as a date or
     * checks its format.
     */
    @SerializedName("CreatedOn")
    @Expose
    private String CreatedOn;

    @SerializedName("ModifiedOn")
    @Expose
    private String ModifiedOn;

    @SerializedName("ModifiedByUser")
    @Expose
    private String ModifiedByUser;

    @SerializedName("CreatedByUser")
    @Expose
    private String CreatedByUser;

    /**
     * FirmwareDetailsService uses this as the child name of the firmware file inside its firmware
     * directory; whether that file already exists decides between starting a download and
     * reporting the file as present.
     */
    @SerializedName("FileName")
    @Expose
    private String FileName;

    @SerializedName("STMFileName")
    @Expose
    private String STMFileName;

    @SerializedName("MacAddressFrom")
    @Expose
    private String MacAddressFrom;

    @SerializedName("MacAddressTo")
    @Expose
    private String MacAddressTo;

    @SerializedName("HwMajor")
    @Expose
    private int HwMajor;

    @SerializedName("HwMinor")
    @Expose
    private int HwMinor;

    /**
     * Stored as a float like LatestFirmware; this class does no conversion, so any text-to-number
     * parsing is done by whoever fills it.
     */
    @SerializedName("LatestSTMFirmware")
    @Expose
    private float LatestSTMFirmware;

    @SerializedName("FirmwareFileTypeId")
    @Expose
    private int FirmwareFileTypeId;

    @SerializedName("HasCabinetHealth")
    @Expose
    private boolean HasCabinetHealth;

    @SerializedName("HasPowerSensor")
    @Expose
    private boolean HasPowerSensor;

    @SerializedName("HasGPS")
    @Expose
    private boolean HasGPS;

    @SerializedName("HasVision")
    @Expose
    private boolean HasVision;

    @SerializedName("IsGateway")
    @Expose
    private boolean IsGateway;

    /**
     * FirmwareDetailsService sets this from Float.parseFloat of the JSON text and compares it with
     * == against the float version passed in its intent; for example 1.5 on both sides counts as
     * the same version and the check stops without downloading.
     */
    @SerializedName("LatestFirmware")
    @Expose
    private float LatestFirmware;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        Manufacturer = manufacturer;
    }

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    public String getReference() {
        return Reference;
    }

    public void setReference(String reference) {
        Reference = reference;
    }

    public String getSerialNumberPrefix() {
        return SerialNumberPrefix;
    }

    public void setSerialNumberPrefix(String serialNumberPrefix) {
        SerialNumberPrefix = serialNumberPrefix;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getModifiedOn() {
        return ModifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        ModifiedOn = modifiedOn;
    }

    public String getModifiedByUser() {
        return ModifiedByUser;
    }

    public void setModifiedByUser(String modifiedByUser) {
        ModifiedByUser = modifiedByUser;
    }

    public String getCreatedByUser() {
        return CreatedByUser;
    }

    public void setCreatedByUser(String createdByUser) {
        CreatedByUser = createdByUser;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getSTMFileName() {
        return STMFileName;
    }

    public void setSTMFileName(String STMFileName) {
        this.STMFileName = STMFileName;
    }

    public String getMacAddressFrom() {
        return MacAddressFrom;
    }

    public void setMacAddressFrom(String macAddressFrom) {
        MacAddressFrom = macAddressFrom;
    }

    public String getMacAddressTo() {
        return MacAddressTo;
    }

    public void setMacAddressTo(String macAddressTo) {
        MacAddressTo = macAddressTo;
    }

    public int getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(int rowNumber) {
        RowNumber = rowNumber;
    }

    public int getSmartDeviceTypeId() {
        return SmartDeviceTypeId;
    }

    public void setSmartDeviceTypeId(int smartDeviceTypeId) {
        SmartDeviceTypeId = smartDeviceTypeId;
    }

    public int getHwMajor() {
        return HwMajor;
    }

    public void setHwMajor(int hwMajor) {
        HwMajor = hwMajor;
    }

    public int getHwMinor() {
        return HwMinor;
    }

    public void setHwMinor(int hwMinor) {
        HwMinor = hwMinor;
    }

    public float getLatestSTMFirmware() {
        return LatestSTMFirmware;
    }

    public void setLatestSTMFirmware(float latestSTMFirmware) {
        LatestSTMFirmware = latestSTMFirmware;
    }

    public int getFirmwareFileTypeId() {
        return FirmwareFileTypeId;
    }

    public void setFirmwareFileTypeId(int firmwareFileTypeId) {
        FirmwareFileTypeId = firmwareFileTypeId;
    }

    /**
     * The boolean getters for the Has... flags keep the whole field name after the is prefix,
     * giving isHasCabinetHealth rather than hasCabinetHealth.
     */
    public boolean isHasCabinetHealth() {
        return HasCabinetHealth;
    }

    public void setHasCabinetHealth(boolean hasCabinetHealth) {
        HasCabinetHealth = hasCabinetHealth;
    }

    public boolean isHasPowerSensor() {
        return HasPowerSensor;
    }

    public void setHasPowerSensor(boolean hasPowerSensor) {
        HasPowerSensor = hasPowerSensor;
    }

    public boolean isHasGPS() {
        return HasGPS;
    }

    public void setHasGPS(boolean hasGPS) {
        HasGPS = hasGPS;
    }

    public boolean isHasVision() {
        return HasVision;
    }

    public void setHasVision(boolean hasVision) {
        HasVision = hasVision;
    }

    /**
     * Unlike the Has... flags, IsGateway's accessors drop the Is of the field name, so the pair is
     * isGateway and setGateway.
     */
    public boolean isGateway() {
        return IsGateway;
    }

    public void setGateway(boolean gateway) {
        IsGateway = gateway;
    }

    public float getLatestFirmware() {
        return LatestFirmware;
    }

    public void setLatestFirmware(float latestFirmware) {
        LatestFirmware = latestFirmware;
    }
}
