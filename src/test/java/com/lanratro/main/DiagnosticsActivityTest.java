/*
 * Opens DiagnosticsActivity with the same device-type and name extras HomeActivity passes, after
 * installing a SimulatedDevice and registering an actor for it in Utils. Each test then checks the
 * frames the device received and the status text the screen shows. Setup waits until the screen
 * reports diagnostic mode on, so every switch is enabled before a test clicks it. The actor is
 * cleared after each test so no later test finds it in Utils.
 */
package com.lanratro.main;

import static com.lanratro.main.TestSupport.actor;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.lanratro.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import simdevice.SimulatedDevice;

/**
 * The diagnostics screen, opened as HomeActivity opens it, drives the simulated cooler through
 * the BluetoothDeviceActor and shows the answers the actor broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsActivityTest {
    private SimulatedDevice cooler;
    private DiagnosticsActivity screen;

    @Before
    public void open() throws Exception {
        // Installed first so that the actor made from it, and the screen started after it, find
        // it; the screen enters diagnostic mode on its own during setup, which the last wait in
        // this method confirms.
        cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        Utils.setBDA(actor(cooler));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnosticsActivity.class)
                .putExtra("extra_device_type", (byte) 1).putExtra("extra_device_name", "90017");
        screen = Robolectric.buildActivity(DiagnosticsActivity.class, intent).setup().get();
        waitFor("Diagnostic mode on");
    }

    @After
    public void forgetActor() {
        Utils.setBDA(null);
    }

    /**
     * Polls, within runUntil's limit of 10, until the status label holds exactly this text; an
     * earlier or partial message does not count.
     */
    private void waitFor(String status) throws InterruptedException {
        runUntil(10, () -> status.equals(text(screen, R.id.diagnostics_txt_status)));
    }

    /**
     * The most recent frame the device received; throws if nothing has been written yet.
     */
    private byte[] lastFrame() {
        List<byte[]> written = cooler.written();
        return written.get(written.size() - 1);
    }

    @Test
    public void aPartIsSwitchedInDiagnosticModeAndTheDoorRead() throws Exception {
        assertTrue(cooler.diagnosticMode);
        Switch display = screen.findViewById(R.id.diagnostics_sw_display);
        assertTrue(display.isEnabled());
        display.performClick();
        waitFor("Display switched");
        // Switching the display on writes exactly this four-byte frame and leaves bit 5 (value 32)
        // as the device's only output.
        assertArrayEquals(new byte[]{0x1E, 3, 5, 1}, lastFrame());
        assertEquals(1 << 5, cooler.diagnosticOutputs);

        // With this alarm bit set on the device, the door-status read is expected to come back as
        // Open.
        cooler.alarmBits = 0x80;
        screen.findViewById(R.id.diagnostics_btn_door_status).performClick();
        waitFor("Door Status: Open");
    }

    @Test
    public void closingSwitchesEveryPartOffThenLeavesDiagnosticMode() throws Exception {
        screen.findViewById(R.id.diagnostics_sw_compressor).performClick();
        // Runs half a second of posted main-looper work after each click, so each switch change is
        // handled before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.findViewById(R.id.diagnostics_sw_light).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Compressor and light are both on: bits 1 and 4, that is 2 + 16 = 18.
        assertEquals(1 << 1 | 1 << 4, cooler.diagnosticOutputs);

        screen.onBackPressed();
        // Back does not finish at once: the screen first switches the parts off and leaves
        // diagnostic mode, and finishes only after the "Diagnostic mode off" status.
        assertFalse(screen.isFinishing());
        waitFor("Diagnostic mode off");
        assertTrue(screen.isFinishing());
        assertEquals(0, cooler.diagnosticOutputs);
        assertFalse(cooler.diagnosticMode);
    }
}
