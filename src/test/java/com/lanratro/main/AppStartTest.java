/*
 * Follows the app from its launcher entry. The package's launcher query must resolve to
 * SplashActivity, the application must have built its database helper, and the splash must start
 * LoginActivity within 5 s. The login screen is then built, and every non-empty TextView on it is
 * printed with its class name.
 */
package com.lanratro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher activity, its 3 s splash, then the login screen. Prints the screen reached. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The rule stays active during start-up, so any request the start-up screens make has a server
     * to answer it.
     */
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void launcherReachesTheLoginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is checked.
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);
        assertNotNull(LanratroApplication.get().getDbhelper());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        // Up to 100 rounds of a 50 ms real-time sleep and a main-looper idle, about 5 s in all; it
        // stops at the first started activity.
        for (int waited = 0; next == null && waited < 100; waited++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing within 5 s", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Built with the intent the splash sent, so it gets the same extras.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.loginscreen_rel_login));
        StringBuilder screen = new StringBuilder("Screen reached: " + login.getClass().getSimpleName() + "\n");
        // Empty TextViews are skipped; each one with text is printed as its class name in
        // brackets, followed by its text.
        for (TextView shown : TestSupport.textViews(login.getWindow().getDecorView())) {
            if (shown.getText().length() > 0)
                screen.append("  [").append(shown.getClass().getSimpleName()).append("] ").append(shown.getText()).append('\n');
        }
        System.out.println(screen);
    }
}
