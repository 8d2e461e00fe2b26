/*
 * Edits a saved shipping address, or adds a new one when no address is passed in, using three
 * chained region spinners and a header "完成" button. Region lists come from the local database
 * through DBTask, and each result is posted to the Handler, which sets the spinner's adapter and
 * selection. Selecting a province loads cities, and selecting a city loads districts, so one
 * selection sets off the whole chain. While isfirst holds, each level selects the saved address's
 * region id, and later loads select the first entry. The button validates the form and sends an
 * edit or add request, and requestOnSuccess reports the server's answer.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.FileUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener{

	private TextView ibtn_header_right;
	public EditText et_addaddress_phone,et_addaddress_detailaddress , et_addaddress_name;

	InputMethodManager imm;
	private Spinner sp_sheng,sp_shi, sp_qu;
	private AreaAdapter adapter;
	private List<AreaInfo> provincelist,citylist,arealist;
	/**
	 * Currently selected region at each level; each stays null until its spinner fires
	 * onItemSelected, and onClick refuses to submit while any is null.
	 */
	private AreaInfo province,city,area;
	/**
	 * Address passed in the intent; when non-null the form pre-fills, region lists load and submit
	 * sends an edit request, otherwise it sends an add request.
	 */
	private AddressInfo addressInfo;


	@Override
	protected int getContentView() {
        AppTrack_2011.countView("修改地址");
		return R.layout.addaddress;
	}
	@Override
	protected void setHeader() {
		txt_title.setText("修改地址");
	}

	@Override
	protected void initView() {
		et_addaddress_phone = (EditText) findViewById(R.id.et_addaddress_phone);
		et_addaddress_detailaddress = (EditText) findViewById(R.id.et_addaddress_detailaddress);
		et_addaddress_name = (EditText)findViewById(R.id.et_addaddress_name);
		ibtn_header_right = (TextView)findViewById(R.id.ibtn_header_right);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);


		sp_sheng = (Spinner) findViewById(R.id.sp_sheng);
		sp_shi = (Spinner) findViewById(R.id.sp_shi);
		sp_qu  = (Spinner) findViewById(R.id. sp_qu);


		// Each province selection, whether made by the user or by the Handler's setSelection,
		// reloads the city list for that province.
		sp_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes provincelist, which is the same list the spinner's
				// AreaAdapter was built from.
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
				city = citylist.get(position);
				getAreaList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// District is the last level, so selecting one only records it and loads nothing further.
		sp_qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				area =arealist.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		ibtn_header_right.setOnClickListener(this);
		ibtn_header_right.setText("完成");
	}
	@Override
	protected void setOnClickListener() {

	}
	@Override
	protected void setListeners() {

	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		if(intent!= null){
			addressInfo = (AddressInfo)intent.getSerializableExtra("addressInfo");
			if(addressInfo!= null){
				et_addaddress_name.setText(addressInfo.getName());
				et_addaddress_phone.setText(addressInfo.getShouji());
				et_addaddress_detailaddress.setText(addressInfo.getAddress());
				// Region loading starts only here, so the spinners fill only when an address was
				// passed in.
				getProvincelist();
			}
		}
	}

	/**
	 * msg.what picks the spinner (1 province, 2 city, 3 district) and arg1 the position to select;
	 * setSelection then fires that spinner's listener, which loads the next level.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int p = msg.arg1;
			switch (msg.what) {
			case 1:
				sp_sheng.setAdapter((BaseAdapter) msg.obj);
				sp_sheng.setSelection(p);
				break;
			case 2:
				sp_shi.setAdapter((BaseAdapter) msg.obj);
				sp_shi.setSelection(p);
				break;
			case 3:
				sp_qu.setAdapter((BaseAdapter) msg.obj);
				sp_qu.setSelection(p);
			default:
				break;
			}
		};
	};



	public void onResume() {
		MobclickAgent.onPageStart("修改地址"); //统计页面
		super.onResume();
	}
	// While true, the spinners select the region of the address being edited
	private boolean isfirst = true;

	private void getProvincelist(){

		// PostExecute receives the loaded list in os[0]; each call builds a new callback, so a new
		// adapter is made for every load.
		DBTask task = new DBTask(this,new ClickCallBack() {
			AreaAdapter adapter;
			@Override
			@SuppressWarnings("unchecked")
			public void PostExecute(Object ...os) {
				provincelist = (List<AreaInfo>)os[0];
				// A null list triggers FileUtil.copydb before the error toast, and no message is
				// sent, so the province spinner stays unfilled.
				if(provincelist==null){
					FileUtil.copydb(EditAddressActivity.this);
					IToast.makeText("获取数据失败");
				}else{
					if(adapter == null){
						adapter = new AreaAdapter(EditAddressActivity.this, provincelist);
					}
					// On the first pass the spinner selects the entry whose id equals the saved
					// city id; e.g. a match at index 5 posts arg1 = 5, and with no match no
					// message is sent at all.
					if(isfirst){
						for (int i = 0;i<provincelist.size();i++) {
							if(provincelist.get(i).getCityId()==addressInfo.getCity()){
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = adapter;
								msg.arg1 = i;
								// The selection is applied 100 ms later on the Handler's thread
								// instead of directly in the callback.
								handler.sendMessageDelayed(msg, 100);
								break;
							}
						}
					}else{
						// After the initial chain, any reload selects index 0.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = adapter;
						msg.arg1 = 0;
						handler.sendMessageDelayed(msg, 100);

					}

				}
			}
		}, false);
		task.execute(Constants.OPERTYPE.getProvinceList);
	}

	private void getCityList(){

		DBTask task = new DBTask(this,new ClickCallBack() {
			AreaAdapter adapter;
			@Override
			@SuppressWarnings("unchecked")
			public void PostExecute(Object ...os) {
				citylist = (List<AreaInfo>)os[0];
				if(citylist==null){
					IToast.makeText("获取数据失败");
				}else{
					if(adapter == null){
						adapter = new AreaAdapter(EditAddressActivity.this, citylist);
					}
					if(isfirst){
						for (int i = 0;i<citylist.size();i++) {
							// Matches the saved address's second-level id, getCity2, against the
							// loaded cities.
							if(citylist.get(i).getCityId()==addressInfo.getCity2()){
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = adapter;
								msg.arg1 = i;
								handler.sendMessageDelayed(msg, 100);
								break;
							}
						}
					}else{
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = adapter;
						msg.arg1 = 0;
						handler.sendMessageDelayed(msg, 100);


					}

				}
			}
		}, false);
		// Cities are queried for the province just recorded by the province spinner's listener.
		task.execute(Constants.OPERTYPE.getCityList, province);
	}

	private void getAreaList(){

		DBTask task = new DBTask(this,new ClickCallBack() {
			AreaAdapter adapter;
			@Override
			@SuppressWarnings("unchecked")
			public void PostExecute(Object ...os) {
				arealist = (List<AreaInfo>)os[0];
				if(arealist==null){
					IToast.makeText("获取数据失败");
				}else{
					if(adapter == null){
						adapter = new AreaAdapter(EditAddressActivity.this, arealist);
					}
					if(isfirst){
						// isfirst is cleared only once the district list arrives, so the city and
						// district levels of the first chain still use saved ids; after that,
						// changing the province selects the first city and then its first
						// district.
						isfirst = false;
						for (int i = 0;i<arealist.size();i++) {
							if(arealist.get(i).getCityId()==addressInfo.getCity3()){
								Message msg = Message.obtain();
								msg.what = 3;
								msg.obj = adapter;
								msg.arg1 = i;
								handler.sendMessageDelayed(msg, 100);
								break;
							}
						}
					}else{
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = adapter;
						msg.arg1 = 0;
						handler.sendMessageDelayed(msg, 100);


					}	
				}
			}
		}, false);
		// Districts are queried for the city just recorded by the city spinner's listener.
		task.execute(Constants.OPERTYPE.getAreaList, city);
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
	protected void requestOnFailure(Throwable error, String content,HttpManager.UrlType tag) {
		closeProgressDialog();

	}
	/**
	 * Only the add and edit tags are handled; a headerInfo code of 0 means success, and any other
	 * code shows the server's message.
	 */
	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,HttpManager.UrlType tag) {
		if(tag == HttpManager.UrlType.addUserAddress){
			if(headerInfo.getCode() == 0){
				IToast.makeText("添加成功");
				finish2();
			}else{
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if(tag == HttpManager.UrlType.editeUserAddress){
			if(headerInfo.getCode() == 0){
				IToast.makeText("修改成功");
				finish2();
			}else{
				IToast.makeText(headerInfo.getMessage());
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			// Checks run in a fixed order, and the first one that fails shows its toast and
			// returns without sending anything.
			String name = et_addaddress_name.getText().toString();
			String phone = et_addaddress_phone.getText().toString();
			String detailaddress = et_addaddress_detailaddress .getText().toString();
			if(StrUtils.isEmpty(name)){
				IToast.makeText("请输入收货人姓名");
				return;
			}
			if(!Util.isChUnicode(name)){
				IToast.makeText("收货人姓名必须为汉字");
				return;
			}
			// Length counts characters, so a nine-character name is rejected.
			if(name.length()>8){
				IToast.makeText("收货人姓名不能超过8个汉字");
				return;
			}
			if(StrUtils.isEmpty(phone)){
				IToast.makeText("请输入联系人手机");
				return;
			}
			if(!StrUtils.isMobile(phone)){
				IToast.makeText("手机号码非法");
				return;
			}
			if(province == null){
				IToast.makeText("请选择省份");
				return;
			}
			if(city == null){
				IToast.makeText("请选择城市");
				return;
			}
			if(area == null){
				IToast.makeText("请选择区县");
				return;
			}
			if(StrUtils.isEmpty(detailaddress)){
				IToast.makeText("请输入收货地址");
				return;
			}
			if(!Util.isHaveChUnicode(detailaddress)){
				IToast.makeText("收货地址必须包含汉字");
				return;
			}

			if(addressInfo!=null){
				if(province == null){
					RequestParams params = HttpManager.editeUserAddress(IApp.getInstance().getToken(), addressInfo.getAutoid(), name, detailaddress, addressInfo.getCity(), addressInfo.getCity2(), addressInfo.getCity3(), phone, null, null);
					requestServer(HttpManager.UrlType.editeUserAddress, params);
					IToast.makeText("请选择省份");
					return;
				}
				// The request is sent only when a token exists; with a null token the click does
				// nothing.
				if(IApp.getInstance().getToken() != null){
					// The ids sent come from the current spinner selections, not from the saved
					// address.
					RequestParams params = HttpManager.editeUserAddress(IApp.getInstance().getToken(), addressInfo.getAutoid(), name, detailaddress, province.getCityId(), city.getCityId(), area.getCityId(), phone, null, null);
					requestServer(HttpManager.UrlType.editeUserAddress, params);
				}
			}else{
				if(IApp.getInstance().getToken() != null){
					RequestParams params = HttpManager.addUserAddress(IApp.getInstance().getToken(), name, detailaddress, province.getCityId(), city.getCityId(), area.getCityId(), phone, null, null);
					requestServer(HttpManager.UrlType.addUserAddress, params);
				}
			}
			break;
		}
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改地址");//统计页面
		MobclickAgent.onPause(this);
	}

}
