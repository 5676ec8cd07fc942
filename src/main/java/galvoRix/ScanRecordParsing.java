package galvoRix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the manufacturer-specific data of a raw advertisement (with its scan response), as
 * android.bluetooth.le.ScanRecord does: the record is a run of AD structures
 * [length][type][length - 1 bytes], ended by a zero length or the end of the bytes. In an AD
 * structure of type 0xFF the first two bytes are the company id, little-endian, and the rest is
 * that company's data.
 */
public final class ScanRecordParsing {
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final Map<Integer, byte[]> manufacturerSpecificData = new HashMap<>();
    private int manufacturerId = -1;

    private ScanRecordParsing() {
    }

    /**
     * A structure that runs past the end of the bytes ends the parse; what came before it stays.
     */
    public static ScanRecordParsing parseFromBytes(byte[] scanRecord) {
        ScanRecordParsing parsed = new ScanRecordParsing();
        int currentPos = 0;
        while (scanRecord != null && currentPos < scanRecord.length) {
            int length = scanRecord[currentPos++] & 0xFF;
            if (length == 0 || currentPos + length > scanRecord.length) break;
            int type = scanRecord[currentPos] & 0xFF;
            if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                int id = (scanRecord[currentPos + 1] & 0xFF) | (scanRecord[currentPos + 2] & 0xFF) << 8;
                parsed.manufacturerSpecificData.put(id, Arrays.copyOfRange(scanRecord, currentPos + 3, currentPos + length));
                if (parsed.manufacturerId == -1) parsed.manufacturerId = id;
            }
            currentPos += length;
        }
        return parsed;
    }

    /**
     * The company id of the first manufacturer-specific structure, or -1 when there is none.
     */
    public int getManufacturerId() {
        return manufacturerId;
    }

    /**
     * The bytes after the company id, or null when the record has no data for that company.
     */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }
}
