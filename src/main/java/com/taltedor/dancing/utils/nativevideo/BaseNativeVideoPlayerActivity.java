/*
 * Plays one video on a SurfaceView and fills the rest of the screen with that video's detail page:
 * tags, author, comments, related videos, a banner and the want-learn, follow-learn and adore
 * shortcuts. onCreate binds the views and the controller, then initPlayer chooses the player. A
 * downloaded item plays from its local path straight away. Any other item first requests its
 * detail through ApiRequest, whose result comes back to a(Message) by taskId; that method binds
 * the page and starts playback. onPrepared sets the shared prepared flag, and start, pause,
 * resume, release and error reporting all branch on that flag. Orientation changes switch
 * fullScreen, which resizes the video container and the surface.
 */
package com.taltedor.dancing.utils.nativevideo;

import a.b.a.a.r;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.ApiRequest;
import com.taltedor.dancing.api.EventStatistics;
import com.taltedor.dancing.api.PlayRecordApi;
import com.taltedor.dancing.model.Banner;
import com.taltedor.dancing.model.Comment;
import com.taltedor.dancing.model.DownloadItem;
import com.taltedor.dancing.model.Expert;
import com.taltedor.dancing.model.Video;
import com.taltedor.dancing.model.record.PlayRecord;
import com.taltedor.dancing.module.action.ActionRouter;
import com.taltedor.dancing.module.download.btn.DownloadButton;
import com.taltedor.dancing.module.download.utils.DownloadInfo;
import com.taltedor.dancing.module.download.utils.DownloadManager;
import com.taltedor.dancing.module.expert.ExpertDetailActivity;
import com.taltedor.dancing.module.video.RelativeVideoAdapter;
import com.taltedor.dancing.module.video.VideoCommentActivity;
import com.taltedor.dancing.module.video.VideoCommentAdapter;
import com.taltedor.dancing.module.web.WebViewActivity;
import com.taltedor.dancing.tracking.PlaybackTracker;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.ScreenUtils;
import com.taltedor.dancing.utils.ToastHelper;
import com.taltedor.dancing.utils.UrlIntentParser;
import com.taltedor.dancing.utils.db.DownloadDatabase;
import com.taltedor.dancing.view.AutoFitHeightListView;
import com.taltedor.dancing.view.HorizontalListView;
import com.taltedor.dancing.view.HotFlagView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放视频
 */
