// Stand-in for the Xiaomi push SDK's log sink interface
// (com.xiaomi.channel.commonutils.logger.LoggerInterface from the vendor MiPush jar, not on Maven
// Central). The app hands an implementation to com.xiaomi.mipush.sdk.Logger.setLogger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
