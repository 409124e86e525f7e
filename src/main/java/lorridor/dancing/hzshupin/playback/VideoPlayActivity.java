/*
 * Plays a lesson video or a downloaded video on a SurfaceView through the instance returned by
 * RetryableMediaPlayer.getInstance(), with a NativeMediaController overlay, full-screen layout and
 * an evaluation panel shown after completion. Playback is loaded from onResume and from
 * surfaceCreated, either from itemModel.video (with a local file used when DownloadManager reports
 * it downloaded) or from the download id passed as the "id" intent extra. Player callbacks reach
 * Listener, and onPrepared, onCompletion and the panel's finishVideo queue SETCTL, EVALUATE and
 * EXIT messages that MessageHandler handles. The flags isPrepared, isUserPaused and isExiting,
 * together with curentPosition, carry pause and resume state across the surface being destroyed
 * and recreated. On a player error, background threads look up the client IP and the VIA header of
 * the failing URL, and a second handler then sends one combined error report to analytics.
 */
package lorridor.dancing.hzshupin.playback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.BaseActivity;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;
import lorridor.dancing.hzshupin.playback.bufferingplay.BufferingPlayController;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Storage;
import lorridor.dancing.hzshupin.utils.Utils;

/**
 * Also a VideoStateListener, whose two callbacks only queue messages on mHandler.
 */
public class VideoPlayActivity extends BaseActivity implements BufferingPlayController.VideoStateListener {

    public static final int RESULT_CODE = 200;

    /**
     * Message codes for mHandler; MessageHandler acts on EXIT, SETCTL and EVALUATE, and the other
     * two are posted by the VideoStateListener callbacks.
     */
    protected static final int EXIT = 0;
    protected static final int SETCTL = 1;
    protected static final int EVALUATE = 2;
    protected static final int VIDEO_STATE_UPDATE = 3;
    protected static final int CACHE_VIDEO_READY = 4;

    /**
     * Both stay -1 when the intent lacks the extra; any other mediaId lets onResume load by
     * download id and makes onPrepared seek to curentPosition.
     */
    protected int type = -1;
    protected int mediaId = -1;

    protected Handler mHandler;

    /**
     * True only from Listener.onPrepared until the next load or a change of player instance;
     * controller queries call mPlayer only while it is set and otherwise fall back to saved
     * values.
     */
    protected boolean isPrepared;
    /**
     * Set in onPause when a prepared, error-free player was not playing; surfaceCreated then skips
     * auto-loading and onPrepared pauses again after seeking. Cleared at the end of onPrepared.
     */
    protected boolean isUserPaused;
    /**
     * Set by finish so that onPause, onStop and surfaceDestroyed skip their own doPause.
     */
    protected boolean isExiting;
    protected boolean mIsFullScreent;
    /**
     * Last playback position in ms, saved by doPause; onPrepared seeks back to it, and onResume
     * does not reload when it equals the stored duration.
     */
    protected int curentPosition = 0;
    protected String mCurrentChapterName = "";
    protected boolean isPLayError = false;
    private RequestQueue requestQueue;

    /**
     * mStart is taken in onCreate and mLoading when the video is prepared; onStop reports mLoading
     * - mStart as load time and now - mLoading as play time.
     */
    protected long mStart = 0;
    protected long mLoading = 0;
    /**
     * Height at index 0 and width at index 1, so {9, 16} means 16:9 until the player reports a
     * real size.
     */
    protected final int[] videoRatio = new int[]{9, 16};

    protected String mItemTitle;
    protected String mItemAuthor;

    protected ItemModel itemModel;

    protected SurfaceHolder surfaceHolder;
    protected SurfaceView surfaceView;
    protected LinearLayout mLoadingProgressBar;
    protected TextView mTitleTextView;
    protected NativeMediaController mController;
    protected View mViewViewHolder;
    /**
     * Set from RetryableMediaPlayer.getInstance() in createMediaplayer and nulled after
     * surfaceDestroyed releases that instance.
     */
    protected MediaPlayer mPlayer;
    /**
     * One object serves as info, error, prepared and completion listener, and is also handed to
     * the player's initListener.
     */
    protected Listener listener;
    AudioManager mAudioManager;
    protected VideoEvaluateController mVideoEvaluateController;


