/*
 * Shows a full-screen popup anchored at the bottom with photo, album, cancel and background
 * targets. A tap closes it and then forwards photo or album to the listener the caller set.
 */
package com.norbelia.mall.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norbelia.mall.R;

/**
 * 选择图片来源：拍照或从相册选择，底部弹出
 */
public class PicSelectPop implements View.OnClickListener {

	public interface HeadPicListener {
		public void userAlbum();

		public void takePic();
	}

	private HeadPicListener headActionListener;
	private PopupWindow window;

	public PicSelectPop(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pic_select_pop, null);
		view.findViewById(R.id.ll_picselect_bg).setOnClickListener(this);
		view.findViewById(R.id.btn_picselect_take).setOnClickListener(this);
		view.findViewById(R.id.btn_picselect_album).setOnClickListener(this);
		view.findViewById(R.id.btn_picselect_cancel).setOnClickListener(this);

		// Filling the screen makes the dimmed background itself a tap target; the last argument
		// makes the window focusable so it gets the back key.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// A background drawable must be set for outside touches and the back key to dismiss the
		// popup on older platform versions.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
	}

	public void setHeadActionListener(HeadPicListener headActionListener) {
		this.headActionListener = headActionListener;
	}

	public void show(View parent) {
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before any check, so every tap closes the popup, even with no listener set.
		window.dismiss();
		if (headActionListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_picselect_take:
			headActionListener.takePic();
			break;
		case R.id.btn_picselect_album:
			headActionListener.userAlbum();
			break;
		default:// 背景和取消只关闭
			break;
		}
	}
}
