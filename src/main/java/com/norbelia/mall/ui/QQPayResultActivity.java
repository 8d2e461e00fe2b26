/*
 * Receives the URI that a QQ payment returns to and pulls out the JSON after "response=". It
 * stores "0" as the app-wide pay result when "ret" is 0 and "1" otherwise, then closes. All of
 * this runs in initView. processLogic and the request callbacks are empty, and the back button
 * only finishes the screen.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPayResultActivity extends BaseActivity {
	private TextView qqresult;
	private String sp_billno;
	private String sp_data;
	private ImageView ibtn_header_left;
	private String result;
	private String response;
	private String ret;
	private String data;

	@Override
	protected int getContentView() {
		return R.layout.qqpayresult;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("支付结果");
	}

	@Override
	protected void initView() {
		ibtn_header_left = (ImageView) this.findViewById(R.id.ibtn_header_left);
		qqresult = (TextView) this.findViewById(R.id.qqresult);
		IApp.getInstance().getOrder();
		Intent intent = getIntent();
		if (intent != null) {
			result = intent.getDataString();

			// the payment result JSON follows "response=" in the callback URI
			response = result.substring(result.indexOf("response=") + 9);
			// URLDecoder.decode without a charset argument uses the platform default charset.
			response = URLDecoder.decode(response);

			try {
				// The response text is parsed again for each field read. "data" holds a JSON
				// string, so it is parsed once more to reach its inner "data" value.
				ret = NBSJSONObjectInstrumentation.init(response).getString("ret");
				data = NBSJSONObjectInstrumentation.init(response).getString("data");
				data = NBSJSONObjectInstrumentation.init(data).getString("data");
				// For example, ret "0" stores "0", while ret "4" or "-1" stores "1".
				if (Integer.valueOf(ret) == 0) {
					IApp.getInstance().setQQPayResult("0");
				} else {
					IApp.getInstance().setQQPayResult("1");
				}
				finish();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

	@Override
	protected void setListeners() {
		ibtn_header_left.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_left:
			finish();
			break;

		}
	}
}
