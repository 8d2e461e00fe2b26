/*
 * Shows a screen titled 关于天天网 on the R.layout.about layout with no AppTrack_2011 counting. Every
 * BaseActivity hook is left empty, so nothing is fetched and clicks are ignored. Its only runtime
 * work is MobclickAgent page tracking under the label 关于.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TransMethodActivity extends BaseActivity {
	private TextView version;
	private Button evaluate;

	@Override
	protected void setHeader() {
		txt_title.setText("关于天天网");
	}

	@Override
	protected int getContentView() {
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
        super.onPause();
        // The page interval is ended after super.onPause and before MobclickAgent.onPause, with
        // the same 关于 label that onPageStart received on resume.
        MobclickAgent.onPageEnd("关于");
        MobclickAgent.onPause(this);
    }
}
