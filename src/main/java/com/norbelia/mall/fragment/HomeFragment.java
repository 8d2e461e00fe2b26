package com.norbelia.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.BrandShanBuyAdapter;
import com.norbelia.mall.adapter.MallAdapter;
import com.norbelia.mall.adapter.ShanBuyListAdapter;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.bean.SGTotalList;
import com.norbelia.mall.bean.ScrollADInfo;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.BrandListActivity;
import com.norbelia.mall.ui.ZhuanChangActivity;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.util.FragmentUtils;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：轮播广告、快捷菜单、限时闪购、活动专场、品牌闪购，以及最后疯抢、摇一摇入口
 */
public class HomeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/** scrolltype of the shortcut menu (getScrollShortCutMenuList) */
	private static final int SCROLLTYPE_SHORTCUT = 15;
	/** scrolltype of the topic list (the same list ZhuanChangActivity matches titles in) */
	private static final int SCROLLTYPE_ZHUANTI = 1;
	/** scrolltype of the brand banners (getScrollList2, Sitetype 1) */
	private static final int SCROLLTYPE_BRAND = 2;

	private ViewPager vp_home_banner;
	private LinearLayout ll_home_shortcut;
	private TextView tv_home_groupbuy, tv_home_yaoyiyao;
	private MyListView lv_home_sg, lv_home_zhuanti, lv_home_brand;
	private View ll_home_sg, ll_home_zhuanti, ll_home_brand;

	private List<ScrollADInfo> adInfos = new ArrayList<ScrollADInfo>();
	private List<SGProductInfo> sgProductInfos = new ArrayList<SGProductInfo>();
	private List<ScrollInfo> zhuantiInfos = new ArrayList<ScrollInfo>();
	private List<ScrollInfo> brandInfos = new ArrayList<ScrollInfo>();
	private List<ScrollInfo> shortcutInfos = new ArrayList<ScrollInfo>();

	private BannerAdapter bannerAdapter;
	private ShanBuyListAdapter sgAdapter;
	private MallAdapter zhuantiAdapter;
	private BrandShanBuyAdapter brandAdapter;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("首页");
		return R.layout.home;
	}

	@Override
	protected void findViews(View contentView) {
		vp_home_banner = (ViewPager) contentView.findViewById(R.id.vp_home_banner);
		ll_home_shortcut = (LinearLayout) contentView.findViewById(R.id.ll_home_shortcut);
		tv_home_groupbuy = (TextView) contentView.findViewById(R.id.tv_home_groupbuy);
		tv_home_yaoyiyao = (TextView) contentView.findViewById(R.id.tv_home_yaoyiyao);
		ll_home_sg = contentView.findViewById(R.id.ll_home_sg);
		ll_home_zhuanti = contentView.findViewById(R.id.ll_home_zhuanti);
		ll_home_brand = contentView.findViewById(R.id.ll_home_brand);
		lv_home_sg = (MyListView) contentView.findViewById(R.id.lv_home_sg);
		lv_home_zhuanti = (MyListView) contentView.findViewById(R.id.lv_home_zhuanti);
		lv_home_brand = (MyListView) contentView.findViewById(R.id.lv_home_brand);
	}

	@Override
	protected void setHeader() {
		txt_title.setText("天天网");
	}

	@Override
	protected void setListeners() {
		tv_home_groupbuy.setOnClickListener(this);
		tv_home_yaoyiyao.setOnClickListener(this);
		lv_home_sg.setOnItemClickListener(this);
		lv_home_zhuanti.setOnItemClickListener(this);
		lv_home_brand.setOnItemClickListener(this);
	}

	@Override
	protected void setOnClickListener() {
		setListeners();
	}

	@Override
	protected void processLogic() {
		// 摇一摇入口只在服务器开关打开时显示
		if ("1".equals(IApp.getInstance().getStrValue("isyyyopen"))) {
			tv_home_yaoyiyao.setVisibility(View.VISIBLE);
		} else {
			tv_home_yaoyiyao.setVisibility(View.GONE);
		}

		bannerAdapter = new BannerAdapter();
		vp_home_banner.setAdapter(bannerAdapter);
		sgAdapter = new ShanBuyListAdapter(getActivity(), sgProductInfos,
				addcartCallBack);
		lv_home_sg.setAdapter(sgAdapter);
		zhuantiAdapter = new MallAdapter(getActivity(), zhuantiInfos);
		lv_home_zhuanti.setAdapter(zhuantiAdapter);
		brandAdapter = new BrandShanBuyAdapter(getActivity(), brandInfos);
		lv_home_brand.setAdapter(brandAdapter);

		requestServer(UrlType.getScrollADList, HttpManager.getScrollADList());
		if ("1".equals(IApp.getInstance().getStrValue("isshortcutmenu"))) {
			requestServer(UrlType.getScrollShortCutMenuList,
					HttpManager.getScrollShortCutMenuList(SCROLLTYPE_SHORTCUT));
		} else {
			ll_home_shortcut.setVisibility(View.GONE);
		}
		requestServer(UrlType.getSGList, HttpManager.getSGList());
		requestServer(UrlType.getScrollList, UrlType.getScrollList1,
				HttpManager.getScrollList(SCROLLTYPE_ZHUANTI));
		requestServer(UrlType.getScrollList, UrlType.getScrollList2,
				HttpManager.getScrollList2(SCROLLTYPE_BRAND));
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
		closeProgressDialog_Frag();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		if (getActivity() == null)
			return;
		if (headerInfo.getCode() != 0) {
			IToast.makeText(headerInfo.getMessage());
			return;
		}
		switch (tag) {
		case getScrollADList:
			adInfos = getAdList(response);
			bannerAdapter.notifyDataSetChanged();
			vp_home_banner.setVisibility(adInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollShortCutMenuList:
			shortcutInfos = (List<ScrollInfo>) JSONUtil.getList(response,
					"ScrollList", ScrollInfo.class);
			setShortcutMenu();
			break;
		case getSGList:
			List<SGTotalList> sgTotalLists = (List<SGTotalList>) JSONUtil
					.getList(response, "SGTotalList", SGTotalList.class);
			sgProductInfos.clear();
			if (sgTotalLists != null) {
				for (SGTotalList sgTotalList : sgTotalLists) {
					if (sgTotalList.getSGList() != null)
						sgProductInfos.addAll(sgTotalList.getSGList());
				}
			}
			// The flash-sale list is kept for the other screens that show it (IApp.list1).
			IApp.getInstance().list1 = new ArrayList<SGProductInfo>(sgProductInfos);
			sgAdapter.setList(sgProductInfos);
			ll_home_sg.setVisibility(sgProductInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollList1:
			zhuantiInfos = getScrollInfos(response);
			zhuantiAdapter.setList(zhuantiInfos);
			ll_home_zhuanti.setVisibility(zhuantiInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case getScrollList2:
			brandInfos = getScrollInfos(response);
			brandAdapter.setList(brandInfos);
			ll_home_brand.setVisibility(brandInfos.isEmpty() ? View.GONE
					: View.VISIBLE);
			break;
		case ShoppingCartOther_addsku:
			Intent intent = new Intent("refresh.cart");
			getActivity().sendBroadcast(intent);
			IToast.makeText("已加入购物车");
			MobclickAgent.onEvent(getActivity(), "joinCart");// 统计
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private List<ScrollInfo> getScrollInfos(JSONObject response) {
		List<ScrollInfo> list = (List<ScrollInfo>) JSONUtil.getList(response,
				"ScrollList", ScrollInfo.class);
		if (list == null)
			list = new ArrayList<ScrollInfo>();
		return list;
	}

	/**
	 * ScrollADInfo repeats fields of PicInfo, which Gson refuses to map, so the banner list is
	 * read field by field.
	 */
	private List<ScrollADInfo> getAdList(JSONObject response) {
		List<ScrollADInfo> list = new ArrayList<ScrollADInfo>();
		JSONArray array = response.optJSONArray("ScrollADList");
		if (array == null)
			return list;
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			if (jo == null)
				continue;
			ScrollADInfo info = new ScrollADInfo();
			info.setTitle(jo.optString("Title"));
			info.setURLaddress(jo.optString("URLaddress"));
			info.setPicURL(jo.optString("PicURL"));
			info.setProduct_Code(jo.optString("Product_Code"));
			info.setProduct_Id(jo.optString("Product_Id"));
			info.setToType(jo.optString("ToType"));
			info.setToCode(jo.optString("ToCode"));
			info.setDiscountInfo(jo.optString("DiscountInfo"));
			info.setTimes(jo.optString("Times"));
			list.add(info);
		}
		return list;
	}

	private void setShortcutMenu() {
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
					openZhuanTi(info);
				}
			});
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
			ActivityControler.startYaoYiYaoActivity(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lv_home_sg) {
			SGProductInfo info = sgProductInfos.get(position);
			IApp.getInstance().isFlashProduct = 2;
			Bundle bundle = new Bundle();
			bundle.putString("productCode", info.getProductCode());
			bundle.putString("ID", info.getFlashID());
			bundle.putString("Activity", "17");
			bundle.putString("name", info.getProductName());
			ActivityControler.startGoodsInfoActivity(getActivity(), bundle);
		} else if (parent == lv_home_zhuanti) {
			openZhuanTi(zhuantiInfos.get(position));
		} else if (parent == lv_home_brand) {
			ScrollInfo info = brandInfos.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("brand", info);
			Intent intent = new Intent(getActivity(), BrandListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * A topic opens its product list when it has a topic code, otherwise its web page.
	 */
	private void openZhuanTi(ScrollInfo info) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("zhuanti", info);
		if (!TextUtils.isEmpty(info.getToCode())) {
			Intent intent = new Intent(getActivity(), ZhuanChangActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (!TextUtils.isEmpty(info.getURLaddress())) {
			FragmentUtils.replace(getActivity(), 0,
					WapFragment.newInstance(bundle), true);
		}
	}

	/**
	 * A banner opens what its data names: "-100" shows the banner pictures full size, a product
	 * code the product, a topic code the topic, an address the web page.
	 */
	private void openAd(int position) {
		ScrollADInfo ad = adInfos.get(position);
		if ("-100".equals(ad.getToCode())) {
			String[] paths = new String[adInfos.size()];
			for (int i = 0; i < paths.length; i++) {
				paths[i] = adInfos.get(i).getPicURL();
			}
			ActivityControler.startViewPagerViewer(getActivity(), paths,
					position);
		} else if (!TextUtils.isEmpty(ad.getProduct_Code())) {
			IApp.getInstance().isFlashProduct = 1;
			Bundle bundle = new Bundle();
			bundle.putString("productCode", ad.getProduct_Code());
			bundle.putString("name", ad.getTitle());
			ActivityControler.startGoodsInfoActivity(getActivity(), bundle);
		} else {
			ScrollInfo info = new ScrollInfo();
			info.setTitle(ad.getTitle());
			info.setURLaddress(ad.getURLaddress());
			info.setPicURL(ad.getPicURL());
			info.setToType(ad.getToType());
			info.setToCode(ad.getToCode());
			openZhuanTi(info);
		}
	}

	/**
	 * 闪购商品加入购物车
	 */
	ClickCallBack addcartCallBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... result) {
			if (result[0] instanceof SGProductInfo) {
				SGProductInfo sgProductinfo = (SGProductInfo) result[0];
				// 17 is the source code of flash-sale items, with the flash ID as the activity ID.
				RequestParams params = HttpManager.ShoppingCartOther_addSku(
						sgProductinfo.getProductCode(), 1, 17,
						Integer.valueOf(sgProductinfo.getFlashID()));
				requestServer(HttpManager.ShoppingCartOther_addSku,
						UrlType.ShoppingCartOther_addsku, params);
			}
		}
	};

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.banner_list_def);
			imageView.setContentDescription(adInfos.get(position).getTitle());
			IApp.getInstance().loadImage(adInfos.get(position).getPicURL(),
					imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openAd(position);
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}
}
