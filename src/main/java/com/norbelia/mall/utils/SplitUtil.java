/*
 * Splits an address at its first '?' and joins the query with extra POST data into one body, which
 * getParamsSplit encodes as UTF-8.
 */
package com.norbelia.mall.utils;

import java.io.UnsupportedEncodingException;

/**
 * 把带查询串的地址拆成地址和 POST 数据（WebView.postUrl 用）：
 * "http://h/p?a=1" 加 "token=x" 得到 "http://h/p" 和 "a=1&token=x"。
 */
public class SplitUtil {

	private String urlSplit;
	private String paramsSplit;

	public SplitUtil(String url, String postData) {
		String query = "";
		// A null url, or one without '?', is kept whole with an empty query.
		urlSplit = url;
		if (url != null) {
			int index = url.indexOf('?');
			if (index >= 0) {
				urlSplit = url.substring(0, index);
				query = url.substring(index + 1);
			}
		}
		if (StrUtils.isEmpty(postData)) {
			paramsSplit = query;
		} else if (query.length() == 0) {
			paramsSplit = postData;
		} else {
			paramsSplit = query + "&" + postData;
		}
	}

	public String getUrlSplit() {
		return urlSplit;
	}

	public byte[] getParamsSplit() {
		try {
			return paramsSplit.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return paramsSplit.getBytes();
		}
	}
}
