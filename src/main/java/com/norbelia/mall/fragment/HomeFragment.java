/*
 * Builds the home screen from many independent server requests: processLogic wires one adapter per
 * section and fires the requests, and requestOnSuccess uses the response tag to refill the
 * matching list and hide any section that comes back empty. Taps on rows, shortcut entries and
 * buttons end in openProduct, openScroll, the shake screen or a free-mask check, while add-to-cart
 * callbacks from the flash-sale, group-buy and daily-deal adapters post a cart request. Several
 * routes need a token and send the user to login otherwise.
 */
package com.norbelia.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.BrandShanBuyAdapter;
import com.norbelia.mall.adapter.GroupBuyAdapter;
import com.norbelia.mall.adapter.MainBannerAdapter;
import com.norbelia.mall.adapter.MallAdapter;
import com.norbelia.mall.adapter.ShanBuyListAdapter;
import com.norbelia.mall.adapter.TianTianHuiAdapter;
import com.norbelia.mall.bean.GroupBuyInfo;
import com.norbelia.mall.bean.GroupProductInfo;
import com.norbelia.mall.bean.MianMo;
import com.norbelia.mall.bean.RecommendInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.bean.SGTotalList;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.bean.TianTianHuiProduct;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.FreeReceiveActivity;
import com.norbelia.mall.ui.ZhuanChangActivity;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.util.FragmentUtils;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.MyListView;
import com.norbelia.mall.widget.AdvView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：轮播广告、快捷菜单、精选单品、限时闪购、天天惠、最后疯抢、活动专场、精选专场、品牌闪购、为你推荐，
 * 以及最后疯抢、摇一摇、免费领面膜入口
 */
