/*
 * Runs the Bluetooth tab of HomeActivity against a SimulatedDevice whose beacon map holds three
 * frames keyed by frame id. Each test opens the tab through HomeTabs, reads values off the screen,
 * drives the value dialogs with HomeTabs.enter and checks the bytes a save wrote back into the
 * map. Frames sent to the cooler are counted to show that a second visit to the tab reads nothing
 * new. Closing and reopening the activity shows that saved values come back from the device.
 */
package com.lanratro.fragments;

import static com.lanratro.fragments.HomeTabs.enter;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanratro.main.HomeActivity;
import com.lanratro.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import simdevice.SimulatedDevice;

/** The Bluetooth tab reads the cooler's beacon frames, edits them through the dialogs and saves them back. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothFragmentTest {
    /**
     * A new device for each test; its beacon map is both what the tab reads and where saves land.
     */
    private SimulatedDevice cooler;
    /**
     * Null until a tab is opened, which close relies on.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void cooler() {
        cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        cooler.beacon.put(0x0101, new byte[]{1, 0, 1, 0});
        cooler.beacon.put(0x0401, Arrays.copyOf(new byte[]{3, 'b', 'c', 'n', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', '2', '5'}, 17));
        // Byte 0 is tx power -8, and bytes 1 and 2, low byte first, make 0x03E8 = 1000, the
        // interval the tab shows; the last three bytes are only checked to stay unchanged after a
        // save.
        cooler.beacon.put(0x0403, new byte[]{-8, (byte) 0xE8, 3, -20, (byte) 0x88, 0x13});
    }

    @After
    public void close() {
        // Also called partway through a test before reopening; the next openTab replaces home, and
        // the @After call then closes the new activity.
        if (home != null) home.pause().stop().destroy();
    }

    private void openTab() throws Exception {
        home = HomeTabs.openTab(cooler, R.id.homescreen_rel_bluetooth);
    }

    private void click(int id) {
        home.get().findViewById(id).performClick();
    }

    private int reads() {
        // Counts frames sent to the cooler whose first byte is 0x9D, which these tests treat as
        // frame reads; empty frames are skipped so f[0] cannot throw.
        return (int) cooler.written().stream().filter(f -> f.length > 0 && f[0] == (byte) 0x9D).count();
    }

    @Test
    public void theUrlFrameIsReadEditedSavedAndReadAgain() throws Exception {
        openTab();
        assertEquals("https://bcn.example/12", text(home.get(), R.id.urlConfigurationUrlValue));
        assertEquals("-8", text(home.get(), R.id.urlConfigrationBroadcastTxValue));
        assertEquals("1000", text(home.get(), R.id.urlConfigrationAdvertisingIntervalValue));
        assertTrue("the loaded switch differs from its default", home.get().findViewById(R.id.btnEddyStoneURLConfSave).isEnabled());
        // Taken after the first load so the revisit below can be compared against it.
        int reads = reads();
        click(R.id.homescreen_rel_devices);
        click(R.id.homescreen_rel_bluetooth);
        // Waits until the cooler is sent nothing new, so any read the revisit triggers is counted.
        HomeTabs.settle(cooler);
        assertEquals("a second visit reads nothing", reads, reads());

        click(R.id.eddystoneUrl);
        assertTrue(enter(R.id.input_value, "https://bcn.example/345", R.id.btnSet));
        click(R.id.eddystoneUrlConfigrationBroadcastTx);
        // Combo position 5 shows as tx power 0 and is saved as byte 0 of frame 0x0403.
        assertTrue(enter(R.id.input_combo_value, 5, R.id.btnSet));
        assertEquals("0", text(home.get(), R.id.urlConfigrationBroadcastTxValue));
        click(R.id.btnEddyStoneURLConfSave);
        // The save completes later; this polls for its success toast, after which Save is disabled
        // again.
        runUntil(10, () -> "Eddystone URL Configuration updated!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.get().findViewById(R.id.btnEddyStoneURLConfSave).isEnabled());
        assertArrayEquals(Arrays.copyOf(new byte[]{3, 'b', 'c', 'n', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', '5', '4', '5'}, 17), cooler.beacon.get(0x0401));
        // Only byte 0 changes, from -8 to 0; the interval and the remaining bytes keep their
        // loaded values.
        assertArrayEquals(new byte[]{0, (byte) 0xE8, 3, -20, (byte) 0x88, 0x13}, cooler.beacon.get(0x0403));

        close();
        // Reopening reads the frames back from the map, so the edited values must survive the
        // round trip through the device.
        openTab();
        assertEquals("https://bcn.example/345", text(home.get(), R.id.urlConfigurationUrlValue));
        assertEquals("0", text(home.get(), R.id.urlConfigrationBroadcastTxValue));
    }

    /** Opens the row's dialog and enters the value; a refused value leaves the dialog up, and Cancel closes it. */
    private boolean accepted(int row, int field, String value) {
        // enter reports whether the dialog closed; a refused value leaves it open, so Cancel is
        // pressed to clear it before the next row is tried.
        click(row);
        if (enter(field, value, R.id.btnSet)) return true;
        enter(field, "", R.id.btnCancel);
        return false;
    }

    @Test
    public void theDialogsRefuseValuesOutOfRangeBadUrlsAndWrongLengths() throws Exception {
        openTab();
        // 65536 is one past the 16-bit maximum; 65535 is accepted further down.
        assertFalse(accepted(R.id.ibeaconConfigrationMajor, R.id.input_value, "65536"));
        // -129 is one below the signed byte range.
        assertFalse(accepted(R.id.ibeaconConfigrationRSSI, R.id.input_value, "-129"));
        // 150 closes the dialog but only raises a warning toast; the interval still shows 0 below.
        assertTrue(accepted(R.id.ibeaconConfigrationAdvertisingInterval, R.id.input_value, "150"));
        assertEquals("Advertisement Frequency should be multiple of 100", ShadowToast.getTextOfLatestToast());
        // Eleven characters are refused, and twelve are accepted at the end.
        assertFalse(accepted(R.id.eddystoneIbeaconUidConfigrationUidInstance, R.id.input_value, "0123456789A"));
        assertFalse(accepted(R.id.eddystoneUrl, R.id.input_value, "not a url"));
        assertFalse("17 characters at most", accepted(R.id.eddystoneUrl, R.id.input_value, "https://bcn.example/90017"));
        // None of the refused values reached the screen, and none enabled the UID Save button.
        assertEquals("0", text(home.get(), R.id.iBeaconConfigrationMajorValue));
        assertEquals("0", text(home.get(), R.id.iBeaconConfigrationAdvertisingIntervalValue));
        assertEquals("https://bcn.example/12", text(home.get(), R.id.urlConfigurationUrlValue));
        assertFalse(home.get().findViewById(R.id.btnEddyStoneUIDConfSave).isEnabled());

        assertTrue(accepted(R.id.ibeaconConfigrationMajor, R.id.input_value, "65535"));
        assertEquals("65535", text(home.get(), R.id.iBeaconConfigrationMajorValue));
        assertTrue(accepted(R.id.eddystoneIbeaconUidConfigrationUidInstance, R.id.input_value, "0123456789AB"));
        assertTrue(home.get().findViewById(R.id.btnEddyStoneUIDConfSave).isEnabled());
    }
}
