package com.lanratro.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanratro.eventpaser.HubEventParser;
import com.lanratro.main.R;
import com.lanratro.model.SavedHubEventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import simdevice.SimulatedDevice;

@RunWith(RobolectricTestRunner.class)
public class HubEventAdapterTest {

    @Test
    public void aCoolerSeenInFahrenheitShowsItsTemperaturesConverted() {
        SimulatedDevice cooler = new SimulatedDevice("1C:CA:E3:20:00:05", 1);
        cooler.bitField = 0x08;
        cooler.coolerTemp = -5;
        cooler.evaporatorTemp = 10;
        SimulatedDevice hub = new SimulatedDevice("48:E6:95:00:00:09", 4).addHubEvent(cooler, 1700000000L);
        byte[] read = new byte[3 + 44];
        System.arraycopy(hub.hubEvents.get(0), 0, read, 3, 44);
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<SavedHubEventModel> events = new ArrayList<>();
        events.add(new HubEventParser(context).getEventModel(read));

        View details = new HubEventAdapter(context, events, null).getChildView(0, 0, true, null, null);
        assertEquals("23.0 °F", ((TextView) details.findViewById(R.id.txtHubEventCabinetTemp)).getText().toString());
        assertEquals("50.0 °F", ((TextView) details.findViewById(R.id.txtHubEventEvaporatorTemp)).getText().toString());
    }
}
