/*
 * Mutable holder of beacon settings with no behaviour beyond getters and setters: three integer
 * ids, a group of string settings, and four independent enable flags. Numeric-looking settings
 * such as rssi, power and intervals are kept as Strings here, while the Gson models in this
 * package hold power and intervals as ints, so any copy between them needs parsing or formatting
 * by the caller. Nothing is validated or initialised: strings start null, ints start at 0 and
 * flags start false. Unlike the other classes in this package, it implements neither Serializable
 * nor Parcelable.
 */
package com.lanratro.model;

public class EddystoneSetDataModel {
    /**
     * All three ids default to 0, so a reader cannot tell an id set to 0 from one that was never
     * set.
     */
    private int commandId,subCommandId,parameterId;
    /**
     * Values pass through exactly as given, including null and empty strings; a caller holding
     * rssi as "-59" must parse it to get a number.
     */
    private String major,minor,rssi,broadcasPowerTx,advertisementInterval,
    energySavingPower,energyInterval,uuid,eddystoneUrl,eddystoneUIDNamespace,eddystoneUIDInstance,commandName;

    /**
     * Each flag is set on its own, so any combination is possible, including all four true or all
     * four false.
     */
    private boolean isIBeaconEnabled,isEddystoneUIDEnabled,isEddystoneURLEnabled,isEddystoneTLMEnabled;


    /**
     * Each boolean field named isX is read by isX() and written by setX(), with the "is" dropped
     * from the setter name.
     */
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

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public int getSubCommandId() {
        return subCommandId;
    }

    public void setSubCommandId(int subCommandId) {
        this.subCommandId = subCommandId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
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

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getBroadcasPowerTx() {
        return broadcasPowerTx;
    }

    public void setBroadcasPowerTx(String broadcasPowerTx) {
        this.broadcasPowerTx = broadcasPowerTx;
    }

    public String getAdvertisementInterval() {
        return advertisementInterval;
    }

    public void setAdvertisementInterval(String advertisementInterval) {
        this.advertisementInterval = advertisementInterval;
    }

    public String getEnergySavingPower() {
        return energySavingPower;
    }

    public void setEnergySavingPower(String energySavingPower) {
        this.energySavingPower = energySavingPower;
    }

    public String getEnergyInterval() {
        return energyInterval;
    }

    public void setEnergyInterval(String energyInterval) {
        this.energyInterval = energyInterval;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEddystoneUrl() {
        return eddystoneUrl;
    }

    public void setEddystoneUrl(String eddystoneUrl) {
        this.eddystoneUrl = eddystoneUrl;
    }

    public String getEddystoneUIDNamespace() {
        return eddystoneUIDNamespace;
    }

    public void setEddystoneUIDNamespace(String eddystoneUIDNamespace) {
        this.eddystoneUIDNamespace = eddystoneUIDNamespace;
    }

    public String getEddystoneUIDInstance() {
        return eddystoneUIDInstance;
    }

    public void setEddystoneUIDInstance(String eddystoneUIDInstance) {
        this.eddystoneUIDInstance = eddystoneUIDInstance;
    }

    /**
     * commandName is stored separately from commandId, so setting one leaves the other unchanged.
     */
    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }
}
