/*
 * Drives the firmware-update path from end to end. A firmware file is written and registered under
 * its serial-number prefix, and DfuActivity is started for that prefix. Robolectric only records
 * the activity it opens, so the test builds that activity by hand. Fake LE scan results go to the
 * initiator's scan callbacks, the listed device is picked, and the recorded DfuService intent is
 * checked for address, name, file path and type. A local progress broadcast must then reach
 * DfuActivity's status text.
 */
package com.lanratro.dfu.dfu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.lanratro.common.Utils;
import com.lanratro.main.R;
import com.lanratro.main.TestSupport;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * DeviceFragment's UpdateFirmware opens DfuActivity for a serial-number prefix: the firmware that
 * the firmware check downloaded goes, through DfuInitiatorActivity's scanner, to DfuService for
 * the device picked there, and the library's progress shows in DfuActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {

    @Test
    public void downloadedFirmwareGoesToDfuServiceForTheDevicePicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file sits in the LanratroSmartCooler subfolder of the external files directory; its
        // path must equal the file-path extra checked on the service intent below.
        File firmware = new File(app.getExternalFilesDir(null) + "/LanratroSmartCooler", "EMD-CD0211.2.05.hex");
        firmware.getParentFile().mkdirs();
        Files.write(firmware.toPath(), ":00000001FF\r\n".getBytes());
        // The preference maps the prefix EMD-CD0211 to this file name; the screen started below
        // with the same serial number must resolve the file through it.
        Utils.setFirmWareFileNameToPref(app, firmware.getName(), "EMD-CD0211");
        DfuActivity screen = Robolectric.buildActivity(DfuActivity.class,
                new Intent(app, DfuActivity.class).putExtra("key_device_serial_number", "EMD-CD0211")).setup().get();

        // Setting up DfuActivity starts DfuInitiatorActivity; the recorded intent is taken so the
        // initiator can be built with its extras.
        Intent initiator = shadowOf(screen).getNextStartedActivity();
        assertEquals(DfuInitiatorActivity.class.getName(), initiator.getComponent().getClassName());
        Robolectric.buildActivity(DfuInitiatorActivity.class, initiator).setup();
        // Idling lets the initiator register its LE scan before any results are injected.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:02:00:00:01:03");
        // One advertising structure: the length 9 counts the type byte 0x09 (complete local name)
        // plus the eight characters of DFU-2001, the name the service extra must carry.
        byte[] advertisement = {9, 0x09, 'D', 'F', 'U', '-', '2', '0', '0', '1'};
        // Every registered scan callback gets the result, with RSSI -60, so the test does not
        // depend on which callback the initiator registered.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
            callback.onLeScan(device, -60, advertisement);
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner's device list is the latest dialog; clicking item 0 picks the only device
        // seen.
        AlertDialog scanner = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(scanner).clickOnItem(0);

        // The service start is recorded on the application, not on the activity.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(device.getAddress(), service.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
        assertEquals("DFU-2001", service.getStringExtra(DfuService.EXTRA_DEVICE_NAME));
        assertEquals(firmware.getPath(), service.getStringExtra(DfuService.EXTRA_FILE_PATH));
        // The .hex file is expected to be sent as an application image.
        assertEquals(DfuService.TYPE_APPLICATION, service.getIntExtra(DfuService.EXTRA_FILE_TYPE, -1));

        // Progress of 42 for the same device address, sent as a local broadcast; the looper is
        // idled so DfuActivity's receiver runs before the status text is read.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuService.BROADCAST_PROGRESS)
                .putExtra(DfuService.EXTRA_DATA, 42).putExtra(DfuService.EXTRA_DEVICE_ADDRESS, device.getAddress()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Uploading… 42%", TestSupport.text(screen, R.id.txtDfuStatus));
    }
}
