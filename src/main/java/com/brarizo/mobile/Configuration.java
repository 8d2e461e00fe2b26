/*
 * Process-wide settings singleton whose getters and setters are all synchronized, so they can be
 * called from any thread. Defaults are debug off, a session timeout of 1800*1000 = 1,800,000 ms
 * (30 minutes), reporting BY_INTERVAL every 30,000 ms, and at most 1000 cached requests.
 */
package com.brarizo.mobile;

public class Configuration {

	public static Configuration instance = new Configuration();
	
	public static final String FIRST_SALT_PART = "jleboroolRlxFnqqgoxlpavvhszxaxnm";
	
	public Configuration() {
		mDebugMode = false;
		mSessionTimeoutMillis = 1800 * 1000;
		mReportPolicy = ReportPolicy.BY_INTERVAL;
		mReportPolicyOld = ReportPolicy.BY_INTERVAL;
		mReportIntervalMillis = 30 * 1000;
		mCachedRequestLimit = 1000;
	}
	
	public static Configuration getInstance() {
		return instance;
	}
	
	public synchronized void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}
	
	public synchronized boolean getDebugMode() {
		return mDebugMode;
	}
	
	public synchronized void setSessionTimeoutMillis(int sessionTimeoutMillis) {
		mSessionTimeoutMillis = sessionTimeoutMillis;
	}
	
	public synchronized int getSessionTimeoutMillis() {
		return mSessionTimeoutMillis;
	}
	
	/**
	 * Sets both the current and the saved policy, so setReportPolicyToOld later returns to this
	 * value.
	 */
	public synchronized void setReportPolicy(int reportPolicy) {
		mReportPolicy = reportPolicy;
		mReportPolicyOld = reportPolicy;
	}
	
	/**
	 * Changes only the current policy. Only "at_launch" and "by_interval" are recognised; null or
	 * any other text leaves the policy unchanged.
	 */
	public synchronized void setReportPolicy(String reportPolicy) {
		if (reportPolicy != null) {
			if (reportPolicy.equals("at_launch")) {
				mReportPolicy = ReportPolicy.AT_LAUNCH;
			} else if (reportPolicy.equals("by_interval")) {
				mReportPolicy = ReportPolicy.BY_INTERVAL;
			}
		}        
	}
	
	/**
	 * Undoes a string-based change. For example, after setReportPolicy(1) and then
	 * setReportPolicy("by_interval"), this restores 1 (AT_LAUNCH).
	 */
	public synchronized void setReportPolicyToOld() {
		mReportPolicy = mReportPolicyOld;
	}
	
	public synchronized int getReportPolicy() {
		return mReportPolicy;
	}
	
	public synchronized void setReportIntervalMillis(int reportIntervalMillis) {
		mReportIntervalMillis = reportIntervalMillis;
	}
	
	public synchronized int getReportIntervalMillis() {
		return mReportIntervalMillis;
	}
	
	public synchronized void setCachedRequestLimit(int cachedRequestLimit) {
		mCachedRequestLimit = cachedRequestLimit;
	}
	
	public synchronized int getCachedRequestLimit() {
		return mCachedRequestLimit;
	}
	
	private boolean mDebugMode;
	private int mSessionTimeoutMillis;
	private int mReportPolicyOld;
	private int mReportPolicy;
	private int mReportIntervalMillis;
	private int mCachedRequestLimit;	
}
