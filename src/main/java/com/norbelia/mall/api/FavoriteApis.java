/*
 * Manages favorites in two ways. Server calls add, remove and list a user's favorite products. A
 * local list of product ids is kept as a JSON array under "productIds" in the "favorite"
 * preferences file. Each local method reads and parses that array, changes it, and writes the
 * whole array back. Before id lists go to the server, each id is wrapped in a ProductIdWrapper.
 */
package com.norbelia.mall.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.norbelia.mall.IApp;
import com.norbelia.mall.api.ApiBase.Callback;
import com.norbelia.mall.http.HttpUtils_2;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.Favorites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteApis {
    /**
     * 添加收藏
     * @param owner
     * @param productId
     * @param callback
     */
    public static void addFavorite(Activity owner, String productId, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "addFavorite");
        params.put("productId", productId);
        // Goes out as null if no user is logged in.
        params.put("userId", CurrentUserApis.getCurrentUserId());
        // Passes a message string where the listing calls pass null.
        HttpUtils_2.post(owner, "操作中", params, BaseDTO.class, callback);
    }

    /**
     * 删除收藏
     * @param owner
     * @param productIds
     * @param callback
     */
    public static void removeFavorites(Activity owner, List<String> productIds, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Each id becomes an object with a productId field instead of a bare string, so ["7","9"]
        // yields two wrappers.
        List<ProductIdWrapper> collect = new ArrayList<ProductIdWrapper>();
        for (String productId : productIds) {
            collect.add(new ProductIdWrapper(productId));
        }
        params.put("action", "delFavoritesById");
        params.put("productIds", collect);
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, "操作中", params, BaseDTO.class, callback);
    }

    /**
     * Single-id form of removeFavorites: the id goes into a one-element list, so the same
     * delFavoritesById request is sent.
     */
    public static void removeFavorite(Activity owner, String productId, Callback callback) {
        List<String> ids = new ArrayList<String>();
        ids.add(productId);
        removeFavorites(owner, ids, callback);
    }
    
    /**
     * 根据id 获取收藏对应的商品
     * @param owner
     * @param productIds 产品id列表
     * @param callback
     */
    public static void requestFavorites(Activity owner, List<String> productIds, Callback callback) {
        List<ProductIdWrapper> collect = new ArrayList<ProductIdWrapper>();
        for (String productId : productIds) {
            collect.add(new ProductIdWrapper(productId));
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "getProductByIds");
        params.put("productIds", collect);
        // Unlike the overload below, no userId is sent; the products are requested only by the
        // given ids.
        HttpUtils_2.post(owner, null, params, Favorites.class, callback);
        
    }
    
    /**
     * 根据用户id 获取收藏商品
     * @param owner
     * @param callback
     */
    public static void requestFavorites(Activity owner, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "getFavoritesByUserId");
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, Favorites.class, callback);
    }
    
    // 本地收藏 ===============================
    
    /* 添加收藏 */
    public static void addFavoriteToLocal(String productId) {
        SharedPreferences sp = IApp.getInstance().getSharedPreferences("favorite", Context.MODE_PRIVATE);
        // The "[]" default makes a missing entry parse to an empty list, so the first add starts
        // from nothing.
        String json = sp.getString("productIds", "[]");
        Gson gson = new Gson();
        List<String> productIds = (List) (!(gson instanceof Gson) ? gson.fromJson(json, ArrayList.class)
                : NBSGsonInstrumentation.fromJson(gson, json, ArrayList.class));

        // A duplicate id is skipped, and then nothing is written.
        if (!productIds.contains(productId)) {
            productIds.add(productId);
            sp.edit().putString("productIds", !(gson instanceof Gson) ? gson.toJson(productIds)
                    : NBSGsonInstrumentation.toJson(gson, productIds)).commit();
        }
    }
    
    /* 删除收藏 */
    public static void removeFavoritesFromLocal(List<String> _productIds) {
        SharedPreferences sp = IApp.getInstance().getSharedPreferences("favorite", Context.MODE_PRIVATE);
        String json = sp.getString("productIds", "[]");
        Gson gson = new Gson();
        List<String> productIds = (List) (!(gson instanceof Gson) ? gson.fromJson(json, ArrayList.class)
                : NBSGsonInstrumentation.fromJson(gson, json, ArrayList.class));

        // A null argument leaves the list unchanged, but the list is still written back.
        if (_productIds != null) {
            // removeAll drops every occurrence of each given id.
            productIds.removeAll(_productIds);
        }
        sp.edit().putString("productIds", !(gson instanceof Gson) ? gson.toJson(productIds)
                : NBSGsonInstrumentation.toJson(gson, productIds)).commit();
    }

    public static void removeFavoriteFromLocal(String _productId) {
        SharedPreferences sp = IApp.getInstance().getSharedPreferences("favorite", Context.MODE_PRIVATE);
        String json = sp.getString("productIds", "[]");
        Gson gson = new Gson();
        List<String> productIds = (List) (!(gson instanceof Gson) ? gson.fromJson(json, ArrayList.class)
                : NBSGsonInstrumentation.fromJson(gson, json, ArrayList.class));

        // remove(Object) drops only the first matching entry and does nothing if the id is absent;
        // the list is rewritten either way.
        productIds.remove(_productId);
        sp.edit().putString("productIds", !(gson instanceof Gson) ? gson.toJson(productIds)
                : NBSGsonInstrumentation.toJson(gson, productIds)).commit();
    }

    /*判断该商品是否被收藏 */
    public static int hasFavoriteToLocal(String _productId) {
        SharedPreferences sp = IApp.getInstance().getSharedPreferences("favorite", Context.MODE_PRIVATE);
        String json = sp.getString("productIds", "[]");
        Gson gson = new Gson();
        List<String> productIds = (List) (!(gson instanceof Gson) ? gson.fromJson(json, ArrayList.class)
                : NBSGsonInstrumentation.fromJson(gson, json, ArrayList.class));

        // Answers 1 for a stored id and 0 otherwise, rather than a boolean.
        return productIds.contains(_productId) ? 1 : 0;
    }

    /* 获取收藏总数 */
    public static int getFavoriteLocalCount() {
        // Parses the whole stored array just to count it; an absent entry counts as 0.
        return getLocalFavoriteIds().size();
    }
    public static List<String> getLocalFavoriteIds() {
        SharedPreferences sp = IApp.getInstance().getSharedPreferences("favorite", Context.MODE_PRIVATE);
        String json = sp.getString("productIds", "[]");
        Gson gson = new Gson();
        // Returns a newly parsed list on each call, so changing it does not touch storage until
        // one of the write methods runs.
        return (List) (!(gson instanceof Gson) ? gson.fromJson(json, ArrayList.class)
                : NBSGsonInstrumentation.fromJson(gson, json, ArrayList.class));
    }
    
    /**
     * Gives each id a public productId field, so a list of wrappers carries the key name with
     * every id.
     */
    private static class ProductIdWrapper {
        public String productId;
        public ProductIdWrapper() {
            
        }
        public ProductIdWrapper(String productId) {
            this.productId = productId;
        }
    }
    
}
