/*
 * Classifies one BLE scan result as a Runnable and publishes it when it qualifies. run picks a
 * rule by scan type: accept everything, match a name prefix, look the address up in the local
 * whitelist or unassigned-device tables, or check name markers. Most rules then delegate to
 * SmartDeviceUtils.isValid, which builds the SmartDeviceModel. A model reporting a valid device is
 * wrapped in a SmartDevice, added to the shared device store and then passed to the scanner
 * callback. Exceptions in run are caught and printed rather than rethrown to whatever runs it.
 */
package galvoRix;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteWhiteListDeviceModel;

public class LeScanParser implements Runnable {
    private static final String TAG = LeScanParser.class.getName();
    /**
     * The scanner is not used here except to be passed on to onDeviceFound.
     */
    private BluetoothLeScanner bluetoothLeScanner = null;
    private BluetoothLeDeviceStore mDeviceStore;
    private ScannerCallback mScanInterface;
    private Context appContext;
    private ScanType mScanType;
    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private boolean isLimitLocation, isClientRole;
    private Integer userId;

    /**
     * Captures everything run needs, one instance per scan result. Store and callback may be null,
     * in which case run publishes nothing.
     */
    public LeScanParser(BluetoothLeScanner bluetoothLeScanner, BluetoothLeDeviceStore mDeviceStore, ScannerCallback scanCallback, Context context,
                        ScanType mScanType, BluetoothDevice device, int rssi, byte[] scanRecord, boolean isLimitLocation, boolean isClientRole, Integer userId)   {
        this.bluetoothLeScanner = bluetoothLeScanner;
        this.mDeviceStore = mDeviceStore;
        this.mScanInterface = scanCallback;
        this.appContext = context;
        this.mScanType = mScanType;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.isLimitLocation = isLimitLocation;
        this.isClientRole = isClientRole;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {

            String deviceName = device.getName();
            // Cases that neither replace this model nor call setValidDevice leave its default
            // validity, and that default decides the outcome at the end.
            SmartDeviceModel smartDeviceModel = new SmartDeviceModel();

            switch (mScanType){
                case All:
                    smartDeviceModel.setValidDevice(true);
                    break;
                case DfuDevices:
                    // The name needs at least four characters, but only the first three are
                    // compared, ignoring case. Shorter or empty names leave the model unchanged.
                    if (!TextUtils.isEmpty(deviceName) && deviceName.length() >= 4){
                        String n = deviceName.substring(0, 3);
                        smartDeviceModel.setValidDevice(Utils.dfuDeviceName.equalsIgnoreCase(n));
                    }break;
                case SmartDevices:
                    // Validity and device details come entirely from SmartDeviceUtils.isValid.
                    smartDeviceModel =  new SmartDeviceUtils().isValid(appContext ,device, rssi, scanRecord);
                    break;
                case WhitelistDevices:
                    try {
                        // With limited location, only whitelisted addresses qualify; otherwise an
                        // entry in either the whitelist or the unassigned table is enough. Each
                        // lookup binds the MAC address as a query argument.
                        if (isLimitLocation){
                            long count = new SqLiteWhiteListDeviceModel().count(appContext, " MacAddress = ? ", new String[]{device.getAddress()});
                            if (count > 0){
                                smartDeviceModel = new SmartDeviceUtils().isValid(appContext ,device, rssi, scanRecord);
                            }
                        }else {
                            long whiteListCount = new SqLiteWhiteListDeviceModel().count(appContext, " MacAddress = ? ", new String[]{device.getAddress()});
                            long unAssignedCount = new SqLiteUnassignedDeviceModel().count(appContext, " MacAddress = ? ", new String[]{device.getAddress()});
                            if (whiteListCount > 0 || unAssignedCount > 0){
                                smartDeviceModel = new SmartDeviceUtils().isValid(appContext ,device, rssi, scanRecord);
                            }
                        }
                    } catch (Exception ex){
                        // A failed lookup is logged and leaves the model as it was, so the result
                        // falls back to the model's default validity.
                        MyBugfender.Log.e(TAG, ex);
                    }
                    break;
                case NewDevices:
                    // Only two fixed hardware addresses are accepted; every other device is marked
                    // invalid.
                    if (device.getAddress().equals("6C:19:8F:0D:59:2A") || device.getAddress().equals("1C:CA:E3:20:00:01")){
                        smartDeviceModel = new SmartDeviceUtils().isValid(appContext, device, rssi, scanRecord);
                    }else
                        smartDeviceModel.setValidDevice(false);
                    break;
                case SmartHubInstallation:
                    // A hub qualifies only when it is unassigned with device type 4 or 27. The
                    // tag, beacon and vision cases below require the opposite, a type other than
                    // both.
                    boolean isUnassignedHub =  new SqLiteUnassignedDeviceModel().count(appContext, " MacAddress = ? AND (SmartDeviceTypeId = ? OR SmartDeviceTypeId = ?)",
                            new String[]{device.getAddress(), "4", "27"}) > 0;
                    if (isUnassignedHub)
                        smartDeviceModel = new SmartDeviceUtils().isValid(appContext, device, rssi, scanRecord);
                    else
                        smartDeviceModel.setValidDevice(false);
                    break;
                case SmartTagInstallation:
                    if (!TextUtils.isEmpty(deviceName)){
                        // The name must contain one of two tag markers and the address must be
                        // unassigned. A missing name, a wrong marker or a zero count each mark the
                        // device invalid.
                        if (deviceName.contains("SBC-ST") || deviceName.contains("SBB-ST")){
                            long count = new SqLiteUnassignedDeviceModel().count(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?",
                                    new String[]{device.getAddress(), "4", "27"});
                            if (count > 0){
                                smartDeviceModel = new SmartDeviceUtils().isValid(appContext, device, rssi, scanRecord);
                            }else {
                                smartDeviceModel.setValidDevice(false);
                            }
                        }else smartDeviceModel.setValidDevice(false);
                    }else smartDeviceModel.setValidDevice(false);
                    break;
                case SmartBeaconInstallation:
                    if (!TextUtils.isEmpty(deviceName)){
                        // Same checks as the tag case, using the beacon markers.
                        if (deviceName.contains("SBC-SB") || deviceName.contains("SBB-SB")){
                            long count = new SqLiteUnassignedDeviceModel().count(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?",
                                    new String[]{device.getAddress(), "4", "27"});
                            if (count > 0){
                                smartDeviceModel = new SmartDeviceUtils().isValid(appContext, device, rssi, scanRecord);
                            }else {
                                smartDeviceModel.setValidDevice(false);
                            }
                        }else smartDeviceModel.setValidDevice(false);
                    }else smartDeviceModel.setValidDevice(false);
                    break;
                case SmartVisionInstallation:
                    if (!TextUtils.isEmpty(deviceName)){
                        // Same checks as the tag case, using the vision markers.
                        if (deviceName.contains("SBC-SV") || deviceName.contains("SBB-SV")){
                            long count = new SqLiteUnassignedDeviceModel().count(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?",
                                    new String[]{device.getAddress(), "4", "27"});
                            if (count > 0){
                                smartDeviceModel = new SmartDeviceUtils().isValid(appContext, device, rssi, scanRecord);
                            }else {
                                smartDeviceModel.setValidDevice(false);
                            }
                        }else smartDeviceModel.setValidDevice(false);
                    }else smartDeviceModel.setValidDevice(false);
                    break;
                default:
                    break;
            }
            // Nothing is published when the store or the callback is missing, even for a valid
            // device.
            if (smartDeviceModel.isValidDevice()){
                if (mScanInterface != null && mDeviceStore != null){
                    // The device is timestamped with the wall-clock time at which run executes.
                    SmartDevice newSmartDevice = new SmartDevice(appContext, device, rssi, scanRecord, System.currentTimeMillis(), smartDeviceModel);
                    //add device to android memory
                    mDeviceStore.addDevice(appContext, newSmartDevice, smartDeviceModel);
                    //notify observer
                    mScanInterface.onDeviceFound(bluetoothLeScanner, mDeviceStore, newSmartDevice, appContext, smartDeviceModel);
                }

            }

        }catch (Exception ex){
            // Any failure in classification or publishing is printed, and run ends without
            // rethrowing.
            ex.printStackTrace();
        }
    }
}
