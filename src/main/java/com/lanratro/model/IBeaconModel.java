/*
 * Holds iBeacon advertising settings that Gson maps to and from JSON and that Java serialization
 * can also write. Each field names its JSON key with SerializedName and carries Expose, so it is
 * still included when Gson is built to keep only exposed fields. Gson reads and writes the fields
 * directly, so the getters and setters matter only to Java callers.
 */
package com.lanratro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IBeaconModel implements Serializable {

    //beaconframe
    @SerializedName("isIBeaconEnabled")
    @Expose
    private boolean isIBeaconEnabled;

    /**
     * UUID, major and minor are kept as strings with no format or range check.
     */
    @Expose
    @SerializedName("beaconUUID")
    private String beaconUUID;


    //major
    @Expose
    @SerializedName("major")
    private String major;

    //minor
    @Expose
    @SerializedName("minor")
    private String minor;

   //RSSI
    @Expose
    @SerializedName("rssi")
    private int rssi;

    //Broadcast Power Tx
    @Expose
    @SerializedName("broadcastPowerTx")
    private int broadcastPowerTx;

    //Adversitement Interval
    @Expose
    @SerializedName("adversitementInterval")
    private short adversitementInterval;

    //Energy Saving Power Tx
    @Expose
    @SerializedName("energySavingPowerTx")
    private int energySavingPowerTx;

    //Energy Saving Interval
    @Expose
    @SerializedName("energySavingInterval")
    private int energySavingInterval;

    public boolean isIBeaconEnabled() {
        return isIBeaconEnabled;
    }

    /**
     * Gson does not use this setter; the JSON key stays isIBeaconEnabled because SerializedName
     * fixes it on the field.
     */
    public void setIBeaconEnabled(boolean IBeaconEnabled) {
        isIBeaconEnabled = IBeaconEnabled;
    }

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public void setBeaconUUID(String beaconUUID) {
        this.beaconUUID = beaconUUID;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    /**
     * Plain int with no range check; any signal strength value is stored as given.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getBroadcastPowerTx() {
        return broadcastPowerTx;
    }

    public void setBroadcastPowerTx(int broadcastPowerTx) {
        this.broadcastPowerTx = broadcastPowerTx;
    }

    /**
     * A short holds only -32768 to 32767, unlike the other numeric settings, which are int.
     */
    public short getAdversitementInterval() {
        return adversitementInterval;
    }

    public void setAdversitementInterval(short adversitementInterval) {
        this.adversitementInterval = adversitementInterval;
    }

    public int getEnergySavingPowerTx() {
        return energySavingPowerTx;
    }

    public void setEnergySavingPowerTx(int energySavingPowerTx) {
        this.energySavingPowerTx = energySavingPowerTx;
    }

    public int getEnergySavingInterval() {
        return energySavingInterval;
    }

    public void setEnergySavingInterval(int energySavingInterval) {
        this.energySavingInterval = energySavingInterval;
    }
}
