/*
 * Checks the Cloud tab of HomeActivity with a logged-in user and a network provider whose last
 * known location is set before each test. In the first test, the ScanActivity row for a device the
 * server knows is polled until its model holds tag information. Its connect icon's intent then
 * opens HomeActivity, and once the wait dialog is gone the tab must show the server's cooler
 * fields beside both positions. In the second test, an unknown MAC gets its intent from
 * TestSupport.connectIcon, and the tab fills neither the tag fields nor the phone fields.
 */
package com.lanratro.main;

import static com.lanratro.main.TestSupport.connectIcon;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanratro.common.Utils;
import com.lanratro.model.ExtendedBluetoothDevice;
import com.lanratro.model.TagInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import simdevice.SimulatedDevice;

/**
 * The Cloud tab of HomeActivity opened from the scan row's connect icon: the tag information the
 * cloud server stand-in holds for the simulated device, beside the phone's location.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTabTest {
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    /**
     * Set by openCloudTab so the tests can read its views.
     */
    private HomeActivity home;

    @Before
    public void logInAndLocate() throws Exception {
        // Logs in to the rule's server before any screen is opened.
        cloud.logIn();
        ScanScreen.phoneReady();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider and gives it a last known position, which the tab shows as
        // the phone's latitude 52.3676 and longitude 4.9041.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location phone = new Location(LocationManager.NETWORK_PROVIDER);
        phone.setLatitude(52.3676);
        phone.setLongitude(4.9041);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, phone);
    }

    @After
    public void forgetActor() {
        // Resets the value held through Utils.setBDA to null after each test so nothing carries
        // over into the next.
        Utils.setBDA(null);
    }

    /** Opens the Cloud tab of HomeActivity started with that intent; returns the tab's wait dialog. */
    private Dialog openCloudTab(Intent intent) {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Clicking the tab shows its wait dialog; idling the looper lets the dialog appear before
        // it is fetched as the latest one.
        home.findViewById(R.id.homescreen_rel_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTabShowsTheServersTagInfoAndThePhonesLocation() throws Exception {
        // A MAC the server holds tag information for, with cooler id CL-1001.
        new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ExpandableListView list = scan.findViewById(R.id.activity_home_expandableList);
        // the row's model gets the tag information the scan screen asked the server for
        runUntil(30, () -> list.getChildCount() > 0
                && ((ExtendedBluetoothDevice) list.getExpandableListAdapter().getGroup(0)).model.getTaginfoModel() != null);
        ScanScreen.row(scan, 0).findViewById(R.id.scan_groupview_img_connect).performClick();
        // The click only records the started intent, which carries the tag model as a parcel.
        Intent connect = shadowOf(scan).getNextStartedActivity();
        assertEquals("CL-1001", ((TagInfoModel) connect.getParcelableExtra("extra_tag_model")).getCoolerId());

        Dialog wait = openCloudTab(connect);
        // The phone latitude is the field waited on; by the time it shows, the wait dialog must
        // already be closed.
        runUntil(30, () -> text(home, R.id.fragment_cloud_txtphonelatitduevalue).equals("52.3676"));
        assertFalse(wait.isShowing());
        assertEquals("CL-1001", text(home, R.id.fragment_cloud_txtcoolerid));
        assertEquals("Upright cooler 400L", text(home, R.id.fragment_cloud_txtcoolername));
        assertEquals("Smart Cooler Controller", text(home, R.id.fragment_cloud_txtemdname));
        assertEquals("52.3702", text(home, R.id.fragment_cloud_txtdevicelatitduevalue));
        assertEquals("4.8952", text(home, R.id.fragment_cloud_txtdevicelongitduevalue));
        assertEquals("4.9041", text(home, R.id.fragment_cloud_txtphonelongitduevalue));
        // With both positions known, the distance row is visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_cloud_rel_distance).getVisibility());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowShowsNoTagInfo() throws Exception {
        // A MAC the server does not know; connectIcon builds the same kind of intent without going
        // through the scan screen.
        Dialog wait = openCloudTab(connectIcon(new SimulatedDevice("1C:CA:E3:20:00:99", 1).install()));
        runUntil(30, () -> !wait.isShowing()); // the server's 404 closes the wait dialog
        // Without tag information, neither the cooler id nor the phone's latitude is filled in.
        assertEquals("", text(home, R.id.fragment_cloud_txtcoolerid));
        assertEquals("", text(home, R.id.fragment_cloud_txtphonelatitduevalue));
    }
}
