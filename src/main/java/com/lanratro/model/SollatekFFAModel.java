/*
 * Plain mutable holder with no behavior of its own. Only the name, key, unit and value can be read
 * back through getters; the range, group and position have setters alone.
 */
package com.lanratro.model;

/**
 * One FFA controller parameter: a row of the sollatek_ffa_parameter table, with the value read
 * from the device and the row's place in its list.
 */
public class SollatekFFAModel {
    private String operationName;
    private String operationKey;
    private String unit;
    /**
     * The limits are kept as text, as they come from the table, not as numbers, so nothing here
     * checks the value against them.
     */
    private String minValue;
    private String maxValue;
    private String groupName;
    /**
     * The reading taken from the device, filled in separately from the table row's own columns.
     */
    private String operationValue;
    /**
     * The row's index in its list, set by the caller.
     */
    private int position;

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOperationValue() {
        return operationValue;
    }

    public void setOperationValue(String operationValue) {
        this.operationValue = operationValue;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
