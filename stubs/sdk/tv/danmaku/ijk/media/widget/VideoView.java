/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.widget.VideoView); not the vendor's code.
 * Plays through Android's own android.widget.VideoView and MediaPlayer.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Video view that shows a buffering indicator while loading, the target time while seeking, and
 * reports playback errors and fullscreen requests to its listeners.
 */
public class VideoView extends android.widget.VideoView {

    /** Asked to switch between window and fullscreen playback. */
    public interface FullScreenListener {
        void toggleFullScreen();
    }

    /** Told of each playback error, with MediaPlayer's what and extra codes. */
    public interface ErrorReportListener {
        void onErrorReport(int framework_err, int impl_err);
    }

    private FullScreenListener mFullScreenListener;
    private ErrorReportListener mErrorReportListener;
    private View mBufferingIndicator;
    private TextView mSeekPosView;
    private boolean mFullScreen;
    private int mVideoWidth;
    private int mVideoHeight;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These three listeners take the only slots Android's VideoView has, so a later
        // setOnPreparedListener, setOnInfoListener or setOnErrorListener replaces them;
        // ijkplayer's VideoView keeps its own and forwards.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                mBufferingIndicator.setVisibility(View.GONE);
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mSeekPosView.setVisibility(View.GONE);
                    }
                });
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mBufferingIndicator.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Returning false leaves Android's own error dialog and completion handling in place.
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mBufferingIndicator.setVisibility(View.GONE);
                mErrorReportListener.onErrorReport(what, extra);
                return false;
            }
        });
    }

    /** Also gives the controller's fullscreen button to the FullScreenListener. */
    public void setMediaController(MediaController controller) {
        super.setMediaController(controller);
        controller.setFullScreenBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullScreenListener.toggleFullScreen();
            }
        });
    }

    public void setMediaBufferingIndicator(View bufferingIndicator) {
        mBufferingIndicator = bufferingIndicator;
    }

    public void setSeekPosView(TextView seekPosView) {
        mSeekPosView = seekPosView;
    }

    public void setErrorReportListener(ErrorReportListener listener) {
        mErrorReportListener = listener;
    }

    public void setFullScreenListener(FullScreenListener listener) {
        mFullScreenListener = listener;
    }

    /**
     * A null path has nothing to play and is reported as an error at once; otherwise the
     * buffering indicator shows until the video is prepared.
     */
    @Override
    public void setVideoPath(String path) {
        if (path == null) {
            mErrorReportListener.onErrorReport(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // ijkplayer's VideoView skips a null buffering indicator; this stub has no such check, so
        // the indicator must be set first.
        mBufferingIndicator.setVisibility(View.VISIBLE);
        super.setVideoPath(path);
    }

    /** Shows the target and total time until the seek completes. */
    @Override
    public void seekTo(int msec) {
        mSeekPosView.setText(formatTime(msec) + "/" + formatTime(getDuration()));
        mSeekPosView.setVisibility(View.VISIBLE);
        super.seekTo(msec);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    /** Width of the playing video in pixels; 0 until it is prepared. */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /** Height of the playing video in pixels; 0 until it is prepared. */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Android's VideoView already keeps the video's aspect within whatever height its container
     * gives it, so the window height needs no keeping here.
     */
    public void setWindowHeight(int height) {
    }

    private static String formatTime(int msec) {
        int seconds = msec / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
