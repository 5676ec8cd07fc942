/*
 * Builds the form fields for login or tag-info requests straight from a request model, without
 * encryption.
 */
package com.lanratro.webservice;

import com.lanratro.common.Utils;
import com.lanratro.model.WebRequestModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebServiceRequest {

    private static final String TAG = "WebServiceRequest";

    /**
     * Any request type other than the two cases returns an empty list. In the tag-info case, the
     * tag id is sent under the name MacAddress, and the token is sent as plain text.
     */
    public List<NameValuePair> getWebServiceJsonRequest(WebRequestModel model) {
        List<NameValuePair> nv = new ArrayList<>();
        switch (model.getWebRequestType()) {
            case Utils.WEB_REQUEST_LOGIN://for login
                nv.add(new BasicNameValuePair("bdId", model.getBdId()));
                nv.add(new BasicNameValuePair("password", model.getPassword()));
                nv.add(new BasicNameValuePair("gwMAC", model.getGateWayMac()));
                nv.add(new BasicNameValuePair("gwRegFlag", model.getGateWayRegFlag()));
                break;
            case Utils.WEB_REQUEST_GET_TAGINFO://for cloud info
                nv.add(new BasicNameValuePair("MacAddress", model.getTagId()));
                nv.add(new BasicNameValuePair("bdToken", model.getBdToken()));
                break;
        }
        return nv;
    }
}
