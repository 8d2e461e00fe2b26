/*
 * Lets the user write a review with scores and photos for a purchased product. It reads the
 * product and order id from the launching intent, fetches the product's rating items and inflates
 * one rating row per item. Photos come from the camera or gallery; each is sent through the system
 * crop activity, and the cropped file's URI is added to picList, which drives the picture grid.
 * Submitting validates the text, joins the scores and encoded images into "*"-separated strings
 * and posts them. The rating request must have finished before submit, or no scores are sent.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.GoodsSDPicsAdapter;
import com.norbelia.mall.bean.Product;
import com.norbelia.mall.bean.SorceItemInfo;
import com.norbelia.mall.dialog.PicSelectPop;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.FileUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品晒单
 */
public class GoodsShaiDanActivity extends BaseActivity {
	
	boolean isEdit = false;
	private TextView ibtn_header_right;

	private TextView tv_goodsshaidan_name;

	private GridView gv_goodsshaidan_pic;

	private EditText et_goodsshaidan_content;

	private ImageView iv_goodsshaidan_addpic;

	private TableLayout tl_goodsshaidan_sorces;

	private TableRow tr_goodsshaidan_sorces;

	private TextView tv_goodsshaidan_sorcename;

	private Product product;

	/**
	 * itemList and views are index-aligned: views.get(i) is the row inflated for itemList.get(i)
	 * in requestOnSuccess, and onClick relies on that pairing to read each rating.
	 */
	private List<SorceItemInfo> itemList;

	private List<View> views;

	private GoodsSDPicsAdapter adapter;

	private String orderid;

	private LinearLayout ll_main;

	/* 以下为图片处理的参数 */
	public File tempFile;// 拍照临时存放文件
	public File tempDir;
	public String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file
	public String cutImgPath = null;

	public boolean isEditMode;

	public Uri imageUri;

	
	private List<String> picList = new ArrayList<String>();
	
	@Override
	protected int getContentView() {
		AppTrack_2011.countView("商品晒单");
		return R.layout.goodsshaidan;
	}

	@Override
	protected void setHeader() {
		txt_title.setText("商品晒单");
	}

	@Override
	protected void initView() {
		ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);
		ibtn_header_right.setText("提交");

