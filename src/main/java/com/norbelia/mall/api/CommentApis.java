/*
 * Wraps the two product-comment calls: a paged listing with a Comments reply, and posting a rated
 * comment with a BaseDTO reply. Both build a parameter map keyed by action and send it through
 * HttpUtils_2.post with the calling Activity.
 */
package com.norbelia.mall.api;

import android.app.Activity;

import com.norbelia.mall.api.ApiBase.Callback;
import com.norbelia.mall.http.HttpUtils_2;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.Comments;

import java.util.HashMap;
import java.util.Map;

public class CommentApis {
    
    /**
     * 分页浏览商品评论
     * @param owner
     * @param productId 产品id
     * @param page
     * @param callback
     */
    public static void requestComments(Activity owner, String productId, int page, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "getGuestbook");
        // The page number is sent as a string, so page 2 becomes "2".
        params.put("pageNum", page + "");
        params.put("productId", productId);
        HttpUtils_2.post(owner, null, params, Comments.class, callback);
    }
    
    /**
     * 添加商品评论
     * @param owner
     * @param productId 产品id
     * @param groupVolumeId 代金券id
     * @param content
     * @param rating
     * @param callback
     */
    public static void publishComment(Activity owner, String productId, String groupVolumeId, String content, float rating, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "saveGuestbook");
        params.put("productId", productId);
        params.put("groupVolumeId", groupVolumeId);
        params.put("content", content);
        // The rating is put as a raw float, unlike pageNum, which is turned into a string.
        params.put("allgrade", rating);
        // Null when nobody is logged in, since getCurrentUserId checks isLogin first.
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null,  params, BaseDTO.class, callback);
    }

}
