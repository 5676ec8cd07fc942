/*
 * Carries one health reading, a subsequence number and three temperatures kept as text, between
 * Android components as a Parcelable. Values come in through setters or direct package access and
 * leave through getters. Nothing here parses or checks the temperature strings, which start null.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthEventModel implements Parcelable {

    /**
     * Package-private, so other classes in com.lanratro.model can change these fields without the
     * setters.
     */
    int subsequence;
    String coolerTemparature;
    String evaporatorTemparature;
    String condensorTemparature;

    public HealthEventModel() {
        super();
    }

    /**
     * Reads subsequence and then the cooler, evaporator and condensor strings, in the order
     * writeToParcel writes them.
     */
    public HealthEventModel(Parcel in) {
        subsequence = in.readInt();
        coolerTemparature = in.readString();
        evaporatorTemparature = in.readString();
        condensorTemparature = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<HealthEventModel> CREATOR = new Creator<HealthEventModel>() {
        @Override
        public HealthEventModel createFromParcel(Parcel in) {
            return new HealthEventModel(in);
        }

        @Override
        public HealthEventModel[] newArray(int size) {
            return new HealthEventModel[size];
        }
    };

    public int getSubsequence() {
        return subsequence;
    }

    public void setSubsequence(int subsequence) {
        this.subsequence = subsequence;
    }

    public String getCoolerTemparature() {
        return coolerTemparature;
    }

    public void setCoolerTemparature(String coolerTemparature) {
        this.coolerTemparature = coolerTemparature;
    }

    public String getEvaporatorTemparature() {
        return evaporatorTemparature;
    }

    public void setEvaporatorTemparature(String evaporatorTemparature) {
        this.evaporatorTemparature = evaporatorTemparature;
    }

    public String getCondensorTemparature() {
        return condensorTemparature;
    }

    public void setCondensorTemparature(String condensorTemparature) {
        this.condensorTemparature = condensorTemparature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor; a null temperature string is written and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subsequence);
        dest.writeString(coolerTemparature);
        dest.writeString(evaporatorTemparature);
        dest.writeString(condensorTemparature);
    }
}
