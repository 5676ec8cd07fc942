/*
 * Maps one row of the Asset table (asset number, MAC address, password and last-seen date) onto
 * the save, load and delete logic of SqLiteModel. GetColumnValues and fetch mirror each other: the
 * first turns the fields into column values for writes, and the second copies a cursor row back
 * into a fresh instance made by create. When no row id is known, getOtherUpdateCondition lets save
 * and delete find the row by MAC address instead, so saving the same MAC twice updates the row
 * rather than adding a second one.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import java.util.Date;

public class SqLiteAssetModel extends SqLiteModel<SqLiteAssetModel>
{
    private int assetId;
    private String macAddress;
    private Date lastSeen;
    private  String password;

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String adapterAddress) {this.macAddress = adapterAddress; }

    public Date getLastSeen() {
        return lastSeen; }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen; }

    public void setPassword(String password) { this.password = password;  }

    public String getPassword() { return this.password; }

    @Override
    protected ContentValues GetColumnValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("AssetId", assetId);
        cv.put("MacAddress", macAddress);
        cv.put("Password",password);
        // Dates are written through SQLiteHelper.persistDate and read back in fetch through
        // SQLiteHelper.loadDate, so the two must agree on the stored form.
        cv.put("LastSeen", SQLiteHelper.persistDate(lastSeen));

        return cv;
    }

    @Override
    protected SqLiteAssetModel create()
    {
        return new SqLiteAssetModel();
    }

    @Override
    protected void fetch(SqLiteAssetModel item, Cursor c)
    {
        // Columns are looked up by name here, so this fetch does not depend on the order of
        // columns in the table.
        item.setId(c.getInt(c.getColumnIndex("Id")));
        item.setAssetId(c.getInt(c.getColumnIndex("AssetId")));
        item.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
        item.setPassword(c.getString(c.getColumnIndex("Password")));
        item.setLastSeen(SQLiteHelper.loadDate(c, c.getColumnIndex("LastSeen")));
    }

    @Override
    protected String getKeyColumn()
    {
        return "Id";
    }

    @Override
    protected String getTableName()
    {
        return "Asset";
    }

    @Override
    protected String getOtherUpdateCondition()
    {
        // Null means there is no fallback match, so save inserts a new row when id is 0 and the
        // MAC is null or empty.
        String cond = null;

        if (macAddress != null && !macAddress.isEmpty())
            cond = "macAddress = " + DatabaseUtils.sqlEscapeString(String.valueOf(macAddress));

        return cond;
    }

    /**
     * Static helper that writes the table directly, without loading any rows; the instance only
     * supplies the table name.
     */
    public static void clearPasswords(Context context)
    {
        SqLiteAssetModel assetMdl = new SqLiteAssetModel();
        SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);

        ContentValues cv = new ContentValues();
        cv.put("Password", "");

        try
        {
            // An empty where clause adds no WHERE filter, so every Asset row gets an empty string,
            // not NULL, as its Password.
            db.update(assetMdl.getTableName(), cv, "", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
