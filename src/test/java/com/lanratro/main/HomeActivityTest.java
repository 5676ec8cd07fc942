/*
 * Opens HomeActivity for a configured SimulatedDevice the way the scan row's connect icon does,
 * and waits until the first read chain has filled in the event index. The tests then check the
 * Device tab fields, the tab switching, a hub's own chain, writes from the Device tab and the
 * drawer's deep-sleep action. The cooler's clock is set two years behind the host. A shown device
 * time two years back proves it came from the device, and a later time close to now proves a time
 * write reached it. The actor in Utils is cleared after each test.
 */
package com.lanratro.main;

import static com.lanratro.main.TestSupport.connectIcon;
import static com.lanratro.main.TestSupport.passwords;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanratro.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import simdevice.SimulatedDevice;

/**
 * The scan row's connect icon opens HomeActivity for the simulated cooler: it connects through
 * BluetoothDeviceActor, runs the first read chain, and the Device tab and the drawer talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Two 365-day years in seconds: 2 × 365 × 86400 = 63,072,000; the 60-second tolerance used
     * with it does not need leap days.
     */
    private static final long TWO_YEARS = 2L * 365 * 86400;
    private SimulatedDevice cooler;
    private HomeActivity home;

    @Before
    public void makeCooler() {
        // A distinct value for each setting, each one checked on the Device tab after the read
        // chain.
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
        // Installs the device and stores its passwords before HomeActivity starts connecting.
        passwords(device.install());
        home = Robolectric.buildActivity(HomeActivity.class, connectIcon(device)).setup().get();
        // A matching event index is taken as the end of the chain; it is compared as a string
        // because the view holds text.
        runUntil(30, () -> text(home, R.id.txtCurrentEventIndexValue).equals(String.valueOf(device.eventIndex)));
    }

    @After
    public void forgetActor() {
        Utils.setBDA(null);
    }

    /** Seconds between the device time the tab shows and the given epoch seconds. */
    private long shownTimeOff(long epochSeconds) {
        try {
            String shown = text(home, R.id.fragment_device_txt_devicetime);
            // getTime() is in milliseconds, hence the division by 1000 before subtracting epoch
            // seconds.
            return Math.abs(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).parse(shown).getTime() / 1000 - epochSeconds);
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    @Test
    public void theDeviceTabShowsWhatTheDeviceAnswered() throws Exception {
        open(cooler);
        // Within a minute of host time minus two years, a time only the device's offset clock
        // could give.
        assertTrue(shownTimeOff(System.currentTimeMillis() / 1000 - TWO_YEARS) < 60);
        assertEquals("1.42", text(home, R.id.fragment_device_txt_firmwareversion));
        assertEquals("20", text(home, R.id.fragment_device_edt_healtheventinterval));
        assertEquals("45", text(home, R.id.fragment_device_edt_Environmenteventinterval));
        assertEquals("500", text(home, R.id.fragment_device_edt_advertiseinterval));
        assertEquals("64", text(home, R.id.fragment_device_edt_motionThresold));
        assertEquals("12", text(home, R.id.fragment_device_edt_motionpintime));
        // The spinner's selected item is the string "-8", the device's TX power.
        assertEquals("-8", ((Spinner) home.findViewById(R.id.spGlobalPowerTx)).getSelectedItem());
        // The connecting dialog is expected to close once the chain has ended.
        runUntil(30, () -> !ShadowDialog.getLatestDialog().isShowing()); // "connecting" closes
    }

    @Test
    public void theTabsSwitchBetweenTheFragments() throws Exception {
        open(cooler);
        FragmentManager fragments = home.getSupportFragmentManager();
        // Each tab click commits a fragment change that takes effect only after the main looper
        // runs.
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
        // Back on the Device tab, the value read earlier is still shown without another read.
        assertEquals("1.42", text(home, R.id.fragment_device_txt_firmwareversion));
    }

    @Test
    public void aHubTakesItsOwnReadChain() throws Exception {
        SimulatedDevice hub = new SimulatedDevice("1C:CA:E3:20:00:22", 4);
        // The hub's record describes the cooler object; the hub's own clock has no offset set, so
        // its shown time is checked against now.
        hub.addHubEvent(cooler, 1700000000L);
        open(hub);
        assertTrue(shownTimeOff(System.currentTimeMillis() / 1000) < 60);
        // The event index row is shown for a hub too.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llEventIndex).getVisibility());
    }

    @Test
    public void deviceTabWritesReachTheDevice() throws Exception {
        open(cooler);
        // Writing the device time moves the clock offset from minus two years to within a minute
        // of host time.
        home.findViewById(R.id.fragment_device_img_updatedevicetime).performClick();
        runUntil(30, () -> cooler.clockOffsetSeconds > -60);
        List<byte[]> written = cooler.written();
        // The frame sent for it begins with 0x03.
        assertEquals(0x03, written.get(written.size() - 1)[0]);
        // The tab then reads the time back, so the label ends up within a minute of now.
        runUntil(30, () -> shownTimeOff(System.currentTimeMillis() / 1000) < 60); // read back

        ((EditText) home.findViewById(R.id.fragment_device_edt_motionThresold)).setText("100");
        ((EditText) home.findViewById(R.id.fragment_device_edt_motionpintime)).setText("30");
        home.findViewById(R.id.fragment_device_txt_savethresold).performClick();
        runUntil(30, () -> home.getString(R.string.strsensorthresolddone).equals(ShadowToast.getTextOfLatestToast()));
        written = cooler.written();
        // The threshold and the pin time follow 0x09 as single bytes: 100 and 30.
        assertArrayEquals(new byte[]{0x09, 100, 30}, written.get(written.size() - 1));
        assertEquals(100, cooler.motionThreshold);

        // A threshold too long for a number is out of range, not a crash.
        ((EditText) home.findViewById(R.id.fragment_device_edt_motionThresold)).setText("99999999999");
        // The eleven-digit threshold cannot be parsed into a number, and the range toast is
        // expected at once, without waiting on the device.
        home.findViewById(R.id.fragment_device_txt_savethresold).performClick();
        assertEquals(home.getString(R.string.strmotiontoast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerDeepSleepAsksSendsAndReports() throws Exception {
        open(cooler);
        home.findViewById(R.id.layout_stop_advertisement_device).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.stop_advertisement_msg),
                text(confirm, android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the device to go to sleep after it receives the frame {0x11, 0}.
        runUntil(30, () -> cooler.asleep);
        List<byte[]> written = cooler.written();
        assertArrayEquals(new byte[]{0x11, 0}, written.get(written.size() - 1));
        // the device drops the link: the report, then the "disconnected" dialog
        runUntil(30, () -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.deep_sleep_mode_enable)));
        AlertDialog disconnected = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.strdisconnectmsg),
                text(disconnected, android.R.id.message));
        // Acknowledging the disconnected dialog finishes HomeActivity once the looper runs.
        disconnected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
