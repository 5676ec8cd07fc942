/*
 * Maps an unassigned device record, with its beacon identifiers, tokens, user id and password
 * groups, between Java fields and rows of the UnassignedDevice SQLite table. The SqLiteModel
 * overrides supply the table name, the key column, a fresh instance and the column values, and
 * fetch fills an instance from a cursor by column position. For writes through a prepared
 * statement, the caller compiles SQL_QUERY and passes it to saveStatement. saveStatement binds the
 * fields in the same 19-column order, executes the insert and clears the bindings so the statement
 * can serve the next model. fetch, GetColumnValues, SQL_QUERY and the bind indexes share one
 * column order and must change together.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.bugfender.MyBugfender;

public class SqLiteUnassignedDeviceModel extends SqLiteModel<SqLiteUnassignedDeviceModel> {
    /**
     * Log tag for failures caught in saveStatement; it is exactly 23 characters, the tag length
     * limit Android's Log enforced on older releases.
     */
    private static final String TAG = "SqLiteUnassignedDeviceM";
    //region Member Variables
    private int SmartDeviceId;
    private int SmartDeviceTypeId;
    private String SerialNumber;
    private String MacAddress;
    private String IBeaconUuid;
    private int IBeaconMajor;
    private int IBeaconMinor;
    private String EddystoneUid;
    private String EddystoneNameSpace;
    private String EddystoneURL;
    private String PrimarySASToken;
    /**
     * The Java name is SecondrySASToken, but every write uses the column name SecondarySASToken
     * and fetch reads it by position 11, so the spelling never reaches SQL.
     */
    private String SecondrySASToken;
    /**
     * Kept at column position 12; the white-list model stores PasswordFlag at that position
     * instead.
     */
    private int UserId;
    private String DefaultPassword;
    private String PasswordGroup1;
    private String PasswordGroup2;
    private String PasswordGroup3;
    private String PasswordGroup4;
    private String PasswordGroup5;
    //endregion

    //region Getters/Setters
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

    public void setEddystoneNameSpace(String EddystoneNameSpace) {
        this.EddystoneNameSpace = EddystoneNameSpace;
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

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getDefaultPassword() {
        return DefaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        DefaultPassword = defaultPassword;
    }

    public String getPasswordGroup1() {
        return PasswordGroup1;
    }

    public void setPasswordGroup1(String passwordGroup1) {
        PasswordGroup1 = passwordGroup1;
    }

    public String getPasswordGroup2() {
        return PasswordGroup2;
    }

    public void setPasswordGroup2(String passwordGroup2) {
        PasswordGroup2 = passwordGroup2;
    }

    public String getPasswordGroup3() {
        return PasswordGroup3;
    }

    public void setPasswordGroup3(String passwordGroup3) {
        PasswordGroup3 = passwordGroup3;
    }

    public String getPasswordGroup4() {
        return PasswordGroup4;
    }

    public void setPasswordGroup4(String passwordGroup4) {
        PasswordGroup4 = passwordGroup4;
    }

    public String getPasswordGroup5() {
        return PasswordGroup5;
    }

    public void setPasswordGroup5(String passwordGroup5) {
        PasswordGroup5 = passwordGroup5;
    }
    //endregion

    @Override
    protected ContentValues GetColumnValues() {
        // Keys are column names, so each put must match a column in UnassignedDevice exactly.
        // ContentValues accepts null values, so unset string fields are written as SQL NULL here
        // rather than rejected.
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
        values.put("UserId", this.UserId);
        values.put("DefaultPassword", this.DefaultPassword);
        values.put("PasswordGroup1", this.PasswordGroup1);
        values.put("PasswordGroup2", this.PasswordGroup2);
        values.put("PasswordGroup3", this.PasswordGroup3);
        values.put("PasswordGroup4", this.PasswordGroup4);
        values.put("PasswordGroup5", this.PasswordGroup5);
        return values;
    }

    @Override
    public long getId() {
        // SmartDeviceId widened to long, so the reported identity and the key column value are the
        // same number.
        return getSmartDeviceId();
    }

    @Override
    protected String getKeyColumn() {
        return "SmartDeviceId";
    }

    @Override
    protected String getTableName() {
        return "UnassignedDevice";
    }

    @Override
    protected SqLiteUnassignedDeviceModel create() {
        return new SqLiteUnassignedDeviceModel();
    }

    @Override
    protected void fetch(SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel, Cursor cursor) {
        // Reads by zero-based column index, not by name, so the cursor must deliver all 19 columns
        // in table order: index 0 is SmartDeviceId, 11 SecondarySASToken, 12 UserId and 18
        // PasswordGroup5. A query returning another order would fill the wrong fields, and one
        // returning fewer columns fails on the missing index.
        sqLiteUnassignedDeviceModel.setSmartDeviceId(cursor.getInt(0));
        sqLiteUnassignedDeviceModel.setSmartDeviceTypeId(cursor.getInt(1));
        sqLiteUnassignedDeviceModel.setSerialNumber(cursor.getString(2));
        sqLiteUnassignedDeviceModel.setMacAddress(cursor.getString(3));

        sqLiteUnassignedDeviceModel.setIBeaconUuid(cursor.getString(4));
        sqLiteUnassignedDeviceModel.setIBeaconMajor(cursor.getInt(5));
        sqLiteUnassignedDeviceModel.setIBeaconMinor(cursor.getInt(6));
        sqLiteUnassignedDeviceModel.setEddystoneUid(cursor.getString(7));
        sqLiteUnassignedDeviceModel.setEddystoneNameSpace(cursor.getString(8));

        sqLiteUnassignedDeviceModel.setEddystoneURL(cursor.getString(9));
        sqLiteUnassignedDeviceModel.setPrimarySASToken(cursor.getString(10));
        sqLiteUnassignedDeviceModel.setSecondrySASToken(cursor.getString(11));
        sqLiteUnassignedDeviceModel.setUserId(cursor.getInt(12));
        sqLiteUnassignedDeviceModel.setDefaultPassword(cursor.getString(13));

        sqLiteUnassignedDeviceModel.setPasswordGroup1(cursor.getString(14));
        sqLiteUnassignedDeviceModel.setPasswordGroup2(cursor.getString(15));
        sqLiteUnassignedDeviceModel.setPasswordGroup3(cursor.getString(16));
        sqLiteUnassignedDeviceModel.setPasswordGroup4(cursor.getString(17));
        sqLiteUnassignedDeviceModel.setPasswordGroup5(cursor.getString(18));
    }

    /**
     * With INSERT OR REPLACE, SQLite deletes any row that conflicts on a unique or primary key
     * before inserting, so such a save overwrites the old row instead of failing.
     * getSQLiteStatementValues fills the 19 placeholders by 1-based index in this column order.
     */
    public static final String SQL_QUERY = "INSERT OR REPLACE into UnassignedDevice (SmartDeviceId,SmartDeviceTypeId," +
            "SerialNumber," +
            "MacAddress,IBeaconUuid,IBeaconMajor,IBeaconMinor,EddystoneUid,EddystoneNameSpace,EddystoneURL," +
            "PrimarySASToken,SecondarySASToken,UserId,DefaultPassword,PasswordGroup1,PasswordGroup2,PasswordGroup3," +
            "PasswordGroup4,PasswordGroup5) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * Binds each field at its 1-based placeholder, which is its fetch index plus one:
     * SmartDeviceId goes to 1, SecondrySASToken to 12 and PasswordGroup5 to 19. bindLong widens
     * the int fields. bindString throws IllegalArgumentException on null, so every string field
     * must be set before saving; saveStatement catches that exception. The statement itself is
     * returned so the call chains into executeInsert.
     */
    private SQLiteStatement getSQLiteStatementValues(SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, this.SmartDeviceId);
        sqLiteStatement.bindLong(2, this.SmartDeviceTypeId);
        sqLiteStatement.bindString(3, this.SerialNumber);
        sqLiteStatement.bindString(4, this.MacAddress);
        sqLiteStatement.bindString(5, this.IBeaconUuid);
        sqLiteStatement.bindLong(6, this.IBeaconMajor);
        sqLiteStatement.bindLong(7, this.IBeaconMinor);
        sqLiteStatement.bindString(8, this.EddystoneUid);
        sqLiteStatement.bindString(9, this.EddystoneNameSpace);
        sqLiteStatement.bindString(10, this.EddystoneURL);
        sqLiteStatement.bindString(11, this.PrimarySASToken);
        sqLiteStatement.bindString(12, this.SecondrySASToken);
        sqLiteStatement.bindLong(13, this.UserId);
        sqLiteStatement.bindString(14, this.DefaultPassword);
        sqLiteStatement.bindString(15, this.PasswordGroup1);
        sqLiteStatement.bindString(16, this.PasswordGroup2);
        sqLiteStatement.bindString(17, this.PasswordGroup3);
        sqLiteStatement.bindString(18, this.PasswordGroup4);
        sqLiteStatement.bindString(19, this.PasswordGroup5);
        return sqLiteStatement;
    }

    /**
     * The lock is this model instance, so it orders only calls made on the same object; callers
     * sharing one statement among several models must order those calls themselves.
     */
    public synchronized void saveStatement(SQLiteStatement sqLiteStatement) {
        try {
            // executeInsert returns the new row ID, or -1 if the insert failed, and that value,
            // not a value read from SmartDeviceId, goes to setId.
            long id = getSQLiteStatementValues(sqLiteStatement).executeInsert();
            // Empties the compiled statement for the next model's values; this step is skipped
            // when binding or execution throws.
            sqLiteStatement.clearBindings();
            setId(id);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);

        }
    }

}
