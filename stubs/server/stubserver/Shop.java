/*
 * Stand-in for the shop backend that cannot be had: the shop logic behind MallServer. It reads the
 * catalogue from the data file stubs/server/catalogue.json (or -Dstub.catalogue) and keeps the
 * changing state in memory: users and login tokens, SMS codes, carts per user id (a guest's cart
 * is keyed by the device id), addresses, favourites, orders, coupons, gifts given once per user,
 * shake counts, comments / questions / show posts, site news read marks, feedback.
 * Every answer is a JSON object with "Header":{"Code":0,"Message":...} (non-zero Code and a
 * Chinese message on failure) plus the data keys the app's screens read, named like the fields
 * of the app's beans (Gson maps by exact field name). The "sign" parameter is never checked.
 */
package stubserver;

import static stubserver.Json.d;
import static stubserver.Json.i;
import static stubserver.Json.list;
import static stubserver.Json.obj;
import static stubserver.Json.objs;
import static stubserver.Json.str;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class Shop {

	/** An answer: content type and body text. */
	public static final class Answer {
		public final String contentType;
		public final String body;

		Answer(String contentType, String body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	static final long HOUR = 3600L * 1000L;
	static final long DAY = 24L * HOUR;
	static final int PAGE = 10; // page size where the app sends only a page index

	// ------------------------------------------------------------------ catalogue (read-only)

	private final Map<String, Object> cat;
	private long t0; // "now" at load / reset; catalogue times are relative to it
	private final Map<String, Map<String, Object>> products = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<Integer, Map<String, Object>> brands = new LinkedHashMap<Integer, Map<String, Object>>();
	private final Map<Integer, Map<String, Object>> types = new HashMap<Integer, Map<String, Object>>();
	private final Map<Integer, Integer> parentType = new HashMap<Integer, Integer>();

	// ------------------------------------------------------------------ state

	static final class User {
		String userid, password, mobile, token, nick;
		int point, isBindMobile;
		String avatar = "";
		final Set<String> gifts = new LinkedHashSet<String>();
		final Set<Integer> readNews = new LinkedHashSet<Integer>();
		final Set<String> favourites = new LinkedHashSet<String>();
		String shakeDay = "";
		int shakeUsed, shakeTotal;
	}

	static final class Line {
		String skuid;
		int num, activity, activityId, channel;
		String couponId = "";
	}

	static final class Cart {
		final List<Line> lines = new ArrayList<Line>();
		String couponNo = "";
		int usePoints;
		String invoiceName = "", invoiceContents = "不开发票";
		int invoiceLoop;
		String addressId = "";
		int checkWay = 2; // 1 货到付款, 2 在线支付, 3 微信支付, 4 QQ钱包
		String checkWaySub = "";
		int typeId, typeTime = 1; // 0 邮寄, 1 自提, 2 送货上门; 1 仅工作日, 2 仅休息日, 3 节假日可送
	}

	static final class Coupon {
		String cardNum, money, limit, rule, owner = "", usedOn = "";
		long beg, end;
	}

	static final class Address {
		String autoid, userid, name, address, shouji, phone, code;
		int province, city, area, isDefault;
	}

	static final class OrderItem {
		String code, name, img;
		int num, isTalked, isShowed;
		double price;
		boolean gift;
	}

	static final class Order {
		String orderNo, userid, times, consignee, address, mobile, phone, invoiceTitle, invoiceContent, expressCorp = "",
				expressCode = "", couponNo = "", timesRequest;
		int stats, payType, postType, typeId, point, isTalkPoint = 1, usedPoints;
		double productPrice, postPrice, cardPrice, activityPrice, preDeposit, total;
		long created;
		final List<OrderItem> items = new ArrayList<OrderItem>();
		final List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> tracks = new ArrayList<Map<String, Object>>();
		Map<String, Object> rating;
		String qqToken;
	}

	static final class Comment {
		int id, level, type;
		String code, userid, nick, title, content, orderNo = "";
		long time;
	}

	static final class Advice {
		int id, type;
		String code, userid, question, answer;
		long time, answerTime;
	}

	static final class Show {
		int id;
		String code, userid, title, content, orderNo = "", scores = "";
		List<String> imgs = new ArrayList<String>();
		long time;
	}

	private final Map<String, Integer> stock = new HashMap<String, Integer>();
	private final Map<String, Integer> sold = new HashMap<String, Integer>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Cart> carts = new HashMap<String, Cart>();
	private final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
	private final List<Address> addresses = new ArrayList<Address>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Advice> advice = new ArrayList<Advice>();
	private final List<Show> shows = new ArrayList<Show>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> stockNotices = new ArrayList<Map<String, Object>>();
	private int seq;
	private Random random;

	public Shop(Map<String, Object> catalogue) {
		this.cat = catalogue;
		for (Map<String, Object> b : objs(cat, "brands")) {
			brands.put(i(b, "BrandID"), b);
		}
		for (Map<String, Object> p : objs(cat, "products")) {
			products.put(str(p, "code"), p);
		}
		indexTypes(objs(cat, "types"), 0);
		reset();
	}

	private void indexTypes(List<Map<String, Object>> list, int parent) {
		for (Map<String, Object> t : list) {
			types.put(i(t, "TypeID"), t);
			parentType.put(i(t, "TypeID"), parent);
			indexTypes(objs(t, "children"), i(t, "TypeID"));
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> loadCatalogue() {
		try {
			String path = System.getProperty("stub.catalogue");
			String text = null;
			if (path != null) {
				text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			} else {
				File f = new File("stubs/server/catalogue.json");
				if (f.isFile()) {
					text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				} else {
					InputStream in = Shop.class.getResourceAsStream("/catalogue.json");
					if (in == null) {
						throw new IllegalStateException("catalogue.json not found (set -Dstub.catalogue)");
					}
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					in.close();
				}
			}
			return (Map<String, Object>) Json.parse(text);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Back to the state right after loading the catalogue; catalogue times restart from now. */
	public synchronized void reset() {
		t0 = System.currentTimeMillis();
		random = new Random(20160406L);
		seq = 0;
		stock.clear();
		sold.clear();
		for (Map<String, Object> p : products.values()) {
			stock.put(str(p, "code"), i(p, "stock"));
			sold.put(str(p, "code"), i(p, "saleQuantity"));
		}
		users.clear();
		tokens.clear();
		smsCodes.clear();
		carts.clear();
		coupons.clear();
		addresses.clear();
		orders.clear();
		comments.clear();
		advice.clear();
		shows.clear();
		uploads.clear();
		feedback.clear();
		devices.clear();
		stockNotices.clear();
		for (Map<String, Object> u : objs(cat, "users")) {
			User user = new User();
			user.userid = str(u, "userid");
			user.password = str(u, "password");
			user.mobile = str(u, "mobile");
			user.nick = str(u, "nick");
			user.point = i(u, "point");
			user.isBindMobile = user.mobile.length() > 0 ? 1 : 0;
			users.put(user.userid, user);
		}
		for (Map<String, Object> c : objs(cat, "coupons")) {
			Coupon k = new Coupon();
			k.cardNum = str(c, "CardNum");
			k.money = str(c, "CardMoney");
			k.limit = str(c, "CardLimit");
			k.rule = str(c, "CardRule");
			k.beg = t0 + i(c, "begDays") * DAY;
			k.end = t0 + i(c, "endDays") * DAY;
			coupons.put(k.cardNum, k);
		}
		for (Map<String, Object> c : objs(cat, "comments")) {
			Comment m = new Comment();
			m.id = ++seq;
			m.code = str(c, "code");
			m.userid = str(c, "user");
			m.nick = str(c, "nick");
			m.level = i(c, "level");
			m.type = i(c, "type");
			m.title = str(c, "title");
			m.content = str(c, "content");
			m.time = t0 + i(c, "days") * DAY;
			comments.add(m);
		}
		for (Map<String, Object> c : objs(cat, "advice")) {
			Advice a = new Advice();
			a.id = ++seq;
			a.code = str(c, "code");
			a.type = i(c, "type");
			a.userid = str(c, "user");
			a.question = str(c, "question");
			a.answer = str(c, "answer");
			a.time = t0 + i(c, "days") * DAY;
			a.answerTime = a.time + HOUR;
			advice.add(a);
		}
		for (Map<String, Object> c : objs(cat, "shows")) {
			Show s = new Show();
			s.id = ++seq;
			s.code = str(c, "code");
			s.userid = str(c, "user");
			s.title = str(c, "title");
			s.content = str(c, "content");
			for (Object o : (List<?>) c.get("imgs")) {
				s.imgs.add(o.toString());
			}
			s.time = t0 + i(c, "days") * DAY;
			shows.add(s);
		}
	}

	// ------------------------------------------------------------------ routing

	public synchronized Answer handle(String host, String route, Map<String, String> q) {
		String key = route.toLowerCase(Locale.ROOT).replace('/', '.').replace('_', '.');
		if (key.endsWith("shouqqrequest.aspx")) {
			return qqPayToken(q);
		}
		if (key.equals("login.findpwd")) {
			return findPwdPage(q);
		}
		Map<String, Object> r = call(key, q);
		if (r == null && route.lastIndexOf('/') >= 0) {
			String last = route.substring(route.lastIndexOf('/') + 1);
			r = call(last.toLowerCase(Locale.ROOT).replace('_', '.'), q);
		}
		if (r == null) {
			return null;
		}
		return new Answer("application/json; charset=utf-8", Json.write(r));
	}

	private Map<String, Object> call(String key, Map<String, String> q) {
		switch (key) {
		// startup / config
		case "gdsystemopen":
			return with(ok("获取成功"), "System", copyList(objs(cat, "system")));
		case "getpaylist":
			return with(ok("获取成功"), "PayList", copyList(objs(cat, "payList")));
		case "getappversion":
			return with(ok("获取成功"), "AppVersion", new LinkedHashMap<String, Object>(Json.o(cat, "appVersion")));
		case "recodeappleinfo":
			return recordDevice(key, q);
		case "recommendapplication":
			return appList();
		case "getsystemhelp":
			return help();
		case "feedbackbyuser":
			return feedback(q);
		// user
		case "sendphonemail":
			return sendPhoneMail(q);
		case "reguser":
			return regUser(q);
		case "loginuser":
			return loginUser(q);
		case "bindmobile":
			return bindMobile(q);
		case "getuserinfo":
			return userInfo(q);
		case "shoppingcartother.phonetouserid":
			return phoneToUserId(q);
		// home / catalogue
		case "getscrolllist":
		case "getscrolllist1":
		case "getscrolllist2":
		case "getscrolllist11":
		case "getscrolllist12":
			return scrollList(Json.o(cat, "scrolls"), q, "ScrollList");
		case "getscrolladlist":
			return scrollAdList(q);
		case "getscrollshortcutmenulist":
			return scrollList(Json.o(cat, "shortcutMenus"), q, "ScrollList");
		case "getsglist":
			return sgList();
		case "getbrandcontentlist":
		case "getbrandcontentlistnew":
			return brandContentList(q);
		case "getrecommendtypelist":
			return recommendList(q);
		case "isgetmianmo":
			return mianMo(q);
		case "getgroupbuyproductlist":
		case "getgroupbuyproductlistnew":
			return groupBuyList(q);
		case "getgroupbuyproduct":
			return groupBuyProduct(q);
		case "gettiantianhuiproductlist":
			return tianTianHui(q);
		case "getproducttypelist":
			return productTypeList();
		case "gethotkeylist":
			return hotKeys();
		case "getproductlistbykeyword":
			return search(q, true);
		case "getproductlistbytype":
			return search(q, false);
		case "getproductlistbykeywordselect":
			return filters(matchKeyword(q.get("keyword")));
		case "gettypeselect":
			return filters(matchType(0, pi(q, "threetypeid", 0)));
		case "getproductinfo":
			return productInfo(q);
		case "getproductbybrand":
			return productByBrand(q);
		case "getzhuantiinfo":
			return zhuanTi(q);
		case "nostockrecond":
			return noStock(q);
		case "getsaomaurl":
			return with(ok("获取成功"), "SaoMaUrl", new LinkedHashMap<String, Object>(Json.o(cat, "saoMa")));
		// favourites
		case "favorite":
			return favourite(q, true);
		case "deletefavorite":
			return favourite(q, false);
		case "collectionlist":
			return collectionList(q);
		// cart
		case "shoppingcartother.addsku":
			return addSku(q);
		case "shoppingcart.getlist":
		case "shoppingcartother.getlist":
			return cartList(q);
		case "shoppingcart.updatesku":
			return updateSku(q);
		case "shoppingcart.deletesku":
		case "shoppingcart.deleteskuall":
			return deleteSku(q);
		case "shoppingcart.vailcart":
			return vailCart(q);
		case "requesetusecoupen":
			return useCoupon(q);
		case "requesetcancelcoupen":
			return cancelCoupon(q);
		case "requeseusescore":
			return useScore(q, true);
		case "requsetcancelscore":
			return useScore(q, false);
		// checkout / orders
		case "order.checkaddress":
			return checkAddress(q);
		case "order.payconfirm":
			return payConfirm(q);
		case "order.deliveryconfirm":
			return deliveryConfirm(q);
		case "order.savereceipt":
			return saveReceipt(q);
		case "order.submitorder":
			return submitOrder(q);
		case "getuserorderlist":
			return orderList(q);
		case "getuserorderinfo":
			return orderInfo(q);
		case "cancelorder":
			return cancelOrder(q);
		case "order.paytype":
			return payType(q);
		case "getorderexpresscorp":
			return express(q);
		case "getorderorderprocessing":
			return processing(q);
		case "orderservers":
			return rateService(q);
		// addresses
		case "getuseraddresslist":
			return addressList(q);
		case "adduseraddress":
			return saveAddress(q, false);
		case "editeuseraddress":
			return saveAddress(q, true);
		case "deleteuseraddress":
			return deleteAddress(q);
		case "getaddress":
			return getAddress(q);
		// comments / questions / show posts
		case "getproductcomment":
			return productComments(q);
		case "getproductadvice":
			return productAdvice(q);
		case "submitzixuntoproduct":
			return submitAdvice(q);
		case "submittalktoproduct":
			return submitComment(q);
		case "getshowproductsorceitems":
			return with(ok("获取成功"), "ItemList", copyList(objs(cat, "scoreItems")));
		case "savesaidanbyuser":
			return saveShow(q);
		case "getshowproductbyproduct":
			return showsOf(q, false);
		case "getshowproductbyuser":
			return showsOf(q, true);
		case "commonlistforuser":
			return commentsOfUser(q);
		case "getproductlisttotalk":
			return productsToTalk(q);
		// coupons / gifts / share / shake
		case "requestcoupenlistbytoken":
			return couponList(q);
		case "activecoupen":
			return activateCoupon(q);
		case "getgift":
			return gift(q);
		case "sharemessage":
			return share(q);
		case "getotherurl":
			return otherUrl(q);
		case "getyyyrule":
			return yyyRule(q);
		case "getyyyaction":
			return yyyAction(q);
		// site news
		case "getsitenewsbyuser":
			return siteNews(q);
		case "opensitenewsbyuser":
			return openSiteNews(q);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ helpers

	static Map<String, Object> ok(String msg) {
		return obj("Header", obj("Code", 0, "Message", msg));
	}

	static Map<String, Object> fail(int code, String msg) {
		return obj("Header", obj("Code", code, "Message", msg));
	}

	static Map<String, Object> with(Map<String, Object> m, Object... kv) {
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	static List<Object> copyList(List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : l) {
			out.add(new LinkedHashMap<String, Object>(m));
		}
		return out;
	}

	static String p(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v.trim();
	}

	static int pi(Map<String, String> q, String k, int def) {
		String v = p(q, k);
		if (v.length() == 0) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
	}

	static String netDate(long ms) {
		return "/Date(" + ms + "+0800)/";
	}

	static double round2(double v) {
		return Math.round(v * 100.0) / 100.0;
	}

	static String money(double v) {
		return new java.math.BigDecimal(v).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private long rel(Map<String, Object> m, String hoursKey) {
		return t0 + (long) (d(m, hoursKey) * HOUR);
	}

	private User userByToken(Map<String, String> q) {
		String t = p(q, "token");
		if (t.length() == 0) {
			return null;
		}
		String id = tokens.get(t);
		return id == null ? null : users.get(id);
	}

	static Map<String, Object> needLogin() {
		return fail(2, "您还没有登录，请先登录");
	}

	private Map<String, Object> product(String code) {
		return code == null ? null : products.get(code);
	}

	private int topType(int typeId) {
		int t = typeId;
		while (parentType.containsKey(t) && parentType.get(t) != 0) {
			t = parentType.get(t);
		}
		return t;
	}

	private String img(Map<String, Object> p) {
		return "http://img.shop.example/product/" + str(p, "code") + ".jpg";
	}

	private List<String> bigImgs(Map<String, Object> p) {
		List<String> l = new ArrayList<String>();
		for (int k = 1; k <= 3; k++) {
			l.add("http://img-big.shop.example/product/" + str(p, "code") + "_" + k + ".jpg");
		}
		return l;
	}

	private int commentCount(String code, int type) {
		int n = 0;
		for (Comment c : comments) {
			if (c.code.equals(code) && (type == 0 || c.type == type)) {
				n++;
			}
		}
		return n;
	}

	private String brandName(Map<String, Object> p) {
		Map<String, Object> b = brands.get(i(p, "brandId"));
		return b == null ? "" : str(b, "Brand_CnName");
	}

	private String brandEn(Map<String, Object> p) {
		Map<String, Object> b = brands.get(i(p, "brandId"));
		return b == null ? "" : str(b, "Brand_EnName");
	}

	private Map<String, Object> promotions() {
		return Json.o(cat, "promotions");
	}

	/** List-row form shared by BrandSubjectInfo.Product, SearchProductInfo.SearchProduct and MyHistoryInfo. */
	private Map<String, Object> listRow(Map<String, Object> p) {
		String code = str(p, "code");
		return obj("Product_Id", i(p, "id"), "Product_Code", code, "Product_Name", str(p, "name"), "SubTitle",
				str(p, "subTitle"), "KeyWord", str(p, "keyword"), "Product_SalePrice", d(p, "salePrice"),
				"Product_VipPrice", d(p, "vipPrice"), "Brand_Id", i(p, "brandId"), "Img", img(p), "Brand_CnName",
				brandName(p), "Brand_EnName", brandEn(p), "BigType_Id", topType(i(p, "typeId")), "Type_Id",
				i(p, "typeId"), "ProductScore", i(p, "score"), "CommentCount", commentCount(code, 0), "SaleQuantity",
				sold.get(code), "IsKill", i(p, "isKill"), "IsManSong", i(p, "isManSong"), "IsManJian",
				i(p, "isManJian"), "IsBaoyou", i(p, "isBaoyou"), "InStock", stock.get(code));
	}

	private static <T> List<T> page(List<T> all, int index0, int size) {
		List<T> out = new ArrayList<T>();
		if (size <= 0) {
			size = PAGE;
		}
		for (int k = index0 * size; k >= 0 && k < all.size() && k < (index0 + 1) * size; k++) {
			out.add(all.get(k));
		}
		return out;
	}

	static int pages(int n, int size) {
		if (size <= 0) {
			size = PAGE;
		}
		return (n + size - 1) / size;
	}

	// ------------------------------------------------------------------ config / misc

	private Map<String, Object> recordDevice(String kind, Map<String, String> q) {
		Map<String, Object> rec = obj("kind", kind, "time", fmt(now()));
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!"sign".equals(e.getKey())) {
				rec.put(e.getKey(), e.getValue());
			}
		}
		devices.add(rec);
		return ok("记录成功");
	}

	private Map<String, Object> appList() {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> a : objs(cat, "apps")) {
			if (i(a, "Enable") != 1) {
				continue;
			}
			l.add(obj("ID", i(a, "ID"), "AppName", str(a, "AppName"), "AppDesc", str(a, "AppDesc"), "LogoImg",
					str(a, "LogoImg"), "DownUrl", str(a, "DownUrl"), "Enable", i(a, "Enable"), "CreateTime",
					fmt(t0 + i(a, "days") * DAY)));
		}
		return with(ok("获取成功"), "AppList", l);
	}

	private Map<String, Object> help() {
		List<Object> l = new ArrayList<Object>();
		int id = 0;
		for (Map<String, Object> h : objs(cat, "help")) {
			id++;
			l.add(obj("HelpId", id, "Question", str(h, "Title"), "Answer", str(h, "Content")));
		}
		return with(ok("获取成功"), "Helps", l);
	}

	private Map<String, Object> feedback(Map<String, String> q) {
		String desc = p(q, "desc");
		if (desc.length() == 0) {
			return fail(1, "请填写反馈内容");
		}
		User u = userByToken(q);
		feedback.add(obj("userid", u == null ? "" : u.userid, "phone", p(q, "phone"), "desc", desc, "time", fmt(now())));
		return ok("感谢您的反馈");
	}

	// ------------------------------------------------------------------ users

	private Map<String, Object> userJson(User u) {
		return obj("userid", u.userid, "useridMd5", md5(u.userid), "token", u.token, "UserName", u.nick, "NickName", u.nick, "Mobile", u.mobile,
				"IsBindMobile", u.isBindMobile, "Point", u.point);
	}

	static String md5(String s) {
		try {
			byte[] h = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String newToken(User u) {
		if (u.token != null) {
			tokens.remove(u.token);
		}
		u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(++seq);
		tokens.put(u.token, u.userid);
		return u.token;
	}

	private static boolean isMobile(String m) {
		return m.matches("1[0-9]{10}");
	}

	private User userByMobile(String m) {
		for (User u : users.values()) {
			if (m.length() > 0 && m.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> sendPhoneMail(Map<String, String> q) {
		String m = p(q, "mobile");
		if (!isMobile(m)) {
			return fail(1, "手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(m, code);
		return with(ok("验证码已发送"), "MobileShow", obj("Mobile", m, "Code", code));
	}

	private Map<String, Object> regUser(Map<String, String> q) {
		String id = p(q, "userid");
		String pw = p(q, "password");
		String m = p(q, "mobile");
		if (id.length() == 0) {
			return fail(1, "请输入用户名");
		}
		if (pw.length() < 6) {
			return fail(1, "密码不能少于6位");
		}
		if (users.containsKey(id) || userByMobile(id) != null) {
			return fail(1, "该用户名已被注册");
		}
		if (m.length() > 0) {
			if (userByMobile(m) != null) {
				return fail(1, "该手机号已被注册");
			}
			String sent = smsCodes.get(m);
			if (sent == null || !sent.equals(p(q, "mobilecode"))) {
				return fail(1, "验证码错误");
			}
			smsCodes.remove(m);
		}
		User u = new User();
		u.userid = id;
		u.password = pw;
		u.mobile = m;
		u.nick = p(q, "nikename").length() > 0 ? p(q, "nikename") : id;
		u.isBindMobile = m.length() > 0 ? 1 : 0;
		users.put(id, u);
		newToken(u);
		return with(ok("注册成功"), "User", userJson(u));
	}

	private Map<String, Object> loginUser(Map<String, String> q) {
		String id = p(q, "userid");
		User u = users.get(id);
		if (u == null) {
			u = userByMobile(id);
		}
		if (u == null || u.password == null || !u.password.equals(p(q, "password"))) {
			return fail(1, "用户名或密码错误");
		}
		newToken(u);
		return with(ok("登录成功"), "User", userJson(u));
	}

	/**
	 * The site's password page (GetPwdActivity shows it in a WebView): a registered phone gets a
	 * code (shown on the page, as there is no SMS), and the code with a new password resets it.
	 */
	private Answer findPwdPage(Map<String, String> q) {
		String m = p(q, "mobile");
		String note = "";
		if (m.length() > 0) {
			User u = userByMobile(m);
			if (!isMobile(m) || u == null) {
				note = "该手机号未注册";
				m = "";
			} else if (p(q, "code").length() == 0) {
				String code = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(m, code);
				note = "验证码已发送：" + code;
			} else if (!p(q, "code").equals(smsCodes.get(m))) {
				note = "验证码错误";
			} else if (p(q, "password").length() < 6) {
				note = "密码不能少于6位";
			} else {
				smsCodes.remove(m);
				u.password = p(q, "password");
				note = "密码已重置，请返回登录";
			}
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>"
				+ "<form method=\"post\" action=\"/login/findpwd\">"
				+ "<p>手机号：<input name=\"mobile\" value=\"" + m + "\"></p>"
				+ "<p>验证码：<input name=\"code\"> （先只填手机号提交，获取验证码）</p>"
				+ "<p>新密码：<input name=\"password\" type=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"提交\"></p></form>"
				+ "<p>" + note + "</p></body></html>";
		return new Answer("text/html; charset=utf-8", html);
	}

	private Map<String, Object> bindMobile(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		String m = p(q, "mobile");
		if (!isMobile(m)) {
			return fail(1, "手机号码格式不正确");
		}
		User other = userByMobile(m);
		if (other != null && other != u) {
			return fail(1, "该手机号已绑定其他账号");
		}
		String sent = smsCodes.get(m);
		if (sent == null || !sent.equals(p(q, "mobilecode"))) {
			return fail(1, "验证码错误");
		}
		smsCodes.remove(m);
		u.mobile = m;
		u.isBindMobile = 1;
		return ok("绑定成功");
	}

	private Map<String, Object> userInfo(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		return with(ok("获取成功"), "UserInfo", obj("id", u.userid, "name", u.nick, "mobile", u.mobile, "token", u.token,
				"IsBindMobile", u.isBindMobile, "Point", u.point, "LogoUrl", u.avatar));
	}

	private Map<String, Object> phoneToUserId(Map<String, String> q) {
		String uid = p(q, "userId");
		String phone = p(q, "phoneId");
		if (!users.containsKey(uid)) {
			return fail(1, "用户不存在");
		}
		Cart guest = carts.remove(phone);
		if (guest != null && !phone.equals(uid)) {
			Cart mine = cart(uid);
			for (Line l : guest.lines) {
				Line same = findLine(mine, l.skuid, l.activity);
				if (same != null) {
					same.num = Math.min(40, same.num + l.num);
				} else {
					mine.lines.add(l);
				}
			}
		}
		return ok("同步成功");
	}

	// ------------------------------------------------------------------ home page

	private Map<String, Object> scrollRow(Map<String, Object> s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(s);
		m.remove("endHours");
		// Times = seconds left (MallAdapter / BrandShanBuyAdapter parse it as a number)
		long left = s.containsKey("endHours") ? Math.max(0, (rel(s, "endHours") - now()) / 1000) : 0;
		m.put("Times", String.valueOf(left));
		return m;
	}

	private Map<String, Object> scrollList(Map<String, Object> byType, Map<String, String> q, String key) {
		List<Object> l = new ArrayList<Object>();
		String type = String.valueOf(pi(q, "scrolltype", 1));
		if (byType != null && byType.get(type) != null) {
			for (Map<String, Object> s : objs(byType, type)) {
				l.add(scrollRow(s));
			}
		}
		return with(ok("获取成功"), key, l);
	}

	private Map<String, Object> scrollAdList(Map<String, String> q) {
		List<Object> l = new ArrayList<Object>();
		String type = String.valueOf(pi(q, "scrolltype", 14));
		Map<String, Object> byType = Json.o(cat, "scrolls");
		if (byType.get(type) != null) {
			for (Map<String, Object> s : objs(byType, type)) {
				Map<String, Object> m = scrollRow(s);
				Map<String, Object> p = product(str(s, "Product_Code"));
				m.put("VipPrice", p == null ? "" : money(d(p, "vipPrice")));
				m.put("SalePrice", p == null ? "" : money(d(p, "salePrice")));
				m.put("BigType_Id", p == null ? "" : String.valueOf(topType(i(p, "typeId"))));
				m.put("Product_Id", p == null ? "" : String.valueOf(i(p, "id")));
				l.add(m);
			}
		}
		return with(ok("获取成功"), "ScrollADList", l);
	}

	private Map<String, Object> sgList() {
		List<Object> sessions = new ArrayList<Object>();
		for (Map<String, Object> s : objs(cat, "flashSales")) {
			long end = rel(s, "endHours");
			if (end <= now()) {
				continue;
			}
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> it : objs(s, "items")) {
				Map<String, Object> p = product(str(it, "code"));
				if (p == null) {
					continue;
				}
				items.add(obj("FlashID", String.valueOf(i(it, "FlashID")), "FlashTag", str(s, "SGTag"), "ProductTag",
						brandName(p), "ProductCode", str(p, "code"), "ProductName", str(p, "name"), "ProductPrice",
						money(d(p, "vipPrice")), "ProductSGPrice", money(d(it, "price")), "BuyPerson",
						i(it, "buyPerson"), "ProductImg", img(p), "IsStock", stock.get(str(p, "code")) > 0 ? 1 : 0,
						"EndTimes", (int) ((end - now()) / 1000)));
			}
			sessions.add(obj("SGTag", str(s, "SGTag"), "SGEndTime", fmt(end), "SGList", items));
		}
		return with(ok("获取成功"), "SGTotalList", sessions);
	}

	private Map<String, Object> brandContentList(Map<String, String> q) {
		int index = Math.max(1, pi(q, "pageindex", 1));
		int size = pi(q, "Pagesize", pi(q, "pagesize", 15));
		List<Map<String, Object>> live = new ArrayList<Map<String, Object>>();
		long now = now();
		for (Map<String, Object> b : objs(cat, "brandSales")) {
			if (rel(b, "begHours") <= now && rel(b, "endHours") > now) {
				live.add(b);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> b : page(live, index - 1, size)) {
			long end = rel(b, "endHours");
			rows.add(obj("BrandID", str(b, "BrandID"), "UrlAddress", str(b, "UrlAddress"), "contentID",
					str(b, "contentID"), "Title", str(b, "Title"), "PicUrl", str(b, "PicUrl"), "BegTime",
					netDate(rel(b, "begHours")), "EndTime", netDate(end), "CurrTime", now, "SmallSecond", end - now));
		}
		return with(ok("获取成功"), "BrandList", obj("showCount", live.size(), "productList", rows));
	}

	private Map<String, Object> recommendList(Map<String, String> q) {
		String type = String.valueOf(pi(q, "recommendType", 1));
		Map<String, Object> rec = Json.o(cat, "recommends");
		List<Object> l = new ArrayList<Object>();
		if (rec.get(type) != null) {
			for (Object c : (List<?>) rec.get(type)) {
				Map<String, Object> p = product(c.toString());
				if (p == null) {
					continue;
				}
				l.add(obj("Title", str(p, "name"), "URLaddress",
						"http://m.shop.example/product/productInfo/" + str(p, "code"), "PicURL", img(p), "Times", "0",
						"Product_Code", str(p, "code"), "DiscountInfo",
						String.valueOf(Math.round(d(p, "vipPrice") / d(p, "salePrice") * 100) / 10.0),
						"VipPrice", money(d(p, "vipPrice")), "SalePrice", money(d(p, "salePrice")), "BigType_Id",
						String.valueOf(topType(i(p, "typeId"))), "Product_Id", String.valueOf(i(p, "id"))));
			}
		}
		return with(ok("获取成功"), "RecommendList", l);
	}

	private Map<String, Object> mianMo(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		return with(ok("获取成功"), "MianMo", obj("getMianMo", u.gifts.contains("mianmo")));
	}

	private Map<String, Object> groupRow(Map<String, Object> g) {
		Map<String, Object> p = product(str(g, "code"));
		long end = rel(g, "endHours");
		double sale = d(p, "salePrice");
		double price = d(g, "price");
		Map<String, Object> params = obj("Product_Code", str(p, "code"), "Product_Name", str(p, "name"), "Brand_Id",
				String.valueOf(i(p, "brandId")), "Brand_CnName", brandName(p), "BigType_Id",
				String.valueOf(topType(i(p, "typeId"))), "Efficacy", str(p, "gongxiao"), "Capability", str(p, "guige"),
				"ProductArea", str(p, "chandi"), "Pack", str(p, "guige"), "Quality", "3年", "SuitableCrowd",
				filterName("SYRQ", i(p, "crowd")));
		return obj("Activity_Id", i(g, "Activity_Id"), "Product_Id", i(p, "id"), "ManLiJianFlag", i(p, "isManJian"),
				"ProductParameters", params, "Product_Code", str(p, "code"), "Product_Name", str(p, "name"),
				"ManLiSongFlag", i(p, "isManSong"), "BaoYouFlag", i(p, "isBaoyou"), "Brand_Id", i(p, "brandId"),
				"Brand_CnName", brandName(p), "Product_SalePrice", sale, "Product_GroupBuyPrice", price, "BeginTime",
				fmt(rel(g, "begHours")), "EndTime", fmt(end), "CurrentText", str(g, "popTitle"), "GroupBuyImage",
				str(g, "image"), "GroupList_ID", i(g, "GroupList_ID"), "Discount", Math.round(price / sale * 100) / 10.0,
				"GroupBuyPerson", i(g, "person"), "GroupBuyQuantity", i(g, "person"), "Commentcount",
				commentCount(str(p, "code"), 0), "SaleQuantity", sold.get(str(p, "code")), "RemainSecond",
				(int) Math.max(0, (end - now()) / 1000), "PopTitle", str(g, "popTitle"), "ProductScore", i(p, "score"));
	}

	private List<Map<String, Object>> liveGroups() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		long now = now();
		for (Map<String, Object> g : objs(cat, "groupBuys")) {
			if (rel(g, "begHours") <= now && rel(g, "endHours") > now && product(str(g, "code")) != null) {
				l.add(g);
			}
		}
		return l;
	}

	private Map<String, Object> groupBuyList(Map<String, String> q) {
		// the caller sends the 0-based page index as "pageSize" and the page size as "pageCount"
		int index = Math.max(0, pi(q, "pageSize", 0));
		int size = pi(q, "pageCount", PAGE);
		List<Map<String, Object>> live = liveGroups();
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> g : page(live, index, size)) {
			rows.add(groupRow(g));
		}
		return with(ok("获取成功"), "GroupBuyList", obj("ErrorCode", false, "Message", "", "Pages",
				pages(live.size(), size), "PagesSiz", size, "PageIndex", index, "Data", rows));
	}

	private Map<String, Object> findGroup(int id) {
		for (Map<String, Object> g : objs(cat, "groupBuys")) {
			if (i(g, "GroupList_ID") == id) {
				return g;
			}
		}
		return null;
	}

	/** Returns {session, item} for a flash-sale id, or null. */
	private Map<String, Object>[] findFlash(int id) {
		for (Map<String, Object> s : objs(cat, "flashSales")) {
			for (Map<String, Object> it : objs(s, "items")) {
				if (i(it, "FlashID") == id) {
					@SuppressWarnings("unchecked")
					Map<String, Object>[] r = new Map[] { s, it };
					return r;
				}
			}
		}
		return null;
	}

	private long flashBegin(Map<String, Object> session) {
		return session.containsKey("begHours") ? rel(session, "begHours") : t0 - DAY;
	}

	private Map<String, Object> groupBuyProduct(Map<String, String> q) {
		int id = pi(q, "groupid", 0);
		String sg = p(q, "sgflash");
		boolean flash = sg.length() > 0 && !"0".equals(sg);
		Map<String, Object> g = null;
		Map<String, Object>[] f = null;
		if (flash) {
			f = findFlash(id);
		} else {
			g = findGroup(id);
		}
		if (g == null && f == null) {
			// the caller may not say which kind it is: try the other one
			f = flash ? null : findFlash(id);
			g = flash ? findGroup(id) : g;
		}
		if (g == null && f == null) {
			return fail(1, "活动不存在或已结束");
		}
		Map<String, Object> p;
		long beg, end;
		double price;
		int person;
		String image, pop;
		if (g != null) {
			p = product(str(g, "code"));
			beg = rel(g, "begHours");
			end = rel(g, "endHours");
			price = d(g, "price");
			person = i(g, "person");
			image = str(g, "image");
			pop = str(g, "popTitle");
		} else {
			p = product(str(f[1], "code"));
			beg = flashBegin(f[0]);
			end = rel(f[0], "endHours");
			price = d(f[1], "price");
			person = i(f[1], "buyPerson");
			image = img(p);
			pop = str(f[0], "SGTag");
		}
		String code = str(p, "code");
		User u = userByToken(q);
		long now = now();
		boolean canBuy = beg <= now && end > now && stock.get(code) > 0;
		Map<String, Object> params = obj("Product_Code", code, "Product_Name", str(p, "name"), "Brand_Id",
				String.valueOf(i(p, "brandId")), "Brand_CnName", brandName(p), "BigType_Id",
				String.valueOf(topType(i(p, "typeId"))), "Efficacy", str(p, "gongxiao"), "Capability", str(p, "guige"),
				"ProductArea", str(p, "chandi"), "Pack", str(p, "guige"), "Quality", "3年", "SuitableCrowd",
				filterName("SYRQ", i(p, "crowd")));
		Map<String, Object> type = types.get(topType(i(p, "typeId")));
		Map<String, Object> data = obj("GroupList_Id", String.valueOf(id), "Activity_Id", g != null ? "2" : "17",
				"Product_Id", String.valueOf(i(p, "id")), "Product_Code", code, "Product_Name", str(p, "name"),
				"Brand_Id", String.valueOf(i(p, "brandId")), "Brand_CnName", brandName(p), "Brand_EnName", brandEn(p),
				"Type_ID", String.valueOf(i(p, "typeId")), "Type_Name", str(types.get(i(p, "typeId")), "TypeName"),
				"Product_SalePrice", d(p, "salePrice"), "Product_VipPrice", d(p, "vipPrice"),
				"Product_GroupBuyPrice", price, "BeginTime", fmt(beg), "EndTime", fmt(end), "CurrentText", pop,
				"GroupBuyImage", image, "ImageDescription", str(p, "subTitle"), "Discount",
				String.valueOf(Math.round(price / d(p, "salePrice") * 100) / 10.0), "GroupBuyPerson", person,
				"GroupBuyQuantity", person, "Commentcount", commentCount(code, 0), "BigType_Id",
				String.valueOf(topType(i(p, "typeId"))), "BigType_Name", type == null ? "" : str(type, "TypeName"),
				"SaleQuantity", sold.get(code), "Product_storage_mall", stock.get(code), "PopTitle", pop,
				"ProductScore", String.valueOf(i(p, "score")), "ProductHot", String.valueOf(sold.get(code)),
				"ProductContent", str(p, "subTitle"), "LowLimit", 1, "BuyNumber", 5, "IsCanBuy", canBuy ? 1 : 0,
				"RemainSecond", Math.max(0, (end - now) / 1000), "ProductParameters", params, "ListDetails",
				str(p, "gongxiao"), "ProductDesc", descHtml(p), "ShowProductCount", showCount(code), "AskCount",
				adviceCount(code), "IsFavorite", u != null && u.favourites.contains(code) ? 0 : 1, "CurrTime", now,
				"ProductShot", photoHtml(p));
		String manJian = i(p, "isManJian") == 1 ? manJianText() : "";
		String manZeng = i(p, "isManSong") == 1 ? manSongText() : "";
		Map<String, Object> detail = obj("ErrorCode", false, "Message", "", "Pages", 1, "PagesSize", 1, "PageIndex", 0,
				"Data", list(data), "ProductParameters", params, "GroupBuyPerson", String.valueOf(person), "Gongxiao",
				str(p, "gongxiao"), "ManJian", manJian, "ManZeng", manZeng, "ImgList", Json.write(bigImgs(p)),
				"Quality", "3年", "Chandi", str(p, "chandi"), "Guige", str(p, "guige"));
		// under "GroupBuyProduct", and the same members at top level for a whole-body mapping
		Map<String, Object> r = ok("获取成功");
		r.put("GroupBuyProduct", detail);
		r.putAll(detail);
		return r;
	}

	private Map<String, Object> tianTianHui(Map<String, String> q) {
		int index = Math.max(1, pi(q, "pageindex", 1));
		int size = pi(q, "Pagesize", pi(q, "pagesize", PAGE));
		long now = now();
		List<Map<String, Object>> live = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : objs(cat, "tianTianHui")) {
			if (rel(t, "begHours") <= now && rel(t, "endHours") > now && product(str(t, "code")) != null) {
				live.add(t);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> t : page(live, index - 1, size)) {
			Map<String, Object> p = product(str(t, "code"));
			long end = rel(t, "endHours");
			rows.add(obj("SecKill_Id", i(t, "SecKill_Id"), "ProductCode", str(p, "code"), "ProductName",
					str(p, "name"), "SecKillPrice", d(t, "price"), "SalePrice", d(p, "salePrice"), "VipPrice",
					d(p, "vipPrice"), "BigTypeId", topType(i(p, "typeId")), "BeginDate",
					netDate(rel(t, "begHours")), "EndDate", netDate(end), "ImagePath", img(p),
					"TalkCount", commentCount(str(p, "code"), 0), "IsManJian", i(p, "isManJian"), "IsManSong",
					i(p, "isManSong"), "IsBaoyou", i(p, "isBaoyou"), "SecKillTime", end - now, "CurrTime", now));
		}
		return with(ok("获取成功"), "TianTianHui", obj("productCount", live.size(), "productList", rows));
	}

	/** The seckill (天天惠) entry running now for a product, or null. */
	private Map<String, Object> liveSecKill(String code) {
		long now = now();
		for (Map<String, Object> t : objs(cat, "tianTianHui")) {
			if (str(t, "code").equals(code) && rel(t, "begHours") <= now && rel(t, "endHours") > now) {
				return t;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ catalogue / search

	private Map<String, Object> typeJson(Map<String, Object> t, int level) {
		Map<String, Object> m = obj("TypeID", i(t, "TypeID"), "TypeName", str(t, "TypeName"), "parTypeID",
				String.valueOf(parentType.get(i(t, "TypeID"))), "ImgUrl", str(t, "ImgUrl"));
		List<Object> kids = new ArrayList<Object>();
		for (Map<String, Object> c : objs(t, "children")) {
			kids.add(typeJson(c, level + 1));
		}
		if (level == 1) {
			m.put("typeList", kids);
		} else if (level == 2) {
			m.put("ThreeTypeList", kids);
		}
		return m;
	}

	private Map<String, Object> productTypeList() {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> t : objs(cat, "types")) {
			l.add(typeJson(t, 1));
		}
		return with(ok("获取成功"), "ProductTypeList", l);
	}

	private Map<String, Object> hotKeys() {
		List<Object> l = new ArrayList<Object>();
		int n = 0;
		for (Object k : (List<?>) cat.get("hotKeys")) {
			l.add(obj("HotKey", k.toString(), "Sort", ++n));
		}
		return with(ok("获取成功"), "HotKeyList", l);
	}

	private List<Map<String, Object>> matchKeyword(String keyword) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		for (Map<String, Object> p : products.values()) {
			String hay = (str(p, "name") + " " + str(p, "keyword") + " " + str(p, "subTitle") + " " + brandName(p)
					+ " " + brandEn(p) + " " + str(types.get(i(p, "typeId")), "TypeName")).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String w : k.split("\\s+")) {
				if (w.length() > 0 && !hay.contains(w)) {
					all = false;
				}
			}
			if (all) {
				l.add(p);
			}
		}
		return l;
	}

	/** Products under a level-1 type and/or a type of any level (0 = any). */
	private List<Map<String, Object>> matchType(int oneType, int anyType) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products.values()) {
			int t = i(p, "typeId");
			if (oneType > 0 && topType(t) != oneType) {
				continue;
			}
			if (anyType > 0 && !isUnder(t, anyType)) {
				continue;
			}
			l.add(p);
		}
		return l;
	}

	private boolean isUnder(int t, int ancestor) {
		while (t != 0) {
			if (t == ancestor) {
				return true;
			}
			Integer up = parentType.get(t);
			t = up == null ? 0 : up;
		}
		return false;
	}

	private Map<String, Object> priceRange(int id) {
		for (Map<String, Object> r : objs(Json.o(cat, "filters"), "Price")) {
			if (i(r, "id") == id) {
				return r;
			}
		}
		return null;
	}

	private String filterName(String facet, int id) {
		for (Map<String, Object> r : objs(Json.o(cat, "filters"), facet)) {
			if (i(r, "id") == id) {
				return str(r, "name");
			}
		}
		return "";
	}

	/** Applies the optional filter parameters the list calls share. */
	private List<Map<String, Object>> applyFilters(List<Map<String, Object>> in, Map<String, String> q) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int efficacy = pi(q, "efficacy", 0), brand = pi(q, "brand", 0), type = pi(q, "type", 0),
				price = pi(q, "price", 0), spec = pi(q, "spec", 0), crow = pi(q, "crow", 0),
				skin = pi(q, "skintype", 0), oneType = pi(q, "oneType", 0), kill = pi(q, "iskill", 0),
				song = pi(q, "issong", 0);
		Map<String, Object> range = price > 0 ? priceRange(price) : null;
		for (Map<String, Object> p : in) {
			if (efficacy > 0 && i(p, "efficacy") != efficacy || brand > 0 && i(p, "brandId") != brand
					|| type > 0 && !isUnder(i(p, "typeId"), type) || spec > 0 && i(p, "spec") != spec
					|| crow > 0 && i(p, "crowd") != crow || skin > 0 && i(p, "skin") != skin
					|| oneType > 0 && topType(i(p, "typeId")) != oneType || kill == 1 && i(p, "isKill") != 1
					|| song == 1 && i(p, "isManSong") != 1) {
				continue;
			}
			if (range != null && (d(p, "vipPrice") < d(range, "min") || d(p, "vipPrice") > d(range, "max"))) {
				continue;
			}
			out.add(p);
		}
		return out;
	}

	/** order: 1/2 sales down/up, 3/4 price up/down, 5/6 comments down/up, else catalogue order. */
	private void sort(List<Map<String, Object>> l, final int order) {
		if (order < 1 || order > 6) {
			return;
		}
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				switch (order) {
				case 1:
					return sold.get(str(b, "code")) - sold.get(str(a, "code"));
				case 2:
					return sold.get(str(a, "code")) - sold.get(str(b, "code"));
				case 3:
					return Double.compare(d(a, "vipPrice"), d(b, "vipPrice"));
				case 4:
					return Double.compare(d(b, "vipPrice"), d(a, "vipPrice"));
				case 5:
					return commentCount(str(b, "code"), 0) - commentCount(str(a, "code"), 0);
				default:
					return commentCount(str(a, "code"), 0) - commentCount(str(b, "code"), 0);
				}
			}
		});
	}

	private Map<String, Object> search(Map<String, String> q, boolean byKeyword) {
		List<Map<String, Object>> base = byKeyword ? matchKeyword(q.get("keyword"))
				: matchType(0, pi(q, "threeType", 0));
		List<Map<String, Object>> hits = applyFilters(base, q);
		sort(hits, pi(q, "order", 0));
		// like getProductByBrand, "pagesize" carries the 0-based page index
		int index = Math.max(0, pi(q, "pagesize", 0));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : page(hits, index, PAGE)) {
			rows.add(listRow(p));
		}
		int pc = pages(hits.size(), PAGE);
		Map<String, Object> result = obj("currPage", index, "pageCount", pc, "sumPageCount", pc, "sumCount", hits.size(),
				"productList", rows);
		// under "Product" (as getProductByBrand), and the same members at top level (SearchProductInfo maps the whole body)
		Map<String, Object> r = ok(hits.isEmpty() ? "没有找到相关商品" : "获取成功");
		r.put("Product", result);
		r.putAll(result);
		return r;
	}

	private Map<String, Object> productByBrand(Map<String, String> q) {
		int brand = pi(q, "brandid", 0);
		List<Map<String, Object>> base = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products.values()) {
			if (i(p, "brandId") == brand) {
				base.add(p);
			}
		}
		List<Map<String, Object>> hits = applyFilters(base, q);
		sort(hits, pi(q, "order", 0));
		int index = Math.max(0, pi(q, "pagesize", 0));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : page(hits, index, PAGE)) {
			rows.add(listRow(p));
		}
		int pc = pages(hits.size(), PAGE);
		return with(ok("获取成功"), "Product",
				obj("currPage", index, "sumPageCount", pc, "pageCount", PAGE, "productList", rows));
	}

	/** Facets for the filter panel: "id|name|sort" entries joined by "*" (one entry has no "*"). */
	private Map<String, Object> filters(List<Map<String, Object>> in) {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		String[][] facets = { { "GX", "efficacy" }, { "FZ", "skin" }, { "SYRQ", "crowd" }, { "GG", "spec" } };
		for (String[] fc : facets) {
			StringBuilder sb = new StringBuilder();
			int sort = 0;
			for (Map<String, Object> r : objs(Json.o(cat, "filters"), fc[0])) {
				boolean used = false;
				for (Map<String, Object> p : in) {
					used |= i(p, fc[1]) == i(r, "id");
				}
				if (used) {
					sb.append(i(r, "id")).append('|').append(str(r, "name")).append('|').append(++sort).append('*');
				}
			}
			f.put(fc[0], sb.toString());
		}
		StringBuilder price = new StringBuilder();
		int sort = 0;
		for (Map<String, Object> r : objs(Json.o(cat, "filters"), "Price")) {
			boolean used = false;
			for (Map<String, Object> p : in) {
				used |= d(p, "vipPrice") >= d(r, "min") && d(p, "vipPrice") <= d(r, "max");
			}
			if (used) {
				price.append(i(r, "id")).append('|').append(str(r, "name")).append('|').append(++sort).append('*');
			}
		}
		f.put("Price", price.toString());
		Set<Integer> typeIds = new LinkedHashSet<Integer>();
		Set<Integer> brandIds = new LinkedHashSet<Integer>();
		for (Map<String, Object> p : in) {
			typeIds.add(i(p, "typeId"));
			brandIds.add(i(p, "brandId"));
		}
		StringBuilder t = new StringBuilder();
		sort = 0;
		for (int id : typeIds) {
			t.append(id).append('|').append(str(types.get(id), "TypeName")).append('|').append(++sort).append('*');
		}
		f.put("Type", t.toString());
		StringBuilder b = new StringBuilder();
		sort = 0;
		for (int id : brandIds) {
			b.append(id).append('|').append(str(brands.get(id), "Brand_CnName")).append('|').append(++sort).append('*');
		}
		f.put("Brand", b.toString());
		for (Map.Entry<String, Object> e : f.entrySet()) {
			e.setValue(e.getValue().toString().replaceAll("\\*$", ""));
		}
		Map<String, Object> ordered = obj("GX", f.get("GX"), "Price", f.get("Price"), "Type", f.get("Type"), "FZ",
				f.get("FZ"), "SYRQ", f.get("SYRQ"), "Brand", f.get("Brand"), "GG", f.get("GG"));
		// under "Filtrate", and the same members at top level (FiltrateInfo maps the whole body)
		Map<String, Object> r = ok("获取成功");
		r.put("Filtrate", ordered);
		r.putAll(ordered);
		return r;
	}

	private String descHtml(Map<String, Object> p) {
		return "<div><h3>" + str(p, "name") + "</h3><p>" + str(p, "subTitle") + "</p><p>功效：" + str(p, "gongxiao")
				+ "</p><p>规格：" + str(p, "guige") + "</p><p>产地：" + str(p, "chandi") + "</p></div>";
	}

	private String photoHtml(Map<String, Object> p) {
		StringBuilder sb = new StringBuilder("<div>");
		for (String u : bigImgs(p)) {
			sb.append("<img src=\"").append(u).append("\" width=\"100%\"/>");
		}
		return sb.append("</div>").toString();
	}

	private String manJianText() {
		Map<String, Object> pr = promotions();
		return "满" + i(pr, "manJianOver") + "减" + i(pr, "manJianMinus");
	}

	private String manSongText() {
		Map<String, Object> pr = promotions();
		Map<String, Object> gift = product(str(pr, "manSongGift"));
		return "满" + i(pr, "manSongOver") + "送" + (gift == null ? "赠品" : str(gift, "name"));
	}

	private int showCount(String code) {
		int n = 0;
		for (Show s : shows) {
			if (s.code.equals(code)) {
				n++;
			}
		}
		return n;
	}

	private int adviceCount(String code) {
		int n = 0;
		for (Advice a : advice) {
			if (a.code.equals(code)) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> productInfo(Map<String, String> q) {
		Map<String, Object> p = product(p(q, "productcode"));
		if (p == null) {
			return fail(1, "该商品不存在或已下架");
		}
		String code = str(p, "code");
		User u = userByToken(q);
		long now = now();
		Map<String, Object> kill = liveSecKill(code);
		long end = kill != null ? rel(kill, "endHours") : now;
		double zx = kill != null ? d(kill, "price") : d(p, "vipPrice");
		int score = 0;
		int good = commentCount(code, 1), all = commentCount(code, 0);
		score = all == 0 ? 100 : good * 100 / all;
		Map<String, Object> info = obj("ProductId", i(p, "id"), "ProductCode", code, "ProductName", str(p, "name"),
				"BrandId", i(p, "brandId"), "BigTypeId", topType(i(p, "typeId")), "ProductSalePrice",
				d(p, "salePrice"), "ProductVipPrice", zx, "Status", kill != null ? 2 : 1, "EndTime",
				kill != null ? fmt(end) : "", "zxPrice", money(zx), "CurrTime", now, "SmallSecond",
				kill != null ? end - now : 0L, "InStock", stock.get(code), "ProductDesc", descHtml(p), "ProductPhoto",
				photoHtml(p), "ImgList", Json.write(bigImgs(p)), "BrandName", brandName(p), "Gongxiao",
				str(p, "gongxiao"), "Guige", str(p, "guige"), "Chandi", str(p, "chandi"));
		Map<String, Object> action = obj("ManLiJian", i(p, "isManJian") == 1 ? manJianText() : "", "ManLiSong",
				i(p, "isManSong") == 1 ? manSongText() : "", "BaoYou", i(p, "isBaoyou") == 1 ? "本商品包邮" : "");
		List<Object> pics = new ArrayList<Object>();
		Map<String, Object> byType = Json.o(cat, "scrolls");
		if (byType.get("21") != null) {
			for (Map<String, Object> s : objs(byType, "21")) {
				pics.add(obj("Title", str(s, "Title"), "URLaddress", str(s, "URLaddress"), "PicURL", str(s, "PicURL")));
			}
		}
		Map<String, Object> toUser = obj("AskCount", adviceCount(code), "TaklCount", all, "ShowProductCount",
				showCount(code), "ProductSorce", score);
		// IsFavorite: 0 = in the user's favourites (the app's beans default to 1)
		Map<String, Object> goods = obj("ProductInfo", info, "ProductAction", action, "StaticPic", pics,
				"ProductToUser", toUser, "IsFavorite", u != null && u.favourites.contains(code) ? 0 : 1);
		// under "GoodsInfo", and the same members at top level for a whole-body mapping
		Map<String, Object> r = ok("获取成功");
		r.put("GoodsInfo", goods);
		r.putAll(goods);
		return r;
	}

	private Map<String, Object> zhuanTi(Map<String, String> q) {
		String code = p(q, "zhuanti");
		Map<String, Object> topic = null;
		for (Map<String, Object> t : objs(cat, "topics")) {
			if (str(t, "ToCode").equals(code)) {
				topic = t;
			}
		}
		if (topic == null) {
			return fail(1, "专题不存在或已结束");
		}
		int index = Math.max(1, pi(q, "pageindex", 1));
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		for (Object c : (List<?>) topic.get("products")) {
			if (product(c.toString()) != null) {
				ps.add(product(c.toString()));
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : page(ps, index - 1, PAGE)) {
			String pc = str(p, "code");
			Map<String, Object> kill = liveSecKill(pc);
			rows.add(obj("ProductId", i(p, "id"), "ProductCode", pc, "ProductName", str(p, "name"),
					"ProductSalePrice", d(p, "salePrice"), "ProductVipPrice", d(p, "vipPrice"), "ImgUrl", img(p),
					"Status", kill != null ? 2 : 1, "inStock", String.valueOf(stock.get(pc)), "EndTime",
					kill != null ? fmt(rel(kill, "endHours")) : "", "talkCount", commentCount(pc, 0), "GoodTalk",
					commentCount(pc, 1), "IsManJian", i(p, "isManJian"), "IsManZeng", i(p, "isManSong"), "IsBaoYou",
					i(p, "isBaoyou")));
		}
		List<Object> rules = new ArrayList<Object>();
		for (Object r : (List<?>) topic.get("rules")) {
			rules.add(obj("RuleItem", r.toString()));
		}
		return with(ok("获取成功"), "ZhuanTiInfo", obj("SumPageCount", pages(ps.size(), PAGE), "ZhuanTi",
				obj("Img", str(topic, "Img")), "ProductList", rows, "ZhuanTiRule", rules));
	}

	private Map<String, Object> noStock(Map<String, String> q) {
		Map<String, Object> p = product(p(q, "productcode"));
		if (p == null) {
			return fail(1, "该商品不存在或已下架");
		}
		User u = userByToken(q);
		String who = u != null ? u.userid : p(q, "androidid");
		if (who.length() == 0) {
			return needLogin();
		}
		for (Map<String, Object> n : stockNotices) {
			if (who.equals(n.get("who")) && str(p, "code").equals(n.get("code"))) {
				return fail(1, "您已登记过到货通知");
			}
		}
		stockNotices.add(obj("who", who, "code", str(p, "code"), "time", fmt(now())));
		return ok("登记成功，到货后将通知您");
	}

	// ------------------------------------------------------------------ favourites

	private Map<String, Object> favourite(Map<String, String> q, boolean add) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		String code = p(q, "productcode");
		if (product(code) == null) {
			return fail(1, "该商品不存在或已下架");
		}
		if (add) {
			u.favourites.add(code);
			return ok("收藏成功");
		}
		if (!u.favourites.remove(code)) {
			return fail(1, "您还没有收藏该商品");
		}
		return ok("已取消收藏");
	}

	private Map<String, Object> collectionList(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		List<String> codes = new ArrayList<String>(u.favourites);
		Collections.reverse(codes); // newest first
		int index = Math.max(1, pi(q, "pageindex", 1));
		int size = pi(q, "pagesize", PAGE);
		List<Object> rows = new ArrayList<Object>();
		for (String c : page(codes, index - 1, size)) {
			Map<String, Object> p = product(c);
			rows.add(obj("Id", i(p, "id"), "ProductId", i(p, "id"), "Userid", u.userid, "ProductType",
					String.valueOf(i(p, "typeId")), "Productname", str(p, "name"), "ProductCode", c, "BigTypeId",
					topType(i(p, "typeId")), "ImgUrl", img(p), "ProductSalePrice", d(p, "salePrice"),
					"ProductVipPrice", d(p, "vipPrice")));
		}
		return with(ok("获取成功"), "CollectionInfo", obj("sumCount", codes.size(), "productList", rows));
	}

	// ------------------------------------------------------------------ cart

	private Cart cart(String owner) {
		Cart c = carts.get(owner);
		if (c == null) {
			c = new Cart();
			carts.put(owner, c);
		}
		return c;
	}

	private static Line findLine(Cart c, String sku, int activity) {
		for (Line l : c.lines) {
			if (l.skuid.equals(sku) && l.activity == activity) {
				return l;
			}
		}
		return null;
	}

	/** Checks an activity (2 group buy, 17 flash sale, 4 exchange) for a product; null when fine. */
	private String activityProblem(String code, int activity, int activityId) {
		long now = now();
		if (activity == 2) {
			Map<String, Object> g = findGroup(activityId);
			if (g == null || !str(g, "code").equals(code)) {
				return "团购活动不存在";
			}
			if (rel(g, "begHours") > now) {
				return "团购活动尚未开始";
			}
			if (rel(g, "endHours") <= now) {
				return "团购活动已结束";
			}
		} else if (activity == 17) {
			Map<String, Object>[] f = findFlash(activityId);
			if (f == null || !str(f[1], "code").equals(code)) {
				return "闪购活动不存在";
			}
			if (flashBegin(f[0]) > now) {
				return "闪购活动尚未开始";
			}
			if (rel(f[0], "endHours") <= now) {
				return "闪购活动已结束";
			}
		}
		return null;
	}

	private double linePrice(Map<String, Object> p, Line l) {
		if (l.activity == 2) {
			Map<String, Object> g = findGroup(l.activityId);
			if (g != null) {
				return d(g, "price");
			}
		} else if (l.activity == 17) {
			Map<String, Object>[] f = findFlash(l.activityId);
			if (f != null) {
				return d(f[1], "price");
			}
		}
		Map<String, Object> kill = liveSecKill(str(p, "code"));
		return kill != null ? d(kill, "price") : d(p, "vipPrice");
	}

	private long lineEnd(Line l) {
		if (l.activity == 2) {
			Map<String, Object> g = findGroup(l.activityId);
			return g == null ? 0 : rel(g, "endHours");
		}
		if (l.activity == 17) {
			Map<String, Object>[] f = findFlash(l.activityId);
			return f == null ? 0 : rel(f[0], "endHours");
		}
		return 0;
	}

	private Map<String, Object> addSku(Map<String, String> q) {
		String owner = p(q, "userId");
		if (owner.length() == 0) {
			return fail(1, "缺少用户标识");
		}
		String code = p(q, "skuid");
		Map<String, Object> p = product(code);
		if (p == null) {
			return fail(1, "该商品不存在或已下架");
		}
		int num = pi(q, "num", 1);
		int activity = pi(q, "activity", 1);
		int activityId = pi(q, "activityId", 0);
		if (num < 1) {
			return fail(1, "购买数量不正确");
		}
		if (activity == 0) {
			activity = 1;
		}
		String problem = activityProblem(code, activity, activityId);
		if (problem != null) {
			return fail(1, problem);
		}
		int left = stock.get(code);
		if (left <= 0) {
			return fail(1, "该商品已售罄");
		}
		Cart c = cart(owner);
		Line l = findLine(c, code, activity);
		int want = num + (l == null ? 0 : l.num);
		if (want > left) {
			return fail(1, "库存不足，最多还能购买" + left + "件");
		}
		if (want > 40) {
			return fail(1, "单件商品最多购买40件");
		}
		if (l == null) {
			l = new Line();
			l.skuid = code;
			l.activity = activity;
			l.activityId = activityId;
			l.channel = pi(q, "channel", 3);
			c.lines.add(l);
		}
		l.num = want;
		return ok("成功加入购物车");
	}

	private Map<String, Object> updateSku(Map<String, String> q) {
		Cart c = carts.get(p(q, "userId"));
		Line l = c == null ? null : findLine(c, p(q, "skuid"), pi(q, "activity", 1));
		if (l == null) {
			return fail(1, "购物车中没有该商品");
		}
		int num = pi(q, "num", 0);
		if (num < 1 || num > 40) {
			return fail(1, "购买数量应在1到40件之间");
		}
		if (num > stock.get(l.skuid)) {
			return fail(1, "库存不足，最多还能购买" + stock.get(l.skuid) + "件");
		}
		l.num = num;
		return ok("修改成功");
	}

	private Map<String, Object> deleteSku(Map<String, String> q) {
		int activity = pi(q, "activity", 1);
		if (activity == 6 || activity == 7 || activity == 8) {
			return fail(1, "赠品随满赠活动自动添加，无法删除");
		}
		Cart c = carts.get(p(q, "userId"));
		Line l = c == null ? null : findLine(c, p(q, "skuid"), activity);
		if (l == null) {
			return fail(1, "购物车中没有该商品");
		}
		c.lines.remove(l);
		return ok("删除成功");
	}

	/** The goods of the discount package (catalogue "packages") a product belongs to, as CartCacheBasePackage rows. */
	private List<Object> packageRows(String code) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> pk : objs(cat, "packages")) {
			if (str(pk, "code").equals(code)) {
				for (Object o : (List<?>) pk.get("items")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> it = (Map<String, Object>) o;
					Map<String, Object> p = product(str(it, "code"));
					rows.add(obj("PackageActiveId", str(pk, "PackageActiveId"), "Name", str(p, "name"), "SkuNum",
							String.valueOf(i(it, "num")), "DiscP", money(d(it, "discP")), "VipP",
							money(d(p, "vipPrice")), "SaleP", money(d(p, "salePrice")), "SkuId", str(p, "code")));
				}
			}
		}
		return rows;
	}

	/** The cart as bean.CartCacheObject (totals, lines with validity, gift line, invoice). */
	private Map<String, Object> cartJson(String owner) {
		Cart c = cart(owner);
		User u = users.get(owner);
		if (u != null && addressOf(owner, c.addressId) == null) {
			// until one is chosen (Order.checkAddress) the default address is the cart's address
			Address a = defaultAddress(owner);
			c.addressId = a == null ? "" : a.autoid;
		}
		Map<String, Object> pr = promotions();
		long now = now();
		List<Object> rows = new ArrayList<Object>();
		int totalNum = 0;
		double total = 0, jianBase = 0, songBase = 0, jiaTotal = 0;
		for (Line l : c.lines) {
			Map<String, Object> p = product(l.skuid);
			double price = linePrice(p, l);
			int left = stock.get(l.skuid);
			long end = lineEnd(l);
			int valid = 1;
			String note = "";
			if (activityProblem(l.skuid, l.activity, l.activityId) != null) {
				valid = 15;
				note = "活动已结束";
			} else if (left <= 0) {
				valid = 0;
				note = "商品已售罄";
			} else if (left < l.num) {
				valid = 0;
				note = "库存不足，仅剩" + left + "件";
			}
			if (valid == 1) {
				totalNum += l.num;
				total += price * l.num;
				jiaTotal += d(p, "salePrice") * l.num;
				if (i(p, "isManJian") == 1) {
					jianBase += price * l.num;
				}
				if (i(p, "isManSong") == 1) {
					songBase += price * l.num;
				}
			}
			rows.add(obj("StockNum", (double) left, "Channel", l.channel, "Activity", l.activity, "ActivityId",
					l.activityId, "SkuId", l.skuid, "BrandId", i(p, "brandId"), "ImageSrc", img(p), "SkuSrc",
					bigImgs(p).get(0), "Num", l.num, "TypeId", l.activity == 4 || l.activity == 9 ? 5 : 0, "IsValid",
					valid, "A", note, "B", end > now ? String.valueOf(end - now) : "", "NowStock", left, "CouponId",
					l.couponId, "JiaPrices", d(p, "salePrice"), "Name", str(p, "name"), "Prices", price,
					"PricesJian", i(p, "isManJian") == 1 ? price : 0.0, "PricesCoupon", 0.0, "Expand", "",
					"SongJiFen", String.valueOf((int) price), "DanpingSku", "40", "ActivityPromotion",
					l.activity == 1 ? 0 : 1, "CartCacheBasePackagelist", packageRows(l.skuid)));
		}
		Map<String, Object> gift = product(str(pr, "manSongGift"));
		if (gift != null && songBase >= d(pr, "manSongOver") && stock.get(str(gift, "code")) > 0) {
			rows.add(obj("StockNum", (double) stock.get(str(gift, "code")), "Channel", 3, "Activity", 6, "ActivityId",
					0, "SkuId", str(gift, "code"), "BrandId", i(gift, "brandId"), "ImageSrc", img(gift), "SkuSrc",
					bigImgs(gift).get(0), "Num", 1, "TypeId", 0, "IsValid", 1, "A", manSongText(), "B", "",
					"NowStock", stock.get(str(gift, "code")), "CouponId", "", "JiaPrices", d(gift, "salePrice"),
					"Name", str(gift, "name"), "Prices", 0.0, "PricesJian", 0.0, "PricesCoupon", 0.0, "Expand", "",
					"SongJiFen", "0", "DanpingSku", "1", "ActivityPromotion", 1, "CartCacheBasePackagelist",
					new ArrayList<Object>()));
		}
		double jian = jianBase >= d(pr, "manJianOver") ? d(pr, "manJianMinus") : 0;
		double couponMoney = 0;
		Coupon k = coupons.get(c.couponNo);
		if (k != null && (total - jian) < Double.parseDouble(k.limit)) {
			c.couponNo = ""; // no longer reaches the coupon's limit
			k = null;
		}
		if (k != null) {
			couponMoney = Math.min(Double.parseDouble(k.money), total - jian);
		}
		int points = u == null ? 0 : Math.min(c.usePoints, u.point);
		double pointMoney = Math.min(points / 100.0, Math.max(0, total - jian - couponMoney));
		double payNoFree = round2(Math.max(0, total - jian - couponMoney - pointMoney));
		double freight = totalNum == 0 || payNoFree >= d(pr, "freeFreightOver") ? 0 : d(pr, "freight");
		double original = totalNum == 0 ? 0 : d(pr, "freight");
		return obj("TotalNum", totalNum, "UserId", owner, "UserName", u == null ? "" : u.nick, "UserType",
				u == null ? 0 : 1, "UserPoint", u == null ? 0 : u.point, "UserAccount", 0.0, "Free", freight,
				"FreeOriginal", original, "FreeCoupon", 0, "Address", toInt(c.addressId), "CheckWay",
				c.checkWay, "CheckWaySub", c.checkWaySub, "TypeId", c.typeId, "TypeTime", c.typeTime, "InterfaceId",
				c.checkWay, "AccountPrices", round2(payNoFree + freight), "CouponNo", c.couponNo, "CouponId",
				k == null ? 0 : 1, "CouponPrices", round2(couponMoney), "TotalPrices", round2(total),
				"PayPricesNoFree", payNoFree, "PayPricesFree", round2(payNoFree + freight), "JianPrices", jian,
				"JJPrices", round2(jiaTotal), "JiFen", points, "SongJiFen", (int) payNoFree, "CouponJiFen", 0,
				"Invoice", obj("Name", c.invoiceName, "Loop", c.invoiceLoop, "Contents", c.invoiceContents), "Tel",
				u == null ? "" : u.mobile, "ManSkuPrices", round2(songBase), "CartCacheBaselist",
				rows.isEmpty() ? null : rows);
	}

	static int toInt(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Map<String, Object> cartList(Map<String, String> q) {
		String owner = p(q, "userId");
		if (owner.length() == 0) {
			return fail(1, "缺少用户标识");
		}
		return with(ok("获取成功"), "CartCacheObject", cartJson(owner));
	}

	private Map<String, Object> vailCart(Map<String, String> q) {
		String owner = p(q, "userId");
		if (!users.containsKey(owner)) {
			return needLogin();
		}
		Cart c = cart(owner);
		if (c.lines.isEmpty()) {
			return fail(1, "购物车是空的，快去挑选商品吧");
		}
		for (Line l : c.lines) {
			Map<String, Object> p = product(l.skuid);
			String problem = activityProblem(l.skuid, l.activity, l.activityId);
			if (problem != null) {
				return fail(1, str(p, "name") + "：" + problem + "，请删除后再结算");
			}
			if (stock.get(l.skuid) < l.num) {
				return fail(1, str(p, "name") + "：库存不足，请修改数量后再结算");
			}
		}
		return ok("可以结算");
	}

	private Map<String, Object> useCoupon(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Coupon k = coupons.get(p(q, "cardNum"));
		if (k == null || !u.userid.equals(k.owner)) {
			return fail(1, "优惠券不存在");
		}
		if (k.usedOn.length() > 0) {
			return fail(1, "该优惠券已使用");
		}
		if (now() > k.end || now() < k.beg) {
			return fail(1, "该优惠券不在有效期内");
		}
		Cart c = cart(u.userid);
		String before = c.couponNo;
		c.couponNo = k.cardNum;
		Map<String, Object> cj = cartJson(u.userid);
		if (!k.cardNum.equals(c.couponNo)) {
			c.couponNo = before;
			return fail(1, "订单金额未满" + k.limit + "元，不能使用该优惠券");
		}
		return with(ok("优惠券使用成功，已优惠" + k.money + "元"), "CartCacheObject", cj);
	}

	private Map<String, Object> cancelCoupon(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Cart c = cart(u.userid);
		if (c.couponNo.length() == 0) {
			return fail(1, "当前没有使用优惠券");
		}
		c.couponNo = "";
		return with(ok("已取消使用优惠券"), "CartCacheObject", cartJson(u.userid));
	}

	private Map<String, Object> useScore(Map<String, String> q, boolean use) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Cart c = cart(u.userid);
		if (!use) {
			c.usePoints = 0;
			return with(ok("已取消使用积分"), "CartCacheObject", cartJson(u.userid));
		}
		int score = pi(q, "score", 0);
		if (score <= 0) {
			return fail(1, "请输入要使用的积分");
		}
		if (score > u.point) {
			return fail(1, "积分不足，您当前有" + u.point + "积分");
		}
		c.usePoints = score;
		return with(ok("积分使用成功"), "CartCacheObject", cartJson(u.userid));
	}

	// ------------------------------------------------------------------ checkout / orders

	private Address addressOf(String userid, String id) {
		for (Address a : addresses) {
			if (a.autoid.equals(id) && a.userid.equals(userid)) {
				return a;
			}
		}
		return null;
	}

	private Address defaultAddress(String userid) {
		Address first = null;
		for (Address a : addresses) {
			if (a.userid.equals(userid)) {
				if (a.isDefault == 1) {
					return a;
				}
				if (first == null) {
					first = a;
				}
			}
		}
		return first;
	}

	private String areaName(int id) {
		Map<String, Object> areas = Json.o(cat, "areas");
		Object n = areas == null ? null : areas.get(String.valueOf(id));
		return n == null ? "" : n.toString();
	}

	private Map<String, Object> checkAddress(Map<String, String> q) {
		String owner = p(q, "userId");
		Address a = addressOf(owner, p(q, "addressId"));
		if (a == null) {
			return fail(1, "收货地址不存在");
		}
		Cart c = cart(owner);
		c.addressId = a.autoid;
		Map<String, Object> cj = cartJson(owner);
		double payNoFree = d(cj, "PayPricesNoFree");
		Map<String, Object> pr = promotions();
		List<Object> opts = new ArrayList<Object>();
		for (Map<String, Object> dsp : objs(cat, "dispatch")) {
			double charge = payNoFree >= d(pr, "freeFreightOver") && i(dsp, "DispatchWay") == 1 ? 0
					: d(dsp, "DispatchCharge");
			opts.add(obj("ProvinceId", a.province, "CityId", a.city, "RegionId", a.area, "FactCharge", charge,
					"DispatchWay", i(dsp, "DispatchWay"), "Companyname", str(dsp, "Companyname"), "CityName",
					areaName(a.city), "ExpressScope", 1, "RegionName", areaName(a.area), "IsCOD", i(dsp, "IsCOD"),
					"Creator", "system", "CreateDate", fmt(t0), "DispatchCharge", d(dsp, "DispatchCharge"),
					"DispatchReule", 1.0, "Modifier", "system", "ModifyDate", fmt(t0), "DeleteBy", "0", "IsPOS",
					i(dsp, "IsPOS"), "MaxExpressAging", str(dsp, "MaxExpressAging"), "MinExpressAging",
					str(dsp, "MinExpressAging"), "IsHighUserLevelFree", 0, "Remark", "", "ProvinceName",
					areaName(a.province), "InterfaceID", i(dsp, "InterfaceID"), "Enable", 1));
		}
		return with(ok("地址可以配送"), "PayToPostList", obj("TotalCount", opts.size(), "List", opts), "CartCacheObject",
				cj);
	}

	private Map<String, Object> payConfirm(Map<String, String> q) {
		String owner = p(q, "userId");
		if (!users.containsKey(owner)) {
			return needLogin();
		}
		int way = pi(q, "checkWay", 0);
		if (way < 1 || way > 4) {
			return fail(1, "请选择支付方式");
		}
		Cart c = cart(owner);
		c.checkWay = way;
		c.checkWaySub = p(q, "checkWaySub");
		return with(ok("支付方式已选为" + PAY_NAMES[way]), "CartCacheObject", cartJson(owner));
	}

	private Map<String, Object> deliveryConfirm(Map<String, String> q) {
		String owner = p(q, "userId");
		if (!users.containsKey(owner)) {
			return needLogin();
		}
		int type = pi(q, "typeid", 0);
		int time = pi(q, "typeTime", 1);
		if (type < 0 || type > 2 || time < 1 || time > 3) {
			return fail(1, "配送方式不正确");
		}
		Cart c = cart(owner);
		c.typeId = type;
		c.typeTime = time;
		return with(ok("配送方式已选为" + TYPE_NAMES[type]), "CartCacheObject", cartJson(owner));
	}

	private Map<String, Object> saveReceipt(Map<String, String> q) {
		String owner = p(q, "userId");
		if (!users.containsKey(owner)) {
			return needLogin();
		}
		String content = p(q, "content");
		int loop = pi(q, "loop", 0);
		Cart c = cart(owner);
		if (content.length() == 0 || "不开发票".equals(content)) {
			c.invoiceLoop = 0;
			c.invoiceContents = "不开发票";
			c.invoiceName = "";
			return ok("保存成功");
		}
		if (loop == 2 && p(q, "name").length() == 0) {
			return fail(1, "请填写发票抬头");
		}
		c.invoiceLoop = loop;
		c.invoiceContents = content;
		c.invoiceName = loop == 2 ? p(q, "name") : (p(q, "name").length() > 0 ? p(q, "name") : "个人");
		return ok("保存成功");
	}

	static final String[] PAY_NAMES = { "", "货到付款", "在线支付", "微信支付", "QQ钱包" };
	static final String[] TYPE_NAMES = { "邮寄", "自提", "送货上门" };

	static String statsName(int s) {
		switch (s) {
		case 1:
			return "待付款";
		case 2:
		case 3:
		case 4:
		case 6:
		case 15:
		case 33:
		case 34:
			return "待发货";
		case 5:
			return "待收货";
		case 28:
		case 29:
		case 30:
		case 32:
			return "已完成";
		case 7:
			return "已取消";
		default:
			return "处理中";
		}
	}

	private void step(Order o, String text) {
		o.steps.add(obj("Times", fmt(now()), "Description", text));
	}

	private Map<String, Object> submitOrder(Map<String, String> q) {
		String owner = p(q, "userId");
		User u = users.get(owner);
		if (u == null) {
			return needLogin();
		}
		Map<String, Object> check = vailCart(q);
		if (i(Json.o(check, "Header"), "Code") != 0) {
			return check;
		}
		Cart c = cart(owner);
		Address a = addressOf(owner, c.addressId);
		if (a == null) {
			a = defaultAddress(owner);
		}
		if (a == null) {
			return fail(1, "请先填写收货地址");
		}
		Map<String, Object> cj = cartJson(owner);
		Order o = new Order();
		o.orderNo = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%05d", ++seq);
		o.userid = owner;
		o.created = now();
		o.times = fmt(o.created);
		o.consignee = a.name;
		o.address = areaName(a.province) + areaName(a.city) + areaName(a.area) + a.address;
		o.mobile = a.shouji;
		o.phone = a.phone;
		o.invoiceTitle = c.invoiceLoop == 0 ? "" : c.invoiceName;
		o.invoiceContent = c.invoiceLoop == 0 ? "" : c.invoiceContents;
		o.payType = c.checkWay;
		o.postType = c.checkWay == 1 ? 2 : 1;
		o.typeId = c.typeId;
		o.timesRequest = c.typeTime == 2 ? "仅休息日送货" : c.typeTime == 3 ? "节假日均可送货" : "仅工作日送货";
		o.productPrice = d(cj, "TotalPrices");
		o.postPrice = d(cj, "Free");
		o.cardPrice = d(cj, "CouponPrices");
		o.activityPrice = d(cj, "JianPrices");
		o.usedPoints = i(cj, "JiFen");
		o.preDeposit = round2(o.usedPoints / 100.0);
		o.total = d(cj, "PayPricesFree");
		o.point = (int) o.total;
		o.stats = c.checkWay == 1 ? 2 : 1;
		for (Object row : (List<?>) cj.get("CartCacheBaselist")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> r = (Map<String, Object>) row;
			OrderItem it = new OrderItem();
			it.code = str(r, "SkuId");
			it.name = str(r, "Name");
			it.img = str(r, "ImageSrc");
			it.num = i(r, "Num");
			it.price = d(r, "Prices");
			it.gift = i(r, "Activity") == 6;
			o.items.add(it);
			stock.put(it.code, stock.get(it.code) - it.num);
			sold.put(it.code, sold.get(it.code) + it.num);
		}
		Coupon k = coupons.get(c.couponNo);
		if (k != null) {
			k.usedOn = o.orderNo;
			o.couponNo = k.cardNum;
		}
		u.point -= o.usedPoints;
		step(o, "您提交了订单，" + (o.stats == 1 ? "请尽快付款" : "等待商城发货"));
		orders.add(o);
		carts.remove(owner);
		Cart fresh = cart(owner); // keeps the chosen address and invoice for next time
		fresh.addressId = c.addressId;
		return with(ok("订单提交成功"), "OrderNo", o.orderNo, "OrderInfo", orderJson(o));
	}

	private Map<String, Object> orderJson(Order o) {
		boolean done = o.stats == 28 || o.stats == 29 || o.stats == 30 || o.stats == 32;
		List<Object> items = new ArrayList<Object>();
		for (OrderItem it : o.items) {
			Map<String, Object> p = product(it.code);
			items.add(obj("ProductID", p == null ? 0 : i(p, "id"), "ProductName", it.name, "ProductNum", it.num,
					"ProductPrice", it.price, "ProductImg", it.img, "OrderID", o.orderNo, "ProductIMG",
					p == null ? it.img : bigImgs(p).get(0), "IsTalked", 1 - it.isTalked, "IsShowed", 1 - it.isShowed, // app: 0 = done
					"IsTalk", done && !it.gift && it.isTalked == 0 ? 1 : 0, "IsShow",
					done && !it.gift && it.isShowed == 0 ? 1 : 0, "isskip", it.gift ? 0 : 1, "productCode", it.code));
		}
		return obj("IsTalkPoint", o.isTalkPoint, "Point", o.point, "OrderNo", o.orderNo, "OrderPrice", o.total,
				"OrderPostPrice", o.postPrice, "OrderCardPrice", o.cardPrice, "OrderActivityPrice", o.activityPrice,
				"OrderPreDepositPrice", o.preDeposit, "OrderTotalPrice", o.total, "OrderProductPrice", o.productPrice,
				"OrderTimes", o.times, "OrderStats", o.stats, "OrderStatsName", statsName(o.stats), "ProductList",
				items, "PayType", o.payType, "PayTypeName", PAY_NAMES[o.payType], "PostType", o.postType,
				"PostTypeName", o.postType == 2 ? "货到付款" : TYPE_NAMES[o.typeId], "TimesRequest", o.timesRequest, "Consignee",
				o.consignee, "Address", o.address, "Mobile", o.mobile, "Phone", o.phone, "Content", o.invoiceContent,
				"Title", o.invoiceTitle);
	}

	private Order order(String no) {
		for (Order o : orders) {
			if (o.orderNo.equals(no)) {
				return o;
			}
		}
		return null;
	}

	private Order ownOrder(User u, String no) {
		Order o = order(no);
		return o != null && o.userid.equals(u.userid) ? o : null;
	}

	/** state: 0 all, 1 待付款, 2 待发货, 3 待收货, 4 已完成, 5 已取消; selecttype: 0 all, 1 last month, 2 older. */
	private Map<String, Object> orderList(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		int state = pi(q, "state", 0);
		int sel = pi(q, "selecttype", 0);
		long monthAgo = now() - 30 * DAY;
		List<Order> mine = new ArrayList<Order>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			Order o = orders.get(k);
			if (!o.userid.equals(u.userid)) {
				continue;
			}
			String name = statsName(o.stats);
			if (state == 1 && !"待付款".equals(name) || state == 2 && !"待发货".equals(name)
					|| state == 3 && !"待收货".equals(name) || state == 4 && !"已完成".equals(name)
					|| state == 5 && !"已取消".equals(name)) {
				continue;
			}
			if (sel == 1 && o.created < monthAgo || sel == 2 && o.created >= monthAgo) {
				continue;
			}
			mine.add(o);
		}
		int size = pi(q, "pagesize", PAGE);
		int index = Math.max(1, pi(q, "pageindex", 1));
		List<Object> rows = new ArrayList<Object>();
		for (Order o : page(mine, index - 1, size)) {
			rows.add(orderJson(o));
		}
		return with(ok("获取成功"), "OrderList", rows, "SumCount", mine.size(), "SumPage", pages(mine.size(), size));
	}

	private Map<String, Object> orderInfo(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "orderid"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		return with(ok("获取成功"), "OrderInfo", orderJson(o));
	}

	private Map<String, Object> cancelOrder(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "orderid"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		if (o.stats != 1 && o.stats != 2) {
			return fail(1, "订单" + statsName(o.stats) + "，不能取消");
		}
		o.stats = 7;
		for (OrderItem it : o.items) {
			stock.put(it.code, stock.get(it.code) + it.num);
			sold.put(it.code, sold.get(it.code) - it.num);
		}
		Coupon k = coupons.get(o.couponNo);
		if (k != null) {
			k.usedOn = "";
		}
		u.point += o.usedPoints;
		step(o, "订单已取消");
		return ok("订单已取消");
	}

	private Map<String, Object> payType(Map<String, String> q) {
		Order o = order(p(q, "orderid"));
		if (o == null || !o.userid.equals(p(q, "userid"))) {
			return fail(1, "订单不存在");
		}
		if (o.stats != 1) {
			return fail(1, "订单" + statsName(o.stats) + "，不能修改支付方式");
		}
		if (!"1".equals(p(q, "typeid"))) {
			return fail(1, "请选择货到付款或在线支付");
		}
		o.payType = 1;
		o.postType = 2;
		o.stats = 2;
		step(o, "支付方式改为货到付款，等待商城发货");
		return ok("已改为货到付款");
	}

	private Map<String, Object> express(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "orderid"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		if (o.expressCode.length() == 0) {
			return fail(1, "订单尚未发货，暂无物流信息");
		}
		return with(ok("获取成功"), "Express", obj("ExpressCorp", o.expressCorp, "ExpressTrack", o.tracks));
	}

	private Map<String, Object> processing(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "orderid"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		List<Object> steps = new ArrayList<Object>();
		for (int k = o.steps.size() - 1; k >= 0; k--) {
			steps.add(new LinkedHashMap<String, Object>(o.steps.get(k)));
		}
		return with(ok("获取成功"), "OrderProccing", steps, "ExpressCode", o.expressCode, "ExpressCorp", o.expressCorp);
	}

	private Map<String, Object> rateService(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "ordercode"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		if (o.rating != null) {
			return fail(1, "您已评价过该订单的服务");
		}
		if (o.stats < 5 || o.stats == 7) {
			return fail(1, "订单收货后才能评价服务");
		}
		o.rating = obj("package", p(q, "packagesorce"), "speed", p(q, "postspeedsorce"), "postman",
				p(q, "postmansorce"));
		o.isTalkPoint = 0;
		u.point += o.point;
		return ok("评价成功，获得" + o.point + "积分");
	}

	private Answer qqPayToken(Map<String, String> q) {
		Order o = order(p(q, "orderid"));
		String token = "";
		if (o != null && o.stats == 1) {
			if (o.qqToken == null) {
				o.qqToken = "qq" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			}
			token = o.qqToken;
		}
		return new Answer("text/plain; charset=utf-8", token);
	}

	// ------------------------------------------------------------------ addresses

	private Map<String, Object> addressJson(Address a) {
		return obj("Autoid", a.autoid, "Userid", a.userid, "Address", a.address, "Name", a.name, "City", a.province,
				"CityName", areaName(a.province), "City2", a.city, "City2Name", areaName(a.city), "City3", a.area,
				"City3Name2", areaName(a.area), "Phone", a.phone, "Shouji", a.shouji, "Email", "", "Code", a.code,
				"Sex", "", "IsDefault", a.isDefault, "Fee", 0, "Checkway", 0, "Typeid", 0);
	}

	private Map<String, Object> addressList(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		List<Object> l = new ArrayList<Object>();
		for (Address a : addresses) {
			if (a.userid.equals(u.userid)) {
				l.add(addressJson(a));
			}
		}
		return with(ok("获取成功"), "AddressList", l);
	}

	private Map<String, Object> saveAddress(Map<String, String> q, boolean edit) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		String name = p(q, "name"), addr = p(q, "address"), shouji = p(q, "shouji");
		if (name.length() == 0) {
			return fail(1, "请填写收货人姓名");
		}
		if (addr.length() == 0) {
			return fail(1, "请填写详细地址");
		}
		if (!isMobile(shouji)) {
			return fail(1, "请填写正确的手机号码");
		}
		if (pi(q, "provice", 0) <= 0 || pi(q, "city", 0) <= 0) {
			return fail(1, "请选择所在地区");
		}
		Address a;
		if (edit) {
			a = addressOf(u.userid, p(q, "addressid"));
			if (a == null) {
				return fail(1, "收货地址不存在");
			}
		} else {
			int n = 0;
			for (Address x : addresses) {
				if (x.userid.equals(u.userid)) {
					n++;
				}
			}
			if (n >= 5) {
				return fail(1, "最多只能保存5个收货地址");
			}
			a = new Address();
			a.autoid = String.valueOf(++seq);
			a.userid = u.userid;
			a.isDefault = n == 0 ? 1 : 0;
			addresses.add(a);
		}
		a.name = name;
		a.address = addr;
		a.shouji = shouji;
		a.phone = p(q, "mobile");
		a.code = p(q, "code");
		a.province = pi(q, "provice", 0);
		a.city = pi(q, "city", 0);
		a.area = pi(q, "area", 0);
		return with(ok(edit ? "修改成功" : "添加成功"), "Address", addressJson(a));
	}

	private Map<String, Object> deleteAddress(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Address a = addressOf(u.userid, p(q, "addressid"));
		if (a == null) {
			return fail(1, "收货地址不存在");
		}
		addresses.remove(a);
		if (a.isDefault == 1) {
			Address next = defaultAddress(u.userid);
			if (next != null) {
				next.isDefault = 1;
			}
		}
		return ok("删除成功");
	}

	private Map<String, Object> getAddress(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Address a = addressOf(u.userid, p(q, "Addressid"));
		if (a == null) {
			return fail(1, "收货地址不存在");
		}
		// the checkout screen maps the whole body onto bean.Useraddress (all Strings)
		return with(ok("获取成功"), "Autoid", a.autoid, "Userid", a.userid, "Name", a.name, "Address", a.address,
				"Inshort", areaName(a.province) + areaName(a.city) + areaName(a.area), "Addresstype", "",
				"Code", a.code, "Email", "", "Sex", "", "Typeid", "0", "Shouji", a.shouji, "Phone", a.phone, "City",
				String.valueOf(a.province), "CityName", areaName(a.province), "City2", String.valueOf(a.city),
				"City2Name", areaName(a.city), "City3", String.valueOf(a.area), "City3Name2", areaName(a.area), "Flag",
				"1", "IsDefault", String.valueOf(a.isDefault), "Fee", "0", "Checkway", "0");
	}

	// ------------------------------------------------------------------ comments / questions / show posts

	private Map<String, Object> productComments(Map<String, String> q) {
		String code = p(q, "productcode");
		int type = pi(q, "talktype", 0);
		int index = Math.max(1, pi(q, "pageindex", 1));
		int size = pi(q, "Pagesize", pi(q, "pagesize", 15));
		List<Comment> l = new ArrayList<Comment>();
		for (int k = comments.size() - 1; k >= 0; k--) {
			Comment c = comments.get(k);
			if (c.code.equals(code) && (type == 0 || c.type == type)) {
				l.add(c);
			}
		}
		sortByTime(l);
		List<Object> rows = new ArrayList<Object>();
		for (Comment c : page(l, index - 1, size)) {
			rows.add(commentJson(c));
		}
		return with(ok("获取成功"), "CommentList", obj("goodTalk", commentCount(code, 1), "middleTalk",
				commentCount(code, 2), "badTalk", commentCount(code, 3), "data", rows));
	}

	private void sortByTime(List<Comment> l) {
		Collections.sort(l, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return Long.compare(b.time, a.time);
			}
		});
	}

	private Map<String, Object> commentJson(Comment c) {
		Map<String, Object> p = product(c.code);
		return obj("CommentId", c.id, "ProductCode", c.code, "ProductName", p == null ? "" : str(p, "name"),
				"CommentCreateDate", fmt(c.time), "AuthorLevel", c.level, "NickName", c.nick, "LogoUrl", "", "UserId",
				c.userid, "CommentTitle", c.title, "CommentContent", c.content);
	}

	private Map<String, Object> productAdvice(Map<String, String> q) {
		String code = p(q, "productcode");
		int type = pi(q, "talktype", 0);
		int index = Math.max(1, pi(q, "pageindex", 1));
		int size = pi(q, "Pagesize", pi(q, "pagesize", 15));
		List<Advice> l = new ArrayList<Advice>();
		for (int k = advice.size() - 1; k >= 0; k--) {
			Advice a = advice.get(k);
			if (a.code.equals(code) && (type == 0 || a.type == type)) {
				l.add(a);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Advice a : page(l, index - 1, size)) {
			rows.add(obj("Id", a.id, "ProductCode", a.code, "ZixunType", a.type, "Qucontent", a.question, "Qudate",
					fmt(a.time), "UserID", a.userid, "Ancontent", a.answer, "Andate",
					a.answer.length() > 0 ? fmt(a.answerTime) : ""));
		}
		return with(ok("获取成功"), "AdviceList", obj("SumCount", l.size(), "Advice", rows));
	}

	private Map<String, Object> submitAdvice(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		String code = p(q, "productcode");
		if (product(code) == null) {
			return fail(1, "该商品不存在或已下架");
		}
		String text = p(q, "zixuncontent");
		int type = pi(q, "zixuntype", 1);
		if (text.length() < 5 || text.length() > 30) {
			return fail(1, "咨询内容应为5到30个字");
		}
		if (type < 1 || type > 4) {
			return fail(1, "请选择咨询类型");
		}
		Advice a = new Advice();
		a.id = ++seq;
		a.code = code;
		a.type = type;
		a.userid = u.userid;
		a.question = text;
		a.answer = "";
		a.time = now();
		advice.add(a);
		return ok("提交成功，客服会尽快回复您");
	}

	/** The order's line for the product that a review or a show post is about (gifts have none). */
	private static OrderItem productLine(Order o, String code) {
		OrderItem item = null;
		for (OrderItem it : o.items) {
			if (it.code.equals(code) && !it.gift) {
				item = it;
			}
		}
		return item;
	}

	/** Why a review or a show post ("评价" / "晒单") of that order's line is refused, or null. */
	private Map<String, Object> refusePost(Order o, OrderItem item, String what) {
		if (o == null) {
			return fail(1, "订单不存在");
		}
		if (!"已完成".equals(statsName(o.stats))) {
			return fail(1, "订单完成后才能" + what);
		}
		return item == null ? fail(1, "该订单中没有此商品") : null;
	}

	private Map<String, Object> submitComment(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "orderid"));
		String code = p(q, "productcode");
		OrderItem item = o == null ? null : productLine(o, code);
		Map<String, Object> refused = refusePost(o, item, "评价");
		if (refused != null) {
			return refused;
		}
		if (item.isTalked == 1) {
			return fail(1, "您已评价过该商品");
		}
		String text = p(q, "talkcontent");
		if (text.length() < 5 || text.length() > 200) {
			return fail(1, "评价内容应为5到200个字");
		}
		double score;
		try {
			score = Double.parseDouble(p(q, "talksorce"));
		} catch (NumberFormatException e) {
			score = 5;
		}
		Comment c = new Comment();
		c.id = ++seq;
		c.code = code;
		c.userid = u.userid;
		c.nick = u.nick;
		c.level = 1;
		c.type = score >= 4 ? 1 : score >= 2 ? 2 : 3;
		c.title = c.type == 1 ? "好评" : c.type == 2 ? "中评" : "差评";
		c.content = text;
		c.time = now();
		c.orderNo = o.orderNo;
		comments.add(c);
		item.isTalked = 1;
		return ok("评价成功");
	}

	private static byte[] decodeImage(String s) {
		if (s.length() == 0) {
			return null;
		}
		try {
			return Base64.getMimeDecoder().decode(s.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private Map<String, Object> saveShow(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Order o = ownOrder(u, p(q, "orderid"));
		String code = p(q, "productcode");
		OrderItem item = o == null ? null : productLine(o, code);
		Map<String, Object> refused = refusePost(o, item, "晒单");
		if (refused != null) {
			return refused;
		}
		if (item.isShowed == 1) {
			return fail(1, "您已晒过该商品");
		}
		String content = p(q, "content");
		if (content.length() == 0) {
			return fail(1, "请填写晒单内容");
		}
		Show s = new Show();
		s.id = ++seq;
		s.code = code;
		s.userid = u.userid;
		s.content = content;
		s.title = content.length() > 20 ? content.substring(0, 20) : content;
		s.orderNo = o.orderNo;
		s.scores = p(q, "scorelist");
		s.time = now();
		int n = 0;
		for (String part : p(q, "imglist").split("\\*")) {
			byte[] data = decodeImage(part.trim());
			if (data != null && data.length > 0) {
				String path = "/show/" + s.id + "_" + (++n) + ".jpg";
				uploads.put(path, data);
				s.imgs.add("http://img.shop.example" + path);
			}
		}
		shows.add(s);
		item.isShowed = 1;
		u.point += 10;
		return ok("晒单成功，获得10积分");
	}

	private Map<String, Object> showJson(Show s) {
		Map<String, Object> p = product(s.code);
		return obj("Id", s.id, "Title", s.title, "Content", s.content, "PublishTime", fmt(s.time), "UserID", s.userid,
				"ProductCode", s.code, "ProductName", p == null ? "" : str(p, "name"), "ScoreList", s.scores,
				"ImgList", new ArrayList<Object>(s.imgs));
	}

	private Map<String, Object> showsOf(Map<String, String> q, boolean byUser) {
		String who = null;
		if (byUser) {
			User u = userByToken(q);
			if (u == null) {
				return needLogin();
			}
			who = u.userid;
		}
		String code = p(q, "productcode");
		List<Show> l = new ArrayList<Show>();
		for (int k = shows.size() - 1; k >= 0; k--) {
			Show s = shows.get(k);
			if (byUser ? s.userid.equals(who) : s.code.equals(code)) {
				l.add(s);
			}
		}
		int size = pi(q, "pagesize", 15);
		int index = Math.max(0, pi(q, "pageindex", 0));
		List<Object> rows = new ArrayList<Object>();
		for (Show s : page(l, index, size)) {
			rows.add(showJson(s));
		}
		// the app maps the whole body (ShaiDanInfo)
		return with(ok("获取成功"), "SumPageCount", pages(l.size(), size), "SumCount", l.size(), "ShowList", rows);
	}

	private Map<String, Object> commentsOfUser(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.userid.equals(u.userid)) {
				l.add(c);
			}
		}
		sortByTime(l);
		int size = pi(q, "pagesize", 15);
		int index = Math.max(0, pi(q, "pageindex", 0));
		List<Object> rows = new ArrayList<Object>();
		for (Comment c : page(l, index, size)) {
			rows.add(commentJson(c));
		}
		return with(ok("获取成功"), "Common", obj("SumPage", pages(l.size(), size), "CommentList", rows));
	}

	private Map<String, Object> productsToTalk(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		List<Object> rows = new ArrayList<Object>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			Order o = orders.get(k);
			if (o.userid.equals(u.userid) && "已完成".equals(statsName(o.stats))) {
				for (Object item : (List<?>) orderJson(o).get("ProductList")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) item;
					if (i(m, "isskip") == 1) {
						rows.add(m);
					}
				}
			}
		}
		return with(ok("获取成功"), "ProductList", rows);
	}

	// ------------------------------------------------------------------ coupons / gifts / share / shake

	private Map<String, Object> couponJson(Coupon k) {
		boolean usable = k.usedOn.length() == 0 && now() >= k.beg && now() <= k.end;
		return obj("CardNum", k.cardNum, "CardRule", k.rule, "CardLimit", k.limit, "CardBeginDate", fmt(k.beg),
				"CardEndDate", fmt(k.end), "CardAmount", k.money, "IsUsed", usable ? 1 : 0, "CardMoney", k.money);
	}

	private Map<String, Object> couponList(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		List<Object> l = new ArrayList<Object>();
		for (Coupon k : coupons.values()) {
			if (u.userid.equals(k.owner)) {
				l.add(couponJson(k));
			}
		}
		return with(ok("获取成功"), "CoupenList", l);
	}

	private Map<String, Object> activateCoupon(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		Coupon k = coupons.get(p(q, "cardNum").toUpperCase(Locale.ROOT));
		if (k == null) {
			return fail(1, "优惠券号码不正确");
		}
		if (u.userid.equals(k.owner)) {
			return fail(1, "您已激活过该优惠券");
		}
		if (k.owner.length() > 0) {
			return fail(1, "该优惠券已被其他用户激活");
		}
		if (now() > k.end) {
			return fail(1, "该优惠券已过期");
		}
		k.owner = u.userid;
		return ok("激活成功，获得" + k.money + "元优惠券");
	}

	private Coupon issueCoupon(User u, Map<String, Object> spec) {
		Coupon k = new Coupon();
		k.cardNum = str(spec, "prefix") + String.format("%06d", ++seq);
		k.money = str(spec, "CardMoney");
		k.limit = str(spec, "CardLimit");
		k.rule = str(spec, "CardRule");
		k.beg = now();
		k.end = now() + i(spec, "days") * DAY;
		k.owner = u.userid;
		coupons.put(k.cardNum, k);
		return k;
	}

	private Map<String, Object> gift(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		String head = p(q, "coupenhead");
		Map<String, Object> spec = Json.o(Json.o(cat, "gifts"), head);
		if (spec == null) {
			return fail(1, "该活动不存在或已结束");
		}
		if (u.gifts.contains(head)) {
			return with(ok("您已经领取过该礼包"), "Gift", obj("IsGift", 0, "Message", "您已经领取过该礼包"));
		}
		u.gifts.add(head);
		Coupon k = issueCoupon(u, spec);
		String msg = "恭喜您获得" + k.money + "元优惠券（" + k.rule + "）";
		return with(ok(msg), "Gift", obj("IsGift", 1, "Message", msg, "CardNum", k.cardNum));
	}

	private Map<String, Object> share(Map<String, String> q) {
		String type = p(q, "sharetype");
		Map<String, Object> s = Json.o(Json.o(cat, "shares"), type);
		if (s == null) {
			return fail(1, "暂无分享内容");
		}
		User u = userByToken(q);
		if ("8".equals(type) && u == null) {
			return needLogin();
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>(s);
		if (u != null) {
			String url = str(s, "Url");
			m.put("Url", url + (url.contains("?") ? "&" : "?") + "u_src_no=share&uid=" + u.userid);
		}
		return with(ok("获取成功"), "ShareList", m);
	}

	private Map<String, Object> otherUrl(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		String url = p(q, "filterurl");
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return fail(1, "链接地址不正确");
		}
		return with(ok("获取成功"), "OtherUrl",
				obj("Url", url + (url.contains("?") ? "&" : "?") + "token=" + u.token));
	}

	private String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	private int shakesLeft(User u) {
		Map<String, Object> y = Json.o(cat, "yyy");
		if (!today().equals(u.shakeDay)) {
			u.shakeDay = today();
			u.shakeUsed = 0;
		}
		return Math.max(0, i(y, "perDay") - u.shakeUsed);
	}

	private Map<String, Object> yyyRule(Map<String, String> q) {
		Map<String, Object> y = Json.o(cat, "yyy");
		User u = userByToken(q);
		List<Object> rules = new ArrayList<Object>((List<?>) y.get("rules"));
		return with(ok("获取成功"), "YYYRule", obj("sumCount", u == null ? i(y, "perDay") : shakesLeft(u), "ruleList",
				Json.write(rules), "ruleList02", rules));
	}

	private Map<String, Object> yyyAction(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			// the shake screen reads YYYAction whatever the header says
			return with(needLogin(), "YYYAction", obj("Message", "登录后才能参加摇一摇", "CurrCount", 0, "IsGift", 0));
		}
		Map<String, Object> y = Json.o(cat, "yyy");
		if (shakesLeft(u) <= 0) {
			return with(fail(1, "今天的摇奖次数已用完，明天再来吧"), "YYYAction",
					obj("Message", "今天的摇奖次数已用完，明天再来吧", "CurrCount", 0, "IsGift", 0));
		}
		u.shakeUsed++;
		u.shakeTotal++;
		boolean win = u.shakeTotal % Math.max(1, i(y, "winEvery")) == 0;
		String msg;
		if (win) {
			Coupon k = issueCoupon(u, Json.o(y, "prize"));
			msg = "恭喜您摇中" + k.money + "元优惠券";
		} else {
			msg = "很遗憾，没有摇中，再试一次吧";
		}
		return with(ok(msg), "YYYAction", obj("Message", msg, "CurrCount", shakesLeft(u), "IsGift", win ? 1 : 0));
	}

	// ------------------------------------------------------------------ site news

	private Map<String, Object> newsJson(Map<String, Object> n, User u) {
		return obj("ContentId", i(n, "ContentId"), "Title", str(n, "Title"), "Contents", str(n, "Contents"),
				"CreateDate", fmt(t0 + i(n, "days") * DAY), "IsRead", u.readNews.contains(i(n, "ContentId")) ? 1 : 0);
	}

	private Map<String, Object> siteNews(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		List<Object> l = new ArrayList<Object>();
		List<Map<String, Object>> news = objs(cat, "news");
		for (int k = news.size() - 1; k >= 0; k--) {
			l.add(newsJson(news.get(k), u));
		}
		return with(ok("获取成功"), "SiteNewsList", l);
	}

	private Map<String, Object> openSiteNews(Map<String, String> q) {
		User u = userByToken(q);
		if (u == null) {
			return needLogin();
		}
		int id = pi(q, "ContentId", 0);
		for (Map<String, Object> n : objs(cat, "news")) {
			if (i(n, "ContentId") == id) {
				u.readNews.add(id);
				return with(ok("获取成功"), "SiteNews", newsJson(n, u));
			}
		}
		return fail(1, "消息不存在");
	}

	// ------------------------------------------------------------------ update package

	/**
	 * The newer version's package at the catalogue's appVersion.AppDownLoad path, or null for any other
	 * path: a small stand-in file (a header naming the version, then filler), not an installable APK.
	 */
	public synchronized byte[] packageFile(String host, String path) {
		java.net.URI down = java.net.URI.create(str(Json.o(cat, "appVersion"), "AppDownLoad"));
		if (!down.getHost().equalsIgnoreCase(host) || !down.getPath().equals(path)) {
			return null;
		}
		byte[] head = ("stand-in package " + str(Json.o(cat, "appVersion"), "AppVersion") + "\n")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] data = new byte[48 * 1024];
		System.arraycopy(head, 0, data, 0, head.length);
		for (int i = head.length; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		return data;
	}

	// ------------------------------------------------------------------ images

	/** Uploaded pictures as sent; any other picture path gets a small solid PNG whose colour follows the path. */
	public synchronized byte[] image(String path) {
		byte[] up = uploads.get(path);
		if (up != null) {
			return up;
		}
		try {
			BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			int h = path.hashCode();
			Color c = new Color(80 + (h & 0x7F), 80 + ((h >> 8) & 0x7F), 80 + ((h >> 16) & 0x7F));
			java.awt.Graphics2D g = bi.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, 40, 40);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ accessors for tests

	public synchronized List<Map<String, Object>> cartLines(String owner) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		Cart c = carts.get(owner);
		if (c != null) {
			for (Line x : c.lines) {
				l.add(obj("skuid", x.skuid, "num", x.num, "activity", x.activity, "activityId", x.activityId,
						"channel", x.channel, "couponId", x.couponId));
			}
		}
		return l;
	}

	/** The cart in its wire form (bean.CartCacheObject). */
	public synchronized Map<String, Object> cartObject(String owner) {
		return cartJson(owner);
	}

	public synchronized List<Map<String, Object>> ordersOf(String userid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			if (orders.get(k).userid.equals(userid)) {
				l.add(orderJson(orders.get(k)));
			}
		}
		return l;
	}

	public synchronized String tokenOf(String userid) {
		User u = users.get(userid);
		return u == null ? null : u.token;
	}

	public synchronized boolean hasUser(String userid) {
		return users.containsKey(userid);
	}

	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized int stockOf(String code) {
		Integer n = stock.get(code);
		return n == null ? -1 : n;
	}

	public synchronized Set<String> favouritesOf(String userid) {
		User u = users.get(userid);
		return u == null ? Collections.<String> emptySet() : new LinkedHashSet<String>(u.favourites);
	}

	public synchronized List<Map<String, Object>> addressesOf(String userid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Address a : addresses) {
			if (a.userid.equals(userid)) {
				l.add(addressJson(a));
			}
		}
		return l;
	}

	public synchronized List<Map<String, Object>> couponsOf(String userid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Coupon k : coupons.values()) {
			if (userid.equals(k.owner)) {
				l.add(couponJson(k));
			}
		}
		return l;
	}

	public synchronized List<Map<String, Object>> feedbackLog() {
		return new ArrayList<Map<String, Object>>(feedback);
	}

	public synchronized List<Map<String, Object>> deviceLog() {
		return new ArrayList<Map<String, Object>>(devices);
	}

	public synchronized boolean markPaid(String orderNo) {
		Order o = order(orderNo);
		if (o == null || o.stats != 1) {
			return false;
		}
		o.stats = 2;
		step(o, "您的订单已付款（" + PAY_NAMES[o.payType] + "），等待商城发货");
		return true;
	}

	public synchronized boolean shipOrder(String orderNo) {
		Order o = order(orderNo);
		if (o == null || !"待发货".equals(statsName(o.stats))) {
			return false;
		}
		Map<String, Object> dsp = objs(cat, "dispatch").get(0);
		o.stats = 5;
		o.expressCorp = str(dsp, "Companyname");
		o.expressCode = "ST" + o.orderNo;
		o.tracks.add(obj("TrackListId", String.valueOf(++seq), "TrackId", o.expressCode, "Result_Time", fmt(now()),
				"Result_context", "您的订单已出库，由" + o.expressCorp + "揽收", "Result_Num", o.expressCode));
		step(o, "您的订单已发货，" + o.expressCorp + "运单号：" + o.expressCode);
		return true;
	}

	public synchronized boolean completeOrder(String orderNo) {
		Order o = order(orderNo);
		if (o == null || o.stats != 5) {
			return false;
		}
		o.stats = 28;
		o.tracks.add(obj("TrackListId", String.valueOf(++seq), "TrackId", o.expressCode, "Result_Time", fmt(now()),
				"Result_context", "已签收，签收人：" + o.consignee, "Result_Num", o.expressCode));
		step(o, "您已确认收货，订单完成");
		return true;
	}
}
