/*
 * On any broadcast it receives, whatever the intent's action, builds a WeChat API object from the
 * receiving context and registers the app ID with it.
 */
package lorridor.dancing.hzshupin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 注册微信API
 */
public class WXReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
}
