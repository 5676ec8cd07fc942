/*
 * Defines the app's local SQLite schema and migrates it. Table and column names are public
 * constants. A lazily built process-wide helper keeps cached readable and writable handles, and
 * SQLiteOpenHelper runs onCreate or onUpgrade when those handles are first opened. Every create
 * statement in onCreate uses IF NOT EXISTS, so onCreate works on a new file and again at the end
 * of onUpgrade, where it only fills in tables that are still absent. onUpgrade applies steps keyed
 * on oldVersion in ascending order, and several of them depend on exactly which columns an earlier
 * step already created. Two static helpers convert between Date and the millisecond integers kept
 * in columns.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * SQLite Helper that creates and upgrades
 * the database
 */

public class SQLiteHelper extends SQLiteOpenHelper {

    //Database Details
    public static final String DATABASE_NAME = "smartcooler_lanratro.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when the file's stored version is lower
     * than this. The highest guarded step in onUpgrade covers files below 33, so a file going from
     * 33 to 34 runs none of the guarded steps and only gets the closing onCreate pass. Any new
     * column or table needs a bump here and a matching guarded step there.
     */
    public static final int DATABASE_VERSION = 34;

    //Context
    private Context dbContext;

    /**
     * Shared helper built once by getInstance. It is volatile so a value written under the class
     * lock is seen by threads that read the public field directly.
     */
    public static volatile SQLiteHelper sqLiteHelper;
    /**
     * Handle cached by the first successful getReadableDatabaseInstance call. It stays null if
     * that call failed, and the next call then tries again.
     */
    public static volatile SQLiteDatabase dbReadableDatabase;
    /**
     * Handle cached by the first successful getWritableDatabaseInstance call. It is kept apart
     * from the readable handle, and a failed open leaves it null for a retry.
     */
    public static volatile SQLiteDatabase dbWritableDatabase;


    //DeviceCommand Table
    public static final String DEVICE_COMMAND_TABLE_NAME = "DeviceCommand";
    /**
     * Autoincrement primary key of the DeviceCommand table that onCreate builds, so inserts can
     * leave it out.
     */
    public static final String DEVICE_COMMAND_COLUMN_ID = "Id";
    public static final String DEVICE_COMMAND_COLUMN_DEVICE_ID = "SmartDeviceId";
    public static final String DEVICE_COMMAND_COLUMN_DEVICE_COMMAND_ID = "SmartDeviceCommandId";
    public static final String DEVICE_COMMAND_COLUMN_DEVICE_TYPE_COMMAND_ID = "SmartDeviceTypeCommandId";
    public static final String DEVICE_COMMAND_COLUMN_VALUE = "Value";
    public static final String DEVICE_COMMAND_COLUMN_ISSUCCESS = "IsSuccess";
    public static final String DEVICE_COMMAND_COLUMN_RESULT = "Result";
    public static final String DEVICE_COMMAND_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Older files gain this as a TEXT column in the version 11 step; onCreate also declares it
     * text.
     */
    public static final String DEVICE_COMMAND_COLUMN_EXECUTEDON = "ExecutedOn";
    /**
     * onCreate declares this integer, but the version 15 step adds it as TEXT. Its column affinity
     * therefore depends on which path built the table on a given device.
     */
    public static final String DEVICE_COMMAND_COLUMN_EXECUTEDAT = "ExecutedAt";
    /**
     * Blob column, added by the version 18 step for older files and declared by onCreate for new
     * ones.
     */
    public static final String DEVICE_COMMAND_COLUMN_COMMAND_BYTES = "CommandBytes";
    /**
     * The version 22 step adds this as int and onCreate declares it integer; SQLite gives both the
     * same integer affinity.
     */
    public static final String DEVICE_COMMAND_COLUMN_MODIFIED_BY_USER_ID = "ModifiedByUserId";

    //DeviceCommandResponse Table
    public static final String DEVICE_COMMAND_RESPONSE_TABLE_NAME = "DeviceCommandResponse";

    //Device Asset Table
    public static final String DEVICE_ASSET_TABLE_NAME = "DeviceAssetData";
    /**
     * Text primary key of DeviceAssetData, so a second insert with the same asset serial
     * conflicts.
     */
    public static final String DEVICE_ASSET_COLUMN_ASSET_SERIAL_NO = "AssetSerialNo";
    public static final String DEVICE_ASSET_COLUMN_SMART_SERIAL_NO = "SmartDeviceSerialNo";

    //Asset Table
    public static final String ASSET_TABLE_NAME = "Asset";
    /**
     * Autoincrement primary key of the Asset table.
     */
    public static final String ASSET_COLUMN_ID = "Id";
    public static final String ASSET_COLUMN_ASSET_ID = "AssetId";
    public static final String ASSET_COLUMN_LAST_SEEN = "LastSeen";
    /**
     * MacAddress and Password are both not null in onCreate's Asset table, so every insert must
     * supply them.
     */
    public static final String ASSET_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String ASSET_COLUMN_PASSWORD = "Password";

    //DeviceData Table
    public static final String DEVICE_DATA_TABLE_NAME = "DeviceData";
    public static final String DEVICE_DATA_COLUMN_ID = "Id";
    public static final String DEVICE_DATA_COLUMN_ASSET_ID = "AssetId";
    public static final String DEVICE_DATA_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Text and not null in onCreate. The version 14 step reads Base64 text from this column and
     * sets it to NULL once the row has been converted.
     */
    public static final String DEVICE_DATA_COLUMN_RAWDATA = "RawData";
    /**
     * Blob and not null in onCreate. The version 14 step adds it to older tables and fills it with
     * the decoded bytes of RawData.
     */
    public static final String DEVICE_DATA_COLUMN_DATA = "Data";


    //User Location Data Table
    public static final String USER_GPS_LOCATION_TABLE_NAME = "UserGpsLocation";
    public static final String USER_GPS_LOCATION_COLUMN_ID = "Id";
    /**
     * Not-null blob; apart from it, the table holds only the autoincrement Id.
     */
    public static final String USER_GPS_LOCATION_CLOUMN_DATA = "Data";

    //DeviceImage Table
    public static final String DEVICE_IMAGE_TABLE_NAME = "Image";
    public static final String DEVICE_IMAGE_COLUMN_ID = "Id";
    public static final String DEVICE_IMAGE_COLUMN_ASSET_ID = "AssetId";
    public static final String DEVICE_IMAGE_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Not-null blob, so an insert into the Image table without it fails.
     */
    public static final String DEVICE_IMAGE_COLUMN_IMAGE = "Image";


    //Device FactorySetup Table
    public static final String DEVICE_FACTORY_SETUP_TABLE_NAME = "FactoySetup";
    /**
     * Autoincrement key. The other FactoySetup columns are an integer serial number and six real
     * readings.
     */
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ID = "Id";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ROOM_TEMPERATURE = "RoomTemperature";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ROOM_HUMIDITY = "RoomHumidity";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ROOM_LIGHT = "RoomLight";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_TEMPERATURE = "RetrievedTemperature";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_HUMIDITY = "RetrievedHumidity";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_LIGHT = "RetrievedLight";

