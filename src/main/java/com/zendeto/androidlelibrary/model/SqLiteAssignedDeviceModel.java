/*
 * Carries an offline device-to-cooler association. Callers fill it through setters,
 * GetColumnValues turns it into ContentValues for the AssignedDevice table, and fetch reads a
 * cursor row back into a supplied instance by column name. The class has setters but no getters,
 * so values come back out only through these column mappings.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the AssignedDevice table: a device associated with a cooler while offline.
 */
public class SqLiteAssignedDeviceModel extends SqLiteModel<SqLiteAssignedDeviceModel> {

    private int smartDeviceId;
    private String coolerId;
    private String macAddress;
    private int storeId;
    private String associatedOn;

    public void setSmartDeviceId(int smartDeviceId) { this.smartDeviceId = smartDeviceId; }
    public void setCoolerId(String coolerId) { this.coolerId = coolerId; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public void setStoreId(int storeId) { this.storeId = storeId; }
    /**
     * The association time is kept as text exactly as given; nothing here checks or parses its
     * format.
     */
    public void setAssociatedOn(String associatedOn) { this.associatedOn = associatedOn; }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("SmartDeviceId", smartDeviceId);
        cv.put("CoolerId", coolerId);
        cv.put("MacAddress", macAddress);
        cv.put("StoreId", storeId);
        cv.put("AssociatedOn", associatedOn);
        return cv;
    }

    @Override
    protected SqLiteAssignedDeviceModel create() {
        return new SqLiteAssignedDeviceModel();
    }

    @Override
    protected void fetch(SqLiteAssignedDeviceModel item, Cursor c) {
        // Id comes from the row and goes through the base class setter; the other columns are
        // written straight into item's fields.
        item.setId(c.getLong(c.getColumnIndex("Id")));
        item.smartDeviceId = c.getInt(c.getColumnIndex("SmartDeviceId"));
        item.coolerId = c.getString(c.getColumnIndex("CoolerId"));
        item.macAddress = c.getString(c.getColumnIndex("MacAddress"));
        item.storeId = c.getInt(c.getColumnIndex("StoreId"));
        item.associatedOn = c.getString(c.getColumnIndex("AssociatedOn"));
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected String getTableName() {
        return "AssignedDevice";
    }
}
