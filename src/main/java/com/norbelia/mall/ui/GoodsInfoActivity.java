/*
 * A product page for ordinary, flash-sale and group-buy goods. processLogic reads productCode, ID
 * and Activity from the intent and chooses one detail request. requestOnSuccess parses the answer
 * into goodsInfo or groupGoodsInfo; the matching set method fills the views, stock and ended
 * state, favourite icon and image strip, and saves a browsing-history row to the local database.
 * Those fields then drive onClick: sub-pages receive a Bundle built from them, and the bottom
 * button either asks for an arrival notice, refuses, or adds to the cart under activity 1, 17 or
 * 2. Favourite and cart answers come back through the same requestOnSuccess.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.GoodsInfo;
import com.norbelia.mall.bean.GroupBuyDetailInfo;
import com.norbelia.mall.bean.MyHistoryInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.db.DBManager;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品详情页：名称、价格、图片、库存，加入购物车、收藏、到货通知，进入图文详情、评论、咨询、晒单。
 * IApp.isFlashProduct 区分商品种类：1 普通商品（getProductInfo），2 闪购、3 团购（getGroupBuyProduct）。
 */
public class GoodsInfoActivity extends BaseActivity {

	private LinearLayout ll_goodsinfo_pics;
	private TextView tv_goodsinfo_name;
	private TextView tv_goodsinfo_vipprice_type;
	private TextView tv_goodsinfo_vipprice;
	private TextView tv_goodsinfo_marketprice;
	private TextView tv_goodsinfo_stock;
	private TextView tv_goodsinfo_action;
	private LinearLayout ll_goodsinfo_detail;
	private LinearLayout ll_goodsinfo_comment;
	private LinearLayout ll_goodsinfo_qa;
	private LinearLayout ll_goodsinfo_sd;
	private TextView tv_goodsinfo_comment_num;
	private TextView tv_goodsinfo_qa_num;
	private TextView tv_goodsinfo_sd_num;
	/**
	 * These are the three bottom-bar buttons; setStock also swaps the background of the
	 * add-to-cart button.
	 */
	private RelativeLayout iv_goodsdetail_gotocart;
	private RelativeLayout iv_goodsdetail_collect;
	private RelativeLayout iv_goodsdetail_addcart;
	private ImageView iv_shoucang_icon;
	private TextView collect_jiarushoucang;
	private TextView tv_addcart;

	/**
	 * Set only for ordinary goods; otherwise it stays null.
	 */
	private GoodsInfo goodsInfo;
	/**
	 * Set for flash and group goods; whichever of this and goodsInfo is loaded decides isLoaded
	 * and which product code the favourite request uses.
	 */
	private GroupBuyDetailInfo groupGoodsInfo;
	/**
	 * Only a flash product that matches an entry of IApp.sgProductList sets this; it is null
	 * otherwise.
	 */
	private SGProductInfo sgProductInfo;
	/**
	 * Starts as the intent's value and is replaced by the server's code once the detail loads; the
	 * cart and arrival-notice requests use it.
	 */
	private String productCode;
	/**
	 * The flash or group item id; it is parsed to int for the flash id and for history, and 0 is
	 * used when it is null or not numeric.
	 */
	private String id;
	/**
	 * Passed through to sub-pages; a value of "17" also sends add-to-cart down the flash path.
	 */
	private String activity;
	/** "1" 有货，"0" 无货 */
	private String InStock = "1";
	/**
	 * Becomes true only for flash or group goods with no time left; ordinary goods reset it to
	 * false.
	 */
	private boolean isTimeout;
	/**
	 * The price reported with the add-to-cart event: the member price for ordinary goods and the
	 * group-buy price otherwise.
	 */
	private float gocartprice = 0;

	@Override
	protected int getContentView() {
		// Records a view of this page each time the layout id is asked for.
		AppTrack_2011.countView("商品详情");
		return R.layout.goodsinfo;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品详情");
	}

