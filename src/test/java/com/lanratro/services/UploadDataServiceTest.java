/*
 * Drives the hub service through whole cycles under Robolectric. The setup stores a logged-in
 * user, turns on Bluetooth LE and posts a battery state. runOneCycle opens the hub screen,
 * delivers the notification intent and runs the service it starts until the shared status message
 * says the cycle is waiting. The tests then check what the cloud rule received, read through
 * sectionTypes, and what is left on the device, in the local tables and on the screen.
 * Common.lastUpdatedMessage is static state that both the wait and the screen read.
 */
package com.lanratro.services;

import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;

import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.main.TestSupport;
import com.lanratro.main.VirtualHubActivity;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.UserGpsLocation;
import com.zendeto.configuration.SPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cloudserver.Upload;
import simdevice.SimulatedDevice;

/**
 * One cycle of the virtual hub, started from its screen's notification intent, against the device
 * and cloud server stand-ins; the login state is stored as the login stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest {
    /**
     * The hub address saved in the preferences; every upload must carry its upper-case form, as
     * sectionTypes checks.
     */
    private static final String HUB_MAC = "02:11:22:33:44:55";
    /**
     * The rule supplies the cloud server whose uploads every test inspects, and the login that
     * setup uses.
     */
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The message is static and outlives a test; if an earlier cycle's text were left in it,
        // its suffix would end runOneCycle's wait at once.
        Common.lastUpdatedMessage = "";
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The broadcast is sticky, so the service reads level 80 of scale 100, plugged in by USB,
        // whenever it registers for battery changes.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // The user id comes from the server's login reply, so the stored state matches an account
        // the server knows.
        JSONObject login = cloud.logIn();
        SPreferences prefs = (SPreferences) LanratroApplication.get().getSecurePreferences();
        prefs.setPassword(app, "Demo#2024");
        prefs.setUserId(app, login.getInt("userId"));
        prefs.setGatewayMacAddress(app, HUB_MAC);
        prefs.setRunAsService(app, true);
    }

    /** Taps the service's notification on an open hub screen, then runs the service it starts until it waits for the next cycle. */
    private ActivityController<VirtualHubActivity> runOneCycle() throws Exception {
        ActivityController<VirtualHubActivity> screen = Robolectric.buildActivity(VirtualHubActivity.class).setup();
        // Delivering the intent with KEY_VH to a screen that is already set up is what makes it
        // start the service.
        screen.newIntent(new Intent(app, VirtualHubActivity.class).putExtra(VirtualHubActivity.KEY_VH, true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), started.getComponent().getClassName());
        // The service is built with the very intent the screen sent; startCommand passes flags 0
        // and start id 1.
        Robolectric.buildService(UploadDataService.class, started).create().startCommand(0, 1);
        // Polls up to 50 times until the shared status ends with the waiting text, which marks the
        // end of one cycle.
        runUntil(50, () -> Common.lastUpdatedMessage.endsWith("Waiting for next execution"));
        assertTrue(text(screen.get(), R.id.virtualHub_status).endsWith("Waiting for next execution"));
        return screen;
    }

    /**
     * Flattens the section types of all uploads in arrival order and checks the hub address and
     * user name on each upload.
     */
    private List<Integer> sectionTypes() {
        List<Integer> types = new ArrayList<>();
        for (Upload upload : cloud.server.uploads()) {
            assertEquals(HUB_MAC.toUpperCase(), upload.hubMac);
            assertEquals("demo@lanratro.test", upload.userName);
            for (Upload.Section section : upload.sections) types.add(section.type);
        }
        return types;
    }

    @Test
    public void aCycleDownloadsTheCoolersEventsAndUploadsThemWithItsPing() throws Exception {
        // A type 1 cooler is installed, then given one health event and one door event.
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        cooler.addHealthEvent(1767225600, 45, -100, 350).addDoorEvent(1767225700, true, 1767225690);
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        // Joins the raw event records in order; the uploaded event section must match this byte
        // for byte.
        for (byte[] event : cooler.events) events.write(event);

        ActivityController<VirtualHubActivity> screen = runOneCycle();

        // The device list with the hub's information and the cooler's ping, then its events.
        assertEquals(List.of(4, 12, 23, 1), sectionTypes());
        Map<String, Object> ping = cloud.server.uploads().get(0).records(23).get(0);
        assertEquals("1.66.2", cloud.server.uploads().get(0).records(12).get(0).get("version"));
        assertEquals(cooler.mac, ping.get("mac"));
        assertEquals(60, ping.get("rssi"));
        assertArrayEquals(events.toByteArray(), (byte[]) cloud.server.uploads().get(1).records(1).get(0).get("bytes"));
        // The device was read, erased and its clock set; what went up left the local tables.
        assertTrue(cooler.events.isEmpty());
        // The device clock was set, so its offset is under one minute either way.
        assertTrue(Math.abs(cooler.clockOffsetSeconds) < 60);
        assertTrue(new SqLiteDeviceData().list(app).isEmpty());
        assertTrue(new SqLiteSmartDevicePingModel().list(app).isEmpty());
        // The hub screen lists the cooler with the cycle's last word on it.
        ListView list = screen.get().findViewById(R.id.main_activity_hubList);
        // The list view has no child rows until its items are laid out.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("Data uploaded", text(list.getChildAt(0), R.id.device_status));
    }

    @Test
    public void withNoDeviceInRangeTheHubPingGoesUp() throws Exception {
        runOneCycle();
        // Only the ping section goes up, and with no device seen it holds no records.
        assertEquals(List.of(23), sectionTypes());
        assertTrue(cloud.server.uploads().get(0).records(23).isEmpty());
    }

    @Test
    public void theNotificationOpeningAClosedHubScreenStartsTheService() {
        // Here the screen is created with the intent rather than sent it later, and it must still
        // start the service.
        Robolectric.buildActivity(VirtualHubActivity.class, new Intent(app, VirtualHubActivity.class).putExtra(VirtualHubActivity.KEY_VH, true)).setup();
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPreciseFixIsKeptForUpload() {
        ((SPreferences) LanratroApplication.get().getSecurePreferences()).setUseGPSService(app, true);
        Robolectric.buildService(UploadDataService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        // An accuracy of 8 m makes this the precise fix the test expects to be kept.
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Running the main looper delivers the fix to the service's listener.
        shadowOf(Looper.getMainLooper()).idle();
        // A single stored row shows the fix was saved.
        assertEquals(1, new UserGpsLocation().list(app).size());
    }
}
