/*
 * A started service that downloads the new version's apk on a worker thread. onStartCommand starts
 * a DownloadThread unless one is still running. The thread derives a file name from the address,
 * streams the body to disk and reports progress, completion or failure through send. onDestroy
 * cancels the thread by setting a flag and disconnecting. The thread's finally block then deletes
 * any partial file and reports the stop.
 */
package com.norbelia.mall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norbelia.mall.IApp;
import com.norbelia.mall.bean.VersionInfo;
import com.norbelia.mall.utils.FileUtil;
import com.norbelia.mall.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk（AboutActivity启动/停止）。
 * Downloads IApp.versionInfo's address on a worker thread into FileUtil.getRootPath()/tiantian/apk/
 * and reports through IApp.getInstance().handler: 1 progress (arg1 %, arg2 bytes so far, obj
 * Integer total), 0 done (obj = apk path), 4 failed, 2 when the service is stopped before the
 * download finished.
 */
public class DownloadService extends Service {
	/**
	 * The buffer is 8 KiB; each read of up to this size is also one chance to check for cancel and
	 * send progress.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	private DownloadThread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已经在下载则不再重复开始
		if (thread == null || !thread.isAlive()) {
			thread = new DownloadThread();
			thread.start();
		}
		// START_NOT_STICKY means the system does not restart the service after the process is
		// killed; a new start call is needed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (thread != null) {
			// This is called on the main thread; the worker sees the volatile flag before its next
			// read.
			thread.cancel();
		}
		super.onDestroy();
	}

	private static void send(int what, int arg1, int arg2, Object obj) {
		Handler handler = IApp.getInstance().handler;
		// With no handler registered, messages are dropped, but the download itself carries on.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessage(msg);
	}

	private class DownloadThread extends Thread {
		private volatile boolean canceled;
		/**
		 * volatile because cancel reads it from the main thread while run assigns it on the
		 * worker.
		 */
		private volatile HttpURLConnection conn;

		void cancel() {
			canceled = true;
			// The field is copied to a local so that the null check and disconnect act on the same
			// connection.
			HttpURLConnection c = conn;
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public void run() {
			File apkFile = null;
			boolean finished = false;
			try {
				VersionInfo versionInfo = IApp.getInstance().versionInfo;
				String rootPath = FileUtil.getRootPath();
				if (versionInfo == null || versionInfo.getAppDownLoad() == null || rootPath == null) {
					LogUtil.i("下载失败：没有下载地址或存储");
					send(4, 0, 0, null);
					return;
				}
				String downUrl = versionInfo.getAppDownLoad().trim();
				File dir = new File(rootPath + "/tiantian/apk/");
				if (!dir.exists() && !dir.mkdirs()) {
					LogUtil.i("下载失败：无法创建目录 " + dir);
					send(4, 0, 0, null);
					return;
				}
				// The name is the part after the last slash, minus any query; for an address
				// ending in /mall.apk?v=3 it is mall.apk. A name without .apk becomes "tiantian"
				// plus the version plus ".apk".
				String name = downUrl.substring(downUrl.lastIndexOf('/') + 1);
				int q = name.indexOf('?');
				if (q >= 0) {
					name = name.substring(0, q);
				}
				if (!name.endsWith(".apk")) {
					name = "tiantian" + (versionInfo.getAppVersion() == null ? "" : versionInfo.getAppVersion()) + ".apk";
				}
				apkFile = new File(dir, name);

				conn = (HttpURLConnection) new URL(downUrl).openConnection();
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.connect();
				// Any status other than 200 becomes an IOException, so it takes the same catch
				// path and reports code 4.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// -1 means the length is unknown; the progress step below handles that case.
				int total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
					byte[] buf = new byte[BUFFER_SIZE];
					int count = 0;
					int lastRate = -1;
					int len;
					// The flag is checked before each read; disconnect in cancel makes a blocked
					// read throw, and the catch stays silent because canceled is set.
					while (!canceled && (len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						// 总大小未知时按已下载量显示
						int size = total > 0 ? total : count;
						// The long arithmetic keeps count*100 from overflowing past about 21 MB.
						// For example, with total 2,000,000 and count 40,960, rate is 2. Messages
						// go out only when the percentage changes, so there are at most about 101.
						// With an unknown total, size equals count and the rate is always 100.
						int rate = (int) (count * 100L / size);
						if (rate != lastRate) {
							lastRate = rate;
							send(1, rate, count, Integer.valueOf(size));
						}
					}
				} finally {
					fos.close();
					is.close();
				}
				// A stop during the loop ends here without sending code 0; the finally block
				// deletes the file and sends code 2.
				if (canceled) {
					return;
				}
				// finished is set before stopSelf; onDestroy then calls cancel, but since finished
				// is already true no code 2 is sent and the file is kept.
				finished = true;
				send(0, 0, 0, apkFile.getAbsolutePath());
				stopSelf();
			} catch (IOException e) {
				// Exceptions caused by cancel are not reported as failure; code 2 from the finally
				// block covers them.
				if (!canceled) {
					e.printStackTrace();
					send(4, 0, 0, null);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// Only a completed download keeps its file; early failures, errors and stops all
				// remove it.
				if (!finished && apkFile != null && apkFile.exists()) {
					apkFile.delete();
				}
				if (canceled && !finished) {
					// 下载中被停止
					send(2, 0, 0, null);
				}
			}
		}
	}
}
