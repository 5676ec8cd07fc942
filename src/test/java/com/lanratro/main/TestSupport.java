package com.lanratro.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratro.ble.BluetoothDeviceActor;
import com.lanratro.common.Utils;
import com.lanratro.model.LanratroDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.configuration.SPreferences;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import simdevice.SimulatedDevice;

/** What the Robolectric tests share: the main looper's wait, view texts, UTC, the cloud and device stand-ins. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper 100 ms of its clock at a time, with 10 ms for the worker threads (the
     * actor connects on one), until the condition holds; fails after that many seconds of the clock.
     */
    public static void runUntil(int seconds, BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < seconds * 10 && !holds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            holds = condition.getAsBoolean();
        }
        if (!holds) throw new AssertionError("condition not reached in " + seconds + " s");
    }

    /** SQLiteHelper keeps its database for the process, while each test has a new data folder. */
    public static void forgetTheOpenDatabase() {
        SQLiteHelper.sqLiteHelper = null;
        SQLiteHelper.dbReadableDatabase = null;
        SQLiteHelper.dbWritableDatabase = null;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The visible text views of a view, in layout order. */
    public static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** The visible texts of a view, in layout order, each followed by " | ". */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        for (TextView shown : textViews(view)) text.append(shown.getText()).append(" | ");
        return text.toString();
    }

    /** The default time zone is UTC while a test runs. */
    public static TestRule utc() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override
            protected void before() {
                zone = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    /** The cloud server stand-in on a loopback port while a test runs, the app's info-server request pointed at it. */
    public static final class Cloud extends ExternalResource {
        public CloudServer server;
        private String closedPort;

        @Override
        protected void before() throws Exception {
            server = new CloudServer(0);
            closedPort = System.setProperty("lanratro.infoServerUrl", server.infoServerUrl());
        }

        /** Puts back surefire's closed loopback port, so a later test never falls back to the portal. */
        @Override
        protected void after() {
            System.setProperty("lanratro.infoServerUrl", closedPort);
            server.stop();
        }

        /** Logs in as the demo user on the first server of the list and stores the session as the login does; returns the reply. */
        public JSONObject logIn() throws Exception {
            String servers = http(server.infoServerUrl(), null);
            String base = new JSONObject(servers).getJSONArray("server").getJSONObject(0).getString("Url");
            JSONObject login = new JSONObject(http(base + "Controllers/mobilev2/bd/login2",
                    "bdId=demo%40lanratro.test&password=Demo%232024"));
            LanratroApplication app = LanratroApplication.get();
            SPreferences prefs = (SPreferences) app.getSecurePreferences();
            prefs.setInfoServerResponse(app, servers);
            prefs.setPrefix_Index(app, 1);
            prefs.setUserName(app, login.getString("userName"));
            prefs.setBdToken(app, login.getString("bdToken"));
            return login;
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
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    /** Hands HomeActivity the device as the scan row's connect icon does: its model in Utils, and the intent. */
    public static Intent connectIcon(SimulatedDevice device) {
        LanratroDeviceModel model = new LanratroDeviceModel();
        model.setMdevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac));
        model.setDeviceMac(device.mac);
        Utils.setModel(model);
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("extra_device_type", (byte) device.type).putExtra("extra_device_name", device.name);
    }

    /** Gives the device its passwords and stores them as the cloud sends them for an unassigned device. */
    public static void passwords(SimulatedDevice device) {
        device.password = "pass-default";
        for (int i = 0; i < 5; i++) device.groupPasswords[i] = "pass-group-" + i;
        SqLiteUnassignedDeviceModel credentials = new SqLiteUnassignedDeviceModel();
        credentials.setMacAddress(device.mac);
        credentials.setDefaultPassword("pass-default");
        credentials.setPasswordGroup1("pass-group-0");
        credentials.setPasswordGroup2("pass-group-1");
        credentials.setPasswordGroup3("pass-group-2");
        credentials.setPasswordGroup4("pass-group-3");
        credentials.setPasswordGroup5("pass-group-4");
        credentials.save(RuntimeEnvironment.getApplication());
    }

    /** An actor for the device on an activity of its own, as HomeActivity makes one. */
    public static BluetoothDeviceActor actor(SimulatedDevice device) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        return new BluetoothDeviceActor(home, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac), (byte) device.type);
    }
}
