/*
 * Collects a product question typed by the user and submits it to the server. processLogic reads
 * the question type from the extras, plus a regular goods object or a group-buy object from which
 * it takes the product code. The header's right button checks the text length and calls
 * sendcontent. Any successful reply then shows a toast and closes the screen.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.GoodsInfo;
import com.norbelia.mall.bean.GroupBuyDetailInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PublishAskActivity extends BaseActivity {
	private Button evaluate;
	private EditText et_content;
	private TextView version;
	private GoodsInfo goodsInfo;
	public TextView ibtn_header_right;
	/**
	 * Is 0 when the extras lack "zixuntype", and is passed unchanged into the submit request.
	 */
	private int zixuntype;
	private GroupBuyDetailInfo groupGoodsInfo;// 拼购
	/**
	 * Stays null if neither goods object was passed; the submit request is still sent in that
	 * case.
	 */
	private String productcode;


	@Override
	protected int getContentView() {
		return R.layout.publish_ask;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("发表咨询");
		AppTrack_2011.countView("发表咨询");
	}

	@Override
	protected void initView() {

		ibtn_header_right = (TextView) this.findViewById(R.id.ibtn_header_right);
		et_content = (EditText) this.findViewById(R.id.et_content);

	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		ibtn_header_right.setText("提交");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			zixuntype = bundle.getInt("zixuntype");
			goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
			groupGoodsInfo = (GroupBuyDetailInfo) bundle.getSerializable("groupgoodsInfo");
			if (goodsInfo != null) {
				productcode = goodsInfo.getProductInfo().getProductCode();
			}
			// Checked after goodsInfo, so when both objects are present the group-buy product code
			// is the one used.
			if (groupGoodsInfo != null) {
				productcode = groupGoodsInfo.getData().getProduct_Code();
			}
			
		}
		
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
		// Every success reply counts as published and the tag is not checked, because the submit
		// is the only request this screen sends.
		IToast.makeText("发表成功");
		finish();
	}

	@Override
	public void onResume() { 
		MobclickAgent.onPageStart("发表咨询");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();  
		MobclickAgent.onPageEnd("发表咨询");
		MobclickAgent.onPause(this);
	} 	
	
	@Override
	public void onClick(View v) {
		// Only the header button has a listener here, so other view ids match no case.
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			// Length counts UTF-16 chars, and 5 to 30 inclusive are accepted: 4 chars gets the
			// too-short toast, 30 is submitted, and 31 gets the too-long toast.
			if (et_content.getText().toString().length() < 5) {
				IToast.makeText("您输入的内容不足5个字符");
			} else if(et_content.getText().toString().length()>30){
				IToast.makeText("您输入的内容超过了30字符");
			}else {
				String content = et_content.getText().toString();
				sendcontent(content);
			}
			break;

		}
	}

	/**
	 * 提交商品咨询
	 */
	private void  sendcontent(String content){
		RequestParams params = HttpManager.SubmitZixunToProduct(
				IApp.getInstance().getToken(),
				productcode,
				content,zixuntype);
			requestServer(HttpManager.UrlType.SubmitZixunToProduct, params);
	}
}
