/*
 * Shows one product's detail page: prices, name, parameter rows and an HTML description in a
 * WebView, built from serializable objects in the launching Intent's extras, with the app-wide
 * IApp.isFlashProduct value picking which object and layout (1, 2 or 3) applies. Clicks switch
 * between description and photo HTML, open a share dialog, add or remove a favorite, add the item
 * to the cart, or jump to the cart tab. Requests go out through the inherited requestServer and
 * come back tagged by UrlType into requestOnSuccess, which updates the favorite icon, the IApp
 * favorite flag and the cart badge. Favorite state and cart count are shared through the IApp
 * singleton, and the activity registers itself on Main between onResume and onPause. The stock and
 * timeout extras decide both the add-to-cart label and whether a click there sends anything.
 */
package com.norbelia.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.GoodsInfo;
import com.norbelia.mall.bean.GroupBuyDetailInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.dialog.ShareDialog;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.PxUtil;
import com.norbelia.mall.view.MyScrollViewEd;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Layout, header, view binding and listener hooks are BaseActivity overrides; txt_title,
 * tv_cart_nums, headerInfo, cartObject, baseObjects and setCartNum come from that base class.
 */
public class GoodsDetailActivity extends BaseActivity {

	public LinearLayout ll_goodsdetail_param;
	public RadioButton rb_goodsdetail_intro;
	public RadioButton rb_goodsdetail_pics;
	private RelativeLayout iv_goodsdetail_gotocart;
	private RelativeLayout iv_goodsdetail_collect;
	private RelativeLayout iv_goodsdetail_addcart;
	public WebView wv_goodsdetail_content;
	public TextView tv_goodsdetail_marketprice;
	public TextView tv_goodsdetail_phoneprice;
	public TextView tv_goodsdetail_vipprice;
	public TextView tv_goodsdetail_vipprice_type;
	public TextView tv_goodsdetail_name;
	public TextView tv_goodsdetail_goodsname;
	private ImageView ibtn_header_right;
	private ImageView iv_shoucang_icon;
	private TextView collect_jiarushoucang;
	private LinearLayout ll_phone_price;
	public LinearLayout ll_title;
	public LinearLayout ll_goodsdetail_intro;
	private ScrollView sl_detail;
	private MyScrollViewEd mys;
	private GoodsInfo goodsInfo;
	private GroupBuyDetailInfo groupGoodsInfo;
	private SGProductInfo sgProductInfo;
	public LinearLayout ll_root;
	private ScrollView sv_gooddeail;
	/**
	 * Raw "InStock" extra; the value "0" switches the cart button to an arrival-notice label and
	 * blocks any cart request.
	 */
	private String InStock;
	/**
	 * Share link built in processLogic for the current product kind; it stays null if no branch
	 * there ran.
	 */
	private String productUrl;
	/**
	 * Read from the "ID" extra only in the group-buy branches; it feeds the share link and, parsed
	 * with Integer.valueOf, the flash id for activity-17 cart adds.
	 */
	private String id;
	/**
	 * Image width written into every HTML wrapper's CSS; it is 0 until setListeners computes it.
	 */
	private int widthauto;
	/**
	 * "Activity" extra; the value "17" selects the flash add-to-cart path for group-buy items
	 * without an sgProductInfo.
	 */
	private String activity;
	private String productCode;
	/**
	 * Bundle.getBoolean yields false when the extra is missing, so a missing key counts as still
	 * running.
	 */
	private boolean isTimeout;
	/**
	 * Price reported to the tracking agent on each add; kind 1 sets it from the VIP price, kind 2
	 * from the group-buy price, and kind 3 leaves it at 0.
	 */
	private float gocartprice=0;


	public TextView tv_goodsdetail_location;
	public TextView tv_goodsdetail_guige;
	public TextView tv_goodsdetail_brand;
	public TextView tv_goodsdetail_effect;
	private  TextView tv_addcart;
	@Override
	protected int getContentView() {
		return R.layout.goodsdetail;
	}

