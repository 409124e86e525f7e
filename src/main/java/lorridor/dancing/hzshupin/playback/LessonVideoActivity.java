/*
 * Plays a lesson video whose ItemModel arrives in the starting intent. onCreate sets the layout,
 * reads the item, and attaches a callback to the SurfaceView holder. It then creates a
 * NativeMediaController with the lesson title bar and a VideoEvaluateController for the item,
 * finds the title text and loading bar, and toggles the system bars. The intent must carry the
 * item, because onCreate reads itemModel's fields right after reading the extra.
 */
package lorridor.dancing.hzshupin.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.utils.Utils;

/**
 * 
 * <p>
 * 本地课程播放
 * </p>
 *
 */
public class LessonVideoActivity extends VideoPlayActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_native_activity);
		
		getVideoFromIntent(getIntent());
		
		mHandler = new MessageHandler();
		listener = new Listener();

		mStart = System.currentTimeMillis();

		mViewViewHolder = findViewById(R.id.video_container);

		// The full-screen flag is set to true before any playback begins.
		mIsFullScreent = true;
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new PlayerCallback());

		mController = new NativeMediaController(this);
		mController.setTitleView(findViewById(R.id.rlyt_lesson_video_title));

		mVideoEvaluateController = new VideoEvaluateController(this);
		// The practice count is passed only when the item has attender data, while the item id is
		// always set.
		if (null != itemModel.attender) {
			mVideoEvaluateController.setPracticeTimes(itemModel.attender.attendCount);
		}
		mVideoEvaluateController.setItemId(itemModel.itemId);
		
		mTitleTextView = (TextView) findViewById(R.id.video_textview_titlebase);
		
		mLoadingProgressBar = (LinearLayout)findViewById(R.id.llyt_auto_load_more);		
		Utils.toggleShowHideyBar(this);
	}
	
	/**
	 * The item is read from the serializable extra "tv.lorridor.data"; a null intent leaves
	 * itemModel unchanged.
	 */
	private void getVideoFromIntent(Intent intent){
		if(intent != null){          
			itemModel = (ItemModel) intent.getSerializableExtra("tv.lorridor.data");
		}
	}
	
	
}
