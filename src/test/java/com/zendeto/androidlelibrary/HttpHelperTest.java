/*
 * Runs a loopback HTTP server for each test and checks the two request helpers against it. The
 * handler answers 200 on the path /ok and 500 on any other path. Its body is the request form, a
 * bar, then the Authorization header, or the text null when that header is absent. So one response
 * shows both what was sent and how the helper treats the status.
 */
package com.zendeto.androidlelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import galvoRix.HarborCredentials;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Replies on loopback: the blocking helper hands back any status without an exception, the task
 * helper throws on anything but 200. The server echoes the form and the Authorization header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // String.valueOf turns a missing header into the text null, which the task test relies
            // on.
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (form + "|" + auth).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A zero delay stops the server at once, so each test's server is gone before the next one
        // starts.
        server.stop(0);
    }

    @Test
    public void blockingPostSendsActionAndBasicAuthAndKeepsErrorStatus() {
        HttpTaskSynchronized task = new HttpTaskSynchronized(new HarborCredentials("user", "pass", 1, "token"));
        List<NameValuePair> form = Collections.singletonList(new BasicNameValuePair("limit", "100"));

        HttpModel ok = task.doInBackground(base + "/ok", form, "list");
        assertEquals(200, ok.getStatusCode());
        // The action is appended after the given pairs as an action field, and the credentials
        // arrive as Basic authentication.
        assertEquals("limit=100&action=list|Basic dXNlcjpwYXNz", ok.getResponse());

        HttpModel failed = task.doInBackground(base + "/fail", form, "");
        assertEquals(500, failed.getStatusCode());
        // The blocking helper reports the 500 as a status and stores no exception.
        assertNull(failed.getException());
    }

    @Test
    public void taskPostThrowsOnErrorStatus() throws Exception {
        HttpTask task = new HttpTask(null, null);
        // Posting with no credentials sends no Authorization header, hence null after the bar.
        assertEquals("limit=1|null", HttpHelper.post(base + "/ok",
                Collections.singletonList(new BasicNameValuePair("limit", "1")), "", null, task));
        try {
            HttpHelper.postBinary(base + "/fail", new byte[]{1}, null, task);
            fail();
        } catch (HttpResponseException e) {
            // The exception carries the server's 500.
            assertEquals(500, e.getStatusCode());
        }
    }
}