	@Override
	protected void initView() {
		ll_goodsinfo_pics = (LinearLayout) findViewById(R.id.ll_goodsinfo_pics);
		tv_goodsinfo_name = (TextView) findViewById(R.id.tv_goodsinfo_name);
		tv_goodsinfo_vipprice_type = (TextView) findViewById(R.id.tv_goodsinfo_vipprice_type);
		tv_goodsinfo_vipprice = (TextView) findViewById(R.id.tv_goodsinfo_vipprice);
		tv_goodsinfo_marketprice = (TextView) findViewById(R.id.tv_goodsinfo_marketprice);
		tv_goodsinfo_stock = (TextView) findViewById(R.id.tv_goodsinfo_stock);
		tv_goodsinfo_action = (TextView) findViewById(R.id.tv_goodsinfo_action);
		ll_goodsinfo_detail = (LinearLayout) findViewById(R.id.ll_goodsinfo_detail);
		ll_goodsinfo_comment = (LinearLayout) findViewById(R.id.ll_goodsinfo_comment);
		ll_goodsinfo_qa = (LinearLayout) findViewById(R.id.ll_goodsinfo_qa);
		ll_goodsinfo_sd = (LinearLayout) findViewById(R.id.ll_goodsinfo_sd);
		tv_goodsinfo_comment_num = (TextView) findViewById(R.id.tv_goodsinfo_comment_num);
		tv_goodsinfo_qa_num = (TextView) findViewById(R.id.tv_goodsinfo_qa_num);
		tv_goodsinfo_sd_num = (TextView) findViewById(R.id.tv_goodsinfo_sd_num);
		// Assigning the badge view here makes BaseActivity.onResume fetch the cart count for this
		// screen.
		tv_cart_nums = (TextView) findViewById(R.id.tv_cart_nums);
		iv_goodsdetail_gotocart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_gotocart);
		iv_goodsdetail_collect = (RelativeLayout) findViewById(R.id.iv_goodsdetail_collect);
		iv_goodsdetail_addcart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_addcart);
		iv_shoucang_icon = (ImageView) findViewById(R.id.iv_shoucang_icon);
		collect_jiarushoucang = (TextView) findViewById(R.id.collect_jiarushoucang);
		tv_addcart = (TextView) findViewById(R.id.tv_addcart);
	}

	@Override
	protected void setListeners() {
		ll_goodsinfo_detail.setOnClickListener(this);
		ll_goodsinfo_comment.setOnClickListener(this);
		ll_goodsinfo_qa.setOnClickListener(this);
		ll_goodsinfo_sd.setOnClickListener(this);
		iv_goodsdetail_gotocart.setOnClickListener(this);
		iv_goodsdetail_collect.setOnClickListener(this);
		iv_goodsdetail_addcart.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getIntent().getExtras();
		// With no extras nothing is requested, so isLoaded stays false and the sub-page, favourite
		// and cart buttons do nothing.
		if (bundle == null) {
			return;
		}
		productCode = bundle.getString("productCode");
		id = bundle.getString("ID");
		activity = bundle.getString("Activity");
		String name = bundle.getString("name");
		// The name passed in is shown straight away, before the detail answer arrives.
		if (name != null) {
			tv_goodsinfo_name.setText(name);
		}
		String token = IApp.getInstance().getToken();
		if (IApp.getInstance().isFlashProduct == 2 || IApp.getInstance().isFlashProduct == 3) {
			// 闪购/团购商品按 ID 取详情；闪购传 sgflash=1，团购传 0
			if (id != null) {
				// For example, isFlashProduct 2 sends "1" and 3 sends "0"; a missing id means no
				// request at all.
				String sgflash = IApp.getInstance().isFlashProduct == 2 ? "1" : "0";
				RequestParams params = HttpManager.getGroupBuyProduct(id, sgflash, token);
				requestServer(UrlType.getGroupBuyProduct, params);
			}
		} else if (productCode != null) {
			RequestParams params = HttpManager.getProductInfo(productCode, token);
			requestServer(UrlType.getProductInfo, params);
		}
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// The cart-count fetch, including the one BaseActivity starts on every resume, runs
		// without a dialog.
		if (tag != UrlType.ShoppingCart_getList) {
			showProgressDialog("");
		}
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		// This closes the dialog for every tag; closeProgressDialog does nothing when no dialog is
		// showing.
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		// The branches are independent ifs keyed on the tag, so each answer is handled by the one
		// that matches it.
		if (tag == UrlType.getProductInfo) {
			if (headerInfo.getCode() == 0) {
				// The whole response is parsed as GoodsInfo with no key, unlike the cart answer,
				// which sits under "CartCacheObject".
				goodsInfo = JSONUtil.getObject(response, GoodsInfo.class);
				setProductInfo();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.getGroupBuyProduct) {
			if (headerInfo.getCode() == 0) {
				groupGoodsInfo = JSONUtil.getObject(response,
						GroupBuyDetailInfo.class);
				setGroupProductInfo();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.favorite) {
			if (headerInfo.getCode() == 0) {
				// The favourite state is kept in IApp and mirrored into the loaded object;
				// IsFavorite 0 means favourited, so adding a favourite sets it to 0.
				IApp.getInstance().isFacorite = true;
				IToast.makeText("收藏成功");
				MobclickAgent.onEvent(GoodsInfoActivity.this, "joinCollect");
				if (goodsInfo != null) {
					goodsInfo.setIsFavorite(0);
				}
				if (groupGoodsInfo != null && groupGoodsInfo.getData() != null) {
					groupGoodsInfo.getData().setIsFavorite(0);
				}
				setCollect();
				// This tells the account page to refresh after the favourite changes.
				sendNotify();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.deleteFavorite) {
			if (headerInfo.getCode() == 0) {
				IApp.getInstance().isFacorite = false;
				IToast.makeText("收藏已取消");
				if (goodsInfo != null) {
					goodsInfo.setIsFavorite(1);
				}
				if (groupGoodsInfo != null && groupGoodsInfo.getData() != null) {
					groupGoodsInfo.getData().setIsFavorite(1);
				}
				setCollect();
				sendNotify();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.noStockRecond) {
			if (headerInfo.getCode() == 0) {
				IToast.makeText("到货后我们会第一时间通知您");
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.ShoppingCartOther_addsku) {
			if (headerInfo.getCode() == 0) {
				// "refresh.cart" updates any cart screen listening for it, and getCart then
				// refreshes this screen's badge.
				Intent intent = new Intent("refresh.cart");
				GoodsInfoActivity.this.sendBroadcast(intent);
				IToast.makeText("已加入购物车");
				MobclickAgent.onEvent(getApplicationContext(), "joinCart");
				getCart();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.ShoppingCart_getList) {
			// There is no status check here; a null cart object leaves the badge as it was.
			cartObject = JSONUtil.getObject(response, "CartCacheObject",
					CartCacheObject.class);
			if (cartObject != null) {
				baseObjects = cartObject.getCartCacheBaselist();
				setCartNum();
			}
		}
	}

	/** 普通商品 */
	private void setProductInfo() {
		if (goodsInfo == null || goodsInfo.getProductInfo() == null) {
			return;
		}
		GoodsInfo.ProductInfo info = goodsInfo.getProductInfo();
		// The server's code replaces the intent's code for every later request.
		productCode = info.getProductCode();
		gocartprice = info.getProductVipPrice();
		tv_goodsinfo_name.setText(info.getProductName());
		// Status 2 picks the flash-price label and also sets the history flag to 1 below.
		if (info.getStatus() == 2) {
			tv_goodsinfo_vipprice_type.setText("秒杀价:");
		} else {
			tv_goodsinfo_vipprice_type.setText("会员价:");
		}
		tv_goodsinfo_vipprice.setText("￥" + info.getProductVipPrice());
		tv_goodsinfo_marketprice.setText("￥" + info.getProductSalePrice());
		// The integer becomes a string; for example, 0 gives "0", which setStock and onClick treat
		// as out of stock.
		InStock = info.getInStock() + "";
		isTimeout = false;
		setStock();
		// Non-empty promotion texts are joined with spaces and then trimmed; if only the first one
		// is "A", the builder holds "A " and the label shows "A".
		StringBuilder action = new StringBuilder();
		if (goodsInfo.getProductAction() != null) {
			if (!StrUtils.isEmpty(goodsInfo.getProductAction().getManLiJian())) {
				action.append(goodsInfo.getProductAction().getManLiJian()).append(" ");
			}
			if (!StrUtils.isEmpty(goodsInfo.getProductAction().getManLiSong())) {
				action.append(goodsInfo.getProductAction().getManLiSong()).append(" ");
			}
			if (!StrUtils.isEmpty(goodsInfo.getProductAction().getBaoYou())) {
				action.append(goodsInfo.getProductAction().getBaoYou());
			}
		}
		setAction(action.toString().trim());
		if (goodsInfo.getProductToUser() != null) {
			tv_goodsinfo_comment_num.setText("(" + goodsInfo.getProductToUser().getTaklCount() + ")");
			tv_goodsinfo_qa_num.setText("(" + goodsInfo.getProductToUser().getAskCount() + ")");
			tv_goodsinfo_sd_num.setText("(" + goodsInfo.getProductToUser().getShowProductCount() + ")");
		}
		// IsFavorite 为 0 表示已收藏
		IApp.getInstance().isFacorite = IApp.getInstance().getToken() != null
				&& goodsInfo.getIsFavorite() == 0;
		// With no token isFacorite is forced false, so a guest sees the not-favourited icon
		// whatever the answer says.
		setCollect();
		String[] urls = getUrls(info.getImgList());
		showPics(urls);

		// The history row uses the first image, or null when there is none; the score and comment
		// count are 0 when ProductToUser is missing.
		MyHistoryInfo history = new MyHistoryInfo(IApp.getInstance().getToken(),
				info.getProductId() + "", info.getProductCode(), info.getProductName(),
				info.getBigTypeId() + "", info.getProductSalePrice(), info.getProductVipPrice(),
				urls.length > 0 ? urls[0] : null, goodsInfo.getProductToUser() != null
						? goodsInfo.getProductToUser().getProductSorce() : 0,
				goodsInfo.getProductToUser() != null
						? goodsInfo.getProductToUser().getTaklCount() : 0,
				info.getStatus() == 2 ? 1 : 0, 0, 0, 0);
		// Ordinary goods are stored with activity "1" and both activity ids set to 0.
		history.setActivity("1");
		history.setFlash_ID(0);
		history.setGroupList_ID(0);
		insertHistory(history);
	}

	/** 闪购、团购商品 */
	private void setGroupProductInfo() {
		if (groupGoodsInfo == null || groupGoodsInfo.getData() == null) {
			return;
		}
		GroupBuyDetailInfo.Data data = groupGoodsInfo.getData();
		productCode = data.getProduct_Code();
		gocartprice = data.getProduct_GroupBuyPrice();
		tv_goodsinfo_name.setText(data.getProduct_Name());
		if (IApp.getInstance().isFlashProduct == 2) {
			tv_goodsinfo_vipprice_type.setText("闪购价:");
		} else {
			tv_goodsinfo_vipprice_type.setText("团购价:");
		}
		tv_goodsinfo_vipprice.setText("￥" + data.getProduct_GroupBuyPrice());
		tv_goodsinfo_marketprice.setText("￥" + data.getProduct_SalePrice());
		// Storage above zero means in stock; for example, 0 gives "0" and the bottom button turns
		// into an arrival notice.
		InStock = data.getProduct_storage_mall() > 0 ? "1" : "0";
		// Zero or negative remaining seconds means ended; for example, -5 sets isTimeout to true.
		isTimeout = data.getRemainSecond() <= 0;
		setStock();
		StringBuilder action = new StringBuilder();
		if (!StrUtils.isEmpty(groupGoodsInfo.getManJian())) {
			action.append(groupGoodsInfo.getManJian()).append(" ");
		}
		if (!StrUtils.isEmpty(groupGoodsInfo.getManZeng())) {
			action.append(groupGoodsInfo.getManZeng());
		}
		setAction(action.toString().trim());
		tv_goodsinfo_comment_num.setText("(" + data.getCommentcount() + ")");
		tv_goodsinfo_qa_num.setText("(" + data.getAskCount() + ")");
		tv_goodsinfo_sd_num.setText("(" + data.getShowProductCount() + ")");
		IApp.getInstance().isFacorite = IApp.getInstance().getToken() != null
				&& data.getIsFavorite() == 0;
		setCollect();
		String[] urls = getUrls(groupGoodsInfo.getImgList());
		// When ImgList yields nothing, the single GroupBuyImage is shown instead, if there is one.
		if (urls.length == 0 && !StrUtils.isEmpty(data.getGroupBuyImage())) {
			urls = new String[] { data.getGroupBuyImage() };
		}
		showPics(urls);

		// 闪购商品：首页闪购列表里的同一商品交给子页面（按 17 活动加入购物车）
		sgProductInfo = null;
		// The field is cleared on each load and then matched by FlashID equal to id; if nothing
		// matches, it stays null and is left out of the sub-page bundle.
		if (IApp.getInstance().isFlashProduct == 2 && IApp.getInstance().sgProductList != null) {
			for (SGProductInfo info : IApp.getInstance().sgProductList) {
				if (info.getFlashID() != null && info.getFlashID().equals(id)) {
					sgProductInfo = info;
					break;
				}
			}
		}

		MyHistoryInfo history = new MyHistoryInfo(IApp.getInstance().getToken(),
				data.getProduct_Id(), data.getProduct_Code(), data.getProduct_Name(),
				data.getBigType_Id(), data.getProduct_SalePrice(),
				data.getProduct_GroupBuyPrice(), urls.length > 0 ? urls[0] : null, 0,
				data.getCommentcount(), 0, 0, 0, 0);
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so both cases store 0.
		int number = 0;
		try {
			number = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			number = 0;
		}
		// Flash goods are stored as activity "17" with Flash_ID; group goods as "2" with
		// GroupList_ID.
		if (IApp.getInstance().isFlashProduct == 2) {
			history.setActivity("17");
			history.setFlash_ID(number);
		} else {
			history.setActivity("2");
			history.setGroupList_ID(number);
		}
		insertHistory(history);
	}

	private void insertHistory(MyHistoryInfo history) {
		// The application context is used, so the database helper does not hold this activity.
		DBManager dbManager = new DBManager(getApplicationContext());
		dbManager.insertHistory(history);
	}

	private void setAction(String action) {
		// When there is no promotion text, the whole line is hidden.
		if (StrUtils.isEmpty(action)) {
			tv_goodsinfo_action.setVisibility(View.GONE);
		} else {
			tv_goodsinfo_action.setVisibility(View.VISIBLE);
			tv_goodsinfo_action.setText(action);
		}
	}

	/** 无货优先于已结束，与子页面的判断顺序一致 */
	private void setStock() {
		// For example, goods that are both out of stock and ended show "无货" with the
		// arrival-notice button, matching the order of checks in onClick.
		if ("0".equals(InStock)) {
			tv_goodsinfo_stock.setText("无货");
			iv_goodsdetail_addcart.setBackgroundResource(R.drawable.qiangguangla);
			tv_addcart.setText("到货通知");
		} else if (isTimeout) {
			tv_goodsinfo_stock.setText("有货");
			iv_goodsdetail_addcart.setBackgroundResource(R.drawable.shang_bottom_btn_4_press);
			tv_addcart.setText("已结束");
		} else {
			tv_goodsinfo_stock.setText("有货");
			iv_goodsdetail_addcart.setBackgroundResource(R.drawable.img_shang_bottom_btn_4_selected);
			tv_addcart.setText("加入购物车");
		}
	}

	private void setCollect() {
		// Both a token and the flag are required, so a signed-out user always sees the
		// not-favourited icon.
		if (IApp.getInstance().getToken() != null && IApp.getInstance().isFacorite) {
			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
			collect_jiarushoucang.setText("已收藏");
		} else {
			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
			collect_jiarushoucang.setText("加入收藏");
		}
	}

	/** ImgList 形如 ["a.jpg","b.jpg"] */
	private String[] getUrls(String imgList) {
		// Anything shorter than 3 characters, such as "" or "[]", gives no images.
		// ["a.jpg","b.jpg"] has its brackets and quotes removed to become a.jpg,b.jpg and is then
		// split at every comma; a single entry gives a one-element array.
		if (imgList == null || imgList.length() < 3) {
			return new String[] {};
		}
		String url = imgList.replace("[\"", "").replace("\"]", "").replace("\"", "");
		if (url.contains(",")) {
			return url.split(",");
		}
		return new String[] { url };
	}

	private void showPics(String[] urls) {
		ll_goodsinfo_pics.removeAllViews();
		// Each image is a 240 dp square in pixels; at density 2 that is 480 px.
		int size = (int) (getResources().getDisplayMetrics().density * 240);
		for (String url : urls) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.item_defult);
			ll_goodsinfo_pics.addView(imageView, new LinearLayout.LayoutParams(size, size));
			IApp.getInstance().loadImage(url, imageView);
		}
		// With no URLs a single placeholder fills the strip's height, so the strip never shows
		// empty.
		if (urls.length == 0) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.item_defult);
			ll_goodsinfo_pics.addView(imageView, new LinearLayout.LayoutParams(size,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** 子页面读取的参数 */
	private Bundle getSubBundle() {
		// These keys are read by the sub-pages; note the lower-case "groupgoodsInfo". Object
		// extras are added only when they are non-null, and the strings may be null.
		Bundle bundle = new Bundle();
		bundle.putString("InStock", InStock);
		bundle.putBoolean("isTimeout", isTimeout);
		if (goodsInfo != null) {
			bundle.putSerializable("goodsInfo", goodsInfo);
		}
		if (groupGoodsInfo != null) {
			bundle.putSerializable("groupgoodsInfo", groupGoodsInfo);
		}
		if (sgProductInfo != null) {
			bundle.putSerializable("sgProductInfo", sgProductInfo);
		}
		bundle.putString("Activity", activity);
		bundle.putString("productCode", productCode);
		bundle.putString("ID", id);
		return bundle;
	}

	/**
	 * Loaded means a detail answer of either kind was parsed with its main part present.
	 */
	private boolean isLoaded() {
		if (goodsInfo != null && goodsInfo.getProductInfo() != null) {
			return true;
		}
		return groupGoodsInfo != null && groupGoodsInfo.getData() != null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goodsinfo_detail:
			if (isLoaded()) {
				Intent intent = new Intent(this, GoodsDetailActivity.class);
				intent.putExtras(getSubBundle());
				startActivity(intent);
			}
			break;
		case R.id.ll_goodsinfo_comment:
			if (isLoaded()) {
				ActivityControler.startGoodsCommentActivity(this, getSubBundle());
			}
			break;
		case R.id.ll_goodsinfo_qa:
			if (isLoaded()) {
				ActivityControler.startShopQAActivity(this, getSubBundle());
			}
			break;
		case R.id.ll_goodsinfo_sd:
			if (isLoaded()) {
				ActivityControler.startGoodsSdListActivity(this, getSubBundle());
			}
			break;
		case R.id.iv_goodsdetail_gotocart:
			// Branch 3 is selected on the running Main before Main is brought up; when no Main
			// instance exists, Main is just started.
			if (Main.getInstance() != null) {
				Main.getInstance().setBranch(3);
			}
			Intent intent = new Intent(GoodsInfoActivity.this, Main.class);
			startActivity(intent);
			break;
		case R.id.iv_goodsdetail_collect:
			// A guest is sent to log in. Otherwise the code comes from whichever object is loaded,
			// and isFacorite decides between removing and adding the favourite.
			if (IApp.getInstance().getToken() == null) {
				ActivityControler.startLogin(GoodsInfoActivity.this);
			} else if (isLoaded()) {
				String code = goodsInfo != null ? goodsInfo.getProductInfo().getProductCode()
						: groupGoodsInfo.getData().getProduct_Code();
				if (IApp.getInstance().isFacorite) {
					RequestParams params = HttpManager.deleteFavorite(IApp.getInstance().getToken(), code);
					requestServer(UrlType.deleteFavorite, params);
				} else {
					RequestParams params = HttpManager.favorite(IApp.getInstance().getToken(), code);
					requestServer(UrlType.favorite, params);
				}
			}
			break;
		case R.id.iv_goodsdetail_addcart:
			if (!isLoaded()) {
				break;
			}
			// The arrival-notice path comes before the rapid-tap check, so repeated notice
			// requests are not throttled here.
			if ("0".equals(InStock)) {
				// 到货通知
				RequestParams params = HttpManager.noStockRecond(productCode);
				requestServer(UrlType.noStockRecond, params);
				break;
			}
			// When Util.isfast(1000) reports a repeat tap, the toast shows and nothing is added.
			if (Util.isfast(1000)) {
				IToast.makeText("加入购物车太快了，休息一下吧！");
				return;
			}
			// The order is: ended goods only toast; ordinary goods use activity 1 with id 0; flash
			// goods use 17 with the parsed flash id, or 0 if id is not numeric; everything else is
			// a group buy using 2.
			if (isTimeout) {
				IToast.makeText("该商品活动已结束！");
			} else if (goodsInfo != null) {
				addCart(productCode, 1, 0);
			} else if (IApp.getInstance().isFlashProduct == 2 || "17".equals(activity)) {
				int flashId = 0;
				try {
					flashId = Integer.parseInt(id);
				} catch (NumberFormatException e) {
					flashId = 0;
				}
				addCart(productCode, 17, flashId);
			} else {
				// 团购
				addCart(productCode, 2, 0);
			}
			break;
		}
	}

	private void addCart(String code, int activity, int activityId) {
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// Records the add-to-cart event with the code, gocartprice and quantity 1, keyed by the
		// user id in md5 form.
		BfdAgent.onAddCart(this, code, gocartprice, 1, params_bfd);
		// The quantity is always 1; the answer comes back under the ShoppingCartOther_addsku tag.
		RequestParams params = HttpManager.ShoppingCartOther_addSku(code, 1, activity, activityId);
		requestServer(HttpManager.ShoppingCartOther_addSku, UrlType.ShoppingCartOther_addsku, params);
	}

	/** 刷新购物车角标 */
	private void getCart() {
		String userId = IApp.getInstance().getUserid();
		if (userId == null) {
			// A guest's cart is looked up by the device id, the same way as in BaseActivity.
			userId = StrUtils.getUdid(this);
		}
		RequestParams params = HttpManager.ShoppingCart_getList(userId);
		requestServer(HttpManager.ShoppingCart_getList, UrlType.ShoppingCart_getList, params);
	}

	@Override
	public void onResume() {
		if (Main.getInstance() != null) {
			// Registers this screen with Main while it is in front; onPause clears the
			// registration only if it still points here, so a newer detail screen's registration
			// is not undone.
			Main.getInstance().goodInfoActivity = this;
		}
		if (isLoaded()) {
			// The favourite icon is applied again because a login or a favourite change on another
			// screen may have changed the token or the IApp flag.
			setCollect();
		}
		MobclickAgent.onPageStart("商品详情");
		// super.onResume runs last; that is where BaseActivity starts the cart-count fetch for the
		// badge.
		super.onResume();
	}

	@Override
	public void onPause() {
		if (Main.getInstance() != null && Main.getInstance().goodInfoActivity == this) {
			Main.getInstance().goodInfoActivity = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd("商品详情");
		MobclickAgent.onPause(this);
	}
}
