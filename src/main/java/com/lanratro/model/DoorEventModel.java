/*
 * Holds facts about one door-open event and moves them through Android Parcels: a long duration,
 * an int timeout, a status string and a last-open time string. Values come only from the setters
 * after the no-argument constructor, or from the Parcel constructor through CREATOR; nothing is
 * parsed here.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DoorEventModel implements Parcelable {
    /**
     * These fields are package-private. Either string may be null, because Parcel.writeString and
     * readString carry null through unchanged.
     */
    long durationOfDoorOpen;
    int doorOpenTimeout;
    String doorStatus;
    String lastDoorOpenTime;

    public long getDurationOfDoorOpen() {
        return durationOfDoorOpen;
    }

    public void setDurationOfDoorOpen(long durationOfDoorOpen) {
        this.durationOfDoorOpen = durationOfDoorOpen;
    }

    public int getDoorOpenTimeout() {
        return doorOpenTimeout;
    }

    public void setDoorOpenTimeout(int doorOpenTimeout) {
        this.doorOpenTimeout = doorOpenTimeout;
    }

    public String getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(String doorStatus) {
        this.doorStatus = doorStatus;
    }

    public String getLastDoorOpenTime() {
        return lastDoorOpenTime;
    }

    public void setLastDoorOpenTime(String lastDoorOpenTime) {
        this.lastDoorOpenTime = lastDoorOpenTime;
    }

    /**
     * Leaves both numbers at 0 and both strings null until the setters run.
     */
    public DoorEventModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads. Changing one side alone shifts
        // every later value into the wrong field.
        dest.writeLong(durationOfDoorOpen);
        dest.writeInt(doorOpenTimeout);
        dest.writeString(doorStatus);
        dest.writeString(lastDoorOpenTime);
    }

    /**
     * Reads in write order: duration, timeout, status, last open time.
     */
    public DoorEventModel(Parcel in) {
        durationOfDoorOpen = in.readLong();
        doorOpenTimeout = in.readInt();
        doorStatus = in.readString();
        lastDoorOpenTime = in.readString();
    }

    public static final Creator<DoorEventModel> CREATOR = new Creator<DoorEventModel>() {
        @Override
        public DoorEventModel createFromParcel(Parcel in) {
            return new DoorEventModel(in);
        }

        @Override
        public DoorEventModel[] newArray(int size) {
            return new DoorEventModel[size];
        }
    };
}
