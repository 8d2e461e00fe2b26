/*
 * Runs one local-database operation off the main thread: execute passes an OPERTYPE and, for city
 * or area reads, the parent area. doInBackground opens a fresh DBManager on each run, and the
 * result reaches the callback on the main thread after any progress dialog is dismissed.
 */
package com.norbelia.mall.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norbelia.mall.Constants.OPERTYPE;
import com.norbelia.mall.bean.AreaInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.utils.FileUtil;

import java.io.File;

/**
 * 在后台线程读写本地数据库。params[0] 为 Constants.OPERTYPE，取市、区时 params[1] 为上一级 AreaInfo。
 * 结果（列表，可能为 null；删除操作为 null）通过 callBack.PostExecute(result) 在主线程返回。
 * showDialog 为 true 时执行期间显示进度框。
 */
public class DBTask extends AsyncTask<Object, Void, Object> {

	private Context context;
	private ClickCallBack callBack;
	private boolean showDialog;
	private ProgressDialog dialog;

	public DBTask(Context context, ClickCallBack callBack, boolean showDialog) {
		this.context = context;
		this.callBack = callBack;
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog needs a live Activity window; a plain Context or a finishing activity runs
		// without one, and dialog then stays null.
		if (showDialog && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, null, "加载中...");
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		DBManager dbManager = new DBManager(context);
		// The first argument must be an OPERTYPE or the cast throws; a type with no case here
		// yields null.
		switch ((OPERTYPE) params[0]) {
		case getProvinceList:
			// adr.db ships in the assets; the first area read puts the copy in place (the screens
			// copy it again only when a read fails)
			if (!new File(FileUtil.getRootPath() + "/tiantian/db/adr.db").exists()) {
				FileUtil.copydb(context);
			}
			return dbManager.getProviceList();
		case getCityList:
			// params[1] must be the parent AreaInfo; without a second argument the array access
			// throws.
			return dbManager.getCityList((AreaInfo) params[1]);
		case getAreaList:
			return dbManager.getAreasList((AreaInfo) params[1]);
		case getHistoryList:
			return dbManager.getHistoryList();
		case delHistoryList:
			dbManager.delHistoryList();
			return null;
		case getSearchHisList:
			return dbManager.getSearchHisList();
		case delSearchHisList:
			dbManager.delSearchHisList();
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (callBack != null) {
			callBack.PostExecute(result);
		}
	}
}
