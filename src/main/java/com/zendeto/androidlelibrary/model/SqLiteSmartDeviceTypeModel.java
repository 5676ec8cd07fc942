/*
 * Maps a device type, as the server describes it, to the SmartDeviceType table and back.
 * GetColumnValues writes every field as a column, SmartDeviceTypeId included, and turns the four
 * Has flags into 1 or 0. fetch reads each column by name into a supplied instance and treats any
 * non-zero flag as true. getId and getKeyColumn both point at SmartDeviceTypeId, so the server's
 * id doubles as the row key.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the SmartDeviceType table, keyed by SmartDeviceTypeId. The public fields carry the
 * names of the server's JSON keys, so Gson fills them from a device-type record. Columns are read
 * by name, because an upgraded table holds them in another order.
 */
public class SqLiteSmartDeviceTypeModel extends SqLiteModel<SqLiteSmartDeviceTypeModel> {

    /**
     * Also serves as the row key through getId; a model whose SmartDeviceTypeId is left at 0
     * reports id 0.
     */
    public int SmartDeviceTypeId;
    public String Name;
    /**
     * Each of the four Has flags is saved as the integer 1 or 0, because SQLite has no boolean
     * column type.
     */
    public boolean HasCabinetHealth;
    public boolean HasPowerSensor;
    public boolean HasGPS;
    public boolean HasVision;
    public String Reference;
    public String SerialNumberPrefix;
    public int HwMajor;
    public int HwMinor;
    /**
     * LatestFirmware and LatestSTMFirmware are floats, so a value such as 1.3 is held as the
     * nearest float and may not equal the double 1.3 exactly.
     */
    public float LatestFirmware;
    /**
     * CreatedOn and ModifiedOn are kept as text exactly as received; nothing here parses them as
     * dates.
     */
    public String CreatedOn;
    public String ModifiedOn;
    public String FileName;
    public String STMFileName;
    public float LatestSTMFirmware;
    /**
     * The MAC address bounds are plain strings; nothing in this class compares a device's address
     * against them.
     */
    public String MacAddressFrom;
    public String MacAddressTo;

    /**
     * The accessors duplicate the public fields, so writing SmartDeviceTypeId directly and calling
     * setSmartDeviceTypeId have the same effect.
     */
    public int getSmartDeviceTypeId() { return SmartDeviceTypeId; }
    public void setSmartDeviceTypeId(int smartDeviceTypeId) { SmartDeviceTypeId = smartDeviceTypeId; }

    public String getName() { return Name; }
    public void setName(String name) { Name = name; }

    public boolean getHasCabinetHealth() { return HasCabinetHealth; }
    public void setHasCabinetHealth(boolean hasCabinetHealth) { HasCabinetHealth = hasCabinetHealth; }

    public boolean getHasPowerSensor() { return HasPowerSensor; }
    public void setHasPowerSensor(boolean hasPowerSensor) { HasPowerSensor = hasPowerSensor; }

    public boolean getHasGPS() { return HasGPS; }
    public void setHasGPS(boolean hasGPS) { HasGPS = hasGPS; }

    public boolean getHasVision() { return HasVision; }
    public void setHasVision(boolean hasVision) { HasVision = hasVision; }

    public String getReference() { return Reference; }
    public void setReference(String reference) { Reference = reference; }

    public String getSerialNumberPrefix() { return SerialNumberPrefix; }
    public void setSerialNumberPrefix(String serialNumberPrefix) { SerialNumberPrefix = serialNumberPrefix; }

    public int getHwMajor() { return HwMajor; }
    public void setHwMajor(int hwMajor) { HwMajor = hwMajor; }

    public int getHwMinor() { return HwMinor; }
    public void setHwMinor(int hwMinor) { HwMinor = hwMinor; }

    public float getLatestFirmware() { return LatestFirmware; }
    public void setLatestFirmware(float latestFirmware) { LatestFirmware = latestFirmware; }

    public String getCreatedOn() { return CreatedOn; }
    public void setCreatedOn(String createdOn) { CreatedOn = createdOn; }

    public String getModifiedOn() { return ModifiedOn; }
    public void setModifiedOn(String modifiedOn) { ModifiedOn = modifiedOn; }

    public String getFileName() { return FileName; }
    public void setFileName(String fileName) { FileName = fileName; }

    public String getSTMFileName() { return STMFileName; }
    public void setSTMFileName(String stmFileName) { STMFileName = stmFileName; }