    //Asset Device Table
    public static final String ASSETS_TABLE_NAME = "AssetDevice";
    /**
     * Autoincrement key of AssetDevice, both in onCreate and in the version 17 rebuild.
     */
    public static final String ASSETS_COLUMN_ID = "Id";
    public static final String ASSETS_COLUMN_ASSET_ID = "AssetId";
    public static final String ASSETS_COLUMN_ASSET_TYPE = "AssetType";
    public static final String ASSETS_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String ASSETS_COLUMN_TAG_NUMBER = "TagNumber";
    public static final String ASSETS_COLUMN_LATITUDE = "Latitude";
    public static final String ASSETS_COLUMN_LONGITUDE = "Longitude";
    public static final String ASSETS_COLUMN_LOCATION = "Location";
    public static final String ASSETS_COLUMN_STREET = "Street";
    public static final String ASSETS_COLUMN_STREET2 = "Street2";
    public static final String ASSETS_COLUMN_STREET3 = "Street3";
    public static final String ASSETS_COLUMN_CITY = "City";
    public static final String ASSETS_COLUMN_STATE = "State";
    public static final String ASSETS_COLUMN_COUNTRY = "Country";
    public static final String ASSETS_COLUMN_SMART_DEVICE_TYPE = "SmartDeviceType";
    public static final String ASSETS_COLUMN_SMART_DEVICE_SERIAL = "SmartDeviceSerialNumber";
    /**
     * Declared numeric in onCreate, like GatewayMacAddressId.
     */
    public static final String ASSETS_COLUMN_SMART_DEVICE_MAC_ID = "SmartDeviceMacAddressId";
    public static final String ASSETS_COLUMN_GATEWAY_TYPE = "GatewayType";
    public static final String ASSETS_COLUMN_GATEWAY_SERIAL = "GatewaySerialNumber";
    public static final String ASSETS_COLUMN_GATEWAY_MAC_ID = "GatewayMacAddressId";

    //Device SmartDevicePing Table
    public static final String SMART_DEVICE_PING_TABLE_NAME = "SmartDevicePing";
    /**
     * Autoincrement key of SmartDevicePing. Data is a not-null blob, and every other column of the
     * table allows NULL.
     */
    public static final String SMART_DEVICE_PING_COLUMN_ID = "Id";
    public static final String SMART_DEVICE_PING_COLUMN_DATA = "Data";
    /**
     * Older files gain this column together with FirmwareVersion in the version 18 step.
     */
    public static final String SMART_DEVICE_PING_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String SMART_DEVICE_PING_FIRMWARE_VERSION = "FirmwareVersion";
    /**
     * This column and the five below it are added together by the version 20 step, one ALTER
     * statement each.
     */
    public static final String SMART_DEVICE_PING_COLUMN_RSSI="Rssi";
    public static final String SMART_DEVICE_PING_COLUMN_ADVERTISEMENT_INFO="AdvertisementInfo";
    /**
     * FirstSeen and LastSeen are text columns, so SQLite's affinity rules store any number written
     * here as text.
     */
    public static final String SMART_DEVICE_PING_COLUMN_FIRST_SEEN="FirstSeen";
    public static final String SMART_DEVICE_PING_COLUMN_LAST_SEEN="LastSeen";
    public static final String SMART_DEVICE_PING_COLUMN_LATITUDE="Latitude";
    public static final String SMART_DEVICE_PING_COLUMN_LONGITUDE="Longitude";


    //Device SmartDeviceType Table
    public static final String SMART_DEVICE_TYPE_TABLE_NAME = "SmartDeviceType";
    /**
     * A plain integer, not a key. SmartDeviceType has no primary key or unique constraint, so
     * inserting the same type id twice gives two rows.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String SMART_DEVICE_TYPE_COLUMN_NAME = "Name";
    /**
     * HasCabinetHealth and the three Has columns after it are integer columns.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_CABINAT_HEALTH = "HasCabinetHealth";
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_POWER_SENSOR = "HasPowerSensor";
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_GPS = "HasGPS";
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_VISION = "HasVision";
    public static final String SMART_DEVICE_TYPE_COLUMN_REFERENCE = "Reference";
    public static final String SMART_DEVICE_TYPE_COLUMN_SERIAL_NUMBER_PREFIX = "SerialNumberPrefix";
    public static final String SMART_DEVICE_TYPE_COLUMN_HW_MAJOR = "HwMajor";
    public static final String SMART_DEVICE_TYPE_COLUMN_HW_MINOR = "HwMinor";
    /**
     * LatestFirmware and LatestSTMFirmware are real columns, so version values are stored as
     * floating point numbers.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_LATEST_FIRMWARE = "LatestFirmware";
    public static final String SMART_DEVICE_TYPE_COLUMN_CREATED_ON = "CreatedOn";
    public static final String SMART_DEVICE_TYPE_COLUMN_MODIFIED_ON = "ModifiedOn";
    public static final String SMART_DEVICE_TYPE_COLUMN_FILE_NAME = "FileName";
    /**
     * Added together with LatestSTMFirmware by the version 19 step.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_STM_FILE_NAME = "STMFileName";
    public static final String SMART_DEVICE_TYPE_COLUMN_LATEST_STM_FIRMWARE = "LatestSTMFirmware";
    /**
     * Added together with MacAddressTo by the version 21 step.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_FROM = "MacAddressFrom";
    public static final String SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_TO = "MacAddressTo";


    //Device SmartDeviceTypeConfig Table
    public static final String SMART_DEVICE_TYPE_CONFIG_TABLE_NAME = "SmartDeviceTypeConfig";
    /**
     * SmartDeviceTypeConfig has no key either. For files older than 23, the version 23 step
     * creates this table.
     */
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE = "SmartDeviceType";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT_ID = "ClientId";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT = "Client";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_REFERENCE = "Reference";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_SERIAL_NUMBER_PREFIX = "SerialNumberPrefix";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MAJOR = "HwMajor";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MINOR = "HwMinor";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_LATEST_FIRMWARE = "LatestFirmware";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_CONFIGURATION = "Configuration";



    //Device White list Table
    public static final String WHITELIST_DEVICES_TABLE_NAME = "WhiteListDevice";
    /**
     * WhiteListDevice has no primary key. The version 23 step creates it with the columns up to
     * PasswordFlag. Later steps add DefaultPassword (version 31) and the five password groups
     * (version 33).
     */
    public static final String WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String WHITELIST_DEVICES_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String WHITELIST_DEVICES_COLUMN_IBEACON_UUID = "IBeaconUuid";
    public static final String WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR = "IBeaconMajor";
    public static final String WHITELIST_DEVICES_COLUMN_IBEACON_MINOR = "IBeaconMinor";
    public static final String WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID = "EddystoneUid";
    public static final String WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE = "EddystoneNameSpace";
    public static final String WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL = "EddystoneURL";
    public static final String WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN = "PrimarySASToken";
    public static final String WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN = "SecondarySASToken";
    /**
     * Integer column that the version 23 step creates along with the table.
     */
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG = "PasswordFlag";
    public static final String WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD = "DefaultPassword";
    /**
     * PasswordGroup1 through PasswordGroup5 are text columns that the version 33 step adds
     * together.
     */
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP1 = "PasswordGroup1";
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP2 = "PasswordGroup2";
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP3 = "PasswordGroup3";
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP4 = "PasswordGroup4";
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP5 = "PasswordGroup5";


