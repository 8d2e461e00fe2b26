/*
 * Shows the "More" menu, whose six rows each open another screen through ActivityControler, with
 * the activity itself as click listener dispatching on view id. It sends no server requests, so
 * processLogic and the four request callbacks are empty.
 */
package com.norbelia.mall.ui;

import android.view.View;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.util.ActivityControler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 更多：关于、帮助、意见反馈、应用推荐、给个评价、设置
 */
public class MoreActivity extends BaseActivity {
	private View tv_more_about;
	private View tv_more_help;
	private View tv_more_feedback;
	private View tv_more_apprecommend;
	private View tv_more_evaluate;
	private View tv_more_setting;

	@Override
	protected int getContentView() {
		// Counted here because getContentView is called when the screen is built.
		AppTrack_2011.countView("更多");
		return R.layout.more;
	}

	@Override
	protected void setHeader() {
		// txt_title is the title view inherited from BaseActivity.
		txt_title.setText("更多");
	}

	@Override
	protected void initView() {
		tv_more_about = findViewById(R.id.tv_more_about);
		tv_more_help = findViewById(R.id.tv_more_help);
		tv_more_feedback = findViewById(R.id.tv_more_feedback);
		tv_more_apprecommend = findViewById(R.id.tv_more_apprecommend);
		tv_more_evaluate = findViewById(R.id.tv_more_evaluate);
		tv_more_setting = findViewById(R.id.tv_more_setting);
	}

	@Override
	protected void setListeners() {
		// All six rows share this activity as listener; onClick tells them apart by view id.
		tv_more_about.setOnClickListener(this);
		tv_more_help.setOnClickListener(this);
		tv_more_feedback.setOnClickListener(this);
		tv_more_apprecommend.setOnClickListener(this);
		tv_more_evaluate.setOnClickListener(this);
		tv_more_setting.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more_about:
			ActivityControler.startAbout(this);
			break;
		case R.id.tv_more_help:
			ActivityControler.startHelpActivity(this);
			break;
		case R.id.tv_more_feedback:
			ActivityControler.startFeedback(this);
			break;
		case R.id.tv_more_apprecommend:
			ActivityControler.startAppRecommendActivity(this);
			break;
		case R.id.tv_more_evaluate:
			ActivityControler.startEvaluateApp(this);
			break;
		case R.id.tv_more_setting:
			ActivityControler.startSettingActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * No request is ever started here, so these callbacks have nothing to handle.
	 */
	@Override
	protected void requestOnStart(UrlType tag) {
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
	}

	@Override
	public void onResume() {
		// The page timer starts before super.onResume.
		MobclickAgent.onPageStart("更多");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page is ended after super.onPause, and the session pause is reported here as well.
		MobclickAgent.onPageEnd("更多");
		MobclickAgent.onPause(this);
	}
}
