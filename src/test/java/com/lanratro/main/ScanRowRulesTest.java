/*
 * Checks how ScanActivity's list turns each device's advertised values into row text and detail
 * values, and which rows may expand. setUp readies the phone and opens one screen per test, and
 * close tears it down. Type 1 and 4 devices are installed and advertised through ScanScreen; GBR
 * and FFA rows are built as LanratroDeviceModel and passed to addScanDevice. Rows are read by
 * group position, which follows advertising order or the screen's own sorting.
 */
package com.lanratro.main;

import static com.lanratro.main.ScanScreen.*;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.lanratro.model.BitFieldModel;
import com.lanratro.model.GBRAlarmBitModel;
import com.lanratro.model.LanratroDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import simdevice.SimulatedDevice;

/** How the scan list turns what a device advertises into its row and details (ExpandableListAdapter, ScanActivity). */
@RunWith(RobolectricTestRunner.class)
public class ScanRowRulesTest {
    /**
     * One screen per test, built in setUp after phoneReady so Bluetooth LE and location are on.
     */
    private ActivityController<ScanActivity> controller;
    private ScanActivity screen;

    @Before
    public void setUp() {
        phoneReady();
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void coolerDetailsFollowTheUnitBitAndTheMarkedValues() {
        // Bit field 0x08 is expected to switch details to Fahrenheit: -5 °C × 9/5 + 32 = 23.0 and
        // -20 °C gives -4.0; voltage code 0 reads 0V.
        cooler("1C:CA:E3:20:00:01", 0x08).voltage = 0;
        // Cabinet -46 is expected to show N/A and voltage code 253 to show < 50V; the third
        // cooler's 254 shows > 300V, while 180 elsewhere shows 230V.
        SimulatedDevice noReading = cooler("1C:CA:E3:20:00:02", 0x00);
        noReading.coolerTemp = -46;
        noReading.voltage = 253;
        cooler("1C:CA:E3:20:00:03", 0x00).voltage = 254;
        advertising();
        assertTrue(tap(screen, 0));
        View fahrenheit = details(screen, 0);
        assertEquals("23.0°F", text(fahrenheit, R.id.scan_childview_txt_cabinetValue));
        assertEquals("-4.0°F", text(fahrenheit, R.id.scan_childview_txt_evaporatorValue));
        assertEquals("0V", text(fahrenheit, R.id.scan_childview_txt_voltageValue));
        assertTrue(tap(screen, 1));
        assertEquals("N/A", text(details(screen, 1), R.id.scan_childview_txt_cabinetValue));
        assertEquals("< 50V", text(details(screen, 1), R.id.scan_childview_txt_voltageValue));
        assertTrue(tap(screen, 2));
        assertEquals("> 300V", text(details(screen, 2), R.id.scan_childview_txt_voltageValue));
    }

    @Test
    public void powerCommunicationAndStandbyBitsNameTheStateAndKeepTheCoolerClosed() {
        // Signals -77 and -78 are expected to read Near and Far, so the boundary lies between
        // them.
        cooler("1C:CA:E3:20:00:01", 0x02).rssi = -77;
        cooler("1C:CA:E3:20:00:02", 0x24).rssi = -78;
        // The bit field is set on the installed device before it advertises; this type 4 row is
        // expected to read Battery.
        new SimulatedDevice("48:E6:95:00:00:09", 4).install().bitField = 0x00;
        advertising();
        assertEquals("Battery\nCOM : OK\nStand By : OFF", text(row(screen, 0), R.id.scan_groupview_txt_power_value));
        assertEquals("Mains\nCOM : NOT OK\nStand By : ON", text(row(screen, 1), R.id.scan_groupview_txt_power_value));
        assertEquals("Battery", text(row(screen, 2), R.id.scan_groupview_txt_power_value));
        assertEquals("Near", text(row(screen, 0), R.id.scan_groupview_txt_rssiInMeter));
        assertEquals("Far", text(row(screen, 1), R.id.scan_groupview_txt_rssiInMeter));
        // None of the three rows is expected to open under these power, communication and standby
        // states.
        assertFalse(tap(screen, 0));
        assertFalse(tap(screen, 1));
        assertFalse(tap(screen, 2));
    }

    private LanratroDeviceModel sollatek(String mac, int type, int bitField) {
        LanratroDeviceModel model = new LanratroDeviceModel();
        model.setMdevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        // The model takes the colon-free MAC and the Bluetooth device the colon form.
        model.setDeviceMac(mac.replace(":", ""));
        model.setDeviceType((byte) type);
        // The bit field model is built with the device type as well as the byte.
        model.setBitFieldModel(new BitFieldModel((byte) bitField, type));
        return model;
    }

    /** ScanDevice decodes types 1 and 4 only, so these rows are handed to the screen as a scanner would. */
    @Test
    public void sollatekRowsOpenOnlyOnMainsAndShowTheirOwnDetails() {
        LanratroDeviceModel gbr = sollatek("1C:CA:E3:20:00:07", 2, 0x02);
        gbr.setGbrAlarmBitModel(new GBRAlarmBitModel((byte) 0x05, (byte) 0));
        // Probe values are tenths: 235 is expected as 23.5°C, while -400 shows N/A.
        gbr.setProb1Temp(235);
        gbr.setProb2Temp(-400);
        gbr.setOperationMode(3);
        gbr.setCompressorStatus(true);
        LanratroDeviceModel ffa = sollatek("1C:CA:E3:20:00:08", 5, 0x02);
        ffa.setOperationStatus(2);
        ffa.setOperationMode(2);
        // Regulation -50 is expected as N/A and defrost -18 as -18°C.
        ffa.setRegulationProbTemp(-50);
        ffa.setDefrostProbTemp(-18);
        ffa.setDoorOpen(true);
        ffa.setDoorAlarm(true);
        screen.addScanDevice(gbr, -60);
        screen.addScanDevice(ffa, -60);
        screen.addScanDevice(sollatek("1C:CA:E3:20:00:09", 5, 0x00), -60);
        // the door-open row sorts first: ffa, gbr, then the FFA on battery
        assertFalse(tap(screen, 2));
        assertTrue(tap(screen, 1));
        View gbrDetails = details(screen, 1);
        assertEquals("1", text(gbrDetails, R.id.scan_childview_txt_alarm_value_cmd));
        assertEquals("23.5°C", text(gbrDetails, R.id.scan_childview_txt_prob_one_temp_value));
        assertEquals("N/A", text(gbrDetails, R.id.scan_childview_txt_prob_two_temp_value));
        assertEquals("Open", text(gbrDetails, R.id.scan_childview_txt_door_status_value_sollatek));
        assertEquals("ON OFF", text(gbrDetails, R.id.scan_childview_txt_compressor_value_sollatek) + " " + text(gbrDetails, R.id.scan_childview_txt_fan_value_sollatek));
        // Operation mode 3 is expected to show the GBR defrost-mode string.
        assertEquals(screen.getString(R.string.gbr_adv_defrost_mode), text(gbrDetails, R.id.scan_childview_txt_op_status_value_cmd));
        assertTrue(tap(screen, 0));
        View ffaDetails = details(screen, 0);
        // Operation status 2 with mode 2 is expected as two dash-prefixed lines.
        assertEquals("-ECO\n-Night Mode", text(ffaDetails, R.id.scan_childview_txt_operation_status_value_ffa));
        assertEquals("N/A", text(ffaDetails, R.id.scan_childview_txt_regulation_temp_value));
        assertEquals("-18°C", text(ffaDetails, R.id.scan_childview_txt_defrost_temp_value));
        // Door open and door alarm are expected joined as Open,Alarm.
        assertEquals("Open,Alarm", text(ffaDetails, R.id.scan_childview_txt_door_status_value));
        assertEquals("Mains\nCOM : OK\nStand By : OFF", text(row(screen, 0), R.id.scan_groupview_txt_power_value));
    }
}
