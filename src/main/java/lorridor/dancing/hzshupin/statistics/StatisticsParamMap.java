package lorridor.dancing.hzshupin.statistics;

import android.content.Context;

import java.util.HashMap;

import lorridor.dancing.hzshupin.utils.Utils;

/**
 * Builds the parameters of a user event for UserEventAgent.
 */
public class StatisticsParamMap {

    /**
     * Package-private so UserEventAgent can read the event name back from the map.
     */
    static final String KEY_EVENT = "event";
    private static final String KEY_URL = "url";
    private static final String KEY_SCHEMA = "schema";
    private static final String KEY_REFER = "refer";
    private static final String KEY_USER_ID = "uid";

    private static StatisticsParamMap sInstance;

    private Context mContext;

    public static synchronized StatisticsParamMap getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsParamMap();
        }
        return sInstance;
    }

    /**
     * The context the logged-in user id is read with; set once by the main screen.
     */
    public void setContext(Context context) {
        // The application context is kept rather than the screen's, so this singleton does not
        // keep that screen alive.
        mContext = context.getApplicationContext();
    }

    /**
     * The parameters of event (e.g. "enter", "exit", "share", "video.play", "app.startup"): the
     * url of the media concerned, the schema of the page, the page it was reached from, plus the
     * logged-in user id ("" when none). Null values are left out.
     */
    public HashMap<String, String> getStatisticMap(String event, String url, String schema, String refer) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The event entry is always put, even when event is null.
        map.put(KEY_EVENT, event);
        if (url != null) {
            map.put(KEY_URL, url);
        }
        if (schema != null) {
            map.put(KEY_SCHEMA, schema);
        }
        if (refer != null) {
            map.put(KEY_REFER, refer);
        }
        // Before setContext is called, the uid entry is left out entirely.
        if (mContext != null) {
            map.put(KEY_USER_ID, Utils.getUserId(mContext));
        }
        return map;
    }
}
