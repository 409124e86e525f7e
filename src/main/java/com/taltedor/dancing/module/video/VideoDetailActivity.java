/*
 * Plays a single dance video in a native player and adds sharing, a "want to learn" toggle and
 * links to related videos on top of the base player activity. onCreate reads the video id, sends a
 * view report and builds the share popup and toast. The base class then gets its controls from
 * createControlHolder, and every tap goes through onClick. Orientation changes are requested by
 * the full-screen button and applied in onConfigurationChanged, which swaps the side menu. Any
 * finish() returns a changeFav result (1, -1 or 0) so the caller can update its favorite list.
 */
package com.taltedor.dancing.module.video;

import base.net.request.listener.RequestResultListener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.k;
import com.umeng.socialize.sso.t;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.WantLearnRequest;
import com.taltedor.dancing.api.VideoInfoRequest;
import com.taltedor.dancing.module.navigation.VideoNavigator;
import com.taltedor.dancing.module.web.WebViewActivity;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.UrlIntentParser;
import com.taltedor.dancing.utils.nativevideo.BaseNativeVideoPlayerActivity;
import com.taltedor.dancing.utils.nativevideo.VideoControlHolder;

import java.util.Map;

public class VideoDetailActivity extends BaseNativeVideoPlayerActivity
		implements
			RequestResultListener,
			View.OnClickListener {
	/**
	 * Result code passed to setResult on every finish(); the caller reads the changeFav extra from
	 * the returned intent.
	 */
	public static final int RESULT_CHANGE_FAV = 1000;

	/**
	 * Share controller used for all three share targets; onActivityResult also asks it for the
	 * handler of a returned request code.
	 */
	private UMSocialService shareService = com.umeng.socialize.controller.a_2
			.a("com.umeng.share");
	private Toast toast = null;
	private View toastView;
	private ImageView toastImage;
	private TextView toastMessage;
	PopupWindow sharePopup;
	private c_2 placeholderImage;
	private d_2 imageLoader = d_2.a();
	private ProgressDialog progressDialog;
	private int videoId;
	private View shareView;
	private LinearLayout shareQqLayout, shareWechatLayout,
			shareWechatCircleLayout, shareLayout;
	private RelativeLayout controlLayout;
	private VideoNavigator videoNavigator;
	private Context context;
	private String videoTitle;

	private LoginManager userSession;
	/**
	 * Favorite state as it was before the first like-button tap, compared with currentFavorite in
	 * finish(); stays false if like is never tapped.
	 */
	private boolean initialFavorite;
	/**
	 * Ensures initialFavorite is captured only once, on the first like tap.
	 */
	private boolean favoriteCaptured = false;
	private WantLearnRequest wantLearnManager;

	private VideoControlHolder playerController;
	private ImageButton fullscreenButton;
	private LinearLayout followLearnLayout, wantLearnLayout, appreciateLayout;
	private ImageView wantLearnIcon;
	private TextView wantLearnText;
	private View controllerTopView, rightMenuView;
	private TextView shareTextView;
	/**
	 * Tracks the orientation this activity last requested (true means landscape); it drives the
	 * full-screen toggle and is forwarded when opening a follow-learn video.
	 */
	private boolean fullScreen = false;

	/**
	 * Handles replies from the want-learn request; only replies tagged with the want-learn task id
	 * are used.
	 */
	@Override
	public void onRequestResult(Message msg) {
		super.onRequestResult(msg);
		Map<String, Object> data = (Map<String, Object>) msg.obj;
		String taskId = (String) data.get("taskId");
		if (taskId != null) {
			if (taskId.equals("TASK_ID_VIDEODETAIL_WANTLEARN")) {
				// toggleWantLearn has already flipped isWantLearn before sending, so what 0 just
				// makes the label and icon match it; other codes leave the label as it was.
				switch (msg.what) {
					case 0 :
						if (isWantLearn && wantLearnText != null) {
							wantLearnText.setText("已想学");
							wantLearnIcon.setImageResource(R.drawable.wantlearn_pressed_fullscreen_learn);
						}					
						if (!isWantLearn  && wantLearnText != null) {
							wantLearnText.setText("想学");
							wantLearnIcon.setImageResource(R.drawable.wantlearn_fullscreen_white);
						}
						break;
					default :
						break;
					}
			}
		}
	}

	/**
	 * Reuses one Toast, created lazily and centered, and shows the custom view set up by
	 * initToastView with the given text and icon.
	 */
	private void showToast(String message, int resDrawable) {
		toastMessage.setText(message);
		toastImage.setImageResource(resDrawable);
		if (toast == null) {
			toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.setView(toastView);
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this activity is in front so playback is not cut off by the
		// display timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		placeholderImage = com.anchorer.lib.image.option.ImageOptionsBuilder
				.build(R.drawable.user_default);
		context = this;

		userSession = LoginManager.getInstance(context, "com.taltedor.dancing");
		shareService.b().o();

		LayoutInflater inflater = getLayoutInflater();
		toastView = inflater.inflate(R.layout.toast_layout, null);
		shareView = inflater.inflate(R.layout.video_layout_share, null);
		// Defaults to 0 when the caller passed no id; it must be read before reportVideoView,
		// which sends it.
		videoId = getIntent()
				.getIntExtra("videoId", 0);
		
	
		// forceLandscape is set by the base class; the full-screen button is also hidden in
		// createControlHolder for this case.
		if(forceLandscape){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		reportVideoView();
		initSharePopup();
		initToastView();
		wantLearnManager = new WantLearnRequest(this, this);
		videoNavigator = new VideoNavigator(context);
		//保存全屏和非全屏状态
		fullScreen = getIntent().getBooleanExtra("mIsFullScreent", false);
		if (fullScreen) {
			fullScreen = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	
	/********************** 播放器**************************/
	@Override
	public VideoControlHolder createControlHolder() {
		View controlView = LayoutInflater.from(this).inflate(R.layout.video_native_controlholder, null);

		controllerTopView = controlView.findViewById(R.id.public_activity_videoplayer_controller_top);
		rightMenuView = controlView.findViewById(R.id.ll_video_rightmenu);
		
		fullscreenButton = (ImageButton) controlView.findViewById(R.id.imgbtn_fullscreen);
		controlLayout = (RelativeLayout) controlView.findViewById(R.id.video_controll);
		followLearnLayout =  (LinearLayout) controlView.findViewById(R.id.ll_folllowlearn_text);
		wantLearnLayout =  (LinearLayout) controlView.findViewById(R.id.ll_wantlearn_text);
		appreciateLayout =  (LinearLayout) controlView.findViewById(R.id.ll_appreciate_text);
		wantLearnIcon = (ImageView) controlView.findViewById(R.id.image_video_hint_wantlearn);
		wantLearnText = (TextView) controlView.findViewById(R.id.text_video_hint_wantlearn);
		shareTextView = (TextView) controlView.findViewById(R.id.video_textview_share);

		playerController = new VideoControlHolder();
		playerController.rootView = controlView; 
		playerController.startButton = (ImageButton) controlView.findViewById(R.id.public_activity_videoplayer_btn_start); 
		playerController.likeButton = (ImageButton) controlView.findViewById(R.id.public_activity_videoplayer_btn_like);		
		playerController.currentTimeText = (TextView) controlView.findViewById(R.id.public_activity_videoplayer_currenttime);
		playerController.seekBar = (SeekBar) controlView.findViewById(R.id.public_activity_videoplayer_seekbar);
		playerController.totalTimeText = (TextView) controlView.findViewById(R.id.public_activity_videoplayer_totaltime);
		playerController.titleText = (TextView) controlView.findViewById(R.id.video_textview_title); 
		
		playerController.backButton = controlView.findViewById(R.id.public_activity_videoplayer_btn_back);
		playerController.shareButton = (ImageView) controlView.findViewById(R.id.public_activity_videoplayer_btn_share); 
		
		//替换样式
		playerController.pauseDrawable = R.drawable.selector_video_btn_pause;
		playerController.startDrawable = R.drawable.selector_video_btn_start;
		
		//注册监听
		playerController.likeButton.setOnClickListener(this); 	
		followLearnLayout.setOnClickListener(this);
		wantLearnLayout.setOnClickListener(this);
		appreciateLayout.setOnClickListener(this);
		
		// videoName must already be set by the base class, or the title shows its null text.
		playerController.titleText.setText(videoName);
		playerController.backButton.setOnClickListener(this);
		shareTextView.setOnClickListener(this); 
		// Clicks on the root view also reach onClick, which passes them to super.onClick.
		playerController.rootView.setOnClickListener(this); 
		
		fullscreenButton.setOnClickListener(this); 
		if(forceLandscape){
			fullscreenButton.setVisibility(View.INVISIBLE);
		}

		return playerController; 
	}

	
	


	private void noOp() {

	};

	/**
	 * 设置分享窗口
	 */
	private void initSharePopup() {
		sharePopup = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// This background is replaced two lines down; a non-null background is what lets a
		// PopupWindow close on outside touches.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
		sharePopup.setFocusable(true);
		// Translucent black (alpha 0xb0) that dims the screen behind the share options.
		ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
		sharePopup.setBackgroundDrawable(colorDrawable);
		sharePopup.setOutsideTouchable(true);
		sharePopup.setAnimationStyle(R.style.popwindowAnimation);

		shareQqLayout = (LinearLayout) shareView
				.findViewById(R.id.video_share_qq);
		shareWechatLayout = (LinearLayout) shareView
				.findViewById(R.id.video_share_wechart);
		shareWechatCircleLayout = (LinearLayout) shareView
				.findViewById(R.id.video_share_wechartcircle);

		shareQqLayout.setOnClickListener(this);
		shareWechatLayout.setOnClickListener(this);
		shareWechatCircleLayout.setOnClickListener(this);

		shareLayout = (LinearLayout) shareView
				.findViewById(R.id.video_share_layout);
		// The full-screen layout around the share buttons closes the popup when tapped (see the
		// video_share_layout case).
		shareLayout.setOnClickListener(this);
		shareView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}

		});

	}

	/**
	 * 设置自定义的toast
	 */
	private void initToastView() {
		// Replaces the toastView inflated in onCreate; showToast uses this layout and its two
		// child views.
		toastView = LayoutInflater.from(this).inflate(
				R.layout.video_play_toast, null);
		toastMessage = (TextView) toastView.findViewById(R.id.toast_message);
		toastImage = (ImageView) toastView.findViewById(R.id.toast_img);
	}

	/**
	 * 发送视频信息请求
	 */
	private void reportVideoView() {
		LoginManager userSession = LoginManager.getInstance(this,
				"com.taltedor.dancing");
		String userId = userSession.getUserId();
		VideoInfoRequest videoRequest = new VideoInfoRequest(userId, videoId);
		videoRequest.send();
	}

	@Override
	public void onClick(View v) {
		// The pre-click favorite state is captured before super.onClick so that a base-class
		// change to currentFavorite is not seen as the original state.
		if (v.getId() == R.id.public_activity_videoplayer_btn_like && !favoriteCaptured) {
			favoriteCaptured = true;
			initialFavorite = currentFavorite == 1;
		}
		super.onClick(v);
		switch (v.getId()) {

			// Each share case closes the popup, sets up the platform handler, fills title, text,
			// image and link, then starts the share with its own listener.
			case R.id.video_share_qq :
				trackEvent(context, "post_share_qq");
				dismissSharePopup();
				k qqHandler = new k(
						VideoDetailActivity.this, "YOUR_QQ_APP_ID",
						"YOUR_QQ_APP_KEY");
				qqHandler.i();

				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.d("精彩广场舞视频分享");
				qqShareContent.a(videoName);
				qqShareContent.a(new UMImage(context, shareImageUrl));
				// Prefers the loaded video's share link; falls back to shareUrl when currentVideo
				// has not arrived yet.
				if (currentVideo != null) {
					qqShareContent.b(currentVideo.getShareUrl());
				} else {
					qqShareContent.b(shareUrl);
				}
				shareService.a(qqShareContent);
				shareService.a(context, g.QQ,
						new QqShareListener(this));
				break;
			case R.id.video_share_wechart :
				trackEvent(context, "post_share_wechart");
				dismissSharePopup();
				String appId = "YOUR_WECHAT_APP_ID";
				String appSecret = "YOUR_WECHAT_APP_SECRET";
				com.umeng.socialize.weixin.a.a_2 wxHandler = new com.umeng.socialize.weixin.a.a_2(
						context, appId, appSecret);
				wxHandler.i();
				WeiXinShareContent wxContent = new WeiXinShareContent();
				wxContent.d("精彩广场舞视频分享");
				wxContent.a(videoName);
				if (currentVideo != null) {
					wxContent.b(currentVideo.getShareUrl());
				} else {
					wxContent.b(shareUrl);
				}
				wxContent.a(new UMImage(context, shareImageUrl));
				shareService.a(wxContent);
				shareService.a(context, g.WEIXIN,
						new WechatShareListener(this));
				break;
			case R.id.video_share_wechartcircle :
				trackEvent(context, "post_share_wechartcircle");
				dismissSharePopup();
				com.umeng.socialize.weixin.a.a_2 wxCircleHandler = new com.umeng.socialize.weixin.a.a_2(
						context, "YOUR_WECHAT_APP_ID",
						"YOUR_WECHAT_APP_SECRET");
				// Flag specific to the moments target; the plain chat target leaves it unset.
				wxCircleHandler.d(true);
				wxCircleHandler.i();
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.d("精彩广场舞视频分享");
				circleMedia.a(videoName);
				circleMedia.a(new UMImage(context, shareImageUrl));
				if (currentVideo != null) {
					circleMedia.b(currentVideo.getShareUrl());
				} else {
					circleMedia.b(shareUrl);
				}
				shareService.a(circleMedia);
				shareService.a(context, g.WEIXIN_CIRCLE,
						new WechatCircleShareListener(this));
				break;
			case R.id.video_share_layout :
				sharePopup.dismiss();
				break;

			// The result set here is set again in the same way by the finish() override, so the
			// back button and other exits report the same value.
			case R.id.public_activity_videoplayer_btn_back :
				Intent returnIntent = new Intent();
				if (!initialFavorite && currentFavorite == 1) {

					returnIntent.putExtra("changeFav", 1);
				} else if (initialFavorite && currentFavorite == 0) {

					returnIntent.putExtra("changeFav", -1);
				} else {
					returnIntent.putExtra("changeFav", 0);
				}
				setResult(RESULT_CHANGE_FAV, returnIntent);
				finish();
				break;

			case R.id.video_textview_share :
				trackEvent(context, "post_share");
				// Opens the share popup; tapping outside or the background layout closes it again.
				sharePopup.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
				break;

			case R.id.ll_folllowlearn_text :
				trackEvent(context, "post_followlearn");
				// Does nothing when no follow-learn video was supplied.
				if (followLearnVideo != null) {
					String url = followLearnVideo.getLinkUrl();
					UrlIntentParser parser = new UrlIntentParser(
							url);
					// In-app links replace this screen with the target video (request code 100)
					// and pass the current full-screen flag; setSwitchingVideo(true) is set before
					// finish. If buildIntent returns null nothing happens.
					if (parser.isNativeLink()) {
						Intent intent = parser.buildIntent(context);
						if (intent != null) {
							intent.putExtra("mIsFullScreent", fullScreen);
							videoNavigator.openVideo(this, intent,
									followLearnVideo, 100);
							setSwitchingVideo(true);
							finish();
						}

					} else {
						pausePlayer();
						Intent intent = new Intent(context,
								WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", followLearnVideo.getTitle());
						startActivity(intent);
					}
				}
				break;
			case R.id.ll_appreciate_text :
				trackEvent(context, "post_xinshang");
				if (appreciateVideo != null) {
					String url = appreciateVideo.getLinkUrl();
					UrlIntentParser parser = new UrlIntentParser(
							url);
					// Same flow as follow-learn, except the full-screen flag is not passed to the
					// new video.
					if (parser.isNativeLink()) {
						Intent intent = parser.buildIntent(context);
						if (intent != null) {
							videoNavigator.openVideo(this, intent,
									appreciateVideo, 100);
							setSwitchingVideo(true);
							finish();
						}
					} else {
						pausePlayer();
						Intent intent = new Intent(context,
								WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", appreciateVideo.getTitle());
						startActivity(intent);
					}
				}
				break;
			case R.id.ll_wantlearn_text :
				trackEvent(context, "post_usageSwitch");
				toggleWantLearn();
				break;

			// Only flips the flag and requests an orientation; the control changes happen later in
			// onConfigurationChanged.
			case R.id.imgbtn_fullscreen :
				if (fullScreen) {
					fullScreen = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					fullScreen = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				break;
			default :
				break;
			}
	}
	
	/**
	 * Flips isWantLearn before the request is sent and reports 1 for want or 0 for cancel;
	 * onRequestResult then refreshes the label. Logged-out users get the login screen with no
	 * change, and nothing happens while currentVideo is null.
	 */
	private void toggleWantLearn(){
		if (userSession.isLoggedIn()) {
			String userId = userSession.getUserId();
			if (currentVideo != null) {
				// 最后一个参数：0 取消想学，1 想学
				if (isWantLearn) {
					isWantLearn = false;
					wantLearnManager.reportWantLearn(userId,
							currentVideo.getVideoId(),
							0);

				} else {
					isWantLearn = true;
					wantLearnManager.reportWantLearn(userId,
							currentVideo.getVideoId(),
							1);
				}
			}
		} else {
			LoginManager.showLogin(context);
		}
	}

	

	/**
	 * Guards against dismissing a popup that is not showing; each share case calls this before
	 * starting the share.
	 */
	private void dismissSharePopup() {
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		t ssoHandler = shareService
				.b()
				.a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		if (!initialFavorite && currentFavorite == 1) {
			returnIntent.putExtra("changeFav", 1);
		} else if (initialFavorite && currentFavorite == 0) {
			returnIntent.putExtra("changeFav", -1);
		} else {
			returnIntent.putExtra("changeFav", 0);
		}
		setResult(RESULT_CHANGE_FAV, returnIntent);
		super.finish();
	}

	/**
	 * Ignores null views and any value other than VISIBLE, INVISIBLE or GONE.
	 */
	private void setViewVisibility(View view, int visibility) {
		if (view == null)
			return;
		switch (visibility) {
		case View.VISIBLE:
		case View.INVISIBLE:
		case View.GONE:
			view.setVisibility(visibility);
			break;
		}
	}

	/**
	 * Resets all three right-menu entries so that exactly one can then be shown for the active
	 * tab.
	 */
	private void hideLearnLayouts() {
		setViewVisibility(followLearnLayout, View.GONE);
		setViewVisibility(appreciateLayout, View.GONE);
		setViewVisibility(wantLearnLayout, View.GONE);
	}
	
	/**
	 * 屏幕旋转事件
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){			
			//在活动里处理横屏时候的ui事件
			if (fullscreenButton != null)
				fullscreenButton.setVisibility(View.INVISIBLE);
			if (rightMenuView != null)
				rightMenuView.setVisibility(View.VISIBLE);
			
			hideLearnLayouts();
			switch (currentTab) {
				case 1 : // 想学
					// The want-learn label is refreshed here from isWantLearn because a toggle
					// result may have come in while the menu was hidden.
					if (wantLearnText != null) {
						wantLearnText
						.setText(isWantLearn ? "已想学"
								: "想学");
						wantLearnIcon
						.setImageResource(isWantLearn ? R.drawable.wantlearn_pressed_fullscreen_learn
										: R.drawable.wantlearn_fullscreen_white);	
						setViewVisibility(wantLearnLayout, View.VISIBLE);
					}
								
					
					break;
				case 2 : // 跟学
					setViewVisibility(followLearnLayout, View.VISIBLE);
					break;
				case 3 : // 欣赏
					setViewVisibility(appreciateLayout, View.VISIBLE);
					break;
				default :
					if (rightMenuView != null)
						rightMenuView.setVisibility(View.GONE);
			}
		}else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			//在活动里处理竖屏时候的ui事件
			if (fullscreenButton != null)
				fullscreenButton.setVisibility(View.VISIBLE);
			if (rightMenuView != null)
				rightMenuView.setVisibility(View.GONE);
			
		}
	}
	
}
