package com.zendeto.androidlelibrary;

import android.os.AsyncTask;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

/**
 * AsyncTask that hands each stage on to its callback on the main thread. Subclasses do the work
 * in doInBackground.
 */
public abstract class ITaskRunner<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private final ICallBack<P, Pr, R> callBack;

    public ITaskRunner(ICallBack<P, Pr, R> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.taskStart();
    }

    @Override
    protected void onProgressUpdate(Pr... values) {
        callBack.taskProgress(values);
    }

    @Override
    protected void onPostExecute(R result) {
        callBack.taskCompleted(result);
    }
}
