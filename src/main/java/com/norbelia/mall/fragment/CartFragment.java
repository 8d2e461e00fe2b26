/*
 * Shows the shopping cart as a pull-to-refresh list whose single row holds the goods list, the
 * empty-state panels and a recommendation strip, and drives the cart's server calls. getCart
 * fetches the cart. requestOnSuccess splits the items into list and zenglist, updates the totals
 * and the cart badges on Main and other open goods screens, and rebinds CartAdapter. Item actions
 * come back through ChangeSKUBack, which sends quantity updates or rebuilds deList, the checked
 * items; deletion walks deList one request at a time, and paying first validates the cart on the
 * server. The fields open, progressShownCount and pendingProgressDialog, set in the request hooks
 * and lifecycle methods, decide when a progress dialog appears so that chained requests share one
 * dialog.
 */
package com.norbelia.mall.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.activity.LinearLayoutForListView;
import com.norbelia.mall.adapter.CartAdapter;
import com.norbelia.mall.adapter.CartPackageAdapter;
import com.norbelia.mall.adapter.RecommendAdapter;
import com.norbelia.mall.bean.Bfd_res;
import com.norbelia.mall.bean.CartCacheBaseObject;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.GoodsCommentActivity;
import com.norbelia.mall.ui.GoodsDetailActivity;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.JieSuanActivity;
import com.norbelia.mall.ui.LoginActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.ShopQAActivity;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.PxUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own item-click, pull-to-refresh and click listener, so onItemClick, onRefresh,
 * onLoadMore and onClick below receive those events.
 */
public class CartFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {
	private static final String TAG = "CartFragment";

	/** xlistView */
	private XListView mListView;
	/**
	 * Replaced whenever the mode changes; the boolean passed to CartAdapter is true in edit mode
	 * and from the check-all toggle, false in normal mode.
	 */
	private CartAdapter adapter;
	/**
	 * Last parsed cart response, null until the first successful load; the pay button checks it,
	 * and after validation it is passed whole to JieSuanActivity.
	 */
	private CartCacheObject cartCacheObject;

	public static CartFragment newInstance() {
		return new CartFragment();
	}

	@Override
	protected int getContentView() {
		// Records a page view each time the layout is requested.
		AppTrack_2011.countView("购物车");
		return R.layout.cart;
	}

	private View cart_main_item;
	public ImageView ibtn_header_left;
	private TextView ibtn_header_right;
	private TextView iv_cart_guangguang;
	private TextView iv_cart_guangguang1;
	private TextView tv_cart_login;
	private TextView tv_cart_totalmoney;
	private TextView tv_cart_jianmoney;
	private TextView iv_cart_topay;
	private TextView iv_cart_todel;
	private LinearLayoutForListView lv_goods;
	private LinearLayout ll_tuijian;
	private LinearLayout hsv_viewgroup;
	private LinearLayout ll_cart_unlogin_empty;
	private LinearLayout ll_cart_login_empty;
	private LinearLayout ll_cart_total;
	private LinearLayout ll_cart_del;
	private ImageView checkall;
	private PopupWindow popu;

