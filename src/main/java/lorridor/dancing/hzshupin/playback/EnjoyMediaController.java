/*
 * Builds a media controller whose views come from its own inflated layout and adds a full-screen
 * button to it. setControllerHolder fills the shared holder from that layout, and
 * initControllerView runs the parent setup before attaching the button listener. A click toggles
 * the player's full-screen mode and then shows the controller again. updateFullScreen ties the
 * button's visibility to the player's full-screen state.
 */
package lorridor.dancing.hzshupin.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.view.IndicatorProgressBar;

public class EnjoyMediaController extends NativeMediaController  {

	public EnjoyMediaController(Context context) {
		super(context);
	}

	@Override
	protected void setControllerHolder(
			BaseMediaControllerHolder holder) {
		LayoutInflater inflater= LayoutInflater.from(mContext);
		// With no parent passed, the root's layout_ attributes are not applied here. The root is
		// stored as parentLayout so that the holder's setVisibility covers the whole panel.
		View root = inflater.inflate(R.layout.enjoy_video_native_controller, null);
		holder.parentLayout = root;
		holder.playStateView = (RelativeLayout)root.findViewById(R.id.enjoy_pause_state_layout);
		holder.pauseIndicator = (TextView)root.findViewById(R.id.enjoy_image_pause_indicator);
		holder.videoplayerCtl = (RelativeLayout) root.findViewById(R.id.enjoy_activity_videoplayer_controller);
		holder.progressBar = (IndicatorProgressBar) root.findViewById(R.id.enjoy_activity_videoplayer_seekbar);
		holder.totalTimeView = (TextView) root.findViewById(R.id.enjoy_activity_videoplayer_totaltime);
		holder.currentTimeView = (TextView) root.findViewById(R.id.enjoy_activity_videoplayer_currenttime);
		// This layout does not assign the stop button, title, segment layout or seek indicators.
		holder.fullscreenImageView = (ImageView)root.findViewById(R.id.enjoy_videoplayer_fullscreen_imageview);
	}

	@Override
	protected void initControllerView(
			BaseMediaControllerHolder holder) {
		if(holder != null){
			super.initControllerView(holder);
			if(holder.fullscreenImageView != null){
				holder.fullscreenImageView.setOnClickListener(mFullscreenListener);
			}
		}
	}
	
	private View.OnClickListener mFullscreenListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			doToggleFullscreen();
			show(false);
		}
	};
	
	public void doToggleFullscreen() {
		if (mPlayer != null) {
			// 这句一定要放在进入或退出窗口播放模式之前
			updateFullScreen();
			mPlayer.toggleFullScreen();
		}
	}
	
	/**
	 * The button is hidden while the player reports full screen and shown otherwise. Nothing
	 * happens until the root view, holder, button and player all exist.
	 */
	public void updateFullScreen() {
		if (mRoot != null && mHolder != null) {
			if (mHolder.fullscreenImageView != null && mPlayer != null) {
				if (mPlayer.isFullScreen()) {
					 mHolder.fullscreenImageView.setVisibility(View.GONE);
				} else {
					mHolder.fullscreenImageView.setVisibility(View.VISIBLE);
				}
				updatePausePlay();
			}
		}
	}
}
