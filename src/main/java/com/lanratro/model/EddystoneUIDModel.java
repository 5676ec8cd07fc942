/*
 * Gson-mapped settings for the UID frame: an enable flag, namespace and instance strings, and the
 * same four int power and interval settings as the TLM and URL models. The @SerializedName strings
 * are the JSON keys, so they, not the field names, decide compatibility with stored or received
 * JSON. The class is Serializable without a declared serialVersionUID, so changing its fields
 * changes the derived id.
 */
package com.lanratro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EddystoneUIDModel implements Serializable {

    @SerializedName("isUIDEnabled")
    @Expose
    private boolean isUIDEnabled;
    /**
     * Namespace and instance are stored as given, with no length or character check; a key absent
     * from the JSON leaves them null.
     */
    @SerializedName("uidNamespace")
    @Expose
    private String uidNamespace;
    @SerializedName("uidInstance")
    @Expose
    private String uidInstance;
    /**
     * The int settings stay 0 and the flag stays false when their keys are absent, so 0 cannot be
     * told apart from a missing value.
     */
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

    public boolean isUIDEnabled() {
        return isUIDEnabled;
    }

    public void setUIDEnabled(boolean UIDEnabled) {
        isUIDEnabled = UIDEnabled;
    }

    public String getUidNamespace() {
        return uidNamespace;
    }

    public void setUidNamespace(String uidNamespace) {
        this.uidNamespace = uidNamespace;
    }

    public String getUidInstance() {
        return uidInstance;
    }

    public void setUidInstance(String uidInstance) {
        this.uidInstance = uidInstance;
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
