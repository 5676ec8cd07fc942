/*
 * Persists blobs tagged with a MAC address through SqLiteModel. With no fallback condition, each
 * save of an unsaved object inserts a row, so saving two objects with the same MAC gives two rows.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row of the LanratroHubData table: a data blob and the MAC address it belongs to.
 */
public class SqLiteLanratroDeviceData extends SqLiteModel<SqLiteLanratroDeviceData>
{
    private String macAddress;
    private byte[] data;

    public String getMacAddress() { return macAddress; }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    protected ContentValues GetColumnValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("Data", data);
        cv.put("MacAddress", macAddress);

        return cv;
    }

    @Override
    protected SqLiteLanratroDeviceData create()
    {
        return new SqLiteLanratroDeviceData();
    }

    @Override
    protected void fetch(SqLiteLanratroDeviceData item, Cursor c)
    {
        // Columns are read by position, so the table must list Id, Data, MacAddress in that order;
        // the order of the puts in GetColumnValues does not matter for this.
        item.setId(c.getLong(0));
        item.setData(c.getBlob(1));
        item.setMacAddress(c.getString(2));
    }

    @Override
    protected String getKeyColumn()
    {
        return "Id";
    }

    @Override
    protected String getTableName()
    {
        return "LanratroHubData";
    }
}
