/*
 * Reuses the base share popup with one target button hidden, and can report the chosen target
 * label to a callback after each share.
 */
package com.norbelia.mall.dialog;

import android.app.Activity;
import android.view.View;

import com.norbelia.mall.R;
import com.norbelia.mall.manager.ClickCallBack;

/**
 * 不含腾讯微博的分享弹窗（活动页、支付成功页）。
 * 分享送礼（setIsFromGift(true)）时，分享交出后调用回调去领取礼品。
 */
public class ShareDialog_notencentweibo extends ShareDialog {

	private boolean isFromGift;
	private ClickCallBack callBack;

	public ShareDialog_notencentweibo(Activity activity, int type) {
		super(activity, type);
		view.findViewById(R.id.btn_share_tencentweibo).setVisibility(View.GONE);
	}

	public void setIsFromGift(boolean isFromGift) {
		this.isFromGift = isFromGift;
	}

	public void setCallBack(ClickCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void share(String packageName, String targetName) {
		// The callback runs right after the intent starts, for every target including SMS, whether
		// or not the user completes the share.
		super.share(packageName, targetName);
		if (isFromGift && callBack != null) {
			callBack.PostExecute(targetName);
		}
	}
}
