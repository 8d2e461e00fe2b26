/*
 * Handles a user's second-hand listings: fetching them, taking one down with a status update, and
 * publishing a new one. Publishing takes two requests in a row. save2Sproduct sends the listing
 * fields, and only if that reply reports success is the returned productId used to upload the
 * image files with UploadUtil. One progress dialog spans both steps and is dismissed on whichever
 * branch ends the flow.
 */
package com.norbelia.mall.api;

import android.app.Activity;

import com.norbelia.mall.api.ApiBase.BaseCallBack;
import com.norbelia.mall.api.ApiBase.Callback;
import com.norbelia.mall.http.HttpUtils_2;
import com.norbelia.mall.http.UploadUtil;
import com.norbelia.mall.model.TTProduct;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.CommonResult;
import com.norbelia.mall.model.dto.Posteds;
import com.norbelia.mall.widget.TTProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PostApis {

    /**
     * 获取用户二手交易
     * @param owner
     * @param callback
     */
    public static void requestPosted(Activity owner, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "get2Sproduct");
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, Posteds.class, callback);
    }

    public static void updateToDisabled(Activity owner, String productId, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "update2SproductStatus");
        // Sends a fixed isOffShelves value of "3" together with the product id.
        params.put("isOffShelves", "3");
        params.put("productId", productId);
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);
    }

    /**
     * 二手商品发布（包括图片上传）(保存2s，上传图片)
     * @param owner
     * @param product
     * @param filePaths
     * @param callback
     */
    public static void postSecond(Activity owner, TTProduct product, final ArrayList<String> filePaths, final Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "save2Sproduct");
        params.put("productName", product.name);
        params.put("description", product.description);
        params.put("details", product.details);
        params.put("contactName", product.contactName);
        params.put("phone", product.phone);
        params.put("newOrold", product.newOrold);
        params.put("isSupplier", product.isSupplier);
        // modelId and price are turned into strings by concatenation; the other fields are put as
        // they are.
        params.put("modelId", product.modelId + "");
        params.put("tgprice", product.price + "");
        params.put("userId", CurrentUserApis.getCurrentUserId());

        // Shown before the first request and passed on to the upload step, so it stays up across
        // both calls.
        final TTProgressDialog dialog = new TTProgressDialog(owner, "正在上传");
        dialog.show();
        HttpUtils_2.post(params, CommonResult.class, new BaseCallBack(){
            @Override
            public void onSuccess(BaseDTO data) {
                // A reply that arrived but reports failure is handed to onSuccess, so callers must
                // check isSuccess on what they receive.
                if (!data.isSuccess()) {
                    dialog.dismiss();
                    callback.onSuccess(data);
                }else {
                    CommonResult result = (CommonResult) data;
                    // The new listing's id, taken from the save reply; the images are attached to
                    // it.
                    String productId = result.data.get("productId");
                    uploadImage(dialog, productId, filePaths, callback);
                }
            }

            @Override
            public void onFailure(BaseDTO data) {
                dialog.dismiss();
                callback.onFailure(data);
            }
        });
    }

    /* 上传图片 */
    private static void uploadImage(TTProgressDialog dialog, String productId, ArrayList<String> filePaths, Callback callback) {
        // With no images the flow ends here and onSuccess gets null, so callers must accept a null
        // result.
        if (filePaths == null || filePaths.size() < 1) {
            callback.onSuccess(null);
            dialog.dismiss();
        }else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "save2SImage");
            params.put("productId", productId);
            // One File per path, so two paths give a two-element array in the same order.
            File[] files = new File[filePaths == null ? 0 : filePaths.size()];
            for (int i = 0; i < filePaths.size(); i++) {
                files[i] = new File(filePaths.get(i));
            }
            UploadUtil.upload(params, files, BaseDTO.class, new CallbackDecorator(callback, dialog));
        }
    }

    /**
     * Forwards success and failure to the caller's callback and closes the dialog in onFinish; the
     * caller's own onFinish is not forwarded.
     */
    private static class CallbackDecorator extends BaseCallBack {
        Callback callback;
        TTProgressDialog dialog;
        public CallbackDecorator(Callback callback, TTProgressDialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }
        @Override
        public void onFinish() {
            if (dialog != null) dialog.dismiss();
        }
        @Override
        public void onSuccess(BaseDTO data) {
            callback.onSuccess(data);
        }
        @Override
        public void onFailure(BaseDTO data) {
            callback.onFailure(data);
        }
    }
}
