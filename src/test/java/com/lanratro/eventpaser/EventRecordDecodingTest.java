/*
 * Builds raw event records by hand and checks what EventDataParser and HubEventParser decode from
 * them. Door, error, power and environment records are built through saved, and one hub GPS record
 * is laid out byte by byte. Times are formatted in UTC through the rule, so every expected string
 * is T, or T plus an offset in seconds.
 */
package com.lanratro.eventpaser;

import static org.junit.Assert.assertEquals;

import com.lanratro.main.TestSupport;
import com.lanratro.model.DoorEventModel;
import com.lanratro.model.EventAlarmModel;
import com.lanratro.model.SavedEventModel;
import com.lanratro.model.SavedHubEventModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-event and hub records, one per type and flag branch the event lists do not reach through the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventRecordDecodingTest {
    private static final long T = 1700000000L; // 14/11/2023 10:13:20 PM UTC

    /**
     * Fixes the time zone so the formatted times match the UTC strings asserted below.
     */
    @Rule
    public final TestRule utc = TestSupport.utc();

    /** Type and flags, id 7, time, device id 0x015FA1, then the body (little-endian, as the device sends it). */
    private static SavedEventModel saved(int typeAndFlags, long seconds, int... body) {
        // Each long is cast to byte, keeping its low 8 bits, so seconds >> 8, >> 16 and >> 24 fill
        // bytes 4 to 6. The id bytes 0xA1, 0x5F, 0x01 make 0x015FA1 = 90017, the serial number
        // asserted below. The body starts at 10, so at most six body bytes fit.
        byte[] record = new byte[16];
        long[] header = {typeAndFlags, 7, 0, seconds, seconds >> 8, seconds >> 16, seconds >> 24, 0xA1, 0x5F, 0x01};
        for (int i = 0; i < header.length; i++) record[i] = (byte) header[i];
        for (int i = 0; i < body.length; i++) record[10 + i] = (byte) body[i];
        // The second argument is 1 for every record built here.
        return new EventDataParser(RuntimeEnvironment.getApplication()).getEventModel(record, (byte) 1);
    }

    /**
     * The byte cast applied later drops the high bits of each int, so each entry contributes one
     * byte, low byte first.
     */
    private static int[] le32(long value) {
        return new int[]{(int) value, (int) (value >> 8), (int) (value >> 16), (int) (value >> 24)};
    }

    @Test
    public void recordsDecodePerType() {
        // The event time is T + 100 and the body holds T as the last open time, so the duration is
        // 100 s and the event time reads 10:15:00 PM; 0x84 decodes as type 4.
        SavedEventModel door = saved(0x84, T + 100, le32(T)); // closed, open timeout
        DoorEventModel doorModel = door.getDoorEventModel();
        assertEquals(4, door.getSavedEventType());
        assertEquals(7, door.getEventId());
        assertEquals("90017", door.getSerialNumber());
        assertEquals("14/11/2023 10:15:00 PM", door.getCurrentEpochTime());
        assertEquals("CLOSE", doorModel.getDoorStatus());
        assertEquals(1, doorModel.getDoorOpenTimeout());
        assertEquals("14/11/2023 10:13:20 PM", doorModel.getLastDoorOpenTime());
        assertEquals(100, doorModel.getDurationOfDoorOpen());

        // The body is error code 3, then T + 50 low byte first, which formats as 10:14:10 PM.
        EventAlarmModel error = saved(0x4D, T, 3, (int) (T + 50), (int) (T + 50) >> 8, (int) (T + 50) >> 16, (int) (T + 50) >> 24)
                .getEventAlarmModel(); // subsequence 1: error code and its time
        assertEquals(1, error.getSubsequence());
        assertEquals(3, error.getErrorCode());
        assertEquals("14/11/2023 10:14:10 PM", error.getLastErrorOccurTime());

        // Type and flags 0x0C with an all-zero body decode as a Battery power event.
        assertEquals("Battery", saved(0x0C, T).getPowerEventModel().getPowerType());
        // Type 10, with body bytes 0xCC and 0x01 read low byte first; the parser reports N/A for
        // that raw value.
        assertEquals("N/A", saved(10, T, 0xCC, 0x01).getEnviormentEventModel().getEnvironmentTemperature()); // 460

        // A hub's GPS record: three leading bytes, type 2, id, MAC, position, speed at 25-26, time at 39-42
        byte[] gps = new byte[47];
        // Copied from index 3: type 2 at 3, id 9 at 4, a zero at 5, then the six MAC bytes at 6 to
        // 11 in the order they are displayed.
        byte[] head = {2, 9, 0, 0x1C, (byte) 0xCA, (byte) 0xE3, 0x20, 0x00, 0x12};
        System.arraycopy(head, 0, gps, 3, head.length);
        // Index 28 is record offset 25 once the three leading bytes are counted; a raw 12 there
        // decodes as speed 1200.
        gps[28] = 12;
        int[] time = le32(T);
        // Indexes 42 to 45 are record offsets 39 to 42, holding T low byte first.
        for (int i = 0; i < 4; i++) gps[42 + i] = (byte) time[i];
        SavedHubEventModel hub = new HubEventParser(RuntimeEnvironment.getApplication()).getEventModel(gps);
        assertEquals(9, hub.getEventId());
        assertEquals("1C:CA:E3:20:00:12", hub.getMacAddress());
        assertEquals("14/11/2023 10:13:20 PM", hub.getEpochTime());
        assertEquals(1200, hub.getGpsEventModel().getSpeed());
    }
}
