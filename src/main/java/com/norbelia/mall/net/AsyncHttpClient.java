/*
 * Adds a post overload that takes a Fragment and posts with the fragment's host Activity as the
 * Context. Because fragment.getActivity() is null once the fragment is detached, this overload
 * should only be called while the fragment is attached.
 */
package com.norbelia.mall.net;

import android.support.v4.app.Fragment;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求客户端 (loopj 1.4.4)；片段发起的请求以其所属 Activity 作为 Context，
 * 便于随页面一起取消。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public RequestHandle post(Fragment fragment, String url,
			com.loopj.android.http.RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return post(fragment.getActivity(), url, params, responseHandler);
	}
}
