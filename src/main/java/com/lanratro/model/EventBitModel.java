/*
 * Decodes one int of event flags into eight booleans and an operation-state label, and carries the
 * decoded result between Android components as a Parcelable. The int constructor runs
 * setEventBitModel, which tests bits 0 through 7, one per flag, and then masks the same int down
 * to its low bits so setStateOperation can map them to a label. Only the decoded fields travel
 * through the parcel; the raw int is not kept, so a rebuilt object cannot be decoded again. The
 * setters are private, so other classes can only read an instance after construction.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class EventBitModel implements Parcelable {

    /**
     * Label chosen from the low three bits; it stays null for the no-argument constructor and is
     * empty when the masked code matches no case.
     */
    private String stateOfOperation;
    private boolean isBuzzer;
    private boolean deicing;
    private boolean fan;
    private boolean lighting;
    private boolean compressor;
    private boolean stateLock;
    private boolean stateBattery;
    private boolean cdFan;



    /**
     * Leaves every flag false and stateOfOperation null, because no bits are decoded on this path.
     */
    public EventBitModel(){
        super();
    }

    public EventBitModel(int iBit)
    {
        super();
        setEventBitModel(iBit);
    }

    /**
     * Bits 0 to 7 map in order to stateLock, stateBattery, cdFan, isBuzzer, deicing, fan, lighting
     * and compressor, so bits 0 to 2 feed both their own flags and the operation code below.
     */
    private void setEventBitModel(int iBit) {

        stateLock = Utils.IsBitSetInt(iBit, 0);
        setStateLock(stateLock);

        stateBattery = Utils.IsBitSetInt(iBit, 1);
        setStateBattery(stateBattery);

        cdFan = Utils.IsBitSetInt(iBit, 2);
        setCdFan(cdFan);

        isBuzzer = Utils.IsBitSetInt(iBit, 3);
        setBuzzer(isBuzzer);

        deicing = Utils.IsBitSetInt(iBit, 4);
        setDeicing(deicing);

        fan = Utils.IsBitSetInt(iBit, 5);
        setFan(fan);

        lighting = Utils.IsBitSetInt(iBit, 6);
        setLighting(lighting);

        compressor = Utils.IsBitSetInt(iBit, 7);
        setCompressor(compressor);


        // Clears bits 3 through 15, which leaves bits 0 to 2 and anything above bit 15. For
        // example, 37 (bits 0, 2 and 5) keeps 5, which gives "Alarm", while stateLock, cdFan and
        // fan are also true. A negative int, or one with bit 16 set, keeps its high bits and
        // matches no case.
        int returnCode = iBit & ~8 & ~16 & ~32 & ~64 & ~128 & ~256 & ~512 & ~1024 & ~2048 & ~4096 & ~8192 & ~16384 & ~32768;
        setStateOperation(returnCode);
    }

    // 1- 001,  2- 010, 3- 011, 4- 100, 5- 101, 6-110, 7-111
    private void setStateOperation(int iBitCode) {

        // Reset first so that a code outside 0 to 7 ends as an empty string.
        stateOfOperation = "";

        switch (iBitCode)
        {
            case 0:
                stateOfOperation = "Normal State";
                break;
            case 1:
                stateOfOperation = "IS1";
                break;
            case 2:
                stateOfOperation = "IS2";
                break;
            // Codes 3, 4 and 7 all get the same label, so callers cannot tell them apart from the
            // string alone.
            case 3:
                stateOfOperation = "Not Defined";
                break;
            case 4:
                stateOfOperation = "Not Defined";
                break;
            case 5:
                stateOfOperation = "Alarm";
                break;
            case 6:
                stateOfOperation = "Night";
                break;
            case 7:
                stateOfOperation = "Not Defined";
                break;
        }

        setStateOfOperation(stateOfOperation);
    }

    public boolean isLighting() {
        return lighting;
    }

    private void setLighting(boolean lighting) {
        this.lighting = lighting;
    }

    public String getStateOfOperation() {
        return stateOfOperation;
    }

    private void setStateOfOperation(String stateOfOperation) {
        this.stateOfOperation = stateOfOperation;
    }

    public boolean isBuzzer() {
        return isBuzzer;
    }

    private void setBuzzer(boolean buzzer) {
        isBuzzer = buzzer;
    }

    public boolean isDeicing() {
        return deicing;
    }

    private void setDeicing(boolean deicing) {
        this.deicing = deicing;
    }

    public boolean isFan() {
        return fan;
    }

    private void setFan(boolean fan) {
        this.fan = fan;
    }

    public boolean isCompressor() {
        return compressor;
    }

    private void setCompressor(boolean compressor) {
        this.compressor = compressor;
    }

    public boolean isStateLock() {
        return stateLock;
    }

    private void setStateLock(boolean stateLock) {
        this.stateLock = stateLock;
    }

    public boolean isStateBattery() {
        return stateBattery;
    }

    private void setStateBattery(boolean stateBattery) {
        this.stateBattery = stateBattery;
    }

    public boolean isCdFan() {
        return cdFan;
    }

    private void setCdFan(boolean cdFan) {
        this.cdFan = cdFan;
    }


    @Override
    public String toString() {
        return "EventBitModel{" +
                "stateOfOperation='" + stateOfOperation + '\'' +
                ", isBuzzer=" + isBuzzer +
                ", deicing=" + deicing +
                ", fan=" + fan +
                ", lighting=" + lighting +
                ", compressor=" + compressor +
                ", stateLock=" + stateLock +
                ", stateBattery=" + stateBattery +
                ", cdFan=" + cdFan +
                '}';
    }

    /**********************************************************************************************
     *
     * PARCELABLE INTERFACE IMPLEMENTATION
     *
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the label first and then one byte per flag; the Parcel constructor must read them
     * back in exactly this order, or each value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stateOfOperation);
        dest.writeByte(this.isBuzzer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deicing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fan ? (byte) 1 : (byte) 0);
        dest.writeByte(this.lighting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.compressor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stateLock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stateBattery ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cdFan ? (byte) 1 : (byte) 0);
    }

    /**
     * Restores fields straight from the parcel without decoding any bits, so the label is whatever
     * was written, including null from a no-argument instance.
     */
    public EventBitModel(Parcel in) {
        this.stateOfOperation = in.readString();
        this.isBuzzer = in.readByte() != 0;
        this.deicing = in.readByte() != 0;
        this.fan = in.readByte() != 0;
        this.lighting = in.readByte() != 0;
        this.compressor = in.readByte() != 0;
        this.stateLock = in.readByte() != 0;
        this.stateBattery = in.readByte() != 0;
        this.cdFan = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<EventBitModel> CREATOR = new Creator<EventBitModel>() {
        @Override
        public EventBitModel createFromParcel(Parcel source) {
            return new EventBitModel(source);
        }

        @Override
        public EventBitModel[] newArray(int size) {
            return new EventBitModel[size];
        }
    };
}
