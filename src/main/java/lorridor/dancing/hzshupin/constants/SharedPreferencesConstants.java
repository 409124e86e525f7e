/*
 * Names the preferences file and the keys saved in it. The keys cover first launch, channel,
 * screen size, login user and token, and notification and feed ids. They also cover download and
 * push switches, and splash and welcome image data.
 */
package lorridor.dancing.hzshupin.constants;

/**
 * Keys are matched by their exact, case-sensitive string, so editing a value leaves data saved
 * under the old key unread. Watch the mixed case, as in LOGIN_USER and welcome_img_URI.
 */
public class SharedPreferencesConstants {
	
	public static final String SHAREDPREFERENCES_FILE = "tv.lorridor.xml";
	
	public static final String FIRST_OPEN = "first_open";
	
	/**
	 * 活动渠道
	 */
	public static final String CHANNEL = "app_channel";

	/**
	 * 设备屏幕适配
	 */
	public static final String SCREEN_WIDTH = "screen_width";
	public static final String SCREEN_HIGH = "screen_high";
	
	/*login */
	public static final String LOGIN_USER = "LOGIN_USER";
	public static final String NOTIFICATION_ID = "notification_id";
	
	public static final String FEED_LAST_ID = "FEED_LAST_ID";
	
	public static final String ENABLE_CELLULARNETWORK_DOWNLOAD = "enable_cellularnetwork_download";
	public static final String ENABLE_PUSH_MESSAGE = "enable_push_message";
	
	/* login - 2 */
	public static final String SHARED_TOKEN = "token";
	public static final String SHARED_SPLASH_IMG_URL = "splash_img_url";
	public static final String SHARED_SPLASH_IMG_URi = "splash_img_uri";
	public static final String SHARED_SPLASH_CHANGE = "splash_change";

	public static final String SHARED_WELCOME_ID = "welcome_id";
	public static final String SHARED_WELCOME_IMG_URI = "welcome_img_URI";
	public static final String SHARED_WELCOME_IMG_URL = "welcome_img_url";
	public static final String SHARED_WELCOME_CHANGE = "welcome_change";
	public static final String SHARED_WELCOME_SHOW_TIME = "welcome_time_show";
}
