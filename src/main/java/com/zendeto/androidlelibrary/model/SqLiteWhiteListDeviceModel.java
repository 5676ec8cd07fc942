/*
 * Maps a white-listed device record between Java fields and rows of the WhiteListDevice SQLite
 * table through the SqLiteModel overrides. Those overrides supply the table and key column names,
 * a factory for empty instances, column values for writes and a position-based fill from a cursor.
 * Its columns match the unassigned-device model except position 12, which holds PasswordFlag
 * instead of a user id. It defines no prepared-statement save path; its column values come only
 * from GetColumnValues. Fields are public and also have getters and setters, so both routes read
 * and change the same state.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteWhiteListDeviceModel extends SqLiteModel<SqLiteWhiteListDeviceModel>{
    // Properties
    public int SmartDeviceId;
    public int SmartDeviceTypeId;
    public String SerialNumber;
    public String MacAddress;

    public String IBeaconUuid;
    public int IBeaconMajor;
    public int IBeaconMinor;
    public String EddystoneUid;
    public String EddystoneNameSpace;
    public String EddystoneURL;


    public String PrimarySASToken;
    /**
     * The Java name is SecondrySASToken; GetColumnValues writes it under the column name
     * SecondarySASToken and fetch reads it at index 11.
     */
    public String SecondrySASToken;
    /**
     * Stored as a primitive int although its accessors use Integer. Values are therefore boxed on
     * the way out, and passing null to setPasswordFlag throws NullPointerException on unboxing. A
     * flag that was never set reads as 0.
     */
    public int PasswordFlag;
    /**
     * These password fields start lowercase, unlike the other fields, but map to capitalised
     * column names such as DefaultPassword and PasswordGroup1.
     */
    public String defaultPassword;
    public String passwordGroup1;
    public String passwordGroup2;
    public String passwordGroup3;

    public String passwordGroup4;
    public String passwordGroup5;


    public int getSmartDeviceId() {
        return SmartDeviceId;
    }

    public void setSmartDeviceId(int smartDeviceId) {
        SmartDeviceId = smartDeviceId;
    }

    public int getSmartDeviceTypeId() {
        return SmartDeviceTypeId;
    }

    public void setSmartDeviceTypeId(int smartDeviceTypeId) {
        SmartDeviceTypeId = smartDeviceTypeId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getMacAddress() {
        return MacAddress;
    }

    public void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }


    public String getIBeaconUuid() {
        return IBeaconUuid;
    }

    public void setIBeaconUuid(String IBeaconUuid) {
        this.IBeaconUuid = IBeaconUuid;
    }

    public int getIBeaconMajor() {
        return IBeaconMajor;
    }

    public void setIBeaconMajor(int IBeaconMajor) {
        this.IBeaconMajor = IBeaconMajor;
    }

    public int getIBeaconMinor() {
        return IBeaconMinor;
    }

    public void setIBeaconMinor(int IBeaconMinor) {
        this.IBeaconMinor = IBeaconMinor;
    }

    public String getEddystoneUid() {
        return EddystoneUid;
    }

    public void setEddystoneUid(String EddystoneUid) {
        this.EddystoneUid = EddystoneUid;
    }

    public String getEddystoneNameSpace() {
        return EddystoneNameSpace;
    }

    public void setEddystoneNameSpace(String eddystoneNameSpace) {
        this.EddystoneNameSpace = eddystoneNameSpace;
    }

    public String getEddystoneURL() {
        return EddystoneURL;
    }

    public void setEddystoneURL(String EddystoneURL) {
        this.EddystoneURL = EddystoneURL;
    }


    public String getPrimarySASToken() {
        return PrimarySASToken;
    }

    public void setPrimarySASToken(String primarySASToken) {
        PrimarySASToken = primarySASToken;
    }

    public String getSecondrySASToken() {
        return SecondrySASToken;
    }

    public void setSecondrySASToken(String secondrySASToken) {
        SecondrySASToken = secondrySASToken;
    }

    /**
     * Boxes the int field, so this getter never returns null.
     */
    public Integer getPasswordFlag() {
        return PasswordFlag;
    }

    public void setPasswordFlag(Integer passwordFlag) {
        PasswordFlag = passwordFlag;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public String getPasswordGroup1() {
        return passwordGroup1;
    }

    public void setPasswordGroup1(String passwordGroup1) {
        this.passwordGroup1 = passwordGroup1;
    }

    public String getPasswordGroup2() {
        return passwordGroup2;
    }

    public void setPasswordGroup2(String passwordGroup2) {
        this.passwordGroup2 = passwordGroup2;
    }

    public String getPasswordGroup3() {
        return passwordGroup3;
    }

    public void setPasswordGroup3(String passwordGroup3) {
        this.passwordGroup3 = passwordGroup3;
    }

    public String getPasswordGroup4() {
        return passwordGroup4;
    }

    public void setPasswordGroup4(String passwordGroup4) {
        this.passwordGroup4 = passwordGroup4;
    }

    public String getPasswordGroup5() {
        return passwordGroup5;
    }

    public void setPasswordGroup5(String passwordGroup5) {
        this.passwordGroup5 = passwordGroup5;
    }



    @Override
     protected ContentValues GetColumnValues() {
        // Column names must match WhiteListDevice exactly; they are the unassigned-device table's
        // 19 names with PasswordFlag in place of UserId. ContentValues keeps null entries, so
        // unset string fields are written as SQL NULL rather than rejected.
        ContentValues values = new ContentValues();
        values.put("SmartDeviceId", this.SmartDeviceId);
        values.put("SmartDeviceTypeId", this.SmartDeviceTypeId);
        values.put("SerialNumber", this.SerialNumber);
        values.put("MacAddress", this.MacAddress);
        values.put("IBeaconUuid", this.IBeaconUuid);
        values.put("IBeaconMajor", this.IBeaconMajor);
        values.put("IBeaconMinor", this.IBeaconMinor);
        values.put("EddystoneUid", this.EddystoneUid);
        values.put("EddystoneNameSpace", this.EddystoneNameSpace);
        values.put("EddystoneURL", this.EddystoneURL);
        values.put("PrimarySASToken", this.PrimarySASToken);
        values.put("SecondarySASToken", this.SecondrySASToken);
        values.put("PasswordFlag", this.PasswordFlag);
        values.put("DefaultPassword", this.defaultPassword);
        values.put("PasswordGroup1", this.passwordGroup1);
        values.put("PasswordGroup2", this.passwordGroup2);
        values.put("PasswordGroup3", this.passwordGroup3);
        values.put("PasswordGroup4", this.passwordGroup4);
        values.put("PasswordGroup5", this.passwordGroup5);

        return values;
    }

    @Override
    public long getId() {
        // SmartDeviceId widened to long; it is the same value as the key column.
        return getSmartDeviceId();
    }

    @Override
    protected String getKeyColumn() {
        return "SmartDeviceId";
    }

    @Override
    protected String getTableName() {
        return "WhiteListDevice";
    }

    @Override
    protected SqLiteWhiteListDeviceModel create() {
        return new SqLiteWhiteListDeviceModel();
    }

    @Override
    protected void fetch(SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel, Cursor cursor) {
        // Reads by zero-based position, so the cursor must return columns in the order
        // GetColumnValues lists them: 0 SmartDeviceId, 12 PasswordFlag, 13 DefaultPassword, 18
        // PasswordGroup5. A query with another column order would put values into the wrong
        // fields.
        sqLiteWhiteListDeviceModel.setSmartDeviceId(cursor.getInt(0));
        sqLiteWhiteListDeviceModel.setSmartDeviceTypeId(cursor.getInt(1));
        sqLiteWhiteListDeviceModel.setSerialNumber(cursor.getString(2));
        sqLiteWhiteListDeviceModel.setMacAddress(cursor.getString(3));

        sqLiteWhiteListDeviceModel.setIBeaconUuid(cursor.getString(4));
        sqLiteWhiteListDeviceModel.setIBeaconMajor(cursor.getInt(5));
        sqLiteWhiteListDeviceModel.setIBeaconMinor(cursor.getInt(6));
        sqLiteWhiteListDeviceModel.setEddystoneUid(cursor.getString(7));
        sqLiteWhiteListDeviceModel.setEddystoneNameSpace(cursor.getString(8));

        sqLiteWhiteListDeviceModel.setEddystoneURL(cursor.getString(9));
        sqLiteWhiteListDeviceModel.setPrimarySASToken(cursor.getString(10));
        sqLiteWhiteListDeviceModel.setSecondrySASToken(cursor.getString(11));
        // getInt returns an int, which is boxed for the Integer setter and unboxed again into the
        // field.
        sqLiteWhiteListDeviceModel.setPasswordFlag(cursor.getInt(12));
        sqLiteWhiteListDeviceModel.setDefaultPassword(cursor.getString(13));

        sqLiteWhiteListDeviceModel.setPasswordGroup1(cursor.getString(14));
        sqLiteWhiteListDeviceModel.setPasswordGroup2(cursor.getString(15));
        sqLiteWhiteListDeviceModel.setPasswordGroup3(cursor.getString(16));
        sqLiteWhiteListDeviceModel.setPasswordGroup4(cursor.getString(17));
        sqLiteWhiteListDeviceModel.setPasswordGroup5(cursor.getString(18));

    }
}
