/*
 * Holds one parameter definition (identifiers, an allowed numeric range, display strings and a
 * list position) and carries it between Android components as a Parcelable. Values are set one at
 * a time through setters with no checks, and nothing here parses value, msb or lsb or compares
 * value with the range. The Parcel constructor and writeToParcel share a fixed field order that
 * must stay in step.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GBRParameterModel implements Parcelable {


    /**
     * Numeric identifiers; all start at 0 on a new instance.
     */
    private int operationId , commandId , subCommandId , parameterId , commandType;
    /**
     * Both bounds start at 0.0 and are not checked against each other here, so min may exceed max.
     */
    private double minValue;
    private double maxValue ;
    /**
     * Stored as text; value, msb and lsb are not converted or validated here, and all start null.
     */
    private String commandName ,operationType ,unit ,value , msb , lsb;
    /**
     * Starts at -1 rather than 0; it is carried through the parcel but left out of toString.
     */
    private int position = -1;


    public GBRParameterModel() {
        super();
    }

    /**
     * Reads position first, then the five ints, the two doubles and the six strings, matching
     * writeToParcel exactly; any mismatch would shift every later field.
     */
    protected GBRParameterModel(Parcel in) {
        position = in.readInt();
        operationId = in.readInt();
        commandId = in.readInt();
        subCommandId = in.readInt();
        parameterId = in.readInt();
        commandType = in.readInt();
        minValue = in.readDouble();
        maxValue = in.readDouble();
        commandName = in.readString();
        operationType = in.readString();
        unit = in.readString();
        value = in.readString();
        msb = in.readString();
        lsb = in.readString();
    }

    /**
     * Writes in the order the Parcel constructor reads, so any new field must be added at the same
     * place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(operationId);
        dest.writeInt(commandId);
        dest.writeInt(subCommandId);
        dest.writeInt(parameterId);
        dest.writeInt(commandType);
        dest.writeDouble(minValue);
        dest.writeDouble(maxValue);
        dest.writeString(commandName);
        dest.writeString(operationType);
        dest.writeString(unit);
        dest.writeString(value);
        dest.writeString(msb);
        dest.writeString(lsb);
    }

    /**
     * Android uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<GBRParameterModel> CREATOR = new Creator<GBRParameterModel>() {
        @Override
        public GBRParameterModel createFromParcel(Parcel in) {
            return new GBRParameterModel(in);
        }

        @Override
        public GBRParameterModel[] newArray(int size) {
            return new GBRParameterModel[size];
        }
    };

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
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

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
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

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    /**
     * Accepts any string, including null; it is not compared with minValue or maxValue.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getMsb() {
        return msb;
    }

    public void setMsb(String msb) {
        this.msb = msb;
    }

    public String getLsb() {
        return lsb;
    }

    public void setLsb(String lsb) {
        this.lsb = lsb;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Omits position, so two instances that differ only in position print the same.
     */
    @Override
    public String toString() {
        return "GBRParameterModel{" +
                "operationId=" + operationId +
                ", commandId=" + commandId +
                ", subCommandId=" + subCommandId +
                ", parameterId=" + parameterId +
                ", commandType=" + commandType +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", commandName='" + commandName + '\'' +
                ", operationType='" + operationType + '\'' +
                ", unit='" + unit + '\'' +
                ", value='" + value + '\'' +
                ", msb='" + msb + '\'' +
                ", lsb='" + lsb + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
