package com.zendeto.androidlelibrary.connectivity;

import android.content.Context;

/**
 * Receives the stages of an ITaskRunner: start, progress, the result, and an exception the task
 * reports before it completes.
 */
public interface ICallBack<P, Pr, R> {

    void taskStart();

    void taskProgress(Pr... values);

    void taskCompleted(R result);

    void onException(Exception ex);

    Context getContext();
}