		tv_goodsshaidan_name = (TextView) findViewById(R.id.tv_goodsshaidan_name);
		gv_goodsshaidan_pic = (GridView) findViewById(R.id.gv_goodsshaidan_pic);
		et_goodsshaidan_content = (EditText) findViewById(R.id.et_goodsshaidan_content);
		iv_goodsshaidan_addpic = (ImageView) findViewById(R.id.iv_goodsshaidan_addpic);
		tl_goodsshaidan_sorces = (TableLayout) findViewById(R.id.tl_goodsshaidan_sorces);
		tr_goodsshaidan_sorces = (TableRow) findViewById(R.id.tr_goodsshaidan_sorces);
		tv_goodsshaidan_sorcename = (TextView) findViewById(R.id.tv_goodsshaidan_sorcename);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);

		String rootPath = FileUtil.getRootPath();
		// The temp folder is created up front because camera output files and crop targets are
		// both written into it.
		tempDir = new File(rootPath + "/tiantian/img/temp/");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File mediaFile = new File(rootPath + "/tiantian/img/temp/.nomedia/");// 防止图库自动扫描临时文件夹下的图片
		if (!mediaFile.exists()) {
			mediaFile.mkdirs();
		}
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
		iv_goodsshaidan_addpic.setOnClickListener(this);
		et_goodsshaidan_content.addTextChangedListener(textWatcher);

		gv_goodsshaidan_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a click at the index one past the last picture opens the picker; clicks on
				// the pictures themselves do nothing here.
				if (position == picList.size()) {
					showPop();
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_header_right:
			
			//提交 就要求有数据 ，得到评分项
			
			StringBuilder scorelist = new StringBuilder();
			// Builds "id|name|score" per rating item, joined by "*". For example, items (1, "质量")
			// with progress 4 and (2, "服务") with progress 5 give "1|质量|4.0*2|服务|5.0", because the
			// int progress is widened to float. With no items, the string stays empty.
			if (itemList != null && itemList.size() > 0) {
				
				for (int i = 0; i < itemList.size(); i++) {
					SorceItemInfo itemInfo = itemList.get(i);
					View v = views.get(i);
					RatingBar rb = (RatingBar) v
							.findViewById(R.id.rb_goodsshaidan_fenshu);
					float fenshu = rb.getProgress();
					scorelist.append(itemInfo.getItemID()).append("|")
							.append(itemInfo.getItemName()).append("|")
							.append(fenshu);
					if (i != itemList.size() - 1)
						scorelist.append("*");
				}
			}
					
			String content = et_goodsshaidan_content.getText().toString();
			

			// The checks run in order: empty, under 5 characters (text turns red until the watcher
			// restores gray), then over 200 characters. Each failure returns before any request is
			// made.
			if (StrUtils.isEmpty(content)) {
				IToast.makeText("请先对商品评价");
				return;
			}
			
			if (content.length() < 5) {
				IToast.makeText("评论字过低，请继续输入");
				et_goodsshaidan_content.setTextColor(Color.RED);
				return;
			}
			if (content.length() > 200) {
				IToast.makeText("评论字数已经有200字");
				return;
			}
			//保存晒单
			showProgressDialog("");
			
			StringBuilder imglist = new StringBuilder();
			if (picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					String  path = picList.get(i);
					// Each picture path is turned into a string by FileUtil.getByte; a null result
					// is skipped, and the rest are joined with "*".
					String stream = FileUtil.getByte(path);
					if (stream != null) {
						
					
						if (i != picList.size() - 1)
							imglist.append(stream).append("*");
						else
							imglist.append(stream);
					}
				}
				
			}
						
			saveSaiDanByUser(content, scorelist.toString(), imglist.toString());
			
			break;
		case R.id.iv_goodsshaidan_addpic:
			showPop();
			break;
		default:
			break;
		}
	}

	/**
	 * The album choice leads to request 3 and the camera to request 1. Both end in cutImage, which
	 * starts the crop as request 2.
	 */
	private void showPop() {
		PicSelectPop pop = new PicSelectPop(this);
		pop.show(ll_main);
		pop.setHeadActionListener(new PicSelectPop.HeadPicListener() {

			@Override
			public void userAlbum() {
				pickFromFile();
			}

			@Override
			public void takePic() {
				pickFromCamera();
			}
		});
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without a product there is no title and no rating request, so itemList stays null
			// and submit sends an empty score string.
			product = (Product) bundle.getSerializable("product");
			orderid = bundle.getString("orderid");
			if (product != null) {
				tv_goodsshaidan_name.setText(getResources().getString(
						R.string.str_goods_tosd, product.getProductName()));
				getShowProductSorceItems(product.getProductCode());
			}
		}
	}

	/**
	 * 获取评分项目
	 * 
	 * @param productcode
	 */
	private void getShowProductSorceItems(String productcode) {
		RequestParams params = HttpManager
				.getShowProductSorceItems(productcode);
		requestServer(UrlType.getShowProductSorceItems, params);
	}

	/**
	 * 保存用户晒单
	 */
	private void saveSaiDanByUser(String content, String scores, String imglist) {

		RequestParams params = HttpManager.saveSaiDanByUser(IApp.getInstance()
				.getToken(), product.getProductCode(), orderid, content,
				scores, imglist);//token, productCode, orderID, content, score, img
		requestServer(UrlType.saveSaiDanByUser, params);
	}

	@Override
	protected void requestOnStart(UrlType tag) {
		// Shows the progress dialog for every request except ShoppingCart_getList; onFinish and
		// onFailure both close it.
		if (tag != UrlType.ShoppingCart_getList)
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
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
		
		if (tag == UrlType.saveSaiDanByUser) {
			// Code 0 means the save succeeded and the screen closes. Any other code shows the
			// server message and keeps the screen open so the user can retry.
			if (headerInfo.getCode() == 0) {
				IToast.makeText(headerInfo.getMessage());
				finish();
			} else {
				IToast.makeText(headerInfo.getMessage());
			}

		}

		if (tag == UrlType.getShowProductSorceItems) {
			// One row is inflated per rating item and added to the table; its RatingBar is read
			// back by index when submitting.
			itemList = JSONUtil.getList(response, "ItemList",
					SorceItemInfo.class);

			views = new ArrayList<View>();

			if (itemList != null && itemList.size() > 0) {

				for (SorceItemInfo itemInfo : itemList) {

					View view = View.inflate(this,
							R.layout.goodsshaidan_sorceitem, null);

					TextView textView = (TextView) view
							.findViewById(R.id.tv_goodsshaidan_sorcename);
					textView.setText(itemInfo.getItemName());

					tl_goodsshaidan_sorces.addView(view);

					views.add(view);
				}
			}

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
			// Restores gray text once the content reaches 5 characters, undoing the red set by
			// onClick.
			if (!StrUtils.isEmpty(s.toString())) {
				if(s.toString().length() >= 5)
				et_goodsshaidan_content.setTextColor(Color.GRAY);
			}

		}

	};

	/**
	 * Given to GoodsSDPicsAdapter: params[0] is the picture URI string and params[1] the clicked
	 * view id. A delete-button id removes the first matching entry and refreshes the grid.
	 */
	ClickCallBack callBack = new ClickCallBack() {

		@Override
		public void PostExecute(Object... params) {
			String picpath = (String) params[0];
			int id = (Integer) params[1];

			switch (id) {
			case R.id.iv_goodssd_delpic:
				picList.remove(picpath);
				setPicData();
				break;

			default:
				break;
			}

		}
	};


	public void pickFromCamera() {

		// The camera writes the photo to this timestamp-named file through EXTRA_OUTPUT. Result
		// code 1 then crops it from tempFile.
		tempFile = new File(tempDir.getAbsolutePath(), getPhotoFileName());
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 1);
	}

	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Produces "IMG_" followed by the date and time to the second, then ".jpg", used for both
		// camera and crop files.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public void pickFromFile() {

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 3);
	}

	/**
	 * Request code 2 means crop. With return-data false the image is written only to targetUri,
	 * never returned as a bitmap.
	 */
	public void cropImageUri(Uri dataUri, Uri targetUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(dataUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("output", targetUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",// 输出文件格式
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, 2);
	}

	/**
	 * Chooses a fresh crop target in tempDir and records it in cutImgPath, IMAGE_FILE_LOCATION and
	 * imageUri. The crop result handler can then find the output when the crop activity returns no
	 * "output" extra.
	 */
	public void cutImage(Uri sourceUri) {
		File targetTempFile = new File(tempDir.getAbsolutePath(),
				getPhotoFileName());
		cutImgPath = targetTempFile.getAbsolutePath();
		IMAGE_FILE_LOCATION = "file://" + cutImgPath;
		LogUtil.i("IMAGE_FILE_LOCATION===" + IMAGE_FILE_LOCATION);
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		cropImageUri(sourceUri, imageUri);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: crops the file the camera was told to write.
		if (requestCode == 1) {
			LogUtil.i("tempFile==" + tempFile);
			if (tempFile != null) {
				cutImage(Uri.fromFile(tempFile));
			}
		}
		// Gallery result: crops the picked content URI; any exception is printed and nothing is
		// added.
		if (requestCode == 3 && data != null) {
			Uri mImageCaptureUri = null;
			try {
				mImageCaptureUri = data.getData();
				cutImage(mImageCaptureUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == 2) {
			Uri uri = null;
			if (data != null) {
				uri = data.getParcelableExtra("output");
			}

			if (uri != null) {
				isEdit = true;

				String path = uri.toString();
				if (uri.toString().contains("file://")) {
					path = uri.toString().replace("file://", "");
				}
				File file = new File(path);
				if (!file.exists()) {
					return;
				}

				picList.add(uri.toString());
			} else if (imageUri != null) {

				uri = imageUri;

				String path = uri.toString();
				if (uri.toString().contains("file://")) {
					path = uri.toString().replace("file://", "");
				}
				File file = new File(path);
				if (!file.exists()) {
					return;
				}
				picList.add(uri.toString());

				isEdit = true;
			}

			setPicData();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * With pictures present, the standalone add button is hidden and the grid shown. The adapter
	 * is created once and later given the list again through setList; an empty list reverses the
	 * visibility.
	 */
	private void setPicData() {
		if (picList.size() > 0) {
			iv_goodsshaidan_addpic.setVisibility(View.GONE);
			gv_goodsshaidan_pic.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new GoodsSDPicsAdapter(this, picList, callBack);
				gv_goodsshaidan_pic.setAdapter(adapter);

			} else {
				adapter.setList(picList);
				gv_goodsshaidan_pic.setAdapter(adapter);
			}

		} else {
			iv_goodsshaidan_addpic.setVisibility(View.VISIBLE);
			gv_goodsshaidan_pic.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onResume() {
		// Umeng page statistics: the page start is recorded before resume, and the page end is
		// recorded in onPause.
		MobclickAgent.onPageStart("商品晒单"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品晒单"); // 保证 onPageEnd 在onPause
		
		MobclickAgent.onPause(this);
	}
}
