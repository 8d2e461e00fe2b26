/*
 * Base class for screen fragments: onCreateView inflates the subclass layout and calls its view,
 * header, listener and logic hooks in a fixed order. The requestServer variants post through the
 * app-wide client and send each network callback back to the abstract request hooks, labelled with
 * a UrlType tag. The base and its subclasses share the parsed header data, the progress-dialog
 * state and the cart fields, and onResume records this fragment in IApp.
 */
package com.norbelia.mall.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheBaseObject;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.HeaderInfo;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.JsonHttpResponseHandler;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.NetUtil;
import com.norbelia.mall.widget.TTProgressDialog;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener, Serializable {

	public TTProgressDialog dialog_frag;
	public TextView txt_title;

	/**
	 * Layout resource inflated in onCreateView; it should hold the views that findViews and the
	 * base look up.
	 */
	protected abstract int getContentView();

	protected abstract void findViews(View contentView);

	protected abstract void setHeader();

	protected abstract void setListeners();

	protected abstract void processLogic();

	protected abstract void setOnClickListener();

	/**
	 * The request hooks get the tag that was passed to requestServer, so a subclass running
	 * several requests can tell the replies apart by it.
	 */
	protected abstract void requestOnStart(UrlType tag);

	protected abstract void requestOnSuccess(int statusCode,
			JSONObject response, UrlType tag);

	protected abstract void requestOnFinish(UrlType tag);

	protected abstract void requestOnFailure(Throwable error, String content,
			UrlType tag);

	/**
	 * Gives each callback its UrlType tag; on success headerInfo is parsed before requestOnSuccess
	 * runs, so subclasses can already read it there.
	 */
	private class HttpJsonHttpResponseHandler extends JsonHttpResponseHandler {
		private UrlType tag;

		public HttpJsonHttpResponseHandler(UrlType tag) {
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			headerInfo = JSONUtil.getHeaderData(response);
			LogUtil.i(tag + "::onSuccess:response==" + response);
			requestOnSuccess(statusCode, response, tag);
			super.onSuccess(statusCode, response);
		}

		@Override
		public void onStart() {
			requestOnStart(tag);
			super.onStart();
		}

		@Override
		public void onFinish() {
			requestOnFinish(tag);
			super.onFinish();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			requestOnFailure(error, content, tag);
			// Only connection failures close the progress dialog here; for any other failure,
			// closing it is left to the subclass hooks.
			if (error instanceof ConnectException) {
				closeProgressDialog_Frag();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View contentView = inflater.inflate(getContentView(), container, false);
		findViews(contentView);
		// These lookups run after findViews, so txt_title and emptyView are still unset inside
		// findViews; they are null when the layout lacks those ids.
		txt_title = (TextView) contentView.findViewById(R.id.txt_title);
		emptyView = contentView.findViewById(R.id.list_empty);
		setHeader();
		setListeners();
		processLogic();
		return contentView;
	}

	protected View view = null;
	protected View emptyView;
	public boolean isRefresh;
	public boolean isLoadMore;

	protected void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	private boolean isRequesting;// 正在发起网络请求 标志

	/**
	 * Returns without sending when the fragment has no activity, and shows a toast instead when no
	 * network is found; in both cases no request hook runs. The params appear in the URL only for
	 * the log line, while the post itself gets them as a separate argument, and the address is the
	 * base plus the type name.
	 */
	protected void requestServer(UrlType urlType, RequestParams params) {
		if (getActivity() == null)
			return;
		if (!NetUtil.hasNetwork(getActivity())) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		String url = "https://app.api.mall.example/" + urlType.toString() + "?" + params;
		Log.i("requestUrl============================", url + "");
		IApp.getInstance().client.post(BaseFragment.this, "https://app.api.mall.example/"
				+ urlType.toString(), params, new HttpJsonHttpResponseHandler(
				urlType));
	}

	/**
	 * Same as the overload above, but callbacks carry tag instead of urlType, so one endpoint can
	 * serve differently handled calls.
	 */
	protected void requestServer(UrlType urlType, UrlType tag,
			RequestParams params) {
		if (getActivity() == null)
			return;
		if (!NetUtil.hasNetwork(getActivity())) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		String url = "https://app.api.mall.example/" + urlType.toString() + "?" + params;
		Log.i("requestUrl============================", url + "");
		IApp.getInstance().client.post(BaseFragment.this, "https://app.api.mall.example/"
				+ urlType.toString(), params,
				new HttpJsonHttpResponseHandler(tag));
	}

	/**
	 * Posts to httpUrl exactly as given; the tag goes only into the log line and the handler.
	 */
	public void requestServer(String httpUrl, UrlType tag, RequestParams params) {
		if (getActivity() == null)
			return;
		if (!NetUtil.hasNetwork(getActivity())) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		String url = httpUrl + tag.toString() + "?" + params;
		Log.i("requestUrl============================", url + "");
		IApp.getInstance().client.post(BaseFragment.this, httpUrl, params,
				new HttpJsonHttpResponseHandler(tag));
	}

	/**
	 * Same as the String overload, but logs the full URL with System.out and without the tag.
	 */
	protected void requestServer2(String httpUrl, UrlType tag,
			RequestParams params) {
		if (getActivity() == null)
			return;
		if (!NetUtil.hasNetwork(getActivity())) {
			IToast.makeText("请检查网络是否正常");
			return;
		}
		String url = httpUrl + "?" + params;
		System.out.println("bb" + url);
		IApp.getInstance().client.post(BaseFragment.this, httpUrl, params,
				new HttpJsonHttpResponseHandler(tag));
	}

	protected void showProgressDialog_Frag(String message) {
		// The flag is set even when the fragment is detached and no dialog appears.
		isRequesting = true;
		if (getActivity() == null)
			return;
		// Each call stores a fresh dialog in dialog_frag, replacing the reference to any earlier
		// one.
		dialog_frag = new TTProgressDialog(getActivity(), "    正在加载    ");
		dialog_frag.show();
	}

	public void closeProgressDialog_Frag() {
		isRequesting = false;
		// The null check covers calls made before any dialog was shown, such as from onFailure.
		if (dialog_frag != null && dialog_frag.isShowing()) {
			dialog_frag.dismiss();
		}
	}

	/**
	 * Default reports the click as not handled; subclasses override it.
	 */
	protected boolean onClickEvent(View v) {
		return false;
	}

	public List<CartCacheBaseObject> baseObjects;
	/**
	 * 接口返回公用数据
	 */
	HeaderInfo headerInfo;

	/**
	 * 关于购物车
	 */
	public CartCacheObject cartObject;
	public TextView tv_cart_nums;
	public View head_layout;

	/**
	 * 弹出退出提示对话框
	 */

	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您确定要退出吗");
		// Confirming exits through IApp; the negative listener is empty, so cancelling just closes
		// the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				IApp.getInstance().exit();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	protected Dialog progressDialog;

	@Override
	public void onResume() {
		// Set on every resume, so IApp's currFragment points at the fragment that resumed last.
		IApp.getInstance().currFragment = this;
		super.onResume();
	}
}
