package com.lanratro.model;

/**
 * One row of the Characteristics table of the bundled command database.
 */
public class CharacteristicsModel {
    private int id;
    private String charName;
    private String charUUID;
    private int serviceId;
    private int deviceId;
    private int observable;

    public void setId(int id) {
        this.id = id;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getCharUUID() {
        return charUUID;
    }

    public void setCharUUID(String charUUID) {
        this.charUUID = charUUID;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 1 when notifications are to be enabled for this characteristic.
     */
    public int isObservable() {
        return observable;
    }

    public void setObservable(int observable) {
        this.observable = observable;
    }
}
