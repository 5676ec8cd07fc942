/*
 * Holds one set of advertisement readings: five integer values, a MAC string and five nested model
 * objects. It is a Parcelable, so it can be passed between Android components. Setters fill the
 * values, writeToParcel flattens them, and CREATOR rebuilds them through the Parcel constructor,
 * which must read fields in exactly the order they were written. Only the MAC address is
 * reformatted on the way in, through Utils.getMacFormate in its setter.
 */
package com.lanratro.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.BitFieldModel;
import com.lanratro.model.DoorCountModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.LatLngModel;

/**
 * Common class of advertisement to store event details
 */

public class AdvertisementEventModel implements Parcelable {
    /**
     * The integer readings are stored exactly as the setters receive them; this class applies no
     * scaling or unit conversion.
     */
    private int coolerTemp;
    private int evaporatorTemp;
    private int condensorTemp;
    private int environmentTemp;
    private int coolerVoltage;
    private String macAddress;
    private BitFieldModel bitFieldModel;
    private EventBitModel eventBitModel;
    private AlarmBitModel alarmBitModel;
    private DoorCountModel doorCountModel;
    private LatLngModel latLngModel;

    /**
     * Leaves every int at 0 and every reference null until the setters run; an instance parcelled
     * in that state comes back with the same zeros and nulls.
     */
    public AdvertisementEventModel() {

    }
    /**
     * Reads five ints, the MAC string and five nested parcelables in the same sequence that
     * writeToParcel writes them. Swapping any two reads would put one field's value into another
     * or break unparcelling of the nested types. Each nested read passes that type's class loader
     * so the concrete class can be found.
     */
    protected AdvertisementEventModel(Parcel in) {
        coolerTemp = in.readInt();
        evaporatorTemp = in.readInt();
        condensorTemp = in.readInt();
        environmentTemp = in.readInt();
        coolerVoltage = in.readInt();
        // The string is stored as read, so it is not passed through Utils.getMacFormate a second
        // time.
        macAddress = in.readString();
        bitFieldModel = in.readParcelable(BitFieldModel.class.getClassLoader());
        eventBitModel = in.readParcelable(EventBitModel.class.getClassLoader());
        alarmBitModel = in.readParcelable(AlarmBitModel.class.getClassLoader());
        doorCountModel = in.readParcelable(DoorCountModel.class.getClassLoader());
        latLngModel = in.readParcelable(LatLngModel.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<AdvertisementEventModel> CREATOR = new Creator<AdvertisementEventModel>() {
        @Override
        public AdvertisementEventModel createFromParcel(Parcel in) {
            return new AdvertisementEventModel(in);
        }

        @Override
        public AdvertisementEventModel[] newArray(int size) {
            return new AdvertisementEventModel[size];
        }
    };

    public AlarmBitModel getAlarmBitModel() {
        return alarmBitModel;
    }

    public void setAlarmBitModel(AlarmBitModel alarmBitModel) {
        this.alarmBitModel = alarmBitModel;
    }

    public BitFieldModel getBitFieldModel() {
        return bitFieldModel;
    }

    public void setBitFieldModel(BitFieldModel bitFieldBitModel) {
        this.bitFieldModel = bitFieldBitModel;
    }

    public EventBitModel getEventBitModel() {
        return eventBitModel;
    }

    public void setEventBitModel(EventBitModel eventBitModel) {
        this.eventBitModel = eventBitModel;
    }

    public int getCoolerTemp() {
        return coolerTemp;
    }

    public void setCoolerTemp(int coolerTemp) {
        this.coolerTemp = coolerTemp;
    }

    public int getEvaporatorTemp() {
        return evaporatorTemp;
    }

    public void setEvaporatorTemp(int evaporatorTemp) {
        this.evaporatorTemp = evaporatorTemp;
    }

    public int getCondensorTemp() {
        return condensorTemp;
    }

    public void setCondensorTemp(int condensorTemp) {
        this.condensorTemp = condensorTemp;
    }

    public int getEnvironmentTemp() {
        return environmentTemp;
    }

    public void setEnvironmentTemp(int environmentTemp) {
        this.environmentTemp = environmentTemp;
    }

    public int getCoolerVoltage() {
        return coolerVoltage;
    }

    public void setCoolerVoltage(int coolerVoltage) {
        this.coolerVoltage = coolerVoltage;
    }

    public DoorCountModel getDoorCountModel() {
        return doorCountModel;
    }

    public void setDoorCountModel(DoorCountModel doorCountModel) {
        this.doorCountModel = doorCountModel;
    }

    public LatLngModel getLatLngModel() {
        return latLngModel;
    }

    public void setLatLngModel(LatLngModel latLngModel) {
        this.latLngModel = latLngModel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Every MAC set here is normalised by Utils.getMacFormate first, so getMacAddress returns the
     * formatted form rather than the argument as passed.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = Utils.getMacFormate(macAddress);
    }

    /**
     * Zero tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract that the Parcel constructor reads back: ints, then the MAC,
     * then the bit field, event, alarm, door count and location models. A new field must be added
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coolerTemp);
        dest.writeInt(evaporatorTemp);
        dest.writeInt(condensorTemp);
        dest.writeInt(environmentTemp);
        dest.writeInt(coolerVoltage);
        dest.writeString(macAddress);
        dest.writeParcelable(bitFieldModel, flags);
        dest.writeParcelable(eventBitModel, flags);
        dest.writeParcelable(alarmBitModel, flags);
        dest.writeParcelable(doorCountModel, flags);
        dest.writeParcelable(latLngModel, flags);
    }

    @Override
    public String toString() {
        return "AdvertisementEventModel{" +
                ", macAddress=" + macAddress +
                ", coolerTemp=" + coolerTemp +
                ", evaporatorTemp=" + evaporatorTemp +
                ", condensorTemp=" + condensorTemp +
                ", environmentTemp=" + environmentTemp +
                ", coolerVoltage=" + coolerVoltage +
                ", bitFieldModel=" + bitFieldModel +
                ", eventBitModel=" + eventBitModel +
                ", doorCountModel=" + doorCountModel +
                ", latLngModel=" + latLngModel +
                ", alarmBitModel=" + alarmBitModel +
                '}';
    }
}
