/*
 * Fetches tag information from a web endpoint off the main thread and hands the parsed result to a
 * listener. doInBackground runs a blocking HTTP call built from the request model's URL, tag id
 * and token. onPostExecute then parses a successful response on the UI thread and passes it to
 * onCloudInfo, or passes null when the call did not succeed.
 */
package com.lanratro.common;

import android.os.AsyncTask;

import com.lanratro.listener.TagModelInfoInterface;
import com.lanratro.model.WebRequestModel;
import com.lanratro.model.WebResponseModel;
import com.lanratro.webservice.WebResponseParser;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.HttpTaskSynchronized;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CloudAsynctask extends AsyncTask<Void, Void, HttpModel> {
    private TagModelInfoInterface tagModelInfoInterface;
    private WebRequestModel webRequestModel;

    public CloudAsynctask(TagModelInfoInterface tagModelInfoInterface, WebRequestModel webRequestModel) {
        this.tagModelInfoInterface = tagModelInfoInterface;
        this.webRequestModel = webRequestModel;
    }

    @Override
    protected HttpModel doInBackground(Void... voids) {
        return getTagResponse();
    }

    @Override
    protected void onPostExecute(HttpModel httpModel) {
        super.onPostExecute(httpModel);
        // Only HTTP 200 is parsed; a null result or any other status reaches the listener as null.
        WebResponseModel webResponseModel = null;
        if (httpModel != null && httpModel.getStatusCode() == Utils.WEB_RESPONSE_SUCCESS) {
            webResponseModel = new WebResponseParser(null).ParseWebResponse(null, httpModel != null ? httpModel.getResponse() : "", webRequestModel.getWebRequestType(), httpModel.getStatusCode());
        }
        // The listener is called once per execution, whether or not parsing happened.
        tagModelInfoInterface.onCloudInfo(webResponseModel);

    }

    /**
     * Sends the tag id under the key MacAddress and the token as bdToken, with a one-minute
     * connection timeout (1 × 60 × 1000 ms). The call blocks, so it must stay on the background
     * thread.
     */
    private HttpModel getTagResponse() {
        HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
        httpTaskSynchronized.setConnectionTimeout(1 * 60 * 1000);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("MacAddress", webRequestModel.getTagId()));
        nameValuePairs.add(new BasicNameValuePair("bdToken", webRequestModel.getBdToken()));
        return httpTaskSynchronized.doInBackground(webRequestModel.getUrl(), nameValuePairs, "");
    }
}
