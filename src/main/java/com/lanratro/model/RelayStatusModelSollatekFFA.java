/*
 * Turns one relay byte into five on/off flags, one each for compressor, evaporator, condenser,
 * lights and heater. The byte constructor tests bit indices 0 to 4 through Utils.IsBitSet and
 * ignores indices 5 to 7. Flags go into a Parcel as one byte each and come back in the same order.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

public class RelayStatusModelSollatekFFA implements Parcelable {

    /**
     * Restores the five flags through the Parcel constructor.
     */
    public static final Creator<RelayStatusModelSollatekFFA> CREATOR = new Creator<RelayStatusModelSollatekFFA>() {
        @Override
        public RelayStatusModelSollatekFFA createFromParcel(Parcel in) {
            return new RelayStatusModelSollatekFFA(in);
        }

        @Override
        public RelayStatusModelSollatekFFA[] newArray(int size) {
            return new RelayStatusModelSollatekFFA[size];
        }
    };
    private boolean isCompressorIsOn;
    private boolean isEvaporatorIsOn;
    private boolean isCondenserIsOn;
    private boolean isLightsIsOn;
    private boolean isHeaterIsOn;

    /**
     * All flags start false.
     */
    public RelayStatusModelSollatekFFA() {

    }

    public RelayStatusModelSollatekFFA(byte relayVal) {
        setRelayStatus(relayVal);
    }

    /**
     * Index 0 maps to the compressor, 1 to the evaporator, 2 to the condenser, 3 to the lights and
     * 4 to the heater. Each setter call stores the value that the line before it already assigned.
     */
    private void setRelayStatus(byte relayVal) {
        isCompressorIsOn = Utils.IsBitSet(relayVal, 0);
        setCompresserIsOn(isCompressorIsOn);

        isEvaporatorIsOn = Utils.IsBitSet(relayVal, 1);
        setEvaporatorFanIsOn(isEvaporatorIsOn);

        isCondenserIsOn = Utils.IsBitSet(relayVal, 2);
        setCondenserFanIsOn(isCondenserIsOn);

        isLightsIsOn = Utils.IsBitSet(relayVal, 3);
        setLightIsOn(isLightsIsOn);

        isHeaterIsOn = Utils.IsBitSet(relayVal, 4);
        setHeaterIsOn(isHeaterIsOn);
    }

    protected RelayStatusModelSollatekFFA(Parcel in) {
        // A flag counts as true for any nonzero byte; writeToParcel writes only 1 or 0.
        isCompressorIsOn = in.readByte() != 0;
        isEvaporatorIsOn = in.readByte() != 0;
        isCondenserIsOn = in.readByte() != 0;
        isLightsIsOn = in.readByte() != 0;
        isHeaterIsOn = in.readByte() != 0;
    }

    public boolean isCompresserIsOn() {
        return isCompressorIsOn;
    }

    public void setCompresserIsOn(boolean compresserIsOn) {
        isCompressorIsOn = compresserIsOn;
    }

    public boolean isEvaporatorFanIsOn() {
        return isEvaporatorIsOn;
    }

    public void setEvaporatorFanIsOn(boolean evaporatorFanIsOn) {
        isEvaporatorIsOn = evaporatorFanIsOn;
    }

    public boolean isCondenserFanIsOn() {
        return isCondenserIsOn;
    }

    public void setCondenserFanIsOn(boolean condenserFanIsOn) {
        isCondenserIsOn = condenserFanIsOn;
    }

    public boolean isLightIsOn() {
        return isLightsIsOn;
    }

    public void setLightIsOn(boolean lightIsOn) {
        isLightsIsOn = lightIsOn;
    }

    public boolean isHeaterIsOn() {
        return isHeaterIsOn;
    }

    public void setHeaterIsOn(boolean heaterIsOn) {
        isHeaterIsOn = heaterIsOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: compressor, evaporator, condenser,
        // lights, heater.
        dest.writeByte((byte) (isCompressorIsOn ? 1 : 0));
        dest.writeByte((byte) (isEvaporatorIsOn ? 1 : 0));
        dest.writeByte((byte) (isCondenserIsOn ? 1 : 0));
        dest.writeByte((byte) (isLightsIsOn ? 1 : 0));
        dest.writeByte((byte) (isHeaterIsOn ? 1 : 0));
    }
}
