/*
 * Holds string tags for one promotion channel and for three baseline builds; the build tags are
 * the digits "1" to "3".
 */
package lorridor.dancing.hzshupin.constants;

public class CommonConst {
	
	/* 安徽版本推广活动 */
	public static final String CHANNAL_ANHUI_TELECOM = "anhui_telecom";
	
	//旧手机App基线版本标识
	public static final String PROD_ANDROID_OLD_APP = "1";
	//TV基线版本标识
	public static final String PROD_ANDROID_TV = "2";
	//TV基线版本标识
	public static final String PROD_ANDROID_TV_AHDX = "3";

}
