/*
 * Decodes two event bytes into named status flags and carries them, together with the raw bytes
 * and an operating-state string, across Android parcels. The two-byte constructor keeps both bytes
 * and then setEventBitModel tests bit indices through Utils.IsBitSet, storing each result in a
 * field. Public setters let callers change any flag afterwards, and stateOfOperation is set only
 * through its setter. writeToParcel and the Parcel constructor must list the fields in one shared
 * order.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

/**
 * Virtual hub event bit model class for Sollatek.
 */
public class AlarmBitModelSollatek implements Parcelable {

      /**
       * Fields are package-private, so other classes in com.lanratro.model can read and write them
       * without the accessors.
       */
      String stateOfOperation;
      boolean probe1Status;
      boolean probe2Status;
      boolean doorStatus;
      boolean isEcoModeOn;
      boolean isTempAboveTen;
      boolean isTempBelowZero;
      boolean isCompressorRunning;
      boolean isLowVoltage;
      boolean isHighVoltage;
      /**
       * Raw bytes kept alongside the decoded flags; they travel in the parcel, but nothing here
       * decodes them again after construction.
       */
      byte eventMSBByte;
      byte eventLSBByte;

  public String getStateOfOperation() {
    return stateOfOperation;
  }
  public void setStateOfOperation(String stateOfOperation) {
    this.stateOfOperation = stateOfOperation;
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
  public boolean isDoorStatus() {
    return doorStatus;
  }
  public void setDoorStatus(boolean doorstatus) {
    this.doorStatus = doorstatus;
  }
  public boolean isEcoModeOn() {
    return isEcoModeOn;
  }
  public void setEcoModeOn(boolean isEcoModeOn) {
    this.isEcoModeOn = isEcoModeOn;
  }
  public boolean isTempAboveTen() {
    return isTempAboveTen;
  }
  public void setTempAboveTen(boolean isTempAboveTen) {
    this.isTempAboveTen = isTempAboveTen;
  }
  public boolean isTempBelowZero() {
    return isTempBelowZero;
  }
  public void setTempBelowZero(boolean isTempBelowZero) {
    this.isTempBelowZero = isTempBelowZero;
  }
  public boolean isLowVoltage() {
    return isLowVoltage;
  }
  public void setLowVoltage(boolean isLowVoltage) {
    this.isLowVoltage = isLowVoltage;
  }
  public boolean isHighVoltage() {
    return isHighVoltage;
  }
  public void setHighVoltage(boolean isHighVoltage) {
    this.isHighVoltage = isHighVoltage;
  }
  public boolean isCompressorRunning() {
    return isCompressorRunning;
  }
  public void setCompressorRunning(boolean isCompressorRunning) {
    this.isCompressorRunning = isCompressorRunning;
  }

  /**
   * stateOfOperation stays null after this constructor; only the setter assigns it.
   */
  public AlarmBitModelSollatek(byte eventMSB, byte eventLSB) {
    this.eventMSBByte = eventMSB;
    this.eventLSBByte = eventLSB;
    // set values for the eventbits by parsing the bytes

    setEventBitModel();
  }

  /**
   * Indices 0 to 7 of the MSB byte map in turn to probe1Status, probe2Status, doorStatus,
   * isLowVoltage, isHighVoltage, isCompressorRunning, isTempBelowZero and isTempAboveTen; only
   * index 0 of the LSB byte is read, into isEcoModeOn, and its other bits set no flag.
   */
  private void setEventBitModel(){
    probe1Status      = Utils.IsBitSet(eventMSBByte,0);
    this.setProbe1Status(probe1Status);

    probe2Status      = Utils.IsBitSet(eventMSBByte,1);
    this.setProbe2Status(probe2Status);

    doorStatus        = Utils.IsBitSet(eventMSBByte,2);
    this.setDoorStatus(doorStatus);

    isLowVoltage      = Utils.IsBitSet(eventMSBByte,3);
    this.setLowVoltage(isLowVoltage);

    isHighVoltage     = Utils.IsBitSet(eventMSBByte,4);
    this.setHighVoltage(isHighVoltage);

    isCompressorRunning = Utils.IsBitSet(eventMSBByte,5);
    this.setCompressorRunning(isCompressorRunning);

    isTempBelowZero   = Utils.IsBitSet(eventMSBByte,6);
    this.setTempBelowZero(isTempBelowZero);

    isTempAboveTen    = Utils.IsBitSet(eventMSBByte,7);
    this.setTempAboveTen(isTempAboveTen);

    // If Utils.IsBitSet reports only LSB index 0 set and no MSB bit, the sole true flag is
    // isEcoModeOn.
    isEcoModeOn       = Utils.IsBitSet(eventLSBByte,0);
    this.setEcoModeOn(isEcoModeOn);
  }
  // begin implement parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The string goes first and may be null, which Parcel supports; the flags follow as 1 or 0
    // bytes in an order unlike the declaration order, then the LSB byte before the MSB byte, and
    // the Parcel constructor must read in exactly this sequence.
    dest.writeString(this.stateOfOperation);
    dest.writeByte(this.probe1Status ? (byte) 1 : (byte) 0);
    dest.writeByte(this.probe2Status ? (byte) 1 : (byte) 0);
    dest.writeByte(this.doorStatus ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isCompressorRunning ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isLowVoltage ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isHighVoltage ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isEcoModeOn ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isTempAboveTen ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isTempBelowZero ? (byte) 1 : (byte) 0);
    dest.writeByte(this.eventLSBByte);
    dest.writeByte(this.eventMSBByte);
  }

  /**
   * Mirrors writeToParcel's order and treats any nonzero byte as true; it does not rerun
   * setEventBitModel, so the flags come from the parcel even if setters changed them after
   * decoding.
   */
  public AlarmBitModelSollatek(Parcel in) {
    this.stateOfOperation = in.readString();
    this.probe1Status = in.readByte() != 0;
    this.probe2Status = in.readByte() != 0;
    this.doorStatus = in.readByte() != 0;
    this.isCompressorRunning = in.readByte() != 0;
    this.isLowVoltage = in.readByte() != 0;
    this.isHighVoltage = in.readByte() != 0;
    this.isEcoModeOn = in.readByte() != 0;
    this.isTempAboveTen = in.readByte() != 0;
    this.isTempBelowZero = in.readByte() != 0;
    this.eventLSBByte = in.readByte();
    this.eventMSBByte = in.readByte();
  }

  /**
   * Lets the framework rebuild instances and arrays from a parcel through the Parcel constructor.
   */
  public static final Parcelable.Creator<AlarmBitModelSollatek> CREATOR = new Parcelable.Creator<AlarmBitModelSollatek>() {
    @Override
    public AlarmBitModelSollatek createFromParcel(Parcel source) {
      return new AlarmBitModelSollatek(source);
    }

    @Override
    public AlarmBitModelSollatek[] newArray(int size) {
      return new AlarmBitModelSollatek[size];
    }
  };

  /**
   * Leaves the string null, every flag false and both bytes 0.
   */
  public AlarmBitModelSollatek() {

  }

}
