package uk.co.alt236.bluetoothlelib.util;

/**
 * Stand-in for ByteUtils of the Bluetooth LE Library for Android (uk.co.alt236), which no registry
 * serves: the one member galvoRix.SmartDevice uses.
 */
public class ByteUtils {
    /**
     * The byte read as unsigned: 0xFF gives 255.
     */
    public static int getIntFromByte(byte b) {
        return b & 0xFF;
    }
}
