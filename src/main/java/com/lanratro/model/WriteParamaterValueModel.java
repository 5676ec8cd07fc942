/*
 * Parameter values to be written to a device: diagnostic switches, several intervals, motion
 * settings, transmit power, temperature bytes and a text value. Every field is public and also has
 * a getter and setter, so callers may use either path with the same effect.
 */
package com.lanratro.model;

public class WriteParamaterValueModel {
    /**
     * Booleans start false, ints start at 0, and the arrays and emdValue start null, so an unset
     * array reads back as null rather than empty.
     */
    public boolean diagnosticCompressor;
    public boolean diagnosticEvaporter;
    public boolean diagnosticHeater;
    public boolean diagnosticLight;
    public boolean diagnosticDisplay;
    public boolean diagnostic;
    public int healthInterval;
    public int environmentInterval;
    /**
     * StandByOnOff is an int, not a boolean, so any value can be stored in it.
     */
    public int StandByOnOff;
    /**
     * Holds the array reference itself; setTestCycleRSSITempOffset does not copy, so later changes
     * the caller makes to the array show through here.
     */
    public int[] testCycleRSSITempOffset;
    public int motionThresold;
    public int motionPinTime;

    /**
     * Accessors can sit before the field they use, because Java resolves fields regardless of
     * declaration order.
     */
    public int getGloblePowerTx() {
        return globlePowerTx;
    }

    public void setGloblePowerTx(int globlePowerTx) {
        this.globlePowerTx = globlePowerTx;
    }

    public int globlePowerTx;
    public String emdValue;
    /**
     * Byte array stored by reference, like testCycleRSSITempOffset, and null until set.
     */
    public byte[] temperturebyte;

    public int getAdvertismentInterval() {
        return AdvertismentInterval;
    }

    public void setAdvertismentInterval(int advertismentInterval) {
        // No this. is needed because the field name starts with a capital and so differs from the
        // parameter.
        AdvertismentInterval = advertismentInterval;
    }

    public int AdvertismentInterval;

    public int[] getTestCycleRSSITempOffset() {
        return testCycleRSSITempOffset;
    }

    public void setTestCycleRSSITempOffset(int[] testCycleRSSITempOffset) {
        this.testCycleRSSITempOffset = testCycleRSSITempOffset;
    }

    public boolean isDiagnosticCompressor() {
        return diagnosticCompressor;
    }

    public void setDiagnosticCompressor(boolean diagnosticCompressor) {
        this.diagnosticCompressor = diagnosticCompressor;
    }

    public boolean isDiagnosticEvaporter() {
        return diagnosticEvaporter;
    }

    public void setDiagnosticEvaporter(boolean diagnosticEvaporter) {
        this.diagnosticEvaporter = diagnosticEvaporter;
    }

    public boolean isDiagnosticHeater() {
        return diagnosticHeater;
    }

    public void setDiagnosticHeater(boolean diagnosticHeater) {
        this.diagnosticHeater = diagnosticHeater;
    }

    public boolean isDiagnosticLight() {
        return diagnosticLight;
    }

    public void setDiagnosticLight(boolean diagnosticLight) {
        this.diagnosticLight = diagnosticLight;
    }

    public boolean isDiagnosticDisplay() {
        return diagnosticDisplay;
    }

    public void setDiagnosticDisplay(boolean diagnosticDisplay) {
        this.diagnosticDisplay = diagnosticDisplay;
    }

    public boolean isDiagnostic() {
        return diagnostic;
    }

    public void setDiagnostic(boolean diagnostic) {
        this.diagnostic = diagnostic;
    }

    public int getStandByOnOff() {
        return StandByOnOff;
    }

    public void setStandByOnOff(int standByOnOff) {
        StandByOnOff = standByOnOff;
    }

    public int getEnvironmentInterval() {
        return environmentInterval;
    }

    public void setEnvironmentInterval(int environmentInterval) {
        this.environmentInterval = environmentInterval;
    }

    public int getHealthInterval() {
        return healthInterval;
    }

    public void setHealthInterval(int healthInterval) {
        this.healthInterval = healthInterval;
    }

    public String getEmdValue() {
        return emdValue;
    }

    public void setEmdValue(String emdValue) {
        this.emdValue = emdValue;
    }

    public byte[] getTemperturebyte() {
        return temperturebyte;
    }

    public void setTemperturebyte(byte[] temperturebyte) {
        this.temperturebyte = temperturebyte;
    }

    public int getMotionThresold() {
        return motionThresold;
    }

    public void setMotionThresold(int motionThresold) {
        this.motionThresold = motionThresold;
    }

    public int getMotionPinTime() {
        return motionPinTime;
    }

    public void setMotionPinTime(int motionPinTime) {
        this.motionPinTime = motionPinTime;
    }
}
