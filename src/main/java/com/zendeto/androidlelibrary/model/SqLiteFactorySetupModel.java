/*
 * Pairs reference readings taken in the room with the temperature, humidity and light a device
 * reported, under one serial number. GetColumnValues writes the seven values as columns, and fetch
 * reads them back by name into a supplied instance together with Id.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the FactoySetup table: the room's readings beside the ones a device reported. The
 * public fields carry the column names, which are also the keys of the uploaded JSON.
 */
public class SqLiteFactorySetupModel extends SqLiteModel<SqLiteFactorySetupModel> {

    /**
     * The fields are public and have no accessors, so code fills them directly before saving.
     */
    public int SerialNumber;
    public double RoomTemperature;
    public double RoomHumidity;
    public double RoomLight;
    /**
     * Each Retrieved value pairs with the Room value of the same quantity; for example,
     * RoomTemperature 21.5 and RetrievedTemperature 22.0 differ by 0.5.
     */
    public double RetrievedTemperature;
    public double RetrievedHumidity;
    public double RetrievedLight;

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("SerialNumber", SerialNumber);
        cv.put("RoomTemperature", RoomTemperature);
        cv.put("RoomHumidity", RoomHumidity);
        cv.put("RoomLight", RoomLight);
        cv.put("RetrievedTemperature", RetrievedTemperature);
        cv.put("RetrievedHumidity", RetrievedHumidity);
        cv.put("RetrievedLight", RetrievedLight);
        return cv;
    }

    @Override
    protected SqLiteFactorySetupModel create() {
        return new SqLiteFactorySetupModel();
    }

    @Override
    protected void fetch(SqLiteFactorySetupModel item, Cursor c) {
        item.setId(c.getLong(c.getColumnIndex("Id")));
        item.SerialNumber = c.getInt(c.getColumnIndex("SerialNumber"));
        item.RoomTemperature = c.getDouble(c.getColumnIndex("RoomTemperature"));
        item.RoomHumidity = c.getDouble(c.getColumnIndex("RoomHumidity"));
        item.RoomLight = c.getDouble(c.getColumnIndex("RoomLight"));
        item.RetrievedTemperature = c.getDouble(c.getColumnIndex("RetrievedTemperature"));
        item.RetrievedHumidity = c.getDouble(c.getColumnIndex("RetrievedHumidity"));
        item.RetrievedLight = c.getDouble(c.getColumnIndex("RetrievedLight"));
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected String getTableName() {
        // The name is returned as spelled, FactoySetup; changing it here alone would point the
        // model at a different table.
        return "FactoySetup";
    }
}
