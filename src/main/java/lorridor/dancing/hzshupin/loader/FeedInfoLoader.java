/*
 * Loads the details of a single tweet by its id and passes the parsed BasicResult of TweetModel to
 * a listener. The id given to the constructor is passed on as the request object, and setLoaderURL
 * turns it into the tweetId query parameter of calledURL. loadDataByGson then sends a Volley
 * request to that URL. The instance is its own LoaderManager callbacks object, with loader
 * creation and results delegated to the FeedInfoCallbackListener.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TweetModel;

public class FeedInfoLoader extends BaseGsonLoader<BasicResult<TweetModel>> implements
		LoaderManager.LoaderCallbacks<BasicResult<TweetModel>> {

	private FeedInfoCallbackListener mFeedInfoCallbackListener;
	
	/**
	 * itemId is the request object that the base class receives and that setLoaderURL reads as the
	 * tweet id.
	 */
	public FeedInfoLoader(Context context,String itemId,FeedInfoCallbackListener feedInfoCallbackListener) {
		super(context,itemId);
		mFeedInfoCallbackListener = feedInfoCallbackListener;
	}

	@Override
	public int getCurrentPage() {
		return super.getCurrentPage();
	}

	@Override
	public void setProgressNotifiable(ProgressNotifiable progressNotifiable) {
		super.setProgressNotifiable(progressNotifiable);
	}
	@Override
	protected boolean dataExists() {
		return super.dataExists();
	}
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
	}
	@Override
	protected void onForceLoad() {
		super.onForceLoad();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
		// Gson parses the response into BasicResult<TweetModel> through the type captured by the
		// TypeToken subclass.
		GsonShupinRequest<BasicResult<TweetModel>> gsonRequest = new GsonShupinRequest<BasicResult<TweetModel>>(
				calledURL,
				new TypeToken<BasicResult<TweetModel>>() {
				}.getType(), listener, errorListener);
		
		enableCache(false);
		queue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<TweetModel>> onCreateLoader(int id, Bundle args) {
		// The listener must return the loader that LoaderManager should run for this id.
		return mFeedInfoCallbackListener.onCreatedFeedInfoCallback(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<TweetModel>> loader, BasicResult<TweetModel> data) {
		mFeedInfoCallbackListener.onFinishFeedInfo(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<TweetModel>> loader) {
		
	}

	public interface FeedInfoCallbackListener{
		public FeedInfoLoader onCreatedFeedInfoCallback(int id, Bundle args);
		public void onFinishFeedInfo(Loader<BasicResult<TweetModel>> loader, BasicResult<TweetModel> data);
		public void initFeedInfoLoader(String page);
	}
	@Override
	public void setCacheFileName() {
		cacheFileName = "lesson_info.cache";
	}

	@Override
	public void setLoaderURL(Object request) {
		calledURL = "http://api.example/api/v2/tweet/info";
		CommonUrlBuilder commonUrl = new CommonUrlBuilder(calledURL);
		// String.valueOf accepts any object, so a String id is used unchanged and a null request
		// becomes the text "null" instead of throwing.
		commonUrl.put("tweetId",String.valueOf(request));
		calledURL = commonUrl.toUrl();
	}

}
