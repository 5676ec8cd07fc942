/*
 * Numbers event record types with integer codes: 0 to 13 with no 11, and -1 for UNDEFINED.
 */
package com.zendeto.configuration;

public enum RecordType {
    HELTHY_EVENT(0),
    LINEAR_MOTION(1),
    POWER_MONITOR(2),
    MAGNET_MOTION(3),
    DOOR_EVENT(4),
    IMAGE_EVENT(5),
    GPS_EVENT(6),
    MOTION_TIME(7),
    PING(8),
    COMMAND_EXECUTED(9),
    ENVIRONMENT(10),
    POWER_EVENT(12),
    ALARM_EVENT(13),
    UNDEFINED(-1);

    public static Boolean contains(int value) {
        // Bounds come from the count of constants, 14, not from the codes, so 0 through 14 pass
        // and negatives fail.
        if (value < 0 || value > RecordType.values().length)              // check record type for invalid key
            return false;
        return true;
    }

    private int value;

    RecordType(int value) {
        this.value = value;
    }

    public int getRecordType() {
        return value;
    }
}
