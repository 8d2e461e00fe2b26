/*
 * Shows a screen inflated from the wapfragment layout, with header buttons for going back and for
 * jumping to the home fragment. It hides the main activity's bar while it is in front and shows
 * the bar again when it leaves. processLogic and the request callbacks are empty, so this fragment
 * loads no data of its own.
 */
package com.norbelia.mall.fragment;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.ui.Main;

import org.json.JSONObject;

public class GoodsDetailFragment extends BaseFragment implements
		OnClickListener {

	private ImageView ibtn_header_left, ibtn_header_right;

	public static GoodsDetailFragment newInstance() {
		return new GoodsDetailFragment();
	}

	@Override
	protected int getContentView() {
		// Counts one view under this label each time the layout is requested.
		AppTrack_2011.countView("品牌闪购"); 
		return R.layout.wapfragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			// The right header button returns to the home fragment through the shared Main
			// instance.
			Main.getInstance().goToHomeFragment();
			break;

		default:
			break;
		}
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void findViews(View view) {

		ibtn_header_left = (ImageView) view.findViewById(R.id.ibtn_header_left);
		ibtn_header_right = (ImageView) view
				.findViewById(R.id.ibtn_header_right);
		if (ibtn_header_left != null) {
			ibtn_header_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The left header button, when the layout has one, triggers the main
					// activity's back handling.
					Main.getInstance().onBackPressed();
				}
			});
		}

	}

	@Override
	protected void setHeader() {

	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void requestOnStart(UrlType tag) {
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
	}
	
	@Override
	public void onResume() {
		// Hiding the bar here and showing it again in onPause keeps the main bar off screen
		// exactly while this fragment is resumed.
		Main.getInstance().hideMainbar();
		super.onResume();
	}
	@Override
	public void onPause() {
		Main.getInstance().showMainbar();
		super.onPause();
	}
}
