package com.lanratro.dfu.dfuuploadchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanratro.common.Utils;
import com.lanratro.main.LanratroApplication;
import com.zendeto.configuration.SPreferences;

import cloudserver.CloudServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
    private CloudServer server;

    @Before
    public void logIn() throws Exception {
        server = new CloudServer(0);
        String base = server.infoServerUrl().replace(CloudServer.INFO_SERVER_PATH, "/");
        HttpURLConnection login = (HttpURLConnection) new URL(base + "Controllers/mobilev2/bd/login2").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("bdId=demo%40lanratro.test&password=Demo%232024".getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("bdToken");
        Application app = RuntimeEnvironment.getApplication();
        SPreferences preferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        preferences.setInfoServerResponse(app, "{\"success\":true,\"server\":[{\"Id\":1,\"Name\":\"Test\",\"Url\":\"" + base + "\"}]}");
        preferences.setPrefix_Index(app, 1);
        preferences.setUserName(app, "demo@lanratro.test");
        preferences.setBdToken(app, token);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void storesTheServersAnswerAndDownloadsTheFileItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirmwareDetailsService.startFirmwareDetailsService(app, 1.0f, 1);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FirmwareDetailsService.class, intent).create().get().onHandleIntent(intent);

        assertEquals(1.2f, LanratroApplication.get().getDbhelper().getLatestFirmwareId("EMD-CD0111"), 0);
        for (int i = 0; i < 250 && Utils.getDownloadingStatus(app); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("EMD-CD0111.1.20.hex", Utils.getFirmWareFileNameFromPref(app, "EMD-CD0111"));
        File file = new File(app.getExternalFilesDir(null) + "/LanratroSmartCooler", "EMD-CD0111.1.20.hex");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).endsWith(":00000001FF\r\n"));
        assertTrue(server.calls().contains("GET /Firmware/EMD-CD0111.1.20.hex"));
    }
}
