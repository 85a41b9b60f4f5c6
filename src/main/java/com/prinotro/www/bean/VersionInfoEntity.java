/*
 * Holds an update reply's version string and url, both "" until filled; comparing versions or
 * fetching the url is left to callers.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 应用更新信息 (update.js)
 */
public class VersionInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version = "";
	private String url = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
