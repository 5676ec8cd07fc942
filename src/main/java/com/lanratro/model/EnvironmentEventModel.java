/*
 * Carries two readings, environment temperature and cooler voltage, as strings through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the two strings in the same order,
 * temperature first and voltage second. Swapping one side would quietly exchange the values,
 * because both fields are strings. CREATOR is what the framework uses to rebuild instances.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EnvironmentEventModel implements Parcelable {

    /**
     * Both readings are kept as given, with no numeric parsing, and start null until set.
     */
    private String environmentTemperature,coolerVoltage;

    public String getEnvironmentTemperature() {
        return environmentTemperature;
    }

    public void setEnvironmentTemperature(String environmentTemperature) {
        this.environmentTemperature = environmentTemperature;
    }

    public String getCoolerVoltage() {
        return coolerVoltage;
    }

    public void setCoolerVoltage(String coolerVoltage) {
        this.coolerVoltage = coolerVoltage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Temperature is written first; the Parcel constructor reads it first too.
        dest.writeString(this.environmentTemperature);
        dest.writeString(this.coolerVoltage);
    }

    public EnvironmentEventModel() {
    }

    public EnvironmentEventModel(Parcel in) {
        this.environmentTemperature = in.readString();
        this.coolerVoltage = in.readString();
    }

    /**
     * Must stay public static final and named CREATOR for the framework to find it.
     */
    public static final Parcelable.Creator<EnvironmentEventModel> CREATOR = new Parcelable.Creator<EnvironmentEventModel>() {
        @Override
        public EnvironmentEventModel createFromParcel(Parcel source) {
            return new EnvironmentEventModel(source);
        }

        @Override
        public EnvironmentEventModel[] newArray(int size) {
            return new EnvironmentEventModel[size];
        }
    };
}