public class HomeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/** scrolltype of the shortcut menu (getScrollShortCutMenuList) */
	private static final int SCROLLTYPE_SHORTCUT = 15;
	/** scrolltype of the topic list (the same list ZhuanChangActivity matches titles in) */
	private static final int SCROLLTYPE_ZHUANTI = 1;
	/** scrolltype of the brand banners (getScrollList2, Sitetype 1) */
	private static final int SCROLLTYPE_BRAND = 2;
	/** scrolltypes of the lists answered under the tags getScrollList11 / getScrollList12 */
	private static final int SCROLLTYPE_11 = 11;
	private static final int SCROLLTYPE_12 = 12;
	/** recommendType of the "为你推荐" list */
	private static final int RECOMMEND_TYPE = 1;
	/** rows the home page shows of the TianTianHui and group-buy lists */
	private static final int HOME_ROWS = 4;
	/** 免费领面膜活动页（页面里的领取链接由 FreeReceiveActivity 处理） */
	private static final String MIANMO_URL = "http://m.shop.example/action/mianmo?u_src_no=mianmo";
	/**
	 * Prefix that openScroll uses to send a web entry to the shake screen instead of a web page.
	 */
	private static final String SHAKE_URL = "http://www.shop.example/get_shake/";

	/**
	 * Inflated on its own and handed to MainBannerAdapter, so the banner is the single row of
	 * lv_home_banner.
	 */
	private View bannerView;
	private AdvView adv_home_banner;
	private MyListView lv_home_banner;
	private LinearLayout ll_home_shortcut;
	private TextView tv_home_groupbuy, tv_home_yaoyiyao, tv_home_mianmo;
	private MyListView lv_home_sg, lv_home_zhuanti, lv_home_brand, lv_home_scroll11,
			lv_home_scroll12, lv_home_tth, lv_home_group, lv_home_recommend;
	private View ll_home_sg, ll_home_zhuanti, ll_home_brand, ll_home_scroll11,
			ll_home_scroll12, ll_home_tth, ll_home_group, ll_home_recommend;

	/**
	 * Each adapter is given the list held in its field, and onItemClick indexes the field by
	 * position; whenever a response replaces a field it must also pass the new list to the
	 * adapter, or a tap would open a different row than the one shown.
	 */
	private List<SGProductInfo> sgProductInfos = new ArrayList<SGProductInfo>();
	private List<ScrollInfo> zhuantiInfos = new ArrayList<ScrollInfo>();
	private List<ScrollInfo> brandInfos = new ArrayList<ScrollInfo>();
	private List<ScrollInfo> shortcutInfos = new ArrayList<ScrollInfo>();
	private List<ScrollInfo> scroll11Infos = new ArrayList<ScrollInfo>();
	private List<ScrollInfo> scroll12Infos = new ArrayList<ScrollInfo>();
	private List<TianTianHuiProduct.Product> tthInfos = new ArrayList<TianTianHuiProduct.Product>();
	private List<GroupProductInfo> groupInfos = new ArrayList<GroupProductInfo>();
	private List<RecommendInfo> recommendInfos = new ArrayList<RecommendInfo>();

	private ShanBuyListAdapter sgAdapter;
	private MallAdapter zhuantiAdapter, scroll11Adapter, scroll12Adapter;
	private BrandShanBuyAdapter brandAdapter;
	private TianTianHuiAdapter tthAdapter;
	private GroupBuyAdapter groupAdapter;
	/**
	 * Reads recommendInfos directly, so replacing that field and calling notifyDataSetChanged is
	 * enough to refresh it.
	 */
	private RecommendTypeAdapter recommendAdapter;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("首页");
		return R.layout.home;
	}

	@Override
	protected void findViews(View contentView) {
		lv_home_banner = (MyListView) contentView.findViewById(R.id.lv_home_banner);
		bannerView = View.inflate(getActivity(), R.layout.home_banner, null);
		adv_home_banner = (AdvView) bannerView.findViewById(R.id.adv_home_banner);
		adv_home_banner.adjustHeight(0);
		ll_home_shortcut = (LinearLayout) contentView.findViewById(R.id.ll_home_shortcut);
		tv_home_groupbuy = (TextView) contentView.findViewById(R.id.tv_home_groupbuy);
		tv_home_yaoyiyao = (TextView) contentView.findViewById(R.id.tv_home_yaoyiyao);
		tv_home_mianmo = (TextView) contentView.findViewById(R.id.tv_home_mianmo);
		ll_home_sg = contentView.findViewById(R.id.ll_home_sg);
		ll_home_zhuanti = contentView.findViewById(R.id.ll_home_zhuanti);
		ll_home_brand = contentView.findViewById(R.id.ll_home_brand);
		ll_home_scroll11 = contentView.findViewById(R.id.ll_home_scroll11);
		ll_home_scroll12 = contentView.findViewById(R.id.ll_home_scroll12);
		ll_home_tth = contentView.findViewById(R.id.ll_home_tth);
		ll_home_group = contentView.findViewById(R.id.ll_home_group);
		ll_home_recommend = contentView.findViewById(R.id.ll_home_recommend);
		lv_home_sg = (MyListView) contentView.findViewById(R.id.lv_home_sg);
		lv_home_zhuanti = (MyListView) contentView.findViewById(R.id.lv_home_zhuanti);
		lv_home_brand = (MyListView) contentView.findViewById(R.id.lv_home_brand);
		lv_home_scroll11 = (MyListView) contentView.findViewById(R.id.lv_home_scroll11);
		lv_home_scroll12 = (MyListView) contentView.findViewById(R.id.lv_home_scroll12);
		lv_home_tth = (MyListView) contentView.findViewById(R.id.lv_home_tth);
		lv_home_group = (MyListView) contentView.findViewById(R.id.lv_home_group);
		lv_home_recommend = (MyListView) contentView.findViewById(R.id.lv_home_recommend);
	}

	@Override
	protected void setHeader() {
		txt_title.setText("天天网");
	}

	@Override
	protected void setListeners() {
		tv_home_groupbuy.setOnClickListener(this);
		tv_home_yaoyiyao.setOnClickListener(this);
		tv_home_mianmo.setOnClickListener(this);
		lv_home_sg.setOnItemClickListener(this);
		lv_home_zhuanti.setOnItemClickListener(this);
		lv_home_brand.setOnItemClickListener(this);
		lv_home_scroll11.setOnItemClickListener(this);
		lv_home_scroll12.setOnItemClickListener(this);
		lv_home_tth.setOnItemClickListener(this);
		lv_home_group.setOnItemClickListener(this);
		lv_home_recommend.setOnItemClickListener(this);
	}

	@Override
	protected void setOnClickListener() {
		setListeners();
	}

	/**
	 * All adapters are created before any request is sent, because requestOnSuccess calls setList
	 * on them and a reply reaching a section with no adapter yet would throw a
	 * NullPointerException.
	 */
	@Override
	protected void processLogic() {
		// 摇一摇、免费领面膜入口只在服务器开关打开时显示
		tv_home_yaoyiyao.setVisibility("1".equals(IApp.getInstance()
				.getStrValue("isyyyopen")) ? View.VISIBLE : View.GONE);
		tv_home_mianmo.setVisibility("1".equals(IApp.getInstance()
				.getStrValue("freeMianMo")) ? View.VISIBLE : View.GONE);

		// 轮播广告作为唯一一行放在列表里
		lv_home_banner.setAdapter(new MainBannerAdapter(getActivity(), bannerView));
		sgAdapter = new ShanBuyListAdapter(getActivity(), sgProductInfos,
				addcartCallBack);
		lv_home_sg.setAdapter(sgAdapter);
		zhuantiAdapter = new MallAdapter(getActivity(), zhuantiInfos);
		lv_home_zhuanti.setAdapter(zhuantiAdapter);
		brandAdapter = new BrandShanBuyAdapter(getActivity(), brandInfos);
		lv_home_brand.setAdapter(brandAdapter);
		scroll11Adapter = new MallAdapter(getActivity(), scroll11Infos);
		lv_home_scroll11.setAdapter(scroll11Adapter);
		scroll12Adapter = new MallAdapter(getActivity(), scroll12Infos);
		lv_home_scroll12.setAdapter(scroll12Adapter);
		tthAdapter = new TianTianHuiAdapter(getActivity(), tthInfos, addcartCallBack);
		lv_home_tth.setAdapter(tthAdapter);
		// the handler only receives the adapter's header-count notes, which the home list has no use for
		groupAdapter = new GroupBuyAdapter(getActivity(), addcartCallBack, groupInfos,
				new Handler());
		lv_home_group.setAdapter(groupAdapter);
		recommendAdapter = new RecommendTypeAdapter();
		lv_home_recommend.setAdapter(recommendAdapter);

		// Only this request drives the progress dialog (see requestOnStart), so the screen waits
		// just until the banner loads or some request fails.
		requestServer(UrlType.getScrollADList, HttpManager.getScrollADList());
		// With the shortcut switch off no request is sent and the row is hidden; otherwise
		// setShortcutMenu sets its visibility from the reply.
		if ("1".equals(IApp.getInstance().getStrValue("isshortcutmenu"))) {
			requestServer(UrlType.getScrollShortCutMenuList,
					HttpManager.getScrollShortCutMenuList(SCROLLTYPE_SHORTCUT));
		} else {
			ll_home_shortcut.setVisibility(View.GONE);
		}
		// The same scroll-list endpoint serves four sections; the second tag goes with the request
		// and is what requestOnSuccess switches on, e.g. SCROLLTYPE_11 comes back under
		// getScrollList11.
		requestServer(UrlType.getScrollList, UrlType.getScrollList11,
				HttpManager.getScrollList(SCROLLTYPE_11));
		requestServer(UrlType.getSGList, HttpManager.getSGList());
		requestServer(UrlType.getTianTianHuiProductList,
				HttpManager.getTianTianHuiProductList(1, HOME_ROWS));
		// called as GroupBuyFragment calls it: the first page, HOME_ROWS rows
		requestServer(UrlType.getGroupBuyProductListNew,
				HttpManager.getGroupBuyProductList(0, HOME_ROWS));
		requestServer(UrlType.getScrollList, UrlType.getScrollList1,
				HttpManager.getScrollList(SCROLLTYPE_ZHUANTI));
		requestServer(UrlType.getScrollList, UrlType.getScrollList12,
				HttpManager.getScrollList(SCROLLTYPE_12));
		// The brand list builds its parameters with getScrollList2 but still uses the scroll-list
		// endpoint, and is told apart by its own tag.
		requestServer(UrlType.getScrollList, UrlType.getScrollList2,
				HttpManager.getScrollList2(SCROLLTYPE_BRAND));
		requestServer(UrlType.getRecommendTypeList,
				HttpManager.getRecommendTypeList(RECOMMEND_TYPE));
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		if (tag == UrlType.getScrollADList)
			showProgressDialog_Frag(null);
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		if (tag == UrlType.getScrollADList)
			closeProgressDialog_Frag();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			UrlType tag) {
		// Any failed request closes the dialog, even while the banner request is still pending.
		closeProgressDialog_Frag();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		// A reply can arrive after the fragment has left its activity; without this check the view
		// updates and intents below would run with no activity.
		if (getActivity() == null)
			return;
		// A non-zero code in the parsed header shows the server's message and leaves every section
		// as it was.
		if (headerInfo.getCode() != 0) {
			IToast.makeText(headerInfo.getMessage());
			return;
		}
		switch (tag) {
		case getScrollADList:
			// An empty or missing banner list hides the banner row, since getScrollInfos never
			// returns null.
			List<ScrollInfo> adInfos = getScrollInfos(response, "ScrollADList");
			adv_home_banner.setData(adInfos);
			lv_home_banner.setVisibility(adInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollShortCutMenuList:
			// May be null when the key is missing; setShortcutMenu then hides the row.
			shortcutInfos = JSONUtil.getList(response,
					"ScrollList", ScrollInfo.class);
			setShortcutMenu();
			break;
		case getSGList:
			List<SGTotalList> sgTotalLists = JSONUtil
					.getList(response, "SGTotalList", SGTotalList.class);
			// Cleared in place and refilled from every group's SGList, skipping groups without
			// one; the shared copy made next is a new list, so a later clear here does not empty
			// it.
			sgProductInfos.clear();
			if (sgTotalLists != null) {
				for (SGTotalList sgTotalList : sgTotalLists) {
					if (sgTotalList.getSGList() != null)
						sgProductInfos.addAll(sgTotalList.getSGList());
				}
			}
			// The flash-sale list is kept for the other screens that show it (IApp.sgProductList).
			IApp.getInstance().sgProductList = new ArrayList<SGProductInfo>(sgProductInfos);
			sgAdapter.setList(sgProductInfos);
			ll_home_sg.setVisibility(sgProductInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollList1:
			// Replacing the field and the adapter's list together keeps onItemClick's position
			// lookups on the rows actually shown; the other scroll sections follow the same
			// pattern.
			zhuantiInfos = getScrollInfos(response, "ScrollList");
			zhuantiAdapter.setList(zhuantiInfos);
			ll_home_zhuanti.setVisibility(zhuantiInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollList2:
			brandInfos = getScrollInfos(response, "ScrollList");
			brandAdapter.setList(brandInfos);
			ll_home_brand.setVisibility(brandInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollList11:
			scroll11Infos = getScrollInfos(response, "ScrollList");
			scroll11Adapter.setList(scroll11Infos);
			ll_home_scroll11.setVisibility(scroll11Infos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollList12:
			scroll12Infos = getScrollInfos(response, "ScrollList");
			scroll12Adapter.setList(scroll12Infos);
			ll_home_scroll12.setVisibility(scroll12Infos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getTianTianHuiProductList:
			TianTianHuiProduct tth = JSONUtil.getObject(
					response, "TianTianHui", TianTianHuiProduct.class);
			// A missing object or product list becomes an empty list, which hides the section.
			tthInfos = tth == null || tth.getProductList() == null ? new ArrayList<TianTianHuiProduct.Product>()
					: tth.getProductList();
			tthAdapter.setList(tthInfos);
			ll_home_tth.setVisibility(tthInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getGroupBuyProductListNew:
			GroupBuyInfo groupBuyInfo = JSONUtil.getObject(
					response, "GroupBuyList", GroupBuyInfo.class);
			groupInfos = groupBuyInfo == null || groupBuyInfo.getData() == null ? new ArrayList<GroupProductInfo>()
					: groupBuyInfo.getData();
			groupAdapter.setList(groupInfos);
			ll_home_group.setVisibility(groupInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getRecommendTypeList:
			recommendInfos = getRecommendList(response);
			recommendAdapter.notifyDataSetChanged();
			ll_home_recommend.setVisibility(recommendInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		// Reply to the check sent from the free-mask button: a user who already received one gets
		// a notice, otherwise, including when MianMo cannot be read, the activity page opens in
		// FreeReceiveActivity.
		case isGetMianMo:
			MianMo mianMo = JSONUtil.getObject(response, "MianMo",
					MianMo.class);
			if (mianMo != null && mianMo.isGetMianMo()) {
				IToast.makeText("您已经领取过免费面膜了");
			} else {
				Intent intent = new Intent(getActivity(), FreeReceiveActivity.class);
				intent.putExtra("url", MIANMO_URL);
				startActivity(intent);
			}
			break;
		case ShoppingCartOther_addsku:
			// Cart screens listening for this action refresh themselves; the toast and analytics
			// event follow only a successful add.
			Intent intent = new Intent("refresh.cart");
			getActivity().sendBroadcast(intent);
			IToast.makeText("已加入购物车");
			MobclickAgent.onEvent(getActivity(), "joinCart");// 统计
			break;
		default:
			break;
		}
	}

	/**
	 * The banner rows (ScrollADList) are read as ScrollInfo too: ScrollADInfo repeats fields of
	 * PicInfo, which Gson refuses to map.
	 */
	private List<ScrollInfo> getScrollInfos(JSONObject response, String key) {
		// Never returns null: a missing key gives an empty list, so callers can call isEmpty
		// directly.
		List<ScrollInfo> list = JSONUtil.getList(response,
				key, ScrollInfo.class);
		if (list == null)
			list = new ArrayList<ScrollInfo>();
		return list;
	}

	/**
	 * RecommendInfo repeats Product_Code of PicInfo, so it is read field by field.
	 */
	private List<RecommendInfo> getRecommendList(JSONObject response) {
		// Built by hand; missing keys become empty strings through optString, and entries that are
		// not JSON objects are skipped.
		List<RecommendInfo> list = new ArrayList<RecommendInfo>();
		JSONArray array = response.optJSONArray("RecommendList");
		if (array == null)
			return list;
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			if (jo == null)
				continue;
			RecommendInfo info = new RecommendInfo();
			info.setTitle(jo.optString("Title"));
			info.setURLaddress(jo.optString("URLaddress"));
			info.setPicURL(jo.optString("PicURL"));
			info.setProduct_Code(jo.optString("Product_Code"));
			info.setVipPrice(jo.optString("VipPrice"));
			info.setSalePrice(jo.optString("SalePrice"));
			list.add(info);
		}
		return list;
	}

	private void setShortcutMenu() {
		// Old entries are removed first, so a repeated reply does not add the buttons twice.
		ll_home_shortcut.removeAllViews();
		if (shortcutInfos == null || shortcutInfos.isEmpty()) {
			ll_home_shortcut.setVisibility(View.GONE);
			return;
		}
		ll_home_shortcut.setVisibility(View.VISIBLE);
		for (final ScrollInfo info : shortcutInfos) {
			TextView tv = (TextView) View.inflate(getActivity(),
					R.layout.home_shortcut_item, null);
			tv.setText(info.getTitle());
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openScroll(info);
				}
			});
			// Zero width with weight 1 gives each entry an equal share; e.g. four entries take a
			// quarter of the row each.
			ll_home_shortcut.addView(tv, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_home_groupbuy:
			FragmentUtils.replace(getActivity(), 0,
					GroupBuyFragment.newInstance(), true);
			break;
		case R.id.tv_home_yaoyiyao:
			openYaoYiYao();
			break;
		case R.id.tv_home_mianmo:
			// 领过的用户不再进入领取页
			if (IApp.getInstance().getToken() == null) {
				ActivityControler.startLoginActivity(getActivity());
			} else {
				requestServer(UrlType.isGetMianMo, HttpManager
						.getMianMoInfo(IApp.getInstance().getToken()));
			}
			break;
		default:
			break;
		}
	}

	/** 摇一摇要先登录 */
	private void openYaoYiYao() {
		if (IApp.getInstance().getToken() == null) {
			ActivityControler.startLoginActivity(getActivity());
		} else {
			ActivityControler.startYaoYiYaoActivity(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each section sets its own isFlashProduct before opening the product screen: 2 for flash
		// sale, 3 for group buy, and 1 through openProduct for plain products.
		if (parent == lv_home_sg) {
			SGProductInfo info = sgProductInfos.get(position);
			IApp.getInstance().isFlashProduct = 2;
			Bundle bundle = new Bundle();
			bundle.putString("productCode", info.getProductCode());
			bundle.putString("ID", info.getFlashID());
			// The Activity extra 17 here and 2 below match the source codes addcartCallBack sends
			// for the same kinds of item.
			bundle.putString("Activity", "17");
			bundle.putString("name", info.getProductName());
			ActivityControler.startGoodsInfoActivity(getActivity(), bundle);
		} else if (parent == lv_home_group) {
			GroupProductInfo info = groupInfos.get(position);
			IApp.getInstance().isFlashProduct = 3;
			Bundle bundle = new Bundle();
			bundle.putString("productCode", info.getProduct_Code());
			// The group list ID is appended to an empty string to pass it as text.
			bundle.putString("ID", info.getGroupList_ID() + "");
			bundle.putString("Activity", "2");
			bundle.putString("name", info.getProduct_Name());
			ActivityControler.startGoodsInfoActivity(getActivity(), bundle);
		} else if (parent == lv_home_tth) {
			TianTianHuiProduct.Product info = tthInfos.get(position);
			// Daily-deal and recommended rows carry no ID, so they open through openProduct as
			// plain products.
			openProduct(info.getProductCode(), info.getProductName());
		} else if (parent == lv_home_recommend) {
			RecommendInfo info = recommendInfos.get(position);
			openProduct(info.getProduct_Code(), info.getTitle());
		} else if (parent == lv_home_zhuanti) {
			openScroll(zhuantiInfos.get(position));
		} else if (parent == lv_home_brand) {
			openScroll(brandInfos.get(position));
		} else if (parent == lv_home_scroll11) {
			openScroll(scroll11Infos.get(position));
		} else if (parent == lv_home_scroll12) {
			openScroll(scroll12Infos.get(position));
		}
	}

	private void openProduct(String productCode, String name) {
		// Plain products carry only the code and name, with no ID or Activity extras.
		IApp.getInstance().isFlashProduct = 1;
		Bundle bundle = new Bundle();
		bundle.putString("productCode", productCode);
		bundle.putString("name", name);
		ActivityControler.startGoodsInfoActivity(getActivity(), bundle);
	}

	/**
	 * An entry opens what its data names: ToType 4 (or a product code) the product, ToType 2 the
	 * brand's list, a topic code the topic's product list, the shake address the shake screen,
	 * otherwise its web page.
	 */
	private void openScroll(ScrollInfo info) {
		Bundle bundle = new Bundle();
		// Checks run in order and the first match wins: e.g. ToType "2" with a product code still
		// opens the product, and a shake address counts only when ToCode is empty; an entry
		// matching nothing does nothing.
		if ("4".equals(info.getToType())
				|| !TextUtils.isEmpty(info.getProduct_Code())) {
			// With ToType 4 and no product code, ToCode is used as the product code.
			openProduct(TextUtils.isEmpty(info.getProduct_Code()) ? info
					.getToCode() : info.getProduct_Code(), info.getTitle());
		} else if ("2".equals(info.getToType())) {
			bundle.putSerializable("brand", info);
			Intent intent = new Intent(getActivity(), BrandListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (!TextUtils.isEmpty(info.getToCode())) {
			// The whole ScrollInfo goes into the bundle, so ScrollInfo must stay Serializable for
			// this and the brand branch.
			bundle.putSerializable("zhuanti", info);
			Intent intent = new Intent(getActivity(), ZhuanChangActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (info.getURLaddress() != null
				&& info.getURLaddress().startsWith(SHAKE_URL)) {
			// The shake screen also needs a token, so this may lead to login instead.
			openYaoYiYao();
		} else if (!TextUtils.isEmpty(info.getURLaddress())) {
			// Web entries open in a WapFragment inside this activity rather than a separate
			// screen.
			bundle.putSerializable("zhuanti", info);
			FragmentUtils.replace(getActivity(), 0,
					WapFragment.newInstance(bundle), true);
		}
	}

	/**
	 * 闪购、团购商品加入购物车，天天惠一键秒杀（按普通商品加入，秒杀价由服务器计）
	 */
	ClickCallBack addcartCallBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... result) {
			// The clicked item's type picks the request; each adds quantity 1, and a daily-deal
			// item goes in with source 1 and activity ID 0.
			RequestParams params = null;
			if (result[0] instanceof SGProductInfo) {
				// getFlashID is text parsed as an integer; a non-numeric ID throws
				// NumberFormatException here on the click.
				SGProductInfo sgProductinfo = (SGProductInfo) result[0];
				// 17 is the source code of flash-sale items, with the flash ID as the activity ID.
				params = HttpManager.ShoppingCartOther_addSku(
						sgProductinfo.getProductCode(), 1, 17,
						Integer.valueOf(sgProductinfo.getFlashID()));
			} else if (result[0] instanceof GroupProductInfo) {
				GroupProductInfo product = (GroupProductInfo) result[0];
				// 2 is the source code of group-buy items, with the group list ID as the activity ID.
				params = HttpManager.ShoppingCartOther_addSku(
						product.getProduct_Code(), 1, 2, product.getGroupList_ID());
			} else if (result[0] instanceof TianTianHuiProduct.Product) {
				TianTianHuiProduct.Product product = (TianTianHuiProduct.Product) result[0];
				params = HttpManager.ShoppingCartOther_addSku(
						product.getProductCode(), 1, 1, 0);
			}
			// An item of any other type leaves params null and sends nothing.
			if (params != null) {
				requestServer(HttpManager.ShoppingCartOther_addSku,
						UrlType.ShoppingCartOther_addsku, params);
			}
		}
	};

	/** 为你推荐：商品图、名称、会员价 */
	private class RecommendTypeAdapter extends BaseAdapter {

		/**
		 * Size and rows come from the current field, so once notified the adapter follows the
		 * latest reply.
		 */
		@Override
		public int getCount() {
			return recommendInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view in the row is set again on each call, including a
			// fresh image load.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.tui_item, null);
			}
			RecommendInfo info = recommendInfos.get(position);
			ImageView image_item = (ImageView) convertView.findViewById(R.id.image_item);
			((TextView) convertView.findViewById(R.id.name_item)).setText(info.getTitle());
			((TextView) convertView.findViewById(R.id.money_item)).setText("￥" + info.getVipPrice());
			ImageLoader.getInstance().displayImage(info.getPicURL(), image_item);
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the banner view, and pairs the page start here with the page
		// end in onPause for analytics.
		adv_home_banner.onResume();
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		adv_home_banner.onPause();
		MobclickAgent.onPageEnd("首页");
	}
}
