/*
 * Lets the user rate and review one product from an order. processLogic reads the serialized
 * product and the order id from the intent, and the rating bar copies its value into a label as it
 * changes. The submit header button checks that the text is 5 to 200 characters long, then sends a
 * submitTalkToProduct request with the user token. The request callbacks show and close a progress
 * dialog. On a zero response code the activity sets the app-wide order-rated flag, logs a
 * productComment event and finishes.
 */
package com.norbelia.mall.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 订单评论
 */
public class GoodsPingJiaActivity extends BaseActivity {

	private TextView ibtn_header_right;
	public RatingBar rb_goodspingjia_defen;
	public TextView tv_goodspingjia_defen;
	public EditText et_goodspingjia_content;
	public TextView tv_goodspingjia_name;// 商品名称
	public Product product;
	private String orderid;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("商品评价");
		return R.layout.goodspingjia;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品评价");
	}

	@Override
	protected void initView() {
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("提交");

		rb_goodspingjia_defen = (RatingBar) findViewById(R.id.rb_goodspingjia_defen);
		tv_goodspingjia_defen = (TextView) findViewById(R.id.tv_goodspingjia_defen);
		et_goodspingjia_content = (EditText) findViewById(R.id.et_goodspingjia_content);
		et_goodspingjia_content.setOnFocusChangeListener(mOnFocusChangeListener);
		tv_goodspingjia_name = (TextView) findViewById(R.id.tv_goodspingjia_name);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		rb_goodspingjia_defen.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				tv_goodspingjia_defen.setText(rating + "");
			}
		});
		et_goodspingjia_content.addTextChangedListener(textWatcher);

	}

	@Override
	protected void processLogic() {
		// The flag is raised before the extras are read, so order details refresh even when no
		// review is sent.
		IApp.getInstance().setRefreshOrderinfo(true);// 标记用户点击了进入评价，订单详情相应状态要刷新
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Submitting depends on product being present, because submitTalkToProduct reads its
			// product code.
			product = (Product) bundle.getSerializable("product");
			orderid = bundle.getString("orderid");

			if (product != null) {
				tv_goodspingjia_name.setText(product.getProductName());
			}
		}
	}

	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The hint is parked in the view's tag while the field has focus and put back when
			// focus leaves. This only works if focus is gained first, since losing focus reads the
			// tag that gaining focus wrote.
			EditText textView = (EditText) v;
			if (hasFocus) {
				textView.setTag(textView.getHint().toString());
				textView.setHint("");
			} else {
				textView.setHint(textView.getTag().toString());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:// 提交
			// The score is the bar's integer progress, not getRating(), widened to a float, so a
			// progress of 4 is sent as "4.0".
			float score = rb_goodspingjia_defen.getProgress();
			String content = et_goodspingjia_content.getText().toString();

			// Checks run in order: empty, fewer than 5 characters, more than 200. A 4-character
			// text gets the too-short message and turns red, while lengths of exactly 5 or 200 are
			// sent.
			if (StrUtils.isEmpty(content)) {
				IToast.makeText("请先对商品评价");
			} else if (content.length() < 5) {
				IToast.makeText("评论字过低，请继续输入");
				// The red colour stays until afterTextChanged sees at least 5 characters and sets
				// the text back to gray.
				et_goodspingjia_content.setTextColor(Color.RED);
			} else if (content.length() > 200) {
				IToast.makeText("评论字数已经有200字");
			} else {
				submitTalkToProduct(content, score + "");
			}
			break;

		default:
			break;
		}
	}

	/** 商品评论 */
	private void submitTalkToProduct(String talkcontent, String talksorce) {

		RequestParams params = HttpManager.submitTalkToProduct(IApp	.getInstance().getToken(), orderid, product.getProductCode(), talkcontent, talksorce);
		requestServer(HttpManager.UrlType.submitTalkToProduct, params);
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		// headerInfo is supplied by the base class. Code 0 counts as success; any other code shows
		// the server's message and keeps the screen open for another try.
		if (headerInfo.getCode() == 0) {
			IToast.makeText("商品评论成功");
			IApp.getInstance().setOrderPingfen(true);
			MobclickAgent.onEvent(getApplicationContext(), "productComment");
			finish();
		} else {
			IToast.makeText(headerInfo.getMessage());

		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher only sets the text back to gray once it reaches 5 characters; turning it
			// red happens only on submit.
			if (!StrUtils.isEmpty(s.toString())) {
				if (s.toString().length() >= 5) {
					et_goodspingjia_content.setTextColor(Color.GRAY);
				}
			}
		}
	};

	@Override
	public void onResume() {
		// Page timing starts before super.onResume and ends after super.onPause.
		MobclickAgent.onPageStart("商品评价");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品评价");
		MobclickAgent.onPause(this);
	}
}
