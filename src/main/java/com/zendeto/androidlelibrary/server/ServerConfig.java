/*
 * Delivers the list of selectable servers to a callback. fetchServerList requests the list over
 * HTTP when the network is available, caches the raw body in preferences on a parsed success and
 * hands over the list. A failed request, a parse problem or a missing network falls back to
 * getOfflineList, which reads the cached body or else a bundled asset file. Every non-empty list
 * built here starts with a "Select Server" placeholder with id 0.
 */
package com.zendeto.androidlelibrary.server;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.configuration.SPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServerConfig {

	private static final String BASE_SERVER_URL = "https://portal.device-cloud.example/controllers/mobileV2/info/server";
	private static final String SERVER_LIST_FILE = "serverlist.json";

	public static final synchronized void fetchServerList(final Context context, final ServerListCallBack serverListCallBack,
			final SPreferences sPreferences) {
		try {

			// Null credentials mean HttpTaskAsync adds no authorization header; the anonymous task
			// routes results to the two methods below.
			HttpTaskAsync httpTaskAsync = new HttpTaskAsync(null, new HttpModelDeviceDataUploadTask(context) {
				@Override
				protected void onSuccess(HttpModel model) {
					try {
						// A null callback, context or model, or an empty body, skips to the
						// offline fallback at the end of this method.
						if (serverListCallBack != null && context != null && model != null
								&& !TextUtils.isEmpty(model.getResponse())) {

							JSONObject jsonObject = new JSONObject(model.getResponse());

							Gson gson = new Gson();

							ServerListModel serverListModel = gson.fromJson(jsonObject.toString(),
									ServerListModel.class);

							if (serverListModel != null && serverListModel.getServerInfoModel() != null) {
								List<ServerInfoModel> serverInfoModelList = new ArrayList<ServerInfoModel>();
								// The placeholder always sits at index 0, so real servers start at
								// index 1.
								serverInfoModelList.add(getDefaultServerInfoModel()); // for Select Server
								for (ServerInfoModel value : serverListModel.getServerInfoModel()) {
									serverInfoModelList.add(value);
								}
								// Infoserver Response
								sPreferences.setInfoServerResponse(context, model.getResponse());
								serverListCallBack.getServerList(serverInfoModelList);
								// Returning here skips the fallback below; a parse exception is
								// caught and falls through to it.
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendOfflineList(context, serverListCallBack, sPreferences);
				}

				@Override
				protected void onFailure(HttpModel model) {
					sendOfflineList(context, serverListCallBack, sPreferences);
				}
			});

			if (Utils.isNetworkAvailable(context)) {
				// 20000 ms replaces the 120000 ms default for both the connect and socket
				// timeouts, because doInBackground applies the default only while no timeout is
				// set.
				httpTaskAsync.setConnectionTimeout(20000);
				// A single parameter with no upload file makes HttpTaskAsync issue a plain GET;
				// the system property, when set, overrides the built-in URL.
				httpTaskAsync.executeFromThreadPool(new Object[] { System.getProperty("lanratro.infoServerUrl", BASE_SERVER_URL) });
			} else {
				sendOfflineList(context, serverListCallBack, sPreferences);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// If building or starting the task throws, the callback receives an empty list rather
			// than the offline one.
			serverListCallBack.getServerList(new ArrayList<ServerInfoModel>());
		}
	}

	private static void sendOfflineList(Context context, ServerListCallBack serverListCallBack,
			SPreferences sPreferences) {
		try {
			if (context != null && serverListCallBack != null) {
				serverListCallBack.getServerList(ServerConfig.getOfflineList(context, sPreferences));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cached response wins over serverlist.json when it is non-empty; a null context or any
	 * parse error yields an empty list, never null.
	 */
	public static final synchronized List<ServerInfoModel> getOfflineList(Context context,
			SPreferences sPreferences) {
		if (context != null) {
			try {

				JSONObject jsonObject = TextUtils.isEmpty(sPreferences.getInfoServerResponse(context))
						? new JSONObject(Utils.getTextFromAssets(context, SERVER_LIST_FILE)) : new JSONObject(sPreferences.getInfoServerResponse(context));

				Gson gson = new Gson();

				ServerListModel serverListModel = gson.fromJson(jsonObject.toString(), ServerListModel.class);

				if (serverListModel != null && serverListModel.getServerInfoModel() != null) {
					List<ServerInfoModel> serverInfoModelList = new ArrayList<ServerInfoModel>();
					serverInfoModelList.add(getDefaultServerInfoModel()); // for Select Server
					for (ServerInfoModel value : serverListModel.getServerInfoModel()) {
						serverInfoModelList.add(value);
					}
					return serverInfoModelList;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<ServerInfoModel>();
	}

	/**
	 * Keeps input order, so name i belongs to entry i; a null list or an exception while reading
	 * names returns null.
	 */
	public static final synchronized String[] getServerNameList(List<ServerInfoModel> serverInfoModelList) {
		try {

			if (serverInfoModelList != null) {
				String[] serverName = new String[serverInfoModelList.size()];

				for (int i = 0; i < serverInfoModelList.size(); i++) {
					serverName[i] = serverInfoModelList.get(i).getName();
				}

				return serverName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a new placeholder on each call, with an empty URL.
	 */
	public static final ServerInfoModel getDefaultServerInfoModel() {
		ServerInfoModel serverInfoModel = new ServerInfoModel();
		serverInfoModel.setId(0);
		serverInfoModel.setName("Select Server");
		serverInfoModel.setUrl("");
		return serverInfoModel;
	}

	public interface ServerListCallBack {
		public void getServerList(List<ServerInfoModel> serverInfoModelList);
	}

}
