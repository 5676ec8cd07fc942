/*
 * Seeds the stored list of smart device types with five built-in defaults when nothing is stored
 * yet. The static initConfig loads the saved types through the model class, builds the defaults in
 * memory only when that load is empty, and then saves each new record with the caller's Context.
 * Because the method is static, it can run without any receiver instance.
 */
package com.lanratro.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import java.util.ArrayList;
import java.util.List;

public class AppReceiver extends BroadcastReceiver {

    /**
     * Running this more than once is harmless: after the first seeding the load returns records,
     * so no defaults are built or saved again.
     */
    public static void initConfig(Context context) {
        List<SqLiteSmartDeviceTypeModel> devicesType = new SqLiteSmartDeviceTypeModel().load(context, "");
        ArrayList<SqLiteSmartDeviceTypeModel> tempDevicesType = new ArrayList<>();

        // The size check throws if load returns null, so this relies on load returning an empty
        // list when nothing is stored.
        if (devicesType.size() == 0) {
            // The loop count must match the number of switch cases; an index without a case would
            // add a record with only default field values.
            for (int i = 0; i < 5; i++) {
                SqLiteSmartDeviceTypeModel device = new SqLiteSmartDeviceTypeModel();

                switch (i) {
                    case 0:
                        //SmartTrack
                        device.Reference = "ST";
                        device.Name = "SmartTrackV1";
                        // In every default, the last two digits of SerialNumberPrefix equal
                        // HwMajor and HwMinor, for example "SBB-ST1021" with 2 and 1, or
                        // "SBB-SH1013" with 1 and 3, so changing one means changing the other.
                        device.HwMajor = 2;
                        device.HwMinor = 1;
                        device.SerialNumberPrefix = "SBB-ST1021";
                        device.HasGPS = false;
                        device.HasVision = false;
                        device.HasCabinetHealth = true;
                        device.HasPowerSensor = false;
                        device.LatestFirmware = 2.36f;
                        // FileName is the serial prefix, a dot, the firmware version and ".hex",
                        // so it must be updated together with LatestFirmware.
                        device.FileName = "SBB-ST1021.2.36.hex";
                        // The defaults use distinct negative type ids from -1 to -5.
                        device.SmartDeviceTypeId = -1;
                        break;
                    case 1:
                        //SmartTag
                        device.Name = "Smart TagV3R3";
                        device.HwMajor = 3;
                        device.HwMinor = 3;
                        device.SerialNumberPrefix = "SBB-ST2033";
                        device.HasGPS = false;
                        device.HasVision = false;
                        device.HasCabinetHealth = true;
                        device.HasPowerSensor = false;
                        device.LatestFirmware = 2.43f;
                        device.FileName = "SBB-ST2033.2.43.hex";
                        device.SmartDeviceTypeId = -2;

                        break;
                    case 2:
                        //SmartVision
                        device.Reference = "SV";
                        device.Name = "SmartVisionV2R1";
                        device.HwMajor = 2;
                        device.HwMinor = 1;
                        device.SerialNumberPrefix = "SBB-SV1021";
                        device.HasGPS = false;
                        device.HasVision = true;
                        device.HasCabinetHealth = true;
                        device.HasPowerSensor = false;
                        device.LatestFirmware = 1.45f;
                        device.FileName = "SBB-SV1021.1.45.hex";
                        device.SmartDeviceTypeId = -3;
                        break;
                    case 3:
                        //SmartVisionV5
                        device.Reference = "SV";
                        device.Name = "SmartVisionV5R1";
                        device.HwMajor = 5;
                        device.HwMinor = 1;
                        device.SerialNumberPrefix = "SBB-SV1051";
                        device.HasGPS = false;
                        device.HasVision = true;
                        device.HasCabinetHealth = true;
                        device.HasPowerSensor = false;
                        device.LatestFirmware = 1.61f;
                        device.FileName = "SBB-SV1051.1.61.hex";
                        device.SmartDeviceTypeId = -4;
                        break;
                    case 4:
                        //SmartHub
                        device.Reference = "SH";
                        device.Name = "SmartHub";
                        device.HwMajor = 1;
                        device.HwMinor = 3;
                        device.SerialNumberPrefix = "SBB-SH1013";
                        device.HasGPS = true;
                        device.HasVision = true;
                        device.HasCabinetHealth = true;
                        device.HasPowerSensor = true;
                        device.LatestFirmware = 1.7f;
                        // The firmware value 1.7f is written with two decimals in the file name,
                        // as "1.70", so the name is not simply the float's string form.
                        device.FileName = "SBB-SH1013.1.70.hex";
                        device.SmartDeviceTypeId = -5;
                        break;
                }

                tempDevicesType.add(device);
            }

        } else {
            // When records already exist, they are copied as they are and no defaults are built.
            tempDevicesType = new ArrayList(devicesType);
        }

        // This repeats the emptiness check, so save only runs for freshly built defaults and never
        // rewrites loaded records.
        if (devicesType.size() == 0) {
            for (SqLiteSmartDeviceTypeModel deviceType : tempDevicesType) {
                // The record id is set to 0 before saving, while SmartDeviceTypeId keeps its
                // negative value, so the two fields hold different numbers.
                deviceType.setId(0L);
                deviceType.save(context);
            }
        }

        List<SqLiteSmartDeviceTypeModel> carriers = new ArrayList(devicesType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
