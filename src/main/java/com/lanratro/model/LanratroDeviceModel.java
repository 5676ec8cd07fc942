/*
 * Holds the latest known state of one Bluetooth device as a mutable bean: its identity, scan data,
 * temperatures, counters, status flags and nested bit models. It can also travel between Android
 * components as a Parcelable. Callers fill and read the fields through plain setters and getters.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order. equals and hashCode look only at deviceMac (with
 * colons ignored) and deviceType, so a hash set or map treats two instances with the same MAC and
 * type as one entry whatever their readings. The childView, groupView and rssilist fields are
 * never parcelled, so they come back null after a round trip.
 */
package com.lanratro.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public class LanratroDeviceModel implements Parcelable {
    int deviceId;
    String deviceName, deviceMac;
    /**
     * Parcelled through writeParcelable and readParcelable, so a null device is written as a null
     * marker and comes back as null.
     */
    BluetoothDevice mdevice;
    /**
     * The setter keeps the caller's array itself rather than a copy, so later changes to that
     * array show through getScanRecord; it is parcelled with writeByteArray and createByteArray.
     */
    byte[] scanRecord;
    int coolerTemp, evaPoratorTemp, condensorTemp, environmentTemp, coolerVoltage;
    int doorMonthCount, doorLastWeekCount, doorCurrentWeekCount, doorTodayCount;
    int regulationProbTemp, defrostProbTemp, ambientProbeTemp;
    int inputVoltage, operationStatus, relayStatus;
    /**
     * Part of the identity used by equals and hashCode together with deviceMac, and parcelled as a
     * single byte.
     */
    byte deviceType;
    float prob1Temp, prob2Temp;
    /**
     * All 21 flags are parcelled as one byte each (1 for true, 0 for false), in the same order as
     * they are declared here.
     */
    boolean doorStatus, probe1Status, probe2Status,
            compressorStatus, heaterStatus, fanStatus, lightStatus,
            isRegulationFaulty, isDefrostFaulty, isAmbientFaulty, isCondenserFaulty,
            evaporatorStatus, condenserStatus, condenserTempHigh, condenserTempLow,
            inputVoltageStatus, isDoorAlarm, isDoorMalfunction, isDoorOpen,
            inputVoltageHigh, inputVoltageLow;
    int rssi;
    BitFieldModel bitFieldModel;
    /**
     * Has no initial value and is never parcelled, so it stays null until setRssilist is called
     * and is null again on any model rebuilt from a Parcel.
     */
    private ArrayList<Integer> rssilist;
    /**
     * Nothing in this class recomputes this from rssilist, so callers must keep the two in step;
     * unlike the list, it survives a Parcel round trip.
     */
    private int sumOfRssi = 0;
    /**
     * Android views are held here only in memory and are not parcelled, so a rebuilt model has
     * both set to null.
     */
    private View childView, groupView;
    int operationMode;
    int alarmStatusOne, alarmStatusTwo;
    int alarmCount;
    /**
     * Stored exactly as given and parcelled as a long; no code in this class updates it on its
     * own.
     */
    long lastSeenTime;
    String otherOpStatus;
    /**
     * Each of the four nested models may be null and is parcelled with writeParcelable, then read
     * back with its own class's loader.
     */
    EventBitModel eventBitModel;
    AlarmBitModel alarmBitModel;
    TagInfoModel taginfoModel;
    GBRAlarmBitModel gbrAlarmBitModel;

    public String getOtherOpStatus() {
        return otherOpStatus;
    }

    public void setOtherOpStatus(String otherOpStatus) {
        this.otherOpStatus = otherOpStatus;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public boolean isDoorAlarm() {
        return isDoorAlarm;
    }

    public void setDoorAlarm(boolean doorAlarm) {
        isDoorAlarm = doorAlarm;
    }

    public boolean isDoorMalfunction() {
        return isDoorMalfunction;
    }

    public void setDoorMalfunction(boolean doorMalfunction) {
        isDoorMalfunction = doorMalfunction;
    }

    public boolean isDoorOpen() {
        return isDoorOpen;
    }

    public void setDoorOpen(boolean doorOpen) {
        isDoorOpen = doorOpen;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public boolean isCondenserTempHigh() {
        return condenserTempHigh;
    }

    public void setCondenserTempHigh(boolean condenserTempHigh) {
        this.condenserTempHigh = condenserTempHigh;
    }

    public boolean isCondenserTempLow() {
        return condenserTempLow;
    }

    public void setCondenserTempLow(boolean condenserTempLow) {
        this.condenserTempLow = condenserTempLow;
    }

    public boolean isInputVoltageHigh() {
        return inputVoltageHigh;
    }

    public void setInputVoltageHigh(boolean inputVoltageHigh) {
        this.inputVoltageHigh = inputVoltageHigh;
    }

    public boolean isInputVoltageLow() {
        return inputVoltageLow;
    }

    public void setInputVoltageLow(boolean inputVoltageLow) {
        this.inputVoltageLow = inputVoltageLow;
    }

    public boolean isInputVoltageStatus() {
        return inputVoltageStatus;
    }

    public void setInputVoltageStatus(boolean inputVoltageStatus) {
        this.inputVoltageStatus = inputVoltageStatus;
    }

    public boolean isCondenserStatus() {
        return condenserStatus;
    }

    public void setCondenserStatus(boolean condenserStatus) {
        this.condenserStatus = condenserStatus;
    }

    public boolean isEvaporatorStatus() {
        return evaporatorStatus;
    }

    public void setEvaporatorStatus(boolean evaporatorStatus) {
        this.evaporatorStatus = evaporatorStatus;
    }


    public boolean isRegulationFaulty() {
        return isRegulationFaulty;
    }

    public void setRegulationFaulty(boolean regulationFaulty) {
        isRegulationFaulty = regulationFaulty;
    }

    public boolean isDefrostFaulty() {
        return isDefrostFaulty;
    }

    public void setDefrostFaulty(boolean defrostFaulty) {
        isDefrostFaulty = defrostFaulty;
    }

    public boolean isAmbientFaulty() {
        return isAmbientFaulty;
    }

    public void setAmbientFaulty(boolean ambientFaulty) {
        isAmbientFaulty = ambientFaulty;
    }

    public boolean isCondenserFaulty() {
        return isCondenserFaulty;
    }

    public void setCondenserFaulty(boolean condenserFaulty) {
        isCondenserFaulty = condenserFaulty;
    }

    public int getAlarmStatusOne() {
        return alarmStatusOne;
    }

    public void setAlarmStatusOne(int alarmStatusOne) {
        this.alarmStatusOne = alarmStatusOne;
    }

    public int getAlarmStatusTwo() {
        return alarmStatusTwo;
    }

    public void setAlarmStatusTwo(int alarmStatusTwo) {
        this.alarmStatusTwo = alarmStatusTwo;
    }

    public int getInputVoltage() {
        return inputVoltage;
    }

    public void setInputVoltage(int inputVoltage) {
        this.inputVoltage = inputVoltage;
    }

    public int getRegulationProbTemp() {
        return regulationProbTemp;
    }

    public void setRegulationProbTemp(int regulationProbTemp) {
        this.regulationProbTemp = regulationProbTemp;
    }

    public int getDefrostProbTemp() {
        return defrostProbTemp;
    }

    public void setDefrostProbTemp(int defrostProbTemp) {
        this.defrostProbTemp = defrostProbTemp;
    }

    public int getAmbientProbeTemp() {
        return ambientProbeTemp;
    }

    public void setAmbientProbeTemp(int ambientProbeTemp) {
        this.ambientProbeTemp = ambientProbeTemp;
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(int operationStatus) {
        this.operationStatus = operationStatus;
    }

    public int getRelayStatus() {
        return relayStatus;
    }

    public void setRelayStatus(int relayStatus) {
        this.relayStatus = relayStatus;
    }

    public int getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(int operationMode) {
        this.operationMode = operationMode;
    }

    public boolean isLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(boolean lightStatus) {
        this.lightStatus = lightStatus;
    }

    public boolean isCompressorStatus() {
        return compressorStatus;
    }

    public void setCompressorStatus(boolean compressorStatus) {
        this.compressorStatus = compressorStatus;
    }

    public boolean isHeaterStatus() {
        return heaterStatus;
    }

    public void setHeaterStatus(boolean heaterStatus) {
        this.heaterStatus = heaterStatus;
    }

    public boolean isFanStatus() {
        return fanStatus;
    }

    public void setFanStatus(boolean fanStatus) {
        this.fanStatus = fanStatus;
    }

    public boolean isProbe1Status() {
        return probe1Status;
    }

    public void setProbe1Status(boolean probe1Status) {
        this.probe1Status = probe1Status;
    }

    public boolean isProbe2Status() {
        return probe2Status;
    }

    public void setProbe2Status(boolean probe2Status) {
        this.probe2Status = probe2Status;
    }

    /**
     * doorStatus and isDoorOpen are separate fields; nothing in this class keeps them in step.
     */
    public boolean isDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(boolean doorStatus) {
        this.doorStatus = doorStatus;
    }

    public float getProb1Temp() {
        return prob1Temp;
    }

    public void setProb1Temp(float prob1Temp) {
        this.prob1Temp = prob1Temp;
    }

    public float getProb2Temp() {
        return prob2Temp;
    }

    public void setProb2Temp(float prob2Temp) {
        this.prob2Temp = prob2Temp;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }


    public View getChildView() {
        return childView;
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }

    public View getGroupView() {
        return groupView;
    }

    public void setGroupView(View groupView) {
        this.groupView = groupView;
    }

    /**
     * Returns the live list rather than a copy, so adding to or removing from it changes this
     * model's state directly.
     */
    public ArrayList<Integer> getRssilist() {
        return rssilist;
    }


    public void setRssilist(ArrayList<Integer> rssilist) {
        this.rssilist = rssilist;
    }

    public int getSumOfRssi() {
        return sumOfRssi;
    }

    /**
     * Setting the sum does not touch rssilist or rssi; any caller that changes one of them has to
     * update the others itself.
     */
    public void setSumOfRssi(int sumOfRssi) {
        this.sumOfRssi = sumOfRssi;
    }


    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public BluetoothDevice getMdevice() {
        return mdevice;
    }

    public void setMdevice(BluetoothDevice mdevice) {
        this.mdevice = mdevice;
    }

    public int getCoolerTemp() {
        return coolerTemp;
    }

    public int getCondensorTemp() {
        return condensorTemp;
    }

    public void setCondensorTemp(int condensorTemp) {
        this.condensorTemp = condensorTemp;
    }

    public void setCoolerTemp(int coolerTemp) {
        this.coolerTemp = coolerTemp;
    }

    public int getEvaPoratorTemp() {
        return evaPoratorTemp;
    }

    public void setEvaPoratorTemp(int evaPoratorTemp) {
        this.evaPoratorTemp = evaPoratorTemp;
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

    public EventBitModel getEventBitModel() {
        return eventBitModel;
    }

    public void setEventBitModel(EventBitModel eventBitModel) {
        this.eventBitModel = eventBitModel;
    }

    public AlarmBitModel getAlarmBitModel() {
        return alarmBitModel;
    }

    public void setAlarmBitModel(AlarmBitModel alarmBitModel) {
        this.alarmBitModel = alarmBitModel;
    }


    public int getDoorLastWeekCount() {
        return doorLastWeekCount;
    }

    public void setDoorLastWeekCount(int doorLastWeekCount) {
        this.doorLastWeekCount = doorLastWeekCount;
    }

    public int getDoorMonthCount() {
        return doorMonthCount;
    }

    public void setDoorMonthCount(int doorMonthCount) {
        this.doorMonthCount = doorMonthCount;
    }

    public int getDoorCurrentWeekCount() {
        return doorCurrentWeekCount;
    }

    public void setDoorCurrentWeekCount(int doorCurrentWeekCount) {
        this.doorCurrentWeekCount = doorCurrentWeekCount;
    }

    public int getDoorTodayCount() {
        return doorTodayCount;
    }

    public void setDoorTodayCount(int doorTodayCount) {
        this.doorTodayCount = doorTodayCount;
    }

    public BitFieldModel getBitFieldModel() {
        return bitFieldModel;
    }

    public void setBitFieldModel(BitFieldModel bitFieldModel) {
        this.bitFieldModel = bitFieldModel;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Replaces only the single reading; neither rssilist nor sumOfRssi is changed here.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Leaves numbers at 0, flags false and references null, including deviceMac; deviceMac must be
     * set before equals, hashCode or any hash collection uses the model, because both methods call
     * replaceAll on it.
     */
    public LanratroDeviceModel() {

    }

    public TagInfoModel getTaginfoModel() {
        return taginfoModel;
    }

    public void setTaginfoModel(TagInfoModel taginfoModel) {
        this.taginfoModel = taginfoModel;
    }

    public GBRAlarmBitModel getGbrAlarmBitModel() {
        return gbrAlarmBitModel;
    }

    public void setGbrAlarmBitModel(GBRAlarmBitModel gbrAlarmBitModel) {
        this.gbrAlarmBitModel = gbrAlarmBitModel;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a field added, removed or
     * moved on one side shifts every later read, so both methods have to change together.
     */
    protected LanratroDeviceModel(Parcel in) {
        deviceId = in.readInt();
        deviceName = in.readString();
        deviceMac = in.readString();
        // The BluetoothDevice class loader is passed so the framework can rebuild the device
        // object; a null written by writeParcelable is read back as null.
        mdevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        scanRecord = in.createByteArray();
        coolerTemp = in.readInt();
        evaPoratorTemp = in.readInt();
        condensorTemp = in.readInt();
        environmentTemp = in.readInt();
        coolerVoltage = in.readInt();
        doorMonthCount = in.readInt();
        doorLastWeekCount = in.readInt();
        doorCurrentWeekCount = in.readInt();
        doorTodayCount = in.readInt();
        regulationProbTemp = in.readInt();
        defrostProbTemp = in.readInt();
        ambientProbeTemp = in.readInt();
        inputVoltage = in.readInt();
        operationStatus = in.readInt();
        relayStatus = in.readInt();
        // A single byte is read for deviceType to match the writeByte call; it is not widened to
        // an int.
        deviceType = in.readByte();
        prob1Temp = in.readFloat();
        prob2Temp = in.readFloat();
        // Each flag is read as a byte, and any nonzero value counts as true, which matches the 1
        // or 0 that writeToParcel writes.
        doorStatus = in.readByte() != 0;
        probe1Status = in.readByte() != 0;
        probe2Status = in.readByte() != 0;
        compressorStatus = in.readByte() != 0;
        heaterStatus = in.readByte() != 0;
        fanStatus = in.readByte() != 0;
        lightStatus = in.readByte() != 0;
        isRegulationFaulty = in.readByte() != 0;
        isDefrostFaulty = in.readByte() != 0;
        isAmbientFaulty = in.readByte() != 0;
        isCondenserFaulty = in.readByte() != 0;
        evaporatorStatus = in.readByte() != 0;
        condenserStatus = in.readByte() != 0;
        condenserTempHigh = in.readByte() != 0;
        condenserTempLow = in.readByte() != 0;
        inputVoltageStatus = in.readByte() != 0;
        isDoorAlarm = in.readByte() != 0;
        isDoorMalfunction = in.readByte() != 0;
        isDoorOpen = in.readByte() != 0;
        inputVoltageHigh = in.readByte() != 0;
        inputVoltageLow = in.readByte() != 0;
        operationMode = in.readInt();
        alarmStatusOne = in.readInt();
        alarmStatusTwo = in.readInt();
        alarmCount = in.readInt();
        // Read as a long to match writeLong; reading an int here would misalign every field after
        // it.
        lastSeenTime = in.readLong();
        otherOpStatus = in.readString();
        eventBitModel = in.readParcelable(EventBitModel.class.getClassLoader());
        alarmBitModel = in.readParcelable(AlarmBitModel.class.getClassLoader());
        taginfoModel = in.readParcelable(TagInfoModel.class.getClassLoader());
        gbrAlarmBitModel = in.readParcelable(GBRAlarmBitModel.class.getClassLoader());
        // rssi and sumOfRssi are the last values in the stream; rssilist, childView and groupView
        // are not read and keep their null defaults.
        rssi = in.readInt();
        sumOfRssi = in.readInt();
    }

    /**
     * Two models are equal when they are the same class with the same deviceType, and their
     * deviceMacs are equal with every ':' removed on both sides. For example, "AABBCCDDEEFF"
     * matches "AA:BB:CC:DD:EE:FF" either way round.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain LanratroDeviceModel, even when the MAC and type match.
        if (o == null || getClass() != o.getClass()) return false;

        LanratroDeviceModel that = (LanratroDeviceModel) o;

        if (deviceType != that.deviceType) return false;
        // replaceAll is applied to both MACs, so if deviceMac is null on either side this throws a
        // NullPointerException instead of returning false.
        return deviceMac.replaceAll(":", "").equals(that.deviceMac.replaceAll(":", ""));
    }

    /**
     * Combines this deviceMac, with every ':' removed, with deviceType. The byte is sign-extended, so a type of
     * (byte) 0x80 adds -128, and a type of 2 gives 31 * mac hash + 2.
     */
    @Override
    public int hashCode() {
        // The MAC is stripped of ':' exactly as in equals, so two models that are equal always
        // produce the same hash.
        int result = deviceMac.replaceAll(":", "").hashCode();
        result = 31 * result + deviceType;
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout that the Parcel constructor reads; the
        // flags argument is passed on to each nested writeParcelable call.
        dest.writeInt(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceMac);
        dest.writeParcelable(mdevice, flags);
        // writeByteArray also records the length (or a null marker), which lets createByteArray
        // rebuild an array of the right size or return null.
        dest.writeByteArray(scanRecord);
        dest.writeInt(coolerTemp);
        dest.writeInt(evaPoratorTemp);
        dest.writeInt(condensorTemp);
        dest.writeInt(environmentTemp);
        dest.writeInt(coolerVoltage);
        dest.writeInt(doorMonthCount);
        dest.writeInt(doorLastWeekCount);
        dest.writeInt(doorCurrentWeekCount);
        dest.writeInt(doorTodayCount);
        dest.writeInt(regulationProbTemp);
        dest.writeInt(defrostProbTemp);
        dest.writeInt(ambientProbeTemp);
        dest.writeInt(inputVoltage);
        dest.writeInt(operationStatus);
        dest.writeInt(relayStatus);
        // deviceType is written as one byte here, and the next two values are written as floats,
        // matching the readByte and readFloat calls in the constructor.
        dest.writeByte(deviceType);
        dest.writeFloat(prob1Temp);
        dest.writeFloat(prob2Temp);
        dest.writeByte((byte) (doorStatus ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (probe1Status ? 1 : 0));
        dest.writeByte((byte) (probe2Status ? 1 : 0));
        dest.writeByte((byte) (compressorStatus ? 1 : 0));
        dest.writeByte((byte) (heaterStatus ? 1 : 0));
        dest.writeByte((byte) (fanStatus ? 1 : 0));
        dest.writeByte((byte) (lightStatus ? 1 : 0));
        dest.writeByte((byte) (isRegulationFaulty ? 1 : 0));
        dest.writeByte((byte) (isDefrostFaulty ? 1 : 0));
        dest.writeByte((byte) (isAmbientFaulty ? 1 : 0));
        dest.writeByte((byte) (isCondenserFaulty ? 1 : 0));
        dest.writeByte((byte) (evaporatorStatus ? 1 : 0));
        dest.writeByte((byte) (condenserStatus ? 1 : 0));
        dest.writeByte((byte) (condenserTempHigh ? 1 : 0));
        dest.writeByte((byte) (condenserTempLow ? 1 : 0));
        dest.writeByte((byte) (inputVoltageStatus ? 1 : 0));
        dest.writeByte((byte) (isDoorAlarm ? 1 : 0));
        dest.writeByte((byte) (isDoorMalfunction ? 1 : 0));
        dest.writeByte((byte) (isDoorOpen ? 1 : 0));
        dest.writeByte((byte) (inputVoltageHigh ? 1 : 0));
        dest.writeByte((byte) (inputVoltageLow ? 1 : 0));
        // After the 21 flag bytes come four ints, one long, one string, four nested parcelables
        // and two ints, in the same order the constructor reads them.
        dest.writeInt(operationMode);
        dest.writeInt(alarmStatusOne);
        dest.writeInt(alarmStatusTwo);
        dest.writeInt(alarmCount);
        dest.writeLong(lastSeenTime);
        dest.writeString(otherOpStatus);
        dest.writeParcelable(eventBitModel, flags);
        dest.writeParcelable(alarmBitModel, flags);
        dest.writeParcelable(taginfoModel, flags);
        // A null nested model is written as a null marker, so the constructor's readParcelable
        // returns null for it rather than failing.
        dest.writeParcelable(gbrAlarmBitModel, flags);
        dest.writeInt(rssi);
        dest.writeInt(sumOfRssi);
    }

    /**
     * Android finds this static field by name to rebuild models from a Parcel; newArray supplies
     * typed arrays when a whole array of models is unparcelled.
     */
    public static final Creator<LanratroDeviceModel> CREATOR = new Creator<LanratroDeviceModel>() {
        @Override
        public LanratroDeviceModel createFromParcel(Parcel in) {
            return new LanratroDeviceModel(in);
        }

        @Override
        public LanratroDeviceModel[] newArray(int size) {
            return new LanratroDeviceModel[size];
        }
    };

    @Override
    public String toString() {
        // Only the name, MAC, five temperatures, the type and eight flags are included; counts,
        // voltages, RSSI values and the nested models are left out of the text.
        return "LanratroDeviceModel{, deviceName='" + deviceName + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", evaPoratorTemp=" + evaPoratorTemp +
                ", condensorTemp=" + condensorTemp +
                ", regulationProbTemp=" + regulationProbTemp +
                ", defrostProbTemp=" + defrostProbTemp +
                ", ambientProbeTemp=" + ambientProbeTemp +
                ", deviceType=" + deviceType +
                ", heaterStatus=" + heaterStatus +
                ", fanStatus=" + fanStatus +
                ", lightStatus=" + lightStatus +
                ", isRegulationFaulty=" + isRegulationFaulty +
                ", isDefrostFaulty=" + isDefrostFaulty +
                ", isAmbientFaulty=" + isAmbientFaulty +
                ", isCondenserFaulty=" + isCondenserFaulty +
                ", isDoorOpen=" + isDoorOpen +
                '}';
    }

}