    //Location Table
    public static final String LOCATION_TABLE_NAME = "Location";
    /**
     * Location has no key; StoreId is a plain integer.
     */
    public static final String LOCATION_COLUMN_STORE_ID = "StoreId";
    public static final String LOCATION_COLUMN_STORE_NAME = "StoreName";
    /**
     * Latitude and Longitude are text in this table, unlike the real coordinate columns of Cooler,
     * AssetDevice and SmartDevicePing.
     */
    public static final String LOCATION_COLUMN_LATITUDE = "Latitude";
    public static final String LOCATION_COLUMN_LONGITUDE = "Longitude";
    public static final String LOCATION_COLUMN_ADDRESS = "Address";
    public static final String LOCATION_COLUMN_COUNTRY = "Country";
    public static final String LOCATION_COLUMN_EMAIL = "Email";
    public static final String LOCATION_COLUMN_PHONE = "Phone";
    public static final String LOCATION_COLUMN_MOBILE = "Mobile";
    public static final String LOCATION_COLUMN_OUTLET_CODE = "OutletCode";

    //Cooler Table
    public static final String COOLER_TABLE_NAME = "Cooler";
    /**
     * Cooler has no key. The version 23 step creates it with the same columns that onCreate
     * declares.
     */
    public static final String COOLER_COLUMN_ASSET_ID = "AssetId";
    public static final String COOLER_COLUMN_COOLER_ID = "CoolerId";
    public static final String COOLER_COLUMN_COOLER_TYPE ="CoolerType";
    public static final String COOLER_COLUMN_CONTROLLER_ID = "ControllerId";
    public static final String COOLER_COLUMN_CONTROLLER_TYPE = "ControllerType";
    public static final String COOLER_COLUMN_TAG_ID = "TagId";
    public static final String COOLER_COLUMN_TAG_TYPE = "TagType";
    public static final String COOLER_COLUMN_TAG_TYPE_FILE_NAME = "TagTypeFileName";
    public static final String COOLER_COLUMN_TAG_TYPE_STM_FILE_NAME = "TagTypeSTMFileName";
    /**
     * The reference and current coordinates are four separate real columns.
     */
    public static final String COOLER_COLUMN_REFERENCE_LATITUDE = "ReferenceLatitude";
    public static final String COOLER_COLUMN_REFERENCE_LONGITUDE = "ReferenceLongitude";
    public static final String COOLER_COLUMN_CURRENT_LATITUDE = "CurrentLatitude";
    public static final String COOLER_COLUMN_CURRENT_LONGITUDE = "CurrentLongitude";
    public static final String COOLER_COLUMN_TECHNICAL_ID = "TechnicalId";
    public static final String COOLER_COLUMN_STATUS = "Status";
    public static final String COOLER_COLUMN_STORE_NAME = "StoreName";
    public static final String COOLER_COLUMN_STORE_ID = "StoreId";
    public static final String COOLER_COLUMN_SMART_DEVICE_SERIAL = "SmartDeviceSerial";
    public static final String COOLER_COLUMN_SMART_DEVICE_MAC_ADDRESS = "SmartDeviceMac";

    //Unassigned Device Table
    public static final String UNASSIGNED_DEVICE_TABLE_NAME = "UnassignedDevice";
    /**
     * UnassignedDevice has no key. The version 23 step creates it already holding UserId and
     * DefaultPassword, which is why the later steps that add those two columns check for
     * oldVersion >= 23.
     */
    public static final String UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String UNASSIGNED_DEVICE_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String UNASSIGNED_DEVICE_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String UNASSIGNED_DEVICE_COLUMN_IBEACON_UUID = "IBeaconUuid";
    public static final String UNASSIGNED_DEVICE_COLUMN_IBEACON_MAJOR = "IBeaconMajor";
    public static final String UNASSIGNED_DEVICE_COLUMN_IBEACON_MINOR = "IBeaconMinor";
    public static final String UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_UID = "EddystoneUid";
    public static final String UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_NAMESPACE = "EddystoneNameSpace";
    public static final String UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_URL = "EddystoneURL";
    public static final String UNASSIGNED_DEVICE_COLUMN_PRIMARY_SAS_TOKEN = "PrimarySASToken";
    public static final String UNASSIGNED_DEVICE_COLUMN_SECONDRY_SAS_TOKEN = "SecondarySASToken";
    /**
     * Integer in onCreate and in the version 23 create. It is added as int only for files at
     * versions 23 to 25.
     */
    public static final String UNASSIGNED_DEVICE_COLUMN_USER_ID = "UserId";
    /**
     * Added by the version 31 step, but only for files at 23 or later.
     */
    public static final String UNASSIGNED_DEVICE_COLUMN_DEFAULT_PASSWORD = "DefaultPassword";
    /**
     * Groups 1 to 5 are added by the version 33 step for every file below 33.
     */
    public static final String UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP1 = "PasswordGroup1";
    public static final String UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP2 = "PasswordGroup2";
    public static final String UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP3 = "PasswordGroup3";
    public static final String UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP4 = "PasswordGroup4";
    public static final String UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP5 = "PasswordGroup5";



    //AssignedDevice Table
    public static final String ASSIGNED_DEVICE_TABLE_NAME = "AssignedDevice";
    /**
     * An integer id, not the key. AssignedDevice's key is the separate Id column declared last.
     */
    public static final String ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String ASSIGNED_DEVICE_COLUMN_COOLER_ID = "CoolerId";
    public static final String ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String ASSIGNED_DEVICE_COLUMN_STORE_ID = "StoreId";
    /**
     * The version 27 step creates this column with the table; it is added on its own only for
     * files already at 27.
     */
    public static final String ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON = "AssociatedOn";
    /**
     * Declared last in ASSIGNED_DEVICE_CREATE_QUERY, where it is the autoincrement primary key of
     * AssignedDevice.
     */
    public static final String ASSIGNED_DEVICE_COLUMN_ID = "Id";
    /** The AssignedDevice table as onCreate makes it and the version 29 upgrade rebuilds it. */
    private static final String ASSIGNED_DEVICE_CREATE_QUERY = "create table IF NOT EXISTS " + ASSIGNED_DEVICE_TABLE_NAME + "(" +
            "" + ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + " integer," +
            "" + ASSIGNED_DEVICE_COLUMN_COOLER_ID + " text," +
            "" + ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + " text," +
            "" + ASSIGNED_DEVICE_COLUMN_STORE_ID + " integer," +
            "" + ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON + " text," +
            ASSIGNED_DEVICE_COLUMN_ID + " integer primary key autoincrement" +
            ");";


    //LanratroData Table
    public static final String LANRATRO_HUB_DATA_TABLE_NAME = "LanratroHubData";
    /**
     * Autoincrement key of LanratroHubData.
     */
    public static final String LANRATRO_HUB_DATA_COLUMN_ID = "Id";
    /**
     * Not-null blob. The table's third column is named through DEVICE_IMAGE_COLUMN_MAC_ADDRESS, so
     * renaming that constant renames this column too.
     */
    public static final String LANRATRO_HUB_DATA_COLUMN_DATA = "Data";


