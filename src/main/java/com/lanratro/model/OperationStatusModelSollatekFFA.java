/*
 * Decodes one operation-status byte into three display strings: a cooling state, a day/night mode
 * and a detailed operating mode. The byte constructor tests eight bit indices through
 * Utils.IsBitSet and joins the answers into an eight-character string of 0s and 1s, with index 7
 * first and index 0 last. It then slices that string into three fields and maps each field to a
 * label. Only the three labels are kept, so a parcelled copy carries the strings and not the byte.
 */
package com.lanratro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.lanratro.common.Utils;

public class OperationStatusModelSollatekFFA implements Parcelable {

    /**
     * Rebuilds an instance through the Parcel constructor, which reads the three strings in the
     * order writeToParcel wrote them.
     */
    public static final Creator<OperationStatusModelSollatekFFA> CREATOR = new Creator<OperationStatusModelSollatekFFA>() {
        @Override
        public OperationStatusModelSollatekFFA createFromParcel(Parcel in) {
            return new OperationStatusModelSollatekFFA(in);
        }

        @Override
        public OperationStatusModelSollatekFFA[] newArray(int size) {
            return new OperationStatusModelSollatekFFA[size];
        }
    };
    /**
     * Tag for the debug log of the assembled bit string.
     */
    private static final String TAG = "OperationStatusModelSol";
    /**
     * Cooling state label, taken from bit indices 1 and 0; null until decoded or set.
     */
    private String status;
    /**
     * Day or night label, taken from bit index 2.
     */
    private String mode;
    /**
     * Detailed mode label, taken from bit indices 7 to 3; empty when the value has no label.
     */
    private String otherStatus;

    /**
     * Leaves all three labels null, for callers that fill them through the setters.
     */
    public OperationStatusModelSollatekFFA() {

    }

    public OperationStatusModelSollatekFFA(byte operationByte) {
        setOperationStatus(operationByte);
    }

    private void setOperationStatus(byte operationByte) {

        try {
            String operationStatusBits;
            String bit0;
            String bit1;
            String bit2;
            String bit3;
            String bit4;
            String bit5;
            String bit6;
            String bit7;

            // Each index becomes a "1" or "0" character so that the fields can be sliced by string
            // position.
            bit0 = Utils.IsBitSet(operationByte, 0) ? "1" : "0";
            bit1 = Utils.IsBitSet(operationByte, 1) ? "1" : "0";
            bit2 = Utils.IsBitSet(operationByte, 2) ? "1" : "0";
            bit3 = Utils.IsBitSet(operationByte, 3) ? "1" : "0";
            bit4 = Utils.IsBitSet(operationByte, 4) ? "1" : "0";
            bit5 = Utils.IsBitSet(operationByte, 5) ? "1" : "0";
            bit6 = Utils.IsBitSet(operationByte, 6) ? "1" : "0";
            bit7 = Utils.IsBitSet(operationByte, 7) ? "1" : "0";

            // Index 7 comes first and index 0 last, so the string reads like the byte in binary;
            // for example, "00011010" is sliced below as "00011", "0" and "10".
            operationStatusBits = bit7 + bit6 + bit5 + bit4 + bit3 + bit2 + bit1 + bit0;

            MyBugfender.Log.d(TAG, "operationStatusBits => " + operationStatusBits);

            if (!TextUtils.isEmpty(operationStatusBits) && operationStatusBits.length() == 8) {

                // The last two characters are indices 1 and 0. "11" matches no branch, so status
                // keeps its earlier value, which is null on a new object.
                String stateOfColling = operationStatusBits.substring(operationStatusBits.length() - 2, operationStatusBits.length());
                if (!TextUtils.isEmpty(stateOfColling)) {
                    if (stateOfColling.equalsIgnoreCase("00")) {
                        status = "Normal";
                    } else if (stateOfColling.equalsIgnoreCase("01")) {
                        status = "ECO";
                    }else if (stateOfColling.equalsIgnoreCase("10")) {
                        status = "SuperFrost";
                    }
                    setStatus(status);
                }

                // Position 5 alone is index 2: "0" gives Day Mode and "1" gives Night Mode.
                String modeOfColling = operationStatusBits.substring(operationStatusBits.length() - 3, operationStatusBits.length() - 2);
                if (!TextUtils.isEmpty(modeOfColling)) {
                    if (modeOfColling.equalsIgnoreCase("0")) {
                        mode = "Day Mode";
                    } else if (modeOfColling.equalsIgnoreCase("1")) {
                        mode = "Night Mode";
                    }
                    setMode(mode);
                }

                // The first five characters are indices 7 to 3, read as a base-2 number from 0 to
                // 31; "00011" parses to 3, which gives "Defrost Mode".
                String operationStatus = operationStatusBits.substring(0,5);
                if (!TextUtils.isEmpty(operationStatus)) {
                    switch (Integer.parseInt(operationStatus,2)) {
                        case 0:
                            otherStatus = "Off Mode";
                            break;
                        case 1:
                            otherStatus = "On Mode";
                            break;
                        case 2:
                            otherStatus = "Wait Mode";
                            break;
                        case 3:
                            otherStatus = "Defrost Mode";
                            break;
                        case 4:
                            otherStatus = "Test Mode";
                            break;
                        case 5:
                            otherStatus = "Pre Defrost Mode";
                            break;
                        case 6:
                            otherStatus = "Post Defrost Mode";
                            break;
                        case 7:
                            otherStatus = "Post Defrost Recover Mode";
                            break;
                        case 8:
                            otherStatus = "Condenser Mode";
                            break;
                        case 9:
                            otherStatus = "Probe#1 Faulty Mode";
                            break;
                        case 10:
                            otherStatus = "Probe#2 Faulty Mode";
                            break;
                        case 11:
                            otherStatus = "Probe#3 Faulty Mode";
                            break;
                        case 12:
                            otherStatus = "Probe#4 Faulty Mode";
                            break;
                        case 13:
                            otherStatus = "Wait Mode Low Temperature Mode";
                            break;
                        case 14:
                            otherStatus = "Wait Mode High Temperature Mode";
                            break;
                        case 15:
                            otherStatus = "Off Position Mode";
                            break;
                        case 16:
                            otherStatus = "Door Open Mode";
                            break;
                        case 17:
                            otherStatus = "Refrigeration Fault Mode";
                            break;
                        case 18:
                            otherStatus = "Door Switch Malfunction Mode";
                            break;
                        case 19:
                            otherStatus = "Shut Down Mode";
                            break;
                        case 20:
                            otherStatus = "Ambient Extreme Temperature Mode";
                            break;
                        case 21:
                            otherStatus = "Heater Control Mode";
                            break;
                        // Values 22 to 31 have no label and set an empty string rather than null.
                        default:
                            otherStatus = "";
                            break;
                    }
                    setOtherStatus(otherStatus);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so labels assigned before it stay set and the rest
            // keep their earlier values.
            e.printStackTrace();
        }
    }

    /**
     * Reads status, mode and otherStatus in the same order that writeToParcel writes them.
     */
    protected OperationStatusModelSollatekFFA(Parcel in) {
        status = in.readString();
        mode = in.readString();
        otherStatus = in.readString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getOtherStatus() {
        return otherStatus;
    }

    public void setOtherStatus(String otherStatus) {
        this.otherStatus = otherStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: status, mode, otherStatus.
        dest.writeString(status);
        dest.writeString(mode);
        dest.writeString(otherStatus);
    }
}
