/*
 * Sends the ad request for one home module through HttpUtils_2.post, asking for an Advs reply and
 * passing the callback along.
 */
package com.norbelia.mall.api;

import com.norbelia.mall.api.ApiBase.Callback;
import com.norbelia.mall.http.HttpUtils_2;
import com.norbelia.mall.model.HomeModule;
import com.norbelia.mall.model.dto.Advs;

import java.util.HashMap;
import java.util.Map;

public class AdvApis {

    /**
     * 获取广告
     * @param module
     * @param callback
     */
    public static void requestAdv(HomeModule module, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "adv");
        // Sent as the enum ordinal, so the third constant sends "2", and reordering HomeModule
        // changes the value.
        params.put("modelId", module.ordinal() +"");

        HttpUtils_2.post(params, Advs.class, callback);
    }
}
