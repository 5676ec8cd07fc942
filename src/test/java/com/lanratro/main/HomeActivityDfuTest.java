/*
 * Seeds the device-type table with the cooler's serial prefix and firmware file name, then opens
 * HomeActivity on the cooler through the connect icon's intent. The test follows the drawer's DFU
 * action through to the started DfuService and its extras. It then sends DFU progress and error
 * broadcasts into the app through LocalBroadcastManager to check the dialog text, the failure
 * toast and the actor's DFU flag. The model and the actor held by Utils are reset afterwards.
 */
package com.lanratro.main;

import static com.lanratro.main.TestSupport.connectIcon;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanratro.ble.BluetoothDeviceActor;
import com.lanratro.common.Utils;
import com.lanratro.dfu.dfu.DfuService;
import com.lanratro.dfu.dfuuploadchecker.FirmwareDetailsService;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import simdevice.SimulatedDevice;

/**
 * The drawer's "Put device in DFU" on the simulated cooler: the device takes the DFU command and
 * comes back as "DFU-…", DfuService is started for it with the cooler's firmware from res/raw, and
 * the DFU dialog shows the library's progress and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityDfuTest {

    /**
     * Utils holds both through static setters, so the test resets them.
     */
    @After
    public void forget() {
        Utils.setModel(null);
        Utils.setBDA(null);
    }

    /**
     * Polls until the app has started a service and returns that intent. Each call takes one entry
     * from Robolectric's queue of started services, so calls must follow the order in which the
     * services start.
     */
    private static Intent nextStartedService(Application app) throws InterruptedException {
        // A one-element array, because the lambda may capture only an effectively final local but
        // must hand the intent back out.
        Intent[] service = {null};
        runUntil(20, () -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        return service[0];
    }

    @Test
    public void drawerDfuStartsDfuServiceWithTheFirmwareAndTheDfuDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SqLiteSmartDeviceTypeModel type = new SqLiteSmartDeviceTypeModel();
        // Removes any earlier row with this prefix so the save below leaves a single matching
        // type.
        type.delete(app, "SerialNumberPrefix = ?", new String[]{"EMD-CD0111"});
        type.setSmartDeviceTypeId(1);
        type.setSerialNumberPrefix("EMD-CD0111");
        // The firmware is later looked up as a raw resource under this name, lower-cased with '-'
        // and '.' turned into '_': "emd_cd0111_1_20.hex".
        type.setFileName("EMD-CD0111.1.20.hex");
        type.save(app);
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, connectIcon(cooler)).setup().get();
        // Connected once the firmware version is read: the firmware check is started with it.
        assertEquals(FirmwareDetailsService.class.getName(), nextStartedService(app).getComponent().getClassName());

        home.findViewById(R.id.layout_put_device_in_dfu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends the DFU command; the firmware check was already taken from
        // the queue, so the next started service must be DfuService.
        Intent service = nextStartedService(app);
        // The device took the DFU command.
        assertTrue(cooler.dfu);
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(cooler.mac, service.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
        assertEquals(DfuService.TYPE_APPLICATION, service.getIntExtra(DfuService.EXTRA_FILE_TYPE, -1));
        File firmware = new File(service.getStringExtra(DfuService.EXTRA_FILE_PATH));
        assertEquals("emd_cd0111_1_20.hex", firmware.getName());
        // The file handed to DfuService must hold exactly the bytes of the raw resource, written
        // out to a file path the service is given.
        try (InputStream raw = app.getResources().openRawResource(R.raw.emd_cd0111_1_20)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(firmware.toPath()));
        }

        Dialog dfuDialog = ShadowDialog.getLatestDialog();
        LocalBroadcastManager library = LocalBroadcastManager.getInstance(app);
        // Sent with the device address, as the library's own progress broadcasts are.
        library.sendBroadcast(new Intent(DfuService.BROADCAST_PROGRESS).putExtra(DfuService.EXTRA_DATA, 42)
                .putExtra(DfuService.EXTRA_DEVICE_ADDRESS, cooler.mac));
        // Local broadcasts reach the receiver through the main looper, so it must run before the
        // dialog text changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Updating...  42%", text(dfuDialog, R.id.txtDfuStatus));
        library.sendBroadcast(new Intent(DfuService.BROADCAST_ERROR).putExtra(DfuService.EXTRA_DATA, DfuService.ERROR_SERVICE_NOT_FOUND)
                .putExtra(DfuService.EXTRA_DEVICE_ADDRESS, cooler.mac));
        // 300 ms of looper time lets the delayed work after the error run before the toast and the
        // flag are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload failed: "));
        // After the error the actor's static DFU flag is cleared.
        assertFalse(BluetoothDeviceActor.isDFUCommand);
    }
}
