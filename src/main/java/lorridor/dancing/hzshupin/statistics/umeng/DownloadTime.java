package lorridor.dancing.hzshupin.statistics.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Times one video's download, leaving out paused stretches, and reports its start, pauses,
 * errors and finish to Umeng analytics with the video id.
 */
public class DownloadTime {

    private final Context mContext;
    private final int mVideoId;
    private boolean started;
    /**
     * When the current running stretch began; 0 while paused.
     */
    private long runningSince;
    /**
     * Milliseconds downloaded in the stretches already ended.
     */
    private long elapsed;

    public DownloadTime(Context context, int videoId) {
        mContext = context;
        mVideoId = videoId;
    }

    public boolean hasStarted() {
        return started;
    }

    public void start() {
        started = true;
        // start sets the clock without clearing elapsed, so calling it again keeps earlier time
        // and reports a second start.
        runningSince = System.currentTimeMillis();
        MobclickAgent.onEvent(mContext, UmengEvent.DOWNLOAD_START, params());
    }

    public void resume() {
        // resume only restarts the clock; unlike the other steps it reports no event.
        runningSince = System.currentTimeMillis();
    }

    public void pause() {
        stopClock();
        MobclickAgent.onEvent(mContext, UmengEvent.DOWNLOAD_PAUSE, params());
    }

    public void error(String reason) {
        stopClock();
        HashMap<String, String> map = params();
        map.put("reason", reason);
        MobclickAgent.onEvent(mContext, UmengEvent.DOWNLOAD_ERROR, map);
    }

    /**
     * Reports the download time in seconds as the event's value.
     */
    public void finish() {
        stopClock();
        // Whole seconds only: 2999 ms of running time reports 2.
        MobclickAgent.onEventValue(mContext, UmengEvent.DOWNLOAD_FINISH, params(), (int) (elapsed / 1000));
    }

    private void stopClock() {
        // runningSince 0 marks a stopped clock, so a second pause, or finish after error, adds no
        // time twice.
        if (runningSince != 0) {
            elapsed += System.currentTimeMillis() - runningSince;
            runningSince = 0;
        }
    }

    private HashMap<String, String> params() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(mVideoId));
        return map;
    }
}
