/*
 * Looks up a smart device type model from the list that SmartDeviceUtils supplies, by a device, by
 * a device identifier, or by reference plus hardware major and minor revision. The device and
 * identifier overloads both reduce their input to a reference and a revision, then finish in the
 * three-argument lookup, which returns the first exact match or a new empty model.
 */
package com.zendeto.configuration;

import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import galvoRix.SmartDevice;
import galvoRix.SmartDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    private static AppConfig config;
    public String configJson;

    /**
     * Passes the device's own identifier and revision straight to the exact lookup, without the
     * serial-prefix matching that the String overload does.
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(SmartDevice device) {
        return getHardwareRevisionInfo(device.getDeviceIdentifier(), device.getHardwareMajor(), device.getHardwareMinor());
    }

    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(String deviceIdentifier) {
        Integer hwMajor = 0;
        Integer hwMinor = 0;
        SqLiteSmartDeviceTypeModel sqLiteSmartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
        List<SqLiteSmartDeviceTypeModel> smartDeviceList = SmartDeviceUtils.getSmartDeviceTypeList();

        // Only identifiers longer than ten characters are matched by prefix. For an 11-character
        // identifier the first 10 are compared, case-insensitively, with each SerialNumberPrefix,
        // while a 10-character one takes the default branch. A null identifier throws here.
        if (deviceIdentifier.length() > 10) {
            String serialNumberPrefix = deviceIdentifier.substring(0, 10);
            for (SqLiteSmartDeviceTypeModel smartDeviceTypeModel : smartDeviceList) {
                if (smartDeviceTypeModel.SerialNumberPrefix.equalsIgnoreCase(serialNumberPrefix)) {
                    sqLiteSmartDeviceTypeModel = smartDeviceTypeModel;// set first matched object
                    hwMajor = smartDeviceTypeModel.HwMajor;
                    hwMinor = smartDeviceTypeModel.HwMinor;
                    break;
                }

            }
        } else {
            // Default model with Reference "ST" and revision 0.0, so the final lookup returns the
            // first listed type with that reference and revision.
            sqLiteSmartDeviceTypeModel.SerialNumberPrefix = "SBB-ST0000";
            sqLiteSmartDeviceTypeModel.HwMajor = 0;
            sqLiteSmartDeviceTypeModel.HwMinor = 0;
            sqLiteSmartDeviceTypeModel.Reference = "ST";
            sqLiteSmartDeviceTypeModel.FileName = "";
        }
        // hwMajor and hwMinor hold the matched model's revision, or 0.0 when nothing matched.
        return getHardwareRevisionInfo(sqLiteSmartDeviceTypeModel.Reference, hwMajor, hwMinor);
    }

    /**
     * Returns the first type in SmartDeviceUtils' list with equal HwMajor and HwMinor whose
     * Reference is exactly smartDeviceReference, case-sensitive. No match returns a new empty
     * model, never null. A null revision argument throws on intValue().
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(String smartDeviceReference, Integer hwMajor, Integer hwMinor) {
        SqLiteSmartDeviceTypeModel sqLiteSmartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
        List<SqLiteSmartDeviceTypeModel> smartDeviceList = SmartDeviceUtils.getSmartDeviceTypeList();
        for (SqLiteSmartDeviceTypeModel smartDeviceTypeModel : smartDeviceList) {
            if (smartDeviceTypeModel.HwMajor == hwMajor.intValue()
                    && smartDeviceTypeModel.HwMinor == hwMinor.intValue()
                    && smartDeviceTypeModel.Reference.equals(smartDeviceReference)) {
                return smartDeviceTypeModel;//return first matched object
            }
        }
        return sqLiteSmartDeviceTypeModel;
    }

}
