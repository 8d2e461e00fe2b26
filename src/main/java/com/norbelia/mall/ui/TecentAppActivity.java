/*
 * Shows a screen titled 关于天天网 on the R.layout.about layout. It counts a view through AppTrack_2011
 * each time getContentView supplies the layout. The other BaseActivity hooks are empty, so it
 * sends no requests and handles no clicks.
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

public class TecentAppActivity extends BaseActivity {
	private TextView version;
	private Button evaluate;

	@Override
	protected void setHeader() {
		txt_title.setText("关于天天网");
	}

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("关于天天网");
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
        MobclickAgent.onPageStart("关于");
        super.onResume();
    }

    @Override
    public void onPause() {
        // The page is ended before super.onPause, with the same 关于 label that onPageStart received
        // on resume, closing that page interval.
        MobclickAgent.onPageEnd("关于");
        super.onPause();
    }
}
