/*
 * Holds the login-required code 100401, which sits beside the 1004xx values in ResponseCode.
 */
package lorridor.dancing.hzshupin.constants;

public class ResponseCodeConstants {
	
	/**
	 * 安全中心
	 */
	// 用户未登陆
	public static final int CODE_NEED_LOGIN 			= 100401;

}
