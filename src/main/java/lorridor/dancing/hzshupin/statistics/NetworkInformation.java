package lorridor.dancing.hzshupin.statistics;

import org.apache.cordova.HttpInfo;

import lorridor.dancing.hzshupin.DancingApplication;

/**
 * The current network type as reported in request headers.
 */
public class NetworkInformation {

    /**
     * "0" no network, "1" slow mobile, "2" 3G/4G, "3" Wi-Fi (as HttpInfo.getNetWorkType).
     */
    public static String getNetWorkType() {
        // Reads through the application instance, so any caller can use it without passing a
        // context.
        return HttpInfo.getNetWorkType(DancingApplication.getInstance());
    }
}
