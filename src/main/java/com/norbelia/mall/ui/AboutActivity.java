/*
 * Shows the installed app version and lets the user check for an update or open the service terms.
 * A check-update tap sends a version request, and requestOnSuccess compares the server version
 * with the installed one; when the server's is higher, it stores the VersionInfo on the IApp
 * singleton and shows a confirm dialog. Confirming registers downhandler on IApp and starts
 * DownloadService; the handler then fills the dialog's progress views and, when it gets a file
 * path, turns the button into an install button. Installing goes ahead only when the downloaded
 * archive has this app's package name and signatures.
 */
package com.norbelia.mall.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.VersionInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.service.DownloadService;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Description :关于天天
 */
public class AboutActivity extends BaseActivity {
	private TextView app_version;
	private TextView check_update;
	private TextView service_term;
	/**
	 * Created lazily by requestOnSuccess and reused for later checks; CancelListener dismisses it.
	 */
	public Dialog updateDialog=null;
	/**
	 * This field and the dialog views below stay null until createDialog runs, so downhandler and
	 * the listeners depend on the dialog having been built first.
	 */
	TextView txt_ok;
	TextView txt_cancel;
	TextView txt_isexit;
	TextView txt_loginInfo;
	
	LinearLayout ll_down;
	private TextView tv_state;
	private TextView tv_process;
	private ProgressBar bar;
	/**
	 * Path of the finished download, taken from msg.obj of a what-0 message and passed to
	 * installApk.
	 */
	String saveFileName;

	@Override
	protected int getContentView() {
		AppTrack_2011.countView("关于天天");
		return R.layout.about;
	}
	@Override
	protected void setHeader() {
		txt_title.setText("关于天天网");
	}

	@Override
	protected void initView() {
		app_version = (TextView) findViewById(R.id.app_version);
		// Shown with a "v" prefix, e.g. "v2.1.0".
		app_version.setText("v" + StrUtils.getAppVersionName(this));
		check_update = (TextView) findViewById(R.id.check_update);
		service_term = (TextView) findViewById(R.id.service_term);
	}

	@Override
	protected void setListeners() {
		// Both views route to this activity's onClick, which switches on the view id.
		check_update.setOnClickListener(this);
		service_term.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * 检测App版本
	 */
	private void checkApp() {
		// The response comes back through the requestOn* callbacks below, tagged getAppVersion.
		RequestParams params = HttpManager.checkApp();
		requestServer(HttpManager.UrlType.getAppVersion, params);
	}

	/**
	 * Returns the installed versionName, or "2.0.0" if the package lookup throws.
	 */
	private String getVersionName() {
		String version = "2.0.0";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);

			version = packInfo.versionName;
			LogUtil.i("version===" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 下载时长
	 */
	long pre=System.currentTimeMillis();
	/**
	 * ConfirmListener resets pre and cur to the current time whenever a download starts.
	 */
	long cur=System.currentTimeMillis();
	float prel=0.0f;
	/**
	 * Installed as IApp.handler by ConfirmListener; what 0 carries the saved file path, 1 a
	 * progress update, 2 and 4 end the app.
	 */
	Handler downhandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				IApp.getInstance().setDownload(false);
				// Only an optional update ("0") records iscanceldown; a forced one does not.
				if ("0".equals(IApp.getInstance().versionInfo.getAppIsUpdate())) {
					IApp.getInstance().saveValue("iscanceldown", true);
				}
				saveFileName=(String)msg.obj;
				// The button text doubles as state: the next confirm tap calls installApk instead
				// of starting another download.
				txt_ok.setText("安装");
				System.out.println("下载完毕----------------");
				break;
			case 1:
				// arg1 is a percentage, arg2 the bytes received so far, obj the total size in
				// bytes.
				int rate = msg.arg1;
				float sum = 0.0f;
				String sumTitle;
				float curr = 0.0f;
				String currTitle;
				// 设置进度条
				int total=(Integer) msg.obj;
				int currLength=msg.arg2;
				// Sizes above 1 MiB are shown in MB, others in KB: 3145728 bytes gives 3.0 MB,
				// 512000 gives 500.0 KB, and exactly 1048576 gives 1024.0 KB.
				if (total > 1024 * 1024){
					sum = (float)total / (1024 * 1024);
					sumTitle = "MB";
				}else{
					sum = (float)total / 1024;
					sumTitle = "KB";
				}
				if (currLength > 1024 * 1024){
					curr =(float)currLength / (1024 * 1024);
					currTitle = "MB";
				}else{
					curr = (float)currLength / 1024;
					currTitle = "KB";
				}
				// 设置精确到小数位数
				DecimalFormat f = new DecimalFormat();  
				f.applyPattern( "#.##" );  
				// US symbols keep '.' as the decimal separator so Float.parseFloat can read the
				// string back; 1.23456 becomes "1.23" and then 1.23.
				f.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
				sum=Float.parseFloat(f.format(sum));
				curr=Float.parseFloat(f.format(curr));
				tv_state.setText(curr+currTitle+"/"+sum+sumTitle);
				// Keeping the download flag set makes ConfirmListener ignore taps while progress
				// arrives.
				IApp.getInstance().setDownload(true);
				tv_process.setText(rate+"%");
				bar.setProgress(rate);
				break;
			case 2:
				// Stops the download service and exits the app; case 4 does the same after a
				// failure toast.
				Intent its=new Intent(AboutActivity.this,DownloadService.class);
				stopService(its);
				IApp.getInstance().exit();
				break;
			case 4:
				IToast.makeText("下载失败");
				IApp.getInstance().exit();
				Intent it=new Intent(AboutActivity.this,DownloadService.class);
				stopService(it);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Reads the notes and version from IApp.versionInfo, so that field must be set first, as
	 * requestOnSuccess does.
	 */
	public Dialog createDialog() {
		View v = View.inflate(this, R.layout.confirm_dialog,
				(ViewGroup) findViewById(R.layout.confirm_dialog));
		txt_ok = (TextView) v.findViewById(R.id.txt_ok);
		txt_cancel = (TextView) v.findViewById(R.id.txt_cancel);
		txt_isexit=(TextView) v.findViewById(R.id.txt_isexit);
		txt_loginInfo=(TextView) v.findViewById(R.id.txt_loginInfo);
		ll_down=(LinearLayout) v.findViewById(R.id.ll_down);
		tv_state=(TextView) v.findViewById(R.id.tv_state);
		tv_process=(TextView) v.findViewById(R.id.tv_process);
		bar=(ProgressBar) v.findViewById(R.id.downloadbar);
		// A maximum of 100 matches the percentage delivered in arg1.
		bar.setMax(100);//最大进度为 100
		
		txt_ok.setOnClickListener(new ConfirmListener());
		txt_cancel.setOnClickListener(new CancelListener());
		
		Dialog dialog;
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(v);
		// Together with the next line, this means only the cancel or confirm buttons close the
		// dialog.
		dialog.setCancelable(false);//设置不可取消
		dialog.setCanceledOnTouchOutside(false);//点击空白，不消失
		txt_isexit.setText(IApp.getInstance().versionInfo.getAppNotes());
		txt_loginInfo.setText("软件更新"+IApp.getInstance().versionInfo.getAppVersion());
		return dialog;
	}

	private class ConfirmListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A download in progress makes repeated taps do nothing.
			if (IApp.getInstance().isDownload()) {
				return;
			}
			if ("安装".equals(txt_ok.getText().toString())) {
				installApk(saveFileName);
			}else{
				ll_down.setVisibility(View.VISIBLE);
				//下载新的版本
				Intent it=new Intent(AboutActivity.this,DownloadService.class);
				// Stops any running instance first so the following startService creates the
				// service again.
				stopService(it);
				pre = System.currentTimeMillis();
				cur = System.currentTimeMillis();
				// The handler is registered on the singleton before the service is started.
				IApp.getInstance().handler=downhandler;
				Intent it1=new Intent(AboutActivity.this,DownloadService.class);
				startService(it1);
			}
			
		}

	}

