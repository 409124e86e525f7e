/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI); not the vendor's code.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {
    /** Registers this app with WeChat under appId; true when registered. */
    boolean registerApp(String appId);
}
