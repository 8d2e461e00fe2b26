/*
 * Collects user feedback text and a phone number and submits them with one feedbackByUser request.
 * On submit, the device model and the app's versionCode are appended to the text, and both fields
 * must be non-empty. A progress dialog shows while the request runs and closes when it finishes or
 * fails. On a success code the activity shows a thank-you toast and closes, otherwise it shows the
 * server's message.
 */
package com.norbelia.mall.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	public TextView ibtn_header_right;
	public EditText tv_feedback_phone;
	public EditText tv_feedback_content;

	@Override
	protected int getContentView() {
        AppTrack_2011.countView("意见反馈");
		return R.layout.feedback;
	}
	@Override
	protected void initView() {
		ibtn_header_right = (TextView)findViewById(R.id.ibtn_header_right);
		tv_feedback_phone = (EditText)findViewById(R.id.tv_feedback_phone);
		tv_feedback_content = (EditText)findViewById(R.id.tv_feedback_content);
	}
	/**
	 * The submit button gets its listener here.
	 */
	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);

	}
	@Override
	protected void processLogic() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			String phoneModel = Build.MODEL; // 手机型号
			// Stays 0 when the package lookup throws, so the feedback still goes out with version
			// 0.
			int versionCode =0;
			try {
				PackageInfo  packageInfo = this.getPackageManager().getPackageInfo(  
						this.getPackageName(), 0);  
				versionCode = packageInfo.versionCode;  
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}  
			// The typed text is followed by "  我的手机型号:" plus Build.MODEL and "  应用版本号:" plus
			// versionCode, so typing "slow" on version 12 yields "slow  我的手机型号:" + model + "
			// 应用版本号:12".
			String content = tv_feedback_content.getText()+"  我的手机型号:"+ phoneModel+"  应用版本号:"+versionCode;
			String phone =tv_feedback_phone.getText().toString();
			// Checks the raw field, not content, because the composed string always carries the
			// device suffix and is never empty.
			if(StrUtils.isEmpty(tv_feedback_content.getText().toString())){
				IToast.makeText("您尚未填写任何意见");
				return;
			}
			if(StrUtils.isEmpty(phone)){
				IToast.makeText("请填写您的手机号码");
				return;
			}
			RequestParams params = HttpManager.feedbackByUser(IApp.getInstance().getToken(),phone,content);
			requestServer(HttpManager.UrlType.feedbackByUser,params);
			break;
		}
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		showProgressDialog("意见提交中...");
	}
	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,HttpManager.UrlType tag) {
		closeProgressDialog();

	}
	/**
	 * Only one request type is sent from this screen, so the tag is not checked.
	 */
	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,HttpManager.UrlType tag) {
		if(headerInfo.getCode() == 0){
			IToast.makeText("提交成功,感谢您的反馈");
			finish();
		}else{
			IToast.makeText(headerInfo.getMessage());
		}
	}

	/**
	 * Also sets the submit button's label, using the view that initView looks up.
	 */
	@Override
	protected void setHeader() {
		txt_title.setText("意见反馈");
		ibtn_header_right.setText("提交");
	}

	public void onResume() {
		MobclickAgent.onPageStart("意见反馈"); //统计页面
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");//统计页面
		MobclickAgent.onPause(this);
	}

}
