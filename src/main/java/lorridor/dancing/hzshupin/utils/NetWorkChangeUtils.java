/*
 * Sets DancingApplication's mobile and Wi-Fi flags from ConnectivityManager, reading network type
 * 0 (mobile) and type 1 (Wi-Fi). With no manager, both flags are cleared. A missing NetworkInfo
 * clears only its own flag, and the branches that need both states are then skipped. A case that
 * none of the branches covers leaves the flags as they were.
 */
package lorridor.dancing.hzshupin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lorridor.dancing.hzshupin.DancingApplication;

public class NetWorkChangeUtils {

    public static void NetWorkhCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            DancingApplication.setMobileState(false);
            DancingApplication.setWifiState(false);
        } else {
            NetworkInfo.State mState = null;
            NetworkInfo.State wState = null;
            if (cm.getNetworkInfo(0) == null) {
                DancingApplication.setMobileState(false);
            } else {
                mState = cm.getNetworkInfo(0).getState();
            }
            if (cm.getNetworkInfo(1) == null) {
                DancingApplication.setWifiState(false);
            } else {
                wState = cm.getNetworkInfo(1).getState();
            }
            // Only mobile is connected: the mobile flag is set, and the Wi-Fi flag is left
            // untouched.
            if (null != wState && null != mState && NetworkInfo.State.CONNECTED != null
                    && NetworkInfo.State.CONNECTED != wState
                    && NetworkInfo.State.CONNECTED == mState) {// 网络状态是否为仅能数据连接上
                DancingApplication.setMobileState(true);
            } else if (null != wState && null != mState && NetworkInfo.State.CONNECTED != null
                    && NetworkInfo.State.CONNECTED != wState && NetworkInfo.State.CONNECTED != mState) {
                DancingApplication.setMobileState(false);
                DancingApplication.setWifiState(false);
            } else if (null != wState && NetworkInfo.State.CONNECTED != null && NetworkInfo.State.CONNECTED == wState) {
                DancingApplication.setWifiState(true);
            }
        }
    }
}
