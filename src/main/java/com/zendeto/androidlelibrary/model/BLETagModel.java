/*
 * Holds the decoded values of one device record as plain fields written through setters; only id
 * and recordType have getters here, so the other values stay inside the object. Numeric fields
 * start at 0, while the object fields (doorStatus, the strings and the DateTime values) start at
 * null until something sets them.
 */
package com.zendeto.androidlelibrary.model;

import org.joda.time.DateTime;

/**
 * One record read from a device: an event (DataParserV2) or a hub list entry
 * (SmartDevice.processSmartHubListData). Fields a record type does not carry stay 0.
 */
public class BLETagModel {
    private int id;
    private byte recordType;
    private long deviceId;
    /**
     * Boxed Boolean, so a record without a door reading keeps null here rather than false, which
     * lets open, closed and absent be told apart.
     */
    private Boolean doorStatus;
    private float temperatureValue;
    private float humidityValue;
    private int ambientlightValue;
    /**
     * The distance is kept as two separate ints, a low part and a high part; nothing in this class
     * joins them into one value.
     */
    private int distanceLsb;
    private int distanceMsb;
    private float angle;
    private float angle2;
    private float magnetX;
    private float magnetY;
    private float magnetZ;
    private float latitude;
    private float longitude;
    private int soundLevel;
    private int batteryLevel;
    private int posX;
    private int posY;
    private int posZ;
    private int negX;
    private int negY;
    private int negZ;
    /**
     * The image sequence and address are long, as are the three energy counters below, so values
     * above the int range fit without wrapping.
     */
    private long imageSequence;
    private long imageAddress;
    private String visionErrorCodes;
    private float voltage;
    private float instantCurrent;
    private float frequency;
    private float powerFactor;
    private long activeEnergy;
    private float activePower;
    private long reactivEnergy;
    private float reactivePower;
    private long apparentEnergy;
    private float apparentPower;
    private String macAddress;
    private int rssiValue;
    private String smartDeviceType;
    private int hwVersion;
    private int hwRevision;
    private int nordicMajor;
    private int nordicMinor;
    private int stmMajor;
    private int stmMinor;
    /**
     * Joda-Time values held as object references, so a time that was never set is null rather than
     * some default instant.
     */
    private DateTime eventTime;
    private DateTime startTime;
    private DateTime lastSeen;
    private DateTime firstSeen;

    /**
     * Returns the record's int id, which is 0 until setId is called.
     */
    public int getId() { return id; }

    /**
     * Widens the stored byte to int with sign extension: a stored 0x05 returns 5, but a byte with
     * the top bit set, such as (byte) 0x80, returns -128, not 128.
     */
    public int getRecordType() { return recordType; }

    public void setId(int id) { this.id = id; }
    /**
     * Takes a byte, so a caller holding the type as an int must cast it, and values above 127
     * wrap: (byte) 200 is stored as -56, and getRecordType then returns -56.
     */
    public void setRecordType(byte recordType) { this.recordType = recordType; }
    public void setDeviceId(long deviceId) { this.deviceId = deviceId; }
    /**
     * Passing null records that no door state was read.
     */
    public void setDoorStatus(Boolean doorStatus) { this.doorStatus = doorStatus; }
    public void setTemperatureValue(float temperatureValue) { this.temperatureValue = temperatureValue; }
    public void setHumidityValue(float humidityValue) { this.humidityValue = humidityValue; }
    public void setAmbientlightValue(int ambientlightValue) { this.ambientlightValue = ambientlightValue; }
    public void setDistanceLsb(int distanceLsb) { this.distanceLsb = distanceLsb; }
    public void setDistanceMsb(int distanceMsb) { this.distanceMsb = distanceMsb; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setAngle2(float angle2) { this.angle2 = angle2; }
    public void setMagnetX(float magnetX) { this.magnetX = magnetX; }
    public void setMagnetY(float magnetY) { this.magnetY = magnetY; }
    public void setMagnetZ(float magnetZ) { this.magnetZ = magnetZ; }
    public void setLatitude(float latitude) { this.latitude = latitude; }
    public void setLongitude(float longitude) { this.longitude = longitude; }
    public void setSoundLevel(int soundLevel) { this.soundLevel = soundLevel; }
    public void setBatteryLevel(int batteryLevel) { this.batteryLevel = batteryLevel; }
    public void setPosX(int posX) { this.posX = posX; }
    public void setPosY(int posY) { this.posY = posY; }
    public void setPosZ(int posZ) { this.posZ = posZ; }
    public void setNegX(int negX) { this.negX = negX; }
    public void setNegY(int negY) { this.negY = negY; }
    public void setNegZ(int negZ) { this.negZ = negZ; }
    public void setImageSequence(long imageSequence) { this.imageSequence = imageSequence; }
    public void setImageAddress(long imageAddress) { this.imageAddress = imageAddress; }
    public void setVisionErrorCodes(String visionErrorCodes) { this.visionErrorCodes = visionErrorCodes; }
    public void setVoltage(float voltage) { this.voltage = voltage; }
    public void setInstantCurrent(float instantCurrent) { this.instantCurrent = instantCurrent; }
    public void setFrequency(float frequency) { this.frequency = frequency; }
    public void setPowerFactor(float powerFactor) { this.powerFactor = powerFactor; }
    public void setActiveEnergy(long activeEnergy) { this.activeEnergy = activeEnergy; }
    public void setActivePower(float activePower) { this.activePower = activePower; }
    public void setReactivEnergy(long reactivEnergy) { this.reactivEnergy = reactivEnergy; }
    public void setReactivePower(float reactivePower) { this.reactivePower = reactivePower; }
    public void setApparentEnergy(long apparentEnergy) { this.apparentEnergy = apparentEnergy; }
    public void setApparentPower(float apparentPower) { this.apparentPower = apparentPower; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public void setRssiValue(int rssiValue) { this.rssiValue = rssiValue; }
    public void setSmartDeviceType(String smartDeviceType) { this.smartDeviceType = smartDeviceType; }
    public void setHwVersion(int hwVersion) { this.hwVersion = hwVersion; }
    public void setHwRevision(int hwRevision) { this.hwRevision = hwRevision; }
    public void setNordicMajor(int nordicMajor) { this.nordicMajor = nordicMajor; }
    public void setNordicMinor(int nordicMinor) { this.nordicMinor = nordicMinor; }
    public void setStmMajor(int stmMajor) { this.stmMajor = stmMajor; }
    public void setStmMinor(int stmMinor) { this.stmMinor = stmMinor; }
    public void setEventTime(DateTime eventTime) { this.eventTime = eventTime; }
    public void setStartTime(DateTime startTime) { this.startTime = startTime; }
    public void setLastSeen(DateTime lastSeen) { this.lastSeen = lastSeen; }
    /**
     * Like every setter here, it stores the reference as given, with no check against lastSeen or
     * any other field.
     */
    public void setFirstSeen(DateTime firstSeen) { this.firstSeen = firstSeen; }
}
