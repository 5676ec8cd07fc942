/*
 * Turns the ICallBack lifecycle into two outcomes, onSuccess with the raw byte result and
 * onFailure with an exception. onException only records the exception; the choice is made when
 * taskCompleted runs, so an exception must be reported before completion to count. The recorded
 * exception is never cleared, so reusing one instance after a failure reports failure again.
 */
package com.zendeto.androidlelibrary;

import android.content.Context;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

public abstract class DeviceDataBinaryUploadTask implements ICallBack<Object, Object, Object> {

    /**
     * Set by onException and read by taskCompleted to pick the outcome.
     */
    private Exception exception;
    private Context context;

    public DeviceDataBinaryUploadTask(Context context) {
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
        if (exception != null) {
            this.onFailure(exception);
        } else {
            // The result is cast to byte[]; any other type throws ClassCastException, while null
            // is passed on as null.
            this.onSuccess((byte[]) result);
        }
    }

    @Override
    public void onException(Exception ex) {
        exception = ex;
    }

    @Override
    public void taskProgress(Object... values) {

    }

    protected abstract void onSuccess(final byte[] cliqrResponse);

    protected abstract void onFailure(final Exception exception);
}
