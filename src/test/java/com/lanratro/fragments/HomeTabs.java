package com.lanratro.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.main.HomeActivity;
import com.lanratro.model.LanratroDeviceModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import simdevice.SimulatedDevice;

/** Opens HomeActivity on the simulated cooler as the scan list does, and drives its tabs. */
class HomeTabs {
    static ActivityController<HomeActivity> open(SimulatedDevice cooler, boolean communicationStatus) throws Exception {
        LanratroDeviceModel model = new LanratroDeviceModel();
        model.setMdevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(cooler.mac));
        model.setDeviceMac(cooler.mac);
        Utils.setModel(model);
        Intent intent = new Intent().putExtra("extra_device_type", (byte) cooler.type)
                .putExtra("extra_device_name", cooler.name).putExtra("extra_communication_status", communicationStatus);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        settle(cooler);
        return home;
    }

    /** Runs the main looper until the cooler has been sent nothing new for 1 s of its clock. */
    static void settle(SimulatedDevice cooler) throws Exception {
        int[] seen = {-1, 0};
        waitFor(() -> {
            int now = cooler.written().size();
            seen[1] = now == seen[0] ? seen[1] + 1 : 0;
            seen[0] = now;
            return now > 0 && seen[1] >= 10;
        });
    }

    /** Runs the main looper until the condition holds, 10 s of its clock at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.call()) throw new AssertionError("condition not reached");
    }

    /**
     * Types text into the latest dialog's field, or picks a position of its spinner, then presses
     * its button; returns whether the dialog closed.
     */
    static boolean enter(int field, Object value, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(field);
        if (view instanceof Spinner) ((Spinner) view).setSelection((Integer) value);
        else ((TextView) view).setText((String) value);
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return !dialog.isShowing();
    }
}
