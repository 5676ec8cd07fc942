/*
 * Turns the ICallBack lifecycle into two outcomes, onSuccess with the result parsed as a JSON
 * object and onFailure with an exception. onException only records the exception, and
 * taskCompleted later decides, so an exception reported before completion wins over any result. A
 * response that is not valid JSON also ends in onFailure. The recorded exception is never cleared
 * between uses.
 */
package com.zendeto.androidlelibrary;

import android.content.Context;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

import org.json.JSONObject;

public abstract class DeviceDataUploadTask implements ICallBack<Object, Object, Object> {

    private Exception exception;
    private Context context;

    public DeviceDataUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void taskStart() {

    }

    @Override
    public void taskCompleted(Object result) {
        // The cast happens before the exception check, so a non-String result throws here even
        // when a failure was recorded.
        String dataString = (String) result;
        if (exception != null) {
            this.onFailure(exception);
        } else {
            try {
                // Parse errors are caught below and sent to onFailure, so onSuccess only receives
                // a parsed object.
                JSONObject mainObj = new JSONObject(dataString);
                this.onSuccess(mainObj);
            } catch (Exception ex) {
                this.onFailure(ex);
            }
        }
    }

    @Override
    public void onException(Exception ex) {
        exception = ex;
    }

    @Override
    public void taskProgress(Object... values) {

    }

    protected abstract void onSuccess(final JSONObject cliqrResponse);

    protected abstract void onFailure(final Exception exception);
}
