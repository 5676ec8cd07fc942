/*
 * Carries a client's settings for one device type. Setters fill the fields, GetColumnValues writes
 * them all as ContentValues, and fetch copies a cursor row into a supplied instance by column
 * name. There are no getters, so the values leave the object only through GetColumnValues.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the SmartDeviceTypeConfig table: a client's configuration of a device type. The table
 * has no Id column, so a saved row is known by its rowid; any other instance matches, and deletes,
 * every row.
 */
public class SqLiteSmartDeviceTypeConfigModel extends SqLiteModel<SqLiteSmartDeviceTypeConfigModel> {

    private int smartDeviceTypeId;
    private String smartDeviceType;
    private int clientId;
    private String client;
    private String reference;
    private String serialNumberPrefix;
    private int hwMajor;
    private int hwMinor;
    /**
     * A float, so a version written as 2.1 is held as the nearest float and may print as 2.0999999
     * once widened to double.
     */
    private float latestFirmware;
    /**
     * The configuration is an opaque string; nothing here parses it.
     */
    private String configuration;

    public void setSmartDeviceTypeId(int smartDeviceTypeId) { this.smartDeviceTypeId = smartDeviceTypeId; }
    public void setSmartDeviceType(String smartDeviceType) { this.smartDeviceType = smartDeviceType; }
    public void setClientId(int clientId) { this.clientId = clientId; }
    public void setClient(String client) { this.client = client; }
    public void setReference(String reference) { this.reference = reference; }
    public void setSerialNumberPrefix(String serialNumberPrefix) { this.serialNumberPrefix = serialNumberPrefix; }
    public void setHwMajor(int hwMajor) { this.hwMajor = hwMajor; }
    public void setHwMinor(int hwMinor) { this.hwMinor = hwMinor; }
    public void setLatestFirmware(float latestFirmware) { this.latestFirmware = latestFirmware; }
    public void setConfiguration(String configuration) { this.configuration = configuration; }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("SmartDeviceTypeId", smartDeviceTypeId);
        cv.put("SmartDeviceType", smartDeviceType);
        cv.put("ClientId", clientId);
        cv.put("Client", client);
        cv.put("Reference", reference);
        cv.put("SerialNumberPrefix", serialNumberPrefix);
        cv.put("HwMajor", hwMajor);
        cv.put("HwMinor", hwMinor);
        cv.put("LatestFirmware", latestFirmware);
        cv.put("Configuration", configuration);
        return cv;
    }

    @Override
    protected SqLiteSmartDeviceTypeConfigModel create() {
        return new SqLiteSmartDeviceTypeConfigModel();
    }

    @Override
    protected void fetch(SqLiteSmartDeviceTypeConfigModel item, Cursor c) {
        // Unlike the Id-keyed models, fetch makes no setId call here, in line with a table that
        // has no Id column; only the ten configuration values are copied.
        item.smartDeviceTypeId = c.getInt(c.getColumnIndex("SmartDeviceTypeId"));
        item.smartDeviceType = c.getString(c.getColumnIndex("SmartDeviceType"));
        item.clientId = c.getInt(c.getColumnIndex("ClientId"));
        item.client = c.getString(c.getColumnIndex("Client"));
        item.reference = c.getString(c.getColumnIndex("Reference"));
        item.serialNumberPrefix = c.getString(c.getColumnIndex("SerialNumberPrefix"));
        item.hwMajor = c.getInt(c.getColumnIndex("HwMajor"));
        item.hwMinor = c.getInt(c.getColumnIndex("HwMinor"));
        // Read with getFloat to match the float field that GetColumnValues wrote.
        item.latestFirmware = c.getFloat(c.getColumnIndex("LatestFirmware"));
        item.configuration = c.getString(c.getColumnIndex("Configuration"));
    }

    @Override
    protected String getKeyColumn() {
        // rowid is SQLite's implicit row key, present on ordinary tables even when the schema
        // declares no key column.
        return "rowid";
    }

    @Override
    protected String getTableName() {
        return "SmartDeviceTypeConfig";
    }
}