	@Override
	protected void setHeader() {


		txt_title.setText("图文详情");
		AppTrack_2011.countView("图文详情");
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// tv_cart_nums is an inherited field bound here so onResume and setCartNum can update the
		// cart badge.
		ll_phone_price=(LinearLayout)findViewById(R.id.ll_phone_price);
		tv_cart_nums = (TextView) findViewById(R.id.tv_cart_nums);
		tv_goodsdetail_brand = (TextView) findViewById(R.id.tv_goodsdetail_brand);
		rb_goodsdetail_pics = (RadioButton) findViewById(R.id.rb_goodsdetail_pics);
		tv_goodsdetail_name = (TextView) findViewById(R.id.tv_goodsdetail_name);
		tv_goodsdetail_marketprice = (TextView) findViewById(R.id.tv_goodsdetail_marketprice);
		// The phone-price view is bound from the id tv_goodsdetail_phone_price, not
		// tv_goodsdetail_phoneprice.
		tv_goodsdetail_phoneprice = (TextView) findViewById(R.id.tv_goodsdetail_phone_price);
		tv_goodsdetail_vipprice = (TextView) findViewById(R.id.tv_goodsdetail_vipprice);
		rb_goodsdetail_intro = (RadioButton) findViewById(R.id.rb_goodsdetail_intro);
		wv_goodsdetail_content = (WebView) findViewById(R.id.wv_goodsdetail_content);
		tv_goodsdetail_goodsname= (TextView) findViewById(R.id.tv_goodsdetail_goodsname);
		ibtn_header_right = (ImageView) findViewById(R.id.ibtn_header_right);
		iv_goodsdetail_collect = (RelativeLayout) findViewById(R.id.iv_goodsdetail_collect);
		iv_shoucang_icon = (ImageView) findViewById(R.id.iv_shoucang_icon);
		iv_goodsdetail_addcart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_addcart);
		collect_jiarushoucang = (TextView) findViewById(R.id.collect_jiarushoucang);
		iv_goodsdetail_gotocart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_gotocart);
		ll_goodsdetail_intro = (LinearLayout) findViewById(R.id.ll_goodsdetail_intro);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		tv_goodsdetail_location = (TextView) findViewById(R.id.tv_goodsdetail_location);
		tv_goodsdetail_guige =  (TextView) findViewById(R.id.tv_goodsdetail_guige);
		ll_goodsdetail_param = (LinearLayout) findViewById(R.id.ll_goodsdetail_param);
		tv_goodsdetail_effect =(TextView) findViewById(R.id.tv_goodsdetail_effect);


		tv_goodsdetail_vipprice_type=(TextView)findViewById(R.id.tv_goodsdetail_vipprice_type);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		sv_gooddeail = (ScrollView) findViewById(R.id.sv_gooddeail);
		tv_addcart=(TextView)findViewById(R.id.tv_addcart);
	}

	@Override
	protected void setOnClickListener() {
		// Every click lands in onClick, which dispatches on the view id.
		rb_goodsdetail_intro.setOnClickListener(this);
		rb_goodsdetail_pics.setOnClickListener(this);
		ibtn_header_right.setOnClickListener(this);
		iv_goodsdetail_collect.setOnClickListener(this);
		iv_goodsdetail_addcart.setOnClickListener(this);
		iv_goodsdetail_gotocart.setOnClickListener(this);
	}


	@Override
	protected void processLogic() {
		// Without extras nothing below runs, so all product objects stay null and later tab clicks
		// reach their empty-content branches.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null){
			InStock = bundle.getString("InStock");
			isTimeout=bundle.getBoolean("isTimeout");
			// Out of stock is tested before timeout, so InStock "0" with isTimeout true still
			// shows the arrival-notice label.
			if("0".equals(InStock)){
				iv_goodsdetail_addcart.setBackgroundResource(R.drawable.qiangguangla);
				tv_addcart.setText("到货通知");
			}else if(isTimeout){
				iv_goodsdetail_addcart.setBackgroundResource(R.drawable.shang_bottom_btn_4_press);
				tv_addcart.setText("已结束");
			}else{
				iv_goodsdetail_addcart.setBackgroundResource(R.drawable.img_shang_bottom_btn_4_selected);
				tv_addcart.setText("加入购物车");
			}
			// Several product objects may arrive together; which one is displayed depends only on
			// isFlashProduct, and values other than 1, 2 or 3 leave the views untouched.
			goodsInfo = (GoodsInfo) bundle
					.getSerializable("goodsInfo");
			groupGoodsInfo=(GroupBuyDetailInfo)bundle.getSerializable("groupgoodsInfo");
			sgProductInfo=(SGProductInfo)bundle.getSerializable("sgProductInfo");
			activity=bundle.getString("Activity");
			productCode=bundle.getString("productCode");
			if(IApp.getInstance().isFlashProduct ==1){
				if (goodsInfo != null) {
					if(goodsInfo.getProductInfo()!=null){
						gocartprice=goodsInfo.getProductInfo().getProductVipPrice();
						tv_goodsdetail_goodsname.setText(goodsInfo.getProductInfo().getProductName());
						// Status 2 labels the VIP price as a flash-sale price; any other status
						// labels it as a member price.
						if(goodsInfo.getProductInfo().getStatus()==2){
							tv_goodsdetail_vipprice_type.setText("秒杀价:");
						}else{
							tv_goodsdetail_vipprice_type.setText("会员价:");
						}

						tv_goodsdetail_vipprice.setText("￥"+goodsInfo.getProductInfo().getProductVipPrice());
						tv_goodsdetail_marketprice.setText("￥"+goodsInfo.getProductInfo().getProductSalePrice());
						// The phone-price row is hidden when the value is null or "0"; the text is
						// still set below, so a null shows as "￥null" in the hidden row.
						if(goodsInfo.getProductInfo().getZxPrice()!=null){
								if("0".equals(goodsInfo.getProductInfo().getZxPrice())){
									ll_phone_price.setVisibility(View.GONE);
								}else{
									ll_phone_price.setVisibility(View.VISIBLE);
								}
						}else{
							ll_phone_price.setVisibility(View.GONE);
						}

						tv_goodsdetail_phoneprice.setText("￥"+goodsInfo.getProductInfo().getZxPrice());
						// The description is wrapped in a body with CSS that zeroes margins and
						// sets each image to block display at widthauto; loading with base
						// about:blank gives relative links no site to resolve against.
						wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body ><center><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block; width:"+widthauto+"; }</style>"+goodsInfo.getProductInfo().getProductDesc()+"</center></body>", "text/html", "utf-8",
								   "");
					   // A null token means not logged in: the icon is shown unfilled and the
					   // label keeps its layout text.
					   if(IApp.getInstance().getToken()==null){
						   iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
					   }else if(IApp.getInstance().isFacorite){
						   iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
							collect_jiarushoucang.setText("已收藏");
					   }else{
							iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
							collect_jiarushoucang.setText("加入收藏");
					   }
						tv_goodsdetail_name.setText(goodsInfo.getProductInfo().getProductName());
						tv_goodsdetail_brand.setText(goodsInfo.getProductInfo().getBrandName());
						tv_goodsdetail_location.setText(goodsInfo.getProductInfo().getChandi());
						tv_goodsdetail_effect.setText(goodsInfo.getProductInfo().getGongxiao());
						tv_goodsdetail_guige.setText(goodsInfo.getProductInfo().getGuige());
						// Share link for regular goods is keyed by product code.
						productUrl="http://m.shop.example/product/productinfo/"+goodsInfo.getProductInfo().getProductCode();
					}
				}
			}else if(IApp.getInstance().isFlashProduct ==2){
				if(groupGoodsInfo != null){
					if(groupGoodsInfo.getData()!=null){
						// Kind 2 labels the row as group-buy price but fills it with the VIP
						// price; only gocartprice takes the group-buy price.
						gocartprice=groupGoodsInfo.getData().getProduct_GroupBuyPrice();
						tv_goodsdetail_vipprice_type.setText("团购价:");
							tv_goodsdetail_goodsname.setText(groupGoodsInfo.getData().getProduct_Name());
							 tv_goodsdetail_vipprice.setText("￥"+groupGoodsInfo.getData().getProduct_VipPrice());
							 tv_goodsdetail_marketprice.setText("￥"+groupGoodsInfo.getData().getProduct_SalePrice());
							 if(groupGoodsInfo.getData().getProductDesc() != null){
								 wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body><center  ><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block;  width:"+widthauto+";}</style>"+groupGoodsInfo.getData().getProductDesc()+"</center></body>", "text/html", "utf-8",
										   "");
							 }
						   if(IApp.getInstance().getToken()==null){
						    	
						    	iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
						    }else if(IApp.getInstance().isFacorite){
						    			
						    			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
									collect_jiarushoucang.setText("已收藏");
						    	
						    }else{
						    	
						    	iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
								collect_jiarushoucang.setText("加入收藏");
						    }
							// Name, brand, origin, effect and spec come from getProductParameters
							// rather than getData, so that object must also be non-null here.
							tv_goodsdetail_name.setText(groupGoodsInfo.getProductParameters().getProduct_Name());
							tv_goodsdetail_brand.setText(groupGoodsInfo.getProductParameters().getBrand_CnName());
							tv_goodsdetail_location.setText(groupGoodsInfo.getProductParameters().getProductArea());
							tv_goodsdetail_effect.setText(groupGoodsInfo.getProductParameters().getEfficacy());
							tv_goodsdetail_guige.setText(groupGoodsInfo.getProductParameters().getCapability());
							// id is only read in kinds 2 and 3, so for kind 1 it stays null and
							// the activity-17 cart path cannot pass its null check.
							id = bundle.getString("ID");
							productUrl="http://m.shop.example/sg/sgProduct/"+id;
						}
					}
				}else if(IApp.getInstance().isFlashProduct==3){
					if(groupGoodsInfo != null){
						if(groupGoodsInfo.getData()!=null){
							tv_goodsdetail_vipprice_type.setText("团购价:");
								tv_goodsdetail_goodsname.setText(groupGoodsInfo.getData().getProduct_Name());
								 tv_goodsdetail_vipprice.setText("￥"+groupGoodsInfo.getData().getProduct_VipPrice());
								 tv_goodsdetail_marketprice.setText("￥"+groupGoodsInfo.getData().getProduct_SalePrice());
								 if(groupGoodsInfo.getData().getProductDesc() != null){
									 wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body><center><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block; width:"+widthauto+"; }</style>"+groupGoodsInfo.getData().getProductDesc()+"</center></body>", "text/html", "utf-8",
											   "");
								 }
							   if(IApp.getInstance().getToken()==null){
							    	
							    	// When logged out, this branch sets the background of the
							    	// whole collect container rather than the icon.
							    	iv_goodsdetail_collect.setBackgroundResource(R.drawable.shang_bottom_btn_3);
							    }else if(IApp.getInstance().isFacorite){
							    			
							    			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
								collect_jiarushoucang.setText("已收藏");
							    	
							    }else{
							    	
							    	iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
								collect_jiarushoucang.setText("加入收藏");
							    }
								tv_goodsdetail_name.setText(groupGoodsInfo.getProductParameters().getProduct_Name());
								tv_goodsdetail_brand.setText(groupGoodsInfo.getProductParameters().getBrand_CnName());
								tv_goodsdetail_location.setText(groupGoodsInfo.getProductParameters().getProductArea());
								tv_goodsdetail_effect.setText(groupGoodsInfo.getProductParameters().getEfficacy());
								tv_goodsdetail_guige.setText(groupGoodsInfo.getProductParameters().getCapability());
								id = bundle.getString("ID");
								productUrl="http://m.shop.example/tgroup/product/"+id;
							
								 
						}
					
				}
			}

	}


 	}


	
	

	@Override
	protected void requestOnStart(UrlType tag) {
		
		// Shown for every request tag and closed in both requestOnFinish and requestOnFailure;
		// failures show no message.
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
		// headerInfo carries the response status; code 0 counts as success, anything else shows
		// the server's message.
		if(tag == UrlType.favorite){
			if(headerInfo.getCode() == 0){
				
				IApp.getInstance().isFacorite = true;
				IToast.makeText("收藏成功");
				MobclickAgent.onEvent(GoodsDetailActivity.this, "joinCollect");
				if(goodsInfo!=null){
					// Both cached objects get favorite value 0; groupGoodsInfo.getData() must be
					// non-null whenever groupGoodsInfo is set.
					goodsInfo.setIsFavorite(0);
				}
				if(groupGoodsInfo!=null){
					groupGoodsInfo.getData().setIsFavorite(0);
				}
				iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
				
				collect_jiarushoucang.setText("已收藏");
			}else{
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if(tag == UrlType.deleteFavorite){
			if(headerInfo.getCode() == 0){
				// On removal only the IApp flag and the views change; the cached product objects
				// are not updated.
				IApp.getInstance().isFacorite = false;
				IToast.makeText("收藏已取消");
				collect_jiarushoucang.setText("加入收藏");
				iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
			}else{
				IToast.makeText(headerInfo.getMessage());
			}
		}
		if(tag == UrlType.ShoppingCartOther_addsku){
			if(headerInfo.getCode() == 0){
				// The "refresh.cart" broadcast lets listeners elsewhere reload the cart; a
				// non-zero code here gives no feedback.
				Intent intent = new Intent("refresh.cart");
				GoodsDetailActivity.this.sendBroadcast(intent);
				IToast.makeText("已加入购物车");
			}

		}
		if(tag == UrlType.ShoppingCart_getList){
			// The badge is refreshed through the inherited setCartNum only when both the cart
			// object and its base list parse to non-null.
			cartObject = JSONUtil.getObject(response, "CartCacheObject", CartCacheObject.class);
			if(cartObject!=null){
				baseObjects =cartObject.getCartCacheBaselist();
				if(baseObjects != null){
					setCartNum();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rb_goodsdetail_intro:
				// The intro tab shows the parameter block, clears the WebView and loads an empty
				// document before loading the description; group data is checked before goods data
				// here.
				ll_goodsdetail_param.setVisibility(View.VISIBLE);
				if (groupGoodsInfo != null) {
					// A null group description leaves whatever the WebView already showed.
					if (groupGoodsInfo.getData().getProductDesc() != null) {
						wv_goodsdetail_content.clearView();
						wv_goodsdetail_content.loadDataWithBaseURL(null, "",
								"text/html", "utf-8", null);
						wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body><center><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block; width:"+widthauto+"; }</style>"+groupGoodsInfo.getData().getProductDesc()+"</center></body>" , "text/html", "utf-8",
								"");
					}
				} else if (goodsInfo != null) {
					wv_goodsdetail_content.clearView();
					wv_goodsdetail_content.loadDataWithBaseURL(null, "",
							"text/html", "utf-8", null);
					wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body><center><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block; width:"+widthauto+"; }</style>"+goodsInfo.getProductInfo().getProductDesc()+"</center></body>"  , "text/html", "utf-8",
							"");
				} else {
					wv_goodsdetail_content.clearView();
					wv_goodsdetail_content.loadDataWithBaseURL(null, "",
							"text/html", "utf-8", null);
				}
				break;
			case R.id.rb_goodsdetail_pics:
				// The photo tab hides the parameter block and checks goods data before group data,
				// the reverse of the intro tab.
				ll_goodsdetail_param.setVisibility(View.GONE);
				if (goodsInfo != null) {
					wv_goodsdetail_content.clearView();
					wv_goodsdetail_content.loadDataWithBaseURL(null, "",
							"text/html", "utf-8", null);
					wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body><center><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block; width:"+widthauto+"; }</style>"+goodsInfo.getProductInfo().getProductPhoto()+"</center></body>", "text/html", "utf-8",
							"");
				} else if (groupGoodsInfo != null) {
					// A null group shot leaves the current WebView content in place.
					if (groupGoodsInfo.getData().getProductShot() != null) {
						wv_goodsdetail_content.clearView();
						wv_goodsdetail_content.loadDataWithBaseURL(null, "",
								"text/html", "utf-8", null);
						wv_goodsdetail_content.loadDataWithBaseURL("about:blank", "<body><center><style type=\"text/css\">*{margin:0; padding:0;}p{margin:0; padding:0;}img{ display:block; width:"+widthauto+"; }</style>"+groupGoodsInfo.getData().getProductShot() +"</center></body>" , "text/html", "utf-8",
								"");
					}
				} else {
					wv_goodsdetail_content.clearView();
					wv_goodsdetail_content.loadDataWithBaseURL(null, "",
							"text/html", "utf-8", null);
				}
				break;
		case R.id.ibtn_header_right:
			// Kinds 1 and 3 set code and name from their own object, which must be non-null; kind
			// 2 sets neither. The first image from getUrls becomes the share picture, and
			// productUrl may be null.
			ShareDialog shareDialog = new ShareDialog(this, 0);
			if (IApp.getInstance().isFlashProduct ==1) {
				shareDialog.setProductCode(goodsInfo.getProductInfo().getProductCode());
				shareDialog.setProductName(goodsInfo.getProductInfo().getProductName());
			} else if (IApp.getInstance().isFlashProduct ==3) {
				shareDialog.setProductCode(groupGoodsInfo.getData().getProduct_Code());
				shareDialog.setProductName(groupGoodsInfo.getData().getProduct_Name());
			}
			String[] pic = getUrls();
			if(pic.length>0){
				shareDialog.setUrl(pic[0]);
			}
			shareDialog.setProductUrl(productUrl);
			shareDialog.show(ll_root);
			break;
			case R.id.iv_goodsdetail_collect:
				// Logged-out users are sent to login. The add-or-delete choice follows the IApp
				// flag, which only flips when requestOnSuccess sees code 0.
				if (IApp.getInstance().getToken() != null) {

					if(goodsInfo != null){
					if(IApp.getInstance().isFacorite){
						RequestParams params = HttpManager.deleteFavorite(IApp.getInstance().getToken(), goodsInfo.getProductInfo().getProductCode());
						requestServer(UrlType.deleteFavorite, params);
					}else{
						RequestParams params = HttpManager.favorite(IApp.getInstance().getToken(), goodsInfo.getProductInfo().getProductCode());
						requestServer(UrlType.favorite, params);
					}
					}
					// When both product objects are present, two favorite requests go out.
					if(groupGoodsInfo!=null){
						if(IApp.getInstance().isFacorite){
							RequestParams params = HttpManager.deleteFavorite(IApp.getInstance().getToken(), groupGoodsInfo.getData().getProduct_Code());
							requestServer(UrlType.deleteFavorite, params);
						}else{
							RequestParams params = HttpManager.favorite(IApp.getInstance().getToken(), groupGoodsInfo.getData().getProduct_Code());
							requestServer(UrlType.favorite, params);
						}
					}
				} else {
					ActivityControler.startLogin(GoodsDetailActivity.this);

				}
				break;
			case R.id.iv_goodsdetail_addcart:
				// When Util.isfast(1000) reports a too-quick repeat, only a toast is shown and no
				// request is sent.
				if(Util.isfast(1000)){
					IToast.makeText("加入购物车太快了，休息一下吧！");
					return;
				}
				// Same precedence as the button label: out of stock first, then timeout.
				if("0".equals(InStock)){
					IToast.makeText("该商品太火了，已经被抢光了！");
				}else if(isTimeout){
					IToast.makeText("该商品活动已结束！");
				}else{
				// Regular goods go through addCart with type 0, which sends activity code 1; if
				// both objects exist, two adds are sent.
				if(goodsInfo != null){
					addCart(goodsInfo.getProductInfo().getProductCode(), 0);
				}
				if(groupGoodsInfo!=null){
					// Group-buy items pick one of three paths: an sgProductInfo sends activity 17
					// with its flash id; an "Activity" extra of "17" with productCode and id sends
					// activity 17 with id; otherwise addCart type 1 sends activity 2.
					if(sgProductInfo!=null){
						Map<String, String> params_bfd = new HashMap<String, String>();
						params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
						BfdAgent.onAddCart(this, sgProductInfo.getProductCode(),Double.valueOf(sgProductInfo.getProductSGPrice()), 1,params_bfd);

						// The activity-17 add uses quantity 1 and passes the flash id as an
						// Integer.
						RequestParams params = HttpManager.ShoppingCartOther_addSku(sgProductInfo.getProductCode(), 1, 17, Integer.valueOf(sgProductInfo.getFlashID()));
						requestServer("https://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
					}else if(activity!=null &&"17".equals(activity)){
						// When either productCode or id is null, this path sends nothing and gives
						// no feedback.
						if(productCode!=null&&id!=null){
							Map<String, String> params_bfd = new HashMap<String, String>();
							params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
							BfdAgent.onAddCart(this, productCode,gocartprice, 1,params_bfd);
								RequestParams params = HttpManager.ShoppingCartOther_addSku(productCode, 1, 17, Integer.valueOf(id));
								requestServer("https://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
						}

					}else{
						//团购
						addCart(groupGoodsInfo.getData().getProduct_Code(), 1);
					}

			}
			}
				break;

			case R.id.iv_goodsdetail_gotocart:
				// Main's branch is set to 3 on the existing Main instance before Main is started;
				// Main.getInstance() must be non-null.
				Main.getInstance().setBranch(3);
				Intent intent = new Intent(GoodsDetailActivity.this, Main.class);
				startActivity(intent);
				break;

		}
	}

	/**
	 * Collects image URLs for sharing; the goodsInfo and groupGoodsInfo fields are overwritten
	 * with whatever the extras hold now, and an empty array is returned when nothing usable is
	 * found.
	 */
	private String[] getUrls(){
		String[] urls= new String[]{};
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			goodsInfo = (GoodsInfo) bundle
					.getSerializable("goodsInfo");
			groupGoodsInfo=(GroupBuyDetailInfo)bundle.getSerializable("groupgoodsInfo");

			if(goodsInfo!=null){
				if(goodsInfo.getProductInfo()==null){
					return urls;
				}
					// A list shorter than 3 characters, such as "[]", counts as empty.
					if(goodsInfo.getProductInfo().getImgList()==null){
						return urls;
					}else if(goodsInfo.getProductInfo().getImgList().length()<3){
						return urls;
					}{
						// The braced block after the else-if runs whenever neither return fired.
						// Brackets and quotes are stripped, then the rest is split on commas:
						// ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and then {"a.jpg", "b.jpg"}.
						String url = goodsInfo.getProductInfo().getImgList().replace("[\"","").replace("\"]","").replace("\"","");
						if(url.contains(",")){
							urls = url.split(",");
						}else{
							urls= new String[]{url};
						}
				}
			}
			// A usable group list replaces any URLs taken from goodsInfo; a missing or short group
			// list returns the goods URLs gathered so far.
			if(groupGoodsInfo!=null){
				if (groupGoodsInfo != null) {
					if (groupGoodsInfo.getImgList() == null) {
						return urls;
					} else if (groupGoodsInfo.getImgList().length() < 3) {
						return urls;
					}
					{
						String url = groupGoodsInfo.getImgList().replace("[\"","").replace("\"]","").replace("\"","");
						if(url.contains(",")){
							urls = url.split(",");
						}else{
							urls= new String[]{url};
						}
					}
				}
			}
		}
		return urls;
	}

	/**
	 * Sends a single-item add with flash id 0; type 1 maps to activity code 2, and any other type
	 * maps to 1.
	 */
	private void addCart(String productCode, int type){
		int activity = 1;
		if(type == 1){
			activity = 2;
		}

		Map<String, String> params_bfd = new HashMap<String, String>();
		params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
		// The tracking event is sent before the request, so it is logged even if the add later
		// fails.
		BfdAgent.onAddCart(this, productCode,gocartprice, 1,params_bfd);
		RequestParams params = HttpManager.ShoppingCartOther_addSku(productCode, 1, activity, 0);
		requestServer("https://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);

	}
	
	@Override
	public void onResume() {

		// Main holds this activity only while it is resumed; onPause clears the reference.
		Main.getInstance().goodsDetailActivity = this;
		// The favorite view and cart badge are rebuilt from IApp on every resume, so changes made
		// on other screens show on return.
		if(IApp.getInstance().isFacorite){
			
			collect_jiarushoucang.setText("已收藏");
			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
		}else{
			
			collect_jiarushoucang.setText("加入收藏");
			iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
		}
		// A count of 0 or less hides the badge.
		if(IApp.getInstance().cartNum >0){
			tv_cart_nums.setVisibility(View.VISIBLE);
			tv_cart_nums.setText(IApp.getInstance().cartNum+"");
		}else{
			tv_cart_nums.setVisibility(View.GONE);
		}

		MobclickAgent.onPageStart("商品详情");
		super.onResume();
	}



	@Override
	public void onPause() {
		// The analytics page-end and pause calls come after super.onPause.
		if (Main.getInstance().goodsDetailActivity != null) {

			Main.getInstance().goodsDetailActivity = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd("商品详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void setListeners() {
		rb_goodsdetail_intro.setOnClickListener(this);
		rb_goodsdetail_pics.setOnClickListener(this);
		iv_goodsdetail_gotocart.setOnClickListener(this);
		iv_goodsdetail_collect.setOnClickListener(this);
		iv_goodsdetail_addcart.setOnClickListener(this);
		ibtn_header_right.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// widthPixels is divided by density twice: 1080 px at density 3 gives 360, then 120, which
		// PxUtil then converts into the widthauto used by the HTML wrappers.
		int screenWidth = (int) ((dm.widthPixels / dm.density)  / dm.density);
		widthauto = PxUtil.convertDIP2PX(GoodsDetailActivity.this, screenWidth);
	}


	/**
	 * Forwards progress changes to the default WebChromeClient handler without extra handling.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
		}
	}
}
