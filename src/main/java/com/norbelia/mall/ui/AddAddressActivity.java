/*
 * Shows a form for adding a delivery address, or for editing one when the starting intent carries
 * an "addressInfo" extra. The province, city and district spinners are filled in a chain. Each
 * DBTask lookup posts its adapter to the handler, which sets it on the spinner and selects the
 * stored entry. That selection fires the spinner's listener, which records the chosen AreaInfo and
 * starts the next lookup. The header's right button checks the typed fields and the three choices,
 * then sends an edit or an add request, and requestOnSuccess closes the screen when the reply
 * header's code is 0.
 */
package com.norbelia.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.Constants;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.AreaAdapter;
import com.norbelia.mall.bean.AddressInfo;
import com.norbelia.mall.bean.AreaInfo;
import com.norbelia.mall.db.DBTask;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.FileUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener {

	public EditText et_addaddress_name;
	public EditText et_addaddress_phone;
	public EditText et_addaddress_detailaddress;
	private TextView ibtn_header_right;
	InputMethodManager imm;
	private Spinner sp_sheng;
	private Spinner sp_shi;
	private Spinner sp_qu;

	/**
	 * Set only from the intent extra. When non-null the screen edits that address by its autoid;
	 * otherwise it adds a new one.
	 */
	private AddressInfo addressInfo;
	/**
	 * Each list is replaced by the latest DBTask result, and the spinner listeners index it by
	 * spinner position, so it has to match the adapter built from it.
	 */
	private List<AreaInfo> provincelist;
	private List<AreaInfo> citylist;
	private List<AreaInfo> arealist;

	/**
	 * The current choices at each level, read by onClick, which refuses to submit while any of
	 * them is null.
	 */
	private AreaInfo area;
	private AreaInfo province;
	private AreaInfo city;


	@Override
	protected int getContentView() {
		// Counts a page view each time the layout is requested.
		AppTrack_2011.countView("添加地址");
		return R.layout.addaddress;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("添加地址");
	}

	

	@Override
	protected void initView() {
		et_addaddress_phone=(EditText) findViewById(R.id.et_addaddress_phone);
		et_addaddress_detailaddress=(EditText) findViewById(R.id.et_addaddress_detailaddress);
		et_addaddress_name=(EditText) findViewById(R.id.et_addaddress_name);
		ibtn_header_right=(TextView) findViewById(R.id.ibtn_header_right);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sp_sheng=(Spinner) findViewById(R.id.sp_sheng);
		sp_shi=(Spinner) findViewById(R.id.sp_shi);
		sp_qu=(Spinner) findViewById(R.id.sp_qu);
		sp_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// The spinner only gets an adapter after a non-null province list arrives, so the
				// position indexes that list. Choosing a province reloads the city level.
				province = provincelist.get(position);
				getCityList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Shows a toast instead of indexing a list that failed to load.
				if(citylist==null){
					IToast.makeText("获取数据失败");
				}else {
					// Choosing a city reloads the district level, which lets the three spinners
					// cascade.
					city = citylist.get(position);
					getAreaList();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if(arealist==null){
					IToast.makeText("获取数据失败");
				}else {
					// The district is the last level, so no further lookup starts here.
					area = arealist.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The header's right-hand text doubles as the submit button, handled in onClick.
		ibtn_header_right.setOnClickListener(this);
		ibtn_header_right.setText("完成");
		
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		// Because onResume calls this each time, checking addressInfo keeps later resumes from
		// overwriting what the user has typed.
		if(intent!=null && addressInfo==null){
		addressInfo = (AddressInfo) intent.getSerializableExtra("addressInfo");
			if(addressInfo!= null){
				et_addaddress_name.setText(addressInfo.getName());
				et_addaddress_phone.setText(addressInfo.getShouji());
				et_addaddress_detailaddress.setText(addressInfo.getAddress());
			}
		}

		// Starts the province, city, district chain that the handler continues.
		getProvincelist();

	}

	@Override
	public void onResume() {
		// Runs on every resume, not only on first open, so the province list is reloaded each time
		// the screen returns to the front; the form is filled from the intent only once.
		MobclickAgent.onPageStart("添加地址"); // 统计页面
		// Takes a saved area selection from the app-wide state; the spinners select it once their
		// adapters arrive.
		if(IApp.getInstance().areaInfo!=null){
			// Also seeds the province and city from the saved district, so storedPosition can find
			// all three levels.
			province = IApp.getInstance().areaInfo.getProvince();
			city = IApp.getInstance().areaInfo.getCity();
			area = IApp.getInstance().areaInfo;
		}

		processLogic();
		super.onResume();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what selects the spinner: 1 for provinces, 2 for cities, 3 for areas. Each
			// setSelection fires that spinner's listener, which starts loading the next level.
			switch (msg.what) {
				case 1:
					sp_sheng.setAdapter((BaseAdapter) msg.obj);
					// Without a chosen province, the edited address's getCity id is matched. When
					// adding, 0 is passed, which picks the first entry unless some entry has id 0.
					sp_sheng.setSelection(storedPosition((BaseAdapter) msg.obj, province, addressInfo == null ? 0 : addressInfo.getCity()));
					break;
				case 2:
					sp_shi.setAdapter((BaseAdapter) msg.obj);
					sp_shi.setSelection(storedPosition((BaseAdapter) msg.obj, city, addressInfo == null ? 0 : addressInfo.getCity2()));
					break;
				case 3:
					sp_qu.setAdapter((BaseAdapter) msg.obj);
					sp_qu.setSelection(storedPosition((BaseAdapter) msg.obj, area, addressInfo == null ? 0 : addressInfo.getCity3()));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The position of the area chosen so far (or, before one is chosen, of the address's id) in a
	 * loaded list; the first entry when it is not there.
	 */
	private int storedPosition(BaseAdapter adapter, AreaInfo chosen, int id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// For example, list ids [11, 12, 13] with chosen null and id 13 return 2. With chosen
			// set to id 12 they return 1, and an id that is not in the list gives 0.
			if (((AreaInfo) adapter.getItem(i)).getCityId() == (chosen == null ? id : chosen.getCityId())) {
				return i;
			}
		}
		return 0;
	}

	private void getProvincelist() {
		DBTask task = new DBTask(this, new ClickCallBack() {
			AreaAdapter adapter;

			@Override
			public void PostExecute(Object... objs) {
				// objs[0] holds the list from the database query, or null when it failed. On null,
				// FileUtil.copydb is called with this activity before the toast, and the chain
				// stops at this level.
				provincelist = (List<AreaInfo>) objs[0];
				if (provincelist == null) {
					FileUtil.copydb(AddAddressActivity.this);
					IToast.makeText("获取数据失败");
				}else {

					if (adapter == null) {
						adapter = new AreaAdapter(AddAddressActivity.this, provincelist);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = adapter;
					// The adapter is handed over through the handler with a 100 ms delay, and
					// handleMessage then sets it on the spinner.
					handler.sendMessageDelayed(msg, 100);
				}
			}
		}, false);
		Object[] os = {Constants.OPERTYPE.getProvinceList};
		// run through the tracing agent when it is an AsyncTask
		if (!(task instanceof AsyncTask)) {
			task.execute(os);
		} else {
			NBSAsyncTaskInstrumentation.execute(task, os);
		}
	}


	private void getCityList() {
		DBTask task = new DBTask(this, new ClickCallBack() {
			AreaAdapter adapter;
			@Override
			public void PostExecute(Object... objs) {
				citylist = (List<AreaInfo>) objs[0];
				if(citylist==null){
					IToast.makeText("获取数据失败");
				}else {
					if (adapter == null) {
						adapter = new AreaAdapter(AddAddressActivity.this,
								citylist);
					}

					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = adapter;
					handler.sendMessageDelayed(msg, 100);
				}
			}
		}, false);
		// The selected province goes to the task as the second argument, which picks the cities it
		// returns.
		Object[] os = {Constants.OPERTYPE.getCityList, province};
		if (!(task instanceof AsyncTask)) {
			task.execute(os);
		} else {
			NBSAsyncTaskInstrumentation.execute(task, os);
		}

	}

	private void getAreaList() {
		DBTask task = new DBTask(this, new ClickCallBack() {
			AreaAdapter adapter;
			@Override
			public void PostExecute(Object... objs) {
				arealist = (List<AreaInfo>) objs[0];
				if (arealist == null) {
					IToast.makeText("获取数据失败");
				}else {
					if (adapter == null) {
						adapter = new AreaAdapter(AddAddressActivity.this, arealist);
					}

					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = adapter;
					handler.sendMessageDelayed(msg, 100);
				}
			}
		}, false);
		// The selected city goes to the task in the same way, which picks the districts it
		// returns.
		Object[] os = {Constants.OPERTYPE.getAreaList, city};
		if (!(task instanceof AsyncTask)) {
			task.execute(os);
		} else {
			NBSAsyncTaskInstrumentation.execute(task, os);
		}
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// The progress dialog opens at the start of each request and is closed on finish and on
		// failure.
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
	protected void requestOnSuccess(int statusCode, JSONObject rspObject,
			UrlType tag) {

		// headerInfo holds the reply's header. A code of 0 shows a success toast and closes the
		// screen through finish2; any other code shows the server's message and keeps the form
		// open.
		if (tag == UrlType.addUserAddress) {
			if (headerInfo.getCode() == 0) {
				IToast.makeText("添加成功");
				finish2();
			}else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
		// The same handling applies to an edit request, with its own success text.
		if (tag == UrlType.editeUserAddress) {
			if (headerInfo.getCode() == 0) {
				IToast.makeText("修改成功");
				finish2();
			}else {
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			// The checks run in order, and the first one that fails shows a toast and returns
			// without sending anything.
			String name = et_addaddress_name.getText().toString();
			String phone = et_addaddress_phone.getText().toString();
			String detailaddress=et_addaddress_detailaddress.getText().toString();
			if (StrUtils.isEmpty(name)) {
				IToast.makeText("请输入收货人姓名");
				return;
			}
			// The name has to pass Util.isChUnicode, and its length is capped at 8 characters.
			if (!Util.isChUnicode(name)) {
				IToast.makeText("收货人姓名必须为汉字");
				return;
			}
			if (name.length()>8) {
				IToast.makeText("收货人姓名不能超过8个汉字");
				return;
			}
			if (StrUtils.isEmpty(phone)) {
				IToast.makeText("请输入联系人手机");
				return;
			}
			// The phone number has to be non-empty and pass StrUtils.isMobile.
			if (!StrUtils.isMobile(phone)) {
				IToast.makeText("手机号码非法");
				return;
			}
			if(province==null){
				IToast.makeText("请选择省份");
				return;
			}
			if(city==null){
				IToast.makeText("请选择城市");
				return;
			}
			if(area==null){
				IToast.makeText("请选择区县");
				return;
			}
			if (StrUtils.isEmpty(detailaddress)) {
				IToast.makeText("请输入收货地址");
				return;
			}
			// The detailed address only needs to pass Util.isHaveChUnicode.
			if (!Util.isHaveChUnicode(detailaddress)) {
				IToast.makeText("收货地址必须包含汉字");
				return;
			}
			// When editing, addressInfo's autoid says which address the server updates.
			if(addressInfo!=null){
				if (province==null) {
					RequestParams params = HttpManager.editeUserAddress(
					IApp.getInstance().getToken(), addressInfo.getAutoid(),
					name, detailaddress, addressInfo.getCity(),
					addressInfo.getCity2(), addressInfo.getCity3(), phone,
					null, null);
					requestServer(UrlType.editeUserAddress, params);
					IToast.makeText("请选择省份");
				}else {
					// Without a token no request is sent and no message is shown.
					if (IApp.getInstance().getToken() != null) {
						// The ids of the three spinner choices replace the ones the address was
						// opened with.
						RequestParams params = HttpManager.editeUserAddress(
						IApp.getInstance().getToken(), addressInfo.getAutoid(),
						name, detailaddress, province.getCityId(),
						city.getCityId(), area.getCityId(), phone,
						null, null);
						requestServer(UrlType.editeUserAddress, params);
				}
	
		}
}else{
			// When adding, the same token check applies, and the request carries the three chosen
			// ids with the typed fields.
			if (IApp.getInstance().getToken() != null) {
				RequestParams params = HttpManager.addUserAddress(
						IApp.getInstance().getToken(), name,
						detailaddress,
						province.getCityId(), city.getCityId(),
						area.getCityId(), phone,
						null, null);
				requestServer(UrlType.addUserAddress, params);
			}
		}
		break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing that onResume opens with onPageStart.
		MobclickAgent.onPageEnd("添加地址");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void setListeners() {
	}

}
