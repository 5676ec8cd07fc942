/*
 * Maps an image row to and from SQLite. GetColumnValues turns the asset id, MAC address and
 * picture bytes into ContentValues, and fetch copies a cursor row back into a given instance by
 * column name, Id included.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the Image table: a picture taken by a device, kept until it is uploaded.
 */
public class LocalImageModel extends SqLiteModel<LocalImageModel> {

    private int assetId;
    private String macAddress;
    private byte[] image;

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public byte[] getImage() { return image; }
    public void setImage(byte[] image) { this.image = image; }

    /**
     * Id is left out, so these values describe the row's data and not its key.
     */
    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("AssetId", assetId);
        cv.put("MacAddress", macAddress);
        cv.put("Image", image);
        return cv;
    }

    @Override
    protected LocalImageModel create() {
        return new LocalImageModel();
    }

    @Override
    protected void fetch(LocalImageModel item, Cursor c) {
        item.setId(c.getLong(c.getColumnIndex("Id")));
        // assetId has no setter, so this read is the only way it gets a value other than 0.
        item.assetId = c.getInt(c.getColumnIndex("AssetId"));
        item.macAddress = c.getString(c.getColumnIndex("MacAddress"));
        item.image = c.getBlob(c.getColumnIndex("Image"));
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected String getTableName() {
        return "Image";
    }
}
