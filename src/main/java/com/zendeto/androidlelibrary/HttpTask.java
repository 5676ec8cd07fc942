/*
 * Runs one HTTP request on a background thread through the ITaskRunner base, and hands the actual
 * work to HttpHelper, passing itself so the helper can use this task's settings. Callers configure
 * credentials, timeouts, parameters or an upload file through the setters, then call
 * executeFromThreadPool. If no timeout was set, doInBackground applies a two-minute default first.
 * It then chooses GET, form POST, binary POST or file upload from the arguments and the upload
 * state. Failures are logged, passed to the callback's onException, and the task returns null.
 */
package com.zendeto.androidlelibrary;

import android.os.AsyncTask;
import android.os.Build;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.connectivity.ICallBack;
import com.zendeto.configuration.UrlPrefixUtils;

import galvoRix.HarborCredentials;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpTask extends ITaskRunner<Object, Object, Object> {

    private static final String TAG = "HttpTaskeBest";
    /**
     * Kept so doInBackground can report exceptions to the same callback given to the base class.
     */
    private ICallBack<Object, Object, Object> callBack;

    private HttpParams httpParams = null;
    private String fileName = null;
    private byte[] fileData = null;
    private List<NameValuePair> parameters = null;
    private String url = null;
    private HarborCredentials credentials = null;
    private int requestTimeout = 0;
    /**
     * 2 * 60 * 1000 = 120000 ms, applied only while requestTimeout is still 0.
     */
    private static int defaultConnectionTimeout = 2 * 60 * 1000;

    public HttpTask(HarborCredentials credentials, ICallBack<Object, Object, Object> callBack) {
        super(callBack);
        this.credentials = credentials;
        this.callBack = callBack;
    }

    /**
     * The Basic auth header is added only when both the prefix-stripped username and the password
     * are non-empty. The bdToken header is added only when that token is non-empty. isEncrypted=1
     * is added whenever credentials exist. Any exception is logged and swallowed, so the request
     * can go out with only some of these headers.
     */
    public void setCredentials(AbstractHttpMessage req) {
        try {
            if (credentials != null) {
                String username = UrlPrefixUtils.getUserNameWithoutPrefix(credentials.Username);
                String password = credentials.Password;
                String bdToken = credentials.bdToken;
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    req.addHeader(BasicScheme.authenticate(
                            new UsernamePasswordCredentials(username, password),
                            "US-ASCII",
                            false));
                }
                if (!TextUtils.isEmpty(bdToken)) {
                    req.addHeader("bdToken", bdToken);
                }
                req.addHeader("isEncrypted", "1");

            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Created lazily so that setConnectionTimeout and doInBackground work on the same params
     * instance that is handed to HttpHelper.
     */
    public HttpParams getHttpParams() {
        if (httpParams == null)
            httpParams = new BasicHttpParams();
        return httpParams;
    }

    /**
     * Call this before setConnectionTimeout. A replacement object does not carry timeouts set
     * earlier, and a nonzero requestTimeout stops doInBackground from reapplying the default.
     */
    public void setHttpParams(HttpParams httpParams) {
        this.httpParams = httpParams;
    }

    /**
     * A non-null fileData switches doInBackground to upload mode. That mode posts to the url and
     * parameters fields and ignores the execute arguments.
     */
    public void setUploadFile(String fileName, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
    }

    public HarborCredentials getCredentials() {
        return credentials;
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
     * One millisecond value sets three limits: the connection-manager wait, the connect timeout
     * and the read timeout. Passing 0 leaves requestTimeout at 0, so the default is applied at
     * execution.
     */
    public void setConnectionTimeout(int timeoutConnection) {
        requestTimeout = timeoutConnection;
        ConnManagerParams.setTimeout(getHttpParams(), timeoutConnection);
        // Set the connection timeout
        HttpConnectionParams.setConnectionTimeout(getHttpParams(), timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds
        // which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(getHttpParams(), timeoutConnection);
    }


    /**
     * From Honeycomb on, the shared thread pool lets several tasks run in parallel instead of one
     * after another.
     */
    public void executeFromThreadPool(Object... params) {
        MyBugfender.Log.d(TAG, "executeFromThreadPool: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            execute(params);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {

            if (requestTimeout == 0) {
                setConnectionTimeout(defaultConnectionTimeout);
            }
            if (fileData == null) {
                // params[0] is the URL. A byte[] second argument is posted raw. Any other second
                // argument is a form list or null, and a third argument, if present, is the action.
                if (params.length > 1) {
                    if (params[1] instanceof byte[]) {
                        return HttpHelper.postBinary((String) params[0], (byte[]) params[1], httpParams, this);
                    }
                    // A second argument that is neither byte[] nor a list throws
                    // ClassCastException, which is caught below and reported.
                    return HttpHelper.post((String) params[0], (List<NameValuePair>) params[1], params.length > 2 ? (String) params[2] : null, httpParams, this);
                } else {
                    return HttpHelper.getUrlResponse((String) params[0], httpParams, this);
                }

            } else {
                return HttpHelper.postFile(url, parameters, httpParams, fileName, fileData, this);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // After reporting the exception, control falls through to return null.
            callBack.onException(e);
        }
        return null;
    }

    /**
     * An empty JSONObject prints as "{}", so the emptiness check always passes and the line is
     * always logged. A repeated parameter name keeps only its last value.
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
}
