/*
 * Lets the user choose an invoice type and an invoice content from two spinners, optionally type a
 * company name, and save them for the cart's user. processLogic reads a CartCacheObject from the
 * launching intent and preselects both spinners and the name from its stored invoice. The two
 * spinner listeners keep the loop and content fields in step with the selections. The confirm
 * click checks the company name and calls saveInvoice, and requestOnSuccess closes the screen or
 * shows the server message. processLogic uses the views and adapters set up in initView, so it
 * needs initView to have run first.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class InvoiceInfoActivity extends BaseActivity implements
		View.OnClickListener {
	public EditText et_invoiceinfo;
	private TextView tv_invoiceinfo_affirm;
	private String content;
	private String name;
	private CartCacheObject cartCacheObject;
	private ImageView shanchu;
	private Spinner spinner_c;
	private Spinner spinner_p;
	private ArrayAdapter typeAdapter;
	private ArrayAdapter contentAdapter;
	/**
	 * Invoice type code that saveInvoice sends: 2 for spinner position 0, 1 for position 1. It
	 * stays 0 until the type listener sets it.
	 */
	private int loop;
	private RelativeLayout rl_et;
	/**
	 * The order of these entries is fixed by the listeners and by the setSelection indexes in
	 * processLogic, so reordering them means changing all three.
	 */
	private static final String[] INVOICE_TYPES={"公司","个人"};
	private static final String[] INVOICE_CONTENTS={"不开发票","商品明细","化妆品","箱包","饰品"};

	@Override
	protected int getContentView() {
		// Counts a view each time the layout is requested.
		AppTrack_2011.countView("发票");
		return R.layout.invoiceinfo;
	}

	@Override
	protected void initView() {
		rl_et = (RelativeLayout) findViewById(R.id.rl_et);
		shanchu = (ImageView) findViewById(R.id.shanchu);
		et_invoiceinfo = (EditText) findViewById(R.id.et_invoiceinfo_companyname);
		spinner_c = (Spinner) findViewById(R.id.Spinner_c);
		spinner_p = (Spinner) findViewById(R.id.Spinner_p);
		tv_invoiceinfo_affirm = (TextView) findViewById(R.id.tv_invoiceinfo_affirm);
		
		initadapter();
		
	}
	
	private void initadapter() {
		// Both adapters use the xialakuang layout for the closed spinner and the platform dropdown
		// item for the open list.
		typeAdapter = new ArrayAdapter<String>(this,R.layout.xialakuang,INVOICE_TYPES);
		contentAdapter = new ArrayAdapter<String>(this,R.layout.xialakuang,INVOICE_CONTENTS);
		//下拉框显示出来之后在列表下显示
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_c.setAdapter(typeAdapter);
		spinner_p.setAdapter(contentAdapter);
		spinner_c.setOnItemSelectedListener(new TypeSelectedListener());
		spinner_p.setOnItemSelectedListener(new ContentSelectedListener());
		spinner_c.setVisibility(View.VISIBLE);
		spinner_p.setVisibility(View.VISIBLE);
	}
	
	class TypeSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				// Position 0 of INVOICE_TYPES is the company entry; it maps to loop 2, the only value for
				// which the company-name box is shown and required on confirm.
				loop = 2;
				rl_et.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				loop = 1;
				rl_et.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
	class ContentSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions must stay in step with the order of INVOICE_CONTENTS, because the chosen string itself
			// is sent as the invoice content. If nothing has fired yet, content stays null.
			if (position == 0) {
				content = "不开发票";
			} else if (position == 1) {
				content = "商品明细";
			} else if (position == 2) {
				content = "化妆品";
			} else if (position == 3) {
				content = "箱包";
			} else if (position == 4) {
				content = "饰品";
			} 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
	private void saveInvoice(String userId,String content,int loop,String name){
		// The UrlType tag passed along here is the one the request callbacks below receive.
		RequestParams params=HttpManager.order_saveReceipt(userId,content,loop,name);
		requestServer("https://api.shop.example/order.saveReceipt",UrlType.order_saveReceipt,params);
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
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		// headerInfo is inherited and is read here rather than parsed from response. Code 0 counts
		// as success and closes the screen through finish2; any other code shows the server
		// message and leaves the form open for another try.
		if(headerInfo.getCode() == 0){
			finish2();
		}else{
			IToast.makeText(headerInfo.getMessage());	
		}
	}
	@Override
	protected void setHeader() {
		txt_title.setText("发票信息");
	}

	@Override
	public void onResume() {
		// The page is marked started before the base onResume runs, and ended only after the base
		// onPause.
		MobclickAgent.onPageStart("发票信息"); 
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发票信息"); 
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shanchu:
			// Clearing the text also hides this clear icon through the TextWatcher, when one was
			// registered.
			et_invoiceinfo.setText("");
			break;
		case R.id.tv_invoiceinfo_affirm:
				name = et_invoiceinfo.getText().toString();
				// A company name is required only for the company type when an invoice is wanted.
				// For example, loop 2 with an empty name and content "商品明细" shows the prompt,
				// while loop 1 sends the request whatever the box holds. A null content passes
				// this check.
				if (loop == 2 && StrUtils.isEmpty(name) && !"不开发票".equals(content)) {
					IToast.makeText("请填写公司名称");
				}else{
					// The user id comes from the cart object that processLogic read from the
					// intent.
					saveInvoice(cartCacheObject.getUserId(),content,loop,name);
				}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListeners() {
		shanchu.setOnClickListener(this);
		tv_invoiceinfo_affirm.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		if(intent!=null){
			cartCacheObject = (CartCacheObject) intent.getSerializableExtra("cartCacheObject");
			if (cartCacheObject != null) {				
				// A stored loop of 0 or less leaves both spinners and content at their defaults.
				if (cartCacheObject.getInvoice().getLoop()>0) {
					if (cartCacheObject.getInvoice().getLoop() == 1) {
						spinner_c.setSelection(1);
					}
					if (cartCacheObject.getInvoice().getLoop() == 2) {
						spinner_c.setSelection(0);
						et_invoiceinfo.setText(cartCacheObject.getInvoice().getName());
					}
					// Each known content string selects its matching index in INVOICE_CONTENTS and also sets
					// content directly, so the value is correct even before the spinner listener
					// fires.
					if ("商品明细".equals(cartCacheObject.getInvoice().getContents())) {
						content = "商品明细";
						spinner_p.setSelection(1);
					}
					if ("化妆品".equals(cartCacheObject.getInvoice().getContents())) {
						content = "化妆品";
						spinner_p.setSelection(2);
					}
					if ("箱包".equals(cartCacheObject.getInvoice().getContents())) {
						content = "箱包";
						spinner_p.setSelection(3);
					}
					if ("饰品".equals(cartCacheObject.getInvoice().getContents())) {
						content = "饰品";
						spinner_p.setSelection(4);
					}
					if ("不开发票".equals(cartCacheObject.getInvoice().getContents())) {
						content = "不开发票";
						spinner_p.setSelection(0);
					}
				}
				// Registered only when a cart object arrived, and only after the prefill, so the
				// prefilled name does not change the clear icon's visibility. Non-empty text shows
				// the icon; empty text hides it.
				et_invoiceinfo.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (!TextUtils.isEmpty(s.toString())) {
							shanchu.setVisibility(View.VISIBLE);
						}else{
							shanchu.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {}
				});
			}
		}
		
	}
}
