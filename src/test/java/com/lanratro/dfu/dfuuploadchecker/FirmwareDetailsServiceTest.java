/*
 * Runs one firmware check against the Cloud rule's server with a logged-in user. The static
 * starter only records a FirmwareDetailsService intent, so the test hands that intent to
 * onHandleIntent itself on the test thread. The answer is checked in the database's latest
 * firmware id. The test then waits for the download flag in Utils to clear before checking the
 * stored file name, the file's tail and the server's call log.
 */
package com.lanratro.dfu.dfuuploadchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanratro.common.Utils;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The firmware check of a cooler (type 1) on firmware 1.0 asks the cloud server stand-in, records
 * the newer firmware it answers in firmware_details and downloads the file it names.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDetailsServiceTest {
    /**
     * Supplies the server and its call log; logIn runs before each test so the check is made as a
     * logged-in user.
     */
    @Rule
    public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Before
    public void logIn() throws Exception {
        cloud.logIn();
    }

    @Test
    public void storesTheServersAnswerAndDownloadsTheFileItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirmwareDetailsService.startFirmwareDetailsService(app, 1.0f, 1);
        Intent intent = shadowOf(app).getNextStartedService();
        // Building the service and calling onHandleIntent runs the check synchronously, so its
        // results can be asserted right after.
        Robolectric.buildService(FirmwareDetailsService.class, intent).create().get().onHandleIntent(intent);

        // A delta of 0 demands exactly 1.2f.
        assertEquals(1.2f, LanratroApplication.get().getDbhelper().getLatestFirmwareId("EMD-CD0111"), 0);
        // Polls at most 250 times with 20 ms sleeps, about 5 s in all, and idles the main looper
        // each round so download callbacks can finish and clear the flag; the loop ends early once
        // the flag is false.
        for (int i = 0; i < 250 && Utils.getDownloadingStatus(app); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Version 1.2 appears as 1.20 in the file name the server gave.
        assertEquals("EMD-CD0111.1.20.hex", Utils.getFirmWareFileNameFromPref(app, "EMD-CD0111"));
        File file = new File(app.getExternalFilesDir(null) + "/LanratroSmartCooler", "EMD-CD0111.1.20.hex");
        // Only the tail is compared, so anything written before it does not matter.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).endsWith(":00000001FF\r\n"));
        assertTrue(cloud.server.calls().contains("GET /Firmware/EMD-CD0111.1.20.hex"));
    }
}
