/*
 * Maps one row of DeviceAssetData, which pairs an asset serial number with a smart-device serial
 * number, onto SqLiteModel's persistence. fetch never sets id, so loaded objects keep id 0. Their
 * saves and deletes therefore match rows through getOtherUpdateCondition, by serial number, rather
 * than by id.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class SqLiteDeviceAssetModel extends SqLiteModel<SqLiteDeviceAssetModel>
{
    private String assetSerialNo;
    private String smartDeviceSerialNo;

    public String getAssetSerialNo() {
        return assetSerialNo;
    }

    public void setAssetSerialNo(String assetSerialNo) {
        this.assetSerialNo = assetSerialNo;
    }

    public String getSmartDeviceSerialNo() {
        return smartDeviceSerialNo;
    }

    public void setSmartDeviceSerialNo(String smartDeviceSerialNo) {
        this.smartDeviceSerialNo = smartDeviceSerialNo;
    }

    @Override
    protected ContentValues GetColumnValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("AssetSerialNo", assetSerialNo);
        cv.put("SmartDeviceSerialNo", smartDeviceSerialNo);

        return cv;
    }

    @Override
    protected String getOtherUpdateCondition()
    {
        // The clause built here is used as raw WHERE text by save and delete, with the serial
        // number quoted as an SQL string literal by sqlEscapeString.
        String cond = null;

        if (assetSerialNo != null || assetSerialNo != "")
            cond = "AssetSerialNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(assetSerialNo));

        return cond;
    }

    @Override
    protected SqLiteDeviceAssetModel create()
    {
        return new SqLiteDeviceAssetModel();
    }

    @Override
    protected void fetch(SqLiteDeviceAssetModel item, Cursor c)
    {
        // Only the two serial columns are read, by name; the object's id is left at 0.
        item.setAssetSerialNo(c.getString(c.getColumnIndex("AssetSerialNo")));
        item.setSmartDeviceSerialNo(c.getString(c.getColumnIndex("SmartDeviceSerialNo")));
    }

    @Override
    protected String getKeyColumn()
    {
        // The key column is used by save, delete and load only when id is nonzero, in the form
        // "AssetSerialNo = <id>".
        return "AssetSerialNo";
    }

    @Override
    protected String getTableName()
    {
        return "DeviceAssetData";
    }
}
