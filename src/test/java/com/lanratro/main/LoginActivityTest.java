/*
 * Runs LoginActivity against the server from TestSupport.Cloud and checks the effects of each flow
 * tested: a login, an auto-login, a server switch with pending data, and the info links. The
 * checks cover stored preferences, database rows, started activities and services, and the
 * requests and uploads the server recorded. Each test begins with no open database and with
 * AsyncTasks executing inline. So, once the main looper idles, a click's background work and its
 * posted result have both happened before the next line. Robolectric only queues the services the
 * app starts, so runService creates, runs and destroys them explicitly.
 */
package com.lanratro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import com.lanratro.model.WebResponseModel;
import com.lanratro.services.SmartDeviceTypeBackgroundService;
import com.lanratro.services.VHDataUploadService;
import com.lanratro.webservice.UnAssignedDeviceTask;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteWhiteListDeviceModel;
import com.zendeto.androidlelibrary.model.UserGpsLocation;
import com.zendeto.configuration.SPreferences;

import cloudserver.Upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The login screen's jobs against the cloud server stand-in on a loopback port. AsyncTasks run on
 * the calling thread and report through the main looper; started services are run by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Wraps each test; its server records the calls and uploads checked below.
     */
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private LanratroApplication app;
    private SPreferences prefs;

    @Before
    public void start() throws Exception {
        // Drops any database handle from an earlier test, so this test opens the database afresh.
        TestSupport.forgetTheOpenDatabase();
        // Runs each AsyncTask's background work on the calling thread, so only the delivery of its
        // result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = LanratroApplication.get();
        // The preferences object the app reads, cast to reach its session getters and setters.
        prefs = (SPreferences) app.getSecurePreferences();
        // The battery-optimisation prompt was answered before.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private static LoginActivity open() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Lets the work the activity posts while starting, such as an auto-login, run before
        // returning.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Picks that entry of the server chooser, types the credentials and taps Login. */
    private static void login(LoginActivity activity, int server, String user, String password) {
        activity.findViewById(R.id.mSelectServerTextView).performClick();
        // Selects by position in the chooser; position 2 is the entry later stored with index 2
        // and the name "Local cloud 2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(server);
        ((EditText) activity.findViewById(R.id.loginscreen_edt_email)).setText(user);
        ((EditText) activity.findViewById(R.id.loginscreen_edt_password)).setText(password);
        activity.findViewById(R.id.loginscreen_rel_login).performClick();
        // Delivers the login task's result and the UI work it posts.
        ShadowLooper.idleMainLooper();
    }

    /** Runs an IntentService the app started to its end, and destroys it as the system would. */
    private static void runService(Class<? extends IntentService> type, Intent intent) {
        // startCommand hands the intent to the service, which queues it on its own worker looper
        // rather than the main one.
        ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // The IntentService worker looper is a private field, read by reflection and idled so the
        // intent is handled to completion; the main looper then delivers what the service posted.
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        ShadowLooper.idleMainLooper();
        // Destroy and then idle again, so onDestroy and any work it posts also run.
        service.destroy();
        ShadowLooper.idleMainLooper();
    }

    private static String nextActivity(LoginActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Takes the next started activity from the queue; null when none was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The messages of the alerts shown so far (Play services' own alert among them). */
    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        // Scans every dialog shown so far, not just the latest, since a later dialog may have
        // replaced the one sought.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        return messages;
    }

    /** The last progress dialog shown, or null. */
    private static ProgressDialog progress() {
        ProgressDialog progress = null;
        // Keeps overwriting, so the last progress dialog shown wins; null if none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
        }
        return progress;
    }

    private static String lastMessage() {
        // The message of the latest alert; String.valueOf turns a missing message into "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginStoresTheSessionDownloadsTheDevicesAndOpensTheScan() {
        LoginActivity activity = open();
        login(activity, 2, "demo@lanratro.test", "Demo#2024");

        // The scan screen opened and the progress dialog closed, so the login went through.
        assertEquals(ScanActivity.class.getName(), nextActivity(activity));
        assertFalse(progress().isShowing());
        assertEquals("demo@lanratro.test", prefs.getUserName(app));
        assertEquals(2, prefs.getPrefix_Index(app));
        assertEquals("Local cloud 2", prefs.getServerName(app));
        // A non-empty token shows that the server's session was stored.
        assertFalse(prefs.getBdToken(app).isEmpty());
        // Device lists downloaded during login: two white-listed and three unassigned devices, as
        // the server holds them.
        assertEquals(2, new SqLiteWhiteListDeviceModel().count(app));
        assertEquals(3, new SqLiteUnassignedDeviceModel().count(app));

        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SmartDeviceTypeBackgroundService.class.getName(), sync.getComponent().getClassName());
        // Login also starts the device-type sync, run here by hand; it fills the type table and
        // downloads each type's firmware file.
        runService(SmartDeviceTypeBackgroundService.class, sync);
        assertEquals("Smart Hub", Utils.getFirmwareInfo(app, "IMB-SH0111").getName());
        assertEquals(2, new SqLiteSmartDeviceTypeModel().count(app));
        assertTrue(cloud.server.calls().contains("GET /2/Firmware/EMD-CD0111.1.20.hex"));
        // The request keeps the server's file name, while the saved file uses the lower-case form
        // with '-' and '.' turned into '_'.
        assertTrue(new File(app.getExternalFilesDir(null), "LanratroSmartCooler/emd_cd0111_1_20.hex").exists());
    }

    @Test
    public void unassignedDeviceDownloadEndsWhenTheServerStaysDown() throws Exception {
        cloud.logIn();
        LoginActivity activity = open();
        cloud.server.stop();
        // get() blocks until the task finishes, so this returns only if the task gives up while
        // the server is down, and it then reports false.
        assertFalse(new UnAssignedDeviceTask(activity, 1, new WebResponseModel()).execute().get());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = open();
        // Server entry 1 this time; the alert shows the server's own message text.
        login(activity, 1, "demo@lanratro.test", "wrong");

        assertNull(nextActivity(activity));
        assertEquals("Invalid user name or password", lastMessage());
        assertFalse(progress().isShowing());
    }

    @Test
    public void anEmptyFieldOrNoServerIsRefusedBeforeAnyRequest() {
        LoginActivity activity = open();
        // Both fields are empty: refused on the device before any server is chosen.
        activity.findViewById(R.id.loginscreen_rel_login).performClick();
        assertEquals("Please enter Username and password", lastMessage());

        ((EditText) activity.findViewById(R.id.loginscreen_edt_email)).setText("demo@lanratro.test");
        ((EditText) activity.findViewById(R.id.loginscreen_edt_password)).setText("Demo#2024");
        activity.findViewById(R.id.loginscreen_rel_login).performClick();
        // The fields are filled but no server is chosen: still no login request reaches the
        // server.
        assertEquals("Please select server first.", lastMessage());
        assertFalse(cloud.server.calls().toString().contains("login2"));
    }

    /**
     * Stores an earlier session as a login would, with the last-login time in milliseconds under
     * "LastLogin".
     */
    private void storeLogin(long lastLogin) {
        prefs.setServerName(app, "Local cloud");
        prefs.setPrefix_Index(app, 1);
        prefs.setUserName(app, "demo@lanratro.test");
        prefs.setPassword(app, "Demo#2024");
        prefs.edit().putLong("LastLogin", lastLogin).apply();
    }

    @Test
    public void autoLoginTheSameDayOpensTheScanAndAnOlderLoginHasExpired() {
        storeLogin(System.currentTimeMillis());
        // The plain password must not appear among the stored preference values.
        assertFalse("the password is stored sealed", prefs.getAll().containsValue("Demo#2024"));
        // A last login at the present time: opening the screen goes straight to the scan.
        assertEquals(ScanActivity.class.getName(), nextActivity(open()));

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // A login a month old: the screen stays and shows the session-expired alert, the
        // logged-out flag is set and the token is cleared.
        storeLogin(monthAgo.getTimeInMillis());
        LoginActivity older = open();
        assertNull(nextActivity(older));
        assertTrue(messages().contains(app.getString(R.string.session_expire)));
        assertTrue(prefs.getIsLogout(app));
        assertEquals("", prefs.getBdToken(app));
    }

    @Test
    public void pendingDataIsUploadedBeforeTheServerChanges() throws Exception {
        // An old session marked logged out, with pending records stored before the screen opens.
        storeLogin(0);
        prefs.setIsLogout(app, true);
        // One pending record of each kind follows: device data, a ping and a GPS location.
        SqLiteDeviceData data = new SqLiteDeviceData();
        data.setMacAddress("C0:01:00:00:01:01");
        data.setData(new byte[]{1, 2, 3});
        data.save(app);
        SqLiteSmartDevicePingModel ping = new SqLiteSmartDevicePingModel();
        ping.setDeviceMacAddress("C0:01:00:00:01:01");
        ping.setRSSI(-70);
        ping.setFirmwareVersion(1.2);
        ping.save(app);
        ByteArrayOutputStream location = new ByteArrayOutputStream();
        // The location record's bytes: latitude and longitude as doubles, then a 32-bit time, in
        // the order BinaryReader writes them.
        BinaryReader.writeDouble(location, 52.37);
        BinaryReader.writeDouble(location, 4.89);
        BinaryReader.writeUInt32(location, 1700000000L);
        UserGpsLocation gps = new UserGpsLocation();
        gps.setData(location.toByteArray());
        gps.save(app);
        // The battery state the system keeps as a sticky broadcast: the ping carries it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The server lists the first type's configuration twice; the later entry replaces it alone.
        List<Object> types = ReflectionHelpers.getField(ReflectionHelpers.getField(cloud.server, "data"), "types");
        // Appends the first entry again to the server's type list, reached through its private
        // fields.
        types.add(types.get(0));

        LoginActivity activity = open();
        // With data pending, opening the chooser shows the upload-first alert instead of the
        // server list.
        activity.findViewById(R.id.mSelectServerTextView).performClick();
        AlertDialog dataExist = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Must Need To Upload Pending Data Before Switch Server", lastMessage());
        // Accepting starts the upload service, which is run by hand below.
        dataExist.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(VHDataUploadService.class.getName(), upload.getComponent().getClassName());
        runService(VHDataUploadService.class, upload);

        assertFalse(progress().isShowing());
        // The upload also logged in to the server.
        assertTrue(cloud.server.calls().contains("POST /Controllers/mobilev2/bd/login2"));
        // The four device types' configurations, each stored once.
        assertEquals(4, new SqLiteSmartDeviceTypeConfigModel().count(app));
        // Records are grouped by the upload's record-type number, as the assertions read them: 1
        // for device data, 23 for pings, 17 for locations.
        List<Map<String, Object>> devices = new ArrayList<>(), pings = new ArrayList<>(), locations = new ArrayList<>();
        for (Upload sent : cloud.server.uploads()) {
            // Every upload carries the stored user name.
            assertEquals("demo@lanratro.test", sent.userName);
            devices.addAll(sent.records(1));
            pings.addAll(sent.records(23));
            locations.addAll(sent.records(17));
        }
        assertEquals(1, devices.size());
        assertEquals("C0:01:00:00:01:01", pings.get(0).get("mac"));
        assertEquals(-70, pings.get(0).get("rssi"));
        assertEquals(52.37, locations.get(0).get("latitude"));
        // After the upload nothing is pending and the location table is empty.
        assertFalse(VHDataUploadService.isDataAvailableForUpload(app));
        assertEquals(0, new UserGpsLocation().count(app));
    }

    @Test
    public void longPressOnTheGatewayMacShowsTheVersionHistory() throws Exception {
        LoginActivity activity = open();
        activity.findViewById(R.id.txtGatewayMac).performLongClick();
        Dialog history = ShadowDialog.getLatestDialog();
        // The raw release-history text, which the dialog must show unchanged.
        String text = Utils.readStringFromStream(app.getResources().openRawResource(R.raw.release_history));
        assertEquals(text, TestSupport.text(history, android.R.id.message));
    }

    @Test
    public void privacyPolicyAndUpdateLinksOpenTheirPages() {
        LoginActivity activity = open();
        // The privacy link starts a view intent for the policy document.
        activity.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().endsWith("Privacy_Policy.pdf"));

        // A login on an app older than the server's must-update version offers the update instead.
        cloud.server.publishAppVersion(99, true, "127.0.0.1/app/latest.apk");
        login(activity, 1, "demo@lanratro.test", "Demo#2024");
        assertFalse(progress().isShowing());
        assertEquals("You must need to upgrade the app", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1/app/latest.apk", update.getDataString());
    }
}
