/*
 * Every public request method takes the same path. It builds the request with binaryRequest,
 * formRequest, fileRequest or a plain HttpGet, then lets the task add its credentials. It then
 * runs the request through execute, passes the response through checked, and reads the entity.
 * execute opens a new DefaultHttpClient for each call and shuts its connection manager down before
 * returning, which is why the body is buffered first.
 */
package com.zendeto.androidlelibrary;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Requests for HttpTask. A reply other than 200 throws, so the task reports it through onException;
 * otherwise the body is returned, as bytes for a binary post and as text for the others. The
 * request builders are shared with HttpHelperSynchronized and HttpHelperAsync.
 */
public class HttpHelper {

    /** Form field that carries the third argument of post when it is not empty. */
    public static final String ACTION = "action";

    public static Object postBinary(String url, byte[] body, HttpParams params, HttpTask task) throws IOException {
        HttpPost request = binaryRequest(url, body);
        task.setCredentials(request);
        // Reads the buffered body as raw bytes, returned as Object like the text results of the
        // other methods.
        return EntityUtils.toByteArray(checked(execute(request, params)));
    }

    public static Object post(String url, List<NameValuePair> list, String action, HttpParams params, HttpTask task) throws IOException {
        HttpPost request = formRequest(url, list, action);
        task.setCredentials(request);
        return EntityUtils.toString(checked(execute(request, params)), "UTF-8");
    }

    public static Object getUrlResponse(String url, HttpParams params, HttpTask task) throws IOException {
        HttpGet request = new HttpGet(url);
        task.setCredentials(request);
        return EntityUtils.toString(checked(execute(request, params)), "UTF-8");
    }

    public static Object postFile(String url, List<NameValuePair> list, HttpParams params, String fileName, byte[] data, HttpTask task) throws IOException {
        // The bytes go in a multipart part named "file", with fileName as its file name.
        HttpPost request = fileRequest(url, list, "file",
                new ByteArrayBody(data, fileName));
        task.setCredentials(request);
        return EntityUtils.toString(checked(execute(request, params)), "UTF-8");
    }

    public static HttpPost binaryRequest(String url, byte[] body) {
        HttpPost request = new HttpPost(url);
        // The body is sent alone, typed application/octet-stream.
        request.setEntity(new ByteArrayEntity(body, ContentType.APPLICATION_OCTET_STREAM));
        return request;
    }

    public static HttpPost formRequest(String url, List<NameValuePair> list, String action) throws IOException {
        // Copies the caller's list, so adding the action field leaves it unchanged; a null list
        // gives a form with only the action field, or with no fields.
        List<NameValuePair> fields = new ArrayList<>();
        if (list != null)
            fields.addAll(list);
        // A null or empty action adds no field.
        if (!TextUtils.isEmpty(action))
            fields.add(new BasicNameValuePair(ACTION, action));
        HttpPost request = new HttpPost(url);
        // UTF-8 URL encoding; the encoding name is why this method declares IOException.
        request.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
        return request;
    }

    public static HttpPost fileRequest(String url, List<NameValuePair> list, String fileKey, ContentBody file) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Each pair becomes a UTF-8 plain-text part; a null list sends the file part alone.
        if (list != null)
            for (NameValuePair pair : list)
                builder.addTextBody(pair.getName(), pair.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
        builder.addPart(fileKey, file);
        HttpPost request = new HttpPost(url);
        request.setEntity(builder.build());
        return request;
    }

    public static HttpResponse execute(HttpUriRequest request, HttpParams params) throws IOException {
        // Each call builds its own client from the caller's params.
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null)
                response.setEntity(new BufferedHttpEntity(entity));
            return response;
        } finally {
            // Runs on success and on exception, so no client stays open.
            client.getConnectionManager().shutdown();
        }
    }

    /** Status and body as text; an empty body gives "". */
    public static HttpModel toModel(HttpResponse response) throws IOException {
        HttpModel model = new HttpModel();
        model.setStatusCode(response.getStatusLine().getStatusCode());
        HttpEntity entity = response.getEntity();
        model.setResponse(entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
        return model;
    }

    private static HttpEntity checked(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        // Any status other than exactly 200, such as 201 or 404, throws HttpResponseException
        // carrying the status and the body text.
        if (status != 200) {
            throw new HttpResponseException(status, entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
        }
        // A 200 with no body yields an empty entity, so callers read "" or zero bytes instead of
        // failing on null.
        return entity == null ? new ByteArrayEntity(new byte[0]) : entity;
    }
}
