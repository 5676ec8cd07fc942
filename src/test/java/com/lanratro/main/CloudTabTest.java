package com.lanratro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.model.ExtendedBluetoothDevice;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.model.TagInfoModel;
import com.zendeto.configuration.SPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cloudserver.CloudServer;
import simdevice.SimulatedDevice;

/**
 * The Cloud tab of HomeActivity opened from the scan row's connect icon: the tag information the
 * cloud server stand-in holds for the simulated device, beside the phone's location.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTabTest {
    private CloudServer server;
    private HomeActivity home;

    @Before
    public void logInAndLocate() throws Exception {
        server = new CloudServer(0);
        System.setProperty("lanratro.infoServerUrl", server.infoServerUrl());
        Application app = RuntimeEnvironment.getApplication();
        String base = server.infoServerUrl().replace(CloudServer.INFO_SERVER_PATH, "/");
        HttpURLConnection login = (HttpURLConnection) new URL(base + "Controllers/mobilev2/bd/login2").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("bdId=demo%40lanratro.test&password=Demo%232024".getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("bdToken");
        SPreferences prefs = (SPreferences) LanratroApplication.get().getSecurePreferences();
        prefs.setInfoServerResponse(app, "{\"success\":true,\"server\":[{\"Id\":1,\"Name\":\"Test\",\"Url\":\"" + base + "\"}]}");
        prefs.setPrefix_Index(app, 1);
        prefs.setBdToken(app, token);
        ScanScreen.phoneReady();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location phone = new Location(LocationManager.NETWORK_PROVIDER);
        phone.setLatitude(52.3676);
        phone.setLongitude(4.9041);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, phone);
    }

    @After
    public void stop() {
        Utils.setBDA(null);
        server.stop();
        System.clearProperty("lanratro.infoServerUrl");
    }

    private interface Condition {
        boolean holds();
    }

    private void runUntil(Condition condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.holds());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Opens the Cloud tab of HomeActivity started with that intent; returns the tab's wait dialog. */
    private Dialog openCloudTab(Intent intent) {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.findViewById(R.id.homescreen_rel_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTabShowsTheServersTagInfoAndThePhonesLocation() throws Exception {
        new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ExpandableListView list = scan.findViewById(R.id.activity_home_expandableList);
        // the row's model gets the tag information the scan screen asked the server for
        runUntil(() -> list.getChildCount() > 0
                && ((ExtendedBluetoothDevice) list.getExpandableListAdapter().getGroup(0)).model.getTaginfoModel() != null);
        ScanScreen.row(scan, 0).findViewById(R.id.scan_groupview_img_connect).performClick();
        Intent connect = shadowOf(scan).getNextStartedActivity();
        assertEquals("CL-1001", ((TagInfoModel) connect.getParcelableExtra("extra_tag_model")).getCoolerId());

        Dialog wait = openCloudTab(connect);
        runUntil(() -> text(R.id.fragment_cloud_txtphonelatitduevalue).equals("52.3676"));
        assertFalse(wait.isShowing());
        assertEquals("CL-1001", text(R.id.fragment_cloud_txtcoolerid));
        assertEquals("Upright cooler 400L", text(R.id.fragment_cloud_txtcoolername));
        assertEquals("Smart Cooler Controller", text(R.id.fragment_cloud_txtemdname));
        assertEquals("52.3702", text(R.id.fragment_cloud_txtdevicelatitduevalue));
        assertEquals("4.8952", text(R.id.fragment_cloud_txtdevicelongitduevalue));
        assertEquals("4.9041", text(R.id.fragment_cloud_txtphonelongitduevalue));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_cloud_rel_distance).getVisibility());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowShowsNoTagInfo() throws Exception {
        SimulatedDevice unknown = new SimulatedDevice("1C:CA:E3:20:00:99", 1).install();
        LanratroDeviceModel model = new LanratroDeviceModel(); // as the connect icon sets it
        model.setMdevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(unknown.mac));
        Utils.setModel(model);
        Dialog wait = openCloudTab(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("extra_device_type", (byte) 1));
        runUntil(() -> !wait.isShowing()); // the server's 404 closes the wait dialog
        assertEquals("", text(R.id.fragment_cloud_txtcoolerid));
        assertEquals("", text(R.id.fragment_cloud_txtphonelatitduevalue));
    }
}
