/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.controller.listener.SocializeListeners);
 * not the vendor's code.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

    /**
     * Follows one authorisation: onStart, then exactly one of onComplete (with the account's "uid",
     * "openid" and "access_token"), onError or onCancel.
     */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** Follows one share: onStart, then onComplete with the status code, 200 when it was posted. */
    public interface SnsPostListener {
        void onStart();

        /**
         * Umeng's own onComplete also takes a SocializeEntity; this stub leaves it out.
         */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
