/*
 * Lists purchased products that can be reviewed or shown off, reloaded on every onResume so
 * buttons reflect work done on the screens opened from here. The adapter's callback passes the
 * product and the id of the tapped view; the product and its order id go in a Bundle to the review
 * or the show-off screen.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.MyGoodsSDPLAdapter;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 商品评价/晒单：列出已购买的商品，每个商品可去评价、去晒单(做过的按钮变灰)
 */
public class MyGoodsSdOrPjActivity extends BaseActivity {
	private ListView lv_mygoodssdorpj;
	private View lv_empty;
	private MyGoodsSDPLAdapter adapter;
	private List<Product> list;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("商品评价/晒单");
		return R.layout.mygoodssdorpj;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品评价/晒单");
	}

	@Override
	protected void initView() {
		lv_mygoodssdorpj = (ListView) findViewById(R.id.lv_mygoodssdorpj);
		lv_empty = findViewById(R.id.lv_empty);
		lv_mygoodssdorpj.setEmptyView(lv_empty);
	}

	@Override
	protected void setListeners() {
	}

	/**
	 * 列表在onResume中加载，评价、晒单回来后按钮状态随之更新
	 */
	@Override
	protected void processLogic() {
	}

	private void getProductList() {
		// The list is requested with the login token held in IApp.
		RequestParams params = HttpManager.getProductListToTalk(IApp.getInstance().getToken());
		requestServer(UrlType.getProductListToTalk, params);
	}

	ClickCallBack back = new ClickCallBack() {
		@Override
		public void PostExecute(Object... params) {
			Product product = (Product) params[0];
			// params[1] is the id of the tapped view, matched against the item layout's ids.
			int id = (Integer) params[1];
			Bundle bundle = new Bundle();
			// Sent as a Serializable, so the receiving screen gets a copy of the product, not this
			// object.
			bundle.putSerializable("product", product);
			bundle.putString("orderid", product.getOrderID());
			// Any other view id opens nothing.
			switch (id) {
			case R.id.iv_goodssdorpj_item_pinglun:// 评价
				ActivityControler.startGoodsPingJiaActivity(MyGoodsSdOrPjActivity.this, bundle);
				break;
			case R.id.iv_goodssdorpj_item_shaidan:// 晒单
				ActivityControler.startGoodsShaiDanActivity(MyGoodsSdOrPjActivity.this, bundle);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		if (tag == UrlType.getProductListToTalk) {
			// A non-zero code shows the server's message and keeps the current list.
			if (headerInfo.getCode() != 0) {
				IToast.makeText(headerInfo.getMessage());
				return;
			}
			list = JSONUtil.getList(response, "ProductList", Product.class);
			// A missing "ProductList" leaves the shown list unchanged.
			if (list == null)
				return;
			if (adapter == null) {
				adapter = new MyGoodsSDPLAdapter(this, list, back);
				lv_mygoodssdorpj.setAdapter(adapter);
			} else {
				// Later loads reuse the adapter and only swap its data.
				adapter.setList(list);
			}
		}
	}

	@Override
	public void onResume() {
		// Requested before super.onResume, on the first show and on each return.
		getProductList();
		MobclickAgent.onPageStart("商品评价/晒单");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品评价/晒单");
		MobclickAgent.onPause(this);
	}
}