	private class CancelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// For a forced update ("1"), cancelling also stops the download and exits the app;
			// otherwise it records iscanceldown.
			updateDialog.dismiss();
			// 如果是强制更新，而且还取消更新，就直接关闭软件
			if ("1".equals(IApp.getInstance().versionInfo.getAppIsUpdate())) {
				Intent it=new Intent(AboutActivity.this,DownloadService.class);
				stopService(it);
				IApp.getInstance().exit();
			}else{
				IApp.getInstance().saveValue("iscanceldown", true);
			}
		}
	}
	/**
	 * 安装apk文件
	 */
	private void installApk(String saveFileName) {
		// A missing file or a failed package/signature check returns silently, with no message to
		// the user.
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(apkfile)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 校验apk的包名与签名是否与当前应用一致
	 */
	private boolean isSignedAsThisApp(File apkfile) {
		// Returns false if the archive can't be parsed, has no signatures, has another package
		// name, if this app reports no signatures, or on any exception.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo ownInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order and duplicates are ignored: archive [A,B] matches own
			// [B,A], but [A] does not match [A,B].
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	protected void requestOnStart(HttpManager.UrlType tag) {
		// The progress dialog stays up for the request and is closed in requestOnFinish.
		showProgressDialog("");
	}

	@Override
	protected void requestOnFinish(HttpManager.UrlType tag) {
		closeProgressDialog();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {
		// Nothing happens when the server sends no version or no download address.
		VersionInfo versionInfo = JSONUtil.getObject(response,"AppVersion", VersionInfo.class);
		if(versionInfo == null || StrUtils.isEmpty(versionInfo.getAppDownLoad())){
			return;
		}
		// This may be the "2.0.0" fallback if the package lookup failed.
		String localVer = getVersionName();
		if (versionInfo != null) {
			// Both version strings are turned into ints by StrUtils.versionToInt. A server value of -1
			// skips the comparison.
			int localVersion = StrUtils.versionToInt(localVer);
			int serVersion = StrUtils.versionToInt(versionInfo.getAppVersion());
			if (serVersion != -1) {
				if(serVersion > localVersion) {
					// Stored before the dialog is built, because createDialog, CancelListener and
					// downhandler all read it from IApp.
					IApp.getInstance().versionInfo = versionInfo;
					// The dialog is created once and shown again after a cancel.
					if (updateDialog==null) {
						updateDialog=createDialog();
					}
					if (!updateDialog.isShowing()) {
						updateDialog.show();
					}
				}else{
					Log.d("检查更新","已是最新版本");
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Page tracking starts before super.onResume and ends after super.onPause.
		MobclickAgent.onPageStart("关于"); 
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:// 检测更新
			checkApp();
			break;
		case R.id.service_term:// 服务条款
			Intent intent = new Intent(this, ServiceTermActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