    public float getLatestSTMFirmware() { return LatestSTMFirmware; }
    public void setLatestSTMFirmware(float latestSTMFirmware) { LatestSTMFirmware = latestSTMFirmware; }

    public String getMacAddressFrom() { return MacAddressFrom; }
    public void setMacAddressFrom(String macAddressFrom) { MacAddressFrom = macAddressFrom; }

    public String getMacAddressTo() { return MacAddressTo; }
    public void setMacAddressTo(String macAddressTo) { MacAddressTo = macAddressTo; }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        // The key is written together with the data, unlike the Id-keyed models, whose
        // GetColumnValues leave Id out.
        cv.put("SmartDeviceTypeId", SmartDeviceTypeId);
        cv.put("Name", Name);
        // Paired with the != 0 test in fetch, so a saved flag loads back with the same value.
        cv.put("HasCabinetHealth", HasCabinetHealth ? 1 : 0);
        cv.put("HasPowerSensor", HasPowerSensor ? 1 : 0);
        cv.put("HasGPS", HasGPS ? 1 : 0);
        cv.put("HasVision", HasVision ? 1 : 0);
        cv.put("Reference", Reference);
        cv.put("SerialNumberPrefix", SerialNumberPrefix);
        cv.put("HwMajor", HwMajor);
        cv.put("HwMinor", HwMinor);
        cv.put("LatestFirmware", LatestFirmware);
        cv.put("CreatedOn", CreatedOn);
        cv.put("ModifiedOn", ModifiedOn);
        cv.put("FileName", FileName);
        cv.put("STMFileName", STMFileName);
        cv.put("LatestSTMFirmware", LatestSTMFirmware);
        cv.put("MacAddressFrom", MacAddressFrom);
        cv.put("MacAddressTo", MacAddressTo);
        return cv;
    }

    @Override
    protected SqLiteSmartDeviceTypeModel create() {
        return new SqLiteSmartDeviceTypeModel();
    }

    @Override
    protected void fetch(SqLiteSmartDeviceTypeModel item, Cursor c) {
        // No setId call here: the key lives in SmartDeviceTypeId itself, which getId returns.
        item.SmartDeviceTypeId = c.getInt(c.getColumnIndex("SmartDeviceTypeId"));
        item.Name = c.getString(c.getColumnIndex("Name"));
        // Any non-zero integer reads as true, so a stored 2 also loads as true.
        item.HasCabinetHealth = c.getInt(c.getColumnIndex("HasCabinetHealth")) != 0;
        item.HasPowerSensor = c.getInt(c.getColumnIndex("HasPowerSensor")) != 0;
        item.HasGPS = c.getInt(c.getColumnIndex("HasGPS")) != 0;
        item.HasVision = c.getInt(c.getColumnIndex("HasVision")) != 0;
        item.Reference = c.getString(c.getColumnIndex("Reference"));
        item.SerialNumberPrefix = c.getString(c.getColumnIndex("SerialNumberPrefix"));
        item.HwMajor = c.getInt(c.getColumnIndex("HwMajor"));
        item.HwMinor = c.getInt(c.getColumnIndex("HwMinor"));
        // Read with getFloat to match the float field.
        item.LatestFirmware = c.getFloat(c.getColumnIndex("LatestFirmware"));
        item.CreatedOn = c.getString(c.getColumnIndex("CreatedOn"));
        item.ModifiedOn = c.getString(c.getColumnIndex("ModifiedOn"));
        item.FileName = c.getString(c.getColumnIndex("FileName"));
        item.STMFileName = c.getString(c.getColumnIndex("STMFileName"));
        item.LatestSTMFirmware = c.getFloat(c.getColumnIndex("LatestSTMFirmware"));
        item.MacAddressFrom = c.getString(c.getColumnIndex("MacAddressFrom"));
        item.MacAddressTo = c.getString(c.getColumnIndex("MacAddressTo"));
    }

    /**
     * Widens the int SmartDeviceTypeId to long; for example, type 7 gives id 7L, so two models
     * with the same type id report the same id.
     */
    @Override
    public long getId() {
        // The table has no Id column; a type is stored under its SmartDeviceTypeId.
        return SmartDeviceTypeId;
    }

    @Override
    protected String getKeyColumn() {
        // Names the column that getId's value belongs to; it has to stay in step with getId and
        // with the column that GetColumnValues writes.
        return "SmartDeviceTypeId";
    }

    @Override
    protected String getTableName() {
        return "SmartDeviceType";
    }
}
