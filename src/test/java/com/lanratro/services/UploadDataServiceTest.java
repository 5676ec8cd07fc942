package com.lanratro.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.main.VirtualHubActivity;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.configuration.SPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;
import cloudserver.Upload;
import simdevice.SimulatedDevice;

/**
 * One cycle of the virtual hub, started from its screen's notification intent, against the device
 * and cloud server stand-ins; the login state is stored as the login stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest {
    private static final String HUB_MAC = "02:11:22:33:44:55";
    private CloudServer server;
    private Application app;

    @Before
    public void logIn() throws Exception {
        server = new CloudServer(0);
        app = RuntimeEnvironment.getApplication();
        Common.lastUpdatedMessage = "";
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        String servers = http(server.infoServerUrl(), null);
        String base = new JSONObject(servers).getJSONArray("server").getJSONObject(0).getString("Url");
        JSONObject login = new JSONObject(http(base + "Controllers/mobilev2/bd/login2",
                "bdId=demo%40lanratro.test&password=Demo%232024"));
        SPreferences prefs = (SPreferences) LanratroApplication.get().getSecurePreferences();
        prefs.setInfoServerResponse(app, servers);
        prefs.setPrefix_Index(app, 1);
        prefs.setUserName(app, login.getString("userName"));
        prefs.setPassword(app, "Demo#2024");
        prefs.setBdToken(app, login.getString("bdToken"));
        prefs.setUserId(app, login.getInt("userId"));
        prefs.setGatewayMacAddress(app, HUB_MAC);
        prefs.setRunAsService(app, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /** Taps the service's notification on an open hub screen, then runs the service it starts until it waits for the next cycle. */
    private ActivityController<VirtualHubActivity> runOneCycle() throws Exception {
        ActivityController<VirtualHubActivity> screen = Robolectric.buildActivity(VirtualHubActivity.class).setup();
        screen.newIntent(new Intent(app, VirtualHubActivity.class).putExtra(VirtualHubActivity.KEY_VH, true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadDataService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !Common.lastUpdatedMessage.endsWith("Waiting for next execution"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(((TextView) screen.get().findViewById(R.id.virtualHub_status)).getText().toString()
                .endsWith("Waiting for next execution"));
        return screen;
    }

    private List<Integer> sectionTypes() {
        List<Integer> types = new ArrayList<>();
        for (Upload upload : server.uploads()) {
            assertEquals(HUB_MAC.toUpperCase(), upload.hubMac);
            assertEquals("demo@lanratro.test", upload.userName);
            for (Upload.Section section : upload.sections) types.add(section.type);
        }
        return types;
    }

    @Test
    public void aCycleDownloadsTheCoolersEventsAndUploadsThemWithItsPing() throws Exception {
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        cooler.addHealthEvent(1767225600, 45, -100, 350).addDoorEvent(1767225700, true, 1767225690);
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        for (byte[] event : cooler.events) events.write(event);

        ActivityController<VirtualHubActivity> screen = runOneCycle();

        // The device list with the hub's information and the cooler's ping, then its events.
        assertEquals(List.of(4, 12, 23, 1), sectionTypes());
        Map<String, Object> ping = server.uploads().get(0).records(23).get(0);
        assertEquals(cooler.mac, ping.get("mac"));
        assertEquals(60, ping.get("rssi"));
        assertArrayEquals(events.toByteArray(), (byte[]) server.uploads().get(1).records(1).get(0).get("bytes"));
        // The device was read, erased and its clock set; what went up left the local tables.
        assertTrue(cooler.events.isEmpty());
        assertTrue(Math.abs(cooler.clockOffsetSeconds) < 60);
        assertTrue(new SqLiteDeviceData().list(app).isEmpty());
        assertTrue(new SqLiteSmartDevicePingModel().list(app).isEmpty());
        // The hub screen lists the cooler with the cycle's last word on it.
        ListView list = screen.get().findViewById(R.id.main_activity_hubList);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("Data uploaded", ((TextView) list.getChildAt(0).findViewById(R.id.device_status)).getText().toString());
    }

    @Test
    public void withNoDeviceInRangeTheHubPingGoesUp() throws Exception {
        runOneCycle();
        assertEquals(List.of(23), sectionTypes());
        assertTrue(server.uploads().get(0).records(23).isEmpty());
    }
}
