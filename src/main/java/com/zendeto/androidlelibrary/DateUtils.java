/*
 * Static date and time helpers over Calendar, SimpleDateFormat and Android's DateFormat. Each call
 * builds its own Calendar or formatter in the default time zone, so no mutable state is shared;
 * many methods are also synchronized on the class, which serializes them against each other.
 * Comparison helpers all route through CompareDateTime, which treats a null argument as equal and
 * logs the outcome. getDate and getSeconds convert between epoch seconds and text in
 * Utils.defaultDateTimeFormat, and getDateFromMilliseconds chains getDate with a parse.
 */
package com.zendeto.androidlelibrary;

import android.annotation.SuppressLint;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateUtils {

    private static final String TAG = DateUtils.class.getName();
    /**
     * Zone used by the one-argument getSeconds.
     */
    private static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    /**
     * SimpleDateFormat patterns: MM is month and mm is minute, HH is the 24-hour clock and hh the
     * 12-hour clock, and a is the AM/PM marker.
     */
    public static final class FORMAT {

        public static final String DD = "dd";
        public static final String HH = "HH";
        public static final String HH_MM = "HH:mm";
        public static final String MMMM = "MMMM";
        public static final String MMM = "MMM";
        public static final String EEE = "EEE";
        public static final String SERVER_DATE = "yyyy-MM-dd";
        public static final String D = "d";
        public static final String MMM_YYYY = "MMM, yyyy";
        public static final String mm = "mm";
        public static final String DD_MMM = "dd MMM";
        public static final String SERVER_TIME = "HH:mm:ss";
        public static final String hh_mm = "hh:mm";
        public static final String SERVER_DATETIME = "yyyy-MM-dd HH:mm:ss";
        public static final String SERVER_DATETIME_NEW = "yyyy-MM-dd HH:mm:ss a";
        public static final String YYYY = "yyyy";
        public static final String A = "a";
        public static final String hh = "hh";
        public static final String MM = "MM";
        public static final String hh_mm_a = "hh:mm a";
        public static final String MOBILE_DATE = "dd-MM-yyyy";
        public static final String MOBILE_DOT_DATE = "dd.MM.yyyy";
        public static final String MOBILE_DATE_SLASH = "dd/MM/yyyy";
        public static final String MMM_DD_YYYY_HH_MM_A = "MMM dd yyyy hh:mm a";
        public static final String DD_MMMM_YYYY = "dd MMMM yyyy";
        public static final String DD_MMM_YYYY = "dd-MMM-yyyy";
        public static final String EEE_DD_MMMM_YYYY_HH_MM_A = "EEE dd MMMM yyyy, hh:mm a";
        public static final String EEE_DD_MMM_YYYY_HH_MM_A = "EEE dd MMM yyyy, hh:mm a";
        public static final String EEE_DD_MMM_HH_MM_A = "EEE dd MMM, hh:mm a";
        public static final String EEE_DD_MMM_YYYY = "EEE dd MMM yyyy";


    }

    public static final class HOURS {

        public static final long HOURS24 = 24;
    }

    public static final class MINUTES {

        public static final long MINUTES15 = 15;
    }

    /**
     * Returns the current instant with no fields changed.
     */
    public static final synchronized Date getTodayDateOfMonth() {
        Calendar mCal = Calendar.getInstance();
        return mCal.getTime();
    }

    /**
     * Remove Hours, Minutes and Seconds from Date
     */

    public static final Date removeHoursMinutesSeconds(Date mDate) {

        // Uses the default time zone, so 14:35:20.500 becomes 00:00:00.000 of the same local day.
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();

    }

    /**
     * Today's date with the time set to midnight
     */

    public static final synchronized Date getTodayDate() {

        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();

    }

    /**
     * Remove Day, Month Year from Date
     */

    public static final synchronized Date getTodayTime() {

        Calendar mCal = Calendar.getInstance();
        // Replaces year, month and day with 0, 0 and 0, which a lenient Calendar normalises to
        // another date; only the hour and minute of now carry meaning in the result.
        mCal.set(0, 0, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();

    }

    /**
     * Remove Seconds and MilliSeconds from Date
     */

    public static final synchronized Date getTodayDateTime() {

        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();
    }

    /**
     * Remove Minutes, Seconds, Milliseconds from Date
     */

    public static final synchronized Date getTodayDateWithHours() {

        // Keeps date and hour of now, so 14:35:20 becomes 14:00:00.000.
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();
    }

    /**
     * mMonth is zero-based as in Calendar.MONTH and the time of day stays at the current clock
     * time. A lenient Calendar lets mDay carry over, so day 32 of month 0 lands in month 1 before
     * being moved to that month's first day.
     */
    public static final synchronized Date getFirstDateOfMonth(int mDay, int mMonth, int mYear) {

        Calendar mCal = Calendar.getInstance();
        mCal.set(mYear, mMonth, mDay);

        // For the Gregorian calendar the actual minimum is always 1.
        mCal.set(Calendar.DAY_OF_MONTH, mCal.getActualMinimum(Calendar.DAY_OF_MONTH));

        return mCal.getTime();

    }

    public static final synchronized Date getFirstDateOfMonth(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        mCal.set(Calendar.DAY_OF_MONTH, mCal.getActualMinimum(Calendar.DAY_OF_MONTH));

        return mCal.getTime();

    }

    public static final synchronized Date getFirstDateOfMonth() {

        Calendar mCal = Calendar.getInstance();

        mCal.set(Calendar.DAY_OF_MONTH, mCal.getActualMinimum(Calendar.DAY_OF_MONTH));

        return mCal.getTime();

    }

    /**
     * getActualMaximum reflects the month length and leap years, so month 1 gives day 28 or 29;
     * the time of day stays at the current clock time.
     */
    public static final synchronized Date getLastDateOfMonth(int mDay, int mMonth, int mYear) {

        Calendar mCal = Calendar.getInstance();
        mCal.set(mYear, mMonth, mDay);

        mCal.set(Calendar.DAY_OF_MONTH, mCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return mCal.getTime();

    }

    public static final synchronized Date getLastDateOfMonth() {

        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.DAY_OF_MONTH, mCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return mCal.getTime();

    }

    public static final synchronized Date getLastDateOfMonth(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        mCal.set(Calendar.DAY_OF_MONTH, mCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return mCal.getTime();

    }

    /**
     * mMonth is zero-based; hours, minutes and seconds come from the current time.
     */
    public static final synchronized Date getDateOfDayMonthYear(int mDay, int mMonth, int mYear) {

        Calendar mCal = Calendar.getInstance();
        mCal.set(mYear, mMonth, mDay);

        return mCal.getTime();

    }

    /**
     * Same result as getTodayDate, midnight of the current local day, but not synchronized.
     */
    public static final Date getDateOfDayMonthYear() {
        Calendar mCal = Calendar.getInstance();

        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        return mCal.getTime();
    }



    /**
     * mMonth is zero-based; seconds and milliseconds are left at the current time, unlike
     * getDateTime, which zeroes them.
     */
    public static final long getTimeInMillis(int mYear, int mMonth, int mDay, int mHour, int mMin) {

        Calendar mCal = Calendar.getInstance();
        mCal.set(mYear, mMonth, mDay, mHour, mMin);

        return mCal.getTimeInMillis();

    }

    public static final Date getDateTime(int mYear, int mMonth, int mDay, int mHour, int mMin) {

        Calendar mCal = Calendar.getInstance();
        mCal.set(mYear, mMonth, mDay, mHour, mMin);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();

    }

    public static final synchronized Date getDateParse(String mFormat, String mDate) throws ParseException {

        // Locale.ENGLISH makes month and weekday names parse the same on every device; parse
        // throws ParseException when the start of the text does not match.
        SimpleDateFormat mSDF = new SimpleDateFormat(mFormat, Locale.ENGLISH);
        return mSDF.parse(mDate);
    }

    public static final synchronized String getDateInString(String mFormat, String mDate) throws ParseException {

        SimpleDateFormat mSDF = new SimpleDateFormat(mFormat, Locale.ENGLISH);
        Date mDateParse = mSDF.parse(mDate);

        // Returns Date.toString() output, not text in mFormat.
        return mDateParse.toString();
    }

    public static final synchronized String getDateFormat(String mFormat, Date mDate) {

        // Android's DateFormat names months and weekdays in the device locale, unlike
        // getSimpleDateFormat, which fixes English.
        return DateFormat.format(mFormat, mDate).toString();

    }

    public static final synchronized String getSimpleDateFormat(String mFormat, Date mDate) {
        SimpleDateFormat mSDF = new SimpleDateFormat(mFormat, Locale.ENGLISH);

        return mSDF.format(mDate);
    }

    public static final synchronized int getDay(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        return mCal.get(Calendar.DAY_OF_MONTH);
    }

    public static final synchronized int getDay() {

        Calendar mCal = Calendar.getInstance();

        return mCal.get(Calendar.DAY_OF_MONTH);
    }

    public static final synchronized int getMonth(Date mDate) {

        // Calendar.MONTH is zero-based: January gives 0.
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        return mCal.get(Calendar.MONTH);
    }

    public static final synchronized int getMonth() {

        Calendar mCal = Calendar.getInstance();

        return mCal.get(Calendar.MONTH);
    }

    public static final synchronized int getYear(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        return mCal.get(Calendar.YEAR);
    }

    public static final synchronized int getYear() {

        Calendar mCal = Calendar.getInstance();

        return mCal.get(Calendar.YEAR);
    }

    public static final synchronized int getHours(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        return mCal.get(Calendar.HOUR_OF_DAY);
    }

    public static final synchronized int getMinutes(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        return mCal.get(Calendar.MINUTE);

    }

    /**
     * Today's date with the given hour and minute; seconds and milliseconds stay at the current
     * time.
     */
    public static final long getTimeInMillis(int mHour, int mMin) {
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.HOUR_OF_DAY, mHour);
        mCal.set(Calendar.MINUTE, mMin);

        return mCal.getTimeInMillis();
    }

    public final static boolean GreaterEqualDateTime(Date D1, Date D2) {
        // Each branch calls CompareDateTime, so one check logs twice. With a null argument the
        // compare returns 0, so this, EqualDateTime and LessEqualDateTime return true while
        // GreaterDateTime and LessDateTime return false.
        return ((CompareDateTime(D1, D2) > 0)
                || (CompareDateTime(D1, D2) == 0));
    }

    public final static boolean GreaterDateTime(Date D1, Date D2) {
        return (CompareDateTime(D1, D2) > 0);
    }

    public final static boolean EqualDateTime(Date D1, Date D2) {
        return (CompareDateTime(D1, D2) == 0);
    }

    public final static boolean LessDateTime(Date D1, Date D2) {
        return (CompareDateTime(D1, D2) < 0);
    }

    public final static boolean LessEqualDateTime(Date D1, Date D2) {
        return ((CompareDateTime(D1, D2) < 0)
                || (CompareDateTime(D1, D2) == 0));
    }

    /**
     * Compares by epoch milliseconds through Date.compareTo and logs which date comes first.
     */
    public final static int CompareDateTime(Date D1, Date D2) {

        int result = 0;

        // Either date missing is reported as equal rather than throwing.
        if (D1 == null || D2 == null) {
            return result;
        }

        result = D1.compareTo(D2);

        if (result > 0)
            MyBugfender.Log.d(TAG, "FIRST DATE is after SECOND DATE");
        else if (result < 0)
            MyBugfender.Log.d(TAG, "FIRST DATE is before SECOND DATE");
        else if (result == 0)
            MyBugfender.Log.d(TAG, "FIRST DATE is equal to SECOND DATE");

        return result;
    }

    public static final Date getTime(int mHour, int mMin) {
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.HOUR_OF_DAY, mHour);
        mCal.set(Calendar.MINUTE, mMin);

        return mCal.getTime();
    }

    /**
     * add carries over month and year ends and keeps the time of day, so the last day of a month
     * moves to the first of the next.
     */
    public static final synchronized Date getNextDay(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);
        mCal.add(Calendar.DAY_OF_MONTH, 1);
        return mCal.getTime();
    }

    public static final synchronized Date getSameDay24Hours(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);

        // Sets 23:59:00.000, so the final 59 seconds of the day lie after this value.
        mCal.set(Calendar.HOUR_OF_DAY, 23);
        mCal.set(Calendar.MINUTE, 59);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTime();

    }

    public static final synchronized Date getPreviousDay(Date mDate) {

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mDate);
        mCal.add(Calendar.DAY_OF_MONTH, -1);
        return mCal.getTime();
    }

    /**
     * Input must match SERVER_DATETIME; output is in the device locale, so "hh:mm a" turns
     * 14:30:00 into 02:30 PM. Any parse failure is caught and "" is returned.
     */
    public static final synchronized String getDateTimeFormatted(String outputFormat, String sInputDate) {

        String mFormattedDate = "";

        try {
            Date mDate = getDateParse(DateUtils.FORMAT.SERVER_DATETIME, sInputDate);
            if (mDate != null) {
                mFormattedDate = getDateFormat(outputFormat, mDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mFormattedDate;

    }

    public static final synchronized long getServerDateTime(String mServerDay, String mServerTime) throws ParseException {

        Calendar mCurrentCal = Calendar.getInstance();

        SimpleDateFormat mSDF = new SimpleDateFormat(FORMAT.SERVER_DATE, Locale.ENGLISH);
        // The parsed day sits at local midnight, so the seconds and milliseconds of the result
        // stay 0.
        Date formatDateParse = mSDF.parse(mServerDay);

        mCurrentCal.setTime(formatDateParse);


        mSDF = new SimpleDateFormat(FORMAT.HH_MM, Locale.ENGLISH);
        Date formatTimeParse = mSDF.parse(mServerTime);
        Calendar mTimeCal = Calendar.getInstance();
        mTimeCal.setTime(formatTimeParse);
        // Copies only hour and minute from the "HH:mm" text, so "14:30" gives 14:30:00.000 on
        // mServerDay in the default zone.
        mCurrentCal.set(Calendar.HOUR_OF_DAY, mTimeCal.get(Calendar.HOUR_OF_DAY));
        mCurrentCal.set(Calendar.MINUTE, mTimeCal.get(Calendar.MINUTE));

        return mCurrentCal.getTimeInMillis();

    }

    public static final synchronized long getHours(long startDate, long endDate) {
        long hours = 0;
        try {
            // The absolute difference makes argument order irrelevant.
            endDate = Math.abs(startDate - endDate);
            // convert truncates, so 5,399,999 ms gives 1 hour; the fallback division truncates the
            // same way.
            hours = TimeUnit.HOURS.convert(endDate, TimeUnit.MILLISECONDS);
            MyBugfender.Log.d("TOGGLE", "TimeUnit HOURS = " + hours);
        } catch (Exception e) {
            e.printStackTrace();


            try {

                hours = endDate / 3600000;
                MyBugfender.Log.d("TOGGLE", "CUST HOURS = " + hours);
            } catch (Exception s) {
                s.printStackTrace();
            }

        }
        return hours;
    }

    public static final synchronized long getMinutes(long startDate, long endDate) {
        long minutes = 0;
        try {

            endDate = Math.abs(startDate - endDate);
            // convert truncates, so 119,999 ms gives 1 minute.
            minutes = TimeUnit.MINUTES.convert(endDate, TimeUnit.MILLISECONDS);

            MyBugfender.Log.d("TOGGLE", "TimeUnit MINUTES = " + minutes);
        } catch (Exception e) {

            e.printStackTrace();

            try {

                minutes = endDate / 60000;
                MyBugfender.Log.d("TOGGLE", "CUST Minutes = " + minutes);
            } catch (Exception s) {
                s.printStackTrace();
            }
        }

        return minutes;
    }



    public static final synchronized String getUSDateTime(final Date date) {
        // Locale.US fixes English month names and the AM/PM marker, as in "MMM dd yyyy hh:mm a".
        SimpleDateFormat mdf = new SimpleDateFormat(FORMAT.MMM_DD_YYYY_HH_MM_A, Locale.US);
        mdf.setTimeZone(TimeZone.getDefault());
        return mdf.format(date);
    }

    public static final synchronized String getFormatDatetoLocal(final Date date, final String format) {
        // Month and day names follow the device's default locale.
        SimpleDateFormat mdf = new SimpleDateFormat(format);
        mdf.setTimeZone(TimeZone.getDefault());
        return mdf.format(date);
    }


    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromMilliseconds(long milliseconds, TimeZone timeZone) {
        try {
            // The argument is read as epoch seconds, because getDate multiplies by 1000.
            String time = getDate(milliseconds, timeZone);
            if (!TextUtils.isEmpty(time)) {
                // The text is parsed without setting a zone, so it is read in the default zone;
                // the returned Date shows the wall-clock time of timeZone as if it were local. A
                // null string from getDate leads to the null return.
                return new SimpleDateFormat(Utils.defaultDateTimeFormat).parse(time);
            }
        } catch (ParseException e) {
            MyBugfender.Log.e(TAG, e);
        }

        return null;
    }

    public static String getDate(long milliSeconds, TimeZone timeZone) {
        String dateTime = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(Utils.defaultDateTimeFormat);
            formatter.setTimeZone(timeZone);
            // Seconds are scaled to milliseconds: 90 gives 90,000 ms past the epoch.
            String dateString = formatter.format(new Date(milliSeconds * 1000));
            dateTime = dateString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    public static long getSeconds(String datetime) {
        return getSeconds(datetime, utcTimeZone);
    }

    /**
     * Inverse of getDate: parses Utils.defaultDateTimeFormat text in timeZone and returns epoch
     * seconds, or 0 on any failure.
     */
    public static long getSeconds(String datetime, TimeZone timeZone) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(Utils.defaultDateTimeFormat);
            formatter.setTimeZone(timeZone);
            Date parsedDate = formatter.parse(datetime);
            // Integer division drops the millisecond part.
            return parsedDate.getTime() / 1000;

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return 0;
    }
}
