/*
 * Decodes a two-byte alarm code into nine flags and a set-bit count, and carries them between
 * Android components as a Parcelable. The byte constructor hands both bytes to setAlarmByte, which
 * reads bits 0 to 7 of the lower byte and bit 0 of the upper byte, then sums Utils.countBits over
 * both bytes. The Parcel constructor and writeToParcel save and restore the decoded values
 * directly, in one shared order. Each public setter changes only its own field and leaves
 * alarmCount as it was.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class GBRAlarmBitModel implements Parcelable {

    private static final String TAG = "GBRAlarmBitModel";
    /**
     * Door status sits at bit 2 of the lower byte even though it is declared last here.
     */
    boolean isProb1Faulty,isProb2Faulty, isLowVoltage, isHighVoltage, isCompressorRunning,isTempBelowZero ,isTempAboveTen, isEcoModeOn , isDoorStatus ;
    int alarmCount;

    /**
     * Constructor of GBR Alarm Model
     *
     * @param lowerByteAlarmBit lower byte of alarm bit
     * @param upperByteAlarmBit upper byte of alaramBit
     */
    public GBRAlarmBitModel(byte lowerByteAlarmBit, byte upperByteAlarmBit) {
        super();
        setAlarmByte(lowerByteAlarmBit,upperByteAlarmBit);
    }

    /**
     * Set alarm body for individual operation
     *
     * @param lowerByte lower byte of the 16 bit alarm code
     * @param upperByte upper byte of the 16 bit alarm code
     */
    private void setAlarmByte(byte lowerByte, byte upperByte) {


        /* lower byte of alarm code*/
        isProb1Faulty = Utils.IsBitSet(lowerByte,0);
        // Lower byte mapping in bit order: probe 1, probe 2, door, low voltage, high voltage,
        // compressor running, below zero, above ten. For example, a lower byte of 0x21 sets only
        // isProb1Faulty and isCompressorRunning.
        setProb1Faulty(isProb1Faulty);

        isProb2Faulty = Utils.IsBitSet(lowerByte,1);
        setProb2Faulty(isProb2Faulty);

        isDoorStatus = Utils.IsBitSet(lowerByte,2);
        setDoorStatus(isDoorStatus);

        isLowVoltage = Utils.IsBitSet(lowerByte,3);
        setLowVoltage(isLowVoltage);

        isHighVoltage = Utils.IsBitSet(lowerByte,4);
        setHighVoltage(isHighVoltage);

        isCompressorRunning = Utils.IsBitSet(lowerByte,5);
        setCompressorRunning(isCompressorRunning);

        isTempBelowZero = Utils.IsBitSet(lowerByte,6);
        setTempBelowZero(isTempBelowZero);

        isTempAboveTen = Utils.IsBitSet(lowerByte,7);
        setTempAboveTen(isTempAboveTen);

        /* upper byte of alarm code*/
        isEcoModeOn = Utils.IsBitSet(upperByte,0);
        // Eco mode is the only flag read from the upper byte: bit 8 of the code is bit 0 of this byte.
        setEcoModeOn(isEcoModeOn);

        // Sums Utils.countBits over both whole bytes, so the total also covers the
        // compressor-running bit and upper-byte bits 1 to 7, which no flag reads.
        alarmCount = (Utils.countBits(lowerByte) + Utils.countBits(upperByte));
        setAlarmCount(alarmCount);

    }

    /**
     * Constructor of GBR Alarm Model
     *
     * @param in parcel
     */
    protected GBRAlarmBitModel(Parcel in) {
        // Reads in the same order writeToParcel writes: the eight flags in field order, door
        // status ninth, then the count.
        isProb1Faulty = in.readByte() != 0;
        isProb2Faulty = in.readByte() != 0;
        isLowVoltage = in.readByte() != 0;
        isHighVoltage = in.readByte() != 0;
        isCompressorRunning = in.readByte() != 0;
        isTempBelowZero = in.readByte() != 0;
        isTempAboveTen = in.readByte() != 0;
        isEcoModeOn = in.readByte() != 0;
        isDoorStatus = in.readByte() != 0;
        alarmCount = in.readInt();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<GBRAlarmBitModel> CREATOR = new Creator<GBRAlarmBitModel>() {
        @Override
        public GBRAlarmBitModel createFromParcel(Parcel in) {
            return new GBRAlarmBitModel(in);
        }

        @Override
        public GBRAlarmBitModel[] newArray(int size) {
            return new GBRAlarmBitModel[size];
        }
    };

    public int getAlarmCount() {
        return alarmCount;
    }

    /**
     * Sets the count directly without looking at the flags, so the two can drift apart if either
     * is changed alone.
     */
    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public boolean isDoorStatus() {
        return isDoorStatus;
    }

    public void setDoorStatus(boolean doorStatus) {
        isDoorStatus = doorStatus;
    }

    public boolean isProb1Faulty() {
        return isProb1Faulty;
    }

    public void setProb1Faulty(boolean prob1Faulty) {
        isProb1Faulty = prob1Faulty;
    }

    public boolean isProb2Faulty() {
        return isProb2Faulty;
    }

    public void setProb2Faulty(boolean prob2Faulty) {
        isProb2Faulty = prob2Faulty;
    }

    public boolean isLowVoltage() {
        return isLowVoltage;
    }

    public void setLowVoltage(boolean lowVoltage) {
        isLowVoltage = lowVoltage;
    }

    public boolean isHighVoltage() {
        return isHighVoltage;
    }

    public void setHighVoltage(boolean highVoltage) {
        isHighVoltage = highVoltage;
    }

    public boolean isCompressorRunning() {
        return isCompressorRunning;
    }

    public void setCompressorRunning(boolean compressorRunning) {
        isCompressorRunning = compressorRunning;
    }

    public boolean isTempBelowZero() {
        return isTempBelowZero;
    }

    public void setTempBelowZero(boolean tempBelowZero) {
        isTempBelowZero = tempBelowZero;
    }

    public boolean isTempAboveTen() {
        return isTempAboveTen;
    }

    public void setTempAboveTen(boolean tempAboveTen) {
        isTempAboveTen = tempAboveTen;
    }

    public boolean isEcoModeOn() {
        return isEcoModeOn;
    }

    public void setEcoModeOn(boolean ecoModeOn) {
        isEcoModeOn = ecoModeOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Door status goes ninth here, not third as in the bit layout; any change to this order must
     * also be made in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isProb1Faulty ? 1 : 0));
        dest.writeByte((byte) (isProb2Faulty ? 1 : 0));
        dest.writeByte((byte) (isLowVoltage ? 1 : 0));
        dest.writeByte((byte) (isHighVoltage ? 1 : 0));
        dest.writeByte((byte) (isCompressorRunning ? 1 : 0));
        dest.writeByte((byte) (isTempBelowZero ? 1 : 0));
        dest.writeByte((byte) (isTempAboveTen ? 1 : 0));
        dest.writeByte((byte) (isEcoModeOn ? 1 : 0));
        dest.writeByte((byte) (isDoorStatus ? 1 : 0));
        dest.writeInt(alarmCount);
    }
}
