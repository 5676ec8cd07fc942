package com.lanratro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.model.LanratroDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import simdevice.SimulatedDevice;

/**
 * The scan row's connect icon opens HomeActivity for the simulated cooler: it connects through
 * BluetoothDeviceActor, runs the first read chain, and the Device tab and the drawer talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final long TWO_YEARS = 2L * 365 * 86400;
    private SimulatedDevice cooler;
    private HomeActivity home;

    @Before
    public void makeCooler() {
        cooler = new SimulatedDevice("1C:CA:E3:20:00:21", 1);
        cooler.firmwareMinor = 42;
        cooler.clockOffsetSeconds = -TWO_YEARS;
        cooler.healthInterval = 20;
        cooler.environmentInterval = 45;
        cooler.advertisingInterval = 500;
        cooler.motionThreshold = 64;
        cooler.motionPinTime = 12;
        cooler.txPower = -8;
        cooler.addPowerEvent(1700000000L, true).addPowerEvent(1700000100L, false);
    }

    /** What the scan row's connect icon does for the device, until the first read chain ends. */
    private void open(SimulatedDevice device) throws Exception {
        device.install().password = "pass-default";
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
        LanratroDeviceModel model = new LanratroDeviceModel();
        model.setMdevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac));
        model.setDeviceMac(device.mac);
        Utils.setModel(model);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("extra_device_type", (byte) device.type).putExtra("extra_device_name", device.name);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        runUntil(() -> text(R.id.txtCurrentEventIndexValue).equals(String.valueOf(device.eventIndex)));
    }

    @After
    public void forgetActor() {
        Utils.setBDA(null);
    }

    private interface Condition {
        boolean holds();
    }

    /** The actor connects on a worker thread; the device answers on the main looper. */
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

    /** Seconds between the device time the tab shows and the given epoch seconds. */
    private long shownTimeOff(long epochSeconds) {
        try {
            String shown = text(R.id.fragment_device_txt_devicetime);
            return Math.abs(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).parse(shown).getTime() / 1000 - epochSeconds);
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    @Test
    public void theDeviceTabShowsWhatTheDeviceAnswered() throws Exception {
        open(cooler);
        assertTrue(shownTimeOff(System.currentTimeMillis() / 1000 - TWO_YEARS) < 60);
        assertEquals("1.42", text(R.id.fragment_device_txt_firmwareversion));
        assertEquals("20", text(R.id.fragment_device_edt_healtheventinterval));
        assertEquals("45", text(R.id.fragment_device_edt_Environmenteventinterval));
        assertEquals("500", text(R.id.fragment_device_edt_advertiseinterval));
        assertEquals("64", text(R.id.fragment_device_edt_motionThresold));
        assertEquals("12", text(R.id.fragment_device_edt_motionpintime));
        assertEquals("-8", ((Spinner) home.findViewById(R.id.spGlobalPowerTx)).getSelectedItem());
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // "connecting" closes
    }

    @Test
    public void theTabsSwitchBetweenTheFragments() throws Exception {
        open(cooler);
        FragmentManager fragments = home.getSupportFragmentManager();
        home.findViewById(R.id.homescreen_rel_bluetooth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("tag_bluetooth_fragment").isVisible());
        assertFalse(fragments.findFragmentByTag("tag_device_fragment").isVisible());
        home.findViewById(R.id.homescreen_rel_emd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("tag_emd_fragment").isVisible());
        assertFalse(fragments.findFragmentByTag("tag_bluetooth_fragment").isVisible());
        home.findViewById(R.id.homescreen_rel_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("tag_device_fragment").isVisible());
        assertEquals("1.42", text(R.id.fragment_device_txt_firmwareversion));
    }

    @Test
    public void aHubTakesItsOwnReadChain() throws Exception {
        SimulatedDevice hub = new SimulatedDevice("1C:CA:E3:20:00:22", 4);
        hub.addHubEvent(cooler, 1700000000L);
        open(hub);
        assertTrue(shownTimeOff(System.currentTimeMillis() / 1000) < 60);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llEventIndex).getVisibility());
    }

    @Test
    public void deviceTabWritesReachTheDevice() throws Exception {
        open(cooler);
        home.findViewById(R.id.fragment_device_img_updatedevicetime).performClick();
        runUntil(() -> cooler.clockOffsetSeconds > -60);
        List<byte[]> written = cooler.written();
        assertEquals(0x03, written.get(written.size() - 1)[0]);
        runUntil(() -> shownTimeOff(System.currentTimeMillis() / 1000) < 60); // read back

        ((EditText) home.findViewById(R.id.fragment_device_edt_motionThresold)).setText("100");
        ((EditText) home.findViewById(R.id.fragment_device_edt_motionpintime)).setText("30");
        home.findViewById(R.id.fragment_device_txt_savethresold).performClick();
        runUntil(() -> home.getString(R.string.strsensorthresolddone).equals(ShadowToast.getTextOfLatestToast()));
        written = cooler.written();
        assertArrayEquals(new byte[]{0x09, 100, 30}, written.get(written.size() - 1));
        assertEquals(100, cooler.motionThreshold);
    }

    @Test
    public void drawerDeepSleepAsksSendsAndReports() throws Exception {
        open(cooler);
        home.findViewById(R.id.layout_stop_advertisement_device).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.stop_advertisement_msg),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> cooler.asleep);
        List<byte[]> written = cooler.written();
        assertArrayEquals(new byte[]{0x11, 0}, written.get(written.size() - 1));
        // the device drops the link: the report, then the "disconnected" dialog
        runUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.deep_sleep_mode_enable)));
        AlertDialog disconnected = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.strdisconnectmsg),
                ((TextView) disconnected.findViewById(android.R.id.message)).getText().toString());
        disconnected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
