package com.lanratro.model;

import android.os.Parcel;

import com.lanratro.eventpaser.HubEventParser;
import com.lanratro.virtualhub.Common;
import com.lanratro.webservice.WebResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppModelTest {

    @Test
    public void hubGpsEventShowsThePositionTheHubWrote() {
        byte[] data = new byte[47];
        data[3] = 2; // a GPS event, after the three leading bytes
        System.arraycopy(Common.getLatLong("1.5"), 0, data, 12, 6);
        System.arraycopy(Common.getLatLong("-0.25"), 0, data, 18, 6);

        LatLngModel position = new HubEventParser(RuntimeEnvironment.getApplication()).getEventModel(data)
                .getGpsEventModel().getLatLngModel();

        assertEquals("1.5", position.getLatitude());
        assertEquals("-0.25", position.getLongitude());
    }

    @Test
    public void tagInfoFromServerReplySurvivesTheIntentParcel() {
        String reply = "{\"coolerId\":\"C-17\",\"storeName\":\"Corner shop\",\"macAddress\":\"AA:BB:CC:DD:EE:FF\","
                + "\"referenceLatitude\":10.73774,\"referenceLongitude\":106.72958}";
        TagInfoModel sent = new WebResponseParser(null).ParseWebResponse(null, reply, 2, 200).getTagInfo();

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        parcel.setDataPosition(0);
        TagInfoModel received = parcel.readParcelable(TagInfoModel.class.getClassLoader());
        parcel.recycle();

        assertEquals("C-17", received.getCoolerId());
        assertEquals("Corner shop", received.getStoreName());
        assertEquals("AA:BB:CC:DD:EE:FF", received.getMacAddress());
        assertEquals(10.73774, received.getReferenceLatitude(), 0);
        assertEquals(106.72958, received.getReferenceLongitude(), 0);
    }
}
