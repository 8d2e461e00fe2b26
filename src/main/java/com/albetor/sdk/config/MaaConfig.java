/*
 * Holds the SDK's runtime settings with built-in defaults, which MaaConfigParser overwrites in
 * place from JSON text, through either create or parseConfig. Per-network settings live in four
 * NetworkPolicy objects keyed by network type; they are made once in the constructor and
 * afterwards only changed, never replaced. getCurrentPolicy asks ProxyManager for the current
 * network type and resolves it through getPolicy, which falls back to type 3 for any type without
 * an entry.
 */
package com.albetor.sdk.config;

import android.util.SparseArray;

import com.albetor.sdk.proxy.ProxyManager;

public final class MaaConfig {
	private static final String logTag = "MaaConfig";
	
	//预取开关
	private boolean prefetchControl = false;
	
	//sdk开关（后台配置）
	private boolean enableSdk = true;	
	
	//body压缩开关
	private boolean compressBody = true;
	private long expiredTime = 0;
	private final LogPolicy logPolicy = new LogPolicy();
	private final NodeConfig nodeConfig = new NodeConfig();
	private int analysisPolicy = 1;
	private int serviceType =0;
	private boolean showToast = false;
	private String filteredUrlRegex = "";
	private String allowedUrlRegex = "";
	private String specialConnectRegex = "";
	/**
	 * Stays -1 unless the parsed JSON carries httpReadTimeout, because the parser passes the
	 * current value as its default.
	 */
	private int httpReadTimeout = -1;
	private String crashLogReportUrl = "";
	private boolean deleteExif = true;
	private String packageSuffix = "";
	/**
	 * Keys follow the parser's mapping from the optimizationPolicy blocks: 1 is wifi, 2 is _2g, 3
	 * is _3g and 4 is _4g.
	 */
	private final SparseArray<NetworkPolicy> policies = new SparseArray<NetworkPolicy>();

	/**
	 * All four types are filled here, and nothing in the class adds or removes entries, so
	 * getPolicy never returns null.
	 */
	public MaaConfig() {
		policies.put(1, new NetworkPolicy(1));
		policies.put(2, new NetworkPolicy(2));
		policies.put(3, new NetworkPolicy(3));
		policies.put(4, new NetworkPolicy(4));
	}

	/**
	 * Always returns a config: if the text is empty or is not valid JSON, parsing reports false
	 * and every field keeps its default.
	 */
	public static MaaConfig create(String initialConfig) {
		MaaConfig maaConfig = new MaaConfig();
		 if (!MaaConfigParser.parseConfig(maaConfig, initialConfig)) {
		 }
		 return maaConfig;
	}
	
	//预取开关
	public final boolean isPrefetchControl() {
		return prefetchControl;
	}
	
	public final LogPolicy getLogPolicy() {
		return logPolicy;
	}

	/**
	 * An unknown type falls back to type 3. For example, getPolicy(0) and getPolicy(5) return the
	 * same object as getPolicy(3), so changes made through them also change the _3g settings.
	 */
	public final NetworkPolicy getPolicy(int networkType) {
		NetworkPolicy networkPolicy = policies.get(networkType);
		if(networkPolicy == null) {
			networkPolicy = policies.get(3);
		}
		return networkPolicy;
	}

	public final void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
	
	//sdk开关（后台配置）
	public final boolean isEnableSdk() {
		return enableSdk;
	}

	/**
	 * Switches every stored policy to alwaysBackSource=true. A later parseConfig can turn it back
	 * for a single policy through that policy's alwaysBackSource key.
	 */
	public final void onViaProxyChanged(boolean viaProxy) {
		new StringBuilder("onViaProxyChanged: false").toString();
		int n = policies.size();
		for(int i = 0; i < n; i++) {
			policies.valueAt(i).setAlwaysBackSource(true);
		}
	}
	
	//body压缩开关
	public final boolean isCompressBody() {
		return compressBody;
	}
	
	public final NodeConfig getNodeConfig() {
		return nodeConfig;
	}

	public final void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public final void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	/**
	 * Returns false and leaves every field untouched when the text is empty or fails to parse as
	 * JSON.
	 */
	public final boolean parseConfig(String configInJson) {
		return MaaConfigParser.parseConfig(this, configInJson);
	}

	public final NetworkPolicy getCurrentPolicy() {
		return getPolicy(ProxyManager.getInstance().getNetworkType());

	}

	//预取开关
	public final void setPrefetchControl(boolean prefetchControl) {
		this.prefetchControl = prefetchControl;		
	}

	public final void setHttpReadTimeout(int httpReadTimeout) {
		this.httpReadTimeout = httpReadTimeout;

	}

	public final void setFilteredUrlRegex(String urlFilteredRegex) {
		this.filteredUrlRegex = urlFilteredRegex;
	}

	public final void setDeleteExif(boolean deleteExif) {
		this.deleteExif = deleteExif;
	}

	public final int getServiceType() {
		return serviceType;
	}

	public final void setAnalysisPolicy(int analysisPolicy) {
		this.analysisPolicy= analysisPolicy;
	}

	public final void setAllowedUrlRegex(String allowedUrlRegex) {
		this.allowedUrlRegex = allowedUrlRegex;
	}

	public final void setCrashLogReportUrl(String reportUrl) {
		this.crashLogReportUrl = reportUrl;
	}

	public final void setEnableSdk(boolean enableSdk) {
		this.enableSdk = enableSdk;
	}

	public final boolean isShowToast() {
		return showToast;
	}

	public final String getFilteredUrlRegex() {
		return filteredUrlRegex;
	}

	public final void setPackageSuffix(String suffix) {
		this.packageSuffix = suffix;		
	}

	public final void setCompressBody(boolean compressBody) {
		this.compressBody = compressBody;
	}
	
	public final String getAllowedUrlRegex() {
		return allowedUrlRegex;
	}

	public final boolean isDeleteExif() {
		return deleteExif;
	}

	public final int getAnalysisPolicy() {
		return analysisPolicy;
	}

	public final long getExpiredTime() {
		return expiredTime;
	}

	public final String getCrashLogReportUrl() {
		return crashLogReportUrl;
	}

	public final String getPackageSuffix() {
		return packageSuffix;
	}

	public final int getHttpReadTimeout() {
		return httpReadTimeout;
	}

	public final String getSpecialConnectRegex() {
		return specialConnectRegex;
	}

	public final void setSpecialConnectRegex(String specialConnectRegex) {
		this.specialConnectRegex = specialConnectRegex;
	}
}
