/*
 * Builds the custom HTTP headers sent with requests: version numbers, a fixed device type, the
 * channel ID from the application meta-data, a token and UUID derived from device identifiers, and
 * an MD5 signature of the request URL. One lazily created shared instance holds both the header
 * map and the URL of the latest call, so getHttpHeaders must run before
 * getAppSignature_HttpHeadInfo, which signs that URL. getStatisticHttpHeaders calls getHttpHeaders
 * and then adds network, referer and build fields to the same map.
 */
package lorridor.dancing.hzshupin.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.statistics.NetworkInformation;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

public class CommonHttpHeadInfo {

	private static final String TAG = "CommonHttpHeadInfo";
	
	 /**
	  * Appended to the key-sorted URL before MD5 hashing in both signature methods, so changing it
	  * changes every X-SIG value.
	  */
	 private static final String Secret_AppSignature = "YOUR_SIGNATURE_SECRET";
	private static final String DeviceType_HttpHeadInfo = "X-DEVICE-TYPE";
	private static CommonHttpHeadInfo mInstance;
	private static final String ChannelID_HttpHeadInfo = "X-CHANNEL-ID";
	/**
	 * Meta-data key in the application entry that getChannelID_HttpHeadInfo reads to fill
	 * X-CHANNEL-ID.
	 */
	private static final String ChannelIDUMENG_HttpHeadInfo = "UMENG_CHANNEL";

	private static final String UserToken_HttpHeadInfo = "X-USER-TOKEN";
	private static final String AppSignature_HttpHeadInfo = "X-SIG";
	private static final String AppVersion_HttpHeadInfo = "X-VERSION-NAME";
	private static final String ApiVersion_HttpHeadInfo = "X-DANCE-APP-VERSION";
    private static final String DeviceUUID_HttpHeadInfo = "X-UUID";

	private static final String HTTP_HEADER_ANDROID_VERSION = "X-ANDROID-API_LEVEL";

	private static final String HTTP_HEADER_DEVICE_NAME = "X-DEVICE-NAME";

	private static final String HTTP_HEADER_SYSTEM_NAME = "X-DEVICE-SYS-NAME";

	private static final String NetWorkType = "X-NETWORK-TYPE";
	
	private static final String REFERER = "X-REFERER";

	/**
	 * Replaced by the caller's application context on each getHttpHeaders call, though the getters
	 * below read DancingApplication directly.
	 */
	private Context mAppContext = DancingApplication.getInstance();

	/**
	 * Written by put and remove; a fresh HashMap is assigned on every getHttpHeaders call, so a
	 * map returned earlier is not changed by later calls.
	 */
	private Map<String, String> httpHeaders = null;

	private String urlString;
	
	public static synchronized CommonHttpHeadInfo getInstance() {
		if (mInstance == null) {
			mInstance = new CommonHttpHeadInfo();
		}
		return mInstance;
	}

	private void put(String key, String value) {
		this.httpHeaders.put(key, value);
    }
	
	private void remove(String key) {
		this.httpHeaders.remove(key);
    }
	
	
	/**
	 * The URL is stored before the map is filled because X-SIG is computed from urlString.
	 */
	public  Map<String, String>  getHttpHeaders(Context context,String url ) {
		mAppContext = context.getApplicationContext();
		urlString = url;
		httpHeaders = new HashMap<String, String>();
		
		if ( httpHeaders != null ) {

            put(ApiVersion_HttpHeadInfo, getApiVersion_HttpHeadInfo());
			put(AppVersion_HttpHeadInfo, getAppVersion_HttpHeadInfo());
			put(AppVersion_HttpHeadInfo, getAppVersion_HttpHeadInfo());
			put(DeviceType_HttpHeadInfo, getDeviceType_HttpHeadInfo());
			put(ChannelID_HttpHeadInfo, getChannelID_HttpHeadInfo());
			put(UserToken_HttpHeadInfo, getUserToken_HttpHeadInfo());
			put(DeviceUUID_HttpHeadInfo, getDeviceUUID_HttpHeadInfo());

			put(AppSignature_HttpHeadInfo, getAppSignature_HttpHeadInfo());
		}
		return httpHeaders;
    }

	public Map<String,String> getStatisticHttpHeaders(Context context, String url, String schema) {
		// The returned map is the object now held in the shared field, so the puts below, which
		// write to that field, add to it.
		Map<String, String> map = getHttpHeaders(context, url);
		if ( map != null ) {
			put(NetWorkType, NetworkInformation.getNetWorkType());
			put(REFERER, schema);

			put(ApiVersion_HttpHeadInfo, getApiVersion_HttpHeadInfo());
			put(AppVersion_HttpHeadInfo, getAppVersion_HttpHeadInfo());
			put(DeviceType_HttpHeadInfo, getDeviceType_HttpHeadInfo());
			put(ChannelID_HttpHeadInfo, getChannelID_HttpHeadInfo());
			put(UserToken_HttpHeadInfo, getUserToken_HttpHeadInfo());
			put(DeviceUUID_HttpHeadInfo, getDeviceUUID_HttpHeadInfo());

			put(AppSignature_HttpHeadInfo, getAppSignature_HttpHeadInfo());

			// From android.os.Build, e.g. API level 30, brand and model joined by a space, and the
			// release string.
			put(HTTP_HEADER_ANDROID_VERSION, getAndroidAPILevel_HttpHeadInfo());
			put(HTTP_HEADER_DEVICE_NAME,getDeviceName_HttpHeadInfo());
			put(HTTP_HEADER_SYSTEM_NAME,getDeviceSystemName_HttpHeadInfo());
		}
		return httpHeaders;
	}

