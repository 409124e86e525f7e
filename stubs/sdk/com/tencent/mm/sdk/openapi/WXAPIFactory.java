/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory); not the vendor's
 * code. WeChat itself is never contacted, so every registration holds.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** appId may be null and given later to registerApp. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }
        };
    }
}
