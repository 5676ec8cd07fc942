/*
 * A blocking counterpart of the asynchronous task. It uses the same setters, default timeout and
 * argument dispatch, but calls HttpHelperSynchronized on the caller's thread and returns its
 * HttpModel. Errors are stored in the returned model instead of going to a callback. Compared with
 * the asynchronous class, it sends the username unmodified, adds no token or encryption headers,
 * and sets no connection-manager timeout.
 */
package com.zendeto.androidlelibrary;

import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import galvoRix.HarborCredentials;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Synchronous HTTP task whose doInBackground runs the request on the calling thread
 * and returns the result as an HttpModel.
 */
public class HttpTaskSynchronized
{
    private static final String TAG = HttpTaskSynchronized.class.getName();

    private HttpParams httpParams = null;
    private String fileName = null;
    private byte[] fileData = null;
    private List<NameValuePair> parameters = null;
    private String url = null;
    private HarborCredentials credentials = null;
    private int requestTimeout = 0;
    /**
     * 120000 ms, used when no timeout was set before doInBackground.
     */
    private static int defaultConnectionTimeout = 2 * 60 * 1000;
    public HttpTaskSynchronized(HarborCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * A Basic auth header is added only when both username and password are non-null and
     * non-empty. Otherwise the request is left unchanged.
     */
    public void setCredentials(AbstractHttpMessage req) {
        if (credentials != null) {
            String username = credentials.Username;
            String password = credentials.Password;
            if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                req.addHeader(BasicScheme.authenticate(
                        new UsernamePasswordCredentials(username, password),
                        "US-ASCII",
                        false));
            }
        }
    }

    /**
     * Created lazily so the timeouts and the helper call share one instance.
     */
    public HttpParams getHttpParams() {
        if (httpParams == null)
            httpParams = new BasicHttpParams();
        return httpParams;
    }

    public void setHttpParams(HttpParams httpParams) {
        this.httpParams = httpParams;
    }

    /**
     * A non-null fileData makes doInBackground upload to url with parameters and ignore its own
     * arguments.
     */
    public void setUploadFile(String fileName, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
    }
    public void setParameters(List<NameValuePair> parameters) {
        this.parameters = parameters;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getConnectionTimeout() {
        return requestTimeout;
    }

    /**
     * requestTimeout is updated before the params calls, so it still counts as set even if they
     * throw. That exception is only printed.
     */
    public void setConnectionTimeout(int timeoutConnection) {
        try {
            requestTimeout = timeoutConnection;
            // Set the connection timeout
            HttpConnectionParams.setConnectionTimeout(getHttpParams(), timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) in milliseconds
            // which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(getHttpParams(), timeoutConnection);
        }catch (Exception e){ e.printStackTrace();}
    }


    /**
     * Always logs, because an empty object prints as "{}".
     */
    private void printNameValuePair(List<NameValuePair> paramerters) {
        try
        {
            JSONObject jsonObject = new JSONObject();
            if (paramerters != null) {
                for (NameValuePair n : paramerters) {
                    jsonObject.put(n.getName(), n.getValue());
                }
            }
            if (!TextUtils.isEmpty(jsonObject.toString()))
                MyBugfender.Log.d(TAG, "Request Parameters : " + jsonObject.toString());
        }catch (Exception ex){
            MyBugfender.Log.e(TAG, ex);
        }
    }


    /**
     * Blocks until the helper returns, and passes the helper's model through unchanged. On an
     * exception, the result is a fresh model carrying only that exception, so callers should check
     * for one before reading other fields.
     */
    public HttpModel doInBackground(Object... params)
    {
        HttpModel model = new HttpModel();
        try {
            if (requestTimeout == 0) {
                setConnectionTimeout(defaultConnectionTimeout);
            }

            if(fileData == null)
            {
                if(params.length > 1) {
                    if (params[1] instanceof byte[]) {
                        return HttpHelperSynchronized.postBinary((String) params[0], (byte[]) params[1], httpParams, this);
                    }

                    // Logs the form fields before posting. A second argument that is not a list
                    // throws ClassCastException here, and that exception is captured into the
                    // model below.
                    printNameValuePair((List<NameValuePair>)params[1]);
                    return HttpHelperSynchronized.post((String) params[0], (List<NameValuePair>) params[1], params.length > 2 ? (String)params[2] : null, httpParams, this);
                }
                else {
                    return HttpHelperSynchronized.getUrlResponse((String) params[0], httpParams, this);
                }

            }
            else
            {
                return HttpHelperSynchronized.postFile(url, parameters, httpParams, fileName, fileData , this);
            }
        }catch (Exception e) {
            // The exception travels back to the caller inside the model instead of being thrown.
            model.setException(e);
            MyBugfender.Log.e(TAG,e);
        }
        return model;
    }
}
