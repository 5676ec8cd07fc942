package com.lanratro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher activity, its 3 s splash, then the login screen. Prints the screen reached. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0);
        System.setProperty("lanratro.infoServerUrl", server.infoServerUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("lanratro.infoServerUrl");
        server.stop();
    }

    @Test
    public void launcherReachesTheLoginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);
        assertNotNull(LanratroApplication.get().getDbhelper());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        for (int waited = 0; next == null && waited < 100; waited++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing within 5 s", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.loginscreen_rel_login));
        StringBuilder screen = new StringBuilder("Screen reached: " + login.getClass().getSimpleName() + "\n");
        describe(login.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
