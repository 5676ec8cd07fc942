package uk.co.alt236.bluetoothlelib.util;

/**
 * Stand-in for IBeaconUtils of the Bluetooth LE Library for Android (uk.co.alt236), which no
 * registry serves: only the distance classes that IBeaconDevice reports.
 */
public class IBeaconUtils {
    public enum IBeaconDistanceDescriptor {
        IMMEDIATE,
        NEAR,
        FAR,
        UNKNOWN
    }
}
