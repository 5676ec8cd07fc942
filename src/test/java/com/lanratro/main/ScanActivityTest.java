/*
 * Drives ScanActivity under Robolectric with simulated Bluetooth LE devices installed around an
 * enabled phone, and checks list rows, expanded details, toolbar icons, pull-to-refresh and menu
 * actions. Each test installs devices, opens the screen through open(), lets the devices advertise
 * by advancing the main looper, and reads views through the ScanScreen helpers row, details and
 * tap. Each screen the scan screen starts is taken from the application's started-activity queue
 * by started(), checked by class, then opened with that same intent. Every controller opened goes
 * into one list, and that list is torn down after each test.
 */
package com.lanratro.main;

import static com.lanratro.main.ScanScreen.*;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanratro.model.BitFieldModel;
import com.lanratro.model.GBRAlarmBitModel;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.services.UploadDataService;
import com.zendeto.configuration.SPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import simdevice.SimulatedDevice;

/** The scan screen's jobs after login, with devices advertising around the phone. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * Holds the controllers from open() in opening order; closeScreens walks only this list, so a
     * screen built any other way is not torn down.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's own secure store; tests seed and read the session and settings through it.
     */
    private final SPreferences preferences = (SPreferences) LanratroApplication.get().getSecurePreferences();

    @Before
    public void setUp() {
        // Grants location and turns on Bluetooth LE and GPS before any screen opens; each test
        // builds its ScanActivity only after this.
        phoneReady();
    }

    @After
    public void closeScreens() {
        // Takes every screen through pause, stop and destroy in lifecycle order, including screens
        // that already finished themselves.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the activity's views exist when it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private ScanActivity scan() {
        return open(ScanActivity.class, null);
    }

    private Intent started(Class<? extends Activity> expected) {
        // Pops the oldest activity start not yet read, so each call consumes one and starts are
        // checked in the order they happened; with none pending the intent is null and the next
        // line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ArrayList<?> scanning() {
        // Copies the LE scanner's registered callbacks; the size is the number of running scans,
        // expected 1 after a refresh and 0 after stop.
        return new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    @Test
    public void listShowsEachAdvertisingDeviceWithWhatItsAdvertisementSays() {
        // With bit field 0x01 the cooler row is expected to read Mains, show the live-data icon
        // and open its details.
        cooler("1C:CA:E3:20:00:05", 0x01);
        // A type 4 device with bit field 0x02 and a weak -90 signal; its row is expected to read
        // Far and Mains, with no live-data icon and no details.
        SimulatedDevice hub = new SimulatedDevice("48:E6:95:00:00:09", 4);
        hub.bitField = 0x02;
        hub.rssi = -90;
        hub.install();
        ScanActivity screen = scan();
        // Devices advertise in install order, so the cooler is group 0 and the hub group 1.
        advertising();

        View cooler = row(screen, 0);
        assertEquals("90005", text(cooler, R.id.txt_device_name));
        assertEquals("EMD Sr#: CMD-90005", text(cooler, R.id.txt_device_sr_no_ffa));
        assertEquals("Near", text(cooler, R.id.scan_groupview_txt_rssiInMeter));
        assertEquals("Mains\nCOM : OK\nStand By : OFF", text(cooler, R.id.scan_groupview_txt_power_value));
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.scan_groupview_img_live_data).getVisibility());
        View hubRow = row(screen, 1);
        assertEquals("Far", text(hubRow, R.id.scan_groupview_txt_rssiInMeter));
        assertEquals("Mains", text(hubRow, R.id.scan_groupview_txt_power_value));
        assertEquals(View.GONE, hubRow.findViewById(R.id.scan_groupview_img_live_data).getVisibility());

        assertTrue(tap(screen, 0));
        View details = details(screen, 0);
        // Details repeat ScanScreen.cooler's readings: -5, -20 and 35 °C, voltage code 180 shown
        // as 230V, door counts 3, 10, 50 and 200.
        assertEquals("-5°C", text(details, R.id.scan_childview_txt_cabinetValue));
        assertEquals("-20°C", text(details, R.id.scan_childview_txt_evaporatorValue));
        assertEquals("35°C", text(details, R.id.scan_childview_txt_condenserValue));
        assertEquals("230V", text(details, R.id.scan_childview_txt_voltageValue));
        assertEquals("Open", text(details, R.id.scan_childview_txt_doorValue));
        assertEquals("1", text(details, R.id.scan_childview_txt_alarmValue));
        assertEquals("3 10 50 200", text(details, R.id.scan_childview_txt_todayValue) + " " + text(details, R.id.scan_childview_txt_weekValue)
                + " " + text(details, R.id.scan_childview_txt_lastWeekValue) + " " + text(details, R.id.scan_childview_txt_MonthValue));
        // tap returns isGroupExpanded after the click, so false means the hub row opened no
        // details.
        assertFalse("a hub row does not expand", tap(screen, 1));
    }

    @Test
    public void pullToRefreshClearsTheListAndScansAgain() throws Exception {
        SimulatedDevice cooler = cooler("1C:CA:E3:20:00:05", 0x01);
        ScanActivity screen = scan();
        advertising();
        ExpandableListView list = screen.findViewById(R.id.activity_home_expandableList);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        // SwipeRefreshLayout keeps its listener in a private field; reading it lets the test call
        // onRefresh directly instead of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Changed before the refresh so the later 7°C shows the row came from a new advertisement,
        // not the first one.
        cooler.coolerTemp = 7;
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeContainer))).onRefresh();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, scanning().size());
        advertising();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(tap(screen, 0));
        assertEquals("7°C", text(details(screen, 0), R.id.scan_childview_txt_cabinetValue));
    }

    @Test
    public void toolbarExpandsEveryRowThatMayOpenAndStopsTheScan() {
        cooler("1C:CA:E3:20:00:05", 0x01);
        cooler("1C:CA:E3:20:00:06", 0x03);
        ScanActivity screen = scan();
        advertising();
        ExpandableListView list = screen.findViewById(R.id.activity_home_expandableList);
        // Expands every row allowed to open; the second click below collapses them again.
        screen.findViewById(R.id.activity_home_img_expand).performClick();
        assertTrue(list.isGroupExpanded(0));
        assertFalse("a cooler on battery stays closed", list.isGroupExpanded(1));
        screen.findViewById(R.id.activity_home_img_expand).performClick();
        assertFalse(list.isGroupExpanded(0));

        // The stop icon is expected to unregister every scan callback.
        screen.findViewById(R.id.activity_home_img_stop).performClick();
        assertTrue(scanning().isEmpty());
    }

    @Test
    public void liveDataFollowsTheChosenCoolersAdvertisementsAndBackReturnsToTheList() throws Exception {
        SimulatedDevice cooler = cooler("1C:CA:E3:20:00:05", 0x01);
        ScanActivity screen = scan();
        advertising();
        // The live-data icon starts LiveCoolerDataUpdateActivity and finishes the scan screen.
        row(screen, 0).findViewById(R.id.scan_groupview_img_live_data).performClick();
        assertTrue(screen.isFinishing());

        // Opened with the exact intent the scan screen sent, so its extras pick the cooler.
        LiveCoolerDataUpdateActivity live = open(LiveCoolerDataUpdateActivity.class, started(LiveCoolerDataUpdateActivity.class));
        TextView air = live.findViewById(R.id.txtAirTemp);
        assertEquals("Sr#: CMD-90005", text(live, R.id.txtLiveCoolerMacId));
        advertising();
        // The value is expected with two leading spaces.
        assertEquals("  -5°C", air.getText().toString());
        // The cooler warms up and keeps advertising; the screen's averaged-signal timer hands the change on.
        cooler.coolerTemp = 4;
        // Up to 100 rounds of advertising, 50 ms of real sleep and a looper idle, ending as soon
        // as the new value shows; the assert after it reports a timeout.
        for (int i = 0; i < 100 && !"  4°C".equals(air.getText().toString()); i++) {
            advertising();
            Thread.sleep(50);
            idle();
        }
        assertEquals("  4°C", air.getText().toString());

        // Back finishes the live screen and starts ScanActivity again, checked by class.
        live.onBackPressed();
        assertTrue(live.isFinishing());
        started(ScanActivity.class);
    }

    @Test
    public void gbrAlarmDetailsShowTheAlarmBitsOfTheRow() {
        ScanActivity screen = scan();
        // ScanDevice decodes types 1 and 4 only, so the GBR row is handed to the screen as a scanner would.
        LanratroDeviceModel gbr = new LanratroDeviceModel();
        // The Bluetooth device takes the colon form of the MAC, the model's own field the
        // colon-free form.
        gbr.setMdevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("1C:CA:E3:20:00:07"));
        gbr.setDeviceMac("1CCAE3200007");
        gbr.setDeviceType((byte) 2);
        gbr.setBitFieldModel(new BitFieldModel((byte) 0x02, 2));
        gbr.setGbrAlarmBitModel(new GBRAlarmBitModel((byte) 0x09, (byte) 0x01));
        // Signal -60; as the only row it is group 0.
        screen.addScanDevice(gbr, -60);
        assertTrue(tap(screen, 0));
        // The alarm-byte text in the details opens GBREventAlarmChangeActivity for this row.
        details(screen, 0).findViewById(R.id.txtAlarmByteDetails).performClick();

        ListView alarms = open(GBREventAlarmChangeActivity.class, started(GBREventAlarmChangeActivity.class))
                .findViewById(R.id.eventalarm_change_lst_eventdata);
        // Positions 1 to 4 and 8 are expected from alarm bytes 0x09 and 0x01; other positions are
        // not checked.
        assertEquals("Probe 1 Faulty YES", alarm(alarms, 1));
        assertEquals("Probe 2 Faulty NO", alarm(alarms, 2));
        assertEquals("Low Voltage YES", alarm(alarms, 3));
        assertEquals("High Voltage NO", alarm(alarms, 4));
        assertEquals("eco mode is bit 8 of the code", "Eco mode YES", alarm(alarms, 8));
    }

    private static String alarm(ListView list, int position) {
        // Runs pending main-looper work first, then builds the row from the adapter with no
        // recycled view, so positions off screen can be read.
        idle();
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.inflate_device_list_txt_paramName) + " " + text(row, R.id.inflate_device_list_txt_paramValue);
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() {
        // Token set and logout flag cleared first, so the checks below prove the logout changed
        // both.
        preferences.setBdToken(app, "token");
        preferences.setIsLogout(app, false);
        ScanActivity screen = scan();
        shadowOf(screen).clickMenuItem(R.id.action_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the confirmation run before the checks.
        idle();

        assertTrue(preferences.getIsLogout(app));
        assertEquals("", preferences.getBdToken(app));
        // The login start must carry FLAG_ACTIVITY_CLEAR_TASK, so the old task with the scan
        // screen is cleared.
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vhConfigApplyStoresTheSettingsAndStartsOrStopsTheUploadService() {
        ScanActivity screen = scan();
        shadowOf(screen).clickMenuItem(R.id.action_vh_config);
        Intent intent = started(SettingActivity.class);

        // Opens settings with the intent the menu item sent.
        SettingActivity settings = open(SettingActivity.class, intent);
        ((CheckBox) settings.findViewById(R.id.runAsService)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.enable_notification_spinner)).setSelection(1);
        ((EditText) settings.findViewById(R.id.serviceFrequency)).setText("99999999999");
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), so this Apply is expected to leave
        // the screen open.
        click(settings, "Apply");
        assertFalse("a frequency too large for an int keeps the screen open", settings.isFinishing());
        ((EditText) settings.findViewById(R.id.serviceFrequency)).setText("10");
        click(settings, "Apply");
        assertTrue(settings.isFinishing());
        assertTrue(preferences.getRunAsService(app));
        // Spinner position 1 is expected to store notifications as disabled.
        assertFalse(preferences.getEnableNotification(app));
        assertEquals(10, preferences.getServiceFrequency(app).intValue());
        // Apply with run-as-service checked is expected to start UploadDataService.
        assertEquals(UploadDataService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A second settings screen on the same intent reads back what Apply stored.
        settings = open(SettingActivity.class, intent);
        assertEquals("the stored choice shows again", 1, ((Spinner) settings.findViewById(R.id.enable_notification_spinner)).getSelectedItemPosition());
        ((CheckBox) settings.findViewById(R.id.runAsService)).setChecked(false);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        // The loop above drained the stopped-service queue, so the read below sees only the stop
        // this Apply causes.
        click(settings, "Apply");
        assertFalse(preferences.getRunAsService(app));
        assertEquals(UploadDataService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view found; with no view carrying the label, get(0) throws.
        found.get(0).performClick();
    }

    @Test
    public void dbBackupCopiesTheDatabaseOut() throws Exception {
        File database = app.getDatabasePath("smartcooler_lanratro.db");
        // A new data folder may lack the databases directory, so it is made before three bytes are
        // written as the database.
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), new byte[]{1, 2, 3});
        ScanActivity screen = scan();
        shadowOf(screen).clickMenuItem(R.id.action_db_backup);

        // The backup copy's name is expected to end in _smartcooler_lanratro.db; the test requires
        // exactly one such file and requires its bytes to be identical.
        File[] copies = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("_smartcooler_lanratro.db"));
        assertEquals(1, copies.length);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copies[0].toPath()));
    }
}
