/*
 * Hosts video playback for its subclasses. It sizes the video container, picks a source from a
 * downloaded file or from the item's download nodes, and runs an IJK VideoView with a
 * MediaController. Full-screen switching goes through the screen orientation: toggleFullScreen
 * requests landscape or portrait, then onConfigurationChanged sets the view's full-screen flag and
 * recomputes the container and surface sizes. On a player error, background threads look up the
 * client IP and the VIA header of the playing URL, a main-thread Handler receives the result, and
 * one report listing the item's source URLs goes to the log and to analytics.
 */
package lorridor.dancing.hzshupin.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.BaseActivity;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.IPValue;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Storage;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.utils.VideoGetInfo;

import roboguice.inject.InjectView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * 
 * <p>
 * 公共的播放视频界面
 * </p>
 *
 */
public abstract class EnjoyVideoActivity extends BaseActivity implements VideoView.FullScreenListener,
		VideoView.ErrorReportListener {

	/**
	 * onCreate reads this view's layout params right after super.onCreate, so the view must
	 * already be injected by then.
	 */
	@InjectView(R.id.enjoy_video_container)
    protected FrameLayout mFrameLayoutVideoContaioner;
    
    /**
     * When this is non-null and holds a video, playVideo takes its source from that video and
     * upLoadError lists the node URLs.
     */
    protected ItemModel itemModel;
    
    protected VideoView mVideoView;
    protected MediaController mMediaController;
	protected View mBufferingIndicator;
	protected TextView mSeekView;
	
	protected String mItemTitle;
	protected String mItemAuthor;
	/**
	 * -1 means no id was passed; with a valid id and no item, the downloaded file is played.
	 */
	protected int mediaId = -1;
	protected int type = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0.56 of the screen width is close to 16:9; for example, a 1080-pixel-wide screen gives
		// 604 px.
		int height = (int) (0.56f * Utils.getScreenWidthPixels(this));
		ViewGroup.LayoutParams params = mFrameLayoutVideoContaioner
				.getLayoutParams();
		params.height = height;
		mFrameLayoutVideoContaioner.setLayoutParams(params);
		// The native libraries are loaded before any player is built, and the profiler started
		// here is ended in onDestroy.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The id and type are read again on every resume.
		mediaId= this.getIntent().getIntExtra("id",-1);
		if(null != getIntent() && null != getIntent().getExtras() && mediaId != -1){
			type = getIntent().getIntExtra("type", -1);
			String fileName = getIntent().getStringExtra("name");
			// The name is expected as digits, an underscore, the title and an extension. For
			// example, "12_Basic Step.mp4" gives "Basic Step", and greedy matching keeps inner
			// dots, so "3_a.b.mp4" gives "a.b".
			Pattern p = Pattern.compile("\\d+_(.+)\\.\\S*");   
	         Matcher m = p.matcher(fileName);   
	         // The title is only taken when the name matches; a null name throws in matcher.
	         boolean found = m.find();   
	          int count = m.groupCount();
	         if(found && count > 0){
	        	 mItemTitle = m.group(1); 
	        	 mItemAuthor = getIntent().getStringExtra("author");
	         }
		}
		// Both branches call playVideo, which itself chooses between the item's video and the
		// downloaded file.
		if(itemModel != null && itemModel.video != null){
	    	playVideo();
		}else if(mediaId != -1){
			playVideo();
		}
		initReportPlayCountLoader();
	}
	
	/**
	 * In full screen, the title back button leaves full screen instead of running the base click
	 * handling.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_back
				&& mVideoView != null
				&& mVideoView.isFullScreen()) {
			toggleFullScreen();
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * In full screen, back only requests portrait, and the key is not passed to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mVideoView != null
				&& mVideoView.isFullScreen()) {
			toggleFullScreen();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Holds the source chosen in playVideo, which onErrorReport probes. The id-only path plays a
	 * local variable and leaves this field unchanged.
	 */
	protected String url;
	protected void playVideo(){		
		// The first call builds the controller and view and starts playback; later calls only
		// resume the existing view.
		if (mVideoView == null) {
			mMediaController = new MediaController(this);
			mMediaController.setBackBtnClickListener(this);
			// Share is offered when there is no item or when the item carries share data.
			if(itemModel == null || itemModel.get__share() != null)
			mMediaController.enableShareTv(getString(R.string.btn_share), this);			
			mBufferingIndicator = findViewById(R.id.buffering_indicator);
			mSeekView = (TextView) findViewById(R.id.seek_info);
			mVideoView = (VideoView) findViewById(R.id.video_view);
			mVideoView.setMediaController(mMediaController);
			mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
			mVideoView.setSeekPosView(mSeekView);
			mVideoView.setErrorReportListener(this);
			if(itemModel != null){
				/**
				 * 这里添加获取课程视频的时候跟cache相关的操作
				 * 判断视频是否下载，如果已经下载直接播放，否则播放网络视频
				 */
				url = getDownloadVideoUrlInfo(itemModel.video.mediaId);
				// If the download is missing or its file is gone, the result is null, so the URL
				// of the source VideoGetInfo.getHigh picks from downloadNodes is used instead. If
				// that source is also null, the path stays null.
				if(url == null){
					MediaVideoSourceModel mediaVideoSourceModel = VideoGetInfo.getHigh(itemModel.video.downloadNodes);
					if(mediaVideoSourceModel != null){
						url = mediaVideoSourceModel.url;
					}
				}
				mVideoView.setVideoPath(url);
			}else if(mediaId != -1){
				String localUrl = getDownloadVideoUrlInfo(mediaId);
				mVideoView.setVideoPath(localUrl);
			}else{
				// With neither an item nor an id, playback does not start, but mVideoView is
				// already set, so a later call takes the resume branch.
				return;
			}
			mVideoView.setFullScreenListener(this);
			
		
			mVideoView.requestFocus();
			mVideoView.start();
		} else {
			mVideoView.resume();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}
	
	abstract protected void initReportPlayCountLoader();
	
	/**
	 * 获取缓存课程视频的时候跟缓存时创建的文件路径相关的代码
	 */
	private String getDownloadVideoUrlInfo(int videoId){
		// Returns a path only when the manager reports the id as downloaded and a file exists at
		// the download directory plus its stored name; otherwise returns null.
		String url = null;
		if(DownloadManager.getInstance(this).videoIsDownloaded(videoId)){
			String fileName = DownloadManager.getInstance(this).getDownloadInfo(videoId).getFileName();
			url = Storage.getDownloadPath(this, Const.CACHE_DIR_DOWNLOAD) + File.separator + fileName;
			File videoFile = new File(url);
			if(!videoFile.exists()){
				url = null;
			}		
		}
		return url;
	}
	
	/**
	 * Only the orientation is requested here; the layout switch follows in onConfigurationChanged
	 * once the new orientation arrives.
	 */
	@Override
	public void toggleFullScreen() {
		if (mVideoView != null) {
			if (mVideoView.isFullScreen()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	protected void setViewHolderHeight() {
		LinearLayout.LayoutParams lp = null;
		// -1 is MATCH_PARENT. The container's params are cast to LinearLayout params, and
		// mVideoView must be non-null, which resetVideoSurfaceLayout checks.
		if (mVideoView.isFullScreen()) {
			lp = (LinearLayout.LayoutParams) mFrameLayoutVideoContaioner.getLayoutParams();
			lp.width = -1;
			lp.height = -1;

		} else {
			// Keeps the video aspect at full screen width; e.g. 1080 wide and a 1280x720 video
			// gives 607 px. A zero video width falls back to the starting 0.56 of screen width.
			int height = mVideoView.getVideoWidth() > 0 ? Utils.getScreenWidthPixels(this)
					* mVideoView.getVideoHeight() / mVideoView.getVideoWidth()
					: (int) (0.56f * Utils.getScreenWidthPixels(this));

			lp = (LinearLayout.LayoutParams) mFrameLayoutVideoContaioner.getLayoutParams();

			lp.width = -1;
			lp.height = height;
		}

		if (lp != null) {
			mFrameLayoutVideoContaioner.setLayoutParams(lp);
			// In full screen this passes -1 rather than a pixel height.
			mVideoView.setWindowHeight(lp.height);
		}
	}
	
	protected void resetVideoSurfaceLayout(){
		if (mVideoView != null) {

			setViewHolderHeight();

			FrameLayout.LayoutParams lp = null;
			// Letterboxing needs known video dimensions; until they are known, or outside full
			// screen, the surface fills the container.
			if (mVideoView.isFullScreen() && mVideoView.getVideoWidth() > 0 && mVideoView.getVideoHeight() > 0) {

				// The longer and shorter display sides are used, so the result is landscape even
				// if the display still reports portrait values.
				int currentScreenWidth = Utils
						.getScreenWidthPixelsByDisplay(this) > Utils
						.getScreenHeightPixelsByDisplay(this) ? Utils
						.getScreenWidthPixelsByDisplay(this) : Utils
						.getScreenHeightPixelsByDisplay(this);
				int currentScreenHeight = Utils
						.getScreenWidthPixelsByDisplay(this) < Utils
						.getScreenHeightPixelsByDisplay(this) ? Utils
						.getScreenWidthPixelsByDisplay(this) : Utils
						.getScreenHeightPixelsByDisplay(this);

				// Ratios are compared at four decimals, so nearly equal ratios count as equal and
				// the surface fills the screen.
				BigDecimal screenAspectRatio = new BigDecimal(
						currentScreenWidth).divide(new BigDecimal(
						currentScreenHeight), 4, BigDecimal.ROUND_HALF_UP);   
				BigDecimal videoAspectRatio = new BigDecimal(
						mVideoView.getVideoWidth())
						.divide(new BigDecimal(mVideoView.getVideoHeight()), 4,
								BigDecimal.ROUND_HALF_UP);
 
				// When the screen is wider than the video, the surface fits the height: a
				// 1920x1080 screen (1.7778) with a 640x480 video (1.3333) gives a centered
				// 1440x1080 surface.
				if (screenAspectRatio.compareTo(videoAspectRatio) > 0) {
					int newWidth = currentScreenHeight
							* mVideoView.getVideoWidth()
							/ mVideoView.getVideoHeight();
					lp = new FrameLayout.LayoutParams(newWidth,
							currentScreenHeight);
					lp.gravity = Gravity.CENTER;
				} else if (screenAspectRatio.compareTo(videoAspectRatio) < 0) {
					int newHeight = mVideoView.getVideoHeight()
							* (int) currentScreenWidth
							/ mVideoView.getVideoWidth();
					lp = new FrameLayout.LayoutParams((int) currentScreenWidth,
							newHeight);
					lp.gravity = Gravity.CENTER;
				} else {
					lp = new FrameLayout.LayoutParams(-1, -1);
					lp.gravity = Gravity.CENTER;
				}
			} else {
				lp = new FrameLayout.LayoutParams(-1, -1);
				lp.gravity = Gravity.CENTER;
			}

			if (lp != null) {
				mVideoView.setLayoutParams(lp);
			}
		}
	}
	
	protected void toFullScreen() {
		if (mVideoView == null) {
			return;
		}
		// The flag is set before resetVideoSurfaceLayout because both sizing methods read
		// isFullScreen.
		mVideoView.setFullScreen(true);
		hideBackBtn();
		resetVideoSurfaceLayout();
	}

	protected void exitFullScreen() {
		if (mVideoView == null) {
			return;
		}
		mVideoView.setFullScreen(false);
		showBackBtn();
		resetVideoSurfaceLayout();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other orientations change nothing, but the system bars are toggled on every
		// configuration change.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toFullScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			exitFullScreen();
		}
		Utils.toggleShowHideyBar(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	public void onErrorReport(int framework_err, int impl_err) {
		// url is the field set in playVideo, so an id-only playback reports whatever that field
		// holds, which is null if no item was ever played.
		getVIA(url, framework_err, impl_err);
	}
	
	private String VIA = null;
	private String IP = null;
	private int VIA_WHAT = 1;
	
	private void getVIA(final String url,final int what,final int extra) {
		

		// The IP lookup runs on its own thread in parallel, so the report carries whatever IP
		// holds when upLoadError builds it.
		getIp();

		if(url == null||"".equals(url)){
			upLoadError(what, extra, "Video play URL is NULL");
			return;
		}
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{

					if(url!=null&&!"".equals(url)){
						URL mUrl = new URL(url);
						HttpURLConnection connection = (HttpURLConnection) mUrl
								.openConnection();
						// "identity" asks the server for an uncompressed response. Only the
						// headers are needed: the VIA value, or the exception message, is passed
						// back through sendMsg.
						connection.setRequestProperty("Accept-Encoding",
								"identity");
						connection.connect();
						VIA = connection.getHeaderField("VIA");
						
						if(VIA!=null&&!"".equals(VIA)){
							sendMsg(what, extra, "");
						}else{
							sendMsg(what, extra, "GET VIA FAIL");
						}
						LorriDorLog.d("INFO", VIA);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					sendMsg(what, extra, String.valueOf(e1.getMessage()));
				}
			}
		});
		thread.start();
	}
	
	private void sendMsg(int what,int extra,String msg){
		// The error codes and message travel in the Bundle, and what is set to VIA_WHAT, which
		// matches the handler's case 1.
		Message msg2 = new Message();
		Bundle bundle= new Bundle();
		bundle.putInt("what", what);
		bundle.putInt("extra", extra);
		bundle.putString("msg", msg);
		msg2.setData(bundle);
		msg2.what = VIA_WHAT;
		handler.sendMessage(msg2);
	}
	
	private void getIp() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					URL mUrl = new URL(
							"http://api.example/api/v2/misc/ip");
					HttpURLConnection connection = (HttpURLConnection) mUrl
							.openConnection();
					connection.setRequestProperty("Accept-Encoding",
							"identity");
					connection.connect();
					InputStream is = connection.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					String result = "";
					String readLine = null;
					while ((readLine = br.readLine()) != null) {
						result += readLine;
					}
					is.close();
					br.close();
					connection.disconnect();

					// The body is parsed as a BasicResult that wraps an IPValue. IP is set only
					// when that data and its ip are present, and parse failures are only printed.
					if(result!=null&&!"".equals(result)){
						try{
							Gson gson = new Gson();
					        BasicResult<IPValue> data = gson.fromJson(result,
					        		new TypeToken<BasicResult<IPValue>>(){}.getType());
					        if(data!=null&&data.getData()!=null&&data.getData().ip!=null){
					        	IP = data.getData().ip;
					        	
								LorriDorLog.e("IP", data.getData().ip);
					        }
						}catch(Exception e1){
							e1.printStackTrace();
						}
						LorriDorLog.d("INFO", VIA);
					}

				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * The Handler is created with the activity, so upLoadError runs on the thread that built the
	 * activity, not on the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case 1 : {
						Bundle data = msg.getData();
						int what = data.getInt("what");
						int extra = data.getInt("extra");
						String massge = data.getString("msg");
						upLoadError(what, extra, massge);
						break;
					}
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	
	
	private void upLoadError(int what,int extra,String msg){
		
		String errorlistStrings = "urls is: ";
		
		// Every source URL of every node is appended with a trailing comma, for example "urls is:
		// a.mp4,b.mp4,". With no item or no nodes, only the prefix remains.
		if(itemModel != null&&itemModel.video!=null&&
		   itemModel.video.nodes!=null&&itemModel.video.nodes.size()>0){

			for(MediaVideoNodeModel item : itemModel.video.nodes){
				for(MediaVideoSourceModel source : item.source){
					errorlistStrings+=source.url+",";
				}
			}
		}
		if(VIA==null||"".equals(VIA)){
			VIA = "VIA GET FAIL";
		}
		if(IP==null||"".equals(IP)){
			IP = "IP GET FAIL";
		}
		String string = "VideoPlayError what new:"+what+"; extra:"+extra+"; name:"+(itemModel != null ? itemModel.title : null)+"; URLs:"+errorlistStrings+"; VIA:"+VIA+"; IP:"+IP;
		if(msg!=null&&!"".equals(msg)){
			string+="; VIA msg: "+msg;
		}
		// The same text goes to the log and to Umeng error reporting, while the "video.error" user
		// event carries only the URL list.
		LorriDorLog.e(getClass().getSimpleName(),string);
		MobclickAgent.reportError(this,string);
		UserEventAgent.onEvent(StatisticsParamMap.
				   getInstance().getStatisticMap("video.error", errorlistStrings, null, null));
	}
	
}
