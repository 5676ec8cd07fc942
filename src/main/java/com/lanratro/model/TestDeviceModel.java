/*
 * Holds the outcome of one device test: four pass flags unpacked from an event byte, a device type
 * byte, and a serial number built from three result values. The three-argument constructor does
 * the decoding. The model then moves between Android components through Parcel, where
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class TestDeviceModel implements Parcelable{
    private String cmdSerialNo;
    private boolean isRSSITestPastBit;
    private boolean isConnectionTestPassBit;
    private boolean isTemperatureTestPassBit;
    private boolean isDoorStatusPassBit;
    /**
     * Raw byte the four flags were decoded from; it has no accessor and is set only by the
     * constructors, yet it is still written to and read from the Parcel.
     */
    private byte eventByte = 0;

    private byte testDeviceType;

    public String getCmdSerialNo() {
        return cmdSerialNo;
    }

    public void setCmdSerialNo(String cmdSerialNo) {
        this.cmdSerialNo = cmdSerialNo;
    }

    public boolean isRSSITestPastBit() {
        return isRSSITestPastBit;
    }

    public void setRSSITestPastBit(boolean RSSITestPastBit) {
        isRSSITestPastBit = RSSITestPastBit;
    }

    public boolean isConnectionTestPassBit() {
        return isConnectionTestPassBit;
    }

    public void setConnectionTestPassBit(boolean connectionTestPassBit) {
        isConnectionTestPassBit = connectionTestPassBit;
    }

    public boolean isTemperatureTestPassBit() {
        return isTemperatureTestPassBit;
    }

    public void setTemperatureTestPassBit(boolean temperatureTestPassBit) {
        isTemperatureTestPassBit = temperatureTestPassBit;
    }

    public boolean isDoorStatusPassBit() {
        return isDoorStatusPassBit;
    }

    public void setDoorStatusPassBit(boolean isDoorStatus) {
        this.isDoorStatusPassBit = isDoorStatus;
    }

    public byte getTestDeviceType() {
        return testDeviceType;
    }

    public void setTestDeviceType(byte testDeviceType) {
        this.testDeviceType = testDeviceType;
    }

    /**
     * Leaves every flag false, both bytes 0 and cmdSerialNo null.
     */
    public TestDeviceModel(){
    }

    public TestDeviceModel(byte testDeviceType, byte eventByte, int[] testResultArray) {
        this.eventByte = eventByte;
        this.testDeviceType = testDeviceType;
        // Each flag comes from its own bit of eventByte, positions 0 to 3; the higher bits are
        // kept only in eventByte itself.
        this.isRSSITestPastBit = Utils.IsBitSet(eventByte, 0);  //first bit of eventByte
        setRSSITestPastBit(this.isRSSITestPastBit);
        this.isConnectionTestPassBit = Utils.IsBitSet(eventByte, 1);   //Second bit of eventByte
        setConnectionTestPassBit(this.isConnectionTestPassBit);
        this.isTemperatureTestPassBit  = Utils.IsBitSet(eventByte,2);    //Third bit of eventByte
        setTemperatureTestPassBit(this.isTemperatureTestPassBit);
        this.isDoorStatusPassBit = Utils.IsBitSet(eventByte, 3);      // Fourth bit of eventByte
        setDoorStatusPassBit(this.isDoorStatusPassBit);
        // Packs the first three array entries with [2] in bits 16-23, [1] in 8-15 and [0] in 0-7,
        // so {0x01, 0x02, 0x03} gives 0x030201, stored as "197121". Entries are expected in
        // 0..255, since a larger value overlaps its neighbour through the OR; an array with fewer
        // than three entries throws ArrayIndexOutOfBoundsException.
        this.cmdSerialNo = String.valueOf((testResultArray[2] << 8 | testResultArray[1]) << 8 | testResultArray[0]);
        setCmdSerialNo(this.cmdSerialNo);
    }


    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every field. cmdSerialNo is read last.
     */
    public TestDeviceModel(Parcel in) {
        isRSSITestPastBit = in.readByte() != 0x00;
        isConnectionTestPassBit = in.readByte() != 0x00;
        isTemperatureTestPassBit = in.readByte() != 0x00;
        isDoorStatusPassBit = in.readByte() != 0x00;
        eventByte = in.readByte();
        testDeviceType = in.readByte();
        cmdSerialNo = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<TestDeviceModel> CREATOR = new Creator<TestDeviceModel>() {
        @Override
        public TestDeviceModel createFromParcel(Parcel in) {
            return new TestDeviceModel(in);
        }

        @Override
        public TestDeviceModel[] newArray(int size) {
            return new TestDeviceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0, matching the != 0x00 test on read; after
        // unparcelling, the flags come from these bytes and are not re-derived from eventByte.
        dest.writeByte((byte) (isRSSITestPastBit ? 1 : 0));
        dest.writeByte((byte) (isConnectionTestPassBit ? 1 : 0));
        dest.writeByte((byte) (isTemperatureTestPassBit ? 1 : 0));
        dest.writeByte((byte) (isDoorStatusPassBit ? 1 : 0));
        dest.writeByte(eventByte);
        dest.writeByte(testDeviceType);
        dest.writeString(cmdSerialNo);
    }
}
