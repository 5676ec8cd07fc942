/*
 * Turns two raw alarm bytes into sixteen named flags and carries those flags across Android
 * Parcels. The byte constructor passes both bytes to setAlarmStatus. That method tests bit indices
 * 0 to 7 of each byte with Utils.IsBitSet and stores each result through its setter. The first
 * byte feeds the eight fault and door flags, and the second feeds the voltage, defrost, condenser
 * temperature, power, movement and disable flags. writeToParcel and the Parcel constructor move
 * the same sixteen flags, one byte each, in one shared order, so the two must be edited together.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class AlarmBitModelSollatekFFA implements Parcelable {
    private static final String TAG = "AlarmBitModelSollatekFF";

    /**
     * The sixteen flags hold only decoded results. The source bytes are not kept, so there is no
     * way to rebuild the two bytes from an instance, and a flag changed through its setter no
     * longer matches any received bit.
     */
    private boolean isRegulationFaulty;
    private boolean isDefrostFaulty;
    private boolean isCondenserFaulty;
    private boolean isAmbientFaulty;
    private boolean isDoorOpen;
    private boolean isDoorAlarm;
    private boolean isDoorMalfunction;
    private boolean isRefrigerationFaulty;
    private boolean isVoltageHigh;
    private boolean isVoltageLow;
    private boolean isDefrost;
    private boolean isCondenserTempHigh;
    private boolean isCondenserTempLow;
    private boolean isPowerCut;
    private boolean isMovedOrTilted;
    private boolean isCoolerDisabled;

    /**
     * All decoding happens here once. Reading a new pair of alarm bytes means building a new
     * instance, because setAlarmStatus is private.
     */
    public AlarmBitModelSollatekFFA(byte byte1, byte byte2) {
        setAlarmStatus(byte1, byte2);
    }

    /**
     * Each byte is indexed on its own, so the byte and the bit index together pick the flag. For
     * example, index 5 of byte1 sets isDoorAlarm, while index 5 of byte2 sets isPowerCut.
     */
    private void setAlarmStatus(byte byte1, byte byte2){
        setRegulationFaulty(Utils.IsBitSet(byte1, 0));
        setDefrostFaulty(Utils.IsBitSet(byte1, 1));
        setCondenserFaulty(Utils.IsBitSet(byte1,2));
        setAmbientFaulty(Utils.IsBitSet(byte1,3));
        setDoorOpen(Utils.IsBitSet(byte1,4));
        setDoorAlarm(Utils.IsBitSet(byte1,5));
        setDoorMalfunction(Utils.IsBitSet(byte1,6));
        setRefrigerationFaulty(Utils.IsBitSet(byte1,7));

        // The second byte starts again at index 0; its positions do not continue the first byte's
        // numbering.
        setVoltageHigh(Utils.IsBitSet(byte2, 0));
        setVoltageLow(Utils.IsBitSet(byte2, 1));
        setDefrost(Utils.IsBitSet(byte2,2));
        setCondenserTempHigh(Utils.IsBitSet(byte2,3));
        setCondenserTempLow(Utils.IsBitSet(byte2,4));
        setPowerCut(Utils.IsBitSet(byte2,5));
        setMovedOrTilted(Utils.IsBitSet(byte2,6));
        setCoolerDisabled(Utils.IsBitSet(byte2,7));
    }

    public boolean isRegulationFaulty() {
        return isRegulationFaulty;
    }

    /**
     * Each setter only overwrites its stored flag and touches nothing else, so flags can be
     * changed independently after decoding.
     */
    public void setRegulationFaulty(boolean regulationFaulty) {
        isRegulationFaulty = regulationFaulty;
    }

    public boolean isDefrostFaulty() {
        return isDefrostFaulty;
    }

    public void setDefrostFaulty(boolean defrostFaulty) {
        isDefrostFaulty = defrostFaulty;
    }

    public boolean isCondenserFaulty() {
        return isCondenserFaulty;
    }

    public void setCondenserFaulty(boolean condenserFaulty) {
        isCondenserFaulty = condenserFaulty;
    }

    public boolean isAmbientFaulty() {
        return isAmbientFaulty;
    }

    public void setAmbientFaulty(boolean ambientFaulty) {
        isAmbientFaulty = ambientFaulty;
    }

    public boolean isDoorOpen() {
        return isDoorOpen;
    }

    public void setDoorOpen(boolean doorOpen) {
        isDoorOpen = doorOpen;
    }

    public boolean isDoorAlarm() {
        return isDoorAlarm;
    }

    public void setDoorAlarm(boolean doorAlarm) {
        isDoorAlarm = doorAlarm;
    }

    public boolean isDoorMalfunction() {
        return isDoorMalfunction;
    }

    public void setDoorMalfunction(boolean doorMalfunction) {
        isDoorMalfunction = doorMalfunction;
    }

    public boolean isRefrigerationFaulty() {
        return isRefrigerationFaulty;
    }

    public void setRefrigerationFaulty(boolean refrigerationFaulty) {
        isRefrigerationFaulty = refrigerationFaulty;
    }

    public boolean isVoltageHigh() {
        return isVoltageHigh;
    }

    public void setVoltageHigh(boolean voltageHigh) {
        isVoltageHigh = voltageHigh;
    }

    public boolean isVoltageLow() {
        return isVoltageLow;
    }

    public void setVoltageLow(boolean voltageLow) {
        isVoltageLow = voltageLow;
    }

    public boolean isDefrost() {
        return isDefrost;
    }

    public void setDefrost(boolean defrost) {
        isDefrost = defrost;
    }

    public boolean isCondenserTempHigh() {
        return isCondenserTempHigh;
    }

    public void setCondenserTempHigh(boolean condenserTempHigh) {
        isCondenserTempHigh = condenserTempHigh;
    }

    public boolean isCondenserTempLow() {
        return isCondenserTempLow;
    }

    public void setCondenserTempLow(boolean condenserTempLow) {
        isCondenserTempLow = condenserTempLow;
    }

    public boolean isPowerCut() {
        return isPowerCut;
    }

    public void setPowerCut(boolean powerCut) {
        isPowerCut = powerCut;
    }

    public boolean isMovedOrTilted() {
        return isMovedOrTilted;
    }

    public void setMovedOrTilted(boolean movedOrTilted) {
        isMovedOrTilted = movedOrTilted;
    }

    public boolean isCoolerDisabled() {
        return isCoolerDisabled;
    }

    public void setCoolerDisabled(boolean coolerDisabled) {
        isCoolerDisabled = coolerDisabled;
    }

    /**
     * Reads sixteen bytes in exactly the order writeToParcel writes them, and any nonzero byte
     * becomes true. Fields are assigned directly, not through the setters. Adding or moving a
     * field on only one side shifts every later flag.
     */
    protected AlarmBitModelSollatekFFA(Parcel in) {
        isRegulationFaulty = in.readByte() != 0;
        isDefrostFaulty = in.readByte() != 0;
        isCondenserFaulty = in.readByte() != 0;
        isAmbientFaulty = in.readByte() != 0;
        isDoorOpen = in.readByte() != 0;
        isDoorAlarm = in.readByte() != 0;
        isDoorMalfunction = in.readByte() != 0;
        isRefrigerationFaulty = in.readByte() != 0;
        isVoltageHigh = in.readByte() != 0;
        isVoltageLow = in.readByte() != 0;
        isDefrost = in.readByte() != 0;
        isCondenserTempHigh = in.readByte() != 0;
        isCondenserTempLow = in.readByte() != 0;
        isPowerCut = in.readByte() != 0;
        isMovedOrTilted = in.readByte() != 0;
        isCoolerDisabled = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor.
     * newArray only allocates an array whose slots are null.
     */
    public static final Creator<AlarmBitModelSollatekFFA> CREATOR = new Creator<AlarmBitModelSollatekFFA>() {
        @Override
        public AlarmBitModelSollatekFFA createFromParcel(Parcel in) {
            return new AlarmBitModelSollatekFFA(in);
        }

        @Override
        public AlarmBitModelSollatekFFA[] newArray(int size) {
            return new AlarmBitModelSollatekFFA[size];
        }
    };

    /**
     * Leaves all sixteen flags at Java's boolean default of false until setters are called.
     */
    public AlarmBitModelSollatekFFA() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because only plain bytes are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte, 1 for true and 0 for false, giving sixteen bytes per
        // instance in the same order the Parcel constructor reads.
        dest.writeByte((byte) (isRegulationFaulty ? 1 : 0));
        dest.writeByte((byte) (isDefrostFaulty ? 1 : 0));
        dest.writeByte((byte) (isCondenserFaulty ? 1 : 0));
        dest.writeByte((byte) (isAmbientFaulty ? 1 : 0));
        dest.writeByte((byte) (isDoorOpen ? 1 : 0));
        dest.writeByte((byte) (isDoorAlarm ? 1 : 0));
        dest.writeByte((byte) (isDoorMalfunction ? 1 : 0));
        dest.writeByte((byte) (isRefrigerationFaulty ? 1 : 0));
        dest.writeByte((byte) (isVoltageHigh ? 1 : 0));
        dest.writeByte((byte) (isVoltageLow ? 1 : 0));
        dest.writeByte((byte) (isDefrost ? 1 : 0));
        dest.writeByte((byte) (isCondenserTempHigh ? 1 : 0));
        dest.writeByte((byte) (isCondenserTempLow ? 1 : 0));
        dest.writeByte((byte) (isPowerCut ? 1 : 0));
        dest.writeByte((byte) (isMovedOrTilted ? 1 : 0));
        dest.writeByte((byte) (isCoolerDisabled ? 1 : 0));
    }
}
