/*
 * Static entry point that forwards each tracking call to one shared BfdAgentHelper. Overloads
 * without a pairs map pass null for it, so both forms reach the same helper method. The recommend
 * methods wrap the caller's callback in an android.os.Handler bound to the calling thread's
 * Looper. The helper answers by sending that handler a message whose obj is a RecommendResult, and
 * the callback then runs on that thread. setDebugMode writes to the shared Configuration rather
 * than to the helper.
 */
package com.brarizo.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import org.json.JSONArray;

public class BfdAgent {

	public final static String TAG = "BfdAgent";
	/**
	 * Created once when the class is initialised and used by every static method, so all callers
	 * share its state.
	 */
	private static final BfdAgentHelper helper = BfdAgentHelper.createInstance();
	
	public static void onResume(Context c) {		
		helper.onResume(c);
	}
	
	public static void onPause(Context c) {
		helper.onPause(c);
	}
	
	/**
	 * The short overload makes the same call with null as the extra key-value pairs.
	 */
	public static void onVisit(Context c, String itemId) {
		helper.onVisit(c, itemId, null);
	}
	public static void onVisit(Context c, String itemId, Map<String, String> pairs) {
		helper.onVisit(c, itemId, pairs);
	}
	
	public static void onAddCart(Context c, String itemId, double price, int quantity) {
		helper.onAddCart(c, itemId, price, quantity, null);
	}
	public static void onAddCart(Context c, String itemId, double price, int quantity, Map<String, String> pairs) {
		helper.onAddCart(c, itemId, price, quantity, pairs);
	}
	
	public static void onRmCart(Context c, String itemId) {
		helper.onRmCart(c, itemId, null);
	}
	public static void onRmCart(Context c, String itemId, Map<String, String> pairs) {
		helper.onRmCart(c, itemId, pairs);
	}
	
	public static void onOrder(Context c, String orderId, String[] itemIds, double[] itemPrices, int[] quantity, double totalPrice) {
		helper.onOrder(c, orderId, itemIds, itemPrices, quantity, totalPrice, null);
	}
	public static void onOrder(Context c, String orderId, String[] itemIds, double[] itemPrices, int[] quantity, double totalPrice, Map<String, String> pairs) {
		helper.onOrder(c, orderId, itemIds, itemPrices, quantity, totalPrice, pairs);
	}
	
	public static void onPay(Context c, String userId, String orderId, String[] itemIds, double[] itemPrices, int[] quantity, double totalPrice) {
		helper.onPay(c, userId, orderId, itemIds, itemPrices, quantity, totalPrice, null);
	}
	public static void onPay(Context c, String userId, String orderId, String[] itemIds, double[] itemPrices, int[] quantity, double totalPrice, Map<String, String> pairs) {
		helper.onPay(c, userId, orderId, itemIds, itemPrices, quantity, totalPrice, pairs);
	}
	
	public static void onSearch(Context c, String word) {
		helper.onSearch(c, word, null);
	}
	public static void onSearch(Context c, String word, Map<String, String> pairs) {
		helper.onSearch(c, word, pairs);
	}
	
	public static void onEvent(Context c, String eventName, String eventType) {
		helper.onEvent(c, eventName, eventType, null);
	}
	public static void onEvent(Context c, String eventName, String eventType, Map<String, String> pairs) {
		helper.onEvent(c, eventName, eventType, pairs);
	}
	
	public static void onEventDuration(Context c, String eventName, String eventType, long duration) {
		helper.onEventDuration(c, eventName, eventType, duration, null);
	}
	public static void onEventDuration(Context c, String eventName, String eventType, long duration, Map<String, String> pairs) {
		helper.onEventDuration(c, eventName, eventType, duration, pairs);
	}
	/**
	 * Unlike most events, the begin call takes no pairs; extra pairs can be passed at onEventEnd
	 * instead.
	 */
	public static void onEventBegin(Context c, String eventName, String eventType) {
		helper.onEventBegin(c, eventName, eventType);
	}
	
	public static void onEventEnd(Context c, String eventName, String eventType) {
		helper.onEventEnd(c, eventName, eventType, null);
	}
	
