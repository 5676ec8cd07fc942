/*
 * Holds one movement event as a start time and a duration, both kept as strings, and lets it pass
 * between Android components as a Parcelable. writeToParcel writes the start time first and the
 * duration second, and the Parcel constructor, reached through CREATOR, reads them back in that
 * order.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MotionEventModel implements Parcelable {
    String startTimeOfMovement, durationOfMovement;

    public String getStartTimeOfMovement() {
        return startTimeOfMovement;
    }

    public void setStartTimeOfMovement(String startTimeOfMovement) {
        this.startTimeOfMovement = startTimeOfMovement;
    }

    public String getDurationOfMovement() {
        return durationOfMovement;
    }

    public void setDurationOfMovement(String durationOfMovement) {
        this.durationOfMovement = durationOfMovement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.startTimeOfMovement);
        dest.writeString(this.durationOfMovement);
    }

    /**
     * Reads the two strings in the same order writeToParcel wrote them; swapping either side would
     * swap the start time and the duration.
     */
    public MotionEventModel(Parcel in) {
        this.startTimeOfMovement = in.readString();
        this.durationOfMovement = in.readString();
    }

    /**
     * Leaves both strings null, and a null value is written and read back as null.
     */
    public MotionEventModel() {
    }

    public static final Creator<MotionEventModel> CREATOR = new Creator<MotionEventModel>() {
        @Override
        public MotionEventModel createFromParcel(Parcel source) {
            return new MotionEventModel(source);
        }

        @Override
        public MotionEventModel[] newArray(int size) {
            return new MotionEventModel[size];
        }
    };
}
