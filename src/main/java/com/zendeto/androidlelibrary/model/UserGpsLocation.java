package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the UserGpsLocation table: a position record ready for upload (latitude and
 * longitude as doubles, then the time as a UInt32, all in BinaryReader's forms).
 */
public class UserGpsLocation extends SqLiteModel<UserGpsLocation> {

    private byte[] data;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("Data", data);
        return cv;
    }

    @Override
    protected UserGpsLocation create() {
        return new UserGpsLocation();
    }

    @Override
    protected void fetch(UserGpsLocation item, Cursor c) {
        item.setId(c.getLong(c.getColumnIndex("Id")));
        item.data = c.getBlob(c.getColumnIndex("Data"));
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected String getTableName() {
        return "UserGpsLocation";
    }
}
