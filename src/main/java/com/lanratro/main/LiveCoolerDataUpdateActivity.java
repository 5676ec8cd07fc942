/*
 * Shows live readings for one cooler handed over by the previous screen and keeps them current
 * from Bluetooth LE scan results. onCreate reads the device model from the intent, binds the
 * views, paints that model once, then starts a ScanDevice that reports back through addScanDevice
 * and updateScanDevice. Each callback whose model equals the stored one is passed to
 * updateDeviceData. That method posts the rendering to the UI thread and chooses which fields to
 * show by device type. The scan is stopped when back is pressed and when the activity is
 * destroyed.
 */
package com.lanratro.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.ble.ScanDevice;
import com.lanratro.common.Utils;
import com.lanratro.listener.ScanInterface;
import com.lanratro.model.LanratroDeviceModel;

/**
 * Activity used to display live cooler data like temperature of cooler etc.
 */
@SuppressLint("SetTextI18n")
public class LiveCoolerDataUpdateActivity extends Activity implements ScanInterface {

    private static final String TAG = "LiveCoolerDataUpdate";
    /**
     * Bound once in initUI; updateDeviceData writes to these without null checks, so initUI must
     * run before any update is rendered.
     */
    private TextView txtAirTemp, txtLiveCoolerMacId, txtVoltage, txtEvaporatorTemp, txtCompressorTemp, txtAmbientTemp;
    private ImageView imgPowerStatus, imgResistance, imgEvaporatorFan, imgLights, imgDoorStatus;
    /**
     * The cooler this screen follows. It stays null when the intent carries none; then no scan
     * starts and both scan callbacks ignore every result.
     */
    private LanratroDeviceModel deviceModel;

