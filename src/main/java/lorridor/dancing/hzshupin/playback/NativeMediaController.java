/*
 * Provides a playback control overlay that attaches to an anchor ViewGroup and drives a
 * MediaPlayerControl from taps, flings, keys and the pause and chapter buttons. It inflates a
 * layout into a BaseMediaControllerHolder and maps the play position onto the chapters of a
 * LessonModel to show chapter names and the chapter-skip buttons. A Handler runs two timed
 * messages: SHOW_PROGRESS repeats about once a second while playing to refresh the progress bar
 * and time labels, and FADE_OUT hides the play-state views after six seconds. initMediaController
 * should run before setAnchorView, because building the view reads mLessonModel, and show(true),
 * gestures and seeks dereference mPlayer.
 */
package lorridor.dancing.hzshupin.playback;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.ChapterModel;
import lorridor.dancing.hzshupin.model.LessonModel;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.view.IndicatorProgressBar;

/**
 * A view containing controls for a MediaPlayer. Typically contains the buttons like "Play/Pause",
 * "Rewind", "Fast Forward" and a progress bar that depicts current playback progress. When
 * {@link #show(boolean)} is called, this view is added to the anchor view set by
 * {@link #setAnchorView(ViewGroup)}.
 */

public class NativeMediaController extends FrameLayout {
    /**
     * Log tag used by the constructor and the fling logging.
     */
    private final static String TAG = "VideoControllerView";
    /**
     * Delay in milliseconds before FADE_OUT hides the play-state views; resetMessage reposts
     * FADE_OUT with this delay.
     */
    protected static final int sDefaultTimeout = 6000; // Default timeout 6s
    /**
     * Message codes handled by MessageHandler: FADE_OUT hides the play-state views, and
     * SHOW_PROGRESS refreshes progress and reschedules itself while playing.
     */
    protected final static int FADE_OUT = 1;
    protected final static int SHOW_PROGRESS = 2;
    /**
     * True once this view has been added to mAnchor; show checks it to avoid adding twice, and
     * hide clears it.
     */
    protected boolean mShowing;
    protected View mRoot;
    protected MediaPlayerControl mPlayer;
    protected LessonModel mLessonModel;
    protected Context mContext;
    /**
     * Media length in milliseconds, used as the end of a chapter whose endTime is -1 and as the
     * upper limit for 15-second seeks.
     */
    protected int mDuration;
    protected BaseMediaControllerHolder mHolder;
    protected ViewGroup mAnchor;
    protected GestureDetectorCompat mDetector;
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds this view.
     */
    protected Handler mHandler = new MessageHandler(this);
    /**
     * mSegment is an index into the lesson chapters, or -1 when no chapter matches; mChapterSize
     * is the chapter count, 0 when there is no lesson.
     */
    protected static final int INVALID_SEGMENT_ID = -1;
    protected int mSegment;
    protected int mChapterSize;
    private View mViewTitle;
    /**
     * Height of the progress indicator bounds, handed to addProgressSegment as the vertical
     * offset.
     */
    private int mIndicatorHeight;


    /**
     * Inflates the controls at construction, so the holder views exist before setAnchorView or
     * initMediaController use them.
     */
    public NativeMediaController(Context context) {
        super(context);
        mContext = context;

        mHolder = new BaseMediaControllerHolder();
        setControllerHolder(mHolder);
        LorriDorLog.i(TAG, "VideoControllerView");
    }

