package com.zendeto.androidlelibrary.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson shape of one entry of the info-server's "server" list. Url is the base that request paths
 * are appended to, so it ends with "/".
 */
public class ServerInfoModel {

	@SerializedName("Id")
	@Expose
	private Integer id;

	@SerializedName("Name")
	@Expose
	private String name;

	@SerializedName("Url")
	@Expose
	private String url;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
