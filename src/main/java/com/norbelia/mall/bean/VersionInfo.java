/*
 * A serialisable description of an app release: name, version, download location, update flag and
 * notes, all strings. AppIsUpdate is text, so callers test it by string comparison.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private String AppName;
	/**
	 * A string, so compareTo orders versions character by character: "1.10" sorts before "1.9".
	 */
	private String AppVersion;
	private String AppDownLoad;
	private String AppIsUpdate;
	private String AppNotes;

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public String getAppDownLoad() {
		return AppDownLoad;
	}

	public void setAppDownLoad(String appDownLoad) {
		AppDownLoad = appDownLoad;
	}

	public String getAppIsUpdate() {
		return AppIsUpdate;
	}

	public void setAppIsUpdate(String appIsUpdate) {
		AppIsUpdate = appIsUpdate;
	}

	public String getAppNotes() {
		return AppNotes;
	}

	public void setAppNotes(String appNotes) {
		AppNotes = appNotes;
	}

}
