/*
 * Stand-in for the shop backend that cannot be had: a small in-process HTTP/HTTPS server for the
 * tests and the start command. It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key
 * from the keytool keystore named by -Dstub.keystore, password "changeit"); the host names the
 * app uses reach it through -Djdk.net.hosts.file=stubs/hosts. Requests are routed by the path after
 * the host (e.g. "getProductTypeList", "ShoppingCart.getList", "ShoppingCartOther/addSku"), falling
 * back to the last path segment; the shop logic lives in Shop. Page-view beacons sent to
 * 2011.oadz.com are recorded for the tests, img*.shop.example answer with small PNGs, and the update
 * package path (catalogue appVersion.AppDownLoad) with a small stand-in file.
 * The request signature ("sign") is never checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MallServer {

	/** The loopback address it listens on (the hosts file given to the JVM points there). */
	static final String BIND = System.getProperty("stub.bind", "127.0.0.1");
	public static final String BEACON_HOST = "2011.oadz.com";
	public static final String CRASH_HOST = "dc1.networkbench.com";

	private static HttpServer http;
	private static HttpsServer https;
	private static Shop shop;
	private static final List<String> beaconHits = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> crashUploads = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> tlsLog = Collections.synchronizedList(new ArrayList<String>());
	/** While set, every request is answered 503, as a network or server failure (tests set it). */
	private static volatile boolean failing;

	/**
	 * JVM-wide marker (a system property holding the Class that runs the servers). Robolectric may
	 * load this class once more in its sandbox class loader; such a copy then forwards every call
	 * to the copy that owns the ports, so there is one server and one state per JVM.
	 */
	private static final String OWNER_KEY = "stubserver.MallServer.owner";

	/** Starts the servers once per JVM; later calls do nothing. */
	public static synchronized void ensureStarted() {
		synchronized (System.getProperties()) {
			if (http != null) {
				return;
			}
			if (foreign()) {
				forward("ensureStarted");
				return;
			}
			try {
				shop = new Shop(Shop.loadCatalogue());
				SSLContext ssl = sslContext(System.getProperty("stub.keystore", "target/stub-server.jks"));
				ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
					int n;

					public synchronized Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stub-server-" + (++n));
						t.setDaemon(true);
						return t;
					}
				});
				HttpHandler handler = new HttpHandler() {
					public void handle(HttpExchange ex) throws IOException {
						serve(ex);
					}
				};
				HttpServer h = HttpServer.create(new InetSocketAddress(BIND, 80), 50);
				h.createContext("/", handler);
				h.setExecutor(pool);
				HttpsServer hs = HttpsServer.create(new InetSocketAddress(BIND, 443), 50);
				hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
				hs.createContext("/", handler);
				hs.setExecutor(pool);
				startAsDaemons(h, hs);
				http = h;
				https = hs;
				System.getProperties().put(OWNER_KEY, MallServer.class);
			} catch (Exception e) {
				throw new IllegalStateException("stub shop server could not start: " + e, e);
			}
		}
	}

	private static boolean foreign() {
		Object owner = System.getProperties().get(OWNER_KEY);
		return owner instanceof Class && owner != MallServer.class;
	}

	/** Calls the static method of the same name on the copy of this class that runs the servers. */
	private static Object forward(String name, Object... args) {
		Class<?> owner = (Class<?>) System.getProperties().get(OWNER_KEY);
		try {
			for (java.lang.reflect.Method m : owner.getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length
						&& java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
					return m.invoke(null, args);
				}
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no method " + name);
	}

	/**
	 * The servers' dispatcher threads take the daemon flag of the thread that starts them, so they
	 * are started from a daemon thread: the JVM can end when the tests are done.
	 */
	private static void startAsDaemons(final HttpServer h, final HttpsServer hs) throws InterruptedException {
		final RuntimeException[] failure = new RuntimeException[1];
		Thread starter = new Thread("stub-server-start") {
			public void run() {
				try {
					h.start();
					try {
						hs.start();
					} catch (RuntimeException e) {
						h.stop(0);
						throw e;
					}
				} catch (RuntimeException e) {
					failure[0] = e;
				}
			}
		};
		starter.setDaemon(true);
		starter.start();
		starter.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** Restores the initial state: catalogue stock, users, carts, orders, ... and clears the recorders. */
	public static synchronized void reset() {
		ensureStarted();
		if (foreign()) {
			forward("reset");
			return;
		}
		shop.reset();
		failing = false;
		beaconHits.clear();
		crashUploads.clear();
		requestLog.clear();
		tlsLog.clear();
	}

	private static SSLContext sslContext(String keystore) throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, pw);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ------------------------------------------------------------------ accessors for tests
	// (plain JDK types only, so that they work across class loaders)

	/** Makes every later request fail (503) while on; reset() turns it off. */
	public static void setFailing(boolean on) {
		if (foreign()) {
			forward("setFailing", on);
			return;
		}
		failing = on;
	}

	/** Every page-view/click beacon seen on 2011.oadz.com, as "path?query" in arrival order. */
	@SuppressWarnings("unchecked")
	public static List<String> beaconHits() {
		if (foreign()) {
			return (List<String>) forward("beaconHits");
		}
		synchronized (beaconHits) {
			return new ArrayList<String>(beaconHits);
		}
	}

	/** Bodies posted to the crash/performance upload host. */
	@SuppressWarnings("unchecked")
	public static List<String> crashUploads() {
		if (foreign()) {
			return (List<String>) forward("crashUploads");
		}
		synchronized (crashUploads) {
			return new ArrayList<String>(crashUploads);
		}
	}

	/** Every request seen, as "METHOD host/path" (query and body left out), in arrival order. */
	@SuppressWarnings("unchecked")
	public static List<String> requestLog() {
		if (foreign()) {
			return (List<String>) forward("requestLog");
		}
		synchronized (requestLog) {
			return new ArrayList<String>(requestLog);
		}
	}

	/** The requests of requestLog that came over https, in the same form. */
	@SuppressWarnings("unchecked")
	public static List<String> tlsLog() {
		if (foreign()) {
			return (List<String>) forward("tlsLog");
		}
		synchronized (tlsLog) {
			return new ArrayList<String>(tlsLog);
		}
	}

	/** The shop state itself; only in the class loader that runs the servers (else use the accessors below). */
	public static Shop shop() {
		ensureStarted();
		if (foreign()) {
			throw new IllegalStateException("the stub server runs in another class loader; use MallServer's accessors");
		}
		return shop;
	}

	/** Cart lines of a user id (or a guest's device id): each {skuid, num, activity, activityId, channel, couponId}. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> cartLines(String userId) {
		ensureStarted();
		return foreign() ? (List<Map<String, Object>>) forward("cartLines", userId) : shop.cartLines(userId);
	}

	/** The cart of a user id / device id in its wire form (bean.CartCacheObject field names). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> cartObject(String userId) {
		ensureStarted();
		return foreign() ? (Map<String, Object>) forward("cartObject", userId) : shop.cartObject(userId);
	}

	/** Orders of a user id, newest first, in the wire form of bean.Order. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> orders(String userId) {
		ensureStarted();
		return foreign() ? (List<Map<String, Object>>) forward("orders", userId) : shop.ordersOf(userId);
	}

	/** Whether a user id is registered. */
	public static boolean hasUser(String userId) {
		ensureStarted();
		return foreign() ? (Boolean) forward("hasUser", userId) : shop.hasUser(userId);
	}

	/** The login token the server issued to a user id, or null when not logged in. */
	public static String tokenOf(String userId) {
		ensureStarted();
		return foreign() ? (String) forward("tokenOf", userId) : shop.tokenOf(userId);
	}

	/** The last SMS code sent to a mobile number and not yet used, or null. */
	public static String smsCode(String mobile) {
		ensureStarted();
		return foreign() ? (String) forward("smsCode", mobile) : shop.smsCode(mobile);
	}

	/** Stock left of a product code (-1 for an unknown code). */
	public static int stockOf(String code) {
		ensureStarted();
		return foreign() ? (Integer) forward("stockOf", code) : shop.stockOf(code);
	}

	/** Favourite product codes of a user id. */
	@SuppressWarnings("unchecked")
	public static java.util.Set<String> favouritesOf(String userId) {
		ensureStarted();
		return foreign() ? (java.util.Set<String>) forward("favouritesOf", userId) : shop.favouritesOf(userId);
	}

	/** Addresses of a user id (bean.AddressInfo field names). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> addressesOf(String userId) {
		ensureStarted();
		return foreign() ? (List<Map<String, Object>>) forward("addressesOf", userId) : shop.addressesOf(userId);
	}

	/** Coupons owned by a user id (bean.CoupenInfo field names). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> couponsOf(String userId) {
		ensureStarted();
		return foreign() ? (List<Map<String, Object>>) forward("couponsOf", userId) : shop.couponsOf(userId);
	}

	/** Feedback sent through feedbackByUser: {userid, phone, desc, time}. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> feedbackLog() {
		ensureStarted();
		return foreign() ? (List<Map<String, Object>>) forward("feedbackLog") : shop.feedbackLog();
	}

	/** Device reports (recodeAppleInfo, sendInfoToAndroid, sendInfoToAndroidByUser) with their parameters. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> deviceLog() {
		ensureStarted();
		return foreign() ? (List<Map<String, Object>>) forward("deviceLog") : shop.deviceLog();
	}

	/** Only a test may mark an order paid (the payment channels are stand-ins that answer unpaid). */
	public static boolean markPaid(String orderNo) {
		ensureStarted();
		return foreign() ? (Boolean) forward("markPaid", orderNo) : shop.markPaid(orderNo);
	}

	/** Ships a paid (or cash-on-delivery) order: state 5 (待收货) with a waybill and a tracking line. */
	public static boolean shipOrder(String orderNo) {
		ensureStarted();
		return foreign() ? (Boolean) forward("shipOrder", orderNo) : shop.shipOrder(orderNo);
	}

	/** Completes a shipped order: state 28 (已完成), so its items can be rated and shown. */
	public static boolean completeOrder(String orderNo) {
		ensureStarted();
		return foreign() ? (Boolean) forward("completeOrder", orderNo) : shop.completeOrder(orderNo);
	}

	// ------------------------------------------------------------------ HTTP plumbing

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			int colon = host.indexOf(':');
			if (colon >= 0) {
				host = host.substring(0, colon);
			}
			host = host.toLowerCase();
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			requestLog.add(ex.getRequestMethod() + " " + host + path);
			if (ex instanceof HttpsExchange) {
				tlsLog.add(ex.getRequestMethod() + " " + host + path);
			}
			if (failing) {
				send(ex, 503, "text/plain", new byte[0]);
				return;
			}

			if (BEACON_HOST.equals(host)) {
				beaconHits.add(path + (query == null ? "" : "?" + query));
				// the counter hands out a visitor cookie once, as such counters do
				if (ex.getRequestHeaders().getFirst("Cookie") == null) {
					ex.getResponseHeaders().add("Set-Cookie", "ozvid=" + (beaconHits.size() + 1000) + "; Path=/");
				}
				send(ex, 200, "image/gif", GIF);
				return;
			}
			if (CRASH_HOST.equals(host)) {
				crashUploads.add(new String(body, StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (host.startsWith("img") && host.endsWith(".shop.example")) {
				byte[] img = shop.image(path);
				send(ex, 200, img[0] == (byte) 0xFF ? "image/jpeg" : "image/png", img);
				return;
			}
			byte[] pkg = shop.packageFile(host, path);
			if (pkg != null) {
				send(ex, 200, "application/vnd.android.package-archive", pkg);
				return;
			}

			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(query, params);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (ctype == null || ctype.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String route = path.startsWith("/") ? path.substring(1) : path;
			Shop.Answer answer = shop.handle(host, route, params);
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such call: " + route).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, answer.contentType, answer.body.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	/** 1x1 transparent GIF answered to the page-view counter's calls. */
	private static final byte[] GIF = { 71, 73, 70, 56, 57, 97, 1, 0, 1, 0, (byte) 128, 0, 0, 0, 0, 0, (byte) 255,
			(byte) 255, (byte) 255, 33, (byte) 249, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59 };

	/** Starts the server by hand and waits: java -Dstub.keystore=... stubserver.MallServer */
	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("stub shop server on http://127.0.0.1:80 and https://127.0.0.1:443");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}
}
