/*
 * Holds the app ids, secrets and keys for WeChat and QQ, with a separate debug id and secret pair
 * for WeChat.
 */
package lorridor.dancing.hzshupin.constants;

/**
 * Interface fields are implicitly public static final.
 */
public interface SocialConst {

	/* 微信key */
	String WEIXIN_APP_ID 	= "WEIXIN_APP_ID_PLACEHOLDER";
	String WEIXIN_APP_SECRET = "WEIXIN_APP_SECRET_PLACEHOLDER";
	/* 调试用微信key */
	String WEIXIN_APP_ID_DEBUG 	= "WEIXIN_APP_ID_PLACEHOLDER";
	String WEIXIN_APP_SECRET_DEBUG = "WEIXIN_APP_SECRET_DEBUG_PLACEHOLDER";
	
	/* QQkey */
	String QQ_APP_ID 	= "QQ_APP_ID_PLACEHOLDER";
	String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";

}