public class BaseNativeVideoPlayerActivity extends com.actionbarsherlock.a.b_2
		implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		View.OnClickListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		controller.ControlHolderFactory,
		a.b.b.a.o, controller.VideoControllerProvider {

	private static final int STATE_UNKNOWN = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_READY = 2;
	private static final int STATE_BUFFERING = 1;
	protected Video video;
	protected Expert expert;
	private SurfaceView surfaceView;
	protected MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private View videoContainer;
	private PlaybackTracker playbackTracker;
	/**
	 * False until the first onPrepared. start and pausePlayer check it before touching playback,
	 * onResume checks it before seeking back, onPause checks it to decide whether to release the
	 * player, and onError checks it to report a load error rather than a play error.
	 */
	private boolean prepared = false;
	Context context;
	LoginManager loginManager;
	private d_2 imageLoader = d_2.a();
	private c_2 displayOptions;
	protected ImageView backButton;
	LinearLayout loadingProgress;
	/**
	 * Set only in finish, on the path that really closes a streamed video. From then on
	 * surfaceDestroyed, onPause and onStop skip pausePlayer, so the player is left alone while it
	 * is being torn down.
	 */
	private boolean exiting=false;
	private ImageView loadingImage;
	/**
	 * Updated only by onConfigurationChanged: true in landscape, false in portrait.
	 * updateSurfaceLayout and updateSurfaceSize read it to size the video, and finish reads it to
	 * rotate back instead of closing.
	 */
	private boolean fullScreen;
	String nickname;
	/**
	 * Playback position in milliseconds, captured by pausePlayer. onResume restarts ten seconds
	 * before it.
	 */
	private int savedPosition;
	/**
	 * -1 until a favourite request succeeds, then 0 after removing the favourite and 1 after
	 * adding it.
	 */
	protected int favState = -1;
	protected ImageButton favButton;
	protected TextView favCountText;
	protected TextView collectText;
	private HotFlagView tagView;
	protected TextView nameText;
	protected TextView playCountText;
	protected ImageView followButton;
	private String videoId;
	protected controller controller;
	public static final int REQUEST_CODE = 100;
	/**
	 * finish always returns this code, and onActivityResult only reads the follow state from
	 * results that carry the same code.
	 */
	public static final int RESULT_CHANGED = 200;
	protected Intent launchIntent;
	protected DownloadButton downloadButton;
	protected String thumb;
	protected String title;
	protected ImageView avatarImage;
	protected TextView usernameText;
	protected String shareLink;
	protected View collectLayout;
	protected View userLayout;
	protected boolean downloaded;
	ProgressDialog progressDialog;
	ApiRequest apiRequest;
	private View noMoreCommentView;
	private Toast toast = null;
	private View toastView;
	private TextView toastMessage;
	private ImageView toastImage;
	private HorizontalListView relativeVideoList;
	private LinearLayout relativeVideoLayout;
	/**
	 * When true, finish closes the activity at once, skipping the comment-box, downloaded and
	 * full-screen branches. The follow-learn and adore links set it before leaving.
	 */
	boolean forceFinish = false;
	private TextView commentCount;
	private AutoFitHeightListView commentList;
	private VideoCommentAdapter commentAdapter;
	EditText commentEdit;
	View editLayout;
	private TextView commentButton;
	protected DownloadDatabase database;
	private View progressBarLayout;
	private boolean anonymousUser = false;
	ActionRouter actionRouter;
	private TextView learnCount;
	List<Banner> banners;
	protected boolean wantLearn;
	/**
	 * Chosen in bindVideo from the video's show-type bits and read by showFirstOpenTip. 1 shows
	 * want-learn, 2 shows follow-learn, 3 shows adore, and 0 shows none of the three.
	 */
	protected int videoShowType;
	private RelativeLayout bannerLayout;
	private ImageView bannerImage;
	private View showEditLayout;
	private View moreCommentLayout;
	private View noCommentView;
	private LinearLayout wantLearnLayout;
	private LinearLayout followLearnLayout;
	private LinearLayout xinshangLayout;
	protected DownloadItem followLearnItem;
	protected DownloadItem xinshangItem;
	private ImageButton followLearnIcon;
	private TextView followLearnText;
	private TextView wantLearnText;
	private ImageView wantLearnIcon;
	private ImageButton xinshangIcon;
	private TextView xinshangText;
	TextView titleText;
	private List<Comment> comments;
	/**
	 * Returned to the caller as the "fresh" extra. A successful un-favourite sets it to true and a
	 * successful favourite sets it back to false.
	 */
	private boolean needRefresh = false;
	protected RelativeLayout activityInfoLayout;
	private DownloadItem videoItem;
	private PlayRecordApi playRecordApi;
	private boolean fromCache;
	private String localPath;
	private ToastHelper toastHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for savePlayRecord, which writes play records for users who are not logged in.
		database=DownloadDatabase.getInstance(this); 
		launchIntent = getIntent();
		Log.d("video_player", "VIDEO: onCreate.");
		context = this;
		actionRouter = new ActionRouter(context);
		setContentView(R.layout.video_native_activity);
		toastHelper= new ToastHelper();
		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		progressBarLayout = findViewById(R.id.ll_progressbar_videodetail);
		progressBarLayout.setOnClickListener(this);

		displayOptions = com.anchorer.lib.c.a.b_2.a(R.drawable.user_default);
		loadingProgress = (LinearLayout) findViewById(R.id.video_loading_progressbar);
		loadingProgress.setOnClickListener(this);
		loadingImage = (ImageView) findViewById(R.id.video_loading_img);
		bannerImage = (ImageView) findViewById(R.id.image_videodetail_banner);
		bannerLayout = (RelativeLayout) findViewById(R.id.rl_video_banner);

		wantLearnLayout = (LinearLayout) findViewById(R.id.ll_videodetial_wantlearn);
		followLearnLayout = (LinearLayout) findViewById(R.id.ll_videodetial_followlearn);
		xinshangLayout = (LinearLayout) findViewById(R.id.ll_videodetial_xinshang);

		wantLearnText = (TextView) findViewById(R.id.tv_wantlearn_text);
		wantLearnIcon = (ImageView) findViewById(R.id.imgbtn_videodetail_wantlearn);
		learnCount = (TextView) findViewById(R.id.tv_video_detail_learncount);
		xinshangIcon = (ImageButton) findViewById(R.id.image_btn_xinshang);
		xinshangText = (TextView) findViewById(R.id.textView_xinshang);
		xinshangIcon.setOnClickListener(this);
		xinshangText.setOnClickListener(this);
		wantLearnIcon.setOnClickListener(this);
		wantLearnText.setOnClickListener(this);
		
		followLearnIcon = (ImageButton) findViewById(R.id.image_btn_followlearn);
		followLearnText = (TextView) findViewById(R.id.textview_followlearn);
		titleText = (TextView) findViewById(R.id.video_textview_titlebase);
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.rotateanimation);
		operatingAnim.setInterpolator(new LinearInterpolator());
		followLearnIcon.setOnClickListener(this);
		followLearnText.setOnClickListener(this);
		wantLearnLayout.setOnClickListener(this);
		followLearnLayout.setOnClickListener(this);
		xinshangLayout.setOnClickListener(this);
		bannerLayout.setOnClickListener(this);

		loadingImage.startAnimation(operatingAnim);
		videoContainer = findViewById(R.id.video_container);
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		// Safe to call here because the container and the surface were just looked up. fullScreen
		// is still false, so the container gets a 16:9 height and the surface fills it.
		updateSurfaceSize();
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Older platform versions need the push-buffer surface type for MediaPlayer output. Newer
		// versions are left as they are.
		if (Build.VERSION.SDK_INT <= 11) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The controller is created and initialised here, but it is given this activity as its
		// player only in onPrepared. Until then it has nothing to control.
		controller = new controller(this);
		controller.setUIGenerator(this);
		controller.init();
		surfaceView.setOnClickListener(new VideoClickListener(this));
		initCommentViews();
		initToast();
		// Runs before playRecordApi is assigned. Prepared callbacks come back later through the
		// main thread, so savePlayRecord still finds playRecordApi set.
		initPlayer();
		playRecordApi=new PlayRecordApi(this, this);
	}

	private void initPlayer() {
		// A missing extra turns into the id "0".
		videoId = String.valueOf(launchIntent.getIntExtra("videoId", 0));
		apiRequest = new ApiRequest(this, this);
		loginManager = LoginManager.getInstance(context, "com.taltedor.dancing");
		String token = loginManager.getToken();
		localPath=launchIntent.getStringExtra("path");
		downloaded = launchIntent.getBooleanExtra("download", false);
		fromCache=launchIntent.getBooleanExtra("playCache", false);
		// Cached playback uses a plain MediaPlayer with no tracker. Every other path uses
		// ProxyMediaPlayer and a PlaybackTracker, and startNetworkPlayback relies on that when it
		// casts.
		if (fromCache) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer = new ProxyMediaPlayer(this,this, loginManager);
			playbackTracker=new PlaybackTracker(this, videoId);
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A downloaded item takes its share link, thumb and title from the intent and never
		// requests detail. video therefore stays null: savePlayRecord does nothing, and logEvent
		// sends events without a video id.
		if (downloaded) {
			localPath=launchIntent.getStringExtra("path");
			shareLink = launchIntent.getStringExtra("sharelink");
			thumb = launchIntent.getStringExtra("thumb");
			title = launchIntent.getStringExtra("title");
			startPlayback(localPath);
		} else {
			// The result comes back in a(Message) under TASK_ID_VIDEO_DETAIL, which binds the page
			// and starts playback.
			apiRequest.requestVideoDetail(videoId, token);
		}
		mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
	}

	private void updateSurfaceLayout() {
		LayoutParams layoutParams = null;
		// Full screen reuses the container's current params and stretches them to fill the parent.
		// Otherwise new params keep the width and set a 16:9 height, for example 1080 px wide
		// gives 1080 * 9 / 16 = 607 px after integer division.
		if (fullScreen) {
			layoutParams = videoContainer.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
		} else {
			int width = ScreenUtils.getScreenWidth(this);
			int height = width * aspectRatio[0] / aspectRatio[1];
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
		}
		if (layoutParams != null) {
			videoContainer.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Height part first, then width part. Heights are computed as width * 9 / 16, and widths as
	 * height * 16 / 9.
	 */
	final int[] aspectRatio = { 9, 16 };

	private void updateSurfaceSize() {
		if(videoContainer==null||surfaceView==null){
			return;
		}
		updateSurfaceLayout();
		FrameLayout.LayoutParams layoutParams = null;
		// Compares the screen's width-to-height ratio with 16/9 (1.7778), both rounded to four
		// decimals. A wider screen, such as 2340x1080 (2.1667), gets a surface 16 * 1080 / 9 =
		// 1920 px wide and the full height. A narrower one, such as 1024x768 (1.3333), gets the
		// full width and 9 * 1024 / 16 = 576 px of height. Either way the surface is centred. An
		// exact match leaves layoutParams null, so the surface keeps its previous params.
		if (fullScreen) {
			BigDecimal screenRatio = new BigDecimal(ScreenUtils.getScreenWidth(this))
					.divide(new BigDecimal(ScreenUtils.getScreenHeight(this)), 4, BigDecimal.ROUND_HALF_UP);
			BigDecimal videoRatio = new BigDecimal(aspectRatio[1])
					.divide(new BigDecimal(aspectRatio[0]), 4,
							BigDecimal.ROUND_HALF_UP);
			int ret = screenRatio.compareTo(videoRatio);
			if (ret > 0) {
				int width = aspectRatio[1] * ScreenUtils.getScreenHeight(this)
						/ aspectRatio[0];
				layoutParams = new FrameLayout.LayoutParams(width,
						ScreenUtils.getScreenHeight(this));
				layoutParams.gravity = Gravity.CENTER;
			} else if (ret < 0) {
				int height = aspectRatio[0] * ScreenUtils.getScreenWidth(this)
						/ aspectRatio[1];
				layoutParams = new FrameLayout.LayoutParams(
						ScreenUtils.getScreenWidth(this), height);
				layoutParams.gravity = Gravity.CENTER;
			}
		} else {
			layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		}
		if (layoutParams != null) {
			surfaceView.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onStart() {
		Log.d("VIDEO:", "onStart()");
		super.onStart();
	}

	/**
	 * Opens a local or cached path. The listeners are attached before prepareAsync so that
	 * onPrepared, onInfo and onError all reach this activity. An empty path, or any exception
	 * while setting the source or preparing, closes the activity.
	 */
	public void startPlayback(final String localPath) {
		try {
			if(!TextUtils.isEmpty(localPath)){
				if(playbackTracker!=null){
					playbackTracker.setPlayUrl(localPath);
				}
				mediaPlayer.setDataSource(this, Uri.parse(localPath));
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnErrorListener(this);
				loadingProgress.setVisibility(View.VISIBLE);
				mediaPlayer.prepareAsync();
			}else{
				Toast.makeText(context, "播放地址错误", Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			Log.e("VIDEO", "set Data Source Error", e);
			finish();
		}
	}

	/**
	 * Needs a ProxyMediaPlayer and loaded detail. The caller in a() and the one in onResume call
	 * it only when fromCache is false, and the null check returns until the detail has set video.
	 * The preferred URL wins over the plain play URL. Only the info listener is attached here.
	 */
	public void startNetworkPlayback() {
		if (mediaPlayer == null || video == null)
			return;
		if (video.getPreferredUrl() != null) {
			((ProxyMediaPlayer) mediaPlayer).setVideoPath(video.getPreferredUrl());
		} else {
			((ProxyMediaPlayer) mediaPlayer).setVideoPath(video.getPlayUrl());
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnInfoListener(this);
		loadingProgress.setVisibility(View.VISIBLE);
		((ProxyMediaPlayer) mediaPlayer).prepareVideo();
	}

	private void showCommentInput() {
		// Playback pauses while the comment box is open. Tapping the edit overlay (rl_edit) hides
		// the box and calls start again.
		pausePlayer();
		editLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
		commentEdit.setFocusableInTouchMode(true);
		InputMethodManager manager = (InputMethodManager) commentEdit.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		manager.showSoftInput(commentEdit, 0);
	}

	private void initCommentViews() {
		noMoreCommentView = findViewById(R.id.rl_videodetail_nomorecomment);
		relativeVideoList = (HorizontalListView) findViewById(R.id.listview_relativevideo);
		relativeVideoLayout = (LinearLayout) findViewById(R.id.ll_videodetail_relativevideo);
		commentButton = (TextView) findViewById(R.id.tv_comment);
		commentButton.setOnClickListener(this);
		editLayout = findViewById(R.id.rl_edit);
		editLayout.setOnClickListener(this);
		showEditLayout = findViewById(R.id.rl_showedit);
		showEditLayout.setOnClickListener(this);
		moreCommentLayout = findViewById(R.id.ll_more_comment);
		moreCommentLayout.setOnClickListener(this);
		noCommentView = findViewById(R.id.rl_videodetail_nocomment);
		commentAdapter = new VideoCommentAdapter(this);
		commentList = (AutoFitHeightListView) findViewById(R.id.listview_videodetail_comment);
		commentList.setAdapter(commentAdapter);
		commentEdit = (EditText) findViewById(R.id.edt_video_comment);
		commentCount = (TextView) findViewById(R.id.tv_comment_count);
		commentEdit
				.setOnEditorActionListener(new CommentEditorActionListener(this));
		tagView = (HotFlagView) findViewById(R.id.video_detail_tag);
		tagView.setSearchPage(false);
		nameText = (TextView) findViewById(R.id.tv_videodetial_name);
		playCountText = (TextView) findViewById(R.id.tv_video_detail_playcount);
		favCountText = (TextView) findViewById(R.id.tv_video_detail_favCount);
		downloadButton = (DownloadButton) findViewById(R.id.downbtn_video_detail);
		collectLayout = findViewById(R.id.ll_videodetial_collect);
		collectLayout.setOnClickListener(this);
		favButton = (ImageButton) findViewById(R.id.imgbtn_videodetail_fav);
		collectText = (TextView) findViewById(R.id.tv_collect_text);
		avatarImage = (ImageView) findViewById(R.id.video_detial_useravadaer);
		usernameText = (TextView) findViewById(R.id.video_detial_username);
		activityInfoLayout = (RelativeLayout) findViewById(R.id.rlyt_activity_info);
		userLayout = findViewById(R.id.rl_videodetail_user);
		userLayout.setOnClickListener(this);
		followButton = (ImageView) findViewById(R.id.video_detial_follow);
		followButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
	}

	/**
	 * Picks the error label from the extra code (arg2); what is only logged. Before the first
	 * onPrepared the failure goes to the tracker as a load error, and afterwards as a play error.
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call a
	 * completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer arg0, int what, int arg2) {
		Log.d("VideoError", "what:" + what);
		String errorType = null;
		switch (arg2) {
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			errorType = "超时";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			errorType = "io错误";
			break;
		default:
			errorType = "其他错误，错误值" + arg2;
			break;
		}
		if(prepared){
			if(playbackTracker!=null){
				playbackTracker.onPlayError("播放"+errorType);
			}
		}else {
			if(playbackTracker!=null){
				playbackTracker.onLoadError("加载"+errorType);
			}
		}
		return true;
	}

	@Override
	public VideoControlHolder createVideoControlHolder() {
		return new VideoControlHolder();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The loading spinner tracks buffering: it is shown on BUFFERING_START and hidden on
		// BUFFERING_END. Returning false leaves the info unhandled for any other listener.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.d("video_player", "VIDEO: buffering start.");
			loadingProgress.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			Log.d("video_player", "VIDEO: buffering end.");
			loadingProgress.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.d("video_player", "VIDEO: surfaceChanged.");
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.d("video_player",
				"VIDEO: surfaceCreated." + Thread.currentThread().getName());
		try {
			// The player may already be released when a surface appears. The resulting exception
			// is logged and ignored.
			mediaPlayer.setDisplay(arg0);
		} catch (Exception e) {
			Log.d("surfaceCreated", "The surface has been released");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.d("video_player", "VIDEO: surfaceDestroyed  ");
		try {
			// Detaches the display before the surface goes away. A player in the wrong state
			// throws IllegalStateException, which is only logged.
			if(mediaPlayer!=null){
				mediaPlayer.setDisplay(null);
			}
		} catch (IllegalStateException localIllegalStateException) {
			Log.d("video_player", "surfaceDestroyed:IllegalStateException");
		}
		if (!exiting) {
			pausePlayer();
		}
	}

	@Override
	public void start() {
		Log.d("Video", "start()");
		if (prepared) {
			mediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		Log.d("Video", "pause()");
		pausePlayer();
	}

	/**
	 * Once prepared, this records the current position for onResume and then pauses, ignoring any
	 * exception. Before preparation it stops the player instead, which abandons the pending
	 * prepare; onPause then releases that player.
	 */
	public void pausePlayer() {
		if (prepared) {
			try {
				savedPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause();
			} catch (Exception e) {
			}
		} else if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
	}

	/**
	 * getDuration, getCurrentPosition and isPlaying all return 0 or false when the player is null
	 * or in a state that throws IllegalStateException. The controller can therefore poll them at
	 * any time.
	 */
	@Override
	public int getDuration() {
		int duration = 0;
		try {
			if (mediaPlayer != null) {
				duration = mediaPlayer.getDuration();
			}
		} catch (IllegalStateException e) {
		}
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		int currentPosition = 0;
		try {
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
			}
		} catch (IllegalStateException e) {
		}
		return currentPosition;
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			if (mediaPlayer != null) {
				isPlaying = mediaPlayer.isPlaying();
			}
		} catch (IllegalStateException e) {
		}
		return isPlaying;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("video_player", "VIDEO: onPrepared.");
		// Everything gated on prepared starts working from here on. The controller gets this
		// activity as its player and the surface container as its anchor before playback starts,
		// and updatePausePlay then matches its button to the playing state.
		prepared = true;
		loadingProgress.setVisibility(View.GONE);
		controller.setMediaPlayer(this);
		controller
				.setAnchorView((FrameLayout) findViewById(R.id.video_surface_container));
		controller.show();
		mediaPlayer.start();
		controller.updatePausePlay();
		// The tracker reports the start once and is then dropped, so later events do not reach it.
		if(playbackTracker!=null){
			playbackTracker.onPlayStart();
			playbackTracker=null;
		}
		showFirstOpenTip();
		// Saves a record right after the start, at a position near zero, so the video shows up in
		// history even if the user leaves at once.
		savePlayRecord();
	}

	@Override
	protected void onPause() {
		Log.d("video_player", "VIDEO: onPause.");
		if (!exiting) {
			pausePlayer();
		}
		// If preparation never finished, the player is released. onResume then sees a null player
		// and builds a new one.
		if(!prepared){
			releasePlayer();
		}
		super.onPause();
	}
	/**
	 * Logged-in users upload the current position. Otherwise the local database either gets a new
	 * record with duration, URL, title, thumb, category and cover, or only a new position if a
	 * record for this video id already exists. The URL falls back to the video URL when there is
	 * no play URL. Nothing happens without video, so downloaded playback records nothing.
	 */
	private void savePlayRecord(){
		if(video==null||mediaPlayer==null){
			return;
		}
		if (loginManager.isLogin()) {
			String token = loginManager.getToken();
			playRecordApi.uploadPlayRecord(token, video.getId(), mediaPlayer.getCurrentPosition(), null);
		}else{
			if (database != null) {
				if (database.getPlayRecord(video.getId()) == null) {
					int videoId = video.getId();
					PlayRecord playRecord = new PlayRecord();
					playRecord.setVideoId(videoId);
					playRecord.setDuration(mediaPlayer.getDuration());
					playRecord.setUrl(
							(video.getPlayUrl() == null) ? (video.getVideoUrl())
									: (video.getPlayUrl()));
					playRecord.setTitle(video.getTitle());
					playRecord.setThumb(video.getThumb(0));
					playRecord.setPosition(
							mediaPlayer.getCurrentPosition());
					playRecord.setCategory(video.getCategory());
					playRecord.setCover(video.getCover());
					database.addPlayRecord(playRecord);
				} else {
					database.updatePosition(video.getId(), mediaPlayer.getCurrentPosition());
				}
			}
		}
	}
	@Override
	protected void onStop() {
		Log.d("video_player", "VIDEO: onStop.");
		// The record is saved before pausing, while the player still reports the live position.
		savePlayRecord();
		if (!exiting) {
			pausePlayer();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.d("VIDEO:", "onRestart()");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d("video_player", "VIDEO: onResume.");
		super.onResume();
		// Resumes ten seconds before where the pause happened, for example 25000 ms becomes 15000
		// ms. Anything at or below 10000 ms restarts from 0.
		if (prepared) {
			Log.d("CurrentPosition:", savedPosition + "");
			start();
			mediaPlayer.seekTo(0);
			int newPosition = 0;
			if (savedPosition - 10000 > 0) {
				newPosition = savedPosition - 10000;
			}
			mediaPlayer.seekTo(newPosition);
			resetSoftInput();
		}else if(mediaPlayer == null){
			if(fromCache){
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				startPlayback(localPath);
			}else{
				mediaPlayer = new ProxyMediaPlayer(this,this, loginManager);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				if(video!=null){
					startNetworkPlayback();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("video_player", "VIDEO: onDestroy.");
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public void finish() {
		// The result is set on every call, even when the call only hides the comment box or
		// rotates the screen. changeFav is 1 if the favourite button is selected and -1 if not.
		Intent data=new Intent();
		data.putExtra("videoId", videoId);
		data.putExtra("changeFav", favButton.isSelected() ? 1 : -1);
		data.putExtra("fresh", needRefresh);
		setResult(RESULT_CHANGED, data);
		// Order of precedence: a forced finish closes at once. Otherwise an open comment box is
		// only hidden. Downloaded playback closes. Streamed playback in full screen only rotates
		// back to portrait, and in portrait it marks exiting, releases the controller and closes.
		if (forceFinish) {
			super.finish();
		} else {
			if (editLayout.getVisibility() == View.VISIBLE) {
				editLayout.setVisibility(View.GONE);
			} else {
				if (!downloaded) {
					if (fullScreen) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						exiting=true;
						controller.release();
						super.finish();
					}
				} else {
					super.finish();
				}
			}
		}
	}

	
	/**
	 * Setting the field to null lets later lifecycle calls see that the player is gone. onResume
	 * uses this to rebuild the player, and the getters return their defaults.
	 */
	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void enterFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		updateSurfaceSize();
	}

	/**
	 * Clears FLAG_FULLSCREEN through the window attributes and also drops FLAG_LAYOUT_NO_LIMITS,
	 * then resizes for portrait.
	 */
	private void exitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		updateSurfaceSize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation alone decides the mode: landscape enters full screen and portrait leaves it.
		// Any other value changes nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreen = true;
			enterFullScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			fullScreen = false;
			exitFullScreen();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button goes through finish, so in full screen it rotates to portrait rather
		// than closing.
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_showedit:
			if (loginManager.isLogin()) {
				showCommentInput();
			} else {
				LoginManager.startLogin(context);
			}
			break;
		case R.id.tv_comment:
			//友盟事件：点击评论数
			logEvent(context, "post_clickComment");
			if (loginManager.isLogin()) {
				showCommentInput();
			} else {
				LoginManager.startLogin(context);
			}
			break;
		case R.id.ll_more_comment:
			Intent i = new Intent(context, VideoCommentActivity.class);
			i.putExtra("videoId", videoId);
			startActivity(i);
			break;
		case R.id.rl_videodetail_user:
			// Needs the loaded detail and an author with a name. The expert page is opened for a
			// result so that onActivityResult can copy back any follow change made there.
			if (videoItem != null) {
				int uid = videoItem.getUserId();
				if (!TextUtils.isEmpty(expert.getName())) {
					Intent intent = new Intent(context, ExpertDetailActivity.class);
					intent.putExtra("uid", uid);
					startActivityForResult(intent, REQUEST_CODE);
					overridePendingTransition(R.anim.pushin_fromright,
							R.anim.pushout_toleft);
				}
			}

			break;
		case R.id.ll_videodetial_wantlearn:
		case R.id.imgbtn_videodetail_wantlearn:
		case R.id.tv_wantlearn_text:
			// 友盟事件：点击 想学
			logEvent(context, "post_usageSwitch");
			toggleWantLearn(wantLearnIcon);
		break;
		case R.id.ll_videodetial_followlearn:
		case R.id.image_btn_followlearn:
		case R.id.textview_followlearn:
			// 友盟事件：点击 跟学
			logEvent(context, "post_followlearn");
			// An in-app link is handed to ActionRouter and this activity closes. If no intent can
			// be built from the link, the click does nothing. Any other link opens in a web view
			// after pausing, and this activity then closes too.
			if(followLearnItem!=null){
				String followLearnLink = followLearnItem.getLink();
				UrlIntentParser urlIntentParser=new UrlIntentParser(followLearnLink);
				if(urlIntentParser.isAppLink()){
					Intent intent=urlIntentParser.buildIntent(context);
					if(intent!=null){
						actionRouter.route(this, intent, followLearnItem, REQUEST_CODE);
						setForceFinish(true);
						finish();
					}
					break;
				}else{
					pausePlayer();
					Intent intent = new Intent(context,
							WebViewActivity.class);
					intent.putExtra("url", followLearnLink);
					intent.putExtra("title", followLearnItem.getTitle());
					startActivity(intent);
				}
				setForceFinish(true);
				finish();
			}
			break;
			
			
		case R.id.ll_videodetial_xinshang:
		case R.id.image_btn_xinshang:
		case R.id.textView_xinshang:
			// 友盟事件：点击 欣赏
			logEvent(context, "post_xinshang");
			// Same flow as follow-learn, but using the adore item's link and title.
			if(xinshangItem!=null){
				String xinshangLink = xinshangItem.getLink();
				UrlIntentParser urlIntentParser=new UrlIntentParser(xinshangLink);
				if(urlIntentParser.isAppLink()){
					Intent intent=urlIntentParser.buildIntent(context);
					if(intent!=null){
						actionRouter.route(this, intent, xinshangItem, REQUEST_CODE);
						setForceFinish(true);
						finish();
					}
					break;
				}else{
					pausePlayer();
					Intent intent = new Intent(context,
							WebViewActivity.class);
					intent.putExtra("url", xinshangLink);
					intent.putExtra("title", xinshangItem.getTitle());
					startActivity(intent);
				}
				setForceFinish(true);
				finish();
			}
			break;
		case R.id.ll_videodetial_collect:
			// 友盟事件：点击 收藏
			logEvent(context, "post_fav");
			toggleFav(favButton);
			break;
		case R.id.imgbtn_videodetail_fav:
			// 友盟事件：点击 收藏
			logEvent(context, "post_fav");
			// The favourite button passes itself, while the collect row passes favButton. Both
			// send the same request.
			toggleFav(v);
			break;
		case R.id.video_detial_follow:
			// 友盟事件：点击 关注
			logEvent(context, "post_follow");
			// method is 0 to unfollow an author already followed and 1 to follow. The progress
			// dialog is dismissed when the TASK_ID_FOLLOW_EXPERT result arrives in a(Message).
			if (loginManager.isLogin()) {
				progressDialog = ProgressDialog.show(context, null,
						"操作中,请稍后...", true, true);
				if (apiRequest == null) {
					apiRequest = new ApiRequest(this, this);
				}
				if (expert != null) {
					int method = expert.isFollowed() ? 0 : 1;
					apiRequest.requestFollow(method, loginManager.getToken(),
							String.valueOf(expert.getId()));
				}
			} else {
				LoginManager.startLogin(context);
			}
			break;
		case R.id.rlyt_activity_info:
			com.umeng.a.f.b(context, "video_activity_party");
			EventStatistics.onEvent("video_activity_party", null);
			// videoItem is set here because this listener is only attached in bindVideo. An in-app
			// link opens directly. Any other URL opens in a web view, and both cases pause first.
			String applyUrl = videoItem.getActivityUrl();
			UrlIntentParser urlIntentParser = new UrlIntentParser(applyUrl);
			if(urlIntentParser.isAppLink()){
				Intent intent = urlIntentParser.buildIntent(context);
				if(intent != null){
					pausePlayer();
					startActivity(intent);
				}
				break;
			}
			pausePlayer();
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", videoItem.getActivityUrl());
			startActivity(intent);
			break;
		case R.id.rl_video_banner:
			// 友盟事件：点击 广告
			logEvent(context,"post_ad");
			// Only the first banner is used. No banners, a null first banner or an empty link
			// returns from onClick without doing anything.
			String bannerLink = "";
			if (banners == null || banners.isEmpty())
				return;
			if (banners.get(0) != null) {
				bannerLink = banners.get(0).getLinkUrl();
			}
			if ("".equals(bannerLink))
				return;

			UrlIntentParser parser = new UrlIntentParser(bannerLink);
			// For a tel link, the first six characters are dropped and the rest is passed to the
			// dialer with a "tel:" prefix. An empty remainder dials nothing.
			if (parser.isTelLink()) {
				String phoneNumber = bannerLink.substring(6);
				if (phoneNumber != null && !"".equals(phoneNumber)) {
					Intent intent2 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phoneNumber));
					startActivity(intent2);
				}
			} else if (parser.isAppLink()) {
				Intent intent3 = parser.buildIntent(context);
				if (intent3 != null) {
					startActivity(intent3);
				}
			} else {
				Intent intent3 = new Intent(context, WebViewActivity.class);
				intent3.putExtra("url", bannerLink);
				startActivity(intent3);
			}
			break;
		case R.id.rl_edit:
			resetSoftInput();
			editLayout.setVisibility(View.GONE);
			start();
			break;
		}

	}

	public void setForceFinish(boolean forceFinish) {
		this.forceFinish = forceFinish;
	}

	/**
	 * method is 0 to withdraw a want-learn that is already selected and 1 to add one. The UI
	 * changes only when the TASK_ID_VIDEODETAIL_WANTLEARN result arrives. Users who are not logged
	 * in are sent to the login screen.
	 */
	private void toggleWantLearn(View view) {
		int method = view.isSelected() ? 0 : 1;
		if (loginManager.isLogin()) {
			String token = loginManager.getToken();
			if (video != null) {
				apiRequest.requestWantLearn(token,
						video.getId(), method);
			}
		} else {
			LoginManager.startLogin(context);
		}
	}

	final void resetSoftInput() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Same rule as toggleWantLearn, sending the favourite request. The button state and the count
	 * change in a(Message).
	 */
	private void toggleFav(View view) {
		int method = view.isSelected() ? 0 : 1;
		if (loginManager.isLogin()) {
			String token = loginManager.getToken();
			if (video != null) {
				apiRequest.requestFavorite(token,
						video.getId(), method);
			}
		} else {
			LoginManager.startLogin(context);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == BaseNativeVideoPlayerActivity.RESULT_CHANGED && data != null) {
			String follow_opera = data.getStringExtra("follow");
			if (!TextUtils.isEmpty(follow_opera)) {
				// The other page returns the label its follow button now shows. The "关注" (follow)
				// label means the author is not followed, so the button here is deselected; any
				// other non-empty label selects it.
				if (follow_opera.equals("关注")) {
					followButton.setSelected(false);
				} else {
					followButton.setSelected(true);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void a(Message msg) {
		// Single callback for every ApiRequest result. msg.obj is a Map whose "taskId" names the
		// request, and msg.what is 0 on success and 1 on failure. A missing taskId is reported as
		// no network.
		Map map = (Map) msg.obj;
		String taskId = (String) map.get("taskId");
		if (taskId == null) {
			Toast.makeText(context,
					getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else {
			if (taskId.equals("TASK_ID_VIDEO_DETAIL")) {
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case 0:
					// On success the related videos, the item, the author, thumb, title and
					// banners are stored and bound. Streamed playback starts only after this
					// point, because it needs the URLs the detail carries.
					if(playbackTracker!=null){
						playbackTracker.onDetailLoaded();
					}
					List<DownloadItem> relativeVideos = (List<DownloadItem>) map
							.get("relativeVideo");
					setRelativeVideos(relativeVideos);
					videoItem= (DownloadItem) map.get("video");
					if (videoItem != null) {
						video = videoItem.getVideo();
						expert=videoItem.getExpert();
						thumb = videoItem.getThumb(0);
						title = videoItem.getTitle();
						if(video != null){
							banners = video.getBanners();
						}
						bindVideo(videoItem);
						if(!fromCache){
							startNetworkPlayback();
						}
					}
					break;
				case 1:
					Toast.makeText(context, "获取网络数据失败",
							Toast.LENGTH_SHORT).show();
					if(playbackTracker!=null){
						playbackTracker.onLoadError("获取网络数据失败");
					}
					break;
				}
				// Cached playback starts from the local path whether the detail succeeded or
				// failed, and the tracker is dropped so it does not report it.
				if(fromCache){
					startPlayback(localPath);
					if(playbackTracker!=null){
						playbackTracker=null;
					}
				}
			} else if (taskId.equals("TASK_ID_ADD_C0MMENT")) {
				progressDialog.dismiss();
				editLayout.setVisibility(View.GONE);
				switch (msg.what) {
				// The new comment is added at the top of the list, using the user's id, avatar and
				// nickname and a fixed relative time, instead of being reloaded. The count is read
				// back from its TextView, so that view must hold a plain integer.
				case 0:
					commentEdit.setText("");
					Comment comment = new Comment();
					comment.setUserId(loginManager.getUserId());
					comment.setAvatar(loginManager.getAvatar());
					comment.setNickname(nickname);
					comment.setTime("1分钟前");
					comments.add(0, comment);
					commentAdapter.setData(comments);
					commentAdapter.notifyDataSetChanged();
					int currentComment = Integer.parseInt(commentCount.getText().toString());
					commentCount.setText(++currentComment + "");
					resetSoftInput();
					Toast.makeText(context, "发表评论成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					resetSoftInput();
					Toast.makeText(context, "发表评论失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} else if (taskId.equals("TASK_ID_VIDEODETAIL_FAV")) {
				DancingApplication.getInstance().setFavChanged(true);
				DancingApplication.getInstance().setMineChanged(true);
				switch (msg.what) {
				case 0:
					// Success toggles whichever state the button is in now. Removing a favourite
					// lowers the shown count by one and sets needRefresh; adding one raises the
					// count and clears needRefresh. The app-wide flags above are set even when the
					// request failed.
					if (favButton.isSelected()) {
						favButton.setSelected(false);
						collectText.setText("收藏");
						String favCount = favCountText.getText().toString();
						int favEvent = Integer.valueOf(favCount).intValue();
						favCountText.setText("" + --favEvent);
						showToast("取消收藏", R.drawable.fav_big_icon);
						favState = 0;
						needRefresh = true;
						break;
					} else {
						favButton.setSelected(true);
						collectText.setText("已收藏");
						needRefresh = false;
						String favCount = favCountText.getText().toString();
						int favEvent = Integer.valueOf(favCount).intValue();
						favCountText.setText("" + ++favEvent);
						showToast("收藏成功", R.drawable.fav_big_icon_active);
						favState = 1;
						break;
					}
				case 1:
					Toast.makeText(context,
							"操作失败：" + msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} else if (taskId.equals("TASK_ID_FOLLOW_EXPERT")) {
				progressDialog.dismiss();
				switch (msg.what) {
				case 0:
					// Flips the follow button from its current selection and shows a matching
					// toast.
					if (followButton.isSelected()) {
						followButton.setSelected(false);
						toastHelper.show("取消关注", context);
						break;
					}
					followButton.setSelected(true);
					toastHelper.show("关注成功", context);
					break;
				case 1:
					if (map != null) {
						String errorMsg = (String) map.get("msg");
						Toast.makeText(context, "操作失败：" + errorMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}

			}
			if (taskId.equals("TASK_ID_VIDEODETAIL_WANTLEARN")) {
				switch (msg.what) {
				case 0:
				// Result 3004 is handled the same as success. The selection, label, icon and count
				// all flip from the icon's current state, and the count is parsed from its
				// TextView.
				case 3004:
					if (wantLearnIcon.isSelected()) {
						wantLearn = false;
						wantLearnIcon.setSelected(false);
						wantLearnText.setText("想学");
						wantLearnIcon
								.setImageResource(R.drawable.wantlearn_icon_big);
						showToast("心愿已收回", R.drawable.want_learn_icon_white);
						String learnCountString = learnCount.getText()
								.toString();
						int learnCountInt = Integer.valueOf(learnCountString)
								.intValue();
						learnCount.setText("" + --learnCountInt);
						break;
					} else {
						wantLearn = true;
						wantLearnIcon.setSelected(true);
						wantLearnText.setText("已想学");
						wantLearnIcon
								.setImageResource(R.drawable.wantlearnicon_pressed);
						showToast("心愿已发送", R.drawable.wantlearn_icon_big_pressed);
						String learnCountString = learnCount.getText()
								.toString();
						int learnCountInt = Integer.valueOf(learnCountString)
								.intValue();
						learnCount.setText("" + ++learnCountInt);
						break;
					}
				case 1:
					Toast.makeText(context,
							"操作失败：" + msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}
	}

	/**
	 * Reuses one Toast, created on first use, with the custom view from initToast. initToast must
	 * therefore run first, which onCreate does.
	 */
	private void showToast(String message, int imageId) {
		toastMessage.setText(message);
		toastImage.setImageResource(imageId);
		if (toast == null) {
			toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.setView(toastView);
		toast.show();
	}

	private void initToast() {
		toastView = LayoutInflater.from(this).inflate(
				R.layout.video_play_toast, null);
		toastMessage = (TextView) toastView.findViewById(R.id.toast_message);
		toastImage = (ImageView) toastView.findViewById(R.id.toast_img);
	}

	private void setRelativeVideos(List<DownloadItem> relativeVideos) {
		// The related row is hidden when the list is null or empty. Otherwise it gets a fresh
		// adapter and a click listener over the same list.
		if (relativeVideos != null) {
			relativeVideoLayout.setVisibility(View.VISIBLE);
			if (relativeVideos.size() == 0) {
				relativeVideoLayout.setVisibility(View.GONE);
			} else {
				RelativeVideoAdapter relativeVideoAdapter = new RelativeVideoAdapter(
						context);
				relativeVideoAdapter.setData(relativeVideos);
				relativeVideoList.setAdapter(relativeVideoAdapter);
				relativeVideoList
						.setOnItemClickListener(new RelativeVideoClickListener(
								this, relativeVideos));
			}
		} else {
			relativeVideoLayout.setVisibility(View.GONE);
		}
	}

	private void bindVideo(DownloadItem playItem){
		List<String> tags=playItem.getTags();
		tagView.setTags(tags);
		boolean followed = false;
		if (video != null) {
			// followed holds the video's favourite flag and drives the collect button further
			// down. DismissTipTask is posted for three seconds later.
			followed = video.isFavorite();
			favCountText.setText(String.valueOf(video.getFavCount()));
			playCountText.setText(String.valueOf(video.getPlayCount()));
			nameText.setText(video.getTitle());
			titleText.setText(video.getTitle());
			Handler handler = new Handler();
			handler.postDelayed(new DismissTipTask(this), 3000);
		}
		if (expert != null) {
			String name = expert.getName();
			if (!TextUtils.isEmpty(name)) {
				usernameText.setText(name);
			}
			String thumbnail = expert.getAvatar();
			imageLoader.a(thumbnail, avatarImage, displayOptions);
		}
		// Shown only when the activity text is present, not the literal string "null", and not
		// empty. The text is rendered as HTML, and only then does the block get its click
		// listener.
		if (playItem.getActivityInfo() != null && !playItem.getActivityInfo().equals("null")
				&& playItem.getActivityInfo().length() > 0) {
			activityInfoLayout.setVisibility(View.VISIBLE);
			((TextView) activityInfoLayout.findViewById(R.id.tv_video_activity_info))
					.setText(Html.fromHtml(playItem.getActivityInfo()));
			activityInfoLayout.setOnClickListener(this);
		}
		// A missing expert or an expert with no name is shown as anonymous, and the user and
		// follow controls are hidden.
		if (expert == null || TextUtils.isEmpty(expert.getName())) {
			usernameText.setText("佚名");
			findViewById(R.id.tv_user_tag).setVisibility(View.GONE);
			followButton.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			anonymousUser = true;
		}
		bindDownload(video);
		if (followed) {
			favButton.setSelected(true);
			collectText.setText("已收藏");
		} else {
			favButton.setSelected(false);
			collectText.setText("收藏");
		}
		if (expert != null && expert.isFollowed()) {
			followButton.setSelected(true);
		} else {
			followButton.setSelected(false);
		}
		int commentTotal = playItem.getCommentCount();

		commentCount.setText("" + commentTotal);
		comments = playItem.getComments();
		commentAdapter.setData(comments);
		commentAdapter.notifyDataSetChanged();
		commentList.setEmptyView(noCommentView);
		// More than three comments shows the "more" link, one to three shows the no-more marker,
		// and zero hides the "more" link. The empty view set above covers the list itself.
		if (commentTotal > 3) {
			moreCommentLayout.setVisibility(View.VISIBLE);
		} else if (commentTotal > 0 && commentTotal < 4) {
			noMoreCommentView.setVisibility(View.VISIBLE);
		} else {
			moreCommentLayout.setVisibility(View.GONE);
		}

		if (banners != null && !banners.isEmpty()) {
			String originUrl = banners.get(0) == null ? ""
					: (banners.get(0).getImageUrl());
			if (!"".equals(originUrl)) {
				// The banner spans the screen width less 20 dp, with a 72:290 height, rounded up.
				// If the screen is 1080 px and 20 dp is 60 px, the width is 1020 and the height is
				// ceil(73440 / 290.0) = 254.
				DisplayMetrics displayMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				int screenWidth = displayMetrics.widthPixels;
				int imageViewWidthPixels = screenWidth
						- ScreenUtils.dip2px(this, 20.0F);
				int imageViewHeightPixels = (int) Math.ceil(imageViewWidthPixels
						* 72 / 290.0);
				LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, imageViewHeightPixels);
				bannerImage.setLayoutParams(params);
				r.b("baseNativeVedioImageView", "screenWidth:" + screenWidth
						+ ";imageViewHeightPixels" + imageViewHeightPixels);
				imageLoader.a(originUrl, bannerImage);

				bannerLayout.setVisibility(View.VISIBLE);
			}
		}
		// From here on video is used without a null check, so callers must have set it.
		learnCount.setText("" + video.getWantLearnCount());
		// Bit 2 means adore and bit 1 means follow. Both bits give 0. Bit 2 alone gives 3, or 0 if
		// there is no adore video. Bit 1 alone gives 2, or 1 (want-learn) if there is no follow
		// video. Neither bit leaves the previous value, which starts at 0.
		if ((video.getShowType() & 2) == 2 && (video.getShowType() & 1) == 1) {
			videoShowType = 0;
		} else if ((video.getShowType() & 2) == 2) {
			DownloadItem xinshang = video.getAdoreVideo(0);
			videoShowType = xinshang == null ? 0 : 3;
		} else if ((video.getShowType() & 1) == 1) {
			DownloadItem follow = video.getFollowVideo(0);
			videoShowType = follow == null ? 1 : 2;
		}
		// 显示视频页中的"心愿"等图标
		wantLearn = false;
		// The want-learn state is taken from the video only when that button will be shown. Every
		// other type resets it to false.
		if (1 == videoShowType) {
			wantLearn = video.isWantLearn();
		}
		
		// All three shortcut rows are hidden first, so exactly one row, or none for type 0, is
		// visible after the switch.
		xinshangLayout.setVisibility(View.GONE);
		followLearnLayout.setVisibility(View.GONE);
		wantLearnLayout.setVisibility(View.GONE);
		Log.d("VideoShowType before", "" + videoShowType);
		switch (videoShowType) {
		case 3:
			xinshangItem = video.getAdoreVideo(0);
			xinshangLayout.setVisibility(View.VISIBLE);
			wantLearnText.setText("欣赏");
			wantLearnIcon.setImageResource(R.drawable.adore_icon_big);
			break;
		case 2:
			followLearnItem = video.getFollowVideo(0);
			followLearnLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			wantLearnLayout.setVisibility(View.VISIBLE);
			wantLearnText.setText(wantLearn ? "已想学" : "想学");
			wantLearnIcon
					.setImageResource(wantLearn ? R.drawable.wantlearnicon_pressed
							: R.drawable.wantlearn_icon_big);
			wantLearnIcon.setSelected(wantLearn ? true : false);
			break;
		default:
			break;
		}
	}

	private void showFirstOpenTip() {
		Log.d("videoShowType", videoShowType + "");
		// Picks a preference key for the shortcut that bindVideo showed. Want-learn gets one only
		// while it is not yet selected.
		switch (videoShowType) {
		case 3:
			markFirstOpen("pref_firstopen_xinshang");
			break;
		case 2:
			markFirstOpen("pref_firstopen_followlearn");
			break;
		case 1:
			// 如果当前"想学"按钮没有被选中, 才进行处理
			if (!wantLearn) {
				markFirstOpen("pref_firstopen_wantlearn");
			}
			break;
		default:
			break;
		}
	}
	
	private void markFirstOpen(String key){
	}

	private void bindDownload(Video article) {
		if (article == null) {
			return;
		}
		// An existing download record for this id wins. Otherwise a new one is built from the
		// video, and the button is bound only if one of the two exists.
		DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(article.getId());
		// A null article returns before getId is called.
		if (downloadInfo == null && article != null) {
			downloadInfo = DownloadInfo.create(context, article);
		}
		if (downloadInfo == null) {
			return;
		}
		downloadButton.bind(downloadInfo, null, false, true, false);
	}
	public void stopPlayback(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
	}

	public void onDataRefresh() {
	}
	protected void logEvent(Context context, String event) {
		// When the video is known, both calls receive a map holding its id. Otherwise the event
		// goes out with no parameters, so events sent before the detail loads, or during
		// downloaded playback, carry no id.
		if(video != null){
			Map<String, String> params = new HashMap<String, String>();
			params.put("videoId", String.valueOf(video.getId()));
			com.umeng.a.f.a(context, event, params);
			EventStatistics.onEvent(event, params);
		}else {
			com.umeng.a.f.b(context, event);
			EventStatistics.onEvent(event, null);
		}
	}
}
