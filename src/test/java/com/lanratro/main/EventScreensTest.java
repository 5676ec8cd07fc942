/*
 * Drives EventDataActivity and HubEventDetailActivity against records held by a SimulatedDevice,
 * after connect() has set up an actor the way HomeActivity does. The cooler test first downloads
 * from a device with no records. It then adds one event of each of five kinds and checks the rows,
 * newest first, along with the alarm-change details screen and the category filter. The hub test
 * checks the group and child rows of two advertisement records. It then checks that a second
 * download on the same connection lists three distinct records. The expected times are rendered in
 * UTC through the rule below.
 */
package com.lanratro.main;

import static com.lanratro.main.TestSupport.actor;
import static com.lanratro.main.TestSupport.passwords;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static com.lanratro.main.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanratro.common.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import simdevice.SimulatedDevice;

/**
 * The event screens that HomeActivity's drawer opens, reading the simulated device's events
 * through the actor HomeActivity connected (Utils.BDA).
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    /**
     * Base epoch seconds for every added event; each row shows its offset from it, so T + 60
     * prints one minute later than T.
     */
    private static final long T = 1700000000L; // 14/11/2023 10:13:20 PM UTC

    /**
     * The expected time strings below are UTC renderings of T, which this rule is relied on to
     * produce.
     */
    @Rule
    public final TestRule utc = TestSupport.utc();

    /** Connects an actor as HomeActivity does, with the device's passwords stored as the cloud sends them. */
    private static void connect(SimulatedDevice device) throws InterruptedException {
        passwords(device);
        // Cleared first so that the wait below passes only once this connection has published its
        // own actor to Utils.
        Utils.setBDA(null);
        // Starts the read chain from its first step, as HomeActivity does on connecting.
        actor(device).deviceIsReadyForCommunication("Get Date Time", null, true, null);
        // Done when the actor is published and the device has received the whole chain: 6 frames
        // for a hub (type 4), 8 for the other types.
        runUntil(30, () -> Utils.getBDA() != null && device.written().size() >= (device.type == 4 ? 6 : 8));
    }

    /**
     * The visible text of one list row, in the "value | value | " form that the assertions compare
     * against.
     */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void eventDataDownloadListsFiltersAndOpensAlarmDetails() throws Exception {
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        connect(cooler);
        Intent drawer = new Intent().putExtra("extra_device_type", (byte) 1).putExtra("extra_event_type", false);
        EventDataActivity screen = Robolectric.buildActivity(EventDataActivity.class, drawer).setup().get();
        View download = screen.findViewById(R.id.eventdatascreen_btn_downloadata);
        download.performClick();
        // A device with no events answers the download with only this toast.
        runUntil(30, () -> "No event found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No event found", ShadowToast.getTextOfLatestToast());

        // Five events one minute apart, one of each kind. Values are given in tenths, so 215 shows
        // as 21.5°C, 2305 as 230.5 V, 253 as 25.3°C and -50 as -5.0°C. The door's last-open time
        // of T + 30 is 30 seconds before its T + 60 event, giving the 30-second duration row.
        cooler.addHealthEvent(T, 253, -50, 460).addDoorEvent(T + 60, true, T + 30).addEnvironmentEvent(T + 120, 215, 2305)
                .addPowerEvent(T + 180, true).addAlarmEvent(T + 240, 0x0010, 0x000002);
        download.performClick();
        ListView list = screen.findViewById(R.id.eventdatascreen_lst_eventdata);
        // The adapter is set only when the download completes, so waiting for it waits for the
        // download.
        runUntil(30, () -> list.getAdapter() != null);
        // The second dialog shown holds the count of records read against the total: all five.
        assertEquals("5/5", text(ShadowDialog.getShownDialogs().get(1), R.id.txtEventCurrentCout));
        assertEquals(5, list.getAdapter().getCount());
        // Rows are newest first: the alarm event at T + 240 is row 0 and numbered 5, and the
        // health event at T is row 4 and numbered 1.
        assertEquals("Event/Alarm Change Event | 5 | Event Time : 14/11/2023 10:17:20 PM | Details | ", row(list, 0));
        assertEquals("Power Event | 4 | Event Time : 14/11/2023 10:16:20 PM | Power Status :Mains | ", row(list, 1));
        assertEquals("Environment Event | 3 | Event Time : 14/11/2023 10:15:20 PM | Environment Temperature :21.5°C | "
                + "Cooler Voltage :230.5 V | ", row(list, 2));
        assertEquals("Door Event | 2 | Event Time : 14/11/2023 10:14:20 PM | Door Status :OPEN | Door Open Timeout :No | "
                + "Last Door Open Time :14/11/2023 10:13:50 PM | Door open duration : 30 seconds | ", row(list, 3));
        assertEquals("Health Event | 1 | Event Time : 14/11/2023 10:13:20 PM | Cooler Temperature :25.3°C | "
                + "Evaporator Temperature :-5.0°C | Condenser Temperature :N/A | ", row(list, 4));

        // Details of the type-13 event: its event and alarm bits
        list.getAdapter().getView(0, null, list).findViewById(R.id.inflate_saveEvent_data1).performClick();
        // The details link only records the started intent under Robolectric, so the test builds
        // EventAlarmChangeActivity from that intent itself.
        Intent details = shadowOf(screen).getNextStartedActivity();
        EventAlarmChangeActivity bits = Robolectric.buildActivity(EventAlarmChangeActivity.class, details).setup().get();
        ListView bitList = bits.findViewById(R.id.eventalarm_change_lst_eventdata);
        List<String> on = new ArrayList<>();
        // Keeps the label of each bit row that reads On; with the alarm event's two flag values
        // set, exactly two rows do.
        for (int i = 0; i < bitList.getAdapter().getCount(); i++) {
            String item = texts(bitList.getAdapter().getView(i, null, bitList));
            if (item.endsWith("| On | ")) on.add(item.substring(0, item.indexOf(" |")));
        }
        assertEquals("[Deicing, High Voltage]", on.toString());

        // The filter shows one category
        screen.findViewById(R.id.tvFilterData).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = filter.getListView();
        // Finds the filter choice by its label rather than a fixed index, so the test does not
        // depend on the order of the categories.
        int door = 0;
        while (!"Door Event".equals(choices.getAdapter().getItem(door))) door++;
        choices.performItemClick(null, door, door);
        // Confirming reloads the list with only door events; the one door record keeps its number,
        // 2.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(30, () -> list.getAdapter().getCount() == 1);
        assertTrue(row(list, 0), row(list, 0).startsWith("Door Event | 2 |"));
    }

    @Test
    public void hubEventDownloadListsTheCoolersItSaw() throws Exception {
        SimulatedDevice hub = new SimulatedDevice("1C:CA:E3:20:00:12", 4).install();
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1);
        // Location strings the hub attaches to each record; the group row must contain both.
        hub.latitude = "1.5";
        hub.longitude = "-0.25";
        // Each hub record takes the cooler's state when it is added, so changing the temperature
        // between the two adds gives two different records.
        cooler.coolerTemp = -5;
        hub.addHubEvent(cooler, T);
        cooler.coolerTemp = 6;
        cooler.doorToday = 4;
        hub.addHubEvent(cooler, T + 60);
        connect(hub);

        HubEventDetailActivity screen = Robolectric.buildActivity(HubEventDetailActivity.class).setup().get();
        screen.findViewById(R.id.btnHubEventDownload).performClick();
        ExpandableListView list = screen.findViewById(R.id.expHubEventList);
        runUntil(30, () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter events = list.getExpandableListAdapter();
        // Groups are newest first: group 0 is the record at T + 60, numbered 2.
        assertEquals(2, events.getGroupCount());
        String newest = texts(events.getGroupView(0, false, null, list));
        assertTrue(newest, newest.startsWith("2 | Advertisement Event | "));
        assertTrue(newest, newest.contains("CMD MAC 1C:CA:E3:20:00:11 | 14/11/2023 10:14:20 PM | "));
        assertTrue(newest, newest.contains("1.5") && newest.contains("-0.25"));
        String details = texts(events.getChildView(0, 0, true, null, list));
        // The cabinet temperature is shown in Fahrenheit: 6 °C gives 6 × 9 / 5 + 32 = 42.8 °F, and
        // the older record's -5 °C gives 23.0 °F.
        assertTrue(details, details.contains("Cabinet temperature | 42.8 °F | "));
        assertTrue(details, details.contains("Door openings today | 4 | "));
        assertTrue(texts(events.getChildView(1, 0, true, null, list)).contains("Cabinet temperature | 23.0 °F | "));

        // Clicking a group row expands it.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));

        // A second read on the same connection lists each record once, the new one included
        hub.addHubEvent(cooler, T + 120);
        // Built as a new screen while the actor from connect() is still in Utils, so the second
        // download runs on the same connection.
        HubEventDetailActivity again = Robolectric.buildActivity(HubEventDetailActivity.class).setup().get();
        again.findViewById(R.id.btnHubEventDownload).performClick();
        ExpandableListView relist = again.findViewById(R.id.expHubEventList);
        runUntil(30, () -> relist.getExpandableListAdapter() != null);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < relist.getExpandableListAdapter().getGroupCount(); i++) {
            String group = texts(relist.getExpandableListAdapter().getGroupView(i, false, null, relist));
            // Cuts each group's text from the date up to the end of " PM" (the + 3 covers that
            // three-character suffix), so only the times are compared.
            times.add(group.substring(group.indexOf("14/11/2023"), group.indexOf(" PM") + 3));
        }
        assertEquals("[14/11/2023 10:15:20 PM, 14/11/2023 10:14:20 PM, 14/11/2023 10:13:20 PM]", times.toString());
    }
}
