/*
 * Reads a JSON configuration string into an existing MaaConfig and changes it in place. Most keys
 * are read with the config's current value as the fallback, so an absent key leaves that setting
 * as it was. The same holds inside logPolicy and inside the four network blocks of
 * optimizationPolicy. The three regex keys are Base64-decoded before they are stored. nodeList is
 * the one key whose absence resets its settings instead of keeping them.
 */
package com.albetor.sdk.config;

import android.text.TextUtils;
import android.util.Base64;

import com.albetor.android.matoid.service.mtunnel.CompressionTypes;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MaaConfigParser {
	private static final String TAG = "MaaConfigParser";
	
	/**
	 * These are the field names looked up in the JSON. Renaming one means that setting is no
	 * longer read and keeps its current value.
	 */
	private static final String KEY_LOG_POLICY = "logPolicy";
	private static final String KEY_NUM = "num";
	private static final String KEY_REPORT_URL = "reportUrl";
	private static final String KEY_TOTAL_NUM = "totalNum";
	private static final String KEY_EXPIRED_TIME = "expiredTime";
	private static final String KEY_ANALYSIS_POLICY = "analysisPolicy";
	private static final String KEY_OPTIMIZATION_POLICY = "optimizationPolicy";
	
	private static final String KEY_2G = "_2g";
	private static final String KEY_3G = "_3g";
	private static final String KEY_4G = "_4g";
	private static final String KEY_WIFI = "wifi";
	
	private static final String KEY_PROTOCOL = "protocol";
	private static final String KEY_SERVICE_TYPE = "serviceType";
	private static final String KEY_CACHE_PEER_HOST = "cachePeerHost";
	private static final String KEY_CACHE_PEER_PORT = "cachePeerPort";
	private static final String KEY_FORCE_WSG_DECODE = "forceWsgDecode";
	private static final String KEY_FORCE_GZIP = "forceGzip";
	private static final String KEY_COMPRESSION_POLICY = "compressionPolicy";
	private static final String KEY_COMPRESSION_TYPE = "compressionType";
	private static final String KEY_SHOW_TOAST = "showToast";	
	private static final String KEY_USE_HOST_SUFFIX = "useHostSuffix";
	private static final String KEY_ALWAYS_BACK_SOURCE = "alwaysBackSource";
	private static final String KEY_FILTERED_URL_REGEX = "filteredUrlRegex";
	private static final String KEY_ALLOWED_URL_REGEX = "allowedUrlRegex";
	private static final String KEY_HTTP_READ_TIMEOUT = "httpReadTimeout";
	private static final String KEY_CRASH_LOG_REPORT_URL = "crashLogReportUrl";
	private static final String KEY_DELETE_EXIF = "deleteExif";
	private static final String KEY_USE_WMP = "useWmp";
	private static final String KEY_PACKAGE_SUFFIX = "packageSuffix";
	private static final String KEY_WSP_INIT_WINDOW = "wspInitWindow";

	
	//节点配置
	private static final String KEY_NODE_LIST = "nodeList";
	private static final String KEY_PROBE_TYPE = "probeType";
	private static final String KEY_PROBE_URL_LIST = "probeUrlList";
	//预取配置
	private static final String KEY_PREFETCH_CONTROL = "prefetchControl";
	
	private static final String KEY_SPECIAL_CONNECT_REGEX = "specialConnectRegex";
	
	//sdk开关（后台配置）
	private static final String KEY_ENABLE_SDK = "enableSDK";
	
	//body压缩开关
	private static final String KEY_COMPRESS_BODY = "compressBody";
	
	protected MaaConfigParser() {
	}

	/**
	 * Returns false for null or empty text and for text that does not parse, and true otherwise,
	 * even when no recognised keys are present. Parsing happens before any setter runs, so a false
	 * result means the config was not changed.
	 */
	public static boolean parseConfig(MaaConfig maaConfig, String configInJson) {
		if (!TextUtils.isEmpty(configInJson)) {
			JSONObject rootObject = null;
			try {
				rootObject = NBSJSONObjectInstrumentation.init(configInJson);
			} catch (JSONException e) {
				return false;
			}
			parseLogPolicy(maaConfig.getLogPolicy(), rootObject.optJSONObject(KEY_LOG_POLICY));
			maaConfig.setExpiredTime(rootObject.optLong(KEY_EXPIRED_TIME,maaConfig.getExpiredTime()));
			maaConfig.setAnalysisPolicy(rootObject.optInt(KEY_ANALYSIS_POLICY, maaConfig.getAnalysisPolicy()));
			maaConfig.setServiceType(rootObject.optInt(KEY_SERVICE_TYPE, maaConfig.getServiceType()));		
			maaConfig.setShowToast(rootObject.optBoolean(KEY_SHOW_TOAST, maaConfig.isShowToast())); 
			parseOptimizationPolicy(maaConfig, rootObject.optJSONObject(KEY_OPTIMIZATION_POLICY));
			// decodeBase64 gives null only when decoding fails, and then the previously stored
			// regex is kept. The same check guards the other two regex keys below.
			String regex = decodeBase64(rootObject.optString(KEY_ALLOWED_URL_REGEX));
			if(regex != null) {
				maaConfig.setAllowedUrlRegex(regex);
			}
			regex = decodeBase64(rootObject.optString(KEY_FILTERED_URL_REGEX));
			if(regex != null) {
				maaConfig.setFilteredUrlRegex(regex);
			}
			regex = decodeBase64(rootObject.optString(KEY_SPECIAL_CONNECT_REGEX));
			if(regex != null) {
				maaConfig.setSpecialConnectRegex(regex);
			}			
			maaConfig.setHttpReadTimeout(rootObject.optInt(KEY_HTTP_READ_TIMEOUT, maaConfig.getHttpReadTimeout()));
			maaConfig.setCrashLogReportUrl(rootObject.optString(KEY_CRASH_LOG_REPORT_URL, maaConfig.getCrashLogReportUrl()));
			maaConfig.setDeleteExif(rootObject.optBoolean(KEY_DELETE_EXIF, maaConfig.isDeleteExif()));
			maaConfig.setPackageSuffix(rootObject.optString(KEY_PACKAGE_SUFFIX, maaConfig.getPackageSuffix()));
			
			//预取开关
			maaConfig.setPrefetchControl(rootObject.optBoolean(KEY_PREFETCH_CONTROL, maaConfig.isPrefetchControl()));
			
			//body压缩开关
			maaConfig.setCompressBody(rootObject.optBoolean(KEY_COMPRESS_BODY, maaConfig.isCompressBody()));
			
			//sdk开关
			maaConfig.setEnableSdk(rootObject.optBoolean(KEY_ENABLE_SDK, maaConfig.isEnableSdk()));
			
			//解析Node配置
			NodeConfig nodeCfg = maaConfig.getNodeConfig();	
			// Unlike the other keys, a missing or empty nodeList does not keep old values:
			// nodeList, probeType and probeUrlList are all reset.
			JSONArray nodeList = rootObject.optJSONArray(KEY_NODE_LIST);
			if (nodeList == null || nodeList.length() <= 0) {//不生效则置为默认值
				nodeCfg.nodeList = null;
				nodeCfg.probeType = 0;
				nodeCfg.probeUrlList = null;
			}else {
				nodeCfg.nodeList = parseStringList(nodeList);
				// probeType falls back to 0 here, not to its previous value. probeUrlList is
				// refreshed only for probeType 1; with any other probe type it keeps whatever the
				// last parse stored.
				nodeCfg.probeType = rootObject.optInt(KEY_PROBE_TYPE,0);
				if (nodeCfg.probeType == 1) {
					// If probeType is 1 but probeUrlList is absent, optJSONArray returns null and
					// parseStringList gives an empty list.
					nodeCfg.probeUrlList = parseStringList(rootObject.optJSONArray(KEY_PROBE_URL_LIST));
				}
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Entries that getString cannot read are skipped, so the list can be shorter than the array.
	 * A null array gives an empty list.
	 */
	private static List<String> parseStringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for(int i = 0; array != null && i < array.length(); i++) {
			try {
				String value = array.getString(i);
				list.add(value);
			}catch (JSONException e) {

			}
		}
		return list;
	}

	/**
	 * A missing logPolicy object leaves the log policy unchanged, and inside it each absent key
	 * keeps that field's current value.
	 */
	private static void parseLogPolicy(final LogPolicy logPolicy, JSONObject o) {
		if (o != null) {
			logPolicy.setNum(o.optInt(KEY_NUM, logPolicy.getNum()));
			logPolicy.setReportUrl(o.optString(KEY_REPORT_URL, logPolicy.getReportUrl()));
			logPolicy.setTotalNum(o.optInt(KEY_TOTAL_NUM, logPolicy.getTotalNum()));
		}
	}

	/**
	 * A null policy or a null block is ignored, so a missing network block leaves that policy as
	 * it was.
	 */
	private static void parseNetworkPolicy(final NetworkPolicy policy, JSONObject o) {
		if (policy != null && o != null) {
			policy.setCompressionPolicy(o.optInt(KEY_COMPRESSION_POLICY, policy.getCompressionPolicy()));
			policy.setProtocol(o.optInt(KEY_PROTOCOL, policy.getProtocol()));
			// The current compression type's value is the default, so when the key is absent the
			// same type is set again.
			int type = o.optInt(KEY_COMPRESSION_TYPE, policy.getCompressionType().getValue());
			// If fromValue throws for an unknown number, the Throwable is caught and the previous
			// compression type stays. The remaining fields below are still read.
			try {
				policy.setCompressionType(CompressionTypes.fromValue(type));
			} catch (Throwable t) {
			}
			policy.setCachePeerHost(o.optString(KEY_CACHE_PEER_HOST, policy.getCachePeerHost()));
			policy.setCachePeerPort(o.optInt(KEY_CACHE_PEER_PORT, policy.getCachePeerPort()));
			policy.setForceGzip(o.optBoolean(KEY_FORCE_GZIP, policy.isForceGzip()));
			policy.setForceWsgDecode(o.optBoolean(KEY_FORCE_WSG_DECODE, policy.isForceWsgDecode()));
			policy.setUseHostSuffix(o.optBoolean(KEY_USE_HOST_SUFFIX, policy.isUseHostSuffix()));
			policy.setAlwaysBackSource(o.optBoolean(KEY_ALWAYS_BACK_SOURCE, policy.isAlwaysBackSource()));
			policy.setWspInitWindow(o.optInt(KEY_WSP_INIT_WINDOW, policy.getWspInitWindow()));
			policy.setUseWmp(o.optBoolean(KEY_USE_WMP, policy.isUseWmp()));
		}
	}

	/**
	 * Each network block is applied to the policy of its type: _2g to 2, _3g to 3, _4g to 4 and
	 * wifi to 1. Each block is optional and is parsed on its own.
	 */
	private static void parseOptimizationPolicy(MaaConfig maaConfig, JSONObject o) {
		if (o != null) {
			parseNetworkPolicy(maaConfig.getPolicy(2), o.optJSONObject(KEY_2G));
			parseNetworkPolicy(maaConfig.getPolicy(3), o.optJSONObject(KEY_3G));
			parseNetworkPolicy(maaConfig.getPolicy(4), o.optJSONObject(KEY_4G));
			parseNetworkPolicy(maaConfig.getPolicy(1), o.optJSONObject(KEY_WIFI));
		}
	}

	/**
	 * Returns null for a null input and for any failure while decoding, and callers treat null as
	 * "keep the old value". The decoded bytes become a String using the platform's default
	 * charset.
	 */
	private static String decodeBase64(String s) {
		String result = null;
		if(s != null) {
			try {
				result = new String(Base64.decode(s, Base64.DEFAULT));
			} catch (Throwable e) {
			}
		}
		return result;
	}
}
