package simdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanratro.ble.BluetoothDeviceActor;
import com.lanratro.ble.ScanDevice;
import com.lanratro.listener.ScanInterface;
import com.lanratro.model.LanratroDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens' scan lists the simulated cooler and hub, and the actor that HomeActivity makes
 * for the cooler connects to it and runs the first read chain to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedDeviceTest {
    public static class Screen extends Activity implements ScanInterface {
        final List<LanratroDeviceModel> added = new ArrayList<>();

        public void updateScanDevice(LanratroDeviceModel device, int rssi) {
        }

        public void addScanDevice(LanratroDeviceModel device, int rssi) {
            added.add(device);
        }
    }

    private List<String> broadcasts(Screen screen) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(screen.getApplication()).getBroadcastIntents())
            actions.add(intent.getAction().replace("com.lanratro.common.", "") + " " + intent.getStringExtra("StringValue"));
        return actions;
    }

    @Test
    public void scanListsTheDevicesAndConnectCompletesTheFirstReadChain() throws Exception {
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        cooler.coolerTemp = -3;
        cooler.doorToday = 7;
        cooler.password = "pass-default";
        for (int i = 0; i < 5; i++) cooler.groupPasswords[i] = "pass-group-" + i;
        new SimulatedDevice("1C:CA:E3:20:00:12", 4).install();

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        SqLiteUnassignedDeviceModel credentials = new SqLiteUnassignedDeviceModel();
        credentials.setMacAddress(cooler.mac);
        credentials.setDefaultPassword("pass-default");
        credentials.setPasswordGroup1("pass-group-0");
        credentials.setPasswordGroup2("pass-group-1");
        credentials.setPasswordGroup3("pass-group-2");
        credentials.setPasswordGroup4("pass-group-3");
        credentials.setPasswordGroup5("pass-group-4");
        credentials.save(screen);

        ScanDevice scan = new ScanDevice(screen);
        scan.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scan.stopScan();
        assertEquals(2, screen.added.size());
        assertEquals(1, screen.added.get(0).getDeviceType());
        assertEquals(-3, screen.added.get(0).getCoolerTemp());
        assertEquals(7, screen.added.get(0).getDoorTodayCount());
        assertEquals(4, screen.added.get(1).getDeviceType());

        BluetoothDeviceActor actor = new BluetoothDeviceActor(screen, screen.added.get(0).getMdevice(), (byte) 1);
        actor.deviceIsReadyForCommunication("Get Date Time", null, true, null);
        for (int i = 0; i < 200 && !broadcasts(screen).contains("ACTION_PROVIDE_MULTIPLE_PASSWORD null"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> actions = broadcasts(screen);
        assertTrue(actions.toString(), actions.contains("ACTION_DEVICE_CONNECTED null"));
        assertTrue(actions.contains("ACTION_FIRMWARE_VERSION 1.40"));
        assertTrue(actions.contains("ACTION_INTERVAL 15,30,1000,10,5"));
        assertTrue(actions.contains("ACTION_PROVIDE_MULTIPLE_PASSWORD null"));
        StringBuilder opcodes = new StringBuilder();
        for (byte[] frame : cooler.written()) opcodes.append(String.format("%02X ", frame[0]));
        assertEquals("8A 82 8B AA AA AA AA AA ", opcodes.toString());
        assertEquals("pass-group-4", new String(cooler.written().get(7), 2, 12));
    }
}
