/*
 * Shows a product's comments in a paged pull-to-refresh list filtered by good, middle or bad
 * rating, with bottom buttons to favorite the product, add it to the cart or open the cart, and a
 * header button to share it. The product comes from intent extras, and the global isFlashProduct
 * value picks whether goodsInfo or groupGoodsInfo supplies the name, code, price and share
 * address. getProductComment builds the comment request from talktype, pageindex and pagesize;
 * onRefresh, onLoadMore and the rating tabs change those fields first, and requestOnSuccess
 * appends each returned page to list and recomputes totalPage. Favorite and cart requests report
 * through the same requestServer callbacks and are told apart by their UrlType tag.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.GoodsCommentAdapter;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.GoodsCommentInfo;
import com.norbelia.mall.bean.GoodsInfo;
import com.norbelia.mall.bean.GroupBuyDetailInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.dialog.ShareDialog;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：商品评论界面
 */
public class GoodsCommentActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Rating tabs in the fixed header head_type; the list_rb_ copies sit in the header row inside
	 * the list, and both sets share the same view ids, so one onClick case serves either copy.
	 */
	private RadioButton rb_goodscomment_good, rb_goodscomment_bad,
			rb_goodscomment_middle;
	private int talktype = 1;// 1：好评，2：中评，3：差评
	private TextView tv_goodscomment_goodsname, tv_addcart, collect_jiarushoucang;
	private View head_type, list_head_type, head_title;
	private XListView lv_goodscomments;
	private GoodsCommentAdapter adapter;
	private int pageindex = 1;// 页码
	private int pagesize = 15;// 页面大小
	private int total = 0;// 总数据条数
	private int totalPage = 1;// 总页数
	/**
	 * Comments of every page fetched so far for the current rating; emptied whenever paging
	 * restarts at page 1 and extended on each successful reply.
	 */
	private List<GoodsCommentInfo.Comment> list = new ArrayList<GoodsCommentInfo.Comment>();
	private RelativeLayout iv_goodsdetail_collect, iv_goodsdetail_addcart,
			iv_goodsdetail_gotocart;
	/**
	 * Product objects read from the intent extras in getProductComment and again in getUrls; any
	 * of them may be null, and the code tests each before use.
	 */
	private GoodsInfo goodsInfo;
	private GroupBuyDetailInfo groupGoodsInfo;
	private SGProductInfo sgProductInfo;
	/**
	 * Intent extra; when groupGoodsInfo is present but sgProductInfo is not, the value "17" makes
	 * add-cart send productCode and id as they came in.
	 */
	private String activity;
	private GoodsCommentInfo goodsCommentInfo;

	private RadioButton list_rb_goodscomment_good, list_rb_goodscomment_bad,
			list_rb_goodscomment_middle;
	private String productUrl;

	/**
	 * Intent extra; the value "0" turns the cart button into a notify-on-arrival label and makes
	 * the add-cart click stop with a sold-out toast.
	 */
	private String InStock;

	/**
	 * Intent extra; when true and stock is not "0", the cart button shows an ended label and
	 * add-cart clicks are refused.
	 */
	private boolean isTimeout;

	private String productCode;

	private String id;

	private LinearLayout ll_root;

	private ImageView iv_shoucang_icon, ibtn_header_right;

	/**
	 * Price given to the add-cart tracking call; taken from the VIP price when isFlashProduct is 1
	 * and from the group-buy price when it is 2 or 3, otherwise left at 0.
	 */
	private float gocartprice;

	@Override
	protected int getContentView() {
		// Counts a view of this screen each time the base class asks for the layout.
		AppTrack_2011.countView("商品评论");
		return R.layout.goodscomment;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品评论");
	}

	@Override
	protected void initView() {
		ibtn_header_right = (ImageView) findViewById(R.id.ibtn_header_right);
		tv_cart_nums = (TextView) findViewById(R.id.tv_cart_nums);
		lv_goodscomments = (XListView) findViewById(R.id.lv_goodscomments);
		ibtn_header_right = (ImageView) findViewById(R.id.ibtn_header_right);
		iv_goodsdetail_collect = (RelativeLayout) findViewById(R.id.iv_goodsdetail_collect);
		iv_goodsdetail_addcart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_addcart);
		iv_goodsdetail_gotocart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_gotocart);
		head_type = findViewById(R.id.head_type);
		rb_goodscomment_bad = (RadioButton) head_type
				.findViewById(R.id.rb_goodscomment_bad);
		rb_goodscomment_good = (RadioButton) head_type
				.findViewById(R.id.rb_goodscomment_good);
		rb_goodscomment_middle = (RadioButton) head_type
				.findViewById(R.id.rb_goodscomment_middle);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		// Second copy of the rating tabs, handed to the adapter as a list header so it scrolls
		// with the comments, while head_type stays fixed and is toggled by the scroll listener.
		list_head_type = View.inflate(this, R.layout.goodscomment_type, null);
		head_title=View.inflate(this, R.layout.goodscomment_title, null);

		list_rb_goodscomment_bad = (RadioButton) list_head_type
				.findViewById(R.id.rb_goodscomment_bad);
		list_rb_goodscomment_good = (RadioButton) list_head_type
				.findViewById(R.id.rb_goodscomment_good);
		list_rb_goodscomment_middle = (RadioButton) list_head_type
				.findViewById(R.id.rb_goodscomment_middle);

		tv_goodscomment_goodsname = (TextView) head_title
				.findViewById(R.id.tv_goodscomment_goodsname);
		collect_jiarushoucang = (TextView) findViewById(R.id.collect_jiarushoucang);
		iv_shoucang_icon = (ImageView) findViewById(R.id.iv_shoucang_icon);
		tv_addcart = (TextView) findViewById(R.id.tv_addcart);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		lv_goodscomments.setXListViewListener(this);
		rb_goodscomment_bad.setOnClickListener(this);
		rb_goodscomment_good.setOnClickListener(this);
		rb_goodscomment_middle.setOnClickListener(this);
		list_rb_goodscomment_bad.setOnClickListener(this);
		list_rb_goodscomment_good.setOnClickListener(this);
		list_rb_goodscomment_middle.setOnClickListener(this);
		lv_goodscomments.setPullLoadEnable(true);
		lv_goodscomments.setPullRefreshEnable(true);
		iv_goodsdetail_collect.setOnClickListener(this);
		iv_goodsdetail_addcart.setOnClickListener(this);
		iv_goodsdetail_gotocart.setOnClickListener(this);

		// Swaps between the two tab copies: once row 2 or later is the first visible one, the
		// in-list header has scrolled off and the fixed head_type is shown; back at row 0 or 1 it
		// is hidden again. The isShown tests keep each scroll event from setting the same
		// visibility twice.
		lv_goodscomments.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtil.i("scrollState=========" + scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (lv_goodscomments.getFirstVisiblePosition() >= 2
						&& !head_type.isShown()) {
					head_type.setVisibility(View.VISIBLE);
				}
				if (lv_goodscomments.getFirstVisiblePosition() <= 1
						&& head_type.isShown()) {
					head_type.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		// list starts empty so the first reply is not appended to stale rows.
		list.clear();
		getProductComment();
	}

	/**
	 * Reads the extras again on every call, so each refresh, page load or tab change also resets
	 * the cart button label and favorite icon before sending. Nothing is requested when the extras
	 * are missing, isFlashProduct is not 1, 2 or 3, or the matching product object is null.
	 */
	private void getProductComment() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			InStock = bundle.getString("InStock");
			isTimeout = bundle.getBoolean("isTimeout");

			// Sold-out takes priority: with InStock "0" the timeout flag is not consulted for the
			// label.
			if ("0".equals(InStock)) {
				iv_goodsdetail_addcart
						.setBackgroundResource(R.drawable.qiangguangla);
				tv_addcart.setText("到货通知");
			} else if (isTimeout) {
				iv_goodsdetail_addcart
						.setBackgroundResource(R.drawable.shang_bottom_btn_4_press);
				tv_addcart.setText("已结束");
			} else {
				iv_goodsdetail_addcart
						.setBackgroundResource(R.drawable.img_shang_bottom_btn_4_selected);
				tv_addcart.setText("加入购物车");
			}
			goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
			groupGoodsInfo = (GroupBuyDetailInfo) bundle
					.getSerializable("groupgoodsInfo");
			sgProductInfo = (SGProductInfo) bundle
					.getSerializable("sgProductInfo");
			activity = bundle.getString("Activity");
			productCode = bundle.getString("productCode");
			id = bundle.getString("ID");

			// Value 1 uses goodsInfo; 2 and 3 both use groupGoodsInfo and differ only in the share
			// address built from id.
			if (IApp.getInstance().isFlashProduct == 1) {
				if (null != goodsInfo) {
					if (null != goodsInfo.getProductInfo()) {
						gocartprice = goodsInfo.getProductInfo()
								.getProductVipPrice();
						tv_goodscomment_goodsname.setText(goodsInfo
								.getProductInfo().getProductName());
						// talktype, pageindex and pagesize are read at send time, so callers must
						// set them before calling this method.
						RequestParams params = HttpManager.getProductComment(
								goodsInfo.getProductInfo().getProductCode(),
								talktype, pageindex, pagesize);
						requestServer(HttpManager.UrlType.getProductComment,
								params);
						// Without a login token the icon shows not-favorited whatever the global
						// flag says.
						if (null != IApp.getInstance().getToken()) {
							if (IApp.getInstance().isFacorite) {
								collect_jiarushoucang.setText("已收藏");
								iv_shoucang_icon
										.setBackgroundResource(R.drawable.shoucang_icon_p);
							} else {
								collect_jiarushoucang.setText("添加收藏");
								iv_shoucang_icon
										.setBackgroundResource(R.drawable.shoucang_icon);
							}
						} else {
							collect_jiarushoucang.setText("添加收藏");
							iv_shoucang_icon
									.setBackgroundResource(R.drawable.shoucang_icon);
						}
						// Share address built from the product code; the other two branches build
						// theirs from the ID extra instead.
						productUrl = "http://m.shop.example/product/productinfo/"
								+ goodsInfo.getProductInfo().getProductCode();
					}
				}
			} else if (IApp.getInstance().isFlashProduct == 2) {
				if (null != groupGoodsInfo && null != groupGoodsInfo.getData()) {
					gocartprice = groupGoodsInfo.getData()
							.getProduct_GroupBuyPrice();
					tv_goodscomment_goodsname.setText(groupGoodsInfo.getData()
							.getProduct_Name());
					RequestParams params = HttpManager.getProductComment(
							groupGoodsInfo.getData().getProduct_Code(),
							talktype, pageindex, pagesize);
					requestServer(HttpManager.UrlType.getProductComment,
							params);
					if (null != IApp.getInstance().getToken()) {
						if (IApp.getInstance().isFacorite) {
							collect_jiarushoucang.setText("已收藏");
							iv_shoucang_icon
									.setBackgroundResource(R.drawable.shoucang_icon_p);
						} else {
							collect_jiarushoucang.setText("添加收藏");
							iv_shoucang_icon
									.setBackgroundResource(R.drawable.shoucang_icon);
						}
					} else {
						collect_jiarushoucang.setText("添加收藏");
						iv_shoucang_icon
								.setBackgroundResource(R.drawable.shoucang_icon);
					}
					productUrl = "http://m.shop.example/sg/sgProduct/" + id;
				}
			} else if (IApp.getInstance().isFlashProduct == 3) {// 团购
				if (null != groupGoodsInfo && null != groupGoodsInfo.getData()) {
					gocartprice = groupGoodsInfo.getData()
							.getProduct_GroupBuyPrice();
					tv_goodscomment_goodsname.setText(groupGoodsInfo.getData()
							.getProduct_Name());
					RequestParams params = HttpManager.getProductComment(
							groupGoodsInfo.getData().getProduct_Code(),
							talktype, pageindex, pagesize);
					requestServer(HttpManager.UrlType.getProductComment,
							params);
					if (null != IApp.getInstance().getToken()) {
						if (IApp.getInstance().isFacorite) {
							collect_jiarushoucang.setText("已收藏");
							iv_shoucang_icon
									.setBackgroundResource(R.drawable.shoucang_icon_p);
						} else {
							collect_jiarushoucang.setText("添加收藏");
							iv_shoucang_icon
									.setBackgroundResource(R.drawable.shoucang_icon);
						}
					} else {
						collect_jiarushoucang.setText("添加收藏");
						iv_shoucang_icon
								.setBackgroundResource(R.drawable.shoucang_icon);
					}
					productUrl = "http://m.shop.example/tgroup/product/" + id;
				}
			}

			// The adapter is built once, with a placeholder view and the in-list tab header; later
			// replies only hand it the updated list.
			if (null == adapter) {
				adapter = new GoodsCommentAdapter(this, new View(
						getApplicationContext()), list_head_type);
				lv_goodscomments.setRefreshTime(DateUtil.getNowTime());
				lv_goodscomments.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
		closeProgressDialog();
		// A failed comment request keeps the rows list already holds and only stops whichever pull
		// indicator is active.
		if (tag == HttpManager.UrlType.getProductComment) {
			if (isRefresh) {
				lv_goodscomments.stopRefresh();
				isRefresh = false;
			}
			// the page that failed is asked for again by the next load-more
			if (isLoadMore) {
				lv_goodscomments.stopLoadMore();
				isLoadMore = false;
				pageindex--;
			}
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
		if (tag == HttpManager.UrlType.getProductComment) {
			goodsCommentInfo = JSONUtil.getObject(response,
					"CommentList", GoodsCommentInfo.class);
			// Replies are appended; every paging restart empties list beforehand, so addAll
			// extends the current rating's pages without dropping earlier ones.
			if (null != goodsCommentInfo && null != goodsCommentInfo.getData())
				list.addAll(goodsCommentInfo.getData());
			setData();
			if (null == adapter) {
				adapter = new GoodsCommentAdapter(GoodsCommentActivity.this,
						list);
				lv_goodscomments.setRefreshTime(DateUtil.getNowTime());
				lv_goodscomments.setAdapter(adapter);
			} else
				adapter.setList(list);

			// Refresh and load-more flags are cleared with the answer (here, or in requestOnFailure),
			// so the list's pull indicators are stopped with them rather than in the finish callback.
			if (isRefresh) {
				lv_goodscomments.stopRefresh();
				lv_goodscomments.setRefreshTime(DateUtil.getNowTime());
				isRefresh = false;
			}
			if (isLoadMore) {
				lv_goodscomments.stopLoadMore();
				isLoadMore = false;
			}
			// The total used for paging is the count for the currently selected comment type only,
			// not the sum of all three types.
			// A reply without the comment object keeps the total of the last one.
			if (null != goodsCommentInfo) {
				if (talktype == 1)
					total = goodsCommentInfo.getGoodTalk();
				if (talktype == 2)
					total = goodsCommentInfo.getMiddleTalk();
				if (talktype == 3)
					total = goodsCommentInfo.getBadTalk();
			}
			// Page count rounds up: total 31 with pagesize 15 gives 31 / 15 = 2 plus 1 for the
			// remainder, so 3 pages; total 30 gives exactly 2; total 0 gives 0.
			totalPage = total / pagesize;
			int sub = total % pagesize;
			if (sub > 0)
				totalPage++;
			// On the last page, for example pageindex 3 of 3, or on any page when total is 0,
			// pull-to-load is shown as finished; otherwise it is re-enabled.
			if (pageindex >= totalPage) {
				lv_goodscomments.setPullLoadOver();
			} else
				lv_goodscomments.setPullLoadEnable(true);
		}

		// Cart list reply: stores the cart object and its base list in inherited fields and lets
		// setCartNum update the badge.
		if (tag == HttpManager.UrlType.ShoppingCart_getList) {
			cartObject = JSONUtil.getObject(response,
					"CartCacheObject", CartCacheObject.class);
			if (null != cartObject) {
				baseObjects = cartObject.getCartCacheBaselist();
				if (null != baseObjects) {
					setCartNum();
				}
			}
		}
		if (tag == HttpManager.UrlType.favorite) {
			// headerInfo, filled by the base class, counts as success with code 0; any other code
			// only shows its message and leaves the favorite state unchanged.
			if (headerInfo.getCode() == 0) {
				IToast.makeText("收藏成功");
				// The flag is global, so onResume here and other screens read the new state.
				IApp.getInstance().isFacorite = true;
				MobclickAgent.onEvent(getApplicationContext(), "joinCollect");
				if (null != goodsInfo)
					goodsInfo.setIsFavorite(0);
				if (null != groupGoodsInfo)
					groupGoodsInfo.getData().setIsFavorite(0);

				sendNotify();

				collect_jiarushoucang.setText("已收藏");
				iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == HttpManager.UrlType.deleteFavorite) {
			// Same code-0 rule; success clears the global flag and restores the not-favorited
			// label and icon.
			if (headerInfo.getCode() == 0) {
				IApp.getInstance().isFacorite = false;
				IToast.makeText("收藏已取消");
				collect_jiarushoucang.setText("加入收藏");
				iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == HttpManager.UrlType.ShoppingCartOther_addsku) {
			// A successful add broadcasts the refresh.cart action; a failed one is not reported
			// here.
			if (headerInfo.getCode() == 0) {
				Intent intent = new Intent("refresh.cart");
				sendBroadcast(intent);
				IToast.makeText("已加入购物车");
				MobclickAgent.onEvent(getApplicationContext(), "joinCart");
			}
		}
	}

	// 设置评论数量
	private void setData() {
		// Writes the three per-rating counts into both tab copies so the fixed and in-list headers
		// show the same numbers; does nothing until a reply carrying the comment object has
		// arrived.
		if (null != goodsCommentInfo) {
			rb_goodscomment_good.setText(IApp.getInstance().getString(
					R.string.str_goodscomment_good,
					goodsCommentInfo.getGoodTalk()));
			rb_goodscomment_middle.setText(IApp.getInstance().getString(
					R.string.str_goodscomment_middle,
					goodsCommentInfo.getMiddleTalk()));
			rb_goodscomment_bad.setText(IApp.getInstance().getString(
					R.string.str_goodscomment_bad,
					goodsCommentInfo.getBadTalk()));

			list_rb_goodscomment_good.setText(IApp.getInstance().getString(
					R.string.str_goodscomment_good,
					goodsCommentInfo.getGoodTalk()));
			list_rb_goodscomment_middle.setText(IApp.getInstance().getString(
					R.string.str_goodscomment_middle,
					goodsCommentInfo.getMiddleTalk()));
			list_rb_goodscomment_bad.setText(IApp.getInstance().getString(
					R.string.str_goodscomment_bad,
					goodsCommentInfo.getBadTalk()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:// 跳去分享
			ShareDialog shareDialog = new ShareDialog(this, 0);
			// When both product objects are present, the group product's code and name are set
			// last and win.
			if (null != goodsInfo && null != goodsInfo.getProductInfo()) {
				shareDialog.setProductCode(goodsInfo.getProductInfo()
						.getProductCode());
				shareDialog.setProductName(goodsInfo.getProductInfo()
						.getProductName());
			}
			if (null != groupGoodsInfo) {
				shareDialog.setProductCode(groupGoodsInfo.getData()
						.getProduct_Code());
				shareDialog.setProductName(groupGoodsInfo.getData()
						.getProduct_Name());
			}

			// getUrls may return an empty array, in which case no image is set.
			String[] pic = getUrls();
			if (pic.length > 0) {
				shareDialog.setUrl(pic[0]);
			}
			shareDialog.setProductUrl(productUrl);
			shareDialog.show(ll_root);
			break;
		case R.id.iv_goodsdetail_collect:// 收藏
			// A missing token sends the user to login and nothing is requested.
			if (null == IApp.getInstance().getToken()) {
				ActivityControler.startLogin(this);
				return;
			}
			if (null != goodsInfo && null != goodsInfo.getProductInfo()) {
				// The global isFacorite flag chooses between removing and adding; both product
				// branches run when both objects are present.
				if (IApp.getInstance().isFacorite) {
					RequestParams params = HttpManager.deleteFavorite(
							IApp.getInstance().getToken(), goodsInfo
									.getProductInfo().getProductCode());
					requestServer(HttpManager.UrlType.deleteFavorite, params);
				} else {
					RequestParams params = HttpManager.favorite(
							IApp.getInstance().getToken(), goodsInfo
									.getProductInfo().getProductCode());
					requestServer(HttpManager.UrlType.favorite, params);
				}

			}
			if (null != groupGoodsInfo) {
				if (IApp.getInstance().isFacorite) {
					RequestParams params = HttpManager.deleteFavorite(
							IApp.getInstance().getToken(), groupGoodsInfo
									.getData().getProduct_Code());
					requestServer(HttpManager.UrlType.deleteFavorite, params);
				} else {
					RequestParams params = HttpManager.favorite(
							IApp.getInstance().getToken(), groupGoodsInfo
									.getData().getProduct_Code());
					requestServer(HttpManager.UrlType.favorite, params);
				}
			}
			break;
		case R.id.iv_goodsdetail_addcart:// 加入购物车
			// When Util.isfast(1000) reports the click as too soon after the last one, it is
			// dropped with a toast.
			if (Util.isfast(1000)) {
				IToast.makeText("加入购物车太快了，休息一下吧！");
				return;
			}
			// Checks run in the order throttle, stock, timeout, and the first that fails returns
			// before any request.
			if ("0".equals(InStock)) {
				IToast.makeText("该商品太火了，已经被抢光了！");
				return;
			}
			if (isTimeout) {
				IToast.makeText("该商品活动已结束！");
				return;
			}
			// goodsInfo goes through addCart with type 0, which sends activity 1.
			if (null != goodsInfo && null != goodsInfo.getProductInfo()) {
				addCart(goodsInfo.getProductInfo().getProductCode(), 0);
			}
			// Group products try, in order: sgProductInfo with its own price and flash ID; then
			// the "17" activity extra, which sends nothing unless both productCode and id are
			// present; otherwise addCart with type 1, which sends activity 2.
			if (null != groupGoodsInfo) {
				if (null != sgProductInfo) {
					Map<String, String> params_bfd = new HashMap<String, String>();
					params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
					BfdAgent.onAddCart(
							GoodsCommentActivity.this,
							sgProductInfo.getProductCode(),
							Double.valueOf(
									sgProductInfo.getProductSGPrice())
									.doubleValue(), 1, params_bfd);
					RequestParams params = HttpManager.ShoppingCartOther_addSku(
							sgProductInfo.getProductCode(), 1, 17, Integer
									.valueOf(sgProductInfo.getFlashID()));
					requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
							HttpManager.UrlType.ShoppingCartOther_addsku,
							params);
				} else if (null != activity && "17".equals(activity)) {
					if (null != productCode && null != id) {
						Map<String, String> params_bfd = new HashMap<String, String>();
						params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
						BfdAgent.onAddCart(GoodsCommentActivity.this,
								productCode, gocartprice, 1, params_bfd);
						// id must be a decimal integer string, since Integer.valueOf throws
						// NumberFormatException otherwise.
						RequestParams params = HttpManager
								.ShoppingCartOther_addSku(
										productCode,
										1,
										17,
										Integer.valueOf(id));
						requestServer(
								"http://app.api.shop.example/ShoppingCartOther/addSku",
								HttpManager.UrlType.ShoppingCartOther_addsku,
								params);
					}
				} else
					addCart(groupGoodsInfo.getData().getProduct_Code(), 1);
			}
			break;
		case R.id.iv_goodsdetail_gotocart:// 跳转购物车
			// Main's branch is set before the activity starts, so it opens on that branch.
			Main.getInstance().setBranch(3);
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			break;
		case R.id.rb_goodscomment_good:
			// If head_type is showing, the click came from it, because the in-list copy is then
			// scrolled off, so the in-list copy is checked to match; otherwise the fixed copy is.
			// Paging then restarts at page 1 for rating 1 with list emptied before the request.
			if (head_type.isShown()) {
				list_rb_goodscomment_good.setChecked(true);
			} else {
				rb_goodscomment_good.setChecked(true);
			}
			talktype = 1;
			pageindex = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			getProductComment();
			break;
		case R.id.rb_goodscomment_middle:
			// Same steps as the good tab, with talktype 2.
			if (head_type.isShown()) {
				list_rb_goodscomment_middle.setChecked(true);
			} else {
				rb_goodscomment_middle.setChecked(true);
			}
			talktype = 2;
			pageindex = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			getProductComment();
			break;
		case R.id.rb_goodscomment_bad:
			// Same steps as the good tab, with talktype 3.
			if (head_type.isShown()) {
				list_rb_goodscomment_bad.setChecked(true);
			} else {
				rb_goodscomment_bad.setChecked(true);
			}
			talktype = 3;
			pageindex = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			getProductComment();
			break;
		}
	}

	// 获取用于分享的图片
	private String[] getUrls() {
		String[] urls = {};
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
			groupGoodsInfo = (GroupBuyDetailInfo) bundle
					.getSerializable("groupgoodsInfo");
			if (null != goodsInfo) {
				if (null == goodsInfo.getProductInfo())
					return urls;
				if (null == goodsInfo.getProductInfo().getImgList()
						|| goodsInfo.getProductInfo().getImgList().length() < 3) {
					return urls;
				}
				String url = goodsInfo.getProductInfo().getImgList()
						.replace("[\"", "").replace("\"]", "").replace("\"", "");
				if (url.contains(",")) {
					urls = url.split(",");
				} else {
					urls = new String[] { url };
				}
			}
			if (null != groupGoodsInfo) {
				if (null != groupGoodsInfo
						&& null != groupGoodsInfo.getImgList()
						&& groupGoodsInfo.getImgList().length() >= 3) {
					String url = groupGoodsInfo.getImgList().replace("[\"", "")
							.replace("\"]", "").replace("\"", "");
					if (url.contains(",")) {
						urls = url.split(",");
					} else {
						urls = new String[] { url };
					}
				}
			}
		}
		return urls;
	}

	/**
	 * Maps type to the activity value sent with the request, 0 giving 1 and 1 giving 2. Always
	 * adds quantity 1 with a flash ID of 0, reporting gocartprice to the add-cart tracking call
	 * first.
	 */
	private void addCart(String productCode, int type) {
		int activity = 1;// cart就传1
		if (type == 1) {
			activity = 2; // groups 就传2
		}
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		BfdAgent.onAddCart(GoodsCommentActivity.this, productCode,
				gocartprice, 1, params_bfd);

		RequestParams params = HttpManager.ShoppingCartOther_addSku(
				productCode, 1, activity, 0);
		requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",
				HttpManager.UrlType.ShoppingCartOther_addsku, params);
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 with list emptied makes the reply replace the rows rather than
		// extend them; isRefresh lets the callbacks stop the pull indicator.
		pageindex = 1;
		isRefresh = true;
		list.clear();
		getProductComment();
	}

	@Override
	public void onLoadMore() {
		// totalPage comes from the last successful reply; before any reply it still holds its
		// initial 1, so a first pull-up only shows the all-loaded toast. On failure
		// requestOnFailure undoes the increment.
		if (pageindex >= totalPage) {// 最后一页，加在全部时候让停止加载
			IToast.makeText("已加载全部");
		} else {
			pageindex++;// 页码加一
			isLoadMore = true;
			getProductComment();
		}
	}

	@Override
	public void onResume() {
		// Stores this screen in Main's field while visible, cleared again in onPause, then
		// re-reads the global favorite flag and cart count so changes made on other screens show
		// on return.
		Main.getInstance().goodsCommentActivity = this;
		if (IApp.getInstance().isFacorite) {
			collect_jiarushoucang.setText("已收藏");
			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
		}else{
			collect_jiarushoucang.setText("加入收藏");
			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
		}
		
		
		if (IApp.getInstance().cartNum > 0) {
			tv_cart_nums.setVisibility(View.VISIBLE);
			tv_cart_nums.setText(IApp.getInstance().cartNum + "");
		} else {
			tv_cart_nums.setVisibility(View.GONE);
		}
		MobclickAgent.onPageStart("商品评论");
		super.onResume();
	}

	@Override
	public void onPause() {
		if (Main.getInstance().goodsCommentActivity != null)
			Main.getInstance().goodsCommentActivity = null;
		super.onPause();
		MobclickAgent.onPageEnd("商品评论");
		MobclickAgent.onPause(this);
	}

	int[] location = new int[2];
	int[] location2 = new int[2];

}
