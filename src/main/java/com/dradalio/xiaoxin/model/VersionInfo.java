/*
 * Latest-version record: minVersion is a public field, while versionNumber and versionUrl go
 * through getters and setters; all three hold strings that default to "".
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 最新版本信息(api/v2/latestversion)。
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	// 仍可使用的最低版本, 如 "2.1.0"
	public String minVersion = "";
	// 最新版本号, 如 "2.1.3"
	private String versionNumber = "";
	// 新版本的下载地址
	private String versionUrl = "";

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}
}
