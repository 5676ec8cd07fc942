package com.zendeto.androidlelibrary;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Client for the firmware downloads. HTTPS goes through the platform's normal certificate checks.
 */
public class GetHTTPSClient {

    public DefaultHttpClient getDefaultHttpClient(HttpParams params) {
        return new DefaultHttpClient(params);
    }
}
