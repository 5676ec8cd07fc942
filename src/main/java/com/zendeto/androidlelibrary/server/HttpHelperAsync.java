/*
 * Sends one HTTP request per call on behalf of an HttpTaskAsync and returns the reply as an
 * HttpModel. Each method builds its request through HttpHelper, lets the task attach its
 * credentials, executes the request with the given params, and converts the response. Any
 * IOException goes to the caller unhandled.
 */
package com.zendeto.androidlelibrary.server;

import com.zendeto.androidlelibrary.HttpHelper;
import com.zendeto.androidlelibrary.HttpModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.HttpParams;

/**
 * Requests for HttpTaskAsync. Every reply comes back as an HttpModel with its status; a failed
 * request throws, and the task hands that exception to its callback.
 */
public class HttpHelperAsync {

    public static HttpModel postBinary(String url, byte[] body, HttpParams params, HttpTaskAsync task) throws IOException {
        HttpPost request = HttpHelper.binaryRequest(url, body);
        // Credentials go on before execute, because once the request is sent they can no longer
        // reach the server; the other three methods keep the same order.
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }

    public static HttpModel post(String url, List<NameValuePair> list, String action, HttpParams params, HttpTaskAsync task) throws IOException {
        HttpPost request = HttpHelper.formRequest(url, list, action);
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }

    public static HttpModel getUrlResponse(String url, HttpParams params, HttpTaskAsync task) throws IOException {
        HttpGet request = new HttpGet(url);
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }

    public static HttpModel postFile(String url, List<NameValuePair> list, HttpParams params, String fileKey, String filePath, HttpTaskAsync task) throws IOException {
        // The path is wrapped in a FileBody here and sent as the part named fileKey, alongside the
        // form pairs in list.
        HttpPost request = HttpHelper.fileRequest(url, list, fileKey, new FileBody(new File(filePath)));
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }
}
