/*
 * Turns a packed integer of alarm bits into one boolean per alarm plus a count, and carries that
 * result across Android parcels. The int constructor is the only path that derives the values:
 * setAlarmParameter tests fixed bit indices through Utils.IsBitSetInt and stores each result
 * through a private setter, so callers can read the flags but not change them. writeToParcel and
 * the Parcel constructor walk the fields in the same order, and CREATOR lets the framework rebuild
 * instances from a parcel.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanratro.common.Utils;

/**
 * Virtual hub alarm bit model class, has all alarm event details.
 */
public class AlarmBitModel implements Parcelable {

  /**
   * Taken from the whole input int in setAlarmParameter, not recomputed from the flags below.
   */
  private int alarmCount;
  /**
   * Each boolean below holds one bit of the input; which index feeds which field is fixed in
   * setAlarmParameter, and the declaration order here is not the bit order.
   */
  private boolean highVoltage;
  private boolean circulationCondenser;
  private boolean lowVoltage;
  private boolean temperatureOutsideExtreme;
  private boolean fanCurrent;
  private boolean alarmDoor;
  private boolean compressorCurrent;
  private boolean doorStatus;
  private boolean alarmCondenser;
  private boolean alarmDeficiency;

  private boolean alarmEvaporator;
  private boolean alarmFreezing;
  private boolean alarmRefrigerator;
  private boolean alarmCompressor;
  private boolean alarmEnvironment;
  private boolean alarmRecharging;
  private boolean tc_hot_temperature;
  private boolean tb_low_temperature;
  private boolean t_high_temperature;
  private boolean alarmTemperature_decing;
  private boolean alarmBatteryActivate;

  private boolean alarmTemperatureCompressor;

  /**
   * Decodes mAlarmBits at once; since the setters are private and nothing decodes again later, a
   * new alarm word needs a new instance.
   */
  public AlarmBitModel(int mAlarmBits) {
    setAlarmParameter(mAlarmBits);
  }

  private void setAlarmParameter(int alarmBits) {

    // Indices 0 to 18 are read in sequence, then 20, 21 and 23; indices 19 and 22 are skipped, so
    // no flag reflects them.
    boolean C_CIR = Utils.IsBitSetInt(alarmBits, 0);
    boolean C_ANT = Utils.IsBitSetInt(alarmBits, 1);
    boolean C_BAS = Utils.IsBitSetInt(alarmBits, 2);
    boolean C_F_T = Utils.IsBitSetInt(alarmBits, 3);
    boolean C_F_V = Utils.IsBitSetInt(alarmBits, 4);
    boolean C_PORT = Utils.IsBitSetInt(alarmBits, 5);
    boolean C_C_C = Utils.IsBitSetInt(alarmBits, 6);
    boolean C_STRT = Utils.IsBitSetInt(alarmBits, 7);
    // If Utils.IsBitSetInt reports only index 9 set, the only true flag after the setter calls
    // below is alarmDeficiency.
    boolean A_COND = Utils.IsBitSetInt(alarmBits, 8);
    boolean A_BASS = Utils.IsBitSetInt(alarmBits, 9);
    boolean A_EVAP = Utils.IsBitSetInt(alarmBits, 10);
    boolean A_FRE = Utils.IsBitSetInt(alarmBits, 11);
    boolean A_FRI = Utils.IsBitSetInt(alarmBits, 12);
    boolean A_COMP = Utils.IsBitSetInt(alarmBits, 13);
    boolean AE_T = Utils.IsBitSetInt(alarmBits, 14);
    boolean RIC_A = Utils.IsBitSetInt(alarmBits, 15);
    boolean TC_H_T = Utils.IsBitSetInt(alarmBits, 16);
    boolean TB_L_T = Utils.IsBitSetInt(alarmBits, 17);
    boolean T_H_T = Utils.IsBitSetInt(alarmBits, 18);
    boolean ALMT_DEC = Utils.IsBitSetInt(alarmBits, 20);
    boolean ALM_BTR = Utils.IsBitSetInt(alarmBits, 21);
    boolean TEMP_AL_COMP = Utils.IsBitSetInt(alarmBits, 23);

    // Index 0 goes to circulationCondenser, 1 to highVoltage, 2 to lowVoltage, 3 to
    // temperatureOutsideExtreme, 4 to fanCurrent, 5 to alarmDoor, 6 to compressorCurrent and 7 to
    // doorStatus; indices 8 to 18 follow the declaration order from alarmCondenser to
    // t_high_temperature, then 20 goes to alarmTemperature_decing, 21 to alarmBatteryActivate and
    // 23 to alarmTemperatureCompressor.
    this.setCirculationCondenser(C_CIR);
    this.setHighVoltage(C_ANT);
    this.setLowVoltage(C_BAS);
    this.setTemperatureOutsideExtreme(C_F_T);
    this.setFanCurrent(C_F_V);
    this.setAlarmDoor(C_PORT);
    this.setCompressorCurrent(C_C_C);
    this.setDoorStatus(C_STRT);
    this.setAlarmCondenser(A_COND);
    this.setAlarmDeficiency(A_BASS);
    this.setAlarmEvaporator(A_EVAP);
    this.setAlarmFreezing(A_FRE);
    this.setAlarmRefrigerator(A_FRI);
    this.setAlarmCompressor(A_COMP);
    this.setAlarmEnvironment(AE_T);
    this.setAlarmRecharging(RIC_A);
    this.setTc_hot_temperature(TC_H_T);
    this.setTb_low_temperature(TB_L_T);
    this.setT_high_temperature(T_H_T);
    this.setAlarmTemperature_decing(ALMT_DEC);
    this.setAlarmBatteryActivate(ALM_BTR);
    this.setAlarmTemperatureCompressor(TEMP_AL_COMP);

    // Counted from the raw int rather than from the flags, so bits no flag records still reach
    // Utils.countSetBits; for example, if only index 19 is set, every flag stays false while
    // countSetBits still receives that bit.
    this.setAlarmCount(Utils.countSetBits(alarmBits));
  }

