/*
 * Holds one stored event: its type, id, time, serial number and device type, plus slots for
 * several kinds of event sub-model. This class does not enforce which slots are filled; any of
 * them may be null. writeToParcel and the Parcel constructor move the fields in one fixed order,
 * with nested models handled by writeParcelable and readParcelable. Fields are package-private, so
 * other classes in this package can read them without the getters.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedEventModel implements Parcelable {
    public static final Creator<SavedEventModel> CREATOR = new Creator<SavedEventModel>() {
        @Override
        public SavedEventModel createFromParcel(Parcel in) {
            return new SavedEventModel(in);
        }

        @Override
        public SavedEventModel[] newArray(int size) {
            return new SavedEventModel[size];
        }
    };
    /**
     * Stored as a byte but returned as an int by getDeviceType.
     */
    byte deviceType;
    int savedEventType;
    int eventId;
    String currentEpochTime;
    String serialNumber;
    /**
     * Event sub-models; unset ones stay null and are parcelled as null.
     */
    DoorEventModel doorEventModel;
    PowerEventModel powerEventModel;
    HealthEventModel healthEventModel;
    MotionEventModel motionEventModel;
    EnvironmentEventModel enviormentEventModel;
    EventAlarmModel eventAlarmModel;
    TestDeviceModel testDeviceModel;

    public TestDeviceModel getTestDeviceModel() {
        return testDeviceModel;
    }

    public void setTestDeviceModel(TestDeviceModel testDeviceModel) {
        this.testDeviceModel = testDeviceModel;
    }

    /**
     * Widening a byte sign-extends it, so a stored (byte) 0xF0 is returned as -16 and not 240.
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Takes a byte, so an int value must be cast by the caller, which keeps only its low eight
     * bits.
     */
    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public int getSavedEventType() {
        return savedEventType;
    }

    public void setSavedEventType(int savedEventType) {
        this.savedEventType = savedEventType;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getCurrentEpochTime() {
        return currentEpochTime;
    }

    public void setCurrentEpochTime(String currentEpochTime) {
        this.currentEpochTime = currentEpochTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public DoorEventModel getDoorEventModel() {
        return doorEventModel;
    }

    public void setDoorEventModel(DoorEventModel doorEventModel) {
        this.doorEventModel = doorEventModel;
    }

    public PowerEventModel getPowerEventModel() {
        return powerEventModel;
    }

    public void setPowerEventModel(PowerEventModel powerEventModel) {
        this.powerEventModel = powerEventModel;
    }

    public HealthEventModel getHealthEventModel() {
        return healthEventModel;
    }

    public void setHealthEventModel(HealthEventModel healthEventModel) {
        this.healthEventModel = healthEventModel;
    }

    public MotionEventModel getMotionEventModel() {
        return motionEventModel;
    }

    public void setMotionEventModel(MotionEventModel motionEventModel) {
        this.motionEventModel = motionEventModel;
    }

    public EnvironmentEventModel getEnviormentEventModel() {
        return enviormentEventModel;
    }

    public void setEnviormentEventModel(EnvironmentEventModel enviormentEventModel) {
        this.enviormentEventModel = enviormentEventModel;
    }

    public EventAlarmModel getEventAlarmModel() {
        return eventAlarmModel;
    }

    public void setEventAlarmModel(EventAlarmModel eventAlarmModel) {
        this.eventAlarmModel = eventAlarmModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below must stay identical to the read order in the Parcel constructor.
        // deviceType is written last.
        dest.writeInt(savedEventType);
        dest.writeInt(eventId);
        dest.writeString(currentEpochTime);
        dest.writeString(serialNumber);
        // A null model is written as a null marker and read back as null by readParcelable.
        dest.writeParcelable(doorEventModel, flags);
        dest.writeParcelable(powerEventModel, flags);
        dest.writeParcelable(healthEventModel, flags);
        dest.writeParcelable(motionEventModel, flags);
        dest.writeParcelable(enviormentEventModel, flags);
        dest.writeParcelable(eventAlarmModel, flags);
        dest.writeParcelable(testDeviceModel, flags);
        dest.writeByte(deviceType);
    }

    /**
     * Reads the fields in the order writeToParcel writes them, ending with the device type byte.
     */
    public SavedEventModel(Parcel in) {
        savedEventType = in.readInt();
        eventId = in.readInt();
        currentEpochTime = in.readString();
        serialNumber = in.readString();
        // Each nested model is rebuilt with the class loader passed here, which must be able to
        // load the model's class.
        doorEventModel = in.readParcelable(DoorEventModel.class.getClassLoader());
        powerEventModel = in.readParcelable(PowerEventModel.class.getClassLoader());
        healthEventModel = in.readParcelable(HealthEventModel.class.getClassLoader());
        motionEventModel = in.readParcelable(MotionEventModel.class.getClassLoader());
        enviormentEventModel = in.readParcelable(EnvironmentEventModel.class.getClassLoader());
        eventAlarmModel = in.readParcelable(EventAlarmModel.class.getClassLoader());
        testDeviceModel = in.readParcelable(EventAlarmModel.class.getClassLoader());
        deviceType = in.readByte();
    }

    /**
     * Leaves every field at its default: zero, null or zero-byte device type.
     */
    public SavedEventModel() {
    }
}
