/*
 * Builds the signed parameter set for each call the shopping app makes to its backend API, and
 * holds the endpoint addresses the app uses. Each builder follows the same order. It creates a
 * fresh RequestParams and puts its call-specific fields. It then passes the call's method name and
 * the map to getSign, which hashes the method name, the sorted field names, the values and a fixed
 * key, and stores the result under "sign". Last, it adds the shared app and device fields through
 * getBaseParams or getBaseParams_NoToken. Because signing comes before the shared fields are
 * added, only the call-specific fields enter the hash. Shared state is read from the IApp
 * singleton (token, user id and stored strings), and device ids come from StrUtils.
 */
package com.norbelia.mall.manager;

import android.content.Context;

import com.norbelia.mall.IApp;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.EncodingUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Stateless holder of static builders and constants. Every builder returns a new RequestParams, so
 * two calls never share a map.
 */
public class HttpManager {

	/**
	 * Base host for a test environment. The cart and order address constants below are
	 * concatenated from url, not from this one.
	 */
	public static final String testUrl = "https://apptest.api.mall.example/";
	/**
	 * Base host that the ShoppingCart and Order address constants are built from, so changing it
	 * moves all of them at once.
	 */
	public static final String url = "https://app.api.mall.example/";
	/**
	 * Web page address for password recovery. It is a full link, not a path joined to url.
	 */
	public static final String getpwd = "https://m.mall.example/login/findpwd";
	/**
	 * Ends with an empty orderid query parameter, so an order id is meant to be concatenated onto
	 * it.
	 */
	public static final String QQPay = "https://shoptest.mall.example/topay/payment/ShouQQ/ShouQQRequest.aspx?orderid=";
	/**
	 * Each address is url plus a path; most paths use a dot and addSku uses a slash. The same path
	 * text is passed as the method name to getSign in the matching builder, so editing one without
	 * the other makes the signed method differ from the address.
	 */
	public static final String ShoppingCartOther_phoneToUserId = url
			+ "ShoppingCartOther.phoneToUserId";// 临时用户
	public static final String ShoppingCartOther_addSku = url
			+ "ShoppingCartOther/addSku";
	public static final String ShoppingCart_updateSku = url
			+ "ShoppingCart.updateSku";
	public static final String ShoppingCart_deleteSku = url
			+ "ShoppingCart.deleteSku";

	public static final String ShoppingCart_getList = url
			+ "ShoppingCart.getList";
	public static final String ShoppingCart_vailCart = url
			+ "ShoppingCart.vailCart";

	public static final String Order_getList = url + "Order.getList";
	public static final String Order_checkAddress = url + "Order.checkAddress";
	public static final String Order_payConfirm = url + "Order.payConfirm";

	public static final String order_deliveryConfirm = url
			+ "order.deliveryConfirm";
	public static final String order_saveReceipt = url + "order.saveReceipt";
	public static final String order_submitOrder = url + "order.submitOrder";

	/**
	 * Appended as the last part of every string that getSign hashes. The server side must use the
	 * same value or the digests will not match.
	 */
	public static final String key = "YOUR_SIGN_KEY";

	/**
	 * Adds the fields shared by every call: version "2", charset "utf-8", app version, channel
	 * code, system version and phone model, all read from the IApp string store. It returns the
	 * same map it was given. Builders call it after getSign, so none of these fields are part of
	 * the signature.
	 */
	private static RequestParams getBaseParams(RequestParams map) {
		map.put("version", "2");
		map.put("charset", "utf-8");
		map.put("appversion",
				IApp.getInstance().getStrValue("AppVersionName"));
		map.put("media", IApp.getInstance().getStrValue("ChannelCode"));
		map.put("mobileversion",
				IApp.getInstance().getStrValue("SystemVersionName"));
		map.put("mobilesize", IApp.getInstance().getStrValue("PhoneModel"));
		// Token and apptoken fall back to the empty string when IApp has none, so both keys are
		// always present, even before login.
		String token = "";
		if (IApp.getInstance().getToken() != null)
			token = IApp.getInstance().getToken();
		String apptoken = "";
		// apptoken is the string stored under "Imei" in IApp, not a fresh read from the device.
		if (IApp.getInstance().getStrValue("Imei") != null)
			apptoken = IApp.getInstance().getStrValue("Imei");
		map.put("token", token);
		map.put("apptoken", apptoken);
		return map;
	}

	/**
	 * Same shared fields as getBaseParams without token and apptoken. bindPhone and getUserinfo
	 * use it because they put a caller-supplied token themselves, and that token is then the only
	 * one in the map.
	 */
	private static RequestParams getBaseParams_NoToken(RequestParams map) {
		map.put("version", "2");
		map.put("charset", "utf-8");
		map.put("appversion",
				IApp.getInstance().getStrValue("AppVersionName"));
		map.put("media", IApp.getInstance().getStrValue("ChannelCode"));
		map.put("mobileversion",
				IApp.getInstance().getStrValue("SystemVersionName"));
		map.put("mobilesize", IApp.getInstance().getStrValue("PhoneModel"));
		return map;
	}

