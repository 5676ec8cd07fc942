/*
 * Records one sighting of a device: its raw data bytes, MAC address, firmware version, signal
 * strength, seen times and position. Setters and getters fill the fields, GetColumnValues turns
 * them into ContentValues, and fetch reads a cursor row back into a supplied instance by column
 * name, Id included.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the SmartDevicePing table: the latest sighting of a device. FirstSeen and LastSeen
 * hold seconds since 1970; Data must not be null.
 */
public class SqLiteSmartDevicePingModel extends SqLiteModel<SqLiteSmartDevicePingModel> {

    /**
     * Starts as an empty array, so a model whose data was never set still writes a non-null blob;
     * calling setData(null) would undo that.
     */
    private byte[] data = new byte[0];
    private String deviceMacAddress;
    private double firmwareVersion;
    /**
     * Stored under the column Rssi, although the accessors are named getRSSI and setRSSI.
     */
    private int rssi;
    private int advertisementInfo;
    /**
     * Both seen times are long second counts; for example, a device first seen at 1000 and last
     * seen at 1600 spans 600 seconds.
     */
    private long firstSeen;
    private long lastSeen;
    /**
     * Latitude and longitude are doubles that start at 0.0, so an unset position saves and loads
     * as 0,0 rather than as missing.
     */
    private double latitude;
    private double longitude;

    public void setData(byte[] data) { this.data = data; }

    public String getDeviceMacAddress() { return deviceMacAddress; }
    public void setDeviceMacAddress(String deviceMacAddress) { this.deviceMacAddress = deviceMacAddress; }

    public double getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(double firmwareVersion) { this.firmwareVersion = firmwareVersion; }

    public int getRSSI() { return rssi; }
    public void setRSSI(int rssi) { this.rssi = rssi; }

    public int getAdvertisementInfo() { return advertisementInfo; }
    public void setAdvertisementInfo(int advertisementInfo) { this.advertisementInfo = advertisementInfo; }

    public long getFirstSeen() { return firstSeen; }
    public void setFirstSeen(long firstSeen) { this.firstSeen = firstSeen; }

    public long getLastSeen() { return lastSeen; }
    public void setLastSeen(long lastSeen) { this.lastSeen = lastSeen; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("Data", data);
        cv.put("DeviceMacAddress", deviceMacAddress);
        cv.put("FirmwareVersion", firmwareVersion);
        cv.put("Rssi", rssi);
        cv.put("AdvertisementInfo", advertisementInfo);
        cv.put("FirstSeen", firstSeen);
        cv.put("LastSeen", lastSeen);
        cv.put("Latitude", latitude);
        cv.put("Longitude", longitude);
        return cv;
    }

    @Override
    protected SqLiteSmartDevicePingModel create() {
        return new SqLiteSmartDevicePingModel();
    }

    @Override
    protected void fetch(SqLiteSmartDevicePingModel item, Cursor c) {
        item.setId(c.getLong(c.getColumnIndex("Id")));
        item.data = c.getBlob(c.getColumnIndex("Data"));
        item.deviceMacAddress = c.getString(c.getColumnIndex("DeviceMacAddress"));
        // The firmware version is a double, so a version such as 1.5 round-trips as a number, not
        // as text.
        item.firmwareVersion = c.getDouble(c.getColumnIndex("FirmwareVersion"));
        item.rssi = c.getInt(c.getColumnIndex("Rssi"));
        item.advertisementInfo = c.getInt(c.getColumnIndex("AdvertisementInfo"));
        item.firstSeen = c.getLong(c.getColumnIndex("FirstSeen"));
        item.lastSeen = c.getLong(c.getColumnIndex("LastSeen"));
        item.latitude = c.getDouble(c.getColumnIndex("Latitude"));
        item.longitude = c.getDouble(c.getColumnIndex("Longitude"));
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected String getTableName() {
        return "SmartDevicePing";
    }
}
