/*
 * Groups a speed with a nested BitFieldModel and LatLngModel and carries all three between Android
 * components as a Parcelable. The nested objects are written with writeParcelable and read back
 * with their own class loaders in the same order. On a no-argument instance they stay null and are
 * written as null.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GPSEventModel implements Parcelable {

    private int speed;
    private BitFieldModel bitFieldModel;
    private LatLngModel latLngModel;

    public GPSEventModel() {
        super();
    }

    /**
     * Speed must be read before the two nested objects, in the order writeToParcel writes them; a
     * null written for either comes back as null.
     */
    protected GPSEventModel(Parcel in) {
        speed = in.readInt();
        bitFieldModel = in.readParcelable(BitFieldModel.class.getClassLoader());
        latLngModel = in.readParcelable(LatLngModel.class.getClassLoader());
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public BitFieldModel getBitFieldModel() {
        return bitFieldModel;
    }

    public void setBitFieldModel(BitFieldModel bitFieldModel) {
        this.bitFieldModel = bitFieldModel;
    }

    public LatLngModel getLatLngModel() {
        return latLngModel;
    }

    public void setLatLngModel(LatLngModel latLngModel) {
        this.latLngModel = latLngModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(speed);
        dest.writeParcelable(bitFieldModel, flags);
        dest.writeParcelable(latLngModel, flags);
    }

    public static final Creator<GPSEventModel> CREATOR = new Creator<GPSEventModel>() {
        @Override
        public GPSEventModel createFromParcel(Parcel in) {
            return new GPSEventModel(in);
        }

        @Override
        public GPSEventModel[] newArray(int size) {
            return new GPSEventModel[size];
        }
    };
}
