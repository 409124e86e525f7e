/*
 * Holds process-wide startup and network state for the app. onCreate stores the instance that
 * getInstance returns, resets the current network type and hands the application to
 * NetWorkChangeUtils, then starts JPush and configures the shared ImageLoader. The static wifi and
 * mobile flags are written through their setters and read by checkNetworkState and
 * getCurrntNetworkType, so every caller shares one network view. getInstance returns null until
 * onCreate has run.
 */
package lorridor.dancing.hzshupin;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashSet;
import java.util.Set;

import lorridor.dancing.hzshupin.network.CommonHttpHeadInfo;
import lorridor.dancing.hzshupin.utils.NetWorkChangeUtils;

public class DancingApplication extends MultiDexApplication {

	public static final int	NETWORK_TYPE_NO		= 0x00;
	public static final int	NETWORK_TYPE_WIFI	= 0x01;
	public static final int	NETWORK_TYPE_MOBILE	= 0x02;

	/**
	 * Starts as NETWORK_TYPE_NO in initNetworkCheck; kept apart from the wifi and mobile flags
	 * below.
	 */
	public static int	CURRENT_NETWORK_TYPE;

	private static DancingApplication	mInstance	= null;

	private static boolean	wifiState	= false;
	private static boolean	mobileState	= false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other init steps so that code they call can already reach getInstance.
		mInstance = this;
		initNetworkCheck();
		initJpush();
		initImageLoader(getApplicationContext());
	}

	private void initNetworkCheck() {
		CURRENT_NETWORK_TYPE = DancingApplication.NETWORK_TYPE_NO;
		NetWorkChangeUtils.NetWorkhCheck(this);
	}

	private void initJpush() {
		// Turns on the JPush SDK's debug mode before init.
		JPushInterface.setDebugMode(true);
		// 初始化极光推送
		JPushInterface.init(this);

		Set<String> tags = new HashSet<>();
		// Tag values get the prefixes api_, app_ and appx_.
		tags.add("api_" + CommonHttpHeadInfo.getInstance().getApiVersion_HttpHeadInfo());
		// Keeps only the first three characters of the app version, so "2.0.7" gives "app_2.0"; a
		// version shorter than three characters makes substring throw.
		tags.add("app_" + CommonHttpHeadInfo.getInstance().getAppVersion_HttpHeadInfo().substring(0, 3));
		tags.add("appx_" + CommonHttpHeadInfo.getInstance().getAppVersion_HttpHeadInfo());
	}

	/**
	 * Static so it can be called with any Context; it must run before ImageLoader.getInstance()
	 * loads anything.
	 */
	public static void initImageLoader(final Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY is 5, so loader threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps only one decoded size of each image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// LIFO starts the most recently queued images first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}


	public static boolean isWifiState() {
		return wifiState;
	}

	public static void setWifiState(final boolean wifiState) {
		DancingApplication.wifiState = wifiState;
	}

	public static boolean isMobileState() {
		return mobileState;
	}

	public static void setMobileState(final boolean mobileState) {
		DancingApplication.mobileState = mobileState;
	}

	/**
	 * True when either flag is set.
	 */
	public static boolean checkNetworkState() {
		return wifiState || mobileState;
	}

	public static int getCurrntNetworkType() {
		// Wifi wins when both flags are true.
		return (wifiState ? DancingApplication.NETWORK_TYPE_WIFI
				: (mobileState ? DancingApplication.NETWORK_TYPE_MOBILE : DancingApplication.NETWORK_TYPE_NO));
	}

	public static synchronized DancingApplication getInstance() {
		return DancingApplication.mInstance;
	}

}
