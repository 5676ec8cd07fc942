/*
 * Parcelable record that can be handed between components after parsing. The Parcel constructor,
 * reached through CREATOR, reads seven strings and then two doubles, in exactly the order
 * writeToParcel writes them. Every field has a getter and none has a setter, so once filled the
 * object cannot be changed through its own methods.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud's record of a tag, read with Gson from the tag-info reply (keys are the field names):
 * the store, the cooler, the EMD tag and the cooler's reference position.
 */
public class TagInfoModel implements Parcelable {
    private String address;
    private String storeName;
    private String coolerType;
    private String coolerId;
    private String tagType;
    private String macAddress;
    private String serialNumber;
    /**
     * Primitive doubles, so a coordinate missing from the reply stays 0.0 rather than null.
     */
    private double referenceLatitude;
    private double referenceLongitude;

    /**
     * Gson uses this no-argument constructor and then sets the fields by reflection.
     */
    public TagInfoModel() {
    }

    public String getAddress() {
        return address;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCoolerType() {
        return coolerType;
    }

    public String getCoolerId() {
        return coolerId;
    }

    public String getTagType() {
        return tagType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public double getReferenceLatitude() {
        return referenceLatitude;
    }

    public double getReferenceLongitude() {
        return referenceLongitude;
    }

    /**
     * The order must match writeToParcel field for field; a mismatch shifts every later value, for
     * example reading a string where a double was written.
     */
    protected TagInfoModel(Parcel in) {
        address = in.readString();
        storeName = in.readString();
        coolerType = in.readString();
        coolerId = in.readString();
        tagType = in.readString();
        macAddress = in.readString();
        serialNumber = in.readString();
        referenceLatitude = in.readDouble();
        referenceLongitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(storeName);
        dest.writeString(coolerType);
        dest.writeString(coolerId);
        dest.writeString(tagType);
        dest.writeString(macAddress);
        dest.writeString(serialNumber);
        dest.writeDouble(referenceLatitude);
        dest.writeDouble(referenceLongitude);
    }

    public static final Creator<TagInfoModel> CREATOR = new Creator<TagInfoModel>() {
        @Override
        public TagInfoModel createFromParcel(Parcel in) {
            return new TagInfoModel(in);
        }

        @Override
        public TagInfoModel[] newArray(int size) {
            return new TagInfoModel[size];
        }
    };
}
