/*
 * Builds the list of operations for one named command when constructed, by querying the DBHelper
 * held by the application singleton. A command named read_eddystone_conf, in any letter case,
 * fills eddystoneOperationList from performEddystoneCommand. Any other name fills
 * operationSequenceList through performOperation with the given EMD version. The list not chosen
 * stays empty.
 */
package com.lanratro.ble;

import android.content.Context;

import com.lanratro.dbhelper.DBHelper;
import com.lanratro.main.LanratroApplication;
import com.lanratro.model.EddystoneRequestModel;
import com.lanratro.model.GBRParameterModel;
import com.lanratro.model.OperationModel;

import java.util.ArrayList;
import java.util.List;

public class BDACommand {
    public String commandName;
    public ArrayList<OperationModel> operationSequenceList;

    public ArrayList<EddystoneRequestModel> eddystoneOperationList;
    public String eddystoneCommand;

    /**
     * Index-aligned parallel arrays of seven entries: index 0 pairs "Set Point Normal Mode", unit
     * Celsius, range -5 to 1, emdId 800 and operationRefId 900; the last index holds empty text
     * and a 0 to 0 range.
     */
    String[] operationName = {"Set Point Normal Mode (\u00B0C)",
            "Differential normal mode (\u00B0C)",
            "Set Point Eco Mode (\u00B0C)",
            "Differential Eco Mode (\u00B0C)", "Offset value (\u00B0C)", "Door closure duration to enable Eco mode (Hour)", ""};
    String[] unit = {"Celsius", "Celsius", "Celsius", "Celsius", "Celsius", "Hour", ""};
    float[] minValue = {-5, 1, 0, 1, -10, 2, 0};
    float[] maxValue = {1, 5, 4, 5, 10, 8, 0};
    int[] emdId = {800, 801, 802, 803, 804, 805, 806};
    int[] operationRefId = {900, 901, 902, 903, 904, 905, 906};
    private static final String TAG = "BDACommand";
    private int mDeviceType;
    private LanratroApplication appStorage;
    public List<GBRParameterModel> gbrParameterModelList;
    public String emdVersion;
    private DBHelper dbhelper;

    public BDACommand(Context context, String strCommandName, int adapterId, String emdVersion) {
        this.commandName = strCommandName;
        // emdVersion and dbhelper must be assigned before operationQueue runs, because its
        // database query reads both.
        this.emdVersion = emdVersion;
        mDeviceType = adapterId;
        appStorage = LanratroApplication.get();
        operationSequenceList = new ArrayList<>();
        dbhelper = appStorage.getDbhelper();
        operationSequenceList = new ArrayList<>();
        eddystoneOperationList = new ArrayList<>();
        eddystoneCommand = "";
        operationQueue(strCommandName);
    }

    private void operationQueue(String strCommandName) {
        if (strCommandName.equalsIgnoreCase("read_eddystone_conf")) {
            eddystoneOperationList = dbhelper.performEddystoneCommand();
        } else {
            operationSequenceList = dbhelper.performOperation(strCommandName, emdVersion);
        }
    }
}
