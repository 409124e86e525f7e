/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService); not the
 * vendor's code. Nothing is sent anywhere: authorisation is answered by the platform's handler
 * added with addToSocialSDK(); a share is written to the log (tag UMSocial) and completes with 200.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

    private String mShareContent;

    UMSocialService() {
    }

    /** The text the next postShare posts. */
    public void setShareContent(String content) {
        mShareContent = content;
    }

    /** Posts the share content to platform: logged as "share PLATFORM: content", then completed with 200. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        Log.i("UMSocial", "share " + platform + ": " + mShareContent);
        listener.onComplete(platform, 200);
    }

    /**
     * Authorises the app on platform; fails when no handler for that platform was added.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        // Umeng's own SDK answers after the platform's login screen returns; this stub calls the
        // listener before doOauthVerify returns.
        listener.onStart(platform);
        UMSsoHandler handler = UMSsoHandler.getAdded(platform);
        if (handler == null) {
            listener.onError(new SocializeException("No handler added for " + platform), platform);
        } else {
            listener.onComplete(handler.authorize(), platform);
        }
    }
}
