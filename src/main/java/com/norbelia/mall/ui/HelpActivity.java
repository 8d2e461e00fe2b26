/*
 * Shows the help center. processLogic requests the system help list, with a progress dialog shown
 * from start until finish or failure. A successful response is parsed from "Helps" into HelpInfo
 * entries shown in an ExpandableListView. The adapter is built on the first response, and any
 * later response updates it through setList. The click handlers do nothing.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.HelpsAdapter;
import com.norbelia.mall.bean.HelpInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ExpandableListView lv_help;

	private List<HelpInfo> list;
	private HelpsAdapter adapter;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("帮助");
		return R.layout.help;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("帮助中心");

	}

	@Override
	protected void initView() {
		lv_help = (ExpandableListView) findViewById(R.id.lv_help);
		// Passing null removes the default expand and collapse arrow from each group row.
		lv_help.setGroupIndicator(null);

	}

	@Override
	protected void setListeners() {
		lv_help.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		RequestParams params = HttpManager.getSystemHelp();
		requestServer(UrlType.getSystemHelp, params);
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
	protected void requestOnFailure(Throwable error, String content,
			UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		// Every successful response is treated as the help list regardless of tag, since
		// getSystemHelp is the only request this screen makes.
		list = JSONUtil.getList(response, "Helps", HelpInfo.class);

		if (adapter == null) {
			adapter = new HelpsAdapter(this, list);
			lv_help.setAdapter(adapter);
		} else {
			adapter.setList(list);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	@Override
	public void onResume() {
		// Umeng page statistics: the start is recorded here, and the end is recorded in onPause
		// right after super.onPause.
		MobclickAgent.onPageStart("帮助中心"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帮助中心"); // 保证 onPageEnd 在onPause
		
		MobclickAgent.onPause(this);
	}
}
