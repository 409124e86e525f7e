/*
 * Loads a page of tweet notifications and passes the Gson-parsed BasicResult of a BasicListModel
 * of TweetNotificationModel to a listener. The FeedRequest given to the constructor is handed to
 * BaseGsonLoader. setLoaderURL casts it back to build calledURL from offsetId, limit and an
 * optional sort, and loadDataByGson queues a Volley request for that URL with the inherited
 * success and error listeners. The loader also acts as its own LoaderManager callbacks, delegating
 * loader creation and finished results to the FeedMsgCallbackListener.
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

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TweetNotificationModel;
import lorridor.dancing.hzshupin.request.FeedRequest;

public class FeedMsgLoader extends BaseGsonLoader<BasicResult<BasicListModel<TweetNotificationModel>>> implements
		LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<TweetNotificationModel>>>{

	/**
	 * Set only by the constructor, and onCreateLoader and onLoadFinished use it without a null
	 * check.
	 */
	private FeedMsgCallbackListener feedCallbackListener;
	
    @Override
    public void setCacheFileName() {
        cacheFileName = "feedmsg.cache";
    }

    @Override
    public void setLoaderURL(Object request) {
    	// Starting from the fixed base URL on each call keeps parameters from an earlier call from
    	// piling up.
    	calledURL = "http://api.example/api/v2/tweet/noticeList";
    	// Throws ClassCastException unless the request given to the constructor is a FeedRequest.
    	FeedRequest lessonRequest = (FeedRequest)request;
        CommonUrlBuilder commonUrl = new CommonUrlBuilder(calledURL);
        // For example, offsetId "0" and limit 20 are put as "0" and "20", and sort is added only
        // when it is non-null.
        commonUrl.put("offsetId",lessonRequest.getOffsetId());
        commonUrl.put("limit", String.valueOf(lessonRequest.getLimit()));
        if(lessonRequest.getSort()!=null){
            commonUrl.put("sort",lessonRequest.getSort());
        }
        calledURL = commonUrl.toUrl();
    }

	public FeedMsgLoader(Context context,FeedMsgCallbackListener FeedCallbackListener, FeedRequest FeedRequest) {
		super(context, FeedRequest);
		feedCallbackListener = FeedCallbackListener;
	}

	/**
	 * This override and the four after it only call the BaseGsonLoader versions.
	 */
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
		// The TypeToken subclass keeps the nested generic type at runtime so Gson can build the
		// list of notification models.
		GsonShupinRequest<BasicResult<BasicListModel<TweetNotificationModel>>> gsonRequest = new GsonShupinRequest<BasicResult<BasicListModel<TweetNotificationModel>>>(
				calledURL,
				new TypeToken<BasicResult<BasicListModel<TweetNotificationModel>>>() {
				}.getType(), listener, errorListener);
		
		enableCache(false);
		queue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<BasicListModel<TweetNotificationModel>>> onCreateLoader(int id, Bundle args) {
		// LoaderManager receives whatever loader the listener builds for this id.
		return feedCallbackListener.onCreatedFeedMsgCallback(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<BasicListModel<TweetNotificationModel>>> loader, BasicResult<BasicListModel<TweetNotificationModel>> data) {
		feedCallbackListener.onFinishFeedMsg(loader, data);
	}

	/**
	 * This method is left empty, so a loader reset does not reach the listener.
	 */
	@Override
	public void onLoaderReset(Loader<BasicResult<BasicListModel<TweetNotificationModel>>> loader) {
		
	}

	public interface FeedMsgCallbackListener{
		public FeedMsgLoader onCreatedFeedMsgCallback(int id, Bundle args);
		public void onFinishFeedMsg(Loader<BasicResult<BasicListModel<TweetNotificationModel>>> loader, BasicResult<BasicListModel<TweetNotificationModel>> data);
		public void initFeedMsgLoader(String page);
	}
}
