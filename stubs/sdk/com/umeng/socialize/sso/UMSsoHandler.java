/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.sso.UMSsoHandler); not the vendor's code.
 */
package com.umeng.socialize.sso;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * A platform's login handler; the one last added for a platform answers its authorisations.
 */
public abstract class UMSsoHandler {

    private static final Map<SHARE_MEDIA, UMSsoHandler> ADDED = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    protected final Context mContext;

    UMSsoHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UMSsoHandler getAdded(SHARE_MEDIA platform) {
        return ADDED.get(platform);
    }

    public void addToSocialSDK() {
        synchronized (UMSsoHandler.class) {
            ADDED.put(getPlatform(), this);
        }
    }

    protected abstract SHARE_MEDIA getPlatform();

    /** The authorised account: "uid", "openid" and "access_token". */
    public abstract Bundle authorize();
}
