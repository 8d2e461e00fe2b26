// Stand-in for the engine behind com.brarizo.mobile.BfdAgent (BfdAgentHelper of the vendor's
// behaviour-tracking / recommendation SDK, not in the tree and not on Maven Central). There is no
// tracking server: every event is kept in memory (getEvents(), for tests), item data handed to
// onAddItem is kept as a small catalogue, and recommend/recommendX/recommendP answer from what was
// tracked: the items the user added to the cart or visited, most recent first, each as
// {"iid","price"[,"name","img"]} (bean.Bfd_res), delivered as a RecommendResult in Message.obj
// to the caller's Handler.
package com.brarizo.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BfdAgentHelper {

	private static final String TAG = "BfdAgent";
	/** Number of items a recommendation holds when the caller's "num" pair is absent. */
	private static final int DEFAULT_NUM = 10;

	/** What BfdAgent's handlers read from Message.obj. */
	public static class RecommendResult {
		public String recommendRequestId;
		public JSONArray result;

		RecommendResult(String recommendRequestId, JSONArray result) {
			this.recommendRequestId = recommendRequestId;
			this.result = result;
		}
	}

	/** One tracked call. Fields a call does not carry stay null / 0. */
	public static class Event {
		private final String type;
		private final String itemId;
		private final String text;
		private final String[] itemIds;
		private final double price;
		private final int quantity;
		private final Map<String, ?> pairs;
		private final long time;

		Event(String type, String itemId, String text, String[] itemIds, double price, int quantity,
				Map<String, ?> pairs) {
			this.type = type;
			this.itemId = itemId;
			this.text = text;
			this.itemIds = itemIds;
			this.price = price;
			this.quantity = quantity;
			this.pairs = pairs == null ? null : Collections.unmodifiableMap(new HashMap<String, Object>(pairs));
			this.time = System.currentTimeMillis();
		}

		/** visit, addCart, rmCart, order, pay, search, event, ... (the BfdAgent method name without "on"). */
		public String getType() {
			return type;
		}

		public String getItemId() {
			return itemId;
		}

		/** Search word, event name, order id, page name or recommendation id, by type. */
		public String getText() {
			return text;
		}

		public String[] getItemIds() {
			return itemIds;
		}

		public double getPrice() {
			return price;
		}

		public int getQuantity() {
			return quantity;
		}

		public Map<String, ?> getPairs() {
			return pairs;
		}

		public long getTime() {
			return time;
		}

		@Override
		public String toString() {
			return type + (itemId != null ? " item=" + itemId : "") + (text != null ? " " + text : "")
					+ (price != 0 ? " price=" + price : "") + (quantity != 0 ? " qty=" + quantity : "");
		}
	}

	private static BfdAgentHelper instance;

	public static synchronized BfdAgentHelper createInstance() {
		if (instance == null) {
			instance = new BfdAgentHelper();
		}
		return instance;
	}

	/** The helper BfdAgent uses (tests read the recorded events through it). */
	public static synchronized BfdAgentHelper getInstance() {
		return createInstance();
	}

	private final List<Event> events = new ArrayList<Event>();
	/** Item ids the user showed interest in (visit, add to cart), most recent first, no repeats. */
	private final LinkedList<String> interest = new LinkedList<String>();
	/** Item data from onAddItem and the prices seen in cart/order events. */
	private final Map<String, Map<String, Object>> catalogue = new HashMap<String, Map<String, Object>>();
	private int requestSeq;

	private BfdAgentHelper() {
	}

	/** Copy of every event recorded so far, oldest first. */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	/** The recorded events of one type, oldest first. */
	public synchronized List<Event> getEvents(String type) {
		List<Event> list = new ArrayList<Event>();
		for (Event e : events) {
			if (e.getType().equals(type)) {
				list.add(e);
			}
		}
		return list;
	}

	/** Forgets every event, item and interest (for tests). */
	public synchronized void clear() {
		events.clear();
		interest.clear();
		catalogue.clear();
	}

	private void record(Event e) {
		events.add(e);
		if (Configuration.getInstance().getDebugMode()) {
			Log.d(TAG, e.toString());
		}
	}

	private void markInterest(String itemId) {
		if (itemId == null || itemId.length() == 0) {
			return;
		}
		interest.remove(itemId);
		interest.addFirst(itemId);
	}

	private Map<String, Object> item(String itemId) {
		Map<String, Object> m = catalogue.get(itemId);
		if (m == null) {
			m = new HashMap<String, Object>();
			catalogue.put(itemId, m);
		}
		return m;
	}

	public synchronized void onResume(Context c) {
		record(new Event("resume", null, c.getClass().getName(), null, 0, 0, null));
	}

	public synchronized void onPause(Context c) {
		record(new Event("pause", null, c.getClass().getName(), null, 0, 0, null));
	}

	public synchronized void onVisit(Context c, String itemId, Map<String, String> pairs) {
		record(new Event("visit", itemId, null, null, 0, 0, pairs));
		markInterest(itemId);
	}

	public synchronized void onAddCart(Context c, String itemId, double price, int quantity, Map<String, String> pairs) {
		record(new Event("addCart", itemId, null, null, price, quantity, pairs));
		if (itemId != null) {
			item(itemId).put("price", price);
		}
		markInterest(itemId);
	}

	public synchronized void onRmCart(Context c, String itemId, Map<String, String> pairs) {
		record(new Event("rmCart", itemId, null, null, 0, 0, pairs));
	}

	public synchronized void onOrder(Context c, String orderId, String[] itemIds, double[] itemPrices, int[] quantity,
			double totalPrice, Map<String, String> pairs) {
		record(new Event("order", null, orderId, itemIds, totalPrice, 0, pairs));
		rememberPrices(itemIds, itemPrices);
	}

	public synchronized void onPay(Context c, String userId, String orderId, String[] itemIds, double[] itemPrices,
			int[] quantity, double totalPrice, Map<String, String> pairs) {
		record(new Event("pay", userId, orderId, itemIds, totalPrice, 0, pairs));
		rememberPrices(itemIds, itemPrices);
	}

	private void rememberPrices(String[] itemIds, double[] itemPrices) {
		if (itemIds == null || itemPrices == null) {
			return;
		}
		for (int i = 0; i < itemIds.length && i < itemPrices.length; i++) {
			if (itemIds[i] != null) {
				item(itemIds[i]).put("price", itemPrices[i]);
			}
		}
	}

	public synchronized void onSearch(Context c, String word, Map<String, String> pairs) {
		record(new Event("search", null, word, null, 0, 0, pairs));
	}

	public synchronized void onEvent(Context c, String eventName, String eventType, Map<String, String> pairs) {
		record(new Event("event", eventType, eventName, null, 0, 0, pairs));
	}

	public synchronized void onEventDuration(Context c, String eventName, String eventType, long duration,
			Map<String, String> pairs) {
		record(new Event("eventDuration", eventType, eventName, null, duration, 0, pairs));
	}

	public synchronized void onEventBegin(Context c, String eventName, String eventType) {
		record(new Event("eventBegin", eventType, eventName, null, 0, 0, null));
	}

	public synchronized void onEventEnd(Context c, String eventName, String eventType, Map<String, String> pairs) {
		record(new Event("eventEnd", eventType, eventName, null, 0, 0, pairs));
	}

	public synchronized void onPosition(Context c, double latitude, double longitude, Map<String, String> pairs) {
		record(new Event("position", null, latitude + "," + longitude, null, 0, 0, pairs));
	}

	public synchronized void onFeedback(Context c, String requestId, String itemId, Map<String, String> pairs) {
		record(new Event("feedback", itemId, requestId, null, 0, 0, pairs));
	}

	public synchronized void onDFeedback(Context c, String[] requestId, Map<String, String> pairs) {
		record(new Event("dfeedback", null, null, requestId, 0, 0, pairs));
	}

	public synchronized void onPageStart(Context c, String pageName) {
		record(new Event("pageStart", null, pageName, null, 0, 0, null));
	}

	public synchronized void onPageEnd(Context c, String pageName) {
		record(new Event("pageEnd", null, pageName, null, 0, 0, null));
	}

	/** Keeps the item's data (e.g. "name", "img", "price") for the recommendations. */
	public synchronized void onAddItem(Context c, String itemId, Map<String, Object> pairs) {
		record(new Event("addItem", itemId, null, null, 0, 0, pairs));
		if (itemId != null && pairs != null) {
			item(itemId).putAll(pairs);
		}
	}

	/** Drops the item from the catalogue and from later recommendations. */
	public synchronized void onRmItem(Context c, String itemId, Map<String, Object> pairs) {
		record(new Event("rmItem", itemId, null, null, 0, 0, pairs));
		catalogue.remove(itemId);
		interest.remove(itemId);
	}

	public synchronized void onAddUser(Context c, String userId, Map<String, Object> pairs) {
		record(new Event("addUser", userId, null, null, 0, 0, pairs));
	}

	public void recommend(Context c, String recName, Map<String, String> pairs, Handler handler) {
		answer("recommend", recName, pairs, handler);
	}

	public void recommendX(Context c, String recName, Map<String, String> pairs, Handler handler) {
		answer("recommendX", recName, pairs, handler);
	}

	/** One answer per recommendation id. */
	public void recommendP(Context c, String[] recNames, Map<String, String> pairs, Handler handler) {
		for (String recName : recNames) {
			answer("recommendP", recName, pairs, handler);
		}
	}

	private void answer(String type, String recName, Map<String, String> pairs, Handler handler) {
		RecommendResult r;
		synchronized (this) {
			record(new Event(type, null, recName, null, 0, 0, pairs));
			r = new RecommendResult(recName + "-" + (++requestSeq), compute(pairs));
		}
		Message msg = handler.obtainMessage(0, r);
		handler.sendMessage(msg);
	}

	private JSONArray compute(Map<String, String> pairs) {
		int num = DEFAULT_NUM;
		if (pairs != null && pairs.get("num") != null) {
			try {
				num = Integer.parseInt(pairs.get("num").trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad num " + pairs.get("num"));
			}
		}
		JSONArray result = new JSONArray();
		for (String itemId : interest) {
			if (result.length() >= num) {
				break;
			}
			Map<String, Object> data = catalogue.get(itemId);
			JSONObject o = new JSONObject();
			try {
				o.put("iid", itemId);
				if (data != null) {
					if (data.get("name") != null) {
						o.put("name", String.valueOf(data.get("name")));
					}
					if (data.get("img") != null) {
						o.put("img", String.valueOf(data.get("img")));
					}
					Object price = data.get("price");
					if (price instanceof Number) {
						o.put("price", ((Number) price).doubleValue());
					} else if (price != null) {
						try {
							o.put("price", Double.parseDouble(price.toString().trim()));
						} catch (NumberFormatException e) {
							Log.w(TAG, "bad price " + price + " for item " + itemId);
						}
					}
				}
			} catch (JSONException e) {
				Log.w(TAG, "skipping item " + itemId, e);
				continue;
			}
			result.put(o);
		}
		return result;
	}
}
