/*
 * Gson-mapped settings for the telemetry frame: an enable flag plus transmit power, interval,
 * energy-saving power and energy-saving interval as ints. Each @SerializedName fixes the JSON key,
 * so renaming a Java field keeps the JSON the same, but editing an annotation string stops
 * existing JSON under the old key from loading. The class is Serializable without a declared
 * serialVersionUID, so the JVM derives one from the class shape.
 */
package com.lanratro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EddystoneTLMModel implements Serializable {

    @SerializedName("isTLMEnabled")
    @Expose
    private boolean isTLMEnabled;
    @SerializedName("broadcastPowerTx")
    @Expose
    private int broadcastPowerTx;
    /**
     * The key keeps exactly this spelling and must match the JSON it is read from or written to.
     */
    @SerializedName("adversitementInterval")
    @Expose
    private int adversitementInterval;
    @SerializedName("energySavingPowerTx")
    @Expose
    private int energySavingPowerTx;
    /**
     * When a key is missing from the JSON, the field keeps its Java default of 0 or false.
     */
    @SerializedName("energySavingInterval")
    @Expose
    private int energySavingInterval;

    public boolean isTLMEnabled() {
        return isTLMEnabled;
    }

    public void setTLMEnabled(boolean TLMEnabled) {
        isTLMEnabled = TLMEnabled;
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
}
