/*
 * Decodes the high byte of a two-byte event into four on/off flags and an operating-mode label.
 * The low byte is kept and parcelled but not decoded here. Bit indices 0 to 3 of the high byte
 * give the compressor, heater, fan and light flags, and its upper four bits choose the mode label.
 * The Parcel form stores the decoded values and both raw bytes.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class StatusBitModelSollatek implements Parcelable {
    public static final Parcelable.Creator<StatusBitModelSollatek> CREATOR = new Parcelable.Creator<StatusBitModelSollatek>() {
        @Override
        public StatusBitModelSollatek createFromParcel(Parcel source) {
            return new StatusBitModelSollatek(source);
        }

        @Override
        public StatusBitModelSollatek[] newArray(int size) {
            return new StatusBitModelSollatek[size];
        }
    };
    private String stateOfOperation;
    private boolean compressorStatus;
    private boolean heaterStatus;
    private boolean fanStatus;
    private boolean lightStatus;
    /**
     * Source of every decoded field.
     */
    private byte eventMSBByte;
    /**
     * Stored and parcelled only; nothing in this class reads it for decoding.
     */
    private byte eventLSBByte;

    /**
     * Both bytes must be stored before decoding, because setStatusBitModel reads the field and not
     * a parameter.
     */
    public StatusBitModelSollatek(byte eventMSBByte, byte eventLSBByte) {
        this.eventMSBByte = eventMSBByte;
        this.eventLSBByte = eventLSBByte;
       setStatusBitModel();
    }

    private void setStatusBitModel() {
        compressorStatus = Utils.IsBitSet(eventMSBByte, 0);
        setCompressorStatus(compressorStatus);
        heaterStatus = Utils.IsBitSet(eventMSBByte, 1);
        setHeaterStatus(heaterStatus);

        fanStatus = Utils.IsBitSet(eventMSBByte, 2);
        setFanStatus(fanStatus);

        lightStatus = Utils.IsBitSet(eventMSBByte, 3);
        setLightStatus(lightStatus);

        // Masking before the shift drops the sign extension of the promoted byte: (byte) 0xD0
        // becomes int -48, then 0xD0 after the mask, then 13, which gives "Door Open Mode". The
        // result is always 0 to 15.
        int operationState= (eventMSBByte & 0xF0) >> 4;
        setStateOperation(operationState);
    }

    private void setStateOperation(int operationMode) {
        // Only 0, 1, 2, 3, 8, 9 and 13 have labels; every other value from 0 to 15 becomes "Not
        // Defined".
        stateOfOperation = "";
        switch (operationMode) {
            case 0:
                stateOfOperation = "Off Mode";
                break;
            case 1:
                stateOfOperation = "On Mode";
                break;
            case 2:
                stateOfOperation = "Wait Mode";
                break;
            case 3:
                stateOfOperation = "Defrost Mode";
                break;
            case 8:
                stateOfOperation = "Probe1 Faulty";
                break;
            case 9:
                stateOfOperation = "Probe2 Faulty";
                break;
            case 13:
                stateOfOperation = "Door Open Mode";
                break;
            default:
                stateOfOperation = "Not Defined";
                break;
        }
        setStateOfOperation(stateOfOperation);
    }

    /**
     * Leaves the label null, the flags false and both bytes zero.
     */
    public StatusBitModelSollatek() {
    }

    public String getStateOfOperation() {
        return stateOfOperation;
    }

    public void setStateOfOperation(String stateOfOperation) {
        this.stateOfOperation = stateOfOperation;
    }

    public boolean isLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(boolean lightStatus) {
        this.lightStatus = lightStatus;
    }

    public boolean isCompressorStatus() {
        return compressorStatus;
    }

    public void setCompressorStatus(boolean compressorStatus) {
        this.compressorStatus = compressorStatus;
    }

    public boolean isHeaterStatus() {
        return heaterStatus;
    }

    public void setHeaterStatus(boolean heaterStatus) {
        this.heaterStatus = heaterStatus;
    }

    public boolean isFanStatus() {
        return fanStatus;
    }

    public void setFanStatus(boolean fanStatus) {
        this.fanStatus = fanStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the label, the four flags as 1 or 0, then the low byte before the high byte; the
        // Parcel constructor reads in the same order.
        dest.writeString(this.stateOfOperation);
        dest.writeByte(this.compressorStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.heaterStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fanStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.lightStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.eventLSBByte);
        dest.writeByte(this.eventMSBByte);
    }

    /**
     * Restores the stored values without decoding again, so a label set through a setter survives
     * the round trip.
     */
    public StatusBitModelSollatek(Parcel in) {
        this.stateOfOperation = in.readString();
        this.compressorStatus = in.readByte() != 0;
        this.heaterStatus = in.readByte() != 0;
        this.fanStatus = in.readByte() != 0;
        this.lightStatus = in.readByte() != 0;
        this.eventLSBByte = in.readByte();
        this.eventMSBByte = in.readByte();
    }
}
