/*
 * Sets up process-wide services and acts as a global store that the rest of the app reaches
 * through the static getInstance. onCreate builds a shared HTTP client on a thread pool, opens the
 * "tiantian" preferences that every saveValue and get*Value helper reads and writes, installs a
 * default uncaught-exception handler, configures the image loader, and registers for push only in
 * the main process. Screens share state through its public fields and through a list of tracked
 * activities used for bulk finishing. loadImage decides whether to download an image based on the
 * current fragment, a user preference and Wi‑Fi.
 */
package com.norbelia.mall;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbelia.mall.bean.AreaInfo;
import com.norbelia.mall.bean.BrandInfo;
import com.norbelia.mall.bean.GroupProductInfo;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.bean.ProductTypeInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.bean.VersionInfo;
import com.norbelia.mall.fragment.BaseFragment;
import com.norbelia.mall.fragment.BrandSellingFragment;
import com.norbelia.mall.fragment.HomeFragment;
import com.norbelia.mall.manager.FragCallback;
import com.norbelia.mall.net.AsyncHttpClient;
import com.norbelia.mall.net.HttpThreadPool;
import com.norbelia.mall.ui.BaseActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.utils.FileUtil;
import com.norbelia.mall.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class IApp extends Application {

	static public final String TAG = "com.norbelia.mall";
	public static int posi = 0;
	private Bundle bundle;
	private static IApp instance;
	public BaseActivity jiesuanActivity;
	public BaseFragment currFragment;
	public Handler handler;
	public int screenWidth;
	public int screenHight;
	public Bitmap home, home2;
	public Bitmap near, near2;
	public Bitmap sign, sign2;
	public Bitmap mine, mine2;
	public Bitmap seting, seting2;
	public AreaInfo areaInfo;
	public int cartNum = 0;
	// 保存的ActivityList
	private List<Activity> activityList = new LinkedList<Activity>();
	public int paymethod = 1;
	private int tag = 0;
	public String bar = "";
	/**
	 * Initialized when the application object is constructed, so it holds that time until
	 * setCurrMinus replaces it.
	 */
	private long currMinus = System.currentTimeMillis();
	public boolean isCancel = false;
	public String version = "2.0.0";
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	public int brandSelling = 1;
	public int productTypeList = 1;
	public String add_temp = "";
	public Boolean ispayselect = false;
	private boolean isDownload;
	public boolean isFacorite = false;
	public int isFlashProduct = -1;
	public Boolean isFristMyTianTian = false;
	public String QQPayResult = null;
	public boolean isQQPayFromJiesuan = false; // 从结算跳转过来的标识
	public boolean refreshOrderinfo = false;
	public boolean isOrderPingfen = false;
	private ActivityManager am;
	public boolean isotherLog = false;
	public boolean isBFDOpen = true;
	public boolean cart = false;

	public boolean isOrderPingfen() {
		return isOrderPingfen;
	}

	public void setOrderPingfen(boolean isOrderPingfen) {
		this.isOrderPingfen = isOrderPingfen;
	}

	public long code_time = 0;

	public long getCode_time() {
		return code_time;
	}

	public void setCode_time(long code_time) {
		this.code_time = code_time;
	}

	public boolean isShowBindSkip = true;

	public boolean isShowBindSkip() {
		return isShowBindSkip;
	}

	public void setShowBindSkip(boolean isShowBindSkip) {
		this.isShowBindSkip = isShowBindSkip;
	}

	public boolean isRefreshOrderinfo() {
		return refreshOrderinfo;
	}

	public void setRefreshOrderinfo(boolean refreshOrderinfo) {
		this.refreshOrderinfo = refreshOrderinfo;
	}

	public boolean isQQPayFromJiesuan() {
		return isQQPayFromJiesuan;
	}

	public void setQQPayFromJiesuan(boolean isQQPayFromJiesuan) {
		this.isQQPayFromJiesuan = isQQPayFromJiesuan;
	}

	public String getQQPayResult() {
		return QQPayResult;
	}

	public void setQQPayResult(String qQPayResult) {
		QQPayResult = qQPayResult;
	}

	public native void forksub();

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Order order;

	/**
	 * Stays null until onCreate assigns instance, which happens after the HTTP client,
	 * preferences, crash handler and image loader are set up.
	 */
	public static IApp getInstance() {
		return instance;
	}

	public int intfresh = 0;

	public int getintfresh() {
		return intfresh;
	}

	public void setintfresh(int intfresh) {
		this.intfresh = intfresh;
	}

	public long getCurrMinus() {
		return currMinus;
	}

	public void setCurrMinus(long currMinus) {
		this.currMinus = currMinus;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Created together with the application object, so every caller shares this single fragment
	 * instance.
	 */
	public BaseFragment BrandSelling = new BrandSellingFragment();
	public BrandInfo brandInfo;
	public List<SGProductInfo> sgProductList = new ArrayList<SGProductInfo>();
	public List<SGProductInfo> list2 = new ArrayList<SGProductInfo>();
	public List<SGProductInfo> list3 = new ArrayList<SGProductInfo>();
	public List<GroupProductInfo> list4 = new ArrayList<GroupProductInfo>();

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		// Duplicates are not checked, so adding the same activity twice leaves two entries.
		activityList.add(activity);
	}

	// 删除Activity到容器中
	public void remActivity(Activity activity) {
		// Only a tracked activity is finished; an untracked one is left running, and remove drops
		// just the first matching entry.
		if (activityList.contains(activity)) {
			activityList.remove(activity);
			activity.finish();
		}
	}

	public void remLastActivity() {
		// Finishes the third-from-last tracked activity once four or more are tracked; with [A, B,
		// C, D] the index is 4 - 3 = 1, so B is removed and finished, while C and D stay.
		if (activityList.size() >= 4) {
			Activity activity = activityList.get(activityList.size() - 3);
			activityList.remove(activity);
			activity.finish();
		}
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	private FragCallback callback;

	public FragCallback getCallback() {
		return callback;
	}

	public void setCallback(FragCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The client runs on the executor from HttpThreadPool, so requests made through
		// IApp.client share that pool.
		client = new AsyncHttpClient();
		ThreadPoolExecutor poolExecutor = HttpThreadPool.getInstance();
		client.setThreadPool(poolExecutor);
		// Must be opened before any saveValue or get*Value call, since those helpers use sp
		// directly.
		this.sp = getSharedPreferences("tiantian", MODE_PRIVATE);

		catchHandler = UnCatchHandler.getHandler();
		catchHandler.setContext(this.getApplicationContext());
		// From here on, uncaught exceptions on any thread without its own handler go to
		// catchHandler, which already has the application context.
		Thread.setDefaultUncaughtExceptionHandler(catchHandler);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
				.build();
		File disCache = FileUtil
				.getFileDir("/imageCache");
		// Three loader threads below normal priority, an unlimited disk cache under imageCache
		// with files named by an MD5 hash of the URI, one cached size per URI in memory, and LIFO
		// order so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(disCache))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		setImageLoader(imageLoader);
		instance = this;
		MobclickAgent.setDebugMode(true);
		wxPayState = new WXPayState();

		// 初始化push推送服务
		if (shouldInit()) {
	        // Application.onCreate runs again in every process the app starts, so registration is
	        // limited to the process that shouldInit identifies as the main one.
	        MiPushClient.registerPush(this, APP_ID, APP_KEY);
	    }
		
		// Routes push SDK log output to Logcat under TAG; tag changes requested by the SDK are
		// ignored.
		LoggerInterface newLogger = new LoggerInterface() {
		
		    @Override
		    public void setTag(String tag) {
		        // ignore
		    }

		
		    @Override
		    public void log(String content, Throwable t) {
		        Log.d(TAG, content, t);
		    }

		    @Override
		    public void log(String content) {
		        Log.d(TAG, content);
		    }
		};
		Logger.setLogger(this, newLogger);
		
		// Runs on every onCreate, in every process, outside the shouldInit check above.
		MiPushClient.subscribe(getApplicationContext(), "tiantian",null);
	}

	/**
	 * Returns true only when a running process has this process's pid and a name equal to the
	 * package name, which is the default name of the app's main process.
	 */
	private boolean shouldInit() {
	    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    if (mainProcessName == null) {
	        mainProcessName = "";
	    }
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    return false;
	}
	public AsyncHttpClient client;
	public Main mainInstance;
	private SharedPreferences sp;
	private UnCatchHandler catchHandler;
	public WXPayState wxPayState;
	public List<ProductTypeInfo> productTypeInfos;
	public VersionInfo versionInfo;

	/**
	 * Finishes the tracked activities and then the main screen before ending the process;
	 * mainInstance must be set, or the finish call throws NullPointerException.
	 */
	public void exit() {
		System.out.println("执行了退出");
		clearActivity();
		mainInstance.finish();

		System.exit(0);

		android.os.Process.killProcess(android.os.Process.myPid());
		getInstance().isCancel = true;
		MobclickAgent.onKillProcess(this);
		System.exit(1);
	}

	public void clearActivity() {
		// Finishes each tracked activity but leaves the entries in the list.
		for (Activity a : activityList) {
			if (a != null) {
				a.finish();
			}
		}
	}

	private ImageLoader imageLoader;

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void loadImage(String uri, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		// Images for the home fragment always load; elsewhere loading follows the "isauto"
		// preference, which defaults to true, and when that is off it happens only on Wi‑Fi;
		// otherwise the call does nothing and the listener is never invoked.
		if (currFragment instanceof HomeFragment) {
			// A null view switches from displayImage to the view-less loadImage, whose result
			// arrives only through the listener.
			if (imageView != null) {
				getImageLoader().displayImage(uri, imageView, options, listener);
			} else {
				getImageLoader().loadImage(uri, options, listener);
			}
		} else {
			boolean isAuto = getInstance().getBooleanValue("isauto", true);
			if (isAuto) {
				if (imageView != null) {
					getImageLoader().displayImage(uri, imageView, options,
							listener);
				} else {
					getImageLoader().loadImage(uri, options, listener);
				}
			} else {
				if (NetUtil.isWifiAvailable(instance)) {
					if (imageView != null) {
						getImageLoader().displayImage(uri, imageView, options,
								listener);
					} else {
						getImageLoader().loadImage(uri, options, listener);
					}
				}
			}
		}
	}

	/**
	 * Each short overload fills the missing options or listener with null and goes through the
	 * same gate as the full version.
	 */
	public void loadImage(String uri, ImageView imageView,
			DisplayImageOptions options) {
		loadImage(uri, imageView, options, null);
	}

	public void loadImage(String uri, ImageView imageView) {
		loadImage(uri, imageView, null, null);
	}

	public void loadImage(String uri, ImageLoadingListener listener) {
		loadImage(uri, null, null, listener);
	}

	public void loadImage(String uri, ImageView imageView,
			ImageLoadingListener listener) {
		loadImage(uri, imageView, null, listener);
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Each writer opens a new editor and commits synchronously, so the value is written before the
	 * call returns.
	 */
	public void saveValue(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveToken(String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", value);
		editor.commit();
	}

	public void saveUserid(String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", value);
		editor.commit();
	}

	public void saveUseridMd5(String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("useridMd5", value);
		editor.commit();
	}

	public void saveValue(String key, boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void removeKey(String key) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	public void saveValue(String key, int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveValue(String key, long value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Read defaults differ by type: 0 for long, false for boolean, null for string and -1 for int,
	 * unless an overload takes an explicit default.
	 */
	public long getLongValue(String key) {
		return sp.getLong(key, 0L);
	}

	public long getLongValue(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public String getStrValue(String key) {
		return sp.getString(key, null);
	}

	public String getToken() {
		return sp.getString("token", null);
	}

	public String getUserid() {
		return sp.getString("userid", null);
	}

	/**
	 * Only the literal "md5" with isotherLog false selects useridMd5; any other argument, or
	 * isotherLog true, returns the plain userid.
	 */
	public String getUserid(String md5) {
		if ("md5".equals(md5)) {
			if (isotherLog) {
				return sp.getString("userid", null);
			} else {
				return sp.getString("useridMd5", null);
			}
		} else {
			return sp.getString("userid", null);
		}
	}

	public void clearToken() {
		SharedPreferences.Editor editor = sp.edit();
		// Putting null for a string key in an editor removes that key, so both entries disappear
		// rather than being stored as null.
		editor.putString("token", null);
		editor.putString("userid", null);
		editor.commit();
	}

	public int getIntValue(String key) {
		return sp.getInt(key, -1);
	}

	public SharedPreferences getSp() {
		return sp;
	}
}
