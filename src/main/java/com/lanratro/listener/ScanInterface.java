/*
 * Callbacks that add or update a scanned device along with its RSSI value.
 */
package com.lanratro.listener;

import com.lanratro.model.LanratroDeviceModel;

public interface ScanInterface {
    void updateScanDevice(LanratroDeviceModel device, int rssi);
    void addScanDevice(LanratroDeviceModel device, int rssi);
}
