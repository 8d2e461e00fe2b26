/*
 * Shows the user's site messages, loaded once in processLogic. Tapping a message sends
 * openSiteNewsByUser with its content id; on success a dialog shows that message's title, text and
 * date, taken from the item kept in currNews, not from the response.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.MsgCenterAdapter;
import com.norbelia.mall.bean.SiteNewsInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息中心：站内消息列表，点击一条标记为已读并显示全文
 */
public class MyMsgCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lv_msgcenter;
	private View lv_empty;
	private MsgCenterAdapter adapter;
	private List<SiteNewsInfo> list;
	/**
	 * Holds the last tapped message between the open request and its response; a later tap
	 * replaces it.
	 */
	private SiteNewsInfo currNews;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("消息中心");
		return R.layout.mymsgcenter;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("消息中心");
	}

	@Override
	protected void initView() {
		lv_msgcenter = (ListView) findViewById(R.id.lv_msgcenter);
		lv_empty = findViewById(R.id.lv_empty);
		lv_msgcenter.setEmptyView(lv_empty);
	}

	@Override
	protected void setListeners() {
		lv_msgcenter.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		RequestParams params = HttpManager.getSiteNewsByUser(IApp.getInstance().getToken());
		requestServer(UrlType.getSiteNewsByUser, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items can be tapped only after the list has arrived, so list is set here.
		currNews = list.get(position);
		RequestParams params = HttpManager.openSiteNewsByUser(IApp.getInstance().getToken(),
				currNews.getContentId());
		requestServer(UrlType.openSiteNewsByUser, params);
	}

	@Override
	public void onClick(View v) {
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
	protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
		if (tag == UrlType.getSiteNewsByUser) {
			// A non-zero code shows the server's message and keeps the current list.
			if (headerInfo.getCode() != 0) {
				IToast.makeText(headerInfo.getMessage());
				return;
			}
			list = JSONUtil.getList(response, "SiteNewsList", SiteNewsInfo.class);
			// A missing "SiteNewsList" leaves the shown list unchanged.
			if (list == null)
				return;
			if (adapter == null) {
				adapter = new MsgCenterAdapter(this, list);
				lv_msgcenter.setAdapter(adapter);
			} else {
				adapter.setList(list);
			}
		}
		if (tag == UrlType.openSiteNewsByUser) {
			if (headerInfo.getCode() == 0) {
				// Shown only once the server accepts the open, with the text from the cached list
				// item.
				new AlertDialog.Builder(this).setTitle(currNews.getTitle())
						.setMessage(currNews.getContents() + "\n\n" + currNews.getCreateDate())
						.setPositiveButton("确定", null).show();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	@Override
	public void onResume() {
		// The page timer starts before super.onResume.
		MobclickAgent.onPageStart("消息中心");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page is ended after super.onPause, and the session pause is reported here as well.
		MobclickAgent.onPageEnd("消息中心");
		MobclickAgent.onPause(this);
	}
}
