package com.lanratro.dfu.scanner;

import com.lanratro.common.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads a scanned device's advertising data: the service UUIDs it lists and its local name. The
 * data is a run of fields, each a length byte, a type byte and length - 1 bytes of value.
 */
public class ScannerServiceParser {

    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int UUID_BYTES_128_BIT = 16;

    /**
     * True when the device lists the service uuid, and for every device when uuid is null.
     */
    public static boolean decodeDeviceAdvData(byte[] data, UUID uuid) {
        if (uuid == null)
            return true;
        for (int at = 0; data != null && at + 1 < data.length && data[at] != 0; at += (data[at] & 0xFF) + 1) {
            int type = data[at + 1] & 0xFF;
            int end = Math.min(data.length, at + 1 + (data[at] & 0xFF));
            int size = type == DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL || type == Utils.DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE
                    ? Utils.UUID_BYTES_16_BIT
                    : type == DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL || type == DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE
                    ? UUID_BYTES_128_BIT : 0;
            for (int i = at + 2; size > 0 && i + size <= end; i += size) {
                if (uuid.equals(uuidAt(data, i, size)))
                    return true;
            }
        }
        return false;
    }

    /**
     * The complete or else the shortened local name, or null when the device advertises none.
     */
    public static String decodeDeviceName(byte[] data) {
        String name = null;
        for (int at = 0; data != null && at + 1 < data.length && data[at] != 0; at += (data[at] & 0xFF) + 1) {
            int type = data[at + 1] & 0xFF;
            int length = Math.min(data.length, at + 1 + (data[at] & 0xFF)) - at - 2;
            if (type == Utils.DATA_TYPE_LOCAL_NAME_COMPLETE)
                return new String(data, at + 2, length, StandardCharsets.UTF_8);
            if (type == Utils.DATA_TYPE_LOCAL_NAME_SHORT)
                name = new String(data, at + 2, length, StandardCharsets.UTF_8);
        }
        return name;
    }

    /** The UUID at i, sent least significant byte first; a 16-bit one is on the Bluetooth base UUID. */
    private static UUID uuidAt(byte[] data, int i, int size) {
        if (size == Utils.UUID_BYTES_16_BIT)
            return UUID.fromString(String.format(Locale.US, "0000%02x%02x-0000-1000-8000-00805f9b34fb", data[i + 1], data[i]));
        long most = 0, least = 0;
        for (int k = 15; k >= 8; k--)
            most = most << 8 | (data[i + k] & 0xFF);
        for (int k = 7; k >= 0; k--)
            least = least << 8 | (data[i + k] & 0xFF);
        return new UUID(most, least);
    }
}
