/*
 * Plays a dance video through BaseNativeVideoPlayerActivity and adds favorite, share and download
 * controls to its overlay. onCreate reads the video id, favorite flag, path, thumbnail, title,
 * share link and an optional Video from playerIntent, sends a VideoInfoRequest, and prepares the
 * share popup and the toast view. createControlHolder builds the overlay and binds the download
 * button. Favorite taps send a VideoFavoriteRequest with this activity as the callback, and
 * onResult then updates the like button, the label, the toast and favState. On finish, favState is
 * compared with the starting flag and returned as a changeFav extra.
 */
package com.taltedor.dancing.module.video;

import app.net.http.callback.ResultCallback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.VideoFavoriteRequest;
import com.taltedor.dancing.api.VideoInfoRequest;
import com.taltedor.dancing.model.Video;
import com.taltedor.dancing.module.download.btn.DownloadButton;
import com.taltedor.dancing.module.download.utils.DownloadInfo;
import com.taltedor.dancing.module.download.utils.DownloadManager;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.nativevideo.BaseNativeVideoPlayerActivity;
import com.taltedor.dancing.utils.nativevideo.VideoControlHolder;
import com.taltedor.dancing.utils.nativevideo.controller.VideoControllerProvider;

/**
 * 视频播放页
 *
 */
