/*
 * Builds a bottom share popup whose buttons each map to a target package and label. The caller
 * sets product or page data through the setters before show. A tap turns that data into a title
 * and text via getShareTitle and getShareText, and share starts the matching intent. Subclasses
 * override share to act after the intent is sent.
 */
package com.norbelia.mall.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norbelia.mall.R;

/**
 * 分享弹窗：底部弹出分享目标，选中后把标题、文字和链接通过系统的 ACTION_SEND 交给对应应用
 * （已安装时直接打开该应用，否则弹出系统选择器）。
 * type: 0 商品, 1 摇一摇, 2 免费领取, 4 专题/活动页, 5 服务器下发的分享内容
 */
public class ShareDialog implements View.OnClickListener {

	/**
	 * Subclasses reach these directly; view is the inflated layout they may alter.
	 */
	protected Activity activity;
	protected int type;
	protected PopupWindow window;
	protected View view;

	private String productCode;
	private String productName;
	private String productUrl;
	/** 图片地址 */
	private String url;
	private String title;
	/**
	 * 摇一摇分享图标的本地路径。系统分享只带文字和链接（file:// 附件在新系统上不允许传出），
	 * 所以这里只保存，分享时用图片地址 url。
	 */
	private String yyyShareIcon;

	public ShareDialog(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
		view = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
		view.findViewById(R.id.ll_share_bg).setOnClickListener(this);
		view.findViewById(R.id.btn_share_weixin).setOnClickListener(this);
		view.findViewById(R.id.btn_share_weixin_circle).setOnClickListener(this);
		view.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
		view.findViewById(R.id.btn_share_sinaweibo).setOnClickListener(this);
		view.findViewById(R.id.btn_share_tencentweibo).setOnClickListener(this);
		view.findViewById(R.id.btn_share_sms).setOnClickListener(this);
		view.findViewById(R.id.btn_share_cancel).setOnClickListener(this);

		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setYyyShareIcon(String yyyShareIcon) {
		this.yyyShareIcon = yyyShareIcon;
	}

	public void show(View parent) {
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Here the label only reaches the chooser title, so the first two buttons start the same
		// intent whenever that package resolves.
		switch (v.getId()) {
		case R.id.btn_share_weixin:
			share("com.tencent.mm", "微信好友");
			break;
		case R.id.btn_share_weixin_circle:
			share("com.tencent.mm", "朋友圈");
			break;
		case R.id.btn_share_qzone:
			share("com.qzone", "QQ空间");
			break;
		case R.id.btn_share_sinaweibo:
			share("com.sina.weibo", "新浪微博");
			break;
		case R.id.btn_share_tencentweibo:
			share("com.tencent.WBlog", "腾讯微博");
			break;
		case R.id.btn_share_sms:
			share(null, "短信");
			break;
		default:// 背景和取消
			window.dismiss();
			break;
		}
	}

	/** 分享的标题 */
	protected String getShareTitle() {
		// Empty strings count as missing: title wins, then productName, then a fixed fallback.
		if (title != null && title.length() > 0) {
			return title;
		}
		if (productName != null && productName.length() > 0) {
			return productName;
		}
		return "天天网";
	}

	/** 分享的文字（含链接） */
	protected String getShareText() {
		String text;
		// Type 0 adds the product name after a colon when set, type 1 has fixed text, and any
		// other type uses the name or else the title chain.
		switch (type) {
		case 0:
			text = "我在天天网发现了一个不错的商品" + (productName == null ? "" : "：" + productName);
			break;
		case 1:
			text = "我在天天网玩摇一摇，好礼摇不停，快来一起摇吧！";
			break;
		default:
			text = productName != null && productName.length() > 0 ? productName : getShareTitle();
			break;
		}
		// The link tries productUrl, then a product page built from productCode, then url; e.g. no
		// productUrl and productCode "A1" gives the built page ending in A1, and with all missing
		// the text goes out without a link.
		String link = productUrl;
		if ((link == null || link.length() == 0) && productCode != null) {
			link = "http://m.shop.example/product/productinfo/" + productCode;
		}
		if (link == null || link.length() == 0) {
			link = url;
		}
		return link == null ? text : text + " " + link;
	}

	/**
	 * 交给目标应用；未安装时弹出系统选择器。短信走 smsto。
	 */
	protected void share(String packageName, String targetName) {
		// The popup is closed before the intent starts, so it is gone when the user comes back.
		window.dismiss();
		Intent intent;
		if (packageName == null) {
			// SMS uses SENDTO with an empty smsto address and the text in sms_body; it has no
			// package, so it always goes through the chooser.
			intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:"));
			intent.putExtra("sms_body", getShareText());
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getShareTitle());
			intent.putExtra(Intent.EXTRA_TEXT, getShareText());
			intent.setPackage(packageName);
			// If no activity in the target package matches, the package is cleared and the chooser
			// lists every app that takes plain text.
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				intent.setPackage(null);
			}
		}
		if (intent.getPackage() == null) {
			intent = Intent.createChooser(intent, "分享到" + targetName);
		}
		activity.startActivity(intent);
	}
}
