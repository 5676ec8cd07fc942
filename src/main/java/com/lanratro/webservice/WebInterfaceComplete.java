/*
 * Callbacks a context implements to receive WebAsyncTask failures, update notices and tag info.
 */
package com.lanratro.webservice;

import com.lanratro.model.WebResponseModel;

public interface WebInterfaceComplete {

    void onTaskComplete(WebResponseModel webResponseModel);

    void onAppVersionCheck();

    void onCloudInfo(WebResponseModel webRespModel);
}
