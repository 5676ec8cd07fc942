/*
 * Converts a raw response body into a WebResponseModel according to the numeric request type.
 */
package com.lanratro.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanratro.model.TagInfoModel;
import com.lanratro.model.WebResponseModel;

@SuppressLint("SimpleDateFormat")
public class WebResponseParser {

	private static final String TAG = "WebResponseParser";
	Context context;

	public WebResponseParser() {
	}

	public WebResponseParser(Context context) {
		this.context = context;
	}

	/**
	 * Type 1 stores the raw body as the login token together with the status code. Type 2 parses
	 * the body with Gson into TagInfoModel and marks it OK; an empty body or a parse error leaves
	 * status, code and tag info unset. Any other type returns a model carrying only the request
	 * type. The context argument is not the field set by the constructor.
	 */
	public WebResponseModel ParseWebResponse(Context context, String responseBody, int requestType, int StatusCode) {
		WebResponseModel webResponseModel = new WebResponseModel();
		webResponseModel.setWebRequestType(requestType);
		switch (requestType) {
		case 1:
			webResponseModel.setStatusCode(StatusCode);
			webResponseModel.setLoginToken(responseBody);
			break;
		case 2:
			try {
				if (!TextUtils.isEmpty(responseBody)) {
					TagInfoModel tagInfoModel = new Gson().fromJson(responseBody, TagInfoModel.class);
					webResponseModel.setStatus("OK");
					webResponseModel.setStatusCode(StatusCode);
					webResponseModel.setTagInfo(tagInfoModel);
				} else {
					MyBugfender.Log.d(TAG, "Tag Model Info in blank.");
				}
			} catch (Exception e) {
				MyBugfender.Log.e(TAG, e);
			}
			break;
		}
		return webResponseModel;
	}
}
