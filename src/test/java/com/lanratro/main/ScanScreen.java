package com.lanratro.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import simdevice.SimulatedDevice;

/** The phone the scan screen runs on (Bluetooth LE, location granted and on), the devices around it, and the list as it shows them. */
class ScanScreen {
    static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * A cooler advertising: cooler -5, evaporator -20, condenser 35, environment 25 °C, voltage code
     * 180 (230 V), the door alarm bit, door counts today 3, this week 10, last week 50, month 200.
     */
    static SimulatedDevice cooler(String mac, int bitField) {
        SimulatedDevice cooler = new SimulatedDevice(mac, 1);
        cooler.bitField = bitField;
        cooler.coolerTemp = -5;
        cooler.evaporatorTemp = -20;
        cooler.voltage = 180;
        cooler.alarmBits = 0x80;
        cooler.doorToday = 3;
        cooler.doorThisWeek = 10;
        cooler.doorLastWeek = 50;
        cooler.doorMonth = 200;
        return cooler.install();
    }

    /** Lets the devices advertise for a moment of the main looper's clock, in the order they were installed. */
    static void advertising() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SimulatedDevice.ADVERTISING_PERIOD_MS));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListView list(ScanActivity activity) {
        return activity.findViewById(R.id.activity_home_expandableList);
    }

    private static View at(ScanActivity activity, long packedPosition) {
        idle();
        ExpandableListView list = list(activity);
        int position = list.getFlatListPosition(packedPosition);
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The device's row at group position, as the list view shows it. */
    static View row(ScanActivity activity, int group) {
        return at(activity, ExpandableListView.getPackedPositionForGroup(group));
    }

    /** The row's details (its child), once they show. */
    static View details(ScanActivity activity, int group) {
        return at(activity, ExpandableListView.getPackedPositionForChild(group, 0));
    }

    /** A tap on the device's row; tells whether its details show then. */
    static boolean tap(ScanActivity activity, int group) {
        ExpandableListView list = list(activity);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(row(activity, group), position, list.getItemIdAtPosition(position));
        return list.isGroupExpanded(group);
    }
}
