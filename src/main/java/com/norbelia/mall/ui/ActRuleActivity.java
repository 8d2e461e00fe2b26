/*
 * Lists the rules of a ZhuanTiInfo handed over as the serializable extra "zhuanTiInfo", one row
 * per ZhuanTiRule through ActivityRulesAdapter. Everything happens in processLogic from the
 * intent; the request callbacks and click handler are empty, and the lifecycle methods only report
 * page start and end to analytics.
 */
package com.norbelia.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.ActivityRulesAdapter;
import com.norbelia.mall.bean.ZhuanTiInfo;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ActRuleActivity extends BaseActivity {
	private ListView lv_activityrules;
	private ActivityRulesAdapter adapter;
	private ZhuanTiInfo zhuanTiInfo;
	
	@Override
	protected int getContentView() {
		AppTrack_2011.countView("活动规则");
		return R.layout.activityrules;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("活动规则");
	}

	@Override
	protected void initView() {
		lv_activityrules=(ListView) findViewById(R.id.lv_activityrules);
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void processLogic() {
		// Missing extras, a missing ZhuanTiInfo or an empty rule list each return early, leaving
		// the list without an adapter, so the screen shows no rows.
		Bundle bundle=getIntent().getExtras();
		if(bundle == null){
			return;
		}
		zhuanTiInfo=(ZhuanTiInfo)bundle.getSerializable("zhuanTiInfo");
		if(zhuanTiInfo==null){
			return;
		}
		List<ZhuanTiInfo.ZhuanTiRule>list=zhuanTiInfo.getZhuanTiRule();
		if(list == null || list.size() <= 0){
			return;
		}
		// The adapter gets the rule list taken straight from the ZhuanTiInfo.
		adapter=new ActivityRulesAdapter(this, list);
		lv_activityrules.setAdapter(adapter);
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
	protected void requestOnSuccess(int statusCode, JSONObject response,HttpManager.UrlType tag) {
		
	}

	@Override
	public void onResume() {
		// Page start is reported before super.onResume, and the page end after super.onPause.
		MobclickAgent.onPageStart("活动规则"); 
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动规则"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		
	}
}
