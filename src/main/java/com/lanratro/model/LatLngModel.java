package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

/**
 * Hub position from an event record: 12 bytes, the latitude in the first 6 and the longitude in
 * the last 6, each as ASCII text padded with zero bytes (the form virtualhub.Common.getLatLong
 * writes).
 */
public class LatLngModel implements Parcelable {
    private String latitude;
    private String longitude;

    public LatLngModel(byte[] latLng) {
        latitude = new String(latLng, 0, 6, StandardCharsets.US_ASCII).trim();
        longitude = new String(latLng, 6, 6, StandardCharsets.US_ASCII).trim();
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "LatLngModel{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    protected LatLngModel(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public static final Creator<LatLngModel> CREATOR = new Creator<LatLngModel>() {
        @Override
        public LatLngModel createFromParcel(Parcel in) {
            return new LatLngModel(in);
        }

        @Override
        public LatLngModel[] newArray(int size) {
            return new LatLngModel[size];
        }
    };
}
