/*
 * Maps one row of DeviceData (asset number, MAC address, raw text and a data blob) onto
 * SqLiteModel. It adds no fallback match. A save with id 0 therefore inserts a new row and takes
 * its id from the insert, and later saves update that row by Id.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteDeviceData extends SqLiteModel<SqLiteDeviceData>
{
    private int assetId;
    private String macAddress;
    private byte[] data;
    private String jsonData;
    private String rawData;

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) { this.jsonData = jsonData; }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getMacAddress() { return macAddress; };

    /**
     * Package-private, so the raw text can be read and set only from this package.
     */
    String getRawData()
    {
        return rawData;
    }

    void setRawData(String rawData)
    {
        this.rawData = rawData;
    }

    @Override
    protected ContentValues GetColumnValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("AssetId", assetId);
        cv.put("MacAddress", macAddress);
        cv.put("Data", data);
        // A null rawData is stored as an empty string, so rows read back by fetch carry "" rather
        // than null.
        cv.put("RawData", (rawData == null) ? "" : rawData);

        return cv;
    }

    @Override
    protected SqLiteDeviceData create()
    {
        return new SqLiteDeviceData();
    }

    @Override
    protected void fetch(SqLiteDeviceData item, Cursor c)
    {
        // Columns are read by position, so the table's columns must run Id, AssetId, MacAddress,
        // RawData, Data; any change to that order would shift every field.
        item.setId(c.getLong(0));
        item.setAssetId(c.getInt(1));
        item.setMacAddress(c.getString(2));
        item.setRawData(c.getString(3));
        item.setData(c.getBlob(4));
    }

    @Override
    protected String getKeyColumn()
    {
        return "Id";
    }

    @Override
    protected String getTableName()
    {
        return "DeviceData";
    }
}
