/*
 * Decodes one status byte into device flags, with the decoding chosen by a device type, and
 * carries the result across Android Parcels. The constructor stores the byte and the type, then
 * calls setBitFieldParameter, which reads bits through Utils.IsBitSet. For type 4 it fills only
 * the power flag. For every other type it fills eight flags, two of which, celsius and doorStatus,
 * are stored as the negation of their bits. writeToParcel and the Parcel constructor carry the raw
 * byte and then eight flag bytes in one shared order.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.bugfender.MyBugfender;

import com.lanratro.common.Utils;

public class BitFieldModel implements Parcelable {
    private static final String TAG = "BitFieldModel";

    private byte bitField;
    /**
     * These fields have no access modifier, so other code in com.lanratro.model can read and write
     * them without going through the accessors.
     */
    boolean celsius;
    boolean healthEventAvailable;
    boolean motionEventAvailable;
    boolean standByControlStatus;
    boolean deviceMoving;
    boolean doorStatus;
    boolean powerStatus;
    boolean communicationStatus;
    /**
     * Selects the decoding branch; only the value 4 is handled differently.
     */
    int deviceType;


    public BitFieldModel(byte bitField, int deviceType) {
        this.bitField = bitField;
        this.deviceType = deviceType;
        setBitFieldParameter();
    }

    private void setBitFieldParameter(){
        // device type 4 only reports the power status bit
        if (deviceType == 4) {
            // In this branch every other flag keeps Java's default false. A type-4 device
            // therefore reports celsius and doorStatus as false, even though the other branch
            // would derive them from cleared bits.
            powerStatus = Utils.IsBitSet(bitField, 1);
            // Records the decoded power status through MyBugfender under this class's TAG.
            MyBugfender.Log.d(TAG, "PowerStatus => " + powerStatus);
            setPowerStatus(powerStatus);
        } else {
            healthEventAvailable = Utils.IsBitSet(bitField, 0);
            powerStatus = Utils.IsBitSet(bitField, 1);
            communicationStatus = Utils.IsBitSet(bitField, 2);
            // Bit index 2 feeds both communicationStatus and motionEventAvailable, so after
            // decoding the two always hold the same value.
            motionEventAvailable = Utils.IsBitSet(bitField, 2);
            // celsius is true when bit index 3 is clear and false when it is set. doorStatus works
            // the same way as the negation of bit index 4.
            celsius = !Utils.IsBitSet(bitField, 3);
            doorStatus = !Utils.IsBitSet(bitField, 4);
            standByControlStatus = Utils.IsBitSet(bitField, 5);
            deviceMoving = Utils.IsBitSet(bitField, 6);

            setPowerStatus(powerStatus);
            setCommunicationStatus(communicationStatus);
            setHealthEventAvailable(healthEventAvailable);
            setMotionEventAvailable(motionEventAvailable);
            setCelsius(celsius);
            setStandByControlStatus(standByControlStatus);
            setDeviceMoving(deviceMoving);
        }
    }

    public boolean isCommunicationStatus() {
        return communicationStatus;
    }

    public void setCommunicationStatus(boolean communicationStatus) {
        this.communicationStatus = communicationStatus;
    }

    public boolean isPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(boolean powerStatus) {
        this.powerStatus = powerStatus;
    }

    public boolean isHealthEventAvailable() {
        return healthEventAvailable;
    }

    public void setHealthEventAvailable(boolean healthEventAvailable) {
        this.healthEventAvailable = healthEventAvailable;
    }

    public boolean isMotionEventAvailable() {
        return motionEventAvailable;
    }

    public void setMotionEventAvailable(boolean motionEventAvailable) {
        this.motionEventAvailable = motionEventAvailable;
    }

    public boolean isStandByControlStatus() {
        return standByControlStatus;
    }

    public void setStandByControlStatus(boolean standByControlStatus) {
        this.standByControlStatus = standByControlStatus;
    }

    public boolean isDeviceMoving() {
        return deviceMoving;
    }

    public void setDeviceMoving(boolean deviceMoving) {
        this.deviceMoving = deviceMoving;
    }

    public boolean isCelsius() {
        return celsius;
    }

    public void setCelsius(boolean celsius) {
        this.celsius = celsius;
    }

    /**
     * Returns the negated bit, so true here means bit index 4 was clear in the decoded byte.
     */
    public boolean getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(boolean doorStatus) {
        this.doorStatus = doorStatus;
    }


    /**
     * Reads the raw byte and then eight flag bytes in the order writeToParcel writes them, and any
     * nonzero byte becomes true. Flags are restored directly, not decoded again from bitField.
     */
    protected BitFieldModel(Parcel in) {
        bitField = in.readByte();
        celsius = in.readByte() != 0;
        healthEventAvailable = in.readByte() != 0;
        motionEventAvailable = in.readByte() != 0;
        standByControlStatus = in.readByte() != 0;
        deviceMoving = in.readByte() != 0;
        doorStatus = in.readByte() != 0;
        powerStatus = in.readByte() != 0;
        communicationStatus = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel. newArray only allocates
     * an array whose slots are null.
     */
    public static final Creator<BitFieldModel> CREATOR = new Creator<BitFieldModel>() {
        @Override
        public BitFieldModel createFromParcel(Parcel in) {
            return new BitFieldModel(in);
        }

        @Override
        public BitFieldModel[] newArray(int size) {
            return new BitFieldModel[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw byte first, then one 0-or-1 byte per flag. Changing this order without
        // changing the Parcel constructor shifts every later flag.
        dest.writeByte(bitField);
        dest.writeByte((byte) (celsius ? 1 : 0));
        dest.writeByte((byte) (healthEventAvailable ? 1 : 0));
        dest.writeByte((byte) (motionEventAvailable ? 1 : 0));
        dest.writeByte((byte) (standByControlStatus ? 1 : 0));
        dest.writeByte((byte) (deviceMoving ? 1 : 0));
        dest.writeByte((byte) (doorStatus ? 1 : 0));
        dest.writeByte((byte) (powerStatus ? 1 : 0));
        dest.writeByte((byte) (communicationStatus ? 1 : 0));
    }

    @Override
    public String toString() {
        // The byte is concatenated as a signed decimal, so a raw value of 0xFF appears as
        // bitField=-1.
        return "BitFieldModel{" +
                "bitField=" + bitField +
                ", celsius=" + celsius +
                ", healthEventAvailable=" + healthEventAvailable +
                ", motionEventAvailable=" + motionEventAvailable +
                ", standByControlStatus=" + standByControlStatus +
                ", deviceMoving=" + deviceMoving +
                ", doorStatus=" + doorStatus +
                ", powerStatus=" + powerStatus +
                ", communicationStatus=" + communicationStatus +
                ", deviceType=" + deviceType +
                '}';
    }
}