    protected void setControllerHolder(BaseMediaControllerHolder holder) {
        // Inflated without a parent; setAnchorView supplies MATCH_PARENT params when the root is
        // added to this FrameLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_native_controlholder, null);
        // findViewById yields null for ids missing from the layout, which is why later code checks
        // most holder fields before use.
        holder.parentLayout = view;
        holder.playStateView = (RelativeLayout)view.findViewById(R.id.pause_state_layout);
        holder.pauseIndicator = (TextView) view.findViewById(R.id.tv_image_pause_indicator);
        holder.rewInicator = (TextView) view.findViewById(R.id.imageview_seekrew);
        holder.ffwdIndiator = (TextView) view.findViewById(R.id.imageview_seekffwd);
        holder.videoplayerCtl = (RelativeLayout) view.findViewById(R.id.public_activity_videoplayer_controller);
        holder.progressBar = (IndicatorProgressBar) view.findViewById(R.id.public_activity_videoplayer_seekbar);
        holder.segmentLayout = (LinearLayout) view.findViewById(R.id.public_activity_videoplayer_segment_layout);
        holder.totalTimeView = (TextView) view.findViewById(R.id.public_activity_videoplayer_totaltime);
        holder.currentTimeView = (TextView) view.findViewById(R.id.public_activity_videoplayer_currenttime);

    }
    public void setTitleView(View title)
    {
        mViewTitle  = title;
    }
    /**
     * Resets chapter state on every call. Example: duration 0 with a player reporting 120000 gives
     * mDuration 120000; a lesson with three chapters gives mChapterSize 3 and mSegment 0, while
     * null or empty chapters leave mSegment at -1.
     */
    public void initMediaController(MediaPlayerControl player, LessonModel item, int duration) {
        mPlayer = player;
        mLessonModel = item;
        mDuration = duration;
        mChapterSize = 0;
        mSegment = INVALID_SEGMENT_ID;
        if (player != null)
        {
            if (mDuration == 0)
                mDuration = player.getDuration();
        }
        if ( mLessonModel != null && mLessonModel.chapters != null )
        {
            mChapterSize = mLessonModel.chapters.size();
            if(mChapterSize > 0)
            {
                mSegment = 0;
            }
        }
        // Sets the play or pause icon and starts or cancels the timed messages to match the
        // current playing state.
        updatePausePlay();

    }

    /**
     * Set the view that acts as the anchor for the control view. This can be a
     * video
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Clears earlier children so repeated calls do not stack controller views;
        // makeControllerView then attaches this view to the new anchor through show(false).
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * Cancels any pending FADE_OUT and schedules a fresh one, so each interaction restarts the
     * six-second countdown instead of letting an older one fire early.
     */
    public void resetMessage() {
        Message msg = mHandler.obtainMessage(FADE_OUT);
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(msg, sDefaultTimeout);
    }

