/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.sso.UMQQSsoHandler); not the vendor's
 * code. QQ is never contacted: authorisation hands out a stand-in account of this install, whose
 * open id is made once and kept, with a fresh access token each time.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.UUID;

public class UMQQSsoHandler extends UMSsoHandler {

    private static final String PREFS = "umeng_socialize_qq";
    private static final String KEY_OPENID = "openid";

    /** The app id and key only matter to QQ itself, which is not contacted. */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity);
    }

    @Override
    protected SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }

    @Override
    public Bundle authorize() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = prefs.getString(KEY_OPENID, null);
        if (openId == null) {
            openId = newId();
            prefs.edit().putString(KEY_OPENID, openId).apply();
        }
        Bundle value = new Bundle();
        // QQ gives the open id as the account's uid.
        value.putString("uid", openId);
        value.putString("openid", openId);
        value.putString("access_token", newId());
        return value;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
