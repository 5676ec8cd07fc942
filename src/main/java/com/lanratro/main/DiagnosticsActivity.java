package com.lanratro.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.common.Utils;
import com.lanratro.enums.PasswordType;
import com.lanratro.model.WriteParamaterValueModel;

/*
* @Description - This activity puts the cooler's controller in diagnostic mode, switches each
* part (compressor, evaporator fan, heater, light, display) on and off through the
* BluetoothDeviceActor diagnostic commands, reads the door status, shows the answers the actor
* broadcasts, and leaves diagnostic mode when it closes.
*
* Class Level Variable
* TAG - tag used for logging.
* partSwitches - one switch a part; its tag is the command that switches the part.
*/
public class DiagnosticsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "DiagnosticsActivity";
    private static final int[] PART_SWITCH_IDS = {R.id.diagnostics_sw_compressor, R.id.diagnostics_sw_evaporator,
            R.id.diagnostics_sw_heater, R.id.diagnostics_sw_light, R.id.diagnostics_sw_display};

    private TextView txtStatus;
    private CompoundButton[] partSwitches = new CompoundButton[PART_SWITCH_IDS.length];
    private boolean isDiagnosticMode = false;
    private boolean isClosing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_diagnostics);
        MyBugfender.Log.d(TAG, "onCreate: device type " + getIntent().getByteExtra("extra_device_type", (byte) 0));
        String deviceName = getIntent().getStringExtra("extra_device_name");
        if (deviceName != null) {
            ((TextView) findViewById(R.id.diagnostics_txt_device_name)).setText(deviceName);
        }
        txtStatus = findViewById(R.id.diagnostics_txt_status);
        findViewById(R.id.diagnostics_txtback).setOnClickListener(this);
        findViewById(R.id.diagnostics_btn_door_status).setOnClickListener(this);
        // The parts can be switched once the device has answered that it is in diagnostic mode.
        for (int i = 0; i < PART_SWITCH_IDS.length; i++) {
            partSwitches[i] = findViewById(PART_SWITCH_IDS[i]);
            partSwitches[i].setEnabled(false);
            partSwitches[i].setOnCheckedChangeListener(this);
        }

        registerReceiver(mGattUpdateReceiver, Utils.makeIntentFilter());
        isDiagnosticMode = sendCommand("Diagnostic", true, false);
    }

    /**
     * Each command reads only its own flag of the model, so every flag is given the same value.
     */
    private boolean sendCommand(String command, boolean on, boolean isReadNext) {
        MyBugfender.Log.d(TAG, "sendCommand: " + command + " on " + on);
        if (Utils.BDA == null) {
            return false;
        }
        WriteParamaterValueModel model = new WriteParamaterValueModel();
        model.diagnostic = model.diagnosticCompressor = model.diagnosticEvaporter = on;
        model.diagnosticHeater = model.diagnosticLight = model.diagnosticDisplay = on;
        Utils.BDA.applyPassword(PasswordType.PWD_GROUP_FOUR, model, isReadNext, command);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sendCommand((String) buttonView.getTag(), isChecked, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.diagnostics_txtback:
                onBackPressed();
                break;
            case R.id.diagnostics_btn_door_status:
                sendCommand("GetDoorStatus", false, false);
                break;
        }
    }

    /**
     * Leaving switches every part off (the actor walks from the compressor to the display and
     * then broadcasts ACTION_DIAGNOSTIC_ALL_MODE_OFF), then diagnostic mode; the screen closes on
     * ACTION_DIAGNOSTIC_OFF. A second back closes it at once.
     */
    @Override
    public void onBackPressed() {
        if (isDiagnosticMode && !isClosing) {
            isClosing = true;
            sendCommand("DiagnosticCompressor", false, true);
        } else {
            finish();
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            MyBugfender.Log.d(TAG, "onReceive: " + action);
            if (Utils.ACTION_DIAGNOSTIC_ON.equals(action)) {
                txtStatus.setText(R.string.strdiagnosticon);
                for (CompoundButton partSwitch : partSwitches) {
                    partSwitch.setEnabled(true);
                }
            } else if (Utils.ACTION_DIAGNOSTIC_ALL_MODE_OFF.equals(action)) {
                txtStatus.setText(R.string.strdiagnosticdisplaydone);
                if (isClosing) {
                    sendCommand("Diagnostic", false, false);
                }
            } else if (Utils.ACTION_DIAGNOSTIC_OFF.equals(action)) {
                isDiagnosticMode = false;
                txtStatus.setText(R.string.strdiagnosticoff);
                if (isClosing) {
                    finish();
                }
            } else if (Utils.ACTION_DOOR_STATUS.equals(action)) {
                txtStatus.setText(getString(R.string.strdoorstatus) + ": "
                        + getString(intent.getIntExtra("intValue", 0) == 1 ? R.string.strdooropen : R.string.strdoorclose));
            } else if (Utils.ACTION_EMD_NOT_ATTACHED.equals(action)) {
                txtStatus.setText(R.string.stremdnotattached);
            } else if (Utils.ACTION_EMD_IN_DIAGNOSTIC_MODE.equals(action)) {
                txtStatus.setText(R.string.stremdindiagnomode);
            } else if (Utils.ACTION_DEVICE_DISCONNECTED.equals(action)) {
                isDiagnosticMode = false;
                Toast.makeText(DiagnosticsActivity.this, R.string.strdisconnected, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        // Closed before the device answered the switch-off: diagnostic mode is left here.
        if (isDiagnosticMode) {
            sendCommand("Diagnostic", false, false);
        }
    }
}