    /**
     * Adapter the NativeMediaController drives. Queries call mPlayer only when isPrepared is set,
     * because MediaPlayer getters throw IllegalStateException in the wrong state; any such
     * exception is swallowed and 0 or false is returned.
     */
    NativeMediaController.MediaPlayerControl mediaplayerController = new NativeMediaController.MediaPlayerControl () {
        @Override
        public void start(){
            LorriDorLog.d("Video","start()");
            // When the player is not prepared but the user had paused before the surface went
            // away, a play press reloads the source through initStartPlay.
            if(isPrepared){
                mPlayer.start();
            }else if(isUserPaused){
                initStartPlay();
            }
        }

        @Override
        public void pause(){
            LorriDorLog.d("Video","pause()");
            doPause();
        }

        @Override
        public int getDuration(){
            int duration = 0;
            try {
                // After a user pause without a prepared player, the model's stored duration is
                // reported so the seek bar keeps its scale.
                if(mPlayer != null && isPrepared){
                    duration = mPlayer.getDuration();
                }else if(isUserPaused){
                    if(itemModel != null && itemModel.video != null){
                        duration = itemModel.video.duration;
                    }
                }
            }catch (IllegalStateException e) {

            }
            return duration;
        }

        @Override
        public int getCurrentPosition(){
            int position = 0;
            try{
                // In the same unprepared case the position saved by doPause is reported, so the
                // controller shows where playback will resume.
                if(mPlayer != null  && isPrepared){
                    position = mPlayer.getCurrentPosition();
                }else if(isUserPaused){
                    if(itemModel != null && itemModel.video != null){
                        position = curentPosition;
                    }
                }
            }catch (IllegalStateException e) {

            }
            return position;
        }

        @Override
        public void seekTo(int pos){
            mPlayer.seekTo(pos);
        }

        @Override
        public boolean isPlaying(){
            boolean playing = false;
            try {
                if(mPlayer != null && isPrepared){
                    playing = mPlayer.isPlaying();
                }else if(isUserPaused){

                }
            }catch (IllegalStateException e) {

            }
            return playing;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public void setVolume(int volence){
            // Uses STREAM_MUSIC, the stream initMediaPlayer binds the player to; FLAG_PLAY_SOUND
            // plays the system feedback tone.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volence,
                    AudioManager.FLAG_PLAY_SOUND);
        }

        @Override
        public int getVolume(){
            int volence = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return volence;
        }

        @Override
        public boolean isFullScreen() {
            return mIsFullScreent;
        }

        @Override
        public void toggleFullScreen() {
            // Only flips the flag, the requested orientation and the system bars; the surface size
            // is recomputed when resetVideoSurfaceLayout next runs, since it reads this flag.
            if (mIsFullScreent) {
                mIsFullScreent = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mIsFullScreent = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            Utils.toggleShowHideyBar(VideoPlayActivity.this);
        }

        @Override
        public void setChapterText(String chapter) {
            // The title is the lesson name, or the item title when there is no lesson name, then
            // the chapter in full-width parentheses; lesson "A" with chapter "B" shows "A（B）", and
            // an empty chapter shows just "A".
            mCurrentChapterName = chapter;

            if (mTitleTextView != null) {
                String chapterText = "";
                if (itemModel != null && itemModel.lesson != null && itemModel.lesson.name != null) {
                    chapterText += itemModel.lesson.name;
                }

                if (chapterText.isEmpty() && itemModel.title != null) {
                    chapterText += itemModel.title;
                }

                if (chapter != null && !chapter.isEmpty()) {
                    chapterText += "（" + chapter + "）";
                }
                mTitleTextView.setText(chapterText);
            }
        }
    };

    /**
     * When prepared, saves the position and then pauses, so a later onPrepared can seek back.
     * While still loading it stops the player instead, since MediaPlayer does not accept pause in
     * that state. Each branch logs an analytics event with the play URL, and exceptions from a
     * released player are ignored.
     */
    public void doPause() {
        if (isPrepared) {
            try {
                if(mPlayer != null) {
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.pause", ((RetryableMediaPlayer)mPlayer).getPlayURL(), null, null));
                }
                curentPosition = mPlayer.getCurrentPosition();
                mPlayer.pause();
            } catch (Exception e) {
            }
        } else {
            if(mPlayer != null) {
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.stop", ((RetryableMediaPlayer)mPlayer).getPlayURL(), null, null));
            }
            if(mPlayer != null){
                mPlayer.stop();
            }
        }
    }

    /**
     * Reuses the shared instance. isPrepared is reset only when the instance changed, for example
     * after surfaceDestroyed released the old one, so a still-prepared player keeps its state.
     * Listeners are registered again on every call.
     */
    protected void createMediaplayer() {
        if (mPlayer != RetryableMediaPlayer.getInstance()) {
            mPlayer = RetryableMediaPlayer.getInstance();
            isPrepared = false;
        }
        ((RetryableMediaPlayer) mPlayer).initListener(listener, listener, listener);
        initMediaPlayer();
    }

    public void initMediaPlayer(){
        if(mPlayer != null) {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mPlayer.setOnInfoListener(listener);
            mPlayer.setOnPreparedListener(listener);
            mPlayer.setOnErrorListener(listener);
            mPlayer.setOnCompletionListener(listener);
            mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The player reports 0 x 0 while the size is unknown, so only real sizes are
                    // stored; 1280x720 gives {720, 1280}. The layout is recomputed either way.
                    if (width > 0 && height > 0) {
                        videoRatio[1] = width;
                        videoRatio[0] = height;
                    }
                    resetVideoSurfaceLayout();
                }
            });
        }
    }

    protected  void showProgressBar() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissProgressBar() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears isPrepared and shows the spinner before loading, gives the player every source in the
     * model, and passes the local file path (download directory + "/" + stored file name) when the
     * media is downloaded, or null otherwise. Loading finishes in Listener.onPrepared.
     */
    public void initStartPlay() {
        if(mPlayer != null && itemModel != null){
            isPrepared = false;
            showProgressBar();
            ((RetryableMediaPlayer)mPlayer).setLevelQuality(1);
            if(itemModel.video != null){
                ((RetryableMediaPlayer)mPlayer).setDataSourceArrayByModel(itemModel.video);
                String dataSource = null;
                if(DownloadManager.getInstance(this).videoIsDownloaded(itemModel.video.mediaId)) {
                    String fileName = DownloadManager.getInstance(this).getDownloadInfo(itemModel.video.mediaId).getFileName();
                    dataSource = Storage.getDownloadPath(this, Const.CACHE_DIR_DOWNLOAD) + "/" + fileName;
                }
                ((RetryableMediaPlayer)mPlayer).startLoad(dataSource);
            } else {
                // Without video data there is nothing to load, so the spinner is hidden and a
                // toast says there is no play address.
                dismissProgressBar();
                Toast.makeText(this, "不能播放视频，没有播放地址", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as initStartPlay but keyed only on the intent's mediaId, with no model sources
     * given to the player; an id that is not downloaded passes null to startLoad.
     */
    public void initStartPlayByDownloaded() {
        if(mPlayer != null && mediaId != -1){
            isPrepared = false;
            showProgressBar();
            ((RetryableMediaPlayer)mPlayer).setLevelQuality(1);
            String dataSource = null;
            if(DownloadManager.getInstance(this).videoIsDownloaded(mediaId)) {
                String fileName = DownloadManager.getInstance(this).getDownloadInfo(mediaId).getFileName();
                dataSource = Storage.getDownloadPath(this, Const.CACHE_DIR_DOWNLOAD) + "/" + fileName;
            }
            ((RetryableMediaPlayer)mPlayer).startLoad(dataSource);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the background IP lookup before anything else, so the IP can be filled in before
        // any error report.
        getIp();

        super.onCreate(savedInstanceState);

        // Keeps the display awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Created on the main thread here, so the UI work in MessageHandler runs on that thread.
        mHandler = new MessageHandler();
        listener = new Listener();
        mStart = System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        LorriDorLog.d("VideoPlayActivity", "VIDEO: onPause.");
        try {
            // Whether the user had paused is read only when the player state can be relied on
            // (prepared, no error); that choice drives surfaceCreated and onPrepared after the
            // user returns.
            if (mPlayer!=null && isPrepared && !isPLayError) {
                isUserPaused = !mPlayer.isPlaying();
            }
            if (!isExiting) {
                doPause();
            }
            mController.hide();
            super.onPause();
        } catch (Exception e) {
            // super.onPause must still run when pausing fails, otherwise the framework throws.
            super.onPause();
        }
    }

    @Override
    protected void onResume() {
        LorriDorLog.d("VideoPlayActivity", "VIDEO: onResume.");
        super.onResume();

        // Read again on every resume from the intent that started the activity.
        mediaId = getIntent().getIntExtra("id", -1);

        if(getIntent() != null && getIntent().getExtras() != null && mediaId != -1){
            type = getIntent().getIntExtra("type", -1);

            // file names look like "<digits>_<title>.<ext>"
            String fileName  = getIntent().getStringExtra("name");
            // "12_Waltz.mp4" gives group 1 "Waltz", and "12_a.b.mp4" gives "a.b" because the
            // greedy \S+ backtracks only to the last dot; a name with a space after the underscore
            // does not match.
            Pattern p = Pattern.compile("\\d+_(\\S+)\\.\\S*");
            // A missing "name" extra gives a null fileName, which is matched as an empty string,
            // so nothing is found.
            Matcher m = p.matcher(fileName != null ? fileName : "");
            boolean found = m.find();
            int count = m.groupCount();
            if(found && count > 0){
                mItemTitle = m.group(1);
                mItemAuthor = getIntent().getStringExtra("author");
            }
        }

        // Model playback takes precedence over the download-id path; the model is reloaded only
        // when the saved position is not the stored full duration.
        if(itemModel != null && itemModel.video != null) {
            createMediaplayer();
            if(mPlayer != null && curentPosition != itemModel.video.duration){
                LorriDorLog.d("CurrentPosition:",curentPosition+"");
                initStartPlay();
            }
        } else if(mediaId != -1) {
            createMediaplayer();
            initStartPlayByDownloaded();
        }
    }

    @Override
    public void onStop() {
        LorriDorLog.d("VideoPlayActivity", "VIDEO: onStop.");
        HashMap<String, String> map = new HashMap<String, String>();
        if (mLoading == 0) {
            mLoading = System.currentTimeMillis();
        }
        // Both timings are sent under the item title, and nothing is reported when there is no
        // title.
        if (itemModel != null && itemModel.title != null) {
            map.put("name", itemModel.title);
            MobclickAgent.onEventValue(this, "onLoading", map, (int)(mLoading - mStart));
            map.put("name", itemModel.title);
            MobclickAgent.onEventValue(this, "PlayTime", map, (int)(System.currentTimeMillis() - mLoading));
        }
        if (!isExiting) {
            doPause();
        }
        super.onStop();
    }

    /**
     * Sets isExiting first so the lifecycle callbacks that follow skip doPause, clears the
     * controller's queued messages, and sets the practice-count result, which must happen before
     * super.finish for it to reach the caller.
     */
    public void finish() {
        isExiting = true;
        mController.clearMessage();

        playFinished();

        super.finish();
    }
    /**
     * In full screen the holder fills its parent. Otherwise height = screen width * videoRatio[0]
     * / videoRatio[1]; a 1080 px wide screen at {9, 16} gives 1080 * 9 / 16 = 607 px after integer
     * division.
     */
    protected void setViewHolderHeight(){
        ViewGroup.LayoutParams lp = null;
        if (mIsFullScreent) {
            lp = mViewViewHolder.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {
            int height = Utils.getScreenWidthPixels(VideoPlayActivity.this) * videoRatio[0] / videoRatio[1];
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
        if (lp != null) {
            mViewViewHolder.setLayoutParams(lp);

        }
    }

    /**
     * In full screen the longer display side is taken as width and the shorter as height, whatever
     * the current rotation. The screen and video aspect ratios are compared to 4 decimals, and the
     * video is scaled to fit the limiting side, centered.
     */
    protected void resetVideoSurfaceLayout() {
        if(mViewViewHolder != null && surfaceView !=null){
            setViewHolderHeight();

            FrameLayout.LayoutParams lp = null;
            if (mIsFullScreent) {
                int currentScreenWidth;
                if(Utils.getScreenWidthPixelsByDisplay(VideoPlayActivity.this) > Utils.getScreenHeightPixelsByDisplay(VideoPlayActivity.this)) {
                    currentScreenWidth = Utils.getScreenWidthPixelsByDisplay(VideoPlayActivity.this);
                }else {
                    currentScreenWidth = Utils.getScreenHeightPixelsByDisplay(VideoPlayActivity.this);
                }
                int currentScreenHeight;
                if(Utils.getScreenWidthPixelsByDisplay(VideoPlayActivity.this) < Utils.getScreenHeightPixelsByDisplay(VideoPlayActivity.this)) {
                    currentScreenHeight = Utils.getScreenWidthPixelsByDisplay(VideoPlayActivity.this);
                }else {
                    currentScreenHeight = Utils.getScreenHeightPixelsByDisplay(VideoPlayActivity.this);
                }
                BigDecimal width = new BigDecimal(currentScreenWidth);
                BigDecimal height = new BigDecimal(currentScreenHeight);
                BigDecimal currentAspectRatio = width.divide(height, 4,BigDecimal.ROUND_HALF_UP);
                BigDecimal videoAspectRatio = new BigDecimal(videoRatio[1]).divide(new BigDecimal(videoRatio[0]), 4,BigDecimal.ROUND_HALF_UP);

                // Screen wider than the video: fit the height. For example, a 2340x1080 screen
                // (2.1667) with 16:9 video (1.7778) gives width 16 * 1080 / 9 = 1920 and height
                // 1080.
                if (currentAspectRatio.compareTo(videoAspectRatio) > 0) {
                    int newWidth = videoRatio[1] * currentScreenHeight / videoRatio[0];
                    lp = new FrameLayout.LayoutParams(newWidth, currentScreenHeight);
                    lp.gravity = Gravity.CENTER;
                } else if (currentAspectRatio.compareTo(videoAspectRatio) < 0) {
                    // Screen narrower than the video: fit the width. For example, 1440x1080
                    // (1.3333) with 16:9 video gives height 9 * 1440 / 16 = 810.
                    int newHeight = videoRatio[0] * currentScreenWidth / videoRatio[1];
                    lp = new FrameLayout.LayoutParams(currentScreenWidth, newHeight);
                    lp.gravity = Gravity.CENTER;
                }

            } else {
                // Outside full screen the surface fills the holder, whose height
                // setViewHolderHeight already set from the video ratio.
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            // When the ratios match to 4 decimals, lp stays null and the surface keeps its current
            // layout parameters.
            if (lp != null) {
                surfaceView.setLayoutParams(lp);
            }
        }
    }

    protected  void toFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        resetVideoSurfaceLayout();
    }

    protected void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is cleared through the attributes, and FLAG_LAYOUT_NO_LIMITS is cleared
        // too, before the surface is laid out again.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        resetVideoSurfaceLayout();
    }

    /**
     * UI changes triggered by player and evaluation callbacks are carried out here.
     */
    protected class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With a lesson, leaves the activity; for a single video it only refreshes the
                // play/pause button.
                case EXIT:
                    if (itemModel != null && itemModel.lesson != null) {
                        finish();
                    } else {
                        mController.updatePausePlay();
                    }
                    break;
                // Playback is ready: hides the spinner, binds the controller to this adapter with
                // the lesson (or null) and starting index 0, and anchors it in the video
                // container.
                case SETCTL:
                    if (mLoadingProgressBar != null) {
                        mLoadingProgressBar.setVisibility(View.GONE);
                    }
                    mController.initMediaController(mediaplayerController, itemModel != null ? itemModel.lesson : null, 0);
                    mController.setAnchorView((FrameLayout) findViewById(R.id.video_surface_container));
                    break;
                // With an evaluation panel, stores the result, shows the panel over the video with
                // its callbacks, and hides the title and the controls; otherwise only the
                // play/pause state is refreshed.
                case EVALUATE:
                    if (mVideoEvaluateController != null) {
                        playFinished();
                        mVideoEvaluateController.setVideoEvaluateActionCtl(mVideoEvaluateActionCtl);
                        mVideoEvaluateController.setAnchorView((FrameLayout)findViewById(R.id.video_surface_container));
                        if (mTitleTextView != null) {
                            mTitleTextView.setVisibility(View.INVISIBLE);
                        }
                        if (mController != null) {
                            mController.hide();
                        }
                    } else {
                        if (mController != null) {
                            mController.updatePausePlay();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void videoStateUpdate() {
        mHandler.removeMessages(VIDEO_STATE_UPDATE);
        mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
    }

    @Override
    public void cacheVideoReady() {
        // Any pending copy is removed first, so only one ready message is queued.
        mHandler.removeMessages(CACHE_VIDEO_READY);
        mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
    }
    class Listener implements MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Marks the error so onPause stops reading isPlaying. When the model has source nodes,
            // it starts the VIA/IP lookup that ends in upLoadError. Returning true tells
            // MediaPlayer the error is handled, so OnCompletion is not called for it.
            isPLayError = true;
            LorriDorLog.d("VideoError","what:"+what);
            switch (extra){
                case -1004:
                    //网络错误
                    break;
                case -110:
                    break;
                default:
                    String msg = "其他错误，错误值" + extra;
                    break;
            }
            if(isPrepared){

            }
            if(itemModel != null && itemModel.video != null && itemModel.video.nodes != null && itemModel.video.nodes.size()>0){
                getVIA(((RetryableMediaPlayer)mPlayer).getPlayURL(),what,extra);
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Shows or hides the spinner around rebuffering and logs each phase; returning false
            // leaves the info unhandled for other listeners.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LorriDorLog.d("VideoPlayActivity", "VIDEO: buffering start.");
                    showProgressBar();
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.buffering", ((RetryableMediaPlayer)mPlayer).getPlayURL(), null, null));
                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    LorriDorLog.d("VideoPlayActivity", "VIDEO: buffering end.");
                    dismissProgressBar();
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.buffered", ((RetryableMediaPlayer)mPlayer).getPlayURL(), null, null));
                    break;
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            LorriDorLog.d("VideoPlayActivity", "VIDEO: onPrepared.");
            // Starts playback first, then seeks to the saved position and pauses again if the user
            // had paused, so a recreated surface continues where it left off.
            isPrepared = true;
            if(mPlayer != null){
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.play", ((RetryableMediaPlayer)mPlayer).getPlayURL(), null, null));
                mPlayer.start();
                // && binds tighter than ||, so this reads (itemModel != null && position !=
                // duration) || mediaId != -1; download-id playback always seeks.
                if(itemModel != null && curentPosition != itemModel.video.duration || mediaId != -1 ){
                    mPlayer.seekTo(curentPosition);
                    if(isUserPaused){
                        mPlayer.pause();
                    }
                }
            }
            // Marks the end of loading for the onStop timings, posts a single SETCTL, and only
            // then clears the user-pause flag.
            mLoading = System.currentTimeMillis();
            Message msg = mHandler.obtainMessage(SETCTL);
            mHandler.removeMessages(SETCTL);
            mHandler.sendMessage(msg);
            isUserPaused = false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.stop", ((RetryableMediaPlayer)mPlayer).getPlayURL(), null, null));
            Message msg = mHandler.obtainMessage(EVALUATE);
            mHandler.removeMessages(EVALUATE);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Ties the player's lifetime to the surface: created or reloaded when the surface appears,
     * released when it goes away.
     */
    class PlayerCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LorriDorLog.d("VideoPlayActivity", "VIDEO: surfaceCreated." + Thread.currentThread().getName());
            try {
                LorriDorLog.d("VideoPlayActivity", "VIDEO: surfaceCreated. createMediaplayer");
                // Gets the shared player and, unless the user had paused, loads the model or else
                // the download id, then attaches the surface. Exceptions, such as a surface
                // already released, are only logged.
                createMediaplayer();
                if (!isUserPaused) {
                    if (itemModel !=null){
                        initStartPlay();
                    } else {
                        initStartPlayByDownloaded();
                    }
                }
                mPlayer.setDisplay(holder);
            } catch (Exception e) {
                LorriDorLog.d("surfaceCreated", "The surface has been released");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LorriDorLog.d("VideoPlayActivity", "VIDEO: surfaceChanged.");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaches the display, saves the position through doPause, releases the shared
            // instance and nulls mPlayer, so the next surfaceCreated gets a fresh player with
            // isPrepared reset.
            LorriDorLog.d("VideoPlayActivity", "VIDEO: surfaceDestroyed  ");
            try {
                if(mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
                doPause();
                RetryableMediaPlayer.releaseInstance();
                mPlayer = null;
            } catch (IllegalStateException e) {
                LorriDorLog.d("VideoPlayActivity", "surfaceDestroyed:IllegalStateException");
            }
            if (!isExiting) {
                doPause();
            }

        }
    }

    /**
     * Returns the panel's practice count under "tv.lorridor.data" with RESULT_OK; no result is set
     * when there is no evaluation panel. Called from EVALUATE handling and from finish.
     */
    private void playFinished() {
        if (mVideoEvaluateController != null) {
            Intent intent = new Intent();
            intent.putExtra("tv.lorridor.data", mVideoEvaluateController.getmPracticeTimes());
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Callbacks from the evaluation panel: finishVideo queues a single EXIT, and rePlayVideo
     * restarts the finished player and binds the controller again through SETCTL.
     */
    VideoEvaluateController.VideoEvaluateActionCtl mVideoEvaluateActionCtl = new VideoEvaluateController.VideoEvaluateActionCtl() {
        @Override
        public void finishVideo() {
            Message msg = mHandler.obtainMessage(EXIT);
            mHandler.removeMessages(EXIT);
            mHandler.sendMessage(msg);
        }

        @Override
        public void rePlayVideo() {
            if (mPlayer != null) {
                mPlayer.start();

                Message msg = mHandler.obtainMessage(SETCTL);
                mHandler.removeMessages(SETCTL);
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Message code that sendMsg sets and this handler checks.
     */
    private int VIA_WHAT = 1;
    // reports playback errors collected on background threads back on the main thread
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Unpacks the what, extra and msg values that sendMsg put in the Bundle.
            if (!Thread.currentThread().isInterrupted() && msg.what == VIA_WHAT) {
                Bundle bundle = msg.getData();
                int what = bundle.getInt("what");
                int extra = bundle.getInt("extra");
                String errorMsg = bundle.getString("msg");
                upLoadError(what, extra, errorMsg);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * VIA and IP are written by the background threads in getVIA and getIp, and read by
     * upLoadError on the main thread.
     */
    private String VIA = null;
    private String IP = null;
    private final String TAG = "VideoPlayActivity";
    /**
     * Builds one report from the error codes, the item title, every source URL of every node (each
     * followed by a comma), VIA, IP and any non-empty extra message; it is logged, sent as an
     * analytics error, and sent as a "video.error" event with the URL list followed by "!".
     */
    private void upLoadError(int what, int extra, String msg) {
        String errorlistStrings = "urls is null";
        if(itemModel != null && itemModel.video != null && itemModel.video.nodes != null && itemModel.video.nodes.size()>0){
            for(MediaVideoNodeModel item : itemModel.video.nodes){
                for(MediaVideoSourceModel source : item.source){
                    errorlistStrings += source.url + ",";
                }
            }
        }
        // Empty values are replaced with readable placeholders so the report always has both
        // fields.
        if(VIA == null || "".equals(VIA)){
            VIA = "VIA为空";
        }
        if(IP == null || "".equals(IP)){
            IP = "IP获取失败";
        }
        String errorMessage = "VideoPlayError what new:" + what + "; extra:" + extra + "; name:" + itemModel.title + "; URLs:"
                + errorlistStrings + "; VIA:" + VIA + "; IP:" + IP;
        if(msg!=null && !"".equals(msg)){
            errorMessage += "; msg:"+msg;
        }
        LorriDorLog.e("test----------",errorMessage);
        MobclickAgent.reportError(this, errorMessage);

        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("video.error", errorlistStrings + "!", null, null));
    }

    /**
     * Refreshes the IP, then on a new thread connects to the failing play URL with identity
     * encoding and reads its VIA response header. The outcome, or the exception text, is posted
     * through sendMsg so that upLoadError runs on the main thread.
     */
    private void getVIA(final String url, final int what, final int extra) {
        getIp();
        if(url != null && !"".equals(url)){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(url!=null && !"".equals(url)){
                            URL mUrl = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                            connection.setRequestProperty("Accept-Encoding", "identity");
                            connection.connect();
                            long contentLength = connection.getContentLength();
                            VIA = connection.getHeaderField("VIA");
                            if (VIA != null && !"".equals(VIA)) {
                                sendMsg(what, extra, "");
                            }else{
                                sendMsg(what, extra, "未获取到VIA");
                            }
                            LorriDorLog.d("INFO", VIA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMsg(what, extra, String.valueOf(e.getMessage()));
                    }
                }
            });
            thread.start();
        }else{
            // An empty play URL is reported at once, with no network request.
            upLoadError(what,extra,"播放地址为NULL");
        }
    }

    /**
     * Packs the codes and the message into a Bundle under VIA_WHAT and posts it to the reporting
     * handler.
     */
    private void sendMsg(int what, int extra, String msg) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("what", what);
        bundle.putInt("extra", extra);
        bundle.putString("msg", msg);
        message.setData(bundle);
        message.what = VIA_WHAT;
        handler.sendMessage(message);
    }

    /**
     * Fetches the IP endpoint on a new thread, joins the body lines without separators, and reads
     * data.ip from the JSON into IP. Any failure leaves IP unchanged, and upLoadError then shows a
     * placeholder.
     */
    private void getIp() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL mUrl = new URL("http://n-api2.example/api/v2/misc/ip");
                    HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    long contentLength = connection.getContentLength();
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String result = "";
                    String readLine = null;
                    while ((readLine = br.readLine()) != null) {
                        result += readLine;
                    }
                    is.close();
                    br.close();
                    connection.disconnect();
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jb = new JSONObject(result);
                            jb = jb.getJSONObject("data");
                            IP = jb.getString("ip");
                            LorriDorLog.e("ip-------------",jb.getString("ip"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LorriDorLog.d("INFO", VIA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        thread.start();
    }
}
