package com.lanratro.model;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppModelTest {

    @Test
    public void latLngFromTwelveZeroPaddedAsciiBytes() {
        byte[] bytes = "1.5\0\0\0-0.25\0".getBytes(StandardCharsets.US_ASCII);
        LatLngModel model = new LatLngModel(bytes);
        assertEquals("1.5", model.getLatitude());
        assertEquals("-0.25", model.getLongitude());
    }

    @Test
    public void tagInfoFromServerReplySurvivesTheIntentParcel() {
        String reply = "{\"coolerId\":\"C-17\",\"storeName\":\"Corner shop\",\"macAddress\":\"AA:BB:CC:DD:EE:FF\","
                + "\"referenceLatitude\":10.73774,\"referenceLongitude\":106.72958}";
        TagInfoModel sent = new Gson().fromJson(reply, TagInfoModel.class);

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
