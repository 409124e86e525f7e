/*
 * Plays a video from a list of source nodes, where each node holds URLs ordered by quality level,
 * and falls back to the next node when playback fails. A single shared instance is used. The
 * caller's listeners are only stored, while inner listeners registered on the base player
 * intercept events and forward them. The expected order is getInstance, then initListener, then
 * setDataSourceArrayByModel, optionally setLevelQuality, and then startLoad(null). The shared pair
 * tryPosition and levelQuality indexes datasourceArray for startLoad, getPlayURL and the retry
 * logic.
 */
package lorridor.dancing.hzshupin.playback;

import android.media.MediaPlayer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.model.MediaVideoModel;
import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;

public class RetryableMediaPlayer extends MediaPlayer {

	/**
	 * Created lazily by getInstance; releaseInstance clears it so the next getInstance builds a
	 * fresh player.
	 */
	private static RetryableMediaPlayer mInstance = null;

	/**
	 * Index of the current node in datasourceArray; initListener resets it to 0 and each error
	 * advances it.
	 */
	int tryPosition = 0;
	/**
	 * Index of the URL within the current node; setLevelQuality clamps it to that node's size.
	 */
	int levelQuality = 0;
	/**
	 * One inner list per model node, in model order, each holding that node's source URLs in
	 * order.
	 */
	List<List<String>> datasourceArray;

	private MediaVideoModel mediaVideoModel;
	/**
	 * Caller listeners are kept here instead of on the base player; the inner listeners forward to
	 * them.
	 */
	OnErrorListener errorListener;
	OnPreparedListener preparedListener;
	OnCompletionListener completionListener;

	OnPreparedListener innerPreparedListener;
	OnErrorListener innerErrorListener;
	OnCompletionListener innerCompletionListener;

	public static synchronized RetryableMediaPlayer getInstance() {
		if (mInstance == null)
			mInstance = new RetryableMediaPlayer();
		return mInstance;
	}

	public static synchronized void releaseInstance() {
		if (mInstance != null) {
			mInstance.release();
			mInstance = null;
		}
	}

	public void initListener(OnPreparedListener onPreparedListener,
			OnErrorListener onErrorListener,
			OnCompletionListener onCompletionListener) {
		// Must be called before loading: the overridden setters below no longer register anything
		// with the base player, so without initInnerListeners no callbacks would reach
		// MediaPlayer.
		tryPosition = 0;
		initInnerListeners();
		setOnErrorListener(onErrorListener);
		setOnPreparedListener(onPreparedListener);
		setOnCompletionListener(onCompletionListener);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}
	
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	private void initInnerListeners() {
		innerErrorListener = new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean ret;
				// on error, fall back to the next source node if one is left
				tryPosition++;
				if (datasourceArray != null
						&& tryPosition < datasourceArray.size()) {
					// The next node may have fewer URLs, e.g. level 2 on a 2-URL node becomes 1.
					setLevelQuality(levelQuality);
					Map<String, String> params = new HashMap<String, String>();
					params.put("retry reason", String.valueOf(extra));
					params.put("url", getPlayURL());
					// Returning true tells MediaPlayer the error is handled, so it does not go on
					// to call the completion listener.
					ret = true;
					startLoad(null);
				} else {
					// back on the last node tried, so getPlayURL names the failing url
					tryPosition--;
					ret = errorListener != null ? errorListener.onError(mp,
							what, extra) : false;
				}
				return ret;
			}
		};
		super.setOnErrorListener(innerErrorListener);
		innerPreparedListener = new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				saveDatasource();
				if (preparedListener != null)
					preparedListener.onPrepared(mp);
			}
		};
		super.setOnPreparedListener(innerPreparedListener);
		innerCompletionListener = new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null)
					completionListener.onCompletion(mp);
			}
		};
		super.setOnCompletionListener(innerCompletionListener);
	}

	private void saveDatasource() {
		if (datasourceArray != null
				&& datasourceArray.size() > tryPosition
				&& datasourceArray.get(tryPosition).size() > levelQuality) {
			try {
				URL url = new URL(datasourceArray.get(tryPosition).get(
						levelQuality));
				url.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	public void setLevelQuality(int level) {
		if (datasourceArray != null) {
			// Clamps to the last URL of the current node; tryPosition must be a valid index here.
			if (datasourceArray.get(tryPosition).size() <= level) {
				levelQuality = datasourceArray.get(tryPosition).size() - 1;
			} else {
				levelQuality = level;
			}
		}
	}

	public void setDataSourceArrayByModel(MediaVideoModel item) {
		// A null or empty model is ignored, leaving the previous list in place; tryPosition is not
		// reset here.
		if (item != null && item.nodes != null && item.nodes.size() > 0) {
			mediaVideoModel = item;
			datasourceArray = new ArrayList<List<String>>();
			for (MediaVideoNodeModel mediaVideoNode : item.nodes) {
				List<String> urlArray = new ArrayList<String>();
				for (MediaVideoSourceModel mediaVideoSource : mediaVideoNode.source) {
					urlArray.add(mediaVideoSource.url);
				}
				datasourceArray.add(urlArray);
			}
		}
	}

	public void startLoad(String path) {
		try {
			// reset returns the player to the idle state that setDataSource requires.
			reset();
			// An explicit path bypasses the node list; null loads the current node at the current
			// quality.
			if (path != null) {
				setDataSource(path);
			} else {
				if (datasourceArray != null && datasourceArray.size() > tryPosition
						&& datasourceArray.get(tryPosition).size() > levelQuality) {
					setDataSource(datasourceArray.get(tryPosition).get(
							levelQuality));
				} else {
					// Nothing to load: returns before prepareAsync, so no prepared or error
					// callback follows.
					return;
				}
			}
			// Asynchronous; readiness arrives through the inner prepared listener.
			prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when either index is out of range or no list is set.
	 */
	public String getPlayURL() {
		String video = null;
		if (datasourceArray != null && datasourceArray.size() > tryPosition
				&& datasourceArray.get(tryPosition).size() > levelQuality) {
			video = datasourceArray.get(tryPosition).get(levelQuality);
		}		
		return video;
	}
	
	public static void main(String[] args) {
		try {
			URL url = new URL("http://video.domain//a.mp4");
			String domain = url.getHost();
			System.out.println(domain);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
