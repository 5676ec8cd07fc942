/*
 * Turns the generic task callback into onSuccess and onFailure calls for an HttpModel result.
 * taskStart clears any stored exception, onException records one, and taskCompleted reads it once
 * the request ends. An exception or a failed cast of the result to HttpModel goes to onFailure.
 * When no exception was recorded, the status code of the response decides between success and
 * failure.
 */
package com.zendeto.androidlelibrary.server;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.connectivity.ICallBack;

public abstract class HttpModelDeviceDataUploadTask implements ICallBack<Object, Object, Object> {

	private static final String TAG = HttpModelDeviceDataUploadTask.class.getName();
	/**
	 * Shared between onException and taskCompleted, so an error raised during the request decides
	 * the outcome even if a result arrives; taskStart resets it for each run.
	 */
	private Exception ex = null;
	private Context context;

	public HttpModelDeviceDataUploadTask(Context context) {
		this.context = context;
	}
	@Override
	public void taskStart(){
		ex = null;
	}


	@Override
	public void taskProgress(Object... values) {


	}

	@Override
	public void taskCompleted(Object result) {
		HttpModel response = null;
		try {
			response = (HttpModel) result;
			if(ex != null ){
				if(response != null){
					response.setException(ex);
				}
				MyBugfender.Log.e(TAG, ex);
				this.onFailure(response);
				return;
			}
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
			this.onFailure(response);
			return;
		}
		// Status 0 reaches onFailure unchanged, while any other non-200 code, e.g. 404, gets an
		// exception whose message is the response body. A null response with no recorded exception
		// falls through to onSuccess.
		if (response != null && response.getStatusCode() != 200) {
			if(response.getStatusCode() != 0){
				Exception e = new Exception(response.getResponse());
				response.setException(e);
				this.onFailure(response);
			}
			else{
				this.onFailure(response);
			}
		} else {
			this.onSuccess(response);
		}
	}
	@Override
	public void onException(Exception ex) {
		this.ex = ex;
		if (ex != null) {
			ex.printStackTrace();
		}
	}
	 protected abstract void onSuccess(HttpModel model);
	 protected abstract void onFailure(HttpModel model);
	 @Override
	public Context getContext() {
		 return context;
	 }

}
