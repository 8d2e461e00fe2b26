/*
 * Starts push work for the app, passing the value Utils.getMetaValue returns for "api_key".
 */
package com.baidu.push;

import com.baidu.android.pushservice.PushManager;
import com.norbelia.mall.IApp;

public class Push {
	public static void init(){
		String apiKey = Utils.getMetaValue(IApp.getInstance(), "api_key");
		PushManager.startWork(IApp.getInstance(), 0, apiKey);
	}
}
