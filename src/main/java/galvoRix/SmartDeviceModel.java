/*
 * Carries what scan parsing learned about one advertiser: two status bytes, device-family flags, a
 * BLE type and a ScanRecordParsing reference. SmartDevice reads it during parsing and checks
 * isEmberaDevice before isLanratroHub, so Embera wins when both flags are set.
 */
package galvoRix;

public class SmartDeviceModel {
    /**
     * SmartDevice reads bit 0 of this byte as health-event support and bit 7 of alarmstatus as the
     * door state.
     */
    private byte advertisementInfo;
    private byte alarmstatus;
    /**
     * Defaults to SMART_DEVICE, which SmartDevice.getBLEType reports.
     */
    private SmartDevice.BLETYPE bletype = SmartDevice.BLETYPE.SMART_DEVICE;
    public SmartDevice.BLETYPE getBletype() {
        return bletype;
    }

    private boolean isValidDevice = false;
    private boolean isEmberaDevice = false;
    private boolean isLanratroHub = false;
    private ScanRecordParsing scanRecordParsing = null;

    public boolean isLanratroHub() {
        return isLanratroHub;
    }

    public void setLanratroHub(boolean lanratroHub) {
        isLanratroHub = lanratroHub;
    }

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }

    public boolean isEmberaDevice() {
        return isEmberaDevice;
    }

    public void setEmberaDevice(boolean emberaDevice) {
        isEmberaDevice = emberaDevice;
    }

    public byte getAdvertisementInfo() {
        return advertisementInfo;
    }

    public void setAdvertisementInfo(byte advertisementInfo) {
        this.advertisementInfo = advertisementInfo;
    }

    public byte getAlarmStatus() {
        return alarmstatus;
    }

    public void setAlarmStatus(byte alarmstatus) {
        this.alarmstatus = alarmstatus;
    }

    public ScanRecordParsing getScanRecordParsing() {
        return scanRecordParsing;
    }

    public void setScanRecordParsing(ScanRecordParsing scanRecordParsing) {
        this.scanRecordParsing = scanRecordParsing;
    }
}
