/*
 * Manages a prebuilt SQLite database that ships in the app assets and answers lookups against it.
 * On first run `createDataBase` copies the asset file into the app's database path. `openDataBase`
 * then opens that file read-write into a static handle that every query method uses. Each query
 * method runs SQL against the operation, characteristic, service, Sollatek parameter, Eddystone
 * and firmware tables, maps each cursor row into a model object and closes the cursor. The calls
 * must run in order: constructor (sets the static context), `createDataBase`, `openDataBase`, then
 * queries; any query run before `openDataBase` finds `db` null.
 */
package com.lanratro.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.lanratro.dfu.dfuuploadchecker.Firmware;
import com.lanratro.main.R;
import com.lanratro.model.CharacteristicsModel;
import com.lanratro.model.EddystoneRequestModel;
import com.lanratro.model.GBRParameterModel;
import com.lanratro.model.OperationModel;
import com.lanratro.model.SollatekFFAModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";
    /**
     * Static, and overwritten by every constructor call. `copyDataBase`, `checkDataBase` and
     * `openDataBase` all resolve paths through it, so they use whichever `Context` was passed
     * last.
     */
    public static Context context;
    /**
     * Static handle assigned only in `openDataBase` and shared by every instance. Only
     * `insertFirmwareDetails` checks it for null; every other query method dereferences it
     * directly.
     */
    private static SQLiteDatabase db;
    /**
     * Table names. Several queries below also spell table names inline (`eddystone_conf`,
     * `sollatek_ffa_parameter`, `sollatek_gbr_parameter` and the four joined tables), so renaming
     * a table means editing both places.
     */
    private static String tbl_characteristic = "Characteristics";
    private static String tbl_operationSequence = "OperationSequence";
    private static String tbl_operationType = "OperationType";
    private static String tbl_services = "Services";
    private static String tbl_sollatek_ffa_parameter = "sollatek_ffa_parameter";
    private static String tbl_eddystone_conf = "eddystone_conf";
    /**
     * Unlike the other table names this is an instance field; only the three firmware methods use
     * it.
     */
    private String tblFirmwareDetails = "firmware_details";

    /**
     * Passed to `SQLiteOpenHelper`. The schema and data come from the copied asset rather than
     * from `onCreate`, and `onUpgrade` has no body, so raising this number changes no tables.
     */
    private final static int DB_VERSION = 1;

    public DBHelper(Context cont) {
        // The same string resource serves as the helper's database name, the asset file name and
        // the on-device file name in `copyDataBase`, `checkDataBase` and `openDataBase`, so all of
        // them refer to one file.
        super(cont, cont.getResources().getString(R.string.DB_NAME), null, DB_VERSION);
        context = cont;
    }

    @Override
    public void onCreate(SQLiteDatabase db1) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db1, int oldVersion, int newVersion) {

    }

    /**
     * Ensures the on-device database file exists, copying it from assets only when `checkDataBase`
     * finds no file. The helper connection opened at the end is separate from the static `db`
     * handle, which still needs `openDataBase`.
     */
    public void createDataBase() throws IOException {
        boolean mDataBaseExist;
        mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening through the helper creates the databases directory and an empty file at the
            // target path, so the `FileOutputStream` in `copyDataBase` has somewhere to write.
            this.getReadableDatabase();
            try {
                copyDataBase();
                // Closes the helper's connection to the empty file before `getWritableDatabase`
                // reopens the path, which now holds the copied contents.
                this.close();
            } catch (IOException mIOException) {
                MyBugfender.Log.e(TAG, mIOException);
                // A copy failure is rethrown as an unchecked `Error`, so a caller catching the
                // declared `IOException` will not see it.
                throw new Error("Error copying database");
            }
            this.getWritableDatabase();
        } else {
            this.getWritableDatabase();
        }
    }

    /**
     * Overwrites the file at the database path with the asset's bytes, streamed in 1 KB chunks.
     * For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(context.getString(R.string.DB_NAME));

        // Path to the just created empty db
        String outFileName = context.getDatabasePath(context.getString(R.string.DB_NAME)).getPath();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // `read` returns -1 at end of stream, which ends the loop; only the bytes actually read
        // are written.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Throws `SQLiteException` if the file is not there yet, so `createDataBase` must have run
     * first. Every later query goes through the handle stored here.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = context.getDatabasePath(context.getString(R.string.DB_NAME)).getPath();
        db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Only tests whether the file exists. A file with any contents counts as present, so the asset
     * is copied once per install and is not copied again while the file remains.
     */
    private boolean checkDataBase() {
        try {
            String myPath = context.getDatabasePath(context.getString(R.string.DB_NAME)).getPath();
            File dbFile = new File(myPath);
            return dbFile.exists();
        } catch (SQLiteException e) {
            //database does't exist yet.
            MyBugfender.Log.e(TAG, e);
            return false;
        }
    }


    public ArrayList<OperationModel> performOperationForSollatek(String operation) {
        ArrayList<OperationModel> EMDParameterslist = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
        }
        return EMDParameterslist;

    }

    /**
     * Returns one `EddystoneRequestModel` per `eddystone_conf` row with `operationId` ≤ 9, in
     * whatever order SQLite yields, since there is no ORDER BY. Command, sub-command and parameter
     * ids are kept as strings. An empty result gives an empty list.
     */
    public ArrayList<EddystoneRequestModel> performEddystoneCommand() {
        ArrayList<EddystoneRequestModel> eddystoneRequestModels = new ArrayList<>();
        Cursor cursor;
        String cmd = "select * from eddystone_conf where operationId <= 9";
        cursor = db.rawQuery(cmd, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int k = 0; k < cursor.getCount(); k++) {
                EddystoneRequestModel eddystoneRequestModel = new EddystoneRequestModel();
                eddystoneRequestModel.setOperationId(cursor.getInt(cursor.getColumnIndex("operationId")));
                eddystoneRequestModel.setOperationName(cursor.getString(cursor.getColumnIndex("operationName")));
                eddystoneRequestModel.setCommandId(cursor.getString(cursor.getColumnIndex("commandId")));
                eddystoneRequestModel.setSubCommandId(cursor.getString(cursor.getColumnIndex("subCommandId")));
                eddystoneRequestModel.setParameterId(cursor.getString(cursor.getColumnIndex("parameterId")));
                eddystoneRequestModels.add(eddystoneRequestModel);
                cursor.moveToNext();
            }

        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return eddystoneRequestModels;

    }

    /**
     * Reads columns by position, not by name. Column 0 is the `rowid` prepended in the SELECT and
     * becomes the operation id; columns 1–9 follow the table's own column order, so adding or
     * reordering columns in `sollatek_gbr_parameter` shifts every field. Each mapped row is also
     * logged.
     */
    public List<GBRParameterModel> getSollatekGBRParameters() {
        List<GBRParameterModel> gbrParameterModelList = new ArrayList<>();
        Cursor cursor;
        String getSollatekGbrParameters = "select rowid, gbr.* from sollatek_gbr_parameter gbr";
        cursor = db.rawQuery(getSollatekGbrParameters, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                GBRParameterModel gbrParameterModel = new GBRParameterModel();
                gbrParameterModel.setOperationId(cursor.getInt(0));
                gbrParameterModel.setCommandName(cursor.getString(1));
                gbrParameterModel.setCommandId(cursor.getInt(2));
                gbrParameterModel.setSubCommandId(cursor.getInt(3));
                gbrParameterModel.setParameterId(cursor.getInt(4));
                gbrParameterModel.setCommandType(cursor.getInt(5));
                gbrParameterModel.setMinValue(cursor.getDouble(6));
                gbrParameterModel.setMaxValue(cursor.getDouble(7));
                gbrParameterModel.setUnit(cursor.getString(8));
                gbrParameterModel.setOperationType(cursor.getString(9));
                gbrParameterModelList.add(gbrParameterModel);
                MyBugfender.Log.d(TAG, "getSollatekGBRParameters: "+gbrParameterModel.toString());
                cursor.moveToNext();
            }

        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return gbrParameterModelList;
    }

    /**
     * First looks up the `OperationType` ID whose `OperationName` equals `operation` (bound as a
     * parameter, first match only), then loads that operation's sequence rows. If no name matches,
     * `operationId` stays -1 and the sequence query filters on -1.
     */
    public ArrayList<OperationModel> performOperation(String operation, String deviceName) {
        ArrayList<OperationModel> EMDParameterslist;
        Cursor cursor;
        int operationId = -1;
        String selection = "OperationName=?";
        cursor = db.query(tbl_operationType, null, selection, new String[]{String.valueOf(operation)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            operationId = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        MyBugfender.Log.d(TAG, "performOperation: operationId " + operationId);
        if (cursor != null)
            cursor.close();

        EMDParameterslist = getOperationSequenceData(operationId, operation, deviceName);
        MyBugfender.Log.d(TAG, "performOperation: EMD Parameters list size : " + EMDParameterslist.size());
        return EMDParameterslist;
    }

    /**
     * Joins `OperationSequence` to `Characteristics`, `Services` and `OperationType` so each row
     * carries its characteristic and service UUIDs and its operation name. For example, if
     * `performOperation("ReadAllEMDParameters")` resolved ID 5, this selects rows with `EmdId=5`,
     * and each row still reports its own `OperationId` and `OperationName` through the OT join.
     */
    private ArrayList<OperationModel> getOperationSequenceData(int operationId, String operation, String deviceName) {
        ArrayList<OperationModel> EMDParameterslist = new ArrayList<>();
        Cursor cursor;
        String cmd = "";
        // Matched case-insensitively. Only this name filters by `OS.EmdId`; every other operation
        // filters by `OS.OperationId`.
        if (operation.equalsIgnoreCase("ReadAllEMDParameters")) {
            cmd = "select OS.ID,OS.OperationId,OS.CharId,OS.Operation,OS.Address,OS.Bytes,OS.MinValue,OS.MaxValue,OS.DefaultValue,OS.Unit" +
                    ",OS.DataType,OS.EmdId,CH.CharUUID,CH.ServiceId,CH.CharName,CH.CharReturnType,SE.ServiceUUID,OT.OperationName " +
                    "from OperationSequence OS, Characteristics CH, Services SE,OperationType OT " +
                    "where OS.EmdId=" + operationId +
                    " and CH.ID=OS.CharId and SE.ID=CH.ServiceId and OS.OperationId = OT.ID";
            MyBugfender.Log.d(TAG, "getOperationSequenceData: query " + cmd);
        } else {
            cmd = "select OS.ID,OS.OperationId,OS.CharId,OS.Operation,OS.Address,OS.Bytes,OS.MinValue,OS.MaxValue,OS.DefaultValue,OS.Unit" +
                    ",OS.DataType,OS.EmdId,CH.CharUUID,CH.ServiceId,CH.CharName,CH.CharReturnType,SE.ServiceUUID,OT.OperationName " +
                    "from OperationSequence OS, Characteristics CH, Services SE,OperationType OT " +
                    "where OS.OperationId=" + operationId +
                    " and CH.ID=OS.CharId and SE.ID=CH.ServiceId and OS.OperationId = OT.ID";
        }

        MyBugfender.Log.d(TAG, "Command : " + operation + "\ngetOperationSequenceData: : " + cmd);
        cursor = db.rawQuery(cmd, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int k = 0; k < cursor.getCount(); k++) {
                OperationModel operationModel = new OperationModel();
                // The SELECT lists only one column named ID (`OS.ID`), so this lookup gets the
                // sequence row's own id, not a characteristic or service id.
                operationModel.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                operationModel.setCharRefId(cursor.getInt(cursor.getColumnIndex("CharId")));
                operationModel.setCharUUID(cursor.getString(cursor.getColumnIndex("CharUUID")));
                operationModel.setOperation(cursor.getString(cursor.getColumnIndex("Operation")));
                operationModel.setOperationRefId(cursor.getInt(cursor.getColumnIndex("OperationId")));
                operationModel.setEmdID(cursor.getInt(cursor.getColumnIndex("EmdId")));
                operationModel.setServiceUUID(cursor.getString(cursor.getColumnIndex("ServiceUUID")));
                operationModel.setOperationName(cursor.getString(cursor.getColumnIndex("OperationName")));
                operationModel.setCharName(cursor.getString(cursor.getColumnIndex("CharName")));
                operationModel.setCharReturnType(cursor.getString(cursor.getColumnIndex("CharReturnType")));
                operationModel.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                operationModel.setBytes(cursor.getInt(cursor.getColumnIndex("Bytes")));
                operationModel.setMinValue(cursor.getDouble(cursor.getColumnIndex("MinValue")));
                operationModel.setMaxValue(cursor.getDouble(cursor.getColumnIndex("MaxValue")));
                operationModel.setDefaultValue(cursor.getDouble(cursor.getColumnIndex("DefaultValue")));
                operationModel.setUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                EMDParameterslist.add(operationModel);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return EMDParameterslist;
    }

    /**
     * Returns every `sollatek_ffa_parameter` row with five string columns. Unlike
     * `getSollatekFFAModeListFromDb`, it sets neither `groupName` nor an operation value.
     */
    public List<SollatekFFAModel> getSollatekFFAParameters() {
        List<SollatekFFAModel> sollatekFFAModelList = new ArrayList<SollatekFFAModel>();
        Cursor cursor;
        String cmd = "select * from " + tbl_sollatek_ffa_parameter;
        cursor = db.rawQuery(cmd, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                SollatekFFAModel sollatekFFAModel = new SollatekFFAModel();
                sollatekFFAModel.setOperationName(cursor.getString(cursor.getColumnIndex("OperationName")));
                sollatekFFAModel.setOperationKey(cursor.getString(cursor.getColumnIndex("OperationKey")));
                sollatekFFAModel.setUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                sollatekFFAModel.setMinValue(cursor.getString(cursor.getColumnIndex("MinValue")));
                sollatekFFAModel.setMaxValue(cursor.getString(cursor.getColumnIndex("MaxValue")));
                sollatekFFAModelList.add(sollatekFFAModel);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();

        return sollatekFFAModelList;
    }


    /**
     * Matches on the `UUID`'s `toString` form: 36 characters, lowercase, hyphenated. A stored
     * `ServiceUUID` matches only if its text equals that exactly. The method returns the first
     * matching ID, or -1 when none exists.
     */
    public int getServiceIdFromUUIDAndDeviceId(UUID serviceUUID) {
        int serviceId = -1;
        String selection = "ServiceUUID='" + serviceUUID + "'";
        Cursor cursor = db.query(tbl_services, null, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            serviceId = cursor.getInt(cursor.getColumnIndex("ID"));
        }
        if (cursor != null)
            cursor.close();
        return serviceId;
    }

    /**
     * Builds a map from trimmed `CharUUID` to its characteristic row for one service. If two rows
     * share a UUID, the later row replaces the earlier one. A null `CharUUID` throws when `trim`
     * is called on it. A service with no rows yields an empty table.
     */
    public Hashtable<String, CharacteristicsModel> getCharacteristicsOfService(int serviceId) {
        Hashtable<String, CharacteristicsModel> characteristicsModelHashtable = new Hashtable<>();
        Cursor cursor;
        String table = tbl_characteristic;
        String selection = "ServiceId=" + serviceId;
        cursor = db.query(table, null, selection, null, null, null, null);
        // This string is only logged; the rows actually come from the `db.query` call above, which
        // compares `ServiceId` unquoted.
        String cmd = "select * from " + table + " where ServiceId= '" + serviceId + "'";
        MyBugfender.Log.d(TAG, "getCharacteristicsOfService: query " + cmd);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                CharacteristicsModel characteristicsModel = new CharacteristicsModel();
                characteristicsModel.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                characteristicsModel.setCharName(cursor.getString(cursor.getColumnIndex("CharName")));
                characteristicsModel.setCharUUID(cursor.getString(cursor.getColumnIndex("CharUUID")).trim());
                characteristicsModel.setServiceId(cursor.getInt(cursor.getColumnIndex("ServiceId")));
                characteristicsModel.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                characteristicsModel.setObservable(cursor.getInt(cursor.getColumnIndex("IsObservable")));
                // Keyed by the trimmed UUID, so lookups must use the same trimmed text.
                characteristicsModelHashtable.put(characteristicsModel.getCharUUID(), characteristicsModel);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return characteristicsModelHashtable;
    }

    /**
     * Upserts firmware details keyed by `SmartDeviceTypeId`. If any row already has that id, every
     * such row is overwritten with all eight values (including `RowNumber`); otherwise one new row
     * is inserted. When `openDataBase` has not run, `db` is null and nothing is written.
     */
    public void insertFirmwareDetails(Firmware firmware) {

        ContentValues insertFirmwareValues = new ContentValues();
        insertFirmwareValues.put("RowNumber", firmware.getRowNumber());
        insertFirmwareValues.put("SmartDeviceTypeId", firmware.getSmartDeviceTypeId());
        insertFirmwareValues.put("Name", firmware.getName());
        insertFirmwareValues.put("Manufacturer", firmware.getManufacturer());
        insertFirmwareValues.put("SerialNumberPrefix", firmware.getSerialNumberPrefix());
        insertFirmwareValues.put("LatestFirmware", firmware.getLatestFirmware());
        insertFirmwareValues.put("ModifiedOn", firmware.getModifiedOn());
        insertFirmwareValues.put("FileName", firmware.getFileName());
        if (db != null) {
            String sollatekQuery = "select * from " + tblFirmwareDetails + " where SmartDeviceTypeId = " + "'" + firmware.getSmartDeviceTypeId() + "'";
            Cursor cursor = db.rawQuery(sollatekQuery, null);
            if (cursor.getCount() > 0) {
                db.update(tblFirmwareDetails, insertFirmwareValues, "SmartDeviceTypeId=?", new String[]{String.valueOf(firmware.getSmartDeviceTypeId())});
            } else {
                db.insert(tblFirmwareDetails, null, insertFirmwareValues);
            }
            cursor.close();
        }


    }


    /**
     * Returns `LatestFirmware` as a float from the first row with the given `SerialNumberPrefix`,
     * or 0 when no row matches. The prefix is bound as a parameter.
     */
    public float getLatestFirmwareId(String serialNumberPrefix) {
        float latestFirmwareId;
        String query = "select LatestFirmware from " + tblFirmwareDetails + " where SerialNumberPrefix = ?";
        MyBugfender.Log.d(TAG, "getLatestFirmwareId: query " + query);
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(serialNumberPrefix)});
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            latestFirmwareId = c.getFloat(c.getColumnIndex("LatestFirmware"));
        } else {
            latestFirmwareId = 0;
        }
        c.close();
        return latestFirmwareId;
    }

    /**
     * Same lookup as `getLatestFirmwareId`, but returns `ModifiedOn` as text, or an empty string
     * when no row matches. The log line reuses the other method's label.
     */
    public String getLatestModifiedDate(String serialNumberPrefix) {
        String latestModifiedValue = "";
        String query = "select ModifiedOn from " + tblFirmwareDetails + " where SerialNumberPrefix = ?";
        MyBugfender.Log.d(TAG, "getLatestFirmwareId: query " + query);
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(serialNumberPrefix)});
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            latestModifiedValue = c.getString(c.getColumnIndex("ModifiedOn"));
        }
        c.close();
        return latestModifiedValue;
    }

    /**
     * Returns the FFA parameter rows whose `groupName` equals `headerName`; the values from
     * `getHeadersFromDatabase` are the names that match here. Unlike `getSollatekFFAParameters`,
     * it also fills `groupName` and an initial operation value.
     */
    public List<SollatekFFAModel> getSollatekFFAModeListFromDb(String headerName) {
        List<SollatekFFAModel> sollatekFFAModels = new ArrayList<>();
        String query = "select * from " + tbl_sollatek_ffa_parameter + " where groupName = ?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(headerName)});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                SollatekFFAModel sollatekFFAModel = new SollatekFFAModel();
                sollatekFFAModel.setOperationName(c.getString(c.getColumnIndex("OperationName")));
                sollatekFFAModel.setOperationKey(c.getString(c.getColumnIndex("OperationKey")));
                sollatekFFAModel.setUnit(c.getString(c.getColumnIndex("Unit")));
                sollatekFFAModel.setMinValue(c.getString(c.getColumnIndex("MinValue")));
                sollatekFFAModel.setMaxValue(c.getString(c.getColumnIndex("MaxValue")));
                sollatekFFAModel.setGroupName(c.getString(c.getColumnIndex("groupName")));
                // Case-insensitive, so "CDC" also starts as "Disabled"; every other key starts as
                // an empty string. A null `OperationKey` would throw here.
                if (sollatekFFAModel.getOperationKey().equalsIgnoreCase("cdc")) {
                    sollatekFFAModel.setOperationValue("Disabled");
                } else {
                    sollatekFFAModel.setOperationValue("");
                }
                sollatekFFAModels.add(sollatekFFAModel);
                c.moveToNext();
            }

        }
        if (c != null) {
            c.close();
        }

        return sollatekFFAModels;
    }

    /**
     * Lists each distinct non-empty `groupName`, skipping null and empty values. There is no ORDER
     * BY, so the order is whatever SQLite returns.
     */
    public List<String> getHeadersFromDatabase() {
        List<String> headersList = new ArrayList<>();
        String query = "select distinct groupName from sollatek_ffa_parameter";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String headerName = c.getString(c.getColumnIndex("groupName"));
                if (!TextUtils.isEmpty(headerName)) {
                    headersList.add(headerName);
                }
                c.moveToNext();
            }

        }

        if (c != null) {
            c.close();
        }
        return headersList;

    }

    /**
     * Counts rows from the same join used by `getOperationSequenceData`, but with a fixed `EmdId`
     * literal rather than a looked-up id. Only "ReadAllEMDParameters" (any case) runs the query;
     * any other operation leaves `cmd` null and returns 0 without touching the database.
     */
    public int getEMDParameterCount(String operation) {
        int count = 0;
        String cmd = null;
        if (operation.equalsIgnoreCase("ReadAllEMDParameters")) {
            cmd = "select OS.ID,OS.OperationId,OS.CharId,OS.Operation,OS.Address,OS.Bytes,OS.MinValue,OS.MaxValue,OS.DefaultValue,OS.Unit" +
                    ",OS.DataType,OS.EmdId,CH.CharUUID,CH.ServiceId,CH.CharName,CH.CharReturnType,SE.ServiceUUID,OT.OperationName " +
                    "from OperationSequence OS, Characteristics CH, Services SE,OperationType OT " +
                    "where OS.EmdId='91' and CH.ID=OS.CharId and SE.ID=CH.ServiceId and OS.OperationId = OT.ID";
        }
        if (!TextUtils.isEmpty(cmd)) {
            Cursor cursor = db.rawQuery(cmd, null);
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
