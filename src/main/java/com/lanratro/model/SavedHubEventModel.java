/*
 * Holds one stored hub event: an event type and id, a formatted MAC address, an epoch time string
 * and optional GPS, coordinate and advertisement models. The models travel through a Parcel first,
 * followed by the two ints and the two strings, and the constructor reads them back in that order.
 * The MAC address is normalised only when it passes through setMacAddress.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.AdvertisementEventModel;
import com.lanratro.common.Utils;

public class SavedHubEventModel implements Parcelable {


    /**
     * Optional nested models; each may be null and is parcelled as null.
     */
    private GPSEventModel gpsEventModel;
    private LatLngModel latLngModel;
    private AdvertisementEventModel advertisementEventModel;
    private int eventType;
    private int eventId;
    private String macAddress;
    private String epochTime;

    public SavedHubEventModel() {
    }

    public LatLngModel getLatLngModel() {
        return latLngModel;
    }

    public void setLatLngModel(LatLngModel latLngModel) {
        this.latLngModel = latLngModel;
    }

    public String getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(String epochTime) {
        this.epochTime = epochTime;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Stores what Utils.getMacFormate returns, not the raw argument, so getMacAddress may return a
     * different string from the one passed in.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = Utils.getMacFormate(macAddress);
    }

    public GPSEventModel getGpsEventModel() {
        return gpsEventModel;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setGpsEventModel(GPSEventModel gpsEventModel) {
        this.gpsEventModel = gpsEventModel;
    }

    public AdvertisementEventModel getAdvertisementEventModel() {
        return advertisementEventModel;
    }

    public void setAdvertisementEventModel(AdvertisementEventModel advertisementEventModel) {
        this.advertisementEventModel = advertisementEventModel;
    }


    /**
     * Assigns the MAC string directly, so a restored copy keeps the formatted value without
     * running it through Utils.getMacFormate again.
     */
    protected SavedHubEventModel(Parcel in) {
        advertisementEventModel = in.readParcelable(AdvertisementEventModel.class.getClassLoader());
        gpsEventModel = in.readParcelable(GPSEventModel.class.getClassLoader());
        latLngModel = in.readParcelable(LatLngModel.class.getClassLoader());
        eventType = in.readInt();
        eventId = in.readInt();
        macAddress = in.readString();
        epochTime = in.readString();

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: the three models, then eventType, eventId,
        // macAddress and epochTime.
        dest.writeParcelable(advertisementEventModel, flags);
        dest.writeParcelable(gpsEventModel, flags);
        dest.writeParcelable(latLngModel, flags);
        dest.writeInt(eventType);
        dest.writeInt(eventId);
        dest.writeString(macAddress);
        dest.writeString(epochTime);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SavedHubEventModel> CREATOR = new Creator<SavedHubEventModel>() {
        @Override
        public SavedHubEventModel createFromParcel(Parcel in) {
            return new SavedHubEventModel(in);
        }

        @Override
        public SavedHubEventModel[] newArray(int size) {
            return new SavedHubEventModel[size];
        }
    };
}