    /**
     * Cancels only the fade; a pending SHOW_PROGRESS keeps running.
     */
    public void clearMessage() {
        mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View makeControllerView() {
        // With no holder, nothing is wired and the returned mRoot stays null.
        if (mHolder != null) {
            initControllerView(mHolder);
            // Attaches this view to the anchor if it is not attached yet, while keeping the
            // play-state views invisible.
            show(false);
        }

        return mRoot;
    }

    protected void initControllerView(BaseMediaControllerHolder holder) {
        if (holder != null) {
            mRoot = holder.parentLayout;
            if(mRoot != null){
                // Every touch on the root goes to the gesture detector, which turns taps into
                // show/hide and flings into seeks or volume changes.
                mRoot.setOnTouchListener(onTouchListener);
                mDetector = new GestureDetectorCompat(mRoot.getContext(), onGestureListener);
            }

            if (holder.playStateView != null)
            {
                holder.pauseIndicator.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        doPauseResume();
                    }
                });

            }
            if (holder.pauseIndicator != null) {
                holder.pauseIndicator.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doPauseResume();
                    }
                });
            }
            // The rewind and forward buttons jump between chapter starts, not by 15 seconds;
            // updatePausePlay afterwards restarts the progress refresh if playback continues.
            if(holder.rewInicator != null){
                holder.rewInicator.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SeekRewSegment();
                        updatePausePlay();
                    }
                });
            }
            if(holder.ffwdIndiator != null){
                holder.ffwdIndiator.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SeekFfwdSegment();
                        updatePausePlay();
                    }
                });
            }



            if (holder.progressBar != null) {
                Drawable indicator = getResources().getDrawable(R.drawable.progress_indicator);
                // The indicator is drawn 5 pixels wider than its intrinsic width; its height is
                // kept for addProgressSegment.
                Rect bounds = new Rect(0, 0,
                        indicator.getIntrinsicWidth() + 5,
                        indicator.getIntrinsicHeight());
                indicator.setBounds(bounds);
                mIndicatorHeight = bounds.height();
                holder.progressBar.setProgressIndicator(indicator);
                holder.progressBar.setOffset(3);
                holder.progressBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.title_size_videoplayer));
                holder.progressBar.setTextBold(false);
                holder.progressBar.setFocusable(false);
                // A scale of 1000 lets updateProgress set progress in tenths of a percent and
                // buffer percentage times 10.
                holder.progressBar.setMax(1000);

                // The layout listener is registered only if a lesson is already set, so
                // initMediaController must run before setAnchorView for addProgressSegment to be
                // called.
                if(null != mLessonModel){
                    final ViewTreeObserver vto = holder.progressBar.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Removes itself first, so the segment layout runs once, after the
                            // first layout pass when measured sizes are known.
                            mHolder.progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                           int height = mHolder.progressBar.getMeasuredHeight();
                            // Track width excludes left and right padding, giving the length along
                            // which progress is drawn.
                            int width = mHolder.progressBar.getMeasuredWidth() - mHolder.progressBar.getPaddingLeft() - mHolder.progressBar.getPaddingRight();
                            addProgressSegment(mHolder,mIndicatorHeight,width);
                        }

                    });


                }


            }

        }
    }
    /**
     * Receives the holder, the indicator height in pixels and the padded-out track width, once
     * after the progress bar's first layout.
     */
    protected void addProgressSegment(BaseMediaControllerHolder holder, int offsetHeight, int progressWidth) {
        }

        /**
         * Show the controller on screen. When showing the play state while playing,
         * it goes away again after sDefaultTimeout of inactivity.
         */
        public void show (boolean showPlayState){
            if (!mShowing && mAnchor != null) {
                LorriDorLog.d("CurrentPosition:", "show");
                if (mHolder.progressBar != null) {
                    mHolder.progressBar.requestFocus();
                }

                // Placed at the bottom of the anchor, full width and wrapping its content height.
                FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                mAnchor.addView(this, tlp);
                mShowing = true;
            }
            if(showPlayState){
                if (mHolder.playStateView != null) {
                    mHolder.playStateView.setVisibility(VISIBLE);
                }
                if (mHolder.videoplayerCtl != null) {
                    mHolder.videoplayerCtl.setVisibility(VISIBLE);
                }
                if (mViewTitle != null) {
                    mViewTitle.setVisibility(VISIBLE);
                }

                // Reads mPlayer without a null check, so show(true) needs initMediaController to
                // have set a player.
                if (mPlayer.isPlaying()) {
                    if (mHolder.pauseIndicator != null) {
                        mHolder.pauseIndicator.setCompoundDrawablesWithIntrinsicBounds(0, mPlayer.isFullScreen() ? R.drawable.pause_landscape: R.drawable.pause_portrait, 0, 0);
                    }
                    resetMessage();
                }
                else {
                    if (mHolder.pauseIndicator != null) {
                        mHolder.pauseIndicator.setCompoundDrawablesWithIntrinsicBounds(0, mPlayer.isFullScreen() ? R.drawable.play_landscape : R.drawable.play_portrait, 0, 0);
                    }
                }
            }else{
                clearMessage();
                if (mHolder.playStateView != null) {
                    mHolder.playStateView.setVisibility(INVISIBLE);
                }
                if (mHolder.videoplayerCtl != null) {
                    mHolder.videoplayerCtl.setVisibility(INVISIBLE);
                }
                if (mViewTitle != null) {
                    mViewTitle.setVisibility(INVISIBLE);
                }
            }

        }

        /**
         * Detaches from the anchor and stops the progress refresh; an IllegalArgumentException
         * from removal is logged, and mShowing is cleared either way so a later show re-adds the
         * view.
         */
        public void hide () {
            if (mAnchor != null) {
                try {
                    mAnchor.removeView(this);
                    mHandler.removeMessages(SHOW_PROGRESS);
                } catch (IllegalArgumentException ex) {
                    LorriDorLog.w("MediaController", "already removed");
                }
                mShowing = false;
            }
        }

        /**
         * Positions and durations are in milliseconds, which matches the /1000 in stringForTime.
         * getBufferPercentage is expected as 0 to 100, scaled by 10 for the progress bar.
         * setChapterText receives a chapter name or an empty string.
         */
        public interface MediaPlayerControl {
            void start();

            void pause();

            int getDuration();

            int getCurrentPosition();

            int getBufferPercentage();

            boolean isPlaying();

            void seekTo(int pos);


            void toggleFullScreen();

            boolean isFullScreen();

            void setVolume(int vol);

            int getVolume();

            void setChapterText(String chapter);
        }

        /**
         * Formats milliseconds as H:MM:SS when at least one hour, else MM:SS. Example: 3725000
         * gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, "1:02:05"; 65000 gives "01:05".
         * Hours are not wrapped, so very long values simply grow.
         */
        protected String stringForTime(int timeMs) {
            StringBuilder formatBuilder = new StringBuilder();
            Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
            int totalSeconds = timeMs / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            formatBuilder.setLength(0);
            return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                    : formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        /**
         * Button visibility follows the chapter index. With three chapters: segment 0 hides
         * rewind, segment 2 hides forward, segment 1 shows both. With one or no chapter both are
         * hidden, and mSegment -1 with several chapters falls to the last branch and shows both.
         */
        protected void updateSegment ()
        {
            if(mHolder != null)
            {
                if(mHolder.rewInicator != null && mHolder.ffwdIndiator != null) {
                    if (mChapterSize <= 1) {
                        mHolder.rewInicator.setVisibility(INVISIBLE);
                        mHolder.ffwdIndiator.setVisibility(INVISIBLE);

                    } else if (mSegment == 0) {
                        mHolder.rewInicator.setVisibility(INVISIBLE);
                        mHolder.ffwdIndiator.setVisibility(VISIBLE);
                    } else if (mSegment == (mChapterSize - 1)) {
                        mHolder.rewInicator.setVisibility(VISIBLE);
                        mHolder.ffwdIndiator.setVisibility(INVISIBLE);
                    } else {
                        mHolder.rewInicator.setVisibility(VISIBLE);
                        mHolder.ffwdIndiator.setVisibility(VISIBLE);
                    }
                }

            }
            if (mPlayer != null)
            {
                // The chapter name is shown only for an in-range index; otherwise the player gets
                // an empty string.
                if ( mChapterSize > 0 && mSegment > -1 && mSegment < mChapterSize)
                {
                    mPlayer.setChapterText(mLessonModel.chapters.get(mSegment).name);
                }
                else
                    mPlayer.setChapterText("");
            }

        }

        /**
         * Scans every chapter and keeps the last match, using half-open ranges [startTime, end),
         * where endTime -1 means the end of mDuration. Example: chapters [0,30000) and [30000,-1]
         * with duration 90000 map 45000 and 30000 to 1 and 20000 to 0; positions outside all
         * ranges give -1.
         */
        protected int position2Segment(int position)
        {
            int newSegment = -1;
            if (mLessonModel != null && mLessonModel.chapters != null)
                for (int i = 0; i < mLessonModel.chapters.size(); i++) {
                    ChapterModel chapter = mLessonModel.chapters.get(i);
                    int current = position;
                    int length = chapter.endTime ==-1 ? mDuration : chapter.endTime;
                    if(current >= chapter.startTime && current < length){
                        newSegment = i;
                    }
                }

            return newSegment;
        }

        /**
         * Recomputes the chapter from the live position on every call, so both playback and seeks
         * move mSegment and the chapter buttons. Returns the position in ms, or 0 when the holder
         * or player is missing.
         */
        protected int updateProgress ()
        {

            int position = 0;
            if (mHolder == null || mPlayer == null)
                return 0;

            position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            int newSegment = position2Segment((int)position);
            mSegment = newSegment;
            updateSegment();

            if (mHolder.progressBar != null) {

                int percent = mPlayer.getBufferPercentage();
                // Buffer percent 0 to 100 times 10 matches the bar's 0 to 1000 scale.
                mHolder.progressBar.setSecondaryProgress(percent * 10);


                // With a non-positive duration the main progress is left unchanged. Example:
                // position 45000 of 90000 gives 1000 * 45000 / 90000 = 500, half the bar; in int
                // arithmetic, positions above 2147483 ms would overflow.
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = (long)1000 * position / duration;
                    mHolder.progressBar.setProgress((int) pos, stringForTime((int)position));
                }
            }

            if (mHolder.totalTimeView != null)
                mHolder.totalTimeView.setText(stringForTime(duration));
            if (mHolder.currentTimeView != null)
                mHolder.currentTimeView.setText(stringForTime((int)position));
            return position;
        }

        /**
         * Touches that reach this view directly show the controls and are consumed.
         */
        public boolean onTouchEvent(MotionEvent event) {
            show(true);
            return true;
        }

        /**
         * Trackball motion shows the controls but returns false, so the event continues to other
         * handlers.
         */
        public boolean onTrackballEvent(MotionEvent ev) {
            show(true);
            return false;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Without a player every key is consumed and ignored.
            if (mPlayer == null) {
                return true;
            }

            int keyCode = event.getKeyCode();
            // Only the first ACTION_DOWN without repeats triggers an action, yet the media
            // branches still return true for repeats and key-ups, so those are consumed too.
            final boolean uniqueDown = event.getRepeatCount() == 0
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (uniqueDown) {
                    doPauseResume();
                    show(true);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (uniqueDown && !mPlayer.isPlaying()) {
                    mPlayer.start();
                    updatePausePlay();
                    show(true);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (uniqueDown && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    updatePausePlay();
                    show(true);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                // Volume keys go to the normal dispatch without showing the controls.
                return super.dispatchKeyEvent(event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                // Back and menu are consumed here and never reach the normal dispatch.
                return true;
            } else {
                show(true);
                return super.dispatchKeyEvent(event);
            }
        }

        /**
         * Chooses the icon from the playing and full-screen states. While playing it sends
         * SHOW_PROGRESS at once, which then reschedules itself, and restarts the fade countdown;
         * while paused it cancels the fade so the controls stay up.
         */
        public void updatePausePlay () {
            if (mPlayer == null || mHolder == null) {
                return;
            }

            if (mPlayer.isPlaying()) {
                mHolder.pauseIndicator.setCompoundDrawablesWithIntrinsicBounds(0, mPlayer.isFullScreen()? R.drawable.pause_landscape : R.drawable.pause_portrait, 0, 0);
            } else {
                mHolder.pauseIndicator.setCompoundDrawablesWithIntrinsicBounds(0, mPlayer.isFullScreen() ? R.drawable.play_landscape : R.drawable.play_portrait, 0, 0);
            }

            if(mPlayer.isPlaying())
            {
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                resetMessage();
            }
            else
                clearMessage();

        }

        /**
         * Toggles playback, then refreshes the icon and timed messages.
         */
        public void doPauseResume () {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePausePlay();
            }
        }

        /**
         * Also enables or disables the progress bar so it follows this view's state.
         */
        @Override
        public void setEnabled ( boolean enabled){
            if (mHolder != null) {
                if (mHolder.progressBar != null) {
                    mHolder.progressBar.setEnabled(enabled);
                }
            }
            super.setEnabled(enabled);
        }

        protected GestureDetector.SimpleOnGestureListener onGestureListener =  new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown (MotionEvent e){
                return true;
            }

            @Override
            public boolean onSingleTapUp (MotionEvent e){
                if (mPlayer.isPlaying()) {
                    if(null != mHolder.playStateView) {
                        if (mHolder.playStateView.getVisibility() != View.VISIBLE) {
                            show(true);
                        } else {
                            show(false);
                        }
                    }
                }

                return true;
            }

            @Override
            public boolean onFling (MotionEvent e1, MotionEvent e2,float velocityX, float velocityY){
                LorriDorLog.d(TAG, "fling fling fling");
                float x1 = e1.getX();
                float x2 = e2.getX();

                float y1 = e1.getY();
                float y2 = e2.getY();

                if (x1 - x2 > 120 && Math.abs(y1 - y2) < 120) {
                    SeekRew();
                    LorriDorLog.d(getClass().getName(), "fling To LEFT(" + x1 + "," + x2 + ")");
                    return true;
                } else if (x1 - x2 < -120 && Math.abs(y1 - y2) < 120) {
                    SeekFfwd();
                    LorriDorLog.d(getClass().getName(), "fling To Right(" + x1 + "," + x2 + ")");
                    return true;
                } else if (y1 - y2 > 120 && Math.abs(x1 - x2) < 120) {
                    mPlayer.setVolume(mPlayer.getVolume() + 1);
                    LorriDorLog.d(getClass().getName(), "fling To UP(" + y1 + "," + y2 + ")");
                    return true;
                } else if (y1 - y2 < -120 && Math.abs(x1 - x2) < 120) {
                    mPlayer.setVolume(mPlayer.getVolume() - 1);
                    LorriDorLog.d(getClass().getName(), "fling To Down(" + y1 + "," + y2 + ")");
                    return true;
                }
                return false;
            }
        };

        protected View.OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch (View view, MotionEvent motionEvent){
                // mDetector is created in initControllerView together with the registration of
                // this listener.
                return mDetector.onTouchEvent(motionEvent);
            }
        };

        protected class MessageHandler extends Handler {
            /**
             * Holds the controller weakly and returns early when it is gone or has no player.
             */
            final WeakReference<NativeMediaController> mView;

            MessageHandler(NativeMediaController view){
                mView = new WeakReference<NativeMediaController>(view);
            }

            @Override
            public void handleMessage (Message msg){
                NativeMediaController view = mView.get();
                if (view == null || view.mPlayer == null) {
                    return;
                }

                int pos;
                switch (msg.what) {
                    case FADE_OUT:
                        // Hides the play-state views but leaves the controller attached.
                        show(false);
                        break;

                    case SHOW_PROGRESS:
                        pos = view.updateProgress();
                        if (view.mPlayer.isPlaying()) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            // Reschedules to the next whole second of playback. Example: position
                            // 12345 gives a delay of 1000 - 345 = 655 ms, so the time label ticks
                            // near 13000. The chain stops once playback is paused.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Click listener that toggles between play and pause.
         */
        protected View.OnClickListener onMediaControllerClickListener = new OnClickListener() {
            @Override
            public void onClick (View v){
                doPauseResume();

            }
        };

        /**
         * Click listeners that seek 15 seconds back and forward respectively.
         */
        protected View.OnClickListener mRewListener = new View.OnClickListener() {
            @Override
            public void onClick (View v){
                SeekRew();
            }
        };

        protected View.OnClickListener mFfwdListener = new View.OnClickListener() {
            @Override
            public void onClick (View v){
                SeekFfwd();
            }
        };


        /**
         * Finds the chapter of the current position and steps one chapter, clamped to [0,
         * mChapterSize - 1]. Example with three chapters: forward from chapter 2 gives 3, clamped
         * to 2; from a position in no chapter (-1), backward gives -2, clamped to 0, and forward
         * gives 0.
         */
        private int adjustSegment(boolean forward)
        {
            int currentSegmentIndex = INVALID_SEGMENT_ID;
            if (mPlayer == null && mChapterSize < 1)
                return currentSegmentIndex;

            int oldIndex = mSegment;
            int position = mPlayer.getCurrentPosition();
            currentSegmentIndex = position2Segment(position);
            if (forward) {
                currentSegmentIndex++;
            } else {
                currentSegmentIndex--;
            }
            if (currentSegmentIndex > mChapterSize - 1){
                currentSegmentIndex = mChapterSize - 1;
            }

            if(currentSegmentIndex < 0){
                currentSegmentIndex = 0;
            }
            return currentSegmentIndex;
        }

        /**
         * Jumps to the start of the neighbouring chapter. Example: starts 0, 30000 and 60000 at
         * position 45000 forward gives index 2 and a seek to 60000. A negative startTime skips the
         * seek, but progress is still refreshed.
         */
        private void SeekSegment(boolean forward)
        {
            if(mPlayer == null || mChapterSize < 1){
                return;
            }
            mSegment = adjustSegment(forward);
            if (mSegment > -1 && mSegment < mChapterSize) {
                int pos = mLessonModel.chapters.get(mSegment).startTime;
                if (pos >= 0) {
                    mPlayer.seekTo(pos);
                }
                updateProgress();
            }
        }
        public void SeekRewSegment()
        {
            SeekSegment(false);
        }
        public void SeekFfwdSegment()
        {
            SeekSegment(true);
        }


        /**
         * Moves 15000 ms and clamps to [0, mDuration - 1]. Example with duration 90000: forward
         * from 80000 gives 95000, clamped to 89999; back from 10000 gives -5000, clamped to 0. The
         * lower clamp runs last, so mDuration 0 still yields 0.
         */
        private void Seek(boolean forward)
        {
            if (mPlayer != null) {
                int pos = mPlayer.getCurrentPosition();
                if (forward) {
                    pos += 15 * 1000;
                } else {
                    pos -= 15 * 1000;
                }

                if (pos >= mDuration) {
                    pos = mDuration - 1;
                }
                if (pos <= 0) {
                    pos = 0;
                }
                mPlayer.seekTo(pos);
                updateProgress();

            }
        }
        public void SeekRew () {
            Seek(false);

        }

        public void SeekFfwd () {
            Seek(true);
        }
    }
