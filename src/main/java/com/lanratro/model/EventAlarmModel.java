/*
 * Bundles one device event record for passing between Android components: a subsequence number, an
 * error code, a last-error time string, and eight nested sub-models covering event bits, several
 * alarm and status variants, relay status and an error model. Each nested model is written with
 * writeParcelable and read back with readParcelable, so each of those types must provide its own
 * CREATOR. The read order in the Parcel constructor must match the write order in writeToParcel
 * field for field. A record may carry only some sub-models; unset ones are null, and Parcel writes
 * a null marker for them and reads them back as null.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EventAlarmModel implements Parcelable {

    /**
     * Both ints default to 0, and the last-error time is kept as a raw String with no parsing.
     */
    private int subsequence,errorCode;
    private String lastErrorOccurTime;
    /**
     * The field is spelled evenBitModel and holds an EventBitModel; its getter and setter use the
     * same spelling.
     */
    private EventBitModel evenBitModel;
    private AlarmBitModel alarmBitModel;
    /**
     * The three Sollatek-named fields are separate from alarmBitModel and evenBitModel; setting
     * one does not clear the others.
     */
    private AlarmBitModelSollatek alarmBitModelSollatek;
    private StatusBitModelSollatek statusBitModelSollatek;
    private AlarmBitModelSollatekFFA alarmBitModelSollatekFFA;
    private OperationStatusModelSollatekFFA operationStatusModelSollatekFFA;
    private RelayStatusModelSollatekFFA relayStatusModelSollatekFFA;
    private ErrorModel errorModel;

    public AlarmBitModelSollatekFFA getAlarmBitModelSollatekFFA() {
        return alarmBitModelSollatekFFA;
    }

    public void setAlarmBitModelSollatekFFA(AlarmBitModelSollatekFFA alarmBitModelSollatekFFA) {
        this.alarmBitModelSollatekFFA = alarmBitModelSollatekFFA;
    }

    public OperationStatusModelSollatekFFA getOperationStatusModelSollatekFFA() {
        return operationStatusModelSollatekFFA;
    }

    public void setOperationStatusModelSollatekFFA(OperationStatusModelSollatekFFA operationStatusModelSollatekFFA) {
        this.operationStatusModelSollatekFFA = operationStatusModelSollatekFFA;
    }

    public RelayStatusModelSollatekFFA getRelayStatusModelSollatekFFA() {
        return relayStatusModelSollatekFFA;
    }

    public void setRelayStatusModelSollatekFFA(RelayStatusModelSollatekFFA relayStatusModelSollatekFFA) {
        this.relayStatusModelSollatekFFA = relayStatusModelSollatekFFA;
    }

    /**
     * Returns the same static CREATOR instance that the framework uses.
     */
    public static Creator<EventAlarmModel> getCREATOR() {
        return CREATOR;
    }

    public StatusBitModelSollatek getStatusBitModelSollatek() {
        return statusBitModelSollatek;
    }

    public void setStatusBitModelSollatek(StatusBitModelSollatek statusBitModelSollatek) {
        this.statusBitModelSollatek = statusBitModelSollatek;
    }

    public AlarmBitModelSollatek getAlarmBitModelSollatek() {
        return alarmBitModelSollatek;
    }

    public void setAlarmBitModelSollatek(AlarmBitModelSollatek alarmBitModelSollatek) {
        this.alarmBitModelSollatek = alarmBitModelSollatek;
    }

    public int getSubsequence() {
        return subsequence;
    }

    public void setSubsequence(int subsequence) {
        this.subsequence = subsequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLastErrorOccurTime() {
        return lastErrorOccurTime;
    }

    public void setLastErrorOccurTime(String lastErrorOccurTime) {
        this.lastErrorOccurTime = lastErrorOccurTime;
    }

    public EventBitModel getEvenBitModel() {
        return evenBitModel;
    }

    public void setEvenBitModel(EventBitModel evenBitModel) {
        this.evenBitModel = evenBitModel;
    }

    public AlarmBitModel getAlarmBitModel() {
        return alarmBitModel;
    }

    public void setAlarmBitModel(AlarmBitModel alarmBitModel) {
        this.alarmBitModel = alarmBitModel;
    }

    public ErrorModel getErrorModel() {
        return errorModel;
    }

    public void setErrorModel(ErrorModel errorModel) {
        this.errorModel = errorModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: two ints, one string, then the eight nested models in this order, ending
        // with errorModel.
        dest.writeInt(this.subsequence);
        dest.writeInt(this.errorCode);
        dest.writeString(this.lastErrorOccurTime);
        // Nested writes pass flags through unchanged, so the caller's flags apply to every
        // sub-model.
        dest.writeParcelable(this.evenBitModel, flags);
        dest.writeParcelable(this.alarmBitModel, flags);
        dest.writeParcelable(this.alarmBitModelSollatek, flags);
        dest.writeParcelable(this.statusBitModelSollatek, flags);
        dest.writeParcelable(this.alarmBitModelSollatekFFA, flags);
        dest.writeParcelable(this.operationStatusModelSollatekFFA, flags);
        dest.writeParcelable(this.relayStatusModelSollatekFFA, flags);
        dest.writeParcelable(this.errorModel, flags);
    }

    public EventAlarmModel() {
    }


    public EventAlarmModel(Parcel in) {
        // Must read in the order writeToParcel wrote; reading one nested model out of place would
        // make readParcelable meet another type's data.
        this.subsequence = in.readInt();
        this.errorCode = in.readInt();
        this.lastErrorOccurTime = in.readString();
        // Each read passes the class loader of the expected type, so the nested CREATOR can be
        // found when the Parcel is rebuilt in another context.
        this.evenBitModel = in.readParcelable(EventBitModel.class.getClassLoader());
        this.alarmBitModel = in.readParcelable(AlarmBitModel.class.getClassLoader());
        this.alarmBitModelSollatek= in.readParcelable(AlarmBitModelSollatek.class.getClassLoader());
        this.statusBitModelSollatek= in.readParcelable(StatusBitModelSollatek.class.getClassLoader());
        this.alarmBitModelSollatekFFA= in.readParcelable(AlarmBitModelSollatekFFA.class.getClassLoader());
        this.operationStatusModelSollatekFFA =  in.readParcelable(OperationStatusModelSollatekFFA.class.getClassLoader());
        this.relayStatusModelSollatekFFA =  in.readParcelable(RelayStatusModelSollatekFFA.class.getClassLoader());
        // errorModel is read last, matching its last place in writeToParcel.
        this.errorModel = in.readParcelable(ErrorModel.class.getClassLoader());
    }

    /**
     * Must stay public static final and named CREATOR for the framework to find it.
     */
    public static final Parcelable.Creator<EventAlarmModel> CREATOR = new Parcelable.Creator<EventAlarmModel>() {
        @Override
        public EventAlarmModel createFromParcel(Parcel source) {
            return new EventAlarmModel(source);
        }

        @Override
        public EventAlarmModel[] newArray(int size) {
            return new EventAlarmModel[size];
        }
    };

}
