/*
 * A plain holder with no logic: each field keeps Java's default, null or zero, until its setter
 * runs. No setter checks its input, so the order of minValue, maxValue and defaultValue and the
 * spelling of operation are whatever the caller gives.
 */
package com.lanratro.model;

/**
 * One step of a device command: a row of the OperationSequence table joined with its
 * characteristic, service and operation type. Operation is "Read" or "Write".
 */
public class OperationModel {
    private int id;
    private int charRefId;
    private String charUUID;
    /**
     * Stored as given; this class does not restrict it to Read or Write.
     */
    private String operation;
    private int operationRefId;
    /**
     * emdID and operationRefId are plain ints, and 0 is also what they hold when never set, so
     * this class cannot tell a real id of 0 from a missing one.
     */
    private int emdID;
    private String serviceUUID;
    private String operationName;
    private String charName;
    private String charReturnType;
    /**
     * Kept as a String, unparsed.
     */
    private String address;
    private int bytes;
    /**
     * The range and the default are doubles that start at 0.0, so a row whose values were never
     * set reads as a range from 0 to 0.
     */
    private double minValue;
    private double maxValue;
    private double defaultValue;
    private String unit;

    public void setId(int id) {
        this.id = id;
    }

    public void setCharRefId(int charRefId) {
        this.charRefId = charRefId;
    }

    /**
     * Returns the String exactly as it was set, with no parsing into a UUID, so a malformed value
     * passes through unchanged.
     */
    public String getCharUUID() {
        return charUUID;
    }

    public void setCharUUID(String charUUID) {
        this.charUUID = charUUID;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getOperationRefId() {
        return operationRefId;
    }

    public void setOperationRefId(int operationRefId) {
        this.operationRefId = operationRefId;
    }

    public int getEmdID() {
        return emdID;
    }

    public void setEmdID(int emdID) {
        this.emdID = emdID;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public void setCharReturnType(String charReturnType) {
        this.charReturnType = charReturnType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
