/*
 * Gson target for the server-list JSON, mapping the "success" flag and the "server" array;
 * getServerInfoModel returns that array, which is null when the key is absent.
 */
package com.zendeto.androidlelibrary.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerListModel {

	@SerializedName("success")
	@Expose
	private Boolean success;

	@SerializedName("server")
	@Expose
	private List<ServerInfoModel> server = null;

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public List<ServerInfoModel> getServerInfoModel() {
		return server;
	}

	public void setServerInfoModel(List<ServerInfoModel> serverInfoModelList) {
		this.server = serverInfoModelList;
	}

}
