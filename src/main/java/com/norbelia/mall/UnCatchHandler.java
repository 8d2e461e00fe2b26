/*
 * A lazily created singleton handles uncaught exceptions. It builds one text from the thread name,
 * the package name when a context was set, and the stack trace. It logs that text, tries to write
 * it to a file, then hands the exception to the default handler that existed when the singleton
 * was built.
 */
package com.norbelia.mall;

import java.io.PrintWriter;
import java.io.StringWriter;

import android.content.Context;

import com.norbelia.mall.util.FileLog;
import com.norbelia.mall.utils.LogUtil;

/**
 * 未捕获异常处理：记录崩溃信息（日志和文件），再交给原来的默认处理器。
 */
public class UnCatchHandler implements Thread.UncaughtExceptionHandler {

	private static UnCatchHandler handler;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private UnCatchHandler() {
		// Captured once, when the singleton is created; any later change to the default handler is
		// not seen here.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized UnCatchHandler getHandler() {
		if (handler == null) {
			handler = new UnCatchHandler();
		}
		return handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String info = "crash in " + thread.getName()
				+ (context != null ? " (" + context.getPackageName() + ")" : "")
				+ "\n" + sw;
		LogUtil.i(info);
		try {
			FileLog.write(info);
		} catch (Throwable t) {
			// 写日志失败不影响后续处理
		}
		// Skips the call if the saved handler is this instance, so the exception is not passed
		// back into this method.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
