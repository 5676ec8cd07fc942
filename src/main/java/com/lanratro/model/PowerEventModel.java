/*
 * Holds the power source of a cooler event and moves it between Android components as a
 * Parcelable: writeToParcel writes the one string, and the Parcel constructor, reached through
 * CREATOR, reads it back.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Power event: the cooler runs on "Mains" or "Battery".
 */
public class PowerEventModel implements Parcelable {
    private String powerType;

    public PowerEventModel() {
    }

    public String getPowerType() {
        return powerType;
    }

    public void setPowerType(String powerType) {
        this.powerType = powerType;
    }

    /**
     * Reads fields in the order writeToParcel writes them; any added field needs the same position
     * on both sides.
     */
    protected PowerEventModel(Parcel in) {
        powerType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(powerType);
    }

    public static final Creator<PowerEventModel> CREATOR = new Creator<PowerEventModel>() {
        @Override
        public PowerEventModel createFromParcel(Parcel in) {
            return new PowerEventModel(in);
        }

        @Override
        public PowerEventModel[] newArray(int size) {
            return new PowerEventModel[size];
        }
    };
}
