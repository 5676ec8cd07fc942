/*
 * Pairs a scanned device model with its signal strength and treats two entries as equal when their
 * Bluetooth addresses match, so list lookups can find a device by address.
 */
package com.lanratro.model;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    public LanratroDeviceModel model;
    public BluetoothDevice device;
    public int rssi;

    public ExtendedBluetoothDevice(LanratroDeviceModel _model, int _rssi) {
        device = _model.getMdevice();
        model = _model;
        rssi = _rssi;
    }

    /**
     * Any other type falls back to identity, so from this side an instance never equals an
     * AddressComparator.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExtendedBluetoothDevice) {
            ExtendedBluetoothDevice compared = (ExtendedBluetoothDevice) o;
            return device.getAddress().equals(compared.device.getAddress());
        }
        return super.equals(o);
    }

    /**
     * Its equals matches any ExtendedBluetoothDevice with the same address, so passing one to
     * List.indexOf or contains, which call equals on the argument, finds the stored device from an
     * address alone.
     */
    public static class AddressComparator {
        public String address;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ExtendedBluetoothDevice) {
                ExtendedBluetoothDevice compared = (ExtendedBluetoothDevice) o;
                return address.equals(compared.device.getAddress());
            }
            return super.equals(o);
        }
    }
}