	public String getApiVersion_HttpHeadInfo() {
		return "2.1";
	}
	
	/**
	 * Falls back to an empty string if the package lookup throws.
	 */
	public String getAppVersion_HttpHeadInfo() {
		String versionName = "";
		try {
			PackageManager pm = DancingApplication.getInstance().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(DancingApplication.getInstance().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns the package name, not a display label, or an empty string on failure.
	 */
	public String getAppName_HttpHeadInfo() {
		String versionName = "";
		try {
			PackageManager pm = DancingApplication.getInstance().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(DancingApplication.getInstance().getPackageName(), 0);
			versionName = pi.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private String getDeviceType_HttpHeadInfo() {
		return "3";
	}

	/**
	 * Only NameNotFoundException is caught; a missing meta-data key makes getString return null.
	 */
	public String getChannelID_HttpHeadInfo() {
		String channelID = "";
		try {
			PackageManager packageManager = DancingApplication.getInstance().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(DancingApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			channelID = applicationInfo.metaData.getString(ChannelIDUMENG_HttpHeadInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelID;
	}
	
	/**
	 * The decimal text of revertTestTokenId, e.g. "51".
	 */
	public String getUserToken_HttpHeadInfo() {
		return  String.valueOf(revertTestTokenId());
	}

	/**
	 * Needs a UUID string of at least two characters. Because temp[1] << 8 is a multiple of 256,
	 * the result is the byte of the second-to-last character: an ending "3f" gives bytes 51 and
	 * 102, (102 << 8) + 51 = 26163, and 26163 % 256 = 51.
	 */
	public int revertTestTokenId() {
		String uuid = getDeviceUUID_HttpHeadInfo();
		String lastTwo = uuid.substring(uuid.length() - 2, uuid.length());
		byte[] temp = lastTwo.getBytes();
		int i = (temp[1] << 8) + temp[0];
		return i % 256;
	}

	public String getDeviceMAC_HttpHeadInfo() {
		String macAddr = "";
		try {
	        WifiManager wifi = (WifiManager) DancingApplication.getInstance().getSystemService(Context.WIFI_SERVICE); 
	        WifiInfo info = wifi.getConnectionInfo(); 
	        macAddr = info.getMacAddress(); 
		} catch ( Exception e ) {
		}
		return macAddr;
	}
	
	/**
	 * Concatenating with "" turns a null identifier into the text "null", so each part can still
	 * be hashed; any exception, such as a missing permission, is logged and leaves an empty
	 * string.
	 */
	public String getDeviceUUID_HttpHeadInfo() {
		String uniqueId = "";
        try {
			final TelephonyManager tm = (TelephonyManager) DancingApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(DancingApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// High 64 bits come from the ANDROID_ID hash; in the low 64 bits the device-ID hash
			// fills the upper half and the SIM-serial hash is ORed in.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uniqueId = deviceUuid.toString();
        } catch (Exception e) {
			LorriDorLog.d(TAG, e.getMessage());
        }
        return uniqueId;
    }

	/**
	 * CommonUrlBuilder sorts the query by key, the secret is appended, and the MD5 of the result
	 * is returned; an empty URL yields an empty signature.
	 */
	public String getAppSignature_HttpHeadInfo() {
		String appSig = "";

		if (!this.urlString.isEmpty()) {
			CommonUrlBuilder cb = new CommonUrlBuilder(urlString);
			String sortByKeyURL = cb.sortByKeyURL();
			
			appSig = Utils.md5(sortByKeyURL + Secret_AppSignature);
		}

		return appSig;
	}

	/**
	 * Same signing, but for a URL passed in, so it does not depend on an earlier getHttpHeaders
	 * call.
	 */
	public String getSignature_HttpHeadInfo(String needSignUrlStr) {
		String appSig = "";

		if (!needSignUrlStr.isEmpty()) {
			CommonUrlBuilder cb = new CommonUrlBuilder(needSignUrlStr);
			String sortByKeyURL = cb.sortByKeyURL();

			appSig = Utils.md5(sortByKeyURL + Secret_AppSignature);
		}

		return appSig;
	}
	
	private String getAndroidAPILevel_HttpHeadInfo(){
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	private String getDeviceName_HttpHeadInfo(){
		return android.os.Build.BRAND + " " + android.os.Build.MODEL;
	}
	
	private String getDeviceSystemName_HttpHeadInfo(){
		return android.os.Build.VERSION.RELEASE;
	}

}
