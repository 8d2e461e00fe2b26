/*
 * Shows a screen titled 天天惠 on the R.layout.about layout and counts a view through AppTrack_2011
 * whenever getContentView returns the layout. No requests, views or clicks are handled. The same
 * 天天惠 label names the MobclickAgent page, which is opened before super.onResume and closed after
 * super.onPause, ahead of MobclickAgent.onPause.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TianTianHuiActivity extends BaseActivity {
	private TextView version;
	private Button evaluate;

	@Override
	protected void setHeader() {
		txt_title.setText("天天惠");
	}

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("天天惠");
		return R.layout.about;
	}

	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
    public void onResume() {
        MobclickAgent.onPageStart("天天惠");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This label must be the same one passed to onPageStart, so the two calls pair into one
        // page interval.
        MobclickAgent.onPageEnd("天天惠");
        MobclickAgent.onPause(this);
    }
}
