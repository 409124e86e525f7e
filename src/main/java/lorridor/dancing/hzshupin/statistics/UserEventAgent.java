package lorridor.dancing.hzshupin.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Reports user events to Umeng analytics.
 */
public class UserEventAgent {

    private static Context sContext;

    /**
     * The context events are reported with; set once by the main screen.
     */
    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Reports a map from StatisticsParamMap.getStatisticMap as the Umeng event named by its
     * "event" entry, with all entries as attributes.
     */
    public static void onEvent(HashMap<String, String> map) {
        // sContext must be set first through setContext; the map's "event" entry names the event,
        // and the whole map, event included, goes as attributes.
        MobclickAgent.onEvent(sContext, map.get(StatisticsParamMap.KEY_EVENT), map);
    }
}
