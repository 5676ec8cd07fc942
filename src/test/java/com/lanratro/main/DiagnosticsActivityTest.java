package com.lanratro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.lanratro.ble.BluetoothDeviceActor;
import com.lanratro.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.UUID;

/**
 * The diagnostics screen sends its commands through the BluetoothDeviceActor (the frames reach the
 * command characteristic) and shows the answers the actor broadcasts, sent here as the actor would.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsActivityTest {
    private BluetoothGatt gatt;
    private ActivityController<DiagnosticsActivity> controller;
    private DiagnosticsActivity screen;

    @Before
    public void open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("1C:CA:E3:20:00:01");
        gatt = ShadowBluetoothGatt.newInstance(device);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        gatt.discoverServices();
        BluetoothDeviceActor actor = new BluetoothDeviceActor(home, device, (byte) 1);
        actor.mBluetoothGatt = gatt;
        actor.setConnected(true);
        Utils.setBDA(actor);
        Intent intent = new Intent(home, DiagnosticsActivity.class)
                .putExtra("extra_device_type", (byte) 1).putExtra("extra_device_name", "90001");
        controller = Robolectric.buildActivity(DiagnosticsActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void forgetActor() {
        Utils.setBDA(null);
    }

    private byte[] written() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private void answer(String action) {
        screen.sendBroadcast(new Intent(action).putExtra("intValue", 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.diagnostics_txt_status)).getText().toString();
    }

    @Test
    public void partsAreSwitchedInDiagnosticMode() {
        assertArrayEquals(new byte[]{0x1E, 2, 1}, written());
        Switch display = screen.findViewById(R.id.diagnostics_sw_display);
        assertFalse(display.isEnabled());
        answer(Utils.ACTION_DIAGNOSTIC_ON);
        assertEquals("Diagnostic mode on", status());
        assertTrue(display.isEnabled());

        display.performClick();
        assertArrayEquals(new byte[]{0x1E, 3, 5, 1}, written());
        answer(Utils.ACTION_DIAGNOSTIC_ALL_MODE_OFF);
        assertEquals("Display switched", status());
        answer(Utils.ACTION_EMD_NOT_ATTACHED);
        assertEquals("EMD is not attached", status());
    }

    @Test
    public void leavingSwitchesThePartsOffThenDiagnosticMode() {
        answer(Utils.ACTION_DIAGNOSTIC_ON);
        screen.onBackPressed();
        assertArrayEquals(new byte[]{0x1E, 3, 1, 0}, written());
        assertFalse(screen.isFinishing());
        answer(Utils.ACTION_DIAGNOSTIC_ALL_MODE_OFF);
        assertArrayEquals(new byte[]{0x1E, 2, 0}, written());
        answer(Utils.ACTION_DIAGNOSTIC_OFF);
        assertTrue(screen.isFinishing());
    }
}
