/*
 * Turns server responses into beans with one shared Gson instance: the status header is read
 * first, then the value under a key, or the whole response, is mapped to a list or an object.
 * Every reader answers null, or code -1 for the header, instead of throwing when input is null,
 * absent or malformed, so callers must check the result.
 */
package com.norbelia.mall.utils;

import java.util.List;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.mall.bean.HeaderInfo;

/**
 * 服务端 JSON 解析。每个响应顶层带 "Header":{"Code":int,"Message":String}，Code 为 0 表示成功；
 * 数据放在与 Header 并列的键下，按字段名映射到 bean。
 */
public class JSONUtil {

	private static final Gson gson = new Gson();

	public static HeaderInfo getHeaderData(JSONObject response) {
		HeaderInfo headerInfo = new HeaderInfo();
		JSONObject header = response == null ? null : response
				.optJSONObject("Header");
		if (header == null) {
			headerInfo.setCode(-1);
			headerInfo.setMessage("数据异常");
		} else {
			// A header without Code also gets -1, so it never counts as success.
			headerInfo.setCode(header.optInt("Code", -1));
			headerInfo.setMessage(header.optString("Message", ""));
		}
		return headerInfo;
	}

	/** 取 key 下的数组（也可以是内容为 JSON 数组的字符串）；没有或格式不对返回 null */
	public static <T> List<T> getList(JSONObject response, String key,
			Class<T> clazz) {
		if (response == null || response.isNull(key))
			return null;
		// opt(key).toString() gives JSON text both for a JSONArray and for a string that holds an
		// array.
		return getList(response.opt(key).toString(), clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(String json, Class<T> clazz) {
		try {
			// getParameterized builds List<clazz>, so the elements become clazz instead of generic
			// maps.
			return (List<T>) gson.fromJson(json, TypeToken.getParameterized(
					List.class, clazz).getType());
		} catch (Exception e) {
			LogUtil.i("JSONUtil.getList " + clazz.getSimpleName() + ":" + e);
			return null;
		}
	}

	/** 取 key 下的对象；没有或格式不对返回 null */
	public static <T> T getObject(JSONObject response, String key,
			Class<T> clazz) {
		if (response == null || response.isNull(key))
			return null;
		return fromJson(response.opt(key).toString(), clazz);
	}

	/** 整个响应映射成一个对象 */
	public static <T> T getObject(JSONObject response, Class<T> clazz) {
		if (response == null)
			return null;
		return fromJson(response.toString(), clazz);
	}

	/** 取 objKey 对象中 field 的字符串值；没有返回 null */
	public static String getString(JSONObject response, String objKey,
			String field) {
		JSONObject obj = response == null ? null : response
				.optJSONObject(objKey);
		// isNull covers both an absent field and JSON null, which optString would return as
		// "null"; a number such as 5 comes back as "5".
		if (obj == null || obj.isNull(field))
			return null;
		return obj.optString(field);
	}

	private static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.i("JSONUtil.getObject " + clazz.getSimpleName() + ":" + e);
			return null;
		}
	}
}