public class DanceVideoPlayerActivity extends BaseNativeVideoPlayerActivity implements ResultCallback,
														View.OnClickListener, VideoControllerProvider {

	private Context context;
	private int videoId;
	private String videoPath;
	private String thumbUrl;
	private String videoTitle;
	private boolean isFav;
	private int favState = -1; //用于判断收藏状态（-1：无操作，1：完成收藏，0：完成取消收藏
	/**
	 * Passed to setResult as the result code, so the caller sees 1000 in resultCode together with
	 * the changeFav extra.
	 */
	public static final int REQUEST_CODE_PLAYER = 1000; 
	private View shareView;
	private PopupWindow popupWindow;
    private LinearLayout shareButton;
    private LinearLayout collectLayout;
    private LinearLayout shareQqButton;
    private LinearLayout shareWechatButton;
    private TextView collectText;
    private LinearLayout shareCircleButton;
    private LinearLayout shareLayout;
    private LoginManager loginManager;
    /**
     * Comes from the "sharelink" extra; the share branches use it only when no Video object was
     * passed.
     */
    private String shareLink;
    UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Video video;
	private RelativeLayout controlLayout;
	private VideoControlHolder controlHolder;
    private View toastView;
    private TextView toastMessage;
	private ImageView toastImage;
	private DownloadButton downloadButton;

	/**
	 * Receives the outcome of each favorite request. Codes 701 and 702 update the like button, the
	 * collect text, the toast and favState, while 703 only shows the failure text taken from
	 * msg.obj. The two application flags are set to true for every message, including unknown
	 * codes.
	 */
	@Override
	public void onResult(Message msg) {
		DancingApplication.getInstance().setHidden(true);
		DancingApplication.getInstance().setReady(true);
		switch (msg.what) {
		case 701: // 收藏成功
			controlHolder.likeButton.setSelected(true);
			collectText.setText("已收藏");
			showToast("收藏成功", R.drawable.fav_big_icon_active);
			// favState records only the latest completed action; finish compares it with the isFav
			// flag read at launch.
			favState = 1;
			break;
		case 702: // 取消收藏
			collectText.setText("收藏");
			controlHolder.likeButton.setSelected(false);
			showToast("取消收藏", R.drawable.fav_big_icon);
			favState = 0;
			break;
		case 703: // 操作失败
			Toast.makeText(context, "操作失败：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
    private Toast toast = null;

	/**
	 * Reuses a single Toast that is created on the first call. The text and icon are set on the
	 * shared toastView before it is attached and shown, so a second call while a toast is visible
	 * updates that same toast.
	 */
	private void showToast(String message, int resId) {
		toastMessage.setText(message);
		toastImage.setImageResource(resId);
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
		// Keeps the screen from turning off while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		loginManager = LoginManager.getInstance(context, "com.taltedor.dancing");
		shareService.b().o();
		
		// The extras come from playerIntent, not from getIntent(). Every field below depends on
		// these keys, and a missing int or boolean extra reads as 0 or false.
		Bundle savedData = playerIntent.getExtras();
		LayoutInflater inflater = getLayoutInflater();
		//获取视图
		toastView = inflater.inflate(R.layout.toast_layout, null);
		shareView = inflater.inflate(R.layout.video_layout_share, null);
		//获取参数
		videoId = savedData.getInt("videoId");
		isFav = savedData.getBoolean("isFav");
		videoPath = savedData.getString("path");
		thumbUrl = savedData.getString("thumb");
		videoTitle = savedData.getString("title");
		shareLink = savedData.getString("sharelink");
		// video may be null; the share branches and the download setup each check for that and
		// fall back to other values.
		video = (Video) savedData.getSerializable("video");
		
		recordView();
		initSharePopup();
		// initToastView inflates a different layout into toastView, replacing the view from the
		// earlier inflate; showToast uses this later view and its message and image children.
		initToastView();
	}

	/**
	 * Builds the player's control overlay and wires its buttons to this activity's onClick. It
	 * reads isFav, videoTitle, videoId and video, all of which onCreate fills from the extras.
	 */
	@Override
	public VideoControlHolder createControlHolder() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.video_native_controlholder, null);
	    controlLayout = (RelativeLayout) view.findViewById(R.id.video_controll);
	    collectLayout = (LinearLayout) view.findViewById(R.id.ll_video_collect);
	    shareButton = (LinearLayout) view.findViewById(R.id.ll_video_share);
	    collectText = (TextView) view.findViewById(R.id.tv_collect_text);
	    downloadButton = (DownloadButton) view.findViewById(R.id.downbtn_video);
	        
        // The download button is hidden whenever the application reports itself suspended, and
        // shown otherwise.
        if(DancingApplication.getInstance().getSuspended()){
        	downloadButton.setVisibility(View.GONE);
        }else{
        	downloadButton.setVisibility(View.VISIBLE);
        }
	    
	    controlHolder = new VideoControlHolder();
		controlHolder.rootView = view;
		controlHolder.startButton = (ImageButton) view.findViewById(R.id.public_activity_videoplayer_btn_start);
		controlHolder.currentTime = (TextView) view.findViewById(R.id.public_activity_videoplayer_currenttime);
		controlHolder.seekBar = (SeekBar) view.findViewById(R.id.public_activity_videoplayer_seekbar);
		controlHolder.totalTime = (TextView) view.findViewById(R.id.public_activity_videoplayer_totaltime);
		controlHolder.titleView = (TextView) view.findViewById(R.id.video_textview_title);
		controlHolder.backButton = view.findViewById(R.id.public_activity_videoplayer_btn_back);
		controlHolder.shareButton = (ImageView) view.findViewById(R.id.public_activity_videoplayer_btn_share);
		controlHolder.pauseIcon = R.drawable.selector_video_btn_pause;
		controlHolder.startIcon = R.drawable.selector_video_btn_start;
	    controlHolder.likeButton = (ImageButton)view.findViewById(R.id.public_activity_videoplayer_btn_like);
	    controlHolder.likeButton.setOnClickListener(this);
	    
		// The like button's selected state and the collect label start from isFav, and onResult
		// keeps them in step. onClick reads the selected state to choose between adding and
		// removing the favorite.
		if (isFav) {
			controlHolder.likeButton.setSelected(true);
			collectText.setText("已收藏");
		}else{
			controlHolder.likeButton.setSelected(false);
			collectText.setText("收藏");
		}
	    controlHolder.titleView.setText(videoTitle);
		controlHolder.backButton.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
	    // Looks up an existing download record by video id first. A new record is built only when
	    // none exists and a Video was passed; with neither, the button is left unbound.
	    DownloadInfo downloadInfo = DownloadManager.getInstance(context).findByVideoId(videoId);
	    if (downloadInfo == null && video != null) {
	    	downloadInfo = DownloadInfo.fromVideo(context, video);
	    }
	    if(downloadInfo != null){
			downloadButton.bind(downloadInfo, null, false, true, true);
		}
		return controlHolder;
	}
	
	private void initSharePopup() {
        popupWindow = new PopupWindow(shareView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background drawable before outside touches or the back key can
        // dismiss it; the empty BitmapDrawable supplies one without drawing anything visible.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwindowAnimation);
        
        shareQqButton = (LinearLayout) shareView.findViewById(R.id.video_share_qq);
        shareWechatButton = (LinearLayout) shareView.findViewById(R.id.video_share_wechart);
        shareCircleButton = (LinearLayout) shareView.findViewById(R.id.video_share_wechartcircle);
        shareQqButton.setOnClickListener(this);
        shareWechatButton.setOnClickListener(this);
        shareCircleButton.setOnClickListener(this);
        
        shareLayout = (LinearLayout) shareView.findViewById(R.id.video_share_layout);
        // The whole share layout is clickable too, and onClick closes the popup for it, so a tap
        // anywhere outside the three buttons closes the popup.
        shareLayout.setOnClickListener(this);
	}
	
	private void initToastView() {
		toastView = LayoutInflater.from(this).inflate(R.layout.video_play_toast, null);
		toastMessage = (TextView) toastView.findViewById(R.id.toast_message);
		toastImage = (ImageView) toastView.findViewById(R.id.toast_img);
	}

	private void recordView() {
		LoginManager loginManager = LoginManager.getInstance(this, "com.taltedor.dancing");
		VideoInfoRequest videoInfoRequest = new VideoInfoRequest(loginManager.getToken(), videoId);
		videoInfoRequest.send();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_activity_videoplayer_btn_like:
			// act is 1 (add) when the button is not selected and 0 (remove) when it is. Without a
			// login no request is sent: the login screen opens instead and the button stays
			// unchanged.
			int act = 0;
			if (!v.isSelected()) { //未收藏
				act = 1;
			} 
			if(loginManager.isLogin()){
				VideoFavoriteRequest videoFavoriteRequest = new VideoFavoriteRequest(this);
				videoFavoriteRequest.sendFavorite(loginManager.getToken(), videoId, act);
			}else{
				LoginManager.startLogin(context);
			}
			break;
		case R.id.public_activity_videoplayer_btn_back:
			Intent resultIntent = new Intent();
			if (!isFav && favState == 1) {
				resultIntent.putExtra("changeFav", 1);
			}else if (isFav && favState == 0) {
				resultIntent.putExtra("changeFav", -1);
			}else {
				resultIntent.putExtra("changeFav", 0);
			}
			setResult(REQUEST_CODE_PLAYER, resultIntent);
			finish();
			break;
		case R.id.video_share_layout:
			popupWindow.dismiss();
			break;
		case R.id.video_share_qq:
			dismissSharePopup();
				// Each share branch closes the popup and sets up the platform handler. It then
				// builds the content from a fixed text, the video title and the thumbnail URL, and
				// starts the share with a listener for that platform.
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				qqSsoHandler.i();
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.d("精彩广场舞视频分享");
				qqShareContent.a(videoTitle);
				qqShareContent.a(new UMImage(context, thumbUrl));
				// The link prefers the Video object's share URL and falls back to the "sharelink"
				// extra when no Video was passed; the WeChat and circle branches make the same
				// choice.
				if(video != null){
					qqShareContent.b(video.getShareUrl());
				}else{
					qqShareContent.b(shareLink);
				}
				shareService.a(qqShareContent);
				shareService.a(context, SHARE_MEDIA.QQ, new QqShareListener(this));
			break;
		case R.id.video_share_wechart:
			dismissSharePopup();
				UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID");
				wxHandler.i();
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.d("精彩广场舞视频分享");
				weixinContent.a(videoTitle);
				if(video != null){
					weixinContent.b(video.getShareUrl());
				}else{
					weixinContent.b(shareLink);
				}
				weixinContent.a(new UMImage(context, thumbUrl));
				shareService.a(weixinContent);
				shareService.a(context, SHARE_MEDIA.WEIXIN, new WeixinShareListener(this));
			break;
		case R.id.video_share_wechartcircle:
			dismissSharePopup();
				UMWXHandler wxHandler2 = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID");
				// setToCircle(true) is applied before the handler's next call, marking this
				// handler for the circle target rather than a single chat.
				wxHandler2.setToCircle(true);
				wxHandler2.i();
				
				CircleShareContent circleContent2 = new CircleShareContent();
				circleContent2.d("精彩广场舞视频分享");
				circleContent2.a(videoTitle);
				circleContent2.a(new UMImage(context, thumbUrl));
				if(video != null){
					circleContent2.b(video.getShareUrl());
				}else{
					circleContent2.b(shareLink);
				}
				shareService.a(circleContent2);
				shareService.a(context, SHARE_MEDIA.WEIXIN_CIRCLE, new CircleShareListener(this));
				break;
		case R.id.ll_video_collect:
			int actb = 0;
			// The collect row acts like the like button, but it reads the like button's state
			// because the tapped row itself carries no selection.
			if (!controlHolder.likeButton.isSelected()) { // 未收藏
				actb = 1;
			}
			if (loginManager.isLogin()) {
				VideoFavoriteRequest favoriteRequest = new VideoFavoriteRequest(this);
				favoriteRequest.sendFavorite(loginManager.getToken(), videoId, actb);
			}else{
				LoginManager.startLogin(context);
			}
			break;
		case R.id.ll_video_share:
        	// The popup is shown centered horizontally in the window of the tapped view, at
        	// vertical offset 0.
        	popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}
	
	private void dismissSharePopup() {
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
    /** 相关回调 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 获取sso回调 handler */
        UMSsoHandler ssoHandler = shareService.b().a(requestCode);
        if (ssoHandler != null) {
        	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every exit reports the net favorite change in "changeFav". Opened unfavorited with a last
	 * action of add gives 1, opened favorited with a last action of remove gives -1, and anything
	 * else gives 0. Example: isFav true, remove (favState 0), then add again (favState 1) gives 0,
	 * because the final state matches the start. The back button builds this same result before
	 * calling finish.
	 */
	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		if (!isFav && favState == 1) {
			resultIntent.putExtra("changeFav", 1);
		}else if (isFav && favState == 0) {
			resultIntent.putExtra("changeFav", -1);
		}else {
			resultIntent.putExtra("changeFav", 0);
		}
		setResult(REQUEST_CODE_PLAYER, resultIntent);
		super.finish();
	}
	
}