    /**
     * Constructor
     *
     * @param dbContext context for database
     */
    public SQLiteHelper(Context dbContext) {
        // Passes a null cursor factory, so queries use the default cursor. The file is not opened
        // here but on the first getReadableDatabase or getWritableDatabase call, which is when
        // onCreate or onUpgrade runs.
        super(dbContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.dbContext = dbContext;
    }

    /**
     * Returns the single shared helper, built from the first context passed; later calls get that
     * same instance whatever context they pass. The class lock stops two racing first calls from
     * building two helpers. If the constructor throws, the trace is printed, null is returned, and
     * the next call tries again.
     */
    private static synchronized SQLiteHelper getInstance(Context context) {
        try {
            if (sqLiteHelper == null) {
                sqLiteHelper = new SQLiteHelper(context);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return sqLiteHelper;
    }

    /**
     * Caches the handle from the helper's getReadableDatabase and returns it to every later
     * caller; opening it is what triggers onCreate or onUpgrade. If getInstance returns null or
     * the open throws, the exception is printed, null is returned, and the field stays null so a
     * later call retries. The nested getInstance call re-enters the same class lock.
     */
    public static synchronized SQLiteDatabase getReadableDatabaseInstance(Context context) {
        try {
            if (dbReadableDatabase == null) {
                // A null helper raises a NullPointerException in this chained call, which the
                // catch below handles.
                dbReadableDatabase = getInstance(context).getReadableDatabase();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return dbReadableDatabase;
    }

    /**
     * Same caching as the readable getter, but kept in its own field. Each getter opens its handle
     * once, and both use the one shared helper.
     */
    public static synchronized SQLiteDatabase getWritableDatabaseInstance(Context context) {
        try {
            if (dbWritableDatabase == null) {
                dbWritableDatabase = getInstance(context).getWritableDatabase();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return dbWritableDatabase;
    }

    /**
     * Runs when the file has no schema version yet, and again at the end of every onUpgrade.
     * Because each create uses IF NOT EXISTS, the second run adds only missing tables and leaves
     * existing ones, with their rows and columns, as they are. The statements run in order, and
     * one that throws stops those after it.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Create Asset Table into database
        String createQuery = "create table IF NOT EXISTS " + ASSET_TABLE_NAME + "(" +
                ASSET_COLUMN_ID + " integer primary key autoincrement," +
                ASSET_COLUMN_ASSET_ID + " integer," +
                ASSET_COLUMN_LAST_SEEN + " integer, " +
                ASSET_COLUMN_MAC_ADDRESS + " text not null," +
                ASSET_COLUMN_PASSWORD +" text not null" +
                ");";
        // Asset requires MacAddress and Password on every insert.
        database.execSQL(createQuery);

        // Create Device Data Table into database
        createQuery = "create table IF NOT EXISTS " + DEVICE_DATA_TABLE_NAME + "(" +
                DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement, " +
                DEVICE_DATA_COLUMN_ASSET_ID + " integer," +
                DEVICE_DATA_COLUMN_MAC_ADDRESS + " text not null," +
                DEVICE_DATA_COLUMN_RAWDATA + " text not null," +
                DEVICE_DATA_COLUMN_DATA + " blob not null" +
                ");";
        // RawData and Data are both not null here, so a new row must carry both the text and the
        // blob.
        database.execSQL(createQuery);

        //Create Image Table into database
        createQuery = "create table IF NOT EXISTS " + DEVICE_IMAGE_TABLE_NAME + "(" +
                DEVICE_IMAGE_COLUMN_ID + " integer primary key autoincrement, " +
                DEVICE_IMAGE_COLUMN_ASSET_ID + " integer," +
                DEVICE_IMAGE_COLUMN_MAC_ADDRESS + " text not null," +
                DEVICE_IMAGE_COLUMN_IMAGE + " blob not null);";
        // Image rows require the MAC address text and the image blob; AssetId may be NULL.
        database.execSQL(createQuery);

        // Create DeviceCommand Table into database
        createQuery = "create table IF NOT EXISTS " + DEVICE_COMMAND_TABLE_NAME + "(" +
                DEVICE_COMMAND_COLUMN_ID + " integer primary key autoincrement, " +
                DEVICE_COMMAND_COLUMN_DEVICE_ID + " integer,"+
                DEVICE_COMMAND_COLUMN_DEVICE_COMMAND_ID + " integer," +
                DEVICE_COMMAND_COLUMN_DEVICE_TYPE_COMMAND_ID + " integer," +
                DEVICE_COMMAND_COLUMN_VALUE + " text,"+
                DEVICE_COMMAND_COLUMN_ISSUCCESS + " numeric," +
                DEVICE_COMMAND_COLUMN_RESULT + " text," +
                DEVICE_COMMAND_COLUMN_MAC_ADDRESS + " text," +
                DEVICE_COMMAND_COLUMN_EXECUTEDON + " text," +
                DEVICE_COMMAND_COLUMN_EXECUTEDAT + " integer," +
                DEVICE_COMMAND_COLUMN_COMMAND_BYTES + " blob," +
                DEVICE_COMMAND_COLUMN_MODIFIED_BY_USER_ID + " integer);";
        // The table built here already holds every column that the version 11, 15, 18 and 22 steps
        // add to older files.
        database.execSQL(createQuery);

        // Remove the response table
        database.execSQL("DROP TABLE IF EXISTS DeviceCommandResponse");

        // Create DeviceAssetTable in database
        createQuery = "create table IF NOT EXISTS " + DEVICE_ASSET_TABLE_NAME + "(" +
                "" + DEVICE_ASSET_COLUMN_ASSET_SERIAL_NO + " text primary key," +
                "" + DEVICE_ASSET_COLUMN_SMART_SERIAL_NO + " text" +
                ");";
        // onCreate ends every upgrade, so this re-creates DeviceAssetData even after the version
        // 12 step has dropped it; the rows removed by that drop do not come back.
        database.execSQL(createQuery);


        // Create DeviceFactorySetup Table into database
        createQuery = "create table IF NOT EXISTS " + DEVICE_FACTORY_SETUP_TABLE_NAME + "(" +
                "" + DEVICE_FACTORY_SETUP_COLUMN_ID + " integer primary key autoincrement," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_SERIAL_NUMBER + " integer," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_ROOM_TEMPERATURE + " real," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_ROOM_HUMIDITY + " real," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_ROOM_LIGHT + " real," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_TEMPERATURE + " real," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_HUMIDITY + " real," +
                "" + DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_LIGHT + " real" +
                ");";
        // FactoySetup stores the room readings next to the retrieved ones, all as real values.
        database.execSQL(createQuery);

        // Create Asset Table into database
        createQuery = "create table IF NOT EXISTS " + ASSETS_TABLE_NAME + "(" +
                ASSETS_COLUMN_ID + " integer primary key autoincrement," +
                ASSETS_COLUMN_ASSET_ID + " integer," +
                ASSETS_COLUMN_ASSET_TYPE + " text," +
                ASSETS_COLUMN_SERIAL_NUMBER + " text," +
                ASSETS_COLUMN_TAG_NUMBER + " text," +
                ASSETS_COLUMN_LATITUDE + " real," +
                ASSETS_COLUMN_LONGITUDE + " real," +
                ASSETS_COLUMN_LOCATION + " text," +
                ASSETS_COLUMN_STREET + " text," +
                ASSETS_COLUMN_STREET2 + " text," +
                ASSETS_COLUMN_STREET3 + " text," +
                ASSETS_COLUMN_CITY + " text," +
                ASSETS_COLUMN_STATE + " text," +
                ASSETS_COLUMN_COUNTRY + " text," +
                ASSETS_COLUMN_SMART_DEVICE_TYPE + " text," +
                ASSETS_COLUMN_SMART_DEVICE_SERIAL + " text," +
                ASSETS_COLUMN_GATEWAY_TYPE + " text," +
                ASSETS_COLUMN_GATEWAY_SERIAL + " text," +
                ASSETS_COLUMN_SMART_DEVICE_MAC_ID + " numeric," +
                ASSETS_COLUMN_GATEWAY_MAC_ID + " numeric" +
                ");";
        // AssetDevice has twenty columns here. IF NOT EXISTS makes this statement do nothing once
        // the table exists, including after the version 17 rebuild.
        database.execSQL(createQuery);

        // Create SmartDevicePing Table into database
        createQuery = "create table IF NOT EXISTS " + SMART_DEVICE_PING_TABLE_NAME + "(" +
                SMART_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement," +
                SMART_DEVICE_PING_COLUMN_DATA + " blob not null," +
                SMART_DEVICE_PING_DEVICE_MAC_ADDRESS + " text," +
                SMART_DEVICE_PING_FIRMWARE_VERSION + " real," +
                SMART_DEVICE_PING_COLUMN_RSSI + " int," +
                SMART_DEVICE_PING_COLUMN_ADVERTISEMENT_INFO + " int," +
                SMART_DEVICE_PING_COLUMN_FIRST_SEEN + " text," +
                SMART_DEVICE_PING_COLUMN_LAST_SEEN + " text," +
                SMART_DEVICE_PING_COLUMN_LATITUDE + " real," +
                SMART_DEVICE_PING_COLUMN_LONGITUDE + " real" +
                ");";
        // On a new file, SmartDevicePing gets in one statement the columns that the version 18 and
        // 20 steps add for older files.
        database.execSQL(createQuery);

        // Create UserGpsLocation Table into database
        createQuery = "create table IF NOT EXISTS " + USER_GPS_LOCATION_TABLE_NAME + "(" +
                USER_GPS_LOCATION_COLUMN_ID + " integer primary key autoincrement," +
                USER_GPS_LOCATION_CLOUMN_DATA + " blob not null" +
                ");";
        // UserGpsLocation holds only an autoincrement Id and a not-null blob.
        database.execSQL(createQuery);

        // Create SmartDeviceType Table into database
        createQuery = "create table IF NOT EXISTS " + SMART_DEVICE_TYPE_TABLE_NAME + "(" +
                "" + SMART_DEVICE_TYPE_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_NAME + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_HAS_CABINAT_HEALTH + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_HAS_POWER_SENSOR + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_HAS_GPS + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_HAS_VISION + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_REFERENCE + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_SERIAL_NUMBER_PREFIX + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_HW_MAJOR + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_HW_MINOR + " integer," +
                "" + SMART_DEVICE_TYPE_COLUMN_LATEST_FIRMWARE + " real," +
                "" + SMART_DEVICE_TYPE_COLUMN_CREATED_ON + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_MODIFIED_ON + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_FILE_NAME + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_STM_FILE_NAME + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_LATEST_STM_FIRMWARE + " real," +
                "" + SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_FROM + " text," +
                "" + SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_TO + " tetx" +
                ");";
        // Includes STMFileName, LatestSTMFirmware, MacAddressFrom and MacAddressTo, which older
        // files gain through the version 19 and 21 steps.
        database.execSQL(createQuery);

        // Create SmartDeviceTypeConfig Table into database
        createQuery = "create table IF NOT EXISTS " + SMART_DEVICE_TYPE_CONFIG_TABLE_NAME + "(" +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE + " text," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT_ID + " integer," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT + " text," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_REFERENCE + " text," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_SERIAL_NUMBER_PREFIX + " text," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MAJOR + " integer," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MINOR + " integer," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_LATEST_FIRMWARE + " real," +
                "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_CONFIGURATION + " text" +
                ");";
        // Configuration is stored as a text column.
        database.execSQL(createQuery);

        // Create WhiteListDevice Table into database
        createQuery = "create table IF NOT EXISTS " + WHITELIST_DEVICES_TABLE_NAME + "(" +
                "" + WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID + " integer," +
                "" + WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                "" + WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER + " text," +
                "" + WHITELIST_DEVICES_COLUMN_MAC_ADDRESS + " text," +
                "" + WHITELIST_DEVICES_COLUMN_IBEACON_UUID + " text," +
                "" + WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR + " integer," +
                "" + WHITELIST_DEVICES_COLUMN_IBEACON_MINOR + " integer," +
                "" + WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID + " text," +
                "" + WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                "" + WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                "" + WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG + " integer," +
                "" + WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP1 + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP2 + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP3 + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP4 + " text," +
                "" + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP5 + " text" +
                ");";
        // On a new file, WhiteListDevice gets DefaultPassword and the five password groups at
        // once; older files get them from the version 31 and 33 steps.
        database.execSQL(createQuery);

        // Create Location Table into database
        createQuery = "create table IF NOT EXISTS " + LOCATION_TABLE_NAME + "(" +
                "" + LOCATION_COLUMN_STORE_ID + " integer," +
                "" + LOCATION_COLUMN_STORE_NAME + " text," +
                "" + LOCATION_COLUMN_LATITUDE + " text," +
                "" + LOCATION_COLUMN_LONGITUDE + " text," +
                "" + LOCATION_COLUMN_ADDRESS + " text," +
                "" + LOCATION_COLUMN_COUNTRY + " text," +
                "" + LOCATION_COLUMN_EMAIL + " text," +
                "" + LOCATION_COLUMN_PHONE + " text," +
                "" + LOCATION_COLUMN_MOBILE + " text," +
                "" + LOCATION_COLUMN_OUTLET_CODE + " text" +
                ");";
        // Location on a new file matches the table the version 23 step creates for older files.
        database.execSQL(createQuery);

        // Create Cooler Table into database
        createQuery = "create table IF NOT EXISTS " + COOLER_TABLE_NAME + "(" +
                "" + COOLER_COLUMN_ASSET_ID + " integer," +
                "" + COOLER_COLUMN_COOLER_ID + " text," +
                "" + COOLER_COLUMN_COOLER_TYPE + " text," +
                "" + COOLER_COLUMN_CONTROLLER_ID + " text," +
                "" + COOLER_COLUMN_CONTROLLER_TYPE + " text," +
                "" + COOLER_COLUMN_TAG_ID + " text," +
                "" + COOLER_COLUMN_TAG_TYPE + " text," +
                "" + COOLER_COLUMN_TAG_TYPE_FILE_NAME + " text," +
                "" + COOLER_COLUMN_TAG_TYPE_STM_FILE_NAME + " text," +
                "" + COOLER_COLUMN_REFERENCE_LATITUDE + " real," +
                "" + COOLER_COLUMN_REFERENCE_LONGITUDE + " real," +
                "" + COOLER_COLUMN_CURRENT_LATITUDE + " real," +
                "" + COOLER_COLUMN_CURRENT_LONGITUDE + " real," +
                "" + COOLER_COLUMN_TECHNICAL_ID + " text," +
                "" + COOLER_COLUMN_STATUS + " text," +
                "" + COOLER_COLUMN_STORE_NAME + " text," +
                "" + COOLER_COLUMN_STORE_ID + " integer," +
                "" + COOLER_COLUMN_SMART_DEVICE_SERIAL + " text," +
                "" + COOLER_COLUMN_SMART_DEVICE_MAC_ADDRESS + " text" +
                ");";
        // Cooler on a new file matches the version 23 create column for column.
        database.execSQL(createQuery);

        // Create UnassignedDevice Table into database
        createQuery = "create table IF NOT EXISTS " + UNASSIGNED_DEVICE_TABLE_NAME + "(" +
                "" + UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + " integer," +
                "" + UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                "" + UNASSIGNED_DEVICE_COLUMN_SERIAL_NUMBER + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_IBEACON_UUID + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_IBEACON_MAJOR + " integer," +
                "" + UNASSIGNED_DEVICE_COLUMN_IBEACON_MINOR + " integer," +
                "" + UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_UID + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_URL + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_USER_ID + " integer," +
                "" + UNASSIGNED_DEVICE_COLUMN_DEFAULT_PASSWORD + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP1 + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP2 + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP3 + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP4 + " text," +
                "" + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP5 + " text" +
                ");";
        // The same column set that the version 23, 26, 31 and 33 steps build up for older files.
        database.execSQL(createQuery);

        // Create AssignedDevice Table into database
        database.execSQL(ASSIGNED_DEVICE_CREATE_QUERY);

        //Create LanratroHubData Table into database
        createQuery = "create table IF NOT EXISTS " + LANRATRO_HUB_DATA_TABLE_NAME + "(" +
                LANRATRO_HUB_DATA_COLUMN_ID + " integer primary key autoincrement, " +
                LANRATRO_HUB_DATA_COLUMN_DATA + " blob not null," +
                DEVICE_IMAGE_COLUMN_MAC_ADDRESS + " text);";
        // LanratroHubData matches the table that the version 30 and 31 steps drop and rebuild.
        database.execSQL(createQuery);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION, inside the
     * transaction it opens for the upgrade. Steps run top to bottom, each guarded by oldVersion,
     * so for oldVersion 20 the first step to run is the one guarded by oldVersion < 21. ALTER
     * TABLE ADD COLUMN fails if the column already exists, so each guard must match exactly the
     * versions whose table lacks that column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Writes the old and new version numbers to MyBugfender's warning log before any step
        // runs.
        MyBugfender.Log.w(SQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Change Log Version.11: Added ExecutedOn column in DeviceCommand table
        if(oldVersion < 11) {
            // Files older than 11 gain ExecutedOn. Later steps add ExecutedAt, CommandBytes and
            // ModifiedByUserId to the same table.
            database.execSQL("ALTER TABLE " + DEVICE_COMMAND_TABLE_NAME + " ADD COLUMN " + DEVICE_COMMAND_COLUMN_EXECUTEDON + " TEXT;");
        }

        // Change Log Version.12: Dropped DeviceAssetData table
        if(oldVersion < 12) {
            // Drops DeviceAssetData with all its rows; the onCreate call at the end re-creates it
            // empty.
            database.execSQL("DROP TABLE IF EXISTS " + DEVICE_ASSET_TABLE_NAME);
        }

        //Change log Version.14 :
        if(oldVersion < 14) {
            // Opens a nested transaction so the new column and the row-by-row rewrite commit
            // together. Android rolls back nested transactions as a whole when any level ends
            // without being marked successful, so a failure here also undoes the enclosing upgrade
            // work when it ends.
            database.beginTransaction();
            try {
                // Data is added as BLOB without NOT NULL, so rows that give no decodable text keep
                // Data as NULL.
                String sql = "ALTER TABLE " + DEVICE_DATA_TABLE_NAME + " ADD COLUMN " + DEVICE_DATA_COLUMN_DATA + " BLOB";
                database.execSQL(sql);

                //Update the [Data] from [RawData] column, one row at a time
                String sql1 = "SELECT Id, RawData FROM DeviceData WHERE RawData IS NOT NULL LIMIT 1";
                Cursor cursor = null;

                // Leaves only through the break below or through an exception that the catch
                // handles.
                while (true) {
                    cursor = database.rawQuery(sql1, null);
                    // Reset on each pass; it is used only after moveToFirst has filled it.
                    int RowId = 0;
                    String RawJsonstring = null;
                    byte[] bDecodedDeviceData = null;

                    // A row was found: its Id and text are read, and the cursor is closed before
                    // that row is updated.
                    if (cursor.moveToFirst()) {
                        RowId = cursor.getInt(0);
                        RawJsonstring = cursor.getString(1);
                        cursor.close();
                    }
                    else{
                        // No row with RawData is left, so every row has been converted.
                        cursor.close();
                        break;
                    }
                    // A new ContentValues for each row, so no value from the previous row is
                    // carried over.
                    ContentValues cv = new ContentValues();
                    // RawData is always cleared, even when nothing can be decoded, because
                    // clearing it is what moves the row out of the query.
                    cv.put(DEVICE_DATA_COLUMN_RAWDATA, (String) null);

                    // Null or empty text skips decoding, so Data stays NULL for this row.
                    if (!TextUtils.isEmpty(RawJsonstring)) {
                        // The text is encoded as UTF-8 bytes for the Base64 decoder. The checked
                        // encoding exception this call can raise lands in the catch below.
                        byte[] bytes = RawJsonstring.getBytes("UTF-8");
                        if (bytes != null) {
                            // Commons Codec turns Base64 text bytes back into raw bytes; for
                            // example, the text "AQI=" becomes the two bytes 1 and 2.
                            bDecodedDeviceData = Base64.decodeBase64(bytes);
                            if (bDecodedDeviceData != null) cv.put(DEVICE_DATA_COLUMN_DATA, bDecodedDeviceData);
                        }
                    }
                    // Matches the row by its Id, with the integer read above built into the where
                    // clause.
                    database.update(DEVICE_DATA_TABLE_NAME, cv, "Id = " + RowId, null);
                }
                // Reached only after the loop's break, and marks the ALTER and all row rewrites
                // for commit.
                database.setTransactionSuccessful();
            }catch(Exception e){
                // Prints the error and lets the upgrade go on to the next step without rethrowing.
                e.printStackTrace();
            }finally {
                // Always ends the nested transaction, which commits only if it was marked
                // successful.
                database.endTransaction();
            }
        }

        //Change Log Version 15: Added ExecutedAt column in DeviceCommand table
        if(oldVersion < 15){
            // Adds ExecutedAt with TEXT affinity, while onCreate declares the same column integer.
            database.execSQL("ALTER TABLE " + DEVICE_COMMAND_TABLE_NAME + " ADD COLUMN " + DEVICE_COMMAND_COLUMN_EXECUTEDAT + " TEXT;");

        }

        // Change Log Version.17: Recreated AssetDevice table

        if(oldVersion < 17){
            // Drops AssetDevice and every row in it; the table is rebuilt empty right after.
            database.execSQL("DROP TABLE IF EXISTS " + ASSETS_TABLE_NAME);
            // The rebuilt table has eighteen columns, the last being GatewaySerialNumber.
            String createQuery = "create table IF NOT EXISTS " + ASSETS_TABLE_NAME + "(" +
                        ASSETS_COLUMN_ID + " integer primary key autoincrement," +
                        ASSETS_COLUMN_ASSET_ID + " integer," +
                        ASSETS_COLUMN_ASSET_TYPE + " text," +
                        ASSETS_COLUMN_SERIAL_NUMBER + " text," +
                        ASSETS_COLUMN_TAG_NUMBER + " text," +
                        ASSETS_COLUMN_LATITUDE + " real," +
                        ASSETS_COLUMN_LONGITUDE + " real," +
                        ASSETS_COLUMN_LOCATION + " text," +
                        ASSETS_COLUMN_STREET + " text," +
                        ASSETS_COLUMN_STREET2 + " text," +
                        ASSETS_COLUMN_STREET3 + " text," +
                        ASSETS_COLUMN_CITY + " text," +
                        ASSETS_COLUMN_STATE + " text," +
                        ASSETS_COLUMN_COUNTRY + " text," +
                        ASSETS_COLUMN_SMART_DEVICE_TYPE + " text," +
                        ASSETS_COLUMN_SMART_DEVICE_SERIAL + " text," +
                        ASSETS_COLUMN_GATEWAY_TYPE + " text," +
                        ASSETS_COLUMN_GATEWAY_SERIAL + " text" +
                        ");";
            database.execSQL(createQuery);
        }

        // Change log Version.18 :
        if(oldVersion < 18)
        {
            //Updated DeviceCommand add new column CommandBytes Type is Blob : Byte Array
            database.execSQL("ALTER TABLE " + DEVICE_COMMAND_TABLE_NAME + " ADD COLUMN " + DEVICE_COMMAND_COLUMN_COMMAND_BYTES + " BLOB;");

            //Updated SmartDevicePing add new columns DeviceMacAddress and FirmwareVersion
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_DEVICE_MAC_ADDRESS + " text;");
            // DeviceMacAddress and FirmwareVersion are added together; onCreate declares the same
            // two columns for new files.
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_FIRMWARE_VERSION + " real;");
        }

        //Change Log Version.19
        if(oldVersion < 19){
            // Adds STMFileName as text and LatestSTMFirmware as real, matching onCreate's
            // declarations.
            database.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_STM_FILE_NAME + " text;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_LATEST_STM_FIRMWARE + " real;");
        }

       //Change Log Version.20
        if(oldVersion < 20){
            // Six nullable columns, each added by its own statement because SQLite's ALTER TABLE
            // adds only one column per statement.
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_RSSI + " int;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_ADVERTISEMENT_INFO + " int;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_FIRST_SEEN + " text;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_LAST_SEEN + " text;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_LATITUDE + " real;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_LONGITUDE + " real;");
        }

        //Change Log Version.21: Added MacAddressFrom and MacAddressTo in SmartDeviceType table
        if(oldVersion < 21){
            // MacAddressFrom and MacAddressTo are added for every file below 21.
            database.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_FROM + " text;");
            database.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_TO + " tetx;");
        }

        //Change Log Version.22: Added ModifiedByUserId in DeviceCommand table
        if(oldVersion < 22){
            // Adds ModifiedByUserId to DeviceCommand for every file below 22.
            database.execSQL("ALTER TABLE " + DEVICE_COMMAND_TABLE_NAME + " ADD COLUMN " + DEVICE_COMMAND_COLUMN_MODIFIED_BY_USER_ID + " int;");
        }

        //Change Log Version.23: Added SmartDeviceTypeConfig, WhiteListDevice, Location, Cooler and UnassignedDevice tables
        if (oldVersion < 23) {
            // Reused for each of the five create statements below.
            String createQuery = "";

            // Create SmartDeviceTypeConfig Table into database
            createQuery = "create table IF NOT EXISTS " + SMART_DEVICE_TYPE_CONFIG_TABLE_NAME + "(" +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE + " text," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT_ID + " integer," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT + " text," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_REFERENCE + " text," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_SERIAL_NUMBER_PREFIX + " text," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MAJOR + " integer," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MINOR + " integer," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_LATEST_FIRMWARE + " real," +
                    "" + SMART_DEVICE_TYPE_CONFIG_COLUMN_CONFIGURATION + " tetx" +
                    ");";
            // IF NOT EXISTS leaves an existing SmartDeviceTypeConfig table as it is.
            database.execSQL(createQuery);

            // Create WhiteListDevice Table into database
            createQuery = "create table IF NOT EXISTS " + WHITELIST_DEVICES_TABLE_NAME + "(" +
                    "" + WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID + " integer," +
                    "" + WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    "" + WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_MAC_ADDRESS + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_IBEACON_UUID + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR + " integer," +
                    "" + WHITELIST_DEVICES_COLUMN_IBEACON_MINOR + " integer," +
                    "" + WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                    "" + WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG + " integer" +
                    ");";
            // Created without DefaultPassword and without the password groups; the version 31 and
            // 33 steps add them for every file that took this path.
            database.execSQL(createQuery);

            // Create Location Table into database
            createQuery = "create table IF NOT EXISTS " + LOCATION_TABLE_NAME + "(" +
                    "" + LOCATION_COLUMN_STORE_ID + " integer," +
                    "" + LOCATION_COLUMN_STORE_NAME + " text," +
                    "" + LOCATION_COLUMN_LATITUDE + " text," +
                    "" + LOCATION_COLUMN_LONGITUDE + " text," +
                    "" + LOCATION_COLUMN_ADDRESS + " text," +
                    "" + LOCATION_COLUMN_COUNTRY + " text," +
                    "" + LOCATION_COLUMN_EMAIL + " text," +
                    "" + LOCATION_COLUMN_PHONE + " text," +
                    "" + LOCATION_COLUMN_MOBILE + " text," +
                    "" + LOCATION_COLUMN_OUTLET_CODE + " text" +
                    ");";
            // Same columns as onCreate's Location table.
            database.execSQL(createQuery);

            // Create Cooler Table into database
            createQuery = "create table IF NOT EXISTS " + COOLER_TABLE_NAME + "(" +
                    "" + COOLER_COLUMN_ASSET_ID + " integer," +
                    "" + COOLER_COLUMN_COOLER_ID + " text," +
                    "" + COOLER_COLUMN_COOLER_TYPE + " text," +
                    "" + COOLER_COLUMN_CONTROLLER_ID + " text," +
                    "" + COOLER_COLUMN_CONTROLLER_TYPE + " text," +
                    "" + COOLER_COLUMN_TAG_ID + " text," +
                    "" + COOLER_COLUMN_TAG_TYPE + " text," +
                    "" + COOLER_COLUMN_TAG_TYPE_FILE_NAME + " text," +
                    "" + COOLER_COLUMN_TAG_TYPE_STM_FILE_NAME + " text," +
                    "" + COOLER_COLUMN_REFERENCE_LATITUDE + " real," +
                    "" + COOLER_COLUMN_REFERENCE_LONGITUDE + " real," +
                    "" + COOLER_COLUMN_CURRENT_LATITUDE + " real," +
                    "" + COOLER_COLUMN_CURRENT_LONGITUDE + " real," +
                    "" + COOLER_COLUMN_TECHNICAL_ID + " text," +
                    "" + COOLER_COLUMN_STATUS + " text," +
                    "" + COOLER_COLUMN_STORE_NAME + " text," +
                    "" + COOLER_COLUMN_STORE_ID + " integer," +
                    "" + COOLER_COLUMN_SMART_DEVICE_SERIAL + " text," +
                    "" + COOLER_COLUMN_SMART_DEVICE_MAC_ADDRESS + " text" +
                    ");";
            // Same columns as onCreate's Cooler table.
            database.execSQL(createQuery);

            // Create UnassignedDevice Table into database
            createQuery = "create table IF NOT EXISTS " + UNASSIGNED_DEVICE_TABLE_NAME + "(" +
                    "" + UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + " integer," +
                    "" + UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    "" + UNASSIGNED_DEVICE_COLUMN_SERIAL_NUMBER + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_IBEACON_UUID + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_IBEACON_MAJOR + " integer," +
                    "" + UNASSIGNED_DEVICE_COLUMN_IBEACON_MINOR + " integer," +
                    "" + UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_UID + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_URL + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                    "" + UNASSIGNED_DEVICE_COLUMN_USER_ID + " integer," +
                    "" + UNASSIGNED_DEVICE_COLUMN_DEFAULT_PASSWORD + " text" +
                    ");";
            // Already includes UserId and DefaultPassword, so the later steps that add those
            // columns skip files that came through here.
            database.execSQL(createQuery);
        }

        // Only files at 23, 24 or 25 get UserId added here. Below 23, the step above created the
        // table with the column already in it, and from 26 on this guard treats the column as
        // present.
        if(oldVersion >= 23 && oldVersion < 26){
            database.execSQL("ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_USER_ID + " int;");
        }

        // Change Log Version.27:
        if(oldVersion < 27){
            // Create AssignedDevice Table into database
            String createQuery = "create table IF NOT EXISTS " + ASSIGNED_DEVICE_TABLE_NAME + "(" +
                    "" + ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + " integer," +
                    "" + ASSIGNED_DEVICE_COLUMN_COOLER_ID + " text," +
                    "" + ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + " text," +
                    "" + ASSIGNED_DEVICE_COLUMN_STORE_ID + " integer," +
                    "" + ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON + " text" +
                    ");";
            // Built without Id. The version 29 step then rebuilds the table to add the
            // autoincrement key, so a file coming from below 27 ends up with an empty rebuilt
            // copy.
            database.execSQL(createQuery);
        }

        // Change Log Version.28:
        if(oldVersion >= 27 && oldVersion < 28) {
            database.execSQL("ALTER TABLE " + ASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON + " text;");
        }

        // Change Log Version.29:
        if(oldVersion < 29) {
            // SQLite cannot add a primary key column, so the table is rebuilt with Id and the rows
            // are copied over.
            database.execSQL("ALTER TABLE " + ASSIGNED_DEVICE_TABLE_NAME + " RENAME TO " + ASSIGNED_DEVICE_TABLE_NAME + "Old;");
            // Builds the new AssignedDevice from the shared create statement, so its shape matches
            // onCreate's.
            database.execSQL(ASSIGNED_DEVICE_CREATE_QUERY);
            // Names the five copied columns and leaves out Id, so every copied row gets a new
            // autoincrement value. For example, three old rows get Id 1, 2 and 3 in the order the
            // SELECT returns them.
            String columns = ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + "," + ASSIGNED_DEVICE_COLUMN_COOLER_ID + "," +
                    ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + "," + ASSIGNED_DEVICE_COLUMN_STORE_ID + "," + ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON;
            // Copies every row from the renamed table in a single statement.
            database.execSQL("INSERT INTO " + ASSIGNED_DEVICE_TABLE_NAME + "(" + columns + ") SELECT " + columns + " FROM " + ASSIGNED_DEVICE_TABLE_NAME + "Old;");
            // Removes the renamed table once its rows are in the new one.
            database.execSQL("DROP TABLE " + ASSIGNED_DEVICE_TABLE_NAME + "Old;");
        }

        // Change Log Version.30:
        if(oldVersion < 30) {
            // Drops LanratroHubData with its rows, then creates it with an autoincrement Id, a
            // not-null Data blob and a MacAddress text column.
            database.execSQL("DROP TABLE IF EXISTS " + LANRATRO_HUB_DATA_TABLE_NAME);
            String createQuery = "create table IF NOT EXISTS " + LANRATRO_HUB_DATA_TABLE_NAME + "(" +
                    LANRATRO_HUB_DATA_COLUMN_ID + " integer primary key autoincrement, " +
                    LANRATRO_HUB_DATA_COLUMN_DATA + " blob not null," +
                    DEVICE_IMAGE_COLUMN_MAC_ADDRESS + " text" +
                    ");";
            database.execSQL(createQuery);
        }

        // Change Log Version.31:
        if(oldVersion < 31) {
            // Repeats the drop and create of the previous step for files below 31. A file at 30
            // loses the rows it held in this table, and a file below 30 runs both steps and ends
            // with one empty table.
            database.execSQL("DROP TABLE IF EXISTS " + LANRATRO_HUB_DATA_TABLE_NAME);
            String createQuery = "create table IF NOT EXISTS " + LANRATRO_HUB_DATA_TABLE_NAME + "(" +
                    LANRATRO_HUB_DATA_COLUMN_ID + " integer primary key autoincrement, " +
                    LANRATRO_HUB_DATA_COLUMN_DATA + " blob not null," +
                    DEVICE_IMAGE_COLUMN_MAC_ADDRESS + " text" +
                    ");";
            database.execSQL(createQuery);
        }

        // Change Log Version.31: Added DefaultPassword column in UnassignedDevice and WhiteListDevice tables;
        if(oldVersion < 31){
            // The inner guard skips files below 23, whose UnassignedDevice the version 23 step
            // created with DefaultPassword already in it; files from 23 to 30 get the column
            // added.
            if (oldVersion >= 23) database.execSQL("ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_DEFAULT_PASSWORD + " text;");
            // Not guarded on 23, because the version 23 create of WhiteListDevice has no
            // DefaultPassword, so every file below 31 lacks it.
            database.execSQL("ALTER TABLE " + WHITELIST_DEVICES_TABLE_NAME + " ADD COLUMN " + WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD + " text;");
        }

        // Change Log Version.33: Added password group columns
        if (oldVersion < 33) {
            // Reused for the ten ALTER statements below, each of which adds one text column.
            String createQuery = "";

            // Update UnassignedDevice Table into database
            createQuery = "ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP1 + " text;";
            // The version 23 create has no password groups and no earlier step adds them, so all
            // five adds run for every file below 33.
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP2 + " text;";
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP3 + " text;";
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP4 + " text;";
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_PASSWORD_GROUP5 + " text;";
            database.execSQL(createQuery);

            // Update WhiteListDevice Table into database
            createQuery = "ALTER TABLE " + WHITELIST_DEVICES_TABLE_NAME + " ADD COLUMN " + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP1 + " text;";
            // The same five adds for WhiteListDevice, which the earlier steps also leave without
            // the groups.
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + WHITELIST_DEVICES_TABLE_NAME + " ADD COLUMN " + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP2 + " text;";
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + WHITELIST_DEVICES_TABLE_NAME + " ADD COLUMN " + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP3 + " text;";
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + WHITELIST_DEVICES_TABLE_NAME + " ADD COLUMN " + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP4 + " text;";
            database.execSQL(createQuery);
            createQuery = "ALTER TABLE " + WHITELIST_DEVICES_TABLE_NAME + " ADD COLUMN " + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP5 + " text;";
            database.execSQL(createQuery);
        }
        // Ends every upgrade by running onCreate, which adds any table still missing and drops
        // DeviceCommandResponse. Tables that already exist keep their columns even where
        // onCreate's definition lists more. For an upgrade from 33 to 34, this is the only work
        // done.
        onCreate(database);
    }

    /**
     * Converts a Date to its millisecond count for an integer column; for example, the Date at the
     * epoch gives 0L. Null gives null, so a ContentValues put stores SQL NULL.
     */
    public static Long persistDate(Date date) {
        if (date != null) {
            return date.getTime();
        }
        return null;
    }

    /**
     * Inverse of persistDate: a NULL column gives null, otherwise the stored long becomes a Date
     * (for example, 1000 gives one second after the epoch). isNull is checked first because
     * getLong on a NULL column returns a number, commonly 0, instead of signalling that the value
     * is missing.
     */
    public static Date loadDate(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