	@Override
	@TargetApi(9)
	protected void findViews(View view) {
		ibtn_header_left = (ImageView)view.findViewById(R.id.ibtn_header_left);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		ibtn_header_left
				.setVisibility(View.GONE);
		if (ibtn_header_left != null) {

			ibtn_header_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		mListView = (XListView) view.findViewById(R.id.xlist_cart);

		// The cart content lives in one inflated view, cart_main_item, served as the only row of
		// mListView; views looked up on it belong to that row, the others to the fragment root.
		cart_main_item = View.inflate(getActivity(), R.layout.cart_main_item,
				null);
		hsv_viewgroup = (LinearLayout) cart_main_item
				.findViewById(R.id.hsv_viewgroup);
		ll_tuijian = (LinearLayout) cart_main_item
				.findViewById(R.id.ll_tuijian);
		ibtn_header_right = (TextView) view.findViewById(R.id.ibtn_header_right);
		head_layout = view.findViewById(R.id.head_layout);
		checkall = (ImageView) view.findViewById(R.id.checkall);
		ll_cart_unlogin_empty = (LinearLayout) cart_main_item
				.findViewById(R.id.ll_cart_unlogin_empty);
		ll_cart_login_empty = (LinearLayout) cart_main_item
				.findViewById(R.id.ll_cart_login_empty);
		tv_cart_login = (TextView) cart_main_item
				.findViewById(R.id.tv_cart_login);
		iv_cart_guangguang = (TextView) cart_main_item
				.findViewById(R.id.iv_cart_guangguang);
		iv_cart_guangguang1 = (TextView) cart_main_item
				.findViewById(R.id.iv_cart_guangguang1);
		iv_cart_topay = (TextView) view.findViewById(R.id.iv_cart_topay);
		iv_cart_todel = (TextView) view.findViewById(R.id.iv_cart_todel);
		tv_cart_totalmoney = (TextView) view
				.findViewById(R.id.tv_cart_totalmoney);
		tv_cart_jianmoney = (TextView) view
				.findViewById(R.id.tv_cart_jianmoney);
		lv_goods = (LinearLayoutForListView) cart_main_item
				.findViewById(R.id.lv_goods);
		ll_cart_total = (LinearLayout) view.findViewById(R.id.ll_cart_total);
		ll_cart_del = (LinearLayout) view.findViewById(R.id.ll_cart_del);
		// The parity of checkAllClickCount picks the action: an even count (0, 2, …) checks every
		// item and an odd count unchecks them, so the first tap selects all.
		checkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkAllClickCount % 2 == 0) {
					v.setBackgroundResource(R.drawable.gouwuche_icon_3);
					if (getlist() != null && getlist().size() > 0) {
						for (CartCacheBaseObject object : getlist()) {
							object.setChecked(true);
						}
					}
					checkAllClickCount++;
				} else {
					v.setBackgroundResource(R.drawable.gouwuche_icon_1);
					if (getlist() != null && getlist().size() > 0) {
						for (CartCacheBaseObject object : getlist()) {
							object.setChecked(false);
						}
					}
					checkAllClickCount++;
				}
				// deList is rebuilt from the checked items after every toggle: after selecting all
				// it holds one entry per item in list, and after deselecting it is empty.
				deList.clear();
				if (getlist() != null && getlist().size() > 0) {
					for (CartCacheBaseObject object : list) {
						if (object.isChecked()) {
							CartCacheBaseObject object2 = new CartCacheBaseObject(
									object);
							deList.add(object2);
						}
					}
				}
				// A new adapter in edit mode is bound so that the rows redraw with their new
				// checked states.
				adapter = new CartAdapter(getActivity(), list, zenglist,
						ChangeSKUBack, true);
				lv_goods.setAdapter(adapter);
				lv_goods.bindLinearLayout();
			}
		});
		mListView.setPullLoadEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		// CartMainAdapter supplies the single content row.
		mListView.setAdapter(new CartMainAdapter());
	}

	/**
	 * Returns the current regular items; this is null before the first load or when the server
	 * sends no list.
	 */
	public List<CartCacheBaseObject> getlist(){
		return list;
	}
	
	/**
	 * Always reports one row and returns the same prebuilt view for it, so the XListView scrolls
	 * the whole cart content as one piece and wraps pull-to-refresh around it.
	 */
	class CartMainAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return cart_main_item;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 1;
		}

	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		tv_cart_login.setOnClickListener(this);
		iv_cart_guangguang.setOnClickListener(this);
		iv_cart_guangguang1.setOnClickListener(this);
		iv_cart_topay.setOnClickListener(this);
		iv_cart_todel.setOnClickListener(this);
		lv_goods.setOnItemClickListener(this);
		// Gives Main a reference to this fragment.
		Main.getInstance().cartFragment = this;
	}

	@Override
	protected void setOnClickListener() {
		tv_cart_login.setOnClickListener(this);
		iv_cart_guangguang.setOnClickListener(this);
		iv_cart_guangguang1.setOnClickListener(this);
		iv_cart_topay.setOnClickListener(this);
		iv_cart_todel.setOnClickListener(this);
		lv_goods.setOnItemClickListener(this);
		Main.getInstance().cartFragment = this;
	}

	@Override
	protected void processLogic() {
		// Loads the cart, then listens for the "refresh.cart" broadcast so that any sender can
		// trigger a reload; onDestroy removes the receiver.
		getCart();
		IntentFilter intentFilter = new IntentFilter("refresh.cart");
		getActivity().registerReceiver(mBroadcastReceiverCart ,intentFilter);
	}

	private void getCart() {
		// Every cart reload goes through here, tagged ShoppingCartOther_getList so that the
		// request hooks and requestOnSuccess can tell it apart.
		RequestParams params = HttpManager.ShoppingCartOther_getList();
		requestServer("https://api.shop.example/ShoppingCart.getList", UrlType.ShoppingCartOther_getList,
				params);
	}

	/**
	 * Callback from CartAdapter. objects[0] is the item and objects[1] an action code: 1 and 2
	 * send the item's current num to the server, 3 only warns that the count cannot go lower, 4
	 * sends objects[2] as the new num, 5 opens the package popup, and 6 follows a checkbox change.
	 */
	ClickCallBack ChangeSKUBack = new ClickCallBack() {
		@Override
		public void PostExecute(Object... objects) {
			CartCacheBaseObject object = (CartCacheBaseObject) objects[0];
			final int type = ((Integer) objects[1]).intValue();
			if (type == 1 || type == 2) {
				changeSku(object, type, 0);
			}
			if (type == 3) {
				IToast.makeText("不能再减少了");
			}
			if (type == 4) {
				int num = ((Integer) objects[2]).intValue();
				changeSku(object, type, num);
			}
			if (type == 5) {
				showPop(object);
			}
			// Rebuilds deList from the checked items and shows the all-checked icon only when
			// every item is checked; for example, 3 of 3 checked gives gouwuche_icon_3 and 2 of 3
			// gives gouwuche_icon_1.
			if (type == 6) {
				deList.clear();
				for (CartCacheBaseObject each : list) {
					if (each.isChecked()) {
						CartCacheBaseObject object2 = new CartCacheBaseObject(
								each);
						deList.add(object2);
					}
				}
				if(deList.size()==list.size()){
					checkall.setBackgroundResource(R.drawable.gouwuche_icon_3);
				}else{
					checkall.setBackgroundResource(R.drawable.gouwuche_icon_1);
				}
				
			}
		}
	};
	/**
	 * Set when a cart reload starts while the fragment is hidden; onResume then shows the dialog
	 * that could not be shown.
	 */
	private boolean pendingProgressDialog = false;
	BroadcastReceiver mBroadcastReceiverCart = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getCart();
		}
	};

	/**
	 * Decides whether a cart reload shows a progress dialog. A quantity update counts itself in
	 * pendingSkuUpdates and clears open, so the reload that follows its success shows no dialog
	 * and only sets open back to true.
	 */
	@Override
	protected void requestOnStart(UrlType tag) {
		if (tag == UrlType.ShoppingCart_updateSku) {
			pendingSkuUpdates++;
			open = false;
		}
		// A batch delete opens a dialog for its first request only, and progressShownCount stays
		// at 1 through the chained deletes.
		if (tag == UrlType.ShoppingCart_deleteSkuAll) {
			if (progressShownCount == 0) {
				showProgressDialog_Frag("");
				progressShownCount++;
			}
		} else if (tag == UrlType.ShoppingCartOther_getList) {
			// With open set, a reload shows a dialog unless a batch delete already did; in that
			// case it resets progressShownCount to 0 and reuses that dialog, which closes when
			// this reload finishes. If the fragment is hidden, the dialog is postponed through
			// pendingProgressDialog.
			if (open) {
				if (progressShownCount != 0) {
					progressShownCount = 0;
				} else {
					if (!isHidden()) {
						showProgressDialog_Frag("");
					} else {
						pendingProgressDialog = true;
					}
				}
			}else{
				open = true;
			}
		}
	}

	/**
	 * Closes the reload's dialog, or cancels a postponed one while hidden; a finished quantity
	 * update lowers pendingSkuUpdates, and the pay button works again once it reaches 0.
	 */
	@Override
	protected void requestOnFinish(UrlType tag) {
		if (tag == UrlType.ShoppingCart_deleteSkuAll) {
		} else if (tag == UrlType.ShoppingCart_updateSku) {
			pendingSkuUpdates--;
		} else if (tag == UrlType.ShoppingCartOther_getList) {
			if (!isHidden()) {
				closeProgressDialog_Frag();
			} else {
				pendingProgressDialog = false;
			}
		}
	}

	/**
	 * On a network failure a batch delete stops and the cart reloads to show what was removed; a
	 * failed reload closes or cancels its dialog as in requestOnFinish.
	 */
	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		if (tag == UrlType.ShoppingCart_deleteSkuAll) {
			getCart();
		} else if (tag == UrlType.ShoppingCart_updateSku) {

		} else if (tag == UrlType.ShoppingCartOther_getList) {
			if (!isHidden()) {
				closeProgressDialog_Frag();
			} else {
				pendingProgressDialog = false;
			}
		}
	}

	/**
	 * Regular cart items, after getZengData has moved the activity 6, 7 and 8 items out;
	 * onItemClick indexes into it by row position.
	 */
	private List<CartCacheBaseObject> list;
	/**
	 * Items queued for deletion, built from the checked items; delSkuAll sends them front to back
	 * and removes each one on success.
	 */
	private List<CartCacheBaseObject> deList = new ArrayList<CartCacheBaseObject>();
	private int totalCount;
	/**
	 * Number of taps on checkall; its parity selects check-all or uncheck-all.
	 */
	private int checkAllClickCount = 0;
	/**
	 * Set to 1 while a batch delete's dialog is shown, and back to 0 when the next reload starts
	 * or on pause.
	 */
	private int progressShownCount = 0;
	/**
	 * Number of quantity updates still in flight; a pay tap is ignored while it is above 0.
	 */
	private int pendingSkuUpdates = 0;
	/**
	 * False from the start of a quantity update until the next reload starts; that reload then
	 * skips its dialog.
	 */
	private boolean open = true;
	/**
	 * Set on every resume; it allows one recommendation request on the next successful load.
	 */
	private boolean isfirstcome;

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {

		if (tag == UrlType.ShoppingCartOther_getList) {
			// A null list inside the parsed object means an empty cart.
			cartCacheObject = JSONUtil.getObject(response,
					"CartCacheObject", CartCacheObject.class);

			if (cartCacheObject != null) {
				list = cartCacheObject.getCartCacheBaselist();
				if (list != null) {
					// This branch shows the goods, the totals and the edit button, and always
					// returns to normal (non-edit) mode.
					lv_goods.setVisibility(View.VISIBLE);
					ll_tuijian.setVisibility(View.VISIBLE);
					ll_cart_unlogin_empty.setVisibility(View.GONE);
					ll_cart_login_empty.setVisibility(View.GONE);
					ll_cart_total.setVisibility(View.VISIBLE);
					ll_cart_del.setVisibility(View.INVISIBLE);
					ibtn_header_right.setVisibility(View.VISIBLE);
					// setData must run before getZengData, because totals are summed over the full
					// list before items with activity 6, 7 or 8 move to zenglist. For example,
					// with nums 2 and 1, the second having activity 6, the badge shows 3 and list
					// keeps one item.
					setData();
					getZengData();
					// The first load creates the adapter; later loads hand it the new lists and
					// rebind.
					if (adapter == null) {
						ibtn_header_right
								.setText("编辑");
						adapter = new CartAdapter(getActivity(), list, zenglist,
								ChangeSKUBack, false);
						lv_goods.setAdapter(adapter);
						lv_goods.bindLinearLayout();
					} else {
						ibtn_header_right
								.setText("编辑");
						adapter.setList(list, zenglist, false);
						lv_goods.setAdapter(adapter);
						lv_goods.bindLinearLayout();
					}

				} else {
					// Empty cart: clears cartNum and hides the count badges on Main and on any
					// open goods screen that has one.
					lv_goods.setVisibility(View.GONE);
					ll_tuijian.setVisibility(View.GONE);
					IApp.getInstance().cartNum= 0;
					if (Main.getInstance().iv_cart_num!=null) {
						Main.getInstance().iv_cart_num.setText("0");
						Main.getInstance().iv_cart_num.setVisibility(View.GONE);
					}
					if (Main.getInstance().goodInfoActivity!=null&&Main.getInstance().goodInfoActivity.tv_cart_nums!=null) {
						Main.getInstance().goodInfoActivity.tv_cart_nums.setVisibility(View.GONE);
					}
					if (Main.getInstance().goodsCommentActivity!=null&&((GoodsCommentActivity)Main.getInstance().goodsCommentActivity).tv_cart_nums!=null) {
						((GoodsCommentActivity)Main.getInstance().goodsCommentActivity).tv_cart_nums.setVisibility(View.GONE);
					}
					if (Main.getInstance().goodsDetailActivity!=null&&((GoodsDetailActivity)Main.getInstance().goodsDetailActivity).tv_cart_nums!=null) {
						((GoodsDetailActivity)Main.getInstance().goodsDetailActivity).tv_cart_nums.setVisibility(View.GONE);
					}
					if (Main.getInstance().shopQAActivity!=null&&((ShopQAActivity)Main.getInstance().shopQAActivity).tv_cart_nums!=null) {
						((ShopQAActivity)Main.getInstance().shopQAActivity).tv_cart_nums.setVisibility(View.GONE);
					}
					ll_cart_del.setVisibility(View.GONE);
					ll_cart_total.setVisibility(View.GONE);
					ibtn_header_right.setVisibility(View.GONE);
					// With no token the login prompt panel is shown, otherwise the plain empty
					// panel; either is sized to the screen height minus 49 + 81 = 130 dp converted
					// to pixels.
					if (IApp.getInstance().getToken() == null) {
						ViewGroup.LayoutParams lp = ll_cart_unlogin_empty
								.getLayoutParams();
						lp.height = Utils.getScreenHeight(getActivity())
								- PxUtil
										.convertDIP2PX(getActivity(), 49 + 81);
						ll_cart_unlogin_empty.setLayoutParams(lp);
						ll_cart_unlogin_empty.setVisibility(View.VISIBLE);
						ll_cart_login_empty.setVisibility(View.GONE);
					} else {
						ViewGroup.LayoutParams lp = ll_cart_login_empty.getLayoutParams();
						lp.height = Utils.getScreenHeight(getActivity())
								- PxUtil
										.convertDIP2PX(getActivity(), 49 + 81);
						ll_cart_login_empty.setLayoutParams(lp);
						ll_cart_unlogin_empty.setVisibility(View.GONE);
						ll_cart_login_empty.setVisibility(View.VISIBLE);
					}

				}
			}

			// A pull-to-refresh ends its header animation here, on success only.
			if (isrefresh) {
				isrefresh = false;
				onLoad();
			}

			// Sends at most one recommendation request per resume, and only when isBFDOpen is set;
			// the results fill hsv_viewgroup.
			if (isfirstcome && IApp.getInstance().isBFDOpen) {
				isfirstcome = false;
				Map<String, String> args = new HashMap<String, String>();
				args.put("uid", IApp.getInstance().getUserid("md5"));
				args.put("num", "10");
				BfdAgent.recommend(getActivity(),
						"REPLACE_WITH_RECOMMEND_ID", args,
						new BfdAgent.Runnable() {
							private List<Bfd_res> recommendList;

							@Override
							public void run(String recKey, JSONArray res) {
								Log.v("ControlActivity", "recommendations ->: \n"
										+ res);
								recommendList = JSONUtil.getList(res.toString(),
										Bfd_res.class);
								// An empty result leaves the previous recommendation views in
								// place.
								if (recommendList.size() == 0) {
									return;
								}

								RecommendAdapter tuiadapter = new RecommendAdapter(
										recommendList, getActivity());
								// Old views are removed first so that repeated results do not pile
								// up.
								hsv_viewgroup.removeAllViews();
								for (int i = 0; i < recommendList.size(); i++) {
									// i is copied into j so that each click handler reads its own
									// entry of recommendList.
									final int j=i;
									View itemView = tuiadapter
											.getView(j, null, hsv_viewgroup);
									if (itemView != null) {
										hsv_viewgroup.addView(itemView);
										itemView.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// A tap reports the item to the recommendation
												// agent, then opens GoodsInfoActivity with its iid
												// as productCode and isFlashProduct set to 1.
												Map<String, String> args = new HashMap<String, String>();
												args.put("uid", IApp.getInstance().getUserid("md5"));
												BfdAgent.onFeedback(getActivity(), "REPLACE_WITH_RECOMMEND_ID",recommendList.get(j).getIid(), args);
												Bundle bundle = new Bundle();
												bundle.putString("productCode", recommendList.get(j).getIid());
												IApp.getInstance().isFlashProduct = 1;
												Intent intent_info = new Intent(getActivity(),GoodsInfoActivity.class);
												intent_info.putExtras(bundle);
												startActivity(intent_info);
											}
										});
									}
								}

							}
						});
			}else{
				// The strip is hidden only when recommendations are off; when they are on but were
				// already fetched during this resume, it keeps its views.
				if (!IApp.getInstance().isBFDOpen) {
					ll_tuijian.setVisibility(View.GONE);
				}
			}
		}
		if (tag == UrlType.ShoppingCart_deleteSku) {
			// For these tags, a headerInfo code of 0 means success, and any other code shows its
			// message.
			if (headerInfo.getCode() == 0) {
				IToast.makeText("删除成功");
				getCart();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.ShoppingCart_updateSku) {
			if (headerInfo.getCode() == 0) {
				IToast.makeText("修改成功");
				getCart();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		// Batch delete: each success removes the head of deList and sends the next item, and the
		// last success shows a toast and reloads. A server error stops the chain and reloads,
		// leaving the remaining items in deList.
		if (tag == UrlType.ShoppingCart_deleteSkuAll) {
			if (headerInfo.getCode() == 0) {
				deList.remove(0);
				if (deList.size() == 0) {
					IToast.makeText("删除成功");
					getCart();
				} else {
					delSkuAll();
				}
			} else {
				IToast.makeText(headerInfo.getMessage());
				getCart();
			}
		}
		if (tag == UrlType.ShoppingCart_vailCart) {
			// A passed validation hands the whole cartCacheObject to JieSuanActivity; a failed one
			// reloads the cart and shows the server message.
			if (headerInfo.getCode() == 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("cart", cartCacheObject);
				Intent intent = new Intent(getActivity(), JieSuanActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				getCart();
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	private List<CartCacheBaseObject> zenglist;

	/**
	 * Moves every item whose activity is 6, 7 or 8 from list into a fresh zenglist; list is
	 * changed in place, and zenglist reflects only the latest response.
	 */
	private void getZengData() {
		zenglist = new ArrayList<CartCacheBaseObject>();
		for (CartCacheBaseObject object : list) {
			if (object.getActivity() == 6 || object.getActivity() == 7
					|| object.getActivity() == 8) {
				zenglist.add(object);
			}
		}
		list.removeAll(zenglist);
	}

	/**
	 * Shows the price fields from cartCacheObject and sums num over list into totalCount, which
	 * feeds IApp.cartNum, every existing badge, the pay button label and cartCacheObject's total.
	 */
	private void setData() {
		tv_cart_totalmoney.setText("￥" + cartCacheObject.getPayPricesNoFree());
		tv_cart_jianmoney.setText("￥" + cartCacheObject.getJianPrices());
		totalCount = 0;
		for (CartCacheBaseObject object : list) {
			totalCount += object.getNum();
		}
		IApp.getInstance().cartNum = totalCount;
		if (Main.getInstance().iv_cart_num!=null) {
			Main.getInstance().iv_cart_num.setVisibility(View.VISIBLE);
			Main.getInstance().iv_cart_num.setText(totalCount + "");
		}
		if (Main.getInstance().goodInfoActivity!=null&&Main.getInstance().goodInfoActivity.tv_cart_nums!=null) {
			Main.getInstance().goodInfoActivity.tv_cart_nums.setVisibility(View.VISIBLE);
			Main.getInstance().goodInfoActivity.tv_cart_nums.setText(totalCount+"");
		}
		if (Main.getInstance().goodsCommentActivity!=null&&((GoodsCommentActivity)Main.getInstance().goodsCommentActivity).tv_cart_nums!=null) {
			((GoodsCommentActivity)Main.getInstance().goodsCommentActivity).tv_cart_nums.setVisibility(View.VISIBLE);
			((GoodsCommentActivity)Main.getInstance().goodsCommentActivity).tv_cart_nums.setText(totalCount+"");
		}
		if (Main.getInstance().goodsDetailActivity!=null&&((GoodsDetailActivity)Main.getInstance().goodsDetailActivity).tv_cart_nums!=null) {
			((GoodsDetailActivity)Main.getInstance().goodsDetailActivity).tv_cart_nums.setVisibility(View.VISIBLE);
			((GoodsDetailActivity)Main.getInstance().goodsDetailActivity).tv_cart_nums.setText(totalCount+"");
		}
		if (Main.getInstance().shopQAActivity!=null&&((ShopQAActivity)Main.getInstance().shopQAActivity).tv_cart_nums!=null) {
			((ShopQAActivity)Main.getInstance().shopQAActivity).tv_cart_nums.setVisibility(View.VISIBLE);
			((ShopQAActivity)Main.getInstance().shopQAActivity).tv_cart_nums.setText(totalCount+"");
		}
		iv_cart_topay.setText("去结算 (" + totalCount + ")");
		cartCacheObject.setTotalNum(totalCount);
	}

	/**
	 * Rebinds the list in normal mode, then sends the chosen num to the server; the success
	 * handler reloads the cart, which refreshes the totals.
	 */
	private void changeSku(CartCacheBaseObject object, int type, int value) {
		int num = object.getNum();
		if (type == 1) {
			num = object.getNum();
		}
		if (type == 2) {
			num = object.getNum();
		}
		if (type == 4) {
			num = value;
		}
		adapter = new CartAdapter(getActivity(), list, zenglist, ChangeSKUBack,
				false);
		lv_goods.setAdapter(adapter);
		lv_goods.bindLinearLayout();
		RequestParams params = HttpManager.ShoppingCart_updateSku(
				object.getSkuId(), num, object.getActivity());
		requestServer("https://api.shop.example/ShoppingCart.updateSku", UrlType.ShoppingCart_updateSku,
				params);

	}

	/**
	 * Deletes one item, identified by skuId, couponId and activity; on success it shows a toast
	 * and reloads.
	 */
	private void delSku(CartCacheBaseObject object) {
		RequestParams params = HttpManager.ShoppingCart_deleteSku(
				object.getSkuId(), object.getCouponId(), object.getActivity());
		requestServer("https://api.shop.example/ShoppingCart.deleteSku", UrlType.ShoppingCart_deleteSku,
				params);
	}

	/** 删除待删列表中的第一个商品，成功后继续删除下一个 */
	private void delSkuAll() {
		// An empty deList sends nothing, which ends the chain. The request uses the deleteSku call
		// but carries the ShoppingCart_deleteSkuAll tag, so requestOnSuccess moves on to the next
		// item.
		if (deList.size() != 0) {
			CartCacheBaseObject object = deList.get(0);
			RequestParams params = HttpManager.ShoppingCart_deleteSku(
					object.getSkuId(), object.getCouponId(),
					object.getActivity());
			requestServer("https://api.shop.example/ShoppingCart.deleteSku",
					UrlType.ShoppingCart_deleteSkuAll, params);
		}
	}

	/** 校验购物车，通过后进入结算 */
	private void toJieSuan() {
		// Uses the user id from IApp; the answer arrives in requestOnSuccess under
		// ShoppingCart_vailCart.
		RequestParams params = HttpManager.ShoppingCart_vailCart(IApp
				.getInstance().getUserid());
		requestServer("https://api.shop.example/ShoppingCart.vailCart", UrlType.ShoppingCart_vailCart,
				params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 switches to the logged-in empty panel once a token exists; code 2 resumes
		// checkout by validating the cart.
		if (requestCode == 1) {
			String token = IApp.getInstance().getToken();
			if (token != null) {
				ll_cart_unlogin_empty.setVisibility(View.GONE);
				ll_cart_login_empty.setVisibility(View.VISIBLE);
			}
		}
		if (requestCode == 2) {
			String token = IApp.getInstance().getToken();
			if (token != null) {
				toJieSuan();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setHeader() {
		txt_title.setText("购物车");
		ibtn_header_right.setText("编辑");
		ibtn_header_right.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cart_topay:
			// Paying needs a loaded cart and no quantity update in flight, and while an update is
			// pending the tap does nothing. Every item in list must have isValid equal to 1.
			if (cartCacheObject == null) {
				IToast.makeText("无数据！");
			}else if(pendingSkuUpdates==0){
				boolean isgo = true;
				for(CartCacheBaseObject obj:list){
					if(obj.getIsValid()!=1){
						isgo = false;
						break;
					}
				}
				if(isgo){
					// 未登录先去登录；登录超过一个月需重新登录
						if (IApp.getInstance().getToken() == null) {
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
						} 
					else {
						// The value stored under the token is read as a millisecond timestamp. The
						// limit is 24 × 3,600,000 × 30 = 2,592,000,000 ms, so a login 31 days old
						// clears the token and stops, while one 29 days old proceeds; a missing
						// timestamp also proceeds.
						String time = IApp.getInstance().getStrValue(IApp.getInstance().getToken());
						if (time != null) {
							long ltime = Long.parseLong(time);
							long currtime = System.currentTimeMillis();
							long subtime = currtime - ltime;
							long monthtime = (60 * 60 * 1000);
							LogUtil.i("time===" + time + ";currtime===" + currtime+ ";subtime==" + subtime+ ";monthtime==" + 24*monthtime*30);

							if (subtime - 24*monthtime*30 >= 0) {
								IApp.getInstance().clearToken();
								IToast.makeText("您已超过一月没有重新登录");
							}else{
								toJieSuan();
							}
						}else {
							toJieSuan();
						}
					}
				}else{
					IToast.makeText("购物车中某些商品缺货或其他原因无法结算");
				}
				
			}
			break;
		case R.id.iv_cart_todel:
			// A delete tap asks for confirmation only when deList has entries.
			if (deList != null) {
				if(deList.size()==0){
					IToast.makeText("您没有选中删除的商品！");
				}else{
					showDialog();
				}
			}
			break;
		case R.id.iv_cart_guangguang:
			Main.getInstance().goToHomeFragment();
			break;
		case R.id.tv_cart_login:
			IApp.getInstance().setShowBindSkip(true);
			ActivityControler.startLoginActivity(getActivity());
			break;
		case R.id.iv_cart_guangguang1:
			Main.getInstance().goToHomeFragment();
			break;
		case R.id.iv_cartpackage_close:// 关闭套餐
			popu.dismiss();
			break;
		case R.id.ibtn_header_right:
			// The button's label holds the mode. 编辑 enters edit mode: it clears deList, unchecks
			// every item and shows the delete bar. 完成 returns to the totals bar. Both rebind only
			// after a load has set list and zenglist.
			if ("编辑".equals(ibtn_header_right.getText().toString())) {
				deList.clear();
				checkall.setBackgroundResource(R.drawable.gouwuche_icon_1);
				ibtn_header_right.setText("完成");
				if(list!=null&&zenglist!=null){
					for(CartCacheBaseObject obj:list){
						obj.setChecked(false);
					}
					adapter = new CartAdapter(getActivity(), list, zenglist,
							ChangeSKUBack, true);
					lv_goods.setAdapter(adapter);
					lv_goods.bindLinearLayout();
				}
				ll_cart_total.setVisibility(View.INVISIBLE);
				ll_cart_del.setVisibility(View.VISIBLE);
			} else if ("完成".equals(ibtn_header_right.getText().toString())) {
				ll_cart_del.setVisibility(View.INVISIBLE);
				ll_cart_total.setVisibility(View.VISIBLE);
				ibtn_header_right.setText("编辑");
				if(list!=null&&zenglist!=null){
					adapter = new CartAdapter(getActivity(), list, zenglist,
							ChangeSKUBack, false);
					lv_goods.setAdapter(adapter);
					lv_goods.bindLinearLayout();
				}
			}
			break;
		}
	}

	/**
	 * Lists the item's package entries in a popup below head_layout; its close button routes to
	 * onClick, which dismisses popu.
	 */
	private void showPop(CartCacheBaseObject object) {
		View popuView = View.inflate(getActivity(),
				R.layout.cart_package_list, null);
		ListView listView = (ListView) popuView
				.findViewById(R.id.lv_cartpackage);
		ImageView iv_cartpackage_close = (ImageView) popuView
				.findViewById(R.id.iv_cartpackage_close);
		iv_cartpackage_close.setOnClickListener(this);

		CartPackageAdapter packageAdapter = new CartPackageAdapter(
				getActivity(), object.getCartCacheBasePackagelist());

		listView.setAdapter(packageAdapter);

		popu = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ColorDrawable dw = new ColorDrawable();
		popu.setBackgroundDrawable(dw);
		popu.setFocusable(true);
		popu.showAsDropDown(head_layout);
	}

	/**
	 * Opens GoodsInfoActivity for the tapped item unless its typeId is 5. Activity 2 passes ID and
	 * Activity, 17 passes those plus productCode, and others pass only productCode; isFlashProduct
	 * becomes 1 for activity 1, 2 for 17 and 3 for 2, and is left unchanged otherwise.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.i("position===" + position);
		CartCacheBaseObject object = list.get(position);
		if (object.getTypeId() != 5) {
			Bundle bundle = new Bundle();
			if (object.getActivity() == 2) {
				bundle.putString("ID", object.getActivityId() + "");
				bundle.putString("Activity", object.getActivity() + "");
			} else if (object.getActivity() == 17) {
				bundle.putString("ID", object.getActivityId() + "");
				bundle.putString("Activity", object.getActivity() + "");
				bundle.putString("productCode", object.getSkuId());
			} else {
				bundle.putString("productCode", object.getSkuId());
			}
			bundle.putString("name", object.getName());
			if (object.getActivity() == 1) {
				IApp.getInstance().isFlashProduct = 1;
			} else if (object.getActivity() == 17) {
				IApp.getInstance().isFlashProduct = 2;
			} else if (object.getActivity() == 2) {
				IApp.getInstance().isFlashProduct = 3;
			}
			Intent intent = new Intent(getActivity(),
					GoodsInfoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Confirming starts the chained batch delete; the count shown is deList's size at the moment
	 * the dialog opens.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("删除商品");
		builder.setMessage("您确定要删除这 " + deList.size() + " 件商品？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						delSkuAll();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.show();
	}


	@Override
	public void onResume() {
		// Re-arms the one-time recommendation fetch and shows a reload dialog that was postponed
		// while the fragment was hidden.
		isfirstcome = true;
		if (pendingProgressDialog) {
			pendingProgressDialog = false;
			showProgressDialog_Frag("");
		}
		System.out.println("CartFragment");
		MobclickAgent.onPageStart("购物车"); // 手动统计页面("购物车"为页面名称)
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in processLogic.
		getActivity().unregisterReceiver(mBroadcastReceiverCart);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("购物车"); // 手动统计页面("购物车"为页面名称)
		// Clears progressShownCount so that a batch delete's dialog state does not carry past a
		// pause.
		progressShownCount = 0;
		super.onPause();
	}

	/**
	 * True from a pull-to-refresh until the next successful reload, which then calls onLoad.
	 */
	private boolean isrefresh= false;
	boolean isfirst = true;

	@Override
	public void onRefresh() {
		isrefresh = true;
		getCart();
	}

	/**
	 * Left empty; findViews ends with pull-to-load switched off.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Stops both the header and footer animations and stamps the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getNowTime());
	}
}