	/**
	 * Computes the request signature and stores it in the map. The text hashed is the method name,
	 * then each field name followed by a value with no separators, then key. It is hashed with MD5
	 * and lowercased, then followed by StrUtils.getCode() and "1". It mutates and returns the same
	 * map, and builders ignore the return value.
	 */
	public static RequestParams getSign(String method, RequestParams map) {
		// Field names are gathered from the map's list form, so only fields put before this call
		// are included.
		List<BasicNameValuePair> mlist = map.getParamsList();
		List<String> keylist = new ArrayList<String>();
		List<String> valuelist = new ArrayList<String>();
		for (BasicNameValuePair rp : mlist) {
			String k = rp.getName();
			keylist.add(k);
		}
		// Natural String order is case-sensitive, so uppercase letters sort before lowercase:
		// "Sitetype" comes before "scrolltype", and "Pagesize" before "pageindex".
		Collections.sort(keylist);
		// The outer loop walks the fields in the map's list order and the inner loop compares each
		// one against every sorted name. A value is appended whenever the names are equal, so
		// valuelist follows the list order of mlist.
		for (BasicNameValuePair rp : mlist) {
			for (String skey : keylist) {
				String k = rp.getName();
				if (skey.equals(k)) {
					String value = rp.getValue();
					valuelist.add(value);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		// begin sign
		sb.append(method);
		// Index i joins keylist and valuelist. Example: sendPhoneMail("123") hashes
		// "sendPhoneMail" + "mobile" + "123" + key.
		for (int i = 0; i < keylist.size(); i++) {
			sb.append(keylist.get(i)).append(valuelist.get(i));
		}
		// key
		sb.append(key);
		String sign = sb.toString();

		// md5 小写
		sign = EncodingUtil.md5(sign).toLowerCase();
		// This is string concatenation, so 1 is appended as the character "1", not added as a
		// number. The final value is the digest, then getCode's text, then "1".
		sign = sign + StrUtils.getCode() + 1;
		// "sign" is put only after hashing, so it never enters its own hash.
		map.put("sign", sign);
		return map;
	}

	/**
	 * Sends scrolltype as a decimal string and a fixed Sitetype "2", signed under the method name
	 * "getScrollList".
	 */
	public static RequestParams getScrollList(int scrolltype) {
		RequestParams map = new RequestParams();
		map.put("scrolltype", scrolltype + "");
		map.put("Sitetype", "2");
		getSign(UrlType.getScrollList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same two fields as getScrollList, signed under getScrollShortCutMenuList instead.
	 */
	public static RequestParams getScrollShortCutMenuList(int scrolltype) {
		RequestParams map = new RequestParams();
		map.put("scrolltype", scrolltype + "");
		map.put("Sitetype", "2");
		getSign(UrlType.getScrollShortCutMenuList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Differs from getScrollList only in Sitetype "1". It is signed under the same "getScrollList"
	 * name, so only the Sitetype value tells the two apart.
	 */
	public static RequestParams getScrollList2(int scrolltype) {
		RequestParams map = new RequestParams();
		map.put("scrolltype", scrolltype + "");
		map.put("Sitetype", "1");
		getSign(UrlType.getScrollList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Page index and size are sent as decimal strings. The keys are lowercase "pageindex" and
	 * capitalised "Pagesize", and this matters for the sort in getSign.
	 */
	public static RequestParams getBrandContentList(int pageindex, int Pagesize) {
		RequestParams map = new RequestParams();
		map.put("pageindex", pageindex + "");
		map.put("Pagesize", Pagesize + "");
		getSign(UrlType.getBrandContentList.toString(), map);
		getBaseParams(map);
		return map;
	}

	public static RequestParams getRecommendTypeList(int recommendType) {
		RequestParams map = new RequestParams();
		map.put("recommendType", recommendType + "");
		getSign(UrlType.getRecommendTypeList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Only the mobile number is signed. Base fields follow unsigned.
	 */
	public static RequestParams sendPhoneMail(String mobile) {
		RequestParams map = new RequestParams();
		map.put("mobile", mobile);
		getSign(UrlType.sendPhoneMail.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * ip, nikename, email and name are sent as empty strings but still present, so their names
	 * take part in the sorted key list and the signature. siteType is fixed at "2".
	 */
	public static RequestParams regUser(String userid, String password,
			String mobile, String mobilecode) {
		RequestParams map = new RequestParams();
		map.put("userid", userid);
		map.put("password", password);
		map.put("ip", "");
		map.put("nikename", "");
		map.put("email", "");
		map.put("name", "");
		map.put("mobile", mobile);
		map.put("mobilecode", mobilecode);
		map.put("siteType", "2");
		getSign(UrlType.regUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The caller's token is a signed field. Because the NoToken base is used, no second token is
	 * added from IApp. It is signed under bindMobile.
	 */
	public static RequestParams bindPhone(String token, String mobile, String mobilecode) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("mobile", mobile);
		map.put("mobilecode", mobilecode);
		getSign(UrlType.bindMobile.toString(), map);
		getBaseParams_NoToken(map);
		return map;
	}

	/**
	 * ip is sent as an empty string and is still part of the signature.
	 */
	public static RequestParams loginUser(String userid, String password) {
		RequestParams map = new RequestParams();
		map.put("userid", userid);
		map.put("password", password);
		map.put("ip", "");
		getSign(UrlType.loginUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The caller's token is signed. getBaseParams then also puts a token read from IApp under the
	 * same key.
	 */
	public static RequestParams activeCoupen(String cardNum, String token) {
		RequestParams map = new RequestParams();
		map.put("cardNum", cardNum);
		map.put("token", token);
		getSign(UrlType.activeCoupen.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * from is an int sent as its decimal string.
	 */
	public static RequestParams loginUserToOther(String userid, int from) {
		RequestParams map = new RequestParams();
		map.put("userid", userid);
		map.put("from", from + "");
		map.put("ip", "");
		getSign(UrlType.loginUserToOther.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Adds name and unionid to the one-argument form. The set of signed keys therefore differs
	 * between the two overloads, even though both sign under loginUserToOther.
	 */
	public static RequestParams loginUserToOther(String userid, int from,
			String name, String unionid) {
		RequestParams map = new RequestParams();
		map.put("userid", userid);
		map.put("from", from + "");
		map.put("name", name);
		map.put("ip", "");
		map.put("unionid", unionid);
		getSign(UrlType.loginUserToOther.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same token handling as bindPhone: the caller's token is signed and no IApp token is added.
	 */
	public static RequestParams getUserinfo(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.getUserinfo.toString(), map);
		getBaseParams_NoToken(map);
		return map;
	}

	/**
	 * No call-specific fields, so the signature covers only the method name and key.
	 */
	public static RequestParams getProductTypeList() {
		RequestParams map = new RequestParams();
		getSign(UrlType.getProductTypeList.toString(), map);
		getBaseParams(map);
		return map;
	}

	public static RequestParams getProductListByKeyWordSelect(String keyword) {
		RequestParams map = new RequestParams();
		map.put("keyword", keyword);
		getSign(UrlType.getProductListByKeyWordSelect.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The argument is sent under the key "threetypeid".
	 */
	public static RequestParams getTypeSelect(int threetype) {
		RequestParams map = new RequestParams();
		map.put("threetypeid", threetype + "");
		getSign(UrlType.getTypeSelect.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Signed under getGroupBuyProductListNew, not getGroupBuyProductList.
	 */
	public static RequestParams getGroupBuyProductList(int pageSize,
			int pageCount) {
		RequestParams map = new RequestParams();
		map.put("pageSize", pageSize + "");
		map.put("pageCount", pageCount + "");
		getSign(UrlType.getGroupBuyProductListNew.toString(), map);
		getBaseParams(map);
		return map;
	}

	public static RequestParams getSGList() {
		RequestParams map = new RequestParams();
		getSign(UrlType.getSGList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Both scrolltype and Sitetype are fixed here rather than passed in.
	 */
	public static RequestParams getScrollADList() {
		RequestParams map = new RequestParams();
		map.put("scrolltype", "14");
		map.put("Sitetype", "2");
		getSign(UrlType.getScrollADList.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 获取扫描内容
	public static RequestParams getOtherUrl(String token, String filterurl) {
		RequestParams map = new RequestParams();
		map.put("sitetype", "2");
		map.put("token", token);
		map.put("filterurl", filterurl);
		getSign(UrlType.getOtherUrl.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 分享信息
	public static RequestParams getShareInfo(String token, String sharetype) {
		RequestParams map = new RequestParams();
		map.put("sitetype", "2");
		map.put("token", token);
		map.put("sharetype", sharetype);
		getSign(UrlType.shareMessage.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 获取用户是否获得过免费券
	public static RequestParams getMianMoInfo(String token) {
		RequestParams map = new RequestParams();
		map.put("sitetype", "2");
		map.put("token", token);
		getSign(UrlType.isGetMianMo.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 读取优惠券信息
	public static RequestParams getGift(String token, String coupenhead) {
		RequestParams map = new RequestParams();
		map.put("sitetype", "2");
		map.put("token", token);
		map.put("coupenhead", coupenhead);
		getSign(UrlType.getGift.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 上报设备信息
	public static RequestParams recodeAppleInfo(String appletoken,
			String token, String appversion, String media, String mobileversion,
			String mobilesize) {
		RequestParams map = new RequestParams();
		map.put("appletoken", appletoken);
		map.put("token", token);
		map.put("sitetype", "2");
		map.put("appversion", appversion);
		map.put("media", media);
		map.put("mobileversion", mobileversion);
		map.put("mobilesize", mobilesize);

		getSign(UrlType.recodeAppleInfo.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Only the fixed sitetype is signed.
	 */
	public static RequestParams getHotKeyList() {
		RequestParams map = new RequestParams();
		map.put("sitetype", "2");
		getSign(UrlType.getHotKeyList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Optional filters are added only when positive, so 0 or a negative value leaves the key out
	 * of both the request and the signature. Example: efficacy 0 sends nothing, while efficacy 12
	 * sends "12".
	 */
	public static RequestParams getProductListByKeyWord(String keyword,
			int pagesize, int efficacy, int oneType, int brand, int type,
			int price, int spec, int crow, int iskill, int issong,
			int order, int skintype) {
		RequestParams map = new RequestParams();
		map.put("keyword", keyword);
		map.put("pagesize", pagesize + "");
		if (efficacy > 0) {
			map.put("efficacy", efficacy + "");
		}
		if (oneType > 0) {
			map.put("oneType", oneType + "");
		}
		if (brand > 0) {
			map.put("brand", brand + "");
		}
		if (type > 0) {
			map.put("type", type + "");
		}
		if (price > 0) {
			map.put("price", price + "");
		}
		if (spec > 0) {
			map.put("spec", spec + "");
		}
		if (crow > 0) {
			map.put("crow", crow + "");
		}
		if (skintype > 0) {
			map.put("skintype", skintype + "");
		}
		// order, iskill and issong are always sent, even when 0.
		map.put("order", order + "");
		map.put("iskill", iskill + "");
		map.put("issong", issong + "");
		getSign(UrlType.getProductListByKeyWord.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same optional-filter rule as getProductListByKeyWord, with threeType in place of keyword.
	 * pagesize, order, iskill and issong are always sent.
	 */
	public static RequestParams getProductListByType(int oneType,
			int threeType, int efficacy, int brand, int price, int spec,
			int crow, int iskill, int issong, int order, int skintype,
			int pagesize) {
		RequestParams map = new RequestParams();
		if (oneType > 0) {
			map.put("oneType", oneType + "");
		}
		if (threeType > 0) {
			map.put("threeType", threeType + "");
		}
		if (efficacy > 0) {
			map.put("efficacy", efficacy + "");
		}
		if (brand > 0) {
			map.put("brand", brand + "");
		}
		if (price > 0) {
			map.put("price", price + "");
		}
		if (spec > 0) {
			map.put("spec", spec + "");
		}
		if (crow > 0) {
			map.put("crow", crow + "");
		}
		if (skintype > 0) {
			map.put("skintype", skintype + "");
		}
		map.put("pagesize", pagesize + "");
		map.put("order", order + "");
		map.put("iskill", iskill + "");
		map.put("issong", issong + "");
		getSign(UrlType.getProductListByType.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * brandid is always sent as a string. The filters follow the positive-only rule, and order and
	 * pagesize are always included.
	 */
	public static RequestParams getProductByBrand(String brandid, int efficacy,
			int price, int type, int spec, int crow,
			int order, int skintype, int pagesize) {
		RequestParams map = new RequestParams();
		map.put("brandid", brandid);
		if (efficacy > 0) {
			map.put("efficacy", efficacy + "");
		}
		if (price > 0) {
			map.put("price", price + "");
		}
		if (type > 0) {
			map.put("type", type + "");
		}
		if (spec > 0) {
			map.put("spec", spec + "");
		}
		if (crow > 0) {
			map.put("crow", crow + "");
		}
		if (skintype > 0) {
			map.put("skintype", skintype + "");
		}
		map.put("order", order + "");
		map.put("pagesize", pagesize + "");
		getSign(UrlType.getProductByBrand.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Token, phone and desc are all signed.
	 */
	public static RequestParams feedbackByUser(String token, String phone,
			String desc) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("phone", phone);
		map.put("desc", desc);
		getSign(UrlType.feedbackByUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	public static RequestParams requestCoupenListByToken(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.requestCoupenListByToken.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * zhuanti + "" turns a null argument into the text "null".
	 */
	public static RequestParams getZhuanTiInfo(int pageindex, String zhuanti) {
		RequestParams map = new RequestParams();
		map.put("pageindex", pageindex + "");
		map.put("zhuanti", zhuanti + "");
		getSign(UrlType.getZhuanTiInfo.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * picsize is fixed at "800". The caller's Token is signed, and getBaseParams adds an IApp
	 * token afterwards.
	 */
	public static RequestParams getProductInfo(String productcode, String Token) {
		RequestParams map = new RequestParams();
		map.put("picsize", "800");
		map.put("productcode", productcode);
		map.put("token", Token);
		getSign(UrlType.getProductInfo.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same picsize and token handling as getProductInfo, with groupid and sgflash as the item
	 * keys.
	 */
	public static RequestParams getGroupBuyProduct(String groupid,
			String sgflash, String Token) {
		RequestParams map = new RequestParams();
		map.put("picsize", "800");
		map.put("groupid", groupid);
		map.put("sgflash", sgflash);
		map.put("token", Token);
		getSign(UrlType.getGroupBuyProduct.toString(), map);
		getBaseParams(map);
		return map;

	}

	/**
	 * No call-specific fields are sent.
	 */
	public static RequestParams getGroupBuyProductToSX() {
		RequestParams map = new RequestParams();
		getSign(UrlType.getGroupBuyProductToSX.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same pageindex and Pagesize keys as getBrandContentList.
	 */
	public static RequestParams getTianTianHuiProductList(int pageindex,
			int Pagesize) {
		RequestParams map = new RequestParams();
		map.put("pageindex", pageindex + "");
		map.put("Pagesize", Pagesize + "");
		getSign(UrlType.getTianTianHuiProductList.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 收藏产品
	public static RequestParams favorite(String token, String productcode) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("productcode", productcode);
		getSign(UrlType.favorite.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 获取消息的列表
	public static RequestParams getSiteNewsByUser(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.getSiteNewsByUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * contentId is sent under "ContentId" with a capital C.
	 */
	public static RequestParams openSiteNewsByUser(String token, int contentId) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("ContentId", contentId + "");
		getSign(UrlType.openSiteNewsByUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Counterpart of favorite with identical fields and a different signed method name.
	 */
	public static RequestParams deleteFavorite(String token, String productcode) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("productcode", productcode);
		getSign(UrlType.deleteFavorite.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Uses the same four fields as getProductAdvice. Only the signed method name differs.
	 */
	public static RequestParams getProductComment(String productcode,
			int talktype, int pageindex, int Pagesize) {
		RequestParams map = new RequestParams();
		map.put("productcode", productcode);
		map.put("talktype", talktype + "");
		map.put("pageindex", pageindex + "");
		map.put("Pagesize", Pagesize + "");
		getSign(UrlType.getProductComment.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Mirrors getProductComment under the getProductAdvice name.
	 */
	public static RequestParams getProductAdvice(String productcode,
			int talktype, int pageindex, int Pagesize) {
		RequestParams map = new RequestParams();
		map.put("productcode", productcode);
		map.put("talktype", talktype + "");
		map.put("pageindex", pageindex + "");
		map.put("Pagesize", Pagesize + "");
		getSign(UrlType.getProductAdvice.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Paging values are sent as decimal strings.
	 */
	public static RequestParams collectionList(String token, int pageindex,
			int pagesize) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("pageindex", pageindex + "");
		map.put("pagesize", pagesize + "");
		getSign(UrlType.collectionList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * tell is sent under "mobile" and shouji under "shouji". Province, city and area ids are ints
	 * sent as decimal strings, with province under the key "provice".
	 */
	public static RequestParams addUserAddress(String token, String name,
			String address, int provice, int city, int area, String shouji,
			String tell, String code) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("name", name);
		map.put("address", address);
		map.put("provice", provice + "");
		map.put("city", city + "");
		map.put("area", area + "");
		map.put("shouji", shouji);
		map.put("mobile", tell);
		map.put("code", code);
		getSign(UrlType.addUserAddress.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same fields as addUserAddress plus "addressid" for the record being changed.
	 */
	public static RequestParams editeUserAddress(String token, String id,
			String name, String address, int provice, int city, int area,
			String shouji, String tell, String code) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("addressid", id);
		map.put("name", name);
		map.put("address", address);
		map.put("provice", provice + "");
		map.put("city", city + "");
		map.put("area", area + "");
		map.put("shouji", shouji);
		map.put("mobile", tell);
		map.put("code", code);
		getSign(UrlType.editeUserAddress.toString(), map);
		getBaseParams(map);
		return map;
	}
	
	// 删除个人地址
	public static RequestParams deleteUserAddress(String token, String addressid) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("addressid", addressid);
		getSign(UrlType.deleteUserAddress.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Only the token is signed.
	 */
	public static RequestParams getUserAddressList(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.getUserAddressList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The int id is sent under "Addressid", capitalised, unlike the string "addressid" used by
	 * edit and delete.
	 */
	public static RequestParams getAddress(String token, int addressid) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("Addressid", addressid + "");
		getSign(UrlType.getAddress.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * All four int fields are always sent, including zeros.
	 */
	public static RequestParams getUserOrderList(String token, int pagesize,
			int state, int selecttype, int pageindex) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("pagesize", pagesize + "");
		map.put("state", state + "");
		map.put("selecttype", selecttype + "");
		map.put("pageindex", pageindex + "");
		getSign(UrlType.getUserOrderList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Token and orderid are signed.
	 */
	public static RequestParams getUserOrderInfo(String token, String orderid) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("orderid", orderid);
		getSign(UrlType.getUserOrderInfo.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The coupon number is sent as "cardNum", the same key activeCoupen uses.
	 */
	public static RequestParams requesetUseCoupen(String token, String cardNum) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("cardNum", cardNum);
		getSign(UrlType.requesetUseCoupen.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Only the token is signed.
	 */
	public static RequestParams requesetCancelCoupen(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.requesetCancelCoupen.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Signs the literal text "order.payType" rather than an enum name.
	 */
	public static RequestParams order_payType(String userid, String orderid,
			String typeid) {
		RequestParams map = new RequestParams();
		map.put("userid", userid);
		map.put("orderid", orderid);
		map.put("typeid", typeid);
		getSign("order.payType", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * score is sent as the string given.
	 */
	public static RequestParams requeseUseScore(String token, String score) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("score", score);
		getSign(UrlType.requeseUseScore.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Only the token is signed.
	 */
	public static RequestParams requsetCancelScore(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.requsetCancelScore.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * No call-specific fields are sent.
	 */
	public static RequestParams getAraeList() {
		RequestParams map = new RequestParams();
		getSign(UrlType.getAraeList.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Token and orderid are signed.
	 */
	public static RequestParams getOrderExpressCorp(String token, String orderid) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("orderid", orderid);
		getSign(UrlType.getOrderExpressCorp.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Token and orderid are signed.
	 */
	public static RequestParams cancelOrder(String token, String orderid) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("orderid", orderid);
		getSign(UrlType.cancelOrder.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Signed under the ShouQQ name, which matches the path inside QQPay.
	 */
	public static RequestParams qqPayOrder(String orderid) {
		RequestParams map = new RequestParams();
		map.put("orderid", orderid);
		getSign(UrlType.ShouQQ.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The three score fields are sent as strings, under keys spelt "sorce".
	 */
	public static RequestParams orderServers(String token, String ordercode,
			String packagesorce, String postspeedsorce, String postmansorce) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("ordercode", ordercode);
		map.put("packagesorce", packagesorce);
		map.put("postspeedsorce", postspeedsorce);
		map.put("postmansorce", postmansorce);
		getSign(UrlType.orderServers.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Uses the logged-in user id when IApp has one. Otherwise it uses the device id from
	 * StrUtils.getUdid, so a guest cart is keyed by device.
	 */
	public static RequestParams ShoppingCartOther_getList() {
		RequestParams map = new RequestParams();
		if (IApp.getInstance().getUserid() != null)
			map.put("userId", IApp.getInstance().getUserid());
		else
			map.put("userId", StrUtils.getUdid(IApp.getInstance()));
		getSign("ShoppingCartOther.getList", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Uses the same userId fallback as the guest cart list. channel is fixed at "3", and the
	 * signed method text is the same path as the ShoppingCartOther_addSku address.
	 */
	public static RequestParams ShoppingCartOther_addSku(String skuid,
			int num, int activity, int activityId) {
		RequestParams map = new RequestParams();
		if (IApp.getInstance().getUserid() != null)
			map.put("userId", IApp.getInstance().getUserid());
		else
			map.put("userId", StrUtils.getUdid(IApp.getInstance()));
		map.put("skuid", skuid);
		map.put("num", num + "");
		map.put("channel", "3");
		map.put("activity", activity + "");
		map.put("activityId", activityId + "");
		getSign("ShoppingCartOther/addSku", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The id argument is sent under the key "activity".
	 */
	public static RequestParams ShoppingCart_updateSku(String skuid, int num,
			int id) {
		RequestParams map = new RequestParams();
		if (IApp.getInstance().getUserid() != null)
			map.put("userId", IApp.getInstance().getUserid());
		else
			map.put("userId", StrUtils.getUdid(IApp.getInstance()));
		map.put("skuid", skuid);
		map.put("num", num + "");
		map.put("activity", id + "");
		getSign("ShoppingCart.updateSku", map);
		getBaseParams(map);
		return map;
	}

	// 删除产品
	public static RequestParams ShoppingCart_deleteSku(String skuid,
			String couponId, int id) {
		RequestParams map = new RequestParams();
		if (IApp.getInstance().getUserid() != null)
			map.put("userId", IApp.getInstance().getUserid());
		else
			map.put("userId", StrUtils.getUdid(IApp.getInstance()));
		map.put("skuid", skuid);
		map.put("couponId", couponId);
		map.put("activity", id + "");
		getSign("ShoppingCart.deleteSku", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Unlike the guest-cart builders, the caller supplies userId and there is no device fallback.
	 */
	public static RequestParams ShoppingCart_vailCart(String userId) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		getSign("ShoppingCart.vailCart", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same as vailCart: userId comes from the caller.
	 */
	public static RequestParams ShoppingCart_getList(String userId) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		getSign("ShoppingCart.getList", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * appletoken comes from StrUtils.getImei(context), a separate source from the stored "Imei"
	 * string that getBaseParams sends as apptoken.
	 */
	public static RequestParams Order_getList(Context context, String userId) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("appletoken", StrUtils.getImei(context));
		getSign("Order.getList", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Both ids are signed as strings.
	 */
	public static RequestParams Order_checkAddress(String userId,
			String addressId) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("addressId", addressId);
		getSign("Order.checkAddress", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The three-argument form adds "checkWaySub" with a capital S. Both overloads sign under
	 * "Order.payConfirm".
	 */
	public static RequestParams Order_payConfirm(String userId,
			String checkWay, String checkWaysub) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("checkWay", checkWay);
		map.put("checkWaySub", checkWaysub);
		getSign("Order.payConfirm", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Sends no checkWaySub key at all, so the signed key set is one shorter than in the
	 * three-argument form.
	 */
	public static RequestParams Order_payConfirm(String userId, String checkWay) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("checkWay", checkWay);
		getSign("Order.payConfirm", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * time is sent under "typeTime".
	 */
	public static RequestParams order_deliveryConfirm(String userId,
			int typeid, int time) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("typeid", typeid + "");
		map.put("typeTime", time + "");
		getSign("order.deliveryConfirm", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * receipt is sent under "name", and loop as a decimal string.
	 */
	public static RequestParams order_saveReceipt(String userId,
			String content, int loop, String receipt) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("content", content);
		map.put("loop", loop + "");
		map.put("name", receipt);
		getSign("order.saveReceipt", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Signs the order channel platform "2", the app version and channel code from IApp, and an
	 * appletoken read from the device. Several of these overlap with the unsigned base fields
	 * added next.
	 */
	public static RequestParams order_submitOrder(Context context, String userId) {
		RequestParams map = new RequestParams();
		map.put("userId", userId);
		map.put("OrderChannelPlat", "2");
		map.put("Versions",
				IApp.getInstance().getStrValue("AppVersionName"));
		map.put("OrderChannel", IApp.getInstance().getStrValue("ChannelCode"));
		map.put("appletoken", StrUtils.getImei(context));
		getSign("order.submitOrder", map);
		getBaseParams(map);
		return map;
	}

	/**
	 * The talk content and score are signed as given.
	 */
	public static RequestParams submitTalkToProduct(String token,
			String orderid, String productcode, String talkcontent,
			String talksorce) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("orderid", orderid);
		map.put("productcode", productcode);
		map.put("talkcontent", talkcontent);
		map.put("talksorce", talksorce);
		getSign(UrlType.submitTalkToProduct.toString(), map);
		getBaseParams(map);
		return map;
	}

	public static RequestParams SubmitZixunToProduct(String token,
			String productcode, String zixuncontent, int zixuntype) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("productcode", productcode);
		map.put("productcode", productcode);
		map.put("zixuntype", zixuntype + "");
		map.put("zixuncontent", zixuncontent);
		getSign(UrlType.submitTalkToProduct.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Token and orderid are signed.
	 */
	public static RequestParams getOrderOrderProcessing(String token,
			String orderid) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("orderid", orderid);
		getSign(UrlType.getOrderOrderProcessing.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * scorelist and imglist are each sent as one string, whose format is set by the caller.
	 */
	public static RequestParams saveSaiDanByUser(String token,
			String productcode, String orderid, String content,
			String scorelist, String imglist) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("productcode", productcode);
		map.put("orderid", orderid);
		map.put("content", content);
		map.put("scorelist", scorelist);
		map.put("imglist", imglist);
		getSign(UrlType.saveSaiDanByUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Only the token is signed.
	 */
	public static RequestParams getProductListToTalk(String token) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		getSign(UrlType.getProductListToTalk.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Paging ints are sent as decimal strings.
	 */
	public static RequestParams getShowProductByUser(String token,
			int pagesize, int pageindex) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("pagesize", pagesize + "");
		map.put("pageindex", pageindex + "");
		getSign(UrlType.getShowProductByUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * No call-specific fields are sent.
	 */
	public static RequestParams getSystemHelp() {
		RequestParams map = new RequestParams();
		getSign(UrlType.getSystemHelp.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * No call-specific fields are sent.
	 */
	public static RequestParams payBaseInfo() {
		RequestParams map = new RequestParams();
		getSign(UrlType.payBaseInfo.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Paging ints are sent as decimal strings.
	 */
	public static RequestParams commonListForUser(String token, int pagesize,
			int pageindex) {
		RequestParams map = new RequestParams();
		map.put("token", token);
		map.put("pagesize", pagesize + "");
		map.put("pageindex", pageindex + "");

		getSign(UrlType.commonListForUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Signed with productcode and the paging values.
	 */
	public static RequestParams getShowProductByProduct(String productcode,
			int pagesize, int pageindex) {
		RequestParams map = new RequestParams();
		map.put("productcode", productcode);
		map.put("pagesize", pagesize + "");
		map.put("pageindex", pageindex + "");

		getSign(UrlType.getShowProductByProduct.toString(), map);
		getBaseParams(map);
		return map;
	}

	// 发送设备标识给服务器留作记ID信息
	public static RequestParams sendInfoToAndroid() {
		RequestParams map = new RequestParams();
		map.put("android",StrUtils.getUdid(IApp.getInstance()));
		getSign(UrlType.sendInfoToAndroid.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Same device id as sendInfoToAndroid plus the caller's token. The id is also written to the
	 * log through LogUtil.i.
	 */
	public static RequestParams sendInfoToAndroidByUser(String token) {
		RequestParams map = new RequestParams();
		map.put("token",token);
		map.put("android",StrUtils.getUdid(IApp.getInstance()));
		LogUtil.i("android==="
				+ StrUtils.getUdid(IApp.getInstance()));
		getSign(UrlType.sendInfoToAndroidByUser.toString(), map);
		getBaseParams(map);
		return map;
	}

	/**
	 * Signed under the getAppVersion name, not checkApp.
	 */
	public static RequestParams checkApp() {
		RequestParams params = new RequestParams();
		params.put("Sitetype", "2");
		getSign(UrlType.getAppVersion.toString(), params);
		getBaseParams(params);
		return params;
	}

	/**
	 * Only productcode is signed.
	 */
	public static RequestParams getShowProductSorceItems(String productcode) {
		RequestParams params = new RequestParams();
		params.put("productcode", productcode);
		getSign(UrlType.getShowProductSorceItems.toString(), params);
		getBaseParams(params);
		return params;
	}

	// 同步购物车
	public static RequestParams ShoppingCartOther_phoneToUserId() {
		RequestParams params = new RequestParams();
		params.put("userId", IApp.getInstance().getUserid());
		params.put("phoneId", StrUtils.getUdid(IApp.getInstance()));
		getSign("ShoppingCartOther.phoneToUserId", params);
		getBaseParams(params);
		return params;
	}

	/**
	 * No call-specific fields are sent.
	 */
	public static RequestParams recommendApplication() {
		RequestParams params = new RequestParams();
		getSign(UrlType.recommendApplication.toString(), params);
		getBaseParams(params);
		return params;
	}

	/**
	 * location is passed through as the caller formats it.
	 */
	public static RequestParams recodeUserLocation(String token, String location) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("location", location);
		getSign(UrlType.recodeUserLocation.toString(), params);
		getBaseParams(params);
		return params;
	}

	// 更换个人头像
	public static RequestParams updateLoadUserImg(String token, String img) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("img", img);
		getSign(UrlType.updateLoadUserImg.toString(), params);
		getBaseParams(params);
		return params;
	}

	/**
	 * Sends the IApp token when there is one, otherwise the device id under "androidid", so
	 * exactly one of the two keys is signed.
	 */
	public static RequestParams noStockRecond(String productcode) {
		RequestParams params = new RequestParams();
		if (IApp.getInstance().getToken() != null) {
			params.put("token", IApp.getInstance().getToken());
		} else {
			params.put("androidid", StrUtils.getUdid(IApp.getInstance()));
		}
		params.put("productcode", productcode);
		getSign(UrlType.noStockRecond.toString(), params);
		getBaseParams(params);
		return params;
	}

	/**
	 * Token is added only when IApp has one, so the signed key set differs between guest and
	 * logged-in users.
	 */
	public static RequestParams getYYYAction() {
		RequestParams params = new RequestParams();
		if (IApp.getInstance().getToken() != null) {
			params.put("token", IApp.getInstance().getToken());
		}
		params.put("sitetype", "2");
		getSign(UrlType.getYYYAction.toString(), params);
		getBaseParams(params);
		return params;
	}

	// 获取一元一购规则
	public static RequestParams getYYYRule() {
		RequestParams params = new RequestParams();
		if (IApp.getInstance().getToken() != null) {
			params.put("token", IApp.getInstance().getToken());
		}
		params.put("sitetype", "2");
		getSign(UrlType.getYYYRule.toString(), params);
		getBaseParams(params);
		return params;
	}

	// 获取天降红包开关
	public static RequestParams gdSystemOpen() {
		RequestParams params = new RequestParams();
		params.put("sitetype", "2");
		getSign(UrlType.gdSystemOpen.toString(), params);
		getBaseParams(params);
		return params;
	}

	// 获取支付列表
	public static RequestParams getPayList() {
		RequestParams params = new RequestParams();
		params.put("sitetype", "2");
		getSign(UrlType.getPayList.toString(), params);
		getBaseParams(params);
		return params;
	}

	/**
	 * Constant names become signed method names through toString(). The enum does not override
	 * toString, so it yields the constant's own name, and renaming a constant changes the
	 * signature text. Some builders pass literal strings instead.
	 */
	public enum UrlType {
		getSaoMaUrl, getOtherUrl, bindMobile, recodeAppleInfo, getGift, order_payType, isGetMianMo, shareMessage, getAppVersion, getSGList, getScrollADList, getScrollShortCutMenuList, getScrollList, getScrollList1, SubmitZixunToProduct, getScrollList11, getScrollList12, getScrollList2, activeCoupen, regUser, sendPhoneMail, loginUser, loginUserToOther, getRecommendTypeList, getBrandContentList, getUserinfo, getProductTypeList, getGroupBuyProductList, getGroupBuyProductListNew, getHotKeyList, getProductListByKeyWord, feedbackByUser, getZhuanTiInfo, getProductInfo, getProductListByType, getSystemHelp, getTianTianHuiProductList, ShoppingCartOther_getList, ShoppingCartOther_addsku, favorite, getProductComment, getShowProductByProduct, collectionList, deleteFavorite, getProductAdvice, getUserAddressList, getAraeList, addUserAddress, editeUserAddress, getUserOrderList, getProductByBrand, ShoppingCart_getList, ShoppingCart_updateSku, ShoppingCart_deleteSku, ShoppingCart_deleteSkuAll, ShoppingCart_vailCart, Order_checkAddress, Order_getList, requestCoupenListByToken, getYYYAction, getYYYRule, getSiteNewsByUser, openSiteNewsByUser, getGroupBuyProduct, getGroupBuyProductToSX, getProductListByKeyWordSelect, getTypeSelect, Order_payConfirm, order_deliveryConfirm, getAddress, order_saveReceipt, requesetUseCoupen, requesetCancelCoupen, requeseUseScore, requsetCancelScore, order_submitOrder, getUserOrderInfo, getOrderExpressCorp, orderServers, cancelOrder, ShouQQ, submitTalkToProduct, saveSaiDanByUser, getOrderOrderProcessing, getProductListToTalk, getShowProductByUser, payBaseInfo, commonListForUser, sendInfoToAndroid, sendInfoToAndroidByUser, checkApp, getShowProductSorceItems, ShoppingCartOther_phoneToUserId, recommendApplication, recodeUserLocation, deleteUserAddress, noDialog, updateLoadUserImg, noStockRecond, gdSystemOpen, getPayList, getBrandContentListNew
	}
}
