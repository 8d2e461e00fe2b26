/*
 * Shows a paged list of ShaiDanInfo show entries for one product, with a bottom bar to favorite
 * the product, add it to the cart, go to Main or share it. The product arrives in the launching
 * intent's extras as a GoodsInfo, a GroupBuyDetailInfo or both. getShowProductByProduct reads
 * those extras, sets the bar icons and requests the page at pageindex. requestOnSuccess routes
 * every response by its UrlType and appends each page to showInfos. Refresh resets pageindex to 0
 * and empties the list, load-more advances it and keeps the list, and a failed load-more steps it
 * back.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.MySdAdapter;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.GoodsInfo;
import com.norbelia.mall.bean.GroupBuyDetailInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.bean.ShaiDanInfo;
import com.norbelia.mall.dialog.ShareDialog;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.XListView;
import com.norbelia.mall.view.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IXListViewListener so that the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore below.
 */
public class GoodsSdListActivity extends BaseActivity implements IXListViewListener {

	private TextView tv_goodssdslist_name;
	/**
	 * Number of entries asked for per page request.
	 */
	private int pagesize = 15;
	/**
	 * Zero-based index of the last page requested; getSD sends it as is.
	 */
	private int pageindex = 0;
	private MySdAdapter sdAdapter;
	/**
	 * Last parsed page response; onLoadMore reads its getSumPageCount() to decide whether another
	 * page exists.
	 */
	private ShaiDanInfo shaiDanInfo;
	/**
	 * Holds every page loaded so far and is the list handed to the adapter, so clearing it empties
	 * the shown rows.
	 */
	private List<ShaiDanInfo.ShowInfo> showInfos = new ArrayList<ShaiDanInfo.ShowInfo>();
	public XListView lv_sdpls;
	public RadioButton rb_mysdandpl_sd, rb_mysdandpl_pl;
	public LinearLayout ll_root;
	public ImageView iv_goodsdetail_collect;
	/**
	 * Price reported to BfdAgent on add-to-cart; onClick sets it just before each add request.
	 */
	public double gocartprice = 0;
	public ImageView iv_goodsdetail_main, iv_goodsdetail_addcart,
			iv_goodsdetail_share;
	private GoodsInfo goodsInfo;
	private GroupBuyDetailInfo groupGoodsInfo;
	private SGProductInfo sgProductInfo;
	/**
	 * Raw extras read in getShowProductByProduct; an InStock of "0" is handled as sold out by the
	 * icon choice and both bar click handlers.
	 */
	private String activity, productCode, id, InStock;
	public View lv_empty;

