/*
 * Builds order requests for the current user: placing an order, listing orders by status, listing
 * points-exchanged orders, paying with points, asking for a refund and deleting orders in bulk.
 * Each method puts an action name and its fields into a map and sends it through HttpUtils_2.post,
 * expecting an OrderResult, Orders or BaseDTO reply.
 */
package com.norbelia.mall.api;

import android.app.Activity;

import com.norbelia.mall.api.ApiBase.Callback;
import com.norbelia.mall.http.HttpUtils_2;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.model.dto.OrderResult;
import com.norbelia.mall.model.dto.Orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderApis {

    /**
     * 提交订单
     * @param owner
     * @param productId
     * @param amount
     * @param price
     * @param callback
     */
    public static void submit(Activity owner, String productId, int amount, double price, Callback callback) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "saveOrder");
        // Null when no user is logged in.
        params.put("userId", CurrentUserApis.getCurrentUserId());
        params.put("productId", productId);
        // Numbers are sent as strings here, so amount 2 and price 19.9 become "2" and "19.9".
        params.put("amount", String.valueOf(amount));
        params.put("totalMoney", String.valueOf(price));
        
        HttpUtils_2.post(owner, null, params, OrderResult.class, callback);
    }
    
    /**
     * 按状态获取订单
     * @param owner
     * @param type 订单状态
     * @param callback
     */
    public static void requestOrders(Activity owner, int type, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "getOrderByUserId");
        // The status code goes as a string, so type 1 becomes "1".
        params.put("status", "" + type);
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, Orders.class, callback);
    }
    
    /**
     * 获取已换购的商品
     * @param owner
     * @param callback
     */
    public static void requestExchangedOrder(Activity owner, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Same reply type as requestOrders, but a different action and no status filter.
        params.put("action", "getJFOrderByUserId");
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, Orders.class, callback);
    }
    
    /**
     * 使用积分
     * @param owner
     * @param amount 数量
     * @param productId 产品id
     * @param totalCost 总费用  总共需要多少积分
     * @param callback
     */
    public static void payWithPoints(Activity owner, int amount, String productId, double totalCost, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "useIntegral");
        // Unlike submit, amount and totalMoney are put as a raw int and double, not as strings.
        params.put("amount", amount);
        params.put("productId", productId);
        params.put("totalMoney", totalCost);
        params.put("userId", CurrentUserApis.getCurrentUserId());
        HttpUtils_2.post(owner, null, params, OrderResult.class, callback);       
    }
    
    /**
     * 申请退款
     * @param owner
     * @param orderId 订单号
     * @param reason 退款理由
     * @param callback
     */
    public static void refund(Activity owner, String orderId, String reason, Callback callback) {
        // Only the order id and the reason are sent; no userId is added.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "returnMoney");
        params.put("orderId", orderId);
        params.put("reason", reason);
        HttpUtils_2.post(owner, null, params, BaseDTO.class, callback);   
    }
    
    /**
     * 批量删除订单
     * @param owner
     * @param orderIds
     * @param callback
     */
    public static void removeOrders(Activity owner, List<String> orderIds, Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Ids are wrapped so each carries an orderId field, so ["a","b"] becomes two
        // OrderIdWrapper objects.
        List<OrderIdWrapper> collect = new ArrayList<OrderIdWrapper>();
        for (String id : orderIds) {
            collect.add(new OrderIdWrapper(id));
        }
        params.put("action", "delOrder");
        params.put("orderIds", collect);
        // Passes a message string where the other order calls pass null.
        HttpUtils_2.post(owner, "操作中", params, BaseDTO.class, callback);
    }
    
    /**
     * Holder whose public orderId field names each id in the posted list.
     */
    private static class OrderIdWrapper {
        public String orderId;
        public OrderIdWrapper() {
        }
        public OrderIdWrapper(String orderId) {
            this.orderId = orderId;
        }
    }

}
