/*
 * Lazily builds one shared executor with five fixed threads and an unbounded LinkedBlockingQueue,
 * so tasks beyond five wait in line instead of being rejected. getInstance is synchronized, so
 * concurrent first calls still create only one pool.
 */
package com.norbelia.mall.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求共用的线程池
 */
public class HttpThreadPool {

	private static final int CORE_POOL_SIZE = 5;
	private static final int KEEP_ALIVE = 10;

	private static ThreadPoolExecutor pool;

	public static synchronized ThreadPoolExecutor getInstance() {
		if (pool == null) {
			pool = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
					KEEP_ALIVE, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		return pool;
	}
}
