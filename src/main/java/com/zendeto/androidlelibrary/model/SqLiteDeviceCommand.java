/*
 * Moves a device command between Java and the DeviceCommand table. GetColumnValues flattens every
 * field except Id into ContentValues, and fetch fills a supplied instance from a cursor row by
 * column name. smartDeviceId and executedOn have no accessors and value has only a getter, so
 * fetch is the only place in this class that sets those three.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the DeviceCommand table: a command for a device and, once run, its result.
 * ExecutedAt holds seconds since 1970 and stays 0 until the command has run.
 */
public class SqLiteDeviceCommand extends SqLiteModel<SqLiteDeviceCommand> {

    private int smartDeviceId;
    private int smartDeviceCommandId;
    private int smartDeviceTypeCommandId;
    private String value;
    /**
     * Kept as a Java boolean but saved as the integer 1 or 0, since SQLite has no boolean column
     * type.
     */
    private boolean isSuccess;
    private String result;
    private String macAddress;
    private String executedOn;
    /**
     * Counts seconds, not milliseconds: a command run 1,700,000,000 seconds after 1970 stores
     * 1700000000 here.
     */
    private long executedAt;
    private byte[] commandBytes;
    private int modifiedByUserId;

    public int getSmartDeviceCommandId() { return smartDeviceCommandId; }
    public void setSmartDeviceCommandId(int smartDeviceCommandId) { this.smartDeviceCommandId = smartDeviceCommandId; }

    public int getSmartDeviceTypeCommandId() { return smartDeviceTypeCommandId; }
    public void setSmartDeviceTypeCommandId(int smartDeviceTypeCommandId) { this.smartDeviceTypeCommandId = smartDeviceTypeCommandId; }

    public String getValue() { return value; }

    public boolean getIsSuccess() { return isSuccess; }
    public void setIsSuccess(boolean isSuccess) { this.isSuccess = isSuccess; }

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public long getExecutedAt() { return executedAt; }
    /**
     * Expects seconds; a millisecond count such as System.currentTimeMillis() would be stored 1000
     * times too large.
     */
    public void setExecutedAt(long executedAt) { this.executedAt = executedAt; }

    public byte[] getCommandBytes() { return commandBytes; }
    public void setCommandBytes(byte[] commandBytes) { this.commandBytes = commandBytes; }

    public int getModifiedByUserId() { return modifiedByUserId; }
    public void setModifiedByUserId(int modifiedByUserId) { this.modifiedByUserId = modifiedByUserId; }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues cv = new ContentValues();
        cv.put("SmartDeviceId", smartDeviceId);
        cv.put("SmartDeviceCommandId", smartDeviceCommandId);
        cv.put("SmartDeviceTypeCommandId", smartDeviceTypeCommandId);
        cv.put("Value", value);
        // true becomes 1 and false 0, which matches the != 0 test that fetch applies when it reads
        // the value back.
        cv.put("IsSuccess", isSuccess ? 1 : 0);
        cv.put("Result", result);
        cv.put("MacAddress", macAddress);
        cv.put("ExecutedOn", executedOn);
        cv.put("ExecutedAt", executedAt);
        cv.put("CommandBytes", commandBytes);
        cv.put("ModifiedByUserId", modifiedByUserId);
        return cv;
    }

    @Override
    protected SqLiteDeviceCommand create() {
        return new SqLiteDeviceCommand();
    }

    @Override
    protected void fetch(SqLiteDeviceCommand item, Cursor c) {
        // Id goes through the base class setter because that field lives in the base class; the
        // rest are assigned straight into item's fields.
        item.setId(c.getLong(c.getColumnIndex("Id")));
        item.smartDeviceId = c.getInt(c.getColumnIndex("SmartDeviceId"));
        item.smartDeviceCommandId = c.getInt(c.getColumnIndex("SmartDeviceCommandId"));
        item.smartDeviceTypeCommandId = c.getInt(c.getColumnIndex("SmartDeviceTypeCommandId"));
        item.value = c.getString(c.getColumnIndex("Value"));
        // Any non-zero value reads as success, so a row holding 2 or -1 also loads as true.
        item.isSuccess = c.getInt(c.getColumnIndex("IsSuccess")) != 0;
        item.result = c.getString(c.getColumnIndex("Result"));
        item.macAddress = c.getString(c.getColumnIndex("MacAddress"));
        item.executedOn = c.getString(c.getColumnIndex("ExecutedOn"));
        // Read with getLong to match the long field, so large second counts are not truncated.
        item.executedAt = c.getLong(c.getColumnIndex("ExecutedAt"));
        item.commandBytes = c.getBlob(c.getColumnIndex("CommandBytes"));
        item.modifiedByUserId = c.getInt(c.getColumnIndex("ModifiedByUserId"));
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected String getTableName() {
        return "DeviceCommand";
    }
}