  /**
   * Getters return the values stored at construction or read from a parcel; none of them reads any
   * bits again.
   */
  public boolean isHighVoltage() {
    return this.highVoltage;
  }

  /**
   * Setters are private, so after construction the only writes come from setAlarmParameter or the
   * Parcel constructor.
   */
  private void setHighVoltage(boolean highVoltage) {
    this.highVoltage = highVoltage;
  }

  public boolean isCirculationCondenser() {
    return circulationCondenser;
  }

  private void setCirculationCondenser(boolean circulationCondenser) {
    this.circulationCondenser = circulationCondenser;
  }

  public boolean isLowVoltage() {
    return lowVoltage;
  }

  private void setLowVoltage(boolean lowVoltage) {
    this.lowVoltage = lowVoltage;
  }

  public boolean isTemperatureOutsideExtreme() {
    return temperatureOutsideExtreme;
  }

  private void setTemperatureOutsideExtreme(boolean temperatureOutsideExtreme) {
    this.temperatureOutsideExtreme = temperatureOutsideExtreme;
  }

  public boolean isFanCurrent() {
    return fanCurrent;
  }

  private void setFanCurrent(boolean fanCurrent) {
    this.fanCurrent = fanCurrent;
  }

  public boolean isAlarmDoor() {
    return alarmDoor;
  }

  private void setAlarmDoor(boolean alarmDoor) {
    this.alarmDoor = alarmDoor;
  }

  public boolean isCompressorCurrent() {
    return compressorCurrent;
  }

  private void setCompressorCurrent(boolean compressorCurrent) {
    this.compressorCurrent = compressorCurrent;
  }

  public boolean isDoorStatus() {
    return doorStatus;
  }

  private void setDoorStatus(boolean doorStatus) {
    this.doorStatus = doorStatus;
  }

  public boolean isAlarmCondenser() {
    return alarmCondenser;
  }

  private void setAlarmCondenser(boolean alarmCondenser) {
    this.alarmCondenser = alarmCondenser;
  }

  public boolean isAlarmDeficiency() {
    return alarmDeficiency;
  }

  private void setAlarmDeficiency(boolean alarmDeficiency) {
    this.alarmDeficiency = alarmDeficiency;
  }

  public boolean isAlarmEvaporator() {
    return alarmEvaporator;
  }

  private void setAlarmEvaporator(boolean alarmEvaporator) {
    this.alarmEvaporator = alarmEvaporator;
  }

