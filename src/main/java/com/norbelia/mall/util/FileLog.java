/*
 * Appends one line, a "yyyy-MM-dd HH:mm:ss" stamp, a space, the message and a newline, to log.txt
 * in the /log folder that FileUtil.getFileDir provides, opening and closing the file on each call.
 */
package com.norbelia.mall.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.norbelia.mall.utils.FileUtil;
import com.norbelia.mall.utils.LogUtil;

/**
 * 把日志追加写入 根目录/tiantian/log/log.txt
 */
public class FileLog {

	/**
	 * Synchronized, so two threads of this process never interleave their lines in the file.
	 */
	public static synchronized void write(String msg) {
		File dir = FileUtil.getFileDir("/log");
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(new Date()) + " " + msg + "\n");
		} catch (IOException e) {
			LogUtil.i("FileLog:" + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
