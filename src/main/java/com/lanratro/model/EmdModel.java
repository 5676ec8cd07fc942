/*
 * Moves one operation's description between Android components through a Parcel. writeToParcel and
 * the Parcel constructor must handle the same fields, with the same types, in the same order: two
 * strings, two ints, three doubles, three strings, then three flag bytes. A field added to one
 * method and not the other, or added at a different position, shifts every later read and silently
 * corrupts the rebuilt object. CREATOR is the hook the framework uses to rebuild instances, and
 * toString prints every field for logging.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of one operation: name, id, address, byte count, min/max/default range,
 * unit, data type, display value and three flags. The fields are package-private, so other classes
 * in com.lanratro.model can bypass the accessors.
 */
public class EmdModel implements Parcelable {
   /**
    * Field order here differs from the parcel order, which puts Address before operationId.
    */
   String operationName;
   int operationId;
   String Address;
   int bytes;
   /**
    * Nothing keeps MinValue at or below MaxValue, and nothing keeps DefaultValue inside that
    * range.
    */
   double MinValue;
   double MaxValue;
   double DefaultValue;
   String unit;
   String dataType;
   String displayValue;
   /**
    * The explicit false matches the Java default; iscelsius gets the same default without the
    * initializer, and nothing stops the flags from being true together.
    */
   boolean isTemprature = false;
   boolean isVoltage = false;
   boolean iscelsius;

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public double getMinValue() {
        return MinValue;
    }

    public void setMinValue(double minValue) {
        MinValue = minValue;
    }

    public double getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(double maxValue) {
        MaxValue = maxValue;
    }

    public double getDefaultValue() {
        return DefaultValue;
    }

    public void setDefaultValue(double defaultValue) {
        DefaultValue = defaultValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isTemprature() {
        return isTemprature;
    }

    public void setTemprature(boolean temprature) {
        isTemprature = temprature;
    }

    public boolean isVoltage() {
        return isVoltage;
    }

    public void setVoltage(boolean voltage) {
        isVoltage = voltage;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: operationName, Address, operationId, bytes, MinValue,
        // MaxValue, DefaultValue, unit, dataType, displayValue, then the three flags.
        dest.writeString(this.operationName);
        dest.writeString(this.Address);
        dest.writeInt(this.operationId);
        dest.writeInt(this.bytes);
        dest.writeDouble(this.MinValue);
        dest.writeDouble(this.MaxValue);
        dest.writeDouble(this.DefaultValue);
        dest.writeString(this.unit);
        dest.writeString(this.dataType);
        dest.writeString(this.displayValue);
        // Each flag takes one byte, written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isTemprature ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVoltage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iscelsius ? (byte)1 : (byte) 0);
    }

    public boolean isIscelsius() {
        return iscelsius;
    }

    public void setIscelsius(boolean iscelsius) {
        this.iscelsius = iscelsius;
    }

    public EmdModel() {
    }

    /**
     * Reads must mirror writeToParcel exactly; if the two readInt calls were swapped, operationId
     * and bytes would trade values without any error.
     */
    public EmdModel(Parcel in) {
        this.operationName = in.readString();
        this.Address = in.readString();
        this.operationId = in.readInt();
        this.bytes = in.readInt();
        this.MinValue = in.readDouble();
        this.MaxValue = in.readDouble();
        this.DefaultValue = in.readDouble();
        this.unit = in.readString();
        this.dataType = in.readString();
        this.displayValue = in.readString();
        this.isTemprature = in.readByte() != 0;
        this.isVoltage = in.readByte() != 0;
        this.iscelsius = in.readByte() != 0;
    }

    /**
     * The framework looks up a public static final field named CREATOR to rebuild this type from a
     * Parcel.
     */
    public static final Parcelable.Creator<EmdModel> CREATOR = new Parcelable.Creator<EmdModel>() {
        @Override
        public EmdModel createFromParcel(Parcel source) {
            return new EmdModel(source);
        }

        @Override
        public EmdModel[] newArray(int size) {
            return new EmdModel[size];
        }
    };

    @Override
    public String toString() {
        // Strings are single-quoted, so a null name prints as operationName='null'.
        return "EmdModel{" +
                "operationName='" + operationName + '\'' +
                ", operationId=" + operationId +
                ", Address='" + Address + '\'' +
                ", bytes=" + bytes +
                ", MinValue=" + MinValue +
                ", MaxValue=" + MaxValue +
                ", DefaultValue=" + DefaultValue +
                ", unit='" + unit + '\'' +
                ", dataType='" + dataType + '\'' +
                ", displayValue='" + displayValue + '\'' +
                ", isTemprature=" + isTemprature +
                ", isVoltage=" + isVoltage +
                ", iscelsius=" + iscelsius +
                '}';
    }
}