  public boolean isAlarmFreezing() {
    return alarmFreezing;
  }

  private void setAlarmFreezing(boolean alarmFreezing) {
    this.alarmFreezing = alarmFreezing;
  }

  public boolean isAlarmRefrigerator() {
    return alarmRefrigerator;
  }

  private void setAlarmRefrigerator(boolean alarmRefrigerator) {
    this.alarmRefrigerator = alarmRefrigerator;
  }

  public boolean isAlarmCompressor() {
    return alarmCompressor;
  }

  private void setAlarmCompressor(boolean alarmCompressor) {
    this.alarmCompressor = alarmCompressor;
  }

  public boolean isAlarmEnvironment() {
    return alarmEnvironment;
  }

  private void setAlarmEnvironment(boolean alarmEnvironment) {
    this.alarmEnvironment = alarmEnvironment;
  }

  public boolean isAlarmRecharging() {
    return alarmRecharging;
  }

  private void setAlarmRecharging(boolean alarmRecharging) {
    this.alarmRecharging = alarmRecharging;
  }

  public boolean isTc_hot_temperature() {
    return tc_hot_temperature;
  }

  private void setTc_hot_temperature(boolean tc_hot_temperature) {
    this.tc_hot_temperature = tc_hot_temperature;
  }

  public boolean isTb_low_temperature() {
    return tb_low_temperature;
  }

  private void setTb_low_temperature(boolean tb_low_temperature) {
    this.tb_low_temperature = tb_low_temperature;
  }

  public boolean isT_high_temperature() {
    return t_high_temperature;
  }

  private void setT_high_temperature(boolean t_high_temperature) {
    this.t_high_temperature = t_high_temperature;
  }

  public boolean isAlarmTemperature_decing() {
    return alarmTemperature_decing;
  }

  private void setAlarmTemperature_decing(boolean alarmTemperature_decing) {
    this.alarmTemperature_decing = alarmTemperature_decing;
  }

  public boolean isAlarmBatteryActivate() {
    return alarmBatteryActivate;
  }

  private void setAlarmBatteryActivate(boolean alarmBatteryActivate) {
    this.alarmBatteryActivate = alarmBatteryActivate;
  }

  /**
   * Fed from index 23, the highest index setAlarmParameter reads.
   */
  public boolean isAlarmTemperatureCompressor() {
    return alarmTemperatureCompressor;
  }

  private void setAlarmTemperatureCompressor(boolean alarmTemperatureCompressor) {
    this.alarmTemperatureCompressor = alarmTemperatureCompressor;
  }

  public int getAlarmCount() {
    return alarmCount;
  }

  private void setAlarmCount(int alarmCount) {
    this.alarmCount = alarmCount;
  }

