/*
 * Holds one scanned Bluetooth device with its name, MAC string, latest RSSI and a list of RSSI
 * readings, next to a separate running sum. Nothing here links the sum to the list or fills either
 * one, so callers must keep the two in step. The class is not Parcelable.
 */
package com.lanratro.model;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class ScanDataModel {
    private BluetoothDevice device;
    /**
     * Null until setRssilist is called; the getter returns this same list, so changes through it
     * are shared.
     */
    private ArrayList<Integer> rssilist;
    private String deviceName;
    private String deviceMacaddress;
    private int deviceRssi;
    /**
     * Starts at zero and changes only through setSumOfRssi.
     */
    private int sumOfRssi=0;

    public int getSumOfRssi() {
        return sumOfRssi;
    }

    public void setSumOfRssi(int sumOfRssi) {
        this.sumOfRssi = sumOfRssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public ArrayList<Integer> getRssilist() {
        return rssilist;
    }

    public void setRssilist(ArrayList<Integer> rssilist) {
        this.rssilist = rssilist;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMacaddress() {
        return deviceMacaddress;
    }

    public void setDeviceMacaddress(String deviceMacaddress) {
        this.deviceMacaddress = deviceMacaddress;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }
}
