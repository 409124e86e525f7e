/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SHARE_MEDIA); not the vendor's code.
 */
package com.umeng.socialize.bean;

/**
 * The platforms the app shares to or logs in with.
 */
public enum SHARE_MEDIA {
    /**
     * Five platforms only; the Umeng enum has many more.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SMS
}
