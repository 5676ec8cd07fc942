/*
 * Reuses HttpHelper's request builders and execute, so each request is built, given credentials by
 * the task, sent on a new client and buffered in the same way. The response then goes through
 * HttpHelper.toModel instead of the status check. A 404 or 500 therefore returns a model holding
 * that status and its body rather than throwing.
 */
package com.zendeto.androidlelibrary;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.params.HttpParams;

/**
 * Blocking requests for HttpTaskSynchronized. Every reply, whatever its status, comes back as an
 * HttpModel; a failed request throws, and the task stores that exception in its model.
 */
public class HttpHelperSynchronized {

    public static HttpModel postBinary(String url, byte[] body, HttpParams params, HttpTaskSynchronized task) throws IOException {
        HttpPost request = HttpHelper.binaryRequest(url, body);
        // Credentials are set after the request is built and before execute, the same order as in
        // every method here.
        task.setCredentials(request);
        // Even a binary post comes back as UTF-8 text, because toModel reads every body as a
        // string.
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }

    public static HttpModel post(String url, List<NameValuePair> list, String action, HttpParams params, HttpTaskSynchronized task) throws IOException {
        HttpPost request = HttpHelper.formRequest(url, list, action);
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }

    public static HttpModel getUrlResponse(String url, HttpParams params, HttpTaskSynchronized task) throws IOException {
        HttpGet request = new HttpGet(url);
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }

    public static HttpModel postFile(String url, List<NameValuePair> list, HttpParams params, String fileName, byte[] data, HttpTaskSynchronized task) throws IOException {
        // The bytes go in the multipart part named "file", the same as in HttpHelper.postFile.
        HttpPost request = HttpHelper.fileRequest(url, list, "file", new ByteArrayBody(data, fileName));
        task.setCredentials(request);
        return HttpHelper.toModel(HttpHelper.execute(request, params));
    }
}
