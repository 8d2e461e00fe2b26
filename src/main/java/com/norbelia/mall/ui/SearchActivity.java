/*
 * Search screen where the user types a keyword or picks one from their saved search history or
 * from a server-provided hot keyword list, then opens the search result screen with the chosen
 * HotKeyInfo. Both lists share the keyInfos field and one SearchHotKeyAdapter. History is read and
 * cleared through DBTask jobs whose callbacks hand results on for display. Hot keywords arrive
 * through requestServer and requestOnSuccess. Item clicks index into whichever list was loaded
 * last, and every submitted or clicked keyword is inserted into the search history database before
 * navigation.
 */
package com.norbelia.mall.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.Constants;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.SearchHotKeyAdapter;
import com.norbelia.mall.bean.HotKeyInfo;
import com.norbelia.mall.db.DBManager;
import com.norbelia.mall.db.DBTask;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity {
	public LinearLayout ll_main_search;
	public ImageView iv_search_icon;
	public EditText et_search_input;
	public ImageView iv_search_del;
	public TextView ibtn_header_right;
	private View lv_empty;
	private LinearLayout searchlist;
	private TextView ll_search_hot;
	private Button btn_search_delhis;
	private TextView ll_search_his;
	private MyListView lv_search_result;
	private SearchHotKeyAdapter hotKeyAdapter;
	/**
	 * Backs whichever list is currently shown, history or hot keywords; item clicks index into it,
	 * so it must match the adapter's contents, and it is set to null once history is cleared.
	 */
	private List<HotKeyInfo> keyInfos;

	@Override
	protected int getContentView() {
		// Records a page view each time the layout id is requested.
		AppTrack_2011.countView("搜索");
		return R.layout.search;
	}

	@Override
	protected void setHeader() {
	}

	@Override
	protected void initView() {
		lv_search_result = (MyListView) findViewById(R.id.lv_search_result);
		ll_search_hot = (TextView) findViewById(R.id.ll_search_hot);
		btn_search_delhis = (Button) findViewById(R.id.btn_search_delhis);
		ll_search_his = (TextView) findViewById(R.id.ll_search_history);
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ll_main_search = (LinearLayout) findViewById(R.id.ll_main_search);
		iv_search_icon = (ImageView) findViewById(R.id.iv_search_icon);
		et_search_input = (EditText) findViewById(R.id.et_search_input);
		iv_search_del = (ImageView) findViewById(R.id.iv_search_del);
		lv_empty = findViewById(R.id.lv_empty);
		searchlist = (LinearLayout) findViewById(R.id.searchlist);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		iv_search_del.setOnClickListener(this);
		ll_search_hot.setOnClickListener(this);
		ll_search_his.setOnClickListener(this);
		btn_search_delhis.setOnClickListener(this);
		// The watcher toggles the clear icon, and the focus listener hides the keyboard when the
		// input loses focus.
		et_search_input.addTextChangedListener(textWatcher);
		et_search_input.setOnFocusChangeListener(focusWatcher);
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes keyInfos, which holds the history or hot list last loaded; the
				// clicked keyword is saved to history before the result screen opens with it under
				// the "keyInfo" key.
				HotKeyInfo keyInfo = keyInfos.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("keyInfo", keyInfo);
				DBManager dbManager = new DBManager(getApplicationContext());
				dbManager.insertSearchInfo(keyInfo);
				ActivityControler.startSearchResultActivity(SearchActivity.this, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibtn_header_right:
			String key = et_search_input.getText().toString();
			// Blank input only shows a prompt; nothing is saved or opened.
			if (StrUtils.isEmpty(key)) {
				IToast.makeText("请输入您要搜索的内容");
			} else {
				HotKeyInfo keyInfo = new HotKeyInfo();
				keyInfo.setHotKey(key);
				DBManager dbManager = new DBManager(getApplicationContext());
				// Typed keywords are recorded in history just like clicked ones.
				dbManager.insertSearchInfo(keyInfo);
				Bundle bundle = new Bundle();
				bundle.putSerializable("keyInfo", keyInfo);
				MobclickAgent.onEvent(getApplicationContext(), "search");
				AppTrack_2011.countView("搜索","search="+key);
				ActivityControler.startSearchResultActivity(SearchActivity.this, bundle);
				
				/*大数据数据上传*/
				Map<String, String> params=new HashMap<String,String>();
				params.put("uid", IApp.getInstance().getUserid("md5"));
				BfdAgent.onSearch(this, key, params);
			}
			break;

		case R.id.ll_search_history:
			// Switches tab styling so history becomes the pressed left button and hot the plain
			// right one.
			ll_search_his.setBackgroundResource(R.drawable.button_left_press);
			ll_search_his.setTextColor(getResources().getColor(R.color.white));
			ll_search_hot.setBackgroundResource(R.drawable.button_right);
			ll_search_hot.setTextColor(getResources()
					.getColor(R.color.color_pink));
			// Reloads history from the database; the handler then shows the list, or the empty
			// view when the result is null.
			getHisData();
			break;

		case R.id.ll_search_hot:
			ll_search_hot.setBackgroundResource(R.drawable.button_right_press);
			ll_search_hot.setTextColor(getResources().getColor(R.color.white));
			ll_search_his.setBackgroundResource(R.drawable.button_left);
			ll_search_his.setTextColor(getResources().getColor(R.color.color_pink));
			// The clear-history button applies only to history, so it is hidden and the empty view
			// detached before hot keywords are requested; the reply lands in requestOnSuccess.
			btn_search_delhis.setVisibility(View.GONE);
			lv_search_result.setEmptyView(null);
			RequestParams params = HttpManager.getHotKeyList();
			requestServer(HttpManager.UrlType.getHotKeyList, params);
			break;

		case R.id.btn_search_delhis:
			delHisData();
			break;
			
		case R.id.iv_search_del:
			// Clearing the text fires afterTextChanged, which hides this icon again.
			et_search_input.setText(null);
			break;

		default:
			break;
		}

	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear icon only while there is text: typing "a" shows it, and deleting
			// back to empty hides it.
			if (!StrUtils.isEmpty(s.toString())) {
				iv_search_del.setVisibility(View.VISIBLE);
			} else {
				iv_search_del.setVisibility(View.GONE);
			}

		}
	};

	View.OnFocusChangeListener focusWatcher = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Reads the field's own focus rather than the hasFocus argument, and hides the soft
			// keyboard from the field's window once it has lost focus.
			if (!et_search_input.hasFocus()) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							et_search_input.getWindowToken(), 0);
				}

			}
		}
	};

	@Override
	protected void processLogic() {
		// History is the first list shown on entry.
		getHisData();
	}

	/**
	 * 获取历史数据
	 */
	private void getHisData() {
		// Runs the getSearchHisList operation; the callback stores the list in keyInfos and sends
		// it to handler with what 1, where the views are updated.
		DBTask dbTask = new DBTask(SearchActivity.this, new ClickCallBack() {

			@Override
			public void PostExecute(Object... params) {
				keyInfos = new ArrayList<HotKeyInfo>();
				keyInfos = (List<HotKeyInfo>) params[0];
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = keyInfos;
				handler.sendMessage(msg);
			}
		}, true);
		Object[] os = {Constants.OPERTYPE.getSearchHisList};
		// An AsyncTask is started through the NBSAsyncTaskInstrumentation wrapper, and any other
		// DBTask runs through its own execute.
		if (!(dbTask instanceof AsyncTask)) {
			dbTask.execute(os);
		} else {
			NBSAsyncTaskInstrumentation.execute(dbTask, os);
		}
	}

	/**
	 * 清除历史数据
	 */
	private void delHisData() {
		// Runs delSearchHisList; on completion keyInfos is nulled, so setData switches to the
		// empty view, and the clear button is hidden.
		DBTask dbTask = new DBTask(this, new ClickCallBack() {

			@Override
			public void PostExecute(Object... params) {
				IToast.makeText("清除成功");
				keyInfos = null;
				btn_search_delhis.setVisibility(View.GONE);
				setData();
			}
		}, true);
		Object[] os = {Constants.OPERTYPE.delSearchHisList};
		if (!(dbTask instanceof AsyncTask)) {
			dbTask.execute(os);
		} else {
			NBSAsyncTaskInstrumentation.execute(dbTask, os);
		}
	}

	/**
	 * Handles only what 1, the message sent by getHisData.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				List<HotKeyInfo> keyInfos = (List<HotKeyInfo>) msg.obj;
				if (keyInfos != null) {
					lv_empty.setVisibility(View.GONE);
					searchlist.setVisibility(View.VISIBLE);
					btn_search_delhis.setVisibility(View.VISIBLE);
					// msg.obj is the same list object stored in keyInfos, so reversing it in place
					// reorders the list that setData binds; for example, [a, b, c] from the
					// database shows as c, b, a.
					Collections.reverse(keyInfos);
					setData();
				} else {
					// A null history shows the empty view instead of the list.
					lv_empty.setVisibility(View.VISIBLE);
					searchlist.setVisibility(View.GONE);
				}

			}
			super.handleMessage(msg);
		};
	};

	/**
	 *设置数据
	 */
	private void setData() {
		// Null means no list, so the empty placeholder is shown; otherwise the adapter is created
		// once and afterwards only given the new list.
		if (keyInfos == null) {
			lv_empty.setVisibility(View.VISIBLE);
			searchlist.setVisibility(View.GONE);
		} else {
			if (hotKeyAdapter == null) {
				hotKeyAdapter = new SearchHotKeyAdapter(SearchActivity.this,
						keyInfos);
				lv_search_result.setAdapter(hotKeyAdapter);
			} else {
				hotKeyAdapter.setList(keyInfos);
				// Setting the same adapter again makes the ListView rebind to the replaced list.
				lv_search_result.setAdapter(hotKeyAdapter);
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
	protected void requestOnSuccess(int statusCode, JSONObject response,
			HttpManager.UrlType tag) {
		// Replaces keyInfos with the server's HotKeyList, so item clicks now index hot keywords.
		keyInfos = JSONUtil
				.getList(response, "HotKeyList", HotKeyInfo.class);
		// An empty or missing list leaves visibility unchanged; setData still runs and switches to
		// the empty view only for null.
		if (keyInfos != null && keyInfos.size() > 0) {
			lv_empty.setVisibility(View.GONE);
			searchlist.setVisibility(View.VISIBLE);
		}
		setData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the Umeng page session and pauses its tracking for this activity.
		MobclickAgent.onPageEnd("搜索"); 
		MobclickAgent.onPause(this);
	}

}
