/*
 * Builds request-signing and device-information strings for HTTP calls. getRequestSign joins a
 * token cookie, read from private SharedPreferences, with an MD5 signature from getSignStr over
 * key-sorted URL or map data plus a fixed secret suffix. The instance methods gather header values
 * such as app version, manifest channel metadata, MAC address and a UUID derived from telephony
 * and Android IDs. getNetWorkType classifies the active connection into one of four numeric codes.
 * getInstance holds one lazily created instance; the static signing and network methods need no
 * instance.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.network.CommonUrlBuilder;

public class HttpInfo {
	private static final String TAG = HttpInfo.class.getSimpleName();
	private static final String Secret_AppSignature = "YOUR_APP_SIGNATURE_SECRET";
	private static final String ChannelIDUMENG_HttpHeadInfo = "UMENG_CHANNEL";

	/**
	 * The result has the form token=<stored token>;sign=<32 hex chars>; the token part is empty
	 * when none is stored, and the sign part is empty for an empty URL.
	 */
	public static String getRequestSign(Context mContext, String url) {
		CordovaLog.d(TAG, url);
		return getCookie(mContext) + ";sign="+getSignStr(url);
	}

	/**
	 * Uses the same cookie format as the URL overload but signs the map entries; an empty map
	 * leaves nothing after sign=.
	 */
	public static String getRequestSign(Context mContext, Map<String, String> requestData) {
		CordovaLog.d(TAG, requestData.toString());
		return getCookie(mContext) + ";sign="+getSignStr(requestData);
	}

	private static String getCookie(Context context) {
		return "token=" + getToken(context);
	}

	/**
	 * Empty input returns an empty signature instead of hashing the secret alone; otherwise the
	 * hash input is the string from sortByKeyURL with the secret appended at its end.
	 */
	public static final String getSignStr(String url) {
		String appSignature = "";

		if (!url.isEmpty()) {
			CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder(url);
			String sortByKeyURL = commonUrlBuilder.sortByKeyURL();
			CordovaLog.d(TAG, "sortByKeyURL : " + sortByKeyURL);
			sortByKeyURL = sortByKeyURL + Secret_AppSignature;

			appSignature = md5(sortByKeyURL);
		}
		return appSignature;
	}

	public static final String getSignStr(Map<String, String> data) {
		String appSignature = "";
		if (!data.isEmpty()) {
			// The builder gets an empty URL because only its map helpers are used here.
			CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder("");
			Map<String, String> sortMapByKey = commonUrlBuilder.sortMapByKey(data);
			String sortMapByKey2URL = commonUrlBuilder.mapToString(sortMapByKey);
			CordovaLog.d(TAG, "sortMapByKey : " + sortMapByKey2URL);
			// The secret is appended last, as in the URL overload.
			sortMapByKey2URL = sortMapByKey2URL + Secret_AppSignature;

			appSignature = md5(sortMapByKey2URL);
		}
		return appSignature;
	}

	/**
	 * Returns the lowercase hex MD5 of the text's bytes in the platform default charset, 32
	 * characters on success, or an empty string if MD5 is unavailable.
	 */
	public static final String md5(String text) {
		String hexText="";
		try {
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			msgDigest.update(text.getBytes());
			byte[] rawDigest = msgDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aRawDigest : rawDigest) {
				// Masking with 0x00FF maps a signed byte into 0..255, e.g. -1 becomes 255 and
				// prints as ff instead of ffffffff.
				String string = Integer.toHexString(0x00FF & aRawDigest);
				// Pads single digits so each byte yields exactly two characters, e.g. 10 gives a,
				// then 0a.
				while (string.length() < 2) {
					string = "0" + string;
				}
				hexString.append(string);
			}
			CordovaLog.d("MD5", hexString.toString());
			hexText = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hexText;
	}

	public String getApiVersion_HttpHeadInfo() {
		String apivision = "2.0";
		return apivision;
	}

	/**
	 * Reads versionName of this app's own package; any failure leaves an empty string.
	 */
	public String getAppVersion_HttpHeadInfo(Context mContext) {
		String appVersion = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	private String getDeviceType_HttpHeadInfo() {
		String deviceType = "3";
		return deviceType;
	}

	/**
	 * Reads the manifest meta-data entry keyed by ChannelIDUMENG_HttpHeadInfo; if the package
	 * lookup throws NameNotFoundException, the result stays empty.
	 */
	public String getChannelID_HttpHeadInfo(Context mContext) {
		String channelId = "";

		try {
			PackageManager pm = mContext.getPackageManager();
			channelId = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(ChannelIDUMENG_HttpHeadInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return channelId;
	}

	public String getUserToken_HttpHeadInfo(Context mContext) {
		// The numeric result of revertTestTokenId becomes text, e.g. 51 becomes "51".
		return String.valueOf(revertTestTokenId(mContext));
	}

	// Derives a value in 0..255 from the last two characters of the device UUID
	public int revertTestTokenId(Context mContext) {
		String deviceUUID = getDeviceUUID_HttpHeadInfo(mContext);
		String shortUUID = deviceUUID.substring(deviceUUID.length() - 2, deviceUUID.length());
		byte[] uuidToBytes = shortUUID.getBytes();
		// The high term is a multiple of 256, so after the modulo only the second-to-last
		// character's code remains: a UUID ending in 3f gives (102 << 8) + 51 = 26163, and 26163 %
		// 256 = 51.
		int uuidIntValue = (uuidToBytes[1] << 8) + uuidToBytes[0];

		return uuidIntValue % 256;

	}

	public String getDeviceMAC_HttpHeadInfo(Context mContext) {
		String deviceMAC = "";
		// Any exception, including a null service from the lookup, is swallowed and yields an
		// empty string.
		try {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService("wifi");
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			deviceMAC = wifiInfo.getMacAddress(); //MAC地址
		} catch (Exception e) {
		}
		return deviceMAC;
	}

	public String getDeviceUUID_HttpHeadInfo(Context mContext) {
		String deviceUUID = "";
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService("phone");
			// Concatenating with an empty string turns a null ID into the text null, so hashCode
			// is never called on null.
			String tmDevice = "" + tm.getDeviceId();//IMEI
			String tmSerial = "" + tm.getSimSerialNumber();
			String android_id = "" + Settings.Secure.getString(mContext.getContentResolver(), "android_id");
			// The Android ID hash fills the most significant 64 bits; the IMEI hash is shifted
			// into the top half of the least significant bits and OR-ed with the SIM serial hash.
			UUID deviceUuid = new UUID(android_id.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceUUID = deviceUuid.toString();

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return deviceUUID;
	}

	private String getAndroidAPILevel_HttpHeadInfo() {
		String apiLevel = String.valueOf(Build.VERSION.SDK_INT);
		return apiLevel;
	}

	private String getDeviceName_HttpHeadInfo() {
		String deviceName = Build.BRAND + " " + Build.MODEL;
		return deviceName;
	}

	private String getDeviceSystemName_HttpHeadInfo() {
		String deviceSystemName = Build.VERSION.RELEASE;
		return deviceSystemName;
	}

	/*无网络*/
	public static final int NETWORKTYPE_INVALID = 0;
	/*流量网络*/
	public static final int NETWORKTYPE_MOBILE = 1;
	/*3G 4G 网络*/
	public static final int NETWORKTYPE_FAST_MOBILE = 2;
	/*WIFI networkwork*/
	public static final int NETWORKTYPE_WIFI = 3;

	/**
	 * Returns the code as a string: "0" with no active or connected network, "3" for WIFI, and "2"
	 * or "1" for MOBILE, depending on isFastMobileNetwork.
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		int netType = NETWORKTYPE_INVALID;
		if (networkInfo == null || !networkInfo.isConnected()) {
			netType = NETWORKTYPE_INVALID;
		} else {

			String wifivalue = networkInfo.getTypeName();
			// Type names are compared case-insensitively; a connected network with any other type
			// name keeps code 0.
			if (wifivalue.equalsIgnoreCase(WIFI_NETWORK_STRING)) {
				netType = NETWORKTYPE_WIFI;
			} else if (wifivalue.equalsIgnoreCase(MOBILE_NETWORK_STRING)) {
				if (isFastMobileNetwork(context)) {
					netType = NETWORKTYPE_FAST_MOBILE;
				} else {
					netType = NETWORKTYPE_MOBILE;
				}
			}
		}
		return String.valueOf(netType);
	}

	private static final String WIFI_NETWORK_STRING = "WIFI";
	private static final String MOBILE_NETWORK_STRING = "MOBILE";

	/**
	 * EVDO, HSPA-family, UMTS, EHRPD and LTE types count as fast; 1xRTT, CDMA, EDGE, GPRS, IDEN,
	 * unknown and any unlisted type count as slow.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;

			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			// Unknown
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return false;
		}
	}

	public final static String SHAREDPREFERENCES_FILE = "tv.lorridor.xml";
	public static final String SHARED_TOKEN = "token";

	private static HttpInfo httpInfo;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static HttpInfo getInstance() {
		if (httpInfo == null) {
			httpInfo = new HttpInfo();
		}
		return httpInfo;
	}

	private static String getToken(Context mContext) {
		// Reads the token saved under SHARED_TOKEN in the private preferences file, or an empty
		// string if it was never stored.
		SharedPreferences preferences = mContext.getSharedPreferences(SHAREDPREFERENCES_FILE, Context.MODE_PRIVATE);
		return preferences.getString(SHARED_TOKEN, "");
	}
}
