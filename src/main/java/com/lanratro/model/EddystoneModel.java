/*
 * Records which beacon broadcast formats are enabled and holds one settings object per format,
 * laid out for Gson conversion to and from JSON. Each field's SerializedName fixes its JSON key,
 * so the keys, not the Java names, must match the payload. The four nested models sit under
 * capitalised keys such as "IBeaconModel". Implementing Serializable lets the whole tree also be
 * written with Java serialization.
 */
package com.lanratro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EddystoneModel implements Serializable {

    @Expose
    @SerializedName("globalTx")
    public String globalTx;
    /**
     * Gson builds the object through its implicit no-argument constructor, so a flag missing from
     * the JSON stays false.
     */
    @Expose
    @SerializedName("isIBeaconEnabled")
    public boolean isIBeaconEnabled;
    @Expose
    @SerializedName("isEddystoneUIDEnabled")
    public boolean isEddystoneUIDEnabled;
    @Expose
    @SerializedName("isEddystoneURLEnabled")
    public boolean isEddystoneURLEnabled;
    @Expose
    @SerializedName("isEddystoneTLMEnabled")
    public boolean isEddystoneTLMEnabled;
    /**
     * Java serialization writes these nested objects too, so each one must itself be Serializable
     * when non-null, or writeObject throws NotSerializableException.
     */
    @Expose
    @SerializedName("IBeaconModel")
    public IBeaconModel iBeaconModel;
    @Expose
    @SerializedName("EddystoneUIDModel")
    public EddystoneUIDModel eddystoneUIDModel;
    @Expose
    @SerializedName("EddystoneURLModel")
    public EddystoneURLModel eddystoneURLModel;
    @Expose
    @SerializedName("EddystoneTLMModel")
    public EddystoneTLMModel eddystoneTLMModel;

    /**
     * The fields are public, so callers can bypass these accessors; both paths read and write the
     * same storage.
     */
    public String getGlobalTx() {
        return globalTx;
    }

    public void setGlobalTx(String globalTx) {
        this.globalTx = globalTx;
    }

    public boolean isIBeaconEnabled() {
        return isIBeaconEnabled;
    }

    public void setIBeaconEnabled(boolean IBeaconEnabled) {
        isIBeaconEnabled = IBeaconEnabled;
    }

    public boolean isEddystoneUIDEnabled() {
        return isEddystoneUIDEnabled;
    }

    public void setEddystoneUIDEnabled(boolean eddystoneUIDEnabled) {
        isEddystoneUIDEnabled = eddystoneUIDEnabled;
    }

    public boolean isEddystoneURLEnabled() {
        return isEddystoneURLEnabled;
    }

    public void setEddystoneURLEnabled(boolean eddystoneURLEnabled) {
        isEddystoneURLEnabled = eddystoneURLEnabled;
    }

    public boolean isEddystoneTLMEnabled() {
        return isEddystoneTLMEnabled;
    }

    public void setEddystoneTLMEnabled(boolean eddystoneTLMEnabled) {
        isEddystoneTLMEnabled = eddystoneTLMEnabled;
    }

    public IBeaconModel getIBeaconModel() {
        return iBeaconModel;
    }

    public void setIBeaconModel(IBeaconModel iBeaconModel) {
        this.iBeaconModel = iBeaconModel;
    }

    public EddystoneUIDModel getEddystoneUIDModel() {
        return eddystoneUIDModel;
    }

    public void setEddystoneUIDModel(EddystoneUIDModel eddystoneUIDModel) {
        this.eddystoneUIDModel = eddystoneUIDModel;
    }

    public EddystoneURLModel getEddystoneURLModel() {
        return eddystoneURLModel;
    }

    public void setEddystoneURLModel(EddystoneURLModel eddystoneURLModel) {
        this.eddystoneURLModel = eddystoneURLModel;
    }

    public EddystoneTLMModel getEddystoneTLMModel() {
        return eddystoneTLMModel;
    }

    public void setEddystoneTLMModel(EddystoneTLMModel eddystoneTLMModel) {
        this.eddystoneTLMModel = eddystoneTLMModel;
    }

    /**
     * Prints only the four enable flags; globalTx and the nested models are left out.
     */
    @Override
    public String toString() {
        return "EddystoneModel{" +
                "isIBeaconEnabled=" + isIBeaconEnabled +
                ", isEddystoneUIDEnabled=" + isEddystoneUIDEnabled +
                ", isEddystoneURLEnabled=" + isEddystoneURLEnabled +
                ", isEddystoneTLMEnabled=" + isEddystoneTLMEnabled +
                '}';
    }
}
