/*
 * Lists products either by keyword or by a category id, with a sort popup, a filter panel and
 * paged pull-to-refresh loading. The search inputs come from the launch bundle in initView. The
 * sort order and selected filters are kept in fields that getProductList reads on every request,
 * and research or onRefresh start again from page 0 with an empty list. requestOnSuccess routes
 * replies by UrlType: product pages are appended to the shared list, filter replies rebuild the
 * group lists, and cart replies only toast and broadcast. An empty result triggers a
 * recommendation request shown in a second list.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.FiltrateAdapter;
import com.norbelia.mall.adapter.GroupCategoryAdapter;
import com.norbelia.mall.adapter.RecommendSearchAdapter;
import com.norbelia.mall.adapter.SearchResultAdapter;
import com.norbelia.mall.bean.Bfd_res;
import com.norbelia.mall.bean.FiltrateInfo;
import com.norbelia.mall.bean.HotKeyInfo;
import com.norbelia.mall.bean.ProductTypeInfo;
import com.norbelia.mall.bean.SearchProductInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果页：按关键字（keyInfo）或按分类（classify + isfromclassify，或 productTypeInfoID）搜索商品，
 * 排序、筛选、分页、加入购物车，无结果时显示推荐商品。
 */
public class SearchResultActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView lv_searchresult;
	private View lv_empty;
	private ListView lv_searchresult_tui;
	private TextView tv_searchresult_sort;
	private TextView tv_searchresult_filtrate;
	private ListView lv_searchresult_sort;
	private LinearLayout ll_searchresult_filtrate;
	private ListView lv_filtrate_group;
	private ListView lv_filtrate_item;
	private Button btn_filtrate_reset;
	private Button btn_filtrate_ok;

	private SearchResultAdapter adapter;
	private GroupCategoryAdapter sortAdapter;
	private FiltrateAdapter filtrateAdapter;

	private HotKeyInfo keyInfo;
	private ProductTypeInfo classify;
	private boolean isfromclassify;
	/** 三级分类 ID，按分类搜索时大于 0 */
	private int threeType;

	/**
	 * Page number starting at 0.
	 */
	private int pageindex = 0;
	/**
	 * Page count from the last product reply; pages run from 0 to pagetotal - 1.
	 */
	private int pagetotal;
	private List<SearchProductInfo.SearchProduct> list = new ArrayList<SearchProductInfo.SearchProduct>();

	/** 排序：0 默认，1 销量，4 价格从高到低，3 价格从低到高，5 评论 */
	private static final String[] SORT_NAMES = { "销量从高到低", "价格从高到低", "价格从低到高", "评论从多到少" };
	/**
	 * Indexed by sort list position: 0 is the default order, and position p from 1 to 4 pairs
	 * SORT_ORDERS[p] with SORT_NAMES[p - 1], so this array holds one more entry than SORT_NAMES.
	 */
	private static final int[] SORT_ORDERS = { 0, 1, 4, 3, 5 };
	/**
	 * Current sort code sent with every product request; only the sort popup changes it.
	 */
	private int order = 0;

	/** 筛选 */
	private FiltrateInfo filtrateInfo;
	/**
	 * Parallel to groupItems: index i holds the type of the filter group whose options are
	 * groupItems.get(i).
	 */
	private List<FiltrateInfo.FiltrateType> groupTypes = new ArrayList<FiltrateInfo.FiltrateType>();
	private List<List<FiltrateInfo.Filtrate>> groupItems = new ArrayList<List<FiltrateInfo.Filtrate>>();
	/**
	 * Index of the group whose options lv_filtrate_item shows.
	 */
	private int currGroup = 0;
	/** 已选的筛选项，每组最多一项 */
	private List<FiltrateInfo.Filtrate> selectfiltrates = new ArrayList<FiltrateInfo.Filtrate>();

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("搜索结果");
		return R.layout.searchresult;
	}

	@Override
	protected void setHeader() {
		// initView puts the keyword or the category here when there is one
		if (txt_title.getText().length() == 0) {
			txt_title.setText("搜索结果");
		}
	}

	@Override
	protected void initView() {
		lv_searchresult = (XListView) findViewById(R.id.lv_searchresult);
		lv_empty = findViewById(R.id.lv_empty);
		lv_searchresult_tui = (ListView) findViewById(R.id.lv_searchresult_tui);
		tv_searchresult_sort = (TextView) findViewById(R.id.tv_searchresult_sort);
		tv_searchresult_filtrate = (TextView) findViewById(R.id.tv_searchresult_filtrate);
		lv_searchresult_sort = (ListView) findViewById(R.id.lv_searchresult_sort);
		ll_searchresult_filtrate = (LinearLayout) findViewById(R.id.ll_searchresult_filtrate);
		lv_filtrate_group = (ListView) findViewById(R.id.lv_filtrate_group);
		lv_filtrate_item = (ListView) findViewById(R.id.lv_filtrate_item);
		btn_filtrate_reset = (Button) findViewById(R.id.btn_filtrate_reset);
		btn_filtrate_ok = (Button) findViewById(R.id.btn_filtrate_ok);
		lv_searchresult.setPullLoadEnable(true);
		lv_searchresult.setPullRefreshEnable(true);

		// The first matching branch wins: a classify entry applies only when isfromclassify is
		// true, otherwise a productTypeInfoID string is parsed, and a keyword sets the title only
		// when neither of those applies.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			keyInfo = (HotKeyInfo) bundle.getSerializable("keyInfo");
			classify = (ProductTypeInfo) bundle.getSerializable("classify");
			isfromclassify = bundle.getBoolean("isfromclassify");
			String productTypeInfoID = bundle.getString("productTypeInfoID");
			if (isfromclassify && classify != null) {
				threeType = classify.getTypeID();
				txt_title.setText(classify.getTypeName());
			} else if (productTypeInfoID != null) {
				try {
					// A non-numeric id leaves threeType at 0, so isByType is false.
					threeType = Integer.parseInt(productTypeInfoID);
				} catch (NumberFormatException e) {
					threeType = 0;
				}
			} else if (keyInfo != null) {
				txt_title.setText(keyInfo.getHotKey());
			}
		}
	}

	@Override
	protected void setListeners() {
		lv_searchresult.setXListViewListener(this);
		lv_searchresult.setOnItemClickListener(this);
		tv_searchresult_sort.setOnClickListener(this);
		tv_searchresult_filtrate.setOnClickListener(this);
		btn_filtrate_reset.setOnClickListener(this);
		btn_filtrate_ok.setOnClickListener(this);
		lv_filtrate_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a group only changes which options are listed; the selection is kept.
				currGroup = position;
				showFiltrateItems();
			}
		});
		lv_filtrate_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The option is taken from the current group's list at the tapped position.
				selectFiltrate(groupItems.get(currGroup).get(position));
			}
		});
		lv_searchresult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while a finger drags the list and resumes once it comes to
				// rest; a fling changes neither.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 滑动时暂停加载图片
					IApp.getInstance().getImageLoader().pause();
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止时恢复加载图片
					IApp.getInstance().getImageLoader().resume();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	@Override
	protected void processLogic() {
		// The list is emptied and the empty view detached before the request so the no-result view
		// does not show during loading; it is re-attached only when a reply leaves the list empty.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		lv_searchresult.setEmptyView(null);
		lv_empty.setVisibility(View.GONE);
		getProductList();
	}

	private boolean isByType() {
		// A keyword always takes precedence over a category id; with no keyword and threeType 0,
		// neither getProductList nor getFiltrate sends a request.
		return keyInfo == null && threeType > 0;
	}

	/** 当前筛选组里选中项的 id，没选为 0 */
	private int getSelectId(FiltrateInfo.FiltrateType type) {
		// Returns the id of the first selection whose type tag matches; selectFiltrate keeps at
		// most one per type.
		for (FiltrateInfo.Filtrate filtrate : selectfiltrates) {
			if (filtrate.getFiltrateType() == type) {
				return filtrate.getId();
			}
		}
		return 0;
	}

	private void getProductList() {
		int efficacy = getSelectId(FiltrateInfo.FiltrateType.GX);
		int brand = getSelectId(FiltrateInfo.FiltrateType.Brand);
		int type = getSelectId(FiltrateInfo.FiltrateType.Type);
		int price = getSelectId(FiltrateInfo.FiltrateType.Price);
		int spec = getSelectId(FiltrateInfo.FiltrateType.GG);
		int crow = getSelectId(FiltrateInfo.FiltrateType.SYRQ);
		int skintype = getSelectId(FiltrateInfo.FiltrateType.FZ);
		if (isByType()) {
			// 按分类：筛选出的类型代替三级分类
			RequestParams params = HttpManager.getProductListByType(0, type > 0 ? type : threeType,
					efficacy, brand, price, spec, crow, 0, 0, order, skintype, pageindex);
			requestServer(UrlType.getProductListByType, params);
		} else if (keyInfo != null) {
			// The keyword request sends the type filter as its own argument instead of replacing a
			// category.
			RequestParams params = HttpManager.getProductListByKeyWord(keyInfo.getHotKey(), pageindex,
					efficacy, 0, brand, type, price, spec, crow, 0, 0, order, skintype);
			requestServer(UrlType.getProductListByKeyWord, params);
		}
	}

	private void getFiltrate() {
		if (isByType()) {
			// Options are requested for the category id or the keyword, with the same precedence
			// as getProductList; requestOnSuccess handles either reply type the same way.
			RequestParams params = HttpManager.getTypeSelect(threeType);
			requestServer(UrlType.getTypeSelect, params);
		} else if (keyInfo != null) {
			RequestParams params = HttpManager.getProductListByKeyWordSelect(keyInfo.getHotKey());
			requestServer(UrlType.getProductListByKeyWordSelect, params);
		}
	}

	ClickCallBack addCartBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... obj) {
			// obj[0] is the row's product; the add uses its VIP price.
			SearchProductInfo.SearchProduct product = (SearchProductInfo.SearchProduct) obj[0];
			addCart(product.getProduct_Code(), product.getProduct_VipPrice());
		}
	};

	/** 推荐商品的加入购物车：iid、价格 */
	ClickCallBack tuiAddCartBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... obj) {
			// obj[0] must be the item code String and obj[1] a Double, which is unboxed into the
			// double parameter.
			addCart((String) obj[0], (Double) obj[1]);
		}
	};

	private void addCart(String productCode, double price) {
		// When Util.isfast(1000) reports true, the add is refused with a toast, and neither the
		// tracking call nor the cart request happens.
		if (Util.isfast(1000)) {
			IToast.makeText("加入购物车太快了，休息一下吧！");
			return;
		}
		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// The add is reported to the tracking agent with quantity 1 before the cart request is
		// sent.
		BfdAgent.onAddCart(SearchResultActivity.this, productCode, price, 1, params_bfd);
		RequestParams params = HttpManager.ShoppingCartOther_addSku(productCode, 1, 1, 0);
		requestServer(HttpManager.ShoppingCartOther_addSku, UrlType.ShoppingCartOther_addsku, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// Every request, including pull refresh and load-more, shows the dialog; requestOnFinish
		// closes it.
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		// The refresh and load-more indicators are stopped and their flags cleared so the next
		// pull can start; pageindex is left as it was.
		closeProgressDialog();
		if (isRefresh) {
			lv_searchresult.stopRefresh();
			isRefresh = false;
		}
		if (isLoadMore) {
			lv_searchresult.stopLoadMore();
			isLoadMore = false;
		}
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		// On success refresh.cart is broadcast so other screens can reload the cart; otherwise the
		// server message is shown.
		if (tag == UrlType.ShoppingCartOther_addsku) {
			if (headerInfo.getCode() == 0) {
				Intent intent = new Intent("refresh.cart");
				SearchResultActivity.this.sendBroadcast(intent);
				IToast.makeText("已加入购物车");
				MobclickAgent.onEvent(getApplicationContext(), "joinCart");
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if (tag == UrlType.getProductListByKeyWord || tag == UrlType.getProductListByType) {
			SearchProductInfo searchProductInfo = JSONUtil.getObject(response,
					SearchProductInfo.class);
			if (searchProductInfo != null) {
				if (searchProductInfo.getProductList() != null) {
					// Each page is appended; research and onRefresh clear the list before page 0.
					list.addAll(searchProductInfo.getProductList());
				}
				pagetotal = searchProductInfo.getPageCount();
			}
			if (adapter == null) {
				adapter = new SearchResultAdapter(this, list, addCartBack);
				lv_searchresult.setAdapter(adapter);
			} else {
				adapter.setList(list);
			}
			lv_searchresult.setRefreshTime(DateUtil.getNowTime());
			// With no rows at all the empty view is attached and recommendations are requested.
			if (list.size() == 0) {
				lv_searchresult.setEmptyView(lv_empty);
				getRecommend();
			}
			if (isRefresh) {
				lv_searchresult.stopRefresh();
				isRefresh = false;
			}
			if (isLoadMore) {
				lv_searchresult.stopLoadMore();
				isLoadMore = false;
			}
			// Example: pagetotal 3 means pages 0, 1 and 2, so after page 2 arrives, 2 >= 2 ends
			// loading. A pagetotal of 0 also ends it, since 0 >= -1.
			if (pageindex >= pagetotal - 1) {
				lv_searchresult.setPullLoadOver();
			} else {
				lv_searchresult.setPullLoadEnable(true);
			}
		}
		if (tag == UrlType.getTypeSelect || tag == UrlType.getProductListByKeyWordSelect) {
			// The parsed result is kept in filtrateInfo, so the panel requests options only while
			// it is still null.
			filtrateInfo = JSONUtil.getObject(response, FiltrateInfo.class);
			setFiltrateGroups();
		}
	}

	/** 无结果时的推荐商品 */
	private void getRecommend() {
		// Nothing is requested when the recommendation flag on IApp is off, which leaves only the
		// empty view.
		if (!IApp.getInstance().isBFDOpen) {
			return;
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put("uid", IApp.getInstance().getUserid("md5"));
		// Requests 10 items for the hashed user id.
		args.put("num", "10");
		BfdAgent.recommend(this, "REPLACE_WITH_RECOMMEND_ID", args, new BfdAgent.Runnable() {

			@Override
			public void run(String recKey, JSONArray res) {
				final List<Bfd_res> tuiList = JSONUtil.getList(res.toString(),
						Bfd_res.class);
				// A null or empty parsed list leaves the recommendation list without an adapter.
				if (tuiList == null || tuiList.size() == 0) {
					return;
				}
				lv_searchresult_tui.setAdapter(new RecommendSearchAdapter(tuiList,
						SearchResultActivity.this, tuiAddCartBack));
				lv_searchresult_tui.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// position is used directly as an index into tuiList, unlike the main list,
					// which subtracts 1.
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Map<String, String> args = new HashMap<String, String>();
						args.put("uid", IApp.getInstance().getUserid("md5"));
						// Click feedback for the item is reported before the product page opens.
						BfdAgent.onFeedback(SearchResultActivity.this, "REPLACE_WITH_RECOMMEND_ID",
								tuiList.get(position).getIid(), args);
						IApp.getInstance().isFlashProduct = 1;
						Bundle bundle = new Bundle();
						bundle.putString("productCode", tuiList.get(position).getIid());
						bundle.putString("name", tuiList.get(position).getName());
						ActivityControler.startGoodsInfoActivity(SearchResultActivity.this, bundle);
					}
				});
			}
		});
	}

	/** 把服务器给的七组筛选条件中非空的几组列出来 */
	private void setFiltrateGroups() {
		// Both lists are rebuilt on every filter reply; choices already in selectfiltrates are not
		// cleared.
		groupTypes.clear();
		groupItems.clear();
		if (filtrateInfo != null) {
			// The screen shows the groups in the order of these calls and skips empty ones, so a
			// group's index depends on which earlier groups were present.
			addGroup(FiltrateInfo.FiltrateType.Type, filtrateInfo.getType());
			addGroup(FiltrateInfo.FiltrateType.Brand, filtrateInfo.getBrand());
			addGroup(FiltrateInfo.FiltrateType.GX, filtrateInfo.getGX());
			addGroup(FiltrateInfo.FiltrateType.Price, filtrateInfo.getPrice());
			addGroup(FiltrateInfo.FiltrateType.FZ, filtrateInfo.getFZ());
			addGroup(FiltrateInfo.FiltrateType.SYRQ, filtrateInfo.getSYRQ());
			addGroup(FiltrateInfo.FiltrateType.GG, filtrateInfo.getGG());
		}
		// With no non-empty group, including a null parse, the panel is hidden again with a toast.
		if (groupTypes.size() == 0) {
			IToast.makeText("暂无筛选条件");
			ll_searchresult_filtrate.setVisibility(View.GONE);
			return;
		}
		List<String> names = new ArrayList<String>();
		for (FiltrateInfo.FiltrateType type : groupTypes) {
			names.add(getGroupName(type));
		}
		lv_filtrate_group.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		// The first group's options are shown after each rebuild.
		currGroup = 0;
		showFiltrateItems();
	}

	private void addGroup(FiltrateInfo.FiltrateType type, List<FiltrateInfo.Filtrate> items) {
		if (items != null && items.size() > 0) {
			for (FiltrateInfo.Filtrate filtrate : items) {
				// Each option is tagged with its group type, which getSelectId and selectFiltrate
				// compare to find the choice made in that group.
				filtrate.setFiltrateType(type);
			}
			groupTypes.add(type);
			groupItems.add(items);
		}
	}

	private String getGroupName(FiltrateInfo.FiltrateType type) {
		switch (type) {
		case GX:
			return "功效";
		case Price:
			return "价格";
		case Type:
			return "类型";
		case FZ:
			return "肤质";
		case SYRQ:
			return "使用人群";
		case Brand:
			return "品牌";
		default:
			// Any type not listed above, including GG, gets this label.
			return "规格";
		}
	}

	private void showFiltrateItems() {
		// Also reached by reset before any filter reply, when groupItems is empty.
		if (currGroup >= groupItems.size()) {
			return;
		}
		List<FiltrateInfo.Filtrate> items = groupItems.get(currGroup);
		for (FiltrateInfo.Filtrate filtrate : items) {
			// The per-item selected flag is cleared for the shown group each time, and the adapter
			// also receives selectfiltrates.
			filtrate.setSelected(false);
		}
		// One adapter is reused for every group, with its list swapped.
		if (filtrateAdapter == null) {
			filtrateAdapter = new FiltrateAdapter(this, items, selectfiltrates);
			lv_filtrate_item.setAdapter(filtrateAdapter);
		} else {
			filtrateAdapter.setList(items, selectfiltrates);
		}
	}

	/** 每组单选：再点一次取消 */
	private void selectFiltrate(FiltrateInfo.Filtrate filtrate) {
		FiltrateInfo.Filtrate old = null;
		// Finds the existing choice of the tapped option's type, if there is one.
		for (FiltrateInfo.Filtrate filt : selectfiltrates) {
			if (filt.getFiltrateType() == filtrate.getFiltrateType()) {
				old = filt;
				break;
			}
		}
		if (old != null) {
			selectfiltrates.remove(old);
		}
		// Example within one type: with id 5 chosen, tapping 5 removes it and leaves nothing
		// chosen, while tapping 7 removes 5 and adds 7. The check compares ids, not object
		// identity.
		if (old == null || old.getId() != filtrate.getId()) {
			selectfiltrates.add(filtrate);
		}
		showFiltrateItems();
	}

	private void research() {
		// Starts over at page 0, and processLogic clears the rows; isRefresh and isLoadMore are
		// not touched.
		pageindex = 0;
		processLogic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_searchresult_sort:
			// The sort popup and the filter panel are never open together: opening one hides the
			// other.
			ll_searchresult_filtrate.setVisibility(View.GONE);
			if (lv_searchresult_sort.getVisibility() == View.VISIBLE) {
				lv_searchresult_sort.setVisibility(View.GONE);
			} else {
				if (sortAdapter == null) {
					// The adapter is built on first open and reused after that.
					sortAdapter = new GroupCategoryAdapter(this, Arrays.asList(SORT_NAMES),
							new ClickCallBack() {

								@Override
								public void PostExecute(Object... params) {
									// Example: position 2 sets order 4 and shows SORT_NAMES[1];
									// position 0 sets order 0 and shows the default label.
									int position = (Integer) params[0];
									order = SORT_ORDERS[position];
									tv_searchresult_sort.setText(position == 0 ? "默认排序"
											: SORT_NAMES[position - 1]);
									lv_searchresult_sort.setVisibility(View.GONE);
									research();
								}
							});
					lv_searchresult_sort.setAdapter(sortAdapter);
				}
				lv_searchresult_sort.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_searchresult_filtrate:
			lv_searchresult_sort.setVisibility(View.GONE);
			if (ll_searchresult_filtrate.getVisibility() == View.VISIBLE) {
				ll_searchresult_filtrate.setVisibility(View.GONE);
			} else {
				ll_searchresult_filtrate.setVisibility(View.VISIBLE);
				// Options are fetched the first time the panel opens, and again on later opens if
				// the last reply could not be parsed.
				if (filtrateInfo == null) {
					getFiltrate();
				}
			}
			break;
		case R.id.btn_filtrate_reset:
			// Reset only clears the choices on screen; the results change after OK.
			selectfiltrates.clear();
			showFiltrateItems();
			break;
		case R.id.btn_filtrate_ok:
			ll_searchresult_filtrate.setVisibility(View.GONE);
			// The label counts the groups that have a choice, for example two choices show a count
			// of 2.
			tv_searchresult_filtrate.setText(selectfiltrates.size() > 0 ? "筛选(" + selectfiltrates.size() + ")" : "筛选");
			research();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView 的头部占第 0 行
		if (position < 1 || position > list.size()) {
			return;
		}
		IApp.getInstance().isFlashProduct = 1;
		SearchProductInfo.SearchProduct product = list.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putString("productCode", product.getProduct_Code());
		bundle.putString("name", product.getProduct_Name());
		ActivityControler.startGoodsInfoActivity(this, bundle);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Load-more stays off until the reply decides from pagetotal whether to turn it back on.
		pageindex = 0;
		list.clear();
		lv_searchresult.setPullLoadEnable(false);
		processLogic();
	}

	@Override
	public void onLoadMore() {
		LogUtil.i("pageindex==" + pageindex + "pagetotal==" + pagetotal);
		// Uses the same last-page test as requestOnSuccess; at the end the loader is stopped and
		// pageindex is not advanced.
		if (pageindex >= (pagetotal - 1)) {
			lv_searchresult.stopLoadMore();
			IToast.makeText("已加载全部");
		} else {
			pageindex = pageindex + 1;
			isLoadMore = true;
			getProductList();
		}
	}

	@Override
	public void onResume() {
		// Page timing starts on resume and ends on pause under the same page name.
		MobclickAgent.onPageStart("搜索结果");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索结果");
		MobclickAgent.onPause(this);
	}
}