	public static void onEventEnd(Context c, String eventName, String eventType, Map<String, String> pairs) {
		helper.onEventEnd(c, eventName, eventType, pairs);
	}
	
	public static void onPosition(Context c, double latitude, double longitude) {
		helper.onPosition(c, latitude, longitude, null);
	}
	public static void onPosition(Context c, double latitude, double longitude, Map<String, String> pairs) {
		helper.onPosition(c, latitude, longitude, pairs);
	}
	
	public static void onFeedback(Context c, String requestId, String itemId) {
		helper.onFeedback(c, requestId, itemId, null);
	}
	public static void onFeedback(Context c, String requestId, String itemId, Map<String, String> pairs) {
		helper.onFeedback(c, requestId, itemId, pairs);
	}
	
	/**
	 * Takes several request ids at once and has no overload without pairs.
	 */
	public static void onDFeedback(Context c, String[] requestId, Map<String, String> pairs) {
		helper.onDFeedback(c, requestId, pairs);
	}
	
	public static void onPageStart(Context c, String pageName) {
		helper.onPageStart(c, pageName);
	}
	public static void onPageEnd(Context c, String pageName) {
		helper.onPageEnd(c, pageName);
	}
	public static void onAddItem(Context c, String itemId) {
		helper.onAddItem(c, itemId, null);
	}	
	/**
	 * Item and user calls take Object values in their pairs, while the other events take String
	 * values.
	 */
	public static void onAddItem(Context c, String itemId, Map<String, Object> pairs) {
		helper.onAddItem(c, itemId, pairs);
	}
	public static void onRmItem(Context c, String itemId) {
		helper.onRmItem(c, itemId, null);
	}
	public static void onRmItem(Context c, String itemId, Map<String, Object> pairs) {
		helper.onRmItem(c, itemId, pairs);
	}
	
	public static void onAddUser(Context c, String userId) {
		helper.onAddUser(c, userId, null);
	}
	public static void onAddUser(Context c, String userId, Map<String, Object> pairs) {		
		helper.onAddUser(c, userId, pairs);
	}
	/**
	 * Must be called on a thread that has a Looper, because new Handler(Callback) binds to the
	 * current thread's Looper and throws otherwise. The result callback later runs on that same
	 * thread.
	 */
	public static void recommend(Context c, String recName, Map<String, String> pairs, final Runnable runnable) {
		Handler ui_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The helper's message must carry a RecommendResult as obj, or this cast throws
				// ClassCastException. Returning true tells the Handler the message was handled.
				BfdAgentHelper.RecommendResult r = (BfdAgentHelper.RecommendResult) msg.obj;
				runnable.run(r.recommendRequestId, r.result);
				return true;
			}
		});
		helper.recommend(c, recName, pairs, ui_handler);
	}
	/**
	 * Uses the same callback wiring as recommend, but sends the request to helper.recommendX.
	 */
	public static void recommendX(Context c, String recName, Map<String, String> pairs, final Runnable runnable) {
		Handler ui_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BfdAgentHelper.RecommendResult r = (BfdAgentHelper.RecommendResult) msg.obj;
				runnable.run(r.recommendRequestId, r.result);
				return true;
			}
		});
		helper.recommendX(c, recName, pairs, ui_handler);
	}
	public static void recommendP(Context c, String[] recommend_ids, Map<String, String> pairs, final Runnable runnable) {
		Handler ui_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BfdAgentHelper.RecommendResult r = (BfdAgentHelper.RecommendResult) msg.obj;
				runnable.run(r.recommendRequestId, r.result);
				return true;
			}
		});
		// The helper is called only when at least one id is given. A null or empty array makes
		// this method do nothing, so the callback never runs.
		if(recommend_ids instanceof String[] && recommend_ids.length != 0) {
			helper.recommendP(c, recommend_ids, pairs, ui_handler);
		}      
	}
	public static void setDebugMode(boolean b) {
		Configuration.getInstance().setDebugMode(b);
	}
	
	/**
	 * This is not java.lang.Runnable: run receives the recommendRequestId and result fields of the
	 * helper's RecommendResult.
	 */
	public abstract static class Runnable {
		public abstract void run(String recRequestId, JSONArray recommendList);
	}
}
