/*
 * Checks that the server's separate day and time strings combine into one local instant, and that
 * epoch seconds and date strings convert both ways.
 */
package com.zendeto.androidlelibrary;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The server's date and time strings read back as instants. */
public class DateUtilsTest {

    @Test
    public void serverDayAndAfternoonTimeMakeOneInstant() throws Exception {
        Calendar expected = Calendar.getInstance();
        // Clearing drops the current seconds and milliseconds, so the expected instant falls
        // exactly on the minute.
        expected.clear();
        expected.set(2024, Calendar.MARCH, 5, 12, 30);
        assertEquals(expected.getTimeInMillis(), DateUtils.getServerDateTime("2024-03-05", "12:30"));
    }

    @Test
    public void getSecondsGivesTheEpochSecondsThatGetDateReads() {
        assertEquals(1700000000L, DateUtils.getSeconds("2023-11-14 22:13:20"));
        // Formatting the parsed seconds in UTC gives back the same text.
        assertEquals("2023-11-14 22:13:20", DateUtils.getDate(DateUtils.getSeconds("2023-11-14 22:13:20"), TimeZone.getTimeZone("UTC")));
    }
}
