/*
 * Returns the inherited parameter list sorted by name using String.compareTo, so a signature built
 * from it always sees the same order. For example, "token", "id" and "a" come back as "a", "id",
 * "token". Collections.sort is stable, so repeated names keep their relative order.
 */
package com.norbelia.mall.net;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数；getParamsList 按参数名排序返回，HttpManager.getSign 依此顺序拼接签名。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	@Override
	public List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = super.getParamsList();
		Collections.sort(list, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair a, BasicNameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return list;
	}
}
