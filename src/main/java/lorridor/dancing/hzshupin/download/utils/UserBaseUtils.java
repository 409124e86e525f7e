/*
 * Stores the signed-in user's profile, session token and a few app settings as separate keys in
 * one private SharedPreferences file, with one setter and one getter per key. Login state depends
 * only on the token: hasLogin is true when a non-empty token is stored. logout resets the id, most
 * profile fields and the login-type flag, then clears the WebView cookies. The loading-page URL,
 * last-update time, wifi-only setting, data source, username and avatar keep their values. The
 * singleton is built once with double-checked locking, so the preferences name from the first call
 * is the one used.
 */
package lorridor.dancing.hzshupin.download.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class UserBaseUtils {

	/**
	 * Per the setters, PREF_USER_NAME holds the real name and PREF_USER_USERNAME holds the
	 * username.
	 */
	private static final String PREF_USER_ID = "pref_user_id";
	private static final String PREF_USER_TOKEN = "pref_user_token";
	private static final String PREF_USER_USERNAME = "pref_user_username";
	private static final String PREF_USER_NAME = "pref_user_name";
	private static final String PREF_USER_EMAIL = "pref_user_email";
	private static final String PREF_USER_NICKNAME = "pref_user_nickname";
	private static final String PREF_USER_CELLPHONE = "pref_user_cellphone";
	private static final String PREF_USER_AVATAR = "pref_user_avatar";
	private static final String PREF_USER_PROVINCE = "pref_user_province";
	private static final String PREF_USER_CITY = "pref_user_city";
	private static final String PREF_USER_SEX = "pref_user_sex";
	private static final String PREF_USER_QQLOGIN = "pref_user_qqlogin";
	private static final String PREF_LOADINGPAGE = "pref_loading_page";
	private static final String PREF_HOME_LASTUPDATE = "pref_last_update";
	private static final String PREF_USER_DOWNLOAD_ONLY_WITH_WIFI = "pref_user_download_only_with_wifi";
	private static final String PREF_VIDEO_DATASOURCE = "pref_video_datasource";

	private SharedPreferences mPref;
	private Context mContext;

	private boolean isQQlogin = false;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads see a
	 * fully built instance.
	 */
	private static volatile UserBaseUtils uniqueUserBaseUtils;

	private UserBaseUtils(Context context, String pkgName) {
		mContext = context;
		mPref = mContext.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
	}

	/**
	 * pkgName takes effect only on the first creation. Later calls return the existing instance
	 * whatever name they pass.
	 */
	public static UserBaseUtils getInstance(Context context, String pkgName) {
		if (uniqueUserBaseUtils == null) {
			synchronized (UserBaseUtils.class) {
				if (uniqueUserBaseUtils == null) {
					uniqueUserBaseUtils = new UserBaseUtils(context, pkgName);
				}
			}

		}

		return uniqueUserBaseUtils;
	}
	
	public static UserBaseUtils getInstance (Context context) {
		return getInstance(context, "com.taltedor.dancing");
	}

	/**
	 * A missing key returns the "" default, so it counts as logged out.
	 */
	public boolean hasLogin() {
		return !TextUtils.isEmpty(getUserToken());
	}

	public void setUserId(int id) {
		// commit writes synchronously on the calling thread, as every setter here does.
		mPref.edit().putInt(PREF_USER_ID, id).commit();
	}

	/**
	 * Returns 0 when never set, which is also the value logout writes.
	 */
	public int getUserId() {
		return mPref.getInt(PREF_USER_ID, 0);
	}

	public void setUserToken(String token) {
		mPref.edit().putString(PREF_USER_TOKEN, token).commit();
	}

	public String getUserToken() {
		return mPref.getString(PREF_USER_TOKEN, "");

	}

	public void setUserName(String userName) {
		mPref.edit().putString(PREF_USER_USERNAME, userName).commit();
	}

	public String getUserName() {
		return mPref.getString(PREF_USER_USERNAME, "");
	}

	public void setUserEmail(String userEmail) {
		mPref.edit().putString(PREF_USER_EMAIL, userEmail).commit();
	}

	public String getUserEmail() {
		return mPref.getString(PREF_USER_EMAIL, "");
	}

	public void setUserRealName(String userRealName) {
		mPref.edit().putString(PREF_USER_NAME, userRealName).commit();
	}

	public String getUserRealName() {
		return mPref.getString(PREF_USER_NAME, "");
	}

	public void setUserNickName(String nickName) {
		mPref.edit().putString(PREF_USER_NICKNAME, nickName).commit();
	}

	public String getUserNickName() {
		return mPref.getString(PREF_USER_NICKNAME, "");
	}

	public void setUserCellPhone(String cellPhone) {
		mPref.edit().putString(PREF_USER_CELLPHONE, cellPhone).commit();
	}

	public String getUserCellPhone() {
		return mPref.getString(PREF_USER_CELLPHONE, "");
	}

	public void setUserAvatar(String userAvatar) {
		mPref.edit().putString(PREF_USER_AVATAR, userAvatar).commit();
	}

	public String getUserAvatar() {
		return mPref.getString(PREF_USER_AVATAR, "");
	}

	public void setUserProvince(String userProvince) {
		mPref.edit().putString(PREF_USER_PROVINCE, userProvince).commit();
	}

	public String getUserProvince() {
		return mPref.getString(PREF_USER_PROVINCE, "");
	}

	public void setUserCity(String userCity) {
		mPref.edit().putString(PREF_USER_CITY, userCity).commit();
	}

	public String getUserCity() {
		return mPref.getString(PREF_USER_CITY, "");
	}

	public void setUserSex(String userSex) {
		mPref.edit().putString(PREF_USER_SEX, userSex).commit();
	}

	public String getUserSex() {
		return mPref.getString(PREF_USER_SEX, "");
	}

	public void setIsQQlogin(boolean isQQlogin) {
		mPref.edit().putBoolean(PREF_USER_QQLOGIN, isQQlogin).commit();
	}

	public boolean getIsQQlogin() {
		return mPref.getBoolean(PREF_USER_QQLOGIN, false);
	}

	public void setLoading(String imgUrl) {
		mPref.edit().putString(PREF_LOADINGPAGE, imgUrl).commit();
	}

	public String getLoading() {
		return mPref.getString(PREF_LOADINGPAGE, "");
	}

	public void setUpdate(long time) {
		mPref.edit().putLong(PREF_HOME_LASTUPDATE, time).commit();
	}

	public long getUpdate() {
		// Returns 0 when no update time has been stored.
		return mPref.getLong(PREF_HOME_LASTUPDATE, 0);
	}

	/**
	 * Passing null to putString removes the key, so afterwards the getters return their ""
	 * defaults. For example, getUserToken gives "" and hasLogin turns false.
	 */
	public void logout() {
		setUserId(0);
		setUserNickName(null);
		setUserToken(null);
		setUserCellPhone(null);
		setUserRealName(null);
		setUserEmail(null);
		setUserRealName(null);
		setUserProvince(null);
		setUserCity(null);
		setUserSex(null);
		setIsQQlogin(false);
		removeCookie();
	}

	/**
	 * Creates the sync manager before clearing every cookie in the WebView cookie store.
	 */
	private void removeCookie() {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	public void setDownloadOnlyOnWifi(boolean always) {
		mPref.edit().putBoolean(PREF_USER_DOWNLOAD_ONLY_WITH_WIFI, always)
				.commit();
	}

	/**
	 * Defaults to true, so downloads are wifi-only until the user turns this off.
	 */
	public boolean getDownloadOnlyOnWifi() {
		return mPref.getBoolean(PREF_USER_DOWNLOAD_ONLY_WITH_WIFI, true);
	}

	public void setRecommendDatasource(String datasource) {
		mPref.edit().putString(PREF_VIDEO_DATASOURCE, datasource).commit();
	}

	public String getRecommendDatasource() {
		// Defaults to null rather than "", so callers can tell a source that was never set from an
		// empty one.
		return mPref.getString(PREF_VIDEO_DATASOURCE, null);
	}

}
