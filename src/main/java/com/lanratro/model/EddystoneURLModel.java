/*
 * Gson-mapped settings for the URL frame: an enable flag, the URL string, and the same four int
 * power and interval settings as the UID and TLM models. The JSON keys come from @SerializedName,
 * so "eddyStoneUrl" must keep this exact capitalisation to match existing data. The class is
 * Serializable and adds a toString for logging.
 */
package com.lanratro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EddystoneURLModel implements Serializable {

    @SerializedName("isURLEnabled")
    @Expose
    private boolean isURLEnabled;
    /**
     * The URL is stored exactly as given; nothing checks its form or length.
     */
    @SerializedName("eddyStoneUrl")
    @Expose
    private String eddyStoneUrl;
    @SerializedName("broadcastPowerTx")
    @Expose
    private int broadcastPowerTx;
    @SerializedName("adversitementInterval")
    @Expose
    private int adversitementInterval;
    @SerializedName("energySavingPowerTx")
    @Expose
    private int energySavingPowerTx;
    @SerializedName("energySavingInterval")
    @Expose
    private int energySavingInterval;

    public boolean isURLEnabled() {
        return isURLEnabled;
    }

    public void setURLEnabled(boolean URLEnabled) {
        isURLEnabled = URLEnabled;
    }

    public String getEddyStoneUrl() {
        return eddyStoneUrl;
    }

    public void setEddyStoneUrl(String eddyStoneUrl) {
        this.eddyStoneUrl = eddyStoneUrl;
    }

    public int getBroadcastPowerTx() {
        return broadcastPowerTx;
    }

    public void setBroadcastPowerTx(int broadcastPowerTx) {
        this.broadcastPowerTx = broadcastPowerTx;
    }

    public int getAdversitementInterval() {
        return adversitementInterval;
    }

    public void setAdversitementInterval(int adversitementInterval) {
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

    /**
     * The URL is wrapped in single quotes, so a null URL prints as eddyStoneUrl='null' and an
     * empty one as eddyStoneUrl=''.
     */
    @Override
    public String toString() {
        return "EddystoneURLModel{" +
                "isURLEnabled=" + isURLEnabled +
                ", eddyStoneUrl='" + eddyStoneUrl + '\'' +
                ", broadcastPowerTx=" + broadcastPowerTx +
                ", adversitementInterval=" + adversitementInterval +
                ", energySavingPowerTx=" + energySavingPowerTx +
                ", energySavingInterval=" + energySavingInterval +
                '}';
    }
}