  // begin implement parcelable
  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // alarmCount goes first as an int, then each flag as one byte, 1 for true and 0 for false; the
    // Parcel constructor reads the flags back in this same sequence, so a field added here must be
    // added at the same position there.
    dest.writeInt(this.alarmCount);
    dest.writeByte(this.circulationCondenser ? (byte) 1 : 0);
    dest.writeByte(this.highVoltage ? (byte) 1 : 0);
    dest.writeByte(this.lowVoltage ? (byte) 1 : 0);
    dest.writeByte(this.temperatureOutsideExtreme ? (byte) 1 : 0);
    dest.writeByte(this.fanCurrent ? (byte) 1 : 0);
    dest.writeByte(this.alarmDoor ? (byte) 1 : 0);
    dest.writeByte(this.compressorCurrent ? (byte) 1 : 0);
    dest.writeByte(this.doorStatus ? (byte) 1 : 0);
    dest.writeByte(this.alarmCondenser ? (byte) 1 : 0);
    dest.writeByte(this.alarmDeficiency ? (byte) 1 : 0);
    dest.writeByte(this.alarmEvaporator ? (byte) 1 : 0);
    dest.writeByte(this.alarmFreezing ? (byte) 1 : 0);
    dest.writeByte(this.alarmRefrigerator ? (byte) 1 : 0);
    dest.writeByte(this.alarmCompressor ? (byte) 1 : 0);
    dest.writeByte(this.alarmEnvironment ? (byte) 1 : 0);
    dest.writeByte(this.alarmRecharging ? (byte) 1 : 0);
    dest.writeByte(this.tc_hot_temperature ? (byte) 1 : 0);
    dest.writeByte(this.tb_low_temperature ? (byte) 1 : 0);
    dest.writeByte(this.t_high_temperature ? (byte) 1 : 0);
    dest.writeByte(this.alarmTemperature_decing ? (byte) 1 : 0);
    dest.writeByte(this.alarmBatteryActivate ? (byte) 1 : 0);
    dest.writeByte(this.alarmTemperatureCompressor ? (byte) 1 : 0);
  }

  /**
   * Reads fields in the order writeToParcel wrote them and treats any nonzero byte as true; it
   * does not call setAlarmParameter, so values come straight from the parcel rather than from an
   * alarm int.
   */
  public AlarmBitModel(Parcel in) {
    this.alarmCount = in.readByte();
    this.circulationCondenser = in.readByte() != 0;
    this.highVoltage = in.readByte() != 0;
    this.lowVoltage = in.readByte() != 0;
    this.temperatureOutsideExtreme = in.readByte() != 0;
    this.fanCurrent = in.readByte() != 0;
    this.alarmDoor = in.readByte() != 0;
    this.compressorCurrent = in.readByte() != 0;
    this.doorStatus = in.readByte() != 0;
    this.alarmCondenser = in.readByte() != 0;
    this.alarmDeficiency = in.readByte() != 0;
    this.alarmEvaporator = in.readByte() != 0;
    this.alarmFreezing = in.readByte() != 0;
    this.alarmRefrigerator = in.readByte() != 0;
    this.alarmCompressor = in.readByte() != 0;
    this.alarmEnvironment = in.readByte() != 0;
    this.alarmRecharging = in.readByte() != 0;
    this.tc_hot_temperature = in.readByte() != 0;
    this.tb_low_temperature = in.readByte() != 0;
    this.t_high_temperature = in.readByte() != 0;
    this.alarmTemperature_decing = in.readByte() != 0;
    this.alarmBatteryActivate = in.readByte() != 0;
    this.alarmTemperatureCompressor = in.readByte() != 0;
  }

  /**
   * Leaves alarmCount at 0 and every flag false, the Java defaults.
   */
  public AlarmBitModel() {
  }

  /**
   * Used by the framework to rebuild instances, including arrays, from a parcel; createFromParcel
   * hands the parcel to the Parcel constructor.
   */
  public static final Parcelable.Creator<AlarmBitModel> CREATOR = new Parcelable.Creator<AlarmBitModel>() {
    @Override
    public AlarmBitModel createFromParcel(Parcel source) {
      return new AlarmBitModel(source);
    }

    @Override
    public AlarmBitModel[] newArray(int size) {
      return new AlarmBitModel[size];
    }
  };

  @Override
  public String toString() {
    // Lists the fields in the same sequence writeToParcel uses, which makes a logged instance easy
    // to compare with parcel contents.
    return "LanratroAlarmBitModel{" +
        ", alarmCount=" + alarmCount +
        ", circulationCondenser=" + circulationCondenser +
        ", highVoltage=" + highVoltage +
        ", lowVoltage=" + lowVoltage +
        ", temperatureOutsideExtreme=" + temperatureOutsideExtreme +
        ", fanCurrent=" + fanCurrent +
        ", alarmDoor=" + alarmDoor +
        ", compressorCurrent=" + compressorCurrent +
        ", doorStatus=" + doorStatus +
        ", alarmCondenser=" + alarmCondenser +
        ", alarmDeficiency=" + alarmDeficiency +
        ", alarmEvaporator=" + alarmEvaporator +
        ", alarmFreezing=" + alarmFreezing +
        ", alarmRefrigerator=" + alarmRefrigerator +
        ", alarmCompressor=" + alarmCompressor +
        ", alarmEnvironment=" + alarmEnvironment +
        ", alarmRecharging=" + alarmRecharging +
        ", tc_hot_temperature=" + tc_hot_temperature +
        ", tb_low_temperature=" + tb_low_temperature +
        ", t_high_temperature=" + t_high_temperature +
        ", alarmTemperature_decing=" + alarmTemperature_decing +
        ", alarmBatteryActivate=" + alarmBatteryActivate +
        ", alarmTemperatureCompressor=" + alarmTemperatureCompressor +
        '}';
  }
}
