/*
 * Shows and edits the settings of a connected device, with the rows on screen chosen by the device
 * type read from HomeActivity. Each save handler in onClick reads its EditText fields and checks
 * them against fixed ranges. A valid entry is packed into a WriteParamaterValueModel and passed to
 * Utils.BDA.applyPassword with a password group and a text label; a bad entry shows a toast
 * instead. The public update and set methods push values back into the views and show result
 * toasts, so they need onCreateView to have bound the views first. The firmware path runs from the
 * tap text through a confirmation dialog to DfuActivity or to a copy of a bundled raw file. The
 * fields deviceType, isStandbyOn, firmware and globalPowerTx carry state between these paths.
 */
package com.lanratro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.common.Utils;
import com.lanratro.dfu.dfu.DfuActivity;
import com.lanratro.dfu.dfuuploadchecker.FirmwareDetailsService;
import com.lanratro.dialog.CustomNumberComboSelectionDialog;
import com.lanratro.enums.PasswordType;
import com.lanratro.main.HomeActivity;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.model.WriteParamaterValueModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One instance handles every click and the power spinner's selection itself, telling the sources
 * apart by view id in onClick and onItemSelected.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "DeviceFragment";
    /**
     * Set in onCreateView while an activity is attached; hideFirmwareUpdateView reads the latest
     * firmware id from its database helper and logs instead when it is still null.
     */
    LanratroApplication lanratroApplication;
    private View view;
    /**
     * Kept as a field so updateGlobalPowerTx can check a computed position against the number of
     * spinner items.
     */
    private ArrayAdapter<String> adapter;
    private TextView txtDeviceTime, txtPhoneTime, txtStandByStatus, txtSaveTestDeviceSettings, txtSaveSensorThresold;
    private TextView txtTapToUpdateFirmware;
    private TextView txtCurrentEventIndexValue,txtLastEventIndexValue;
    private Spinner spGlobalPowerTx;
    private EditText edtHealthInterval, edtEnvironmentInterval, edtAdvertiseInterval, edtSaveTestCycleTime, edtRSSI, edtTempOffset, edtTestTemp, edtMotionThresold, edtMotionPinTime,edtSetBatteryTimeout;
    private Button btnSaveHealthInterval, btnSaveEnvironment, btnSaveAdvertisementInterval,btnSaveGlobalPowerTx,btnSaveBatteryTimeout;
    private ImageView imgStandBy, imgUpdateTime;
    private LinearLayout llSaveTestCycleTime, llSetStandBy, llEnvironmenteventinterval, llHealthEventInterval,llGlobalPower,llAdvertiseInterval,llEventIndex,llBatteryTimeOut;
    /**
     * Stays -1 until onCreateView copies the type from HomeActivity; initScreen, onClick and the
     * firmware methods all branch on this number, and -1 matches none of their cases.
     */
    private int deviceType = -1;
    /**
     * Starts from the constructor argument, is read by the standby click to choose the value to
     * send, and changes only in setStandByStatus.
     */
    private boolean isStandbyOn = false;
    /**
     * Device firmware version text stored by updateFirmware; hideFirmwareUpdateView leaves the
     * button alone while this is still empty.
     */
    private String firmware = "";
    private TextView txtCommFrmVersion;
    private Context context;
    private CustomNumberComboSelectionDialog customComboDialog;
    /**
     * Target path of the firmware copy, rebuilt by each processFirwareFile call.
     */
    private String dfuFilePath = "";
    /**
     * Last value picked in the power spinner, parsed in onItemSelected and sent unchanged by the
     * save button; as an int field it is 0 until a selection is parsed.
     */
    private int globalPowerTx;
    /**
     * Required no-argument constructor; with it, context is filled only by onAttach.
     */
    public DeviceFragment() {
    }

    /**
     * Stores the given context; onAttach later overwrites it with the host activity.
     */
    @SuppressLint("ValidFragment")
    public DeviceFragment(Context context) {
        this.context = context;
    }

    /**
     * Only the standby state is kept; the activity argument is not stored, so context comes from
     * onAttach.
     */
    @SuppressLint("ValidFragment")
    public DeviceFragment(HomeActivity context, boolean isSetStandBy) {
        isStandbyOn = isSetStandBy;
    }

    /**
     * Builds the screen once and hands back the same view on later calls, so typed values and
     * bound fields survive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // deviceType must be read before initScreen runs, because initScreen binds and hides rows
        // by it; the cast requires the host to be a HomeActivity.
        if (getActivity() != null) {
            deviceType = ((HomeActivity) getActivity()).deviceType;
            lanratroApplication = LanratroApplication.get();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before reuse; adding a view that still has a parent throws IllegalStateException.
        if (view != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }

        view = inflater.inflate(R.layout.fragment_devicescreen, container, false);
        // Keeps this instance across configuration changes, which is what lets the cached view and
        // the fields above survive.
        setRetainInstance(true);
        // initScreen binds the views that setListener then registers, so this order is required.
        initScreen();
        setListener();

        /**
         * Show the standby status with matching image and text
         */
        if (isStandbyOn) {
            txtStandByStatus.setText("ON");
            imgStandBy.setImageResource(R.drawable.active);
        } else {
            txtStandByStatus.setText("OFF");
            imgStandBy.setImageResource(R.drawable.inactive);
        }
        // Hides rows on top of what initScreen did: type 2 loses the environment row, type 3 loses
        // both the environment and health rows.
        if (deviceType == 2) {
            llEnvironmenteventinterval.setVisibility(View.GONE);
        }else if(deviceType==3){
            llEnvironmenteventinterval.setVisibility(View.GONE);
            llHealthEventInterval.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Binds every view, shows the current phone time, toggles rows by device type and fills the
     * power spinner.
     */
    @SuppressLint("SetTextI18n")
    private void initScreen() {
        llAdvertiseInterval = view.findViewById(R.id.llAdvertiseInterval);
        llEnvironmenteventinterval = view.findViewById(R.id.llEnvironmenteventinterval);
        llHealthEventInterval = view.findViewById(R.id.llHealthEventInterval);
        llGlobalPower=view.findViewById(R.id.llGlobalPower);
        llEventIndex=view.findViewById(R.id.llEventIndex);
        llBatteryTimeOut=view.findViewById(R.id.llBatteryTimeOut);
        txtCommFrmVersion = (TextView) view.findViewById(R.id.fragment_device_txt_firmwareversion);
        txtTapToUpdateFirmware = view.findViewById(R.id.txtTapToUpdateFirmware);
        txtPhoneTime = (TextView) view.findViewById(R.id.fragment_device_txt_phonetime);
        txtDeviceTime = (TextView) view.findViewById(R.id.fragment_device_txt_devicetime);
        txtStandByStatus = (TextView) view.findViewById(R.id.fragment_device_txt_standbystatusval);
        txtSaveSensorThresold = (TextView) view.findViewById(R.id.fragment_device_txt_savethresold);
        txtCurrentEventIndexValue=view.findViewById(R.id.txtCurrentEventIndexValue);
        txtLastEventIndexValue=view.findViewById(R.id.txtLastEventIndexValue);
        spGlobalPowerTx=view.findViewById(R.id.spGlobalPowerTx);
        btnSaveHealthInterval = view.findViewById(R.id.btnSaveHealthInterval);
        btnSaveEnvironment = view.findViewById(R.id.btnSaveEnvironment);
        btnSaveAdvertisementInterval = view.findViewById(R.id.btnSaveAdvertisementInterval);
        btnSaveGlobalPowerTx=view.findViewById(R.id.btnSaveGlobalPowerTx);
        btnSaveBatteryTimeout=view.findViewById(R.id.btnSaveBatteryTimeout);
        edtMotionThresold = view.findViewById(R.id.fragment_device_edt_motionThresold);
        edtMotionPinTime = view.findViewById(R.id.fragment_device_edt_motionpintime);
        edtHealthInterval = view.findViewById(R.id.fragment_device_edt_healtheventinterval);
        edtEnvironmentInterval = view.findViewById(R.id.fragment_device_edt_Environmenteventinterval);
        edtAdvertiseInterval = view.findViewById(R.id.fragment_device_edt_advertiseinterval);
        edtSetBatteryTimeout=view.findViewById(R.id.edtSetBatteryTimeout);
        imgStandBy = view.findViewById(R.id.fragment_device_imgstandbystatus);
        imgUpdateTime = view.findViewById(R.id.fragment_device_img_updatedevicetime);
        llSaveTestCycleTime = view.findViewById(R.id.llSettingTestDevice);
        llSetStandBy = view.findViewById(R.id.llSetStandBy);
        // Phone time uses the date_format resource with the English locale; the updateDateTime
        // overloads use the same pattern, so both time labels format alike.
        Date today = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_format), Locale.ENGLISH);
        String nowTime = sdf.format(today);
        txtPhoneTime.setText(nowTime);
        edtAdvertiseInterval.clearFocus();
        edtHealthInterval.clearFocus();
        edtEnvironmentInterval.clearFocus();

        /**
         * If Device type is Test device then show matching views and enable matching options
         */
        if (deviceType == 3) {

            // These four fields and the test-device save text are bound only for type 3; for other
            // types they stay null, which the null checks in updateTestCycle rely on.
            txtSaveTestDeviceSettings = (TextView) view.findViewById(R.id.fragment_device_txt_savetestcycletime);
            txtSaveTestDeviceSettings.setOnClickListener(this);
            edtSaveTestCycleTime = (EditText) view.findViewById(R.id.fragment_device_edt_SaveTestCycleTime);
            edtRSSI = (EditText) view.findViewById(R.id.fragment_device_edt_RSSI);
            edtTempOffset = (EditText) view.findViewById(R.id.fragment_device_edt_tempoffset);
            edtTestTemp = (EditText) view.findViewById(R.id.fragment_device_edt_testtemp);
            llSetStandBy.setVisibility(View.GONE);
        } else if (deviceType == 4) {
            llEnvironmenteventinterval.setVisibility(View.GONE);
            llHealthEventInterval.setVisibility(View.GONE);
            llSetStandBy.setVisibility(View.GONE);
            llAdvertiseInterval.setVisibility(View.GONE);
            llGlobalPower.setVisibility(View.GONE);
            llEventIndex.setVisibility(View.VISIBLE);
        }else if(deviceType==2){
            llBatteryTimeOut.setVisibility(View.VISIBLE);
        }

        // Uses the context field, which onAttach has set before onCreateView runs; each item must
        // be an integer string, because onItemSelected parses the chosen one.
        adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, Utils.globalTxPower);

        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spGlobalPowerTx.setAdapter(adapter);
    }

    /**
     * Set onClick Listener
     */

    private void setListener() {
        // The test-device save text is missing here because initScreen registers it, and only for
        // type 3.
        imgUpdateTime.setOnClickListener(this);
        imgStandBy.setOnClickListener(this);
        txtTapToUpdateFirmware.setOnClickListener(this);
        btnSaveEnvironment.setOnClickListener(this);
        btnSaveHealthInterval.setOnClickListener(this);
        btnSaveAdvertisementInterval.setOnClickListener(this);
        btnSaveGlobalPowerTx.setOnClickListener(this);
        txtSaveSensorThresold.setOnClickListener(this);
        btnSaveBatteryTimeout.setOnClickListener(this);
        spGlobalPowerTx.setOnItemSelectedListener(this);
    }


    /**
     * Every save path validates first and hands a model to Utils.BDA.applyPassword; when Utils.BDA
     * is null the request is dropped without a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_device_img_updatedevicetime:
                // Sends no model with group zero and the label "Set Date Time".
                if (Utils.getBDA() != null)
                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, null, false, "Set Date Time");
                break;
            case R.id.fragment_device_imgstandbystatus:
                WriteParamaterValueModel writeValueModels = new WriteParamaterValueModel();
                // Sends the opposite of the shown state: 0 while on, 1 while off. The flag and
                // image stay as they are here and change only when setStandByStatus runs.
                if (isStandbyOn) {
                    if (Utils.BDA != null) {
                        writeValueModels.setStandByOnOff(0);
                        Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, writeValueModels, false, "Set Stanby ON/OFF");
                    }
                } else {
                    if (Utils.BDA != null) {
                        writeValueModels.setStandByOnOff(1);
                        Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, writeValueModels, false, "Set Stanby ON/OFF");
                    }
                }
                break;
            case R.id.fragment_device_txt_savetestcycletime:
                if (txtSaveTestDeviceSettings != null) {
                    Utils.hideSoftKeyboard(txtSaveTestDeviceSettings);
                }
                // The fields are looked up again on every click rather than relying on initScreen,
                // which bound them only for type 3.
                edtSaveTestCycleTime = (EditText) view.findViewById(R.id.fragment_device_edt_SaveTestCycleTime);
                edtRSSI = (EditText) view.findViewById(R.id.fragment_device_edt_RSSI);
                edtTempOffset = (EditText) view.findViewById(R.id.fragment_device_edt_tempoffset);
                edtTestTemp = (EditText) view.findViewById(R.id.fragment_device_edt_testtemp);
                // Fields are checked for emptiness in this order, cycle time, RSSI, temperature
                // offset, test temperature, and only the first empty one is reported.
                if (edtSaveTestCycleTime != null && !edtSaveTestCycleTime.getText().toString().equalsIgnoreCase("")) {
                    if (edtRSSI != null && !edtRSSI.getText().toString().equalsIgnoreCase("")) {
                        if (edtTempOffset != null && !edtTempOffset.getText().toString().equalsIgnoreCase("")) {
                            if (edtTestTemp != null && !edtTestTemp.getText().toString().equalsIgnoreCase("")) {
                                try {
                                    int testCycleTime = Integer.parseInt(edtSaveTestCycleTime.getText().toString());
                                    int RSSI = Integer.parseInt(edtRSSI.getText().toString());
                                    int tempOffSet = Integer.parseInt(edtTempOffset.getText().toString());
                                    int testTemperature = Integer.parseInt(edtTestTemp.getText().toString());
                                    MyBugfender.Log.d(TAG, "onClick: testCycleTime " + testCycleTime + ",  RSSI  " + RSSI + ",  tempOffSet  " + tempOffSet);
                                    // Ranges: cycle 1 to 240, RSSI -100 to 0, offset 1 to 5, test
                                    // temperature 0 to 25, checked in that order. For example 60,
                                    // -70, 2, 10 passes all four, while an offset of 6 stops at
                                    // the third check with its toast.
                                    if (testCycleTime >= 1 && testCycleTime <= 240) {
                                        if (RSSI >= -100 && RSSI <= 0) {
                                            if (tempOffSet >= 1 && tempOffSet <= 5) {
                                                if (testTemperature >= 0 && testTemperature <= 25) {
                                                    // The array order is cycle time, RSSI, offset, test
                                                    // temperature; the example above gives {60, -70, 2,
                                                    // 10}.
                                                    int[] testCycleRSSITempoffset = {testCycleTime, RSSI, tempOffSet, testTemperature};
                                                    WriteParamaterValueModel testCycleTimeModel = new WriteParamaterValueModel();
                                                    testCycleTimeModel.setTestCycleRSSITempOffset(testCycleRSSITempoffset);

                                                    if (Utils.BDA != null)
                                                        Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, testCycleTimeModel, false, "Setting Test Device");

                                                } else {
                                                    generateToast("Test temperature value must be between 0 to 25");
                                                }
                                            } else {
                                                generateToast("Temprature offset value must be between 1 to 5");
                                            }
                                        } else {
                                            generateToast("RSSI value must be between -100 to 0");
                                        }
                                    } else {
                                        generateToast("Cycle Time must be between 1 to 240");
                                    }
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            } else {
                                generateToast("Enter proper value for " + getResources().getString(R.string.strtesttemp));
                            }
                        } else {
                            generateToast("Enter proper value for " + getResources().getString(R.string.strtempoffset));
                        }
                    } else {
                        generateToast("Enter proper value for " + getResources().getString(R.string.strrssi));
                    }
                } else {
                    generateToast("Enter proper value for " + getResources().getString(R.string.strtestcycle));
                }
                break;
            case R.id.fragment_device_txt_savethresold:
                if (txtSaveSensorThresold != null) {
                    Utils.hideSoftKeyboard(txtSaveSensorThresold);
                }
                // Both fields must hold text; an empty one shows the strhealthmustset message.
                if (edtMotionThresold != null && !edtMotionThresold.getText().toString().equalsIgnoreCase("") && edtMotionPinTime != null && !edtMotionPinTime.getText().toString().equalsIgnoreCase("")) {
                    // parseIntOrMin turns text like "abc" into Integer.MIN_VALUE, which fails the
                    // range checks below and so shows the range toast rather than throwing.
                    int motionThresold = parseIntOrMin(edtMotionThresold.getText().toString());
                    int motionPinTime = parseIntOrMin(edtMotionPinTime.getText().toString());
                    // Threshold must be 1 to 128 and pin time 1 to 240; threshold is checked
                    // first, so 0 and 500 report only the threshold.
                    if (motionThresold >= 1 && motionThresold <= 128) {
                        if (motionPinTime >= 1 && motionPinTime <= 240) {
                            WriteParamaterValueModel valueModel = new WriteParamaterValueModel();
                            valueModel.setMotionThresold(motionThresold);
                            valueModel.setMotionPinTime(motionPinTime);
                            if (Utils.BDA != null)
                                Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, valueModel, false, "Set Sensor Thresold");
                        } else {
                            generateToast(context.getResources().getString(R.string.strmotionpintoast));
                        }
                    } else {
                        generateToast(context.getResources().getString(R.string.strmotiontoast));
                    }
                } else {
                    generateToast(context.getResources().getString(R.string.strhealthmustset));
                }
                break;

            case R.id.btnSaveHealthInterval:
                if (btnSaveHealthInterval != null) {
                    Utils.hideSoftKeyboard(btnSaveHealthInterval);
                }
                // falls through
            case R.id.btnSaveEnvironment:
            if (btnSaveEnvironment != null) {
                    Utils.hideSoftKeyboard(btnSaveEnvironment);
                }
                Utils.hideSoftKeyboard(btnSaveEnvironment);
                // Types 1 and 5 send both intervals, types 2 and 3 send health only, and any other
                // type sends nothing and shows nothing.
                if (deviceType == 1) {
                    if (edtEnvironmentInterval != null && !edtEnvironmentInterval.getText().toString().equalsIgnoreCase("") && edtHealthInterval != null && !edtHealthInterval.getText().toString().equalsIgnoreCase("")) {
                        try {
                            int healthInterval = Integer.parseInt(edtHealthInterval.getText().toString());
                            int environmentInterval = Integer.parseInt(edtEnvironmentInterval.getText().toString());

                            // Environment is checked before health, so when both are out of range
                            // only the environment toast appears; for example 300 and 0 shows
                            // strenviromentoast.
                            if (environmentInterval >= 1 && environmentInterval <= 240) {
                                if (healthInterval >= 1 && healthInterval <= 240) {


                                    WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                    paramaterValueModel.setEnvironmentInterval(environmentInterval);
                                    paramaterValueModel.setHealthInterval(healthInterval);

                                    if (Utils.BDA != null)
                                        Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, paramaterValueModel, false, "Set Sensor Interval");
                                } else {
                                    generateToast(context.getResources().getString(R.string.strhealthtoast));
                                }

                            } else {
                                generateToast(context.getResources().getString(R.string.strenviromentoast));
                            }

                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    } else {
                        generateToast(context.getResources().getString(R.string.strhealthmustset));
                    }
                } else if (deviceType == 2) {
                    if (edtHealthInterval != null && !edtHealthInterval.getText().toString().equalsIgnoreCase("")) {
                        try {
                            int healthInterval = Integer.parseInt(edtHealthInterval.getText().toString());
                            if (healthInterval >= 1 && healthInterval <= 240) {

                                WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                paramaterValueModel.setHealthInterval(healthInterval);

                                if (Utils.BDA != null)
                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, paramaterValueModel, false, "Set Sensor Interval");
                            } else {
                                generateToast(context.getResources().getString(R.string.strhealthtoast));
                            }

                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    } else {
                        generateToast(context.getResources().getString(R.string.strhealthmustset));
                    }

                } else if (deviceType == 3) {
                    if (edtHealthInterval != null && !edtHealthInterval.getText().toString().equalsIgnoreCase("")) {
                        try {
                            int healthInterval = Integer.parseInt(edtHealthInterval.getText().toString());
                            if (healthInterval >= 1 && healthInterval <= 240) {

                                WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                paramaterValueModel.setHealthInterval(healthInterval);

                                if (Utils.BDA != null)
                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, paramaterValueModel, false, "Setting Test Device");
                            } else {
                                generateToast(context.getResources().getString(R.string.strhealthtoast));
                            }

                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    } else {
                        generateToast(context.getResources().getString(R.string.strhealthmustset));
                    }
                }else if(deviceType==5){
                    if (edtEnvironmentInterval != null && !edtEnvironmentInterval.getText().toString().equalsIgnoreCase("") && edtHealthInterval != null && !edtHealthInterval.getText().toString().equalsIgnoreCase("")) {
                        try {
                            int healthInterval = Integer.parseInt(edtHealthInterval.getText().toString());
                            int environmentInterval = Integer.parseInt(edtEnvironmentInterval.getText().toString());

                            if (environmentInterval >= 1 && environmentInterval <= 240) {
                                if (healthInterval >= 1 && healthInterval <= 240) {

                                    WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                    paramaterValueModel.setEnvironmentInterval(environmentInterval);
                                    paramaterValueModel.setHealthInterval(healthInterval);

                                    if (Utils.BDA != null)
                                        Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, paramaterValueModel, false, "Set Sensor Interval");
                                } else {
                                    generateToast(context.getResources().getString(R.string.strhealthtoast));
                                }

                            } else {
                                generateToast(context.getResources().getString(R.string.strenviromentoast));
                            }

                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    } else {
                        generateToast(context.getResources().getString(R.string.strhealthmustset));
                    }
                }
                break;
            case R.id.btnSaveAdvertisementInterval:
                if (btnSaveAdvertisementInterval != null) {
                    Utils.hideSoftKeyboard(btnSaveAdvertisementInterval);
                }

                if (edtAdvertiseInterval != null && !edtAdvertiseInterval.getText().toString().equalsIgnoreCase("")) {
                    int advertiseInterval = parseIntOrMin(edtAdvertiseInterval.getText().toString());
                    // Accepted range is 20 to 10000: "10" and "abc" (MIN_VALUE) both show
                    // stradvertisetoast, while "100" is sent.
                    if (advertiseInterval >= 20 && advertiseInterval <= 10000) {

                        WriteParamaterValueModel intervalModel = new WriteParamaterValueModel();
                        intervalModel.setAdvertismentInterval(advertiseInterval);
                        if (Utils.BDA != null)
                            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, intervalModel, false, "Set Advertisment Interval");
                    } else {
                        generateToast(context.getResources().getString(R.string.stradvertisetoast));
                    }
                } else {
                    generateToast(context.getResources().getString(R.string.stradvertiseset));
                }
                break;
            case R.id.txtTapToUpdateFirmware:
                // The DFU-mode flag is cleared before asking. The confirmation is shown only while
                // no download is running, and id 0 leads to UpdateFirmware or processFirwareFile.
                Utils.setIsDeviceInDFUMode(getActivity(), false);
                // Ids 1, 2 and 3 of executeCommandConfirmation are never passed from this class; 0
                // is.
                if (!Utils.getDownloadingStatus(getActivity())) {
                    executeCommandConfirmation(getResources().getString(R.string.strdevicefirmwareupgrade).toLowerCase(), 0);
                }
                break;
            case R.id.btnSaveGlobalPowerTx:
                // No range check here; the value is whatever onItemSelected last parsed, or 0 if
                // it has not parsed any.
                if(Utils.BDA!=null){
                    WriteParamaterValueModel valueModel=new WriteParamaterValueModel();
                    valueModel.setGloblePowerTx(globalPowerTx);
                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ZERO, valueModel, false, "Set Global Tx power of device");
                }
                break;
        }
    }


    /**
     * Uses getActivity(), so it needs the fragment to be attached at the time of the call.
     */
    protected void generateToast(final String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses text as a decimal int and returns Integer.MIN_VALUE on a NumberFormatException; every
     * range check in onClick starts at 1 or higher, so this value is always rejected.
     */
    private static int parseIntOrMin(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Update device time and current phone time
     * @param dateTime device time to be shown
     */
    public void updateDateTime(String dateTime) {
        // Shows the given device time as passed in and stamps the phone time at the moment of the
        // call; txtPhoneTime has no null check, so this must run after onCreateView.
        if (txtDeviceTime != null) {
            txtDeviceTime.setText(dateTime);
        }
        Date today = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_format), Locale.ENGLISH);
        String nowTime = sdf.format(today);
        txtPhoneTime.setText(nowTime);
    }

    /**
     * Stores the version for hideFirmwareUpdateView, shows it, and starts the firmware check for
     * this device type.
     */
    public void updateFirmware(String commFrmVersion) {
        firmware = commFrmVersion;
        // Only types 1 and 4 get a category here; for other types the upgrade check receives an
        // empty string.
        String deviceCategory = "";
        if (deviceType == 1) {
            deviceCategory = "EMD-CD0111";
        } else if(deviceType==4){
            deviceCategory="IMB-SH0111";
        }

        try {
            // The text is set before parsing, so a version that is not a float, such as "v1",
            // still shows while the rest of the try block is skipped and the exception is logged.
            txtCommFrmVersion.setText(commFrmVersion);
            // Parsing "1.05" gives 1.05f, which is passed both to the service and to the
            // must-upgrade check.
            float currentFirmwareVersion = Float.parseFloat(commFrmVersion);
            // The server is asked for newer firmware, whose file is downloaded for DfuActivity.
            FirmwareDetailsService.startFirmwareDetailsService(getActivity(), currentFirmwareVersion, deviceType);
            boolean isFirmwareUpgrade = com.zendeto.androidlelibrary.Utils.getFirmwareMustUpgrade(getActivity(), currentFirmwareVersion, deviceCategory);
            // This only ever shows the update text; hideFirmwareUpdateView is the method that can
            // hide it.
            if (isFirmwareUpgrade) {
                txtTapToUpdateFirmware.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Update sensor value on respective edit text
     * @param sensorValue value from device of sensor interval
     */
    public void updateInterval(String sensorValue) {
        // Expects comma-separated fields in this order: health, environment, advertise, motion
        // threshold, motion pin time. For example "10,20,100,5,30" on a type 1 device fills all
        // five fields. Fewer than five fields makes an index access throw
        // ArrayIndexOutOfBoundsException.
        if (sensorValue != null) {
            String[] sensorsSettings = sensorValue.split(",");
            if (deviceType == 1) {
                if (edtHealthInterval != null)
                    edtHealthInterval.setText(sensorsSettings[0]);
                if(edtEnvironmentInterval!=null)
                    edtEnvironmentInterval.setText(sensorsSettings[1]);
            } else if (deviceType == 2) {
                if (edtHealthInterval != null)
                    edtHealthInterval.setText(sensorsSettings[0]);
            }else if (deviceType == 5) {
                if (edtHealthInterval != null)
                    edtHealthInterval.setText(sensorsSettings[0]);
                if(edtEnvironmentInterval!=null)
                edtEnvironmentInterval.setText(sensorsSettings[1]);
            }
            // Indices 2 to 4 are applied for every device type, including those that skip the
            // interval fields above.
            if(edtAdvertiseInterval!=null)
            edtAdvertiseInterval.setText(sensorsSettings[2]);
            if (edtMotionThresold != null)
                edtMotionThresold.setText(sensorsSettings[3]);
            if (edtMotionPinTime != null)
                edtMotionPinTime.setText(sensorsSettings[4]);
        }
    }

    /**
     * Fields in order: cycle time, RSSI, temperature offset, test temperature; for example
     * "60,-70,2,10". The targets are non-null only for type 3 or after a test-device save click
     * has looked them up.
     */
    public void updateTestCycle(String sensorValue) {
        if (sensorValue != null) {
            String[] sensorsSettings = sensorValue.split(",");
            MyBugfender.Log.d(TAG, "updateTestCycle: value = " + sensorValue);
            if (sensorValue != null) {
                if (edtSaveTestCycleTime != null)
                    edtSaveTestCycleTime.setText(sensorsSettings[0]);
                if (edtRSSI != null)
                    edtRSSI.setText(sensorsSettings[1]);
                if (edtTempOffset != null)
                    edtTempOffset.setText(sensorsSettings[2]);
                if (edtTestTemp != null)
                    edtTestTemp.setText(sensorsSettings[3]);
            }
        }
    }

    public void UpdateFirmware() {
        // The GATT link is disconnected before DfuActivity starts.
        if (com.lanratro.common.Utils.BDA != null && com.lanratro.common.Utils.BDA.mBluetoothGatt != null) {
            com.lanratro.common.Utils.BDA.mBluetoothGatt.disconnect();
        }
        Intent i = new Intent();
        i.setComponent(new ComponentName(getActivity(), DfuActivity.class));
        String deviceName = "";
        // The serial extra is picked by device type; type 3 and any unlisted type send an empty
        // string.
        if (deviceType == 1) {
            deviceName = "EMD-CD0111";
        } else if (deviceType == 2) {
            deviceName = "EMD-CD0211";
        } else if (deviceType == 5) {
            deviceName = "FFA-CD0211";
        } else if (deviceType == 4) {
            deviceName = "IMB-SH0111";
        }
        i.putExtra("key_device_serial_number", deviceName);
        // setFlags replaces any flags on the intent with just this one, which suppresses the
        // transition animation.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * These result methods only show a toast from a string resource; they change no state.
     */
    public void setIntervalSuccess() {
        generateToast(getString(R.string.set_interval));
    }

    public void deepSleepDevice() {
        generateToast(getString(R.string.deep_sleep_mode_enable));
    }


    /**
     * Flips the standby flag and updates the image and label to match; this is the only place
     * after construction where isStandbyOn changes.
     */
    public void setStandByStatus() {
        if (isStandbyOn) {
            isStandbyOn = false;
            imgStandBy.setImageResource(R.drawable.inactive);
            txtStandByStatus.setText(context.getResources().getString(R.string.stroff));
        } else {
            isStandbyOn = true;
            imgStandBy.setImageResource(R.drawable.active);
            txtStandByStatus.setText(context.getResources().getString(R.string.stron));
        }
    }

    public void setAdvertismentSuccess() {
        generateToast(context.getResources().getString(R.string.stradvertisedone));
    }

    public void setTestDeviceSuccess() {
        generateToast(context.getResources().getString(R.string.strtestdevicedone));
    }

    /**
     * The empty-string prefix just concatenates the resource text into a new String.
     */
    public void resetDevice() {
        generateToast("" + context.getResources().getString(R.string.strdevicereset));
    }

    public void factoryResetDevice() {
        generateToast(context.getResources().getString(R.string.strfactoryreset));
    }

    public void setSensorThresold() {
        generateToast(context.getResources().getString(R.string.strsensorthresolddone));
    }

    /**
     * Runs before onCreateView, so context is ready for the spinner adapter and the resource
     * lookups in the click handlers.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Copy the firmware file of the device from the raw resources into the app's external files folder,
     * then start DFU, or show a dialog when the firmware file is missing.
     */
    private void processFirwareFile() {
        // Firmware files are copied into the LanratroSmartCooler folder under the app's external
        // files directory.
        File filepath = new File(context.getExternalFilesDir(null) + "/LanratroSmartCooler");
        // Only types 1 and 4 look up a bundled firmware name; for others it stays empty and no
        // extension is taken.
        String firmwareName = "";
        if (deviceType == 1) {
            firmwareName = com.zendeto.androidlelibrary.Utils.getFirmwareInfo(context, "EMD-CD0111").getFileName();
        } else if(deviceType==4){
            firmwareName = com.zendeto.androidlelibrary.Utils.getFirmwareInfo(context, "IMB-SH0111").getFileName();
        }
        // The library turns the firmware name into the base name used both for the raw resource
        // lookup and for the copied file.
        String rename = com.zendeto.androidlelibrary.Utils.GetModifiedHexFileName(firmwareName, false);
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        String ext = "";
        // The extension includes the dot: for "app.hex" lastIndexOf gives the dot's index and the
        // substring is ".hex".
        if (firmwareName != null && firmwareName.length() != 0) {
            int i = firmwareName.lastIndexOf('.');
            ext = firmwareName.substring(i, firmwareName.length());
        }
        // With rename "app" and ext ".hex" the target is <external files
        // dir>/LanratroSmartCooler/app.hex.
        dfuFilePath = filepath.toString() + "/" + rename + ext;
        // getIdentifier returns 0 when no raw resource has this name; the copy is then skipped and
        // the existence check below decides alone.
        int firmwareVersionFile = getResources().getIdentifier(rename, "raw", getActivity().getPackageName());
        if (firmwareVersionFile != 0) {
            InputStream inputStream = null;
            try {
                inputStream = getResources().openRawResource(firmwareVersionFile);
                FileOutputStream out = null;
                // The inner close runs after a successful copy, and the finally close covers the
                // case where copy threw first.
                try {
                    out = new FileOutputStream(dfuFilePath);
                    com.zendeto.androidlelibrary.Utils.copy(inputStream, out);
                    out.close();
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
        // Success is judged by the file being present, so a file left by an earlier copy also
        // counts.
        File mFilePath = new File(dfuFilePath);
        if (!mFilePath.exists()) {
            // The dialog cannot be dismissed by back or outside touches; it shows the expected
            // path and only the Ok button closes it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Firmware file missing");
            alertDialog.setMessage(mFilePath.toString());
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }


                }
            });
            alertDialog.show();
        } else {
            // With the file in place the request carries group one and the "DFU" label with no
            // model.
            if (Utils.getBDA() != null) {
                Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, null, false, "DFU");
            }
        }
    }

    /**
     * Show a confirmation dialog before execute a command on user screen
     *
     * @param command      command name
     * @param commandIntId interger unique id for command
     */
    private void executeCommandConfirmation(final String command, final int commandIntId) {

        // The title capitalises only the first letter: "device firmware upgrade" becomes "Device
        // firmware upgrade". The command must be non-empty, or substring(0, 1) throws.
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(command.toLowerCase().substring(0, 1).toUpperCase() + command.toLowerCase().substring(1))
                .setMessage(String.format(getResources().getString(R.string.strareyousure), command.toLowerCase()) + "?")
                .setPositiveButton(getResources().getString(R.string.stryes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Id 0 starts the firmware path, 1 resets, 2 factory resets and 3 sends
                        // the deep sleep request; ids 1 to 3 send an empty model with group one.
                        switch (commandIntId) {
                            case 1:
                                if (com.lanratro.common.Utils.BDA != null) {
                                    WriteParamaterValueModel writeValueModels = new WriteParamaterValueModel();
                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, writeValueModels, false, "Reset Device");
                                }
                                break;
                            case 2:

                                if (com.lanratro.common.Utils.BDA != null) {
                                    WriteParamaterValueModel writeValueModels = new WriteParamaterValueModel();
                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, writeValueModels, false, "Factory Reset Device");
                                }
                                break;

                            case 0:
                                MyBugfender.Log.d(TAG, "onClick: task " + commandIntId+" device Type "+deviceType);
                                // Firmware that the firmware check downloaded for this device goes
                                // through DfuActivity; otherwise the bundled one is copied.
                                String serialNumber = deviceType == 1 ? "EMD-CD0111" : deviceType == 4 ? "IMB-SH0111" : "";
                                if (!TextUtils.isEmpty(Utils.getFirmWareFileNameFromPref(getActivity(), serialNumber)))
                                    UpdateFirmware();
                                else
                                    processFirwareFile();
                                break;
                            case 3:
                                if (com.lanratro.common.Utils.BDA != null) {
                                    WriteParamaterValueModel writeValueModels = new WriteParamaterValueModel();
                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, writeValueModels, false, "Set Deep Sleep Enable/Disable");
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.strno), null)
                .create();
        // Only the Yes or No buttons close the dialog; a touch outside it does nothing.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * this method is used to hide or show firmware update view
     */
    public void hideFirmwareUpdateView(boolean isLicensed) {
        // When not licensed the update text is hidden; when licensed it is shown only if the
        // stored device version differs from the latest firmware id in the database.
        MyBugfender.Log.d(TAG, "hideFirmwareUpdateView: " + isLicensed);
        if (isLicensed) {
            if (lanratroApplication != null) {
                String deviceCategory = "";
                // This mapping covers types 1, 2, 4 and 5; type 3 queries the database with an
                // empty category.
                if (deviceType == 1) {
                    deviceCategory = "EMD-CD0111";
                } else if (deviceType == 4) {
                    deviceCategory = "IMB-SH0111";
                } else if (deviceType == 2) {
                    deviceCategory = "EMD-CD0211";
                } else if (deviceType == 5) {
                    deviceCategory = "FFA-CD0211";
                }
                MyBugfender.Log.d(TAG, "hideFirmwareUpdateView: device category " + deviceCategory);
                float firmwareVersion = lanratroApplication.getDbhelper().getLatestFirmwareId(deviceCategory);
                MyBugfender.Log.d(TAG, "hideFirmwareUpdateView: firmwareVersion " + firmwareVersion + " firmware " + firmware);
                // firmware is filled by updateFirmware, so until that has run the visibility is
                // left unchanged.
                if (!TextUtils.isEmpty(firmware)) {
                    // Compared as floats: "1.1" and a database value of 1.1 are equal and hide the
                    // text, while "1.0" against 1.1 shows it.
                    if (Float.parseFloat(firmware) != firmwareVersion) {
                        txtTapToUpdateFirmware.setVisibility(View.VISIBLE);
                    } else {
                        txtTapToUpdateFirmware.setVisibility(View.GONE);
                    }
                }
            } else {
                MyBugfender.Log.d(TAG, "hideFirmwareUpdateView: lanratroApplication null");
            }
        } else {
            txtTapToUpdateFirmware.setVisibility(View.GONE);
        }
    }

    /**
     * this method is used to set power at spinner
     * @param txPower power tx
     */
    public void updateGlobalPowerTx(String txPower) {

        // Maps a power value to a spinner index; an empty string or a missing adapter skips it.
        if (!TextUtils.isEmpty(txPower) && adapter != null) {
            MyBugfender.Log.d(TAG, "updateGlobalPowerTx globalPowerTx " + txPower);
            // Integer division after adding 20: "-20" gives 0, "-8" gives 3 and "4" gives 6.
            int position =((Integer.parseInt(txPower)+20)/4);
            MyBugfender.Log.d(TAG, "updateGlobalPowerTx currentValue " + position);
            // An index past the last item falls back to the first item; with 7 items, "12" gives 8
            // and selects index 0.
            if (position > adapter.getCount() - 1) {
                spGlobalPowerTx.setSelection(0);
            } else {
                spGlobalPowerTx.setSelection(position);
            }
        }
    }

    /**
     * Update event index data
     * @param currentEventIndex current event index of the device
     * @param lastEventIndex last event index of the device
     */
    public void updateEventIndex(int currentEventIndex,int lastEventIndex) {
        // These labels sit in the event index row, which initScreen shows only for type 4; with no
        // null checks, the view must already be created.
        txtCurrentEventIndexValue.setText(String.valueOf(currentEventIndex));
        txtLastEventIndexValue.setText(String.valueOf(lastEventIndex));
    }

    /**
     * Only the power spinner is registered with this listener; its chosen text is parsed into
     * globalPowerTx and waits for the save button.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.spGlobalPowerTx:
                if (!TextUtils.isEmpty(parent.getItemAtPosition(position).toString())) {
                    globalPowerTx=Integer.parseInt(parent.getItemAtPosition(position).toString());
                    MyBugfender.Log.d(TAG, "onItemSelected: globalPowerTx " + globalPowerTx);
                }
                break;
        }
    }


    /**
     * With nothing selected, globalPowerTx keeps its previous value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows unixTime as given and refreshes the phone time exactly as the single-argument overload
     * does.
     */
    public void updateDateTime(String unixTime, float offSet) {
        if (txtDeviceTime != null) {
            txtDeviceTime.setText(unixTime);
        }
        Date today = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_format), Locale.ENGLISH);
        String nowTime = sdf.format(today);
        txtPhoneTime.setText(nowTime);
    }

    /**
     * update battery mode time out
     * @param value battery mode time out to be shown
     */
    public void updateBatteryModeTimeOut(int value) {
        // The field is found in initScreen for every type, but its row is visible only for type 2.
        if(edtSetBatteryTimeout!=null){
            edtSetBatteryTimeout.setText(""+String.valueOf(value));
        }
    }
}