	private ImageView ibtn_header_right;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView( "商品晒单列表");
		return R.layout.goodssdlistl;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品晒单列表");
	}

	@Override
	protected void initView() {
		ibtn_header_right = (ImageView) findViewById(R.id.ibtn_header_right);
		tv_cart_nums = (TextView) findViewById(R.id.tv_cart_nums);
		rb_mysdandpl_pl = (RadioButton) findViewById(R.id.rb_mysdandpl_pl);
		lv_sdpls = (XListView) findViewById(R.id.lv_sdpls);
		rb_mysdandpl_sd = (RadioButton) findViewById(R.id.rb_mysdandpl_sd);
		tv_goodssdslist_name = (TextView) findViewById(R.id.tv_goodssdslist_name);
		lv_empty = findViewById(R.id.lv_empty);
		// The list shows lv_empty whenever the adapter has no rows, including before the first
		// response arrives.
		lv_sdpls.setEmptyView(lv_empty);
		iv_goodsdetail_addcart = (ImageView) findViewById(R.id.iv_goodsdetail_addcart);
		iv_goodsdetail_share = (ImageView) findViewById(R.id.iv_goodsdetail_share);
		iv_goodsdetail_main = (ImageView) findViewById(R.id.iv_goodsdetail_main);
		iv_goodsdetail_collect = (ImageView) findViewById(R.id.iv_goodsdetail_collect);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		lv_sdpls.setXListViewListener(this);
		iv_goodsdetail_share.setOnClickListener(this);
		iv_goodsdetail_collect.setOnClickListener(this);
		iv_goodsdetail_addcart.setOnClickListener(this);
		iv_goodsdetail_main.setOnClickListener(this);
		lv_sdpls.setPullLoadEnable(true);
		lv_sdpls.setPullRefreshEnable(true);
	}

	@Override
	protected void processLogic() {
		// Clears first so a reload does not append a second copy of page 0 to the entries already
		// shown.
		showInfos.clear();
		getShowProductByProduct();

	}

	/**
	 * Runs on first load, on refresh and on load-more, and re-reads the extras and re-applies the
	 * icons each time. Each non-null product object issues its own request, so when both goodsInfo
	 * and groupGoodsInfo are present two requests go out and both responses are appended.
	 */
	private void getShowProductByProduct() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			InStock = bundle.getString("InStock");
			// Only the exact string "0" selects the sold-out image; a missing InStock falls to the
			// normal cart image.
			if ("0".equals(InStock)) {
				iv_goodsdetail_addcart.setBackgroundResource(R.drawable.soldout2);
			} else {
				iv_goodsdetail_addcart.setBackgroundResource(R.drawable.img_shang_bottom_btn_4_selected);
			}
			goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
			groupGoodsInfo = (GroupBuyDetailInfo) bundle
					.getSerializable("groupgoodsInfo");

			sgProductInfo = (SGProductInfo) bundle
					.getSerializable("sgProductInfo");
			activity = bundle.getString("Activity");
			productCode = bundle.getString("productCode");
			id = bundle.getString("ID");
			if (goodsInfo != null) {

				tv_goodssdslist_name.setText(IApp.getInstance().getResources()
						.getString(R.string.str_goods_sds,
								goodsInfo.getProductInfo().getProductName()));
				// Without a token the unpressed favorite image is always shown; with one, an
				// isFavorite of 0 selects the pressed image, matching the 0 that the favorite
				// success handler writes.
				if (IApp.getInstance().getToken() != null) {
					if (goodsInfo.getIsFavorite() == 0) {
						iv_goodsdetail_collect
								.setBackgroundResource(R.drawable.shang_bottom_btn_3_press);
					} else {
						iv_goodsdetail_collect
								.setBackgroundResource(R.drawable.shang_bottom_btn_3);
					}
				} else {
					iv_goodsdetail_collect
							.setBackgroundResource(R.drawable.shang_bottom_btn_3);
				}
				getSD(goodsInfo.getProductInfo().getProductCode());
			}
			if (groupGoodsInfo != null) {
				tv_goodssdslist_name.setText(IApp.getInstance().getResources()
						.getString(R.string.str_goods_sds,
								groupGoodsInfo.getData().getProduct_Name()));
				if (IApp.getInstance().getToken() != null) {
					if (groupGoodsInfo.getData().getIsFavorite() == 0) {
						iv_goodsdetail_collect
								.setBackgroundResource(R.drawable.shang_bottom_btn_3_press);
					} else {
						iv_goodsdetail_collect
								.setBackgroundResource(R.drawable.shang_bottom_btn_3);
					}
				} else {
					iv_goodsdetail_collect
							.setBackgroundResource(R.drawable.shang_bottom_btn_3);
				}
				getSD(groupGoodsInfo.getData().getProduct_Code());
			}
		}
	}

	/**
	 * Uses the current pageindex, so callers must set it before calling.
	 */
	private void getSD(String productcode) {
		RequestParams params = HttpManager.getShowProductByProduct(
				productcode, pagesize, pageindex);
		requestServer(UrlType.getShowProductByProduct, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {

	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			UrlType tag) {
		closeProgressDialog();
		if (tag == UrlType.getShowProductByProduct) {
			if (isRefresh) {
				lv_sdpls.stopRefresh();
				isRefresh = false;
			}
			// the page that failed is asked for again by the next load-more
			if (isLoadMore) {
				lv_sdpls.stopLoadMore();
				isLoadMore = false;
				// For example, a load-more that raised pageindex from 1 to 2 and then failed
				// leaves it at 1, so the next pull asks for page 2 again.
				pageindex--;
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		if (tag == UrlType.getShowProductByProduct) {
			shaiDanInfo = JSONUtil.getObject(response,
					ShaiDanInfo.class);
			// A response without a show list adds nothing, but the adapter and the pull states are
			// still updated below.
			if (shaiDanInfo.getShowList() != null) {
				showInfos.addAll(shaiDanInfo.getShowList());
			}
			// The adapter is built once on the first success; later pages pass the same list again
			// and reattach the adapter.
			if (sdAdapter == null) {
				sdAdapter = new MySdAdapter(GoodsSdListActivity.this,
						showInfos);
				lv_sdpls.setAdapter(sdAdapter);
			} else {
				sdAdapter.setList(showInfos);
				lv_sdpls.setAdapter(sdAdapter);
			}
			if (isRefresh) {
				lv_sdpls.stopRefresh();
				lv_sdpls.setRefreshTime(DateUtil.getNowTime());
				isRefresh = false;
			}
			if (isLoadMore) {
				lv_sdpls.stopLoadMore();
				isLoadMore = false;
			}
			// With getSumPageCount() of 3, page index 2 satisfies 2 >= 2 and ends pull-up loading;
			// a count of 0 gives -1, so page 0 ends it at once.
			if (pageindex >= shaiDanInfo.getSumPageCount() - 1) {
				lv_sdpls.setPullLoadOver();
			} else {
				lv_sdpls.setPullLoadEnable(true);
			}
		}
		// Cart list response: the badge is updated only when both the cache object and its base
		// list parsed.
		if (tag == UrlType.ShoppingCart_getList) {
			cartObject = JSONUtil.getObject(response,
					"CartCacheObject", CartCacheObject.class);
			if (cartObject != null) {
				baseObjects = cartObject.getCartCacheBaselist();
				if (baseObjects != null) {
					setCartNum();
				}
			}
		}
		if (tag == UrlType.favorite) {
			// A header code of 0 counts as success; any other code shows the server message and
			// leaves the icon unchanged.
			if (headerInfo.getCode() == 0) {
				IToast.makeText("收藏成功");
				MobclickAgent
						.onEvent(getApplicationContext(), "joinCollect");
				if (goodsInfo != null) {
					// Updates both product objects so that a later re-read in
					// getShowProductByProduct keeps the pressed icon.
					goodsInfo.setIsFavorite(0);
				}
				if (groupGoodsInfo != null) {
					groupGoodsInfo.getData().setIsFavorite(0);
				}
				sendNotify();
				iv_goodsdetail_collect
						.setBackgroundResource(R.drawable.shang_bottom_btn_3_press);
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.ShoppingCartOther_addsku) {
			if (headerInfo.getCode() == 0) {
				// Other screens listening for "refresh.cart" are told to reload the cart; a failed
				// add shows nothing.
				final Intent intent = new Intent("refresh.cart");
				sendBroadcast(intent);
				IToast.makeText("已加入购物车");
				MobclickAgent
						.onEvent(getApplicationContext(), "joinCart");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goodsdetail_collect:
			// The sold-out check comes before the login check, and without a token the click does
			// nothing.
			if ("0".equals(InStock)) {
				IToast.makeText("该商品太火了，已经被抢光了！");
			} else {
				if (IApp.getInstance().getToken() != null) {
					if (goodsInfo != null) {
						RequestParams params = HttpManager.favorite(
								IApp.getInstance().getToken(), goodsInfo
										.getProductInfo().getProductCode());
						requestServer(UrlType.favorite, params);
					}
					if (groupGoodsInfo != null) {
						RequestParams params = HttpManager.favorite(
								IApp.getInstance().getToken(), groupGoodsInfo
										.getData().getProduct_Code());
						requestServer(UrlType.favorite, params);
					}
				}
			}
			break;
		case R.id.iv_goodsdetail_addcart:
			if ("0".equals(InStock)) {
				IToast.makeText("该商品太火了，已经被抢光了！");
			} else {
				if (goodsInfo != null) {
					// Set before addCart because addCart reports gocartprice to BfdAgent.
					gocartprice = goodsInfo.getProductInfo().getProductVipPrice();
					addCart(goodsInfo.getProductInfo().getProductCode(), 0);
				}
				if (groupGoodsInfo != null) {
					gocartprice = groupGoodsInfo.getData()
							.getProduct_GroupBuyPrice();
					// Group-buy items take one of three routes: sgProductInfo sends activity 17
					// with its FlashID, an Activity extra of "17" sends the productCode and ID
					// extras, and anything else goes through addCart with type 1.
					if (sgProductInfo != null) {
						Map<String, String> params_bfd = new HashMap<String, String>();
						params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
						BfdAgent.onAddCart(GoodsSdListActivity.this, sgProductInfo.getProductCode(), gocartprice, 1,params_bfd);
						RequestParams params = HttpManager
								.ShoppingCartOther_addSku(
										sgProductInfo.getProductCode(), 1, 17,
										Integer.valueOf(sgProductInfo
												.getFlashID()));
						requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
								UrlType.ShoppingCartOther_addsku, params);
					} else if (activity != null && "17".equals(activity)) {
						// If either extra is missing, the click sends no request.
						if (productCode != null && id != null) {
							Map<String, String> params_bfd = new HashMap<String, String>();
							params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
							BfdAgent.onAddCart(GoodsSdListActivity.this, productCode, gocartprice, 1,params_bfd);
							RequestParams params = HttpManager
									.ShoppingCartOther_addSku(productCode, 1,
											17, Integer.valueOf(id));
							requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
									UrlType.ShoppingCartOther_addsku, params);
						}
					} else {
						addCart(groupGoodsInfo.getData().getProduct_Code(), 1);
					}
				}
			}
			break;
		case R.id.iv_goodsdetail_main:
			final Intent main = new Intent(this, Main.class);
			startActivity(main);
			// Finishing removes this screen, so Back from Main does not return to it.
			finish();
			break;
		case R.id.iv_goodsdetail_share:
			// When both product objects are set, the group-buy code and name overwrite the regular
			// ones.
			final ShareDialog shareDialog = new ShareDialog(this, 0);
			if (goodsInfo != null) {
				shareDialog.setProductCode(goodsInfo.getProductInfo()
						.getProductCode());
				shareDialog.setProductName(goodsInfo.getProductInfo()
						.getProductName());
			}
			if (groupGoodsInfo != null) {
				shareDialog.setProductCode(groupGoodsInfo.getData()
						.getProduct_Code());
				shareDialog.setProductName(groupGoodsInfo.getData()
						.getProduct_Name());
			}
			// Only the first image URL is shared; with no usable image list the dialog gets no
			// URL.
			String[] url = getUrls();
			if (url.length > 0) {
				shareDialog.setUrl(url[0]);
			}
			shareDialog.show(ll_root);
			break;
		default:
			break;
		}
	}

	/**
	 * ptr下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Restarts from page 0 and clears the entries; processLogic then clears them again and
		// issues the request.
		pageindex = 0;
		isRefresh = true;
		showInfos.clear();
		processLogic();
	}

	/**
	 * ptr上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more only advances while pages remain. Pages are counted from 0, so with
		// getSumPageCount() of 3 the valid indexes are 0, 1 and 2, and a pull at index 2 only
		// shows the "all loaded" toast, as does a pull before any page has come.
		if (shaiDanInfo != null && pageindex < shaiDanInfo.getSumPageCount() - 1) {
			// The list is not cleared here, so the new page's entries are appended after the ones
			// already loaded.
			pageindex++;
			isLoadMore = true;
			// keep the already loaded pages and append the next one
			getShowProductByProduct();
		} else {
			lv_sdpls.stopLoadMore();
			IToast.makeText("已加载全部");
		}

	}

	/**
	 * Builds the product image URLs from the extras, returning an empty array when there are none.
	 * Only the share click calls it.
	 */
	private String[] getUrls() {
		String[] urls = new String[] {};
		String url = null;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Re-reading the extras overwrites the goodsInfo and groupGoodsInfo fields with the
			// intent's copies, so changes made in memory, such as isFavorite, are lost.
			goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
			groupGoodsInfo = (GroupBuyDetailInfo) bundle
					.getSerializable("groupgoodsInfo");
			if (goodsInfo != null) {
				if (goodsInfo.getProductInfo() == null) {
					// Returns early without looking at the group-buy list when goodsInfo has no
					// product info or a short image list.
					return urls;
				}
				// Strings shorter than 3 characters, such as "[]", count as having no images.
				if (goodsInfo.getProductInfo().getImgList() == null
						|| goodsInfo.getProductInfo().getImgList().length() < 3) {
					return urls;
				}
				// image list comes as a JSON-style array string; strip brackets and quotes
				url = goodsInfo.getProductInfo().getImgList()
						.replace("[\"", "").replace("\"]", "").replace("\"", "");
				// For example, ["a.jpg","b.jpg"] becomes a.jpg,b.jpg after the replaces, and the
				// split gives two URLs.
				if (url.contains(",")) {
					urls = url.split(",");
				} else {
					urls = new String[] { url };
				}
			}
			// A usable group-buy image list replaces any URLs already taken from goodsInfo.
			if (groupGoodsInfo != null
					&& (groupGoodsInfo != null && (groupGoodsInfo.getImgList() != null && groupGoodsInfo
							.getImgList().length() >= 3))) {
				url = groupGoodsInfo.getImgList().replace("[\"", "")
						.replace("\"]", "").replace("\"", "");
				if (url.contains(",")) {
					urls = url.split(",");
				} else {
					urls = new String[] { url };
				}
			}
		}
		return urls;
	}

	/**
	 * Type 1 maps to activity code 2 and any other type to 1, and the last argument is always 0.
	 * For example, addCart(code, 0) sends activity 1.
	 */
	private void addCart(String productCode, int type) {
		int activity = 1;
		if (type == 1) {
			activity = 2;
		}
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		BfdAgent.onAddCart(GoodsSdListActivity.this, productCode, gocartprice, 1,params_bfd);
		RequestParams params = HttpManager.ShoppingCartOther_addSku(
				productCode, 1, activity, 0);
		requestServer("http://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
	}

	@Override
	public void onResume() {
		// The cart badge is refreshed from the app-wide cartNum each time the screen returns to
		// the foreground, and it is hidden at 0 or below.
		if (IApp.getInstance().cartNum > 0) {
			tv_cart_nums.setVisibility(View.VISIBLE);
			tv_cart_nums.setText(IApp.getInstance().cartNum + "");
		} else {
			tv_cart_nums.setVisibility(View.GONE);
		}
		MobclickAgent.onPageStart("晒单列表"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing opened by onPageStart in onResume, using the same page name.
		MobclickAgent.onPageEnd("晒单列表");
		MobclickAgent.onPause(this);
	}

}
