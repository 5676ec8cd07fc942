package com.zendeto.androidlelibrary.server;

import android.os.AsyncTask;
import android.os.Build;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.ITaskRunner;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.connectivity.ICallBack;

import galvoRix.HarborCredentials;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs one HTTP request in the background, chosen by its params. With a file set, params[0] is the
 * URL and params[1] the form fields. Otherwise a single param is a GET, a byte[] second param is a
 * binary POST, and anything else is a form POST with params[2] passed as a string.
 */
public final class HttpTaskAsync extends ITaskRunner<Object, Object, Object> {

	private HttpParams params = null;
	private String fileKey = null;
	private String filePath = null;
	private HarborCredentials credentials = null;
	private int requestTimeout = 0;
	/**
	 * Used when no timeout was set before the task runs: 120000 ms is two minutes.
	 */
	private static int defaultConnectionTimeout = 120000; // milliseconds
	private ICallBack<Object, Object, Object> callBack;

	private final static String TAG = HttpTaskAsync.class.getName();

	/**
	 * The constructor of HttpTaskAsync
	 *
	 * @param credentials
	 *            If the server has no authentication, null can be passed.
	 *            No authorization header is added then.
	 * @param callBack
	 */
	public HttpTaskAsync(HarborCredentials credentials, ICallBack<Object, Object, Object> callBack) {
		super(callBack);
		this.credentials = credentials;
		this.callBack = callBack;
	}

	/**
	 * Set the server's basic authentication login to the HTTP request's header.
	 *
	 * @param httpRequest
	 *            The request to be posted to the server.
	 */
	public void setCredentials(AbstractHttpMessage httpRequest) {
		if(this.credentials != null){
			String userName = this.credentials.Username;
			String password = this.credentials.Password;
			//assign authorization only we DO have username and password.
			if(userName != null && !userName.isEmpty() && password != null && !password.isEmpty())
			{
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
				// Builds a Basic Authorization header, encoding the login as US-ASCII. false asks
				// for a server header, not a proxy one.
				Header header = BasicScheme.authenticate(credentials, "US-ASCII", false);
				httpRequest.addHeader(header);
			}
		}
	}

	public HttpParams getHttpParams(){
		// Created lazily so that timeouts set before execution go into the same params the request
		// uses.
		if (this.params == null) {
			this.params = new BasicHttpParams();
		}
		return this.params;
	}

	public void setHttpParams(HttpParams httpParams){
		this.params = httpParams;
	}

	/**
	 * Set the file to be upload.
	 *
	 * @param postFileKey
	 *            The file's key in the HTTP post request
	 * @param fullPathFilename
	 *            The file's full path with filename and extension
	 */
	public void setUploadFile(String postFileKey, String fullPathFilename) {
		this.fileKey = postFileKey;
		this.filePath = fullPathFilename;
	}
	/**
	 * @return The timeout handled in this task
	 */
	public int getConnectionTimeout(){
		return requestTimeout;
	}
	/**
	 * Set connectiontimeout and the sockettimeout of the HttpPost request. This
	 * is used to terminate the process even if there's no connection to the
	 * server.
	 *
	 * @param milliseconds
	 *            The maximum amount of time to terminate the process.
	 */
	public void setConnectionTimeout(int milliseconds) {
		requestTimeout = milliseconds;
		// The same value is the connect and the read timeout, so each step may take this long.
		HttpConnectionParams.setConnectionTimeout(this.getHttpParams(), milliseconds);
		HttpConnectionParams.setSoTimeout(this.getHttpParams(), milliseconds);
	}
	public void executeFromThreadPool(Object... params) {
		// From API 11, execute() runs tasks one after another on a shared serial executor. The
		// thread pool lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // HONEYCOMB=11
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 0 means no timeout was set; a timeout set by the caller is kept.
			if (requestTimeout == 0) {
				setConnectionTimeout(defaultConnectionTimeout);
			}

			if (filePath == null) {
				if (params.length > 1) {
					if (params[1] instanceof byte[]) {
						MyBugfender.Log.d(TAG, "Request URI : " + (String) params[0]);
						MyBugfender.Log.d(TAG, "Request Byte Parameters : " + Utils.bytesToHex((byte []) params[1]));
						return HttpHelperAsync.postBinary((String) params[0],
								(byte []) params[1],
								this.params,
								this);

					}else {
						MyBugfender.Log.d(TAG, "Request URI : " + (String) params[0]);
						return HttpHelperAsync.post((String) params[0],
								params[1] != null ? ((List<NameValuePair>) params[1]) : null,
								((String) params[2]), this.params,
								this);
					}
				} else {
					MyBugfender.Log.d(TAG, "Request URI : " + (String) params[0]);
					return HttpHelperAsync.getUrlResponse((String) params[0],
							this.params, this);
				}
			} else {
				MyBugfender.Log.d(TAG, "Request URI : " + (String) params[0]);
				return HttpHelperAsync.postFile((String) params[0],
						params[1] != null ? ((List<NameValuePair>) params[1]) : null,
						this.params,
						fileKey,
						filePath,
						this);
			}
		} catch (Exception ex) {
			// Hands the error to the callback before returning null, so a callback that records it
			// can report a failure when the null result arrives.
			callBack.onException(ex);
			MyBugfender.Log.e(TAG, ex);
			return null;
		}
	}

}
