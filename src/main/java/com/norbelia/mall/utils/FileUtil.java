/*
 * Resolves the app's storage root and the "tiantian" folders under it, copies the bundled address
 * database out of assets, and reads files as Base64. getFileDir and copydb both build on
 * getRootPath, so the paths they make lie under the same root. Read and copy failures are logged
 * rather than thrown, and streams are closed in finally through close.
 */
package com.norbelia.mall.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.norbelia.mall.IApp;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 存储根目录：SD 卡已挂载时用 SD 卡，否则用应用私有目录。IApp 尚未就绪（onCreate 中）时
	 * 只能用 SD 卡路径。
	 */
	public static String getRootPath() {
		// The external path is used when storage is mounted, and also whenever IApp has no
		// instance yet, since getFilesDir needs one.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) || IApp.getInstance() == null) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return IApp.getInstance().getFilesDir().getPath();
	}

	/** 根目录/tiantian 下的目录（不存在则创建） */
	public static File getFileDir(String name) {
		// name must begin with "/": "/log" gives root + "/tiantian/log".
		File dir = new File(getRootPath() + "/tiantian" + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 把 assets/adr.db（省市区数据）复制到 根目录/tiantian/db/adr.db */
	public static void copydb(Context context) {
		File dir = new File(getRootPath() + "/tiantian/db/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open("adr.db");
			// FileOutputStream without append replaces an existing adr.db on each call.
			out = new FileOutputStream(new File(dir, "adr.db"));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			LogUtil.i("copydb:" + e);
		} finally {
			close(in);
			close(out);
		}
	}

	/** 文件内容的 Base64 字符串（上传图片用）；path 可为 "file://" 形式；读取失败返回 null */
	public static String getByte(String path) {
		InputStream in = null;
		if (path != null && path.startsWith("file://"))
			path = path.substring("file://".length());
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Base64.DEFAULT breaks the encoded text into lines.
			return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			LogUtil.i("getByte:" + e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
