package com.zendeto.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPreferencesTest {

    @Test
    public void valuesSurviveANewInstanceAndLogoutForgetsTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        SPreferences preferences = new SPreferences(context, "com.lanratro.main", "prefs");
        assertEquals(2, preferences.getServiceFrequency(context).intValue());
        assertEquals("", preferences.getBdToken(context));

        preferences.setUserName(context, "user");
        preferences.setPassword(context, "secret");
        preferences.setBdToken(context, "token");
        preferences.setPrefix_Index(context, 3);
        preferences.setUserId(context, 42);
        preferences.setServiceFrequency(context, 5);
        preferences.setIsLogout(context, false);

        SPreferences reopened = new SPreferences(context, "com.lanratro.main", "prefs");
        assertEquals("user", reopened.getUserName(context));
        assertEquals(3, reopened.getPrefix_Index(context));
        assertEquals(42, reopened.getUserId(context).intValue());
        assertEquals(5, reopened.getServiceFrequency(context).intValue());
        assertEquals("token", reopened.getAll().get("bdToken"));

        reopened.logoutUser(context);
        assertEquals("", preferences.getBdToken(context));
        assertEquals("", preferences.getPassword(context));
        assertTrue(preferences.getIsLogout(context));
        assertFalse(preferences.getUserName(context).isEmpty());
    }
}
