package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error part of an event record. No parser fills it yet, so it carries no data.
 */
public class ErrorModel implements Parcelable {

    public ErrorModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ErrorModel> CREATOR = new Creator<ErrorModel>() {
        @Override
        public ErrorModel createFromParcel(Parcel in) {
            return new ErrorModel();
        }

        @Override
        public ErrorModel[] newArray(int size) {
            return new ErrorModel[size];
        }
    };
}
