/*
 * Unpacks four door-opening counters from a response byte array and carries them across Android
 * Parcels. The constructor passes the array to parseDoorCountHex. That method reverses the first
 * six bytes, turns them into a binary string with Utils.toBinary, cuts the string into fixed
 * character ranges and parses each range as a base-2 integer. The Parcel path then moves the four
 * resulting ints in one fixed order.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class DoorCountModel implements Parcelable {
    private int todayCount;
    private int lastWeekCount;
    private int weekCount;
    private int monthCount;

    public DoorCountModel(byte[] response) {
        parseDoorCountHex(response);
    }
    /**
     * Needs at least six bytes: a shorter array throws ArrayIndexOutOfBoundsException while data
     * is built, and any bytes after index 5 are ignored.
     */
    private void parseDoorCountHex(byte[] response) {
        // the first six bytes are reversed and split into month, last week, week and today bit fields
        byte[] data = new byte[]{response[5], response[4], response[3], response[2], response[1], response[0]};
        String bitString = Utils.toBinary(data);

        // The month range is 15 characters and the last-week and week ranges are 12 each. A
        // 15-character range parses to at most 32767 and a 12-character one to at most 4095. For
        // example, a week range of 000000001010 parses to 10.
        String strMonthCount = bitString.substring(0, 15);
        String strLastWeekCount = bitString.substring(15, 27);
        String strWeekCount = bitString.substring(27, 39);
        // The today range has no fixed end, so its width is whatever is left after character 39 of
        // the string toBinary returns.
        String strTodayCount = bitString.substring(39, bitString.length());

        setTodayCount(Integer.parseInt(strTodayCount, 2));
        setWeekCount(Integer.parseInt(strWeekCount, 2));
        setLastWeekCount(Integer.parseInt(strLastWeekCount, 2));
        setMonthCount(Integer.parseInt(strMonthCount, 2));
    }

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public int getLastWeekCount() {
        return lastWeekCount;
    }

    public void setLastWeekCount(int lastWeekCount) {
        this.lastWeekCount = lastWeekCount;
    }

    public int getWeekCount() {
        return weekCount;
    }

    public void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    /**
     * Reads four ints in the order today, last week, week, month, which is the same order
     * writeToParcel uses.
     */
    protected DoorCountModel(Parcel in) {
        todayCount = in.readInt();
        lastWeekCount = in.readInt();
        weekCount = in.readInt();
        monthCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, or counts land in the wrong fields after
        // unparcelling.
        dest.writeInt(todayCount);
        dest.writeInt(lastWeekCount);
        dest.writeInt(weekCount);
        dest.writeInt(monthCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoorCountModel> CREATOR = new Creator<DoorCountModel>() {
        @Override
        public DoorCountModel createFromParcel(Parcel in) {
            return new DoorCountModel(in);
        }

        @Override
        public DoorCountModel[] newArray(int size) {
            return new DoorCountModel[size];
        }
    };

    @Override
    public String toString() {
        return "DoorCountModel{" +
                "todayCount=" + todayCount +
                ", lastWeekCount=" + lastWeekCount +
                ", weekCount=" + weekCount +
                ", monthCount=" + monthCount +
                '}';
    }
}