    /**
     * Assigned only when a device model was received; getDefaultAdapter returns null on hardware
     * without Bluetooth, which startScan checks.
     */
    private BluetoothAdapter btAdapter;
    private ScanDevice scanDevice;
    /**
     * Number of matching updateScanDevice results so far; used only in the debug log line.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_cooler_data);
        try {
            Intent localIntent = getIntent();
            if (localIntent != null) {
                // The key must match the one the launching screen used. If the intent has no
                // extras bundle, the call throws inside this try, the error is only printed, and
                // deviceModel stays null.
                deviceModel = localIntent.getExtras().getParcelable("extra_device_model");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Views are bound before the model check, so the layout is usable even when no model
        // arrived.
        initUI();
        if (deviceModel != null) {
            txtLiveCoolerMacId.setText("Sr#: " +deviceModel.getDeviceName());
            btAdapter = BluetoothAdapter.getDefaultAdapter();
            scanDevice = new ScanDevice(this);
            // Renders the model from the intent right away, so the screen shows values before the
            // first scan result arrives.
            updateDeviceData(deviceModel);
            // Must follow the creation of scanDevice; startScan skips scanning if scanDevice is
            // still null.
            startScan();
        }
    }

    private void initUI() {
        txtLiveCoolerMacId = (TextView) findViewById(R.id.txtLiveCoolerMacId);
        txtAirTemp = (TextView) findViewById(R.id.txtAirTemp);
        txtCompressorTemp = (TextView) findViewById(R.id.txtCompressorTemp);
        txtEvaporatorTemp = (TextView) findViewById(R.id.txtEvaporatorTemp);
        txtAmbientTemp = (TextView) findViewById(R.id.txtAmbientTemp);
        txtVoltage = (TextView) findViewById(R.id.txtVoltage);
        imgResistance = (ImageView) findViewById(R.id.imgResistance);
        imgEvaporatorFan = (ImageView) findViewById(R.id.imgEvaporatorFan);
        imgLights = (ImageView) findViewById(R.id.imgLights);
        imgDoorStatus = (ImageView) findViewById(R.id.imgDoorStatus);
        imgPowerStatus = (ImageView) findViewById(R.id.imgPowerStatus);
    }

    /**
     * Start scanning */
    private void startScan() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed first. From API 23 a
        // location step through Utils.initLocation has to succeed before scanning; if it returns
        // false, this method returns without scanning.
        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 23) {
            if (!Utils.initLocation(this)) {
                return;
            }else {
                if (btAdapter != null) {
                    if (btAdapter.isEnabled()) {
                        if (scanDevice != null) {
                            scanDevice.startScan();
                        }
                    } else {
                        // With Bluetooth off, only the dialog is shown and no scan is started on
                        // this path.
                        Utils.showBluetoothDialog("Alert", getString(R.string.turnonBluetooth), LiveCoolerDataUpdateActivity.this);
                    }
                }
            }
        } else {
            if (btAdapter != null) {
                if (btAdapter.isEnabled()) {
                    if (scanDevice != null) {
                        scanDevice.startScan();
                    }
                } else {
                    Utils.showBluetoothDialog("Alert", getString(R.string.turnonBluetooth), LiveCoolerDataUpdateActivity.this);
                }
            }else {
                // A missing adapter produces this toast only on the pre-23 path; the API 23 branch
                // returns without any message in that case.
                Toast.makeText(this, "Either bluetooth is not enabled or not found", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onBackPressed () {
        // Stops scanning before leaving so no further callbacks run while this activity is
        // finishing.
        if (scanDevice != null) {
            scanDevice.stopScan();
        }
        // Opens ScanActivity explicitly and finishes this screen, so back leads to the scan screen
        // whatever the back stack holds.
        Intent intent = new Intent(LiveCoolerDataUpdateActivity.this, ScanActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan so no more callbacks reach this destroyed activity.
        if (scanDevice != null) {
            scanDevice.stopScan();
        }
        super.onDestroy();
    }

    /**
     * This method will be called when a new device is found while scanning
     */
    @Override
    public void addScanDevice(LanratroDeviceModel lanratroDeviceModel, int flag) {
        // The flag argument is ignored; results for any other device, judged by the model's
        // equals, are dropped.
        if (lanratroDeviceModel != null) {
            if (deviceModel != null) {
                if (lanratroDeviceModel.equals(deviceModel)) {
                    updateDeviceData(lanratroDeviceModel);
                }
            }
        }
    }

    /**
     * This method will be called when we get update broadcast data of an existing device
     */
    @Override
    public void updateScanDevice(LanratroDeviceModel lanratroDeviceModel, int flag) {
        if (lanratroDeviceModel != null) {
            if (deviceModel != null) {
                if (lanratroDeviceModel.equals(deviceModel)) {
                    // Counted only for results that match the followed device.
                    count++;
                    updateDeviceData(lanratroDeviceModel);
                    // The model's toString is logged with the running count for each matching
                    // update.
                    MyBugfender.Log.d(TAG, "updateScanDevice: count " + count + "\nModel " + lanratroDeviceModel.toString());
                }
            }
        }
    }


    /**
     * This method will find out device type of LanratroDeviceModel object and update its UI accordingly */
    private synchronized void updateDeviceData(final LanratroDeviceModel model) {

        // Scan callbacks may arrive off the main thread, while views may only be changed on the UI
        // thread. The synchronized lock covers only handing over the Runnable; the rendering
        // itself runs later on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    // Device type 5 reads its four probe temperatures, relay flags and input
                    // voltage straight from the model. Type 1 is handled below. Any other type
                    // leaves the screen unchanged.
                    if (model.getDeviceType() == 5) {
                        if (model.isRegulationFaulty()) {
                            txtAirTemp.setText(getString(R.string.temp_faulty));
                        }else {
                            // The faulty flag takes precedence. Otherwise a reading of exactly -50
                            // is shown as N/A instead of a number; any other value is shown in
                            // Celsius.
                            if(model.getRegulationProbTemp() == -50){
                                txtAirTemp.setText("  N/A");
                            }else {
                                txtAirTemp.setText("  " + model.getRegulationProbTemp() + getString(R.string.celsius));
                            }
                        }
                        if (model.isDefrostFaulty()) {
                            txtEvaporatorTemp.setText(getString(R.string.temp_faulty));
                        }else {
                            if(model.getDefrostProbTemp() == -50){
                                txtEvaporatorTemp.setText("  N/A");
                            }else {
                                txtEvaporatorTemp.setText("  " + model.getDefrostProbTemp() + getString(R.string.celsius));
                            }
                        }
                        if (model.isCondenserFaulty()) {
                            txtCompressorTemp.setText(getString(R.string.temp_faulty));
                        }else {
                            if(model.getCondensorTemp() == -50){
                                txtCompressorTemp.setText("  N/A");
                            }else {
                                txtCompressorTemp.setText("  " + model.getCondensorTemp() + getString(R.string.celsius));
                            }
                        }
                        if (model.isAmbientFaulty()) {
                            txtAmbientTemp.setText("  " + getString(R.string.temp_faulty));
                        }else {
                            if(model.getAmbientProbeTemp() == -50){
                                txtAmbientTemp.setText("  N/A");
                            }else {
                                txtAmbientTemp.setText("  " + model.getAmbientProbeTemp() + getString(R.string.celsius));
                            }
                        }
                        // The door uses open and close icons. Heater, lights and fan use the
                        // shared on and off icons.
                        imgDoorStatus.setImageResource(model.isDoorOpen() ? R.drawable.open_btn : R.drawable.close_btn);
                        imgResistance.setImageResource(model.isHeaterStatus() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        imgLights.setImageResource(model.isLightStatus() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        imgEvaporatorFan.setImageResource(model.isEvaporatorStatus() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        // Without a bit field model the power icon keeps whatever it showed
                        // before.
                        if (model.getBitFieldModel() != null) {
                            imgPowerStatus.setImageResource(model.getBitFieldModel().isPowerStatus()?R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        }

                        // Raw voltage decoding: 0 shows "0V", 253 shows "< 50V", 254 shows ">
                        // 300V". Any other value is offset by 50, so a raw 170 shows "220V" and a
                        // raw 1 shows "51V".
                        int voltage = model.getInputVoltage();
                        String voltString = "";
                        if(voltage == 253){
                            voltString = "< 50V";
                        }else if(voltage == 0){
                            voltString = "0V";
                        }else if(voltage == 254){
                            voltString = "> 300V";
                        }else {
                            voltage = voltage + 50;
                            voltString = voltage + "V";
                        }
                        // The label comes from resources, and the decoded voltage is appended
                        // after " : ".
                        txtVoltage.setText(getResources().getString(R.string.live_cooler_voltage) + " : " +voltString);
                    }else if(model.getDeviceType() == 1){
                        imgDoorStatus.setImageResource(model.isDoorOpen() ? R.drawable.open_btn : R.drawable.close_btn);
                        imgResistance.setImageResource(model.getEventBitModel().isDeicing() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        imgLights.setImageResource(model.getEventBitModel().isLighting() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        imgEvaporatorFan.setImageResource(model.getEventBitModel().isFan() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                        // For this type, temperatures and the power icon are refreshed only when a
                        // bit field model is present. Otherwise the previous text stays.
                        if (model.getBitFieldModel() != null) {
                            imgPowerStatus.setImageResource(!model.getBitFieldModel().isPowerStatus() ? R.drawable.on_butn_on_cooler_ : R.drawable.off_btn_on_cooler_);
                            // The unit flag chooses between showing the raw value in Celsius and
                            // converting it for display in Fahrenheit.
                            if (model.getBitFieldModel().isCelsius()) {
                                // For this device type the N/A value is -46 rather than -50.
                                if(model.getEnvironmentTemp() == -46){
                                    txtAmbientTemp.setText("  N/A");
                                }else {
                                    txtAmbientTemp.setText("  " + model.getEnvironmentTemp() + getString(R.string.celsius));
                                }
                                if(model.getCoolerTemp() == -46){
                                    txtAirTemp.setText("  N/A");
                                }else {
                                    txtAirTemp.setText("  " + model.getCoolerTemp() + getString(R.string.celsius));
                                }
                                if(model.getEvaPoratorTemp() == -46){
                                    txtEvaporatorTemp.setText("  N/A");
                                }else {
                                    txtEvaporatorTemp.setText("  " + model.getEvaPoratorTemp() + getString(R.string.celsius));
                                }
                                if(model.getCondensorTemp() == -46){
                                    txtCompressorTemp.setText("  N/A");
                                }else {
                                    txtCompressorTemp.setText("  " + model.getCondensorTemp() + getString(R.string.celsius));
                                }
                            } else {
                                // The -46 check runs on the raw value before conversion. Only
                                // other readings go through Utils.getCelciusToFeranhit and are
                                // shown as a float with the Fahrenheit suffix.
                                if(model.getEnvironmentTemp() == -46){
                                    txtAmbientTemp.setText("  N/A");
                                }else {
                                    float conCelToFer = Utils.getCelciusToFeranhit(model.getEnvironmentTemp());
                                    txtAmbientTemp.setText("  " + conCelToFer + getString(R.string.fernhit));
                                }

                                if(model.getCoolerTemp() == -46){
                                    txtAirTemp.setText("  N/A");
                                }else {
                                    float conCelToFer = Utils.getCelciusToFeranhit(model.getCoolerTemp());
                                    txtAirTemp.setText("  " + conCelToFer + getString(R.string.fernhit));
                                }
                                if(model.getEvaPoratorTemp() == -46){
                                    txtEvaporatorTemp.setText("  N/A");
                                }else {
                                    float conCelToFer = Utils.getCelciusToFeranhit(model.getEvaPoratorTemp());
                                    txtEvaporatorTemp.setText("  " + conCelToFer + getString(R.string.fernhit));
                                }
                                if(model.getCondensorTemp() == -46){
                                    txtCompressorTemp.setText("  N/A");
                                }else {
                                    float conCelToFer = Utils.getCelciusToFeranhit(model.getCondensorTemp());
                                    txtCompressorTemp.setText("  " + conCelToFer + getString(R.string.fernhit));
                                }
                            }
                        }
                        // Uses the same voltage decoding as type 5, but reads getCoolerVoltage. A
                        // raw 0, 253 or 254 gives the fixed strings, and for example a raw 200
                        // shows "250V".
                        int voltage = model.getCoolerVoltage();
                        String voltString = "";
                        if(voltage == 253){
                            voltString = "< 50V";
                        }else if(voltage == 0){
                            voltString = "0V";
                        }else if(voltage == 254){
                            voltString = "> 300V";
                        }else {
                            voltage = voltage + 50;
                            voltString = voltage + "V";
                        }
                        txtVoltage.setText(getResources().getString(R.string.live_cooler_voltage) + " : " +voltString);
                    }
                }
            }
        });
    }
}
