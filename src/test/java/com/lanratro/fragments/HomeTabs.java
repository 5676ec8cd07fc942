package com.lanratro.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanratro.main.HomeActivity;
import com.lanratro.main.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import simdevice.SimulatedDevice;

/** Opens HomeActivity on the simulated cooler as the scan list does, and drives its tabs. */
class HomeTabs {
    static ActivityController<HomeActivity> open(SimulatedDevice cooler, boolean communicationStatus) throws Exception {
        Intent intent = TestSupport.connectIcon(cooler).putExtra("extra_communication_status", communicationStatus);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        settle(cooler);
        return home;
    }

    /** Opens HomeActivity on the cooler, then that tab, once the cooler is sent nothing new. */
    static ActivityController<HomeActivity> openTab(SimulatedDevice cooler, int tab) throws Exception {
        ActivityController<HomeActivity> home = open(cooler, false);
        home.get().findViewById(tab).performClick();
        settle(cooler);
        return home;
    }

    /** Runs the main looper until the cooler has been sent nothing new for 1 s of its clock. */
    static void settle(SimulatedDevice cooler) throws Exception {
        int[] seen = {-1, 0};
        TestSupport.runUntil(10, () -> {
            int now = cooler.written().size();
            seen[1] = now == seen[0] ? seen[1] + 1 : 0;
            seen[0] = now;
            return now > 0 && seen[1] >= 10;
        });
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
